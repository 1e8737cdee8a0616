/*
 * Searches users by name: onCreate runs the query handed in the intent once, and the bar's
 * SearchView submits later queries. Both paths go through search, which replaces the fragment
 * container's content with a UserSearchFragment carrying the trimmed query.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.SegueBuilder;
import com.obvomex.ObvoMex.ui.fragment.people.UserSearchFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * Finds users by name (UserSearchFragment): the query of EXTRA_SEARCH_QUERY is searched at once;
 * the search field in the bar searches again (3 characters or more).
 */
public class UserSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    public static final String EXTRA_SEARCH_QUERY = "UserSearchActivity_search_query";
    public static final int MIN_QUERY_LENGTH = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ActionBarUtils.makeActionBarThemeColored(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        ActionBarUtils.setTitle(this, R.string.title_user_search);
        String query = getIntent().getStringExtra(EXTRA_SEARCH_QUERY);
        // Only on a first creation, since after recreation the fragment manager already restores
        // the results fragment. A query of "ab " trims to "ab", two characters, and is not
        // searched.
        if (savedInstanceState == null && query != null && query.trim().length() >= MIN_QUERY_LENGTH) {
            search(query.trim());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_search_menu, menu);
        MenuItem item = menu.findItem(R.id.search_item);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getString(R.string.hint_user_search));
        searchView.setOnQueryTextListener(this);
        // With no query handed in, the search field opens expanded so the user can type at once;
        // with one, it stays collapsed over the results.
        if (getIntent().getStringExtra(EXTRA_SEARCH_QUERY) == null) {
            item.expandActionView();
        }
        return true;
    }

    private void search(String query) {
        Bundle args = new Bundle();
        args.putString(UserSearchFragment.EXTRA_SEARCH_QUERY, query);
        new SegueBuilder(getSupportFragmentManager(), R.id.fragmentContainerLayout, UserSearchFragment.class)
                .withArgs(args).segueTo();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false for a short or missing query leaves the SearchView's own handling in
        // place and starts no search.
        if (query == null || query.trim().length() < MIN_QUERY_LENGTH) return false;
        search(query.trim());
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone never searches; only a submit does.
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
