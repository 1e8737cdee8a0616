/*
 * Seeds the server's cart with two items of the signed-in user and one item of another user, then
 * opens the cart screen. Only the signed-in user's two items are listed. The count line sums their
 * quantities, and the total sums quantity times price. One test raises a quantity and removes an
 * item, checking the screen and the server after each step. The other shows that raising a
 * quantity past the limit the server allows is refused and leaves both quantity and total as they
 * were.
 */
package com.obvomex.ObvoMex.merch;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.cart.ui.ShoppingCartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * The cart (the product page's Add to cart, the checkout's cart): its total follows the quantities, and each change is
 * stored on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        MerchTestSupport.signInMaria();
        JsonArray cart = server.store().list("cart_items");
        cart.add(JsonParser.parseString("{\"id\":1,\"user_id\":\"u100\",\"merchandise_id\":701,\"quantity\":1,"
                + "\"variant_type_values\":[{\"title\":\"Size\",\"name\":\"L\"},{\"title\":\"Color\",\"name\":\"Grey\"}]}"));
        cart.add(JsonParser.parseString("{\"id\":2,\"user_id\":\"u100\",\"merchandise_id\":702,\"quantity\":2,\"variant_type_values\":[]}"));
        // Belongs to user u101, so it is never listed and stays on the server after the removal
        // below.
        cart.add(JsonParser.parseString("{\"id\":3,\"user_id\":\"u101\",\"merchandise_id\":702,\"quantity\":1,\"variant_type_values\":[]}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(ShoppingCartActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Measures and lays out the list before every lookup, because view holders exist only after
     * layout and rows must be current after each change.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void cartTotalFollowsTheQuantities_andChangesAreStored() throws Exception {
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_cart_items);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // Three items is quantity 1 plus quantity 2; as the later totals show, $62.00 is one 701
        // at $45.00 plus two 702 at $8.50.
        assertEquals("Items (3):", text(activity, R.id.tv_cart_items_count));
        assertEquals("$62.00", text(activity, R.id.tv_cart_total));
        // Variant values are shown as title: name pairs joined by commas, in stored order.
        assertEquals("Size: L, Color: Grey", ((TextView) row(list, 0).findViewById(R.id.tv_cart_item_variants)).getText().toString());

        row(list, 1).findViewById(R.id.iv_cart_item_plus).performClick();
        // One more 702 adds 8.50, so 62.00 becomes 70.50 and the count becomes 4.
        TestBackend.idleUntil(() -> text(activity, R.id.tv_cart_total).equals("$70.50"));
        assertEquals("Items (4):", text(activity, R.id.tv_cart_items_count));
        // Index 1 of the store is the item with id 2, now at quantity 3.
        JsonObject pins = server.store().list("cart_items").get(1).getAsJsonObject();
        assertEquals(3, pins.get("quantity").getAsInt());

        row(list, 0).findViewById(R.id.tv_cart_item_remove).performClick();
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // Removing the 701 row leaves 3 × 8.50 = 25.50; the server keeps the remaining row and the
        // other user's item, so two remain.
        assertEquals("$25.50", text(activity, R.id.tv_cart_total));
        assertEquals(2, server.store().list("cart_items").size());
    }

    @Test
    public void moreThanTheStockIsRefused_andTheQuantityStays() throws Exception {
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_cart_items);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        row(list, 1).findViewById(R.id.iv_cart_item_plus).performClick();
        TestBackend.idleUntil(() -> "$70.50".equals(text(activity, R.id.tv_cart_total)));
        row(list, 1).findViewById(R.id.iv_cart_item_plus).performClick();
        // The refusal shows as a dialog, and the test waits until one appears.
        TestBackend.idleUntil(() -> MerchTestSupport.latestDialogMessage() != null);
        assertEquals("You can order at most 3 of this product", MerchTestSupport.latestDialogMessage());
        // The quantity stays 3 on the server and the total stays 70.50 on screen.
        assertEquals(3, server.store().list("cart_items").get(1).getAsJsonObject().get("quantity").getAsInt());
        assertEquals("$70.50", text(activity, R.id.tv_cart_total));
    }
}
