/*
 * Checks the local message store end to end under Robolectric. JSON payloads are parsed into API
 * models, converted to DAO objects against one current user, then saved through the app's data
 * context. The tests then query, mark read, hide and delete them. The single parsed user, id u100,
 * is passed to every conversion, so read state and the conversation partner are always judged
 * relative to that user.
 */
package com.obvomex.ObvoMex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.converters.DaoConverter;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The local store: server messages converted by the app's converters, saved,
 * read back, marked read and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class DataContextTest {

    /**
     * These JSON objects are pasted unquoted as created_by or recipient in the message fixtures.
     * Only the second one carries a first name, which the chat read-back checks.
     */
    private static final String MARIA = "{\"_id\": \"u100\", \"username\": \"maria\"}";
    private static final String JOHN = "{\"_id\": \"u200\", \"username\": \"john\", \"first_name\": \"John\"}";

    /**
     * Parsed once per test instance and handed to every DaoConverter call as the viewing user; the
     * parser's first and third arguments are null here.
     */
    private final GuestUser me = GuestUser.PARSER.parse(null, json(MARIA), null);

    /**
     * Wraps JSONObject's checked exception so fixtures can be built inside field initialisers such
     * as the one above. A malformed fixture fails with its own text as the message.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    /**
     * Every message built here has has_read false on the server side. The from and to arguments
     * are inserted raw, so they must be JSON object literals such as MARIA or JOHN.
     */
    private DirectMessage directMessage(String id, String from, String to, String date) {
        Directmessage api = Directmessage.PARSER.parse(null, json("{\"_id\": \"" + id + "\", \"text\": \"hi\","
                + " \"_create_date\": \"" + date + "\", \"has_read\": false,"
                + " \"created_by\": " + from + ", \"recipient\": " + to + "}"), null);
        // Conversion relative to the current user is what turns a message that user sent into a
        // read one, as the first assertion of the test shows.
        return DaoConverter.convert(DirectMessage.class, api, me);
    }

    @Test
    public void directMessagesGroupIntoOneConversationWithTheOtherUser() {
        DataContext store = AppDelegate.getDataContext();
        DirectMessage mine = directMessage("m1", MARIA, JOHN, "2026-03-01T10:00:00.000Z");
        DirectMessage his = directMessage("m2", JOHN, MARIA, "2026-03-01T10:05:00.000Z");
        assertTrue("a message the current user sent counts as read", mine.getHasRead());
        assertFalse(his.getHasRead());
        // Saved newest first. The chat read below still returns m1 before m2, so its order comes
        // from the store, not from insertion.
        store.saveDirectMessages(Arrays.asList(his, mine));

        // One row per conversation. Both messages share the other user's id u200 as conversation
        // id, the row is the later message m2, and its owner is the other user.
        List<DirectMessage> conversations = store.getConversations();
        assertEquals(1, conversations.size());
        assertEquals("m2", conversations.get(0).getObjectId());
        assertEquals("u200", conversations.get(0).getConversationId());
        assertEquals("u200", conversations.get(0).getOwner().getObjectId());
        // Only m2 is unread, so exactly one conversation counts as unread.
        assertEquals(1, store.getUnreadConversations());
        List<DirectMessage> chat = store.getDirectMessages("u200", 0);
        assertEquals(Arrays.asList("m1", "m2"), Arrays.asList(chat.get(0).getObjectId(), chat.get(1).getObjectId()));
        assertEquals("John", chat.get(1).getCreatedByUser().getFirst_name());

        // Marking by the other user's id covers every message of the conversation, so the unread
        // count drops from 1 to 0 and the row itself reads as read.
        store.markAsReadConversation("u200");
        assertEquals(0, store.getUnreadConversations());
        assertTrue(store.getConversations().get(0).getHasRead());

        // Ignoring the user hides the conversation; stopping shows it again.
        store.removeDirectMessageByUserId("u200");
        assertTrue(store.getConversations().isEmpty());
        // Retaining undoes the hiding for the same user id. The count returning to one shows that
        // hiding kept the saved rows.
        store.retainDirectMessageByUserId("u200");
        assertEquals(1, store.getConversations().size());

        // Deleting the conversation row removes the messages of both directions and returns them,
        // two here, leaving both the conversation list and the chat empty.
        List<DirectMessage> removed = store.deleteConversation(conversations.get(0));
        assertEquals(2, removed.size());
        assertTrue(store.getConversations().isEmpty());
        assertTrue(store.getDirectMessages("u200", 0).isEmpty());
    }

    @Test
    public void discussionMessageOfTheSyncedBatchIsReadBackAndMarkedRead() {
        DataContext store = AppDelegate.getDataContext();
        // A root message by the other user carries one nested reply by the current user. The reply
        // is stored inside the root rather than as its own row.
        Message api = Message.PARSER.parse(null, json("{\"_id\": \"d1\", \"group_id\": \"g1\", \"text\": \"hello\","
                + " \"_create_date\": \"2020-03-01T10:00:00.000Z\", \"created_by\": " + JOHN + ","
                + " \"total_reply_messages\": 1, \"reply_messages\": [{\"_id\": \"d2\", \"group_id\": \"g1\","
                + " \"is_reply\": true, \"root_message_id\": \"d1\", \"created_by\": " + MARIA + "}]}"), null);
        DiscussionMessage message = DaoConverter.convert(DiscussionMessage.class, api, me);
        store.saveDiscussionMessages(Arrays.asList(message));

        // The arguments are the group id, 0, an upper date bound of now, the ids to fetch and 1.
        // The null entry in the id array must not break the query.
        List<DiscussionMessage> batch = store.getDiscussionMessages("g1", 0, new Date(), new String[]{"d1", null}, 1);
        assertEquals(1, batch.size());
        assertFalse("another user's message starts unread", batch.get(0).getHasRead());
        // Replies are kept on the root as a JSON string and parsed back with the same helper. Read
        // state was set per reply at conversion, not inherited from the root.
        DiscussionMessage[] replies = ConversionHelper.objectFromJson(batch.get(0).getReplies_list(), DiscussionMessage[].class);
        assertTrue("the current user's own reply is read", replies[0].getHasRead());
        assertTrue(replies[0].isReply());
        // Messages newer than the loader's date bound are left out.
        assertTrue(store.getDiscussionMessages("g1", 0, new Date(0), new String[]{"d1"}, 1).isEmpty());

        // Marks every message of group g1 read, including the root that started unread.
        store.markAsReadDiscussion("g1");
        assertTrue(store.getDiscussionMessage("d1").getHasRead());
        // Removing by the root's author deletes the root itself, so the lookup by id then returns
        // null.
        store.removeDiscussionMessageByUserId("u200");
        assertEquals(null, store.getDiscussionMessage("d1"));
    }
}
