package com.obvomex.ObvoMex.ui.fragment.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem;
import com.obvomex.ObvoMex.ui.adapter.GenreFilterAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen with a filter drawer at its end side: the screen's own view goes in the content area
 * (addUI), the drawer lists the genres to filter by. Subclasses hear the drawer open and close.
 */
public abstract class BaseFragmentWithDrawerLayout extends BaseFragment implements DrawerLayout.DrawerListener {

    protected DrawerLayout drawerLayout;
    protected GenreFilterAdapter filterRecyclerViewAdapter;
    private View rootView;
    private FrameLayout contentView;
    private ProgressBar drawerProgress;

    /**
     * The drawer layout, made once per view (further calls before onDestroyView return the same
     * view).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.fragment_drawer_layout, container, false);
        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        contentView = rootView.findViewById(R.id.drawer_content);
        drawerProgress = rootView.findViewById(R.id.drawer_progress);
        RecyclerView filterList = rootView.findViewById(R.id.drawer_filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(getContext()));
        filterRecyclerViewAdapter = new GenreFilterAdapter(getContext());
        filterList.setAdapter(filterRecyclerViewAdapter);
        drawerLayout.addDrawerListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (drawerLayout != null) drawerLayout.removeDrawerListener(this);
        rootView = null;
    }

    /** Puts the screen's own view in the content area. */
    protected void addUI(View view) {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        contentView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void openNavigationDrawer() {
        if (drawerLayout != null) drawerLayout.openDrawer(GravityCompat.END);
    }

    public void closeNavigationDrawer() {
        if (drawerLayout != null) drawerLayout.closeDrawer(GravityCompat.END);
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END);
    }

    /** Shows the drawer busy until its genres arrive. */
    protected void showRightDrawerProgress() {
        runOnUiThread(() -> {
            if (drawerProgress != null) drawerProgress.setVisibility(View.VISIBLE);
        });
    }

    /** Fills the drawer with these genres; subclasses may add entries first. */
    protected void fillDrawerLayoutData(View view, List<GenreItem> items) {
        updateDrawerLayoutData(view, items);
    }

    /** Shows these genres in the drawer (from any thread). */
    protected void updateDrawerLayoutData(View view, List<GenreItem> items) {
        final List<GenreItem> genres = new ArrayList<>(items);
        runOnUiThread(() -> {
            if (drawerProgress != null) drawerProgress.setVisibility(View.GONE);
            if (filterRecyclerViewAdapter != null) filterRecyclerViewAdapter.setItems(genres);
        });
    }

    /** What back does on this screen; by default an open drawer closes. */
    public void onFragmentBackpress() {
        if (isDrawerOpen()) closeNavigationDrawer();
    }
}
