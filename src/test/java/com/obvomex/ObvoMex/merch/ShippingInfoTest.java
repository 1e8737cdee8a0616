package com.obvomex.ObvoMex.merch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.ShippingInfoActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * J69: the shipping prompt of a subscription whose merchandise is not opted in yet; the address is
 * stored with the subscription, which then counts as opted in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShippingInfoTest {
    private BackendServer server;
    private JsonObject subscription;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        MerchTestSupport.signInMaria();
        subscription = JsonParser.parseString("{\"_id\":\"sub-7\",\"user_id\":\"u100\",\"package_id\":501,\"type\":\"monthly\","
                + "\"merchandize\":true,\"merchandise_opted\":false}").getAsJsonObject();
        server.store().list("user_subscriptions").add(subscription);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void j69_shippingPromptStoresTheAddress_andOptsTheSubscriptionIn() throws Exception {
        Intent intent = new Intent()
                .putExtra(ShippingInfoActivity.EXTRA_PACKAGE_PLANS, ConversionHelper.objectFromJson(
                        "{\"_id\":501,\"title\":\"Gold\",\"monthly_merchandise_fulfillment\":true}", PackagePlan.class))
                .putExtra(ShippingInfoActivity.EXTRA_SUBSCRIPTION_TYPE, 3)
                .putExtra(ShippingInfoActivity.EXTRA_SUBSCRIPTION_ID, "sub-7");
        ShippingInfoActivity activity = Robolectric.buildActivity(ShippingInfoActivity.class, intent).setup().get();
        assertEquals("Your Gold package includes merchandise. Where should we send it?",
                ((TextView) activity.findViewById(R.id.tv_shipping_header)).getText().toString());

        activity.findViewById(R.id.tv_save_shipping).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please fill in all the shipping details", MerchTestSupport.latestDialogMessage());
        assertFalse(subscription.get("merchandise_opted").getAsBoolean());

        String[] values = {"Maria Lopez", "12 River Road", "Springfield", "IL", "USA", "62701"};
        int[] ids = {R.id.et_shipping_name, R.id.et_shipping_address, R.id.et_shipping_city, R.id.et_shipping_state,
                R.id.et_shipping_country, R.id.et_shipping_zip};
        for (int i = 0; i < ids.length; i++) ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        activity.findViewById(R.id.tv_save_shipping).performClick();
        TestBackend.idleUntil(activity::isFinishing);

        assertTrue(subscription.get("merchandise_opted").getAsBoolean());
        JsonObject shipping = server.store().list("subscription_shipping").get(0).getAsJsonObject();
        assertEquals("12 River Road", shipping.get("shipping_address").getAsString());
        assertEquals("sub-7", shipping.get("subscription_id").getAsString());
    }
}
