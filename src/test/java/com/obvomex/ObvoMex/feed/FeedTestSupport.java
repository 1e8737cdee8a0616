package com.obvomex.ObvoMex.feed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** What the feed tests share: maria signed in with the stand-in's client settings, the feed host. */
final class FeedTestSupport {
    private FeedTestSupport() {
    }

    /** The feed from the launcher, its first page of the first tab shown. */
    static com.obvomex.ObvoMex.ui.activity.FeedActivity openFeed() throws Exception {
        com.obvomex.ObvoMex.ui.activity.FeedActivity feed = launch();
        com.obvomex.ObvoMex.TestBackend.idleUntil(() -> titles(feed).size() >= 5);
        return feed;
    }

    /** The texts of the visible text views under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Taps the view showing this text (the nearest clickable view holding it). */
    static void tap(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on screen: " + texts(root));
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) throw new AssertionError("\"" + text + "\" is not tappable");
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Maria's session as the app keeps it between runs: her user with its token. */
    static void saveMaria() {
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson(
                "{\"_id\":\"u100\",\"username\":\"maria\",\"access_token\":\"tok-maria\"}", MainUser.class));
    }

    /** Starts the app at its launcher and follows it to the feed it opens. */
    static com.obvomex.ObvoMex.ui.activity.FeedActivity launch() {
        com.obvomex.ObvoMex.ui.activity.AppLauncherActivity launcher =
                Robolectric.buildActivity(com.obvomex.ObvoMex.ui.activity.AppLauncherActivity.class).setup().get();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(launcher).getNextStartedActivity();
        if (!com.obvomex.ObvoMex.ui.activity.FeedActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the launcher opened " + next.getComponent().getClassName());
        }
        return Robolectric.buildActivity(com.obvomex.ObvoMex.ui.activity.FeedActivity.class, next).setup().get();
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
