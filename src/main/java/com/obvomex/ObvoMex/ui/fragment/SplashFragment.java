/*
 * Runs the sign-in splash screen. It shows the login, register, guest and OpenID actions, and it
 * can show a two-layer paging overlay that advances on a timer. Login has three paths: the
 * Facebook SDK callback, an OpenID code returned through onActivityResult, and a guest account
 * created on a worker thread. Results come back on the main thread and are stored in the app's
 * user singletons, then the screen either hands off to the host listener or opens the next
 * activity. Android calls the setup in a fixed order: onAttach picks the listener, onCreate
 * registers the Facebook callback and reads the arguments, onCreateView builds and styles the
 * views, and onViewCreated picks the display mode. The overlay timer shares two fields with the
 * touch and lifecycle handlers: currentPageNoInOverlay and isScrollCallbackAdded.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.amplitude.api.Amplitude;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.AuthBrowserNew;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.BrowseCommunitiesActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.OpenIdLoginActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileCompletionActivity;
import com.obvomex.ObvoMex.ui.activity.SettingsActivity;
import com.obvomex.ObvoMex.ui.adapter.SplashOverlayPagerAdapterBG;
import com.obvomex.ObvoMex.ui.adapter.SplashOverlayPagerAdapterFG;
import com.obvomex.ObvoMex.ui.custom.ViewPagerCustomDuration;
import com.obvomex.ObvoMex.ui.widget.CirclePageIndicator;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.FCMUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.NetworkUtil;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener, the page listener for the foreground pager and the Facebook login
 * callback, so several entry points share one set of fields.
 */
public class SplashFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, FacebookCallback<LoginResult> {

    /**
     * Request code that onActivityResult uses to match results from OpenIdLoginActivity.
     */
    private static final int REQUEST_CODE = 1001;
    /**
     * Delay in milliseconds, passed to Handler.postDelayed, between two automatic page turns of
     * the overlay.
     */
    private static final long SCROLL_PAGE_LAG = 3000l;

    /**
     * Index of the page the overlay shows now; onPageSelected sets it on a swipe and getNextPageNo
     * advances it on each timer tick.
     */
    private int currentPageNoInOverlay = 0;
    /**
     * Number of overlay pages; it sets the wrap-around point in getNextPageNo and the off-screen
     * page limit of both pagers.
     */
    private static final int NO_OF_PAGES_IN_OVERLAY = 5;
    /**
     * Created on the thread that builds the fragment, so the scroll runnable runs there and can
     * touch the pagers.
     */
    private Handler scrollPageHandler = new Handler();
    private TextView textViewpolicies;
    /**
     * onSuccess and getResponse act only when this flag is true.
     */
    private boolean IS_FACEBOOK_LOGIN = false;
    /**
     * A single runnable instance, so removeCallbacks can cancel the exact object that was posted.
     */
    private ScrollPageRunnable mScrollPageRunnable = new ScrollPageRunnable();
    /**
     * True while a scroll runnable is queued; the touch, resume and overlay code check it so the
     * loop is posted at most once and does not run at double speed.
     */
    private boolean isScrollCallbackAdded;
    private TextView tvGuestSignIn;
    private View guestSignInLayout;

    /**
     * Host callbacks that the fragment uses to hand navigation to its activity or parent fragment.
     */
    public interface SplashListener {
        void onRegisterRequested();

        void onLoginRequested();

        void onGuestSignIn(MainUser mainUser);

        /**
         * Null object that does nothing, so callers can call the listener without a null check
         * after detach or when no host implements the interface.
         */
        SplashListener NULL = new SplashListener() {
            @Override
            public void onRegisterRequested() {
            }

            @Override
            public void onLoginRequested() {
            }

            @Override
            public void onGuestSignIn(final MainUser mainUser) {

            }
        };
    }

    /**
     * Never null once attached: onAttach sets a host or NULL, and onDetach sets it back to NULL.
     */
    private SplashListener splashListener;

    private ImageView ivClose;

    private ViewPager viewPagerSplashOverlayFG, viewPagerSplashOverlayBG;
    private CirclePageIndicator circlePageIndicator;
    private RelativeLayout splashOverlayDummyMobileContainer;
    private ImageView splashGradient;

