/*
 * Switches the playlists tab between two child pages held in one container. The first page shown
 * comes from the saved state, otherwise from the fragment's arguments, otherwise PAGE_CMS. Each
 * switch through showPage builds a fresh child, recolours the two tab labels and shows the
 * new-playlist button only on the user's page. Children call back through addChildFragment, which
 * opens the player in AdvanceAudioPlayerActivity for CHILD_PLAYER and treats any other index as a
 * page number.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.fragment.activity.ExistingPlaylistFragment;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The playlists tab of the audio player: the community's playlists (page 0) and the user's own
 * (page 1, with a button to make a new one). A playlist opens in the player tab.
 */
public class AapPlaylistParentFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The same key carries the page in the arguments and in the saved state.
     */
    public static final String ARG_PAGE = "playlist_page";
    public static final int PAGE_CMS = 0;
    public static final int PAGE_MY_PLAYLISTS = 1;
    /** addChildFragment's index for the player. */
    public static final int CHILD_PLAYER = 4;

    private TextView tabCms;
    private TextView tabMine;
    private View newPlaylist;
    /**
     * The page currently shown. onSaveInstanceState writes it out so a recreated fragment returns
     * to it.
     */
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aap_playlist_parent, container, false);
        tabCms = view.findViewById(R.id.tab_cms_playlists);
        tabMine = view.findViewById(R.id.tab_my_playlists);
        newPlaylist = view.findViewById(R.id.btn_new_playlist);
        tabCms.setOnClickListener(this);
        tabMine.setOnClickListener(this);
        newPlaylist.setOnClickListener(this);
        // Saved state takes priority over the arguments, so after recreation the page the user
        // last picked is shown rather than the one first requested.
        showPage(savedInstanceState == null ? getArgument(ARG_PAGE, PAGE_CMS)
                : savedInstanceState.getInt(ARG_PAGE, PAGE_CMS));
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_PAGE, page);
    }

    /**
     * The child is always replaced by a new instance, so switching to the page already shown
     * reloads it. reloadMyPlaylists uses this to show a newly made playlist.
     */
    private void showPage(int page) {
        this.page = page;
        Fragment child;
        // Any value other than PAGE_MY_PLAYLISTS shows the community page. For an unknown index
        // from addChildFragment, neither tab label is then coloured as selected.
        if (page == PAGE_MY_PLAYLISTS) {
            ExistingPlaylistFragment mine = new ExistingPlaylistFragment();
            mine.setParentFragment(this);
            child = mine;
        } else {
            CmsPlaylistFragment cms = new CmsPlaylistFragment();
            cms.setParentFragment(this);
            child = cms;
        }
        // The selected colour comes from AppUtils' CMS primary colour; the other label uses the
        // plain tab colour resource.
        int selected = AppUtils.getObvomexPrimaryColorCms(getContext());
        int plain = getResources().getColor(R.color.aap_tab_text);
        tabCms.setTextColor(page == PAGE_CMS ? selected : plain);
        tabMine.setTextColor(page == PAGE_MY_PLAYLISTS ? selected : plain);
        newPlaylist.setVisibility(page == PAGE_MY_PLAYLISTS ? View.VISIBLE : View.GONE);
        getChildFragmentManager().beginTransaction().replace(R.id.playlist_child_container, child).commit();
    }

    /**
     * Shows the child page of this index; CHILD_PLAYER opens the player (bundle: what to play).
     */
    public void addChildFragment(int index, Bundle bundle) {
        if (index == CHILD_PLAYER) {
            // Outside AdvanceAudioPlayerActivity the request to open the player is dropped.
            if (getLifecycleActivity() instanceof AdvanceAudioPlayerActivity) {
                ((AdvanceAudioPlayerActivity) getLifecycleActivity()).launchPlayerWithBundle(bundle, true);
            }
        } else {
            // Any index other than CHILD_PLAYER is passed to showPage as a page number.
            showPage(index);
        }
    }

    /** Shows the user's playlists again (one was made). */
    public void reloadMyPlaylists() {
        // Skipped once the fragment is no longer alive, because showPage touches views and the
        // child fragment manager.
        if (isAlive()) showPage(PAGE_MY_PLAYLISTS);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab_cms_playlists) {
            showPage(PAGE_CMS);
        } else if (id == R.id.tab_my_playlists) {
            showPage(PAGE_MY_PLAYLISTS);
        } else if (id == R.id.btn_new_playlist) {
            // The name dialog is opened with no song to add.
            AppUtils.askNewPlaylistName(getLifecycleActivity(), null);
        }
    }
}
