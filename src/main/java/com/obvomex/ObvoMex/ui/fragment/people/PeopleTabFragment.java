/*
 * Hosts a three-page people tab made of a following list, a friend finder and a followers list,
 * building each page from its position and passing the signed-in user's bundle to the two list
 * pages. Its menu adds an expanded search field. Submitting three or more characters opens the
 * user search screen. App actions go up to the parent fragment when it is an AppNavigator,
 * otherwise to the activity.
 */
package com.obvomex.ObvoMex.ui.fragment.people;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.UserSearchActivity;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.TabPageFragment;

public class PeopleTabFragment extends TabPageFragment  implements MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener, AppNavigator {

	private MenuItem searchItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}


	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.people_menu, menu);
		searchItem = menu.findItem(R.id.search_item);
		searchItem.setOnActionExpandListener(this);
		SearchView searchView = (SearchView) searchItem.getActionView();

		// The search view's text field is looked up by its framework id
		int id = searchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		// The result is used without a null check, so the id lookup must find the field.
		TextView textView = (TextView) searchView.findViewById(id);

		textView.setTextColor(Color.WHITE);
		// setIconified(false) shows the field open, and clearFocus then keeps it from taking focus
		// as the menu is built.
		searchView.setIconified(false);
		searchView.clearFocus();
		searchView.setOnQueryTextListener(this);
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions 0 to 2 match getPageCount; any other position throws.
		switch (position) {
			case 0:
				return getString(R.string.title_page_friends);

			case 1:
				return getString(R.string.title_page_friendfinder);

			case 2:
				return getString(R.string.title_page_followers);
			default:
				throw new IllegalArgumentException("position > count");
		}
	}

	@Override
	public int getPageCount() {
		// This must match the cases in both getPageTitle and getItem.
		return 3;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0:
				// The following and followers pages list the signed-in user's people.
				return Fragment.instantiate(getLifecycleActivity(), FriendsFragment.class.getName(), AppSession.getInstance().getMainUser().toBundle());

			case 1:
				// The finder page gets an empty bundle instead of a user.
				return Fragment.instantiate(getLifecycleActivity(), FriendFinderFragment.class.getName(), new Bundle(0));

			case 2:
				return Fragment.instantiate(getLifecycleActivity(), FollowersFragment.class.getName(), AppSession.getInstance().getMainUser().toBundle());
			default:
				throw new IllegalArgumentException("position > count");
		}
	}

	@Override
	public void onShowAppAction(int actionType, Object object) {
		// When neither the parent nor the activity is an AppNavigator, the action is dropped.
		if (getParentFragment() instanceof AppNavigator) {
			((AppNavigator) getParentFragment()).onShowAppAction(actionType, object);
		} else if (getLifecycleActivity() instanceof AppNavigator) {
			((AppNavigator) getLifecycleActivity()).onShowAppAction(actionType, object);
		}
	}

	@Override
	public void onContentFragmentChanged(Fragment fragment) {

	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// Returning true lets the field expand and collapse.
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {

		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// Null or short queries return false and leave the SearchView's default handling in place;
		// "ab" does nothing, while "abc" opens UserSearchActivity with the query as an extra.
		if (query != null && query.length() >= 3) {
			startActivity(new Intent(getLifecycleActivity(), UserSearchActivity.class)
					.putExtra("UserSearchActivity_search_query",query));
			return true;
		}
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to the SearchView's default handling.
		return false;
	}

}
