package com.obvomex.ObvoMex.merch;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * Test helper of the merchandise tests: the signed-in buyer and the client settings of a
 * community with (or without) a shopping cart.
 */
final class MerchTestSupport {
    private MerchTestSupport() {
    }

    /** The message of the dialog shown last (the app's dialogs are androidx AlertDialogs). */
    static String latestDialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        android.widget.TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static void signInMaria() {
        signIn("{\"_id\":\"u100\",\"username\":\"maria\",\"email\":\"maria@example.org\",\"access_token\":\"tok-maria\"}");
    }

    /** Tom, who pays with a saved card (tomHasASavedCard). */
    static void signInTom() {
        signIn("{\"_id\":\"u101\",\"username\":\"tom\",\"email\":\"tom@example.org\",\"access_token\":\"tok-tom\"}");
    }

    /** The signed-in user and the community (checkouts hold products for its lock time). */
    private static void signIn(String userJson) {
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson(userJson, MainUser.class));
        AppSession.getInstance().setCommunity(ConversionHelper.objectFromJson(
                "{\"id\":\"1\",\"name\":\"Riverside Runners\",\"item_lock_time\":10}", com.obvomex.ObvoMex.api.model.response.Community.class));
    }

    /** The community's store on the server has no shopping cart (a product is bought on its own). */
    static void serverWithoutCart(server.BackendServer server) {
        server.store().object("client").add("shopping_cart", com.google.gson.JsonParser.parseString("{\"enabled\":false}"));
    }

    static void clientWithCart(boolean cartEnabled) {
        AppSession.getInstance().setObvoMexClient(ConversionHelper.objectFromJson(
                "{\"id\":\"1\",\"name\":\"Riverside Runners\",\"shopping_cart\":{\"enabled\":" + cartEnabled + "}}", ObvoMexClient.class));
    }

    /**
     * A card Tom saved earlier. No card can be saved here without the card processor, so the test
     * puts it in the server's list as a past checkout would have left it.
     */
    static void tomHasASavedCard(server.BackendServer server) {
        server.store().list("cards").add(com.google.gson.JsonParser.parseString(
                "{\"id\":\"card_tom_visa\",\"user_id\":\"u101\",\"name_on_card\":\"Tom Berger\",\"card_last4\":\"4242\","
                        + "\"card_type\":\"Visa\",\"exp_month\":12,\"exp_year\":2030,\"saved\":true}"));
    }

    // ---------------------------------------------------------------- from the start

    /** The app from its launcher with the signed-in user saved: the feed it opens, its cards shown. */
    static com.obvomex.ObvoMex.ui.activity.FeedActivity openFeed() throws Exception {
        com.obvomex.ObvoMex.ui.activity.FeedActivity feed = Screens.launch(com.obvomex.ObvoMex.ui.activity.FeedActivity.class);
        com.obvomex.ObvoMex.TestBackend.idleUntil(() -> {
            android.view.View list = feed.findViewById(android.R.id.list);
            return list instanceof android.widget.ListView && ((android.widget.ListView) list).getAdapter() != null
                    && ((android.widget.ListView) list).getAdapter().getCount() > 0;
        });
        return feed;
    }

    /**
     * The feed's cart item (shown because the community has a shopping cart) opens the cart; the
     * cart screen it starts.
     */
    static com.obvomex.ObvoMex.cart.ui.ShoppingCartActivity openCart(com.obvomex.ObvoMex.ui.activity.FeedActivity feed) throws Exception {
        com.obvomex.ObvoMex.TestBackend.idleUntil(() -> {
            android.view.Menu menu = org.robolectric.Shadows.shadowOf(feed).getOptionsMenu();
            return menu != null && menu.findItem(com.obvomex.ObvoMex.R.id.action_cart).isVisible();
        });
        org.robolectric.Shadows.shadowOf(feed).clickMenuItem(com.obvomex.ObvoMex.R.id.action_cart);
        android.content.Intent cart = org.robolectric.Shadows.shadowOf(feed).getNextStartedActivity();
        org.junit.Assert.assertEquals(com.obvomex.ObvoMex.cart.ui.ShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(com.obvomex.ObvoMex.cart.ui.ShoppingCartActivity.class, cart).setup().get();
    }

    /**
     * From the launcher: the feed's left drawer, the store's feed topic ("Deals & Rewards"), and
     * Buy now on the product's card there; the product page that opens.
     */
    static com.obvomex.ObvoMex.ui.activity.ProductVariantActivity openProductFromFeed(String cardTitle) throws Exception {
        com.obvomex.ObvoMex.ui.activity.FeedActivity feed = openFeed();
        feed.findViewById(com.obvomex.ObvoMex.R.id.home_button_ic).performClick();
        com.obvomex.ObvoMex.TestBackend.idleUntil(() -> Screens.topicsDrawer(feed) != null && Screens.texts(Screens.topicsDrawer(feed)).contains("Deals & Rewards"));
        Screens.tap(Screens.topicsDrawer(feed), "Deals & Rewards");
        android.content.Intent next = org.robolectric.Shadows.shadowOf(feed).getNextStartedActivity();
        com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity topic = org.robolectric.Robolectric.buildActivity(
                com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity.class, next).setup().get();
        // the topic's cards other than news, photos and events are under its "More" tab
        com.obvomex.ObvoMex.TestBackend.idleUntil(() -> topic.getTabHostFragment() != null && topic.getTabHostFragment().getView() != null);
        topic.getTabHostFragment().selectTab("More");
        com.obvomex.ObvoMex.TestBackend.idleUntil(() -> position(topic.findViewById(android.R.id.list), cardTitle) >= 0);
        android.widget.ListView list = topic.findViewById(android.R.id.list);
        int position = position(list, cardTitle);
        list.setSelection(position);
        com.obvomex.ObvoMex.TestBackend.idleUntil(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(com.obvomex.ObvoMex.R.id.btnBuy).performClick();
        android.content.Intent product = org.robolectric.Shadows.shadowOf(topic).getNextStartedActivity();
        org.junit.Assert.assertEquals(com.obvomex.ObvoMex.ui.activity.ProductVariantActivity.class.getName(), product.getComponent().getClassName());
        com.obvomex.ObvoMex.ui.activity.ProductVariantActivity page = org.robolectric.Robolectric.buildActivity(
                com.obvomex.ObvoMex.ui.activity.ProductVariantActivity.class, product).setup().get();
        com.obvomex.ObvoMex.TestBackend.idleUntil(() -> page.findViewById(com.obvomex.ObvoMex.R.id.ll_scroll_root).getVisibility() == android.view.View.VISIBLE);
        return page;
    }

    /** Where the card with this title is in the list (after its header), or -1. */
    private static int position(android.widget.ListView list, String cardTitle) {
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem
                    && cardTitle.equals(((com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }

}
