package com.obvomex.ObvoMex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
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
}
