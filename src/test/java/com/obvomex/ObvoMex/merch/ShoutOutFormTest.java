/*
 * Reaches the shout-out form the way a buyer does: from the product card in the feed, through the
 * product page and the personal information step, against a backend set up without a cart. The
 * form's title and custom fields are built from the server's product, one row per field, with an
 * asterisk on a mandatory field's hint. A filled form is stored on the server, and the activity
 * goes on to the card step carrying the stored form's id. A form missing the mandatory field shows
 * a toast and stores nothing.
 */
package com.obvomex.ObvoMex.merch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity;
import com.obvomex.ObvoMex.ui.activity.MerchandiseShoutOutActivity;
import com.obvomex.ObvoMex.ui.activity.PersonalInformationActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * The shout-out order form of a shout-out product. Its fields come from the server's product;
 * a missing mandatory field is refused before anything is sent; a filled form is stored and the
 * checkout goes on to the card step with the form's id.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoutOutFormTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        MerchTestSupport.signInMaria();
        MerchTestSupport.serverWithoutCart(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private MerchandiseShoutOutActivity openForm() throws Exception {
        ProductVariantActivity product = MerchTestSupport.openProductFromFeed("Personal video shout-out");
        // After save-and-continue the test waits until a view with id tvBuy exists, then presses
        // it.
        product.findViewById(R.id.btnsave_continue).performClick();
        TestBackend.idleUntil(() -> product.findViewById(R.id.tvBuy) != null);
        product.findViewById(R.id.tvBuy).performClick();
        // The recorded start intent is fed to a new activity by hand, since Robolectric records
        // started activities rather than launching them.
        PersonalInformationActivity info = Robolectric.buildActivity(PersonalInformationActivity.class,
                shadowOf(product).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The state field is left empty here, and continue to payment still proceeds.
        type(info, R.id.et_shipping_name, "Maria Lopez");
        type(info, R.id.et_shipping_address, "12 River Road");
        type(info, R.id.et_shipping_city, "Springfield");
        type(info, R.id.et_shipping_country, "USA");
        type(info, R.id.et_shipping_zip, "62701");
        info.findViewById(R.id.tv_continue_to_payment).performClick();
        // Continue to payment starts the shout-out form for this product, checked by class name.
        Intent form = shadowOf(info).getNextStartedActivity();
        assertEquals(MerchandiseShoutOutActivity.class.getName(), form.getComponent().getClassName());
        MerchandiseShoutOutActivity activity = Robolectric.buildActivity(MerchandiseShoutOutActivity.class, form).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Each child of the field container is a group whose first child is the field's EditText; any
     * other row layout would break this cast.
     */
    private static EditText field(LinearLayout fields, int index) {
        return (EditText) ((android.view.ViewGroup) fields.getChildAt(index)).getChildAt(0);
    }

    @Test
    public void formFieldsComeFromTheServer_andAFilledFormIsStored() throws Exception {
        MerchandiseShoutOutActivity activity = openForm();
        assertEquals("Tell us about your shout-out", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        LinearLayout fields = activity.findViewById(R.id.ll_custom_fields_parent);
        // The server's product gives three fields: a mandatory fan name, an optional occasion, and
        // a third filled as the message below.
        assertEquals(3, fields.getChildCount());
        assertEquals("Fan Name*", field(fields, 0).getHint().toString());
        assertEquals("Occasion", field(fields, 1).getHint().toString());

        // Field 1, the optional occasion, is left empty, and the form is still stored.
        field(fields, 0).setText("Ana");
        field(fields, 2).setText("Happy birthday from the team!");
        activity.findViewById(R.id.btnsave_continue).performClick();
        TestBackend.idleUntil(() -> server.store().list("merchandise_shout_outs").size() == 1);

        JsonObject stored = server.store().list("merchandise_shout_outs").get(0).getAsJsonObject();
        // The form is stored under product 703, with the entered values keyed fan_name and
        // message.
        assertEquals(703, stored.get("product_id").getAsInt());
        assertEquals("Ana", stored.getAsJsonObject("info").get("fan_name").getAsString());
        assertEquals("Happy birthday from the team!", stored.getAsJsonObject("info").get("message").getAsString());
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The card step receives the product carrying the shout-out id the server gave the stored
        // form.
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddCreditCardActivity.class.getName(), card.getComponent().getClassName());
        ProductForPurchase product = card.getParcelableExtra("product");
        assertEquals(stored.get("id").getAsString(), product.getShoutOutId());
    }

    @Test
    public void aMissingMandatoryFieldIsRefused_andNothingIsSent() throws Exception {
        MerchandiseShoutOutActivity activity = openForm();
        LinearLayout fields = activity.findViewById(R.id.ll_custom_fields_parent);
        // Every field but the mandatory first one is filled.
        field(fields, 1).setText("Birthday");
        field(fields, 2).setText("Have a great day");
        activity.findViewById(R.id.btnsave_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast names the field without its asterisk, and nothing reaches the server.
        assertEquals("Fan Name is Mandatory", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().list("merchandise_shout_outs").isEmpty());
    }
}
