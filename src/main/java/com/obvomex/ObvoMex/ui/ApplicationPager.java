package com.obvomex.ObvoMex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.LikeFrequency;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ConversationActivity;
import com.obvomex.ObvoMex.ui.activity.DiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.GroupsActivity;
import com.obvomex.ObvoMex.ui.activity.LikeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.ui.activity.UserSearchActivity;

/**
 * Opens the app's screens: each method starts one screen with the extras it reads.
 */
public class ApplicationPager {

    // purchase
    /**
     * Shows a web page the app links to (e.g. a purchase page); see AppUtils.openUrl.
     */
    public static void openInternalWebView(android.content.Context context, String url, boolean showHeader, Object title,
                                           boolean showShare, boolean isFromNotification) {
        com.obvomex.ObvoMex.utils.AppUtils.openUrl(context, url, true, showHeader, title);
    }
    // forum

    /** The forum screen's group extra (ForumActivity.EXTRA_GROUP_ITEM). */
    public static final String EXTRA_FORUM_GROUP_ITEM = "extra_group_item";

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The forum: all posts, or with the drawer's group filter those of some groups.
     */
    public static void openForumActivity(Context context) {
        start(context, new Intent(context, ForumActivity.class));
    }

    /**
     * The posts of one forum group.
     */
    public static void openSelectedGroupDiscussionsActivity(Context context, GroupItem groupItem) {
        Intent intent = new Intent(context, ForumActivity.class);
        intent.putExtra(ForumActivity.EXTRA_GROUP_ITEM, groupItem);
        start(context, intent);
    }

    /**
     * A post's comments (its thread), under the post.
     */
    public static void openDiscussionChatOnly(Context context, Group group) {
        Intent intent = new Intent(context, DiscussionActivity.class);
        intent.putExtra(DiscussionActivity.EXTRA_GROUP, ConversionHelper.bundleFromObject(group));
        start(context, intent);
    }

    /**
     * A post's thread shown as a card with the comments below (the comment button's screen).
     */
    public static void openDiscussionChatOnlyWithCardUi(Context context, Group group) {
        Intent intent = new Intent(context, DiscussionActivity.class);
        intent.putExtra(DiscussionActivity.EXTRA_CARD_UI, true);
        intent.putExtra(DiscussionActivity.EXTRA_GROUP, ConversionHelper.bundleFromObject(group));
        start(context, intent);
    }

    /**
     * A post's thread by the post's id (from a notification), at a comment; openKeyboard starts
     * the reply box focused.
     */
    public static void openDiscussionScreen(BaseActivity activity, String parentMessageId, String commentMessageId,
                                            String groupId, boolean openKeyboard) {
        Intent intent = new Intent(activity, DiscussionActivity.class);
        intent.putExtra(DiscussionActivity.EXTRA_CARD_UI, true);
        intent.putExtra(DiscussionActivity.EXTRA_GROUP_ID, groupId);
        intent.putExtra(DiscussionActivity.EXTRA_PARENT_MESSAGE_ID, parentMessageId);
        intent.putExtra(DiscussionActivity.EXTRA_COMMENT_MESSAGE_ID, commentMessageId);
        intent.putExtra(DiscussionActivity.EXTRA_OPEN_KEYBOARD, openKeyboard);
        activity.startActivity(intent);
    }

    /**
     * Who reacted to a post (or, fromMessage, to a comment), a tab per reaction.
     */
    public static void openLikeDetailScreen(Context context, String id, LikeFrequency likeFrequency, boolean fromMessage) {
        Intent intent = new Intent(context, LikeDetailActivity.class);
        intent.putExtra(LikeDetailActivity.EXTRA_ID, id);
        intent.putExtra(LikeDetailActivity.EXTRA_FROM_MESSAGE, fromMessage);
        if (likeFrequency != null) intent.putExtra(LikeDetailActivity.EXTRA_LIKE_FREQUENCY, ConversionHelper.objectToJson(likeFrequency));
        start(context, intent);
    }

    /**
     * The forum groups: the ones joined and the ones to join.
     */
    public static void openGroupActivity(Context context) {
        start(context, new Intent(context, GroupsActivity.class));
    }

    /**
     * The user's activity screen at a tab (MyActivity.TAB_...).
     */
    public static void openMyActivityWithDesiredTab(Context context, int tab) {
        Intent intent = new Intent(context, MyActivity.class);
        intent.putExtra(MyActivity.EXTRA_TAB, tab);
        start(context, intent);
    }

