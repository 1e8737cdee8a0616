/*
 * Draws one schedule slot and handles its taps. setData stores the model, computes date and time
 * flags against the device clock, then inflates a mini or full layout, fills title, presenter
 * picture, time range and lock overlay, and may shift the content to the current time. The flags
 * isCurrentDate, isStartTimePassed, isEndTimePassed and isCtaEnabled are shared state:
 * checkEventTimePassed reads isCurrentDate, and initViews and the click handlers read all of them,
 * so they must be computed first. In view-schedule mode the slot shows a CTA button; otherwise it
 * shows an add/remove toggle that calls the server and sends a "schedule_added" or
 * "schedule_removed" broadcast.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.ScheduleBuilderTheme;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.CTAButtonHandler;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.PresenterListActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.PresenterModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ScheduleItemWidget extends FrameLayout implements View.OnClickListener {

    private ViewGroup flLocked;
    private ImageView ivLocked;
    private TextView tvTitle;
    private TextView tvTimeRange;
    private ImageView ivAddSchedule;
    private ProgressBar progressbar;
    private TextView tvCtaButton;
    private Space leftSpace;

    private ViewGroup root;
    private ImageView ivPresenterImage;

    private ScheduleItemModel itemModel;

    /**
     * Read only inside initViews, so setViewScheduleMode has to be called before setData to affect
     * which actions appear.
     */
    private boolean isViewScheduleMode;

    /**
     * Horizontal pixels per minute of event time, so one hour spans the screen width; used to
     * shift content in moveContentToCurrentTime.
     */
    int pixelPerMinute = 0;

    private boolean isCtaEnabled;
    /**
     * Defaults to true so a slot with no start time and no date is treated as today.
     */
    private boolean isCurrentDate = true;
    private boolean isEndTimePassed;
    private boolean isStartTimePassed;

    public ScheduleItemWidget(Context context) {
        super(context);

        init();
    }

    public ScheduleItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ScheduleItemWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Integer division of the screen width; a 1080 px wide screen gives 18 px per minute.
        pixelPerMinute = displayMetrics.widthPixels / 60;
    }

    public void setViewScheduleMode(boolean viewScheduleMode) {
        isViewScheduleMode = viewScheduleMode;
    }

    /**
     * Depends on itemModel, since isMiniSlot reads its start and end times; a subclass can
     * override it to inflate its own layout.
     */
    protected void setContentView() {
        if (isMiniSlot()) {
            LayoutInflater.from(getContext()).inflate(R.layout.item_schedule_widget_mini, this, true);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.item_schedule_widget, this, true);
        }
    }

    private void initViews() {
        // Clearing first means a second setData replaces the earlier layout instead of stacking a
        // new copy inside this frame.
        removeAllViews();
        setContentView();

        ivPresenterImage = findViewById(R.id.iv_presenter);
        flLocked = findViewById(com.obvomex.GoodIsTheNewCool.R.id.fl_locked);
        ivLocked = findViewById(com.obvomex.GoodIsTheNewCool.R.id.iv_locked);
        tvTitle = findViewById(com.obvomex.GoodIsTheNewCool.R.id.tv_title);
        tvTimeRange = findViewById(R.id.tv_time_range);
        ivAddSchedule = findViewById(R.id.iv_add_schedule);
        progressbar = findViewById(com.obvomex.GoodIsTheNewCool.R.id.progressbar);
        tvCtaButton = findViewById(R.id.tv_join_schedule);
        leftSpace = findViewById(R.id.space);

        ivAddSchedule.setOnClickListener(this);

        root = findViewById(R.id.root);
        root.setOnClickListener(this);

        setTheme();

        // In view mode, no CTA data means no action at all, otherwise the CTA shows in its enabled
        // or disabled state; outside view mode, an ended slot shows no action and any other slot
        // shows the add toggle.
        if (isViewScheduleMode) {
            if (itemModel.getCtaData() == null) {
                hideAllActions();
            } else {
                showCtaButton(isCtaEnabled);
            }
        } else {
            if (isEndTimePassed) {
                hideAllActions();
            } else {
                showAddScheduleButton();
            }
        }
    }

    private void setTheme() {
        // Each theme colour is applied only when present; an empty value keeps the layout's
        // colour, and a string Color.parseColor can't read makes it throw.
        ScheduleBuilderTheme scheduleBuilderTheme = AppSession.getInstance().getObvoMexClient().getScheduleBuilderTheme();

        if (scheduleBuilderTheme != null) {
            if (!TextUtils.isEmpty(scheduleBuilderTheme.getHeaderColor())) {
                tvTitle.setTextColor(Color.parseColor(scheduleBuilderTheme.getHeaderColor()));
            }

            if (!TextUtils.isEmpty(scheduleBuilderTheme.getTextColor())) {
                tvTimeRange.setTextColor(Color.parseColor(scheduleBuilderTheme.getTextColor()));
            }

            if (!TextUtils.isEmpty(scheduleBuilderTheme.getSelectionColor())) {
                AppUtils.changeImageViewTintColor(getContext(), ivLocked, Color.parseColor(scheduleBuilderTheme.getSelectionColor()));
            }
        }
    }

    /**
     * The order matters: both check methods set the flags that initViews, setScheduleLock and
     * moveContentToCurrentTime read, and initViews must run before the other setters because it
     * looks up the views they fill.
     */
    public void setData(ScheduleItemModel data) {
        itemModel = data;

        checkEventDate();
        checkEventTimePassed();

        initViews();
        setPresenters();
        setScheduleTime();
        setScheduleLock();

        if (shouldMoveToCurrentTime()) {
            moveContentToCurrentTime();
        }
    }

    /**
     * Slots of 15 minutes or less use the compact layout: 10:00 to 10:15 is 15 minutes and mini,
     * 10:00 to 10:16 is full size. Math.abs makes the order of the two times irrelevant, and a
     * missing time always gives the full layout.
     */
    private boolean isMiniSlot() {
        if (itemModel.getStartTimeDate() == null || itemModel.getEndTimeDate() == null) {
            return false;
        }

        Date startTime = itemModel.getStartTimeDate();
        Date endTime = itemModel.getEndTimeDate();

        long diffInMinutes =
                TimeUnit.MILLISECONDS.toMinutes(Math.abs(endTime.getTime() - startTime.getTime()));

        if (diffInMinutes <= 15) {
            return true;
        }

        return false;
    }

    /**
     * Compares year and day of year with today in the device's time zone, taking the start time
     * first and falling back to the date string. If that string fails to parse, the exception is
     * printed and isCurrentDate keeps whatever value it had.
     */
    private void checkEventDate() {
        try {
            Calendar originalDate = Calendar.getInstance();
            Calendar eventDate = Calendar.getInstance();
            if (itemModel.getStartTimeDate() != null) {
                eventDate.setTime(itemModel.getStartTimeDate());
            } else {
                if (itemModel.getDate() == null) {
                    isCurrentDate = true;
                    return;
                }
                eventDate.setTime(DateUtils.DOB_DATE_FORMAT.parse(itemModel.getDate()));
            }

            isCurrentDate = originalDate.get(Calendar.YEAR) == eventDate.get(Calendar.YEAR) &&
                    originalDate.get(Calendar.DAY_OF_YEAR) == eventDate.get(Calendar.DAY_OF_YEAR);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no date string the CTA is simply enabled and the passed flags are left as they are.
     * With a date but no times the check works by whole days: the slot counts as ended only from
     * the day after its date, and start and end passed are equal. With a start time the check
     * works to the moment; any exception is printed and the flags keep what was set before it.
     */
    private void checkEventTimePassed() {
        try {
            Calendar originalDate = Calendar.getInstance();
            Calendar eventDate = Calendar.getInstance();

            if (TextUtils.isEmpty(itemModel.getDate())) {
                isCtaEnabled = true;
                return;
            }

            if (itemModel.getStartTimeDate() == null && itemModel.getEndTimeDate() == null) {

                // A date-only slot can use its CTA only on that same day.
                isCtaEnabled = isCurrentDate;

                eventDate.setTime(DateUtils.DOB_DATE_FORMAT.parse(itemModel.getDate()));

                isEndTimePassed = eventDate.get(Calendar.YEAR) < originalDate.get(Calendar.YEAR) ||
                        (originalDate.get(Calendar.YEAR) == eventDate.get(Calendar.YEAR) &&
                                eventDate.get(Calendar.DAY_OF_YEAR) < originalDate.get(Calendar.DAY_OF_YEAR));

                isStartTimePassed = isEndTimePassed;
            } else {
                isStartTimePassed = itemModel.getStartTimeDate().before(originalDate.getTime());
                isEndTimePassed = itemModel.getEndTimeDate() != null && itemModel.getEndTimeDate().before(originalDate.getTime());

                // CTA opens five minutes before the start and closes at the end
                eventDate.setTime(itemModel.getStartTimeDate());
                // Example: a 10:00 start gives a window opening at 9:55, so at 9:56 the CTA is
                // enabled and at 9:54 it is not; once the end time passes it is disabled again.
                eventDate.add(Calendar.MINUTE, -5);

                isCtaEnabled = eventDate.getTime().before(originalDate.getTime()) && !isEndTimePassed;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress bar is made INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void hideAllActions() {
        ivAddSchedule.setVisibility(GONE);
        tvCtaButton.setVisibility(GONE);
        progressbar.setVisibility(INVISIBLE);
    }

    /**
     * Shown while an add or remove request is running; the result callback brings the toggle back
     * through showAddScheduleButton.
     */
    private void showProgressBar() {
        ivAddSchedule.setVisibility(GONE);
        tvCtaButton.setVisibility(GONE);
        progressbar.setVisibility(VISIBLE);
    }

    /**
     * Picks one of three states: enabled shows the button name and takes clicks, ended shows the
     * ended text, and any other disabled case shows the not-started text. Both disabled states
     * drop the click listener and the background, and each text replaces the layout's text only
     * when it is not empty.
     */
    private void showCtaButton(boolean isCtaEnabled) {
        tvCtaButton.setVisibility(VISIBLE);
        ivAddSchedule.setVisibility(GONE);
        progressbar.setVisibility(GONE);

        if (isCtaEnabled) {
            tvCtaButton.setOnClickListener(this);
            if (!TextUtils.isEmpty(itemModel.getCtaData().getButtonName())) {
                tvCtaButton.setText(itemModel.getCtaData().getButtonName());
            }
        } else if (isEndTimePassed) {
            tvCtaButton.setOnClickListener(null);
            tvCtaButton.setBackground(null);
            if (!TextUtils.isEmpty(itemModel.getCtaData().getEventEndedText())) {
                tvCtaButton.setText(itemModel.getCtaData().getEventEndedText());
            }
        } else {
            tvCtaButton.setOnClickListener(null);
            tvCtaButton.setBackground(null);
            if (!TextUtils.isEmpty(itemModel.getCtaData().getEventNotStartedText())) {
                tvCtaButton.setText(itemModel.getCtaData().getEventNotStartedText());
            }
        }

        tvCtaButton.setEnabled(isCtaEnabled);
        // Disabled buttons are drawn at 60% opacity.
        tvCtaButton.setAlpha(isCtaEnabled ? 1.0F : 0.6F);
    }

    /**
     * The icon follows isScheduleAdded, so the result callbacks update the model first and then
     * call this to redraw.
     */
    private void showAddScheduleButton() {
        progressbar.setVisibility(INVISIBLE);
        tvCtaButton.setVisibility(INVISIBLE);
        ivAddSchedule.setVisibility(VISIBLE);

        if (itemModel.isScheduleAdded()) {
            ivAddSchedule.setImageResource(R.drawable.ic_schedule_added);
        } else {
            ivAddSchedule.setImageResource(R.drawable.ic_schedule_add);
        }
    }

    /**
     * Only the first presenter's picture is shown. The title is set here too, also for a slot
     * without presenters.
     */
    private void setPresenters() {
        List<PresenterModel> presenterList = itemModel.getPresenters();
        tvTitle.setText(itemModel.getTitle());

        if (presenterList == null || presenterList.isEmpty()) {
            return;
        }

        // DiskCacheStrategy.ALL keeps both the original download and the resized image on disk.
        Glide.with(getContext())
                .load(presenterList.get(0).getProfilePicture())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivPresenterImage);
    }

    /**
     * The row is hidden only when both times are empty. With both present the text reads "10:00 -
     * 11:00"; with no end time it is just "10:00".
     */
    private void setScheduleTime() {
        if (TextUtils.isEmpty(itemModel.getStartTime()) && TextUtils.isEmpty(itemModel.getEndTime())) {
            tvTimeRange.setVisibility(GONE);
            return;
        }

        StringBuilder timeString = new StringBuilder();

        try {
            timeString.append(itemModel.getStartTime());
            if (!TextUtils.isEmpty(itemModel.getEndTime())) {
                timeString.append(" - ");
                timeString.append(itemModel.getEndTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvTimeRange.setText(timeString.toString());
    }

    private void setScheduleLock() {
        // The lock overlay shows only for a slot that needs a digital purchase the user has not
        // made.
        if (itemModel.isLockedByDigitalPurchase() && !itemModel.isPurchased()) {
            flLocked.setVisibility(VISIBLE);
        } else {
            flLocked.setVisibility(GONE);
        }
    }

    /**
     * Applies only to a slot on today's date that has started and not ended, with both times
     * known. If more than 60 minutes remain, the root's left padding grows by the minutes already
     * elapsed times pixelPerMinute and the left spacer is hidden; otherwise the spacer is shown.
     * Example: started 20 minutes ago, 90 minutes left, 18 px per minute gives 360 px of extra
     * padding.
     */
    private void moveContentToCurrentTime() {
        if (isCurrentDate && isStartTimePassed && !isEndTimePassed) {
            if (itemModel.getStartTimeDate() == null || itemModel.getEndTimeDate() == null) {
                return;
            }

            Date currentDate = new Date();

            long differenceInMinutes = TimeUnit.MILLISECONDS.toMinutes(currentDate.getTime() - itemModel.getStartTimeDate().getTime());

            long timeToFinish = TimeUnit.MILLISECONDS.toMinutes(itemModel.getEndTimeDate().getTime() - currentDate.getTime());

            if (timeToFinish > 60) {
                int pixelsToScroll = (int) (differenceInMinutes * pixelPerMinute);

                // Adding to the existing padding does not build up across calls, because initViews
                // inflates a fresh root each time setData runs.
                root.setPadding(root.getPaddingLeft() + pixelsToScroll, root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom());

                if (leftSpace != null) {
                    leftSpace.setVisibility(GONE);
                }
            } else {
                if (leftSpace != null) {
                    leftSpace.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Hook that subclasses can override to return false and keep the content at its normal
     * position.
     */
    protected boolean shouldMoveToCurrentTime() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // The access check runs before every click target, so a user without access gets no action
        // at all. The context is cast to BaseActivity, so the widget must sit inside one.
        if (!ContentAccessUtil.userHasAccess((BaseActivity) getContext(), itemModel)) {
            return;
        }

        int id = view.getId();
        if (id == R.id.iv_add_schedule) {
            onAddScheduleClicked();
        } else if (id == R.id.root) {
            // Tapping the slot opens the presenter list only when the CTA has a button type, and
            // openPresenterListBottomSheet still returns early when there are no presenters.
            if (itemModel.getCtaData() != null && !TextUtils.isEmpty(itemModel.getCtaData().getButton_type())) {
                openPresenterListBottomSheet();
            }
        } else if (id == R.id.tv_join_schedule) {
            // The join action runs only when the guest check passes. It records the join time,
            // tags the CTA card with this item's id, then hands the CTA to CTAButtonHandler.
            if (((BaseActivity) getContext()).checkGuestUserWithWarning()) {
                RestContext.updateScheduleEventJoinTime(itemModel.getId(), true);
                if (itemModel.getCtaData().getCard() != null) {
                    itemModel.getCtaData().getCard().setScheduleBuilderItemId(itemModel.getId());
                }
                CTAButtonHandler.onCTAButtonClicked((BaseActivity) getContext(), itemModel.getCtaData());
            }
        }
    }

    /**
     * Acts as a toggle on the model's added flag: adding happens straight away, while removing
     * asks for confirmation first.
     */
    private void onAddScheduleClicked() {
        if (itemModel.isScheduleAdded()) {
            removeSchedule();
        } else {
            addSchedule();
        }
    }

    private void addSchedule() {
        showProgressBar();
        RestContext.addUserSchedule(itemModel.getScheduleBuilderId(), itemModel.getId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response data) {
                // The added flag takes the server's success value, so a failed request leaves the
                // slot shown as not added.
                itemModel.setScheduleAdded(data.isSuccess());
                showAddScheduleButton();

                if (data.isSuccess()) {
                    Intent intent = new Intent("schedule_added");
                    intent.putExtra("itemID", itemModel.getId());
                    // The broadcast carries this item's id under "itemID" so receivers can tell
                    // which slot changed.
                    getContext().sendBroadcast(intent);
                }
            }
        });
    }

    private void removeSchedule() {
        DialogUtils.showScheduleRemoveConfirmation(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button sends the request; the dialog is dismissed for every
                // button.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    showProgressBar();
                    RestContext.removeUserSchedule(itemModel.getScheduleBuilderId(), itemModel.getId(), new OnResultListener<Response>() {
                        @Override
                        public void onResult(Response data) {
                            // Inverted from the add case: a failed removal leaves the slot still
                            // marked as added.
                            itemModel.setScheduleAdded(!data.isSuccess());
                            showAddScheduleButton();

                            if (data.isSuccess()) {
                                Intent intent = new Intent("schedule_removed");
                                intent.putExtra("itemID", itemModel.getId());
                                getContext().sendBroadcast(intent);
                            }
                        }
                    });
                }

                dialog.dismiss();
            }
        });
    }

    private void openPresenterListBottomSheet() {
        if (itemModel.getPresenters() == null || itemModel.getPresenters().isEmpty()) {
            return;
        }

        // The CTA and the whole model travel as JSON strings, and the two flags are passed so the
        // presenter screen can show the same CTA state as this slot.
        Intent intent = new Intent(getContext(), PresenterListActivity.class);
        intent.putExtra("schedule_title", itemModel.getTitle());
        intent.putExtra("schedule_description", itemModel.getDescription());
        intent.putExtra("schedule_presenters_list", itemModel.getPresenters());
        intent.putExtra("schedule_cta_button_bean", ConversionHelper.objectToJson(itemModel.getCtaData()));
        intent.putExtra("schedule_item_model", ConversionHelper.objectToJson(itemModel));
        intent.putExtra("is_cta_enabled", isCtaEnabled);
        intent.putExtra("is_end_time_passed", isEndTimePassed);
        getContext().startActivity(intent);
    }
}
