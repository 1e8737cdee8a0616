package com.obvomex.ObvoMex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.dao.Album;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.dao.Playlist;
import com.obvomex.ObvoMex.dao.Song;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's local store (SQLite): what it keeps between runs besides preferences. Direct and
 * discussion messages, the user's groups, notifications, favourite albums, local playlists and
 * their songs, and ad card counts. Messages, groups, notifications and songs are kept as the
 * entity's JSON plus the columns the queries select on; the columns win over the JSON (read
 * state is changed by SQL only).
 */
public class DataContext extends SQLiteOpenHelper {
    private static final String DB_NAME = "obvomex.db";
    private static final int DB_VERSION = 2;
    /**
     * Messages per page when paging back through a chat.
     */
    static final int PAGE_SIZE = 20;

    private static final String[] TABLES = {"ad_card", "direct_message", "discussion_message",
            "user_discussion_group", "interaction", "album", "playlist", "song"};

    public DataContext(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ad_card (id TEXT PRIMARY KEY, liked INTEGER NOT NULL DEFAULT 0,"
                + " like_count INTEGER NOT NULL DEFAULT 0, comment_count INTEGER NOT NULL DEFAULT 0)");
        // hidden: the conversation is with a user the signed-in user ignores.
        db.execSQL("CREATE TABLE direct_message (object_id TEXT PRIMARY KEY, conversation_id TEXT NOT NULL,"
                + " created_by_id TEXT, created_date INTEGER, has_read INTEGER NOT NULL DEFAULT 0,"
                + " hidden INTEGER NOT NULL DEFAULT 0, data TEXT NOT NULL)");
        db.execSQL("CREATE INDEX direct_message_conversation ON direct_message (conversation_id)");
        db.execSQL("CREATE TABLE discussion_message (object_id TEXT PRIMARY KEY, group_id TEXT,"
                + " created_by_id TEXT, created_date INTEGER, has_read INTEGER NOT NULL DEFAULT 0,"
                + " data TEXT NOT NULL)");
        db.execSQL("CREATE INDEX discussion_message_group ON discussion_message (group_id)");
        db.execSQL("CREATE TABLE user_discussion_group (object_id TEXT PRIMARY KEY, data TEXT NOT NULL)");
        db.execSQL("CREATE TABLE interaction (object_id TEXT PRIMARY KEY, group_id TEXT, data TEXT NOT NULL)");
        db.execSQL("CREATE TABLE album (album_id TEXT PRIMARY KEY, feed_id INTEGER NOT NULL DEFAULT 0,"
                + " title TEXT, description TEXT, img_url TEXT,"
                + " active_audio_tracks_count INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE playlist (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " description TEXT, thumb TEXT, song_id_array TEXT NOT NULL DEFAULT '')");
        db.execSQL("CREATE TABLE song (song_id TEXT PRIMARY KEY, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    // ---------------------------------------------------------------- ad cards

    /**
     * Forgets the like and comment counts kept for ad cards.
     */
    public void clearAllSavedAds() {
        getWritableDatabase().delete("ad_card", null, null);
    }

    /**
     * The counts kept for the ad card, or null when none are kept.
     */
    public LikeCommentData getAdCard(String id) {
        try (Cursor c = getReadableDatabase().query("ad_card",
                new String[]{"liked", "like_count", "comment_count"}, "id = ?", new String[]{id},
                null, null, null)) {
            if (!c.moveToFirst()) return null;
            return new LikeCommentData(c.getInt(0) != 0, c.getInt(1), c.getInt(2));
        }
    }

    // ---------------------------------------------------------------- signed-in user

    /**
     * The signed-in user as a stored-message author (from the session); null when nobody is
     * signed in.
     */
    public User getLocalUser() {
        return User.fromGuestUser(AppSession.getInstance().getMainUser());
    }

    // ---------------------------------------------------------------- direct messages

    /**
     * Stores messages (converted with DaoConverter), replacing stored copies with the same id. A
     * message joins its conversation hidden when that conversation is hidden.
     */
    public void saveDirectMessages(List<DirectMessage> messages) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            Set<String> hidden = hiddenConversations(db);
            for (DirectMessage message : messages) {
                ContentValues values = directMessageValues(message);
                values.put("hidden", hidden.contains(message.getConversationId()) ? 1 : 0);
                db.insertWithOnConflict("direct_message", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes changed messages (read state, text) over their stored copies; messages not stored
     * are left out.
     */
    public void updateDirectMessages(List<DirectMessage> messages) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (DirectMessage message : messages) {
                db.update("direct_message", directMessageValues(message), "object_id = ?",
                        new String[]{message.getObjectId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * One row per visible conversation: its latest message, newest conversation first. A
     * conversation counts as read when its latest message is read.
     */
    public List<DirectMessage> getConversations() {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT data, has_read, MAX(created_date) AS last_date"
                + " FROM direct_message WHERE hidden = 0 GROUP BY conversation_id ORDER BY last_date DESC", null)) {
            return readDirectMessages(c);
        }
    }

    /**
     * How many visible conversations have an unread latest message.
     */
    public int getUnreadConversations() {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM (SELECT has_read,"
                + " MAX(created_date) FROM direct_message WHERE hidden = 0 GROUP BY conversation_id)"
                + " WHERE has_read = 0", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * A page of a conversation, oldest first: the PAGE_SIZE messages before the newest offset
     * ones (the rows already shown).
     */
    public List<DirectMessage> getDirectMessages(String conversationId, int offset) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT data, has_read FROM direct_message"
                        + " WHERE conversation_id = ? AND hidden = 0 ORDER BY created_date DESC LIMIT ? OFFSET ?",
                new String[]{conversationId, String.valueOf(PAGE_SIZE), String.valueOf(offset)})) {
            List<DirectMessage> page = readDirectMessages(c);
            Collections.reverse(page);
            return page;
        }
    }

    /**
     * Marks a whole conversation read. The id is the conversation's id (the other user's) or the
     * id of one of its messages.
     */
    public void markAsReadConversation(String id) {
        ContentValues values = new ContentValues();
        values.put("has_read", 1);
        getWritableDatabase().update("direct_message", values, "conversation_id = ? OR conversation_id IN"
                + " (SELECT conversation_id FROM direct_message WHERE object_id = ?)", new String[]{id, id});
    }

    /**
     * Marks read the conversation of a message read from a push notification. False when the
     * message is not stored yet, so the caller can try again later.
     */
    public boolean markAsReadConversationPushNotification(String messageId) {
        long stored = DatabaseUtils.queryNumEntries(getReadableDatabase(), "direct_message",
                "object_id = ?", new String[]{messageId});
        if (stored == 0) return false;
        markAsReadConversation(messageId);
        return true;
    }

    /**
     * Deletes the message's whole conversation and returns the deleted messages (to delete them
     * on the server too), oldest first.
     */
    public List<DirectMessage> deleteConversation(DirectMessage message) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {message.getConversationId()};
        db.beginTransaction();
        try {
            List<DirectMessage> removed;
            try (Cursor c = db.rawQuery("SELECT data, has_read FROM direct_message WHERE conversation_id = ?"
                    + " ORDER BY created_date", args)) {
                removed = readDirectMessages(c);
            }
            db.delete("direct_message", "conversation_id = ?", args);
            db.setTransactionSuccessful();
            return removed;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Forgets all direct messages.
     */
    public void deleteDirectMessages() {
        getWritableDatabase().delete("direct_message", null, null);
    }

    /**
     * Hides the conversation with an ignored user; retainDirectMessageByUserId shows it again.
     */
    public void removeDirectMessageByUserId(String userId) {
        setConversationHidden(userId, true);
    }

    /**
     * Shows again the conversation with a user no longer ignored.
     */
    public void retainDirectMessageByUserId(String userId) {
        setConversationHidden(userId, false);
    }

    private void setConversationHidden(String conversationId, boolean hidden) {
        ContentValues values = new ContentValues();
        values.put("hidden", hidden ? 1 : 0);
        getWritableDatabase().update("direct_message", values, "conversation_id = ?", new String[]{conversationId});
    }

    private static Set<String> hiddenConversations(SQLiteDatabase db) {
        Set<String> ids = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT DISTINCT conversation_id FROM direct_message WHERE hidden = 1", null)) {
            while (c.moveToNext()) ids.add(c.getString(0));
        }
        return ids;
    }

    private static ContentValues directMessageValues(DirectMessage message) {
        ContentValues values = new ContentValues();
        values.put("object_id", message.getObjectId());
        values.put("conversation_id", message.getConversationId());
        values.put("created_by_id", message.getCreatedById());
        values.put("created_date", time(message.getCreatedDate()));
        values.put("has_read", message.getHasRead() ? 1 : 0);
        values.put("data", ConversionHelper.objectToJson(message));
        return values;
    }

    private static List<DirectMessage> readDirectMessages(Cursor c) {
        List<DirectMessage> messages = new ArrayList<>();
        while (c.moveToNext()) {
            DirectMessage message = ConversionHelper.objectFromJson(c.getString(0), DirectMessage.class);
            message.setHasRead(c.getInt(1) != 0);
            messages.add(message);
        }
        return messages;
    }

    // ---------------------------------------------------------------- discussion messages

    /**
     * Stores group messages (converted with DaoConverter), replacing stored copies with the same
     * id.
     */
    public void saveDiscussionMessages(List<DiscussionMessage> messages) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (DiscussionMessage message : messages) {
                db.insertWithOnConflict("discussion_message", null, discussionMessageValues(message),
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes a changed message over its stored copy; a message not stored is left out.
     */
    public void updateDiscussionMessage(DiscussionMessage message) {
        getWritableDatabase().update("discussion_message", discussionMessageValues(message), "object_id = ?",
                new String[]{message.getObjectId()});
    }

    /**
     * The stored message with this id, or null.
     */
    public DiscussionMessage getDiscussionMessage(String objectId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT data, has_read FROM discussion_message"
                + " WHERE object_id = ?", new String[]{objectId})) {
            List<DiscussionMessage> found = readDiscussionMessages(c);
            return found.isEmpty() ? null : found.get(0);
        }
    }

    /**
     * A group's messages created no later than lastSyncDate (null: no bound), oldest first. With
     * lastSyncItemsCount > 0 these are the messages among the first lastSyncItemsCount ids of
     * lastSyncItems (the batch just synced); otherwise the page of PAGE_SIZE messages before the
     * newest offset ones.
     */
    public List<DiscussionMessage> getDiscussionMessages(String groupId, int offset, Date lastSyncDate,
                                                         String[] lastSyncItems, int lastSyncItemsCount) {
        StringBuilder where = new StringBuilder("group_id = ?");
        List<String> args = new ArrayList<>();
        args.add(groupId);
        if (lastSyncDate != null) {
            where.append(" AND (created_date IS NULL OR created_date <= ?)");
            args.add(String.valueOf(lastSyncDate.getTime()));
        }
        boolean batch = lastSyncItemsCount > 0 && lastSyncItems != null;
        String order;
        if (batch) {
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < lastSyncItemsCount && i < lastSyncItems.length; i++) {
                if (lastSyncItems[i] != null) ids.add(lastSyncItems[i]);
            }
            if (ids.isEmpty()) return new ArrayList<>();
            where.append(" AND object_id IN (").append(placeholders(ids.size())).append(")");
            args.addAll(ids);
            order = " ORDER BY created_date";
        } else {
            order = " ORDER BY created_date DESC LIMIT ? OFFSET ?";
            args.add(String.valueOf(PAGE_SIZE));
            args.add(String.valueOf(offset));
        }
        try (Cursor c = getReadableDatabase().rawQuery("SELECT data, has_read FROM discussion_message WHERE "
                + where + order, args.toArray(new String[0]))) {
            List<DiscussionMessage> messages = readDiscussionMessages(c);
            if (!batch) Collections.reverse(messages);
            return messages;
        }
    }

    /**
     * Marks all of a group's messages read.
     */
    public void markAsReadDiscussion(String groupId) {
        ContentValues values = new ContentValues();
        values.put("has_read", 1);
        getWritableDatabase().update("discussion_message", values, "group_id = ?", new String[]{groupId});
    }

    /**
     * Forgets all group messages (a live chat starts from the server's copy).
     */
    public void clearUserMessageDataBase() {
        getWritableDatabase().delete("discussion_message", null, null);
    }

    /**
     * Forgets the group messages an ignored user wrote.
     */
    public void removeDiscussionMessageByUserId(String userId) {
        getWritableDatabase().delete("discussion_message", "created_by_id = ?", new String[]{userId});
    }

    private static ContentValues discussionMessageValues(DiscussionMessage message) {
        ContentValues values = new ContentValues();
        values.put("object_id", message.getObjectId());
        values.put("group_id", message.getGroupId());
        values.put("created_by_id", message.getCreatedById());
        values.put("created_date", time(message.getCreatedDate()));
        values.put("has_read", message.getHasRead() ? 1 : 0);
        values.put("data", ConversionHelper.objectToJson(message));
        return values;
    }

    private static List<DiscussionMessage> readDiscussionMessages(Cursor c) {
        List<DiscussionMessage> messages = new ArrayList<>();
        while (c.moveToNext()) {
            DiscussionMessage message = ConversionHelper.objectFromJson(c.getString(0), DiscussionMessage.class);
            message.setHasRead(c.getInt(1) != 0);
            messages.add(message);
        }
        return messages;
    }

    // ---------------------------------------------------------------- the user's groups

    /**
     * Records a group the signed-in user belongs to.
     */
    public void saveUserDiscussionGroup(UserDiscussionGroup group) {
        ContentValues values = new ContentValues();
        values.put("object_id", group.getObjectId());
        values.put("data", ConversionHelper.objectToJson(group));
        getWritableDatabase().insertWithOnConflict("user_discussion_group", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Whether the signed-in user belongs to the group.
     */
    public boolean isUserGroup(String groupId) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "user_discussion_group",
                "object_id = ?", new String[]{groupId}) > 0;
    }

    /**
     * Forgets which groups the user belongs to.
     */
    public void deleteDiscussionGroups() {
        getWritableDatabase().delete("user_discussion_group", null, null);
    }

    // ---------------------------------------------------------------- notifications

    /**
     * Records that the signed-in user and the given user became friends (the user followed back
     * someone who follows them): a read follow-back notification, one per friend.
     */
    public void createFriendInteraction(GuestUser friend) {
        MainUser me = AppSession.getInstance().getMainUser();
        Interaction interaction = new Interaction();
        interaction.setObjectId("friend_" + friend.getId());
        interaction.setType(InteractionType.InteractionTypeFollowBack.toTypeCode());
        interaction.setHasRead(true);
        interaction.setCreateDate(new Date());
        if (me != null) {
            interaction.setCreatedById(me.getId());
            interaction.setCreatedByUsername(me.getUsername());
            interaction.setCreatedByFirstName(me.getFirstName());
            interaction.setCreatedByLastName(me.getLastName());
            interaction.setCreatedByUserImg(me.getImgUrl());
            interaction.setCreatedByThumbImg(me.getThumbImgUrl());
        }
        interaction.setInteractedWithId(friend.getId());
        interaction.setInteractedWithUsername(friend.getUsername());
        interaction.setInteractedWithFirstName(friend.getFirstName());
        interaction.setInteractedWithLastName(friend.getLastName());
        ContentValues values = new ContentValues();
        values.put("object_id", interaction.getObjectId());
        values.put("group_id", interaction.getGroupId());
        values.put("data", ConversionHelper.objectToJson(interaction));
        getWritableDatabase().insertWithOnConflict("interaction", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Forgets the notifications about a group (it was deleted or left).
     */
    public void deleteInteractionBasedOnGroupId(String groupId) {
        getWritableDatabase().delete("interaction", "group_id = ?", new String[]{groupId});
    }

    // ---------------------------------------------------------------- favourite albums

    /**
     * The favourite albums by title, ignoring case.
     */
    public List<Album> getListOfAlbumSorted() {
        List<Album> albums = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT album_id, feed_id, title, description, img_url,"
                + " active_audio_tracks_count FROM album ORDER BY title COLLATE NOCASE", null)) {
            while (c.moveToNext()) {
                albums.add(new Album(c.getString(0), c.getInt(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getInt(5)));
            }
        }
        return albums;
    }

    public void removeFromFavourite(String albumId) {
        getWritableDatabase().delete("album", "album_id = ?", new String[]{albumId});
    }

    // ---------------------------------------------------------------- playlists and songs

    /**
     * The playlists in the order they were made.
     */
    public List<Playlist> getListOfPlaylist() {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, name, description, thumb, song_id_array"
                + " FROM playlist ORDER BY id", null)) {
            return readPlaylists(c);
        }
    }

    /**
     * The playlist with this id, or null.
     */
    public Playlist getPlaylist(long id) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, name, description, thumb, song_id_array"
                + " FROM playlist WHERE id = ?", new String[]{String.valueOf(id)})) {
            List<Playlist> found = readPlaylists(c);
            return found.isEmpty() ? null : found.get(0);
        }
    }

    /**
     * Whether a playlist already has this name, ignoring case.
     */
    public boolean isPlaylistAlreadyInserted(String name) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "playlist",
                "name = ? COLLATE NOCASE", new String[]{name}) > 0;
    }

    /**
     * Saves the playlist: a new one (no id yet) is added and gets its id; a known one is
     * overwritten.
     */
    public void updatePlaylist(Playlist playlist) {
        ContentValues values = new ContentValues();
        values.put("name", playlist.getName());
        values.put("description", playlist.getDescription());
        values.put("thumb", playlist.getThumb());
        values.put("song_id_array", playlist.getSongIdArray());
        SQLiteDatabase db = getWritableDatabase();
        if (playlist.getId() == null) {
            playlist.setId(db.insertOrThrow("playlist", null, values));
        } else {
            db.update("playlist", values, "id = ?", new String[]{String.valueOf(playlist.getId())});
        }
    }

    public void deletePlaylist(Playlist playlist) {
        if (playlist.getId() == null) return;
        getWritableDatabase().delete("playlist", "id = ?", new String[]{String.valueOf(playlist.getId())});
    }

    /**
     * The stored song with this id, or null.
     */
    public Song getSong(String songId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT data FROM song WHERE song_id = ?",
                new String[]{songId})) {
            return c.moveToFirst() ? ConversionHelper.objectFromJson(c.getString(0), Song.class) : null;
        }
    }

    /**
     * Stores songs, replacing stored copies with the same id.
     */
    public void insertSongs(Song... songs) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Song song : songs) {
                ContentValues values = new ContentValues();
                values.put("song_id", song.getSongId());
                values.put("data", ConversionHelper.objectToJson(song));
                db.insertWithOnConflict("song", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes a changed song (its count) over the stored copy; a song not stored is left out.
     */
    public void updateSong(Song song) {
        ContentValues values = new ContentValues();
        values.put("data", ConversionHelper.objectToJson(song));
        getWritableDatabase().update("song", values, "song_id = ?", new String[]{song.getSongId()});
    }

    private static List<Playlist> readPlaylists(Cursor c) {
        List<Playlist> playlists = new ArrayList<>();
        while (c.moveToNext()) {
            playlists.add(new Playlist(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
        }
        return playlists;
    }

    // ---------------------------------------------------------------- helpers

    private static Long time(Date date) {
        return date == null ? null : date.getTime();
    }

    private static String placeholders(int count) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < count; i++) {
            marks.append(i == 0 ? "?" : ", ?");
        }
        return marks.toString();
    }

    // ---------------------------------------------------------------- forum

    /**
     * Forgets one group of the signed-in user's (left, or deleted).
     */
    public void deleteUserDiscussionGroup(String groupId) {
        getWritableDatabase().delete("user_discussion_group", "object_id = ?", new String[]{groupId});
    }
}
