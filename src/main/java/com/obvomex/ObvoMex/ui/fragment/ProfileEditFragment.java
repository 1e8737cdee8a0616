/*
 * Lets the signed-in user edit and save their profile. onUpdateUI fills the form from the user
 * manager's MainUser. The save button or the bio field's Done action fetches an advertising id and
 * builds an UpdateUser request with RequestBuilder.UserBuilder. The API listener, registered
 * between onStart and onStop, passes the result to receiveUser, which stores the user and then
 * pops the screen, renames the user, shows an email notice or reports server errors. Country and
 * state dropdowns come from a raw JSON resource parsed in onCreate into hashMapCountryState, which
 * onViewCreated and the country selection callback read. mOldUserName, mOldEmailAddress,
 * user_gender and genderChangePending carry values from loading and saving over to result
 * handling.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.CompoundButtonCompat;

import com.facebook.login.LoginManager;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.gson.reflect.TypeToken;
import com.hbb20.CountryCodePicker;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.DynamicProfileFieldManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.CountryObject;
import com.obvomex.ObvoMex.audioplayer.MusicBar;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;
import com.obvomex.ObvoMex.ui.adapter.PlaceAutocompleteAdapter;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CustomGoogleAPIClient;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GCMUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ThemeUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.permissionhelper.helper.PermissionHelper;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the save and password-policy buttons, the checked-change listener
 * for the auto-location box, the editor-action listener for the bio field and the selection
 * listener for the country dropdown.
 */
