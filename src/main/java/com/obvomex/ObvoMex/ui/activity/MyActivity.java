/*
 * Hosts ActivityTabFragment under an action bar with an up arrow, passing the tab index from the
 * intent as the fragment's selected-tab argument. As an AppNavigator it receives app actions and
 * content changes from its fragments, and ignores both.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.TabPageFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.ActivityTabFragment;

/**
 * The user's activity: their posts, their conversations and their notifications, as the three
 * tabs of ActivityTabFragment. EXTRA_TAB opens one of them (TAB_MY_DISCUSSIONS,
 * TAB_CONVERSATIONS, TAB_NOTIFICATIONS).
 */
public class MyActivity extends BaseActivity implements AppNavigator {

    public static final String EXTRA_TAB = "desired_tab";
    public static final int TAB_MY_DISCUSSIONS = 0;
    public static final int TAB_CONVERSATIONS = 1;
    public static final int TAB_NOTIFICATIONS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_host);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_my_activity);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Only on a first creation; after a recreation the fragment manager brings the tab
        // fragment back with its arguments.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // A missing EXTRA_TAB falls back to TAB_MY_DISCUSSIONS, index 0. The value is passed
            // on unchecked, so callers must use one of the three constants.
            args.putInt(TabPageFragment.ARG_SELECTED_TAB, getIntent().getIntExtra(EXTRA_TAB, TAB_MY_DISCUSSIONS));
            getSegueBuilderTo(ActivityTabFragment.class).withArgs(args).segueTo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both navigator callbacks are empty, so actions a fragment sends through AppNavigator have no
     * effect on this screen.
     */
    @Override
    public void onShowAppAction(int action, Object data) {
    }

    @Override
    public void onContentFragmentChanged(Fragment fragment) {
    }
}
