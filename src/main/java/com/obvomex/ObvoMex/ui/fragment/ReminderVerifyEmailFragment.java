/*
 * Shows a reminder that the user's email is not yet verified and lets the user close it, resend
 * the verification link, or change the address in a modal dialog. The message comes from the
 * client configuration, or else a string resource, and any "####" in it is replaced with the
 * pending or current email. While the fragment is resumed, a broadcast receiver waits for the
 * email-verified action and finishes the host activity. The resend and update requests run
 * asynchronously through RestContext; a progress dialog is shown before each request and dismissed
 * in its callback. A successful update stores the new address as the session user's unconfirmed
 * email and rebuilds the message.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ThemeUtils;
import com.obvomex.ObvoMex.utils.Validator;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the close icon and both links wired in onCreateView, and picks
 * the action by view id.
 */
public class ReminderVerifyEmailFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout headerLayout;
    private ImageView cross;
    private TextView dynamicText, titleTextView;
    /**
     * A new dialog is built on each showUpdateEmailDialog call; it is kept in a field so the
     * success path of updateUserEmail can dismiss it once its alert closes.
     */
    private Dialog updateEmailDialog;

    /**
     * Closes the reminder by finishing the host activity when the email-verified broadcast
     * arrives; it is registered only between onResume and onPause.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.geekchat.intent.action.EMAIL_VERIFIED")) {
                // The fragment may already be detached when the broadcast is delivered, so a null
                // activity is skipped.
                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().finish();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reminder_verify_mail, container, false);
        headerLayout = (RelativeLayout) view.findViewById(R.id.dialog_header);
        titleTextView = (TextView) view.findViewById(R.id.title);
        cross = (ImageView) view.findViewById(R.id.close);
        dynamicText = (TextView) view.findViewById(R.id.dynamictext);
        TextView resendEmailLink = (TextView) view.findViewById(R.id.resend_email_link);
        TextView updateEmail = (TextView) view.findViewById(R.id.update_email);
        // Theme and message run only after the lookups above because both write into the header,
        // title, close icon and message views.
        setHeaderViewTheme();
        setReminderEmailMessage();
        AppUtils.setUnderline(resendEmailLink);
        AppUtils.setUnderline(updateEmail);
        // The primary color is set as both text color and link color so the underlined links match
        // the theme.
        resendEmailLink.setTextColor(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
        resendEmailLink.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
        updateEmail.setTextColor(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
        updateEmail.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()));
        resendEmailLink.setOnClickListener(this);
        updateEmail.setOnClickListener(this);
        cross.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.geekchat.intent.action.EMAIL_VERIFIED");
        // Registered here and unregistered in onPause so the pair stays balanced; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        getBaseActivity().registerReceiver(contentChangedReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getBaseActivity().unregisterReceiver(contentChangedReceiver);
    }

    /**
     * Runs at view creation and again after a successful email update, so the text follows the
     * latest session user.
     */
    private void setReminderEmailMessage() {
        ObvoMexClient ObvoMexClient = AppDelegate.getInstance().getObvomexClient();
        MainUser user = AppSession.getInstance().getMainUser();
        // Default message if no client is available
        String message = getString(R.string.verify_email_reminder_message);
        // A present client always overrides the resource default, even with its own text.
        if (ObvoMexClient != null) {
            message = ObvoMexClient.getEmailReminderMessage(getLifecycleActivity()) ;
        }

        // Replace the placeholder with the user's email
        if (message.contains("####")) {
            String email = (user != null && user.getEmail() != null) ? user.getEmail() : "";
            if (user != null && !StringUtils.isBlank(user.getUnconfirmed_email())) {
                email = user.getUnconfirmed_email();
            }
            message = message.replace("####", email);
        }
        dynamicText.setText(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().finish();
                }
                return;
            case R.id.resend_email_link:
                // The progress dialog shown here is dismissed inside the callback of
                // resendVerificationLink.
                showProgressDialog(R.string.dialog_msg_wait);
                resendVerificationLink();
                return;
            case R.id.update_email:
                // The dialog needs a live activity as its context.
                if (getLifecycleActivity() != null) {
                    showUpdateEmailDialog();
                }
                return;
        }
    }

    private void setHeaderViewTheme() {
        FeaturedFeeds rectangleV2Banner = SharedPref.getInstance(getLifecycleActivity()).getMainThemeInfoObject();
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so only a
        // non-blank theme color is applied.
        if (rectangleV2Banner != null && !StringUtils.isBlank(rectangleV2Banner.getHeader_theme_color())) {
            headerLayout.setBackgroundColor(Color.parseColor(rectangleV2Banner.getHeader_theme_color()));
        }

        // Only the exact value "black" gives a black icon and title; a missing client, a null
        // value or any other value gives white.
        if (AppDelegate.getInstance().getObvomexClient() != null && AppDelegate.getInstance().getObvomexClient().getHeader_font_icon_color() != null &&
                AppDelegate.getInstance().getObvomexClient().getHeader_font_icon_color().equals("black")) {
            cross.setColorFilter(Color.BLACK);
            titleTextView.setTextColor(Color.BLACK);
        } else {
            cross.setColorFilter(Color.WHITE);
            titleTextView.setTextColor(Color.WHITE);
        }
    }

    /**
     * Window features must be requested before setContentView, so the window is set up first, then
     * content is set and shown, and only then are the inner views looked up.
     */
    public void showUpdateEmailDialog() {
        updateEmailDialog = new Dialog(getLifecycleActivity());
        Window window = updateEmailDialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rounded_corner_update_email));
        window.setBackgroundDrawableResource(R.drawable.bg_rounded_corner_update_email);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND; // keep only the dim-behind flag
        // The field width is the screen width minus two outer and two inner margins; for a 1080 px
        // screen with margins of 102 px and 45 px this is 1080 - 204 - 90 = 786 px.
        int screenWidth = getLifecycleActivity().getResources().getDisplayMetrics().widthPixels; //screen width
        int outerVerticalMargin = AppUtils.dpToPx(getLifecycleActivity(), 34);
        int innerVerticalMargin = AppUtils.dpToPx(getLifecycleActivity(), 15);
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // ADJUST_RESIZE makes the keyboard shrink the dialog instead of covering the email field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Back and outside taps do nothing, so the dialog closes only through Cancel or after a
        // successful update.
        updateEmailDialog.setCancelable(false);
        updateEmailDialog.setCanceledOnTouchOutside(false);
        updateEmailDialog.setContentView(R.layout.dialog_update_email);
        updateEmailDialog.show();

        final EditText etEmail = (EditText) updateEmailDialog.findViewById(R.id.et_email);
        etEmail.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
        LinearLayout.LayoutParams etEmailParams = (LinearLayout.LayoutParams)etEmail.getLayoutParams();
        etEmailParams.width = screenWidth - outerVerticalMargin*2 - innerVerticalMargin*2;
        int color = AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity());
        etEmail.setPadding(20, 15, 15, 15);

        TextView cancelButton = (TextView) updateEmailDialog.findViewById(R.id.d_cancel_button);
        TextView updateButton = (TextView) updateEmailDialog.findViewById(R.id.d_update_button);
        ThemeUtils.setviewBackgroundTheme(getContext(), cancelButton, 0, 2, 0, 0, color);
        ThemeUtils.setviewBackgroundTheme(getContext(), updateButton, 0, 2, 0, 0, color);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without sending any request.
                updateEmailDialog.dismiss();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first so it does not cover any warning dialog that
                // follows.
                KeyBoard.hide(getLifecycleActivity());
                final String email = etEmail.getText().toString();
                // The network is checked before the input, and a blank email ends the click with
                // no message.
                if (!AppUtils.isNetworkAvailable(getContext())) {
                    showWarningDialog(R.string.network_error);
                    return;
                }
                if (!StringUtils.isBlank(email)) {
                    // The progress dialog is shown before validation, so the invalid-email branch
                    // has to dismiss it; Validator reports bad input by throwing.
                    showProgressDialog(R.string.dialog_msg_wait);
                    try {
                        Validator.validateEmail(getContext(), email);
                    } catch (Exception e) {
                        dismissProgressDialog();
                        showWarningDialog(R.string.error_message_invalid_email);
                        return;
                    }
                    // On this path the progress dialog is dismissed in the callback of
                    // updateUserEmail.
                    updateUserEmail(email);
                }
            }
        });
    }

    private void resendVerificationLink() {
        RestContext.resendVerifyLinkAsynk(new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                dismissProgressDialog();
                // A failure reuses the reset-password failure text; a success shows the resend
                // confirmation.
                if (!result.isSuccess()) {
                    showWarningDialog(getString(R.string.message_reset_password_fail));
                } else {
                    // Verification link sent successfully
                    showWarningDialog(getString(R.string.message_success_resend_verification_link));
                }
            }
        });
    }

    private void updateUserEmail(final String userEmail) {
        RestContext.updateEmailAsynk(userEmail, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                dismissProgressDialog();
                if (!result.isSuccess()) {
                    // Only a 422 error body is parsed, for a shape like {"errors":{"email":["is
                    // invalid"]}}; the first email message is shown, and one containing "invalid"
                    // is swapped for the localized invalid-email text.
                    if (result.getRestError().getErrorCode() == 422) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getRestError().getErrorMsg());
                            if (jsonObject.has("errors")) {
                                JSONObject errorJSONObject = jsonObject.getJSONObject("errors");
                                if (errorJSONObject != null && errorJSONObject.has("email")) {
                                    JSONArray jsonArray = errorJSONObject.getJSONArray("email");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        String errorMessage = (String)jsonArray.get(0);
                                        if (errorMessage != null && errorMessage.contains("invalid")) {
                                            errorMessage = getString(R.string.error_message_invalid_email);
                                        }
                                        if (!StringUtils.isBlank(errorMessage)) {
                                            showWarningDialog(errorMessage);
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure is only logged, and control falls through to the
                            // generic failure message.
                            AndroidLogger.logException(e.getMessage());
                        }
                    }

                    // Reached for errors other than 422, for parse failures, and for a missing or
                    // blank email message.
                    showWarningDialog(getString(R.string.message_reset_password_fail));
                }else {
                    /*
                    * success
                     */
                    updateUserEmailinUserObject(userEmail);
                    // The update dialog stays open under the success alert and is dismissed only
                    // when that alert is dismissed.
                    showAlert(getString(R.string.message_success_update_email), -1, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (updateEmailDialog != null) {
                                updateEmailDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The new address is stored as the unconfirmed email, which setReminderEmailMessage prefers,
     * so the reminder shows it at once; nothing happens without a session user.
     */
    private void updateUserEmailinUserObject(String userEmail) {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null) {
            user.setUnconfirmed_email(userEmail);
            AppSession.getInstance().setMainUser(user);
            setReminderEmailMessage();
        }
    }
}
