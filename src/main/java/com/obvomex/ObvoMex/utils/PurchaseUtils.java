/*
 * Turns the activity's billing results into PurchaseDetails for one callback. It registers itself
 * with the billing object under a token taken from its own hash code and asks for all "subs"
 * purchases; results arrive through onPurchase. onPurchase uses the callback stored by
 * getUserPurchases, so that call must come first. A purchase yields details only when its
 * developer payload is JSON whose email matches the signed-in user, ignoring case.
 */
package com.obvomex.ObvoMex.utils;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.dao.PurchaseDetails;
import com.obvomex.ObvoMex.listeners.GetPurchasesCallback;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PurchaseUtils implements BillingStateListener {

    private GetPurchasesCallback purchasesCallback;
    /**
     * Identifies this instance both when registering as a listener and when requesting purchases.
     */
    private int billingManagerRequestToken = this.hashCode();
    private BaseActivity baseActivity;

    public PurchaseUtils(BaseActivity baseActivity) {
        this.baseActivity=baseActivity;
        this.baseActivity.getBilling().addListener(billingManagerRequestToken, this);
    }
    public void getUserPurchases(GetPurchasesCallback purchasesCallback){
        try {
            // Stored before the request so results delivered later reach this callback; any
            // exception is only printed.
            this.purchasesCallback = purchasesCallback;
            requestPurchase();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onReady() {
        // Registers again and repeats the request once billing reports it is ready.
        this.baseActivity.getBilling().addListener(billingManagerRequestToken, this);
        requestPurchase();
    }

    private void requestPurchase(){
        Log.e("PurchaseUtils","test");
            this.baseActivity.getBilling().requestGetSubsPurchasesAll(billingManagerRequestToken, "subs");

    }

    @Override
    public void onPurchase(Purchase purchase) {
        // A null purchase reports null; a purchase whose payload is null or empty produces no
        // callback at all.
        if (purchase != null) {
            MainUser mainUser = AppSession.getInstance().getMainUser();
                if (purchase.getDeveloperPayload() != null && !purchase.getDeveloperPayload().isEmpty()) {
                    try {
                        JSONObject developerObj = null;
                        try {
                            developerObj = new JSONObject(purchase.getDeveloperPayload());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Payload that fails to parse as JSON reports null; a payload whose email
                        // does not match produces no callback. A null session user throws inside
                        // the outer try and is only printed.
                        if (developerObj != null) {
                            String email = developerObj.optString("email");
                            if (mainUser.getEmail().equalsIgnoreCase(email)) {
                                try {

                                    PurchaseDetails purchaseDetails = new PurchaseDetails();
                                    purchaseDetails.setPurchaseToken(purchase.getPurchaseToken());
                                    purchaseDetails.setSubs_name(null);
                                    // The payload keys must match these strings exactly; optInt
                                    // gives 0 and optString gives "" for a missing key.
                                    purchaseDetails.setSubscriptionType(developerObj.optInt("subsciptionType"));
                                    purchaseDetails.setPackage_id(developerObj.optInt("package_id"));
                                    purchaseDetails.setSubs_name(developerObj.optString("subs_name"));
                                    // Only type 3 carries fixed start and end dates; other types
                                    // leave them unset.
                                    if (purchaseDetails.getSubscriptionType() ==3){
                                        purchaseDetails.setStartDate(developerObj.optString("fixed_start_date"));
                                        purchaseDetails.setEndDate(developerObj.optString("fixed_end_date"));
                                    }
                                    purchasesCallback.gotPurchasesInformationCallback(purchaseDetails);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                          }

                        }else {
                            purchasesCallback.gotPurchasesInformationCallback(null);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

        } else {
            purchasesCallback.gotPurchasesInformationCallback(null);
        }
    }

    /**
     * The remaining billing events are not used here.
     */
    @Override
    public void onPurchaseConsumed(Purchase purchases) {

    }

    @Override
    public void onGetPurchases(HashMap<String, CustomSku> purchases) {

    }

    @Override
    public void onSkuDetails(List<? extends SkuDetails> data) {

    }

    @Override
    public void onPurchaseError(int errorCode) {

    }

    @Override
    public void onPurchaseConsumeError(int errorCode) {

    }
}
