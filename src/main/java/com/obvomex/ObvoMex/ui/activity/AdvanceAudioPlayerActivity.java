package com.obvomex.ObvoMex.ui.activity;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapGenreResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.AapAlbumParentFragment;
import com.obvomex.ObvoMex.ui.fragment.AapPlaylistParentFragment;
import com.obvomex.ObvoMex.ui.fragment.AapSearchParentFragment;
import com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The advanced audio player: tabs for the albums (suggested, by genre, favourites), the playlists
 * (the community's and the user's) and the player, a search field for songs, the genre drawer on
 * the right, and the mini bar of what plays. Opened on a tab (EXTRA_TAB, EXTRA_SUB_TAB), on the
 * player with what to play (EXTRA_PLAYER_BUNDLE), or on a search (search_extra).
 */
public class AdvanceAudioPlayerActivity extends BaseActivity implements View.OnClickListener,
        SearchView.OnQueryTextListener, AppUtils.OnPlaylistsChangedListener {

    public static final String EXTRA_TAB = "aap_tab";
    public static final String EXTRA_SUB_TAB = "aap_sub_tab";
    public static final String EXTRA_PLAYER_BUNDLE = "aap_player_bundle";
    public static final String EXTRA_SEARCH = "search_extra";
    public static final int TAB_ALBUMS = 0;
    public static final int TAB_PLAYLISTS = 1;
    public static final int TAB_PLAYER = 2;
    /** AapAlbumParentFragment's argument naming its first page. */
    private static final String ALBUM_TAB_POSITION = "tab_position";
    private static final String TAG_SEARCH = "aap_search";

    private SearchView searchView;
    private View searchContainer;
    private TextView[] tabButtons;
    private int currentTab = -1;
    /** The album screen's arguments, kept so that it opens again on the same page. */
    private final Bundle albumArgs = new Bundle();
    /** Set when the genres arrived while the state was saved; the albums show on resume. */
    private boolean albumsPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_audio_player);
        searchContainer = findViewById(R.id.aap_search_container);
        searchView = findViewById(R.id.aap_search_view);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_songs_hint, AppUtils.getSongPluralName(this)));
        tabButtons = new TextView[]{findViewById(R.id.tab_albums), findViewById(R.id.tab_playlists), findViewById(R.id.tab_player)};
        tabButtons[TAB_ALBUMS].setText(AppUtils.getAlbumPluralDynamicName(this));
        for (TextView tab : tabButtons) tab.setOnClickListener(this);

        int tab = getIntent().getIntExtra(EXTRA_TAB, TAB_ALBUMS);
        albumArgs.putInt(ALBUM_TAB_POSITION, tab == TAB_ALBUMS ? getIntent().getIntExtra(EXTRA_SUB_TAB, 0) : 0);
        albumArgs.putBoolean(AapAlbumParentFragment.DO_OPEN_GENER,
                getIntent().getBooleanExtra(AapAlbumParentFragment.DO_OPEN_GENER, false));
        if (savedInstanceState != null) {
            Fragment content = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (content instanceof AapAlbumParentFragment) highlightTab(TAB_ALBUMS);
            else if (content instanceof AapPlaylistParentFragment) highlightTab(TAB_PLAYLISTS);
            else if (content instanceof AudioPlayerFragment) highlightTab(TAB_PLAYER);
            // recreated before its first page came in (the genres were still loading): load it anew
            if (content != null) return;
        }

        String search = getIntent().getStringExtra(EXTRA_SEARCH);
        if (tab == TAB_PLAYER) {
            launchPlayerWithBundle(getIntent().getBundleExtra(EXTRA_PLAYER_BUNDLE), false);
        } else if (tab == TAB_PLAYLISTS) {
            launchWithPlaylistTab(getIntent().getIntExtra(EXTRA_SUB_TAB, 0));
        } else {
            loadGenresThenAlbums();
        }
        if (!StringUtils.isBlank(search)) {
            searchView.setQuery(search, false);
            showSearch(search);
        }
    }

    /**
     * The album lists filter by the genres, so these are loaded first when genres are on.
     */
    private void loadGenresThenAlbums() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        if (client == null || !client.isGenre_enable() || !AppDelegate.getInstance().getGenreItemList().isEmpty()) {
            launchWithAlbumTab();
            return;
        }
        RestContext.getAapGenresAsync(response -> {
            if (isFinishing()) return;
            if (response.isSuccess()) {
                AppDelegate.getInstance().setGenreItemList((AapGenreResponse) response);
            } else {
                showResponseError(response);
            }
            if (getSupportFragmentManager().isStateSaved()) {
                albumsPending = true;
                return;
            }
            launchWithAlbumTab();
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (albumsPending) {
            albumsPending = false;
            launchWithAlbumTab();
        }
    }

    private void highlightTab(int tab) {
        currentTab = tab;
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setSelected(i == tab);
            tabButtons[i].setTextColor(i == tab ? AppUtils.getObvomexPrimaryColorCms(this)
                    : getResources().getColor(R.color.aap_tab_text));
        }
    }

    private void showTab(int tab, Fragment fragment) {
        highlightTab(tab);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /** Shows the album lists (again), on the page they were left on. */
    public void launchWithAlbumTab() {
        AapAlbumParentFragment fragment = new AapAlbumParentFragment();
        fragment.setArguments(albumArgs);
        showTab(TAB_ALBUMS, fragment);
    }

    /** Shows the playlists: page 0 the community's, 1 the user's own. */
    public void launchWithPlaylistTab(int page) {
        AapPlaylistParentFragment fragment = new AapPlaylistParentFragment();
        Bundle args = new Bundle();
        args.putInt(AapPlaylistParentFragment.ARG_PAGE, page);
        fragment.setArguments(args);
        showTab(TAB_PLAYLISTS, fragment);
    }

    /**
     * Shows the player playing what the bundle names (null: what plays now). With closeBeforeOpen
     * the search over the tabs closes first.
     */
    public void launchPlayerWithBundle(Bundle bundle, boolean closeBeforeOpen) {
        if (closeBeforeOpen) closeSearch();
        AudioPlayerFragment fragment = new AudioPlayerFragment();
        fragment.setArguments(bundle);
        showTab(TAB_PLAYER, fragment);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab_albums) {
            launchWithAlbumTab();
        } else if (id == R.id.tab_playlists) {
            launchWithPlaylistTab(0);
        } else if (id == R.id.tab_player) {
            launchPlayerWithBundle(null, true);
        }
    }

    // ---------------------------------------------------------------- search

    public SearchView getSearchView() {
        return searchView;
    }

    public void addSearchView() {
        searchContainer.setVisibility(View.VISIBLE);
    }

    public void removeSearchView() {
        searchContainer.setVisibility(View.GONE);
    }

    /** Clears the search field without searching. */
    public void removeOuterQuery() {
        searchView.setQuery("", false);
        searchView.clearFocus();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchView.clearFocus();
        showSearch(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /** Shows the song search over the tabs, or runs the query in the one showing. */
    private void showSearch(String query) {
        Fragment shown = getSupportFragmentManager().findFragmentByTag(TAG_SEARCH);
        if (shown instanceof AapSearchParentFragment && shown.isAdded()) {
            ((AapSearchParentFragment) shown).searchCall(query);
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.aap_overlay_container, new AapSearchParentFragment(), TAG_SEARCH)
                .addToBackStack(TAG_SEARCH)
                .commit();
    }

    private void closeSearch() {
        getSupportFragmentManager().popBackStack(TAG_SEARCH, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** Closes what shows over the tabs (the search). */
    public void popBackStackFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /** Leaves the audio player. */
    public void removeScreen() {
        finish();
    }

    /** Where the device is, or null (search results may depend on it). */
    public Location getCurrentLocationObject() {
        return AppDelegate.getInstance().getCurrentLocation();
    }

    @Override
    public void onPlaylistsChanged() {
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (content instanceof AapPlaylistParentFragment) ((AapPlaylistParentFragment) content).reloadMyPlaylists();
    }
}
