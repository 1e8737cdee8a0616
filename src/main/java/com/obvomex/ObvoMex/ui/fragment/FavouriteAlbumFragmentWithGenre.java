/*
 * Shows the user's favourite albums in a paged grid, loaded by an authenticated API request that
 * lists the feed IDs of locally stored favourites. Tapping the favourite icon asks the parent
 * pager fragment for confirmation, removes the album locally and rebuilds the grid from local
 * data. Tapping anywhere else turns the local album into an API-model album and opens the audio
 * player. The parent is supplied through setParentFragment, and a change reported by the parent
 * clears the grid and requests it again.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContentImages;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.dao.Album;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.adapter.AAPFavouriteGridAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FavouriteAlbumFragmentWithGenre extends BaseApiGridFragment<Album> implements OnSubItemClickListener<Album>, AapAlbumParentFragment.OnFragmentChangedListener {
    private BaseListAdapter<Album> mAdapter;
    private AapAlbumParentFragment parentFragment;

    public FavouriteAlbumFragmentWithGenre() {

    }

    /**
     * Set in onAttach so the base class knows, before any request is made, that a token is needed
     * and that a loader should show.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.setIsAuthTokenRequired(true);
        this.setEnableLoaderView(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected BaseListAdapter<Album> createAdapter() {
        AAPFavouriteGridAdapter adapter = new AAPFavouriteGridAdapter(getLifecycleActivity());
        adapter.setOnSubItemClickListener(this);
        return adapter;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected APIRequest.Builder getRequestBuilder() {

        // With no stored access token, the builder is returned without a token, OS or IDs. Albums
        // whose feed ID is 0 are skipped, so feed IDs 12, 0 and 7 send ["12", "7"].
        RequestBuilder.AapGenresFromIdRequestBuilder requestBuilder = RequestBuilder.getAapGenresFromIdBuilder();
        OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
        if (token != null) {
            List<Album> listOfAlbum = AppDelegate.getDataContext().getListOfAlbumSorted();
            List<String> idList = new ArrayList<>();
            for (int i = 0; i < listOfAlbum.size(); i++) {
                if (listOfAlbum.get(i).getFeedId() != 0)
                    idList.add(listOfAlbum.get(i).getFeedId() + "");
            }
            requestBuilder.setAccessToken(token.getAccessToken());
            requestBuilder.setDeviceOs("android");
            requestBuilder.setAlbumFeedIds(idList);
        }
        return requestBuilder;
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.GetAapGenreListFromId;
    }

    @Override
    public void onClick(View v, final Album album, int position) {


        // The album ID is parsed as a number further down, so a click on an album without an ID is
        // ignored.
        if (album == null || album.getAlbumId() == null)
            return;

        switch (v.getId()) {
            case R.id.iv_fav:
                // The removal runs only inside the confirmation callback. It uses parentFragment
                // directly, so setParentFragment must have been called before this click.
                parentFragment.askUserConfirmation(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        AppDelegate.getDataContext().removeFromFavourite(album.getAlbumId());
                        // Flags the change and refreshes the parent's pager so its other pages can
                        // react to the removal.
                        parentFragment.isFavListUpdated = true;
                        parentFragment.notifyPagerAdapter();
                        // The grid is rebuilt from the local sorted list with a new adapter
                        // instead of a new API request. The new adapter registers this fragment as
                        // its listener again so later clicks still arrive here.
                        mAdapter = new AAPFavouriteGridAdapter(getLifecycleActivity());
                        mAdapter.setOnSubItemClickListener(FavouriteAlbumFragmentWithGenre.this);
                        mAdapter.addAll(AppDelegate.getDataContext().getListOfAlbumSorted());

                        // Nine or fewer albums give the grid 10 pixels of bottom padding.
                        if (mAdapter.getCount() <= 9) {
                            mGridView.setPadding(0, 0, 0, 10);

                        }
                        getListView().setAdapter(mAdapter);

                    }
                });
                break;

            default:
                // The player takes the API-model album. Title, description, numeric ID and image
                // URL (as the promo image's original URL) are copied into a new content object.
                com.obvomex.ObvoMex.api.model.response.Album mAlbum = new com.obvomex.ObvoMex.api.model.response.Album();
                NewsFeedItemContent content = new NewsFeedItemContent();
                content.setTitle(album.getTitle());
                content.setCaption(album.getDiscription());
                content.set_id(Long.parseLong(album.getAlbumId()));
                NewsFeedItemContentImages.Image img = new NewsFeedItemContentImages.Image();
                img.setOriginal_url(album.getImgUrl());
                NewsFeedItemContentImages imgs = new NewsFeedItemContentImages();
                imgs.setPromo(img);
                content.setImages(imgs);
                mAlbum.setContent(content);

                int activeTracks = album.getActive_audio_tracks_count();
                // The album ID must be numeric and fit in an int for both parses to succeed.
                openPlayer(getLifecycleActivity(), Integer.parseInt(album.getAlbumId()), album.getDiscription(), album.getTitle(), mAlbum, activeTracks);
        }
    }

    /**
     * Inside the advanced player activity, the player is added as a child of the parent fragment,
     * and nothing happens if no parent is set. Anywhere else, a new player is opened through
     * ApplicationPager, which is the only place the lifecycleActivity argument is used.
     */
    private void openPlayer(FragmentActivity lifecycleActivity, int parseInt, String categoryDescription, String subCategoryTitle, com.obvomex.ObvoMex.api.model.response.Album album, int activeTracks) {
        if (getLifecycleActivity() == null) {
            return;
        }
        if (getLifecycleActivity() instanceof AdvanceAudioPlayerActivity) {
            if (parentFragment != null)
                parentFragment.addPlayerChildFragment(ApplicationPager.createBundleFromFav(parseInt, categoryDescription, subCategoryTitle, album, activeTracks));
        } else {
            ApplicationPager.openAdvancedAudioPlayerWithAlbum(lifecycleActivity, parseInt, categoryDescription, subCategoryTitle, album, activeTracks);
        }
    }

    @Override
    protected String getNoContentText() {
        // The no-content message is a format string filled with the app's dynamic name for
        // favourites.
        return String.format(getString(R.string.no_fav_available), AppUtils.getFavDynamicName(getContext()));
    }

    @Override
    public void onFragmentChanged() {
        if (getAdapter() != null) {
            getAdapter().clear();
            getAdapter().notifyDataSetChanged();
            showLoaderView();
            request(false);
        }
    }

    public void setParentFragment(AapAlbumParentFragment parentFragment) {
        this.parentFragment = parentFragment;
    }
}
