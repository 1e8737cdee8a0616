package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.activity.FavoritesFragment;

/**
 * The user's favourite feed and forum posts (FavoritesFragment), opened from the favourites CTA.
 */
public class FavoritesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.favorites);
        if (savedInstanceState == null) getSegueBuilderTo(FavoritesFragment.class).segueTo();
    }
}
