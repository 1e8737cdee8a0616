/*
 * Robolectric tests of the people tabs and the friend finder for the signed-in user u100, with the
 * tab fragment hosted in a plain BaseActivity that setUp builds. Tests find the pager's pages in
 * the tab fragment's child fragment manager through page, and names collects display names from a
 * list's adapter. Tests that need the finder go through finderList, which moves the pager to
 * position 1 and waits for a member the finder should show. One test edits the server's user
 * record before the finder loads, so the loaded row reflects that edit.
 */
package com.obvomex.ObvoMex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.fragment.people.FriendFinderFragment;
import com.obvomex.ObvoMex.ui.fragment.people.FriendsFragment;
import com.obvomex.ObvoMex.ui.fragment.people.PeopleTabFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * The people tabs and the friend finder, against the backend stand-in, for maria
 * (u100), who follows lena and is followed by tom and lena. No first-commit file opens the people
 * tabs, so the tests host them directly; the following and followers lists are
 * reached from the profile in ProfileScreensTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleScreensTest {
    private BackendServer server;
    private ActivityController<BaseActivity> controller;
    private BaseActivity activity;
    /**
     * The hosted tab fragment; its child fragment manager holds the pager's pages.
     */
    private PeopleTabFragment tabs;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        ProfileTestSupport.signInMaria();
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = controller.get();
        tabs = new PeopleTabFragment();
        // commitNow adds the fragment synchronously, so its view and pager exist when the test
        // starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Finds a page by fragment type rather than by list order. Only positions 0 and 1 are mapped;
     * any other position returns null, as does a page that has not been created yet.
     */
    private Fragment page(int position) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (position == 0 && f instanceof FriendsFragment) return f;
            if (position == 1 && f instanceof FriendFinderFragment) return f;
        }
        return null;
    }

    /**
     * Skips items that are not GuestUser. A null list gives an empty result, so the helper can be
     * polled before the page exists.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        if (list == null) return names;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GuestUser) names.add(((GuestUser) item).getDisplayName());
        }
        return names;
    }

    @Test
    public void theTabsShowWhoTheUserFollows() throws Exception {
        ViewPager pager = tabs.getView().findViewById(R.id.tab_pages_pager);
        // Three pages, with the finder at position 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.title_page_friendfinder), pager.getAdapter().getPageTitle(1).toString());
        // Waits for the followed user, then checks that she is the only name listed.
        TestBackend.idleUntil(() -> page(0) != null && names(((FriendsFragment) page(0)).getListView()).contains("Lena Fischer"));
        assertEquals(1, names(((FriendsFragment) page(0)).getListView()).size());
    }

    /** The friend finder's tab, once it lists its members. */
    private ListView finderList() throws InterruptedException {
        ViewPager pager = tabs.getView().findViewById(R.id.tab_pages_pager);
        // Selecting position 1 makes the pager create the finder's fragment if it does not exist
        // yet.
        pager.setCurrentItem(1);
        TestBackend.idleUntil(() -> page(1) != null && page(1).getView() != null
                && names(page(1).getView().findViewById(android.R.id.list)).contains("Omar Haddad"));
        return page(1).getView().findViewById(android.R.id.list);
    }

    @Test
    public void theFinderSuggestsMembersNotFollowedYetAndOpensTheirProfile() throws Exception {
        ListView list = finderList();
        // tom, omar and yuki; not lena (followed), rex (blocked) or maria herself
        List<String> shown = names(list);
        assertTrue(shown.contains("Tom Berger") && shown.contains("Omar Haddad") && shown.contains("Yuki Sato"));
        assertFalse(shown.contains("Lena Fischer") || shown.contains("Rex Stone"));

        // The row index matches the child index only while every row is on screen, because
        // getChildAt counts laid-out children starting from the first visible one.
        int row = shown.indexOf("Omar Haddad");
        // performItemClick runs the list's item click listener as a tap would. The started profile
        // is only recorded, and the user travels in it as a bundle.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        GuestUser user = (GuestUser) ConversionHelper.objectFromBundle(opened.getBundleExtra(ProfileActivity.EXTRA_USER));
        assertEquals("u104", user.getId());
    }

    @Test
    public void aLevelOutsideTheFourTiersIsShownWhole() throws Exception {
        // The server record changes before finderList loads the list, so the loaded row carries
        // level "pacer" with display_level "Pacer", and the check expects the display form
        // unchanged.
        server.store().find("users", "u104").addProperty("level", "pacer");
        server.store().find("users", "u104").addProperty("display_level", "Pacer");
        ListView list = finderList();
        int row = names(list).indexOf("Omar Haddad");
        assertEquals("Pacer", ((TextView) list.getChildAt(row).findViewById(R.id.tvLevel)).getText().toString());
    }

    @Test
    public void followFromTheFinderIsStoredAndTheButtonShowsIt() throws Exception {
        ListView list = finderList();
        int row = names(list).indexOf("Omar Haddad");
        android.widget.Checkable follow = list.getChildAt(row).findViewById(R.id.btnFollow);
        assertFalse(follow.isChecked());
        ((android.view.View) follow).performClick();
        // First the server's following array must hold u104; then the button is looked up again
        // from the current row, because the list can rebind its rows after the reply.
        TestBackend.idleUntil(() -> server.store().find("users", "u100").getAsJsonArray("following").contains(new com.google.gson.JsonPrimitive("u104")));
        TestBackend.idleUntil(() -> ((android.widget.Checkable) list.getChildAt(row).findViewById(R.id.btnFollow)).isChecked());
    }
}
