/*
 * A fragment that shows either a login form or a registration form, chosen by the EXTRA_STATE
 * argument (registration when the argument is absent). It sends typed credentials, a Facebook SDK
 * token, a web-view FSD login result or an AppleLoginActivity code to the server through
 * RestContext. Each server reply for these flows, and UpdateUser results from the API listener,
 * goes to onResponseRegister. On failure, that method turns HTTP codes and JSON bodies into
 * dialogs. On success, it stores the user, reports analytics, and either redirects to profile
 * completion or email verification or hands the user to the delegate. The fields loginType,
 * fbToken, fbId, mainFsdBean and appleLoginData remember the last attempt so logoutFromAllDevices
 * can repeat it.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.CompoundButtonCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amplitude.api.Amplitude;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.DynamicProfileFieldManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.UserManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.fsd_screen.MainFsdBean;
import com.obvomex.ObvoMex.dao.PurchaseDetails;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.enums.LoginType;
import com.obvomex.ObvoMex.enums.ScreenImpressionAnalyticType;
import com.obvomex.ObvoMex.listeners.GetPurchasesCallback;
import com.obvomex.ObvoMex.ui.activity.ActivityVerifyEmail;
import com.obvomex.ObvoMex.ui.activity.AppleLoginActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FacebookLoginLinkinParkActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileCompletionActivity;
import com.obvomex.ObvoMex.ui.adapter.PlaceAutocompleteAdapter;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ArrayUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.FCMUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.PurchaseUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ThemeUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.logs.L;
import com.obvomex.permissionhelper.helper.PermissionHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFormFragment extends BaseFragment implements View.OnClickListener,
                                                              CompoundButton.OnCheckedChangeListener,
                                                              TextView.OnEditorActionListener, FacebookCallback<LoginResult>,
                                                              GraphRequest.GraphJSONObjectCallback,
                                                              GoogleApiClient.OnConnectionFailedListener
{

    private static final String TAG = "UserFormFragment";

    /**
     * Tag the API listener subscribes to in init; onAPIResult then only acts on UpdateUser results
     * and ignores every other request type.
     */
    private static final String TAG_ADD_NEW_USER = "user_form_new_user";
    /**
     * Request code for the web-view FSD login activity; onActivityResult parses that activity's
     * "url" extra as JSON into a MainFsdBean.
     */
    private static final int FSD_REQUEST_CODE_FOR_JSON = 1111;
    /**
     * Saved in onActivityResult before the API call, so logoutFromAllDevices can replay
     * hitAppleLoginAPI with the same bundle once other sessions are cleared.
     */
    private Bundle appleLoginData; // bundle of codes and tokens provided if user login with apple
    /**
     * Run 1500 ms after a new registration. It uses the application context, so it still works
     * after the host activity has finished.
     */
    private Runnable boradcastNewUser = new Runnable() {
        @Override
        public void run() {
            // A LocalBroadcastManager broadcast reaches only receivers registered through
            // LocalBroadcastManager inside this process.
            Intent intent = new Intent("com.obvomex.Obvomex.newUserRegistered");
            LocalBroadcastManager.getInstance(AppDelegate.getInstance().getContext()).sendBroadcast(intent);
        }
    };
    /**
     * Set in onAttach and reset to UserFormDelegate.NULL in onDetach, so calls through it never
     * need a null check and clicks arriving after detach do nothing.
     */
    private UserFormDelegate mDelegate;
    /**
     * Argument key whose value is STATE_LOGIN_FORM or STATE_REGISTER_FORM; setTitle and
     * setFormLayout read it with STATE_REGISTER_FORM as the default.
     */
    public static final String EXTRA_STATE = "userform_state";

    /**
     * EXTRA_EMAIL, EXTRA_GENDER, EXTRA_BIRTHDAY and EXTRA_LOCATION prefill the register form in
     * setFormLayout; absent keys leave those fields empty.
     */
    public static final String EXTRA_EMAIL = "userform_email";

    public static final String EXTRA_GENDER = "userform_gender";

    public static final String EXTRA_BIRTHDAY = "userform_birthday";

    public static final String EXTRA_LOCATION ="userform_location";

    /**
     * When present, this title replaces the default register or login header chosen in setTitle.
     */
    public static final String EXTRA_TITLE = "user_form_title";

    /**
     * When present, this text replaces the register button label chosen in onCreateView.
     */
    public static final String EXTRA_FORM_BUTTON_TEXT = "user_form_button_text";

    /**
     * When true, onCreateView shows the "already have an account" row, whose link calls
     * mDelegate.onLoginRequested.
     */
    public static final String EXTRA_LOGIN_OPTION_ON_REGISTER = "show_login_option_on_register";

    public static final String EXTRA_IS_FACEBOOK = "userform_is_facebook";

    /**
     * The two values of formState; setFormLayout shows the register layout only for 1 and the
     * login layout only for 0.
     */
    public static final int  STATE_LOGIN_FORM = 0;
    public static final int  STATE_REGISTER_FORM = 1;
    private EditText etRegisterUsername;
    private EditText etRegisterPassword;
    private EditText etLoginUserNameOrEmail;
    private EditText etLoginPassword;

    private EditText etFirstName;
    private EditText etLastName;
    private EditText etRegisterEmail;
    private LinearLayout llFbOrText;
    private TextView btnLogin;
    private TextView btnRegister;
    private TextView tvRequiredField;
    private TextView tvForgotPassword;
    private TextView textViewExposeInfoUserName;
    private TextView textViewExposeInfoName;
    private TextView textViewExposeInfoLocation;
    private RelativeLayout layLogin;
    private RelativeLayout layRegister;
    private LinearLayout registerLayout;
    private LinearLayout birthGenderLayout;
    private LinearLayout dynamicFieldLayout;
    private LinearLayout loginLayout;
    private TextView tvRegisterNow;
    private View marginView;
    private TextView tvTerms;
    private TextView tvPrivacy;
    private TextView tvContact;
    private RelativeLayout register_forgot_pass_layout;
    private RelativeLayout btnFacebookConnectLayout;
    private RelativeLayout btnLoginFacebookConnect;
    private TextView btnFacebookConnect;
    private CheckBox checkBoxDailyDigest;
    private CheckBox auto_update_location;
    private TextView btnFacebookConnectLogin;
    private MultipleSelectedDropDownListLable btnBirthdate;
    private MultipleSelectedDropDownListLable btnGender;
    private AutoCompleteTextView etRegisterLocation;
    private TextView tvTermsAndPolicies;
    private CheckBox checkboxEmailOption;
    private CheckBox checkboxAdditionalPolicy;
    private StaticPagesResponse staticPagesResponse;
    private TextView fb_login_help_text;
	/**
	 * Copied from the arguments in setTitle. onCreateView calls setTitle before
	 * setAppleLoginVisibility, so the Apple buttons see the real state instead of the default 0,
	 * which is the login value.
	 */
	private int formState;
    /**
     * These two flags mirror the consent checkboxes; onCheckedChanged updates them, and
     * registerUser sends them as the strings "true" or "false".
     */
    private boolean isAdditionalChecked;
    private boolean isEmailOptinChecked;
    private LinearLayout facebookConnectLinear;
    private LinearLayout facebookConnectRegisterLinear;
    private CallbackManager facebookCallBackManager;
    private ImageView password_info_icon;
    /**
     * Token and user id from the last SDK login. They are kept so the FACEBOOK_LOGIN case of
     * logoutFromAllDevices can send them again, and it does so only when both are non-empty.
     */
    private String fbToken,fbId;
    /**
     * Last web-view login result passed to loginWithFSD, kept for the FSD_LOGIN retry in
     * logoutFromAllDevices.
     */
    private MainFsdBean mainFsdBean;
	/**
	 * Created only for the register form in setFormLayout; the registration methods read it only
	 * when dynamicFieldLayout has child views.
	 */
	DynamicProfileFieldManager dynamicProfileFieldManager;
    private PlaceAutocompleteAdapter mPlaceAutoCompleteAdapter;
    private String mClientId;
    private Toolbar toolbar;
    /**
     * Created in onCreateView on the main thread; it posts boradcastNewUser 1500 ms after a new
     * registration.
     */
    private Handler mHandler;
    /**
     * The tooltip opened by the info button; isToopTipVisible tracks whether it is showing, and
     * the info button either opens a new one or closes this one.
     */
    private ViewTooltip.TooltipView  tooltipView;
    private boolean isToopTipVisible = false;
    /**
     * Set when either Facebook button is tapped. onSuccess uses it to choose between logging in
     * with the token and prefilling the register form from the Graph API. onResponseRegister uses
     * it for analytics, for the profile-completion path and for setFacebookConnected.
     */
    private boolean isFacebookButtonClicked=false;

    /**
     * Follows the auto-update-location checkbox; both registration methods send it through
     * setAutoUpdateLocationEnabled.
     */
    private boolean isUpdateAutoLocationEnabled=false;
    // while the tooltip is shown, touches on the scroll view are consumed
    private boolean isBlockedScrollView=false;
    
    /**
     * Kind of the last login attempt, set in onClick; logoutFromAllDevices switches on it to
     * repeat that attempt after the server removes the user's other login tokens.
     */
    private LoginType  loginType;
    
    /**
     * Registered with the API client in onStart and removed in onStop, so it hears results only
     * while the fragment is started.
     */
    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner(){
		
		@Override
		protected void init() {
			addSubscription(TAG_ADD_NEW_USER);
		}

		@Override
		protected void onAPIResult(String requestTag, Response response) {
            // The progress dialog closes for every result type, before the type and liveness
            // checks.
            dismissProgressDialog();
            switch(response.getRequestType()){
			// UpdateUser replies take the same path as direct logins, with no Facebook id and no
			// Apple code.
			case UpdateUser :
				if(!isAlive()){ return; };
				dismissProgressDialog();
				onResponseRegister(response,null,null);
				break;
				
			default:
				break;
			}
		}
		
	};

    /**
     * Facebook SDK callback registered in onCreate; a null result is ignored. When a Facebook
     * button started the login, the token and user id are stored and sent to the server. Otherwise
     * a Graph "me" request reads birthday, location, email and gender, and onCompleted fills the
     * register form with them.
     */
    @Override
    public void onSuccess(LoginResult result) {
        if (result != null){
            if (isFacebookButtonClicked){
                showProgressDialog(R.string.dialog_msg_wait);
                fbToken = result.getAccessToken().getToken();
                fbId = result.getAccessToken().getUserId();
                loginWithFacebook(fbToken,fbId);
            }else {
                showProgressDialog(R.string.dialog_msg_wait);
                GraphRequest request = GraphRequest.newMeRequest(
			            result.getAccessToken(),
			            this);
	            Bundle parameters = new Bundle();
	            // The Graph API returns only the fields named in this comma-separated list.
	            parameters.putString("fields", "birthday,location,email, gender");
	            request.setParameters(parameters);
	            request.executeAsync();
            }
        }

    }

	/**
	 * A cancelled Facebook login is only logged; no dialog is shown and the form stays as it was.
	 */
	@Override
	public void onCancel() {
		L.i(TAG, "user canceled facebook integration");
	}

	@Override
	public void onError(FacebookException e) {
		L.e(TAG, e);
	}

	/**
	 * Graph "me" callback. It closes the progress dialog, shows the Graph error message if there
	 * is one, and otherwise copies the profile fields into the register form.
	 */
	@Override
	public void onCompleted(JSONObject object, GraphResponse response) {
		dismissProgressDialog();
		if(response.getError()!=null){
			showWarning(response.getError().getErrorMessage());
		}else{
			String birthday = object.optString("birthday");
			String email = object.optString("email");
			String gender = object.optString("gender");
			// Location arrives as an object; only its "name" is used, and location stays null when
			// the object is missing.
			JSONObject locationObj = object.optJSONObject("location");
			String location = null;
			if (locationObj != null){
				location = locationObj.optString("name");
			}
			if (!StringUtils.isBlank(gender)){
				// String.replace swaps every occurrence of the first character. For "male" or
				// "female" that character occurs once, so the results are "Male" and "Female".
				char capitalGenderLetter = Character.toUpperCase(gender.charAt(0));
				gender = gender.replace(gender.charAt(0), capitalGenderLetter);
			}
			// populate the register form with the Facebook profile data
			etRegisterEmail.setText(email);
			btnGender.setDatePickerValue(gender);
			btnBirthdate.setDatePickerValue(birthday);
			etRegisterLocation.setText(location);
			// Focus moves to the username, which the Graph API does not supply.
			etRegisterUsername.requestFocus();
			// The SDK session is logged out once the data has been copied into the form.
			LoginManager.getInstance().logOut();
		}
	}

	/**
	 * Picks the delegate. A parent fragment implementing UserFormDelegate wins over the activity,
	 * and UserFormDelegate.NULL is used when neither implements it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        
		if(getParentFragment() instanceof UserFormDelegate){
			mDelegate = (UserFormDelegate) getParentFragment();
		}else if(getLifecycleActivity() instanceof UserFormDelegate){
			mDelegate = (UserFormDelegate) getLifecycleActivity();
		}else{
			mDelegate = UserFormDelegate.NULL;
		}
	}

	/**
	 * Inflates the layout, binds and tints the views, sets visibility from community and client
	 * settings, then fills the form with setFormLayout and setTitle and wires the listeners.
	 * setTitle must run before setAppleLoginVisibility, because formState is read from the
	 * arguments only in setTitle.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_userform, container, false);
		// The toolbar returned here is the one setTitle writes the header title into.
		toolbar = AppUtils.addToolBar(getBaseActivity());

        ActionBarUtils.show(getBaseActivity());

        AppUtils.changeHeaderBackgroundFromApi(getBaseActivity());

		if (getBaseActivity() instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) getBaseActivity();
            homeActivity.goneHomeButtonVisibility();
        }
		
		// The Handler binds to the looper of the thread running onCreateView, the main thread, so
		// posted runnables run there.
		mHandler = new Handler();
        textViewExposeInfoUserName = (TextView) view.findViewById(R.id.username_expose_lable);
		textViewExposeInfoName = (TextView) view.findViewById(R.id.firstname_expose_lable);
        textViewExposeInfoLocation = (TextView) view.findViewById(R.id.location_expose_lable);
        staticPagesResponse = AppSession.getInstance().getStaticPagesResponse();
		etRegisterUsername = (EditText) view.findViewById(R.id.etRegisterUsername);
        // Each input's underline is tinted with the configured primary color; SRC_ATOP keeps the
        // drawable's shape and replaces its color.
        etRegisterUsername.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
		etRegisterEmail = (EditText) view.findViewById(R.id.etRegisterEmail);
        etRegisterEmail.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
		etFirstName = (EditText) view.findViewById(R.id.mRegisteruser_firstname);
        etFirstName.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
		etLastName = (EditText) view.findViewById(R.id.mRegisteruser_lastname);
        etLastName.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
	    register_forgot_pass_layout = (RelativeLayout) view.findViewById(R.id.register_forgot_pass_layout);

	    btnBirthdate = (MultipleSelectedDropDownListLable) view.findViewById(R.id.btnBirthdate);
        btnGender = (MultipleSelectedDropDownListLable) view.findViewById(R.id.btnGender);
        checkboxEmailOption = (CheckBox) view.findViewById(R.id.email_option_checkbox);
        // Each checkbox gets a color state list built from the primary color and the platform's
        // dark gray.
        CompoundButtonCompat.setButtonTintList(checkboxEmailOption, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()), getContext().getResources().getColor(android.R.color.darker_gray)));


        auto_update_location = (CheckBox) view.findViewById(R.id.auto_update_location);
        CompoundButtonCompat.setButtonTintList(auto_update_location, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()), getContext().getResources().getColor(android.R.color.darker_gray)));

        checkBoxDailyDigest=(CheckBox) view.findViewById(R.id.opt_receive_daily_digest);
        CompoundButtonCompat.setButtonTintList(checkBoxDailyDigest, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()), getContext().getResources().getColor(android.R.color.darker_gray)));

        final AppCompatImageView infoBtn = (AppCompatImageView) view.findViewById(R.id.infoBtn);
        // Returning true consumes the touch, so the form cannot scroll while the tooltip is open.
        // onDisplay sets the flag, and onHide or a second tap on the info button clears it.
        view.findViewById(R.id.userFormScroll).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent motionEvent) {
                return isBlockedScrollView;
            }
        });

        infoBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // The info button toggles the tooltip: a tap while it is hidden builds and shows a
                // new one, and a tap while it is shown closes it at once.
                if (!isToopTipVisible)
                {
                    View contentView = LayoutInflater.from(getContext()).inflate(R.layout.auto_update_location_popup, container, false);
                    // With autoHide off and clickToHide on, the tooltip stays until it is tapped
                    // or the info button is tapped again; the display and hide listeners keep both
                    // flags in step.
                    tooltipView = ViewTooltip.on(infoBtn).autoHide(false,1000).corner(6).customView(contentView).position(ViewTooltip.Position.BOTTOM).align(ViewTooltip.ALIGN.END).textSize(TypedValue.COMPLEX_UNIT_DIP,12).clickToHide(true).distanceWithView(10).shadowColor(Color.parseColor("#b4b6ba")).textColor(Color.BLACK).textTypeFace(Typeface.createFromAsset(getBaseActivity().getAssets(), "font/Roboto-Regular.ttf")).border(Color.parseColor("#266c1884"), 1).color(Color.WHITE).withShadow(true).onDisplay(new ViewTooltip.ListenerDisplay()
                    {
                        @Override
                        public void onDisplay(View view)
                        {
                            isToopTipVisible = true;
                            isBlockedScrollView=true;
                        }
                    }).onHide(new ViewTooltip.ListenerHide()
                    {
                        @Override
                        public void onHide(View view)
                        {
                            isToopTipVisible = false;
                            isBlockedScrollView=false;
                        }
                    }).show();

                    contentView.setNestedScrollingEnabled(false);
                }
                else
                {
                    isToopTipVisible = false;
                    tooltipView.closeNow();
                    isBlockedScrollView=false;
                }
            }
        });

        // The daily digest box is visible only when a community exists, digest is enabled, the
        // label is non-empty and the option is flagged for registration; every other combination
        // hides it.
        if (AppSession.getInstance() != null && AppSession.getInstance().getCommunity() != null)
        {
            if (AppSession.getInstance().getCommunity().isDaily_digest_enabled())
            {
                if (!TextUtils.isEmpty(AppSession.getInstance().getCommunity().getDaily_digest_option_label()) && (AppSession.getInstance().getCommunity().isShow_daily_digest_option_on_reg()))
                {
                    // The label is trimmed before use, so surrounding whitespace from the server
                    // does not show.
                    checkBoxDailyDigest.setText(AppSession.getInstance().getCommunity().getDaily_digest_option_label().trim());
                    checkBoxDailyDigest.setVisibility(View.VISIBLE);
                }
                else
                {
                    checkBoxDailyDigest.setVisibility(View.GONE);
                }
            }
            else
            {
                checkBoxDailyDigest.setVisibility(View.GONE);
            }
        }
        else
        {
            checkBoxDailyDigest.setVisibility(View.GONE);
        }


        checkboxAdditionalPolicy=(CheckBox)view.findViewById(R.id.additional_policy_checkbox);
        checkboxAdditionalPolicy.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
        CompoundButtonCompat.setButtonTintList(checkboxAdditionalPolicy, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()), getContext().getResources().getColor(android.R.color.darker_gray)));

        marginView = view.findViewById(R.id.add_margin);

	    // Both consent checkboxes take the email field's hint colors, so their text matches the
	    // input hints.
	    checkboxEmailOption.setTextColor(etRegisterEmail.getHintTextColors());
	    checkboxAdditionalPolicy.setTextColor(etRegisterEmail.getHintTextColors());

        etRegisterLocation = (AutoCompleteTextView) view.findViewById(R.id.etRegisterLocation);
        etRegisterLocation.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        AppUtils.changeEditTextCursor(getContext() , etRegisterLocation);
		etRegisterPassword = (EditText) view.findViewById(R.id.etRegisterPassword);
        etRegisterPassword.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
		layRegister = (RelativeLayout) view.findViewById(R.id.btnRegister);
        layRegister.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        password_info_icon = (ImageView) view.findViewById(R.id.password_policy_buttton);
        password_info_icon.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
        password_info_icon.setOnClickListener(this);
        // With strong passwords active, the policy icon shows and the password field gets a larger
        // right padding from a dimension resource, leaving room for the icon.
        if (AppUtils.isStrongPasswordActive()){
            password_info_icon.setVisibility(View.VISIBLE);
            int rightPadding = getResources().getDimensionPixelSize(R.dimen.right_padding_password_field);
            etRegisterPassword.setPadding(etRegisterPassword.getPaddingLeft(), etRegisterPassword.getPaddingTop(), rightPadding, etRegisterPassword.getPaddingBottom());
        }
		btnRegister = (TextView) view.findViewById(R.id.register);
        // Register button text: an EXTRA_FORM_BUTTON_TEXT argument wins. Without it, private
        // communities get the plain register label and all other communities the get-started
        // label.
        if (getArguments() != null && getArguments().containsKey(EXTRA_FORM_BUTTON_TEXT))
        {
            btnRegister.setText((CharSequence) getArgument(EXTRA_FORM_BUTTON_TEXT));
        }
        else
        {
            if (AppUtils.isPrivateCommunity())
            {
                btnRegister.setText(getString(R.string.text_register));
            }
            else
            {
                btnRegister.setText(getString(R.string.button_register_getstarted));
            }
        }

		tvRequiredField = (TextView) view.findViewById(R.id.tvRequiredField);
		tvTerms = (TextView) view.findViewById(R.id.tvTerms1);
		tvPrivacy = (TextView) view.findViewById(R.id.tvPrivacy);
		tvContact = (TextView) view.findViewById(R.id.tvContact);
		btnFacebookConnect =(TextView) view.findViewById(R.id.btnFacebookConnect);
		btnFacebookConnectLayout = (RelativeLayout)view.findViewById(R.id.btnFacebookConnectLayout);
		btnLoginFacebookConnect = (RelativeLayout)view.findViewById(R.id.btnLoginFacebookConnectLayout);
		llFbOrText = (LinearLayout) view.findViewById(R.id.ll_fb_or_container);

		
		etLoginUserNameOrEmail = (EditText) view.findViewById(R.id.etLoginUserNameOrEmail);
        etLoginUserNameOrEmail.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
		etLoginPassword = (EditText) view.findViewById(R.id.etLoginPassword);
        etLoginPassword.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
		btnLogin = (TextView) view.findViewById(R.id.login);
		tvTermsAndPolicies = (TextView) view.findViewById(R.id.tvTermsAndPolicies);
		// The terms sentence is built from the privacy-policy and terms-of-use labels;
		// setTermsNConditionText later searches for these same strings to place clickable spans.
		tvTermsAndPolicies.setText(getString(R.string.text_terms_services, getString(R.string.text_privacy_policy), getString(R.string.label_terms_of_use)));
		tvTermsAndPolicies.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getApplicationContext()));
		layLogin = (RelativeLayout) view.findViewById(R.id.btnLogin);
        layLogin.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
		tvForgotPassword = (TextView) view.findViewById(R.id.tvForgotPassword);
		registerLayout = (LinearLayout) view.findViewById(R.id.registerLayout);
        birthGenderLayout = (LinearLayout) view.findViewById(R.id.birth_gender_layout);
		loginLayout = (LinearLayout) view.findViewById(R.id.loginLayout);
		tvRegisterNow = (TextView) view.findViewById(R.id.tvRegisterNow);
		facebookConnectLinear = (LinearLayout) view.findViewById(R.id.facebookConnectLinear);
		facebookConnectRegisterLinear = (LinearLayout) view.findViewById(R.id.facebookConnectRegisterLinear);
		btnFacebookConnectLogin =(TextView) view.findViewById(R.id.btnLoginFacebookConnect);

		fb_login_help_text = (TextView) view.findViewById(R.id.fb_login_help_text);
        // Runs before onStart, where setVisibiltyFacebookLoginButton changes the Facebook rows
        // again.
        setPrivateCommunityFacebookVisibilty();

		if (AppUtils.isPrivateCommunity()){
			fb_login_help_text.setGravity(Gravity.LEFT);
		}
        else
        {
            fb_login_help_text.setGravity(Gravity.CENTER);
        }

        // Location, birthdate and gender inputs appear only when the matching profile field is
        // enabled; the location privacy note follows the location field.
        if (AppUtils.isUserLocationEnable()){
            etRegisterLocation.setVisibility(View.VISIBLE);
            textViewExposeInfoLocation.setVisibility(View.VISIBLE);
        }else{
            etRegisterLocation.setVisibility(View.GONE);
            textViewExposeInfoLocation.setVisibility(View.GONE);
        }
        if (AppUtils.isUserDOBEnable()){
            btnBirthdate.setVisibility(View.VISIBLE);
        }else{
            btnBirthdate.setVisibility(View.GONE);
        }
        if (AppUtils.isUserGenderEnable()){
            btnGender.setVisibility(View.VISIBLE);
        }else{
            btnGender.setVisibility(View.GONE);
        }
        // With both birthdate and gender shown, the weight sum is 2 and each takes half the row.
        // With only one shown, it is 1; when that one is the birthdate, its margins are cleared so
        // it fills the row.
        if (AppUtils.isUserGenderEnable() && AppUtils.isUserDOBEnable()){
            birthGenderLayout.setWeightSum(2);
        }else{
            birthGenderLayout.setWeightSum(1);
            if (AppUtils.isUserDOBEnable()){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnBirthdate.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
            }

        }

		// Must be bound before setFormLayout, which builds the dynamic profile fields into it.
		dynamicFieldLayout = view.findViewById(R.id.dynamic_fields_layout);
		setFormLayout();
		setTitle();

		// The client's help text is always set, but it is made visible here only when
		// fb_login_option is 1 and the text is not blank. Private communities then replace it with
		// their own message and always show it.
		String loginHelpText = AppSession.getInstance().getObvoMexClient().getFb_login_help_text();
		if (AppSession.getInstance().getObvoMexClient().getFb_login_option() == 1){
			if (loginHelpText!=null && !loginHelpText.trim().equals("")){
				fb_login_help_text.setVisibility(View.VISIBLE);
			}
		}

		fb_login_help_text.setText(loginHelpText);
		
		if(AppUtils.isPrivateCommunity()){
			fb_login_help_text.setVisibility(View.VISIBLE);
			fb_login_help_text.setText(getString(R.string.text_register_private_community));
		}


        // The login hint changes only under two Constants build flags; with neither set, the
        // layout's hint stays.
        if (Constants.IS_MAROON5_ENABLE){
            etLoginUserNameOrEmail.setHint(R.string.hint_login_username);
        }else if (Constants.IS_MLBPAA){
            etLoginUserNameOrEmail.setHint(R.string.hint_login_username_mlbpaa);
        }

		// The fragment handles all these clicks itself; onClick dispatches on the view id.
		btnRegister.setOnClickListener(this);
		layRegister.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		layLogin.setOnClickListener(this);
		tvForgotPassword.setOnClickListener(this);
		tvTerms.setOnClickListener(this);
		tvPrivacy.setOnClickListener(this);
		tvRegisterNow.setOnClickListener(this);
		btnFacebookConnectLayout.setOnClickListener(this);
		btnLoginFacebookConnect.setOnClickListener(this);
		checkboxEmailOption.setOnCheckedChangeListener(this);
		checkboxAdditionalPolicy.setOnCheckedChangeListener(this);
        auto_update_location.setOnCheckedChangeListener(this);
        // Called after setTitle, so formState already holds the argument value.
        setAppleLoginVisibility(view);
        // Sets the starting register-button state and the consent texts; onCheckedChanged keeps
        // the button state current after this.
        manageCheckBoxsAndButton();
        enableStaticPagesLink();
        setTermsNConditionText();
		etRegisterPassword.setTypeface(Typeface.DEFAULT);
		etLoginPassword.setTypeface(Typeface.DEFAULT);

        // The checked listeners are already attached, so these setChecked calls run
        // onCheckedChanged. They update the consent flags and can enable the register button at
        // once.
        if (staticPagesResponse != null && staticPagesResponse.isEmail_box_checked_by_default()){
			checkboxEmailOption.setChecked(true);
		}
        if (staticPagesResponse != null && staticPagesResponse.isAdditional_policy_box_checked_by_default()){
			checkboxAdditionalPolicy.setChecked(true);
		}
		
		// Place suggestions for the location field; onDestroy releases the adapter's place API.
		mPlaceAutoCompleteAdapter = new PlaceAutocompleteAdapter(getLifecycleActivity(), android.R.layout.simple_list_item_1);
		etRegisterLocation.setAdapter(mPlaceAutoCompleteAdapter);

		// containsKey is checked before getBoolean, which would return false for a missing key
		// anyway.
		if (getArguments() != null && getArguments().containsKey(EXTRA_LOGIN_OPTION_ON_REGISTER) && getArguments().getBoolean(EXTRA_LOGIN_OPTION_ON_REGISTER)){
			view.findViewById(R.id.ll_account_already).setVisibility(View.VISIBLE);
			TextView tvAccountLogin = (TextView) view.findViewById(R.id.tv_already_account_login);
			tvAccountLogin.setTextColor(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()));
			tvAccountLogin.setOnClickListener(this);
		}
		return view;
	}

	/**
	 * Private communities hide the Facebook buttons and the "or" divider; other communities show
	 * them. Under one build flag, those controls are hidden again, and forgot password and contact
	 * are shown instead of register now. musikHubCheck may then hide more. This method also runs
	 * from setVisibiltyFacebookLoginButton, and each run repeats the same order, so the later
	 * checks win.
	 */
	private void setPrivateCommunityFacebookVisibilty() {
		if (AppUtils.isPrivateCommunity()) {
			btnFacebookConnectLayout.setVisibility(View.GONE);
			btnLoginFacebookConnect.setVisibility(View.GONE);
            llFbOrText.setVisibility(View.GONE);
		}else{
			btnFacebookConnectLayout.setVisibility(View.VISIBLE);
			btnLoginFacebookConnect.setVisibility(View.VISIBLE);
            llFbOrText.setVisibility(View.VISIBLE);
        }

       if (Constants.IS_MLBPAA){
           hideRegisterAndForgotPass();
			if (register_forgot_pass_layout != null)
            {
				register_forgot_pass_layout.setVisibility(View.VISIBLE);
				tvRegisterNow.setVisibility(View.GONE);
				tvForgotPassword.setVisibility(View.VISIBLE);
			}

			tvContact.setVisibility(View.VISIBLE);
			tvContact.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
		}
		musikHubCheck();
	}

	/**
	 * Shows at most one Apple button: the register one on the register form, the login one on the
	 * login form. It does so only when Apple login is enabled and none of the build flag, client
	 * SSO option or private-community mode applies. The click listener is attached whenever Apple
	 * login is enabled, even when its container is hidden.
	 */
	private void setAppleLoginVisibility(View view) {
        boolean appleLoginEnabled = AppSession.getInstance().getObvoMexClient().getAppleLoginSettings().isEnabled();
		boolean userCanLoginNormally = !Constants.IS_MLBPAA && ! AppSession.getInstance().getObvoMexClient().isEnable_musikhub_sso() && !AppUtils.isPrivateCommunity();
        view.findViewById(R.id.ll_apple_register_button_container).setVisibility(userCanLoginNormally && appleLoginEnabled && formState == STATE_REGISTER_FORM ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.ll_apple_login_button_container).setVisibility(userCanLoginNormally && appleLoginEnabled && formState == STATE_LOGIN_FORM ? View.VISIBLE : View.GONE);
        if (appleLoginEnabled){
            if (formState == STATE_LOGIN_FORM){
                view.findViewById(R.id.ll_apple_login_button).setOnClickListener(this);
            }else{
                view.findViewById(R.id.ll_apple_register_button).setOnClickListener(this);
            }
        }
    }

    /**
     * With the client's SSO option on, hides the Facebook controls, register now and forgot
     * password. Without a client object, nothing changes.
     */
    private void musikHubCheck() {
        if (AppSession.getInstance().getObvoMexClient() != null)
        {
            if (AppSession.getInstance().getObvoMexClient().isEnable_musikhub_sso())
            {
                hideRegisterAndForgotPass();

                if (register_forgot_pass_layout != null)
                {
                    register_forgot_pass_layout.setVisibility(View.GONE);
                    tvRegisterNow.setVisibility(View.GONE);
                    tvForgotPassword.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hides only the Facebook buttons and the "or" divider; callers hide the register and
     * forgot-password links themselves.
     */
    private void hideRegisterAndForgotPass(){
	    llFbOrText.setVisibility(View.GONE);
        btnFacebookConnectLayout.setVisibility(View.GONE);
        btnLoginFacebookConnect.setVisibility(View.GONE);
    }

    /**
     * Shared listener for all three checkboxes. Consent boxes update their flags, and the location
     * box starts a location lookup. The register button state is then recomputed from the required
     * consents.
     */
    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == checkboxAdditionalPolicy) {
            isAdditionalChecked = isChecked;
        } else if (buttonView == checkboxEmailOption) {
            isEmailOptinChecked = isChecked;
        }

        if(buttonView == auto_update_location){
            isUpdateAutoLocationEnabled = isChecked;
            if(isUpdateAutoLocationEnabled){

                showProgressDialog(R.string.dialog_msg_wait);
                // Without fine location permission the box is unchecked at once. That
                // setChecked(false) re-enters this method with false, clearing
                // isUpdateAutoLocationEnabled and recomputing the button before the lookup below
                // starts.
                final boolean doHaveLocationPermission = checkLocationPermission();
                if(!doHaveLocationPermission){
                    auto_update_location.setChecked(false);
                }
                // The lookup is asynchronous. Each handled callback case dismisses the progress
                // dialog shown above, and each error case leaves the box unchecked.
                CustomGoogleAPIClient.getInstance().getCurrentLocation(getContext(), new CustomGoogleAPIClient.LocationResultListener() {
                    @Override
                    public void onLocationResult(Location location) {
                        // setChecked(true) on a box that is already checked fires no change event,
                        // so this does not start a second lookup.
                        if (doHaveLocationPermission) {
                            auto_update_location.setChecked(true);
                        }
                        dismissProgressDialog();
                    }

                    @Override
                    public void onLocationError(CustomGoogleAPIClient.LocationErrorType type) {
                        switch (type){
                            case ERROR_LOCATION_NOT_AVAILABLE:
                                auto_update_location.setChecked(false);
                                dismissProgressDialog();
                                // The message is the client name followed by the location text
                                // resource.
                                showErrorDialog(getContext().getResources().getString(R.string.client_name) + " " + getString(R.string.location_msg),null);
                                break;
                                case ERROR_LOCATION_DENIED:
                                    auto_update_location.setChecked(false);
                                    dismissProgressDialog();
                                    break;
                            // Location services are off: offers a settings button whose listener
                            // opens the system location settings screen.
                            case ERROR_LOCATION_NOT_ENABLED:
                                auto_update_location.setChecked(false);
                                if (getContext() != null)
                                {
                                    showErrorDialogWithTwoButton(getContext().getResources().getString(R.string.client_name) + " " + getString(R.string.location_msg), getString(R.string.settings_label), null, new ErrorDialogButtonClickListener()
                                    {
                                        @Override
                                        public void onButtonClick(String button, Dialog dialog)
                                        {
                                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(myIntent);
                                        }
                                    });
                                }

                                dismissProgressDialog();
                                break;
                        }
                    }

                });
            }
        }

        // Required consents decide the register button. When both are required, both boxes must be
        // checked; when one is required, that box alone decides. Example: additional policy
        // required and unchecked gives alpha 0.5 and a non-clickable button. When neither is
        // required, the state set by manageCheckBoxsAndButton stays.
        if (staticPagesResponse != null
                &&staticPagesResponse.isAdditional_policy_required()
                && staticPagesResponse.isOptin_text_required()) {
            if (isAdditionalChecked && isEmailOptinChecked) {
                layRegister.setAlpha(1.0f);
                btnRegister.setClickable(true);
                layRegister.setClickable(true);
            } else {
                layRegister.setAlpha(0.5f);
                btnRegister.setClickable(false);
                layRegister.setClickable(false);
            }
        } else if (staticPagesResponse != null
                && staticPagesResponse.isAdditional_policy_required()) {
            if (isAdditionalChecked) {
                layRegister.setAlpha(1.0f);
                btnRegister.setClickable(true);
                layRegister.setClickable(true);
            } else {
                layRegister.setAlpha(0.5f);
                btnRegister.setClickable(false);
                layRegister.setClickable(false);
            }
        } else if (staticPagesResponse != null
                && staticPagesResponse.isOptin_text_required()) {
            if (isEmailOptinChecked) {
                layRegister.setAlpha(1.0f);
                btnRegister.setClickable(true);
                layRegister.setClickable(true);
            } else {
                layRegister.setAlpha(0.5f);
                btnRegister.setClickable(false);
                layRegister.setClickable(false);
            }
        }
	}

    /**
     * Returns whether ACCESS_FINE_LOCATION is granted; it does not request the permission.
     * requireNonNull throws when the fragment has no activity.
     */
    private boolean checkLocationPermission() {
        String []permissions ={Manifest.permission.ACCESS_FINE_LOCATION};
        return PermissionHelper.Companion.isPermissionAvailable(Objects.requireNonNull(getLifecycleActivity()), permissions);
    }

    /**
     * Turns the privacy-policy and terms-of-use labels inside tvTermsAndPolicies into clickable
     * spans with no underline. If a label is not found, indexOf gives -1 and setSpan throws; the
     * catch prints the trace and the text is shown without those links. LinkMovementMethod lets
     * the spans receive taps.
     */
    void setTermsNConditionText() {
		String ss = (String) tvTermsAndPolicies.getText();
		SpannableString spannableString = new SpannableString(ss);
		ClickableSpan tACText = new ClickableSpan() {
			@Override
			public void onClick(View modelView) {
				openTermNConditionLayout();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		};

		ClickableSpan pPText = new ClickableSpan() {
			@Override
			public void onClick(View modelView) {
				openPrivacyPolicyPage();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}

		};

		try {
			int indexPP = ss.indexOf(getResources().getString(R.string.text_privacy_policy));
			// The end index is the start plus the label length; a label found at index 5 with 14
			// characters spans 5 to 19.
			int pPTextLenght = (indexPP + getResources().getString(R.string.text_privacy_policy).length());
			int indexTOU = ss.indexOf(getResources().getString(R.string.label_terms_of_use));
			int tACTextLenght = (indexTOU + getResources().getString(R.string.label_terms_of_use).length());

			spannableString.setSpan(pPText, indexPP, pPTextLenght, 0);
			spannableString.setSpan(tACText, indexTOU, tACTextLenght, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvTermsAndPolicies.setMovementMethod(LinkMovementMethod.getInstance());
		tvTermsAndPolicies.setText(spannableString);
	}

    /**
     * Sets the starting register-button state and the consent checkboxes. The button starts at
     * half alpha and not clickable when either consent is required, and fully enabled otherwise.
     * Each consent box shows only when its show flag is on and its text is not blank. The margin
     * view shows only when the email opt-in shows without the additional policy.
     */
    void manageCheckBoxsAndButton() {
        if (staticPagesResponse != null
                && (staticPagesResponse.isAdditional_policy_required() || staticPagesResponse.isOptin_text_required())) {
            layRegister.setAlpha(0.5f);
            btnRegister.setClickable(false);
            layRegister.setClickable(false);
        } else {
            layRegister.setAlpha(1.0f);
            btnRegister.setClickable(true);
            layRegister.setClickable(true);
        }

        if (staticPagesResponse != null
                &&(staticPagesResponse.isAdditional_policy_show()&& !StringUtils.isBlank(staticPagesResponse.getAdditional_policy_text()))) {
            checkboxAdditionalPolicy.setVisibility(View.VISIBLE);
            // Html.fromHtml with flags exists from API 24; older versions use the single-argument
            // form.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                checkboxAdditionalPolicy.setText(Html.fromHtml(staticPagesResponse.getAdditional_policy_text()));
            } else {
                checkboxAdditionalPolicy.setText(Html.fromHtml(staticPagesResponse.getAdditional_policy_text(),Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE|Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV|Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING|Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST|Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM|Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
            }
            // The movement method lets links inside the policy text open instead of only toggling
            // the box.
            checkboxAdditionalPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            stripUnderlines(checkboxAdditionalPolicy);
        } else {
            checkboxAdditionalPolicy.setVisibility(View.GONE);
        }

        if (staticPagesResponse != null
                && staticPagesResponse.isOptin_text_show()&& !StringUtils.isBlank(staticPagesResponse.getEmail_optin_text())) {
            checkboxEmailOption.setVisibility(View.VISIBLE);
            // If parsing the opt-in HTML throws, the raw text is set instead; on both API paths, a
            // failure of that second step is only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    checkboxEmailOption.setText(Html.fromHtml(staticPagesResponse.getEmail_optin_text(), Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        checkboxEmailOption.setText(staticPagesResponse.getEmail_optin_text());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                try {
                    checkboxEmailOption.setText((Html.fromHtml(staticPagesResponse.getEmail_optin_text())));
                } catch (Exception e) {
                    try {
                        checkboxEmailOption.setText(staticPagesResponse.getEmail_optin_text());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        } else {
            checkboxEmailOption.setVisibility(View.GONE);
        }

        if (staticPagesResponse != null
                && !staticPagesResponse.isAdditional_policy_show()&&
                staticPagesResponse.isOptin_text_show()) {
            marginView.setVisibility(View.VISIBLE);
        } else {
            marginView.setVisibility(View.GONE);
        }
	}

	/**
	 * Shows the up arrow and title and hides the logo while the form is visible; onPause undoes
	 * these settings.
	 */
	@Override
	public void onResume() {
		super.onResume();

        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
        ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), true);
        ActionBarUtils.setDisplayShowCustomEnabled(getBaseActivity(),false);
        ActionBarUtils.showLogo(getBaseActivity(), false);

	}

    @Override
    public void onPause() {
        super.onPause();

        ActionBarUtils.showLogo(getBaseActivity(), true);

        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), false);
        ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), false);
    }

    /**
     * Hides every menu item present at this point and hides the home activity's home button.
     */
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }

		if (getBaseActivity() instanceof HomeActivity) {
			HomeActivity homeActivity = (HomeActivity) getBaseActivity();
			homeActivity.goneHomeButtonVisibility();
		}
	}



	/**
	 * Creates the Facebook callback manager and registers this fragment with LoginManager;
	 * onActivityResult passes unmatched results to the manager, which then calls onSuccess,
	 * onCancel or onError.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		facebookCallBackManager =  CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(facebookCallBackManager,
		               this);
		
		setHasOptionsMenu(true);
		
		// Stored as a decimal string, built by concatenating the client id onto an empty string.
		mClientId = "" + AppSession.getInstance().getObvoMexClient().getId();
		
	}
	
	/**
	 * Reads formState from the arguments, defaulting to registration, then sets the header.
	 * EXTRA_TITLE wins; otherwise the register or login title is used. getArguments() is used
	 * directly here, so the fragment needs an arguments bundle.
	 */
	private void setTitle(){
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
        ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), true);

        formState = (Integer) getArgument(EXTRA_STATE, Integer.valueOf(STATE_REGISTER_FORM));

        if (getArguments().containsKey(EXTRA_TITLE))
        {
            String title = (String) getArgument(EXTRA_TITLE);
            ActionBarUtils.setCustomHeaderTitle(toolbar, title, true);
        }
        else
        {
            if (formState == STATE_REGISTER_FORM)
            {
                ActionBarUtils.setCustomHeaderTitle(toolbar, getString(R.string.title_register), true);
            }
            else
            {
                ActionBarUtils.setCustomHeaderTitle(toolbar, getString(R.string.text_login), true);
            }
        }

	}
	
	/**
	 * With true, both Facebook rows show, and with fb_login_option 1 both buttons take the
	 * client's button text. With false, the login row hides. Private communities then re-run
	 * setPrivateCommunityFacebookVisibilty and show the private help text. Other communities hide
	 * the register row too.
	 */
	private void setVisibiltyFacebookLoginButton(boolean showFbLoginButton){
		if(showFbLoginButton){
			if(AppSession.getInstance().getObvoMexClient().getFb_login_option()==1){
				facebookConnectLinear.setVisibility(View.VISIBLE);
				facebookConnectRegisterLinear.setVisibility(View.VISIBLE);
				btnFacebookConnect.setText(AppSession.getInstance().getObvoMexClient().getFb_button_text());
				btnFacebookConnectLogin.setText(AppSession.getInstance().getObvoMexClient().getFb_button_text());
			}else{
				 facebookConnectLinear.setVisibility(View.VISIBLE);
		         facebookConnectRegisterLinear.setVisibility(View.VISIBLE);
			}
		}else{
			 facebookConnectLinear.setVisibility(View.GONE);
			 
			 if (AppUtils.isPrivateCommunity())
			 {
				 setPrivateCommunityFacebookVisibilty();

				 
				 fb_login_help_text.setText(getString(R.string.text_register_private_community));
				 fb_login_help_text.setVisibility(View.VISIBLE);
			 }
			 else
			 {
		         facebookConnectRegisterLinear.setVisibility(View.GONE);
			 }
		}
	}
	
	/**
	 * Shows the layout for EXTRA_STATE. For registration, it logs a screen impression and marks
	 * required hints with a superscript. It also chooses which name field is labelled public,
	 * prefills argument data and builds the dynamic profile fields. Focus goes to first name when
	 * names are required, otherwise to username; on the login form it goes to the
	 * username-or-email field.
	 */
	private void setFormLayout(){

        int state = (Integer) getArgument(EXTRA_STATE, Integer.valueOf(STATE_REGISTER_FORM));
	    registerLayout.setVisibility(state == STATE_REGISTER_FORM ? View.VISIBLE : View.GONE);
	    loginLayout.setVisibility(state == STATE_LOGIN_FORM ? View.VISIBLE : View.GONE);

	    if(state == STATE_REGISTER_FORM){
	    	TammAnalyticsManager.callScreenImpressionAnalytic(ScreenImpressionAnalyticType.REGISTRATION);
	        String email = (String) getArgument(EXTRA_EMAIL);
	        String gender = (String) getArgument(EXTRA_GENDER);
	        String birthday = (String) getArgument(EXTRA_BIRTHDAY);
	        String location = (String) getArgument(EXTRA_LOCATION);
            etRegisterUsername.setHint(AppUtils.appendSuperScript(getString(R.string.hint_register_username)));
            etRegisterEmail.setHint(AppUtils.appendSuperScript(getString(R.string.hint_register_email)));
            etRegisterPassword.setHint(AppUtils.appendSuperScript(getString(R.string.hint_register_password)));
            textViewExposeInfoName.setVisibility(View.VISIBLE);
            textViewExposeInfoUserName.setVisibility(View.VISIBLE);

	        // When names are required, the labels say first and last name are public and the
	        // username private; otherwise the labels say the reverse.
	        if(AppUtils.isFirstNameAndLastNameRequired()){
                textViewExposeInfoName.setText(R.string.first_last_name_public);
                textViewExposeInfoUserName.setText(R.string.user_name_private);
	    	   	etFirstName.setHint(AppUtils.appendSuperScript(getString(R.string.hint_edit_profile_firstname)));
	    	   	etLastName.setHint(AppUtils.appendSuperScript(getString(R.string.hint_edit_profile_lastname)));
	    	    etFirstName.requestFocus();
	    	}else {
                textViewExposeInfoName.setText(R.string.first_last_name_private);
                textViewExposeInfoUserName.setText(R.string.user_name_public);
	    	    etFirstName.setHint(getString(R.string.hint_edit_profile_firstname));
	    	    etLastName.setHint(getString(R.string.hint_edit_profile_lastname));
	    	    etRegisterUsername.requestFocus();
	    	}

            // Gender, birthdate and location hints get the required superscript only when their
            // field is mandatory.
            if (AppUtils.isUserGenederMandatory()){
                btnGender.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_register_gender)).toString());
            }else{
                btnGender.setHintText(getString(R.string.hint_register_gender));
            }

            if (AppUtils.isUserDOBMandatory()){
                btnBirthdate.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_register_birthdate)).toString());
            }else{
                btnBirthdate.setHintText(getString(R.string.hint_register_birthdate));
            }

            if (AppUtils.isUserLocationMandatory()){
                etRegisterLocation.setHint(AppUtils.appendSuperScript(getString(R.string.hint_enter_city)));
            }else{
                etRegisterLocation.setHint(getString(R.string.hint_enter_city));
            }

            // Required-field legend: a gray asterisk followed by the localized "required" text.
            tvRequiredField.setText(Html.fromHtml( "<font color=\"#999999\">" + "*" + "</font>"
                    + getString(R.string.text_required) ));


	        etRegisterEmail.setText(email);
            btnGender.setDatePickerValue(gender);
            btnBirthdate.setDatePickerValue(birthday);
            etRegisterLocation.setText(location);

		    // The manager adds its fields into dynamicFieldLayout; both registration methods read
		    // them back through getFilledValues.
		    dynamicProfileFieldManager = new DynamicProfileFieldManager(dynamicFieldLayout,null,getContext(),true, false);
           	dynamicProfileFieldManager.setUI();
       }else{
    	   etLoginUserNameOrEmail.requestFocus();
       }
	}

	/**
	 * Registers the API listener, which onStop removes. Facebook controls are shown unless
	 * fb_login_option is 2.
	 */
	@Override
	public void onStart() {
		super.onStart();
       
		AppDelegate.getAPIClient().registerListener(mApiListaner);

		if (AppSession.getInstance().getObvoMexClient().getFb_login_option() != 2){
            setVisibiltyFacebookLoginButton(true);
        }else{
            setVisibiltyFacebookLoginButton(false);
        }
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	protected void onUpdateUI() {
		super.onUpdateUI();
	}
	


	
	/**
	 * Dispatches clicks by view id. Facebook buttons set isFacebookButtonClicked and use the
	 * web-view flow when fb_login_option is 1, otherwise the SDK flow. Login and Apple buttons
	 * record loginType for later retries. Register runs validation before sending anything.
	 */
	@Override
	public void onClick(View v) {	
	    switch (v.getId()) {
	        case R.id.btnFacebookConnectLayout:
	        case R.id.btnLoginFacebookConnectLayout:
                isFacebookButtonClicked = true;
                // Option 1 selects the web-view login, whose result comes back with
                // FSD_REQUEST_CODE_FOR_JSON; any other option uses the SDK.
                if (AppSession.getInstance().getObvoMexClient().getFb_login_option()==1){
                    loginType = LoginType.FSD_LOGIN;
                    onFacebookConnectRequestedLogin();
                }else{
                    loginType = LoginType.FACEBOOK_LOGIN;
                    onFacebookConnectRequested();
                }
	            break;
	        case R.id.btnLogin:
	        case R.id.login:
                loginType = LoginType.USER_NAME;
	            login();
	            break;
	        case R.id.register:
	        case R.id.btnRegister:
                registerUserWithCheckforBirthdate();
	            break;
	        case R.id.tvPrivacy:
	            openPrivacyPolicyPage();
				break;
            case R.id.password_policy_buttton:
                // The password info icon shows the password rule text as a warning.
                showWarningDialog(getString(R.string.error_message_invalid_password_regx));
				break;
	        case R.id.tvTerms1:
	        	openTermNConditionLayout();
	        	break;
	        case R.id.tvForgotPassword:
	        	mDelegate.onForgotPaswordRequested();
	            break;
	        case R.id.tvRegisterNow:
	            mDelegate.onRegisterRequested();
	            break;
            case R.id.ll_apple_login_button:
            case R.id.ll_apple_register_button:
                loginType=LoginType.APPLE_LOGIN;
                initiateAppleLogin();
                break;
	        case R.id.tv_already_account_login:
	        	mDelegate.onLoginRequested();
	        	break;
	        default:
	        	break;
	    }
	}

	/**
	 * Request code 1020 is matched in onActivityResult, which reads the sign-in bundle from the
	 * result extras.
	 */
	private void initiateAppleLogin() {
        startActivityForResult(new Intent(getContext(),AppleLoginActivity.class),1020);
    }

    /**
     * Uses the privacy URL from the static pages when it is not blank, otherwise the built-in
     * string resource.
     */
    private void openPrivacyPolicyPage(){

	    if (staticPagesResponse != null
                && !StringUtils.isBlank(staticPagesResponse.getPrivacy_policy())) {
        	openLink(getLifecycleActivity(), staticPagesResponse.getPrivacy_policy());
        } else {
            openLink(getLifecycleActivity(), getString(R.string.PRIVACY_POLICY_URL));
        }

    }
	
    private void openLink(Context context, String link) {
        AppUtils.openUrl(context, link, false, false, null);
    }

    /**
     * Uses the static-pages terms URL whenever it is non-null, otherwise the built-in resource.
     */
    private void openTermNConditionLayout(){
        if (staticPagesResponse != null
                && staticPagesResponse.getTerms_of_service()!= null) {
        	openLink(getLifecycleActivity(), staticPagesResponse.getTerms_of_service());
        } else {
            openLink(getLifecycleActivity(), getString(R.string.TERM_OF_USE_URL));
        }
    }
    
	/**
	 * Starts the SDK login with the read permissions in the string-array resource; the result
	 * returns through onActivityResult to the callback manager.
	 */
	public void onFacebookConnectRequested(){
		String[] permissions = getResources().getStringArray(R.array.facebook_requested_permissions);
		LoginManager.getInstance().logInWithReadPermissions(this, ArrayUtils.from(permissions));
	}
	
	/**
	 * Opens the web-view login with the client's login URL; that activity returns JSON in its
	 * "url" extra.
	 */
	public void onFacebookConnectRequestedLogin(){
		Intent intent = new Intent(getContext(), FacebookLoginLinkinParkActivity.class);
		intent.putExtra("url", AppSession.getInstance().getObvoMexClient().getFacebook_login_url());
		startActivityForResult(intent, FSD_REQUEST_CODE_FOR_JSON);
	}

	/**
	 * Returns true only for a key-down event whose action is IME_NULL or IME_ACTION_DONE; a null
	 * event returns false.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
			return actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE;
		} else {
			return false;
		}
	}
	
	@Override
	public void onStop() {
		// The listener is removed here to match its registration in onStart.
		super.onStop();
		AppDelegate.getAPIClient().unregisterListener(mApiListaner);
		
		KeyBoard.hide(getLifecycleActivity());
	}
	
	/**
	 * Late callbacks after this point reach the no-op delegate.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
        mDelegate = UserFormDelegate.NULL;
	}

    /**
     * Builds the registration request from the form and sends it. If any builder call throws
     * ErrorFilling, the catch closes the progress dialog, shows the error and sends nothing.
     * Optional fields are added only when enabled and not blank, and consent values only when
     * their checkbox is shown. A reply reaches onResponseRegister only while isAlive() is true.
     */
    private void registerUser(){
        try {
            RequestBuilder.UserBuilder user = RequestBuilder.getUserBuilder();
            // Required names use the validating setters that take a Context; otherwise the
            // optional setters accept any text.
            if(AppUtils.isFirstNameAndLastNameRequired()){
                user.setFirstName(getContext(), etFirstName.getText().toString());
                user.setLastName(getContext(), etLastName.getText().toString());
            }else{
                user.setFirstNameAsOptional(etFirstName.getText().toString());
                user.setLastNameAsOptional(etLastName.getText().toString());
            }
            user.setUsername(getContext(), etRegisterUsername.getText().toString().trim());
            user.setPassword(getContext(), etRegisterPassword.getText().toString());
            user.setEmail(getContext(), etRegisterEmail.getText().toString());

            user.setIsDailyDigestEnabled(checkBoxDailyDigest.isChecked());
            user.setAutoUpdateLocationEnabled(isUpdateAutoLocationEnabled);
            if (staticPagesResponse != null && staticPagesResponse.isAdditional_policy_show()) {
                // The flags are sent as the strings "true" or "false".
                user.setAdditionalPolicyCheck(isAdditionalChecked + "");
            }
            if(staticPagesResponse != null && staticPagesResponse.isOptin_text_show()) {
                user.setEmailOptinCheck(isEmailOptinChecked + "");
            }

            if(AppUtils.isUserGenderEnable() && !StringUtils.isBlank(btnGender.getDatePickerValve())){
                user.setGender(getContext(), AppUtils.getGenderName(getLifecycleActivity(), btnGender.getDatePickerValve()));
            }

            if(AppUtils.isUserLocationEnable() && etRegisterLocation.getText() != null && !StringUtils.isBlank(etRegisterLocation.getText().toString())){
                user.setLocation(getContext(), etRegisterLocation.getText().toString());
            }

            if (AppUtils.isUserDOBEnable() && !StringUtils.isBlank(btnBirthdate.getRequestDatePickerValve())){
                user.setBirthdate(btnBirthdate.getRequestDatePickerValve(), getLifecycleActivity());
            }

            // The progress dialog opens before the dynamic fields are read, so the catch below
            // also closes it when a later step throws ErrorFilling.
            showProgressDialog(R.string.dialog_msg_wait);
            
			if (dynamicFieldLayout != null
					&& dynamicFieldLayout.getChildCount() > 0) {
				JSONObject jsonObject = dynamicProfileFieldManager
						.getFilledValues(dynamicFieldLayout, user);
				if (jsonObject != null && jsonObject.length() > 0) {
					user.setDynamicFieldValues(jsonObject);
				}
			}

			user.setTimeZone(AppUtils.getTimeZone());
            KeyBoard.hide(getLifecycleActivity());

            // The device id, the device type "android" and, with push enabled, the notification
            // token go with the request.
            user.setDeviceId(AppDelegate.getUserManager().getUDID());
            user.setDeviceType("android");
            if (AppDelegate.getInstance().isGCMEnabled()){
                user.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
            }
            user.build();
            // registerUserAsync receives the builder itself, not the value returned by build().
            RestContext.registerUserAsync(getLifecycleActivity(), user,  new OnResultListener<Response>() {
                
		     	@Override
		     	public void onResult(Response response) {
		     		if(!isAlive()){ return; };
                    onResponseRegister(response,null,null);
		     	}
		    });
        } catch (ErrorFilling e) {
        	dismissProgressDialog();
            getBaseActivity().showErrorMessageRegister(e);
        }
    }

    /**
     * Handles every login and registration reply. fbId is the Facebook id for SDK logins, and
     * appleCode the sign-in code for Apple logins; both are null otherwise. Failures show a
     * message chosen by request type, status and body, and then return. Success stores the user,
     * reports analytics, and either opens profile completion or email verification and finishes
     * the activity, or passes the user to the delegate.
     */
    private void onResponseRegister(Response response, String fbId, String appleCode){
        // The id is stored before the success check, so a null id is stored too for non-Facebook
        // replies.
        AppDelegate.getInstance().setFbId(fbId);
        if (!response.isSuccess()){
            dismissProgressDialog();

            // Private communities parse the raw body of non-login requests. A body holding
            // "status" shows that value. A body holding "errors" shows its inner "error", or the
            // whole errors string when that is missing. Either way the method returns here. A
            // parse exception shows the general error and returns. A 401 on a request other than
            // UserLoginV2 skips this block and falls through to the handling below.
            if(AppUtils.isPrivateCommunity())
            {
                if(response.getRequestType() != RequestType.UserLogin)
                {
                    if(response.getRequestType() != RequestType.UserLoginV2 && response.getHttpStatusCode() == 401)
                    {

                    }
                    else
                    {
                        try
                        {
                            String resp = response.getHttpStatusMsg();

                            if (resp.contains("status"))
                            {
                                JSONObject obj = new JSONObject(resp);

                                if (obj.has("status"))
                                {
                                    showUserWarning(obj.getString("status"));
                                }

                                return;
                            }
                            else if (resp.contains("errors"))
                            {
                                JSONObject obj = new JSONObject(resp);

                                if (obj.has("errors"))
                                {
                                    String error = obj.getString("errors");

                                    JSONObject obj1 = new JSONObject(error);

                                    if (obj1.has("error"))
                                    {
                                        showUserWarning(obj1.getString("error"));
                                    }
                                    else
                                    {
                                        showUserWarning(error);
                                    }
                                }

                                return;
                            }
                        } catch (Exception e) {
                            showWarningDialog(R.string.warning_msg_login_general_error);
                            return;
                        }
                    }
                }
            }

            // Default text for invalid credentials; one build flag and the SSO option replace it
            // below.
            String loginBuilder = getString(R.string.warning_msg_login_invalid_user_error);

            // Two exact bodies get their own messages: a 422 saying email cannot be used to log
            // in, and a 401 saying the account uses Facebook login. The comparison is exact, so
            // any change in spacing or key order sends these replies to the later branches.
            if (response.getRestError().getErrorCode() == 422
                    && response.getHttpStatusMsg().equals("{\"status\":\"You can not use your email to login.\"}"))
            {
                getBaseActivity().showMsgServerError(getString(R.string.warning_msg_login_with_email));
            }
            else if (response.getRestError().getErrorCode() == 401
                    && response.getHttpStatusMsg().equals("{\"status\":\"UsesFacebookLogin\"}"))
            {
                getBaseActivity().showMsgServerError(getString(R.string.warning_msg_login_invalid_user_error_facebook, getString(R.string.client_name)));
            }
            else if((response.getRequestType()!= RequestType.UserLogin && response.getRequestType()!= RequestType.UserLoginV2) && response.getHttpStatusCode() != 403)
            {
                getBaseActivity().showResponseError(response);
            }
            else
            {
                // For 401, a dialog titled with the client name offers try again, and also
                // register now and forgot password unless the build flag or SSO option is on.
                if (response.getRestError().getErrorCode() == 401){
                    if (Constants.IS_MLBPAA){
                        loginBuilder = getString(R.string.warning_msg_login_invalid_user_error_mlbpaa);
                    }

                    if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().isEnable_musikhub_sso())
                    {
                        loginBuilder = getString(R.string.warning_msg_login_invalid_user_error_musik_hub_sso);
                    }

                    ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name),loginBuilder,"ButtonDialogFragment");

                    if (!Constants.IS_MLBPAA)
                    {
                        if (AppSession.getInstance().getObvoMexClient() == null || !AppSession.getInstance().getObvoMexClient().isEnable_musikhub_sso())
                        {
                            builder.addButton("register",getString(R.string.text_register_now));
                            builder.addButton("forgot_pwd",getString(R.string.text_forgot_password));
                        }
                    }

                    // "try_again" matches no case in the listener, so nothing beyond the dialog's
                    // own handling runs for it.
                    builder.addButton("try_again",getString(R.string.button_try_again));

                    builder.setListener(new IDialogListener()
                    {
                        @Override
                        public void onDialogAction(String dialogId, String action)
                        {
                            switch(action){
                                case "register":
                                    mDelegate.onRegisterRequested();
                                    break;
                                case "forgot_pwd":
                                    mDelegate.onForgotPaswordRequested();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    builder.showDialog(getBaseActivity());
                }
                else if(response.getRestError().getErrorCode() == 422)
                {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getRestError().getErrorMsg());

                        if (jsonObject.has("user_id") && jsonObject.has("status"))
                        {
                            String message = jsonObject.getString("status");
                            // A numeric id such as 42 becomes "42"; a non-numeric user_id throws
                            // JSONException and falls back to checkIfUserIsBlock.
                            String digit = String.valueOf(jsonObject.getInt("user_id"));

                            showLogoutDialog(digit, message);
                        }
                        else
                        {
                            checkIfUserIsBlock(response);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        checkIfUserIsBlock(response);
                    }
                }
                else if(response.getRestError().getErrorCode() == 422)
                {
                    boolean isBlocked = false;
                    String message = "";
                    String reportedTime = null;
                    String resp = response.getHttpStatusMsg();

                    try
                    {
                        if (!StringUtils.isBlank(response.getHttpStatusMsg())&&response.getHttpStatusMsg().contains("errors")) {
                            JSONObject obj = new JSONObject(resp);

                            if (obj.has("errors")) {
                                String error = obj.getString("errors");

                                JSONObject obj1 = new JSONObject(error);

                                if (obj1.has("error")) {
                                    message = obj1.getString("error");
                                }

                                if (obj1.has("reported_time") && !StringUtils.isBlank(obj1.getString("reported_time")) && !obj1.getString("reported_time").equalsIgnoreCase("null")) {
                                    reportedTime = obj1.getString("reported_time");
                                }

                                if (obj1.has(SocketIOService.KEY_IS_BLOCKED)) {
                                    isBlocked = obj1.getBoolean(SocketIOService.KEY_IS_BLOCKED);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                    if (isBlocked)
                    {
                        message = !StringUtils.isBlank(message) ? message : "" ;
                        if (message != null
                                && message.contains("customer.support@obvomex.com")) {
                            message = message.replace("customer.support@obvomex.com",
                                    AppUtils.getSupporterEmailsSeperatedbyComma(AppUtils.getSupporterEmails()));
                        }
                        if (!StringUtils.isBlank(reportedTime)) {
                            Date date = ConversionHelper
                                    .parseAffinityDate(reportedTime);
                            message = message.replace("####", new SimpleDateFormat(
                                    "MMM dd, yyyy").format(date));
                        }

                        getBaseActivity().showMsgServerError(message);
                    }
                    else
                    {
                        showWarningDialog(R.string.warning_msg_login_general_error);
                    }
                }
                else
                {
                    // For 403 with "status" in the body, a non-blank status is shown in a dialog
                    // whose button pops the back stack. A blank status or a missing key shows the
                    // general error. A parse failure is only logged, with no dialog.
                    if(response.getRestError().getErrorCode() == 403)
                    {
                        String msg = response.getHttpStatusMsg();

                        if (!StringUtils.isBlank(msg) && msg.contains("status")) {
                            try {
                                JSONObject object = new JSONObject(msg);
                                if (object.has("status"))
                                {
                                    String message = object.getString("status");
                                    if (!StringUtils.isBlank(message)) {
                                        this.showUserWarning(message);
                                    } else {
                                        showWarningDialog(R.string.warning_msg_login_general_error);
                                    }
                                }
                                else
                                {
                                    showWarningDialog(R.string.warning_msg_login_general_error);
                                }
                            }
                            catch (Exception e)
                            {
                                AndroidLogger.logException(e.getMessage());
                            }
                        }
                        else
                        {
                            showWarningDialog(R.string.warning_msg_login_general_error);
                        }
                    }
                    else
                    {
                        showWarningDialog(R.string.warning_msg_login_general_error);
                    }
                }
            }
            return;
        }
		// Read before the session user is replaced below, so it describes the account that was
		// active before this reply.
		boolean isFromGuest = AppSession.getInstance().getMainUser() != null && AppSession.getInstance().getMainUser().isGuest();
        String uuid=null;
        if (isFromGuest){
			// When a guest becomes a real user with strong passwords on, the server is asked
			// whether the password must change. The AppDelegate flag set first stops repeated
			// calls.
			if (AppUtils.isStrongPasswordActive() && !AppDelegate.getInstance().isPasswordCheckApiCallled() && !((MainUser) response).isGuest()){
				AppDelegate.getInstance().setPasswordCheckApiCallled(true);
				APIRequest.Builder builder = RequestBuilder.getBuilder();
				AppDelegate.getAPIClient().request(RequestType.CheckNeedPasswordUpdate,builder.build(),"appdelegate_check_strong_password");
			}

        	// The guest uuid is passed to the registration analytics call below.
        	uuid=AppSession.getInstance().getMainUser().getGuest_uuid();
		}

		// The analytics session starts only when no user was in the session before this reply.
		if(AppSession.getInstance().getMainUser()  == null && response instanceof MainUser)
		{
			MainUser mainUser = (MainUser) response;
			if(mainUser != null)
			{
				AppUtils.startTassSession(mainUser);
			}
		}

        MainUser user = (MainUser) response;
        // Login analytics run only for non-guest users whose profile is not flagged incomplete for
        // this fbId.
        if (!user.isNotUpdatedProfile(fbId) && !user.isGuest())
        {
	        HashMap<String, Object> userProfile = UserManager.getUserProfileProperty(user);
	        AppDelegate.getInstance().getAnalyticsProvider().onUserLogin(userProfile);
	        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Signed in");
        }

		// The user manager and the session both get the user before any redirect below.
		AppDelegate.getUserManager().setUser(user);
		AppSession.getInstance().setMainUser(user);

        // Errors while syncing purchases are printed and do not stop the login.
        try {
            updateTammServerAboutPurchase();
        }catch (Exception exception){
            exception.printStackTrace();
        }

        if (!user.isGuest()){
            attachAmplitudeAnalytics(response);
        }
		// Decides between signup and login analytics, whether the delayed new-user broadcast is
		// posted, and the referral and new-user values stored below.
		boolean isNewUser = false;

        // Under this build flag, a Facebook user counts as new only on the register form and only
        // when new_user equals "true", ignoring case.
        if (Constants.IS_LINKIN_PARK_ENABLE && isFacebookButtonClicked){
            isNewUser =   formState == STATE_REGISTER_FORM && user.getNew_user() != null && user.getNew_user().equalsIgnoreCase("true");

        }else if(isFacebookButtonClicked){
			// Other Facebook logins store the id in the app preferences. An incomplete profile
			// opens ProfileCompletionActivity with the user's bundle and finishes the host
			// activity, so the delegate is never called.
			ObvomexPrefs.getAppPrefs(getLifecycleActivity()).setValueByKey("fb_id", fbId);
            if(user.isNotUpdatedProfile(fbId)){
            	AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SIGNUP_CATEGORY, GoogleAnalyticsProvider.SIGNUP_ACTION, GoogleAnalyticsProvider.SIGNUP_LABEL_FACEBBOK);
                SharedPref.getInstance(getContext()).setProfileUpdate(false);
                Intent intent = new Intent(getContext(), ProfileCompletionActivity.class);
                intent.putExtra("isNewUser",true);
                intent.putExtra("isGuest", isFromGuest);
                intent.putExtras(user.toBundle());

                startActivity(intent);
				dismissProgressDialog();
                getLifecycleActivity().finish();
                return;
            }
		}else if (appleCode!=null){
			// Apple logins store the code and follow the same redirect when the Apple profile is
			// not completed.
			ObvomexPrefs.getAppPrefs(getLifecycleActivity()).setValueByKey("apple_id", appleCode);
            if(!user.isAppleProfileCompleted()){
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SIGNUP_CATEGORY, GoogleAnalyticsProvider.SIGNUP_ACTION, GoogleAnalyticsProvider.SIGNUP_LABEL_APPLE);
                SharedPref.getInstance(getContext()).setProfileUpdate(false);
                Intent intent = new Intent(getContext(), ProfileCompletionActivity.class);
                intent.putExtra("isNewUser",true);
                intent.putExtra("isGuest", isFromGuest);
                intent.putExtras(user.toBundle());

                startActivity(intent);
				dismissProgressDialog();
                getLifecycleActivity().finish();
                return;
            }
		}else
		{
			// Plain username or email flows count as new only on the register form.
			if (formState == STATE_REGISTER_FORM){
				isNewUser = true;
			}
		}
	
		if(isNewUser)
		{
			AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SIGNUP_CATEGORY, GoogleAnalyticsProvider.SIGNUP_ACTION, GoogleAnalyticsProvider.SIGNUP_LABEL_EMAIL);
            if (isFromGuest){
                TammAnalyticsManager.callNewTammAnalytics("user", "Registration",true,null,false,null,null,uuid,null,null);
            }else{
                TammAnalyticsManager.callNewTammAnalytics("user", "Registration",false,null,false,null,null,null,null,null);
            }
			mHandler.postDelayed(boradcastNewUser,1500);
		}
		else
		{
			if(isFacebookButtonClicked)
			{
				AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SIGNUP_CATEGORY, GoogleAnalyticsProvider.LOGIN_ACTION, GoogleAnalyticsProvider.LOGIN_LABEL_FACEBBOK);
			}
			else
			{
				AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SIGNUP_CATEGORY, GoogleAnalyticsProvider.LOGIN_ACTION, GoogleAnalyticsProvider.LOGIN_LABEL_EMAIL);
			}
		}
        // With email verification on, a registration opens the verify screen and finishes the
        // activity, skipping the delegate and the stored flags below.
        if (AppUtils.isVerifyEmailEnable() && formState == STATE_REGISTER_FORM){
            startActivity(new Intent(getContext(), ActivityVerifyEmail.class));
			dismissProgressDialog();
            getLifecycleActivity().finish();
            // With default group selection on, groups active and a non-guest user, the new-user
            // flag in AppDelegate is not updated.
            return;
        } else if (AppSession.getInstance().getObvoMexClient().isEnableDefaultGroupSelection() && AppUtils.isGroupActive() && !AppUtils.isGuestUser()) {

        }else{
        	AppDelegate.getInstance().setThisAsNewUser(isNewUser);
        }
		dismissProgressDialog();
        // The referral flag is stored as the opposite of isNewUser: false after a new
        // registration, true otherwise.
        SharedPref.getInstance(getLifecycleActivity()).setReferrralProgramLaunched(!isNewUser);
		SharedPref.getInstance(getLifecycleActivity()).setFromLogin(true);
		AppDelegate.getUserManager().setFacebookConnected(isFacebookButtonClicked);
		// Only under this build flag is the Facebook flag cleared here; attachAmplitudeAnalytics
		// may already have cleared it on a login.
		if (Constants.IS_LINKIN_PARK_ENABLE) {
			isFacebookButtonClicked = false;
		}
		mDelegate.onRetriveNewUser(user);

	}

    /**
     * Reads the user's store purchase through PurchaseUtils. When a purchase exists, it reports
     * the token, plan and item id, with the fixed-price start and end dates from the subscription
     * controls, or empty strings when those controls are missing. A successful reply marks the
     * session user as VIP and sends the "user_vip_purchase_success" broadcast. It returns at once
     * when the fragment is not alive and needs a BaseActivity host.
     */
    public void updateTammServerAboutPurchase(){
        if(!isAlive()){ return; };
        PurchaseUtils mPurchaseUtils = new PurchaseUtils((BaseActivity) getLifecycleActivity());
        mPurchaseUtils.getUserPurchases(new GetPurchasesCallback() {
            @Override
            public void gotPurchasesInformationCallback(PurchaseDetails mPurchase) {
                if (mPurchase != null) {
                    try {
                        final int plan = mPurchase.getSubscriptionType();
                        final String purchaseToken = mPurchase.getPurchaseToken();
                        final String itemId = mPurchase.getSubs_name();
                        SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                        String startingDate = "";
                        String endingDate = "";
                        if (subscriptionControlBean != null) {
                            startingDate = subscriptionControlBean.getFixed_price_start_date();
                            endingDate = subscriptionControlBean.getFixed_price_end_date();
                        }
                        OnResultListener<Response> responseOnResultListener = new OnResultListener<Response>() {
                            @Override
                            public void onResult(Response response) {
                                if (response.isSuccess()) {
                                    AppSession.getInstance().getMainUser().setIs_obvomex_vip(true);
                                    getApplicationContext().sendBroadcast(new Intent("user_vip_purchase_success"));
                                }
                            }
                        };
                        RestContext.sendingPurchaseDetails(purchaseToken, plan, itemId, null, startingDate, endingDate, responseOnResultListener);
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Warns that the birthdate is empty. "enter" leaves the form open for editing, and "continue"
     * calls registerUser without a birthdate.
     */
    public void showAlertForBirthdate(){
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name),getString(R.string.warning_msg_birthdate_validation_maroon),"ButtonDialogFragment");

        builder.addButton("enter",getString(R.string.button_birthdate_validation_msg_enter));
        builder.addButton("continue",getString(R.string.button_birthdate_validation_msg_conti));

        builder.setListener(new IDialogListener()
        {
            @Override
            public void onDialogAction(String dialogId, String action)
            {
                switch(action){
                    case "enter":
                        break;
                    case "continue":
                        registerUser();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.showDialog(getBaseActivity());
    }

    /**
     * Same two-button dialog for the blank optional fields flagged in emptyFields, with the
     * message built from those flags.
     */
    public void showAlertForNonMandatoryFields(boolean [] emptyFields){
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name),AppUtils.getErrorMessageForNonMandatoryFields(getLifecycleActivity(),emptyFields),"ButtonDialogFragment");

        builder.addButton("enter",getString(R.string.button_birthdate_validation_msg_enter));
        builder.addButton("continue",getString(R.string.button_birthdate_validation_msg_conti));

        builder.setListener(new IDialogListener()
        {
            @Override
            public void onDialogAction(String dialogId, String action)
            {
                switch(action){
                    case "enter":
                        break;
                    case "continue":
                        registerUser();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.showDialog(getBaseActivity());
    }

    /**
     * Reads the "error" string from a JSON body; returns null when the text is not JSON or has no
     * "error" key.
     */
    private String getErrorMessage(String errorMessage) {
        String errorMsg = null;
        try {
            errorMsg = new JSONObject(errorMessage).getString("error");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return errorMsg;
    }

	/**
	 * Routes results by request code. 1020 with RESULT_OK carries the sign-in bundle, and
	 * FSD_REQUEST_CODE_FOR_JSON with RESULT_OK carries the web-view login JSON. Every other
	 * result, including cancelled results for those two codes, goes to the Facebook callback
	 * manager.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1020 && resultCode == android.app.Activity.RESULT_OK){
            appleLoginData = data.getExtras();
            hitAppleLoginAPI(appleLoginData);
        } else if (requestCode == FSD_REQUEST_CODE_FOR_JSON && resultCode == android.app.Activity.RESULT_OK){
            String str = data.getStringExtra("url");
			// JSON with a user object logs in through loginWithFSD; otherwise the body's "error"
			// text, or null, is shown in a warning.
			MainFsdBean userBeanFsdLogin = new Gson().fromJson(str, MainFsdBean.class);
			if (userBeanFsdLogin != null && userBeanFsdLogin.getUser() != null){
                loginWithFSD(userBeanFsdLogin);
            }else{
                showWarningDialog(getErrorMessage(str));
            }
        }else{
            facebookCallBackManager.onActivityResult(requestCode, resultCode, data);
        }
	}

    /**
     * Sends a username or email login. Input containing "@" is treated as an email, with a
     * separate setter under one build flag; any other input is a username. ErrorFilling shows the
     * error and sends nothing. logoutFromAllDevices also calls this, reading the fields as they
     * are at that time.
     */
    private void login() {

        try {

            String nameOrEmail = etLoginUserNameOrEmail.getText().toString().trim();
            RequestBuilder.UserBuilder fbUser = RequestBuilder.getUserBuilder();

            if(nameOrEmail.contains("@")){
                if (Constants.IS_MAROON5_ENABLE){
                    fbUser.setEmailForMaroon5(getContext(),nameOrEmail);
                }else{
                    fbUser.setEmail(getContext(), nameOrEmail);
                }
            }else{
                fbUser.setUsernameLogin(getContext(),nameOrEmail);
            }

            fbUser.setPasswordLogin(getContext(), etLoginPassword.getText());
            
            fbUser.setDeviceId(AppDelegate.getUserManager().getUDID());
            fbUser.setDeviceType("android");
            if (AppDelegate.getInstance().isGCMEnabled()){
                fbUser.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
            }

            // Every login carries the default community id constant.
            fbUser.setCommunityId(Constants.DEFAULT_COMMUNITY_ID);
            fbUser.setTimeZone(AppUtils.getTimeZone());
            APIRequest APIRequest = fbUser.build();
            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getLifecycleActivity());

            RestContext.loginUserAsync(getLifecycleActivity(), APIRequest,  new OnResultListener<Response>() {

                @Override
                public void onResult(Response response) {
                    if (!isAlive()) {
                        return;
                    }
                    onResponseRegister(response, null, null);
                }
            });

        } catch (ErrorFilling e) {
            getBaseActivity().showErrorMessageRegister(e);
        }
    }

    /**
     * Sends the SDK access token as provider "facebook" in a token_secret field, with device data.
     * The reply reaches onResponseRegister with fbId, so the success path can store the id and
     * check profile completion.
     */
    private void loginWithFacebook(String token,final String fbId) {

        try {

            RequestBuilder.FBUserBuilder fbUser = RequestBuilder.getFBUserBuilder();
            JSONObject jObject = new JSONObject();
            jObject.put("token_secret",token);
            jObject.put("provider_name","facebook");
            fbUser.setProvider(jObject);
            fbUser.setDeviceId(AppDelegate.getUserManager().getUDID());
            fbUser.setDeviceType("android");
            fbUser.setTimeZone(AppUtils.getTimeZone());

            if (AppDelegate.getInstance().isGCMEnabled()){
                fbUser.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
            }

            APIRequest APIRequest = fbUser.build();
            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getLifecycleActivity());

            RestContext.loginUserWithFBAsync( APIRequest,  new OnResultListener<Response>() {

                @Override
                public void onResult(Response response) {
                    if (!isAlive()) {
                        return;
                    }
                    onResponseRegister(response, fbId, null);
                }
            });

        } catch (ErrorFilling e) {
            getBaseActivity().showErrorMessage(e);
        } catch (JSONException e) {
	        AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Stores the bean for replay, turns its user object into JSON with Gson, and sends it with the
     * code, access token and refresh token. ErrorFilling shows an error; any other exception is
     * only logged.
     */
    private void loginWithFSD(final MainFsdBean mainFsdBean) {

	    try {

            this.mainFsdBean = mainFsdBean;

		    Gson gson = new Gson();

		    JSONObject object = new JSONObject(gson.toJson(mainFsdBean.getUser()));

		    RequestBuilder.UserBuilderFsdFacebook fbUser = RequestBuilder.getUserBuilderFsdFacebook();

	        fbUser.setUser(object);
	        fbUser.setCode(mainFsdBean.getCode());
	        fbUser.setAccessToken(mainFsdBean.getAccess_token());
	        fbUser.setRefreshToken(mainFsdBean.getRefresh_token());

        	fbUser.setDeviceId(AppDelegate.getUserManager().getUDID());
      		fbUser.setDeviceType("android");
      		if (AppDelegate.getInstance().isGCMEnabled()){
                fbUser.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
            }

            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getLifecycleActivity());

            RestContext.loginUserAsyncFsdFacebook(getLifecycleActivity(), fbUser, new OnResultListener<Response>() {

                @Override
                public void onResult(Response response) {
                    if (!isAlive()) {
                        return;
                    }
                    onResponseRegister(response, null, null);
                }
            });

        } catch (ErrorFilling e) {
            getBaseActivity().showErrorMessage(e);
        } catch (Exception e) {
		    AndroidLogger.logException(e.getMessage());
	    }
    }

    /**
     * Reads the sign-in bundle; an empty code shows a short "Failed" toast and stops. Otherwise it
     * sends the code, id token and state. On reply, non-empty first name, last name and email from
     * the bundle replace the server's values before onResponseRegister receives the code.
     */
    private void hitAppleLoginAPI(final Bundle bundle){
        String state = bundle.getString("state");
        String code = bundle.getString("code");
        String id_token = bundle.getString("id_token");
        String first_name = bundle.getString("first_name");
        String last_name = bundle.getString("last_name");
        String email = bundle.getString("email");

        if (TextUtils.isEmpty(code)){
            Toast.makeText(getContext(), "Failed", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog(R.string.dialog_progress_title);
        RestContext.loginUserWithAppleAsync(code, id_token, state, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!isAlive()) {
                    return;
                }
                dismissProgressDialog();
                if(response instanceof MainUser){
                    MainUser mainUser = ((MainUser) response);
                    if (!TextUtils.isEmpty(first_name)){
                        mainUser.setFirst_name(first_name);
                    }
                    if (!TextUtils.isEmpty(last_name)){
                        mainUser.setLast_name(last_name);
                    }
                    if (!TextUtils.isEmpty(email)){
                        mainUser.setEmail(email);
                    }
                }
                onResponseRegister(response, null, code);
            }
        });

    }
    /**
     * Runs only under one build flag. On the register form it sets the Amplitude user id and logs
     * "signup" with email, gender, location and id. Otherwise it logs "facebook connect" or
     * "login" with email and id, and clears the Facebook flag after "facebook connect".
     */
    private void attachAmplitudeAnalytics(Response response){
        if (Constants.IS_LINKIN_PARK_ENABLE){
            MainUser user = (MainUser) response;
            if (formState == STATE_REGISTER_FORM) {
                JSONObject properties = new JSONObject();
                try {
                    properties.put("email", user.getEmail());
                    properties.put("gender", user.getGender());
                    properties.put("location", user.getLocation());
                    properties.put("user id", user.getId());
                } catch (JSONException e) {
                }
                Amplitude.getInstance().setUserId(user.getId());
                Amplitude.getInstance().setUserProperties(properties);
                Amplitude.getInstance().logEvent("signup", properties);
            } else {
                JSONObject properties = new JSONObject();
                try {
                    properties.put("email", user.getEmail());
                    properties.put("user id", user.getId());
                } catch (JSONException e) {
	                AndroidLogger.logException(e.getMessage());
                }

                Amplitude.getInstance().setUserId(user.getId());
                if (isFacebookButtonClicked){
                    Amplitude.getInstance().logEvent("facebook connect", properties);
                    isFacebookButtonClicked =false;
                }else{
                    Amplitude.getInstance().logEvent("login", properties);
                }
            }
        }
    }

    /**
     * Validates the form before registering. It fills a separate builder with the same setters,
     * and ErrorFilling shows the error and stops. Then it checks blank optional fields: under one
     * build flag an empty enabled birthdate opens showAlertForBirthdate. Otherwise, when the
     * message setting is on and any flagged field is blank, showAlertForNonMandatoryFields opens.
     * Otherwise registerUser builds and sends the real request.
     */
    private void registerUserWithCheckforBirthdate(){

        try {
            RequestBuilder.UserBuilder user = RequestBuilder.getUserBuilder();
            if(AppUtils.isFirstNameAndLastNameRequired()){
                user.setFirstName(getContext(), etFirstName.getText().toString());
                user.setLastName(getContext(), etLastName.getText().toString());
            }
            user.setUsername(getContext(), etRegisterUsername.getText().toString().trim());
            user.setPassword(getContext(), etRegisterPassword.getText().toString());
            user.setEmail(getContext(), etRegisterEmail.getText().toString().trim());
            user.setAutoUpdateLocationEnabled(isUpdateAutoLocationEnabled);


            // Location is lower-cased only for this check; registerUser sends the field's text
            // unchanged.
            if (AppUtils.isUserLocationEnable()){
                user.setLocation(getContext(), etRegisterLocation.getText().toString().toLowerCase());
            }
            if (AppUtils.isUserDOBEnable() && AppUtils.isUserDOBMandatory()){
                // check DOB only when DOB field is Mandatory
                user.setBirthdate(btnBirthdate.getRequestDatePickerValve().toLowerCase(), getLifecycleActivity());
            }else if (AppUtils.isUserDOBEnable() && !StringUtils.isBlank(btnBirthdate.getRequestDatePickerValve()) ){
                // add DOB if `not empty` even it is not a mandatory field
                user.setBirthdate(btnBirthdate.getRequestDatePickerValve().toLowerCase(), getLifecycleActivity());
            }
            // Gender goes through the validating setter only when it is mandatory; otherwise it is
            // not checked here.
            if (AppUtils.isUserGenderEnable() && AppUtils.isUserGenederMandatory()){
                // check gender only when gender field is Mandatory
                user.setGender(getContext(), AppUtils.getGenderName(getContext(), btnGender.getDatePickerValve()));
            }

			if (dynamicFieldLayout != null
					&& dynamicFieldLayout.getChildCount() > 0) {
				JSONObject jsonObject = dynamicProfileFieldManager
						.getFilledValues(dynamicFieldLayout, user);
				if (jsonObject != null && jsonObject.length() > 0) {
					user.setDynamicFieldValues(jsonObject);
				}
			}

            user.build();
        } catch (ErrorFilling e) {

            getBaseActivity().showErrorMessageRegister(e);
            return;
        }

	    // Builds the blank-field flags from the location, birthdate and gender values; a count
	    // above zero triggers the optional-fields dialog below.
	    boolean [] emptyFieldsFlag = AppUtils.isShowMessageForNonMandatoryFields(
	            etRegisterLocation.getText().toString().toLowerCase(),btnBirthdate.getRequestDatePickerValve().toLowerCase(),btnGender.getDatePickerValve());

	    //show error dialog only if DOB is non mandatory for Maroon5 and DOB field is empty.
        if (Constants.IS_MAROON5_ENABLE && AppUtils.isUserDOBEnable() && StringUtils.isBlank(btnBirthdate.getRequestDatePickerValve())) {
            showAlertForBirthdate();
        }else if(AppUtils.isShowMessage() && AppUtils.getNoOfBlankFields(emptyFieldsFlag) > 0){
            showAlertForNonMandatoryFields(emptyFieldsFlag);
        }else{
            registerUser();
        }
    }

	/**
	 * Enables the privacy and terms links on the UI thread.
	 */
	private void enableStaticPagesLink() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvPrivacy.setEnabled(true);
				tvTerms.setEnabled(true);
			}
		});
	}
	
	/**
	 * Shows the message with one OK button; the listener pops the back stack for any action and
	 * only logs a failure of that call.
	 */
	@Override
    public void showUserWarning(final String messageText) {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), messageText, "ButtonDialogFragment");
        builder.addButton("ok", getString(R.string.button_ok));

        builder.setListener(new IDialogListener() {
            @Override
            public void onDialogAction(String dialogId, String action) {

                try {
                    popBackStack();
                } catch (Exception ex) {
	                AndroidLogger.logException(ex.getMessage());
                }
            }
        });
        builder.showDialog(getBaseActivity());
    }

	/**
	 * Google API connection failures are ignored.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult p) {

	}

	/**
	 * Releases the place API held by the location adapter created in onCreateView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mPlaceAutoCompleteAdapter.disposePlaceApi();
	}
	
	/**
	 * Shows the server message with log-out and cancel buttons. The action is compared with the
	 * log-out label, ignoring case, and only that button calls logoutFromAllDevices with the user
	 * id.
	 */
	private void showLogoutDialog(final String digit, final String message){
		final String logout = getString(R.string.title_logout);
		showWarningDialogWithTwoButton(message,logout,getString(R.string.cancel_btn_text),new IDialogListener()
		{
			@Override
			public void onDialogAction(String dialogId, String action)
			{
				if(action.equalsIgnoreCase(logout))
				{
					logoutFromAllDevices(digit);
				}
			}
		});
	}
	
	/**
	 * Asks the server to remove the user's login tokens. On failure it shows the error; on success
	 * it repeats the last attempt by loginType. FSD, Apple and Facebook retries are skipped when
	 * their saved data is missing.
	 */
	private void logoutFromAllDevices(String userId){
		showProgressDialog(R.string.dialog_msg_wait);

			RestContext.removeLoginTokens(userId, new OnResultListener<Response>() {
				@Override
				public void onResult(Response response) {
					dismissProgressDialog();
					if(!response.isSuccess()){
						showResponseError(response);
						return;
					}
					switch (loginType){
						case USER_NAME:
							login();
							break;
						case FSD_LOGIN:
							if (mainFsdBean != null) {
								loginWithFSD(mainFsdBean);
							}
							break;
						case APPLE_LOGIN:
							if (appleLoginData != null){
								hitAppleLoginAPI(appleLoginData);
							}
							break;
						case FACEBOOK_LOGIN:
							if(!TextUtils.isEmpty(fbToken) && !TextUtils.isEmpty(fbId)){
								loginWithFacebook(fbToken, fbId);
							}
							break;
					}

				}
			});

	}

	// dialog with a positive and a cancel button; the listener is called for the positive button
	private void showErrorDialogWithTwoButton(String errorMessage, String positiveButtonText, String negativeButtonText, final ErrorDialogButtonClickListener listener){
		// The dialog cannot be cancelled by back or outside touch, so one of its two buttons has
		// to close it.
		final Dialog dialog = new Dialog(getLifecycleActivity());
		Window window = dialog.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rounded_corner_update_email));
		window.setBackgroundDrawableResource(R.drawable.bg_rounded_corner_update_email);

		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.white_error_popup_with_two_button);
		dialog.show();

		View layout = dialog.findViewById(R.id.parent);
		// Content width is the screen width minus 40 dp on each side; on a 1080 px screen at
		// density 3, 40 dp is 120 px, leaving 840 px.
		int screenWidth = getResources().getDisplayMetrics().widthPixels - AppUtils.getPxFromDip(getContext(), 40) * 2;
		layout.getLayoutParams().width = screenWidth;
		TextView tvErrorMessage = (TextView) dialog.findViewById(R.id.error_message);
		TextView okButton = (TextView) dialog.findViewById(R.id.d_ok_button);
		if (!StringUtils.isBlank(positiveButtonText)) {
			okButton.setText(positiveButtonText);
		}
		TextView cancelButton = (TextView) dialog.findViewById(R.id.d_cancel_button);
		if (!StringUtils.isBlank(negativeButtonText)) {
			cancelButton.setText(negativeButtonText);
		}
		ThemeUtils.setviewBackgroundTheme(getContext(), okButton, 0, 2, 0, 0, AppUtils.getObvomexPrimaryColorCms(getContext()));
		ThemeUtils.setviewBackgroundTheme(getContext(), cancelButton, 0, 2, 0, 0, AppUtils.getObvomexPrimaryColorCms(getContext()));
		if (!TextUtils.isEmpty(errorMessage)) {
			tvErrorMessage.setText(errorMessage);
		}
		// OK dismisses first and then calls the listener with "ok"; cancel only dismisses.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onButtonClick("ok", dialog);
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Single-button variant built on the white_error_popup layout. The listener may be null, as in
	 * the location-unavailable case, and then OK only dismisses.
	 */
	private void showErrorDialog(String errorMessage,final ErrorDialogButtonClickListener listener) {
		final Dialog dialog = new Dialog(getContext());
		Window window = dialog.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rounded_corner_update_email));
		window.setBackgroundDrawableResource(R.drawable.bg_rounded_corner_update_email);
		
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.white_error_popup);
		dialog.show();
		
		View layout = dialog.findViewById(R.id.parent);
		int screenWidth = getResources().getDisplayMetrics().widthPixels - AppUtils.getPxFromDip(getContext(), 40) * 2;
		layout.getLayoutParams().width = screenWidth;
		TextView tvErrorMessage = (TextView) dialog.findViewById(R.id.error_message);
		TextView okButton = (TextView) dialog.findViewById(R.id.d_ok_button);
		ThemeUtils.setviewBackgroundTheme(getContext(), okButton, 0, 2, 0, 0, AppUtils.getObvomexPrimaryColorCms(getContext()));
		if (!TextUtils.isEmpty(errorMessage)) {
			tvErrorMessage.setText(errorMessage);
		}
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(listener!=null)
				{
					listener.onButtonClick("ok", dialog);
				}
			}
		});
	}
	
	
	/**
	 * Callback for the custom dialogs above; buttonLabel is "ok" for the positive button.
	 */
	interface ErrorDialogButtonClickListener{
		void onButtonClick(String buttonLabel,Dialog dialog);
	}
	
	/**
	 * Contract with the host parent fragment or activity: requests to show register, login or
	 * forgot password, and onRetriveNewUser with the user after a successful login or
	 * registration.
	 */
	public static interface UserFormDelegate {
		
		/**
		 * No-op delegate used when the host implements nothing and after onDetach, so every call
		 * through mDelegate is safe to make without checks.
		 */
		public static final UserFormDelegate NULL = new UserFormDelegate() {
						
			@Override
			public void onRegisterRequested() {}
			
			@Override
			public void onRetriveNewUser(MainUser user) {}
			
			@Override
			public void onLoginRequested() {}
			
			@Override
			public void onForgotPaswordRequested() {}
		};
		

		public void onRegisterRequested();

		public void onLoginRequested();

		public void onForgotPaswordRequested();
		
		public void onRetriveNewUser(MainUser user);
		
	}

}
