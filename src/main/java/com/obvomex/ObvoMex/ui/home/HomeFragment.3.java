package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.USBBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.MerchandiseHomeScreenAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

public class HomeFragment extends BaseFragment implements
        SearchView.OnQueryTextListener, BillingStateListener,
        OnMerchandiseClick, BaseActivity.BackButtonListener,OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    /**
     * The hash code serves as this fragment's key with the billing manager, and onDestroy passes
     * the same value to removeListener.
     */
    private int billingManagerRequestToken = this.hashCode();

    private TextView mSupporterMinLevelTxt;
    private TextView mSupporterMaxLevelTxt;
    private TextView mReachedMaxLevelText;
    private TextView mRegisterText;
    private TextView mUserPoints;
    private TextView mUserPointsTxt;
    private TextView textviewUpgradeLevel;
    private TextView textview_lifetime;
    private ProgressBar progressLevel;
    private ImageView mProfileImage;
    private RelativeLayout layoutTopHeader;
    private View topProfileStatus;

     private Activity mActivity;
    private BaseActivity mBaseActivity;

    private CarousalView mCarousalView;

    private boolean doRefreshOnResume = false;
    private boolean isInBackground = false;
    private boolean mIsProgressAnimated;

    private SaleTimerTask customRunnable = null;
    private Timer timer;

    private View mViewPagerLayout;
    private ImageView mViewPagerLayoutBg;
    private Button buttonLogin;
    private Button buttonRegister;
    private ImageView statusBarBg;
    private ImageView imageviewHeaderDc;


    private boolean isOpenUrl;
    private int updateBuyNowPosition = -1;
    private RecyclerView recyclerViewMerchandise = null;
    private List<NewsFeedItem> newsFeedItems = null;
    private MenuItem searchMenuItem;

     @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
        updateLockContent();
         // When a refresh is pending, this pass returns early, so the carousel is not restarted
         // here and any stored card ID waits for the next resume.
         if (doRefreshOnResume) {
             doRefreshOnResume = false;
            refreshPage();
            return;
        } else {
            if (Constants.IS_TAB_BAR_ENABLED) {
                ActionBarUtils.setDisplayShowCustomEnabled(mBaseActivity, true);
                ActionBarUtils.show(mBaseActivity);
            } else {
                ActionBarUtils.hide(mBaseActivity);
            }
             if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getHome_screen() != null
                    && AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar() != null && AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar().isEnable_user_status_bar()){
                showRequriedView();
            }else{
                 layoutTopHeader.setVisibility(View.GONE);
            }
        }
        mCarousalView.startAutoSliding();

        if (!StringUtils.isBlank(ObvomexPrefs.getAppPrefs(getLifecycleActivity()).getCardIDgetfromClevertappn())) {
            showProgressDialog(R.string.dialog_msg_wait);
            String id = ObvomexPrefs.getAppPrefs(getLifecycleActivity()).getCardIDgetfromClevertappn();
            // The ID is cleared before the request is sent, so a card is fetched once per stored
            // ID, and a failed fetch is not retried.
            ObvomexPrefs.getAppPrefs(getLifecycleActivity()).removeCardIDgetfromClevertappn();
            RestContext.getSingleCardAsync(id.trim(), getLifecycleActivity(), new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    // The dialog is closed before the outcome is checked, so it goes away on
                    // failure as well as on success.
                    dismissProgressDialog();
                    if (response == null || !response.isSuccess()) {
                        // The callback can run after the fragment has left its activity, so the
                        // toast is shown only while an activity is still attached.
                        if (getLifecycleActivity() != null) {
                            Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.unable_to_fetch_card_deatail), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        SingleCard singleCard = (SingleCard) response;
                        if (singleCard.getCard() != null) {
                            NewsFeedItem card = singleCard.getCard();
                            openFeedActivity(card);
                        }
                    }
                }
            });
        }

    }
    /**
     * Here -1 means no row is marked. The row holder is null when the row is off screen, and then
     * its lock is not rechecked. The mark is cleared after a single attempt.
     */
    private void updateLockContent() {
        if (updateBuyNowPosition != -1) {
            try {
                MerchandiseHomeScreenAdapter.EventsViewHolder eventsViewHolder = (MerchandiseHomeScreenAdapter.EventsViewHolder) recyclerViewMerchandise.findViewHolderForLayoutPosition(updateBuyNowPosition);
                // The index is checked against the list first, because the list may have shrunk
                // since the row was marked.
                if (newsFeedItems != null && updateBuyNowPosition < newsFeedItems.size()) {
                    NewsFeedItem item = newsFeedItems.get(updateBuyNowPosition);
                if(eventsViewHolder != null) {
                    ((LockLayout) eventsViewHolder.locked_layout).checkLockCondition(item);
                }
                }
                updateBuyNowPosition = -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isOpenUrl) {
             AppUtils.updateUser(getBaseActivity());
            isOpenUrl = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isInBackground = true;
         if(this.searchMenuItem != null)
             this.searchMenuItem.collapseActionView();

         // This stops the auto sliding that onResume starts, so the carousel does not run while
         // the fragment is paused.
         this.mCarousalView.stopAutoSliding();
     }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getBaseActivity().unregisterReceiver(contentChangedReceiver);
            mBaseActivity.getBilling().removeListener(billingManagerRequestToken);
        } catch (Exception e) {AndroidLogger.logException(e.getMessage());}

        try {
            if (customRunnable != null) {
                 // The timer is cancelled before it is purged, so no queued run of the sale task
                 // starts after the task is finished.
                 if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                customRunnable.finishTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateStatusBarTheme() {
        // This assumes the client, its home screen and its status bar config are all non-null, and
        // nothing here checks for null.
        USBBean userstatusBar = AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar();
        if (!StringUtils.isBlank(userstatusBar.getUsb_logo())) {
            imageviewHeaderDc.setVisibility(View.VISIBLE);
            ImageHelper.displayHomeAvatarImage(userstatusBar.getUsb_logo(), imageviewHeaderDc);
        } else {
            imageviewHeaderDc.setVisibility(View.GONE);
        }
        // Each CMS colour starts from a fixed default. Color.parseColor throws on a malformed
        // string, and the catch then keeps the default.
        int defaultColorText = Color.parseColor("#D3D3D3");
        int color = 0;
        try {
            color = Color.parseColor(userstatusBar.getLogin_font_color());
            buttonLogin.setTextColor(color);
            buttonRegister.setTextColor(color);
        } catch (Exception e) {
            buttonLogin.setTextColor(Color.parseColor("#FFFFFF"));
            buttonRegister.setTextColor(Color.parseColor("#FFFFFF"));
        }
        try {
            defaultColorText = Color.parseColor(userstatusBar.getFirst_font_color());
        } catch (Exception e) {AndroidLogger.logException(e.getMessage());}

        mSupporterMinLevelTxt.setTextColor(defaultColorText);
        mSupporterMaxLevelTxt.setTextColor(defaultColorText);
        mReachedMaxLevelText.setTextColor(defaultColorText);

        // The default is reset here so that the first font colour does not carry over. If the
        // second colour fails to parse, the register text turns black, but the lines below still
        // use this grey.
        defaultColorText = Color.parseColor("#A9A9A9");
        try {
            defaultColorText = Color.parseColor(userstatusBar.getSecond_font_color());
            mRegisterText.setTextColor(defaultColorText);
        } catch (Exception e) {
            mRegisterText.setTextColor(Color.BLACK);
        }

        mUserPoints.setTextColor(defaultColorText);
        textviewUpgradeLevel.setTextColor(defaultColorText);
        mUserPointsTxt.setTextColor(defaultColorText);
        textview_lifetime.setTextColor(defaultColorText);
        int defaultButtonColor = Color.parseColor("#555555");
        try {
            int loginButtonColor = Color.parseColor(userstatusBar.getLogin_button_color());
            defaultButtonColor = loginButtonColor;
        } catch (Exception e) {
        }
        buttonLogin.setBackgroundColor(defaultButtonColor);
        defaultButtonColor = Color.parseColor("#555555");
        try {
            int registerbuttoncolor = Color.parseColor(userstatusBar.getRegister_button_color());
            defaultButtonColor = registerbuttoncolor;
        } catch (Exception e) {
        }
        buttonRegister.setBackgroundColor(defaultButtonColor);

        int uSBFill = Color.parseColor("#FFFFFF");
        int uSBOutline = Color.parseColor("#A9A9A9");
        try {
            uSBFill = Color.parseColor(userstatusBar.getUsb_fill());
        } catch (Exception e) {
        }
        try {
            if (userstatusBar.isUsb_outline_color()) {
                uSBOutline = Color.parseColor(userstatusBar.getUsb_border());
            } else {
                // An outline of 0 is fully transparent, so the fill drawable shows no visible
                // border.
                uSBOutline = 0;
            }
        } catch (Exception e) {
        }

        Drawable textureDrawable = null;
        if (userstatusBar.isUsb_apply_texture()) {
            textureDrawable = ContextCompat.getDrawable(mBaseActivity,R.drawable.repeat_pattern_file);
          }

        if (!StringUtils.isBlank(userstatusBar.getUsb_bg_image())) {
            Glide.with(getLifecycleActivity()).load(userstatusBar.getUsb_bg_image()).into(statusBarBg);
 
            if (userstatusBar.isUsb_outline_color()) {
                // Padding the image by the stroke width leaves a ring of the outline background
                // visible around it.
                int padding = AppUtils.getPxFromDip(mActivity, mActivity.getResources().getInteger(R.integer.home_stroke_size));
                statusBarBg.setPadding(padding, padding, padding, padding);
                Drawable shapeDrawableback= AppUtils.getFillDrawable(mBaseActivity, 0, uSBOutline, null);
                statusBarBg.setBackground(shapeDrawableback);
            }
            // The header is made transparent so that the loaded image shows through it.
            layoutTopHeader.setBackgroundColor(0);
         } else {

            //status bar with fill color
            statusBarBg.setVisibility(View.GONE);
            // Without a background image, the header draws the fill colour and the outline, plus
            // the texture when that is enabled.
            Drawable shapeDrawable = AppUtils.getFillDrawable(mBaseActivity, uSBFill, uSBOutline, textureDrawable);
            layoutTopHeader.setBackground(shapeDrawable);
        }
        int filldefualtx = Color.parseColor("#D3D3D3");
         int defaultColor = Color.parseColor("#A9A9A9");
        try {
            filldefualtx = Color.parseColor(userstatusBar.getFirst_font_color());
        } catch (Exception e) {
        }
        try {
            defaultColor = AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity());
        } catch (Exception e) {
        }
        // The progress bar uses the first font colour and the CMS primary colour, and each falls
        // back to a grey when its value cannot be read.
        AppUtils.setProgressDrawable(progressLevel, filldefualtx, defaultColor);

    }

    private void updateFeedTopicsTheme() {
        FTThemeBean fTThemeBean = AppSession.getInstance().getFtThemeBean();
        // With no theme, the layout keeps its default background.
        if (fTThemeBean==null){
             return;
        }
        int backgroundColor = Color.parseColor("#FFFFFF");
         int defaultBorderColor = Color.parseColor("#A9A9A9");
         try {
            backgroundColor = Color.parseColor(fTThemeBean.getFtBoxFill());
         } catch (Exception e) {
         }
        try {
            if (fTThemeBean.isFt_box_outline_color()) {
                defaultBorderColor = Color.parseColor(fTThemeBean.getFtBoxBorder());
             } else {
                defaultBorderColor = 0;
            }
        } catch (Exception e) {
         }

        Drawable texture = null;
        if (fTThemeBean.isFtApplyTexture() && mBaseActivity != null) {
                texture = ContextCompat.getDrawable(mBaseActivity, R.drawable.repeat_pattern_file);
          }

        try {
            if (!StringUtils.isBlank(fTThemeBean.getFt_box_bg_image())) {
                // The box is cleared so that only the image and the optional outline ring show.
                mViewPagerLayout.setBackgroundColor(0);
                if (fTThemeBean.isFt_box_outline_color()) {
                    int padding = AppUtils.getPxFromDip(mActivity, mActivity.getResources().getInteger(R.integer.home_stroke_size));
                    mViewPagerLayoutBg.setPadding(padding, padding, padding, padding);
                    Drawable shapeDrawableback = AppUtils.getFillDrawable(mBaseActivity, 0, defaultBorderColor, null);
                    mViewPagerLayoutBg.setBackground(shapeDrawableback);
                }
                Glide.with(getLifecycleActivity()).load(fTThemeBean.getFt_box_bg_image()).into(mViewPagerLayoutBg);
            } else {
                mViewPagerLayoutBg.setVisibility(View.GONE);
                Drawable shapeDrawable = AppUtils.getFillDrawable(mBaseActivity, backgroundColor, defaultBorderColor, texture);
                mViewPagerLayout.setBackground(shapeDrawable);
            }

          } catch (Exception e) {

        }

    }

    private void updateUI(MainUser user) {
         if (AppDelegate.getInstance().getObvomexClient() == null || user == null)
            return;
         if (!isAlive()) return;
        // A signed-in user with coins disabled gets no status block at all, and the method stops
        // before any level work.
        if(!user.isGuest() && AppSession.getInstance().getObvoMexClient().isCoinsDisabled() && topProfileStatus != null){
            topProfileStatus.setVisibility(View.GONE);
            return;
        }else{
            topProfileStatus.setVisibility(View.VISIBLE);
        }
        Resources res = getResources();
        if (user == null || res == null) return;

        // The array must list at least four levels in ascending order, and each level is compared
        // ignoring case. The last entry is the top level, and reaching it leaves nextLevel empty.
        List<String> supporterLevels = Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.constant_supportlevel));
        String level = user.getLevel();

      String levelForDispayOnHomeScreen = AppUtils.getSupporterLevelDisplayForHomeScreen(level.toLowerCase());

        AppUtils.loadThumbnailImage(mProfileImage, user.getImgUrl(), user.getImgFullUrl(), true, false);

        mSupporterMinLevelTxt.setText(levelForDispayOnHomeScreen.toUpperCase());

        // A level that matches none of the four entries leaves nextLevel empty and the
        // visibilities unchanged, so the bar is shown as full.
        String nextLevel = "";
        if (level.equalsIgnoreCase(supporterLevels.get(0))) {
            nextLevel = supporterLevels.get(1);
            mReachedMaxLevelText.setVisibility(View.INVISIBLE);
            mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
            mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
        } else if (level.equalsIgnoreCase(supporterLevels.get(1))) {
            nextLevel = supporterLevels.get(2);
            mReachedMaxLevelText.setVisibility(View.INVISIBLE);
            mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
            mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
        } else if (level.equalsIgnoreCase(supporterLevels.get(2))) {
            nextLevel = supporterLevels.get(3);
            mReachedMaxLevelText.setVisibility(View.INVISIBLE);
            mSupporterMinLevelTxt.setVisibility(View.VISIBLE);
            mSupporterMaxLevelTxt.setVisibility(View.VISIBLE);
        } else if (level.equalsIgnoreCase(supporterLevels.get(3))) {
            nextLevel = "";
            mReachedMaxLevelText.setVisibility(View.VISIBLE);
            mSupporterMinLevelTxt.setVisibility(View.INVISIBLE);
            mSupporterMaxLevelTxt.setVisibility(View.INVISIBLE);
            mReachedMaxLevelText.setText(getString(R.string.reached_max_level_text, levelForDispayOnHomeScreen));
        }
        mSupporterMaxLevelTxt.setText(AppUtils.getSupporterLevelDisplayForHomeScreen(nextLevel.toLowerCase()).toUpperCase());

        double coins = user.getScore();
        // Negative scores are clamped to 0 so the progress and remaining-coin figures never start
        // below zero.
        if (coins < 0) coins = 0;
        AppUtils.adjustEventReach10KPoint(mBaseActivity,coins);

        double coinsLeft = 0;
        double progress = 0;
        // Progress is measured within the current band. For the silver band, with bronze at 1000,
        // silver at 5000 and 3000 coins, progress is (3000-1000)/(5000-1000) = 0.5, so 50. The
        // coins left are 5000+1-3000 = 2001.
        if (nextLevel.equalsIgnoreCase(supporterLevels.get(1))) {
            coinsLeft = AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount() + 1 - coins;
            progressLevel.setMax(100);
            // The first band starts at zero, so 250 coins against a bronze max of 1000 gives 0.25,
            // which is 25.
            progress = ((1.0 * coins) / (AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount()));
        } else if (nextLevel.equalsIgnoreCase(supporterLevels.get(2))) {
            coinsLeft = AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount() + 1 - coins;
            progressLevel.setMax(100);
            progress = 1.0 * (coins - AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount())
                    / (AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount()
                    - AppDelegate.getInstance().getObvomexClient().getBronzeLevelMaxAmmount());
        } else if (nextLevel.equalsIgnoreCase(supporterLevels.get(3))) {
            coinsLeft = AppDelegate.getInstance().getObvomexClient().getGoldLevelMaxAmmount() + 1 - coins;
            progressLevel.setMax(100);
            progress = 1.0 * (coins - AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount())
                    / (AppDelegate.getInstance().getObvomexClient().getGoldLevelMaxAmmount() - AppDelegate.getInstance().getObvomexClient().getSilverLevelMaxAmmount());

        } else {
            progressLevel.setMax(100);
            // This is already a percentage, so after the later *100 it becomes 10000. ProgressBar
            // clamps that to its max of 100, which shows as full.
            progress = 100d;
        }

        // The text sizes are chosen from the lengths of both level labels, so this call must come
        // after the next-level text is set.
        setTextSizeonUserStatusBar(levelForDispayOnHomeScreen.length(), mSupporterMaxLevelTxt.getText().toString().length());

        // The format groups thousands and drops any fraction, so 2001.0 becomes "2,001".
        NumberFormat formatter = new DecimalFormat("#,###");
        String coinsTxm = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsTxm = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        // An empty next-level label means the top level has been reached, so the congratulations
        // text replaces the coins-to-go line.
        if (!mSupporterMaxLevelTxt.getText().toString().equals("")) {
             textviewUpgradeLevel.setText(formatter.format(coinsLeft) + " " + coinsTxm.toUpperCase() + " " + getString(R.string.text_to) + " " + mSupporterMaxLevelTxt.getText().toString());
        } else {
            textviewUpgradeLevel.setText(getString(R.string.congrats_text));
        }
        mUserPoints.setText(StringUtils.formatRelativeNumber(coins, 1000L, 1));
        mUserPointsTxt.setText(coinsTxm.toUpperCase());
        progressLevel.setProgress((int) (progress * 100));

        // The bar animates only on the first update. Later updates set the value directly without
        // replaying the animation.
        if (!mIsProgressAnimated) {
            AppUtils.progressBarAnimation(progressLevel, (int) (progress * 100));
            mIsProgressAnimated = true;
        }
     }

 }
