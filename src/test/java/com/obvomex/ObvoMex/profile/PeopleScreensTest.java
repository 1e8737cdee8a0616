package com.obvomex.ObvoMex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.UserSearchActivity;
import com.obvomex.ObvoMex.ui.custom.CheckableButton;
import com.obvomex.ObvoMex.ui.fragment.people.FollowersFragment;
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
 * The people tabs (J47) with the following (J48) and followers (J49) lists, and the friend finder
 * (J50), against the backend stand-in, for maria (u100), who follows lena and is followed by tom
 * and lena.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleScreensTest {
    private BackendServer server;
    private ActivityController<BaseActivity> controller;
    private BaseActivity activity;
    private PeopleTabFragment tabs;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        ProfileTestSupport.signInMaria();
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = controller.get();
        tabs = new PeopleTabFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    private Fragment page(int position) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (position == 0 && f instanceof FriendsFragment) return f;
            if (position == 1 && f instanceof FriendFinderFragment) return f;
        }
        return null;
    }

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
    public void j47_theTabsShowWhoTheUserFollows() throws Exception {
        ViewPager pager = tabs.getView().findViewById(R.id.tab_pages_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.title_page_friendfinder), pager.getAdapter().getPageTitle(1).toString());
        TestBackend.idleUntil(() -> page(0) != null && names(((FriendsFragment) page(0)).getListView()).contains("Lena Fischer"));
        assertEquals(1, names(((FriendsFragment) page(0)).getListView()).size());
    }

    @Test
    public void j50_theFinderSuggestsMembersNotFollowedYetAndOpensTheirProfile() throws Exception {
        ViewPager pager = tabs.getView().findViewById(R.id.tab_pages_pager);
        pager.setCurrentItem(1);
        TestBackend.idleUntil(() -> page(1) != null && page(1).getView() != null
                && names(page(1).getView().findViewById(android.R.id.list)).contains("Omar Haddad"));
        ListView list = page(1).getView().findViewById(android.R.id.list);
        // tom, omar and yuki; not lena (followed), rex (blocked) or maria herself
        List<String> shown = names(list);
        assertTrue(shown.contains("Tom Berger") && shown.contains("Omar Haddad") && shown.contains("Yuki Sato"));
        assertFalse(shown.contains("Lena Fischer") || shown.contains("Rex Stone"));

        int row = shown.indexOf("Omar Haddad");
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        GuestUser user = (GuestUser) ConversionHelper.objectFromBundle(opened.getBundleExtra(ProfileActivity.EXTRA_USER));
        assertEquals("u104", user.getId());
    }

    private Fragment pageOf(Class<? extends Fragment> type) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }

    @Test
    public void j48_followingAFollowerBackAddsThemToTheFollowingList() throws Exception {
        ViewPager pager = tabs.getView().findViewById(R.id.tab_pages_pager);
        pager.setCurrentItem(2);
        TestBackend.idleUntil(() -> pageOf(FollowersFragment.class) != null
                && names(((FollowersFragment) pageOf(FollowersFragment.class)).getListView()).contains("Tom Berger"));
        ListView followers = ((FollowersFragment) pageOf(FollowersFragment.class)).getListView();
        int row = names(followers).indexOf("Tom Berger");
        CheckableButton follow = followers.getChildAt(row).findViewById(R.id.btnFollow);
        assertFalse(follow.isChecked());
        follow.performClick();
        TestBackend.idleUntil(() -> server.store().find("users", "u100").get("following").toString().contains("u101"));

        pager.setCurrentItem(0);
        FriendsFragment following = (FriendsFragment) pageOf(FriendsFragment.class);
        following.swipeRefresh();
        TestBackend.idleUntil(() -> names(following.getListView()).contains("Tom Berger"));
        assertTrue(names(following.getListView()).contains("Lena Fischer"));
    }

    @Test
    public void j49_theFollowedUsersFollowersListShowsTheNewFollower() throws Exception {
        // omar has no followers; maria follows him from the user search
        Intent search = new Intent(activity, UserSearchActivity.class).putExtra(UserSearchActivity.EXTRA_SEARCH_QUERY, "omar");
        ActivityController<UserSearchActivity> searchScreen = Robolectric.buildActivity(UserSearchActivity.class, search).setup();
        TestBackend.idleUntil(() -> resultsOf(searchScreen.get()).contains("Omar Haddad"));
        ListView results = searchScreen.get().findViewById(android.R.id.list);
        results.getChildAt(0).findViewById(R.id.btnFollow).performClick();
        TestBackend.idleUntil(() -> server.store().find("users", "u100").get("following").toString().contains("u104"));
        searchScreen.pause().stop().destroy();

        // omar's profile asks its screen for his followers (app action 119)
        GuestUser omar = (GuestUser) ((ListView) results).getAdapter().getItem(0);
        Intent profile = new Intent(activity, ProfileActivity.class).putExtra(ProfileActivity.EXTRA_USER, omar.toBundle());
        ActivityController<ProfileActivity> profileScreen = Robolectric.buildActivity(ProfileActivity.class, profile).setup();
        profileScreen.get().onShowAppAction(ProfileActivity.ACTION_FOLLOWERS, omar.toBundle());
        TestBackend.idleUntil(() -> {
            Fragment shown = profileScreen.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout);
            return shown instanceof FollowersFragment && names(((FollowersFragment) shown).getListView()).contains("Maria Lopez");
        });
        profileScreen.pause().stop().destroy();
    }

    private static List<String> resultsOf(UserSearchActivity screen) {
        return names(screen.findViewById(android.R.id.list));
    }
}
