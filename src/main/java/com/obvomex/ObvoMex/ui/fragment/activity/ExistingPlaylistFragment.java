/*
 * Lists the stored local playlists in a grid and acts on a tapped playlist according to the
 * hosting activity. onCreateLoader supplies a PlaylistLoader that reads the playlists from the
 * app's data context in the background. The adapter built in onCreate is attached in
 * onActivityCreated, after the custom action bar has been built. Under AAPPlaylistActivity, a tap
 * adds the feed item from the fragment arguments to that playlist's space-separated id string and
 * records or bumps a Song row. Under AdvanceAudioPlayerActivity, a tap opens the playlist through
 * the parent fragment.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.dao.Playlist;
import com.obvomex.ObvoMex.dao.Song;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.AAPPlaylistActivity;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.PlaylistGridAdapter;
import com.obvomex.ObvoMex.ui.fragment.AapPlaylistParentFragment;
import com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseGridFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CustomCenterTextActionBar;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.List;

/**
 * Serves as the grid's sub-item listener for playlist taps and as the plain click listener for the
 * toolbar back button.
 */
public class ExistingPlaylistFragment extends BaseGridFragment<Playlist> implements View.OnClickListener, OnSubItemClickListener<Playlist> {

    private PlaylistGridAdapter mAdapter;

    private NewsFeedItem newsFeedItem;

    private AapPlaylistParentFragment parentFragment;
    /**
     * False until the first onCreateOptionsMenu after onCreate realigns the action bar, so later
     * menu rebuilds skip the realignment.
     */
    private boolean isToolbarAlreadyAligned;
    /**
     * Custom action bar built by setCustomActionBar and used again by onCreateOptionsMenu.
     */
    private CustomCenterTextActionBar view;

