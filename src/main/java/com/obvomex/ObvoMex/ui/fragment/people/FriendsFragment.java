/*
 * Shows a paged list of the people a given user follows, loaded by the base list fragment with a
 * GetUserFriends request keyed by that user's id. The user comes from the fragment arguments. When
 * it is the signed-in user, the adapter also shows online status and follow buttons, and a
 * separate friends fetch hands the adapter a map of friend ids. Follow and unfollow taps go
 * through the shared API client with the row position and user stored as request metadata, and the
 * listener registered in onStart reads them back to update that row. Tapping a row or avatar
 * fetches the full profile before opening it, subject to a VIP check.
 */
package com.obvomex.ObvoMex.ui.fragment.people;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.adapter.FriendsAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseAPIListFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.util.HashMap;
import java.util.List;

public class FriendsFragment extends BaseAPIListFragment<GuestUser>
		implements AdapterView.OnItemClickListener, OnSubItemClickListener<GuestUser> {

	/**
	 * followUser attaches this tag to every request and mApiListener subscribes to it, so the two
	 * uses must stay equal.
	 */
	private static final String TAG_API_LISTENER = "followers_fragment_api_listener";
	private static final String KEY_LIST_POSITION = "key_list_position";
	public static final String EXTRA_USER_BUNDLE = "user_bundle";

	/**
	 * Passed when opening a profile; onActivityResult only forwards to super, so no result is
	 * acted on here.
	 */
	private static final int REQUEST_CODE_DO_REFERSH = 100;
	private static final String KEY_USER_OBJECT = "key_user_object";

	/**
	 * The user whose followed list is shown, read from the arguments in onCreate and used as the
	 * request path id.
	 */
	private GuestUser user;

	/**
	 * True when the shown user is the signed-in user; it drives the title, the adapter's extra
	 * buttons, the friends fetch and the refresh on later starts.
	 */
	private boolean loggedinUser;
	/**
	 * False until the first onStart for the signed-in user; after that, each start refreshes the
	 * list.
	 */
	private boolean isNotLoadedFirstTime;
	/**
	 * The same instance createAdapter returns, kept so the async friends result can update it.
	 */
	private FriendsAdapter mAdapter;

	private SearchView searchView;
	private MenuItem searchMenuItem;

	@Override
	protected String getNoContentText() {
		return getString(R.string.text_no_friends);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The arguments must hold a GuestUser bundle with a non-null id, since neither is checked
		// before getId().equals is called.
		user = (GuestUser) ConversionHelper.objectFromBundle(getArguments());
		loggedinUser = user.getId().equals(AppSession.getInstance().getMainUser().getId());
			if (loggedinUser){
			getFriendsList();
			}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		super.getListView().setBackgroundColor(Color.WHITE);
		getListView().setPadding(0, 0, 0, 0);
		getListView().setDivider(new ColorDrawable(Color.LTGRAY));
		getListView().setDividerHeight(1);

		getListView().setOnItemClickListener(this);
		// This cast holds because createAdapter returns a FriendsAdapter in every case.
		FriendsAdapter adapter = (FriendsAdapter) getAdapter();
		adapter.setDisplayOnlineStatus(loggedinUser);
		adapter.setDisplayFollowButton(loggedinUser);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setFromUserSearchFragment(true);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.friends_menu, menu);
		// Only the cart item is null-checked; the trending, sort and search items are used
		// directly, so the menu must contain them.
		MenuItem cartItem = menu.findItem(R.id.action_cart);
		if (cartItem != null) {
			cartItem.setVisible(false);
		}
		MenuItem trending = menu.findItem(R.id.trending);
		trending.setVisible(true);
		// Trending is tinted with the CMS primary color, while the sort and search icons use the
		// helper's default tint.
		AppUtils.changeMenuItemColor(trending.getIcon(), AppUtils.getObvomexPrimaryColorCms(getContext()));
		MenuItem sortAlphabetical = menu.findItem(R.id.sort_alphabetical);
		sortAlphabetical.setVisible(true);
		AppUtils.changeMenuItemColor(getContext(),sortAlphabetical.getIcon());
		searchMenuItem = menu.findItem(R.id.menu_user_search);
		searchMenuItem.setVisible(true);
		AppUtils.changeMenuItemColor(getContext(),searchMenuItem.getIcon());

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_user_search:
				// Search opens only when this check returns true.
				if(getBaseActivity().checkGuestUserWithWarning()) {
					ApplicationPager.openSearchActivity(getBaseActivity());

				}
				break;
			case R.id.sort_alphabetical:
				// The alphabetical view gets screen type 2 and this fragment's user, and it
				// replaces whatever fills fragmentContainerLayout.
				Bundle bundle = new Bundle();
				bundle.putInt("screen_type", 2);
				bundle.putBundle("user", user.toBundle());
				AlphaIndexCommunitySearch easeAlphabetFragment = new AlphaIndexCommunitySearch();
				easeAlphabetFragment.setArguments(bundle);
				getBaseActivity().getSupportFragmentManager()
						.beginTransaction()
						.replace( R.id.fragmentContainerLayout, easeAlphabetFragment,AlphaIndexCommunitySearch.class.getSimpleName())
						.commit();
				break;
		}
		// Both handled cases fall through to here, so the result always comes from super.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected CharSequence getTitle() {
		if (loggedinUser) {
			return getString(R.string.text_i_am_following);
		}

		return getString(R.string.text_following);
	}

	@Override
	protected BaseListAdapter<GuestUser> createAdapter() {
			FriendsAdapter mypeopleItemAdapter = new FriendsAdapter(getLifecycleActivity());
			mypeopleItemAdapter.setOnSubItemClickListener(this);
			mAdapter = mypeopleItemAdapter;
			return mypeopleItemAdapter;

	}

	@Override
	protected APIRequest.Builder getRequestBuilder() {
		APIRequest.Builder builder = RequestBuilder.getBuilder();
		// The shown user's id is the path id, so the list is that user's followed people and not
		// necessarily the signed-in user's.
		builder.setPathIds(user.getId());
		return builder;
	}

	@Override
	protected RequestType getRequestType() {
		return RequestType.GetUserFriends;
	}

	@Override
	public void onClick(View view, GuestUser user, int position) {
		switch (view.getId()) {
			case R.id.user_imageview:
				fetchUserData(user);
				break;

			case R.id.btnFollow:
				showMessageDialog(user, position);
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long rowId) {
		fetchUserData((GuestUser) getAdapter().getItem(position));
	}

	/**
	 * A failed result is ignored. For a success, every returned user becomes an id to username
	 * entry, where a repeated id keeps the last username, and the adapter is redrawn.
	 */
	private void getFriendsList() {
		RestContext.getFriendsAsync(user.getId(), new OnResultListener<Response>() {
			@Override
			public void onResult(Response result) {
				if (!result.isSuccess()) {
					return;
				}
				// For this call the response object is also the list of users.
				List<GuestUser> friendsIdList = ((List<GuestUser>) result);
				HashMap<String,String> onFriendsIdList = new HashMap<String,String>();
				for (int i = 0; i < friendsIdList.size();i++) {
					onFriendsIdList.put(friendsIdList.get(i).getId(),friendsIdList.get(i).getUsername());
				}
				mAdapter.setOnFriendsStatus(onFriendsIdList);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPref.getInstance(getLifecycleActivity()).isUserIgnoreActionTaken();
	}

	/**
	 * The current is_following flag picks the request: true sends UnfollowUser and false sends
	 * FollowUser. Position and user travel as metadata because the response handler has no other
	 * link back to the tapped row. The progress dialog is closed in onAPIResult.
	 */
	private void followUser(GuestUser user, int position) {
		showProgressDialog(R.string.dialog_msg_wait);
		user.getFriendStatus();
		if (user.getIs_following()) {
			APIRequest.Builder builder = RequestBuilder.getBuilder();
			builder.setPathIds(user.getId());
			Bundle bundle = new Bundle();
			bundle.putInt(KEY_LIST_POSITION, position);
			bundle.putBundle(KEY_USER_OBJECT, user.toBundle());
			builder.setMetadata(bundle);
			AppDelegate.getAPIClient().request(RequestType.UnfollowUser, builder.build(), TAG_API_LISTENER);


		} else {
			APIRequest.Builder builder = RequestBuilder.getBuilder();
			builder.setPathIds(user.getId());
			Bundle bundle = new Bundle();
			bundle.putInt(KEY_LIST_POSITION, position);
			bundle.putBundle(KEY_USER_OBJECT, user.toBundle());
			builder.setMetadata(bundle);
			AppDelegate.getAPIClient().request(RequestType.FollowUser, builder.build(), TAG_API_LISTENER);
		}
	}

	/**
	 * Registered in onStart and removed in onStop.
	 */
	private SimpleClientAPIListaner mApiListener = new SimpleClientAPIListaner() {

		@Override
		protected void init() {
			super.init();
			addSubscription(TAG_API_LISTENER);
		}

		@Override
		protected void onAPIResult(String requestTag, Response response) {
			// The dialog is dismissed for every response, including types this switch ignores.
			dismissProgressDialog();
			int position;
			switch (response.getRequestType()) {
				case FollowUser:
					if (response.isSuccess()) {
						position = response.getRequstMetadata().getInt(KEY_LIST_POSITION);
						// A successful follow marks the row FriendStatusIFollow with is_following
						// true, then refreshes the whole list; a successful unfollow only updates
						// the row.
						updateFollowingStatus(position, GuestUser.FriendStatus.FriendStatusIFollow, true);
						swipeRefresh();
					} else {
						getBaseActivity().showResponseError(response);
					}
					break;

				case UnfollowUser:
					if (response.isSuccess()) {
						position = response.getRequstMetadata().getInt(KEY_LIST_POSITION);
						updateFollowingStatus(position, GuestUser.FriendStatus.FriendStatusTheyFollow, false);
					} else {
						getBaseActivity().showResponseError(response);
					}
					break;

				default:
					break;
			}

		}
	};


	/**
	 * Looks up the row at the position carried in the request metadata. Unfollowing also clears
	 * is_friend, but following never sets it, so friendship only changes again on a refresh.
	 */
	private void updateFollowingStatus(int position, GuestUser.FriendStatus followingStatus, boolean isFollowing) {
		GuestUser user = (GuestUser) getAdapter().getItem(position);
		user.setFriendStatus(followingStatus);

            //not follow so not friend anymore
		if (user.getIs_friend() && !(isFollowing)) {
			user.setIs_friend(false);
		}

			user.setIs_following(isFollowing);
		getAdapter().notifyDataSetChanged();
	}

	/**
	 * The activity's progress dialog is dismissed before the isAlive check, so it closes even when
	 * the fragment is gone by the time the result arrives.
	 */
	private void fetchUserData(GuestUser fan) {
		getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
		RestContext.getUserAsync(fan.getId(), new OnResultListener<Response>() {

			@Override
			public void onResult(Response result) {
				getBaseActivity().dismissProgressDialog();

				if (!isAlive()) {
					return;
				}

				if (result.isSuccess()) {
					// The result is a MainUser, which openUserProfile accepts as a GuestUser.
					openUserProfile((MainUser) result);
				} else {
					getBaseActivity().showResponseError(result);
				}
			}
		});
	}

	private void openUserProfile(GuestUser user) {
		// Nothing opens when the activity reports this user as attached to a feed topic.
		if (!getBaseActivity().isUserProfileAttachedToFeedTopic(user)) {

			MainUser mainUser = AppSession.getInstance().getMainUser();
			// When profiles are VIP-only and the signed-in user is not VIP, a VIP popup opens
			// instead of the profile, the new or the old one depending on isNewSubscriptionEnable.
			if (AppUtils.isAccessToUserProfileToVip() &&!mainUser.isObvoMexVip()) {
				new DialogActivity.Builder(getLifecycleActivity())
						.fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
						.dimBackground(true)
						.enableCloseButton(true)
						.show();
			}else{
				ApplicationPager.openProfile(getLifecycleActivity(), user.toBundle(), this, REQUEST_CODE_DO_REFERSH);
			}
		}
	}



	@Override
	public void onStart() {
		super.onStart();
		dismissProgressDialog();
		AppDelegate.getAPIClient().registerListener(mApiListener);
		// For the signed-in user, the first start only sets the flag and each later start
		// refreshes; other users' lists are never refreshed here.
		if(loggedinUser) {
			if (isNotLoadedFirstTime) {
				swipeRefresh();
				hideLoaderView();
			} else {
				isNotLoadedFirstTime = true;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		AppDelegate.getAPIClient().unregisterListener(mApiListener);
	}
	private void showMessageDialog(final GuestUser user, final int position) {
		// Unfollowing needs the positive button in the confirm dialog, which is dismissed
		// whichever button is pressed; following is sent without asking.
		if(user.getIs_following()) {
			DialogUtils.showUnfollowAlert(getLifecycleActivity(), user.getDisplayName(), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						followUser(user, position);
					}
					dialog.dismiss();
				}
			});
		}else
		{
			followUser(user, position);
		}
	}
	@Override
	protected boolean isPagingEnabled() {
		return true;
	}
}