    /**
     * Request code for the browser-based authorisation flow; its result carries the authorisation
     * code in the "code" extra.
     */
    public static final int O_AUTH_NEW = 1100;
    private TextView btnLoginWithOpenId;
    private ImageView ivObvoMexOnboardingIcon;
    /**
     * Launch options read from the fragment arguments in onCreate; they stay false when no
     * arguments are given.
     */
    private boolean guestSignIn, openRegisterScreen, showLoginOptionOnRegister;

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    /**
     * Keeps the timer in step with a manual swipe, so the next automatic turn moves on from the
     * page the user chose.
     */
    @Override
    public void onPageSelected(final int position) {
        currentPageNoInOverlay = position;
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    private StaticPagesResponse staticPagesResponse;

    /**
     * Continues only for a non-null result while IS_FACEBOOK_LOGIN is set; it sends the access
     * token and the Facebook user id to the server login.
     */
    @Override
    public void onSuccess(final LoginResult loginResult) {
        if (loginResult != null && IS_FACEBOOK_LOGIN) {
            showProgressDialog(R.string.dialog_msg_wait);
            loginWithFacebook(loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId());
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(final FacebookException exception) {
    }

    /**
     * Builds a server login request from the Facebook token and sends it asynchronously. userId is
     * passed on to getResponse, which stores it and uses it for the profile check.
     */
    private void loginWithFacebook(String userAccessToken, final String userId) {

        try {

            // The token goes under "token_secret" with provider_name "facebook", inside a provider
            // JSON object.
            RequestBuilder.FBUserBuilder fbProviderBuilder = RequestBuilder.getFBUserBuilder();
            JSONObject jsonProvider = new JSONObject();
            jsonProvider.put("token_secret", userAccessToken);
            jsonProvider.put("provider_name", "facebook");
            fbProviderBuilder.setProvider(jsonProvider);
            fbProviderBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());
            fbProviderBuilder.setDeviceType("android");

            // A push notification token is attached only when notifications are enabled, so the
            // server can target this device.
            if (AppDelegate.getInstance().isGCMEnabled()) {
                fbProviderBuilder.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
            }

            // build() can throw ErrorFilling; it is caught below and shown through the activity.
            final APIRequest request = fbProviderBuilder.build();
            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getLifecycleActivity());

            // The callback can arrive after the fragment has gone; the isAlive check drops the
            // result in that case, so no views or activity of a dead fragment are touched.
            RestContext.loginUserWithFBAsync(request, new OnResultListener<Response>() {

                @Override
                public void onResult(Response response) {

                    if (!isAlive()) {
                        return;
                    }

                    // A null response is treated like a failed one: the dialog is closed and the
                    // error helper gets the response as it is.
                    if (response == null || !response.isSuccess()) {
                        dismissProgressDialog();
                        showResponseError(response);
                        return;
                    }

                    // Only successful responses reach here, so getResponse can cast the response
                    // to MainUser.
                    getResponse(response, userId);

                }
            });

        } catch (ErrorFilling e) {
            getBaseActivity().showErrorMessage(e);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the logged-in user, then picks the next screen: profile completion if the profile is
     * incomplete, community browsing for an umbrella build with no subscriptions, otherwise the
     * app itself. Every branch that opens a screen closes the dialog and finishes this activity.
     */
    private void getResponse(Response response, String facebookId) {
        if (IS_FACEBOOK_LOGIN) {
            // The current user is kept as guestUser before invalidateCurrentUser replaces it.
            AppDelegate.guestUser = AppDelegate.getUserManager().getUser();

            // Saves facebookId under "fb_id" in the app preferences, so later screens can read it.
            ObvomexPrefs.getAppPrefs(getLifecycleActivity()).setValueByKey("fb_id", facebookId);

            MainUser mainUser = (MainUser) response;

            AppDelegate.getInstance().invalidateCurrentUser();
            AppDelegate.getUserManager().setUser(mainUser);
            AppSession.getInstance().setMainUser(mainUser);

            // isNotUpdatedProfile is given facebookId; when it returns true the user goes to
            // profile completion with the user fields in a bundle, and the profile-update flag is
            // cleared.
            if (mainUser.isNotUpdatedProfile(facebookId)) {

                SharedPref.getInstance(getContext()).setProfileUpdate(false); //fb

                Intent i = new Intent(getContext(), ProfileCompletionActivity.class);
                i.putExtras(mainUser.toBundle());
                startActivity(i);
                dismissProgressDialog();
                getLifecycleActivity().finish();

            } else {
                // Sets the referral-launched, from-login and Facebook-connected flags before the
                // next screen opens, so that screen can read them.
                SharedPref.getInstance(getLifecycleActivity()).setReferrralProgramLaunched((true));
                SharedPref.getInstance(getLifecycleActivity()).setFromLogin(true);
                AppDelegate.getUserManager().setFacebookConnected(true);

                // Reads the subscriptions from AppSession, which setMainUser just filled with the
                // same user.
                List<Community> communitySubscriptions = AppSession.getInstance().getMainUser().getCommunitySubscriptions();
                if (Constants.IS_UMBRELLA_APP && (communitySubscriptions == null
                        || communitySubscriptions.size() == 0)) {
                    Intent intent = new Intent(getLifecycleActivity(), BrowseCommunitiesActivity.class);
                    intent.putExtra("browse_community_show_done", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    dismissProgressDialog();
                    startActivity(intent);
                    getLifecycleActivity().finish();
                    return;
                }

                // Opens the launcher only when this activity is the task root, since finishing it
                // would otherwise leave no screen; otherwise finishing returns to the activity
                // below.
                if (getLifecycleActivity().isTaskRoot()) {
                    startActivity(new Intent(getLifecycleActivity(), AppLauncherActivity.class));
                }
                // RESULT_OK is set only for a new user, so a caller that started this screen for a
                // result can tell a new signup from a return.
                if (AppDelegate.getInstance().isNewUser()) {
                    getLifecycleActivity().setResult(Activity.RESULT_OK);
                }
                dismissProgressDialog();
                getLifecycleActivity().finish();
            }
        }
    }

    /**
     * Set in onAttach only when the parent fragment implements the delegate; it can stay null, so
     * onResponseRegister checks it.
     */
    private UserFormFragment.UserFormDelegate mDelegate;
    /**
     * Created in onCreate; onActivityResult passes it the results that are not OpenID results.
     */
    private CallbackManager facebookCallBackManager;
    private LinearLayout splashActionsLayout;
    private TextView btnRegister;
    private TextView btnLogin;
    private TextView overlay_title_tv;
    private ImageView imgSplash;

    /**
     * Looks for a listener first on the activity, then on the parent fragment, and falls back to
     * the null object. Example: an activity that implements SplashListener wins even when the
     * parent fragment implements it too.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        if (getLifecycleActivity() instanceof SplashListener) {
            splashListener = (SplashListener) getLifecycleActivity();
        } else if (getParentFragment() instanceof SplashListener) {
            splashListener = (SplashListener) getParentFragment();
        } else {
            splashListener = SplashListener.NULL;
        }
        if (getParentFragment() instanceof UserFormFragment.UserFormDelegate)
            mDelegate = (UserFormFragment.UserFormDelegate) getParentFragment();
    }

    /**
     * Reset to the null object so late async callbacks, such as the guest result, cannot call a
     * host that has gone.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        splashListener = SplashListener.NULL;
    }

    /**
     * Registers this fragment with the shared LoginManager so Facebook results arrive in
     * onSuccess, onCancel and onError.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback manager must exist before any activity result is forwarded to it.
        facebookCallBackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallBackManager, this);
        // Each flag has a default of false, and without arguments all three stay false.
        if (getArguments() != null) {
            guestSignIn = getArguments().getBoolean("SplashContainerFragmentGuestSignIn", false);
            openRegisterScreen = getArguments().getBoolean("SplashContainerFragmentShowRegister", false);
            showLoginOptionOnRegister = getArguments().getBoolean("SplashContainerFragmentShowLoginOptionOnRegister", false);
        }
    }

    /**
     * Inflates the layout, colours the login and register buttons, finds all views, sets up the
     * two pagers and the touch handling, and sets the visibility of the guest and OpenID controls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_splash_new, container, false);


        // Cached here for showCookieDialogDialg, which onStart calls after the view exists.
        staticPagesResponse = AppSession.getInstance().getStaticPagesResponse();
        // Color.parseColor throws on a malformed string, and the chained getter throws when the
        // client is null; either way the catch applies a fixed fallback colour. The register
        // button below works the same way.
        try {
            rootView.findViewById(R.id.login_btn_layout).setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getLogin_button_color()));
        } catch (Exception e) {
            rootView.findViewById(R.id.login_btn_layout).setBackgroundColor(Color.parseColor("#8FD136"));
        }

        try {
            rootView.findViewById(R.id.register_btn_layout).setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getReg_button_color()));
        } catch (Exception e) {
            rootView.findViewById(R.id.register_btn_layout).setBackgroundColor(Color.parseColor("#0097EE"));
        }

        textViewpolicies = (TextView) rootView.findViewById(R.id.policies_button);
        btnLogin = (TextView) rootView.findViewById(R.id.btnLogin);
        btnRegister = (TextView) rootView.findViewById(R.id.btnRegister);
        splashActionsLayout = (LinearLayout) rootView.findViewById(R.id.splashActionsLayout);
        tvGuestSignIn = (TextView) rootView.findViewById(R.id.tvGuestSignIn);
        overlay_title_tv = (TextView) rootView.findViewById(R.id.overlay_title_tv);
        // The guest link shows only when the community is not private, a client is present, the
        // gender firewall and SSO flags are off, and skip-for-now is on; if any one fails it is
        // hidden.
        if (!AppUtils.isPrivateCommunity() && (AppSession.getInstance().getObvoMexClient() == null || !AppSession.getInstance().getObvoMexClient().isGender_firewall())
                && (AppSession.getInstance().getObvoMexClient() == null || !AppSession.getInstance().getObvoMexClient().isEnable_musikhub_sso()) && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().isSkip_for_now_enabled()) {
            tvGuestSignIn.setVisibility(View.VISIBLE);
        } else {
            tvGuestSignIn.setVisibility(View.GONE);
        }

        imgSplash = (ImageView) rootView.findViewById(R.id.imgSplash);
        btnLoginWithOpenId = (TextView) rootView.findViewById(R.id.btn_openid_login);
        guestSignInLayout = rootView.findViewById(R.id.guestSignInLayout);
        ivClose = (ImageView) rootView.findViewById(R.id.ivClose);
        ivObvoMexOnboardingIcon = (ImageView) rootView.findViewById(R.id.ivObvoMexOnboardingIcon);

        viewPagerSplashOverlayFG = (ViewPager) rootView.findViewById(R.id.viewPagerSplashOverlayFG);
        viewPagerSplashOverlayBG = (ViewPager) rootView.findViewById(R.id.viewPagerSplashOverlayBG);
        circlePageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.circleIndicator);
        splashOverlayDummyMobileContainer =
                (RelativeLayout) rootView.findViewById(R.id.splashOverlayDummyMobileContainer);
        splashGradient = (ImageView) rootView.findViewById(R.id.splashGradient);

        //adding the adapters to Foreground and BackGround view pagers
        SplashOverlayPagerAdapterFG splashOverlayPagerAdapterFG = new SplashOverlayPagerAdapterFG(getContext());
        SplashOverlayPagerAdapterBG splashOverlayPagerAdapterBG = new SplashOverlayPagerAdapterBG(getContext());
        viewPagerSplashOverlayFG.setAdapter(splashOverlayPagerAdapterFG);
        viewPagerSplashOverlayBG.setAdapter(splashOverlayPagerAdapterBG);

        //setting the circular page indicator
        circlePageIndicator.setViewPager(viewPagerSplashOverlayFG);



        // Sends every touch on the foreground pager to the background pager, so both layers move
        // together during a swipe.
        viewPagerSplashOverlayFG.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                //delegating the touch screen event to Background View Pager
                viewPagerSplashOverlayBG.dispatchTouchEvent(event);



                // A press stops the auto-scroll timer and a release starts it again, so the pages
                // do not turn under the user's finger.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        if(isScrollCallbackAdded) {
                            removeScrollPageCallback();
                        }

                        break;
                    case MotionEvent.ACTION_UP:

                        if(!isScrollCallbackAdded) {
                            addScrollPageCallback();
                        }
                        break;
                }

                // Returning false lets the foreground pager handle the event as well, so it still
                // swipes on its own.
                return false;

            }
        });


        //Listeners for Foreground View Pager
        viewPagerSplashOverlayFG.addOnPageChangeListener(this);

        // One onClick handles every control, dispatching on the view id.
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvGuestSignIn.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        textViewpolicies.setOnClickListener(this);
        // When the client asks to hide the star icon it is made INVISIBLE, keeping its layout
        // space, and gets no click listener.
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().isSupressStarIcon()) {
            ivObvoMexOnboardingIcon.setVisibility(View.INVISIBLE);
        } else {
            ivObvoMexOnboardingIcon.setVisibility(View.VISIBLE);
            ivObvoMexOnboardingIcon.setOnClickListener(this);
        }

        // Runs last, so the OpenID and SSO rules can override the visibility and text set above.
        checkIfOpenidIsEnabled(rootView);

        return rootView;
    }

    /**
     * Chooses the mode once the views exist: a register request goes straight to the listener,
     * guest mode shows the overlay, otherwise the plain splash shows.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (openRegisterScreen) {
            splashListener.onRegisterRequested();
        } else if (guestSignIn) {
            splashOverlayGUI();
        } else {
            splashNormalGUI();
        }
    }

    /**
     * Plain mode shows the static image and the guest layout and hides the whole overlay: both
     * pagers, close button, policies link and phone container.
     */
    private void splashNormalGUI() {
        guestSignInLayout.setVisibility(View.VISIBLE);
        imgSplash.setVisibility(View.VISIBLE);

        viewPagerSplashOverlayFG.setVisibility(View.GONE);
        viewPagerSplashOverlayBG.setVisibility(View.GONE);
        ivClose.setVisibility(View.GONE);

        textViewpolicies.setVisibility(View.GONE);
        splashOverlayDummyMobileContainer.setVisibility(View.GONE);
    }

    /**
     * Overlay mode hides the static splash and shows the pagers, close button and policies link,
     * then starts the auto-scroll timer.
     */
    private void splashOverlayGUI() {
        guestSignInLayout.setVisibility(View.GONE);
        imgSplash.setVisibility(View.GONE);

        viewPagerSplashOverlayFG.setVisibility(View.VISIBLE);
        viewPagerSplashOverlayBG.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.VISIBLE);

        textViewpolicies.setVisibility(View.VISIBLE);
        splashOverlayDummyMobileContainer.setVisibility(View.VISIBLE);
        splashGradient.setVisibility(View.GONE);

        //setting offpage limit for pager adapters
        viewPagerSplashOverlayFG.setOffscreenPageLimit(NO_OF_PAGES_IN_OVERLAY);
        // With a limit of 5 all pages of each pager stay in memory, so an automatic turn never
        // waits on a page being built.
        viewPagerSplashOverlayBG.setOffscreenPageLimit(NO_OF_PAGES_IN_OVERLAY);

        ((ViewPagerCustomDuration) viewPagerSplashOverlayFG).setScrollDuration(600);
        ((ViewPagerCustomDuration) viewPagerSplashOverlayBG).setScrollDuration(600);


        // Pins the action buttons to the bottom of the parent so they sit below the overlay.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) splashActionsLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        splashActionsLayout.setLayoutParams(layoutParams);


        // onResume may already have posted the runnable, so the flag stops a second copy.
        if (!isScrollCallbackAdded) {
            addScrollPageCallback();
        }

    }

    /**
     * Adjusts the action buttons for the build constants and client flags; it runs after the rest
     * of onCreateView has set visibility.
     */
    private void checkIfOpenidIsEnabled(View rootView) {
        // In an OpenID build the OpenID button gets its colour, text and click handler from string
        // resources, and the plain login and Facebook controls are hidden.
        if (Constants.IS_OPENID_ENABLED) {

            View btn_openid_login = rootView.findViewById(R.id.login_with_openid_layout);
            btn_openid_login.setBackgroundColor(Color.parseColor(getString(R.string.OPENID_BUTTON_BACKGROUND_COLOR)));
            btn_openid_login.setVisibility(View.VISIBLE);
            TextView btnLoginWithopenId = (TextView) rootView.findViewById(R.id.btn_openid_login);
            btnLoginWithopenId.setTextColor(Color.parseColor(getString(R.string.OPENID_BUTTON_TEXT_COLOR)));
            btnLoginWithopenId.setText(getString(R.string.OPENID_BUTTON_TEXT));
            btn_openid_login.setOnClickListener(this);
            // INVISIBLE keeps the space of the login and register buttons so the layout does not
            // shift, while the Facebook row is removed with GONE.
            rootView.findViewById(R.id.login_btn_layout).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.register_btn_layout).setVisibility(View.INVISIBLE);

            rootView.findViewById(R.id.login_with_fb_layout).setVisibility(View.GONE);
            overlay_title_tv.setText(getString(R.string.login_overlay_header_text_login_only));
            // Recomputes guest visibility with the same rules as onCreateView except the SSO flag,
            // which is not checked here.
            if (!AppUtils.isPrivateCommunity() && (AppSession.getInstance().getObvoMexClient() == null || !AppSession.getInstance().getObvoMexClient().isGender_firewall())

                    && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().isSkip_for_now_enabled()) {
                tvGuestSignIn.setVisibility(View.VISIBLE);
            } else {
                tvGuestSignIn.setVisibility(View.GONE);
            }
        }

        // Register and Facebook are removed when the IS_MLBPAA constant is set or the client
        // enables its SSO flag; this runs whether or not OpenID is enabled.
        if (Constants.IS_MLBPAA || (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().isEnable_musikhub_sso())) {
            rootView.findViewById(R.id.register_btn_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.login_with_fb_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Only the close button finishes the activity here; login and register go to the listener and
     * the other controls open screens or start requests.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                splashListener.onLoginRequested();
                break;
            case R.id.btnRegister:
                splashListener.onRegisterRequested();
                break;
            case R.id.ivClose:
                getBaseActivity().finish();
                break;
            case R.id.ivObvoMexOnboardingIcon:
                new DialogActivity.Builder(getLifecycleActivity())
                        .dimBackground(false)
                        .enableCloseButton(false)
                        .lockedBtnBar(false)
                        .fragmentClass(ObvoMexBuildInfoFragment.class)
                        .transparentBackground(true)
                        .show();
                break;
            case R.id.login_with_openid_layout:

                // 0 means no network connection
                if (NetworkUtil.getConnectivityStatusString(getLifecycleActivity()) == 0) {
                    showWarning(getString(R.string.check_network_connection_msg));
                    return;
                }

                // When the default community id resource equals one fixed id, authorisation runs
                // in AuthBrowserNew with O_AUTH_NEW; any other community uses OpenIdLoginActivity
                // with REQUEST_CODE.
                if (getString(R.string.DEFAULT_COMMUNITY_ID).equals("63c6d8629f1ed37669233cdd")) {
                    this.startAuthorisationnew();

                } else {
                    this.askUserForSigningUsingOpenIdSdk();
                }
                break;

            case R.id.policies_button:
                startActivity(new Intent(getLifecycleActivity(), SettingsActivity.class));
                break;
            case R.id.tvGuestSignIn:
                signInGuestUser();
            default:
                break;
        }
    }

    /**
     * The result returns to onActivityResult under REQUEST_CODE, and on RESULT_OK the "code" extra
     * is read from it.
     */
    private void askUserForSigningUsingOpenIdSdk() {

        Intent i = new Intent(getLifecycleActivity(), OpenIdLoginActivity.class);
        startActivityForResult(i, REQUEST_CODE);
    }

    /**
     * The progress dialog is shown on the calling thread, then the guest request runs on a new
     * thread. isAlive is checked before the request and again when the result is handled on the
     * main thread.
     */
    private void signInGuestUser() {
        // Shown before the thread starts, and closed on every path that reaches the main-thread
        // callbacks.
        showProgressDialog(R.string.dialog_msg_wait);
        // Posting through the main looper lets the worker thread hand results back to the thread
        // that may touch views.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isAlive()) {
                        return;
                    } else {
                        // Blocking network call made off the main thread; any exception it throws
                        // goes to the catch below.
                        final Response response = RestContext.createTammGuestUser();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAlive()) {
                                    return;
                                }
                                // A null or failed response closes the dialog and shows the error;
                                // only a success is cast to MainUser.
                                if (response == null || !response.isSuccess()) {
                                    dismissProgressDialog();
                                    showResponseError(response);
                                } else {
                                    dismissProgressDialog();
                                    // The guest uuid is copied into the user id before the session
                                    // starts, so the session uses the guest identity.
                                    MainUser guest_user = (MainUser) response;
                                    if (guest_user != null) {
                                        guest_user.setUserId(guest_user.getGuest_uuid());
                                        AppUtils.startTassSession(guest_user);
                                    }
                                    attachAmplitudeAnalytics();

                                    splashListener.onGuestSignIn(guest_user);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // The failure is also posted to the main thread and rechecks isAlive, because
                    // the fragment may have gone during the request.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAlive()) {
                                dismissProgressDialog();
                                showWarningDialog(R.string.warning_msg_login_general_error);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Turns both pagers to the same next page, then posts itself again, so one post starts a loop
     * that runs until removeScrollPageCallback.
     */
    public class ScrollPageRunnable implements Runnable {

        @Override
        public void run() {
            /*FG view pager and BG view pager scrolls automatically
             *after every SCROLL_PAGE_LAG milliseconds time*/
            int pageToScroll = getNextPageNo();
            viewPagerSplashOverlayFG.setCurrentItem(pageToScroll, true);
            viewPagerSplashOverlayBG.setCurrentItem(pageToScroll, true);
            // Reposting the same instance keeps a single loop; removeCallbacks on this object
            // stops it.
            scrollPageHandler.postDelayed(mScrollPageRunnable, SCROLL_PAGE_LAG);
        }
    }

    /**
     * Sets the flag and queues the first turn SCROLL_PAGE_LAG milliseconds later; callers check
     * the flag first to avoid stacking copies.
     */
    public void addScrollPageCallback() {
        if (scrollPageHandler != null && mScrollPageRunnable != null) {
            isScrollCallbackAdded = true;
            scrollPageHandler.postDelayed(mScrollPageRunnable, SCROLL_PAGE_LAG);
        }
    }

    /**
     * Clears the flag and removes any queued copy of the runnable, so the loop stops even while a
     * post is waiting.
     */
    public void removeScrollPageCallback() {
        if (scrollPageHandler != null && mScrollPageRunnable != null) {
            isScrollCallbackAdded = false;
            scrollPageHandler.removeCallbacks(mScrollPageRunnable);
        }
    }

    /*Returns the next page no. And cycles through a certain number of pages*/
    public int getNextPageNo() {
        // Adds one and wraps with the modulo. Example: from page 4, 4 + 1 = 5 and 5 % 5 = 0, so
        // the overlay goes back to the first page; from page 2 it goes to 3.
        currentPageNoInOverlay++;
        currentPageNoInOverlay %= NO_OF_PAGES_IN_OVERLAY;
        return currentPageNoInOverlay;
    }

    /**
     * Stops the timer while the fragment is not visible, so no page turns are posted in the
     * background.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (isScrollCallbackAdded) {
            removeScrollPageCallback();
        }
    }

    /**
     * Restarts the timer on every resume, whatever the display mode.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!isScrollCallbackAdded) {
            addScrollPageCallback();
        }
    }

    /**
     * Per-instance flag, so the cookie dialog or launch alert runs on the first onStart of this
     * instance only, not after later restarts.
     */
    private boolean showCookieDialog = false;

    @Override
    public void onStart() {
        super.onStart();
        if (!showCookieDialog) {
            showCookieDialogDialg();
            showCookieDialog = true;
        }
    }

    /**
     * Shows the client's launch popup text once, when the client enables it; the persistent flag
     * keeps it from showing again until that preference is cleared.
     */
    private void showOneTimeAlert() {
        if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().isEnable_launch_popup() && !SharedPref.getInstance(getContext()).getOneTimeAlert()) {
            getBaseActivity().showMsgServerError(AppSession.getInstance().getObvoMexClient().getLaunch_popup_text());
            SharedPref.getInstance(getContext()).setOneTimeAlert(true);
        }
    }

    /**
     * The cookie dialog takes priority; the one-time launch alert shows only when there is no
     * static pages response or the cookie popup is off.
     */
    private void showCookieDialogDialg() {

        if (staticPagesResponse != null && staticPagesResponse.getCookie_policy_popup_enabled()) {
            ((BaseActivity) getBaseActivity()).cookieDialog();
        } else {
            showOneTimeAlert();
        }
    }

    /**
     * Logs a skipped login event with empty properties after clearing user properties, only when
     * IS_LINKIN_PARK_ENABLE is set.
     */
    private void attachAmplitudeAnalytics() {
        if (Constants.IS_LINKIN_PARK_ENABLE) {
            JSONObject eventObject = new JSONObject();
            Amplitude.getInstance().clearUserProperties();
            Amplitude.getInstance().logEvent("skipped login/registration", eventObject);
        }

    }

    /**
     * The Facebook manager is reached only by the fall-through at the end, since both OpenID
     * branches return first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for OpenIdLoginActivity log in on RESULT_OK and show a toast for any other
        // result code. The O_AUTH_NEW result reads the "code" extra only on RESULT_OK with data.
        // Every other request goes to the Facebook callback manager so LoginManager can call
        // back.
        if (requestCode == REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {
                this.loginUser(data);
            } else {
                Toast.makeText(getBaseActivity(), R.string.message_reset_password_fail, Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (requestCode == O_AUTH_NEW) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String code = data.getStringExtra("code");
                loginUser(code);
            }
            return;
        }

        facebookCallBackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The browser flow returns its code through onActivityResult under O_AUTH_NEW.
     */
    private void startAuthorisationnew() {
        startActivityForResult(new Intent(getLifecycleActivity(), AuthBrowserNew.class), O_AUTH_NEW);
    }

    /**
     * Sends the OpenID authorisation code from the returned intent to the server and passes the
     * reply to onResponseRegister. data must not be null, since getStringExtra is called on it.
     */
    private void loginUser(final Intent data) {

        showProgressDialog(R.string.dialog_msg_wait);

        try {

            // The request carries the provider name from resources, the code, the device id and
            // type, and a push token when notifications are enabled.
            RequestBuilder.FBUserBuilder fbProviderBuilder = RequestBuilder.getFBUserBuilder();
            JSONObject jsonProvider = new JSONObject();
            jsonProvider.put("provider_name", getString(R.string.OAUTH_PROVIDER));

            fbProviderBuilder.setProviderName(getString(R.string.OAUTH_PROVIDER));
            fbProviderBuilder.setAuthorizationCode(data.getStringExtra("code"));
            fbProviderBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());
            fbProviderBuilder.setDeviceType("android");

            if (AppDelegate.getInstance().isGCMEnabled()) {
                fbProviderBuilder.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
            }

            final APIRequest request = fbProviderBuilder.build();
            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getLifecycleActivity());

            // Results that arrive after the fragment has gone are dropped by the isAlive check;
            // the rest go to onResponseRegister.
            RestContext.loginUserWithOpenIdAsync(request, new OnResultListener<Response>() {

                @Override
                public void onResult(Response response) {

                    if (!isAlive()) {
                        return;
                    }

                    onResponseRegister(response);
                }
            });

        } catch (ErrorFilling e) {
            // Closes the progress dialog before showing the error raised by build().
            dismissProgressDialog();
            getBaseActivity().showErrorMessage(e);
        } catch (JSONException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Same request as the Intent overload, but the code comes straight from the browser flow's
     * "code" extra.
     */
    private void loginUser(final String code) {

        showProgressDialog(R.string.dialog_msg_wait);

        try {

            RequestBuilder.FBUserBuilder fbProviderBuilder = RequestBuilder.getFBUserBuilder();
            JSONObject jsonProvider = new JSONObject();
            jsonProvider.put("provider_name", getString(R.string.OAUTH_PROVIDER));

            fbProviderBuilder.setProviderName(getString(R.string.OAUTH_PROVIDER));
            fbProviderBuilder.setAuthorizationCode(code);
            fbProviderBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());
            fbProviderBuilder.setDeviceType("android");

            if (AppDelegate.getInstance().isGCMEnabled()) {
                fbProviderBuilder.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
            }

            final APIRequest request = fbProviderBuilder.build();
            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getLifecycleActivity());

            RestContext.loginUserWithOpenIdAsync(request, new OnResultListener<Response>() {

                @Override
                public void onResult(Response response) {

                    if (!isAlive()) {
                        return;
                    }

                    onResponseRegister(response);
                }
            });

        } catch (ErrorFilling e) {
            dismissProgressDialog();
            getBaseActivity().showErrorMessage(e);
        } catch (JSONException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Closes the dialog, then branches on the result: success stores the user in three places and
     * notifies the delegate if one exists; error 422 goes to the blocked-user check, 404 to the
     * username-not-found check, and any other code shows the general login error.
     */
    private void onResponseRegister(final Response response) {
        dismissProgressDialog();
        if (response.isSuccess()) {

            // All three stores get the same MainUser, so app, user manager and session agree on
            // the current user.
            AppDelegate.getInstance().setMainUser((MainUser) response);
            AppDelegate.getUserManager().setUser((MainUser) response);
            AppSession.getInstance().setMainUser((MainUser) response);

            // mDelegate exists only when the parent fragment implements UserFormDelegate, so with
            // no such parent the user is stored without this notification.
            if(mDelegate != null)
                mDelegate.onRetriveNewUser((MainUser) response);
        } else if (response.getRestError().getErrorCode() == 422) {
            checkIfUserIsBlock(response);
        } else if (response.getRestError().getErrorCode() == 404) {
            checkIfUsernameNotFound(response);
        } else {
            showWarningDialog(R.string.warning_msg_login_general_error);
        }
    }

    /**
     * Reads the server message as JSON and shows the text at username.message. Example: a status
     * message of {"username":{"message":"Not found"}} shows "Not found". With no username key
     * nothing is shown, and a parse failure shows the general error.
     */
    private void checkIfUsernameNotFound(final Response response) {

        try {
            // Parsing this string as JSON throws when it is null or not JSON; the catch below
            // handles both cases.
            String message = response.getHttpStatusMsg();
            JSONObject object = new JSONObject(message);
            if (object.has("username")) {
                JSONObject jsonObject = object.getJSONObject("username");
                if (jsonObject != null && jsonObject.has("message")) {
                    showWarningDialog(jsonObject.optString("message"));
                }
            }
        } catch (Exception e) {
            showWarningDialog(R.string.warning_msg_login_general_error);
        }
    }
}
