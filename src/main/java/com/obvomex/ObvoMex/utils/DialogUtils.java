/*
 * Builds and shows the app's confirmation and information dialogs: unfollow, ignore user, remove
 * schedule, leave forum group, a plain description, a tooltip tied to a view, and a prompt for a
 * WebView certificate error. Most helpers build a platform AlertDialog, show it and then recolor
 * its buttons with the CMS primary color; the group-leave prompt uses ButtonDialogFragment and the
 * tooltip uses the Tooltip library. The helpers are static and keep no state, and where a listener
 * is passed it handles both buttons.
 */
package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenchtose.tooltip.Tooltip;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;

public class DialogUtils {

    /**
     * The same listener gets both buttons, so it has to tell them apart by the which argument,
     * BUTTON_POSITIVE for unfollow and BUTTON_NEGATIVE for cancel.
     */
    public static void showUnfollowAlert(Context context, String userName, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.client_name);
        builder.setMessage(context.getString(R.string.unfollowing_alert_msg, userName));

        AlertDialog alertDialog = builder.create();
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.unfollow_txt), onClickListener);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), onClickListener);

        // Buttons exist only once the dialog is shown, so recoloring must come after show(); the
        // null checks skip a button that was not created.
        alertDialog.show();
        Button alertYesBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (alertYesBtn != null) {
            alertYesBtn.setTextColor(AppUtils.getObvomexPrimaryColorCms(context));
        }
        Button alertNoBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (alertNoBtn != null) {
            alertNoBtn.setTextColor(AppUtils.getObvomexPrimaryColorCms(context));

        }
    }

    /**
     * Follows the unfollow dialog, but sets buttons through the builder and also turns off
     * all-caps so the labels keep their own case.
     */
    public static void showIgnoreUserDialog(Activity context, String userName, DialogInterface.OnClickListener clickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(R.string.label_confer_ignore_user).setMessage(context.getString(R.string.ignore_user_confirmation_msg, userName))
                .setPositiveButton(context.getString(R.string.menu_ignore_user), clickListener)
                .setNegativeButton(R.string.cancel, clickListener)
                .create();
        alertDialog.show();
        Button alertYesBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (alertYesBtn != null) {
            alertYesBtn.setTextColor(AppUtils.getObvomexPrimaryColorCms(context));
            alertYesBtn.setAllCaps(false);
        }
        Button alertNoBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (alertNoBtn != null) {
            alertNoBtn.setTextColor(AppUtils.getObvomexPrimaryColorCms(context));
            alertNoBtn.setAllCaps(false);

        }
    }

    public static void showScheduleRemoveConfirmation(Context context, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.msg_delete_schedule);

        AlertDialog alertDialog = builder.create();
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.remove_text), onClickListener);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), onClickListener);

        alertDialog.show();
        Button alertYesBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (alertYesBtn != null) {
            alertYesBtn.setTextColor(AppUtils.getObvomexPrimaryColorCms(context));
        }
        Button alertNoBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (alertNoBtn != null) {
            alertNoBtn.setTextColor(AppUtils.getObvomexPrimaryColorCms(context));
        }
    }

    /**
     * The listener sees the button ids "ok" and "cancel"; the third builder argument is the tag
     * string "ButtonDialogFragment". The braces only form a plain block scope.
     */
    public static void showForumGroupLeaveConformation(AppCompatActivity context, IDialogListener onClickListener) {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(context.getString(R.string.client_name), context.getString(R.string.message_leave_group), "ButtonDialogFragment");
        {
            builder.addButton("ok", context.getString(R.string.button_ok));
            builder.addButton("cancel", context.getString(R.string.cancel));
            builder.setListener(onClickListener).showDialog(context);
        }
    }

    /**
     * Shows the message with no buttons; being cancelable, the back key closes it.
     */
    public static void showDescriptionDialog(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * The tooltip layout is inflated without a parent and then placed inside dialogRootView,
     * anchored to containerView with a white tip 60 by 40.
     */
    public static void showToolTip(Activity context, View containerView, ViewGroup dialogRootView, String description) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_tooltip, null, false);
        TextView descriptionTxt = view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.tv_description);
        descriptionTxt.setText(description);

        // loc[1] is the anchor's vertical position on screen. With a 2000-pixel screen the
        // threshold is 1500, so an anchor at 1600 gets gravity 1 and one at 800 gets 3.
        int loc[] = new int[2];
        containerView.getLocationOnScreen(loc);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = context.getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int xpos = loc[1];
        // show above the anchor when it sits in the lowest quarter of the screen, below it otherwise
        int gravity = xpos > (3 * height / 4) ? 1 : 3;

        new Tooltip.Builder(context)
                .anchor(containerView, gravity)
                .content(view)
                .into(dialogRootView)
                .withTip(new Tooltip.Tip(60, 40, Color.WHITE))
                .cancelable(true)
                .show();

    }


    /**
     * Maps the primary SSL error to a specific message, keeping the generic text for any other
     * code, then adds a question. Continue calls handler.proceed() and cancel calls
     * handler.cancel(), so the WebView's load waits on the user's choice.
     */
    public static void showWebViewSslHandlerDialog(Context context, final SslErrorHandler handler, SslError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message = "SSL Certificate error.";
        switch (error.getPrimaryError()) {
            case SslError.SSL_UNTRUSTED:
                message = "The certificate authority is not trusted.";
                break;
            case SslError.SSL_EXPIRED:
                message = "The certificate has expired.";
                break;
            case SslError.SSL_IDMISMATCH:
                message = "The certificate Hostname mismatch.";
                break;
            case SslError.SSL_NOTYETVALID:
                message = "The certificate is not yet valid.";
                break;
        }
        message += " Do you want to continue anyway?";
        builder.setTitle("SSL Certificate Error");
        builder.setMessage(message);
        builder.setPositiveButton("continue", (dialog, which) -> handler.proceed());
        builder.setNegativeButton("cancel", (dialog, which) -> handler.cancel());
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
