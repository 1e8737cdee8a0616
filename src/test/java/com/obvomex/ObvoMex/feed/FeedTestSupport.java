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

    /** Signs maria in and loads the client settings from the stand-in, as the splash does. */
    static void signInMaria() {
        AppSession.getInstance().setCommunity(ConversionHelper.objectFromJson(
                "{\"id\":\"c1\",\"name\":\"Riverside Runners\"}", Community.class));
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson(
                "{\"_id\":\"u100\",\"username\":\"maria\",\"access_token\":\"tok-maria\",\"level\":\"silver\"}", MainUser.class));
        AppSession.getInstance().setObvoMexClient((ObvoMexClient) AppDelegate.getAPIClient()
                .requestSync(RequestType.GetObvoMexClient, RequestBuilder.getBuilder().build()));
        InAppItemsBean.getInstance().setPurchasedItems(new HashMap<>());
    }

    /** A tab of the feed showing these card types (as ForceUpdateActivity builds it). */
    static Tab tab(String title, String... cardTypes) {
        Bundle args = new Bundle();
        args.putStringArrayList(NewsFeedFragment.ARG_CARD_TYPES, new ArrayList<>(Arrays.asList(cardTypes)));
        return new Tab(title, cardTypes[0], args);
    }

    /** The feed host with the "News" (articles, videos) and "Events" tabs, its first page shown. */
    static FeedHostActivity openFeed() throws Exception {
        FeedHostActivity.TABS.clear();
        FeedHostActivity.TABS.add(tab("News", "article", "video"));
        FeedHostActivity.TABS.add(tab("Events", "event"));
        FeedHostActivity host = Robolectric.buildActivity(FeedHostActivity.class).setup().get();
        com.obvomex.ObvoMex.TestBackend.idleUntil(() -> host.newsFeed != null && !titles(host).isEmpty());
        return host;
    }

    /** The titles of the cards the feed's list holds, in order. */
    static List<String> titles(FeedHostActivity host) {
        List<String> titles = new ArrayList<>();
        View view = host.newsFeed.getView();
        if (view == null) return titles;
        ListView list = view.findViewById(android.R.id.list);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((NewsFeedItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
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
}
