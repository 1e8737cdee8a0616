package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Session;
import com.obvomex.ObvoMex.api.model.response.MainUser;

import java.util.Date;

/**
 * Helpers used across the screens.
 */
public class AppUtils {

    /**
     * A meta-data value of the manifest's application element, or null.
     */
    public static String getMetadata(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }

    /**
     * Opens an analytics session for the saved user (or none).
     */
    public static void startTassSession(Context context) {
        startTassSession(AppSession.getInstance().getMainUser());
    }

    public static void startTassSession(MainUser mainUser) {
        Date start = Session.getInstance().getStartTime();
        String now = ConversionHelper.formatAffinityDate(new Date());
        TammAnalyticsManager.callNewTammAnalyticsSession(TammAnalyticsManager.ENTITY_SESSION, TammAnalyticsManager.ENTITY_NAME_SESSION,
                start == null ? now : ConversionHelper.formatAffinityDate(start), now, mainUser);
    }

    // ---------------------------------------------------------------- theme colours

    /**
     * The community's primary colour from its client settings, else the app's own.
     */
    public static int getObvomexPrimaryColorCms(Context context) {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return parseColor(client == null ? null : client.getAppThemeColor(), ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /** The header bar's colour: the client's feed header colour, else the primary colour. */
    public static int getHeaderBarColor(Context context) {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return parseColor(client == null ? null : client.getMain_feed_header_theme_color(), getObvomexPrimaryColorCms(context));
    }

    /** The colour of text and icons on the header bar: the client's, else white. */
    public static int getHeaderFontIconColor(Context context) {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return parseColor(client == null ? null : client.getHeader_font_icon_color(), Color.WHITE);
    }

    static int parseColor(String color, int fallback) {
        if (StringUtils.isBlank(color)) return fallback;
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public static void changeMenuItemColor(Context context, Drawable icon) {
        if (icon != null) icon.mutate().setColorFilter(getHeaderFontIconColor(context), PorterDuff.Mode.SRC_IN);
    }

    public static void changeImageViewTintColor(Context context, ImageView imageView) {
        changeImageViewTintColor(context, imageView, getObvomexPrimaryColorCms(context));
    }

    public static void changeImageViewTintColor(Context context, ImageView imageView, int color) {
        if (imageView != null) imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void changeHeaderImageViewTintColor(Context context, ImageView imageView) {
        changeImageViewTintColor(context, imageView, getHeaderFontIconColor(context));
    }

    public static void changeHeaderBackgroundFromApi(Context context, View header) {
        if (header != null) header.setBackgroundColor(getHeaderBarColor(context));
    }

    public static void setTextColorOnToggle(Context context, TextView textView) {
        if (textView != null) textView.setTextColor(getHeaderFontIconColor(context));
    }

    public static void changeIndeterminateProgressColor(Context context, ProgressBar progressBar) {
        if (progressBar != null && progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().mutate().setColorFilter(getObvomexPrimaryColorCms(context), PorterDuff.Mode.SRC_IN);
        }
    }

    /** Colours the progress bar with the given id under root. */
    public static void setProgressColor(Context context, View root, int progressBarId) {
        View view = root == null ? null : root.findViewById(progressBarId);
        if (view instanceof ProgressBar) changeIndeterminateProgressColor(context, (ProgressBar) view);
    }

    /** Checked state in the first colour, the rest in the second. */
    public static ColorStateList getColorStateListCms(int checkedColor, int uncheckedColor) {
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{checkedColor, uncheckedColor});
    }

    public static void changeEditTextCursor(Context context, EditText editText) {
        if (editText != null && editText.getTextCursorDrawable() != null) {
            editText.getTextCursorDrawable().mutate().setColorFilter(getObvomexPrimaryColorCms(context), PorterDuff.Mode.SRC_IN);
        }
    }

    public static int getPxFromDip(Context context, int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
    }

    // feed: groups and drawables

    /** Whether the community uses groups at all (client settings). */
    public static boolean isGroupActive() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return client != null && client.isGroups_enabled();
    }

    /** The drawable (a shape with a stroke) with its stroke in the primary colour. */
    public static Drawable changeDrawableStrokColor(Context context, Drawable drawable) {
        if (drawable instanceof android.graphics.drawable.GradientDrawable) {
            drawable = drawable.mutate();
            ((android.graphics.drawable.GradientDrawable) drawable).setStroke(getPxFromDip(context, 1), getObvomexPrimaryColorCms(context));
        }
        return drawable;
    }

    /** Gives a main screen its layout (header toolbar, drawers, content frame) and returns the toolbar. */
    public static androidx.appcompat.widget.Toolbar addToolBar(androidx.appcompat.app.AppCompatActivity activity) {
        activity.setContentView(R.layout.activity_feed);
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getHeaderBarColor(activity));
        return toolbar;
    }

    // music: the advanced audio player's names and settings, playlists, and the screens it opens

    /** The community's audio player settings, or null before the client settings are loaded. */
    public static com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting getAapSetting() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return client == null ? null : client.getAap_setting();
    }

