/*
 * Checks the VIP popups hosted by DialogActivity, against a fresh server for each test. Each test
 * first adjusts the server's store if needed, then signs a seed user in, so the session loads
 * those changes. It then opens the popup through DialogActivity.Builder as the gate would and
 * checks which fragment it hosts. Store purchases are not made through a purchase sheet.
 * PurchaseTestSupport.playPurchase builds one, and deliver passes it to the popup's billing
 * listener with an OK result. The test then polls the server's purchases store for the token,
 * checking VIP state on both the server record and the session user.
 */
package com.obvomex.ObvoMex.purchase;

import static com.obvomex.ObvoMex.Screens.find;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.content;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.deliver;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.playPurchase;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.serverUser;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.signIn;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionPackagesActivity;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.utils.ContentNotAccessDialougeFragment;
import com.obvomex.ObvoMex.ui.fragment.utils.UpgradePackageToAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.BackendServer;

/**
 * The VIP popups hosted by DialogActivity: the Play billing engine with a store that sells
 * nothing, the become-VIP screen, the package popup, the upgrade notice and the
 * confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class VipPopupTest {
    /**
     * Each test changes this server's store before signIn, and the assertions read it afterwards.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // No signIn here: each test signs in itself, after changing the store, because signIn is
        // when the client settings and the user are loaded.
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the VIP popup as the gate does for VIP-only content. */
    private DialogActivity openVipPopup() {
        // The popup type comes from the session user's VIP flag, so signIn must run before this.
        new DialogActivity.Builder(RuntimeEnvironment.getApplication())
                .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                .dimBackground(true)
                .enableCloseButton(true)
                .show();
        // startNext fails unless the Builder started a DialogActivity.
        DialogActivity popup = startNext(DialogActivity.class);
        // Billing answers its setup, and its delayed requests run, within a few seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return popup;
    }

    /**
     * Scans every stored purchase, skips those without purchase_token, and returns the first whose
     * token matches, or null.
     */
    private JsonObject purchaseWithToken(String token) {
        for (JsonElement e : server.store().list("purchases")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("purchase_token") && p.get("purchase_token").getAsString().equals(token)) return p;
        }
        return null;
    }

    @Test
    public void theStoreSellsNothingHereSoThePopupShowsOnlyItsOwnRowsAndStaysUnpaid() {
        signIn("u100", "maria", "tok-maria");
        DialogActivity popup = openVipPopup();
        assertTrue(content(popup) instanceof BecomeVIPFragment);
        // The billing connection is bound by the time the three-second idle in openVipPopup ends.
        assertTrue(popup.getBilling().isServiceBound());
        RecyclerView offers = content(popup).getView().findViewById(R.id.lvSkus);
        // With no products from the store, the offer list is empty.
        assertEquals(0, offers.getAdapter().getItemCount());
        assertFalse(popup.isFinishing());
        assertFalse(AppSession.getInstance().getMainUser().isObvoMexVip());
        // The server record does not even gain an is_obvomex_vip field.
        assertFalse(serverUser(server, "u100").has("is_obvomex_vip"));
    }

    @Test
    public void aPlaySubscriptionPurchaseReachesTheServerAndMakesTheUserVip() throws Exception {
        // only a test takes the payment: the card processor and the store are out of reach
        server.setPayments((user, amount) -> true);
        // Signing in after setPayments leaves the server's payment check accepting every charge
        // for this test.
        signIn("u100", "maria", "tok-maria");
        DialogActivity popup = openVipPopup();
        // A subscription product with token play-token-53 and no developer payload is handed to
        // the popup's billing listener.
        deliver(popup, playPurchase("vip_monthly", "play-token-53", null));
        // The purchase reaches the server asynchronously; the wait also requires the popup to
        // close.
        TestBackend.idleUntil(() -> purchaseWithToken("play-token-53") != null && popup.isFinishing());

        JsonObject purchase = purchaseWithToken("play-token-53");
        assertEquals("u100", purchase.get("user_id").getAsString());
        // The server records the store subscription as purchase type "package" for u100.
        assertEquals("package", purchase.get("purchase_type").getAsString());
        assertTrue(serverUser(server, "u100").get("is_obvomex_vip").getAsBoolean());
        assertTrue(AppSession.getInstance().getMainUser().isObvoMexVip());
        // After the purchase, the app starts one more DialogActivity, hosting the thank-you
        // message.
        DialogActivity thanks = startNext(DialogActivity.class);
        assertTrue(content(thanks) instanceof ContentNotAccessDialougeFragment);
        assertEquals(thanks.getString(R.string.title_thank_you),
                ((TextView) content(thanks).getView().findViewById(R.id.frg_dialog_title)).getText().toString());
    }

    @Test
    public void aStorePurchaseOfAnUnknownProductIsRefusedByTheServer() throws Exception {
        signIn("u100", "maria", "tok-maria");
        DialogActivity popup = openVipPopup();
        // coins_500 is a product the server does not sell.
        deliver(popup, playPurchase("coins_500", "play-token-x", null));
        // A one-second idle runs the work the billing listener posted before the fragment wait
        // begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The refusal shows as a fragment tagged ButtonDialogFragment inside the popup, which
        // stays open.
        TestBackend.idleUntil(() -> popup.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment") != null);
        assertFalse(popup.isFinishing());
        assertFalse(serverUser(server, "u100").has("is_obvomex_vip"));
    }

    @Test
    public void thePackagePopupLeadsToThePackagesTheServerSells() throws Exception {
        // Set in the store's client object before signIn, so that GetObvoMexClient carries it;
        // with it on, the popup hosts NewVipPopupFragment instead of BecomeVIPFragment.
        server.store().object("client").addProperty("new_subscription_enabled", true);
        signIn("u100", "maria", "tok-maria");
        DialogActivity popup = openVipPopup();
        assertTrue(content(popup) instanceof NewVipPopupFragment);
        View root = content(popup).getView();
        RecyclerView offers = root.findViewById(R.id.lvSkus);
        // The offers are laid out in a fixed box so their rows exist to be searched.
        offers.measure(0, 0);
        offers.layout(0, 0, 1000, 2000);
        // find returns the text view itself; the click goes to its parent row.
        View subscribe = find(offers, "Subscribe now");
        assertNotNull(subscribe);
        ((View) subscribe.getParent()).performClick();
        // Choosing the subscribe row closes the popup and starts the packages screen.
        assertTrue(popup.isFinishing());

        SubscriptionPackagesActivity packages = startNext(SubscriptionPackagesActivity.class);
        // The package names come from the server asynchronously; once Gold shows, Silver and the
        // priced plan line are checked without a further wait.
        TestBackend.idleUntil(() -> find(packages.findViewById(R.id.ll_packages), "Gold") != null);
        assertNotNull(find(packages.findViewById(R.id.ll_packages), "Silver"));
        assertNotNull(find(packages.findViewById(R.id.ll_packages), "Monthly · $9.99 (7-day free trial)"));
    }

    @Test
    public void aVipWhosePackageIsNotEnoughIsOfferedTheUpgrade() {
        // u101 is made VIP in the store before signIn, so openVipPopup passes true and an upgrade
        // notice is shown instead of the offer.
        server.store().find("users", "u101").addProperty("is_obvomex_vip", true);
        signIn("u101", "tom", "tok-tom");
        DialogActivity notice = openVipPopup();
        assertTrue(content(notice) instanceof UpgradePackageToAccess);
        View proceed = find(content(notice).getView(), "Proceed");
        // Proceed closes the notice and starts a new DialogActivity with the become-VIP offer.
        proceed.performClick();
        assertTrue(notice.isFinishing());
        DialogActivity offer = startNext(DialogActivity.class);
        assertTrue(content(offer) instanceof BecomeVIPFragment);
    }

    @Test
    public void theConfirmationShowsItsMessageAndOkClosesIt() {
        signIn("u100", "maria", "tok-maria");
        // The fragment reads the extras "title" and "msg"; only the message text is asserted.
        Bundle extras = new Bundle();
        extras.putString("title", "Purchase successful");
        extras.putString("msg", "Your VIP Subscription will begin on Sep 1, 2026");
        new DialogActivity.Builder(RuntimeEnvironment.getApplication())
                .fragmentClass(ContentNotAccessDialougeFragment.class)
                .withExtras(extras)
                .show();
        DialogActivity message = startNext(DialogActivity.class);
        View root = content(message).getView();
        assertEquals("Your VIP Subscription will begin on Sep 1, 2026",
                ((TextView) root.findViewById(R.id.frg_dialog_msg)).getText().toString());
        // The Ok control is located by its text, and clicking it closes the hosting activity.
        find(root, "Ok").performClick();
        assertTrue(message.isFinishing());
    }
}