    /**
     * Limit on entries in a playlist's id string. The check is >=, so a playlist already holding
     * 100 ids gets no further id.
     */
    private final int MAX_SONG_LIMIT = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        isToolbarAlreadyAligned = false;
        // When this is null, a tap under AAPPlaylistActivity does nothing.
        newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(getArguments());
        // The adapter exists before any view, so onActivityCreated can attach this same instance.
        createAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The background takes the setting's colour string when it is not blank, or white
        // otherwise. With no setting at all, the layout keeps its own background.
        AapSetting aapSetting = AppUtils.getAapSetting();
        if(aapSetting != null){
            if(!StringUtils.isBlank(aapSetting.getAap_bck_color())){
                view.findViewById(R.id.listRootLayout)
                        .setBackgroundColor(Color.parseColor(aapSetting.getAap_bck_color()));
            }else{
                view.findViewById(R.id.listRootLayout).setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Does nothing, because the playlists come through onCreateLoader.
     */
    @Override
    protected void fetchData() {

    }

    private void createAdapter() {
        mAdapter = new PlaylistGridAdapter(getLifecycleActivity());
        mAdapter.setOnSubItemClickListener(this);
    }

    public PlaylistGridAdapter getmAdapter(){
        return mAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCustomActionBar();

        setAdapter(mAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Asks the host activity to rebuild its options menu once this fragment stops.
        getBaseActivity().invalidateOptionsMenu();
    }

    @Override
    public Loader<List<Playlist>> onCreateLoader(int id, Bundle args) {
        return new PlaylistLoader(getLifecycleActivity());
    }

    private void showEditorUserPage(int action, Object object) {
        getAppNavigator().onShowAppAction(action, object);
    }

    @Override
    public void onClick(View view, Playlist playlist, int pos) {
        if (getLifecycleActivity() instanceof AAPPlaylistActivity) {
            if (newsFeedItem != null) {
               checkSongIdInPlaylist(playlist, newsFeedItem, newsFeedItem.getId());
            }
        } else if (getLifecycleActivity() instanceof AdvanceAudioPlayerActivity) {
            openPlayer(playlist);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Realigns the custom action bar only on the first menu creation. Later calls, such as
        // those after onStop invalidates the menu, leave it unchanged.
        if (!isToolbarAlreadyAligned) {
            view.invalidateActionBar();
            isToolbarAlreadyAligned = true;
        }
    }

    private void openPlayer(Playlist playlist) {
        // Alert user if playlist is empty
        if (AppUtils.isLocalPlaylistEmpty(playlist)) {
            showAlertDialog(getLifecycleActivity(), AppUtils.getSongName(getLifecycleActivity(), AudioPlayerFragment.screen_type.PLAYLIST), playlist);
            return;
        }
        // Inside the advanced player, the playlist opens as child page 4 of the parent fragment,
        // using a bundle built from the playlist and its description. With no parent fragment set,
        // the tap does nothing.
        if (getLifecycleActivity() != null && getLifecycleActivity() instanceof AdvanceAudioPlayerActivity) {
            if (null != parentFragment) {
                parentFragment.addChildFragment(4,
                        ApplicationPager.createBundleFromLocalPlaylist(playlist, playlist.getDescription()));
            }
            return;
        }

        ApplicationPager.openAdvancedAudioPlayerWithPlaylist(getLifecycleActivity(), playlist, playlist.getDescription());

    }

    /**
     * Offers to keep or delete an empty playlist. Because the dialog is not cancelable, back
     * presses and outside touches cannot close it, so one of the two buttons must be pressed.
     */
    private void showAlertDialog(final Activity activity, String songName, final Playlist playlist) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity()).setTitle(R.string.client_name)
                .setMessage(songName);

        // set cancelable false
        builder.setCancelable(false);
        // set positive button
        builder.setPositiveButton(R.string.dismiss_playlist_alert, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });


        // set negative button
        builder.setNegativeButton(R.string.delete_playlist_alert_name, new DialogInterface.OnClickListener() {
            // Deletes the playlist, then builds a fresh adapter from the data context's current
            // playlist list and swaps it in, so the grid no longer shows the deleted entry.
            public void onClick(DialogInterface dialogInterface, int i) {

                AppDelegate.getInstance();
                AppDelegate.getDataContext().deletePlaylist(playlist);
                mAdapter = new PlaylistGridAdapter(getLifecycleActivity());
                mAdapter.setOnSubItemClickListener(ExistingPlaylistFragment.this);
                mAdapter.addAll(AppDelegate.getDataContext().getListOfPlaylist());
                setAdapter(mAdapter);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button buttonOk = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button buttonCancel = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Clearing the transformation method shows the labels exactly as written, not transformed
        // by the theme (for example, uppercased).
        buttonOk.setTransformationMethod(null);
        buttonCancel.setTransformationMethod(null);
        if (buttonOk != null) {
            buttonOk.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
        if (buttonCancel != null) {
            buttonCancel.setTextColor(getResources().getColor(R.color.red));
        }

    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back button is handled, and it acts like the system back key.
        int id = v.getId();
        if (id == R.id.toolbar_btn_back) {
            getLifecycleActivity().onBackPressed();
        }
    }

    public void setParentFragment(AapPlaylistParentFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Reads every stored playlist from the data context in loadInBackground, off the main thread.
     */
    private static class PlaylistLoader extends BaseLoader<Playlist> {

        public PlaylistLoader(Context context) {
            super(context);
        }

        @Override
        public List<Playlist> loadInBackground() {
            return AppDelegate.getDataContext().getListOfPlaylist();
        }


        @Override
        protected BroadcastReceiver createObserver() {
            return null;
        }
    }

    /**
     * Appends songId to the playlist's space-separated id string unless the limit is reached or
     * the id is already present. Example: ids "a b" with songId "c" split into 2 tokens, none
     * matches, so the stored string becomes "a b c".
     */
    private void checkSongIdInPlaylist(Playlist playlist, NewsFeedItem newsFeedItem, String songId) {
        String songIdList = playlist.getSongIdArray();
        String[] songIdArray = songIdList.split(" ");

        // Counts split tokens, so the limit is checked before the duplicate check and refuses even
        // an id that is already present.
        if (songIdArray.length >= MAX_SONG_LIMIT) {
            AppUtils.showAlertDialogOneButton(getLifecycleActivity(), String.format(getString(R.string.song_max_limit_exceed), getSongName().toLowerCase()));
            return;
        }

        boolean isExist = false;
        // Uses an exact string match, so ids that differ only in case count as different.
        for (int i = 0; i < songIdArray.length; i++) {
            if (songIdArray[i].equals(songId)) {
                isExist = true;
                break;
            }
        }

        if (!isExist) {
            songIdList = songIdList + " " + songId;
            playlist.setSongIdArray(songIdList);
            // The success dialog appears before the writes below, which still run because showing
            // a dialog does not block.
            showAlertSongSuccessfullyAddedInPlaylist(getLifecycleActivity(), String.format(getString(R.string.song_successfully_added), getSongName()));
            AppDelegate.getInstance();
            AppDelegate.getDataContext().updatePlaylist(playlist);

            AppDelegate.getInstance();
            // Looks up the Song row for the feed item. An existing row's count rises by one per
            // add; otherwise a new row starts at 1.
            Song song = AppDelegate.getDataContext().getSong(newsFeedItem.getId());

            if (song != null) {
                song.setCount(song.getCount() + 1);
                AppDelegate.getInstance();
                AppDelegate.getDataContext().updateSong(song);
            } else {
                // Store the feed item as JSON in a new song entry
                String jsonSong = new Gson().toJson(newsFeedItem);

                // The new row holds the feed item id, its Gson JSON and a count of 1, and its
                // other fields take the fixed values shown.
                song = new Song(newsFeedItem.getId(), jsonSong, false, 1, null, -1, -1, null);
                AppDelegate.getInstance();
                AppDelegate.getDataContext().insertSongs(song);
            }

        } else {
            AppUtils.showAlertDialogOneButton(getLifecycleActivity(), String.format(getString(R.string.song_already_exist), getSongName().toLowerCase()));
        }
    }

    private void showAlertSongSuccessfullyAddedInPlaylist(final Activity activity, String songName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity()).setTitle(R.string.client_name)
                .setMessage(songName);
        // set cancelable false
        builder.setCancelable(false);
        // set positive button
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK finishes the passed-in activity, ending the picker after a successful add.
                activity.finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button buttonOk = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (buttonOk != null) {
            buttonOk.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
    }

    /**
     * Uses the configured song label. Any exception while reading the setting, such as a null
     * setting, falls back to the bundled string resource.
     */
    private String getSongName() {
        String songName;
        try {
            AapSetting setting = AppUtils.getAapSetting();
            songName = setting.getSong_name();
        } catch (Exception e) {
            songName = getString(R.string.song_lable_name);
        }
        return songName;
    }

    /**
     * Builds the centred-title toolbar and keeps it in the view field for onCreateOptionsMenu.
     * Under the picker host the back arrow is wired to onClick; other hosts get a down arrow plus
     * AppUtils home and menu handling.
     */
    private void setCustomActionBar() {
        view = new CustomCenterTextActionBar(getContext(), R.layout.custom_action_bar_playlist_center_text);
        ActionBarUtils.setCustomView(getBaseActivity(), view);
        ActionBarUtils.setDisplayShowCustomEnabled(getBaseActivity(),true);
        ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(getBaseActivity(),"");
        ImageView backImage = (ImageView) view.findViewById(R.id.toolbar_btn_back);

        if (getLifecycleActivity() instanceof AAPPlaylistActivity) {
            ActionBarUtils.setCustomHeaderTitle(getBaseActivity(), getString(R.string.select_playlist), true);
            backImage.setImageResource(R.drawable.back);
            backImage.setOnClickListener(this);
        } else {
            ActionBarUtils.setCustomHeaderTitle(getBaseActivity(), getString(R.string.my_playlists_title), true);
            backImage.setImageResource(R.drawable.back_down);
            AppUtils.setHomeAndMenuOptions(view, ExistingPlaylistFragment.this, getLifecycleActivity());
        }

        // Hides the header logo so only the centred title shows.
        View titleLogo = view.findViewById(R.id.custom_header_logo);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLogo.getLayoutParams();
        titleLogo.setLayoutParams(layoutParams);
        titleLogo.setVisibility(View.GONE);

        View linearLayout = view.findViewById(R.id.home_button_feeds);
        // Black is set first, before changeHeaderBackgroundFromApi applies the API-driven header
        // background to the same layout.
        linearLayout.setBackgroundColor(Color.BLACK);
        AppUtils.changeHeaderImageViewTintColor(getContext(), backImage);
        AppUtils.changeHeaderBackgroundFromApi(getContext(), linearLayout);
    }
}
