/*
 * Shows confirmation dialogs for package upgrades or downgrades using the title and description
 * from an AccessControlBean's digital purchase. Choosing Proceed opens AddCreditCardActivity with
 * a bundle built from the same bean. A lazily created singleton exists, but the dialog and launch
 * methods are static and do not use it.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;

public class PackageUpgradeDownHandler {

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static PackageUpgradeDownHandler getPackageUpgradeDownHandler() {
        if (packageUpgradeDownHandler == null) {
            packageUpgradeDownHandler = new PackageUpgradeDownHandler();
            return packageUpgradeDownHandler;
        } else {
            return packageUpgradeDownHandler;
        }
    }

    private static PackageUpgradeDownHandler packageUpgradeDownHandler;

    private PackageUpgradeDownHandler() {

    }

    /**
     * Returns early for a null or destroyed activity. Otherwise it builds the dialog on the UI
     * thread, so callers may be on another thread. The bean and its digital purchase are read
     * without checks and must be non-null.
     */
    public static void showUpgradePackageDialogue(@NonNull final FragmentActivity fragmentActivity, final AccessControlBean accessControlBean) {
        if (fragmentActivity == null || fragmentActivity.isDestroyed()) {
            return;
        }
        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ButtonDialogFragment.Builder builder = (new ButtonDialogFragment.Builder(accessControlBean.getDigitalPurchase().getPackage_upgrade_title_label(), accessControlBean.getDigitalPurchase().getPackage_upgrade_description_text(), "ButtonDialogFragment"));
                // The Cancel label comes from resources; only the action string "Proceed" is acted
                // on below.
                builder.addButton("Cancel", fragmentActivity.getString(R.string.cancel_btn_text));
                builder.addButton("Proceed", "Proceed");
                builder.setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String tag, String btnAction) {
                        // The match ignores case; any other action, including Cancel, does nothing
                        // here.
                        if (btnAction.equalsIgnoreCase("Proceed")) {
                            openCreditCardActivity(fragmentActivity, accessControlBean);
                        }
                    }
                });
                builder.showDialog(fragmentActivity);
            }
        });

    }

    /**
     * Same flow as the upgrade dialog with the downgrade texts, but it builds and shows the dialog
     * on the calling thread.
     */
    public static void showDownGradePackageDialogue(final FragmentActivity fragmentActivity, final AccessControlBean accessControlBean) {
        if (fragmentActivity == null || fragmentActivity.isDestroyed() ) {
            return;
        }
        ButtonDialogFragment.Builder builder = (new ButtonDialogFragment.Builder(accessControlBean.getDigitalPurchase().getPackage_downgrade_title_label(), accessControlBean.getDigitalPurchase().getPackage_downgrade_description_text(), "ButtonDialogFragment"));
        builder.addButton("Cancel", fragmentActivity.getString(R.string.cancel_btn_text));
        builder.addButton("Proceed", "Proceed");
        builder.setListener(new IDialogListener() {
            @Override
            public void onDialogAction(String tag, String btnAction) {
                if (btnAction.equalsIgnoreCase("Proceed")) {
                    openCreditCardActivity(fragmentActivity, accessControlBean);
                }
            }
        });
        builder.showDialog(fragmentActivity);
    }

    /**
     * Does nothing when the bean or its digital purchase is null, so no activity starts.
     */
    public static void openCreditCardActivity(FragmentActivity fragmentActivity, AccessControlBean value) {
        TicketPurchaseRequest ticketPurchaseRequest = new TicketPurchaseRequest();
        if (value != null && value.getDigitalPurchase() != null) {
            Bundle bundle = new Bundle();
            ticketPurchaseRequest.setDigitalPurchase(value.getDigitalPurchase());
            Intent intent = new Intent(fragmentActivity, AddCreditCardActivity.class);
            bundle.putParcelable("purchase_ticket_req", ticketPurchaseRequest);
            bundle.putBoolean("is_from_digital_purchase", true);
            // Optional strings are added only when non-empty, so the receiver sees a missing key
            // rather than an empty value. getContent_id goes under "feed_id" and getItemId under
            // "content_id".
            if (!TextUtils.isEmpty(value.getContent_id())) {
                bundle.putString("feed_id", value.getContent_id());
            }
            if (!TextUtils.isEmpty(value.getTitle())) {
                bundle.putString("news_feed_title", value.getTitle());
            }
            if (!TextUtils.isEmpty(value.getItemId())) {
                bundle.putString("content_id", value.getItemId());
            }
            if (!TextUtils.isEmpty(value.getThankYouPopupText())) {
                bundle.putString("popup_title", value.getThankYouPopupText());
            }
            if (!TextUtils.isEmpty(value.getThankYouPopupMessage())) {
                bundle.putString("popup_message", value.getThankYouPopupMessage());
            }

            bundle.putBoolean("show_order_confirmation", value.isShowOrderConfirmation());
            intent.putExtras(bundle);
            // Request code 5 identifies this launch when the result comes back to the activity's
            // onActivityResult.
            fragmentActivity.startActivityForResult(intent, 5);
        }
    }
}
