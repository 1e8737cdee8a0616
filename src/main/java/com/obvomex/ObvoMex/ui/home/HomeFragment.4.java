package com.obvomex.ObvoMex.ui.home;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.HomeScreenHtmlWidget;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.openid.AppAuthTokenValidator;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.TransparentActivity;
import com.obvomex.ObvoMex.ui.adapter.CategoryAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.ExpandableHeightGridView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Home screen fragment that shows the CTA shortcut grid, an optional server-supplied HTML widget
 * and a header that differs for guests and registered users. It also listens for billing results
 * so paid CTA cards can be priced before they are displayed.
 */
public class HomeFragment extends BaseFragment
        implements SearchView.OnQueryTextListener, BillingStateListener, OnMerchandiseClick,
        BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    private BaseActivity mBaseActivity;

    private WebView mWebview;
    private View mHtmlWidgetLayout;

    private boolean isAlreadyCalculated;

    private View rooLayout;

    private WebView mWebviewForPercent;

    private CategoryAdapter categoryAdapter;

    private RelativeLayout layoutTopHeader;

    private ExpandableHeightGridView gridviewCategories;
    private View layoutRegisteredUser;
    private LinearLayout layoutGuestUser;


    private boolean isCTAButtonResponserecieve;
    private boolean isFeedTopicResponrecieve;
    private int feedtopicListSize;
    private ResponseList<CTAButtonBean> listCTAButton;
    private boolean doHaveMainFeed;
    private int shortcutListSize;

    String latitude = null;
    String longitude = null;

    private boolean isCalledFromCTAButton;
    private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
    private ArrayList<String> listProductIdsOfCTA;

    /**
     * Tags this instance's SKU queries to the billing manager, one value per fragment instance.
     */
    private int billingManagerRequestToken = this.hashCode();

    private void requestCTAButtonList() {

        if (isAlive()) {
            Location currentLocation = ((HomeActivity) getLifecycleActivity()).getCurrentLoacationObject();
            if (currentLocation != null) {
                latitude = currentLocation.getLatitude() + "";
                longitude = currentLocation.getLongitude() + "";
            }
        }

        String userAge = null;
        String userGender = null;
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                DateTime birthDate = DateTime.parse(
                        DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()),
                        DateTimeFormat.forPattern("MM/dd/yyyy"));
                // This is the difference of calendar years only; month and day are ignored, so a
                // user whose birthday has not yet come this year is counted one year older.
                userAge = DateTime.now().minusYears(birthDate.year().get()).getYear() + "";
            }
            if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                userGender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
            }
        }

        RestContext.getCTAButtonDataAsync(latitude, longitude, userAge, userGender,
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(final Response response) {
                        if (response.isSuccess()) {
                            final ResponseList<CTAButtonBean> ctaButtonDataList = (ResponseList<CTAButtonBean>) response;
                            if (ctaButtonDataList != null && ctaButtonDataList.size() > 0) {
                                // The full list is stored before any SKU lookup, so the saved copy
                                // includes beans that are not yet shown.
                                SharedPref.getInstance(getLifecycleActivity()).saveCTAButtonListObject(ctaButtonDataList);

                                listProductIdsOfCTA = getProductIdFromCTAButtonList(ctaButtonDataList);
                                // When unpurchased paid cards exist, display waits for the billing
                                // callback, which uses pendingCTAButtonBeans and
                                // isCalledFromCTAButton. Otherwise cards are marked purchased and
                                // shown at once.
                                if (listProductIdsOfCTA.size() > 0) {
                                    pendingCTAButtonBeans = ctaButtonDataList;
                                    isCalledFromCTAButton = true;
                                    fetchSkuDetail(listProductIdsOfCTA);
                                } else {
                                    addPurchasedProductsInCTAButtonResponse(ctaButtonDataList);
                                    displayCTAButtonData(ctaButtonDataList);
                                }
                            } else {
                                gridviewCategories.setVisibility(View.GONE);

                            }

                            // The hamburger shortcuts are built from every returned bean whatever
                            // the SKU lookup does, and the forum entry is appended after them.
                            ResponseList<CTAButtonBean> ctaShortCutAsHamMenu = new ResponseList<>();
                            if (ctaButtonDataList != null && ctaButtonDataList.size() > 0) {
                                for (CTAButtonBean bean : ctaButtonDataList) {
                                    if (bean.isInclude_in_ham_menu())
                                        ctaShortCutAsHamMenu.add(bean);
                                }
                            }
                            addForumInCTA(ctaShortCutAsHamMenu);
                            shortcutListSize = ctaShortCutAsHamMenu.size();
                        } else {
                            gridviewCategories.setVisibility(View.GONE);
                            showResponseError(response);
                        }

                        // The home icon needs both this response and the feed topic response;
                        // whichever arrives second makes the call.
                        isCTAButtonResponserecieve = true;
                        if (mBaseActivity != null) {
                            if (isCTAButtonResponserecieve && isFeedTopicResponrecieve) {
                                if (isAlive()) {
                                    ((HomeActivity) mBaseActivity).makeVisibleHomeIcon(doHaveMainFeed, feedtopicListSize, shortcutListSize);
                                }
                            }
                        }

                    }
                });
    }

    private void addForumInCTA(ResponseList<CTAButtonBean> ctaShortCutAsHamMenu) {
        if (isAlive()) {
            ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();
            if (obvomexClient != null && obvomexClient.isShow_forum_ham_menu()) {
                ctaShortCutAsHamMenu.add(AppUtils.getCTAButtonObjectForForum(getLifecycleActivity(), obvomexClient.getShow_forum_ham_image()));
            }
        }

    }

    private void addPurchasedProductsInCTAButtonResponse(ResponseList<CTAButtonBean> ctaButtonDataList) {
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        // With no purchase map, no card is marked purchased.
        if (ctaButtonDataList == null || purchasedItems == null) return;
        for (CTAButtonBean bean : ctaButtonDataList) {
            NewsFeedItem card = bean.getCard();
            if (card != null && !TextUtils.isEmpty(card.getProductId()) && purchasedItems.containsKey(card.getProductId())) {
                card.setPurchased(true);
            }
        }
    }

    private void fetchSkuDetail(ArrayList<String> listProductIdsOfCTA) {
        String monthly = getString(R.string.IAP_VIP_MONTHLY);
        String yearly = getString(R.string.IAP_VIP_YEARLY);
        // This adds to the caller's list in place, so listProductIdsOfCTA also holds the VIP ids
        // afterwards. Empty resource strings are skipped.
        if (!monthly.isEmpty())
            listProductIdsOfCTA.add(monthly);
        if (!yearly.isEmpty())
            listProductIdsOfCTA.add(yearly);
        Log.e("fetchSkuDetail", listProductIdsOfCTA.toString());
        mBaseActivity.getBilling().querySkuDetails(billingManagerRequestToken, listProductIdsOfCTA, "subs", true);
    }

    private ArrayList<String> getProductIdFromCTAButtonList(ResponseList<CTAButtonBean> ctaButtonDataList) {
        ArrayList<String> listProductIds = new ArrayList<>();
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (CTAButtonBean bean : ctaButtonDataList) {
            NewsFeedItem card = bean.getCard();
            // Only "card" buttons with a non-empty product id that is not already purchased are
            // collected. With a null purchase map, nothing is collected and the caller shows the
            // list directly.
            if (bean.getButton_type().equalsIgnoreCase("card"))
                if (card != null && card.getProductId() != null && !card.getProductId().equals("")) {
                    if (purchasedItems != null && !purchasedItems.containsKey(card.getProductId()))
                        listProductIds.add(card.getProductId());
                }
        }
        return listProductIds;
    }

    private void displayCTAButtonData(ResponseList<CTAButtonBean> ctaButtonDataList) {
        gridviewCategories.setVisibility(View.VISIBLE);
        ResponseList<CTAButtonBean> ctaShortCutAsHomeMenu = new ResponseList<>();
        for (CTAButtonBean bean : ctaButtonDataList) {
            if (bean.isIncludeInHomeCTA())
                ctaShortCutAsHomeMenu.add(bean);
        }

        // Only beans flagged for the home CTA reach the adapter; the adapter reads listCTAButton,
        // hence the notify.
        listCTAButton.addAll(ctaShortCutAsHomeMenu);
        categoryAdapter.notifyDataSetChanged();
    }

    public boolean checkGuestUserWithWarning() {
        // With login skipping enabled, every user passes as registered.
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION)
            return true;
        if (AppSession.getInstance().getMainUser().isGuest()) {
            Intent intent = new Intent(getLifecycleActivity(), TransparentActivity.class);
            intent.putExtra("SplashContainerFragmentGuestSignIn", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The sign-in result comes back with request code 36.
            startActivityForResult(intent, 36);
            return false;
        }

        return true;
    }

    private void launchAAPGener() {
        AppUtils.openAlbumActivity(getLifecycleActivity(), 0, true);
    }


    private void loadHtmlWidget() {

        if (isAlive()) {
            Location currentLocation = ((HomeActivity) getLifecycleActivity()).getCurrentLoacationObject();
            if (currentLocation != null) {
                latitude = currentLocation.getLatitude() + "";
                longitude = currentLocation.getLongitude() + "";
            }
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                String userAge = null;
                String userGender = null;
                if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                        DateTime birthDate = DateTime.parse(
                                DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()),
                                DateTimeFormat.forPattern("MM/dd/yyyy"));
                        userAge = DateTime.now().minusYears(birthDate.year().get()).getYear() + "";
                    }
                    if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                        userGender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                    }
                }

                RestContext.getHtmlWidget(latitude, longitude, userAge, userGender, new OnResultListener<Response>() {
                    @Override
                    public void onResult(final Response response) {
                        if (response.isSuccess()) {

                            setWebView(response);
                        } else {
                            showResponseError(response);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    private void setWebView(Response response) {
        final HomeScreenHtmlWidget taterTopicsListUrl = (HomeScreenHtmlWidget) response;

        if (taterTopicsListUrl == null) return;
        // The WebView follows the enabled flag. The surrounding layout is hidden too when the
        // widget is disabled or its markup is blank.
        mWebview.setVisibility(taterTopicsListUrl.isHs_widget_enabled() ? View.VISIBLE : View.GONE);
        if (!taterTopicsListUrl.isHs_widget_enabled() || StringUtils.isBlank(taterTopicsListUrl.getHs_widget())) {
            mHtmlWidgetLayout.setVisibility(View.GONE);
            return;
        }
        mHtmlWidgetLayout.setVisibility(View.VISIBLE);
        int outlineColor = Color.TRANSPARENT;
        int pixelvalue = 0;
        try {
            // With an outline the border color comes from the API and the padding is the stroke size,
            // otherwise neither color nor padding is set
            if (taterTopicsListUrl.isHtml_widget_outline_color()) {
                outlineColor = Color.parseColor(taterTopicsListUrl.getWidget_border());
                pixelvalue = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
            } else {
                pixelvalue = 0;
                outlineColor = 0;
            }
        } catch (Exception e) {
            // Color could not be parsed: fall back to a gray border
            outlineColor = Color.parseColor("#A9A9A9");
            if (getLifecycleActivity() != null) {
                pixelvalue = AppUtils.getPxFromDip(getContext(), getResources().getInteger(R.integer.home_stroke_size));
            } else {
                // Without an activity the resources are not read, so a 1 px border is used.
                pixelvalue = 1;
            }

        }

        mHtmlWidgetLayout.setBackground(AppUtils.getFillDrawable(mBaseActivity, -1, outlineColor, null));
        mHtmlWidgetLayout.setPadding(pixelvalue, pixelvalue, pixelvalue, pixelvalue);
        // The black, margin-free page background is what resizeWithBitmap counts as empty margin,
        // so changing this colour breaks the width measurement.
        final String html = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<body>\n" +
                "<style type=\"text/css\">\n" +
                "html, body {\n" +
                "width:100%;\n" +
                "height: 100%;\n" +
                "background: #000000;" +
                "margin: 0px;\n" +
                "padding: 0px;\n" +
                "}\n" +
                "</style>\n" +
                taterTopicsListUrl.getHs_widget() +
                "</body>\n" +
                "</html>";


        mWebview.loadData(html, "text/html", null);
        if (isAlive()) {
            mWebview.setPadding(0, 0, 0, 0);
            // A scale of 0 means the markup gives no pixel width. Overview mode at 100% is used,
            // and onPageFinished measures the real width. A non-zero scale marks the width as
            // known so no measurement follows.
            int mObvomexWebviewScale = getScale(taterTopicsListUrl.getHs_widget(), 0);
            if (mObvomexWebviewScale == 0) {
                mWebview.getSettings().setLoadWithOverviewMode(true);
                mWebview.setInitialScale(100);
            } else {
                isAlreadyCalculated = true;
                mWebview.setInitialScale(mObvomexWebviewScale);
            }
        }
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Measurement runs once. On success the first WebView is hidden and a second one
                // loads the same markup at the measured scale. On -1 the first WebView stays
                // visible.
                if (!isAlreadyCalculated) {
                    isAlreadyCalculated = true;
                    //calculate bitmap size and get perfect scale according to html view width
                    int webViewWidth = resizeWithBitmap();
                    if (webViewWidth == -1) return;
                    mWebview.setVisibility(View.GONE);

                    mWebviewForPercent.setVisibility(View.VISIBLE);
                    mWebviewForPercent.loadData(html, "text/html", null);
                    if (isAlive()) {
                        mWebviewForPercent.setPadding(0, 0, 0, 0);
                        mWebviewForPercent.setInitialScale(getScale(taterTopicsListUrl.getHs_widget(), webViewWidth));
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is intercepted and returns true, so the widget page itself
                // never navigates. Guests get the sign-in prompt, others open the URL outside the
                // widget.
                if (AppSession.getInstance().getMainUser().isGuest()) {
                    mBaseActivity.checkGuestUserWithWarning();
                } else {
                    AppUtils.openUrl(mBaseActivity, url, false, false, null);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The handler goes to the dialog, which decides whether to proceed or cancel.
                DialogUtils.showWebViewSslHandlerDialog(getContext(), handler, error);
            }
        });

    }

    /**
     * Returns the content width in pixels, or -1 when no screenshot could be made. Pixels are
     * row-major, so counting from index 0 walks the left edge of the first row. Example: 1080 wide
     * with 140 leading black pixels gives 1080 - 280 = 800.
     */
    private int resizeWithBitmap() {
        //Get screenshot of that website
        Bitmap screenBitmap = screenshot(mWebview, 1);

        if (screenBitmap == null) return -1;
        //a integer array is used to track the pixel data of entire WebView
        int[] listPixels = new int[screenBitmap.getWidth() * screenBitmap.getHeight()];
        int pixelHalfCount = 0;
        //each pixel's color value is extracted and saved
        screenBitmap.getPixels(listPixels, 0, screenBitmap.getWidth(), 0, 0, screenBitmap.getWidth(), screenBitmap.getHeight());
        //leading black pixels are counted until the first non-black pixel
        for (int i = 0; i < listPixels.length / 2; i++) {
            if (listPixels[i] == Color.BLACK) {
                pixelHalfCount++;
            } else {
                break;
            }
        }

        //the margin is assumed to be the same on both sides
        int fullPixelCount = pixelHalfCount * 2;
        //width of the content without the black margins
        return screenBitmap.getWidth() - fullPixelCount;
    }

    public static Bitmap screenshot(WebView v, float text_zoom) {
        try {
            float scale = 1.0f;
            // Height is the content height times the zoom, rounded to the nearest pixel. A zero
            // width or height makes createBitmap throw, which ends in null.
            int webheight = (int) (v.getContentHeight() * text_zoom * scale + 0.5);
            Bitmap bmp = Bitmap.createBitmap(v.getWidth(), webheight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            v.draw(c);
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an initial scale in percent: available width over content width, times 100,
     * truncated. Available width is the display width minus the root and widget paddings and the
     * WebView's left padding. Example: 1000 available over 800 content gives 125. A content width
     * of 0 or any failure gives 0.
     */
    private int getScale(String content, int webViewCurrentWidth) {
        WindowManager wm = (WindowManager) getLifecycleActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int deviceWidth = display.getWidth() - (rooLayout.getPaddingLeft() + rooLayout.getPaddingRight() +
                mHtmlWidgetLayout.getPaddingLeft() + mHtmlWidgetLayout.getPaddingRight() +
                mWebview.getPaddingLeft());
        if (webViewCurrentWidth != 0) {
            // A measured width takes precedence over parsing the markup.
            Double val = new Double(deviceWidth) / new Double(webViewCurrentWidth);
            val = val * 100d;
            return val.intValue();
        }

        try {
            double contentWidth = getContentWidth(content);

            if (contentWidth == 0)
                return 0;
            Double val = new Double(deviceWidth) / new Double(contentWidth);
            val = val * 100d;
            return val.intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    private double getContentWidth(String content) {

        if (content == null) return 0;
        // A percentage width gives no pixel size, so 0 is returned and the page is measured
        // instead.
        Pattern p = Pattern.compile("width=\"\\d+%");
        Matcher matcher = p.matcher(content);

        if (matcher.find()) {
            return 0;
        }
        p = Pattern.compile("width=\"\\d+");
        matcher = p.matcher(content);
        if (matcher.find())
            return Integer.parseInt(matcher.group().substring(7));
        return 0;
    }

    /**
     * Registered users see their layout with the cached user at once, then again after a
     * background refresh. Guests see the guest layout, or no header at all when login skipping is
     * on.
     */
    private void showRequriedView() {
        if (!isGuestUser()) {
            layoutGuestUser.setVisibility(View.GONE);
            layoutRegisteredUser.setVisibility(View.VISIBLE);
            if (Constants.IS_TAB_BAR_ENABLED) {
                layoutTopHeader.setOnTouchListener(mDimTouchListener);
                layoutRegisteredUser.setOnTouchListener(mDimTouchListener);
            }
            final MainUser mainUser = AppDelegate.getUserManager().getUser();
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Response userResponse = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                    if (userResponse.isSuccess() && isAlive()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (AppSession.getInstance().getMainUser() == null || mainUser == null) return;
                                mainUser.setScore(((MainUser) userResponse).getScore());
                                mainUser.setLevel(((MainUser) userResponse).getLevel());
                                AppSession.getInstance().getMainUser().setScore(((MainUser) userResponse).getScore());
                                AppSession.getInstance().getMainUser().setLevel(((MainUser) userResponse).getLevel());


                                // The server coin balance replaces the local one only when either
                                // local copy is below 1100; when both are at or above it, the
                                // local balances are kept.
                                if (mainUser.getCoinBalance() < 1100 || AppSession.getInstance().getMainUser().getCoinBalance() < 1100) {
                                    mainUser.setCoinBalance(((MainUser) userResponse).getCoinBalance());
                                    AppSession.getInstance().getMainUser().setCoinBalance(((MainUser) userResponse).getCoinBalance());
                                }

                                updateUI(mainUser);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only an invalid token logs the user out; other failures leave
                                // the cached values on screen.
                                if (AppAuthTokenValidator.isTokenInValid(userResponse))
                                    ((BaseActivity) getBaseActivity()).logoutAndGoToLoginScreen();
                            }
                        });
                    }
                }
            });
            thread.start();
            // This runs right away with cached data, before the refresh thread finishes.
            updateUI(mainUser);
        } else {
            // With login skipping, the whole header is hidden instead of showing the guest layout.
            if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION)
                layoutTopHeader.setVisibility(View.GONE);
            else
                layoutGuestUser.setVisibility(View.VISIBLE);
            layoutRegisteredUser.setVisibility(View.GONE);
            layoutTopHeader.setOnTouchListener(null);
            layoutRegisteredUser.setOnTouchListener(null);
        }
    }

    private boolean isGuestUser() {
        try {
            // A missing main user throws here and is treated as a guest.
            boolean isGuest = AppSession.getInstance().getMainUser().isGuest();
            return isGuest;
        } catch (Exception e) {
            e.printStackTrace();
            return true;//Safe side
        }
    }


}
