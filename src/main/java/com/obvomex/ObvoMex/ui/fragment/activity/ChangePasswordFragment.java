/*
 * Lets the user change their password: three tinted fields feed a RequestBuilder, RestContext
 * sends the request asynchronously, and the callback either leaves the screen or shows the
 * server's field error in a warning dialog. Inside HomeActivity or FeedActivity, the fragment
 * hides that activity's home button and keeps its old visibility in hamburgerVisibility. That
 * visibility is put back only after a successful change. onResume and onPause set up and undo the
 * action bar title, and the forgot-password link is forwarded to whichever supported activity
 * hosts the fragment.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.ChangePasswordActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: java class responsible for creation and management of operations in the Change-Password UI of the application
 */
public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    private EditText editTextCurrentPassword, editTextNewPassword, editTextConferNewPassword;
    private Button buttonSubmit;
    private TextView textViewForgotpassword, textViewMessage;
    private ImageView policyButton;
    /**
     * Visibility of the host's home button as found in onCreateView, applied again after a
     * successful change.
     */
    private int hamburgerVisibility;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);


        // Needed for onCreateOptionsMenu to be called, which hides the search item on this screen.
        setHasOptionsMenu(true);
        // Only these two hosts have their home button hidden, so for any other host, such as
        // ChangePasswordActivity, no button is touched.
        if (getLifecycleActivity() instanceof HomeActivity || getLifecycleActivity() instanceof FeedActivity) {
            if (getLifecycleActivity() instanceof HomeActivity) {

                if (((HomeActivity) getLifecycleActivity()).getHomeButtion() != null) {
                    hamburgerVisibility = ((HomeActivity) getLifecycleActivity()).getHomeButtion().getVisibility();

                    ((HomeActivity) getLifecycleActivity()).getHomeButtion().setVisibility(View.GONE);
                }
            } else {
                    if (((FeedActivity) getLifecycleActivity()).getHomeButtion() != null) {
                        hamburgerVisibility = ((FeedActivity) getLifecycleActivity()).getHomeButtion().getVisibility();

                        ((FeedActivity) getLifecycleActivity()).getHomeButtion().setVisibility(View.GONE);
                    }
            }
        }


        editTextCurrentPassword = view.findViewById(R.id.current_password);
        editTextNewPassword = view.findViewById(R.id.new_password);
        editTextConferNewPassword = view.findViewById(R.id.conferm_new_password);
        buttonSubmit = view.findViewById(R.id.password_changed_submit_button);
        textViewForgotpassword = view.findViewById(R.id.tvForgotPassword);
        textViewMessage = view.findViewById(R.id.message_password_change);
        policyButton = view.findViewById(R.id.password_policy_buttton);
        // The policy icon, field underlines, cursors and submit button all take the primary colour
        // returned by AppUtils, so the screen follows that colour and not fixed theme colours.
        policyButton.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));

        // The app name is inserted through the format argument of the warning string resource.
        textViewMessage.setText(getString(R.string.warning_password_policy_changed, getString(R.string.app_name)));


        editTextCurrentPassword.getBackground()
                .setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        AppUtils.changeEditTextCursor(getContext(),editTextCurrentPassword);
        editTextNewPassword.getBackground()
                .setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        AppUtils.changeEditTextCursor(getContext(),editTextNewPassword);

        editTextConferNewPassword.getBackground()
                .setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        AppUtils.changeEditTextCursor(getContext(),editTextConferNewPassword);
        buttonSubmit.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));



        // click handler
        buttonSubmit.setOnClickListener(this);
        textViewForgotpassword.setOnClickListener(this);
        policyButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        if(searchMenuItem != null){
            searchMenuItem.setVisible(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The action bar is shown and recoloured on every resume, because another screen may have
        // changed it. The custom view is turned off so that the plain title set below is what
        // appears.
        ActionBarUtils.show(getBaseActivity());
        if (getBaseActivity() != null)
            ActionBarUtils.setColor(getBaseActivity(), AppUtils.getHeaderBarColor(getLifecycleActivity()));
        ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), true);
        ActionBarUtils.setDisplayShowCustomEnabled(getBaseActivity(), false);
        Spannable text = new SpannableString(getString(R.string.title_password_change));
        // The span runs from index 0 to the title's length, so the whole title takes the action
        // bar title colour.
        text.setSpan(new ForegroundColorSpan(AppUtils.getActionBarTitleTextColor(getLifecycleActivity())), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ActionBarUtils.setTitle(getBaseActivity(), text);


    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the up button and title when leaving, so the next screen does not inherit them.
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), false);
        ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), false);


    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_password_change);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_changed_submit_button:

                // The dialog is shown before the builder runs, so the ErrorFilling catch below has
                // to dismiss it as well as the callback.
                showProgressDialog(R.string.dialog_msg_wait);


                try {
                    // The setters and build() may throw ErrorFilling, which is caught below, and
                    // then no request is sent. The confirm setter also receives the new password.
                    RequestBuilder.ResetPasswordBuilder builder = RequestBuilder.getResetPasswordBuilder();
                    builder.setOldpassword(getLifecycleActivity(), this.editTextCurrentPassword.getText());
                    builder.setNewPassword(getLifecycleActivity(), this.editTextNewPassword.getText());
                    builder.setConfirmPassword(getLifecycleActivity(), this.editTextConferNewPassword.getText(), this.editTextNewPassword.getText());

                    builder.build();
                    RestContext.resetPasswordAsync(getLifecycleActivity(), builder, new OnResultListener<Response>() {
                        @Override
                        public void onResult(Response response) {
                            // The reply can arrive after the fragment is gone, so the callback
                            // returns before touching dialogs or the activity.
                            if (!isAlive())
                                return;
                            dismissProgressDialog();

                            if (response != null && response.isSuccess()) {

                                // Gives back the home button hidden in onCreateView, using the
                                // visibility saved there.
                                if (getLifecycleActivity() instanceof HomeActivity || getLifecycleActivity() instanceof FeedActivity) {
                                    if (getLifecycleActivity() instanceof HomeActivity) {

                                        if (((HomeActivity) getLifecycleActivity()).getHomeButtion() != null) {


                                            ((HomeActivity) getLifecycleActivity()).getHomeButtion().setVisibility(hamburgerVisibility);
                                        }
                                    } else {
                                            if (((FeedActivity) getLifecycleActivity()).getHomeButtion() != null) {


                                                ((FeedActivity) getLifecycleActivity()).getHomeButtion().setVisibility(hamburgerVisibility);
                                            }
                                    }
                                }

                                // Records in the app prefs that the password now meets the policy.
                                ObvomexPrefs.getAppPrefs(getLifecycleActivity()).setIsUserPasswordStrong(true);


                                // A standalone ChangePasswordActivity is closed. Any other host is
                                // told the session is ready through the listener held by
                                // AppDelegate.
                                if(getLifecycleActivity() instanceof  ChangePasswordActivity){
                                    getLifecycleActivity().finish();
                                }else{
                                    ((AppDelegate.SessionListener) AppDelegate.getInstance().getSessionListener().get()).sessionReady();

                                }


                            } else {
                                if (response == null) {
                                    showWarningDialog(getString(R.string.message_reset_password_fail));

                                } else {


                                    // The error body is read from the HTTP status message and
                                    // parsed only when it contains "errors". Text that is not JSON
                                    // lands in the JSONException branch and gets the generic
                                    // failure message.
                                    String responseString = response.getHttpStatusMsg();
                                    if (!StringUtils.isBlank(responseString) && responseString.contains("errors")) {


                                        try {
                                            JSONObject jsonObject = new JSONObject(responseString);
                                            Object errorObject = jsonObject.get("errors");

                                            JSONObject errorJsonObject = (JSONObject) errorObject;

                                            // One error is reported, picked in a fixed order:
                                            // current_password, then password, then
                                            // password_confirmation, then the generic failure. For
                                            // example, {"errors":{"password":["too short"]}} shows
                                            // "too short".
                                            if (errorJsonObject.has("current_password")) {
                                                showWarningDialog(getString(R.string.invalid_old_password));
                                            } else {
                                                if (errorJsonObject.has("password")) {

                                                    JSONArray arrayMessage = errorJsonObject.getJSONArray("password");
                                                    // Only the first entry of the password array is
                                                    // used, and it is shown only if it is not blank. An
                                                    // empty array gives the generic failure message.
                                                    if (arrayMessage != null && arrayMessage.length() > 0) {

                                                        Object errorMessageObject = arrayMessage.get(0);
                                                        if (errorMessageObject != null) {

                                                            String message = (String) errorMessageObject;

                                                            if (!StringUtils.isBlank(message)) {

                                                                showWarningDialog(message);

                                                            }
                                                        }
                                                    } else {
                                                        showWarningDialog(getString(R.string.message_reset_password_fail));

                                                    }
                                                } else {
                                                    if (errorJsonObject.has("password_confirmation")) {
                                                        showWarningDialog(getString(R.string.error_message_password_not_match));

                                                    } else {
                                                        showWarningDialog(getString(R.string.message_reset_password_fail));
                                                    }

                                                }


                                            }
                                        } catch (JSONException e) {
                                            showWarningDialog(getString(R.string.message_reset_password_fail));

                                            e.printStackTrace();
                                        }

                                    } else {
                                        showWarningDialog(getString(R.string.message_reset_password_fail));

                                    }


                                }
                            }
                        }
                    });

                } catch (ErrorFilling errorFilling) {
                    // Here the builder rejected the input before any request was made, so the
                    // progress dialog is closed and the base activity shows the field error.
                    dismissProgressDialog();

                    getBaseActivity().showErrorMessageRegister(errorFilling);

                }
                break;
            case R.id.tvForgotPassword:


                // The forgot-password request goes to whichever of the three supported activities
                // hosts the fragment, and any other host ignores the tap.
                if (getLifecycleActivity() instanceof HomeActivity) {
                    ((HomeActivity) getLifecycleActivity()).onForgotPaswordRequested();

                } else if (getLifecycleActivity() instanceof FeedActivity) {
                    ((FeedActivity) getLifecycleActivity()).onForgotPaswordRequested();
                } else if (getLifecycleActivity() instanceof ChangePasswordActivity) {
                    ((ChangePasswordActivity) getLifecycleActivity()).onForgotPaswordRequested();
                }
                break;
            case R.id.password_policy_buttton:
                // The policy button shows the password rule message as a warning.
                showWarningDialog(getString(R.string.error_message_invalid_password_regx));
                break;
        }
    }
}
