package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.SegueBuilder;
import com.obvomex.ObvoMex.ui.digitalReceipt.activity.PurchaseHistoryActivity;
import com.obvomex.ObvoMex.ui.fragment.AppNavigator;
import com.obvomex.ObvoMex.ui.fragment.DigitalIdFragment;
import com.obvomex.ObvoMex.ui.fragment.GiftDetailsFragment;
import com.obvomex.ObvoMex.ui.fragment.ProfileEditFragment;
import com.obvomex.ObvoMex.ui.fragment.ProfileFragment;
import com.obvomex.ObvoMex.ui.fragment.PurchaseCoinsFragment;
import com.obvomex.ObvoMex.ui.fragment.people.FollowersFragment;
import com.obvomex.ObvoMex.ui.fragment.people.FriendsFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * A user's profile (ProfileFragment): the signed-in user's own when the intent names no user,
 * else the user of the EXTRA_USER bundle or the one EXTRA_USERNAME names. Started with the action
 * ACTION_SHOW_PURCHASE_COIN (from the "not enough coins" prompts) it opens on the coin shop
 * instead, with ACTION_SHOW_GIFT_DETAILS (a gift notification) on the gift's details. The
 * profile's actions open here, on the back stack: 115 the profile editor, 118 the coin shop, 119
 * the user's followers, 120 the users they follow, 128 the member's digital ID; 127 (my
 * subscription) opens the purchase history at its subscriptions.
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
        if (savedInstanceState != null) return;
        if (ACTION_SHOW_PURCHASE_COIN.equals(getIntent().getAction())) {
            segue(PurchaseCoinsFragment.class).segueTo();
            return;
        }
        if (ACTION_SHOW_GIFT_DETAILS.equals(getIntent().getAction())) {
            segue(GiftDetailsFragment.class).withArgs(getIntent().getExtras()).segueTo();
            return;
        }
        // the user of the EXTRA_USER bundle, or the one EXTRA_USERNAME names, else the own profile
        Bundle args = getIntent().getBundleExtra(EXTRA_USER);
        args = args == null ? new Bundle() : new Bundle(args);
        String username = getIntent().getStringExtra(EXTRA_USERNAME);
        if (username != null) args.putString(ProfileFragment.USERNAME, username);
        segue(ProfileFragment.class).withArgs(args).segueTo();
    }

    private SegueBuilder segue(Class<? extends Fragment> fragmentClass) {
        return new SegueBuilder(getSupportFragmentManager(), R.id.fragmentContainerLayout, fragmentClass);
    }

    @Override
    public void onShowAppAction(int action, Object data) {
        if (action == ACTION_EDIT_PROFILE) {
            segue(ProfileEditFragment.class).withArgs(data instanceof Bundle ? (Bundle) data : new Bundle())
                    .addToBackStack().segueTo();
        } else if (action == ACTION_PURCHASE_COINS) {
            segue(PurchaseCoinsFragment.class).addToBackStack().segueTo();
        } else if (action == ACTION_FOLLOWERS || action == ACTION_FOLLOWING) {
            // the user whose followers (119) or followed users (120) are listed
            Bundle args = data instanceof Bundle ? (Bundle) data : new Bundle();
            segue(action == ACTION_FOLLOWERS ? FollowersFragment.class : FriendsFragment.class)
                    .withArgs(args).addToBackStack().segueTo();
        } else if (action == ACTION_MY_SUBSCRIPTION) {
            // the subscriptions the user bought, with their renewal and refund
            startActivity(new Intent(this, PurchaseHistoryActivity.class)
                    .putExtra(PurchaseHistoryActivity.EXTRA_TAB, PurchaseHistoryActivity.TAB_SUBSCRIPTIONS));
        } else if (action == ACTION_DIGITAL_ID) {
            segue(DigitalIdFragment.class).withArgs(data instanceof Bundle ? (Bundle) data : new Bundle())
                    .addToBackStack().segueTo();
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
    public static final String EXTRA_USERNAME = ProfileFragment.USERNAME;
    public static final int ACTION_EDIT_PROFILE = 115;
    public static final int ACTION_FOLLOWERS = 119;
    public static final int ACTION_FOLLOWING = 120;
    public static final int ACTION_MY_SUBSCRIPTION = 127;
    public static final int ACTION_DIGITAL_ID = 128;
    /** A received gift's details (GiftDetailsFragment), from a gift notification. */
    public static final String ACTION_SHOW_GIFT_DETAILS = "show_gift_details";
}
