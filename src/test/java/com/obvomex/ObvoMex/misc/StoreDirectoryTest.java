/*
 * Tests the section list of points of interest against a backend server started for each test,
 * with a saved user, a client set from JSON and a last known GPS fix placed before any screen
 * opens. openSection waits until the filter count shows text or the activity finishes, which is
 * how the tests know loading has ended. titles forces a RecyclerView layout so each position has a
 * view holder, and pickFilter opens a filter icon's popup and clicks the matching choice. The
 * tests cover distance order and combined filters, a filter id passed in the intent, an unknown
 * section's error dialog, the detail screen with its owner link, and a section delivered as a page
 * in a WebView.
 */
package com.obvomex.ObvoMex.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.visit_mobile.ui.activity.BrowserActivity;
import com.obvomex.ObvoMex.visit_mobile.ui.activity.DetailActivity;
import com.obvomex.ObvoMex.visit_mobile.ui.activity.SectionListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * The store directory: a section's points of interest nearest first with the filters,
 * one entry's detail, and a section that is a page.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreDirectoryTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        Screens.saveMaria();
        // The client is set from JSON so the session holds client settings before any screen reads
        // them.
        AppSession.getInstance().setObvoMexClient(ConversionHelper.objectFromJson(
                "{\"id\":\"1\",\"name\":\"Riverside Runners\",\"internal_content_color\":1}", ObvoMexClient.class));
        // the user stands in Belem
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted and the GPS provider enabled with a last known fix, so a
        // screen that asks for the last location gets these coordinates and can order entries by
        // distance.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.6970);
        here.setLongitude(-9.2070);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the activity through setup, then polls until the filter count shows text or the
     * activity is finishing. A page section finishes and hands over to the browser, and without
     * that second case its test would wait on a count that never fills.
     */
    private SectionListActivity openSection(Intent intent) throws InterruptedException {
        SectionListActivity activity = Robolectric.buildActivity(SectionListActivity.class, intent).setup().get();
        TextView count = activity.findViewById(R.id.tv_filter_count);
        TestBackend.idleUntil(() -> count.getText().length() > 0 || activity.isFinishing());
        return activity;
    }

    /**
     * The section is chosen only by the cityId extra. The tests use 3 for the directory with
     * entries, 4 for a page and 99 for an unknown id.
     */
    private static Intent section(int cityId) {
        return new Intent(RuntimeEnvironment.getApplication(), SectionListActivity.class).putExtra("cityId", cityId);
    }

    private static List<String> titles(SectionListActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_section_list);
        // RecyclerView creates view holders only on layout, so the list is measured and laid out
        // by hand. findViewHolderForAdapterPosition returns null for a position with no laid-out
        // holder, so every entry must fit in the 2400-pixel height or the loop throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2400);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_poi_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Clicks the filter icon, takes the latest popup window Robolectric recorded for the
     * application, and clicks the choice whose adapter item equals the text. The click must show a
     * new popup, or an older popup would be read.
     */
    private static void pickFilter(SectionListActivity activity, int icon, String choice) {
        activity.findViewById(icon).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = popup.getContentView().findViewById(R.id.lv_filter_choices);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (choice.equals(choices.getAdapter().getItem(i))) choices.performItemClick(null, i, i);
        }
    }

    @Test
    public void pointsOfInterestNearestFirst_filtersNarrowThem() throws Exception {
        SectionListActivity activity = openSection(section(3));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_root).getVisibility());
        // With no filter all three entries come back, nearest the set location first, and the
        // count agrees.
        assertEquals(List.of("Belem Running Store", "Monsanto Trail Cafe", "Riverside Track Shop"), titles(activity));
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_filter_count)).getText().toString());

        // Filters combine. The subcategory leaves two entries and the feature then leaves one.
        // Setting the subcategory back to All keeps only the feature filter, so the cafe with
        // group runs returns and the track shop does not.
        pickFilter(activity, R.id.iv_filter_subcategory, "Running shoes");
        assertEquals(List.of("Belem Running Store", "Riverside Track Shop"), titles(activity));
        pickFilter(activity, R.id.iv_filter_feature, "Group runs");
        assertEquals(List.of("Belem Running Store"), titles(activity));
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_filter_count)).getText().toString());
        pickFilter(activity, R.id.iv_filter_subcategory, "All");
        assertEquals(List.of("Belem Running Store", "Monsanto Trail Cafe"), titles(activity));
    }

    @Test
    public void theServersFilterKeepsItsEntries_anUnknownSectionIsAnError() throws Exception {
        // A filterId extra applies the server's filter, which lists only the cafe.
        SectionListActivity cafes = openSection(section(3).putExtra("filterId", 2));
        assertEquals(List.of("Monsanto Trail Cafe"), titles(cafes));

        // An unknown section cannot go through openSection, whose wait on the count would not end;
        // this waits for the error dialog's message instead, and the root layout stays INVISIBLE.
        SectionListActivity unknown = Robolectric.buildActivity(SectionListActivity.class, section(99)).setup().get();
        TestBackend.idleUntil(() -> "No such section".equals(latestDialogMessage()));
        assertEquals(View.INVISIBLE, unknown.findViewById(R.id.ll_root).getVisibility());
    }

    @Test
    public void aTappedEntryOpensItsDetail_withItsOwner() throws Exception {
        SectionListActivity activity = openSection(section(3));
        RecyclerView list = activity.findViewById(R.id.rv_section_list);
        // Called only to force the layout, so position 2 has a view holder to click.
        titles(activity);
        // Position 2 is the third entry in distance order, the track shop, as the detail's title
        // then confirms.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent detailIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, detailIntent).setup().get();
        assertEquals("Riverside Track Shop", text(detail, R.id.tv_section_title));
        assertEquals("Avenida da Liberdade 200\nLisbon, Lisboa 1250-147", text(detail, R.id.tv_full_address));
        assertEquals("https://track-shop.example.org", text(detail, R.id.tv_website));
        assertEquals("Category : Running shoes, Apparel", text(detail, R.id.tv_subcategories));
        // Only the unit suffix is checked, since the number depends on the location set up.
        assertTrue(text(detail, R.id.tv_distance).endsWith(" mi away"));

        // the owner is the user whose store listing names this entry (profile's seed: lena)
        detail.findViewById(R.id.iv_retail_owner).performClick();
        // The owner icon starts ProfileActivity with the owner's username as an extra.
        Intent profile = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("lena", profile.getStringExtra("username"));
    }

    @Test
    public void aSectionThatIsAPageOpensInTheBrowser() throws Exception {
        // A page section does not list entries: it finishes its screen and starts BrowserActivity
        // with the page.
        SectionListActivity activity = openSection(section(4));
        assertTrue(activity.isFinishing());
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        android.webkit.WebView webView = browser.findViewById(R.id.webView);
        // The browser loads the page through loadDataWithBaseURL, whose data the shadow records,
        // so the leading stylesheet link and the heading can be checked.
        String shown = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.startsWith("<link rel=\"stylesheet\" href=\"css/white_bg_black_text.css\""));
        assertTrue(shown, shown.contains("<h1>Club house</h1>"));

        // a link in the page: the user's token goes to the app's server only, not to another site
        android.webkit.WebViewClient links = shadowOf(webView).getWebViewClient();
        // Each link goes through the WebViewClient's shouldOverrideUrlLoading, and the shadow's
        // last additional headers show whether the token header was sent. A link to another host
        // gets none, while a link under the server's base URL carries the session's token.
        links.shouldOverrideUrlLoading(webView, "https://tickets.example.org/club");
        assertFalse(shadowOf(webView).getLastAdditionalHttpHeaders().containsKey("AUTHORIZATION_TOKEN"));
        links.shouldOverrideUrlLoading(webView, server.baseUrl() + "pages/club");
        assertEquals("tok-maria", shadowOf(webView).getLastAdditionalHttpHeaders().get("AUTHORIZATION_TOKEN"));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns null while no dialog is showing or it has no standard message view, so the wait can
     * poll it before the error arrives.
     */
    private static String latestDialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
