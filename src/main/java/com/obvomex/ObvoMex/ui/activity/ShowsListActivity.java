package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * The shows screen: the list of shows of a kind (ShowsFragment), or, for type 11, the seasons of
 * one series card (SeasonFragment). The fragments belong to the shows part of the app and are
 * named here; a fragment may take back presses itself (HandleBackPress).
 */
public class ShowsListActivity extends BaseActivity {

    /** A fragment that handles back itself returns true. */
    public interface HandleBackPress {
        boolean onBackPressed();
    }

    public static final String EXTRA_SHOWS_TYPE = "shows_type";
    /** Opens the seasons of the series card given. */
    public static final int TYPE_SERIES_SEASONS = 11;
    static final String SHOWS_FRAGMENT = "com.obvomex.ObvoMex.ui.fragment.ShowsFragment";
    static final String SEASON_FRAGMENT = "com.obvomex.ObvoMex.ui.fragment.SeasonFragment";

    public static void start(Context context, int type) {
        start(context, type, null);
    }

    public static void start(Context context, int type, NewsFeedItem card) {
        Intent intent = new Intent(context, ShowsListActivity.class);
        intent.putExtra(EXTRA_SHOWS_TYPE, type);
        if (card != null) intent.putExtra("CARD_DATA", card.toBundle());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (savedInstanceState != null) return;
        int type = getIntent().getIntExtra(EXTRA_SHOWS_TYPE, 1);
        Bundle args = new Bundle();
        String fragmentClass;
        Object card = ConversionHelper.objectFromBundle(getIntent().getBundleExtra("CARD_DATA"));
        if (type == TYPE_SERIES_SEASONS && card instanceof NewsFeedItem && ((NewsFeedItem) card).getContent() != null) {
            NewsFeedItem series = (NewsFeedItem) card;
            fragmentClass = SEASON_FRAGMENT;
            args.putLong("id", series.getContent().getId());
            args.putString("series_title", series.getContent().getTitle());
            setTitle(series.getDisplayTitle(this));
        } else {
            fragmentClass = SHOWS_FRAGMENT;
            args.putInt(EXTRA_SHOWS_TYPE, type);
        }
        try {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClass);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        } catch (Fragment.InstantiationException e) {
            showMsgServerError(getString(R.string.warning_screen_not_available), true);
        }
    }

    /** Where the user is, when known. */
    public Location getLocationObject() {
        return AppDelegate.getInstance().getCurrentLocation();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (current instanceof HandleBackPress && ((HandleBackPress) current).onBackPressed()) return;
        super.onBackPressed();
    }
}
