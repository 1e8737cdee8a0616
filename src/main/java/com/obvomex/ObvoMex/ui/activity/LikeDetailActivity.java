/*
 * Reads the reaction counts from a JSON extra and builds two local lists, types and titles, that
 * are indexed in step. Tab i shows titles[i], and its page is a LikeDetailListFragment set up for
 * types[i]. Pages are recorded by position in pages, both when the adapter creates them and when
 * the system restores them, so a tab change can call onFragmentSelected on the right page. The
 * activity exposes its likeUserData map, the post id and the comment flag through public getters.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.LikeUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.LikeFrequency;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.ui.fragment.LikeDetailListFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Who reacted to a post: a tab of everyone, then a tab per reaction given (with its count). For a
 * comment (EXTRA_FROM_MESSAGE) there is only the one list. The lists loaded are kept here by
 * reaction, so that switching tabs shows them again without loading and a follow made in one tab
 * shows in the others.
 */
public class LikeDetailActivity extends BaseActivity {

    public static final String EXTRA_ID = "like_detail_id";
    public static final String EXTRA_FROM_MESSAGE = "like_detail_from_message";
    public static final String EXTRA_LIKE_FREQUENCY = "like_detail_frequency";

    /**
     * Keyed by reaction type name. Nothing in this class puts entries in it; it only hands the map
     * out and walks it in updateUserFollowInMap.
     */
    private final HashMap<String, List<LikeUser>> likeUserData = new HashMap<>();
    /**
     * Indexed by tab position. It can hold nulls for positions whose page has not been created or
     * restored yet.
     */
    private final List<LikeDetailListFragment> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_detail);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_likes);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final List<LikeType> types = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        LikeFrequency frequency = null;
        String json = getIntent().getStringExtra(EXTRA_LIKE_FREQUENCY);
        // A missing or blank extra leaves frequency null. Then only the single "all" tab is built,
        // and its title has no count.
        if (!StringUtils.isBlank(json)) frequency = ConversionHelper.objectFromJson(json, LikeFrequency.class);
        types.add(LikeType.ALL);
        // With counts and not a comment, the first title carries the total; for example, a total
        // of 12 formats title_all_likes_count with 12.
        titles.add(frequency == null || isFromMessage() ? getString(R.string.title_all_likes)
                : getString(R.string.title_all_likes_count, frequency.getTotal()));
        if (frequency != null && !isFromMessage()) {
            for (LikeType type : LikeType.values()) {
                // Reactions with a zero count get no tab, and the rest follow LikeType.values()
                // order. For example, a count of 3 for one type and 0 for all others gives two
                // tabs: the all tab and "3".
                if (type == LikeType.ALL || frequency.getCount(type.getTypeName()) == 0) continue;
                types.add(type);
                titles.add(String.valueOf(frequency.getCount(type.getTypeName())));
            }
        }
        ViewPager pager = findViewById(R.id.like_detail_pager);
        TabLayout tabs = findViewById(R.id.like_detail_tabs);
        tabs.setSelectedTabIndicatorColor(AppUtils.getObvomexPrimaryColorCms(this));
        // Pages restored after a recreation skip getItem and build their views before the pager
        // lays out, so they get their type here.
        for (int i = 0; i < types.size(); i++) {
            // FragmentPagerAdapter tags the pages it adds with this pattern of pager id and
            // position. The lookup therefore finds the page the system restored for tab i.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.like_detail_pager + ":" + i);
            if (restored instanceof LikeDetailListFragment) {
                ((LikeDetailListFragment) restored).setLikeType(types.get(i));
                ((LikeDetailListFragment) restored).setShouldShowEmojiIcons(!isFromMessage());
                while (pages.size() <= i) pages.add(null);
                pages.set(i, (LikeDetailListFragment) restored);
            }
        }
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page on screen; the other pages
        // the adapter holds stay at STARTED.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Runs only when the fragment manager holds no page for this position. A restored
                // page skips it, which is why the loop above sets restored pages up.
                LikeDetailListFragment fragment = new LikeDetailListFragment();
                fragment.setLikeType(types.get(position));
                fragment.setShouldShowEmojiIcons(!isFromMessage());
                while (pages.size() <= position) pages.add(null);
                pages.set(position, fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                return types.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        tabs.setupWithViewPager(pager);
        // Starts at 1, so the all tab keeps its text title with no icon, and each reaction tab
        // pairs its icon with its count.
        for (int i = 1; i < types.size(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab != null) tab.setIcon(types.get(i).getIconRes());
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Guards against a tab selected before its page exists, when pages is shorter than
                // the position or holds null there.
                if (position < pages.size() && pages.get(position) != null) pages.get(position).onFragmentSelected();
            }
        });
    }

    /**
     * The users loaded so far, by reaction type name ("all" for the first tab).
     */
    public HashMap<String, List<LikeUser>> getLikeUserData() {
        return likeUserData;
    }

    /**
     * The post's (or comment's) id.
     */
    public String getGroupId() {
        return getIntent().getStringExtra(EXTRA_ID);
    }

    public boolean isFromMessage() {
        return getIntent().getBooleanExtra(EXTRA_FROM_MESSAGE, false);
    }

    /**
     * The user's new follow state, in every list that holds them.
     */
    public void updateUserFollowInMap(LikeUser user) {
        for (List<LikeUser> users : likeUserData.values()) {
            for (LikeUser listed : users) {
                // Matches by id because the same user can appear as different objects in different
                // reaction lists. It skips the instance passed in and any entry without an id.
                if (listed != user && listed.getId() != null && listed.getId().equals(user.getId())) {
                    listed.setFollowed(user.isFollowed());
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes this screen; it does not navigate to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
