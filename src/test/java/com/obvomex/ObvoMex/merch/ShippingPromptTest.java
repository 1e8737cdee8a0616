/*
 * Sets up a subscription whose merchandise is not yet claimed, both as a purchase and as an entry
 * in the user's subscription list, and then opens the feed. The feed starts the shipping form on
 * its own, passing the subscription's type, id and plan. The test fills in the address and
 * submits. It then reads the result from the same purchase object the server holds.
 */
package com.obvomex.ObvoMex.merch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.ShippingInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * As the feed opens after the start, it finds the user's subscription whose merchandise is not
 * claimed yet and opens the shipping prompt with the plan, type and subscription id; the address
 * goes to the server and the subscription counts as opted in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShippingPromptTest {
    private BackendServer server;
    /**
     * Kept so the test can read the server's changes after submit: the store keeps this very
     * object, so updates made on the server show here.
     */
    private JsonObject subscription;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        MerchTestSupport.signInMaria();
        // The purchase's subscription_id 77 links it to the entry with _id 77 added below, and
        // merchandise_opted false marks its merchandise as unclaimed.
        subscription = JsonParser.parseString("{\"_id\":\"p9\",\"user_id\":\"u100\",\"purchase_type\":\"subscription\","
                + "\"subscription_id\":77,\"package_id\":1,\"subscription_type\":1,\"merchandise_opted\":false}").getAsJsonObject();
        server.store().list("purchases").add(subscription);
        // the same subscription as the user's subscription list shows it
        server.store().list("user_subscriptions").add(JsonParser.parseString("{\"_id\":77,\"user_id\":\"u100\",\"package_id\":1,"
                + "\"type\":\"annually\",\"merchandize\":true,\"merchandise_opted\":false}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theFeedOpensTheShippingPromptForUnclaimedMerchandise_andStoresTheAddress() throws Exception {
        FeedActivity feed = MerchTestSupport.openFeed();
        // The feed starts the shipping form by itself after its server calls, so the test waits
        // for that start rather than for a view.
        TestBackend.idleUntil(() -> shadowOf(feed).peekNextStartedActivity() != null);
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(ShippingInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Type 1 and id 77 come from the purchase; the id travels as a long, so it is read with
        // getLongExtra.
        assertEquals(1, intent.getIntExtra("subscription_type", -1));
        assertEquals(77L, intent.getLongExtra("subscriptionId", -1));
        // The plan is a parcelable whose annual fulfilment flag is set for this annually typed
        // subscription.
        assertTrue(((PackagePlan) intent.getParcelableExtra("package_plans")).isAnnually_merchandise_fulfillment());
        ShippingInfoActivity activity = Robolectric.buildActivity(ShippingInfoActivity.class, intent).setup().get();
        String[] values = {"Maria Lopez", "12 River Road", "Springfield", "IL", "USA", "62701"};
        int[] ids = {R.id.et_shipping_name, R.id.et_shipping_address, R.id.et_shipping_city, R.id.et_shipping_state,
                R.id.et_shipping_country, R.id.et_shipping_zip};
        // Fills each field from the matching index of the two arrays, so their orders must stay
        // aligned.
        for (int i = 0; i < ids.length; i++) ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        activity.findViewById(R.id.tv_submit_shipping).performClick();
        // Submit sends the address to the server, and the form finishes after the answer arrives.
        TestBackend.idleUntil(activity::isFinishing);

        // Both checks read the purchase object itself, now opted in and carrying the shipping
        // address.
        assertTrue(subscription.get("merchandise_opted").getAsBoolean());
        assertEquals("12 River Road", subscription.getAsJsonObject("shipping").get("shipping_address").getAsString());
    }
}
