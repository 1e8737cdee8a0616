package com.obvomex.ObvoMex.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/**
 * Shared steps of the live video and shows tests: a seed user signed in with the stand-in's client
 * settings, a card of the stand-in as the app holds it, the screen the app started last, dialogs
 * and texts on screen.
 */
final class LiveTestSupport {
    private LiveTestSupport() {
    }

    /** Signs the seed user in and loads the client settings as the session start does. */
    static void signIn(String id, String username, String token) {
        Screens.saveUser(id, username, token);
        AppSession.getInstance().setObvoMexClient((ObvoMexClient) AppDelegate.getAPIClient().requestSync(RequestType.GetObvoMexClient, null));
    }

    /** The stand-in's feed card with this id, as the app reads it. */
    static NewsFeedItem card(BackendServer server, int cardId) {
        return ConversionHelper.objectFromJson(server.store().find("feed_cards", String.valueOf(cardId)).toString(), NewsFeedItem.class);
    }

    /** The extras a live chat card gives its live chat screen. */
    static Bundle chatExtras(NewsFeedItem card, boolean owner) {
        Bundle extras = new Bundle();
        extras.putBundle("newsfeeditem", ConversionHelper.bundleFromObject(card));
        extras.putBoolean("is_live_chat_owner", owner);
        return extras;
    }

    /** The activity the app started last, built and shown. */
    static <T extends Activity> T startNext(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing was started");
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + expected.getName());
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The message dialog shown (ButtonDialogFragment's), or null. */
    static AlertDialog messageDialog(FragmentActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment");
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null : (AlertDialog) dialog.getDialog();
    }

    static String dialogText(AlertDialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    static void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The app from its launcher with this seed user's session saved, followed into the feed it
     * opens; returns once the feed's first tab lists its cards.
     */
    static com.obvomex.ObvoMex.ui.activity.FeedActivity startFeed(String id, String username, String token) throws InterruptedException {
        Screens.saveUser(id, username, token);
        com.obvomex.ObvoMex.ui.activity.FeedActivity feed = Screens.launch(com.obvomex.ObvoMex.ui.activity.FeedActivity.class);
        com.obvomex.ObvoMex.TestBackend.idleUntil(() -> Screens.find(feed.getWindow().getDecorView(), "Hill repeats, explained") != null);
        return feed;
    }

    /** Opens the feed's left drawer and taps the feed topic of this name: its topic screen at its "More" tab. */
    static com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity openTopic(com.obvomex.ObvoMex.ui.activity.FeedActivity feed, String name)
            throws Exception {
        tapInDrawer(feed, name);
        com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity topic = Screens.follow(feed, com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity.class);
        // the topic's cards other than news, photos and events are under its "More" tab
        com.obvomex.ObvoMex.TestBackend.idleUntil(() -> topic.getTabHostFragment() != null && topic.getTabHostFragment().getView() != null);
        topic.getTabHostFragment().selectTab("More");
        return topic;
    }

    /** Opens the feed's left drawer and taps the entry (topic or shortcut) of this name. */
    static void tapInDrawer(com.obvomex.ObvoMex.ui.activity.FeedActivity feed, String name) throws Exception {
        feed.findViewById(com.obvomex.ObvoMex.R.id.home_button_ic).performClick();
        View[] row = new View[1];
        com.obvomex.ObvoMex.TestBackend.idleUntil(() -> {
            View list = Screens.topicsDrawer(feed);
            if (list == null) return false;
            if ((row[0] = Screens.find(list, name)) != null) return true;
            // rows below the drawer's height are laid out once scrolled to
            androidx.recyclerview.widget.RecyclerView rows = list.findViewById(com.obvomex.ObvoMex.R.id.recycler_view);
            if (rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0) {
                rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
                rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
                rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
            }
            return false;
        });
        Screens.tap(row[0]);
    }

    /** Taps the view with this id on the listed card titled so, once the card is listed. */
    static void tapOnCard(Activity screen, String title, int viewId) throws InterruptedException {
        View[] shown = new View[1];
        com.obvomex.ObvoMex.TestBackend.idleUntil(() -> (shown[0] = Screens.find(screen.getWindow().getDecorView(), title)) != null);
        View card = shown[0];
        while (card.findViewById(viewId) == null) card = (View) card.getParent();
        card.findViewById(viewId).performClick();
    }

    /** Taps the view showing this text (the nearest clickable view holding it), once it shows. */
    static void tapText(Activity screen, String text) throws InterruptedException {
        View[] shown = new View[1];
        com.obvomex.ObvoMex.TestBackend.idleUntil(() -> (shown[0] = Screens.find(screen.getWindow().getDecorView(), text)) != null);
        Screens.tap(shown[0]);
    }
}
