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


    // ---------------------------------------------------------------- splash: sign-in and registration

    private static ObvoMexClient client() {
        return AppSession.getInstance().getObvoMexClient();
    }

    /** Only invited members may join the community. */
    public static boolean isPrivateCommunity() {
        return client() != null && client().isPrivate_community();
    }

    /** The session user is a guest (or there is none). */
    public static boolean isGuestUser() {
        MainUser user = AppSession.getInstance().getMainUser();
        return user == null || user.isGuest();
    }

    public static boolean isStrongPasswordActive() {
        return client() != null && client().isStrong_password_enabled();
    }

    /** A new account must confirm its email before it is verified. */
    public static boolean isVerifyEmailEnable() {
        return client() != null && client().isVerify_email_enabled();
    }

    public static boolean isFirstNameAndLastNameRequired() {
        return client() != null && client().isFirst_last_name_required();
    }

    public static boolean isUserLocationEnable() {
        return client() != null && client().isUser_location_enabled();
    }

    public static boolean isUserLocationMandatory() {
        return isUserLocationEnable() && client().isUser_location_mandatory();
    }

    public static boolean isUserDOBEnable() {
        return client() != null && client().isUser_dob_enabled();
    }

    public static boolean isUserDOBMandatory() {
        return isUserDOBEnable() && client().isUser_dob_mandatory();
    }

    public static boolean isUserGenderEnable() {
        return client() != null && client().isUser_gender_enabled();
    }

    public static boolean isUserGenederMandatory() {
        return isUserGenderEnable() && client().isUser_gender_mandatory();
    }

    /** Registration asks before going on with optional fields left blank. */
    public static boolean isShowMessage() {
        return client() != null && client().isShow_non_mandatory_fields_message();
    }

    /**
     * Which shown but optional fields are blank: [location, birthdate, gender]. For example a blank
     * optional location with the other two filled (or hidden, or mandatory) gives [true, false, false].
     */
    public static boolean[] isShowMessageForNonMandatoryFields(String location, String birthdate, String gender) {
        return new boolean[]{
                isUserLocationEnable() && !isUserLocationMandatory() && StringUtils.isBlank(location),
                isUserDOBEnable() && !isUserDOBMandatory() && StringUtils.isBlank(birthdate),
                isUserGenderEnable() && !isUserGenederMandatory() && StringUtils.isBlank(gender)};
    }

    public static int getNoOfBlankFields(boolean[] emptyFields) {
        int count = 0;
        if (emptyFields != null) {
            for (boolean empty : emptyFields) if (empty) count++;
        }
        return count;
    }

    /** "You left ... blank" naming the blank optional fields, e.g. "You did not enter your city and birthdate. Continue without them?". */
    public static String getErrorMessageForNonMandatoryFields(Context context, boolean[] emptyFields) {
        int[] names = {R.string.field_name_location, R.string.field_name_birthdate, R.string.field_name_gender};
        java.util.List<String> blank = new java.util.ArrayList<>();
        for (int i = 0; i < names.length && emptyFields != null && i < emptyFields.length; i++) {
            if (emptyFields[i]) blank.add(context.getString(names[i]));
        }
        String fields;
        if (blank.size() <= 1) {
            fields = blank.isEmpty() ? "" : blank.get(0);
        } else {
            fields = android.text.TextUtils.join(", ", blank.subList(0, blank.size() - 1)) + " " + context.getString(R.string.text_and) + " " + blank.get(blank.size() - 1);
        }
        return context.getString(R.string.warning_msg_non_mandatory_fields_blank, fields);
    }

    /** The text followed by a raised "*", the mark of a required field. */
    public static CharSequence appendSuperScript(String text) {
        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder(text == null ? "" : text);
        int start = builder.length();
        builder.append("*");
        builder.setSpan(new android.text.style.SuperscriptSpan(), start, builder.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new android.text.style.RelativeSizeSpan(0.7f), start, builder.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /** The server's name ("male", "female", "other") of a gender shown in the app's language. */
    public static String getGenderName(Context context, String localizedGender) {
        if (StringUtils.isBlank(localizedGender)) return localizedGender;
        String[] labels = context.getResources().getStringArray(R.array.gender_labels);
        String[] values = context.getResources().getStringArray(R.array.gender_values);
        for (int i = 0; i < labels.length && i < values.length; i++) {
            if (labels[i].equalsIgnoreCase(localizedGender.trim()) || values[i].equalsIgnoreCase(localizedGender.trim())) return values[i];
        }
        return localizedGender.trim().toLowerCase(java.util.Locale.US);
    }

    /** The user's gender as shown in the app's language. */
    public static String getLocalizedGenderName(Context context, MainUser user) {
        String gender = user == null ? null : user.getGender();
        if (StringUtils.isBlank(gender)) return gender;
        String[] labels = context.getResources().getStringArray(R.array.gender_labels);
        String[] values = context.getResources().getStringArray(R.array.gender_values);
        for (int i = 0; i < labels.length && i < values.length; i++) {
            if (values[i].equalsIgnoreCase(gender)) return labels[i];
        }
        return gender;
    }

    public static java.util.TimeZone getTimeZone() {
        return java.util.TimeZone.getDefault();
    }

    /** The community's support addresses (the app's own when the client names none). */
    public static java.util.List<String> getSupporterEmails() {
        if (client() != null && client().getSupporter_emails() != null && !client().getSupporter_emails().isEmpty()) {
            return client().getSupporter_emails();
        }
        return java.util.Collections.singletonList(com.obvomex.ObvoMex.AppDelegate.getAppContext().getString(R.string.support_email));
    }

    public static String getSupporterEmailsSeperatedbyComma(java.util.List<String> emails) {
        return emails == null ? "" : android.text.TextUtils.join(", ", emails);
    }

    /**
     * Opens a link or a page's own text. A web address opens in the device's browser, unless
     * openInApp; anything else (HTML or plain text, isLink false) is shown in the app's web page
     * screen, titled by the extras' "extra_page_title".
     */
    public static void openUrl(Context context, String urlOrContent, boolean openInApp, boolean isLink, Bundle extras) {
        if (context == null || StringUtils.isBlank(urlOrContent)) return;
        String text = urlOrContent.trim();
        boolean webAddress = text.startsWith("http://") || text.startsWith("https://");
        android.content.Intent intent;
        if (webAddress && !openInApp) {
            intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(text));
        } else {
            intent = new android.content.Intent(context, com.obvomex.ObvoMex.ui.activity.WebPageActivity.class);
            if (extras != null) intent.putExtras(extras);
            intent.putExtra(webAddress ? com.obvomex.ObvoMex.ui.fragment.WebViewFragment.EXTRA_URL
                    : com.obvomex.ObvoMex.ui.fragment.WebViewFragment.EXTRA_HTML, text);
        }
        if (!(context instanceof android.app.Activity)) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            com.obvomex.ObvoMex.utils.logs.AndroidLogger.logException("no app opens " + text);
        }
    }

    /**
     * The screen's header bar, shown: the action bar's toolbar (null when the screen has no bar).
     */
    public static androidx.appcompat.widget.Toolbar addToolBar(androidx.appcompat.app.AppCompatActivity activity) {
        if (activity == null || activity.getSupportActionBar() == null) return null;
        activity.getSupportActionBar().show();
        View bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        return bar instanceof androidx.appcompat.widget.Toolbar ? (androidx.appcompat.widget.Toolbar) bar : null;
    }

    /** Takes the header bar off the screen (the splash is full screen). */
    public static void removeToolBar(androidx.appcompat.app.AppCompatActivity activity) {
        if (activity != null && activity.getSupportActionBar() != null) activity.getSupportActionBar().hide();
    }

    /** The screen's header bar in the community's header colour. */
    public static void changeHeaderBackgroundFromApi(androidx.appcompat.app.AppCompatActivity activity) {
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(getHeaderBarColor(activity)));
        }
    }

    /** A header view's text in the header's text colour (views that are not text are left alone). */
    public static void setTextColorOnToggle(Context context, View view) {
        if (view instanceof TextView) setTextColorOnToggle(context, (TextView) view);
        else if (view instanceof ImageView) changeHeaderImageViewTintColor(context, (ImageView) view);
    }

    public static int getActionBarTitleTextColor(Context context) {
        return getHeaderFontIconColor(context);
    }

    /** A shape or colour drawable filled with the primary colour. */
    public static void changeDrawableSolidColor(Context context, Drawable drawable) {
        if (drawable == null) return;
        Drawable target = drawable.mutate();
        if (target instanceof android.graphics.drawable.GradientDrawable) {
            ((android.graphics.drawable.GradientDrawable) target).setColor(getObvomexPrimaryColorCms(context));
        } else if (target instanceof android.graphics.drawable.ColorDrawable) {
            ((android.graphics.drawable.ColorDrawable) target).setColor(getObvomexPrimaryColorCms(context));
        } else {
            target.setColorFilter(getObvomexPrimaryColorCms(context), PorterDuff.Mode.SRC_IN);
        }
    }

    public static void setUnderline(TextView textView) {
        if (textView != null) textView.setPaintFlags(textView.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
    }

    public static int dpToPx(Context context, int dp) {
        return getPxFromDip(context, dp);
    }

    public static boolean isNetworkAvailable(Context context) {
        return context != null && NetworkUtil.getConnectivityStatusString(context) != NetworkUtil.TYPE_NOT_CONNECTED;
    }

    /** Forgets the web views' cookies, so a sign-in page starts signed out. */
    public static void clearCookies(Context context) {
        android.webkit.CookieManager cookies = android.webkit.CookieManager.getInstance();
        cookies.removeAllCookies(null);
        cookies.flush();
    }
}
