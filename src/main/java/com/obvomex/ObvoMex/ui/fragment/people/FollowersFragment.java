/*
 * Shows a paged list of the followers of the user passed in the fragment arguments; the base list
 * fragment loads it with a GetUserFollowers request for that user's id. When that user is the
 * signed-in user, rows show a follow button, the user's friends are fetched into a map the adapter
 * uses for row state, and the list refreshes on each start after the first. A follow-button tap
 * goes through a confirmation dialog when unfollowing, then through a tagged API request whose
 * metadata carries the row position. The listener registered between onStart and onStop reads that
 * position back to update the row. Tapping a picture fetches the full user and opens their
 * profile, or a VIP prompt.
 */
package com.obvomex.ObvoMex.ui.fragment.people;

import android.app.Activity;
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
import com.obvomex.ObvoMex.ui.adapter.FollowersAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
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

public class FollowersFragment extends BaseAPIListFragment<GuestUser> implements OnSubItemClickListener<GuestUser> {
	/**
	 * Bundle keys for the request metadata that followUser writes and the API listener reads back.
	 */
	private static final String KEY_LIST_POSITION = "key_list_position";
	private static final String KEY_USER_OBJECT = "key_user_object";
	/**
	 * Request code passed when opening a profile; onActivityResult only hands the result to the
	 * base class.
	 */
	private static final int REQUEST_CODE_DO_REFERSH = 100;
	/**
	 * Subscription tag sent with follow and unfollow requests, so their results reach
	 * mApiListener.
	 */
	private static final String TAG_API_LISTENER = "followers_fragment_api_listener";

	private AppNavigator mDelegate;
	private GuestUser user;
	/**
	 * isNotLoadedFirstTime turns true on the first onStart so that later starts refresh;
	 * loggedinUser is true when the shown user is the signed-in one.
	 */
	private boolean isNotLoadedFirstTime,loggedinUser;
	private MenuItem searchMenuItem;
	private SearchView searchView;
	private FollowersAdapter mAdapter;

	/**
	 * Friend ids mapped to usernames, filled by getFriendsList and handed to the adapter.
	 */
	private HashMap<String,String> friendsMap = new HashMap<>();

