/*
 * Starts the order confirmation screen with the extras a checkout would pass, then checks what it
 * shows and how Done ends it. The receipt line lists the recipient address from the extras above
 * the signed-in user's address, one per line. Done finishes the activity with result code 5.
 */
package com.obvomex.ObvoMex.merch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.OrderConfirmationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * The order confirmation shows the order's total, tickets and where the receipt goes, and
 * Done leaves with result 5.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmationTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        MerchTestSupport.signInMaria();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void confirmationShowsTheOrder_andDoneLeavesWithResult5() {
        // The ticket count goes in as an int and is read back as the text "2"; the concert place
        // is passed but not checked on screen.
        Intent intent = new Intent()
                .putExtra(OrderConfirmationActivity.EXTRA_TOTAL_PRICE, "$51.00")
                .putExtra(OrderConfirmationActivity.EXTRA_NO_OF_TICKETS, 2)
                .putExtra(OrderConfirmationActivity.EXTRA_SEND_AS_RECEIPT, true)
                .putExtra(OrderConfirmationActivity.EXTRA_RECEIPIENT_EMAIL, "tom@example.org")
                .putExtra(OrderConfirmationActivity.EXTRA_CONCERT_PLACE, "City Stadium");
        OrderConfirmationActivity activity = Robolectric.buildActivity(OrderConfirmationActivity.class, intent).setup().get();

        assertEquals("$51.00", ((TextView) activity.findViewById(R.id.total_price)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.no_of_tickets)).getText().toString());
        // The recipient comes first and the signed-in user's address second, joined by a newline.
        assertEquals("tom@example.org\nmaria@example.org", ((TextView) activity.findViewById(R.id.receipt_mailed_to)).getText().toString());
        activity.findViewById(R.id.btn_done).performClick();
        assertTrue(activity.isFinishing());
        // The result code is read through the Robolectric shadow of the activity.
        assertEquals(5, shadowOf(activity).getResultCode());
    }
}
