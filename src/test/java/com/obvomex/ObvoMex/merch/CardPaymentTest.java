/*
 * Drives a single-product checkout to the card step, starting from the feed through
 * MerchTestSupport, and checks what each way of paying leaves in the local server's store. setUp
 * starts the server and turns off its shopping cart. Each test signs in a buyer, and openCardStep
 * goes through the product page, order summary and buyer's details, building each next activity
 * from the intent the previous one started. The server's cards, merchandise_orders and
 * merchandise_blocks lists show whether a card was stored, an order was made, or a hold stayed
 * held or was marked paid. A payment goes through only in the test that sets a payments hook that
 * accepts it.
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

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity;
import com.obvomex.ObvoMex.ui.activity.OrderConfirmationProductsActivity;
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
 * The card step of a product checkout, reached from the start: the store's feed
 * topic, the product's card, its page, the order summary and the buyer's details. A new card is
 * checked on the device by the card processor's rules and its token call fails offline; the
 * server can't take a saved card's payment and says so; paid (by test code alone), it stores the
 * order and the confirmation shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // The server's client record has its cart disabled, so Continue on the product page leads
        // to a summary of that one product.
        MerchTestSupport.serverWithoutCart(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** From the start: the product's card, its page, Continue, order summary, buyer's details: the card step's screen. */
    private AddCreditCardActivity openCardStep(String cardTitle) throws Exception {
        ProductVariantActivity product = MerchTestSupport.openProductFromFeed(cardTitle);
        // Continue places the hold; the summary's tvBuy only exists once that answer has come
        // back, hence the wait.
        product.findViewById(R.id.btnsave_continue).performClick();
        TestBackend.idleUntil(() -> product.findViewById(R.id.tvBuy) != null);
        product.findViewById(R.id.tvBuy).performClick();
        // Robolectric does not launch started activities by itself, so the intent is taken from
        // the shadow and built by hand.
        Intent details = shadowOf(product).getNextStartedActivity();
        PersonalInformationActivity info = Robolectric.buildActivity(PersonalInformationActivity.class, details).setup().get();
        // Lets the details screen finish its start-up work before any field is typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(info, R.id.et_receipt_email, "buyer@example.org");
        type(info, R.id.et_shipping_name, "Sam Buyer");
        type(info, R.id.et_shipping_address, "12 River Road");
        type(info, R.id.et_shipping_city, "Springfield");
        type(info, R.id.et_shipping_state, "IL");
        type(info, R.id.et_shipping_country, "USA");
        type(info, R.id.et_shipping_zip, "62701");
        info.findViewById(R.id.tv_continue_to_payment).performClick();
        Intent card = shadowOf(info).getNextStartedActivity();
        // The class is checked before building, so a wrong next screen fails here rather than
        // later.
        assertEquals(AddCreditCardActivity.class.getName(), card.getComponent().getClassName());
        return Robolectric.buildActivity(AddCreditCardActivity.class, card).setup().get();
    }

    private static void enterCard(Activity activity, String number) {
        // Only the number differs between tests; name, expiry and CVV are the same valid values
        // each time.
        type(activity, R.id.et_card_number, number);
        type(activity, R.id.et_name_on_card, "Maria Lopez");
        type(activity, R.id.et_expiration_date, "12/2030");
        type(activity, R.id.et_cvv, "123");
        activity.findViewById(R.id.tv_make_payment).performClick();
    }

    @Test
    public void aCardWithAnInvalidNumberIsRefusedBeforeAnyCall() throws Exception {
        MerchTestSupport.signInMaria();
        AddCreditCardActivity activity = openCardStep("Enamel Pin");
        TestBackend.idleUntil(() -> activity.findViewById(R.id.et_card_number) != null);
        // This number differs from the next test's number only in its last digit, which fails the
        // Luhn checksum, so the device refuses it.
        enterCard(activity, "4242424242424241");
        // A single idle rather than a wait, because the refusal comes without any server round
        // trip.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter a valid card number.", MerchTestSupport.latestDialogMessage());
        assertTrue(server.store().list("merchandise_orders").isEmpty());
    }

    @Test
    public void aValidNewCardEndsInTheOfflineTokenError_andNothingIsPaid() throws Exception {
        MerchTestSupport.signInMaria();
        AddCreditCardActivity activity = openCardStep("Enamel Pin");
        TestBackend.idleUntil(() -> activity.findViewById(R.id.et_card_number) != null);
        // The card count is taken before paying, so the check after it shows that no card was
        // stored.
        int cards = server.store().list("cards").size();
        enterCard(activity, "4242424242424242");
        TestBackend.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast carries the token call's network error, which names the card processor's host
        // that the test cannot reach.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("api.stripe.com"));
        assertEquals(cards, server.store().list("cards").size());
        assertTrue(server.store().list("merchandise_orders").isEmpty());
        // After the error the card screen is still open rather than finishing.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aSavedCardPaymentTheServerCantTakeShowsItsRefusal_andNothingIsOrdered() throws Exception {
        MerchTestSupport.signInTom();
        MerchTestSupport.tomHasASavedCard(server);
        AddCreditCardActivity activity = openCardStep("Enamel Pin");
        // The saved-card button appears only after the screen has loaded the buyer's saved cards.
        TestBackend.idleUntil(() -> activity.findViewById(R.id.tv_saved_card_pay_now) != null);
        activity.findViewById(R.id.tv_saved_card_pay_now).performClick();
        // With no payments hook set, the server refuses; the wait ends when the dialog shows that
        // exact message.
        TestBackend.idleUntil(() -> "The payment can't be made here.".equals(MerchTestSupport.latestDialogMessage()));
        assertTrue(server.store().list("merchandise_orders").isEmpty());
        // The hold placed at Continue stays held, neither paid nor released, after the refusal.
        assertEquals("held", server.store().list("merchandise_blocks").get(0).getAsJsonObject().get("status").getAsString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSavedCardPays_theOrderIsStored_andTheConfirmationShowsIt() throws Exception {
        // only a test takes the payment: the card processor and the store are out of reach
        server.setPayments((user, amount) -> true);
        MerchTestSupport.signInTom();
        MerchTestSupport.tomHasASavedCard(server);
        AddCreditCardActivity activity = openCardStep("Enamel Pin");
        TestBackend.idleUntil(() -> activity.findViewById(R.id.tv_saved_card_number) != null);
        // The label is built from card_type and card_last4 of the record that tomHasASavedCard
        // adds.
        assertEquals("Visa ending in 4242", text(activity, R.id.tv_saved_card_number));
        activity.findViewById(R.id.tv_saved_card_pay_now).performClick();
        TestBackend.idleUntil(() -> server.store().list("merchandise_orders").size() == 1);

        JsonObject order = server.store().list("merchandise_orders").get(0).getAsJsonObject();
        assertEquals("u101", order.get("user_id").getAsString());
        assertEquals("card_tom_visa", order.get("card_id").getAsString());
        // The total is 2.18 above the 8.50 item price that CheckoutTest shows for the same
        // product, so the stored total includes more than the item.
        assertEquals(10.68, order.get("total").getAsDouble(), 0.001);
        // The stored shipping address spans several lines; its second line is the street typed on
        // the details screen.
        assertEquals("12 River Road", order.get("shipping_address").getAsString().split("\n")[1]);
        // The hold from Continue turns to paid once the payment is accepted.
        assertEquals("paid", server.store().list("merchandise_blocks").get(0).getAsJsonObject().get("status").getAsString());

        // peekNextStartedActivity waits without removing the intent, so getNextStartedActivity can
        // still take it on the next line.
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent confirmation = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderConfirmationProductsActivity.class.getName(), confirmation.getComponent().getClassName());
        OrderConfirmationProductsActivity shown = Robolectric.buildActivity(OrderConfirmationProductsActivity.class, confirmation).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enamel Pin", text(shown, R.id.title_product));
        assertEquals("$10.68", text(shown, R.id.total_price));
        assertEquals("buyer@example.org", text(shown, R.id.receipt_email_to_address));
        shown.findViewById(R.id.btn_done).performClick();
        // Done leaves result code 5, the same code the cart confirmation's button sets in
        // CartCheckoutTest.
        assertEquals(5, shadowOf(shown).getResultCode());
    }
}
