/*
 * Drives the product page against the local test backend, once reached from a product card in the
 * feed and once opened directly by merchandise id. The first test checks the name, the price and
 * the two variant rows. It then picks a value in each row and a quantity through the drop-down
 * dialogs, adds to cart and reads the cart item the server stored. The second test presses Add to
 * cart with no variant chosen and checks that a prompt appears and the server cart stays empty.
 */
package com.obvomex.ObvoMex.merch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/**
 * A product card of the store's feed topic opens the product page, which shows the product and
 * its variants from the server; a chosen variant and quantity go into the cart on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductVariantTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        MerchTestSupport.signInMaria();
        MerchTestSupport.clientWithCart(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the page for a merchandise id and returns only after the scroll root turns visible,
     * the sign the test uses that the server's product has loaded.
     */
    private ProductVariantActivity open(String id) throws Exception {
        Intent intent = new Intent().putExtra(ProductVariantActivity.EXTRA_MERCHANDISE_ID, id);
        ActivityController<ProductVariantActivity> controller = Robolectric.buildActivity(ProductVariantActivity.class, intent).setup();
        ProductVariantActivity activity = controller.get();
        TestBackend.idleUntil(() -> activity.findViewById(R.id.ll_scroll_root).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Picks the value at index in the drop-down of a variant row (or the quantity drop-down). */
    private static void choose(MultipleSelectedDropDownListLable dropDown, int index) {
        // The click opens the value list as an AlertDialog, and the latest dialog is taken to be
        // that one, so choose must handle one drop-down at a time.
        dropDown.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(index);
        // Idles the main looper so the selection is applied before the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void productCardOfTheFeedOpensItsPage_andAChosenVariantGoesIntoTheCart() throws Exception {
        ProductVariantActivity activity = MerchTestSupport.openProductFromFeed("Club Hoodie");
        assertEquals("Club Hoodie", ((android.widget.TextView) activity.findViewById(R.id.tvPName)).getText().toString());
        assertEquals("$45.00", ((android.widget.TextView) activity.findViewById(R.id.tcvPrice)).getText().toString());
        RecyclerView variants = activity.findViewById(R.id.rvVariant);
        // A spec of 0 is UNSPECIFIED mode with size 0, which lets the list size itself; laying it
        // out then creates the view holders read below.
        variants.measure(0, 0);
        variants.layout(0, 0, 1000, 1000);
        assertEquals(2, variants.getAdapter().getItemCount());
        View sizeRow = variants.findViewHolderForAdapterPosition(0).itemView;
        View colorRow = variants.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Size", ((android.widget.TextView) sizeRow.findViewById(R.id.tv_variant_title)).getText().toString());

        choose(sizeRow.findViewById(R.id.btn_variant_value), 1);   // M
        choose(colorRow.findViewById(R.id.btn_variant_value), 0);  // Navy
        choose(activity.findViewById(R.id.btnQty), 1);            // 2
        activity.findViewById(R.id.btn_addto_cart).performClick();
        // Add to cart sends the item to the server; the test waits until the store holds exactly
        // one cart item.
        TestBackend.idleUntil(() -> server.store().list("cart_items").size() == 1);

        JsonObject item = server.store().list("cart_items").get(0).getAsJsonObject();
        // The item belongs to the signed-in user u100 and to product 701, with the quantity picked
        // at index 1.
        assertEquals("u100", item.get("user_id").getAsString());
        assertEquals(701, item.get("merchandise_id").getAsInt());
        assertEquals(2, item.get("quantity").getAsInt());
        JsonArray values = item.getAsJsonArray("variant_type_values");
        // The chosen values are stored in row order, size first and colour second.
        assertEquals("M", values.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Navy", values.get(1).getAsJsonObject().get("name").getAsString());
        // Waits for the progress bar to hide so the page has handled the server's answer before
        // tearDown stops the server.
        TestBackend.idleUntil(() -> activity.findViewById(R.id.pb_addToCart).getVisibility() == View.GONE);
    }

    @Test
    public void aVariantNotChosenIsAskedFor_andNothingGoesToTheCart() throws Exception {
        ProductVariantActivity activity = open("701");
        activity.findViewById(R.id.btn_addto_cart).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Nothing reaches the server when a variant is missing; the prompt is read from the latest
        // dialog.
        assertTrue(server.store().list("cart_items").isEmpty());
        assertEquals("Please choose a size", MerchTestSupport.latestDialogMessage());
    }
}
