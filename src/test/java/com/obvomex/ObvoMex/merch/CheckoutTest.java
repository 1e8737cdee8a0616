/*
 * Opens the product page for merchandise 702 straight from an intent and follows the first
 * checkout steps against the local server. Continue creates a hold in the server's
 * merchandise_blocks list and replaces the page with an order summary, and Buy starts the buyer's
 * details screen. Going back and confirming the dialog finishes the page, and the server marks the
 * same hold released. setUp sets a client without a cart, so Continue leads to the summary.
 */
package com.obvomex.ObvoMex.merch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.PersonalInformationActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/**
 * The product checkout's start (the product page opened directly; ProductVariantTest comes from the feed):
 * Continue holds the product on the server and shows the order summary;
 * leaving the summary gives the hold back.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        MerchTestSupport.signInMaria();
        MerchTestSupport.clientWithCart(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void continueHoldsTheProduct_andTheSummaryShowsTheOrder_leavingReleasesIt() throws Exception {
        // The id is passed as the string "702", while the hold later records it as the number 702.
        ProductVariantActivity activity = Robolectric.buildActivity(ProductVariantActivity.class,
                new Intent().putExtra(ProductVariantActivity.EXTRA_MERCHANDISE_ID, "702")).setup().get();
        // Fields are read only after the scroll root becomes visible.
        TestBackend.idleUntil(() -> activity.findViewById(R.id.ll_scroll_root).getVisibility() == View.VISIBLE);
        assertEquals("Only 3 left", text(activity.getWindow().getDecorView(), R.id.tvStockAlert));
        activity.findViewById(R.id.btnsave_continue).performClick();
        TestBackend.idleUntil(() -> activity.findViewById(R.id.tvBuy) != null);

        // The hold object is kept and read again at the end, so the test relies on the store
        // returning the object the server later updates.
        JsonObject hold = server.store().list("merchandise_blocks").get(0).getAsJsonObject();
        assertEquals("held", hold.get("status").getAsString());
        assertEquals(702, hold.get("merchandise_id").getAsInt());
        View summary = activity.getWindow().getDecorView();
        assertEquals("Enamel Pin", text(summary, R.id.tvTitle));
        assertEquals("$8.50", text(summary, R.id.tvSubTotal));
        assertEquals("Continue - $8.50", text(summary, R.id.tvBuy));

        activity.findViewById(R.id.tvBuy).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalInformationActivity.class.getName(), next.getComponent().getClassName());
        // The details screen is started with navigation extra 2 for this product flow.
        assertEquals(2, next.getIntExtra("navigation", 0));

        // Going back shows a confirm dialog; its positive button releases the hold and finishes
        // the page.
        activity.onBackPressed();
        // Idling lets the dialog show before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The release goes through the server, so the wait on finishing covers it before the
        // status is read.
        TestBackend.idleUntil(activity::isFinishing);
        assertEquals("released", hold.get("status").getAsString());
    }
}
