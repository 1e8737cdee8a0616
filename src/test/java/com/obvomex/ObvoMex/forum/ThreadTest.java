/*
 * Tests a post's discussion thread: comments and replies, the comment count shared with the forum,
 * a comment from another user arriving while the thread polls, and @mention suggestions. A thread
 * is opened either from the forum, by tapping a post's comment button, or by building
 * DiscussionActivity from a post id with the card UI flag set. Either way, thread then waits until
 * the chat fragment's adapter holds messages. Each test sends through the chat's send button, then
 * reads back the server's discussion_messages and interactions, filtered by post or user id.
 */
package com.obvomex.ObvoMex.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.fragment.activity.DiscussionChatFragmentwithCardUi;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * A post's thread (comments, replies, the post's card) and @mentions in a comment,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Turns on nested comments in the server's client settings before any screen loads, so the
        // settings the app fetches have them enabled.
        server.store().object("client").addProperty("nested_comments_enabled", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The post's thread from the start: the feed's menu, the forum, the post's comment button. */
    private DiscussionChatFragmentwithCardUi openThreadFromForum(String post) throws Exception {
        ForumActivity forum = ForumTestSupport.tapMenu(ForumTestSupport.startAtFeed(), R.id.action_community, ForumActivity.class);
        TestBackend.idleUntil(() -> forum.getDiscussionsFragment() != null && forum.getDiscussionsFragment().getAdapter() != null
                && forum.getDiscussionsFragment().getAdapter().getCount() > 0);
        // Tapping the post row's comment icon starts the thread screen, which Screens.follow then
        // builds.
        ForumTestSupport.tapInPost(forum.getDiscussionsFragment().getListView(), post, R.id.ivComment);
        return thread(Screens.follow(forum, DiscussionActivity.class));
    }

    /**
     * Builds the thread screen for a post id without going through the forum; the card UI extra
     * matches the fragment type that thread casts to.
     */
    private DiscussionChatFragmentwithCardUi openThread(String postId) throws Exception {
        return thread(Robolectric.buildActivity(DiscussionActivity.class,
                new Intent().putExtra(DiscussionActivity.EXTRA_GROUP_ID, postId).putExtra(DiscussionActivity.EXTRA_CARD_UI, true)).setup().get());
    }

    /**
     * The chat fragment sits in content_frame. Waiting for a non-empty adapter means comments have
     * loaded, so a post with no comments never meets this condition.
     */
    private static DiscussionChatFragmentwithCardUi thread(DiscussionActivity activity) throws Exception {
        DiscussionChatFragmentwithCardUi thread = (DiscussionChatFragmentwithCardUi)
                activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        TestBackend.idleUntil(() -> thread.mAdapter != null && !thread.mAdapter.isEmpty());
        return thread;
    }

    /**
     * Message texts in adapter order, with mentions kept in their raw @[...] markup, as the first
     * test's expected list shows.
     */
    private static List<String> texts(DiscussionMessageAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (DiscussionMessage m : adapter.getAllItems()) out.add(m.getText());
        return out;
    }

    /**
     * All stored comments on one post in store order, so the last element is the most recently
     * added.
     */
    private List<JsonObject> comments(String postId) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (server.store()) { // the stand-in writes it while it answers
            for (JsonElement e : server.store().list("discussion_messages")) {
                if (e.getAsJsonObject().get("group_id").getAsString().equals(postId)) out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    @Test
    public void theThreadListsCommentsAndRepliesAndAPostedCommentIsStoredAndCounted() throws Exception {
        DiscussionChatFragmentwithCardUi thread = openThreadFromForum("Welcome to the forum! Say hi below.");
        // Post d1 starts with two comments, and the second one's mention stays in stored markup
        // inside the adapter.
        assertEquals(List.of("Hi everyone!", "Welcome @[maria|Maria Lopez]!"), texts(thread.mAdapter));
        ListView list = thread.getView().findViewById(R.id.chat_list);
        // The post's card in the same list shows the comment count.
        TestBackend.idleUntil(() -> Screens.texts(list).contains("2 comments"));

        EditText box = thread.getView().findViewById(R.id.message_edittext);
        box.setText("Glad to be here");
        thread.getView().findViewById(R.id.chat_send).performClick();
        // Waits for a third stored comment, and for the adapter to hold an item under that
        // comment's server id.
        TestBackend.idleUntil(() -> comments("d1").size() == 3 && thread.mAdapter.getItemById(lastCommentId()) != null);

        // The new comment is third in store order and was written by u100.
        assertEquals("u100", comments("d1").get(2).get("created_by").getAsString());
        assertTrue(texts(thread.mAdapter).contains("Glad to be here"));
        // the forum list the post came from shows the new count when it comes back
        assertEquals(3, LikeAndCommentTracker.getInstance().getItem("d1").comments);
    }

    /**
     * The _id of the last stored comment on d1, which the adapter must come to hold once the sent
     * comment is stored.
     */
    private String lastCommentId() {
        List<JsonObject> all = comments("d1");
        return all.isEmpty() ? "" : all.get(all.size() - 1).get("_id").getAsString();
    }

    @Test
    public void theFirstCommentAnotherMemberWritesOnAQuietPostShowsUp() throws Exception {
        ForumTestSupport.signInMaria();
        // Built directly for post d2, which has no comments when the thread opens.
        DiscussionActivity activity = Robolectric.buildActivity(DiscussionActivity.class,
                new Intent().putExtra(DiscussionActivity.EXTRA_GROUP_ID, "d2").putExtra(DiscussionActivity.EXTRA_CARD_UI, true)).setup().get();
        DiscussionChatFragmentwithCardUi thread = (DiscussionChatFragmentwithCardUi)
                activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // the thread has polled the post with no comments (every 3 s) before tom writes
        for (long polled = SystemClock.uptimeMillis() + 7000; SystemClock.uptimeMillis() < polled; Thread.sleep(20)) {
            // Each step moves the main looper's clock forward 100 ms, so the loop ends after about
            // 70 steps, enough for two polls at 3 s each. The short real sleep gives background
            // threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Written straight into the store as u101's comment, bypassing the app; an empty
        // root_message_id keeps it top-level, whereas a reply's root is its parent's id.
        JsonObject comment = new JsonObject();
        comment.addProperty("_id", "m9");
        comment.addProperty("group_id", "d2");
        comment.addProperty("text", "Count me in");
        comment.addProperty("created_by", "u101");
        comment.addProperty("_create_date", "2026-01-12T10:00:00.000Z");
        comment.addProperty("root_message_id", "");
        comment.add("likes", new com.google.gson.JsonArray());
        comment.add("dislikes", new com.google.gson.JsonArray());
        // The server may be reading this list while answering a poll, so the add happens under the
        // store's lock.
        synchronized (server.store()) {
            server.store().list("discussion_messages").add(comment);
        }
        // Only the thread's own polling can bring m9 into the adapter.
        TestBackend.idleUntil(() -> thread.mAdapter.getItemById("m9") != null);
    }

    @Test
    public void aReplyIsStoredUnderItsCommentAndTellsItsAuthor() throws Exception {
        // Signed in as u101, so replying to m1, a comment by u100, tells a different user;
        // setClient also turns nested comments on directly in the session.
        ForumTestSupport.signIn("u101", "tom", "tok-tom");
        ForumTestSupport.setClient("\"nested_comments_enabled\":true");
        DiscussionChatFragmentwithCardUi thread = openThread("d1");
        DiscussionMessage first = thread.mAdapter.getItemById("m1");
        ListView list = thread.getView().findViewById(R.id.chat_list);
        thread.onClick(list, first, 0); // not a button: nothing happens
        // A bare View carrying the message_reply id is passed as the clicked view, so onClick
        // takes the reply branch for m1 without a laid-out row.
        thread.onClick(new android.view.View(thread.getContext()) {{ setId(R.id.message_reply); }}, first, 0);
        EditText box = thread.getView().findViewById(R.id.message_edittext);
        box.setText("See you at the start line");
        thread.getView().findViewById(R.id.chat_send).performClick();
        // The reply is stored as the third message on d1.
        TestBackend.idleUntil(() -> comments("d1").size() == 3);

        JsonObject reply = comments("d1").get(2);
        // root_message_id ties the reply to m1.
        assertEquals("m1", reply.get("root_message_id").getAsString());
        // the comment's author is told (the stand-in records it once the reply is stored)
        TestBackend.idleUntil(() -> {
            boolean told = false;
            synchronized (server.store()) {
                for (JsonElement e : server.store().list("interactions")) {
                    JsonObject i = e.getAsJsonObject();
                    // An interaction matches only if its type is replied, it is addressed to u100,
                    // and its reply_message_id equals the new reply's id. Records without that
                    // field compare as an empty string and so do not match a real id.
                    told |= "replied".equals(i.get("type").getAsString()) && "u100".equals(i.get("interacted_with").getAsString())
                            && reply.get("_id").getAsString().equals(i.has("reply_message_id") ? i.get("reply_message_id").getAsString() : "");
                }
            }
            return told;
        });
        // The reply must also appear in the open thread.
        TestBackend.idleUntil(() -> texts(thread.mAdapter).contains("See you at the start line"));
    }

    @Test
    public void typingAtSuggestsUsersAndThePickedNameIsSentAsAMention() throws Exception {
        // Sets registration controls with show_mention_suggestion on in the server's client
        // settings before the forum opens.
        com.google.gson.JsonObject controls = new com.google.gson.JsonObject();
        controls.addProperty("show_mention_suggestion", true);
        server.store().object("client").add("registration_controls", controls);
        DiscussionChatFragmentwithCardUi thread = openThreadFromForum("Welcome to the forum! Say hi below.");
        EditText box = thread.getView().findViewById(R.id.message_edittext);
        box.setText("Ask @to");
        // Moves the cursor to the end of the text, so the "@to" being typed sits just before it.
        box.setSelection(box.getText().length());
        androidx.recyclerview.widget.RecyclerView[] suggestions = new androidx.recyclerview.widget.RecyclerView[1];
        // Polls Robolectric's latest popup window until it is showing with exactly one suggestion
        // for "to"; the array carries the list out of the lambda.
        TestBackend.idleUntil(() -> {
            android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup == null || !popup.isShowing()) return false;
            suggestions[0] = popup.getContentView().findViewById(R.id.recycler_view);
            return suggestions[0].getAdapter().getItemCount() == 1;
        });
        // The suggestions list is laid out by hand so its first row exists before it is clicked.
        suggestions[0].measure(0, 0);
        suggestions[0].layout(0, 0, 1000, 1000);
        suggestions[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking a suggestion replaces "@to" with the username plus a space, and the box shows no
        // markup.
        assertEquals("Ask tom ", box.getText().toString());

        thread.getView().findViewById(R.id.chat_send).performClick();
        TestBackend.idleUntil(() -> comments("d1").size() == 3);
        // The server stores the @[username|full name] markup built from the picked user, with the
        // trailing space gone.
        assertEquals("Ask @[tom|Tom Berger]", comments("d1").get(2).get("text").getAsString());
        // Any mention record addressed to u101 satisfies this check.
        boolean mentioned = false;
        for (JsonElement e : server.store().list("interactions")) {
            JsonObject i = e.getAsJsonObject();
            mentioned |= "mention".equals(i.get("type").getAsString()) && "u101".equals(i.get("interacted_with").getAsString());
        }
        assertTrue(mentioned);
    }
}