public class ProfileEditFragment extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        TextView.OnEditorActionListener, MultipleSelectedDropDownListLable.SingleObjectSelectionListener {
    public static final String TAG = "ProfileEditFragment";
    /**
     * Static, so a single list is shared across instances. onUpdateUI passes it to the dynamic
     * field manager right after setUI builds the fields.
     */
    public static List<String> readOnlyKeys;
    /**
     * The listener subscribes to this tag in its init, and requestAttemptUpdateuser sends the
     * UpdateUser request under it, so both uses must keep the same value.
     */
    public static final String TAG_ADD_NEW_USER = "edit_user_form";
    private EditText mPasswordText, mEmailText;
    private EditText mFirstNameText, mLastNameText, mUsernameText, mBioText;
    private ImageView password_info_icon;
    private CheckBox auto_update_location;
    private MultipleSelectedDropDownListLable mGenderText, mBirthDateText;
    private CountryCodePicker countryCodePicker = null;
    private View countryCodeLine;
    /**
     * Both are read from the user manager in onCreateView, before any edit. receiveUser compares
     * the saved username with mOldUserName to decide whether updateUserName runs.
     * checkForEmailUpdationAndShowAlert compares the saved email with mOldEmailAddress. Both
     * comparisons ignore case.
     */
    private String mOldUserName, mOldEmailAddress;
    private LinearLayout birthGenderLayout;
    private TextView textViewExposeInfoUserName,
            textViewExposeInfoName,
            textViewExposeInfoLocation;
    private AutoCompleteTextView metRegisterLocation;
    private PlaceAutocompleteAdapter mPlaceAutoCompleteAdapter;
    private MultipleSelectedDropDownListLable btCountry;
    private MultipleSelectedDropDownListLable btState;
    private EditText ccpPhoneNumber;
    private EditText etCity;
    private EditText etAddress;
    private EditText etZip;
    /**
     * Maps each parsed country item to its state list. The code treats a null and an empty state
     * list alike and shows an "N/A" state for either. Lookups rely on DropDownItem equality, and
     * the keys are the same objects placed in the country dropdown.
     */
    private HashMap<DropDownItem, List<DropDownItem>> hashMapCountryState;
    /**
     * True from the tooltip's display callback until its hide callback or a second tap on the info
     * button. It decides whether that tap shows the tooltip or closes it.
     */
    private boolean isToopTipVisible = false;
    /**
     * Kept so that the second tap on the info button can close the tooltip built by the first.
     */
    private ViewTooltip.TooltipView tooltipView;
    /**
     * Returned by the root view's touch listener. While it is true, touches reaching the root view
     * are consumed, so the root does not scroll under the open tooltip.
     */
    private boolean isBlockedScrollView = false;
    /**
     * Written only in onCheckedChanged, including the reentrant calls that its own setChecked
     * calls cause. It is sent as the auto-update-location flag in the save request.
     */
    private boolean isUpdateAutoLocationEnabled = false;
    private LinearLayout dynamicFieldLayout;
    private DynamicProfileFieldManager dynamicProfileFieldManager;
    /**
     * Localized gender name loaded in onUpdateUI, or null when the user has no gender. The save
     * step compares the dropdown's displayed value with it to detect a gender change.
     */
    private String user_gender = null;
    /**
     * Set by the save step when the chosen gender differs from user_gender; acted on in
     * receiveUser once the server confirms the save.
     */
    private boolean genderChangePending = false;
    /**
     * Subscribes to the edit-form tag and "profile". receiveUser closes the progress dialog
     * itself, either at once or after the username update.
     */
    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(TAG_ADD_NEW_USER);
            addSubscription("profile");
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            // The response's request type picks the handler, not the tag. A result of any other
            // type on either subscribed tag only closes the progress dialog.
            RequestType rt = response.getRequestType();
            switch (rt) {
                case UpdateUser:
                    receiveUser((MainUser) response);
                    break;

                default:
                    dismissProgressDialog();
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before the view exists, because setupCountryStateData in onViewCreated and
        // the country selection callback both read the map.
        initCountryStateData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up, tinted and wired here. Their values from the user are filled in
        // later by onUpdateUI.
        View view = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        mFirstNameText = (EditText) view.findViewById(R.id.user_firstname);
        // The color filter tints the field's background drawable with the CMS primary color.
        // SRC_ATOP keeps the drawable's shape and swaps its color.
        mFirstNameText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        textViewExposeInfoUserName = (TextView) view.findViewById(R.id.username_expose_lable);
        textViewExposeInfoName = (TextView) view.findViewById(R.id.firstname_expose_lable);
        textViewExposeInfoLocation = (TextView) view.findViewById(R.id.location_expose_lable);
        mLastNameText = (EditText) view.findViewById(R.id.user_lastname);
        mLastNameText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        mUsernameText = (EditText) view.findViewById(R.id.user_username);
        mUsernameText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        mPasswordText = (EditText) view.findViewById(R.id.user_password);
        mPasswordText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        mPasswordText.setTypeface(Typeface.DEFAULT);
        password_info_icon = (ImageView) view.findViewById(R.id.password_policy_buttton);
        password_info_icon.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
        password_info_icon.setOnClickListener(this);

        auto_update_location = (CheckBox) view.findViewById(R.id.auto_update_location);
        // The listener is attached now. A later setChecked from onUpdateUI therefore runs
        // onCheckedChanged whenever it changes the box's state, and checking the box starts a
        // location lookup.
        auto_update_location.setOnCheckedChangeListener(this);
        CompoundButtonCompat.setButtonTintList(auto_update_location,
                AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()),
                        getContext().getResources().getColor(android.R.color.darker_gray)));

        AppCompatImageView infoBtn = view.findViewById(R.id.infoBtn);
        // Added to disable the scroll view when The TooltMessage is being shown.
        ((View) view.findViewById(R.id.root_view)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch before the root's own handling, so a drag
                // cannot scroll it while the tooltip is open. Returning false lets normal handling
                // go on.
                return isBlockedScrollView;
            }
        });
        // Added to show the TooltipMessage on Clicking of infoBtn.
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                {
                    // The first tap builds and shows the tooltip. The flags are set in the display
                    // callback rather than here, so they stay false until the tooltip has actually
                    // been displayed.
                    if (!isToopTipVisible) {
                        // The popup body is inflated against the container without attaching it,
                        // and ViewTooltip then takes it as its custom view.
                        View customView = LayoutInflater.from(getContext()).inflate(R.layout.auto_update_location_popup, container, false);
                        // autoHide(false, ...) keeps the tooltip up until it is closed.
                        // clickToHide(true) lets a tap on it close it, which runs the hide
                        // callback and clears both flags.
                        tooltipView =
                                ViewTooltip.on(infoBtn)
                                        .autoHide(false, 1000)
                                        .corner(6)
                                        .customView(customView)
                                        .position(ViewTooltip.Position.BOTTOM)
                                        .align(ViewTooltip.ALIGN.END)
                                        .textSize(TypedValue.COMPLEX_UNIT_DIP, 12)
                                        .clickToHide(true)
                                        .distanceWithView(10)
                                        .shadowColor(Color.parseColor("#b4b6ba"))
                                        .textColor(Color.BLACK)
                                        .textTypeFace(Typeface.createFromAsset(getBaseActivity().getAssets(), "font/Roboto-Regular.ttf"))
                                        .border(Color.parseColor("#266c1884"), 1f)
                                        .color(Color.WHITE)
                                        .withShadow(true)
                                        .onDisplay(new ViewTooltip.ListenerDisplay() {
                                            @Override
                                            public void onDisplay(View view) {
                                                isToopTipVisible = true;
                                                isBlockedScrollView = true;
                                            }
                                        })
                                        .onHide(new ViewTooltip.ListenerHide() {
                                            @Override
                                            public void onHide(View view) {
                                                isToopTipVisible = false;
                                                isBlockedScrollView = false;
                                            }
                                        })
                                        .show();
                        customView.setNestedScrollingEnabled(false);
                    } else {
                        isToopTipVisible = false;
                        tooltipView.closeNow();
                        isBlockedScrollView = false;
                    }


                }
            }
        });
        // Both exposure labels are shown, and their texts trade places. With names required, the
        // name is marked public and the username private; otherwise it is the reverse.
        textViewExposeInfoName.setVisibility(View.VISIBLE);
        textViewExposeInfoUserName.setVisibility(View.VISIBLE);

        if (AppUtils.isFirstNameAndLastNameRequired()) {
            textViewExposeInfoName.setText(R.string.first_last_name_public);
            textViewExposeInfoUserName.setText(R.string.user_name_private);
        } else {
            textViewExposeInfoName.setText(R.string.first_last_name_private);
            textViewExposeInfoUserName.setText(R.string.user_name_public);
        }
        // With strong passwords active, the policy icon becomes visible and the password field's
        // right padding grows to a dimension resource while its other paddings stay. Tapping the
        // icon shows the policy text through onClick.
        if (AppUtils.isStrongPasswordActive()) {
            password_info_icon.setVisibility(View.VISIBLE);
            int rightPadding = getResources().getDimensionPixelSize(R.dimen.right_padding_password_field);
            mPasswordText.setPadding(mPasswordText.getPaddingLeft(),
                    mPasswordText.getPaddingTop(),
                    rightPadding,
                    mPasswordText.getPaddingBottom());
        }

        mEmailText = (EditText) view.findViewById(R.id.user_email);
        mEmailText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        birthGenderLayout = (LinearLayout) view.findViewById(R.id.birth_gender_layout);
        mBirthDateText = (MultipleSelectedDropDownListLable) view.findViewById(R.id.btnBirthdate);
        mGenderText = (MultipleSelectedDropDownListLable) view.findViewById(R.id.btnGender);
        mGenderText.setHintText(getString(R.string.hint_register_gender));
        mBirthDateText.setHintText(getString(R.string.hint_register_birthdate));
        // Required names get their hint passed through AppUtils.appendSuperScript, and optional
        // names keep the plain hint. This matches the required or optional name setters that
        // requestAttemptUpdateuser picks.
        if (AppUtils.isFirstNameAndLastNameRequired()) {
            mFirstNameText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_edit_profile_firstname)));
            mLastNameText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_edit_profile_lastname)));
        } else {
            mFirstNameText.setHint(getString(R.string.hint_edit_profile_firstname));
            mLastNameText.setHint(getString(R.string.hint_edit_profile_lastname));
        }

        metRegisterLocation = (AutoCompleteTextView) view.findViewById(R.id.etRegisterLocation);
        metRegisterLocation.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        AppUtils.changeEditTextCursor(getContext(), metRegisterLocation);
        mBioText = (EditText) view.findViewById(R.id.user_bio);
        mBioText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        AppUtils.changeEditTextCursor(getContext(), mBioText);
        mBioText.setOnEditorActionListener(this);
        btCountry = view.findViewById(R.id.bt_shipping_country);
        btState = view.findViewById(R.id.bt_shipping_state);
        etCity = view.findViewById(R.id.et_shipping_city);
        etAddress = view.findViewById(R.id.et_shipping_address);
        etZip = view.findViewById(R.id.et_shipping_zip);
        countryCodePicker = (CountryCodePicker) view.findViewById(R.id.ccp);
        // Choosing a different country code empties the phone field. The text watcher then
        // recomputes the length cap for the new country.
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                ccpPhoneNumber.setText("");
            }
        });
        // Supplies a fixed title for the picker's country dialog. The search-hint and no-result
        // texts return null.
        CountryCodePicker.CustomDialogTextProvider customDialogTextProvider = new CountryCodePicker.CustomDialogTextProvider() {
            @Override
            public String getCCPDialogTitle(CountryCodePicker.Language mDefaultParam, String mTitleWithCountryName) {
                return "Select a country code";
            }

            @Override
            public String getCCPDialogSearchHintText(CountryCodePicker.Language mDefaultParam, String mTitleWithCountryName) {
                return null;
            }

            @Override
            public String getCCPDialogNoResultACK(CountryCodePicker.Language mDefaultParam, String mTitleWithCountryName) {
                return null;
            }
        };
        countryCodePicker.setCustomDialogTextProvider(customDialogTextProvider);
        countryCodeLine = view.findViewById(R.id.countryCodeLine);
        ccpPhoneNumber = (EditText) view.findViewById(R.id.ccpPhoneNumber);
        // Registers the phone field with the picker. build.setMobileNumber later receives the
        // picker together with the field's text.
        countryCodePicker.registerCarrierNumberEditText(ccpPhoneNumber);


        // Caps the phone field's length so it fits the selected country's example number plus the
        // formatting characters already typed.
        ccpPhoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("####ca", "222");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Posted with zero delay, so the filter change runs after the current text-change
                // callbacks return rather than inside afterTextChanged.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {


                        // Counts digits by stripping every character outside 0-9.
                        int digits = s.toString().replaceAll("[^0-9]", "").length();
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(getLifecycleActivity());
                        Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.getExampleNumber(countryCodePicker.getSelectedCountryNameCode());
                        // The cap is the digit count of the country's example national number plus
                        // deltaLengthWithRegax, the number of non-digit characters now in the
                        // field. For a 10-digit example and the text "(201) 555-0123", 14
                        // characters minus 10 digits gives 4, so the limit becomes 14.
                        int length = String.valueOf(phoneNumberProto.getNationalNumber()).length();
                        int deltaLengthWithRegax = s.toString().length() - digits;
                        // setFilters replaces the field's whole filter array, so this length limit
                        // is the only filter left on the field.
                        ccpPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length + deltaLengthWithRegax)});
                    }
                }, 0);

            }
        });

        // The shipping block follows the client's show_profile_shipping setting.
        // requestAttemptUpdateuser sends the shipping values whether the block is shown or not.
        LinearLayout ll_shipping_layout = (LinearLayout) view.findViewById(R.id.ll_shipping_layout);
        ll_shipping_layout.setVisibility(AppSession.getInstance().getObvoMexClient().isShow_profile_shipping()
                ? View.VISIBLE : View.GONE);
        btCountry.setHintText(getString(R.string.hint_country));
        btState.setHintText(getString(R.string.hint_state));
        btCountry.setSingleValueLableFontType("font/Roboto-Regular.ttf");
        btState.setSingleValueLableFontType("font/Roboto-Regular.ttf");
        etCity.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        etAddress.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        etZip.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        ccpPhoneNumber.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        countryCodeLine.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        // Location, birth date and gender fields appear only when their AppUtils settings allow
        // them. requestAttemptUpdateuser checks the location and birth-date settings again before
        // sending those values.
        if (AppUtils.isUserLocationEnable()) {
            metRegisterLocation.setVisibility(View.VISIBLE);
            textViewExposeInfoLocation.setVisibility(View.VISIBLE);
        } else {
            metRegisterLocation.setVisibility(View.GONE);
            textViewExposeInfoLocation.setVisibility(View.GONE);
        }
        if (AppUtils.isUserDOBEnable()) {
            mBirthDateText.setVisibility(View.VISIBLE);
        } else {
            mBirthDateText.setVisibility(View.GONE);
        }
        if (AppUtils.isUserGenderEnable()) {
            mGenderText.setVisibility(View.VISIBLE);
        } else {
            mGenderText.setVisibility(View.GONE);
        }
        // A weight sum of 2 gives birth date and gender half the row each when both show. With one
        // or neither, the sum is 1, and a lone birth-date field has its margins set to zero.
        if (AppUtils.isUserGenderEnable() && AppUtils.isUserDOBEnable()) {
            birthGenderLayout.setWeightSum(2);
        } else {
            birthGenderLayout.setWeightSum(1);
            if (AppUtils.isUserDOBEnable()) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBirthDateText.getLayoutParams();

                params.setMargins(0, 0, 0, 0);
            }
        }
        // AppUtils.changeDrawableSolidColor recolors the save button's background drawable in
        // place before the button gets this fragment as its click listener.
        Drawable drawable = view.findViewById(R.id.user_profile_ok).getBackground();
        AppUtils.changeDrawableSolidColor(getContext(), drawable);
        view.findViewById(R.id.user_profile_ok).setOnClickListener(this);

        // Store this username.
        mOldUserName = AppDelegate.getUserManager().getUser().getUsername();
        // Read once per view creation, so a form rebuilt after a successful save compares against
        // the values that save stored.
        mOldEmailAddress = AppDelegate.getUserManager().getUser().getEmail();

        // Under this build constant, the password field shows a fixed grey placeholder and cannot
        // take focus or clicks. The placeholder is never sent, because requestAttemptUpdateuser
        // skips the password when this constant or the next one is set.
        if (Constants.IS_LINKIN_PARK_ENABLE) {
            mPasswordText.setText("12345678");
            mPasswordText.setTextColor(Color.parseColor("#999999"));
            mPasswordText.setFocusable(false);
            mPasswordText.setClickable(false);
            mPasswordText.setLongClickable(false);
        }
        // Under this constant, username, birth date and password are greyed and not focusable.
        // requestAttemptUpdateuser leaves all three out, and receiveUser treats a 401 under this
        // constant as an expired session.
        if (Constants.IS_MAROON5_ENABLE) {
            mUsernameText.setTextColor(Color.parseColor("#999999"));
            mUsernameText.setFocusable(false);
            mUsernameText.setClickable(false);
            mUsernameText.setLongClickable(false);
            mBirthDateText.setTextColor(Color.parseColor("#999999"));
            mBirthDateText.setFocusable(false);
            mBirthDateText.setClickable(false);
            mBirthDateText.setLongClickable(false);
            mPasswordText.setText("12345678");
            mPasswordText.setTextColor(Color.parseColor("#999999"));
            mPasswordText.setFocusable(false);
            mPasswordText.setClickable(false);
            mPasswordText.setLongClickable(false);
        }
        // DynamicProfileFieldManager fills this layout in onUpdateUI, and the save step reads it
        // back when the layout has children.
        dynamicFieldLayout = view.findViewById(R.id.dynamic_fields_layout);

        // Runs after the username, password, email and gender views have been assigned above, so
        // the null checks in checkIfCommunityIsMLBPAA find them set.
        if (Constants.IS_MLBPAA) {
            checkIfCommunityIsMLBPAA();
        }
        return view;
    }

    /**
     * Runs after onCreateView, so the dropdowns exist and the map from onCreate is ready for
     * setupCountryStateData. The autocomplete adapter made here is released in onDestroyView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupCountryStateData();
        mPlaceAutoCompleteAdapter = new PlaceAutocompleteAdapter(getLifecycleActivity(), android.R.layout.simple_list_item_1);
        metRegisterLocation.setAdapter(mPlaceAutoCompleteAdapter);
    }

    /**
     * Caps the phone field at the digit count of the selected country's example national number,
     * with no room left for formatting characters, unlike the text watcher's cap. A 10-digit
     * example gives a limit of 10.
     */
    private void setNumberLength() {

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(getLifecycleActivity());
        Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.getExampleNumber(countryCodePicker.getSelectedCountryNameCode());
        int length = String.valueOf(phoneNumberProto.getNationalNumber()).length();
        ccpPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * Fills the country dropdown in DropDownItem's natural order and preselects the user's saved
     * country and state by case-insensitive label match. If the saved country is blank or not in
     * the list, the state dropdown is left untouched.
     */
    private void setupCountryStateData() {

        // Copied out of the key set so it can be sorted, since HashMap key order is unspecified.
        List<DropDownItem> items = new ArrayList<>(hashMapCountryState.keySet());
        Collections.sort(items);
        btCountry.setAllTags(items, false);
        btCountry.setSingleObjectSelectionListener(this);

        MainUser user = AppSession.getInstance().getMainUser();
        List<DropDownItem> allStates = new ArrayList<>();
        if (!StringUtils.isBlank(user.getCountry())) {

            DropDownItem countryItem = getSelectedCountryObject(items, user.getCountry());
            if (countryItem != null) {

                countryItem.setSelected(true);
                btCountry.setSigleSelectionValue(countryItem);

                // Sorting reorders the list held in the map itself, so later country selections
                // see the same sorted order.
                allStates = hashMapCountryState.get(countryItem);
                if (allStates != null) {
                    Collections.sort(allStates);
                }
                btState.setAllTags(allStates, false);

                // A country without states gets an "N/A" placeholder selection instead of an empty
                // state field.
                if (allStates == null || allStates.size() == 0) {
                    DropDownItem naObject = new DropDownItem("N/A", "N/A");
                    btState.setSigleSelectionValue(naObject);
                } else {
                    // A blank saved state, or one not found among this country's states, leaves
                    // the state dropdown without a selection.
                    if (!StringUtils.isBlank(user.getState())) {
                        DropDownItem currentState = getSelectedCountryObject(allStates, user.getState());
                        if (currentState != null) {
                            currentState.setSelected(true);
                            btState.setSigleSelectionValue(currentState);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans the list and returns the first item whose label equals the given text ignoring case,
     * or null when none matches. It serves for both countries and states; for example, a saved
     * "canada" matches the label "Canada".
     */
    private DropDownItem getSelectedCountryObject(List<DropDownItem> states, String userState) {


        for (DropDownItem item : states) {

            if (item.getLabel().equalsIgnoreCase(userState)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The listener is registered here and removed in onStop, so it can receive a save result only
     * while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppDelegate.getAPIClient().registerListener(mApiListaner);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.button_edit_profile);
    }

    /**
     * Copies the user manager's MainUser into the form fields. Empty or blank phone, birth date,
     * gender and bio values leave those fields as they are.
     */
    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();
        final MainUser user = AppDelegate.getUserManager().getUser();
        mFirstNameText.setText(user.getFirstName());
        mLastNameText.setText(user.getLastName());
        if (auto_update_location != null) {
            auto_update_location.setChecked(user.isAuto_update_location());
        }
        // The country is set before the number. If the picker reports this change to the listener
        // from onCreateView, that listener clears the phone field and would erase a number written
        // first. The try block keeps an unknown code from stopping the load.
        if (!TextUtils.isEmpty(user.getMobile_country_code())) {
            try {
                countryCodePicker.setCountryForNameCode(user.getMobile_country_code());

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(user.getMobile_number())) {
            ccpPhoneNumber.setText(user.getMobile_number());
        }

        if (!StringUtils.isBlank(user.getBirthDate())) {

            // The birth date is kept in two forms: one for display, and one that
            // getRequestDatePickerValve later returns for the request.
            String selectedDateToDisplay = DateUtils.displayFormatBirthDateOnTimeStamp(user.getBirthDate());
            String selectedDateForUpdateUser = DateUtils.formatBirthDateOnTimeStamp(user.getBirthDate());
            mBirthDateText.setDatePickerValue(selectedDateToDisplay, selectedDateForUpdateUser);
        }
        if (!StringUtils.isBlank(user.getGender())) {
            // Stored as the localized name because the save step compares it against the
            // dropdown's displayed text.
            user_gender = AppUtils.getLocalizedGenderName(getLifecycleActivity(), user);
            mGenderText.setDatePickerValue(user_gender);
        }
        metRegisterLocation.setText(user.getLocation());
        mUsernameText.setText(user.getUsername());
        mEmailText.setText(user.getEmail());
        if (!StringUtils.isBlank(user.getBio())) {
            mBioText.setText(user.getBio());
        }
        etCity.setText(user.getCity());
        etAddress.setText(user.getAddress());
        etZip.setText(user.getZipcode());

        // A new manager is made on each call and rebuilds the dynamic fields from this user.
        // requestAttemptUpdateuser reads the filled values back through it.
        dynamicProfileFieldManager = new DynamicProfileFieldManager(dynamicFieldLayout, user, getContext(), false, true);
        dynamicProfileFieldManager.setUI();
        dynamicProfileFieldManager.setReadOnlyValueKeys(readOnlyKeys);

    }

    /**
     * Parses the raw JSON with a Gson TypeToken for a generic list and maps each country to its
     * states. If two country items are equal, HashMap.put keeps the later entry's states.
     */
    private void initCountryStateData() {

        final Type type = new TypeToken<List<CountryObject>>() {
        }.getType();
        final List<CountryObject> country = new ArrayList<>();

        hashMapCountryState = new HashMap<>();

        country.addAll((Collection<? extends CountryObject>) ConversionHelper.objectFromJson(getCountryStateJson(), type));

        for (int i = 0; i < country.size(); i++) {
            hashMapCountryState.put(country.get(i).getCountry(), country.get(i).getStates());
        }
    }

    /**
     * Reads the raw resource as UTF-8 text in chunks of up to 1024 chars. If reading fails, the
     * exception message is logged and whatever text was read before the failure is returned.
     */
    public String getCountryStateJson() {
        InputStream is = getResources().openRawResource(R.raw.country_state2);

        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            // read returns -1 at the end of the stream. Each round writes only the n chars just
            // read, so a short final chunk adds no stale buffer contents.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            is.close();
        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }

        return writer.toString();
    }

    /**
     * Only the save button and the password-policy icon act here; the birth-date and gender cases
     * do nothing.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.user_profile_ok:
                attemptUpdateUser();
                break;
            case R.id.btnBirthdate:
                break;
            case R.id.btnGender:

                break;

            case R.id.password_policy_buttton:
                // The policy text is the invalid-password message string, shown in a warning
                // dialog.
                String error_message = getString(R.string.error_message_invalid_password_regx);
                showWarningDialog(error_message);

                break;
        }
    }

    /**
     * Attached to the bio field. Done, or IME_NULL as sent with an Enter key press, starts a save
     * and returns true to consume the action. Other actions return false and fall through to
     * default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE)) {
            attemptUpdateUser();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
    }

    /**
     * Releases the place API held by the adapter created in onViewCreated. mBioText is set to
     * null, and requestAttemptUpdateuser then leaves the bio out of the request.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPlaceAutoCompleteAdapter.disposePlaceApi();
        mBioText = null;
    }

    /**
     * Fetches the advertising id, then sends the profile update request.
     */
    private void attemptUpdateUser() {

        GCMUtils.GetAdvertisingIDTask advertisingIDTask = new GCMUtils.GetAdvertisingIDTask(getLifecycleActivity(),
                new GCMUtils.GetAdvirtisingIDListener() {
                    @Override
                    public void onAdvirtisingIDReceived(String adId) {
                        requestAttemptUpdateuser(adId);
                    }

                    @Override
                    public void onAdvirtisingIDError(Exception e) {
                        // An advertising-id failure still saves. The request goes out with a null
                        // id, which requestAttemptUpdateuser skips.
                        requestAttemptUpdateuser(null);
                    }
                });
        advertisingIDTask.execute();
    }

    /**
     * Fills a UserBuilder from the form and sends UpdateUser under TAG_ADD_NEW_USER. A builder
     * call that throws ErrorFilling ends the method before the request is sent, and the catch
     * below reports the error.
     */
    private void requestAttemptUpdateuser(String adId) {

        try {

            MainUser user = AppDelegate.getUserManager().getUser();
            RequestBuilder.UserBuilder build = RequestBuilder.getUserBuilder();
            build.setPathIds(user.getId());
            // When names are required they go through the required setters, and otherwise through
            // the optional ones, matching the hints set in onCreateView.
            if (AppUtils.isFirstNameAndLastNameRequired()) {
                build.setFirstName(getContext(), mFirstNameText.getText());
                build.setLastName(getContext(), mLastNameText.getText());
            } else {
                build.setFirstNameAsOptional(mFirstNameText.getText());
                build.setLastNameAsOptional(mLastNameText.getText());
            }
            build.setMobileNumber(getContext(), ccpPhoneNumber.getText(), countryCodePicker);
            build.setMobileNumberCountryCode(getContext(), countryCodePicker.getSelectedCountryNameCode());
            build.setEmail(getContext(), mEmailText.getText());
            build.setAutoUpdateLocationEnabled(isUpdateAutoLocationEnabled);
            // The dropdown holds a localized name. AppUtils.getGenderName maps it back to the
            // value used in the request before the builder receives it.
            build.setGenderForUpdate(getContext(), AppUtils.getGenderName(getLifecycleActivity(), mGenderText.getDatePickerValve()), AppUtils.isUserGenederMandatory());
            if (AppUtils.isUserLocationEnable()) {
                build.setLocation(getContext(), metRegisterLocation.getText().toString());
            }
            // A password is sent only when neither read-only constant is set and the field is not
            // empty, so an empty field leaves the password unchanged.
            if (!Constants.IS_LINKIN_PARK_ENABLE && !Constants.IS_MAROON5_ENABLE) {
                if (mPasswordText.getText().length() > 0) {
                    build.setPassword(getContext(), mPasswordText.getText());
                }
            }
            // Under the second constant, birth date and username are left out. Otherwise a birth
            // date is sent only when the setting is on and the picker holds a request value.
            if (!Constants.IS_MAROON5_ENABLE) {
                if (AppUtils.isUserDOBEnable()) {
                    if (!StringUtils.isBlank(mBirthDateText.getRequestDatePickerValve())) {
                        build.setBirthdate(mBirthDateText.getRequestDatePickerValve(), getLifecycleActivity());
                    }
                }
                build.setUsername(getContext(), mUsernameText.getText());
            }
            if (!StringUtils.isBlank(adId)) {
                build.setAdId(adId);
            }
            // After onDestroyView, mBioText is null, so a save running after the view is gone
            // leaves the bio out.
            if (mBioText != null) {
                build.setBio(getContext(), mBioText.getText());
            }
            build.setTimeZone(AppUtils.getTimeZone());
            // Shipping values are sent with each built request, even when the shipping block is
            // hidden, and the state may be the "N/A" placeholder.
            build.setShippingAddress(btCountry.getSingleSelectionValue(), btState.getSingleSelectionValue(), etCity.getText().toString(), etAddress.getText().toString(), etZip.getText().toString());

            // Dynamic values are gathered only when the layout has child views, and an empty
            // result object is not sent.
            if (dynamicFieldLayout != null && dynamicFieldLayout.getChildCount() > 0) {
                JSONObject dynamicFieldObj = dynamicProfileFieldManager.getFilledValues(dynamicFieldLayout, build);
                if (dynamicFieldObj != null && dynamicFieldObj.length() > 0)
                    build.setDynamicFieldValues(dynamicFieldObj);
            }
            // The request goes out before the progress dialog appears. receiveUser,
            // updateUserName's callback or the listener's default branch closes it later.
            AppDelegate.getAPIClient().request(RequestType.UpdateUser, build.build(), TAG_ADD_NEW_USER);
            showProgressDialog(R.string.dialog_msg_wait);


            KeyBoard.hide(getLifecycleActivity());

            // When the chosen gender (as displayed) differs from the one loaded in onUpdateUI, the
            // change is noted here; receiveUser sets the change flag and deletes local direct
            // messages and discussion groups once the server confirms the save.
            String selectedGender = mGenderText.getDatePickerValve();
            // A blank selection gives false. Otherwise the comparison ignores case: loaded "Male"
            // against selected "Female" gives true, and "male" against "Male" gives false. A user
            // loaded with no gender (null) who picks one also gives true.
            genderChangePending = !StringUtils.isBlank(selectedGender) && !selectedGender.equalsIgnoreCase(user_gender);
        } catch (ErrorFilling e) {
            // Closes any open progress dialog and shows the ErrorFilling through the base
            // activity's register-error display.
            dismissProgressDialog();
            getBaseActivity().showErrorMessageRegister(e);
        }
    }

    /**
     * On success, stores the returned user in both the user manager and the session, applies a
     * pending gender change, then either finishes or updates the username first. On failure, it
     * turns the server error into a warning dialog.
     */
    protected void receiveUser(MainUser user) {

        if (user.isSuccess()) {

            AppDelegate.getUserManager().setUser(user);
            AppSession.getInstance().setMainUser(user);
            // The flag is cleared first so a later save does not repeat the deletions. Then the
            // changed-gender preference is set and local direct messages and discussion groups are
            // deleted.
            if (genderChangePending) {
                genderChangePending = false;
                SharedPref.getInstance(getLifecycleActivity()).setUserGenderChanged(true);
                AppDelegate.getDataContext().deleteDirectMessages();
                AppDelegate.getDataContext().deleteDiscussionGroups();
            }

            // With the same username, ignoring case, the dialog closes now and the email check
            // decides whether to pop. A changed username keeps the dialog open until
            // updateUserName's callback.
            if (mOldUserName.equalsIgnoreCase(user.getUsername())) {
                dismissProgressDialog();
                checkForEmailUpdationAndShowAlert(user);
            } else {
                // The new username is taken from the server's response, not from the form field.
                updateUserName(mOldUserName, user.getUsername());
            }
        } else {
            dismissProgressDialog();
            // A 422 carries a JSON error message keyed by field. The checks run in order:
            // username; then email, only when there is no username object; then a password object;
            // then an errors.password array. The first ValidatorError or message found is shown
            // and ends the method; otherwise the generic warning follows. For example,
            // {"email":{"name":"ValidatorError"}} makes the username lookup throw, so the email
            // branch shows the email-exists warning.
            if (user.getRestError().getErrorCode() == 422) {
                try {

                    JSONObject jobj = new JSONObject(user.getRestError().getErrorMsg());
                    try {
                        // If a username object exists but its name is not ValidatorError, the
                        // email object is not examined.
                        JSONObject object = jobj.getJSONObject("username");
                        String nameVal = object.getString("name");
                        if (nameVal.equals("ValidatorError")) {
                            showWarningDialog(R.string.warning_msg_user_user_exists_error);
                            return;
                        }
                    } catch (JSONException e) {
                        // No username error entry, look for an email error instead.
                        try {
                            JSONObject object = jobj.getJSONObject("email");
                            String nameVal = object.getString("name");
                            if (nameVal.equals("ValidatorError")) {
                                showWarningDialog(R.string.warning_msg_user_email_exists_error);
                                return;
                            }
                        } catch (JSONException ex) {
                            AndroidLogger.logException(ex.getMessage());
                        }
                    }
                    // getJSONObject here sits outside the inner try. A "password" value that is
                    // not an object jumps to the outer catch and ends in the generic warning.
                    if (jobj.has("password")) {
                        JSONObject object = jobj.getJSONObject("password");
                        try {
                            String nameVal = object.getString("name");
                            if (nameVal.equals("ValidatorError")) {
                                String error_message = object.optString("message");
                                // The dialog reads as the password hint label, a space, then the
                                // server's message.
                                String title = getString(R.string.hint_login_password) + getString(R.string.string_space) + error_message;
                                showWarningDialog(title);
                                return;
                            }
                        } catch (JSONException e) {
                            AndroidLogger.logException(e.getMessage());
                        }
                    }
                    if (jobj.has("errors")) {
                        // A body shaped like {"errors":{"password":["text"]}} shows its first
                        // array entry when that entry is not blank.
                        JSONObject object = jobj.getJSONObject("errors");
                        if (object != null && object.has("password")) {
                            JSONArray array = object.getJSONArray("password");
                            if (array != null && array.length() > 0) {
                                String message = (String) array.get(0);
                                if (!StringUtils.isBlank(message)) {
                                    showWarningDialog(message);
                                    return;
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    // A message that is not JSON, or has an unexpected shape, is logged, and the
                    // generic warning below is shown.
                    AndroidLogger.logException(e.getMessage());
                }
                showWarningDialog(R.string.warning_msg_change_not_effected);
            } else if (Constants.IS_MAROON5_ENABLE && user.getRestError().getErrorCode() == 401) {
                // Under the second read-only constant, a 401 is treated as an expired session, and
                // showDialog offers an OK that signs out. Other codes get the generic warning.
                showDialog();
            } else {
                showWarningDialog(R.string.warning_msg_change_not_effected);
            }
        }
    }

    /**
     * With email verification on and the email changed, ignoring case, the user must confirm a
     * notice before the screen pops. Otherwise it pops at once, so a change only in letter case
     * pops with no notice.
     */
    private void checkForEmailUpdationAndShowAlert(MainUser user) {

        if (AppUtils.isVerifyEmailEnable() && !mOldEmailAddress.equalsIgnoreCase(user.getEmail())) {
            showEmailChangedDialog();
        } else {
            popBackStack();
        }
    }

    /**
     * The dialog's "ok" action pops the edit screen; other actions do nothing.
     */
    private void showEmailChangedDialog() {

        final ButtonDialogFragment.Builder bld = new ButtonDialogFragment.Builder(getString(R.string.client_name),
                getString(R.string.message_success_update_profile_with_mail), "ButtonDialogFragment");
        bld.addButton("ok", getString(R.string.button_ok));

        bld.setListener(new IDialogListener() {

            @Override
            public void onDialogAction(String fragTag, String action) {

                switch (action) {
                    case "ok":
                        popBackStack();
                        break;
                }
            }
        });

        bld.showDialog(getBaseActivity());
    }

    /**
     * Shows a session-expired notice whose OK signs the user out and restarts the app at
     * SplashActivity.
     */
    private void showDialog() {

        final ButtonDialogFragment.Builder bld = new ButtonDialogFragment.Builder(getString(R.string.client_name),
                getString(R.string.warning_msg_session_expire_maroon), "ButtonDialogFragment");
        bld.addButton("ok", getString(R.string.button_ok));

        bld.setListener(new IDialogListener() {

            @Override
            public void onDialogAction(String fragTag, String action) {

                switch (action) {
                    case "ok":
                        // Runs logout, the strong-password flag reset, the Facebook LoginManager
                        // logout and endSession. It then resets the referral flag, new-user flag,
                        // date, article and product counters, video reward time and notification
                        // sync date, and hides the music bar.
                        BaseActivity.logout();
                        if (AppUtils.isStrongPasswordActive()) {
                            ObvomexPrefs.getAppPrefs(getLifecycleActivity()).setIsUserPasswordStrong(false);
                        }
                        LoginManager.getInstance().logOut();
                        AppDelegate.getInstance().endSession(true);

                        SharedPref.getInstance(getLifecycleActivity()).setReferrralProgramLaunched(false);
                        AppDelegate.getInstance().setThisAsNewUser(false);
                        SharedPref.getInstance(getLifecycleActivity()).setCurrentDate(null);
                        SharedPref.getInstance(getLifecycleActivity()).setArticleCount(0);
                        SharedPref.getInstance(getLifecycleActivity()).setProductCount(0);
                        SharedPref.getInstance(getLifecycleActivity()).removeTimeofVedioReward();
                        AppDelegate.getUserManager().setNotificationsLastSyncDate(0L);
                        MusicBar.getMusicBarInstance(getContext().getApplicationContext()).hideMusicBar();
                        Intent intent = new Intent(getLifecycleActivity(), SplashActivity.class);
                        // NEW_TASK with CLEAR_TASK drops the existing task's activities, so Back
                        // cannot return to this screen after logout.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getLifecycleActivity().startActivity(intent);
                        break;
                }
            }
        });

        bld.showDialog(getBaseActivity());
    }

    /**
     * Runs after a save that changed the username. Whether the rename succeeds or fails, the
     * dialog closes and the email check proceeds with the session's main user, which receiveUser
     * has just set to the saved user.
     */
    private void updateUserName(String oldUser, String newUser) {

        RestContext.updateUserNamePOIAsync(oldUser, newUser, new OnResultListener<Response>() {
            @Override
            public void onResult(Response checkResult) {
                dismissProgressDialog();
                checkForEmailUpdationAndShowAlert(AppSession.getInstance().getMainUser());
                if (!checkResult.isSuccess()) {
                    // Do nothing here.
                }
            }
        });
    }

    /**
     * A country selection replaces the state list with the chosen country's sorted states. With no
     * states, the "N/A" placeholder is selected; otherwise the state text is cleared so a state
     * from the previous country is not kept.
     */
    @Override
    public void onDropDownObjectSelected(DropDownItem selectedObject) {

        // Holds the selected country's states, or null when the map has no entry for it. Sorting
        // reorders the map's own list.
        List<DropDownItem> dialCodeItems = hashMapCountryState.get(selectedObject);
        if (dialCodeItems != null) {
            Collections.sort(dialCodeItems);
        }
        btState.setAllTags(dialCodeItems, false);
        if (dialCodeItems == null || dialCodeItems.size() == 0) {
            DropDownItem naObject = new DropDownItem("N/A", "N/A");
            btState.setSigleSelectionValue(naObject);
        } else {
            btState.setText("");
        }
    }

    /**
     * Turns off editing of username, password and email and click handling on the gender dropdown.
     * requestAttemptUpdateuser still reads these fields, so their loaded values go back in the
     * request.
     */
    private void checkIfCommunityIsMLBPAA() {
        if (mUsernameText != null)
            mUsernameText.setEnabled(false);
        if (mPasswordText != null)
            mPasswordText.setEnabled(false);
        if (mEmailText != null)
            mEmailText.setEnabled(false);
        if (mGenderText != null)
            mGenderText.setDisableClick(true);
    }

    /**
     * Handles the auto-location box only. Checking it shows a progress dialog, unchecks the box at
     * once if fine-location permission is missing, and still asks CustomGoogleAPIClient for the
     * current location. The result callbacks then close the dialog and settle the box. Unchecking
     * just stores false.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == auto_update_location) {
            isUpdateAutoLocationEnabled = isChecked;
            if (isUpdateAutoLocationEnabled) {
                showProgressDialog(R.string.dialog_msg_wait);
                final boolean doHaveLocationPermission = checkLocationPermission();
                if (!doHaveLocationPermission) {
                    // This setChecked(false) reenters the method with false, which stores false
                    // and does nothing more, so isUpdateAutoLocationEnabled ends false.
                    auto_update_location.setChecked(false);
                }
                CustomGoogleAPIClient.getInstance().getCurrentLocation(getContext(),
                        new CustomGoogleAPIClient.LocationResultListener() {
                            @Override
                            public void onLocationResult(Location location) {
                                // The box is rechecked only when permission was held. In that case
                                // it is already checked, and setChecked(true) on a checked box
                                // does not call the listener, so no second lookup starts.
                                if (doHaveLocationPermission) {
                                    auto_update_location.setChecked(true);
                                }
                                dismissProgressDialog();
                            }

                            @Override
                            public void onLocationError(CustomGoogleAPIClient.LocationErrorType locationErrorType) {

                                switch (locationErrorType) {
                                    // Denied and unavailable location both uncheck the box and
                                    // close the dialog. The unavailable case also shows an error
                                    // dialog that starts with the client name.
                                    case ERROR_LOCATION_DENIED:
                                        auto_update_location.setChecked(false);
                                        dismissProgressDialog();
                                        break;
                                    case ERROR_LOCATION_NOT_AVAILABLE:
                                        auto_update_location.setChecked(false);
                                        dismissProgressDialog();
                                        String clientName = getContext().getResources().getString(R.string.client_name);
                                        String message = clientName + " " + getString(R.string.location_msg);
                                        showErrorDialog(message, null);
                                        break;
                                    case ERROR_LOCATION_NOT_ENABLED:
                                        // Location services are off; offer to open the location settings.
                                        auto_update_location.setChecked(false);
                                        // The settings dialog is shown only while a context is
                                        // attached. Its positive button opens the system location
                                        // settings, and its negative button just closes it.
                                        if (getContext() != null) {
                                            clientName = getContext().getResources().getString(R.string.client_name);
                                            message = clientName + " " + getString(R.string.location_msg);
                                            showErrorDialogWithTwoButton(message, getString(R.string.settings_label), null, new ErrorDialogButtonClickListener() {
                                                @Override
                                                public void onButtonClick(String buttonId, Dialog dialog) {
                                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                        dismissProgressDialog();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            }
        }
    }

    /**
     * Checks fine location only. Objects.requireNonNull throws NullPointerException when the
     * fragment has no activity.
     */
    private boolean checkLocationPermission() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};

        return PermissionHelper.Companion.isPermissionAvailable(Objects.requireNonNull(getLifecycleActivity()), permissions);
    }

    // popup with two button

    private void showErrorDialogWithTwoButton(String message, String positiveButtonText, String negativeButtonText, final ErrorDialogButtonClickListener listener) {
        // Builds a centered dialog from white_error_popup_with_two_button. The content view is set
        // and the dialog is shown before the parent view is sized. The parent's width is the
        // screen width minus 40 dp on each side: if AppUtils.getPxFromDip gives 105 px for 40 dp,
        // a 1080-pixel screen yields 1080 − 210 = 870 px.
        final Dialog errorDialog = new Dialog(getLifecycleActivity());
        Window window = errorDialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rounded_corner_update_email));
        window.setBackgroundDrawableResource(R.drawable.bg_rounded_corner_update_email);
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(wlp);
        // Neither Back nor a tap outside closes the dialog, so its two buttons are the way out.
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setContentView(R.layout.white_error_popup_with_two_button);
        errorDialog.show();

        final View parent = errorDialog.findViewById(R.id.parent);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;
        int padding = AppUtils.getPxFromDip(getContext(), 40) * 2;
        int dialogBoxWidth = deviceWidth - padding;
        parent.getLayoutParams().width = dialogBoxWidth;
        TextView errorMesssage = (TextView) errorDialog.findViewById(R.id.error_message);
        TextView d_ok_button = (TextView) errorDialog.findViewById(R.id.d_ok_button);
        // Blank button texts keep the layout's own labels.
        if (!StringUtils.isBlank(positiveButtonText)) {
            d_ok_button.setText(positiveButtonText);
        }
        TextView d_cancel_button = (TextView) errorDialog.findViewById(R.id.d_cancel_button);
        if (!StringUtils.isBlank(negativeButtonText)) {
            d_cancel_button.setText(negativeButtonText);
        }
        ThemeUtils.setviewBackgroundTheme(getContext(), d_ok_button, 0, 2, 0, 0, AppUtils.getObvomexPrimaryColorCms(getContext()));
        ThemeUtils.setviewBackgroundTheme(getContext(), d_cancel_button, 0, 2, 0, 0, AppUtils.getObvomexPrimaryColorCms(getContext()));
        if (!TextUtils.isEmpty(message)) {
            errorMesssage.setText(message);
        }
        // OK dismisses first and then reports "ok" to the listener with the dismissed dialog.
        // Cancel only dismisses and never reaches the listener.
        d_ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();
                if (listener != null) {
                    listener.onButtonClick("ok", errorDialog);
                }

            }
        });

        d_cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();
            }
        });
    }

    /**
     * Button callback for the dialogs above. It receives the button id, "ok" in these dialogs, and
     * the dialog, which is already dismissed when the call arrives.
     */
    interface ErrorDialogButtonClickListener {
        void onButtonClick(String buttonId, Dialog dialog);
    }

    /**
     * Single-button form of the dialog above, built from white_error_popup with the same sizing.
     * Its listener type is UserFormFragment's interface, and this fragment passes null, so OK just
     * closes it.
     */
    private void showErrorDialog(String message, final UserFormFragment.ErrorDialogButtonClickListener listener) {
        final Dialog errorDialog = new Dialog(getContext());
        Window window = errorDialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rounded_corner_update_email));
        window.setBackgroundDrawableResource(R.drawable.bg_rounded_corner_update_email);
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(wlp);
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setContentView(R.layout.white_error_popup);
        errorDialog.show();

        final View parent = errorDialog.findViewById(R.id.parent);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int deviceWidth = displayMetrics.widthPixels;
        int padding = AppUtils.getPxFromDip(getContext(), 40) * 2;
        int dialogBoxWidth = deviceWidth - padding;
        parent.getLayoutParams().width = dialogBoxWidth;
        TextView errorMesssage = (TextView) errorDialog.findViewById(R.id.error_message);
        TextView d_ok_button = (TextView) errorDialog.findViewById(R.id.d_ok_button);
        ThemeUtils.setviewBackgroundTheme(getContext(), d_ok_button, 0, 2, 0, 0, AppUtils.getObvomexPrimaryColorCms(getContext()));
        if (!TextUtils.isEmpty(message)) {
            errorMesssage.setText(message);
        }
        d_ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();
                if (listener != null) {
                    listener.onButtonClick("ok", errorDialog);
                }

            }
        });
    }
}
