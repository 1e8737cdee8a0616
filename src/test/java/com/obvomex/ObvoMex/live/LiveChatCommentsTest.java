/*
 * Robolectric tests that take the app from its feed into two kinds of live chat, type a comment
 * into the chat fragment's message field, press send, and then check both the backend's store and
 * the rows the chat shows. Each test starts a fresh BackendServer in setUp and stops it in
 * tearDown, so stored() sees only the messages written by that test. The helpers comment() and
 * listed() reach the chat through the fragment held in a given container id, so one pair of
 * helpers serves both screens. stored() reads the "discussion_messages" collection and keeps the
 * rows whose group_id names the chat's discussion.
 */
package com.obvomex.ObvoMex.live;

import static com.obvomex.ObvoMex.Screens.follow;
import static com.obvomex.ObvoMex.live.LiveTestSupport.openTopic;
import static com.obvomex.ObvoMex.live.LiveTestSupport.startFeed;
import static com.obvomex.ObvoMex.live.LiveTestSupport.tapOnCard;
import static com.obvomex.ObvoMex.live.LiveTestSupport.tapText;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.LiveCommentingVideoActivity;
import com.obvomex.ObvoMex.ui.activity.LiveVideoChatActivity;
import com.obvomex.ObvoMex.ui.fragment.LiveCommentingVideoCommentListFragment;
import com.obvomex.ObvoMex.ui.fragment.LiveVideoCommentListFragmet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentActivity;

import server.BackendServer;

/**
 * From the start: a comment written beside a live video (opened from a topic's live
 * chat card), or under a live-commenting video (opened from the feed), is stored with the chat's
 * discussion and listed in the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatCommentsTest {
    /**
     * Assigned anew in each setUp; stored() reads its store, so the discussions "dl1" and "dl3"
     * are those of the data it starts with.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCommentInALiveChatIsStoredAndListed() throws Exception {
        // the Training topic lists the coach's live chat; its comment button opens the chat
        FeaturedFeedActivity topic = openTopic(startFeed("u100", "maria", "tok-maria"), "Training");
        tapOnCard(topic, "Coach Q&A, live from the club house", R.id.ivComment);
        LiveVideoChatActivity chat = follow(topic, LiveVideoChatActivity.class);
        // Both conditions are needed because comment() calls getView() on this fragment at once; a
        // fragment that is attached but has no view yet would give a NullPointerException there.
        TestBackend.idleUntil(() -> chat.getSupportFragmentManager().findFragmentById(R.id.live_comments_container) instanceof LiveVideoCommentListFragmet
                && chat.getSupportFragmentManager().findFragmentById(R.id.live_comments_container).getView() != null);

        comment(chat, R.id.live_comments_container, "Great pace advice!");
        // The send reaches the server later, so the test waits for the row before reading index 0;
        // requiring exactly one row also catches a message sent twice.
        TestBackend.idleUntil(() -> stored("dl1").size() == 1);
        JsonObject stored = stored("dl1").get(0);
        assertEquals("Great pace advice!", stored.get("text").getAsString());
        // created_by must equal the id given to startFeed, so the server ties the message to the
        // signed-in user rather than to the card's owner.
        assertEquals("u100", stored.get("created_by").getAsString());
        // Passing the store check does not mean the list has refreshed, so the test waits
        // separately for a row carrying the same text.
        TestBackend.idleUntil(() -> listed(chat, R.id.live_comments_container).contains("Great pace advice!"));
    }

    @Test
    public void aCommentUnderALiveCommentingVideoIsStoredAndListed() throws Exception {
        // The shadow player has no real media, so every data source is reported as 60000 ms long
        // with no preparation delay, which lets the video screen prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the feed's News tab lists the video with live commenting; a tap on it opens it
        FeedActivity feed = startFeed("u100", "maria", "tok-maria");
        tapText(feed, "Hill repeats, explained");
        LiveCommentingVideoActivity screen = follow(feed, LiveCommentingVideoActivity.class);
        TestBackend.idleUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.live_commenting_comments_container) instanceof LiveCommentingVideoCommentListFragment);

        comment(screen, R.id.live_commenting_comments_container, "That hill is brutal");
        TestBackend.idleUntil(() -> stored("dl3").size() == 1);
        assertEquals("That hill is brutal", stored("dl3").get(0).get("text").getAsString());
        TestBackend.idleUntil(() -> listed(screen, R.id.live_commenting_comments_container).contains("That hill is brutal"));
    }

    /**
     * Sets the text of message_edittext and clicks chat_send inside the fragment's view; the
     * fragment in the container must exist and have a view, otherwise this throws a
     * NullPointerException.
     */
    private static void comment(FragmentActivity activity, int container, String text) {
        android.view.View chat = activity.getSupportFragmentManager().findFragmentById(container).getView();
        ((EditText) chat.findViewById(R.id.message_edittext)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
    }

    /**
     * Scans the whole collection on each call and returns matches in the store's order; a row
     * without group_id would throw a NullPointerException.
     */
    private List<JsonObject> stored(String discussionId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.store().list("discussion_messages")) {
            if (discussionId.equals(e.getAsJsonObject().get("group_id").getAsString())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The texts of the chat's rows. */
    private static List<String> listed(FragmentActivity activity, int container) {
        ListView list = activity.getSupportFragmentManager().findFragmentById(container).getView().findViewById(R.id.chat_list);
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh from the adapter (no convertView) instead of read from the
            // visible children, so rows scrolled out of view count too; rows without message_text
            // are skipped.
            android.view.View row = adapter.getView(i, null, list);
            TextView text = row == null ? null : row.findViewById(R.id.message_text);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }
}
