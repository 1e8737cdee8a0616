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

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onActivityCreated(savedInstanceState);
    }

    /** Runs at the end of the base onCreate, before the subclass's own onCreate body. */
    protected void onActivityCreated(android.os.Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        onActivityDestroyed();
        super.onDestroy();
    }

    /** Runs first in onDestroy. */
    protected void onActivityDestroyed() {
    }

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

    public void showMsgServerError(String message) {
        showMsgServerError(message, false);
    }

    /**
     * The cookie-policy prompt (when the community's static pages ask for it): shown until the
     * user accepts; the acceptance is kept on the device.
     */
    public void cookieDialog() {
        final com.obvomex.ObvoMex.utils.SharedPref prefs = com.obvomex.ObvoMex.utils.SharedPref.getInstance(this);
        if (prefs.isCookiePolicyAccepted() || isFinishing()) return;
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.title_cookie_policy)
                .setMessage(R.string.msg_cookie_policy)
                .setCancelable(false)
                .setPositiveButton(R.string.button_accept, (dialog, which) -> prefs.setCookiePolicyAccepted(true))
                .show();
    }
}
