package com.obvomex.ObvoMex.purchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import server.BackendServer;

/**
 * Shared steps of the purchase tests: a signed-in session as the start leaves it, the stand-in's
 * view of a user, and a Play purchase as only a test may make one.
 */
final class PurchaseTestSupport {
    private PurchaseTestSupport() {
    }

    /** Signs the seed user in and loads the client settings and the user as the session start does. */
    static void signIn(String id, String username, String token) {
        Screens.saveUser(id, username, token);
        AppSession.getInstance().setObvoMexClient((ObvoMexClient) AppDelegate.getAPIClient().requestSync(RequestType.GetObvoMexClient, null));
        MainUser user = (MainUser) RestContext.getUser(id);
        if (!user.isSuccess()) throw new AssertionError("no user " + id);
        AppSession.getInstance().setMainUser(user);
    }

    static JsonObject serverUser(BackendServer server, String id) {
        return server.store().find("users", id);
    }

    static double serverCoins(BackendServer server, String id) {
        return serverUser(server, id).get("coin_balance").getAsDouble();
    }

    /** The activity the app started last, built and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T startNext(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing was started");
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + expected.getName());
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getFragments().isEmpty() ? null
                : activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** A bought Play product as the store reports it (only tests make one). */
    static Purchase playPurchase(String productId, String token, String developerPayload) throws JSONException {
        JSONObject json = new JSONObject()
                .put("orderId", "GPA.0000-" + token)
                .put("packageName", "com.obvomex.GoodIsTheNewCool")
                .put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", token);
        if (developerPayload != null) json.put("developerPayload", developerPayload);
        return new Purchase(json.toString(), "test-signature");
    }

    /** Play reports the purchase to the screen's billing connection, as after its purchase sheet. */
    static void deliver(BaseActivity activity, Purchase purchase) {
        activity.getBilling().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                new java.util.ArrayList<>(Collections.singletonList(purchase)));
    }
}
