/*
 * Runs the category filter fragment inside a bare host activity, against the local test backend
 * with a signed-in user. The fragment loads three categories from the server into its list. The
 * test ticks the first and third boxes, presses apply and then remove, and checks two things: that
 * the callback heard the ticked ids followed by a clear, and that clearing unticks the boxes.
 */
package com.obvomex.ObvoMex.merch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.listeners.MerchandiseFilterCallback;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.MerchandiseCategoriesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * The category filter lists the store's categories from the server and hands the ticked ones
 * to its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchandiseCategoriesTest {
    private BackendServer server;
    /**
     * Holds what the filter callback receives, in order: a list of ids for apply and the marker
     * string for clear, which is why the element type is Object.
     */
    private final List<Object> heard = new ArrayList<>();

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
    public void categoriesFromTheServer_tickedOnesFilterTheList() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MerchandiseCategoriesFragment fragment = MerchandiseCategoriesFragment.newInstance();
        fragment.setMerchandiseFilterCallback(new MerchandiseFilterCallback() {
            @Override public void onApplyFilter(List<Integer> categoryIds) { heard.add(categoryIds); }
            @Override public void onClearFilter() { heard.add("cleared"); }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);
        // Waits until the server's categories are bound, since positions 0 and 2 used below only
        // exist once the adapter holds all three.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // Without an exact measure and layout the list creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);

        CheckBox apparel = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_category);
        CheckBox shoutOuts = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cb_category);
        assertEquals("Apparel", apparel.getText().toString());
        assertEquals("Shout-outs", shoutOuts.getText().toString());
        apparel.performClick();
        shoutOuts.performClick();
        fragment.requireView().findViewById(R.id.button_apply).performClick();
        fragment.requireView().findViewById(R.id.button_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Apply reports ids 1 and 3 for the first and third rows, then remove reports a clear, in
        // that order.
        assertEquals(List.of(List.of(1, 3), "cleared"), heard);
        // Lays the list out again so the rows are rebound after the clear and the check reads the
        // current box state.
        list.layout(0, 0, 800, 1600);
        CheckBox apparelAfterClear = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_category);
        assertFalse(apparelAfterClear.isChecked());
    }
}
