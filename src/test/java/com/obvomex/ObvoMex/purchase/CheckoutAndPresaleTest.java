/*
 * Drives the package checkout and the presale-code dialog through Robolectric, against a backend
 * started fresh in setUp with user u100 signed in before every test. Checkout tests open
 * SubscriptionCardActivity either directly, with a package plan read from the server's store, or
 * from the packages screen. They enter card or coupon data and check the dialog message, the
 * server's cards list and the user's server record. Presale tests show PresaleCodeFragment inside
 * a DialogActivity for one event and check the non-VIP view, the VIP view and a retry after a
 * failed request. Asynchronous results are awaited with TestBackend.idleUntil on a visible
 * condition.
 */
package com.obvomex.ObvoMex.purchase;

import static com.obvomex.ObvoMex.Screens.find;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.content;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.serverUser;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.signIn;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.ItineraryEvents;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.AddSubscriptionCardFragment;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionCardActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionPackagesActivity;
import com.obvomex.ObvoMex.ui.fragment.PresaleCodeFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.BackendServer;

/**
 * The package checkout by card and the presale code.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutAndPresaleTest {
    /**
     * Set in setUp and stopped in tearDown, so each test gets its own server; tests use its store
     * both to seed records and to read what the app sent.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Each test begins as u100 with token tok-maria. A test that changes this user on the
        // server signs in again so the app loads the change.
        signIn("u100", "maria", "tok-maria");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SubscriptionCardActivity openCheckout() throws InterruptedException {
        // The first plan in the store's package_plans list is turned back into JSON and parsed
        // into a PackagePlan. The activity therefore gets the plan the server holds, passed with
        // purchase_type 1 and subscription_type 0.
        PackagePlan gold = ConversionHelper.objectFromJson(server.store().list("package_plans").get(0).toString(), PackagePlan.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionCardActivity.class)
                .putExtra("package_plans", gold)
                .putExtra("purchase_type", 1)
                .putExtra("subscription_type", 0);
        // setup() carries the activity through create, start and resume. The card form is attached
        // after that, hence the wait before returning.
        SubscriptionCardActivity checkout = Robolectric.buildActivity(SubscriptionCardActivity.class, intent).setup().get();
        // maria has no saved card: the card form opens
        TestBackend.idleUntil(() -> checkout.getSupportFragmentManager().findFragmentById(R.id.fl_root_layout) instanceof AddSubscriptionCardFragment);
        // The checkout is only returned once AddSubscriptionCardFragment sits in fl_root_layout,
        // so callers can read the form's view straight away.
        return checkout;
    }

    /**
     * Fills every field of the card form with fixed values, varying only the number, then taps the
     * pay button. Any outcome appears later, so callers idle the main looper or wait.
     */
    private static void enterCard(View form, String number) {
        ((EditText) form.findViewById(R.id.et_card_number)).setText(number);
        ((EditText) form.findViewById(R.id.et_name_on_card)).setText("Maria Lopez");
        ((EditText) form.findViewById(R.id.et_expiration_date)).setText("12/2031");
        ((EditText) form.findViewById(R.id.et_cvv)).setText("123");
        form.findViewById(R.id.tv_make_payment).performClick();
    }

    /**
     * Returns the message of the dialog tagged ButtonDialogFragment, or null while none is shown,
     * which lets callers poll on it.
     */
    private static String shownMessage(SubscriptionCardActivity checkout) {
        DialogFragment dialog = (DialogFragment) checkout.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment");
        return dialog == null ? null : ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aCardWithAnInvalidNumberIsRefusedBeforeAnyCall() throws Exception {
        SubscriptionCardActivity checkout = openCheckout();
        View form = checkout.getSupportFragmentManager().findFragmentById(R.id.fl_root_layout).getView();
        enterCard(form, "4242424242424241");
        // One idle of the main looper is enough for the error to show, because the number is
        // refused on the device. The store keeps no card and the user gets no package_id, so no
        // request changed the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(checkout.getString(R.string.err_enter_valid_card_no), shownMessage(checkout));
        assertEquals(0, server.store().list("cards").size());
        assertFalse(serverUser(server, "u100").has("package_id"));
    }

    @Test
    public void aValidCardStopsAtTheCardProcessorWhichCannotBeReached() throws Exception {
        SubscriptionCardActivity checkout = openCheckout();
        View form = checkout.getSupportFragmentManager().findFragmentById(R.id.fl_root_layout).getView();
        // Written with spaces, this number passes the form's check. The payment then fails at the
        // card processor, reported by a toast. After that the progress must be hidden, nothing
        // must reach the server, and the checkout must stay open for another try.
        enterCard(form, "4242 4242 4242 4242");
        TestBackend.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(checkout.isShowingProgress());
        assertEquals(0, server.store().list("cards").size());
        assertFalse(serverUser(server, "u100").has("is_obvomex_vip"));
        assertFalse(checkout.isFinishing());
    }

    @Test
    public void aCouponTheServerRefusesShowsTheServersMessage() throws Exception {
        // No card can be saved here without the card processor: Maria's is in the server's list as a past checkout left it
        server.store().list("cards").add(JsonParser.parseString(
                "{\"id\":\"card_maria_visa\",\"user_id\":\"u100\",\"name_on_card\":\"Maria Lopez\",\"card_last4\":\"4242\","
                        + "\"card_type\":\"Visa\",\"exp_month\":12,\"exp_year\":2031,\"saved\":true}"));
        // The packages screen loads its plans from the server. The wait is on the annual item's
        // text, since looking the item up earlier would find nothing to click.
        SubscriptionPackagesActivity packages = Robolectric.buildActivity(SubscriptionPackagesActivity.class).setup().get();
        TestBackend.idleUntil(() -> find(packages.findViewById(R.id.ll_packages), "Annually · $99.00") != null);
        ((EditText) packages.findViewById(R.id.et_coupon_code)).setText("WINTER50");
        // The coupon is typed before the plan is tapped, so the checkout started by the tap
        // carries it.
        find(packages.findViewById(R.id.ll_packages), "Annually · $99.00").performClick();

        SubscriptionCardActivity checkout = startNext(SubscriptionCardActivity.class);
        // With a saved card in the store, the checkout shows the saved-card view instead of the
        // form. Paying from it sends the coupon to the server, whose refusal text the dialog shows
        // as is, while the user stays non-VIP.
        TestBackend.idleUntil(() -> checkout.findViewById(R.id.rl_saved_card_view).getVisibility() == View.VISIBLE);
        checkout.findViewById(R.id.tv_pay_now).performClick();
        TestBackend.idleUntil(() -> shownMessage(checkout) != null);
        assertEquals("This discount code is not valid.", shownMessage(checkout));
        assertFalse(serverUser(server, "u100").has("is_obvomex_vip"));
        assertFalse(checkout.isFinishing());
    }

    /**
     * Builds an event with id 77, a name and an external URL from JSON and passes it as extras
     * through bundleFromObject. It then follows the DialogActivity that Builder.show() started,
     * which hosts PresaleCodeFragment.
     */
    private DialogActivity openPresale() {
        ItineraryEvents event = ConversionHelper.objectFromJson(
                "{\"_id\":77,\"event_name\":\"City Half Marathon\",\"external_url\":\"https://tickets.example.org/half\"}", ItineraryEvents.class);
        new DialogActivity.Builder(RuntimeEnvironment.getApplication())
                .fragmentClass(PresaleCodeFragment.class)
                .withIntentExtras(ConversionHelper.bundleFromObject(event))
                .show();
        return startNext(DialogActivity.class);
    }

    @Test
    public void aVipSeesThePresaleCodeAndEveryoneElseTheWayToBecomeVip() throws Exception {
        DialogActivity presale = openPresale();
        View root = content(presale).getView();
        // u100 starts without VIP, so the non-VIP block is visible. Its link is a ClickableSpan
        // inside the text, so the test calls the first span's onClick directly; this must start
        // the packages screen.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_non_vip).getVisibility());
        TextView becomeVip = root.findViewById(R.id.tvBecomeVIP);
        ((Spannable) becomeVip.getText()).getSpans(0, becomeVip.length(), ClickableSpan.class)[0].onClick(becomeVip);
        startNext(SubscriptionPackagesActivity.class);

        // Setting the flag in the store is not enough on its own: signing in again loads the
        // changed user. Only a dialog opened after that fetches and shows the code and the event's
        // URL.
        server.store().find("users", "u100").addProperty("is_obvomex_vip", true);
        signIn("u100", "maria", "tok-maria");
        DialogActivity vipPresale = openPresale();
        View vipRoot = content(vipPresale).getView();
        TextView code = vipRoot.findViewById(R.id.tv_pre_sales_code);
        TestBackend.idleUntil(() -> "RIVER-2026".contentEquals(code.getText()));
        assertEquals("https://tickets.example.org/half", ((TextView) vipRoot.findViewById(R.id.tv_url)).getText().toString());
    }

    @Test
    public void aFailedPresaleRequestStaysOpenToTryAgain() throws Exception {
        server.store().find("users", "u100").addProperty("is_obvomex_vip", true);
        signIn("u100", "maria", "tok-maria");
        // With maintenance on, the presale request fails and a ButtonDialogFragment appears, while
        // the activity is not finishing.
        server.setMaintenance(true);
        DialogActivity presale = openPresale();
        TestBackend.idleUntil(() -> presale.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment") != null);
        assertFalse(presale.isFinishing());

        // Maintenance is turned off before the retry so the second request succeeds. The alert's
        // negative button acts as the retry, and the code appearing afterwards shows the request
        // was sent again.
        server.setMaintenance(false);
        ButtonDialogFragment retry = (ButtonDialogFragment) presale.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment");
        ((androidx.appcompat.app.AlertDialog) retry.getDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        TextView code = content(presale).getView().findViewById(R.id.tv_pre_sales_code);
        TestBackend.idleUntil(() -> "RIVER-2026".contentEquals(code.getText()));
    }
}
