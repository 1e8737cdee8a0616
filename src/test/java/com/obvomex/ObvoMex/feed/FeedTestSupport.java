package com.obvomex.ObvoMex.feed;

import android.view.View;
import android.widget.ListView;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;

import java.util.ArrayList;
import java.util.List;

/** What the feed tests share: maria signed in with the stand-in's client settings, the feed host. */
final class FeedTestSupport {
    private FeedTestSupport() {
    }

    /** The feed from the launcher, its first page of the first tab shown. */
    static com.obvomex.ObvoMex.ui.activity.FeedActivity openFeed() throws Exception {
        com.obvomex.ObvoMex.ui.activity.FeedActivity feed = com.obvomex.ObvoMex.Screens.launch(com.obvomex.ObvoMex.ui.activity.FeedActivity.class);
        com.obvomex.ObvoMex.TestBackend.idleUntil(() -> titles(feed).size() >= 5);
        return feed;
    }

    /** The feed's card list of its selected tab. */
    static NewsFeedFragment newsFeed(com.obvomex.ObvoMex.ui.activity.FeedActivity feed) {
        return (NewsFeedFragment) fragment(feed, "newsFeedFragment");
    }

    /** One of the feed screen's fragments, by the field FeedActivity keeps it in. */
    static androidx.fragment.app.Fragment fragment(com.obvomex.ObvoMex.ui.activity.FeedActivity feed, String field) {
        try {
            java.lang.reflect.Field f = com.obvomex.ObvoMex.ui.activity.FeedActivity.class.getDeclaredField(field);
            f.setAccessible(true);
            return (androidx.fragment.app.Fragment) f.get(feed);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The titles of the cards the feed's list holds, in order. */
    static List<String> titles(com.obvomex.ObvoMex.ui.activity.FeedActivity feed) {
        List<String> titles = new ArrayList<>();
        NewsFeedFragment news = newsFeed(feed);
        View view = news == null ? null : news.getView();
        if (view == null) return titles;
        ListView list = view.findViewById(android.R.id.list);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((NewsFeedItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }
}