    private static String aapName(String configured, Context context, int fallbackId) {
        return StringUtils.isBlank(configured) || "null".equalsIgnoreCase(configured.trim())
                ? context.getString(fallbackId) : configured.trim();
    }

    /** What the community calls its albums ("Albums" unless set). */
    public static String getAlbumPluralDynamicName(Context context) {
        com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting setting = getAapSetting();
        return aapName(setting == null ? null : setting.getAlbum_plural_name(), context, R.string.album_plural_name);
    }

    /** What the community calls its favourites ("Favourites" unless set). */
    public static String getFavDynamicName(Context context) {
        com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting setting = getAapSetting();
        return aapName(setting == null ? null : setting.getFavorites(), context, R.string.fav_text_plural);
    }

    /** What the community calls its songs ("Songs" unless set). */
    public static String getSongPluralName(Context context) {
        com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting setting = getAapSetting();
        return aapName(setting == null ? null : setting.getSong_plural_name(), context, R.string.song_plural_name);
    }

    /**
     * The message for an album or playlist without songs, e.g. "This playlist has no songs yet."
     */
    public static String getSongName(Context context, com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.screen_type type) {
        String songs = getSongPluralName(context).toLowerCase(java.util.Locale.getDefault());
        boolean playlist = type == com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.screen_type.PLAYLIST
                || type == com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.screen_type.LOCAL_PLAYLIST;
        return context.getString(playlist ? R.string.playlist_has_no_songs : R.string.album_has_no_songs, songs);
    }

    /**
     * Whether every genre of the list (GenreItems; the "select all" row, id 1001, aside) is in the
     * selection of ids. An empty list counts as all selected.
     */
    public static boolean isAllSelected(java.util.List<?> genres, java.util.Set<String> selectedIds) {
        if (genres == null) return true;
        for (Object o : genres) {
            if (!(o instanceof com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem)) continue;
            int id = ((com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem) o).getId();
            if (id == 1001) continue;
            if (selectedIds == null || !selectedIds.contains(String.valueOf(id))) return false;
        }
        return true;
    }

    /**
     * Wires a custom header bar: its back button (toolbar_btn_back) goes to the listener, and the
     * bar's icons take the header's icon colour.
     */
    public static void setHomeAndMenuOptions(View bar, View.OnClickListener listener, android.app.Activity activity) {
        if (bar == null) return;
        View back = bar.findViewById(R.id.toolbar_btn_back);
        if (back != null) back.setOnClickListener(listener);
        if (back instanceof ImageView && activity != null) changeHeaderImageViewTintColor(activity, (ImageView) back);
    }

    /** A community playlist with no playable track. */
    public static boolean isPlaylistEmpty(com.obvomex.ObvoMex.api.model.response.Playlist playlist) {
        return playlist == null || playlist.getContent() == null
                || playlist.getContent().getActive_audio_tracks_count() <= 0;
    }

    /** A playlist of the user's with no song. */
    public static boolean isLocalPlaylistEmpty(com.obvomex.ObvoMex.dao.Playlist playlist) {
        return playlist == null || StringUtils.isBlank(playlist.getSongIdArray());
    }

