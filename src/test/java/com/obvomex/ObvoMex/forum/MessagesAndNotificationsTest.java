/*
 * Checks My Activity's conversations and notifications pages and a direct-message chat through
 * Robolectric, each test against its own backend server and starting from the feed's menu. page
 * finds a tab's fragment among the tab host's children once its view exists. inbox adds checks
 * that the screen opened on the conversations tab and that its one conversation has loaded. The
 * chat test sends a message, then signs in as u101 and reads that user's inbox with a synchronous
 * API call. The notifications test counts unread records in the server's store after
 * mark-all-read.
 */
package com.obvomex.ObvoMex.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.ui.activity.ConversationActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.fragment.activity.ActivityTabFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.ConversationChatFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.ConversationsFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.NotificationsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * My Activity's tabs (the feed's Activity and Messages menu items), the inbox, a
 * direct-message chat and the notifications, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesAndNotificationsTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Pages are child fragments of the tab fragment in content_frame and may be created later, so
     * this polls until one of the requested type has a view. A one-element array carries the
     * result out of the lambda, and the last match wins if there are several.
     */
    private static <T extends Fragment> T page(MyActivity activity, Class<T> type) throws Exception {
        ActivityTabFragment tabs = (ActivityTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Object[] found = new Object[1];
        TestBackend.idleUntil(() -> {
            for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The inbox from the start: the feed's direct-message menu item opens My Activity at it. */
    private static ListView inbox(MyActivity activity) throws Exception {
        // Opening from the direct-message item must land on the conversations tab, whereas the
        // Activity item opens on my posts.
        assertEquals(MyActivity.TAB_CONVERSATIONS, ((ActivityTabFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).getCurrentPage());
        ListView list = page(activity, ConversationsFragment.class).getView().findViewById(android.R.id.list);
        // Exactly one conversation is seeded for u100.
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return list;
    }

    @Test
    public void inboxListsTheConversationAndOpensTheChat() throws Exception {
        MyActivity activity = ForumTestSupport.tapMenu(ForumTestSupport.startAtFeed(), R.id.action_dm, MyActivity.class);
        ListView list = inbox(activity);
        // getChildAt(0) reads the first row the ListView has laid out; that row shows the
        // conversation's latest message.
        assertTrue(Screens.texts(list.getChildAt(0)).contains("Yes! See you there."));
        // performItemClick at position 0 fires the list's item listener, which records the chat's
        // start intent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        // The conversation is identified by the other user's id, u101.
        assertEquals("u101", opened.getStringExtra(ConversationActivity.EXTRA_CONVERSATION_ID));
    }

    @Test
    public void aMessageSentInTheChatIsStoredAndReachesTheOthersInbox() throws Exception {
        MyActivity my = ForumTestSupport.tapMenu(ForumTestSupport.startAtFeed(), R.id.action_dm, MyActivity.class);
        ListView conversations = inbox(my);
        conversations.performItemClick(conversations.getChildAt(0), 0, 0);
        ConversationActivity activity = Screens.follow(my, ConversationActivity.class);
        ConversationChatFragment chat = (ConversationChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView list = chat.getView().findViewById(R.id.chat_list);
        // At least two messages already exist in the conversation before anything is sent.
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);

        EditText box = chat.getView().findViewById(R.id.message_edittext);
        box.setText("Bringing snacks for the train");
        chat.getView().findViewById(R.id.chat_send).performClick();
        // The server must hold a message to u101 with this text, and the local database must list
        // three messages for u101: the two earlier ones plus this one.
        TestBackend.idleUntil(() -> sentTo("u101", "Bringing snacks for the train") != null
                && AppDelegate.getDataContext().getDirectMessages("u101", 0).size() == 3);

        // Index 2 is the message just sent, read back from the local database.
        DirectMessage last = AppDelegate.getDataContext().getDirectMessages("u101", 0).get(2);
        assertEquals("Bringing snacks for the train", last.getText());
        assertFalse(last.getObjectId().startsWith("local_"));

        // tom's inbox now holds it, unread
        ForumTestSupport.signIn("u101", "tom", "tok-tom");
        // After switching the session to u101, the synchronous call returns that user's messages
        // as a list, newest first.
        com.obvomex.ObvoMex.api.model.response.Response inbox = callSync(com.obvomex.ObvoMex.api.client.RequestType.GetDirectMessages);
        com.obvomex.ObvoMex.api.model.response.Directmessage newest = (com.obvomex.ObvoMex.api.model.response.Directmessage) ((java.util.List<?>) inbox).get(0);
        assertEquals("Bringing snacks for the train", newest.getText());
        assertFalse(newest.hasRead());
    }

    /**
     * Returns the first stored direct message whose recipient and text both match exactly, or null
     * if there is none.
     */
    private JsonObject sentTo(String recipient, String text) {
        synchronized (server.store()) { // the stand-in writes it while it answers
            for (JsonElement e : server.store().list("direct_messages")) {
                JsonObject m = e.getAsJsonObject();
                if (recipient.equals(m.get("recipient").getAsString()) && text.equals(m.get("text").getAsString())) return m;
            }
        }
        return null;
    }

    /**
     * Sends a request of the given type with an empty built request and blocks until the response
     * arrives, under whichever user the session holds.
     */
    private static com.obvomex.ObvoMex.api.model.response.Response callSync(com.obvomex.ObvoMex.api.client.RequestType type) {
        return AppDelegate.getAPIClient().requestSync(type, com.obvomex.ObvoMex.api.model.request.RequestBuilder.getBuilder().build());
    }

    @Test
    public void notificationsListTheInteractionsAndMarkAllReadSticks() throws Exception {
        MyActivity activity = ForumTestSupport.tapMenu(ForumTestSupport.startAtFeed(), R.id.action_activity, MyActivity.class);
        ActivityTabFragment tabs = (ActivityTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The Activity item opens My Activity on the my-posts tab, so the test switches to
        // notifications itself.
        assertEquals(MyActivity.TAB_MY_DISCUSSIONS, tabs.getCurrentPage());
        tabs.setCurrentPage(MyActivity.TAB_NOTIFICATIONS);
        NotificationsFragment notifications = page(activity, NotificationsFragment.class);
        RecyclerView list = notifications.getView().findViewById(R.id.recycler_view);
        // Three notifications are seeded for u100.
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // newest first: tom liked maria's post
        assertTrue(Screens.texts(list.getLayoutManager().findViewByPosition(0)).get(0).startsWith("Tom"));
        // markAllRead is called directly; the wait checks the server's records rather than the
        // screen.
        notifications.markAllRead();
        TestBackend.idleUntil(() -> unread() == 0);
        assertEquals(0, unread());
    }

    /**
     * Counts interactions addressed to u100 whose unread flag is still true.
     */
    private int unread() {
        int n = 0;
        for (JsonElement e : server.store().list("interactions")) {
            JsonObject i = e.getAsJsonObject();
            if (i.get("interacted_with").getAsString().equals("u100") && i.get("unread").getAsBoolean()) n++;
        }
        return n;
    }
}
