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

    /** Gives a main screen its layout (header toolbar, drawers, content frame) and returns the toolbar. */
    public static androidx.appcompat.widget.Toolbar addToolBar(androidx.appcompat.app.AppCompatActivity activity) {
        activity.setContentView(R.layout.activity_feed);
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getHeaderBarColor(activity));
        return toolbar;
    }

    // schedule

    /** Tints a text view's compound drawables (left, top, right, bottom) with the colour. */
    public static void setTextViewDrawableColor(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** The drawable filled with the colour: a shape's fill, else a tint; null stays null. */
    public static Drawable changeDrawableColor(Drawable drawable, int color) {
        if (drawable == null) return null;
        if (drawable instanceof android.graphics.drawable.GradientDrawable) {
            ((android.graphics.drawable.GradientDrawable) drawable).setColor(color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    /** A shape drawable's border set to the width (px) and colour; other drawables are returned as they are. */
    public static Drawable changeDrawableStroke(Drawable drawable, int widthPx, int color) {
        if (drawable instanceof android.graphics.drawable.GradientDrawable) {
            ((android.graphics.drawable.GradientDrawable) drawable).setStroke(widthPx, color);
        }
        return drawable;
    }

    /** The colour with its alpha set to the fraction, e.g. 0.5f gives half-transparent. */
    public static int getColorWithAlpha(int color, float ratio) {
        int alpha = Math.round(Color.alpha(color) * ratio);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int dpToPx(Context context, int dp) {
        return getPxFromDip(context, dp);
    }

    /** What the view shows, drawn into a bitmap of its size (1x1 when it is not laid out). */
    public static android.graphics.Bitmap getBitmapFromView(View view) {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /** HTML content wrapped in a page whose text has the given colour ("#RRGGBB"). */
    public static String getWebHtmlContentText(String content, String textColor) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
                + "<style>body{color:" + textColor + ";margin:0;padding:0;} img{max-width:100%;}</style></head><body>"
                + (content == null ? "" : content) + "</body></html>";
    }

    /** An amount in cents as dollars, e.g. 2500 gives "$25.00". */
    public static String formatPrice(int amountInCents) {
        return String.format(java.util.Locale.US, "$%.2f", amountInCents / 100.0);
    }

    /** The community's primary colour as "#RRGGBB", for HTML and CSS. */
    public static String getObvomexPrimaryColorCmsString(Context context) {
        return String.format("#%06X", 0xFFFFFF & getObvomexPrimaryColorCms(context));
    }

    /**
     * Opens a link in the device's browser (inApp asks for the app's own browser screen, which
     * this build does not have yet; stripStyles belongs to that screen). extras, may be null, go
     * with the intent.
     */
    public static void openUrl(Context context, String url, boolean inApp, boolean stripStyles, Bundle extras) {
        if (context == null || StringUtils.isBlank(url)) return;
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url.trim()));
        if (extras != null) intent.putExtras(extras);
        if (!(context instanceof android.app.Activity)) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            com.obvomex.ObvoMex.utils.logs.AndroidLogger.logException("no app opens " + url);
        }
    }
}
