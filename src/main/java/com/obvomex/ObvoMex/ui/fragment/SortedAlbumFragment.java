/*
 * Shows a paged, sorted grid of albums loaded with the GetAlbums request, filtered by the saved
 * genres when the session client enables genres. It works under a parent fragment, given through
 * setParentFragment, that holds the shared isFavListUpdated flag and supplies the confirmation
 * dialog, the empty-song alert and the pager refresh. When that flag is set, onResume and
 * onFragmentChanged reload the adapter's favourite list. Tapping an album that has audio tracks
 * opens the player, or asks to remove it from favourites when the favourite icon was tapped.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Album;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.adapter.CustomGridAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;

public class SortedAlbumFragment extends BaseApiGridFragment<Album> implements OnSubItemClickListener<Album>, AapAlbumParentFragment.OnFragmentChangedListener {

    /**
     * onClick and onFragmentChanged use this without a null check, so setParentFragment must be
     * called before either can run.
     */
    private AapAlbumParentFragment parentFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both flags are set when the fragment attaches, before the base class starts loading.
        setIsAuthTokenRequired(true);
        setEnableLoaderView(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is refreshed only when the parent reports a changed favourites list.
        if (parentFragment != null && parentFragment.isFavListUpdated && getAdapter() != null) {
            ((CustomGridAdapter)getAdapter()).updateFavList();
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected BaseListAdapter<Album> createAdapter() {
      CustomGridAdapter adapter = new CustomGridAdapter(getLifecycleActivity());
      adapter.setOnSubItemClickListener(this);
      return adapter;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected APIRequest.Builder getRequestBuilder() {

        RequestBuilder.AlbumsBuilder builder = RequestBuilder.getAlbumsBuilder();
        builder.setSort(true);
        // The genre filter is added only when the session client enables genres.
        if (AppSession.getInstance().getObvoMexClient().isGenre_enable()) {
            builder.setGenreIds(SharedPref.getInstance(getContext()).getSelectedGenre(), getContext());
        }
        return builder;
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.GetAlbums;
    }

    @Override
    public void onClick(View view, final Album album, final int position) {
        // An album with no active audio tracks shows the empty-song alert, whichever view was
        // tapped.
        if (album.getContent().getActive_audio_tracks_count() > 0) {
            if (view.getId() != R.id.iv_fav) {
                openPlayer(album);
            } else {
                parentFragment.askUserConfirmation(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After removal the shared flag is set so other fragments refresh on
                        // resume or page change, and the pager and this grid are refreshed at
                        // once.
                        AppDelegate.getDataContext().removeFromFavourite("" + album.getContent().getId());
                        parentFragment.isFavListUpdated = true;
                        ((CustomGridAdapter) getAdapter()).updateFavList();
                        parentFragment.notifyPagerAdapter();
                        getAdapter().notifyDataSetChanged();
                    }
                });
            }
        } else {
            parentFragment.showEmptySongAlert();
        }
    }

    private void openPlayer(Album album) {
        if (getLifecycleActivity() == null) return;
        // Inside the player activity the album opens as a child fragment of the parent; anywhere
        // else a player activity is launched.
        if (getLifecycleActivity() instanceof AdvanceAudioPlayerActivity) {
            if (parentFragment != null) {
                parentFragment.addPlayerChildFragment(ApplicationPager.createBundleFromAlbum(album));
            }
        } else {
            ApplicationPager.openAdvancedAudioPlayerWithAlbum(getLifecycleActivity(), album);
         }
    }

    @Override
    protected String getNoContentText() {
        // The empty-state text uses the configured plural name for albums.
        return getString(R.string.no_album_found, AppUtils.getAlbumPluralDynamicName(getContext()));
    }

    @Override
    public void onFragmentChanged() {

        if (parentFragment.isFavListUpdated && getAdapter() != null) {
            ((CustomGridAdapter)getAdapter()).updateFavList();
            getAdapter().notifyDataSetChanged();
        }
    }

    public void setParentFragment(AapAlbumParentFragment parentFragment) {
        this.parentFragment = parentFragment;
    }
}