    /** A message with the community's name as title and one OK button. */
    public static void showAlertDialogOneButton(android.app.Activity activity, String message) {
        if (activity == null || activity.isFinishing()) return;
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity)
                .setTitle(R.string.client_name)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .create();
        dialog.show();
        android.widget.Button ok = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        if (ok != null) ok.setTextColor(getObvomexPrimaryColorCms(activity));
    }

    /**
     * Moves a file into the directory (made when missing) under the given name; the source is
     * removed once copied.
     */
    public static void moveFile(String inputPath, String fileName, String outputDirectory) {
        java.io.File dir = new java.io.File(outputDirectory);
        if (!dir.exists() && !dir.mkdirs()) {
            com.obvomex.ObvoMex.utils.logs.AndroidLogger.logException("can't make " + outputDirectory);
            return;
        }
        java.io.File from = new java.io.File(inputPath);
        java.io.File to = new java.io.File(dir, fileName);
        if (!from.renameTo(to)) {
            StorageUtils.copy(from, to);
            if (to.exists()) from.delete();
        }
    }

    /** The bitmap with every pixel in the given colour, its alpha kept. */
    public static android.graphics.Bitmap tintImage(android.graphics.Bitmap bitmap, int color) {
        if (bitmap == null) return null;
        android.graphics.Bitmap result = android.graphics.Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(result);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColorFilter(new android.graphics.PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * Opens the audio player on its albums: page 0 suggested, 1 sorted by genre, 2 favourites.
     */
    public static void openAlbumActivity(Context context, int albumTab) {
        openAlbumActivity(context, albumTab, false);
    }

    /** The same, with the genre drawer opened at once when openGenre is true. */
    public static void openAlbumActivity(Context context, int albumTab, boolean openGenre) {
        context.startActivity(new android.content.Intent(context, com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.class)
                .putExtra(com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.EXTRA_TAB,
                        com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.TAB_ALBUMS)
                .putExtra(com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.EXTRA_SUB_TAB, albumTab)
                .putExtra(com.obvomex.ObvoMex.ui.fragment.AapAlbumParentFragment.DO_OPEN_GENER, openGenre));
    }

    /**
     * Opens the audio player on its playlists: page 0 the community's, 1 the user's own.
     */
    public static void openPlaylistActivity(Context context, int playlistTab) {
        context.startActivity(new android.content.Intent(context, com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.class)
                .putExtra(com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.EXTRA_TAB,
                        com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.TAB_PLAYLISTS)
                .putExtra(com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.EXTRA_SUB_TAB, playlistTab));
    }

    /**
     * The song's options: add it to one of the user's playlists, make a new playlist with it, or
     * (with downloadNow and a listener) download it.
     */
    public static void openPopupAddToPlaylist(final android.app.Activity activity,
                                              final com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item,
                                              boolean downloadNow,
                                              final com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.DownloadListener listener) {
        if (activity == null || item == null) return;
        final boolean withDownload = downloadNow && listener != null;
        String[] options = withDownload
                ? new String[]{activity.getString(R.string.add_to_playlist), activity.getString(R.string.create_new_playlist),
                activity.getString(R.string.download_song)}
                : new String[]{activity.getString(R.string.add_to_playlist), activity.getString(R.string.create_new_playlist)};
        new android.app.AlertDialog.Builder(activity)
                .setTitle(item.getContent() == null ? null : item.getContent().getTitle())
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        com.obvomex.ObvoMex.ui.activity.AAPPlaylistActivity.startToAddSong(activity, item);
                    } else if (which == 1) {
                        askNewPlaylistName(activity, item);
                    } else {
                        listener.onDownload(item);
                    }
                })
                .show();
    }

    /**
     * Asks for a new playlist's name and makes the playlist (holding the song, when one is given).
     */
    public static void askNewPlaylistName(final android.app.Activity activity,
                                          final com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        final EditText name = new EditText(activity);
        name.setId(R.id.new_playlist_name);
        name.setSingleLine(true);
        name.setHint(R.string.playlist_name_hint);
        new android.app.AlertDialog.Builder(activity)
                .setTitle(R.string.create_new_playlist)
                .setView(name)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    String playlistName = name.getText().toString().trim();
                    if (StringUtils.isBlank(playlistName)) {
                        showAlertDialogOneButton(activity, activity.getString(R.string.playlist_name_msg));
                    } else if (com.obvomex.ObvoMex.AppDelegate.getDataContext().isPlaylistAlreadyInserted(playlistName)) {
                        showAlertDialogOneButton(activity, activity.getString(R.string.playlist_already_exist));
                    } else {
                        createLocalPlaylist(playlistName, item);
                        showAlertDialogOneButton(activity, activity.getString(R.string.playlist_created, playlistName));
                        if (activity instanceof OnPlaylistsChangedListener) {
                            ((OnPlaylistsChangedListener) activity).onPlaylistsChanged();
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /**
     * Makes a playlist of the user's holding the song (stored as a Song row, its count raised when
     * the song is already kept).
     */
    public static com.obvomex.ObvoMex.dao.Playlist createLocalPlaylist(String name,
                                                                       com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        com.obvomex.ObvoMex.data.DataContext store = com.obvomex.ObvoMex.AppDelegate.getDataContext();
        com.obvomex.ObvoMex.dao.Playlist playlist = new com.obvomex.ObvoMex.dao.Playlist(null, name, null, null,
                item == null ? "" : item.getId());
        store.updatePlaylist(playlist);
        if (item != null) {
            com.obvomex.ObvoMex.dao.Song song = store.getSong(item.getId());
            if (song != null) {
                song.setCount(song.getCount() + 1);
                store.updateSong(song);
            } else {
                store.insertSongs(new com.obvomex.ObvoMex.dao.Song(item.getId(), ConversionHelper.objectToJson(item),
                        false, 1, null, -1, -1, null));
            }
        }
        return playlist;
    }

    /** A screen that shows the user's playlists and reloads them when one is made. */
    public interface OnPlaylistsChangedListener {
        void onPlaylistsChanged();
    }

    /** Tells the analytics that the user engaged with the card (played, opened). */
    public static void sendEngagedevent(android.app.Activity activity, Object group,
                                        final com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        if (item == null) return;
        new Thread(() -> com.obvomex.ObvoMex.data.RestContext.feedInteractionAnalytics(item.getId(), item.getType()),
                "engaged-event").start();
    }

    /**
     * Whether the search field of home searches the feed (true) or the audio player's songs: the
     * songs when the advanced audio player is on.
     */
    public static boolean isFeedSearch() {
        com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting setting = getAapSetting();
        return !(com.obvomex.ObvoMex.Constants.IS_AAP_ENABLED && setting != null && setting.is_aap_enable());
    }
}
