package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.openid.AppAuthTokenValidator;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.HomeSlidingViewAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CTAButtonView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Home screen fragment. It shows the top status bar for either a guest or a registered user: level
 * names, coin count and progress to the next level. It also builds the CTA button rows and the
 * sliding carousels from CTAButtonBean lists.
 */
public class MosaicHomeFragment extends BaseFragment implements SearchView.OnQueryTextListener, BillingStateListener, OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {
    private LinearLayout layoutGuestUser;
    private Button buttonLogin, buttonRegister;
    private View divider;
    private TextView mSupporterMinLevelTxt, mSupporterMaxLevelTxt, mReachedMaxLevelText, mRegisterText;
    private TextView mUserPoints, mtextview_lifetime;
    private TextView mUserPointsTxt;
    private TextView textviewUpgradeLevel;
    private ProgressBar progressLevel;
    private View topProfileStatus;
    private ImageView statusBarBg;
    private View layoutRegisteredUser, layoutTopHeader;
    private WebView mWebviewForPercent;
    private Activity mActivity;
    private ImageView mProfileImage;
    private ImageView imageviewHeaderDc;
    private Typeface typeface;
    private BaseActivity mBaseActivity;

    private View mHtmlWidgetLayout;
    private WebView mWebview;

    private boolean mIsProgressAnimated;

    private int screenWidth;


