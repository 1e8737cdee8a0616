package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.SegueBuilder;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.PurchaseCoinsFragment;
import com.obvomex.ObvoMex.ui.fragment.people.FollowersFragment;
import com.obvomex.ObvoMex.ui.fragment.people.FriendsFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * The signed-in user's profile screen. Started with the action ACTION_SHOW_PURCHASE_COIN (from the
 * "not enough coins" prompts) it opens on the coin shop; the profile's coins row asks for the
 * same screen with app action 118.
 */
public class ProfileActivity extends BaseActivity implements AppNavigator {
    public static final String ACTION_SHOW_PURCHASE_COIN = "show_purchase_coin";
    public static final int ACTION_PURCHASE_COINS = 118;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ActionBarUtils.makeActionBarThemeColored(this);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        if (savedInstanceState == null && ACTION_SHOW_PURCHASE_COIN.equals(getIntent().getAction())) {
            segue(PurchaseCoinsFragment.class).segueTo();
        }
    }

    private SegueBuilder segue(Class<? extends Fragment> fragmentClass) {
        return new SegueBuilder(getSupportFragmentManager(), R.id.fragmentContainerLayout, fragmentClass);
    }

    @Override
    public void onShowAppAction(int action, Object data) {
        if (action == ACTION_PURCHASE_COINS) {
            segue(PurchaseCoinsFragment.class).addToBackStack().segueTo();
        } else if (action == ACTION_FOLLOWERS || action == ACTION_FOLLOWING) {
            // the user whose followers (119) or followed users (120) are listed
            Bundle args = data instanceof Bundle ? (Bundle) data : new Bundle();
            segue(action == ACTION_FOLLOWERS ? FollowersFragment.class : FriendsFragment.class)
                    .withArgs(args).addToBackStack().segueTo();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // profile
    /** The user to show (GuestUser.toBundle()); absent for the signed-in user's own profile. */
    public static final String EXTRA_USER = "profile_user";
    /** The username of the user to show (the key ProfileFragment reads, ProfileFragment.USERNAME). */
    public static final String EXTRA_USERNAME = "username";
    public static final int ACTION_FOLLOWERS = 119;
    public static final int ACTION_FOLLOWING = 120;
}
