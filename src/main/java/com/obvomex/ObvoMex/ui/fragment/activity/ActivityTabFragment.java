/*
 * Defines a three-page tab host whose pages are, in order, my discussions, conversations and
 * notifications. getPageTitle and getItem both map positions 0 to 2 and throw for any other
 * position, and getPageCount returns the matching 3. App actions raised inside the pages are
 * passed up to the nearest AppNavigator.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.MyDiscussionsFragment;
import com.obvomex.ObvoMex.ui.fragment.TabPageFragment;

public class ActivityTabFragment extends TabPageFragment implements AppNavigator {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    protected CharSequence getTitle() {
        return super.getTitle();
    }


    @Override
    public void onContentFragmentChanged(Fragment fragment) {

    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {
            case 0:
                return getString(R.string.title_page_my_discussions);
            case 1:
                return getString(R.string.title_page_conversations);
            case 2:
                return getString(R.string.title_page_notifications);

            default:
                throw new IllegalArgumentException("position > count");
        }
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return MyDiscussionsFragment.Companion.getInstance();
            case 1:
                // Conversations and notifications are created by class name with an empty
                // arguments bundle, while the first page comes from the factory on
                // MyDiscussionsFragment.Companion.
                return Fragment.instantiate(getLifecycleActivity(), ConversationsFragment.class.getName(), new Bundle(0));
            case 2:
                return Fragment.instantiate(getLifecycleActivity(), NotificationsFragment.class.getName(), new Bundle(0));
            default:
                throw new IllegalArgumentException("position > count");
        }

    }

    @Override
    public void onShowAppAction(int actionId, Object state) {

        // The parent fragment is preferred as handler and the activity is the fallback. If neither
        // implements AppNavigator, the action is dropped.
        if (getParentFragment() instanceof AppNavigator)
            ((AppNavigator) getParentFragment()).onShowAppAction(actionId, state);
        else if (getLifecycleActivity() instanceof AppNavigator)
            ((AppNavigator) getLifecycleActivity()).onShowAppAction(actionId, state);
    }

    @Override
    public int getPageCount() {
        // This count must match the switch cases above, because a larger count would reach the
        // default branch and throw.
        return 3;
    }
}