    /**
     * The direct-message chat with a user (their bundle) in the conversation conversationId.
     */
    public static void openConversationChat(Context context, Bundle user, String conversationId) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(ConversationActivity.EXTRA_USER, user);
        intent.putExtra(ConversationActivity.EXTRA_CONVERSATION_ID, conversationId);
        start(context, intent);
    }

    /**
     * The profile screen with an action (e.g. "show_gift_details") and the bundle as its extras
     * (a user's profile: openProfile(context, userBundle), profile's).
     */
    public static void openProfile(Context context, Bundle extras, String action) {
        Intent intent = new Intent(context, ProfileActivity.class);
        if (extras != null) intent.putExtras(extras);
        if (action != null) intent.setAction(action);
        start(context, intent);
    }


    // music: the advanced audio player, opened on what it should play

    private static android.os.Bundle playerBundle(com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.screen_type type,
                                                  String id, int feedId, String title, String description,
                                                  String image, int trackCount) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString(com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.KEY_SCREEN_TYPE, type.name());
        bundle.putString(com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.KEY_ID, id);
        bundle.putInt(com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.KEY_FEED_ID, feedId);
        bundle.putString(com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.KEY_TITLE, title);
        bundle.putString(com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.KEY_DESCRIPTION, description);
        bundle.putString(com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.KEY_IMAGE, image);
        bundle.putInt(com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.KEY_TRACK_COUNT, trackCount);
        return bundle;
    }

    /** The player's arguments for an album. */
    public static android.os.Bundle createBundleFromAlbum(com.obvomex.ObvoMex.api.model.response.Album album) {
        com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent content = album.getContent();
        return playerBundle(com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.screen_type.ALBUM,
                String.valueOf(content.getId()), album.get_id(), content.getTitle(), content.getCaption(),
                content.getImageUrl(), content.getActive_audio_tracks_count());
    }

    /** The player's arguments for a favourite album (its id, texts and the album card). */
    public static android.os.Bundle createBundleFromFav(int albumId, String description, String title,
                                                       com.obvomex.ObvoMex.api.model.response.Album album, int activeTracks) {
        String image = album == null || album.getContent() == null ? null : album.getContent().getImageUrl();
        return playerBundle(com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.screen_type.ALBUM,
                String.valueOf(albumId), album == null ? 0 : album.get_id(), title, description, image, activeTracks);
    }

    /** The player's arguments for one of the community's playlists. */
    public static android.os.Bundle createBundleFromCMSPlaylist(android.content.Context context,
                                                               com.obvomex.ObvoMex.api.model.response.Playlist playlist) {
        com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent content = playlist.getContent();
        return playerBundle(com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.screen_type.PLAYLIST,
                String.valueOf(content.getId()), playlist.get_id(), content.getTitle(), content.getCaption(),
                content.getImageUrl(), content.getActive_audio_tracks_count());
    }

    /** The player's arguments for a playlist of the user's. */
    public static android.os.Bundle createBundleFromLocalPlaylist(com.obvomex.ObvoMex.dao.Playlist playlist, String description) {
        return playerBundle(com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.screen_type.LOCAL_PLAYLIST,
                String.valueOf(playlist.getId()), 0, playlist.getName(), description, playlist.getThumb(),
                com.obvomex.ObvoMex.ui.adapter.PlaylistGridAdapter.songCount(playlist));
    }

    /** The audio player showing what plays now. */
    public static void openAdvancedAudioPlayer(android.content.Context context) {
        openAdvancedAudioPlayer(context, null);
    }

    /** The audio player playing what the bundle names (an audio card's toBundle, or a player bundle). */
    public static void openAdvancedAudioPlayer(android.content.Context context, android.os.Bundle playerBundle) {
        android.content.Intent intent = new android.content.Intent(context, com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.class)
                .putExtra(com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.EXTRA_TAB,
                        com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.TAB_PLAYER);
        if (playerBundle != null) {
            intent.putExtra(com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.EXTRA_PLAYER_BUNDLE, playerBundle);
        }
        if (!(context instanceof android.app.Activity)) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openAdvancedAudioPlayerWithAlbum(android.content.Context context, com.obvomex.ObvoMex.api.model.response.Album album) {
        openAdvancedAudioPlayer(context, createBundleFromAlbum(album));
    }

    public static void openAdvancedAudioPlayerWithAlbum(android.content.Context context, int albumId, String description,
                                                        String title, com.obvomex.ObvoMex.api.model.response.Album album,
                                                        int activeTracks) {
        openAdvancedAudioPlayer(context, createBundleFromFav(albumId, description, title, album, activeTracks));
    }

    public static void openAdvancedAudioPlayerWithPlaylist(android.content.Context context,
                                                           com.obvomex.ObvoMex.api.model.response.Playlist playlist) {
        openAdvancedAudioPlayer(context, createBundleFromCMSPlaylist(context, playlist));
    }

    public static void openAdvancedAudioPlayerWithPlaylist(android.content.Context context,
                                                           com.obvomex.ObvoMex.dao.Playlist playlist, String description) {
        openAdvancedAudioPlayer(context, createBundleFromLocalPlaylist(playlist, description));
    }

    // profile
    /**
     * A user's profile; a null (or empty) bundle opens the signed-in user's own.
     */
    public static void openProfile(Context context, Bundle userBundle) {
        Intent intent = new Intent(context, ProfileActivity.class);
        if (userBundle != null && !userBundle.isEmpty()) intent.putExtra(ProfileActivity.EXTRA_USER, userBundle);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A user's profile opened for a result the fragment hears in onActivityResult.
     */
    public static void openProfile(Context context, Bundle userBundle, Fragment fragment, int requestCode) {
        Intent intent = new Intent(context, ProfileActivity.class);
        if (userBundle != null && !userBundle.isEmpty()) intent.putExtra(ProfileActivity.EXTRA_USER, userBundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The profile of the user with that username (e.g. an @mention).
     */
    public static void openUserProfile(Context context, String username) {
        if (username == null || username.trim().isEmpty()) return;
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(ProfileActivity.EXTRA_USERNAME, username.trim().replaceFirst("^@", ""));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The user search, with its search field open.
     */
    public static void openSearchActivity(Context context) {
        Intent intent = new Intent(context, UserSearchActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // schedule

    /**
     * A schedule's detail: its sessions by day (or its venue grid). viewSchedule opens the user's
     * own schedule (only the sessions they added, with their Join buttons).
     */
    public static void openScheduleDetailActivity(android.content.Context context, com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel scheduleModel, boolean viewSchedule) {
        android.content.Intent intent = new android.content.Intent(context, com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleDetailActivity.class);
        intent.putExtra(com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleDetailActivity.SCHEDULE_MODEL, com.obvomex.ObvoMex.utils.ConversionHelper.objectToJson(scheduleModel));
        intent.putExtra(com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleDetailActivity.IS_VIEW_SCHEDULE, viewSchedule);
        if (!(context instanceof android.app.Activity)) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The landing page of the event (schedule) with this id. */
    public static void openScheduleEventActivity(android.content.Context context, int scheduleBuilderId) {
        android.content.Intent intent = new android.content.Intent(context, com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleEventLandingActivity.class);
        intent.putExtra(com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleEventLandingActivity.SCHEDULE_BUILDER_ID, scheduleBuilderId);
        if (!(context instanceof android.app.Activity)) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // live (the home area's screen opener, as it has it)
    // home: the screens the home and topic screens open
    /**
     * Starts the screen of the given class name with these extras. Screens of other parts of the
     * app are named rather than referenced; a screen this build lacks gets a short notice.
     */
    public static void openScreen(android.content.Context context, String className, android.os.Bundle extras) {
        android.content.Intent intent = new android.content.Intent();
        intent.setClassName(context, className);
        if (extras != null) intent.putExtras(extras);
        if (!(context instanceof android.app.Activity)) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            android.widget.Toast.makeText(context, com.obvomex.ObvoMex.R.string.warning_screen_not_available, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /** A live video chat, with what the live-chat card put in the bundle (LiveVideoChatActivity's extras). */
    public static void openVideoLiveChat(android.content.Context context, android.os.Bundle bundle) {
        com.obvomex.ObvoMex.ui.activity.LiveVideoChatActivity.start(context, bundle);
    }

    /** The user's activity hub at the tab with this name; "Favorites" opens the favourites. */
    public static void openMyActivityWithDesiredTab(android.content.Context context, String tabName) {
        if (tabName != null && tabName.equalsIgnoreCase(context.getString(com.obvomex.ObvoMex.R.string.favorites))) {
            android.content.Intent intent = new android.content.Intent(context, com.obvomex.ObvoMex.ui.activity.FavoritesActivity.class);
            if (!(context instanceof android.app.Activity)) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        int tab = MyActivity.TAB_MY_DISCUSSIONS;
        if (tabName != null && (tabName.equalsIgnoreCase(context.getString(com.obvomex.ObvoMex.R.string.title_messages))
                || tabName.equalsIgnoreCase(context.getString(com.obvomex.ObvoMex.R.string.title_page_conversations)))) {
            tab = MyActivity.TAB_CONVERSATIONS;
        } else if (tabName != null && tabName.equalsIgnoreCase(context.getString(com.obvomex.ObvoMex.R.string.title_page_notifications))) {
            tab = MyActivity.TAB_NOTIFICATIONS;
        }
        openMyActivityWithDesiredTab(context, tab);
    }

    /**
     * A card's discussion: "group_id" (DiscussionActivity.EXTRA_GROUP_ID, the card's post),
     * "newsfeeditem" (the card's bundle), "is_live_chat_active": the post's comments.
     */
    public static void openDiscussion(android.content.Context context, android.os.Bundle extras) {
        Intent intent = new Intent(context, DiscussionActivity.class);
        if (extras != null) intent.putExtras(extras);
        start(context, intent);
    }

    /**
     * The audio player from the downloads entry. The app keeps no list of downloads of its own:
     * the player opens on what plays, and a downloaded track plays from its file.
     */
    public static void openAdvancedAudioPlayerWithDownloads(android.content.Context context, boolean onlyDownloads) {
        openAdvancedAudioPlayer(context);
    }

    /** An article card: its web page in the app, or its own text. */
    public static void openArticle(com.obvomex.ObvoMex.ui.activity.BaseActivity activity,
                                   com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem card) {
        if (card == null || card.getContent() == null) return;
        String page = !com.obvomex.ObvoMex.utils.StringUtils.isBlank(card.getContent().getUrl())
                ? card.getContent().getUrl() : card.getContent().getInternalContent();
        openWebView(activity, page, card.getType(), card.getDisplayTitle(activity));
    }

    /** A page (address or the community's own text) in the app's web page screen, under a title. */
    public static void openWebView(com.obvomex.ObvoMex.ui.activity.BaseActivity activity, String page, String type, String title) {
        if (com.obvomex.ObvoMex.utils.StringUtils.isBlank(page)) return;
        com.obvomex.ObvoMex.utils.AppUtils.openUrl(activity, page, true, true, title);
    }

    /** The own text of the card the bundle holds ("newsfeeditem"), in the app. */
    public static void openWebViewWithCard(com.obvomex.ObvoMex.ui.activity.BaseActivity activity, android.os.Bundle bundle) {
        Object card = com.obvomex.ObvoMex.utils.ConversionHelper.objectFromBundle(bundle == null ? null : bundle.getBundle("newsfeeditem"));
        if (!(card instanceof com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem)) return;
        com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item = (com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem) card;
        if (item.getContent() == null) return;
        openWebView(activity, item.getContent().getInternalContent(), item.getType(), item.getDisplayTitle(activity));
    }

    // feed
    /** FeedActivity.onActivityResult hands the saved topics to the filter drawer on this code. */
    public static final int REQUEST_CODE_FEED_TOPICS = 102;

    /** The user's feed topics screen; the caller hears RESULT_OK when they were saved. */
    public static void openFeedTopicActivity(android.app.Activity activity) {
        activity.startActivityForResult(new android.content.Intent(activity,
                com.obvomex.ObvoMex.ui.activity.UserFeedTopicSelectActivity.class), REQUEST_CODE_FEED_TOPICS);
    }

    // profile: a user's groups
    /** GroupsActivity lists only the groups of these cms ids (a user's groups). */
    public static final String EXTRA_USER_GROUP_IDS = "user_group_ids";
    /** GroupsActivity's title over a user's groups. */
    public static final String EXTRA_GROUPS_TITLE = "groups_title";

    /**
     * The groups of a profile's user (GroupsActivity, with the viewer's join and leave buttons):
     * "My groups" on the own profile, else "<first name>'s groups".
     */
    public static void openUserGroupActivity(BaseActivity activity, java.util.ArrayList<GroupItem> groups,
                                             boolean isMainUser, String firstName) {
        long[] ids = new long[groups == null ? 0 : groups.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = groups.get(i).getCms_id();
        Intent intent = new Intent(activity, GroupsActivity.class);
        intent.putExtra(EXTRA_USER_GROUP_IDS, ids);
        intent.putExtra(EXTRA_GROUPS_TITLE, isMainUser || firstName == null || firstName.trim().isEmpty()
                ? activity.getString(com.obvomex.ObvoMex.R.string.title_my_groups)
                : activity.getString(com.obvomex.ObvoMex.R.string.title_user_groups, firstName.trim()));
        activity.startActivity(intent);
    }
}
