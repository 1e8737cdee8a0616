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
        // splash: a screen that has its header already (a toolbar, or the window's action bar, as
        // the sign-in forms' host) keeps it: its toolbar comes back.
        View existing = activity.findViewById(R.id.toolbar);
        if (existing instanceof androidx.appcompat.widget.Toolbar) return (androidx.appcompat.widget.Toolbar) existing;
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().show();
            View bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
            return bar instanceof androidx.appcompat.widget.Toolbar ? (androidx.appcompat.widget.Toolbar) bar : null;
        }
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
    public static java.util.ArrayList<com.obvomex.ObvoMex.billing.CustomSku> getCustomSkuFromSkuDetails(java.util.List<? extends com.android.billingclient.api.SkuDetails> skuDetailsList) {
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
     * Opens a link or a page's own text. A web address opens in the device's browser (a mailto:
     * link in the mail app), unless inApp; a page's own text (HTML) and in-app links show in the
     * app's web page screen (WebPageActivity), titled by title: a CharSequence, or a Bundle of
     * extras with "extra_page_title". When no app handles a link, its text is shown.
     */
    public static void openUrl(Context context, String url, boolean inApp, boolean showHeader, Object title) {
        if (context == null || StringUtils.isBlank(url)) return;
        String text = url.trim();
        boolean webAddress = text.startsWith("http://") || text.startsWith("https://");
        boolean link = webAddress || text.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:[^\\s<>]*$");
        android.content.Intent intent;
        if (link && !(inApp && webAddress)) {
            intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(text));
        } else {
            // splash: the app's own web page screen
            intent = new android.content.Intent(context, com.obvomex.ObvoMex.ui.activity.WebPageActivity.class);
            if (title instanceof Bundle) intent.putExtras((Bundle) title);
            else if (title instanceof CharSequence) intent.putExtra(com.obvomex.ObvoMex.ui.fragment.WebViewFragment.EXTRA_TITLE, title.toString());
            intent.putExtra(webAddress ? com.obvomex.ObvoMex.ui.fragment.WebViewFragment.EXTRA_URL
                    : com.obvomex.ObvoMex.ui.fragment.WebViewFragment.EXTRA_HTML, text);
        }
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
     * Whether messages in this language (a BCP-47 tag) can be translated into the app's language:
     * a language the translator knows, other than the app's own. "und" (unknown) cannot.
     */
    public static boolean isTranslatorForLanguage(String languageCode) {
        if (com.obvomex.ObvoMex.utils.StringUtils.isBlank(languageCode) || "und".equals(languageCode)) return false;
        if (com.google.mlkit.nl.translate.TranslateLanguage.fromLanguageTag(languageCode) == null) return false;
        String own = com.obvomex.ObvoMex.ObvoMexAppDelegate.mDefSysLanguage;
        return own == null || !own.equalsIgnoreCase(languageCode);
    }

    /**
     * Shows text in the view cut to maxLines with a "View more" link, or whole with "View less"
     * once expanded (the state is kept per message in expanded). linkColor ("#RRGGBB", or blank
     * for the app colour) colours the link.
     */
    public static void makeTextViewResizable(final String text, final Context context, final TextView textView,
                                             final java.util.concurrent.atomic.AtomicBoolean expanded, final int maxLines,
                                             String linkColor, Object tag, Object extra) {
        if (text == null || textView == null) return;
        int color;
        try {
            color = com.obvomex.ObvoMex.utils.StringUtils.isBlank(linkColor) ? getObvomexPrimaryColorCms(context) : Color.parseColor(linkColor);
        } catch (IllegalArgumentException e) {
            color = getObvomexPrimaryColorCms(context);
        }
        final int linkTextColor = color;
        String[] lines = text.split("\n", -1);
        boolean tooLong = lines.length > maxLines || text.length() > maxLines * 60;
        if (!tooLong) {
            textView.setText(text);
            return;
        }
        boolean isExpanded = expanded != null && expanded.get();
        String shown;
        if (isExpanded) {
            shown = text;
        } else {
            StringBuilder cut = new StringBuilder();
            for (int i = 0; i < Math.min(maxLines, lines.length); i++) {
                if (i > 0) cut.append('\n');
                cut.append(lines[i]);
            }
            shown = cut.length() > maxLines * 60 ? cut.substring(0, maxLines * 60) : cut.toString();
            shown = shown.trim() + "…";
        }
        String link = context.getString(isExpanded ? R.string.text_view_less : R.string.text_view_more);
        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder(shown).append(" ");
        int start = builder.length();
        builder.append(link);
        builder.setSpan(new android.text.style.ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (expanded != null) expanded.set(!expanded.get());
                makeTextViewResizable(text, context, textView, expanded, maxLines, linkColor, tag, extra);
            }

            @Override
            public void updateDrawState(android.text.TextPaint paint) {
                paint.setColor(linkTextColor);
                paint.setUnderlineText(false);
            }
        }, start, builder.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
        textView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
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
        drawable = drawable.mutate();
        if (drawable instanceof android.graphics.drawable.GradientDrawable) {
            ((android.graphics.drawable.GradientDrawable) drawable).setColor(color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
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

    // forum: the group members screen
    /** A header's title in the community's header font colour. */
    public static void changeHeaderTextColorFromApi(Context context, TextView textView) {
        if (textView != null) textView.setTextColor(getHeaderFontIconColor(context));
    }

    // forum: the forum list's cards (sharing, favourites, likes, the card menus) and the fan wall
    /**
     * True when writing needs VIP membership and the signed-in user is not a VIP member (the
     * caller then shows the VIP offer). lockTrialUsers counts trial members as not VIP.
     */
    public static boolean isVipCommentEnableShowDialog(boolean lockTrialUsers) {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        MainUser user = AppSession.getInstance().getMainUser();
        if (client == null || !client.isVip_comment_enabled() || user == null) return false;
        return !user.isObvoMexVip(lockTrialUsers);
    }

    /**
     * The public link of a post (or, with isFeedItem, of a feed card); null without an id.
     * shortLink asks for the short form the link service keeps for it.
     */
    public static String getShareUrl(boolean isFeedItem, String id, boolean shortLink) {
        if (StringUtils.isBlank(id)) return null;
        Context context = com.obvomex.ObvoMex.AppDelegate.getAppContext();
        String base = context.getString(R.string.share_base_url);
        return base + (shortLink ? "s/" : "") + (isFeedItem ? "feed/" : "discussions/") + id;
    }

    /** The text to the clipboard, with a short notice. */
    public static void copyStringToClipboard(Context context, String text) {
        if (context == null || text == null) return;
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) return;
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(context.getString(R.string.client_name), text));
        android.widget.Toast.makeText(context, R.string.text_link_copied, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** A post (or feed card) was shared, and where to. */
    public static void sendSharedEvent(android.app.Activity activity, com.obvomex.ObvoMex.api.model.response.Group group,
                                       com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item, String medium) {
        java.util.HashMap<String, Object> props = forumCardProps(group, item);
        props.put("Medium", medium);
        com.obvomex.ObvoMex.AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Shared", props);
    }

    /** A post (or feed card) was liked. */
    public static void sendLikedevent(android.app.Activity activity, com.obvomex.ObvoMex.api.model.response.Group group,
                                      com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        com.obvomex.ObvoMex.AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Liked", forumCardProps(group, item));
    }

    /** A post (or feed card) was made a favourite or taken off the favourites. */
    public static void sendFavoriteEvent(android.app.Activity activity, com.obvomex.ObvoMex.api.model.response.Group group,
                                         com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        com.obvomex.ObvoMex.AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Favorited", forumCardProps(group, item));
    }

    private static java.util.HashMap<String, Object> forumCardProps(com.obvomex.ObvoMex.api.model.response.Group group,
                                                                 com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        java.util.HashMap<String, Object> props = new java.util.HashMap<>();
        if (item != null) {
            props.put("Content Id", item.getId());
            props.put("Content Type", item.getType());
        } else if (group != null) {
            props.put("Content Id", group.getId());
            props.put("Content Type", "post");
        }
        return props;
    }

    /**
     * When the user keeps as many favourites as the community allows, says so and returns true
     * (no new favourite then).
     */
    public static boolean showWarningIfMaxFavoriteReached(android.app.Activity activity) {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        MainUser user = AppSession.getInstance().getMainUser();
        if (client == null || user == null || client.getMax_favorites() <= 0) return false;
        if (user.getFavorites_count() < client.getMax_favorites()) return false;
        if (activity != null) {
            new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.warning_max_favorites_reached, client.getMax_favorites()))
                    .setPositiveButton(R.string.button_ok, null)
                    .show();
        }
        return true;
    }

    public static void increaseFavoriteCountOfUser() {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null) user.setFavorites_count(user.getFavorites_count() + 1);
    }

    public static void decreaseFavoriteCountOfUser() {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null) user.setFavorites_count(user.getFavorites_count() - 1);
    }

    /** A popup menu on the anchor that shows its items' icons. */
    public static android.widget.PopupMenu getPopupMenuWithIconsEnabled(Context context, View anchor) {
        android.widget.PopupMenu popup = new android.widget.PopupMenu(context, anchor);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) popup.setForceShowIcon(true);
        return popup;
    }

    /**
     * The "more" menu of a forum post: edit, delete, report, ignore the author; each item's id is
     * its Constants.CardOptionsPopUp ordinal (callers remove what does not apply with removeItem).
     */
    public static java.util.List<com.obvomex.ObvoMex.ui.adapter.PopupItem> getCardMenuPopupListForumPost(Context context) {
        java.util.List<com.obvomex.ObvoMex.ui.adapter.PopupItem> items = new java.util.ArrayList<>();
        items.add(new com.obvomex.ObvoMex.ui.adapter.PopupItem(com.obvomex.ObvoMex.Constants.CardOptionsPopUp.MENU_EDIT.ordinal(), context.getString(R.string.menu_edit_post)));
        items.add(new com.obvomex.ObvoMex.ui.adapter.PopupItem(com.obvomex.ObvoMex.Constants.CardOptionsPopUp.MENU_DELETE.ordinal(), context.getString(R.string.menu_delete_post)));
        items.add(new com.obvomex.ObvoMex.ui.adapter.PopupItem(com.obvomex.ObvoMex.Constants.CardOptionsPopUp.MENU_REPORT.ordinal(), context.getString(R.string.menu_report)));
        items.add(new com.obvomex.ObvoMex.ui.adapter.PopupItem(com.obvomex.ObvoMex.Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal(), context.getString(R.string.menu_ignore_user)));
        return items;
    }

    /** Takes the item with this id out of the list (nothing when none has it). */
    public static void removeItem(java.util.List<com.obvomex.ObvoMex.ui.adapter.PopupItem> items, int id) {
        if (items == null) return;
        java.util.Iterator<com.obvomex.ObvoMex.ui.adapter.PopupItem> it = items.iterator();
        while (it.hasNext()) {
            if (it.next().getId() == id) it.remove();
        }
    }

    /**
     * Shows the items as a popup at the anchor (in the list container); the returned popup takes
     * the click listener, which hears the tapped item's id and the post.
     */
    public static Popup showPopup(Context context, View container, View anchor,
                                  com.obvomex.ObvoMex.api.model.response.Group group,
                                  java.util.List<com.obvomex.ObvoMex.ui.adapter.PopupItem> items) {
        Popup popup = new Popup(context);
        popup.displayDialog(null, anchor, true, items, group);
        return popup;
    }

    /** Spinners of long lists. */
    public static class Reflection {
        /** The spinner's drop-down list at most half the screen high. */
        public static void limitSpinnerPopupHeight(Context context, android.widget.Spinner spinner) {
            if (context == null || spinner == null) return;
            try {
                java.lang.reflect.Field popupField = android.widget.Spinner.class.getDeclaredField("mPopup");
                popupField.setAccessible(true);
                Object popup = popupField.get(spinner);
                if (popup instanceof android.widget.ListPopupWindow) {
                    ((android.widget.ListPopupWindow) popup).setHeight(context.getResources().getDisplayMetrics().heightPixels / 2);
                }
            } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
                // the platform keeps its own height
            }
        }
    }

    // music: the advanced audio player's names and settings, playlists, and the screens it opens

    private static String aapName(String configured, Context context, int fallbackId) {
        return StringUtils.isBlank(configured) || "null".equalsIgnoreCase(configured.trim())
                ? context.getString(fallbackId) : configured.trim();
    }

    /** What the community calls its albums ("Albums" unless set). */
    public static String getAlbumPluralDynamicName(Context context) {
        com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting setting = getAapSetting();
        return aapName(setting == null ? null : setting.getAlbum_plural_name(), context, R.string.album_plural_name);
    }

    /** What the community calls its favourites ("Favourites" unless set). */
    public static String getFavDynamicName(Context context) {
        com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting setting = getAapSetting();
        return aapName(setting == null ? null : setting.getFavorites(), context, R.string.fav_text_plural);
    }

    /** What the community calls its songs ("Songs" unless set). */
    public static String getSongPluralName(Context context) {
        com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting setting = getAapSetting();
        return aapName(setting == null ? null : setting.getSong_plural_name(), context, R.string.song_plural_name);
    }

    /**
     * The message for an album or playlist without songs, e.g. "This playlist has no songs yet."
     */
    public static String getSongName(Context context, com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.screen_type type) {
        String songs = getSongPluralName(context).toLowerCase(java.util.Locale.getDefault());
        boolean playlist = type == com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.screen_type.PLAYLIST
                || type == com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.screen_type.LOCAL_PLAYLIST;
        return context.getString(playlist ? R.string.playlist_has_no_songs : R.string.album_has_no_songs, songs);
    }

    /**
     * Whether every genre of the list (GenreItems; the "select all" row, id 1001, aside) is in the
     * selection of ids. An empty list counts as all selected.
     */
    public static boolean isAllSelected(java.util.List<?> genres, java.util.Set<String> selectedIds) {
        if (genres == null) return true;
        for (Object o : genres) {
            if (!(o instanceof com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem)) continue;
            int id = ((com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem) o).getId();
            if (id == 1001) continue;
            if (selectedIds == null || !selectedIds.contains(String.valueOf(id))) return false;
        }
        return true;
    }

    /**
     * Wires a custom header bar: its back button (toolbar_btn_back) goes to the listener, and the
     * bar's icons take the header's icon colour.
     */
    public static void setHomeAndMenuOptions(View bar, View.OnClickListener listener, android.app.Activity activity) {
        if (bar == null) return;
        View back = bar.findViewById(R.id.toolbar_btn_back);
        if (back != null) back.setOnClickListener(listener);
        if (back instanceof ImageView && activity != null) changeHeaderImageViewTintColor(activity, (ImageView) back);
    }

    /** A community playlist with no playable track. */
    public static boolean isPlaylistEmpty(com.obvomex.ObvoMex.api.model.response.Playlist playlist) {
        return playlist == null || playlist.getContent() == null
                || playlist.getContent().getActive_audio_tracks_count() <= 0;
    }

    /** A playlist of the user's with no song. */
    public static boolean isLocalPlaylistEmpty(com.obvomex.ObvoMex.dao.Playlist playlist) {
        return playlist == null || StringUtils.isBlank(playlist.getSongIdArray());
    }

    /** A message with the community's name as title and one OK button. */
    public static void showAlertDialogOneButton(android.app.Activity activity, String message) {
        if (activity == null || activity.isFinishing()) return;
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity)
                .setTitle(R.string.client_name)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .create();
        dialog.show();
        android.widget.Button ok = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        if (ok != null) ok.setTextColor(getObvomexPrimaryColorCms(activity));
    }

    /**
     * Moves a file into the directory (made when missing) under the given name; the source is
     * removed once copied.
     */
    public static void moveFile(String inputPath, String fileName, String outputDirectory) {
        java.io.File dir = new java.io.File(outputDirectory);
        if (!dir.exists() && !dir.mkdirs()) {
            com.obvomex.ObvoMex.utils.logs.AndroidLogger.logException("can't make " + outputDirectory);
            return;
        }
        java.io.File from = new java.io.File(inputPath);
        java.io.File to = new java.io.File(dir, fileName);
        if (!from.renameTo(to)) {
            StorageUtils.copy(from, to);
            if (to.exists()) from.delete();
        }
    }

    /** The bitmap with every pixel in the given colour, its alpha kept. */
    public static android.graphics.Bitmap tintImage(android.graphics.Bitmap bitmap, int color) {
        if (bitmap == null) return null;
        android.graphics.Bitmap result = android.graphics.Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(result);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColorFilter(new android.graphics.PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * Opens the audio player on its albums: page 0 suggested, 1 sorted by genre, 2 favourites.
     */
    public static void openAlbumActivity(Context context, int albumTab) {
        openAlbumActivity(context, albumTab, false);
    }

    /** The same, with the genre drawer opened at once when openGenre is true. */
    public static void openAlbumActivity(Context context, int albumTab, boolean openGenre) {
        context.startActivity(new android.content.Intent(context, com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.class)
                .putExtra(com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.EXTRA_TAB,
                        com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.TAB_ALBUMS)
                .putExtra(com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.EXTRA_SUB_TAB, albumTab)
                .putExtra(com.obvomex.ObvoMex.ui.fragment.AapAlbumParentFragment.DO_OPEN_GENER, openGenre));
    }

    /**
     * Opens the audio player on its playlists: page 0 the community's, 1 the user's own.
     */
    public static void openPlaylistActivity(Context context, int playlistTab) {
        context.startActivity(new android.content.Intent(context, com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.class)
                .putExtra(com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.EXTRA_TAB,
                        com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.TAB_PLAYLISTS)
                .putExtra(com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity.EXTRA_SUB_TAB, playlistTab));
    }

    /**
     * The song's options: add it to one of the user's playlists, make a new playlist with it, or
     * (with downloadNow and a listener) download it.
     */
    public static void openPopupAddToPlaylist(final android.app.Activity activity,
                                              final com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item,
                                              boolean downloadNow,
                                              final com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment.DownloadListener listener) {
        if (activity == null || item == null) return;
        final boolean withDownload = downloadNow && listener != null;
        String[] options = withDownload
                ? new String[]{activity.getString(R.string.add_to_playlist), activity.getString(R.string.create_new_playlist),
                activity.getString(R.string.download_song)}
                : new String[]{activity.getString(R.string.add_to_playlist), activity.getString(R.string.create_new_playlist)};
        new android.app.AlertDialog.Builder(activity)
                .setTitle(item.getContent() == null ? null : item.getContent().getTitle())
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        com.obvomex.ObvoMex.ui.activity.AAPPlaylistActivity.startToAddSong(activity, item);
                    } else if (which == 1) {
                        askNewPlaylistName(activity, item);
                    } else {
                        listener.onDownload(item);
                    }
                })
                .show();
    }

    /**
     * Asks for a new playlist's name and makes the playlist (holding the song, when one is given).
     */
    public static void askNewPlaylistName(final android.app.Activity activity,
                                          final com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        final EditText name = new EditText(activity);
        name.setId(R.id.new_playlist_name);
        name.setSingleLine(true);
        name.setHint(R.string.playlist_name_hint);
        new android.app.AlertDialog.Builder(activity)
                .setTitle(R.string.create_new_playlist)
                .setView(name)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    String playlistName = name.getText().toString().trim();
                    if (StringUtils.isBlank(playlistName)) {
                        showAlertDialogOneButton(activity, activity.getString(R.string.playlist_name_msg));
                    } else if (com.obvomex.ObvoMex.AppDelegate.getDataContext().isPlaylistAlreadyInserted(playlistName)) {
                        showAlertDialogOneButton(activity, activity.getString(R.string.playlist_already_exist));
                    } else {
                        createLocalPlaylist(playlistName, item);
                        showAlertDialogOneButton(activity, activity.getString(R.string.playlist_created, playlistName));
                        if (activity instanceof OnPlaylistsChangedListener) {
                            ((OnPlaylistsChangedListener) activity).onPlaylistsChanged();
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /**
     * Makes a playlist of the user's holding the song (stored as a Song row, its count raised when
     * the song is already kept).
     */
    public static com.obvomex.ObvoMex.dao.Playlist createLocalPlaylist(String name,
                                                                       com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        com.obvomex.ObvoMex.data.DataContext store = com.obvomex.ObvoMex.AppDelegate.getDataContext();
        com.obvomex.ObvoMex.dao.Playlist playlist = new com.obvomex.ObvoMex.dao.Playlist(null, name, null, null,
                item == null ? "" : item.getId());
        store.updatePlaylist(playlist);
        if (item != null) {
            com.obvomex.ObvoMex.dao.Song song = store.getSong(item.getId());
            if (song != null) {
                song.setCount(song.getCount() + 1);
                store.updateSong(song);
            } else {
                store.insertSongs(new com.obvomex.ObvoMex.dao.Song(item.getId(), ConversionHelper.objectToJson(item),
                        false, 1, null, -1, -1, null));
            }
        }
        return playlist;
    }

    /** A screen that shows the user's playlists and reloads them when one is made. */
    public interface OnPlaylistsChangedListener {
        void onPlaylistsChanged();
    }

    /** Tells the analytics that the user engaged with the card (played, opened). */
    public static void sendEngagedevent(android.app.Activity activity, Object group,
                                        final com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        if (item == null) return;
        new Thread(() -> com.obvomex.ObvoMex.data.RestContext.feedInteractionAnalytics(item.getId(), item.getType()),
                "engaged-event").start();
    }

    /**
     * Whether the search field of home searches the feed (true) or the audio player's songs: the
     * songs when the advanced audio player is on.
     */
    public static boolean isFeedSearch() {
        com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting setting = getAapSetting();
        return !(com.obvomex.ObvoMex.Constants.IS_AAP_ENABLED && setting != null && setting.is_aap_enable());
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

    public static void setUnderline(TextView textView) {
        if (textView != null) textView.setPaintFlags(textView.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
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

    // profile: picture addresses, the bio popup, circle bitmaps
    /**
     * The address the community's uploaded pictures are published under: the upload store's
     * (false) or the public one (true); this backend serves both from its images path.
     */
    public static String getS3PublicURL(boolean publicUrl) {
        return com.obvomex.ObvoMex.AppDelegate.getAPIClient().getBaseUrl() + "images/";
    }

    /**
     * A text editor popup (the profile's bio): title, the current text and the save button's
     * text; the caller sets what save does (setPopupSaveClickListener).
     */
    public static Popup showEditTextPopup(android.app.Activity activity, String content, String title, String buttonText) {
        Popup popup = new Popup(activity);
        popup.displayCloseDialog(content, title, buttonText);
        return popup;
    }

    /**
     * The bitmap cut to a circle (the square in its middle), on transparent.
     */
    public static android.graphics.Bitmap createCircleBitmap(android.graphics.Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        android.graphics.Bitmap out = android.graphics.Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(out);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return out;
    }

    // misc: distances and lists as text
    /** A number with two decimals, e.g. 2.5 gives "2.50" (prices, distances in miles). */
    public static String getConcertPrice(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }

    /** The words joined by ", ", e.g. [Cafe, Shop] gives "Cafe, Shop"; empty for none. */
    public static String getCommaSeperatedWords(java.util.List<String> words) {
        if (words == null) return "";
        StringBuilder text = new StringBuilder();
        for (String word : words) {
            if (StringUtils.isBlank(word)) continue;
            if (text.length() > 0) text.append(", ");
            text.append(word.trim());
        }
        return text.toString();
    }

    // schedule

    /** Tints a text view's compound drawables (left, top, right, bottom) with the colour. */
    public static void setTextViewDrawableColor(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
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

    /** A whole amount as a price, e.g. 49 gives "$49.00" (the form the Kotlin screens pass). */
    public static String formatPrice(int amount) {
        return formatPrice((float) amount);
    }

    // live
    /**
     * The analytics attributes of a card shown to the user: its title and type, and the
     * entitlement it was shown under when there is one.
     */
    public static java.util.HashMap<String, Object> getEventPropsImpressions(Context context, String entitlementName,
                                                                             com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem card) {
        java.util.HashMap<String, Object> props = new java.util.HashMap<>();
        props.put("Post Name", card.getDisplayTitle(context));
        props.put("Content Type", card.getType());
        if (entitlementName != null) props.put("Entitlement", entitlementName);
        return props;
    }

    /**
     * Plays a movie card (its own video) in the movie player once the user has access to it (a
     * locked one opens its unlock screen instead, an in-app one through the fragment's unlock
     * callback); the caller's progress dialog is closed.
     */
    public static void playVideoForMovies(int position, com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item,
                                          androidx.fragment.app.FragmentActivity activity, androidx.fragment.app.Fragment fragment,
                                          Object themeInfo) {
        if (activity instanceof com.obvomex.ObvoMex.ui.activity.ParentBaseActivity) {
            ((com.obvomex.ObvoMex.ui.activity.ParentBaseActivity) activity).dismissProgressDialog();
            if (!ContentAccessUtil.userHasAccess((com.obvomex.ObvoMex.ui.activity.ParentBaseActivity) activity, item,
                    fragment instanceof ContentAccessUtil.IapUnlockCallback ? (ContentAccessUtil.IapUnlockCallback) fragment : null)) return;
        }
        if (item == null || item.getContent() == null || com.obvomex.ObvoMex.utils.StringUtils.isBlank(item.getContent().getUrl())) return;
        android.content.Intent intent = new android.content.Intent(activity, com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivityMovies.class);
        intent.putExtra(com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivity.EXTRA_VIDEO_URL, item.getContent().getUrl());
        activity.startActivity(intent);
    }

    /**
     * Plays a series from its seasons: kind "season" plays the season at position of the seasons
     * page given, kind "shows" the first season of series contentId. The season's episodes are
     * fetched and the series player starts at the first one; a season without episodes shows a
     * warning.
     */
    public static void playVideoForMoviesAndSeries(String kind, long contentId, int position,
                                                   com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse page,
                                                   androidx.fragment.app.FragmentActivity activity, androidx.fragment.app.Fragment fragment,
                                                   String title, Object themeInfo) {
        final com.obvomex.ObvoMex.ui.activity.ParentBaseActivity host = activity instanceof com.obvomex.ObvoMex.ui.activity.ParentBaseActivity
                ? (com.obvomex.ObvoMex.ui.activity.ParentBaseActivity) activity : null;
        com.obvomex.ObvoMex.utils.OnResultListener<com.obvomex.ObvoMex.api.model.response.Response> playFirstEpisode = response -> {
            if (host != null) host.dismissProgressDialog();
            if (activity.isFinishing()) return;
            if (!response.isSuccess()) {
                if (host != null) host.showResponseError(response);
                return;
            }
            java.util.List<com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem> episodes =
                    ((com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse) response).getCards();
            if (episodes == null || episodes.isEmpty() || episodes.get(0).getContent() == null) {
                if (host != null) host.showDialogWithOneButton(activity.getString(R.string.msg_no_episodes), activity.getString(R.string.button_ok), null);
                return;
            }
            android.content.Intent intent = new android.content.Intent(activity, com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivitySeries.class);
            intent.putExtra(com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivity.EXTRA_VIDEO_URL, episodes.get(0).getContent().getUrl());
            activity.startActivity(intent);
        };
        if ("season".equals(kind) && page != null && page.getCards() != null && position >= 0 && position < page.getCards().size()) {
            com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem season = page.getCards().get(position);
            com.obvomex.ObvoMex.data.RestContext.getEpisodesAsync(String.valueOf(season.getContent().getId()), playFirstEpisode);
        } else {
            com.obvomex.ObvoMex.data.RestContext.getFirstSeasonEpisodesAsync(String.valueOf(contentId), playFirstEpisode);
        }
    }

    // home: what the home and topic screens ask of the app: opening pages, cards and other parts,
    // the look of the home widgets, analytics of cards and CTAs

    public static void openUrl(android.app.Activity activity, String url, boolean inApp, boolean showHeader, Bundle args) {
        openUrl((Context) activity, url, inApp, showHeader, (Object) args);
    }

    /** A mail to the address of a mailto: link. */
    public static void openMailClient(android.app.Activity activity, String mailto) {
        if (activity == null || StringUtils.isBlank(mailto)) return;
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SENDTO, android.net.Uri.parse(mailto.trim()));
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            android.widget.Toast.makeText(activity, mailto, android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /** A card's call-to-action button opens its link (in the app unless the card says otherwise). */
    public static void openUrlOnCtaClick(android.app.Activity activity, com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem card) {
        if (card == null || card.getContent() == null) return;
        openUrl((Context) activity, card.getContent().getUrl(), !card.getContent().isOpen_externally_on_android(), true,
                (Object) card.getDisplayTitle(activity));
    }

    /** The main feed (every card). */
    public static void openFeedScreen(com.obvomex.ObvoMex.ui.activity.BaseActivity activity) {
        activity.startActivity(new android.content.Intent(activity, com.obvomex.ObvoMex.ui.activity.FeedActivity.class));
    }

    /** The forum. */
    public static void openForumScreen(com.obvomex.ObvoMex.ui.activity.BaseActivity activity) {
        com.obvomex.ObvoMex.ui.ApplicationPager.openForumActivity(activity);
    }

    /**
     * True when the user may open the forum; when the community keeps the whole forum for VIP
     * members and the user is not one, the VIP offer shows instead and false comes back.
     */
    public static boolean checkIfEntireForumIsLocked(androidx.fragment.app.FragmentActivity activity,
                                                     com.obvomex.ObvoMex.ui.activity.BaseActivity baseActivity) {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        MainUser user = AppSession.getInstance().getMainUser();
        boolean locked = client != null && client.getCommunity_access_control() != null
                && client.getCommunity_access_control().isAccess_view_forum_comments_to_vip();
        if (!locked || (user != null && user.isObvoMexVip())) return true;
        new com.obvomex.ObvoMex.ui.activity.DialogActivity.Builder(activity)
                .vipPopUpType(user != null && user.isObvoMexVip())
                .dimBackground(true).enableCloseButton(true).show();
        return false;
    }

    /** A card open to the user: not limited by age or gender, or the user is signed in. */
    public static boolean isAvailableToUser(com.obvomex.ObvoMex.ui.activity.BaseActivity activity,
                                            com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem card) {
        MainUser user = AppSession.getInstance().getMainUser();
        return card == null || !card.isRestrictedByAgeOrGender() || (user != null && !user.isGuest());
    }

    /** A feed topic open to the user: not limited by age or gender, or the user is signed in. */
    public static boolean isAvailableToUser(com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds topic) {
        MainUser user = AppSession.getInstance().getMainUser();
        return topic == null || !topic.isRestrictedByAgeOrGender() || (user != null && !user.isGuest());
    }

    /** A card of a feed topic opens in the topic's screen; other cards in the feed. */
    public static boolean shouldOpenInFeedtopicScreen(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem card) {
        return card != null && card.getThemeInfo() != null && card.getThemeInfo().get_id() != null
                && card.getThemeInfo().get_id() != -1;
    }

    /** Whether the user is the one who started the discussion (a live chat's host). */
    public static boolean isSameUser(com.obvomex.ObvoMex.api.model.response.Group group) {
        MainUser user = AppSession.getInstance().getMainUser();
        return group != null && user != null && group.getCreatedBy() != null && user.getId() != null && user.getId().equals(group.getCreatedBy().getId());
    }

    /** The supporter level as the home header shows it ("gold" becomes "Gold"). */
    public static String getSupporterLevelDisplayForHomeScreen(String level) {
        if (StringUtils.isBlank(level)) return "";
        return Character.toUpperCase(level.charAt(0)) + level.substring(1);
    }

    /** A box of the home screen: its fill, its border (none when 0) and a texture over the fill. */
    public static Drawable getFillDrawable(com.obvomex.ObvoMex.ui.activity.BaseActivity activity, int fillColor, int strokeColor, Drawable texture) {
        android.graphics.drawable.GradientDrawable box = new android.graphics.drawable.GradientDrawable();
        box.setColor(fillColor);
        box.setCornerRadius(getPxFromDip(activity, 6));
        if (strokeColor != 0) box.setStroke(getPxFromDip(activity, activity.getResources().getInteger(R.integer.home_stroke_size)), strokeColor);
        if (texture == null) return box;
        return new android.graphics.drawable.LayerDrawable(new Drawable[]{box, texture});
    }

    /** The level bar in the two colours: the track and the filled part. */
    public static void setProgressDrawable(ProgressBar progressBar, int trackColor, int progressColor) {
        Drawable drawable = progressBar.getProgressDrawable();
        if (drawable instanceof android.graphics.drawable.LayerDrawable) {
            android.graphics.drawable.LayerDrawable layers = (android.graphics.drawable.LayerDrawable) drawable.mutate();
            Drawable track = layers.findDrawableByLayerId(android.R.id.background);
            Drawable progress = layers.findDrawableByLayerId(android.R.id.progress);
            if (track != null) track.setColorFilter(trackColor, PorterDuff.Mode.SRC_IN);
            if (progress != null) progress.setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
        } else if (drawable != null) {
            drawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /** Fills the bar from 0 to the progress over a second. */
    public static void progressBarAnimation(ProgressBar progressBar, int progress) {
        android.animation.ObjectAnimator animator = android.animation.ObjectAnimator.ofInt(progressBar, "progress", 0, progress);
        animator.setDuration(1000);
        animator.start();
    }

    /** The user's picture (the full-size one when there is no thumbnail), round when asked. */
    public static void loadThumbnailImage(ImageView imageView, String thumbUrl, String fullUrl, boolean round, boolean placeholderOnly) {
        String url = !StringUtils.isBlank(thumbUrl) ? thumbUrl : fullUrl;
        if (StringUtils.isBlank(url) || placeholderOnly) {
            imageView.setImageResource(R.drawable.placeholder_avatar);
            return;
        }
        if (round) ImageHelper.displayAvatarImage(url, imageView);
        else ImageHelper.displayDefaultImage(url, imageView);
    }

    /** A picture from its address (cached by the image loader). */
    public static void setDownloadedImage(String url, ImageView imageView) {
        if (StringUtils.isBlank(url)) return;
        ImageHelper.displayDefaultImage(url, imageView);
    }

    /** A tablet (smallest width of 600 dp or more). */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static float convertDpToPixelTop(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** A small arrow gets a larger touch area around it. */
    public static void increaseTouchArea(final ImageView view) {
        final View parent = (View) view.getParent();
        if (parent == null) return;
        parent.post(() -> {
            android.graphics.Rect area = new android.graphics.Rect();
            view.getHitRect(area);
            int extra = getPxFromDip(view.getContext(), 16);
            area.inset(-extra, -extra);
            parent.setTouchDelegate(new android.view.TouchDelegate(area, view));
        });
    }

    /** The strip's arrows show only where there is more to scroll to. */
    public static void handleArrowVisibility(ImageView previous, ImageView next, androidx.recyclerview.widget.RecyclerView list,
                                             androidx.recyclerview.widget.LinearLayoutManager layoutManager) {
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        previous.setVisibility(layoutManager.findFirstCompletelyVisibleItemPosition() > 0 ? View.VISIBLE : View.GONE);
        int last = layoutManager.findLastCompletelyVisibleItemPosition();
        next.setVisibility(count > 0 && last != -1 && last < count - 1 ? View.VISIBLE : View.GONE);
    }

    /** The toolbar's back arrow in the header's text colour. */
    public static void changeBackColor(Context context, androidx.appcompat.widget.Toolbar toolbar) {
        if (toolbar != null && toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setColorFilter(getHeaderFontIconColor(context), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /** The search field's text and hint in the header's text colour. */
    public static void changeSearchViewTextColor(Context context, androidx.appcompat.widget.SearchView searchView) {
        if (searchView == null) return;
        TextView text = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (text == null) return;
        int color = getHeaderFontIconColor(context);
        text.setTextColor(color);
        text.setHintTextColor(Color.argb(160, Color.red(color), Color.green(color), Color.blue(color)));
    }

    /** The search field's cursor in the header's text colour. */
    public static void changeSearchViewCursor(Context context, androidx.appcompat.widget.SearchView searchView) {
        if (searchView == null) return;
        View text = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (text instanceof EditText) changeEditTextCursor(context, (EditText) text);
    }

    /**
     * The audio player at the tab of its topics, as the feed's menu maps them: 0 the albums, 1 the
     * user's playlists, 2 the favourite albums, 3 the downloads, 4 the albums by genre, else the player.
     */
    public static void launchAAPTopic(int position, androidx.fragment.app.FragmentActivity activity) {
        switch (position) {
            case 0:
                openAlbumActivity(activity, 0);
                break;
            case 1:
                openPlaylistActivity(activity, 1);
                break;
            case 2:
                openAlbumActivity(activity, 2);
                break;
            case 3:
                com.obvomex.ObvoMex.ui.ApplicationPager.openAdvancedAudioPlayerWithDownloads(activity, false);
                break;
            case 4:
                openAlbumActivity(activity, 1);
                break;
            default:
                com.obvomex.ObvoMex.ui.ApplicationPager.openAdvancedAudioPlayer(activity);
                break;
        }
    }

    public static String getGenrePluralDynamicName(Context context) {
        return context.getString(R.string.home_genres);
    }

    /** Loads the music genres (for the genre CTAs) when the audio player has them. */
    public static void setGenreList(Context context) {
        if (!com.obvomex.ObvoMex.Constants.IS_AAP_ENABLED) return;
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        if (client == null || !client.isGenre_enable()) return;
        com.obvomex.ObvoMex.utils.logs.AndroidLogger.logMessage("genres are loaded by the audio player");
    }

    /**
     * A video card plays full screen in the app's video player (its address, the card for the
     * video analytics); the progress the caller showed while it was being opened goes away.
     */
    public static void playVideo(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item, android.app.Activity activity,
                                 androidx.fragment.app.Fragment fragment) {
        if (activity instanceof com.obvomex.ObvoMex.ui.activity.ParentBaseActivity) {
            ((com.obvomex.ObvoMex.ui.activity.ParentBaseActivity) activity).dismissProgressDialog();
        }
        if (item == null || item.getContent() == null || StringUtils.isBlank(item.getContent().getUrl())) return;
        android.content.Intent intent = new android.content.Intent(activity, com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer.class);
        intent.putExtra(com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer.EXTRA_URL, item.getContent().getUrl());
        intent.putExtra(com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer.EXTRA_CARD_CONTENT_ID, String.valueOf(item.getContent().getId()));
        activity.startActivity(intent);
    }

    /** A movie (or a movie's extra) from the feed plays in the movies' player. */
    public static void playVideoForMoviesFeed(int position, com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item,
                                              com.obvomex.ObvoMex.ui.activity.BaseActivity activity, androidx.fragment.app.Fragment fragment, Object extra) {
        playVideoForMovies(position, item, activity, fragment, extra);
    }

    /** An episode or a series' extra from the feed plays in the series' player. */
    public static void playVideoPlayerForSeriesFromFeed(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item,
                                                        com.obvomex.ObvoMex.ui.activity.BaseActivity activity, androidx.fragment.app.Fragment fragment) {
        activity.dismissProgressDialog();
        if (item == null || item.getContent() == null || StringUtils.isBlank(item.getContent().getUrl())) return;
        android.content.Intent intent = new android.content.Intent(activity, com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivitySeries.class);
        intent.putExtra(com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivity.EXTRA_VIDEO_URL, item.getContent().getUrl());
        activity.startActivity(intent);
    }

    /** The extras the VR viewer reads: the community's colour and name. */
    public static void setExtraIntentInVR(android.content.Intent intent, Context context) {
        intent.putExtra("obvomex_primary_color_cms", getObvomexPrimaryColorCms(context));
        intent.putExtra("client_name", context.getString(R.string.client_name));
    }

    /** The reactions popup over the like button; the listener hears the reaction picked. */
    public static void showLikePopup(Context context, View anchor, final com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener listener) {
        final android.widget.PopupWindow popup = new android.widget.PopupWindow(context);
        android.widget.LinearLayout row = new android.widget.LinearLayout(context);
        int pad = getPxFromDip(context, 6);
        row.setPadding(pad, pad, pad, pad);
        row.setBackgroundResource(R.drawable.tag_background);
        for (final com.obvomex.ObvoMex.enums.LikeType type : com.obvomex.ObvoMex.enums.LikeType.values()) {
            if (type == com.obvomex.ObvoMex.enums.LikeType.ALL) continue;
            ImageView icon = new ImageView(context);
            icon.setImageResource(type.getIconRes());
            icon.setContentDescription(type.getTypeName());
            icon.setPadding(pad, pad, pad, pad);
            icon.setOnClickListener(v -> {
                popup.dismiss();
                listener.onLikeSelected(type);
            });
            row.addView(icon);
        }
        popup.setContentView(row);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor, 0, -anchor.getHeight() * 2);
    }

    /** The forum as a shortcut of the hamburger menu, with the community's picture for it. */
    public static com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean getCTAButtonObjectForForum(Context context, String imageUrl) {
        com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean forum = new com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean();
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        forum.setTitle(client != null && !StringUtils.isBlank(client.getForum_name()) ? client.getForum_name() : context.getString(R.string.tab_forum));
        forum.setButton_type(com.obvomex.ObvoMex.Constants.CtaType.FORUM_CTA.getCtaType());
        forum.setInclude_in_ham_menu(true);
        forum.setShortcut_image(imageUrl);
        return forum;
    }

    /** A text cut to the 1024 characters analytics take. */
    public static String checkAndReturenMaxCharaterLimit(String text) {
        if (text == null) return "";
        return text.length() > 1024 ? text.substring(0, 1024) : text;
    }

    /** The analytics tags of a card (its type, title and topic) added to the properties. */
    public static void setCleverTabMetaTags(java.util.HashMap<String, Object> props, ObvoMexClient client,
                                            com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem card) {
        if (props == null || card == null) return;
        props.put("Content Id", card.getId());
        props.put("Content Type", card.getTypeForClevertap());
        if (card.getThemeInfo() != null) props.put("Feed Topic", card.getThemeInfo().getName());
        if (client != null) props.put("Community", client.getName());
    }

    /** Counts a view of a feed topic. */
    public static void sendFeedTopicViewEvent(String topicName) {
        java.util.HashMap<String, Object> props = new java.util.HashMap<>();
        props.put("Feed Topic", topicName);
        com.obvomex.ObvoMex.AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Topic Viewed", props);
    }

    public static void attachAmplitudeAnalyticsAudio(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem card) {
        logCardEvent("Played Audio", card);
    }

    public static void attachAmplitudeAnalyticsVideo(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem card) {
        logCardEvent("Played Video", card);
    }

    public static void attachAmplitudeAnalyticsBuy(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem card) {
        logCardEvent("Clicked Buy", card);
    }

    private static void logCardEvent(String event, com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem card) {
        if (card == null) return;
        try {
            com.amplitude.api.Amplitude.getInstance().logEvent(event,
                    new org.json.JSONObject().put("Content Id", card.getId()).put("Content Type", card.getType()));
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Once: the user's score reached 10,000 points. */
    public static void adjustEventReach10KPoint(com.obvomex.ObvoMex.ui.activity.BaseActivity activity, double coins) {
        if (coins < 10000) return;
        android.content.SharedPreferences prefs = activity.getSharedPreferences("home_events", Context.MODE_PRIVATE);
        MainUser user = AppSession.getInstance().getMainUser();
        String key = "reached_10k_" + (user == null ? "" : user.getId());
        if (prefs.getBoolean(key, false)) return;
        prefs.edit().putBoolean(key, true).apply();
        java.util.HashMap<String, Object> props = new java.util.HashMap<>();
        props.put("Points", coins);
        com.obvomex.ObvoMex.AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Reached 10K Points", props);
    }

    /** Asks the store about the VIP subscriptions (monthly, yearly) the app sells. */
    public static void requestSkuDetailsForSubscrition(com.obvomex.ObvoMex.ui.activity.BaseActivity activity,
                                                        com.obvomex.ObvoMex.billing.Billing billing, int requestToken) {
        java.util.ArrayList<String> skus = new java.util.ArrayList<>();
        for (int id : new int[]{R.string.IAP_VIP_MONTHLY, R.string.IAP_VIP_YEARLY}) {
            String sku = activity.getString(id);
            if (!StringUtils.isBlank(sku)) skus.add(sku);
        }
        if (!skus.isEmpty()) billing.querySkuDetails(requestToken, skus, "subs", false);
    }

    /** Asks the store for the user's subscriptions (a bought VIP subscription comes back). */
    public static void requestPurchase(com.obvomex.ObvoMex.billing.Billing billing, int requestToken) {
        billing.requestGetSubsPurchasesAll(requestToken, "subs");
    }

    /** The store product (of those fetched) with this id, or null. */
    public static com.obvomex.ObvoMex.billing.CustomSku getselectedSku(String productId, java.util.List<com.obvomex.ObvoMex.billing.CustomSku> skus) {
        if (skus == null || productId == null) return null;
        for (com.obvomex.ObvoMex.billing.CustomSku sku : skus) {
            if (productId.equals(sku.getSku())) return sku;
        }
        return null;
    }

    /**
     * The VIP offer (the community's subscription page, or the VIP popup); true when a page was
     * opened outside the app, so the user is fetched again on return.
     */
    public static boolean showSubscription(com.obvomex.ObvoMex.ui.activity.BaseActivity activity) {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean controls = client == null ? null : client.getSubscription_controls();
        if (controls != null && controls.is_alt_purchase_enabled() && !StringUtils.isBlank(controls.getAlt_puchase_url())) {
            openUrl((Context) activity, controls.getAlt_puchase_url(), controls.isopenInternaly(), true, (Object) null);
            return !controls.isopenInternaly();
        }
        MainUser user = AppSession.getInstance().getMainUser();
        new com.obvomex.ObvoMex.ui.activity.DialogActivity.Builder(activity)
                .vipPopUpType(user != null && user.isObvoMexVip())
                .dimBackground(true).enableCloseButton(true).show();
        return false;
    }

    /** Fetches the signed-in user again (coins, level, VIP) and keeps it in the session. */
    public static void updateUser(final com.obvomex.ObvoMex.ui.activity.BaseActivity activity) {
        final MainUser user = AppSession.getInstance().getMainUser();
        if (user == null || user.isGuest()) return;
        new Thread(() -> {
            com.obvomex.ObvoMex.api.model.response.Response response = com.obvomex.ObvoMex.data.RestContext.getUser(user.getId());
            if (response.isSuccess() && response instanceof MainUser) {
                MainUser fresh = (MainUser) response;
                if (fresh.getAccess_token() == null) fresh.setAccess_token(user.getAccess_token());
                activity.runOnUiThread(() -> AppSession.getInstance().setMainUser(fresh));
            }
        }, "update-user").start();
    }

    /** Topic screens may show the slanted overlay under their hero image. */
    public static boolean isSlantEnabled() {
        return com.obvomex.ObvoMex.Constants.IS_SLANT_ENABLED;
    }

    /** Whether more than three minutes passed from then (ms) to now (ms): rewarded videos show at most that often. */
    public static boolean isTimeIsGreatorThanThreeMinute(long now, long then) {
        return now - then > 3 * 60 * 1000L;
    }

    // feed: the groups the group drawers offer, the support address
    /**
     * The groups (as the session last loaded them) the user has joined that have a forum; the
     * forum's group drawer offers these.
     */
    public static java.util.ArrayList<com.obvomex.ObvoMex.api.model.response.GroupItem> getAllForumGroupList() {
        java.util.ArrayList<com.obvomex.ObvoMex.api.model.response.GroupItem> groups = new java.util.ArrayList<>();
        com.obvomex.ObvoMex.api.model.response.ResponseList<com.obvomex.ObvoMex.api.model.response.GroupItem> known =
                AppSession.getInstance().getGroupItemListResponse();
        if (known == null) return groups;
        for (com.obvomex.ObvoMex.api.model.response.GroupItem group : known) {
            if (group.getMembership_status() == com.obvomex.ObvoMex.api.model.response.GroupItem.GroupState.JOINED
                    && group.isForum_enabled()) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * The groups (as the session last loaded them) the user has joined that are enabled for the
     * feed; the feed's group drawer offers these.
     */
    public static java.util.ArrayList<com.obvomex.ObvoMex.api.model.response.GroupItem> getAllFeedGroupList() {
        java.util.ArrayList<com.obvomex.ObvoMex.api.model.response.GroupItem> groups = new java.util.ArrayList<>();
        com.obvomex.ObvoMex.api.model.response.ResponseList<com.obvomex.ObvoMex.api.model.response.GroupItem> known =
                AppSession.getInstance().getGroupItemListResponse();
        if (known == null) return groups;
        for (com.obvomex.ObvoMex.api.model.response.GroupItem group : known) {
            if (group.getMembership_status() == com.obvomex.ObvoMex.api.model.response.GroupItem.GroupState.JOINED
                    && group.isEnabled_for_feed()) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * The support addresses shown to a user who must contact the community (main's supporter
     * emails of the client settings).
     */
    public static java.util.List<String> getDisplaySupporterEmails() {
        return getSupporterEmails();
    }

    /**
     * The packages screen, where a subscriber changes their plan. A plan bought in the iOS app
     * can't be changed here: nothing opens and true comes back, so the caller tells the user whom
     * to contact.
     */
    public static boolean openPackagePlanActivity(android.app.Activity activity,
                                                  com.obvomex.ObvoMex.api.model.response.SubscriptionResponse subscriptions) {
        if (subscriptions != null && subscriptions.getSubscriptions() != null) {
            for (com.obvomex.ObvoMex.api.model.response.PackageSubscription subscription : subscriptions.getSubscriptions()) {
                if (subscription.isPurchasedOnIos()) return true;
            }
        }
        activity.startActivity(new android.content.Intent(activity,
                com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionPackagesActivity.class));
        return false;
    }

    // feed: the main feed's toolbar
    /** The direct-messages item shows only while there are unread conversations. */
    public static boolean isDMShow_only_if_unread_message() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        return client != null && client.isDm_show_only_if_unread_message();
    }

    /** Whether the toolbar shows the direct-messages item, given the unread conversations. */
    public static boolean ifShowDmActionBarItem(int unreadConversations) {
        return isDMEnable() && (!isDMShow_only_if_unread_message() || unreadConversations > 0);
    }

    /** The cart item shows when the community's shopping cart is on. */
    public static void setVisibilityOfCartIcon(android.view.MenuItem menuItem) {
        if (menuItem == null) return;
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        menuItem.setVisible(client != null && client.getShopping_cart() != null && client.getShopping_cart().isEnabled());
    }

    /** How many 48dp action items fit in the toolbar beside the title's room (a third of the width). */
    public static int getPossibleNoOfVisbleMenuItems(android.app.Activity activity) {
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        return Math.max(1, (int) (widthDp * 2 / 3 / 48));
    }

    /** An icon scaled to the toolbar's 24dp. */
    public static Drawable getScaledBitmap(android.app.Activity activity, int drawableId) {
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeResource(activity.getResources(), drawableId);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, activity.getResources().getDisplayMetrics());
        if (bitmap == null) return ContextCompat.getDrawable(activity, drawableId);
        return new android.graphics.drawable.BitmapDrawable(activity.getResources(),
                android.graphics.Bitmap.createScaledBitmap(bitmap, size, size, true));
    }

    /** Keeps the card a push notification opened the app for, for the first screen to show. */
    public static void checkIfCameFromNotification(android.content.Intent intent, android.app.Activity activity) {
        String cardId = intent == null ? null : intent.getStringExtra("card_id");
        if (!StringUtils.isBlank(cardId)) {
            ObvomexPrefs.getAppPrefs(activity).setCardIDgetfromClevertappn(cardId);
            intent.removeExtra("card_id");
        }
    }

    /** Connects the messages socket unless it is up. */
    public static void connectSocket() {
        if (!com.obvomex.ObvoMex.data.SocketIOService.isSocketConnected()) {
            com.obvomex.ObvoMex.data.SocketIOService.Launcher.connect(com.obvomex.ObvoMex.AppDelegate.getInstance().getContext());
        }
    }

    /** The toolbar item in the forum's place: the store locator where the community has stores, else its website. */
    public static void launchForumAltFunctionality(android.app.Activity activity,
                                                   com.obvomex.ObvoMex.ui.activity.FeedActivity.AltForumListener listener) {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        if (client != null && client.isStore_enabled()) {
            listener.onRetialLocatorSelected();
        } else {
            listener.onExternalUrlSelected();
        }
    }

    /** The community's website, in the app. */
    public static void LaunchExternalUrl(android.app.Activity activity) {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        if (client != null && !StringUtils.isBlank(client.getCommunity_base_url())) {
            openUrl(activity, client.getCommunity_base_url(), true, true, (Object) null);
        }
    }

    // profile
    /**
     * The "more" menu of a post on a profile's posts list: edit, delete, report; each item's id is
     * its Constants.CardOptionsPopUp ordinal (callers remove what does not apply with removeItem).
     */
    public static java.util.List<com.obvomex.ObvoMex.ui.adapter.PopupItem> getCardMenuPopupList(Context context) {
        java.util.List<com.obvomex.ObvoMex.ui.adapter.PopupItem> items = getCardMenuPopupListForumPost(context);
        removeItem(items, com.obvomex.ObvoMex.Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());
        return items;
    }
}
