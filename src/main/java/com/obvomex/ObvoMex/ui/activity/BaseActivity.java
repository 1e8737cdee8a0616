package com.obvomex.ObvoMex.ui.activity;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.SegueBuilder;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;

/**
 * The base of the app's screens: fragment segues into the content frame, the back-button
 * listener, warnings and the shared requests.
 */
public class BaseActivity extends ParentBaseActivity {

    /**
     * A fragment that handles back itself returns true from onBackButtonPressed.
     */
    public interface BackButtonListener {
        boolean onBackButtonPressed();
    }

    private BackButtonListener backButtonListener;

    public void setBackButtonListener(BackButtonListener listener) {
        backButtonListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (backButtonListener != null && backButtonListener.onBackButtonPressed()) return;
        super.onBackPressed();
    }

    /**
     * A segue into the screen's content frame (R.id.content_frame when the layout has one, else
     * the window's content).
     */
    public SegueBuilder getSegueBuilderTo(Class<? extends Fragment> fragmentClass) {
        int container = findViewById(R.id.content_frame) != null ? R.id.content_frame : android.R.id.content;
        return new SegueBuilder(getSupportFragmentManager(), container, fragmentClass);
    }

    /** Told when the fragment shown in the content frame changes. */
    public void onContentFragmentChanged(Fragment fragment) {
    }

    public View getLoaderView() {
        return findViewById(R.id.loaderview);
    }

    public void showWarningDialog(String message) {
        showDialogWithOneButton(getString(R.string.client_name), message, null);
    }

    public void showWarningDialog(int messageId) {
        showWarningDialog(getString(messageId));
    }

    public void showWarningDialogWithTwoButton(String title, String message, String tag, IDialogListener listener) {
        new ButtonDialogFragment.Builder(title, message, tag)
                .addButton("ok", getString(R.string.button_ok))
                .addButton("cancel", getString(R.string.button_cancel))
                .setListener(listener)
                .showDialog(this);
    }

    /**
     * A server message the user must read; with finish, the screen closes when it is dismissed.
     */
    public void showMsgServerError(String message, final boolean finish) {
        showDialogWithOneButton(getString(R.string.client_name), message, (tag, buttonId) -> {
            if (finish) finish();
        });
    }

    /** A short message that needs no answer. */
    public void showWarning(int messageId) {
        android.widget.Toast.makeText(this, messageId, android.widget.Toast.LENGTH_SHORT).show();
    }


    // splash: form errors, server messages, the cookie policy and the guest check

    /** A form's failed fields: all their messages, one under the other. */
    public void showErrorMessage(com.obvomex.ObvoMex.api.exeption.ErrorFilling e) {
        if (e == null || e.getErrors().isEmpty()) return;
        StringBuilder message = new StringBuilder();
        for (com.obvomex.ObvoMex.api.exeption.InvalidData data : e.getErrors()) {
            String text = data.getMessage() != null ? data.getMessage() : data.getErrorId() != 0 ? getString(data.getErrorId()) : null;
            if (text == null) continue;
            if (message.length() > 0) message.append("\n\n");
            message.append(text);
        }
        showWarningDialog(message.toString());
    }

    /**
     * A registration form's failed fields: one message, "fill in all mandatory fields" or a
     * "Please provide at least" rule when one of the errors is that, else the first error's.
     */
    public void showErrorMessageRegister(com.obvomex.ObvoMex.api.exeption.ErrorFilling e) {
        if (e == null || e.getErrors().isEmpty()) return;
        String mandatory = getString(R.string.error_message_fill_all_mendatory_fields);
        String shown = null;
        for (com.obvomex.ObvoMex.api.exeption.InvalidData data : e.getErrors()) {
            String text = data.getMessage();
            if (text != null && (text.equals(mandatory) || text.startsWith(getString(R.string.error_message_prefix_provide_at_least)))) {
                shown = text;
                break;
            }
        }
        if (shown == null) {
            com.obvomex.ObvoMex.api.exeption.InvalidData first = e.getErrors().get(0);
            shown = first.getMessage() != null ? first.getMessage() : getString(first.getErrorId());
        }
        showWarningDialog(shown);
    }

    /** A server message the user must read. */
    public void showMsgServerError(String message) {
        showMsgServerError(message, false);
    }

    /**
     * The community's cookie policy, until the user accepts it on this install.
     */
    public void cookieDialog() {
        com.obvomex.ObvoMex.api.model.response.StaticPagesResponse pages = com.obvomex.ObvoMex.AppSession.getInstance().getStaticPagesResponse();
        com.obvomex.ObvoMex.utils.SharedPref prefs = com.obvomex.ObvoMex.utils.SharedPref.getInstance(this);
        if (pages == null || !pages.getCookie_policy_popup_enabled() || prefs.isCookiePolicyAccepted()) return;
        String text = com.obvomex.ObvoMex.utils.StringUtils.isBlank(pages.getCookie_policy_popup_text())
                ? getString(R.string.cookie_policy_default_text) : pages.getCookie_policy_popup_text();
        new ButtonDialogFragment.Builder(getString(R.string.title_cookie_policy),
                androidx.core.text.HtmlCompat.fromHtml(text, androidx.core.text.HtmlCompat.FROM_HTML_MODE_COMPACT).toString(), "cookie_policy")
                .addButton("accept", getString(R.string.button_accept))
                .setListener((tag, button) -> prefs.setCookiePolicyAccepted(true))
                .showDialog(this).setCancelable(false);
    }

    /**
     * True for a signed-in member. A guest is offered sign-in instead (the splash over the
     * current screen) and false comes back.
     */
    public boolean checkGuestUserWithWarning() {
        if (!com.obvomex.ObvoMex.utils.AppUtils.isGuestUser()) return true;
        android.content.Intent intent = new android.content.Intent(this, TransparentActivity.class);
        intent.putExtra("SplashContainerFragmentGuestSignIn", true);
        startActivity(intent);
        return false;
    }

    // purchase (copied from the purchase area): the screen's Play Billing connection
    private com.obvomex.ObvoMex.billing.Billing billing;

    /**
     * The screen's connection to Play Billing, made on first use and closed with the screen.
     */
    public com.obvomex.ObvoMex.billing.Billing getBilling() {
        if (billing == null) billing = new com.obvomex.ObvoMex.billing.Billing(this);
        return billing;
    }

    @Override
    protected void onDestroy() {
        if (billing != null) billing.getBillingClient().endConnection();
        super.onDestroy();
    }
}
