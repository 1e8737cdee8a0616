/*
 * Builds a five-tab pager of history fragments, one per purchase kind, linked to a TabLayout whose
 * indicator uses the app's primary colour. TITLES fixes the tab count and order, and the positions
 * in getItem must match it. The adapter uses BEHAVIOR_SET_USER_VISIBLE_HINT so each fragment
 * learns whether it is the tab on screen. EXTRA_TAB picks the starting tab, on first creation
 * only.
 */
package com.obvomex.ObvoMex.ui.digitalReceipt.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.digitalReceipt.fragment.digitalpurchase.DigitalPurchaseHistoryFragment;
import com.obvomex.ObvoMex.ui.digitalReceipt.fragment.merchandise.MerchandiseHistoryFragment;
import com.obvomex.ObvoMex.ui.digitalReceipt.fragment.shopify.ShopifyMerchandiseFragment;
import com.obvomex.ObvoMex.ui.digitalReceipt.fragment.subscriptions.SubscriptionHistoryFragment;
import com.obvomex.ObvoMex.ui.digitalReceipt.fragment.tickets.TicketHistoryFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The user's purchase history (receipts) in tabs: event entries, subscriptions, digital purchases,
 * merchandise and store orders. The tab shown is the one told it is visible, so only it shows
 * its loading and errors.
 */
public class PurchaseHistoryActivity extends BaseActivity {

    /**
     * The order here is the tab order: index 1 is subscriptions, matching TAB_SUBSCRIPTIONS and
     * case 1 of getItem.
     */
    private static final int[] TITLES = {R.string.tab_tickets, R.string.tab_subscriptions, R.string.tab_digital_purchases,
            R.string.tab_merchandise, R.string.tab_shop_orders};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history);
        ActionBarUtils.setTitle(this, R.string.title_purchase_history);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        ViewPager pager = findViewById(R.id.vp_purchases);
        // A limit equal to the tab count keeps all five fragments alive once created, so switching
        // tabs does not recreate them.
        pager.setOffscreenPageLimit(TITLES.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return TicketHistoryFragment.newInstance();
                    case 1:
                        return SubscriptionHistoryFragment.newInstance();
                    case 2:
                        return DigitalPurchaseHistoryFragment.newInstance();
                    case 3:
                        return MerchandiseHistoryFragment.newInstance();
                    // getCount keeps positions within 0..4, so the default branch serves only
                    // position 4, the store orders tab.
                    default:
                        return ShopifyMerchandiseFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        TabLayout tabs = findViewById(R.id.tab_layout_purchases);
        tabs.setSelectedTabIndicatorColor(AppUtils.getObvomexPrimaryColorCms(this));
        // setupWithViewPager takes the tab labels from getPageTitle and keeps the selected tab and
        // the current page in step.
        tabs.setupWithViewPager(pager);
        // Skipped on restore so the pager keeps the page the user left. The default 0 is the event
        // entries tab.
        if (savedInstanceState == null) pager.setCurrentItem(getIntent().getIntExtra(EXTRA_TAB, 0));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // profile
    /** The tab the screen opens on (its position); the profile's "My subscription" asks for TAB_SUBSCRIPTIONS. */
    public static final String EXTRA_TAB = "purchase_history_tab";
    /**
     * Position of the subscriptions tab in TITLES; reordering TITLES requires changing this as
     * well.
     */
    public static final int TAB_SUBSCRIPTIONS = 1;
}
