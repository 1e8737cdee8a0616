package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Session;
import com.obvomex.ObvoMex.api.model.response.MainUser;

import java.util.Date;

/**
 * Helpers used across the screens.
 */
public class AppUtils {

    /**
     * A meta-data value of the manifest's application element, or null.
     */
    public static String getMetadata(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }

    /**
     * Opens an analytics session for the saved user (or none).
     */
    public static void startTassSession(Context context) {
        startTassSession(AppSession.getInstance().getMainUser());
    }

    public static void startTassSession(MainUser mainUser) {
        Date start = Session.getInstance().getStartTime();
        String now = ConversionHelper.formatAffinityDate(new Date());
        TammAnalyticsManager.callNewTammAnalyticsSession(TammAnalyticsManager.ENTITY_SESSION, TammAnalyticsManager.ENTITY_NAME_SESSION,
                start == null ? now : ConversionHelper.formatAffinityDate(start), now, mainUser);
    }

    // ---------------------------------------------------------------- theme colours

    /**
     * The community's primary colour from its client settings, else the app's own.
     */
    public static int getObvomexPrimaryColorCms(Context context) {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return parseColor(client == null ? null : client.getAppThemeColor(), ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /** The header bar's colour: the client's feed header colour, else the primary colour. */
    public static int getHeaderBarColor(Context context) {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return parseColor(client == null ? null : client.getMain_feed_header_theme_color(), getObvomexPrimaryColorCms(context));
    }

    /** The colour of text and icons on the header bar: the client's, else white. */
    public static int getHeaderFontIconColor(Context context) {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return parseColor(client == null ? null : client.getHeader_font_icon_color(), Color.WHITE);
    }

    static int parseColor(String color, int fallback) {
        if (StringUtils.isBlank(color)) return fallback;
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public static void changeMenuItemColor(Context context, Drawable icon) {
        if (icon != null) icon.mutate().setColorFilter(getHeaderFontIconColor(context), PorterDuff.Mode.SRC_IN);
    }

    public static void changeImageViewTintColor(Context context, ImageView imageView) {
        changeImageViewTintColor(context, imageView, getObvomexPrimaryColorCms(context));
    }

    public static void changeImageViewTintColor(Context context, ImageView imageView, int color) {
        if (imageView != null) imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void changeHeaderImageViewTintColor(Context context, ImageView imageView) {
        changeImageViewTintColor(context, imageView, getHeaderFontIconColor(context));
    }

    public static void changeHeaderBackgroundFromApi(Context context, View header) {
        if (header != null) header.setBackgroundColor(getHeaderBarColor(context));
    }

    public static void setTextColorOnToggle(Context context, TextView textView) {
        if (textView != null) textView.setTextColor(getHeaderFontIconColor(context));
    }

    public static void changeIndeterminateProgressColor(Context context, ProgressBar progressBar) {
        if (progressBar != null && progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().mutate().setColorFilter(getObvomexPrimaryColorCms(context), PorterDuff.Mode.SRC_IN);
        }
    }

    /** Colours the progress bar with the given id under root. */
    public static void setProgressColor(Context context, View root, int progressBarId) {
        View view = root == null ? null : root.findViewById(progressBarId);
        if (view instanceof ProgressBar) changeIndeterminateProgressColor(context, (ProgressBar) view);
    }

    /** Checked state in the first colour, the rest in the second. */
    public static ColorStateList getColorStateListCms(int checkedColor, int uncheckedColor) {
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{checkedColor, uncheckedColor});
    }

    public static void changeEditTextCursor(Context context, EditText editText) {
        if (editText != null && editText.getTextCursorDrawable() != null) {
            editText.getTextCursorDrawable().mutate().setColorFilter(getObvomexPrimaryColorCms(context), PorterDuff.Mode.SRC_IN);
        }
    }

    public static int getPxFromDip(Context context, int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
    }

    // feed: groups and drawables

    /** Whether the community uses groups at all (client settings). */
    public static boolean isGroupActive() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return client != null && client.isGroups_enabled();
    }

    /** The drawable (a shape with a stroke) with its stroke in the primary colour. */
    public static Drawable changeDrawableStrokColor(Context context, Drawable drawable) {
        if (drawable instanceof android.graphics.drawable.GradientDrawable) {
            drawable = drawable.mutate();
            ((android.graphics.drawable.GradientDrawable) drawable).setStroke(getPxFromDip(context, 1), getObvomexPrimaryColorCms(context));
        }
        return drawable;
    }

    // merch: prices, sizes and the mark of a required field
    /** The community's primary colour as "#RRGGBB", for CSS. */
    public static String getObvomexPrimaryColorCmsString(Context context) {
        return String.format("#%06X", 0xFFFFFF & getObvomexPrimaryColorCms(context));
    }

    /** A price in dollars: 9.5 gives "$9.50". */
    public static String formatPrice(float price) {
        return String.format(java.util.Locale.US, "$%.2f", price);
    }

    /** An amount without the currency sign, with thousands grouped: 1500 gives "1,500". */
    public static String formatPriceWithOutCurrency(float amount) {
        if (amount == (long) amount) return String.format(java.util.Locale.US, "%,d", (long) amount);
        return String.format(java.util.Locale.US, "%,.2f", amount);
    }

    public static int dpToPx(Context context, int dp) {
        return getPxFromDip(context, dp);
    }

    /** Density pixels as pixels, e.g. a top margin. */
    public static float convertDpToPixelTop(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The label of a field that must be filled: the text with a raised "*" after it. */
    public static CharSequence appendSuperScript(String text) {
        android.text.SpannableString marked = new android.text.SpannableString(text + "*");
        int star = text.length();
        marked.setSpan(new android.text.style.SuperscriptSpan(), star, star + 1, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        marked.setSpan(new android.text.style.RelativeSizeSpan(0.7f), star, star + 1, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return marked;
    }
}
