/*
 * Shows one schedule item's title, description and presenters and, when a ScheduleItemModel is
 * supplied, an add/remove toggle and a CTA button. Everything arrives through intent extras:
 * presenters as a Serializable list, the CTA bean and item model as JSON. The toggle calls
 * RestContext to add or remove the item, and on success broadcasts "schedule_added" or
 * "schedule_removed" with the item id. showProgressBar and showAddScheduleButton flip the toggle
 * between a spinner and an icon that reflects itemModel's added flag. Colours come from the
 * client's ScheduleBuilderTheme. If a guest signs in while the screen is in the background,
 * onResume fetches the item's saved state again on a worker thread.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.ScheduleBuilderTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.CTAButtonHandler;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.PresenterDetailActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.adapter.PresentersAdapter;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.PresenterModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.DividerItemDecorator;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PresenterListActivity extends BaseActivity implements View.OnClickListener,
        OnSubItemClickListener<PresenterModel> {

    /**
     * Extra keys read in getIntentData; SCHEDULE_CTA_BUTTON_BEAN and SCHEDULE_ITEM_MODEL carry
     * JSON strings, SCHEDULE_PRESENTERS_LIST a Serializable list.
     */
    public static final String SCHEDULE_TITLE = "schedule_title";
    public static final String SCHEDULE_DESCRIPTION = "schedule_description";
    public static final String SCHEDULE_PRESENTERS_LIST = "schedule_presenters_list";
    public static final String SCHEDULE_CTA_BUTTON_BEAN = "schedule_cta_button_bean";
    public static final String SCHEDULE_ITEM_MODEL = "schedule_item_model";
    public static final String IS_CTA_ENABLED = "is_cta_enabled";
    public static final String IS_END_TIME_PASSED = "is_end_time_passed";

    private String title;
    private String description;
    private List<PresenterModel> presenterModelList;
    private CTAButtonBean ctaButtonBean;
    /**
     * Null when the item-model extra is absent; initViews then hides rl_button_layout, and
     * onResume skips the refresh.
     */
    private ScheduleItemModel itemModel;
    /**
     * When false, setCtaButton shows the CTA as plain text with no click handler.
     */
    private boolean isCtaEnabled;

    private TextView tvTitle, tvDescription, tvCta;
    private ImageView ivAddSchedule;
    private ProgressBar progressBar;
    private RelativeLayout rlRelativeLayout;
    private FrameLayout flButtonContainer;
    /**
     * Captured in onCreate; onResume compares it with the current user to detect a guest who has
     * since signed in.
     */
    private boolean isGuestUser;
    /**
     * Hides the add/remove toggle and picks the event-ended text over the not-started text for a
     * disabled CTA.
     */
    private boolean isEndTimePassed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presenter_list);
        isGuestUser = AppSession.getInstance().getMainUser().isGuest();
        // Extras are read before initViews, because view setup branches on itemModel,
        // isEndTimePassed and ctaButtonBean.
        getIntentData();
        initViews();
    }

    private void getIntentData() {
        title = getIntent().getStringExtra(SCHEDULE_TITLE);
        description = getIntent().getStringExtra(SCHEDULE_DESCRIPTION);
        // The cast is unchecked; a missing extra leaves the list null, and it is handed to the
        // adapter as is.
        presenterModelList = (List<PresenterModel>) getIntent().getSerializableExtra(SCHEDULE_PRESENTERS_LIST);
        if(getIntent().hasExtra(SCHEDULE_CTA_BUTTON_BEAN)) {
            String jsonCtaBean = getIntent().getStringExtra(SCHEDULE_CTA_BUTTON_BEAN);
            ctaButtonBean = ConversionHelper.objectFromJson(jsonCtaBean, CTAButtonBean.class);
        }
        if (getIntent().hasExtra(SCHEDULE_ITEM_MODEL)) {
            itemModel = ConversionHelper
                    .objectFromJson(getIntent().getStringExtra(SCHEDULE_ITEM_MODEL), ScheduleItemModel.class);
        }
        isCtaEnabled = getIntent().getBooleanExtra(IS_CTA_ENABLED, false);
        isEndTimePassed = getIntent().getBooleanExtra(IS_END_TIME_PASSED, false);
    }

    private void initViews() {
        AppUtils.changeHeaderBackgroundFromApi(this, findViewById(R.id.toolbar));

        tvDescription = findViewById(com.obvomex.GoodIsTheNewCool.R.id.tv_description);
        tvTitle = findViewById(com.obvomex.GoodIsTheNewCool.R.id.tv_title);
        tvCta = findViewById(R.id.tv_cta);
        ivAddSchedule = findViewById(R.id.iv_add_schedule);
        progressBar = findViewById(com.obvomex.GoodIsTheNewCool.R.id.progressbar);
        rlRelativeLayout = findViewById(R.id.rl_button_layout);

        // An empty or missing title or description hides its view instead of showing blank text.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(description)) {
            tvDescription.setText(description);
        } else {
            tvDescription.setVisibility(View.GONE);
        }
        flButtonContainer = findViewById(R.id.fl_button_container);
        // With an item model the row is shown; the add/remove toggle is visible only while the end
        // time has not passed, but the CTA is set up in both cases.
        if (itemModel == null) {
            rlRelativeLayout.setVisibility(View.GONE);
        } else {
            rlRelativeLayout.setVisibility(View.VISIBLE);
            if(!isEndTimePassed) {
                flButtonContainer.setVisibility(View.VISIBLE);
                showAddScheduleButton();
            } else {
                flButtonContainer.setVisibility(View.GONE);
            }
            setCtaButton();
        }

        setUpRecyclerView();
        setTheme();
        findViewById(R.id.iv_close).setOnClickListener(this);
        flButtonContainer.setOnClickListener(this);
    }

    private void setUpRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // mutate gives this divider its own drawable state, so recolouring it does not change
        // other users of the same resource.
        Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.divider_recycler_view).mutate();
        ScheduleBuilderTheme theme = AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme();
        if (theme != null && !TextUtils.isEmpty(theme.getHeaderColor())) {
            // The divider takes the theme header colour at half opacity; an unparseable colour
            // string makes Color.parseColor throw IllegalArgumentException.
            dividerDrawable = AppUtils.changeDrawableColor(dividerDrawable, AppUtils.getColorWithAlpha(Color.parseColor(theme.getHeaderColor()), 0.5f));
        }
        recyclerView.addItemDecoration(new DividerItemDecorator(dividerDrawable));
        PresentersAdapter adapter = new PresentersAdapter(this);
        // Presenter rows report taps back through onClick(View, PresenterModel, int).
        adapter.addAll(presenterModelList);
        adapter.setOnSubItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A missing bean hides the CTA. When enabled it is clickable, shows the button name and a
     * bordered background. When disabled its click and background are cleared and it shows the
     * event-ended text if the end time passed, otherwise the not-started text. Each text replaces
     * the label only when non-empty.
     */
    private void setCtaButton() {
        if (ctaButtonBean == null) {
            tvCta.setVisibility(View.GONE);
            return;
        }
        if (isCtaEnabled) {
            tvCta.setOnClickListener(this);
            if (!TextUtils.isEmpty(ctaButtonBean.getButtonName())) {
                tvCta.setText(ctaButtonBean.getButtonName());
            }
            tvCta.setBackground(getCtaBg());
        } else {
            if(isEndTimePassed) {
                tvCta.setOnClickListener(null);
                tvCta.setBackground(null);
                if (!TextUtils.isEmpty(ctaButtonBean.getEventEndedText())) {
                    tvCta.setText(ctaButtonBean.getEventEndedText());
                }
            } else {
                tvCta.setOnClickListener(null);
                tvCta.setBackground(null);
                if (!TextUtils.isEmpty(ctaButtonBean.getEventNotStartedText())) {
                    tvCta.setText(ctaButtonBean.getEventNotStartedText());
                }
            }
        }
    }

    private void setTheme(){
        ScheduleBuilderTheme theme = AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme();
        if(theme != null){
            if(!TextUtils.isEmpty(theme.getBgColor())){
                ((LinearLayout) findViewById(R.id.ll_scroll_root)).setBackgroundColor(Color.parseColor(theme.getBgColor()));
            }
            // One parsed header colour is applied to all four text views, so they always match.
            if(!TextUtils.isEmpty(theme.getHeaderColor())){
                int parsedColor = Color.parseColor(theme.getHeaderColor());
                tvTitle.setTextColor(parsedColor);
                tvDescription.setTextColor(parsedColor);
                tvCta.setTextColor(parsedColor);
                ((TextView)findViewById(R.id.tv_presenters)).setTextColor(parsedColor);
            }
        }
    }

    /**
     * The caller has already made the container unclickable; the callback makes it clickable again
     * and redraws the toggle from the result.
     */
    private void addSchedule() {
        showProgressBar();
        RestContext.addUserSchedule(
                itemModel.getScheduleBuilderId(), itemModel.getId(), new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response data) {
                        flButtonContainer.setClickable(true);
                        // A failed add leaves the item marked as not added.
                        itemModel.setScheduleAdded(data.isSuccess());
                        showAddScheduleButton();
                        if (data.isSuccess()) {
                            // Other screens can update the same item from the broadcast id.
                            Intent intent = new Intent("schedule_added");
                            intent.putExtra("itemID", itemModel.getId());
                            sendBroadcast(intent);
                        }
                    }
                });
    }

    private void removeSchedule() {
        // The request runs only for the positive button; the dialog is dismissed for any choice.
        // The container is disabled here rather than in onClick because the user may still cancel.
        DialogUtils.showScheduleRemoveConfirmation(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    flButtonContainer.setClickable(false);
                    showProgressBar();
                    RestContext.removeUserSchedule(itemModel.getScheduleBuilderId(),
                            itemModel.getId(),
                            new OnResultListener<Response>() {
                                @Override
                                public void onResult(Response data) {
                                    flButtonContainer.setClickable(true);
                                    // Inverted on purpose: success means the item is no longer
                                    // added, while a failure keeps it marked as added.
                                    itemModel.setScheduleAdded(!data.isSuccess());
                                    showAddScheduleButton();
                                    if (data.isSuccess()) {
                                        Intent intent = new Intent("schedule_removed");
                                        intent.putExtra("itemID", itemModel.getId());
                                        sendBroadcast(intent);
                                    }
                                }
                            });
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Swaps the toggle icon for the spinner while a request runs; showAddScheduleButton swaps it
     * back.
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        ivAddSchedule.setVisibility(View.GONE);
    }

    private void showAddScheduleButton() {
        progressBar.setVisibility(View.GONE);
        ivAddSchedule.setVisibility(View.VISIBLE);
        int iconColor;
        // Added items show a white check on the filled shape; others show a plus tinted with the
        // theme header colour, or black when that colour is empty, on the bordered background.
        if (itemModel.isScheduleAdded()) {
            flButtonContainer.setBackgroundResource(R.drawable.shape_schedule_cta_added);
            ivAddSchedule.setImageResource(R.drawable.check_icon);
            iconColor = Color.WHITE;
            AppUtils.changeImageViewTintColor(this, ivAddSchedule, iconColor);
        } else {
            flButtonContainer.setBackground(getCtaBg());
            ivAddSchedule.setImageResource(R.drawable.profile_icon_plus);
            iconColor = !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme().getHeaderColor())
                ? Color.parseColor(AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme().getHeaderColor())
                : Color.BLACK;
            AppUtils.changeImageViewTintColor(this, ivAddSchedule, iconColor);
        }
    }

    /**
     * Returns a mutated copy of the white bordered button; with a header colour its stroke becomes
     * 2 dp in that colour, otherwise it is returned unchanged.
     */
    private Drawable getCtaBg(){
        Drawable bg = ContextCompat.getDrawable(this, R.drawable.bg_button_white_border).mutate();
        if(!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme().getHeaderColor())){
            int headerColor = Color.parseColor(AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme().getHeaderColor());
            bg = AppUtils.changeDrawableStroke(bg, AppUtils.dpToPx(this, 2), headerColor);
        }
        return bg;
    }

    private void openPresenterDetailScreen(PresenterModel presenterModel) {
        Intent intent = new Intent(this, PresenterDetailActivity.class);
        intent.putExtra("presenter", ConversionHelper.objectToJson(presenterModel));
        Bitmap mainBitmap = AppUtils.getBitmapFromView(getWindow().getDecorView());
        // The screenshot is shrunk to a twenty-fifth of the screen by integer division, e.g.
        // 1080x1920 becomes 43x76, with filtering on; the small bitmap travels as the "view"
        // extra.
        Bitmap blurredBitmap = Bitmap.createScaledBitmap(
                mainBitmap,
                getResources().getDisplayMetrics().widthPixels / 25,
                getResources().getDisplayMetrics().heightPixels / 25,
                true); //dont comment this line

        // Recycled only after the scaled copy exists, since the scale reads from it.
        mainBitmap.recycle(); // Free memory
        intent.putExtra("view", blurredBitmap);
        startActivity(intent);
    }

    @Override
    public void onClick(View view, PresenterModel data, int position) {
        // Only taps on a row's root open the detail screen; other sub-item taps are ignored.
        if (view.getId() == com.obvomex.GoodIsTheNewCool.R.id.ll_root) {
            openPresenterDetailScreen(data);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            finish();
        } else if (id == R.id.tv_cta) {
            // The CTA runs only when checkGuestUserWithWarning returns true.
            if(checkGuestUserWithWarning()) {
                // The join time is recorded and the item id attached to the card before
                // CTAButtonHandler receives the bean.
                RestContext.updateScheduleEventJoinTime(itemModel.getId(), true);
                if (ctaButtonBean.getCard() != null) {
                    ctaButtonBean.getCard().setScheduleBuilderItemId(itemModel.getId());
                }
                CTAButtonHandler.onCTAButtonClicked(this, ctaButtonBean);
            }
        } else if (id == R.id.fl_button_container) {
            if(!checkGuestUserWithWarning()) {
                return;
            }
            // The same container toggles: an added item asks for removal, anything else is added
            // at once.
            if (itemModel.isScheduleAdded()) {
                removeSchedule();
            } else {
                // Disabled before the request so repeated taps cannot start a second add; the add
                // callback enables it again.
                flButtonContainer.setClickable(false);
                addSchedule();
            }
        }
    }

    /**
     * getUserSchedule returns its set directly, so it runs on a new Thread, and the toggle redraw
     * and dialog dismissal go back through runOnUiThread.
     */
    private void updateUserSchedule(){
        showProgressDialog(R.string.dialog_progress_title);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> itemIds = new ArrayList<>();
                itemIds.add(String.valueOf(itemModel.getId()));
                Set<Integer> savedItems = RestContext.getUserSchedule(itemModel.getScheduleBuilderId(), itemIds);
                // The item counts as added only if its id is in the returned set.
                itemModel.setScheduleAdded(savedItems.contains(itemModel.getId()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAddScheduleButton();
                        dismissProgressDialog();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once per sign-in: the flag is cleared so later resumes do not fetch again.
        if(isGuestUser && !AppSession.getInstance().getMainUser().isGuest()){
            isGuestUser = false;
            if (itemModel != null) {
                updateUserSchedule();
            }
        }
    }
}
