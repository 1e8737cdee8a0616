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

    // purchase: store products, prices, purchase analytics details, links and subscription settings
    /**
     * Set when a purchase page was opened in the browser; the VIP screens ask the server for the
     * user's VIP state when they come back.
     */
    public static boolean isAlternateBrowserClosed;

    /** The community's primary colour as "#RRGGBB", for CSS. */
    public static String getObvomexPrimaryColorCmsString(Context context) {
        return String.format("#%06X", 0xFFFFFF & getObvomexPrimaryColorCms(context));
    }

    /** The colour of the header title: the header's text colour. */
    public static int getTitleTextColor(Context context) {
        return getHeaderFontIconColor(context);
    }

    /** Colours the status bar like the header. */
    public static void changeStatusBarStuff(android.app.Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setStatusBarColor(getHeaderBarColor(activity));
        }
    }

    /**
     * The store's product details as the app's CustomSku (product id, type "inapp"/"subs", price
     * text and micros, currency), in the same order.
     */
    public static java.util.ArrayList<com.obvomex.ObvoMex.billing.CustomSku> getCustomSkuFromSkuDetails(java.util.List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
        java.util.ArrayList<com.obvomex.ObvoMex.billing.CustomSku> skus = new java.util.ArrayList<>();
        if (skuDetailsList == null) return skus;
        for (com.android.billingclient.api.SkuDetails details : skuDetailsList) {
            skus.add(new com.obvomex.ObvoMex.billing.CustomSku(details.getTitle(), details.getDescription(), details.getSku(),
                    details.getPrice(), details.getType(), details.getSku(), details.getPriceCurrencyCode(),
                    details.getPriceAmountMicros(), 0, null));
        }
        return skus;
    }

    /** The sku with that product id in the list, or null. */
    public static com.obvomex.ObvoMex.billing.CustomSku mGetselectedSku(String productId, java.util.List<com.obvomex.ObvoMex.billing.CustomSku> skus) {
        if (productId == null || skus == null) return null;
        for (com.obvomex.ObvoMex.billing.CustomSku sku : skus) {
            if (productId.equals(sku.getSku())) return sku;
        }
        return null;
    }

    /** A price in dollars: 9.5 gives "$9.50". */
    public static String formatPrice(float price) {
        return String.format(java.util.Locale.US, "$%.2f", price);
    }

    /** The day a subscription ends, as "MMM d, yyyy" (e.g. "Mar 5, 2026"). */
    public static String getExpiryDate(long timeMillis) {
        return new java.text.SimpleDateFormat("MMM d, yyyy", java.util.Locale.US).format(new Date(timeMillis));
    }

    /** The day of a server date (ISO-8601), as getExpiryDate(long) writes it; unreadable dates as given. */
    public static String getExpiryDate(String serverDate) {
        Date date = ConversionHelper.parseAffinityDate(serverDate);
        return date == null ? serverDate : getExpiryDate(date.getTime());
    }

    /** The charge of a purchase for the analytics: amount, currency, payment mode and order id. */
    public static java.util.HashMap<String, Object> getChargedDetail(double amount, String currency, String paymentMode, String orderId) {
        java.util.HashMap<String, Object> charge = new java.util.HashMap<>();
        charge.put("Amount", amount);
        charge.put("Currency", currency);
        charge.put("Payment Mode", paymentMode);
        charge.put("Charged ID", orderId);
        return charge;
    }

    /** One bought item for the analytics: its category, name, quantity and (for subscriptions) expiry. */
    public static java.util.HashMap<String, Object> getItemDetail(String category, String name, int quantity, String expiryDate) {
        java.util.HashMap<String, Object> item = new java.util.HashMap<>();
        item.put("Category", category);
        if (name != null) item.put("Name", name);
        item.put("Quantity", quantity);
        if (expiryDate != null) item.put("Expiry Date", expiryDate);
        return item;
    }

    /**
     * Opens a link with the app that handles it (the browser, or the mail app for mailto:). This
     * build has no in-app web page screen, so inApp, showHeader and title change nothing; when no
     * app handles the link, its text is shown.
     */
    public static void openUrl(Context context, String url, boolean inApp, boolean showHeader, Object title) {
        if (context == null || StringUtils.isBlank(url)) return;
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url.trim()));
        if (!(context instanceof android.app.Activity)) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            android.widget.Toast.makeText(context, url, android.widget.Toast.LENGTH_LONG).show();
        }
    }

    public static void openUrl(Context context, boolean inApp, String url, boolean embed, boolean showHeader, Object title) {
        openUrl(context, url, inApp || embed, showHeader, title);
    }

    /** The community sells packages (the new subscription flow) rather than the single VIP subscription. */
    public static boolean isNewSubscriptionEnable() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return client != null && client.isNew_subscription_enabled();
    }

    public static com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting getAapSetting() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return client == null ? null : client.getAap_setting();
    }

    /** Colours the progress bar with the given id on the screen. */
    public static void setProgressColor(Context context, android.app.Activity activity, int progressBarId) {
        View view = activity == null ? null : activity.findViewById(progressBarId);
        if (view instanceof ProgressBar) changeIndeterminateProgressColor(context, (ProgressBar) view);
    }

    // ---------------------------------------------------------------- forum

    private static ObvoMexClient forumClient() {
        return AppSession.getInstance().getObvoMexClient();
    }

    /** Names are shown as first and last name rather than as the username. */
    public static boolean isFirstNameAndLastNameRequired() {
        return forumClient() != null && forumClient().isFirst_last_name_required();
    }

    /** Comments can be answered, the replies shown under them. */
    public static boolean isNestedCommentsEnabled() {
        return forumClient() != null && forumClient().isNested_comments_enabled();
    }

    /** Only VIP members may open other users' profiles. */
    public static boolean isAccessToUserProfileToVip() {
        return forumClient() != null && forumClient().isAccess_user_profile_to_vip();
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The text with each coded mention ("@[tom|Tom Berger]") shown as "@tom". */
    public static String removeMentionTags(String text) {
        if (text == null) return null;
        return com.obvomex.ObvoMex.ui.widget.socialview.MentionTextView.MENTION_PATTERN.matcher(text).replaceAll("@$1");
    }

    public static void hideFromMenu(int itemId, android.widget.PopupMenu popup) {
        android.view.MenuItem item = popup.getMenu().findItem(itemId);
        if (item != null) item.setVisible(false);
    }

    public static void showFromMenu(int itemId, android.widget.PopupMenu popup) {
        android.view.MenuItem item = popup.getMenu().findItem(itemId);
        if (item != null) item.setVisible(true);
    }

    /** Colours the progress bar with the given id in the dialog. */
    public static void setProgressColor(Context context, android.app.Dialog dialog, int progressBarId) {
        View view = dialog == null ? null : dialog.findViewById(progressBarId);
        if (view instanceof ProgressBar) changeIndeterminateProgressColor(context, (ProgressBar) view);
    }

    // profile: user fields the community asks for, people rows and profile header helpers
    private static ObvoMexClient.RegistrationControls registrationControls() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return client == null ? new ObvoMexClient.RegistrationControls() : client.getRegistration_controls();
    }

    public static boolean isUserLocationEnable() {
        return registrationControls().isUser_location_enable();
    }

    public static boolean isUserLocationMandatory() {
        return registrationControls().isUser_location_enable() && registrationControls().isUser_location_mandatory();
    }

    public static boolean isUserDOBEnable() {
        return registrationControls().isUser_dob_enable();
    }

    public static boolean isUserDOBMandatory() {
        return registrationControls().isUser_dob_enable() && registrationControls().isUser_dob_mandatory();
    }

    public static boolean isUserGenderEnable() {
        return registrationControls().isUser_gender_enable();
    }

    public static boolean isUserGenederMandatory() {
        return registrationControls().isUser_gender_enable() && registrationControls().isUser_gender_mandatory();
    }

    /**
     * Passwords need 8 characters with upper- and lower-case letters, a digit and a symbol.
     */
    public static boolean isStrongPasswordActive() {
        return registrationControls().isStrong_password();
    }

    /**
     * A changed email address must be confirmed from a mail before it counts.
     */
    public static boolean isVerifyEmailEnable() {
        return registrationControls().isVerify_email();
    }

    public static boolean isDMEnable() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return client != null && client.isDm_enabled();
    }

    /**
     * The direct-messages item shows when the community has direct messages and the user is
     * signed up (not a guest).
     */
    public static void setVisibilityOfDMIcon(android.view.MenuItem menuItem) {
        if (menuItem == null) return;
        MainUser user = AppSession.getInstance().getMainUser();
        menuItem.setVisible(isDMEnable() && user != null && !user.isGuest());
    }

    public static java.util.TimeZone getTimeZone() {
        return java.util.TimeZone.getDefault();
    }

    /**
     * A required field's label: the text with a raised "*".
     */
    public static CharSequence appendSuperScript(String text) {
        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder(text == null ? "" : text);
        int start = builder.length();
        builder.append("*");
        builder.setSpan(new android.text.style.SuperscriptSpan(), start, builder.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new android.text.style.RelativeSizeSpan(0.7f), start, builder.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The gender value the server keeps ("male", "female", "other") for a gender as the form
     * shows it in the app's language; "" for none.
     */
    public static String getGenderName(Context context, String localizedGender) {
        if (StringUtils.isBlank(localizedGender)) return "";
        String[] labels = context.getResources().getStringArray(R.array.gender_labels);
        String[] values = context.getResources().getStringArray(R.array.gender_values);
        for (int i = 0; i < labels.length && i < values.length; i++) {
            if (labels[i].equalsIgnoreCase(localizedGender.trim()) || values[i].equalsIgnoreCase(localizedGender.trim())) return values[i];
        }
        return localizedGender.trim().toLowerCase(java.util.Locale.US);
    }

    /**
     * The user's gender as the form shows it in the app's language, or null for none.
     */
    public static String getLocalizedGenderName(Context context, com.obvomex.ObvoMex.api.model.response.GuestUser user) {
        if (user == null || StringUtils.isBlank(user.getGender())) return null;
        String[] labels = context.getResources().getStringArray(R.array.gender_labels);
        String[] values = context.getResources().getStringArray(R.array.gender_values);
        for (int i = 0; i < labels.length && i < values.length; i++) {
            if (values[i].equalsIgnoreCase(user.getGender().trim())) return labels[i];
        }
        return user.getGender();
    }

    /**
     * The text of a supporter level: the community's name for it, else the level with a capital.
     */
    public static String getSupporterLevelDisplay(String level, String displayLevel) {
        if (!StringUtils.isBlank(displayLevel)) return displayLevel;
        return StringUtils.capitalizeFirstLetter(level);
    }

    /**
     * The verified badge in front of a name: the community's icon when it has one, else the
     * app's.
     */
    public static void setVerifiedDrawable(Context context, String iconUrl, ImageView imageView) {
        if (imageView == null) return;
        if (StringUtils.isBlank(iconUrl)) {
            imageView.setImageResource(R.drawable.ic_verified);
        } else {
            ImageHelper.displayDefaultImage(iconUrl, imageView);
        }
    }

    /**
     * The verified badge after a name's text (its right-hand drawable).
     */
    public static void setVerifiedDrawable(Context context, String iconUrl, final TextView textView) {
        if (textView == null) return;
        Drawable badge = ContextCompat.getDrawable(context, R.drawable.ic_verified);
        int size = Math.round(textView.getTextSize());
        if (badge != null) badge.setBounds(0, 0, size, size);
        textView.setCompoundDrawables(null, null, badge, null);
        textView.setCompoundDrawablePadding(getPxFromDip(context, 4));
        if (!StringUtils.isBlank(iconUrl)) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(iconUrl,
                    new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap bitmap) {
                            if (bitmap == null) return;
                            Drawable icon = new android.graphics.drawable.BitmapDrawable(textView.getResources(), bitmap);
                            icon.setBounds(0, 0, size, size);
                            textView.setCompoundDrawables(null, null, icon, null);
                        }
                    });
        }
    }

    public static Drawable changeDrawableColor(Drawable drawable, int color) {
        if (drawable == null) return null;
        if (drawable instanceof android.graphics.drawable.GradientDrawable) {
            ((android.graphics.drawable.GradientDrawable) drawable.mutate()).setColor(color);
        } else {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    /**
     * A shape's fill in the primary colour.
     */
    public static void changeDrawableSolidColor(Context context, Drawable drawable) {
        changeDrawableColor(drawable, getObvomexPrimaryColorCms(context));
    }

    public static void changeMenuItemColor(Drawable icon, int color) {
        if (icon != null) icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Tells the analytics which screen the user looked at.
     */
    public static void attachAmplitudeAnalyticsViewedScreen(String screenName) {
        try {
            com.amplitude.api.Amplitude.getInstance().logEvent("Viewed Screen",
                    new org.json.JSONObject().put("Screen Name", screenName));
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // merch: prices and sizes
    /** An amount without the currency sign, with thousands grouped: 1500 gives "1,500". */
    public static String formatPriceWithOutCurrency(float amount) {
        if (amount == (long) amount) return String.format(java.util.Locale.US, "%,d", (long) amount);
        return String.format(java.util.Locale.US, "%,.2f", amount);
    }

    /** Density pixels as pixels, e.g. a top margin. */
    public static float convertDpToPixelTop(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // merch: the checkout's prices
    /** A concert's price without the currency sign, two decimals: 25.0 gives "25.00". */
    public static String getConcertPrice(double price) {
        return String.format(java.util.Locale.US, "%.2f", price);
    }
}
