/*
 * Checks the coin gate for locked cards under Robolectric, against a backend server started fresh
 * for each test and signed in as user u100. Each UI test reads a card straight from the server's
 * locked_content store and lets ContentAccessUtil.userHasAccess open the gate from a bare
 * BaseActivity. It then builds the DialogActivity that call started and taps the coin row in its
 * option list. The outcome is checked in three places: the server's user record, the AppSession
 * user, and the card object itself. The last test skips the UI and calls CoinManager and the
 * UnlockContent request directly, to check what the server enforces on its own.
 */
package com.obvomex.ObvoMex.purchase;

import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.content;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.serverCoins;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.serverUser;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.signIn;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.fragment.CoinAndStatusLevelVipFragment;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;

/**
 * The locked-content gate and unlocking a card with coins (also from the become-VIP popup),
 * against the stand-in, where maria has 120 coins; card 501 costs 50 coins, card 502 costs 500,
 * card 505 30 coins or VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class LockedContentTest {
    /**
     * Set in setUp and stopped in tearDown; the helpers read its store directly rather than going
     * through the app.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be up before signIn, because signIn makes synchronous requests for the
        // client settings and the user.
        server = TestBackend.start();
        signIn("u100", "maria", "tok-maria");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Parses the stored JSON record into the app's NewsFeedItem, so a test can hand the gate the
     * card exactly as the server holds it, without loading a feed.
     */
    private NewsFeedItem card(String id) {
        return ConversionHelper.objectFromJson(server.store().find("locked_content", id).toString(), NewsFeedItem.class);
    }

    /** Taps the locked card in a screen and returns the gate it opens. */
    private DialogActivity openGate(NewsFeedItem card) {
        // setup() takes the host screen through create, start and resume, so it can start another
        // activity.
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // For a locked card the check returns false and also starts the gate; startNext then fails
        // with "nothing was started" if it did not.
        assertFalse(ContentAccessUtil.userHasAccess(screen, card, null));
        DialogActivity gate = startNext(DialogActivity.class);
        // Idling the main looper runs the gate's pending fragment transaction, so that
        // content(gate) has a view to search.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return gate;
    }

    /** Taps the gate's coin row (the row with the coin icon). */
    private void tapCoinButton(DialogActivity gate) {
        // Robolectric does no real layout pass, so the list is measured and laid out in a fixed
        // 1000 by 2000 box to make its rows exist as children.
        RecyclerView options = content(gate).getView().findViewById(R.id.lvSkus);
        options.measure(0, 0);
        options.layout(0, 0, 1000, 2000);
        View coinRow = null;
        // Every child is checked and the last row holding a coin icon wins; its clickable part is
        // ll_button_layout. If no row has a coin icon, coinRow stays null and the click below
        // throws NullPointerException, which fails the test.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (options.getChildAt(i).findViewById(R.id.coinImg) != null) coinRow = options.getChildAt(i).findViewById(R.id.ll_button_layout);
        }
        // performClick returns true only when a click listener ran, so a row without a listener
        // also fails here.
        assertTrue(coinRow.performClick());
    }

    @Test
    public void aLockedCardOpensTheCoinGateWithItsCost() {
        NewsFeedItem card = card("501");
        // Pins the unlock type in the seed data, so a changed seed fails here rather than in the
        // gate checks below.
        assertEquals(1, card.getUnlockType());
        DialogActivity gate = openGate(card);
        assertTrue(content(gate) instanceof CoinAndStatusLevelVipFragment);
        RecyclerView options = content(gate).getView().findViewById(R.id.lvSkus);
        // Exactly one option is offered, and through the adapter's list it is a CustomSku priced
        // at 50 coins; the delta of 0 demands an exact double match.
        assertEquals(1, options.getAdapter().getItemCount());
        assertEquals(50, ((com.obvomex.ObvoMex.billing.CustomSku) getOption(options, 0)).getCoinAmmount(), 0);
    }

    /**
     * Reads the adapter's private skus list by reflection. A missing field becomes an
     * AssertionError, and a position past the end throws IndexOutOfBoundsException.
     */
    private static Object getOption(RecyclerView options, int position) {
        try {
            java.lang.reflect.Field skus = options.getAdapter().getClass().getDeclaredField("skus");
            skus.setAccessible(true);
            return ((java.util.List<?>) skus.get(options.getAdapter())).get(position);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void unlockingWithEnoughCoinsSpendsThemOnTheServerAndOpensTheCard() throws Exception {
        NewsFeedItem card = card("501");
        DialogActivity gate = openGate(card);
        tapCoinButton(gate);
        // With enough coins, the tap shows a confirmation dialog first, not the spend; its message
        // is the spent-coins string filled with "50" and "coins".
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gate.getString(R.string.warning_msg_spent_coins, "50", "coins"), shadowOf(confirm).getMessage().toString());
        // The neutral button is the one that confirms the spend.
        confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        // The spend and the unlock finish asynchronously; the wait ends only when the gate is
        // closing and the server has added unlocked_content.
        TestBackend.idleUntil(() -> gate.isFinishing() && serverUser(server, "u100").has("unlocked_content"));
        // 120 coins minus the card's 50 leaves 70, and the session's user must show the same
        // figure.
        assertEquals(70, serverCoins(server, "u100"), 0);
        assertEquals("501", serverUser(server, "u100").getAsJsonArray("unlocked_content").get(0).getAsString());
        assertEquals(70, AppSession.getInstance().getMainUser().getCoinBalance(), 0);
        // The same in-memory card passed to the gate is now reported as unlocked, type 0.
        assertEquals(0, card.getUnlockType());
    }

    @Test
    public void aCoinUnlockFromTheVipPopupIsKeptAfterARestart() throws Exception {
        NewsFeedItem card = card("505");
        // Unlock type 4 leads the gate to BecomeVIPFragment rather than the coin fragment, yet the
        // popup still offers a coin row.
        assertEquals(4, card.getUnlockType());
        DialogActivity gate = openGate(card);
        assertTrue(content(gate) instanceof com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment);
        // the rows come once billing has answered its setup
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // This confirmation is an androidx AlertDialog, so the next line fetches it through
        // ShadowDialog.getLatestDialog and presses its neutral button.
        tapCoinButton(gate);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Only the server record is awaited; this test does not need the gate to finish.
        TestBackend.idleUntil(() -> serverUser(server, "u100").has("unlocked_content"));

        // a fresh start loads the user again: the card stays open and the coins stay spent
        signIn("u100", "maria", "tok-maria");
        // card() re-reads the server's record, so this checks what the server now holds rather
        // than the object the gate changed.
        assertEquals(0, card("505").getUnlockType());
        // 120 coins minus this card's 30 leaves 90, loaded anew by the second signIn.
        assertEquals(90, AppSession.getInstance().getMainUser().getCoinBalance(), 0);
    }

    @Test
    public void tooFewCoinsIsRefusedWithTheCodesMessage() {
        // This card costs 500 coins against a balance of 120.
        DialogActivity gate = openGate(card("502"));
        tapCoinButton(gate);
        // When coins are short, the refusal is the only dialog: no confirmation comes first, the
        // gate stays open, and the server keeps 120 coins and gains no unlocked_content field.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gate.getString(R.string.warning_msg_not_enough_coins, "coins"), shadowOf(refused).getMessage().toString());
        assertFalse(gate.isFinishing());
        assertEquals(120, serverCoins(server, "u100"), 0);
        assertFalse(serverUser(server, "u100").has("unlocked_content"));
    }

    @Test
    public void theServerRefusesSpendingMoreCoinsThanTheUserHasAndUnlocksOnlyPaidCards() {
        // A synchronous spend of 1000 against 120 coins; the server answers with an error text,
        // and the balance does not move.
        Response spend = CoinManager.decrementUserBalance(1000);
        assertFalse(spend.isSuccess());
        assertEquals("You don't have enough coins.", spend.getRestError().getErrorText());
        assertEquals(120, serverCoins(server, "u100"), 0);

        // an unlock without the coins spent for it is charged on the server, and refused when short
        Response unlock = AppDelegate.getAPIClient().requestSync(RequestType.UnlockContent,
                RequestBuilder.getBuilder().setPathIds("u100", "502").build());
        // Card 502 costs 500, more than the 120 held, so the server itself charges for the unlock
        // and answers with error code 402.
        assertEquals(402, unlock.getRestError().getErrorCode());
        unlock = AppDelegate.getAPIClient().requestSync(RequestType.UnlockContent,
                RequestBuilder.getBuilder().setPathIds("u100", "501").build());
        // Card 501 costs 50, which fits the balance; the server takes it once, leaving 70.
        assertTrue(unlock.isSuccess());
        assertEquals(70, serverCoins(server, "u100"), 0);
        boolean unlocked = false;
        // The loop ORs over every entry, so 501 is found wherever it sits in the array.
        for (JsonElement id : serverUser(server, "u100").getAsJsonArray("unlocked_content")) unlocked |= id.getAsString().equals("501");
        assertTrue(unlocked);
    }
}
