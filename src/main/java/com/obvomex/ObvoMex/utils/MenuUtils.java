package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;

/**
 * Menu items with a count badge (activity, direct messages, cart).
 */
public class MenuUtils {

    /**
     * Gives the item a badge view (in place of any other action view): its icon, a hidden count,
     * a click that selects the item.
     */
    public static void setBadgeView(final Activity activity, final MenuItem item) {
        if (item == null || activity == null) return;
        if (item.getActionView() == null || item.getActionView().findViewById(R.id.menu_badge_icon) == null) {
            item.setActionView(R.layout.menu_badge_item);
        }
        View view = item.getActionView();
        ((ImageView) view.findViewById(R.id.menu_badge_icon)).setImageDrawable(item.getIcon());
        view.setOnClickListener(v -> activity.onOptionsItemSelected(item));
    }

    public static void setDMBadgeView(Activity activity, MenuItem item) {
        setBadgeView(activity, item);
    }

    public static void setCartBadgeView(Activity activity, MenuItem item) {
        setBadgeView(activity, item);
    }

    /** Shows the count on the item's badge, or hides the badge for zero. */
    public static void setNotificationCount(MenuItem item, int count) {
        if (item == null || item.getActionView() == null) return;
        TextView badge = item.getActionView().findViewById(R.id.menu_badge_count);
        if (badge == null) return;
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public static void setVisibilityOfDmBadge(MenuItem item, int unreadConversations) {
        setNotificationCount(item, unreadConversations);
    }

    /** The cart badge counts the items in the signed-in user's cart. */
    public static void setVisibilityOfCartBadge(MenuItem item) {
        MainUser user = AppSession.getInstance().getMainUser();
        setNotificationCount(item, user == null ? 0 : user.getCart_count());
    }
}
