/*
 * Shows a paged grid of playlists loaded with the GetPlaylists request, under a custom
 * centred-title action bar, and opens a tapped playlist in the audio player. The base grid
 * fragment drives loading with the adapter, request builder, request type and no-content text
 * given here; onAttach marks the request as needing an auth token and turns on the loader view. A
 * tapped playlist that is empty shows an alert. Inside AdvanceAudioPlayerActivity it is passed to
 * the parent fragment set through setParentFragment; anywhere else the advanced audio player is
 * opened. The action bar is built in both onAttach and onViewCreated, and the view field holds the
 * most recent one.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Playlist;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.adapter.CustomPlaylistGridAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CustomCenterTextActionBar;
import com.obvomex.ObvoMex.utils.StringUtils;

public class CmsPlaylistFragment extends BaseApiGridFragment<Playlist> implements View.OnClickListener, OnSubItemClickListener<Playlist> {

    /**
     * Makes invalidateActionBar run only on the first onCreateOptionsMenu after each
     * onViewCreated, which resets it to false.
     */
    private boolean isToolbarAlreadyAligned;
    /**
     * The custom action bar. Inside onViewCreated the parameter of the same name shadows this
     * field.
     */
    CustomCenterTextActionBar view;
    /**
     * Null unless setParentFragment has been called; taps inside AdvanceAudioPlayerActivity then
     * do nothing.
     */
    private AapPlaylistParentFragment parentFragment;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        isToolbarAlreadyAligned = false;
        setCustomActionBar();
        AapSetting aapSetting = AppUtils.getAapSetting();
        // With no setting, the background is left unchanged; a blank color gives white. A
        // non-blank value is passed to Color.parseColor, which throws IllegalArgumentException on
        // a string it cannot parse.
        if (aapSetting != null) {
            if (!StringUtils.isBlank(aapSetting.getAap_bck_color())) {
                // Here view is the fragment's root view passed in, not the action-bar field.
                view.findViewById(R.id.listRootLayout).setBackgroundColor(Color.parseColor(aapSetting.getAap_bck_color()));
            } else {
                view.findViewById(R.id.listRootLayout).setBackgroundColor(Color.WHITE);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setCustomActionBar();
        // Marks the playlist request as needing an auth token before the base fragment starts
        // loading.
        setIsAuthTokenRequired(true);
        setEnableLoaderView(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!isToolbarAlreadyAligned) {
            view.invalidateActionBar();
            isToolbarAlreadyAligned = true;
        }

    }

    @Override
    protected BaseListAdapter<Playlist> createAdapter() {
        // The adapter reports taps back through onClick(View, Playlist, int).
        CustomPlaylistGridAdapter customPlaylistGridAdapter = new CustomPlaylistGridAdapter(getLifecycleActivity());
        customPlaylistGridAdapter.setOnSubItemClickListener(this);
        return customPlaylistGridAdapter;
    }

    @Override
    protected APIRequest.Builder getRequestBuilder() {
        RequestBuilder.PlaylistsBuilder builder = RequestBuilder.getPlaylistsBuilder();
        builder.setSort(false);
        return builder;
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.GetPlaylists;
    }

    @Override
    public void onClick(View v, Playlist playlist, int position) {
        openPlayer(playlist);
    }

    private void openPlayer(Playlist item) {
        // An empty playlist only shows an alert; nothing is opened.
        if (AppUtils.isPlaylistEmpty(item)) {
            AppUtils.showAlertDialogOneButton(getLifecycleActivity(), AppUtils.getSongName(getLifecycleActivity(), AudioPlayerFragment.screen_type.PLAYLIST));
        } else {
            if (getLifecycleActivity() != null && getLifecycleActivity() instanceof AdvanceAudioPlayerActivity) {
                // Inside the audio player activity, the playlist opens as a child of the parent
                // fragment instead of starting the player again.
                if (parentFragment != null)
                    parentFragment.addChildFragment(4, ApplicationPager.createBundleFromCMSPlaylist(getContext(), item));
            } else {
                ApplicationPager.openAdvancedAudioPlayerWithPlaylist(getLifecycleActivity(), item);
            }
        }
    }

    @Override
    protected String getNoContentText() {
        return getString(R.string.no_playlist_available);
    }

    @Override
    protected boolean isPagingEnabled() {
        // Lets the base grid fragment load further pages.
        return true;
    }

    private void setCustomActionBar() {
        // A new bar is created on each call and replaces the previous custom view.
        view = new CustomCenterTextActionBar(getContext(), R.layout.custom_action_bar_playlist_center_text);

        ActionBarUtils.setCustomView(getBaseActivity(), view);
        ActionBarUtils.setDisplayShowCustomEnabled(getBaseActivity(), true);
        // The cast relies on setCustomView having placed the bar inside a Toolbar; clearing the
        // insets lets the bar span the full width.
        Toolbar p = (Toolbar) view.getParent();
        p.setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(getBaseActivity(), "");
        ActionBarUtils.setCustomHeaderTitle(getBaseActivity(), getString(R.string.suggested_playlists_title), true);
        ImageView imageView = (ImageView) view.findViewById(R.id.toolbar_btn_back);
        imageView.setImageResource(R.drawable.back_down);
        AppUtils.setHomeAndMenuOptions(view, this, getLifecycleActivity());
        View logoView = view.findViewById(R.id.custom_header_logo);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logoView.getLayoutParams();
        logoView.setLayoutParams(params);
        logoView.setVisibility(View.GONE);
        View homeButtonFeeds = view.findViewById(R.id.home_button_feeds);
        // Black is set before the API-based header background call, which is applied last.
        homeButtonFeeds.setBackgroundColor(Color.BLACK);
        AppUtils.changeHeaderImageViewTintColor(getContext(), imageView);
        AppUtils.changeHeaderBackgroundFromApi(getContext(), view.findViewById(R.id.home_button_feeds));
    }


    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from other views are ignored.
        if (v.getId() == R.id.toolbar_btn_back) {
            getLifecycleActivity().onBackPressed();
        }
    }

    public void setParentFragment(AapPlaylistParentFragment parentFragment) {
        this.parentFragment = parentFragment;
    }
}
