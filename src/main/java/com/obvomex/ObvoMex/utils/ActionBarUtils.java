package com.obvomex.ObvoMex.utils;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shortcuts to a screen's action bar; each does nothing when the screen has none.
 */
public class ActionBarUtils {

    private static ActionBar bar(AppCompatActivity activity) {
        return activity == null ? null : activity.getSupportActionBar();
    }

    public static void setTitle(AppCompatActivity activity, CharSequence title) {
        if (bar(activity) != null) bar(activity).setTitle(title);
    }

    public static void setTitle(AppCompatActivity activity, int titleId) {
        if (bar(activity) != null) bar(activity).setTitle(titleId);
    }

    public static void setDisplayShowTitleEnabled(AppCompatActivity activity, boolean enabled) {
        if (bar(activity) != null) bar(activity).setDisplayShowTitleEnabled(enabled);
    }

    public static void setDisplayShowCustomEnabled(AppCompatActivity activity, boolean enabled) {
        if (bar(activity) != null) bar(activity).setDisplayShowCustomEnabled(enabled);
    }

    public static void setDisplayHomeAsUpEnabled(AppCompatActivity activity, boolean enabled) {
        if (bar(activity) != null) bar(activity).setDisplayHomeAsUpEnabled(enabled);
    }

    public static void setCustomView(AppCompatActivity activity, View view) {
        if (bar(activity) != null) {
            bar(activity).setCustomView(view);
            bar(activity).setDisplayShowCustomEnabled(true);
        }
    }

    public static void setColor(AppCompatActivity activity, int color) {
        if (bar(activity) != null) bar(activity).setBackgroundDrawable(new ColorDrawable(color));
    }

    /** A "#RRGGBB" colour; a blank or unreadable one leaves the bar as it is. */
    public static void setColor(AppCompatActivity activity, String color) {
        if (!StringUtils.isBlank(color)) setColor(activity, AppUtils.parseColor(color, AppUtils.getHeaderBarColor(activity)));
    }

    /** The bar in the community's header colour. */
    public static void makeActionBarThemeColored(AppCompatActivity activity) {
        if (activity != null) setColor(activity, AppUtils.getHeaderBarColor(activity));
    }

    public static void hide(AppCompatActivity activity) {
        if (bar(activity) != null) bar(activity).hide();
    }

    public static void show(AppCompatActivity activity) {
        if (bar(activity) != null) bar(activity).show();
    }

    // music
    /**
     * The title of the screen's custom header (its custom_header_title view), shown or hidden.
     */
    public static void setCustomHeaderTitle(AppCompatActivity activity, String title, boolean showTitle) {
        if (bar(activity) == null || bar(activity).getCustomView() == null) return;
        View titleView = bar(activity).getCustomView().findViewById(com.obvomex.ObvoMex.R.id.custom_header_title);
        if (titleView instanceof android.widget.TextView) {
            ((android.widget.TextView) titleView).setText(title);
            titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
    }

    // splash
    /** Turns the bar's show/hide animation off, so it does not slide at each change. */
    public static void disableShowHideAnimation(AppCompatActivity activity) {
        if (bar(activity) != null) bar(activity).setShowHideAnimationEnabled(false);
    }

    /** Shows or hides the app's logo in the bar. */
    public static void showLogo(AppCompatActivity activity, boolean show) {
        if (bar(activity) != null) bar(activity).setDisplayUseLogoEnabled(show);
    }

    /** The title of the given header toolbar (nothing without one). */
    public static void setCustomHeaderTitle(androidx.appcompat.widget.Toolbar toolbar, String title, boolean showTitle) {
        if (toolbar == null) return;
        toolbar.setTitle(showTitle ? title : null);
    }

    // home
    /**
     * A list background: the colour with the pattern (a picture) tiled over it. A pattern that
     * is not a picture is laid over the colour as it is.
     */
    public static android.graphics.drawable.Drawable getBgPattern(int color, android.graphics.drawable.Drawable pattern) {
        if (pattern instanceof android.graphics.drawable.BitmapDrawable) {
            android.graphics.drawable.BitmapDrawable tiled = new android.graphics.drawable.BitmapDrawable(
                    null, ((android.graphics.drawable.BitmapDrawable) pattern).getBitmap());
            tiled.setTileModeXY(android.graphics.Shader.TileMode.REPEAT, android.graphics.Shader.TileMode.REPEAT);
            pattern = tiled;
        }
        android.graphics.drawable.Drawable colour = new android.graphics.drawable.ColorDrawable(color);
        if (pattern == null) return colour;
        return new android.graphics.drawable.LayerDrawable(new android.graphics.drawable.Drawable[]{colour, pattern});
    }

    /** Lets the bar's home (hamburger or up) button be tapped. */
    public static void setHomeButtonEnabled(AppCompatActivity activity, boolean enabled) {
        if (bar(activity) != null) bar(activity).setHomeButtonEnabled(enabled);
    }

    /** The bar's round icon (the community's feed icon when there is no hamburger menu). */
    public static void setIcon(AppCompatActivity activity, android.graphics.drawable.Drawable icon) {
        if (bar(activity) == null) return;
        bar(activity).setDisplayShowHomeEnabled(true);
        bar(activity).setIcon(icon);
    }
}