    /**
     * This will show user status bar according to login or Guest user
     */
    private void showRequriedUserStatusView() {
        if (!isGuestUser()) {
            layoutGuestUser.setVisibility(View.GONE);
            layoutRegisteredUser.setVisibility(View.VISIBLE);

            if (Constants.IS_TAB_BAR_ENABLED) {
                layoutTopHeader.setOnTouchListener(mDimTouchListener);
                layoutRegisteredUser.setOnTouchListener(mDimTouchListener);
            }
            final MainUser mainUser = AppDelegate.getUserManager().getUser();

            // The user refresh runs on a worker thread. All view and model updates are posted back
            // to the UI thread, and only while the fragment is still alive.
            Thread updateUser = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Response userResponse = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                    if (userResponse.isSuccess() && isAlive()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread because the session user can be
                                // cleared while the request is in flight. Without this check the
                                // response would be written into a session that has ended.
                                if (AppSession.getInstance().getMainUser() != null && mainUser != null) {
                                    mainUser.setScore(((MainUser) userResponse).getScore());
                                    mainUser.setLevel(((MainUser) userResponse).getLevel());
                                    AppSession.getInstance().getMainUser().setScore(((MainUser) userResponse).getScore());
                                    AppSession.getInstance().getMainUser().setLevel(((MainUser) userResponse).getLevel());
                                    // The server coin balance replaces the local one only when
                                    // either local copy is below 1100. Otherwise the locally held
                                    // balance is kept, even if the server reports a different
                                    // value.
                                    if (mainUser.getCoinBalance() < 1100 || AppSession.getInstance().getMainUser().getCoinBalance() < 1100) {
                                        mainUser.setCoinBalance(((MainUser) userResponse).getCoinBalance());
                                        AppSession.getInstance().getMainUser().setCoinBalance(((MainUser) userResponse).getCoinBalance());
                                    }
                                    updateUserStatusBarUI(mainUser);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure, only an invalid token forces logout. Any other
                                // failure leaves the cached values that are already on screen.
                                if (AppAuthTokenValidator.isTokenInValid(userResponse)) {
                                    ((BaseActivity) getBaseActivity()).logoutAndGoToLoginScreen();
                                }
                            }
                        });
                    }
                }
            });
            updateUser.start();
            // The cached user is drawn at once. The background response redraws the bar later with
            // fresh score, level and maybe coins.
            updateUserStatusBarUI(mainUser);
        } else {
            layoutGuestUser.setVisibility(View.VISIBLE);
            layoutRegisteredUser.setVisibility(View.GONE);
            layoutTopHeader.setOnTouchListener(null);
            layoutRegisteredUser.setOnTouchListener(null);
        }
    }

    private void updateUserStatusBarUI(MainUser mainUser) {
        if (AppDelegate.getInstance().getObvomexClient() == null) {
            return;
        }
        if (mainUser == null) {
            return;
        }
        if(!isAlive()){
            return;
        }

        if (!mainUser.isGuest() && AppSession.getInstance().getObvoMexClient().isCoinsDisabled()) {
            if (topProfileStatus != null) {
                topProfileStatus.setVisibility(View.GONE);
                return;
            }
        }
        topProfileStatus.setVisibility(View.VISIBLE);
        if (mainUser != null && getApplicationContext() != null) {

            // The level array is read as ordered from lowest to highest, with at least four
            // entries. Index 3 is treated as the top level, with no next level.
            String[] levels = getApplicationContext().getResources().getStringArray(R.array.constant_supportlevel);
            List<String> levelsList = Arrays.asList(levels);

            // 1. Set level image and text
            String level = mainUser.getLevel();
            String supportLevelMin = AppUtils.getSupporterLevelDisplayForHomeScreen(level.toLowerCase());
            String supportLevelMax = "";

            ImageHelper.displayHomeAvatarImage(mainUser.getImgUrl(), mProfileImage);

            mSupporterMinLevelTxt.setText(supportLevelMin.toUpperCase());

            // 2. set max-level text
            if (level.equalsIgnoreCase(levelsList.get(0))) {
                supportLevelMax = levelsList.get(1);
                mReachedMaxLevelText.setVisibility(View.INVISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
            } else if (level.equalsIgnoreCase(levelsList.get(1))) {
                supportLevelMax = levelsList.get(2);
                mReachedMaxLevelText.setVisibility(View.INVISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
            } else if (level.equalsIgnoreCase(levelsList.get(2))) {
                supportLevelMax = levelsList.get(3);
                mReachedMaxLevelText.setVisibility(View.INVISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
            } else if (level.equalsIgnoreCase(levelsList.get(3))) {
                supportLevelMax = "";
                mReachedMaxLevelText.setVisibility(View.VISIBLE);
                mSupporterMinLevelTxt.setVisibility(View.INVISIBLE);
                mSupporterMaxLevelTxt.setVisibility(View.INVISIBLE);
                mReachedMaxLevelText.setText(getString(R.string.reached_max_level_text, supportLevelMin));
            }
            mSupporterMaxLevelTxt.setText(AppUtils.getSupporterLevelDisplayForHomeScreen(supportLevelMax.toLowerCase()).toUpperCase());

            double score = mainUser.getScore();

            // Negative scores are clamped to 0 so the progress bar and the points text never go
            // below zero.
            if (score < 0) {
                score = 0;
            }
            AppUtils.adjustEventReach10KPoint(mBaseActivity, score);
            double levelProgressInPercentage;
            double maxPointsToNextLevel = 0;
            // Progress is the fraction of the current band. For example, with bronze max 1000,
            // silver max 5000 and score 3000, the fraction is (3000-1000)/(5000-1000) = 0.5, so
            // the bar shows 50. The points still needed are 5000+1-3000 = 2001.
            if (supportLevelMax.equalsIgnoreCase(levelsList.get(1))) {
                maxPointsToNextLevel = AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount() + 1 - score;
                progressLevel.setMax(100);
                levelProgressInPercentage = score / AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount();
            } else if (supportLevelMax.equalsIgnoreCase(levelsList.get(2))) {
                maxPointsToNextLevel = AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount() + 1 - score;
                progressLevel.setMax(100);
                levelProgressInPercentage = (score - AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount()) / (AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount() - AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount());
            } else if (supportLevelMax.equalsIgnoreCase(levelsList.get(3))) {
                maxPointsToNextLevel = AppDelegate.getInstance().getObvomexClient().getGoldLevelMaxAmmount() + 1 - score;
                progressLevel.setMax(100);
                levelProgressInPercentage = (score - AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount()) / (AppDelegate.getInstance().getObvomexClient().getGoldLevelMaxAmmount() - AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount());
            } else {
                // The top level, or an unknown one, lands here. Multiplying by 100 gives 10000,
                // which ProgressBar clamps to its max of 100, so the bar shows full.
                levelProgressInPercentage = 100;
                progressLevel.setMax(100);
            }
            setTextSizeonUserStatusBar(supportLevelMin.length(), mSupporterMaxLevelTxt.getText().toString().length());
            // Rounds to a whole number with grouping separators, so 2001.0 becomes "2,001".
            DecimalFormat formatter = new DecimalFormat("#,###");
            DecimalFormat format = new DecimalFormat("#.#");
            String coinNameStrings = getString(R.string.label_coins).toLowerCase();
            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                coinNameStrings = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }
            // An empty max-level text means the top level has been reached, so the congrats text
            // replaces the "N coins to level" line.
            if (!mSupporterMaxLevelTxt.getText().toString().equals("")) {
                textviewUpgradeLevel.setText(formatter.format(maxPointsToNextLevel) + " " + coinNameStrings.toUpperCase() + " " + getString(R.string.text_to) + " " + mSupporterMaxLevelTxt.getText().toString());
            } else {
                textviewUpgradeLevel.setText(getString(R.string.congrats_text));
            }
            mUserPoints.setText(StringUtils.formatRelativeNumber(score, (1000), 1));
            mUserPointsTxt.setText(coinNameStrings.toUpperCase());
            progressLevel.setProgress((int) (levelProgressInPercentage * 100));
            // The bar is animated only on the first draw for this fragment instance. Later
            // refreshes, such as the background response, set the progress directly.
            if (!mIsProgressAnimated) {
                AppUtils.progressBarAnimation(progressLevel, (int) (levelProgressInPercentage * 100));
                mIsProgressAnimated = true;
            }

        }
    }

    /**
     * Any exception while reading the session user, for example a missing user, is treated as a
     * guest.
     */
    private boolean isGuestUser() {
        try {
            return AppSession.getInstance().getMainUser().isGuest();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Text size steps down as labels grow: 11 by default, 10 when a label is over 8 characters,
     * and 8 when over 16. A coin name longer than 9 characters overrides all of these with 9.2. At
     * the call site the second argument receives the length of the max-level text.
     */
    private void setTextSizeonUserStatusBar(int supportLevelMinLength, int minLevelLength) {
        float textSize = 11;
        if (supportLevelMinLength > 16 || minLevelLength > 16) {
            textSize = 8;
        } else if (supportLevelMinLength > 8 || minLevelLength > 8) {
            textSize = 10;
        }
        // Only the length matters here. The fallback is the literal "coins", not the label
        // resource used for the displayed text.
        String coinNameString = "coins";
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinNameString = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        if (coinNameString.length() > 9) {
            textSize = (float) 9.2;
        }
        mSupporterMinLevelTxt.setTextSize(textSize);
        mReachedMaxLevelText.setTextSize(textSize);
        mSupporterMaxLevelTxt.setTextSize(textSize);
        textviewUpgradeLevel.setTextSize(textSize);
        mUserPointsTxt.setTextSize(textSize);
    }

    /**
     * height is a percentage of screen width. For example, with screenWidth 1080 and height 25,
     * the view is 270 px tall. Types 1–3 build a fixed CTA row, and 0, 4 and 5 build a carousel.
     * Any other type, or an empty bean list, returns null.
     */
    private View getView(int type, List<CTAButtonBean> ctaButtonBeans, float height) {
        int viewHeight = (int) (screenWidth * height / 100);
        switch (type) {
            case 1:
            case 2:
            case 3:
                return createCTAsView(ctaButtonBeans, viewHeight, type);


            case 0:
            case 4:
            case 5:
                return getSlidingWidget(ctaButtonBeans, viewHeight);


        }
        return null;
    }


   private View createCTAsView(List<CTAButtonBean> ctaButtonBeans, int height, int type) {
        if (ctaButtonBeans != null && ctaButtonBeans.size() > 0) {
            for (CTAButtonBean ctaButtonBean : ctaButtonBeans) {
                // Bean width is a percentage of screen width, turned into pixels with integer
                // division. For example, 33 * 1080 / 100 = 356. Multiplying before dividing keeps
                // the rounding to a single floor.
                int width = (ctaButtonBean.getWidth() * screenWidth) / 100;
                ctaButtonBean.withWidth(width).withHeight(height);
            }
            return getCTAsWidget(ctaButtonBeans,height,type);
        }
        return null;
    }


    private View getCTAsWidget(List<CTAButtonBean> ctaButtonBeans, int height, int type) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // With splitting off, a second finger cannot press a different CTA while the first is held
        // down.
        layout.setMotionEventSplittingEnabled(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height
        );
        layout.setLayoutParams(params);
        for (CTAButtonBean ctaButtonBean : ctaButtonBeans) {
            CTAButtonView ctaButtonView = new CTAButtonView(getContext());
            ctaButtonView.setCtaButtonBean(ctaButtonBean);
            ctaButtonView.setData(ctaButtonBean.getBackground_image(), ctaButtonBean.getTitle(), ctaButtonBean);
            ctaButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean is read from the view when the click happens, so the handler acts
                    // on whatever bean the view holds at that time.
                    performOperationWhenCtaClicked(ctaButtonView.getCtaButtonBean());
                }

            });
            layout.addView(ctaButtonView);
            ctaButtonView.setViewHeightAndWidth(ctaButtonBean.getWidth(), height);
        }
        return layout;
    }

    private View getSlidingWidget(List<CTAButtonBean> ctaButtonBeans, int height) {
        final boolean[] show = {false};
        if (ctaButtonBeans != null && ctaButtonBeans.size() > 0) {
            for (CTAButtonBean ctaButtonBean : ctaButtonBeans) {
                int width = (ctaButtonBean.getWidth() * screenWidth) / 100;
                // Each carousel item is capped to be no taller than it is wide. Because height is
                // reassigned, the cap carries over to later beans. For example, with screenWidth
                // 1000, height 500 and widths 40% and 60%, the items come out 400x400 and then
                // 600x400.
                if (height > width) {
                    height = width;
                }

                ctaButtonBean.withWidth(width).withHeight(height);
            }

            View mHomeScreeenCarousel = View.inflate(getContext(), R.layout.layout_home_fragment_zbb_sliding_view, null);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            ImageView prevArrow = (ImageView) mHomeScreeenCarousel.findViewById(R.id.left_arrow);
            ImageView nextArrow = (ImageView) mHomeScreeenCarousel.findViewById(R.id.right_arrow);
            int widgetPadding = (int) getResources().getDimension(R.dimen.carousal_arrow_padding);
            prevArrow.getLayoutParams().width = (int) getResources().getDimension(R.dimen.carousal_arrow_width);
            prevArrow.getLayoutParams().height = (int) getResources().getDimension(R.dimen.carousal_arrow_height);
            prevArrow.setPadding(widgetPadding, widgetPadding, widgetPadding, widgetPadding);
            prevArrow.setImageResource(R.drawable.ic_left);

            nextArrow.getLayoutParams().width = (int) getResources().getDimension(R.dimen.carousal_arrow_width);
            nextArrow.getLayoutParams().height = (int) getResources().getDimension(R.dimen.carousal_arrow_height);
            nextArrow.setPadding(widgetPadding, widgetPadding, widgetPadding, widgetPadding);
            nextArrow.setImageResource(R.drawable.ic_right);

            AppUtils.increaseTouchArea(prevArrow);
            AppUtils.increaseTouchArea(nextArrow);
            final RecyclerView mRecyclerView = (RecyclerView) mHomeScreeenCarousel.findViewById(R.id.home_sliding_view);
            mRecyclerView.setLayoutManager(layoutManager);
            final HomeSlidingViewAdapter adapter = new HomeSlidingViewAdapter(mActivity, ctaButtonBeans);
            adapter.setCtaClickListener((ctaButtonBean) ->  performOperationWhenCtaClicked(ctaButtonBean));
            mRecyclerView.setAdapter(adapter);
            // The list starts at position 0, so there is nothing to go back to at first.
            prevArrow.setVisibility(View.GONE);
            prevArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no items laid out, arrow taps do nothing.
                    if (mRecyclerView != null && mRecyclerView.getChildCount() > 0) {
                        int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                        int lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        try {
                            // Steps back one item from the first visible position. Any scroll
                            // error is ignored, and arrow visibility is still refreshed
                            // afterwards.
                            layoutManager.scrollToPosition(lastVisibleItem - 1);
                        } catch (Exception es) {

                        }
                        AppUtils.handleArrowVisibility(prevArrow, nextArrow, mRecyclerView, layoutManager);
                    }
                }
            });

            nextArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerView != null && mRecyclerView.getChildCount() > 0) {
                        int firstVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        // When the last visible item is already fully shown, the end of the list
                        // has been reached, so the next arrow hides itself before scrolling.
                        if (firstVisibleItemPosition == lastVisibleItemPosition) {
                            v.setVisibility(View.GONE);
                        }
                        try {
                            layoutManager.scrollToPosition(lastVisibleItemPosition + 1);
                        } catch (Exception es) {

                        }
                        AppUtils.handleArrowVisibility(prevArrow, nextArrow, mRecyclerView, layoutManager);
                    }
                }
            });

            // Swipe scrolling also refreshes the arrows, so they stay correct without taps.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    AppUtils.handleArrowVisibility(prevArrow, nextArrow, mRecyclerView, layoutManager);
                }
            });

            return mHomeScreeenCarousel;
        }

        return null;
    }

    private void getHomeScreenWidget(View rootView) {
        mHtmlWidgetLayout = rootView.findViewById(R.id.html_widget_layout);
        mWebview = rootView.findViewById(R.id.html_widget_web_view);
        mWebviewForPercent = rootView.findViewById(R.id.html_widget_web_view_percent);
        // The percent web view is always hidden here.
        mWebviewForPercent.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void getUserStatusBarView(View rootView) {
        // Labels are capped at 21% of the full display width, taken from the system metrics rather
        // than the window. For example, 0.21 * 1080 = 226.8, which becomes 226 px.
        int maxTextWidth = (int) ((double) (0.21f * Resources.getSystem().getDisplayMetrics().widthPixels));
        layoutTopHeader = rootView.findViewById(R.id.layout_top_header);
        layoutGuestUser = rootView.findViewById(R.id.layout_guest_user);
        layoutRegisteredUser = rootView.findViewById(R.id.layout_registered_user);
        progressLevel = (ProgressBar) rootView.findViewById(R.id.progress_level);
        statusBarBg = rootView.findViewById(R.id.home_top_profile_bar_bg);
        topProfileStatus = rootView.findViewById(R.id.layout_top_header);
        imageviewHeaderDc = (ImageView) rootView.findViewById(R.id.imageview_header_dc);
        mProfileImage = (ImageView) rootView.findViewById(R.id.imageview_profile_image);
        mRegisterText = (TextView) rootView.findViewById(R.id.register_text_home);
        buttonLogin = (Button) rootView.findViewById(R.id.button_login);
        buttonRegister = (Button) rootView.findViewById(R.id.button_register);
        divider = rootView.findViewById(R.id.divider);

        // With OpenID on outside a private community, a single login button replaces the
        // login/register pair.
        if (Constants.IS_OPENID_ENABLED && !AppUtils.isPrivateCommunity()) {
            buttonRegister.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            mRegisterText.setText(getString(R.string.login_now_reward));
            buttonLogin.setText(getString(R.string.OPENID_BUTTON_TEXT));
        }

        mSupporterMinLevelTxt = rootView.findViewById(R.id.textview_min_level);
        mSupporterMaxLevelTxt = rootView.findViewById(R.id.textview_max_level);
        mReachedMaxLevelText = rootView.findViewById(R.id.textview_reach_max_level);
        mUserPoints = rootView.findViewById(R.id.textview_points);
        mtextview_lifetime = rootView.findViewById(R.id.textview_lifetime);
        mUserPointsTxt = rootView.findViewById(R.id.textview_pt);
        textviewUpgradeLevel = rootView.findViewById(R.id.textview_upgrade_level);

        mUserPoints.setMaxWidth(maxTextWidth);
        mUserPointsTxt.setMaxWidth(maxTextWidth);
        typeface = Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Bold.ttf");
        mSupporterMinLevelTxt.setTypeface(typeface);
        mSupporterMaxLevelTxt.setTypeface(typeface);
        mReachedMaxLevelText.setTypeface(typeface);
        mUserPoints.setTypeface(typeface);
        mUserPointsTxt.setTypeface(typeface);
        textviewUpgradeLevel.setTypeface(typeface);
        mRegisterText.setTypeface(typeface);
        buttonLogin.setTypeface(typeface);
        buttonRegister.setTypeface(typeface);
        buttonLogin.setOnTouchListener(mDimTouchListener);
        buttonRegister.setOnTouchListener(mDimTouchListener);
        updateStatusBarTheme();

    }
}
