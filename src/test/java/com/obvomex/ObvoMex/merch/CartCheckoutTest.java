/*
 * Pays for a cart holding two of product 702 with a saved card, then checks the order the server
 * stored and the confirmation screen. setUp starts the server, signs in the buyer, gives them a
 * saved card and adds one cart line. The test sets a payments hook that accepts, then goes through
 * the feed, cart, buyer's details and card step, building each activity from the intent the
 * previous one started. The server's merchandise_orders and cart_items lists show the outcome
 * before the confirmation is opened.
 */
package com.obvomex.ObvoMex.merch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.cart.ui.CartOrderConfirmationActivity;
import com.obvomex.ObvoMex.cart.ui.ShoppingCartActivity;
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity;
import com.obvomex.ObvoMex.ui.activity.PersonalInformationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * For a cart, from the feed's cart item: the cart is paid with the saved card through the
 * buyer's details; the server stores one order for all lines and empties the cart; the cart
 * confirmation shows the lines and the total with shipping and tax.
 */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        MerchTestSupport.signInTom();
        MerchTestSupport.tomHasASavedCard(server);
        // One line of quantity 2 for product 702, owned by u101 (the signed-in buyer), with no
        // variant values.
        server.store().list("cart_items").add(JsonParser.parseString(
                "{\"id\":1,\"user_id\":\"u101\",\"merchandise_id\":702,\"quantity\":2,\"variant_type_values\":[]}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void thePaidCartIsStoredAsOneOrder_andItsConfirmationShowsIt() throws Exception {
        // only a test takes the payment: the card processor and the store are out of reach
        server.setPayments((user, amount) -> true);
        ShoppingCartActivity cart = MerchTestSupport.openCart(MerchTestSupport.openFeed());
        // The adapter counts lines, not units, so the wait ends at 1 for this single line of
        // quantity 2.
        TestBackend.idleUntil(() -> ((RecyclerView) cart.findViewById(R.id.rv_cart_items)).getAdapter().getItemCount() == 1);
        cart.findViewById(R.id.tv_checkout).performClick();
        PersonalInformationActivity info = Robolectric.buildActivity(PersonalInformationActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No receipt email is typed here, yet the confirmation later shows the account's email.
        type(info, R.id.et_shipping_name, "Tom Berger");
        type(info, R.id.et_shipping_address, "3 Hill Street");
        type(info, R.id.et_shipping_city, "Springfield");
        type(info, R.id.et_shipping_country, "USA");
        type(info, R.id.et_shipping_zip, "62702");
        info.findViewById(R.id.tv_continue_to_payment).performClick();
        AddCreditCardActivity pay = Robolectric.buildActivity(AddCreditCardActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        // The pay button appears only once the card step has loaded the saved card.
        TestBackend.idleUntil(() -> pay.findViewById(R.id.tv_saved_card_pay_now) != null);
        pay.findViewById(R.id.tv_saved_card_pay_now).performClick();
        TestBackend.idleUntil(() -> server.store().list("merchandise_orders").size() == 1);

        JsonObject order = server.store().list("merchandise_orders").get(0).getAsJsonObject();
        // 19.86 is the 17.00 item total (2 × 8.50) plus 2.86 more, matching the two amounts on the
        // confirmation below.
        assertEquals(19.86, order.get("total").getAsDouble(), 0.001);
        // Storing the order also empties the server's cart.
        assertTrue(server.store().list("cart_items").isEmpty());

        TestBackend.idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent confirmation = shadowOf(pay).getNextStartedActivity();
        assertEquals(CartOrderConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        CartOrderConfirmationActivity shown = Robolectric.buildActivity(CartOrderConfirmationActivity.class, confirmation).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tom@example.org", text(shown, R.id.receipt_email_to_address));
        // The count is 2 because it counts units (quantity 2), not the single line.
        assertEquals("Items (2):", text(shown, R.id.tvItemsOrderConfirm));
        // tvTotalOrderConfirm holds the items' 17.00 and tvSubTotalOrderConfirm the 19.86 charged,
        // matching the stored order total.
        assertEquals("$17.00", text(shown, R.id.tvTotalOrderConfirm));
        assertEquals("$19.86", text(shown, R.id.tvSubTotalOrderConfirm));
        shown.findViewById(R.id.tvBuy).performClick();
        assertEquals(5, shadowOf(shown).getResultCode());
    }
}