	@Override
	protected String getNoContentText() {
		return getString(R.string.text_no_followers);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// The arguments must carry the user whose followers are shown, because the result is
		// dereferenced on the next line.
		user = (GuestUser) ConversionHelper.objectFromBundle(getArguments());
		// Comparing ids decides whether this list belongs to the signed-in user, which turns on
		// the follow buttons, the friends fetch and the refresh on restart.
		loggedinUser = user.getId().equals(AppSession.getInstance().getMainUser().getId());

		if (loggedinUser){
			// Fetched once per creation, separately from the followers request.
			getFriendsList();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Closes any progress dialog still showing when the fragment becomes visible again.
		dismissProgressDialog();
		// Registered only while started, so follow and unfollow results are handled only between
		// onStart and onStop.
		AppDelegate.getAPIClient().registerListener(mApiListener);

		if (loggedinUser) {
			// The first start only sets the flag. Every later start of the signed-in user's list
			// refreshes it, for example on return from a profile opened from a row.
			if (isNotLoadedFirstTime) {
				swipeRefresh();
				hideLoaderView();
			} else
				isNotLoadedFirstTime = true;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		AppDelegate.getAPIClient().unregisterListener(mApiListener);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The parent fragment takes priority over the activity as navigator, and AppNavigator.NULL
		// is used when neither implements it, so mDelegate is not null after attach.
		if (getParentFragment() instanceof AppNavigator) {
			mDelegate = (AppNavigator) getParentFragment();
		} else if (getLifecycleActivity() instanceof AppNavigator) {
			mDelegate = (AppNavigator) getLifecycleActivity();
		} else {
			mDelegate = AppNavigator.NULL;
		}

		setFromUserSearchFragment(true);
	}

	@Override
	protected BaseListAdapter<GuestUser> createAdapter() {
		// Also kept in mAdapter, so friend-state updates reach it without a cast.
		FollowersAdapter FollowersAdapter = new FollowersAdapter(getLifecycleActivity());
		FollowersAdapter.setOnSubItemClickListener(this);
		mAdapter = FollowersAdapter;
		return FollowersAdapter;
	}

	@Override
	protected APIRequest.Builder getRequestBuilder() {
		APIRequest.Builder builder = RequestBuilder.getPageBuilder();
		// The request path carries the shown user's id, so each page lists that user's followers.
		builder.setPathIds(user.getId());
		return builder;
	}

	@Override
	protected RequestType getRequestType() {
		return RequestType.GetUserFollowers;
	}

	@Override
	protected CharSequence getTitle() {
		return getString(R.string.title_followers);
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		// Reset to the no-op navigator so no navigation call reaches a detached host.
		mDelegate = AppNavigator.NULL;
	}

	@Override
	protected boolean isPagingEnabled() {
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setBackgroundColor(Color.WHITE);
		getListView().setPadding(0, 0, 0, 0);
		getListView().setDivider(new ColorDrawable(Color.LTGRAY));
		getListView().setDividerHeight(1);
		((FollowersAdapter) getAdapter()).setDisplayFollowButton(loggedinUser);
	}

	@Override
	public void onClick(View view, GuestUser item, int listPosition) {
		int id = view.getId();
		// Picture taps open the profile; follow-button taps go through showMessageDialog.
		if (id == com.obvomex.GoodIsTheNewCool.R.id.user_imageview) {
			fetchUserData(item);
		} else if (id == com.obvomex.GoodIsTheNewCool.R.id.btnFollow) {
			showMessageDialog(item,listPosition);
		}
	}
	private void fetchUserData(GuestUser mobj) {
		getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

		RestContext.getUserAsync(mobj.getId(), new OnResultListener<Response>() {

			@Override
			public void onResult(Response response) {
				// The dialog is closed before the alive check, so it is dismissed even when the
				// result comes back after the fragment is gone.
				getBaseActivity().dismissProgressDialog();
				if (!isAlive())
					return;
				if (!response.isSuccess()) {
					getBaseActivity().showResponseError(response);
					return;
				}
				// A successful response is the full user object, which is passed on as a
				// GuestUser.
				openUserProfile((MainUser) response);
			}

		});

	}

	private void openUserProfile(GuestUser user) {
		// Stops here when the activity reports this user's profile as already attached to a feed
		// topic.
		if (getBaseActivity().isUserProfileAttachedToFeedTopic(user))
			return;

		// When profile access is limited to VIP members and the signed-in user is not one, a VIP
		// prompt dialog opens instead. The subscription flag picks which prompt fragment it hosts.
		if (AppUtils.isAccessToUserProfileToVip() && !AppSession.getInstance().getMainUser().isObvoMexVip()) {
			new DialogActivity.Builder(getLifecycleActivity()).fragmentClass(AppUtils.isNewSubscriptionEnable()? NewVipPopupFragment.class: BecomeVIPFragment.class)
					.dimBackground(true)
					.enableCloseButton(true).show();
		} else {
			// Opened with this fragment and the request code, so the result comes back to
			// onActivityResult.
			ApplicationPager.openProfile(getLifecycleActivity(), user.toBundle(),FollowersFragment.this, REQUEST_CODE_DO_REFERSH);
		}
	}

	private void followUser(GuestUser guestUser, int listPosition) {
		showProgressDialog(R.string.dialog_msg_wait);
		GuestUser.FriendStatus status = guestUser.getFriendStatus();
		// Friends or IFollow means the signed-in user already follows this one, so an unfollow is
		// sent; any other status sends a follow.
		if (status == GuestUser.FriendStatus.FriendStatusFriends || status == GuestUser.FriendStatus.FriendStatusIFollow) {
			APIRequest.Builder requestBuilder = RequestBuilder.getBuilder();
			requestBuilder.setPathIds(guestUser.getId());
			Bundle bundle = new Bundle();
			// Position and user travel as request metadata because the result arrives later in
			// mApiListener, which has no other link to the tapped row.
			bundle.putInt(KEY_LIST_POSITION, listPosition);
			bundle.putBundle(KEY_USER_OBJECT, guestUser.toBundle());
			requestBuilder.setMetadata(bundle);
			AppDelegate.getAPIClient().request(RequestType.UnfollowUser, requestBuilder.build(), TAG_API_LISTENER);
		} else {
			APIRequest.Builder requestBuilder = RequestBuilder.getBuilder();
			requestBuilder.setPathIds(guestUser.getId());
			Bundle bundle = new Bundle();
			bundle.putInt(KEY_LIST_POSITION, listPosition);
			bundle.putBundle(KEY_USER_OBJECT, guestUser.toBundle());
			requestBuilder.setMetadata(bundle);
			AppDelegate.getAPIClient().request(RequestType.FollowUser, requestBuilder.build(), TAG_API_LISTENER);
		}
	}

	private SimpleClientAPIListaner mApiListener = new SimpleClientAPIListaner() {
		@Override
		protected void init() {
			super.init();
			// Subscribes to the tag that followUser uses, so those results reach onAPIResult.
			addSubscription(TAG_API_LISTENER);
		}

		@Override
		protected void onAPIResult(String uniqId, Response response) {
			// Closes the dialog opened by followUser before either outcome is handled.
			dismissProgressDialog();

			switch (response.getRequestType()) {
			case FollowUser:
				if (response.isSuccess()) {
					Bundle bundle = response.getRequstMetadata();
					int position = bundle.getInt(KEY_LIST_POSITION);
					// A successful follow marks the row as IFollow and a friend. A successful
					// unfollow marks it as TheyFollow and not a friend, because every row here
					// follows the shown user, who is the signed-in user whenever follow buttons
					// show.
					updateFollowingStatus(position , GuestUser.FriendStatus.FriendStatusIFollow,true);
				} else
					getBaseActivity().showResponseError(response);
				break;
			case UnfollowUser:
				if (response.isSuccess()) {
					Bundle bundle = response.getRequstMetadata();
					int position = bundle.getInt(KEY_LIST_POSITION);
					updateFollowingStatus(position , GuestUser.FriendStatus.FriendStatusTheyFollow,false);
				} else
					getBaseActivity().showResponseError(response);
				break;
			}

		}
	};

	/**
	 * Sets the status on every adapter row whose id matches the given user, then passes the
	 * friends map to the adapter and redraws.
	 */
	private void updateFollowingStatus(GuestUser guestUser, GuestUser.FriendStatus status) {
		for(int i =0;i<getAdapter().getCount();i++){
			GuestUser currentUser = (GuestUser) getAdapter().getItem(i);
			if(currentUser.getId().equals(guestUser.getId())){
				currentUser.setFriendStatus(status);
			}
		}
		mAdapter.setOnFriendsStatus(friendsMap);
		getAdapter().notifyDataSetChanged();
	}
	private void updateFollowingStatus(int position,GuestUser.FriendStatus status,boolean isfriend) {
			// Uses the position recorded when the request was sent, so it points at the tapped row
			// only while the list order is unchanged.
			GuestUser item = (GuestUser) getAdapter().getItem(position);
			item.setFriendStatus(status);
			item.setIs_friend(isfriend);
		 getAdapter().notifyDataSetChanged();
	}

	private void getFriendsList(){
		RestContext.getFriendsAsync(user.getId(), new OnResultListener<Response>() {
			@Override
			public void onResult(Response response) {
					// On failure the map stays as it was and nothing is shown.
					if (!response.isSuccess())
					return;

				// The successful response is read as a list of GuestUser entries. Each id maps to
				// its username, and a repeated id keeps the last username.
				List friendList = (List) response;
				for (int i=0;i<friendList.size();i++){
					GuestUser friend = (GuestUser) friendList.get(i);
					friendsMap.put(friend.getId(), friend.getUsername());
				}
				// The adapter gets the whole map and redraws, so rows for friends can show that
				// state.
				mAdapter.setOnFriendsStatus(friendsMap);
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

	private void showMessageDialog(final GuestUser guestUser, final int listPosition){

		GuestUser.FriendStatus status = guestUser.getFriendStatus();
		// For an unfollow, only the positive button of the confirmation alert sends the request; a
		// follow is sent at once.
		if (status == GuestUser.FriendStatus.FriendStatusFriends || status == GuestUser.FriendStatus.FriendStatusIFollow) {
			DialogUtils.showUnfollowAlert(getLifecycleActivity(), guestUser.getDisplayName(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					if (i == DialogInterface.BUTTON_POSITIVE)
						followUser(guestUser, listPosition);
					dialogInterface.dismiss();
				}
			});
		}else {
			followUser(guestUser, listPosition);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set again here, as in onAttach, before the base class builds the view.
		setFromUserSearchFragment(true);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.friends_menu, menu);
		// The cart item is checked for null before it is hidden; the other items are used
		// directly.
		MenuItem itemCart = menu.findItem(R.id.action_cart);

		if (itemCart != null) {
			itemCart.setVisible(false);
		}

		MenuItem trending = menu.findItem(R.id.trending);
		menu.findItem(R.id.trending).setVisible(true);
		// The trending icon is tinted with the primary colour, while the sort and search icons use
		// the context-based tint.
		AppUtils.changeMenuItemColor(trending.getIcon(), AppUtils.getObvomexPrimaryColorCms(getContext()));

		MenuItem item = menu.findItem(R.id.sort_alphabetical);
		item.setVisible(true);
		AppUtils.changeMenuItemColor(getContext(),item.getIcon());

		searchMenuItem = menu.findItem(R.id.menu_user_search);
		searchMenuItem.setVisible(true);
		menu.findItem(R.id.action_dm).setVisible(false);
		AppUtils.changeMenuItemColor(getContext(),searchMenuItem.getIcon());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_user_search) {
			// Search opens only when checkGuestUserWithWarning returns true.
			if (getBaseActivity().checkGuestUserWithWarning()) {
				ApplicationPager.openSearchActivity(getBaseActivity());
			}
		} else if (itemId == R.id.sort_alphabetical) {
			// Sort replaces the fragment container with an alphabetical index screen, passing
			// screen type 1 and the shown user. The transaction is not added to the back stack.
			Bundle mbundle = new Bundle();
			mbundle.putInt("screen_type", 1);
			mbundle.putBundle("user",user.toBundle());
			AlphaIndexCommunitySearch fragment = new AlphaIndexCommunitySearch();
			fragment.setArguments(mbundle);
			getLifecycleActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainerLayout, fragment, fragment.getClass().getSimpleName()).commit();
		}
		return super.onOptionsItemSelected(item);
	}

}
