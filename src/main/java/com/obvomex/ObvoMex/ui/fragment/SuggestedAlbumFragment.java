/*
 * Shows a paged grid of albums loaded by an authenticated GetAlbums request, unsorted and filtered
 * by the saved genre selection when the client enables genres. Clicks on an album with no active
 * audio tracks show the parent's empty-song alert. The favourite icon asks the parent for
 * confirmation, removes the album from favourites, flags the parent and refreshes this grid. Any
 * other click opens the player. setParentFragment must be called before items are clicked, and
 * onFragmentChanged lets the parent push favourite changes to this page.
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

public class SuggestedAlbumFragment extends BaseApiGridFragment<Album> implements OnSubItemClickListener<Album>, AapAlbumParentFragment.OnFragmentChangedListener{
	private AapAlbumParentFragment parentFragment;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set on attach, before any request is built, so the album request carries the auth token
		// and a loader view shows while it runs.
		this.setIsAuthTokenRequired(true);
		this.setEnableLoaderView(true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected BaseListAdapter<Album> createAdapter() {
		CustomGridAdapter adapter = new CustomGridAdapter(getLifecycleActivity());
		adapter.setOnSubItemClickListener(this);
		return adapter;
	}

	@Override
	protected APIRequest.Builder getRequestBuilder() {
		RequestBuilder.AlbumsBuilder builder = RequestBuilder.getAlbumsBuilder();
		builder.setSort(false);
		if(AppSession.getInstance().getObvoMexClient().isGenre_enable())
			builder.setGenreIds(SharedPref.getInstance(getContext()).getSelectedGenre(),getContext());
		return builder;
	}

	@Override
	protected RequestType getRequestType() {
		return RequestType.GetAlbums;
	}

	@Override
	public void onClick(View view, final Album item, int position) {
		// Both branches dereference parentFragment, so it must already be set through
		// setParentFragment.
		if(item.getContent().getActive_audio_tracks_count()>0) {
			switch (view.getId()) {
				case R.id.iv_fav:
					parentFragment.askUserConfirmation(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppDelegate.getDataContext().removeFromFavourite(item.getContent().getId() + "");
							// The flag tells sibling pages, through onFragmentChanged, that their
							// favourite state is stale.
							parentFragment.isFavListUpdated=true;
							parentFragment.notifyPagerAdapter();
							((CustomGridAdapter) getAdapter()).updateFavList();
							getAdapter().notifyDataSetChanged();
						}
					});
					break;
				default:
					openPlayer(item);
					break;
			}
		}
		else
			parentFragment.showEmptySongAlert();
	}

	private void openPlayer(Album album) {
		if (getLifecycleActivity() == null) return;

		// Inside the player activity the album opens as a child of the parent fragment; from any
		// other activity the player activity is launched with the album.
		if(getLifecycleActivity() instanceof AdvanceAudioPlayerActivity){
			if(parentFragment!=null)
				parentFragment.addPlayerChildFragment(ApplicationPager.createBundleFromAlbum(album));

		}else
			ApplicationPager.openAdvancedAudioPlayerWithAlbum(getLifecycleActivity(), album);

	}

	@Override
	protected boolean isPagingEnabled() {
		return true;
	}

	@Override
	protected String getNoContentText() {
		return getString(R.string.no_album_found, AppUtils.getAlbumPluralDynamicName(getContext()));
	}

	@Override
	public void onFragmentChanged() {
		// The favourite list is reloaded only when the parent reports a change and the adapter
		// exists.
		if(parentFragment.isFavListUpdated && getAdapter() != null) {
			((CustomGridAdapter) getAdapter()).updateFavList();
			getAdapter().notifyDataSetChanged();
		}

	}

	public void setParentFragment(AapAlbumParentFragment parentFragment) {
		this.parentFragment = parentFragment;
	}
}
