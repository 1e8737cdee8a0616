/*
 * Covers registering an earlier store subscription with the server, reading a store purchase back
 * into PurchaseDetails, the coin shop, and the coin and score rewards for likes and listened
 * songs. Each test runs against a fresh backend with u100 signed in. Store purchases are handed to
 * a screen with deliver, built by playPurchase. Results are read from the server's store and from
 * the session held by AppSession.
 */
package com.obvomex.ObvoMex.purchase;

import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.content;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.deliver;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.playPurchase;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.serverCoins;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.serverUser;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.signIn;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.dao.PurchaseDetails;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.fragment.PurchaseCoinsFragment;
import com.obvomex.ObvoMex.ui.fragment.utils.ContentNotAccessDialougeFragment;
import com.obvomex.ObvoMex.ui.fragment.utils.SendRequestToTAMMAlreadyPurchased;
import com.obvomex.ObvoMex.utils.PurchaseUtils;
import com.obvomex.ObvoMex.utils.gamification.GamificationHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;

/**
 * Registering a Play subscription bought before, the coin shop and coin rewards and
 * score. maria starts with 120 coins and a score of 300.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinsAndRestoreTest {
    /**
     * Created in setUp and stopped in tearDown, so store changes stay within one test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Every test starts as u100; the coin and score figures checked below start from this
        // user's server record.
        signIn("u100", "maria", "tok-maria");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSubscriptionBoughtBeforeIsRegisteredAndTheUserBecomesVip() throws Exception {
        // only a test takes the payment: the card processor and the store are out of reach
        server.setPayments((user, amount) -> true);
        // Token, product name and type 1 are the arguments SendRequestToTAMMAlreadyPurchased
        // reads. Its DialogActivity finishes once the request is over, which is what the wait
        // below relies on.
        Bundle args = new Bundle();
        args.putString("token", "restored-token-58");
        args.putString("subs_name", "vip_yearly");
        args.putInt("type", 1);
        new DialogActivity.Builder(RuntimeEnvironment.getApplication())
                .fragmentClass(SendRequestToTAMMAlreadyPurchased.class)
                .withExtras(args)
                .show();
        DialogActivity sending = startNext(DialogActivity.class);
        TestBackend.idleUntil(sending::isFinishing);

        // The last entry in the purchases list is the one this request added. The VIP flag must
        // then be set both on the server and in the local session, and a
        // ContentNotAccessDialougeFragment dialog is started afterwards.
        JsonObject purchase = server.store().list("purchases").get(server.store().list("purchases").size() - 1).getAsJsonObject();
        assertEquals("restored-token-58", purchase.get("purchase_token").getAsString());
        assertEquals("vip_yearly", purchase.get("product_id").getAsString());
        assertTrue(serverUser(server, "u100").get("is_obvomex_vip").getAsBoolean());
        assertTrue(AppSession.getInstance().getMainUser().isObvoMexVip());
        assertTrue(content(startNext(DialogActivity.class)) instanceof ContentNotAccessDialougeFragment);
    }

    @Test
    public void theStoresSubscriptionIsReadWithTheDetailsItWasBoughtWith() throws Exception {
        DialogActivity screen = Robolectric.buildActivity(DialogActivity.class).setup().get();
        AtomicReference<PurchaseDetails> found = new AtomicReference<>();
        // getUserPurchases registers found::set as its callback. deliver then hands the purchase
        // to the screen, and the callback gets PurchaseDetails parsed from the payload:
        // subsciptionType 1 and subs_name come back as given.
        new PurchaseUtils(screen).getUserPurchases(found::set);
        String payload = "{\"email\":\"maria@example.org\",\"subsciptionType\":1,\"package_id\":0,\"subs_name\":\"vip_yearly\"}";
        deliver(screen, playPurchase("vip_yearly", "restored-token-2", payload));
        assertEquals("restored-token-2", found.get().getPurchaseToken());
        assertEquals(1, found.get().getSubscriptionType());
        assertEquals("vip_yearly", found.get().getSubs_name());
    }

    @Test
    public void theCoinShopShowsTheBalanceAndAStorePurchaseThatIsNotConsumedCreditsNothing() throws Exception {
        // The show_purchase_coin action makes ProfileActivity open straight into the coin shop.
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).setAction("show_purchase_coin")).setup();
        ProfileActivity shop = screen.get();
        assertTrue(content(shop) instanceof PurchaseCoinsFragment);
        // back on the screen (its menu made), the balance is asked for again and shown in the menu
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Cycling the lifecycle brings the screen back to the front with its menu already made.
        // That asks for the balance again, and the starting 120 must appear in tvCoinCount.
        screen.pause().stop().restart().start().resume();
        TestBackend.idleUntil(() -> "120".equals(((TextView) shop.findViewById(R.id.tvCoinCount)).getText().toString()));

        // the store sells nothing here: the packs show without a store price
        android.widget.ListView list = content(shop).getView().findViewById(android.R.id.list);
        // Five packs are listed. With no store prices, the first pack's price is an empty string.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("", ((PurchaseCoinsFragment.PurchaseCoinItem) list.getAdapter().getItem(0)).getPrice());
        // a bought pack (only a test makes one), whose consumption the store refuses
        deliver(shop, playPurchase("coins_500", "coins-token-59", null));
        // The refused consumption ends in a ButtonDialogFragment, and the server balance stays
        // 120, so an unconsumed pack credits nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestBackend.idleUntil(() -> shop.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment") != null);
        assertEquals(120, serverCoins(server, "u100"), 0);
    }

    @Test
    public void aLikeEarnsCoinsAndScoreOncePerItem() throws Exception {
        // The first like of card-77 adds 2 coins (120 to 122) and 2 score points (300 to 302).
        CoinManager.awardCoinOnLike("card-77");
        TestBackend.idleUntil(() -> serverCoins(server, "u100") == 122);
        assertEquals(302, serverUser(server, "u100").get("score").getAsDouble(), 0);

        CoinManager.awardCoinOnLike("card-77");
        // events is the store's list itself, so the wait sees the second score event arrive. That
        // event is marked awarded_before, and coins and score stay at 122 and 302 on the server
        // and in the session.
        JsonArray events = server.store().list("score_events");
        TestBackend.idleUntil(() -> events.size() == 2);
        assertTrue(events.get(1).getAsJsonObject().get("awarded_before").getAsBoolean());
        assertEquals(122, serverCoins(server, "u100"), 0);
        assertEquals(302, serverUser(server, "u100").get("score").getAsDouble(), 0);
        assertEquals(302, AppSession.getInstance().getMainUser().getScore(), 0);
    }

    @Test
    public void listeningPastTheThresholdRewardsTheSongOnce() throws Exception {
        GamificationHandler handler = GamificationHandler.Companion.getInstance();
        // clearData is called first so the handler holds no progress from before this song.
        handler.clearData();
        // song-9 is watched with a length of 10000. Twelve updates step by 1000 from 0 to 11000,
        // past that length, and the reward is the same 2 coins and 2 score points as a like. No
        // unlocked_content is added to the user.
        handler.moniterSongProgress("song-9", "AAP", 10000);
        for (int second = 0; second < 12; second++) handler.onUpdateSong(second * 1000);
        TestBackend.idleUntil(() -> serverCoins(server, "u100") == 122
                && serverUser(server, "u100").get("score").getAsDouble() == 302);
        assertNull(serverUser(server, "u100").get("unlocked_content"));
    }
}
