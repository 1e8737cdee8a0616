/*
 * Extends the feed screen for one topic, whose id and name come from the intent. The name falls
 * back to the topic's name in AppSession. The first tab selection creates FeaturedFeedFragment.
 * Each later selection rewrites that fragment's arguments in place, removing the previous tab's
 * keys before adding the new tab's, then asks it to update its card types. lastTabArgs holds the
 * keys to remove the next time.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.fragment.FeaturedFeedFragment;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * One feed topic's screen: the feed screen's header, drawers and card-type tabs, with the
 * topic's cards (FeaturedFeedFragment) in the tabs instead of the whole feed.
 */
public class FeaturedFeedActivity extends FeedActivity {

    public static final String EXTRA_FEATURED_FEED_ID = "selected_featured_feed_id";
    public static final String EXTRA_FEATURED_FEED_NAME = "selected_featured_feed_name";

    private int featuredFeedId;
    private String featuredFeedName;
    private FeaturedFeedFragment featuredFeedFragment;
    private Bundle lastTabArgs = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are read before super.onCreate, so they are already set while FeedActivity's setup
        // runs.
        featuredFeedId = getIntent().getIntExtra(EXTRA_FEATURED_FEED_ID, -1);
        featuredFeedName = getIntent().getStringExtra(EXTRA_FEATURED_FEED_NAME);
        super.onCreate(savedInstanceState);
        FeaturedFeeds topic = AppSession.getInstance().getFeaturedFeedByID(featuredFeedId);
        // An explicit name from the intent wins; the session topic's name is used only when that
        // is blank.
        if (StringUtils.isBlank(featuredFeedName) && topic != null) featuredFeedName = topic.getName();
        setTitle(featuredFeedName);
    }

    /** The topic this screen shows (FeaturedFeeds id; -1 for the main feed). */
    public int getFeaturedFeedId() {
        return featuredFeedId;
    }

    public String getFeaturedFeedName() {
        return featuredFeedName;
    }

    /** The topic's cards of the chosen tab's card types. */
    @Override
    public void onTabSelected(Tab tab) {
        // Selections that come before the tab host exists are dropped.
        if (getTabHostFragment() == null) return;
        // Cloning keeps the edits below from changing the tab's own bundle; a null tab or bundle
        // gives empty args.
        Bundle args = tab != null && tab.getBundle() != null ? (Bundle) tab.getBundle().clone() : new Bundle();
        if (featuredFeedFragment == null) {
            featuredFeedFragment = (FeaturedFeedFragment) getTabHostFragment().showFragment(FeaturedFeedFragment.class, args);
            featuredFeedFragment.showSearchView(true);
        } else {
            featuredFeedFragment.onTabChanged();
            Bundle current = featuredFeedFragment.getArguments();
            if (current != null) {
                // Example: previous tab {types:A, x:1}, new tab {types:B}; both old keys are
                // removed, then types:B is put, so x does not carry over.
                for (String key : lastTabArgs.keySet()) current.remove(key);
                current.putAll(args);
            }
            featuredFeedFragment.updateCardTypes(true);
        }
        // A copy is kept, so later changes to args do not change which keys are removed next time.
        lastTabArgs = new Bundle(args);
    }
}
