/*
 * Collects the remaining sign-up details for the signed-in user on a profile-completion screen and
 * sends them as an update-user request. onCreateView builds and tints the form, shows or hides
 * location, birth date and gender according to AppUtils settings, and enables the save button only
 * once the consent checkboxes described by the session's StaticPagesResponse are ticked;
 * onUpdateUI then pre-fills fields from the stored MainUser. Tapping save first runs a local
 * validation pass and may show a confirmation dialog about blank optional fields, then fetches an
 * advertising ID before the real request is built and sent. The API listener, registered in
 * onStart and removed in onStop, passes the UpdateUser result to receiveUser, which stores the
 * user, records analytics, schedules a new-user broadcast and finishes the activity.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.CompoundButtonCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.DynamicProfileFieldManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.UserManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.BrowseCommunitiesActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileCompletionActivity;
import com.obvomex.ObvoMex.ui.adapter.PlaceAutocompleteAdapter;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.ProgressDialogFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GCMUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, checkbox and IME listener, so one instance handles every form event;
 * onCreate casts the host to ProfileCompletionActivity, so the fragment only works inside that
 * activity.
 */
public class ProfileEditCompletionFragment extends BaseFragment 
	implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,TextView.OnEditorActionListener{
	
	public static final String TAG = "ProfileEditFragment";
	
	/**
	 * Tag sent with the update request and subscribed to by mApiListaner, so the response is
	 * routed back to this screen.
	 */
	private static final String TAG_ADD_NEW_USER = "edit_user_form";

    private EditText mFirstNameText , mLastNameText ;
	private EditText  mUsernameText;
	private EditText mPasswordText;
	private EditText mEmailText;
	private MultipleSelectedDropDownListLable mBirthDateText;
	private MultipleSelectedDropDownListLable mGenderText;
	private AutoCompleteTextView metRegisterLocation;
	private TextView tvRequiredField;
	private LinearLayout LayDynamicField;
	/**
	 * Username the stored user had when the view was built, before any edits on this form.
	 */
	private String mOldUserName;
	private ProfileCompletionActivity mActivity;
	private PlaceAutocompleteAdapter mPlaceAutoCompleteAdapter;
	private Handler mHandler;
	private ProgressDialogFragment mProgressDialogFragment;
	private CheckBox checkboxEmailOption, checkboxAdditionalPolicy;
	/**
	 * Mirror the two consent checkboxes and start false; onCheckedChanged updates them, and they
	 * drive both the save-button gating and the consent values sent in the request.
	 */
	private boolean isAdditionalChecked,isEmailOptinChecked;
	/**
	 * Spacer shown only when the opt-in checkbox appears without the additional-policy checkbox.
	 */
	private View marginView;
	/**
	 * Value of the "fb_id" preference, defaulting to an empty string; onUpdateUI uses it to decide
	 * whether to pre-fill username and email, and receiveUser marks the account Facebook-connected
	 * when it is non-blank.
	 */
	private String fbid;
	private TextView tvTermsAndPolicies;
	private LinearLayout LayBirthGender;
	private TextView tvStepAway;
	private TextView textViewExposeInfoName , textViewExposeInfoUserName,textViewExposeInfoLocation;
	private ImageView password_info_icon;

    /**
     * Builds the extra profile inputs inside LayDynamicField and later reads their values back
     * into a request builder.
     */
    DynamicProfileFieldManager dynamicProfileFieldManager;
    private RelativeLayout layRegister;
    /**
     * Session snapshot read once in onCreateView; when null, both consent checkboxes are hidden,
     * the save button stays enabled and the policy links fall back to the bundled URLs.
     */
    private StaticPagesResponse staticPagesResponse;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing key yields "", so fbid is never null and the fbid.equals call in onUpdateUI
		// cannot hit a null receiver.
		fbid = ObvomexPrefs.getAppPrefs(getLifecycleActivity()).getValueByKey("fb_id","");

		// The cast throws ClassCastException if another activity hosts this fragment.
		mActivity = (ProfileCompletionActivity) getLifecycleActivity();
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		final View rootView = inflater.inflate(R.layout.fragment_profile_edit_completion, container, false);
		mFirstNameText = (EditText) rootView.findViewById(R.id.user_firstname);
        Drawable d = mFirstNameText.getBackground();
        // SRC_ATOP paints the primary CMS colour only over the drawable's existing pixels, so the
        // underline keeps its shape but takes the brand colour; the same tint is repeated for each
        // text field below.
        d.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        mLastNameText = (EditText) rootView.findViewById(R.id.user_lastname);
        Drawable d2 = mLastNameText.getBackground();
        d2.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        textViewExposeInfoUserName = (TextView) rootView.findViewById(R.id.username_expose_lable);
        textViewExposeInfoName = (TextView) rootView.findViewById(R.id.firstname_expose_lable);
        textViewExposeInfoLocation = (TextView) rootView.findViewById(R.id.location_expose_lable);

        // Read only here, so consent gating and link targets reflect the session state at view
        // creation.
        staticPagesResponse = AppSession.getInstance().getStaticPagesResponse();
		mHandler = new Handler();
		checkboxEmailOption = (CheckBox) rootView.findViewById(R.id.email_option_checkbox);
		checkboxAdditionalPolicy = (CheckBox) rootView.findViewById(R.id.additional_policy_checkbox);
        checkboxAdditionalPolicy.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms( getApplicationContext()));
        // Tint list built from the primary CMS colour and the system darker-gray colour, applied
        // through the compat helper so it also works on older API levels.
        CompoundButtonCompat.setButtonTintList(checkboxEmailOption,AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()),getContext().getResources().getColor(android.R.color.darker_gray)));
        CompoundButtonCompat.setButtonTintList(checkboxAdditionalPolicy,AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()),getContext().getResources().getColor(android.R.color.darker_gray)));
		marginView = rootView.findViewById(R.id.add_margin);
		tvTermsAndPolicies = (TextView) rootView.findViewById(R.id.tvTermsAndPolicies);

		// Formats two resource strings into the sentence; setTermsNConditionText later searches
		// for those same strings to place its click spans, so the format must contain them
		// unchanged.
		tvTermsAndPolicies.setText(getString(R.string.text_terms_services,
				getString(R.string.text_privacy_policy), getString(R.string.label_terms_of_use)));
        tvTermsAndPolicies.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms( getApplicationContext()));

        mUsernameText = (EditText) rootView.findViewById(R.id.etRegisterUsername);
        Drawable d_username = mUsernameText.getBackground();
        d_username.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);

        mPasswordText = (EditText) rootView.findViewById(R.id.etRegisterPassword);
        Drawable d_password= mPasswordText.getBackground();
        d_password.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);

        password_info_icon =  rootView.findViewById(R.id.password_policy_buttton);
        password_info_icon.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
        password_info_icon.setOnClickListener(this);
        // With the strong-password policy on, the info icon is shown and the field's right padding
        // is enlarged to a dimension resource so typed text stops before the icon; top, bottom and
        // left padding are kept.
        if (AppUtils.isStrongPasswordActive()){
              password_info_icon.setVisibility(View.VISIBLE);
              int psLeft = getResources().getDimensionPixelSize(R.dimen.right_padding_password_field);
              int ptStart = mPasswordText.getPaddingTop();
              int ptEnd = mPasswordText.getPaddingBottom();
            mPasswordText.setPadding(mPasswordText.getPaddingLeft(), ptStart, psLeft, ptEnd);
        }

        mEmailText = (EditText) rootView.findViewById(R.id.etRegisterEmail);
    	Drawable d_mail = mEmailText.getBackground();
        d_mail.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);

        mBirthDateText = (MultipleSelectedDropDownListLable) rootView.findViewById(R.id.btnBirthdate);
        mGenderText = (MultipleSelectedDropDownListLable) rootView.findViewById(R.id.btnGender);
        LayBirthGender = (LinearLayout) rootView.findViewById(R.id.birth_gender_layout);


        metRegisterLocation = (AutoCompleteTextView) rootView.findViewById(R.id.etRegisterLocation);
        Drawable d_location = metRegisterLocation.getBackground();
        d_location.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        AppUtils.changeEditTextCursor(getContext(), metRegisterLocation);

		tvRequiredField = (TextView) rootView.findViewById(R.id.tvRequiredField);
		tvStepAway = (TextView) rootView.findViewById(R.id.tvStepAway);
		LayDynamicField = (LinearLayout)rootView.findViewById(R.id.dynamic_fields_layout);
        textViewExposeInfoName.setVisibility(View.VISIBLE);
        textViewExposeInfoUserName.setVisibility(View.VISIBLE);
        // Required names get a superscript marker in their hints, and the two labels switch which
        // of real name and username is described as public.
        if(AppUtils.isFirstNameAndLastNameRequired()) {
            textViewExposeInfoName.setText(R.string.first_last_name_public);
            textViewExposeInfoUserName.setText(R.string.user_name_private);
            mFirstNameText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_edit_profile_firstname)));
            mLastNameText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_edit_profile_lastname)));
        }else{
            textViewExposeInfoName.setText(R.string.first_last_name_private);
            textViewExposeInfoUserName.setText(R.string.user_name_public);
            mFirstNameText.setHint(R.string.hint_edit_profile_firstname);
            mLastNameText.setHint(R.string.hint_edit_profile_lastname);
        }
        if(AppUtils.isUserLocationEnable()){
            metRegisterLocation.setVisibility(View.VISIBLE);
            textViewExposeInfoLocation.setVisibility(View.VISIBLE);
        }else{
            metRegisterLocation.setVisibility(View.GONE);
            textViewExposeInfoLocation.setVisibility(View.GONE);
        }
        if(AppUtils.isUserDOBEnable()){
            mBirthDateText.setVisibility(View.VISIBLE);
        }else{
            mBirthDateText.setVisibility(View.GONE);
        }
        if(AppUtils.isUserGenderEnable()){
            mGenderText.setVisibility(View.VISIBLE);
        }else{
            mGenderText.setVisibility(View.GONE);
        }
        // With both pickers visible each takes half of a weight sum of 2; otherwise the sum is 1,
        // and a lone birth-date picker has its margins zeroed so it fills the row without a gap.
        if(AppUtils.isUserGenderEnable()  && AppUtils.isUserDOBEnable()){
            LayBirthGender.setWeightSum(2);
        }else{
            LayBirthGender.setWeightSum(1);
            if(AppUtils.isUserDOBEnable()){
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams)mBirthDateText.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
            }
        }
        mUsernameText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_register_username)));

		mEmailText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_register_email)));

        mPasswordText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_register_password)));

        // Checkbox labels reuse the email field's hint colours so they match the form's secondary
        // text.
        checkboxEmailOption.setTextColor(mEmailText.getHintTextColors());
        checkboxAdditionalPolicy.setTextColor(mEmailText.getHintTextColors());
		// Renders a grey asterisk through Html.fromHtml followed by the localised required-field
		// note.
		tvRequiredField.setText(Html.fromHtml("<font color=\"#999999\">" + "*" + "</font>" + getString(R.string
				.text_required)));

		// Each optional section gets the superscript marker in its hint only when the matching
		// mandatory flag is set.
		if (AppUtils.isUserGenederMandatory()){
            mGenderText.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_register_gender)).toString());
        }else{
            mGenderText.setHintText(getString(R.string.hint_register_gender));
        }
        if (AppUtils.isUserDOBMandatory()){
            mBirthDateText.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_register_birthdate)).toString());
        }else{
            mBirthDateText.setHintText(getString(R.string.hint_register_birthdate));
        }
        if (AppUtils.isUserLocationMandatory()){
            metRegisterLocation.setHint(AppUtils.appendSuperScript(getString(R.string.hint_enter_city)));
        }else{
            metRegisterLocation.setHint(getString(R.string.hint_enter_city));
        }
        // The save control is a RelativeLayout; its alpha and clickability are toggled by
        // manageCheckBoxsAndButton and onCheckedChanged.
        layRegister=(RelativeLayout) rootView.findViewById(R.id.btnsave_continue);
        layRegister.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
		layRegister.setOnClickListener(this);
		// Assumes the user manager already holds a user when the view is created.
		mOldUserName = AppDelegate.getUserManager().getUser().getUsername();
		checkboxEmailOption.setOnCheckedChangeListener(this);
		checkboxAdditionalPolicy.setOnCheckedChangeListener(this);
		// Must run after layRegister and staticPagesResponse are assigned, because it reads both
		// to set the initial button and checkbox state.
		manageCheckBoxsAndButton();
		// Must run after the terms text was set above, since it builds spans from that text.
		setTermsNConditionText();
        // setUI fills LayDynamicField; both request paths read dynamic values only when that
        // layout ends up with children.
        dynamicProfileFieldManager = new DynamicProfileFieldManager(LayDynamicField,null,getContext(),true,false);
        dynamicProfileFieldManager.setUI();
        // Suggests places for the location field; the adapter's place API is released in
        // onDestroyView.
        mPlaceAutoCompleteAdapter = new PlaceAutocompleteAdapter(getLifecycleActivity(),  android.R.layout.simple_list_item_1);
        metRegisterLocation.setAdapter(mPlaceAutoCompleteAdapter);
		return rootView;
	}
	
	/**
	 * Wraps the terms sentence in a Spannable and puts one ClickableSpan on each link phrase,
	 * found with indexOf. For example, if the text were "See Privacy and Terms" with phrase
	 * "Privacy", the span covers 4 to 11. Both phrases must occur in the text, since indexOf
	 * returns -1 otherwise and setSpan rejects a negative range.
	 */
	void setTermsNConditionText(){
		String s = tvTermsAndPolicies.getText().toString();
		Spannable spannableContent = new SpannableString(s);
		ClickableSpan spnTerms = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				openTermNConditionLayout();
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Removes the underline while keeping the link colour set through
				// setLinkTextColor.
				ds.setUnderlineText(false);
			}
		};
		ClickableSpan spnPolicy = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				openPrivacyPolicyPage();
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}
		};

		// Despite the "terms" names, these three values locate the privacy-policy phrase, and
		// spnPolicy is attached there; the "policies" values locate the terms-of-use phrase for
		// spnTerms.
		int termsStartIndex = s.indexOf(getResources().getString(R.string.text_privacy_policy));
		int termsLength = getResources().getString(R.string.text_privacy_policy).length();
		int termsEndIndex = termsLength + termsStartIndex;
		int policiesStartIndex = s.indexOf(getResources().getString(R.string.label_terms_of_use));
		int policiesLength = getResources().getString(R.string.label_terms_of_use).length();
		int policiesEndIndex = policiesLength + policiesStartIndex;
		spannableContent.setSpan(spnPolicy, termsStartIndex, termsEndIndex, 0);
		spannableContent.setSpan(spnTerms, policiesStartIndex, policiesEndIndex, 0);

		// LinkMovementMethod is what routes touches to ClickableSpan.onClick; without it the spans
		// would be drawn but never fire.
		tvTermsAndPolicies.setMovementMethod(LinkMovementMethod.getInstance());
		tvTermsAndPolicies.setText(spannableContent);
	}

	private void openPrivacyPolicyPage() {
		// Uses the server-provided privacy URL when it is non-blank, otherwise the
		// PRIVACY_POLICY_URL string resource.
		if (staticPagesResponse != null && !StringUtils.isBlank(staticPagesResponse.getPrivacy_policy())) {
			openLink(getLifecycleActivity(), staticPagesResponse.getPrivacy_policy());
		}else{
			openLink(getLifecycleActivity(), getString(R.string.PRIVACY_POLICY_URL));
		}
	}

	private void openLink(Context context, String policyUrl) {
		AppUtils.openUrl(context,policyUrl,false,false,null);
	}

	private void openTermNConditionLayout() {
		// Uses the server-provided terms URL whenever it is non-null, otherwise the
		// TERM_OF_USE_URL string resource.
		if (staticPagesResponse != null && staticPagesResponse.getTerms_of_service() != null) {
			openLink(getLifecycleActivity(), staticPagesResponse.getTerms_of_service());
		}else{
			openLink(getLifecycleActivity(), getString(R.string.TERM_OF_USE_URL));
		}
	}

	/**
	 * Sets the initial consent UI. Because both checked flags start false, the save button starts
	 * dimmed and unclickable if either consent is required. For example, additional policy
	 * required and opt-in not required gives alpha 0.5 until onCheckedChanged sees the policy box
	 * ticked. Each checkbox is shown only when its show flag is set and its text is non-blank.
	 */
	void manageCheckBoxsAndButton(){
        if(staticPagesResponse!= null && (staticPagesResponse.isAdditional_policy_required() || staticPagesResponse.isOptin_text_required())){
            layRegister.setAlpha(0.5f);
            layRegister.setClickable(false);
        }else{
            layRegister.setAlpha(1f);
            layRegister.setClickable(true);
        }
        if(staticPagesResponse!=null && staticPagesResponse.isAdditional_policy_show()
                && !StringUtils.isBlank(staticPagesResponse.getAdditional_policy_text())){
            checkboxAdditionalPolicy.setVisibility(View.VISIBLE);
            // Html.fromHtml with a mode flag exists only from API 24 (N); older devices use the
            // single-argument form.
            if(Build.VERSION.SDK_INT<  Build.VERSION_CODES.N){
                checkboxAdditionalPolicy.setText(Html.fromHtml(staticPagesResponse.getAdditional_policy_text()));
            }else {
                checkboxAdditionalPolicy.setText(Html.fromHtml(staticPagesResponse.getAdditional_policy_text(), Html.FROM_HTML_MODE_COMPACT));
            }
            checkboxAdditionalPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            // The policy text can hold HTML links, so a movement method is set and underlines are
            // removed through stripUnderlines.
            stripUnderlines(checkboxAdditionalPolicy);
        }else{
            checkboxAdditionalPolicy.setVisibility(View.GONE);
        }
        if(staticPagesResponse!=null && staticPagesResponse.isOptin_text_show()
                && !StringUtils.isBlank(staticPagesResponse.getEmail_optin_text())){
            checkboxEmailOption.setVisibility(View.VISIBLE);
            checkboxEmailOption.setText(staticPagesResponse.getEmail_optin_text());
        }else{
            checkboxEmailOption.setVisibility(View.GONE);
        }
		// Checks only the two show flags, not whether their texts are blank.
		if(staticPagesResponse!=null && !staticPagesResponse.isAdditional_policy_show()
				&& staticPagesResponse.isOptin_text_show()){
			marginView.setVisibility(View.VISIBLE);
		}else{
			marginView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reinstalls the custom action bar on every resume, so it is restored when returning from
		// a link opened in another screen.
		showCustomActionBar();
	}

    @Override
    public void onStart(){
        super.onStart();
        // Paired with unregisterListener in onStop, so the listener is registered only while the
        // fragment is started.
        AppDelegate.getAPIClient().registerListener(mApiListaner);
    }

	@Override
	protected void onUpdateUI() {
		MainUser user = AppDelegate.getUserManager().getUser();
		if (user == null) {
			return;
		} else {
            if (!StringUtils.isBlank(user.getFirstName())) {
				mFirstNameText.setText(user.getFirstName());
            }
			if (!StringUtils.isBlank(user.getLastName())) {
			mLastNameText.setText(user.getLastName());
			}
			if (!StringUtils.isBlank(user.getBirthDate())) {
				// The picker gets both a display-formatted date and a separately formatted value;
				// the latter is what getRequestDatePickerValve returns when the request is built.
				mBirthDateText.setDatePickerValue(DateUtils.displayFormatBirthDateOnTimeStamp(user.getBirthDate()),DateUtils.formatBirthDate(user.getBirthDate()));
			}
			if (!StringUtils.isBlank(user.getGender())) {
				mGenderText.setDatePickerValue(AppUtils.getLocalizedGenderName(getLifecycleActivity(),user));
			}
		}
		metRegisterLocation.setText(user.getLocation());
		// Example: fbid "123" and username "123" leave the field empty so the user picks a real
		// username.
		if(!fbid.equals(user.getUsername()) && user.isAppleProfileCompleted()){
			mUsernameText.setText(user.getUsername());
		}
        boolean isAppleEmail=false;
        // The apple_id comparison runs only when that preference key exists; otherwise
        // isAppleEmail stays false.
        if(ObvomexPrefs.getAppPrefs(getLifecycleActivity()).contains("apple_id")){
            isAppleEmail = user.getEmail().contains(ObvomexPrefs.getAppPrefs(getContext()).getValueByKey("apple_id",""));
        }
		if((StringUtils.isBlank(fbid) || !user.getEmail().contains(fbid)) && !isAppleEmail){
			mEmailText.setText(user.getEmail());
		}
	}

	@Override
	public void onClick(View v) {
		// Save goes through the validation pass in updateUserWithCheckforBirthdate, the info icon
		// shows the password rule text in a dialog, and the toolbar back button asks the activity
		// to delete the user after confirmation.
		switch (v.getId()) {
		case R.id.btnsave_continue:
			updateUserWithCheckforBirthdate();
			break;
        case R.id.password_policy_buttton:
                showWarningDialogFacebook(getString(R.string.error_message_invalid_password_regx));
			break;
		case R.id.toolbar_btn_back:
			mActivity.deleteUserWithConfermationPopup();
			break;
		}
		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// IME_NULL covers an Enter key press and IME_ACTION_DONE the keyboard's Done action; both
		// call attemptUpdateUser directly, without the pre-validation pass that the save button
		// runs.
		if (actionId == EditorInfo.IME_NULL
				|| actionId == EditorInfo.IME_ACTION_DONE) {
			attemptUpdateUser();
			return true;
		}
		return false;
	}

    @Override
    public void onStop(){
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
    }
	
	@Override
	public void onDestroyView() {
        super.onDestroyView();
        // Releases the place API held by the adapter created in onCreateView.
        mPlaceAutoCompleteAdapter.disposePlaceApi();
    }
	

	/**
	 * Fetches the advertising ID asynchronously and continues in requestAttemptUpdateuser from
	 * either callback, passing null on error so the request is still sent without an ad ID.
	 */
	private void attemptUpdateUser() {

        GCMUtils.GetAdvirtisingIDListener getAdvirtisingIDListener = new GCMUtils.GetAdvirtisingIDListener() {
            @Override
            public void onAdvirtisingIDReceived(String id) {
				requestAttemptUpdateuser(id);
            }

            @Override
            public void onAdvirtisingIDError(Exception ex) {
				requestAttemptUpdateuser(null);
            }
        };
		GCMUtils.GetAdvertisingIDTask getAdId =
				new GCMUtils.GetAdvertisingIDTask(getLifecycleActivity(),getAdvirtisingIDListener);
		getAdId.execute();
	}

	/**
	 * Builds and sends the real update request. The builder setters that take a Context may throw
	 * ErrorFilling, which aborts the build before anything is sent; the error is then shown and
	 * any progress dialog dismissed. On success the request is queued under TAG_ADD_NEW_USER, a
	 * progress dialog opens, and the keyboard is hidden.
	 */
	private void requestAttemptUpdateuser(String mAdId) {
		try {
			MainUser user = AppDelegate.getUserManager().getUser();
			RequestBuilder.UserBuilder builder = RequestBuilder.getUserBuilder();
			// Targets the stored user's id, so the existing account is updated rather than a new
			// one created.
			builder.setPathIds(user.getId());
            // Required names go through the Context-taking setters, which can raise ErrorFilling;
            // otherwise the optional setters are used.
            if (AppUtils.isFirstNameAndLastNameRequired()) {
                builder.setFirstName(getContext(), mFirstNameText.getText().toString());
                builder.setLastName(getContext(), mLastNameText.getText().toString());
            }else{
                builder.setFirstNameAsOptional(mFirstNameText.getText().toString());
                builder.setLastNameAsOptional(mLastNameText.getText().toString());
            }
			builder.setUsername(getContext(), mUsernameText.getText());
			builder.setEmail(getContext(), mEmailText.getText());
			builder.setPassword(getContext(), mPasswordText.getText());

			// Consent values are sent as the strings "true" or "false", and only for checkboxes
			// that were shown.
			if(staticPagesResponse!=null && staticPagesResponse.isAdditional_policy_show())
				builder.setAdditionalPolicyCheck(isAdditionalChecked+"");
			if(staticPagesResponse!=null && staticPagesResponse.isOptin_text_show())
				builder.setEmailOptinCheck(isEmailOptinChecked+"");

            // Birth date, gender and location are added only when the feature is enabled and a
            // value was entered; gender is converted from its displayed label through
            // AppUtils.getGenderName.
            if (AppUtils.isUserDOBEnable() && !StringUtils.isBlank(mBirthDateText.getRequestDatePickerValve())){
                builder.setBirthdate( mBirthDateText.getRequestDatePickerValve(),getLifecycleActivity());
            }
            if (AppUtils.isUserGenderEnable() && !StringUtils.isBlank(mGenderText.getDatePickerValve())){
                builder.setGender(getContext(), AppUtils.getGenderName(getLifecycleActivity(),mGenderText.getDatePickerValve()));
            }
			if (AppUtils.isUserLocationEnable() && metRegisterLocation.getText() != null && !StringUtils
					.isBlank(metRegisterLocation.getText().toString())) {
				builder.setLocation(getContext(), metRegisterLocation.getText().toString());
			}
            if(!StringUtils.isBlank(mAdId)){
                builder.setAdId(mAdId);
            }
			// Keeps the stored bio so the update does not clear it.
			if(!StringUtils.isBlank(user.getBio())){
				builder.setBio(getContext(),user.getBio());
			}
			builder.setTimeZone(AppUtils.getTimeZone());
			builder.setValidateRegfield("true");
            // Dynamic field values are sent only when the layout has children and the manager
            // returns a non-empty JSON object; getFilledValues also receives the builder.
            if (LayDynamicField != null &&  LayDynamicField.getChildCount() > 0 ) {
                JSONObject ProfileFields = dynamicProfileFieldManager.getFilledValues(LayDynamicField,builder);
                if(ProfileFields != null && ProfileFields.length() > 0)
                {
					builder.setDynamicFieldValues(ProfileFields);
                }
            }


			AppDelegate.getAPIClient().request(RequestType.UpdateUser, builder.build(), TAG_ADD_NEW_USER);
            showProgressDialogFacebook(R.string.dialog_msg_wait);

			KeyBoard.hide(getLifecycleActivity());

		} catch (ErrorFilling e) {
			showErrorMessageRegister(e);
			dismissProgressDialogFacebook();
		}
	}
	/**
	 * Shows one message in a dialog. The first error equal to the fill-all-mandatory-fields text
	 * or starting with "Please provide at least" wins; otherwise the first error is used. Example:
	 * errors ["Email invalid", "Please provide at least 3 characters"] show the second. An empty
	 * list shows nothing.
	 */
	public final void showErrorMessageRegister(ErrorFilling e) {

		if (e.getErrors().size() > 0) {
            boolean showDefaultMessage=true;
            for(InvalidData data: e.getErrors()){
                if(data.getMessage().equals(getApplicationContext().getResources().getString(R.string.error_message_fill_all_mendatory_fields))
                ||data.getMessage().startsWith("Please provide at least")){
                    showWarningDialogFacebook(data.getMessage());
                    showDefaultMessage=false;
                    break;
                }
            }
            if(showDefaultMessage) {
				showWarningDialogFacebook(e.getErrors().get(0).getMessage());
            }

		}
	}
	/**
	 * Joins all error messages into one dialog, each followed by "\r" with "\n\n" between them;
	 * two errors "A" and "B" give "A\r\n\nB\r". Nothing is shown for an empty list.
	 */
	public final void showErrorMessage(ErrorFilling e) {
		if (e.getErrors().size() > 0) {
			StringBuilder message = new StringBuilder();
			int i = 0;
			for (InvalidData data : e.getErrors()) {
				message.append(data.getMessage());
				message.append("\r");
				if (i != e.getErrors().size() - 1) {
					message.append("\n\n");
				}
				i++;
			}

			showWarningDialogFacebook(message.toString());
		}
	}
	/**
	 * runOnUiThread runs the block at once on the main thread or posts it there, so this can be
	 * called from callbacks on other threads; the dialog has the client-name title and a single OK
	 * button.
	 */
	public void showWarningDialogFacebook(final String message) {
		getLifecycleActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name),
						message, "ButtonDialogFragment");
				builder.addButton("ok", getString(R.string.button_ok));
				builder.showDialog(getLifecycleActivity());
			}
		});

	}
	/**
	 * Shows progress dialog with the localized string provided
	 * 
	 * @param resId
	 *            String resource identifier
	 */
	public final synchronized void showProgressDialogFacebook(int resId) {
		// Synchronized so two callers cannot both create a dialog; an existing one just updates
		// its message.
		if (mProgressDialogFragment == null) {
			mProgressDialogFragment = ProgressDialogFragment.show(getLifecycleActivity(), resId);
		} else {
			mProgressDialogFragment.showUpdate(resId);
		}
	}

	/**
	 * Dismiss any progress dialog spawned from this activity
	 */
	public final synchronized void dismissProgressDialogFacebook() {
		if (mProgressDialogFragment != null) {
			// The reference is cleared only when attemptDismiss returns true, so a dismiss that
			// does not go through leaves the dialog for a later call.
			if (mProgressDialogFragment.attemptDismiss()) {
				mProgressDialogFragment = null;
			}
		}
	}

	/**
	 * Subscribes to TAG_ADD_NEW_USER and "profile"; UpdateUser responses are cast to MainUser and
	 * passed to receiveUser, and any other request type only dismisses the progress dialog.
	 */
	private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
		@Override
		protected void init() {
			addSubscription(TAG_ADD_NEW_USER);
			addSubscription("profile");
		}

		@Override
		protected void onAPIResult(String tag, Response response) {
			RequestType requestType = response.getRequestType();
			switch (requestType) {
			case UpdateUser:
				receiveUser((MainUser) response);
				break;
			default:
				dismissProgressDialogFacebook();
			}
		}

	};
	/**
	 * On success, stores the returned user, records login and registration analytics, sets the
	 * new-user and navigation preferences, schedules the new-user broadcast, then leaves the
	 * screen. On failure, a 422 response is parsed for username or email conflicts and anything
	 * else shows a general error.
	 */
	protected void receiveUser(MainUser user) {
		if (user.isSuccess()) {
			boolean wasGuestUser = false;
			// Guest status must be read before setMainUser below replaces the session user; read
			// afterwards it would reflect the new user.
			if(AppSession.getInstance().getMainUser()!=null){
				wasGuestUser = AppSession.getInstance().getMainUser().isGuest();
			}
			AppDelegate.getInstance().invalidateCurrentUser();
			HashMap<String, Object> hashPeopleProperties = UserManager.getUserProfileProperty(user);
			AppDelegate.getInstance().getAnalyticsProvider().onUserLogin(hashPeopleProperties);
			AppDelegate.getInstance().getAnalyticsProvider()
					.recordEvent("Signed in");
			AppDelegate.getUserManager().setUser(user);
			AppSession.getInstance().setMainUser(user);
			AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SIGNUP_CATEGORY, GoogleAnalyticsProvider.SIGNUP_ACTION, GoogleAnalyticsProvider.SIGNUP_LABEL_EMAIL);
			if(wasGuestUser){
				// getMainUser now returns the user from the response, so the guest UUID sent is
				// the one the server returned.
				TammAnalyticsManager.callNewTammAnalytics(
						"user","Registration",
						true,null,false,null,null,
						AppSession.getInstance().getMainUser().getGuest_uuid(),null,null);

			}else{
				TammAnalyticsManager.callNewTammAnalytics(
						"user","Registration",
						false,null,false,null,null,
						null,null,null);

			}
			SharedPref.getInstance(getContext()).setProfileUpdate(true);

			AppDelegate.getInstance().setThisAsNewUser(true);

			// The new-user broadcast is sent 1.5 s later through mHandler. The runnable uses the
			// application context, so it does not depend on the activity when it runs.
			mHandler.postDelayed(boradcastNewUser, 1500);
			SharedPref.getInstance(getLifecycleActivity()).setReferrralProgramLaunched(false);
			SharedPref.getInstance(getLifecycleActivity()).setFromLogin(true);

			// A non-blank fbid means this registration came with a Facebook id, so the account is
			// marked connected.
			if(!StringUtils.isBlank(fbid)){
				AppDelegate.getUserManager().setFacebookConnected(true);
			}


			List<Community> remainingCommunities = AppSession.getInstance().getMainUser()
					.getCommunitySubscriptions();

			// In the umbrella build, a user with no community subscriptions (null or empty) is
			// sent to community browsing in a fresh task, and this activity finishes.
			if (Constants.IS_UMBRELLA_APP && (remainingCommunities == null || remainingCommunities.size() == 0)) {
				Intent intent = new Intent(getLifecycleActivity(), BrowseCommunitiesActivity.class);
				intent.putExtra("browse_community_show_done", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				getLifecycleActivity().finish();
			}else{
				// When this activity is the task root, AppLauncherActivity is started first so
				// finishing does not leave the task empty.
				if (getLifecycleActivity().isTaskRoot()) {
					startActivity(new Intent(getLifecycleActivity(), AppLauncherActivity.class));
				}
				if (AppDelegate.getInstance().isNewUser()) {
					getLifecycleActivity().setResult(Activity.RESULT_OK);
				}
				dismissProgressDialogFacebook();
				getLifecycleActivity().finish();
			}
		} else {
			dismissProgressDialogFacebook();
			// For 422 the error message is parsed as JSON. A missing "username" object makes
			// getJSONObject throw, so the inner catch checks "email" instead; if that is also
			// missing, the outer catch falls through to the general error. Example:
			// {"email":{"name":"ValidatorError"}} shows the email-exists warning.
			if (user.getRestError().getErrorCode() == 422) {
				try {
					JSONObject errorObj = new JSONObject(user.getRestError()
							.getErrorMsg());
					try {
					JSONObject usrname=errorObj.getJSONObject("username");
					String errOn = usrname.getString("name");
					// A username object whose name is not "ValidatorError" skips the email check
					// and ends in the general error below.
					if (errOn.equals("ValidatorError")) {

						showWarningDialogFacebook(getResources()
								.getString(
										R.string.warning_msg_user_user_exists_error));
						return;
					}

					} catch (JSONException e){
						JSONObject useremail=errorObj.getJSONObject("email");
						String errOn = useremail.getString("name");
						if (errOn.equals("ValidatorError")) {

							showWarningDialogFacebook(getResources()
									.getString(
											R.string.warning_msg_user_email_exists_error));
							return;
						}

					}
				} catch (JSONException jno) {
				}

				showWarningDialogFacebook(getResources().getString(
						R.string.warning_msg_user_general_error));

			} else {
				showWarningDialogFacebook(getResources().getString(
						R.string.warning_msg_user_general_error));
			}
		}

	}
	
	/**
	 * Renames the account through RestContext and, on success, repeats the post-registration steps
	 * of receiveUser without storing a new user or sending analytics, and always marks the account
	 * Facebook-connected. On failure it only dismisses the progress dialog.
	 */
	private void updateUserName(String POIID,final String accountName) {
		RestContext.updateUserNamePOIAsync(POIID, accountName, new OnResultListener<Response>() {
			@Override
			public void onResult(Response response) {
				dismissProgressDialogFacebook();
				if (!response.isSuccess()) {
					return;
				}else{
					SharedPref.getInstance(getContext()).setProfileUpdate(true);

					AppDelegate.getInstance().setThisAsNewUser(true);
					mHandler.postDelayed(boradcastNewUser, 1500);

					SharedPref.getInstance(getLifecycleActivity()).setReferrralProgramLaunched(false);
					SharedPref.getInstance(getLifecycleActivity()).setFromLogin(true);

					AppDelegate.getUserManager().setFacebookConnected(true);

					List<Community> remainingCommunities = AppSession.getInstance().getMainUser()
							.getCommunitySubscriptions();

					if (Constants.IS_UMBRELLA_APP && (remainingCommunities == null || remainingCommunities.size() == 0)) {
						Intent intent = new Intent(getLifecycleActivity(), BrowseCommunitiesActivity.class);
						intent.putExtra("browse_community_show_done", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						getLifecycleActivity().finish();
					} else {
						if (getLifecycleActivity().isTaskRoot()) {
							Intent i=new Intent(getLifecycleActivity(),AppLauncherActivity.class);
							startActivity(i);
						}
						if (AppDelegate.getInstance().isNewUser()) {
							getLifecycleActivity().setResult(Activity.RESULT_OK);
						}

						getLifecycleActivity().finish();
					}
				}
				
			}

		});
	}

    /**
     * Asks the user to add a birth date; "enter" triggers no action, while "continue" sends the
     * update without one through attemptUpdateUser.
     */
    public void showAlertForBirthdate() {

            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name),
                    getString(R.string.warning_msg_birthdate_validation_maroon), "ButtonDialogFragment");
            builder.addButton("enter", getString(R.string.button_birthdate_validation_msg_enter));
            builder.addButton("continue", getString(R.string.button_birthdate_validation_msg_conti));
            builder.setListener(new IDialogListener() {
                @Override
                public void onDialogAction(String dialogTag, String actionTag) {
                    switch (actionTag) {
                        case "enter":
                            // Do nothing.
                            break;
                        case "continue":
                            attemptUpdateUser();
                            break;
                    }
                }
            });
            builder.showDialog(getLifecycleActivity());
    }
    /**
     * Dry-run validation: a throwaway builder receives only the mandatory fields, and build() is
     * called to raise ErrorFilling without sending anything, so missing required input is reported
     * first. It then chooses a path: the birth-date prompt in the MAROON5 build when the date is
     * blank, else the optional-field prompt when any optional field is blank and messages are
     * enabled, else attemptUpdateUser.
     */
    private void updateUserWithCheckforBirthdate() {
        try {
            RequestBuilder.UserBuilder builder = RequestBuilder.getUserBuilder();
            builder.setUsername(getContext(), mUsernameText.getText().toString());
            builder.setPassword(getContext(), mPasswordText.getText().toString());
            builder.setEmail(getContext(), mEmailText.getText().toString());

            if (AppUtils.isFirstNameAndLastNameRequired()) {
                builder.setFirstName(getContext(), mFirstNameText.getText().toString());
                builder.setLastName(getContext(), mLastNameText.getText().toString());
            }
            if (AppUtils.isUserLocationEnable() && AppUtils.isUserLocationMandatory()){
                builder.setLocation(getContext(),metRegisterLocation.getText().toString().toLowerCase());
            }
            // A mandatory birth date is always passed so a blank one fails validation; an optional
            // one is checked only when entered.
            if (AppUtils.isUserDOBEnable() && AppUtils.isUserDOBMandatory()){
                builder.setBirthdate( mBirthDateText.getRequestDatePickerValve().toLowerCase(),getLifecycleActivity());
            }else if(AppUtils.isUserDOBEnable() && !StringUtils.isBlank(mBirthDateText.getRequestDatePickerValve())){
                builder.setBirthdate( mBirthDateText.getRequestDatePickerValve().toLowerCase(),getLifecycleActivity());
            }
            // Here the lowercased display label is validated, whereas the real request converts it
            // with getGenderName.
            if (AppUtils.isUserGenderEnable() && AppUtils.isUserGenederMandatory()){
                builder.setGender(getContext(), mGenderText.getDatePickerValve().toLowerCase());
            }
            if (LayDynamicField != null &&  LayDynamicField.getChildCount() > 0 ) {
                JSONObject ProfileFields = dynamicProfileFieldManager.getFilledValues(LayDynamicField,builder);
                if(ProfileFields != null && ProfileFields.length() > 0)
                {
                    builder.setDynamicFieldValues(ProfileFields);
                }
            }

            builder.build();
        }catch (ErrorFilling e){
            showErrorMessageRegister(e);
            return;
        }
            // Flags for blank optional location, birth date and gender; the dialog appears when
            // getNoOfBlankFields counts at least one.
            boolean[] nonMandatoryData = AppUtils.isShowMessageForNonMandatoryFields(metRegisterLocation.getText().toString().toLowerCase(),
                    mBirthDateText.getRequestDatePickerValve().toLowerCase(),mGenderText.getDatePickerValve());

            if(Constants.IS_MAROON5_ENABLE &&  AppUtils.isUserDOBEnable() && StringUtils.isBlank(mBirthDateText.getRequestDatePickerValve())){
                showAlertForBirthdate();
            }else if (AppUtils.isShowMessage() && AppUtils.getNoOfBlankFields(nonMandatoryData)>0) {
                showAlertForNonMandatoryFields(nonMandatoryData);
            } else {
                attemptUpdateUser();
            }

    }
    /**
     * Same two-button prompt as showAlertForBirthdate, with the message built from the blank-field
     * flags; only "continue" leads to attemptUpdateUser.
     */
    public void showAlertForNonMandatoryFields(boolean[] nonMandatoryData) {
            ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name),
                    AppUtils.getErrorMessageForNonMandatoryFields(getLifecycleActivity(),nonMandatoryData), "ButtonDialogFragment");
            builder.addButton("enter", getString(R.string.button_birthdate_validation_msg_enter));
            builder.addButton("continue", getString(R.string.button_birthdate_validation_msg_conti));
            builder.setListener(new IDialogListener() {
                @Override
                public void onDialogAction(String dialogTag, String actionTag) {
                    switch (actionTag) {
                        case "enter":
                            // Do nothing.
                            break;
                        case "continue":
                            attemptUpdateUser();
                            break;
                    }
                }
            });
            builder.showDialog(getLifecycleActivity());
        }

    /**
     * One shared Runnable posted by both receiveUser and updateUserName; LocalBroadcastManager
     * delivers the intent only to receivers inside this app process.
     */
    private final Runnable boradcastNewUser = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent("com.obvomex.Obvomex.newUserRegistered");
			LocalBroadcastManager.getInstance(AppDelegate.getInstance().getContext()).sendBroadcast(intent);
		}
	};

	@Override
	protected String getTitle() {
		// No title here; showCustomActionBar supplies the toolbar content and sets an empty title.
		return null;
	}

	/**
	 * Inflates the toolbar view with no parent and wires its back button to this fragment's
	 * onClick. setContentInsetsAbsolute(0, 0) removes the toolbar's default start inset so the
	 * custom view spans its full width. getParent returns the Toolbar only after setCustomView has
	 * attached the view, so that order must be kept.
	 */
	private void showCustomActionBar() {
		View customActionBarMyActivity = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout
				.custom_action_bar_profile_complition, null);
		View toolbarBtnBack = customActionBarMyActivity.findViewById(R.id.toolbar_btn_back);
		toolbarBtnBack.setOnClickListener(this);
        ActionBarUtils.setCustomView(mActivity,customActionBarMyActivity);
		ActionBarUtils.setDisplayShowCustomEnabled(mActivity,true);
		((Toolbar) customActionBarMyActivity.getParent()).setContentInsetsAbsolute(0, 0);
		ActionBarUtils.setTitle(mActivity,"");
        AppUtils.setTextColorOnToggle(getContext(),toolbarBtnBack);
        AppUtils.setTextColorOnToggle(getContext(), customActionBarMyActivity.findViewById(R.id.profileTitletext));
        AppUtils.changeHeaderBackgroundFromApi(mActivity);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView== checkboxAdditionalPolicy){
			isAdditionalChecked = isChecked;
		}else if(buttonView== checkboxEmailOption){
			isEmailOptinChecked = isChecked;
		}
		if(staticPagesResponse!=null
				&& staticPagesResponse.isAdditional_policy_required() && staticPagesResponse.isOptin_text_required()){
			if(isAdditionalChecked && isEmailOptinChecked){
				layRegister.setAlpha(1f);
				layRegister.setClickable(true);
			}else{
				layRegister.setAlpha(0.5f);
				layRegister.setClickable(false);
			}
		}else if(staticPagesResponse!=null
				&& staticPagesResponse.isAdditional_policy_required()){
			if(isAdditionalChecked ){
				layRegister.setAlpha(1f);
				layRegister.setClickable(true);
			}else{
				layRegister.setAlpha(0.5f);
				layRegister.setClickable(false);
			}
		}else if(staticPagesResponse!=null && staticPagesResponse.isOptin_text_required()){
			if( isEmailOptinChecked){
				layRegister.setAlpha(1f);
				layRegister.setClickable(true);
			}else{
				layRegister.setAlpha(0.5f);
				layRegister.setClickable(false);
			}
		}
	}


}
