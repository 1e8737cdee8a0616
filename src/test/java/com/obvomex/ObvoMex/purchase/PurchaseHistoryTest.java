/*
 * Checks the purchase history screen against a fresh server signed in as u100. The test waits for
 * the pager's five tab fragments and their lists, then checks which purchases land in which tab.
 * It then follows the first ticket row through its receipt into the refund screen, sends a reason,
 * and reads the server's purchase record for the refund flag.
 */
package com.obvomex.ObvoMex.purchase;

import static com.obvomex.ObvoMex.Screens.find;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.signIn;
import static com.obvomex.ObvoMex.purchase.PurchaseTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.RefundDetailActivity;
import com.obvomex.ObvoMex.ui.digitalReceipt.activity.PurchaseHistoryActivity;
import com.obvomex.ObvoMex.ui.digitalReceipt.activity.TicketPHDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * The purchase history lists what the server holds for the user, by kind, and a refund asked
 * from a receipt is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryTest {
    /**
     * Set in setUp and stopped in tearDown; the final check reads its purchases store directly.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be running before signIn makes its synchronous requests.
        server = TestBackend.start();
        signIn("u100", "maria", "tok-maria");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Lays the list out in a fixed box before returning it, so its rows exist as children under
     * Robolectric. It runs on every poll of the wait below, and the view id must belong to the
     * given tab.
     */
    private static RecyclerView list(Fragment tab, int id) {
        RecyclerView list = tab.getView().findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void theHistoryListsTheUsersPurchasesByKindAndARefundRequestIsRecorded() throws Exception {
        PurchaseHistoryActivity history = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
        // the five tabs come in as the pager lays them out; their lists fill from the server
        TestBackend.idleUntil(() -> {
            java.util.List<Fragment> shown = history.getSupportFragmentManager().getFragments();
            // The && chain is checked left to right, so each getView is tested for null before
            // list() dereferences it. The wait ends when the ticket and merchandise lists each
            // hold exactly one row and the last tab shows its empty view.
            return shown.size() == 5 && shown.get(0).getView() != null && shown.get(3).getView() != null && shown.get(4).getView() != null
                    && list(shown.get(0), R.id.ticket_items).getAdapter() != null && list(shown.get(0), R.id.ticket_items).getAdapter().getItemCount() == 1
                    && list(shown.get(3), R.id.merchandise_items).getAdapter() != null && list(shown.get(3), R.id.merchandise_items).getAdapter().getItemCount() == 1
                    && shown.get(4).getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE;
        });
        // The fragments are read again after the wait; the tests rely on this order: 0 tickets, 2
        // digital, 3 merchandise, 4 the empty tab.
        java.util.List<Fragment> tabs = history.getSupportFragmentManager().getFragments();
        RecyclerView tickets = list(tabs.get(0), R.id.ticket_items);
        // find returns null when no view shows the text, so one ticket entry is listed and the
        // other must be absent.
        assertNotNull(find(tickets, "City Half Marathon entry"));
        assertNull(find(tickets, "Trail 25K entry"));
        assertNotNull(find(list(tabs.get(3), R.id.merchandise_items), "2 × Club singlet"));
        assertNotNull(find(list(tabs.get(2), R.id.digital_items), "Hill repeats video"));
        assertEquals(View.VISIBLE, tabs.get(4).getView().findViewById(R.id.empty_view).getVisibility());

        // The first ticket row starts the receipt screen, and startNext builds it from the
        // recorded intent.
        tickets.getChildAt(0).performClick();
        TicketPHDetailsActivity receipt = startNext(TicketPHDetailsActivity.class);
        receipt.findViewById(R.id.tv_request_refund).performClick();
        RefundDetailActivity refund = startNext(RefundDetailActivity.class);
        ((EditText) refund.findViewById(R.id.et_refund_reason)).setText("I am injured and can't run.");
        refund.findViewById(R.id.tv_send_refund).performClick();
        // The refund is sent asynchronously; once the refund screen is finishing, purchase p1, the
        // listed ticket, must carry refund_requested.
        TestBackend.idleUntil(refund::isFinishing);
        assertTrue(server.store().find("purchases", "p1").get("refund_requested").getAsBoolean());
    }
}
