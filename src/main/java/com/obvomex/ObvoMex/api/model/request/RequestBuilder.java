package com.obvomex.ObvoMex.api.model.request;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.utils.Validator;
import java.util.ArrayList;
import java.util.TimeZone;
import android.content.Context;
import android.util.Patterns;
import com.hbb20.CountryCodePicker;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import org.json.JSONObject;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Entry points to the request builders.
 */
public class RequestBuilder {

    public static APIRequest.Builder getBuilder() {
        return new APIRequest.Builder();
    }

    // purchase: coins and score, unlocking content, package payments
    public static SwagBuilder getSwagBuilder() {
        return new SwagBuilder();
    }

    public static UnlockContentRequestBuilder getUnlockRequestBuilder() {
        return new UnlockContentRequestBuilder();
    }

    public static PaymentRequestBuilder getPaymentRequestBuilder() {
        return new PaymentRequestBuilder();
    }

    /**
     * A change of the user's coins (swags) or score: the points, and what earned them (a user
     * action, a song, a liked item, an in-app purchase).
     */
    public static class SwagBuilder extends APIRequest.Builder {
        public SwagBuilder setPoints(double points) {
            setKeyValue("points", points);
            return this;
        }

        public SwagBuilder setQuantity(double quantity) {
            setKeyValue("quantity", quantity);
            return this;
        }

        /** The swag type; 5 is the coins. */
        public SwagBuilder setType(int type) {
            setKeyValue("type", type);
            return this;
        }

        public SwagBuilder setSongId(String songId) {
            setKeyValue("song_id", songId);
            return this;
        }

        /** What the user did to earn it, e.g. 11 a like, 18 a song listened to. */
        public SwagBuilder setUserActions(int actionId) {
            setKeyValue("user_action", actionId);
            return this;
        }

        public SwagBuilder setGroupId(String itemId) {
            setKeyValue("group_uuid", itemId);
            return this;
        }

        public SwagBuilder setDeviceType(String deviceType) {
            setKeyValue("device_type", deviceType);
            return this;
        }

        /** "iap" for coins bought in the store. */
        public SwagBuilder setOrderType(String orderType) {
            setKeyValue("order_type", orderType);
            return this;
        }
    }

    /**
     * Unlocking a piece of content the user paid for: the purchase (store product or web
     * purchase), the card it belongs to and the package bought with it.
     */
    public static class UnlockContentRequestBuilder extends APIRequest.Builder {
        public UnlockContentRequestBuilder setPurchaseId(String purchaseId) {
            setKeyValue("purchase_id", purchaseId);
            return this;
        }

        public UnlockContentRequestBuilder setPurchaseType(String purchaseType) {
            setKeyValue("purchase_type", purchaseType);
            return this;
        }

        public UnlockContentRequestBuilder setFeedId(String feedId) {
            setKeyValue("feed_id", feedId);
            return this;
        }

        public UnlockContentRequestBuilder setDeviceType(String deviceType) {
            setKeyValue("device_type", deviceType);
            return this;
        }

        public UnlockContentRequestBuilder setPackageId(String packageId) {
            setKeyValue("package_id", packageId);
            return this;
        }

        /** Whether the user also chose to buy the package. */
        public UnlockContentRequestBuilder setPackageOpt(boolean packageOpt) {
            setKeyValue("package_opt", packageOpt);
            return this;
        }
    }

    /**
     * Paying for a package plan with a saved card: the package and plan type, the card, auto
     * renewal, trial, a discount code, and for a gift the giver's and the receiver's email.
     */
    public static class PaymentRequestBuilder extends APIRequest.Builder {
        public PaymentRequestBuilder setPackageId(long packageId) {
            setKeyValue("package_id", packageId);
            return this;
        }

        /** 0 monthly, 1 annually, 2 season pass, 3 fixed price. */
        public PaymentRequestBuilder setSubscriptionType(int subscriptionType) {
            setKeyValue("subscription_type", subscriptionType);
            return this;
        }

        public PaymentRequestBuilder setSavedCardId(String cardId) {
            setKeyValue("card_id", cardId);
            return this;
        }

        public PaymentRequestBuilder setAutoRenew(boolean autoRenew) {
            setKeyValue("is_auto_renew", autoRenew);
            return this;
        }

        public PaymentRequestBuilder setTrial(boolean trial) {
            setKeyValue("trial", trial);
            return this;
        }

        public PaymentRequestBuilder setDiscountCode(String discountCode) {
            setKeyValue("discount_code", discountCode);
            return this;
        }

        public PaymentRequestBuilder setSenderEmail(String email) {
            setKeyValue("sender_email", email);
            return this;
        }

        public PaymentRequestBuilder setRecieverEmail(String email) {
            setKeyValue("receiver_email", email);
            return this;
        }

        // schedule: the event package payment (Kotlin) sets these as properties, so each has its getter
        public int getPackageId() {
            return (int) request.getBody().optLong("package_id");
        }

        public PaymentRequestBuilder setPackageId(int packageId) {
            return setPackageId((long) packageId);
        }

        public int getSubscriptionType() {
            return request.getBody().optInt("subscription_type");
        }

        public String getSavedCardId() {
            return request.getBody().isNull("card_id") ? null : request.getBody().optString("card_id");
        }

        public boolean isAutoRenew() {
            return request.getBody().optBoolean("is_auto_renew");
        }

        public boolean isTrial() {
            return request.getBody().optBoolean("trial");
        }
    }

    // forum

    public static PageBuilder getPageBuilder() {
        return new PageBuilder();
    }

    public static FanWallPostBuilder getFanWallPostBuilder() {
        return new FanWallPostBuilder();
    }

    /**
     * A paged list request: the page to load (pid), the page size, and the search text and forum
     * groups a forum list is narrowed to.
     */
    public static class PageBuilder extends APIRequest.Builder {

        /**
         * The page to load, from 1 (see PageInfo.pid).
         */
        public PageBuilder setPid(String pid) {
            setQueryParameter("page", pid);
            return this;
        }

        public PageBuilder setPageSize(int pageSize) {
            setQueryParameter("per_page", String.valueOf(pageSize));
            return this;
        }

        public PageBuilder setQ(String q) {
            setQueryParameter("q", q);
            return this;
        }

        /**
         * Only posts of these forum groups; null or empty for all.
         */
        public PageBuilder setGroupIds(java.util.List<String> groupIds) {
            if (groupIds != null && !groupIds.isEmpty()) {
                setQueryParameter("group_ids", android.text.TextUtils.join(",", groupIds));
            }
            return this;
        }
    }

    /**
     * Extends the user's fan wall post: how long it stays on the wall, in seconds.
     */
    public static class FanWallPostBuilder extends APIRequest.Builder {

        public FanWallPostBuilder setDuration(long seconds) {
            setKeyValue("duration", seconds);
            return this;
        }
    }

    // profile
    public static UserBuilder getUserBuilder() {
        return new UserBuilder();
    }

    /**
     * A user's fields for registration, sign-in and profile updates. The setters that take a
     * Context check their value and throw ErrorFilling with the message to show; nothing is
     * sent before every setter has passed.
     */
    public static class UserBuilder extends APIRequest.Builder {
        private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9._-]{3,30}$");
        private static final Pattern STRONG_PASSWORD =
                Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[^A-Za-z0-9]).{8,}$");
        public static final int MIN_PASSWORD_LENGTH = 6;
        public static final int MAX_BIO_LENGTH = 500;

        private static ErrorFilling error(int messageId) {
            return new ErrorFilling(Collections.singletonList(new InvalidData(messageId, AppDelegate.getInstance().getContext().getString(messageId))));
        }

        private static String text(CharSequence value) {
            return value == null ? "" : value.toString().trim();
        }

        public UserBuilder setFirstName(Context context, CharSequence firstName) throws ErrorFilling {
            if (text(firstName).isEmpty()) throw error(R.string.error_first_name_required);
            setKeyValue("first_name", text(firstName));
            return this;
        }

        public UserBuilder setLastName(Context context, CharSequence lastName) throws ErrorFilling {
            if (text(lastName).isEmpty()) throw error(R.string.error_last_name_required);
            setKeyValue("last_name", text(lastName));
            return this;
        }

        public UserBuilder setFirstNameAsOptional(CharSequence firstName) {
            setKeyValue("first_name", text(firstName));
            return this;
        }

        public UserBuilder setLastNameAsOptional(CharSequence lastName) {
            setKeyValue("last_name", text(lastName));
            return this;
        }

        public UserBuilder setUsername(Context context, CharSequence username) throws ErrorFilling {
            String value = text(username);
            if (value.isEmpty()) throw error(R.string.error_username_required);
            if (!USERNAME.matcher(value).matches()) throw error(R.string.error_username_invalid);
            setKeyValue("username", value);
            return this;
        }

        /**
         * The sign-in name: a username or an email address, as typed.
         */
        public UserBuilder setUsernameLogin(Context context, CharSequence username) throws ErrorFilling {
            String value = text(username);
            if (value.isEmpty()) throw error(R.string.error_username_required);
            setKeyValue("username", value);
            return this;
        }

        public UserBuilder setEmail(Context context, CharSequence email) throws ErrorFilling {
            String value = text(email);
            if (value.isEmpty()) throw error(R.string.error_email_required);
            if (!Patterns.EMAIL_ADDRESS.matcher(value).matches()) throw error(R.string.error_email_invalid);
            setKeyValue("email", value);
            return this;
        }

        /**
         * The email of a community that signs users in by email only: it is also their username.
         */
        public UserBuilder setEmailForMaroon5(Context context, CharSequence email) throws ErrorFilling {
            setEmail(context, email);
            setKeyValue("username", text(email));
            return this;
        }

        public UserBuilder setPassword(Context context, CharSequence password) throws ErrorFilling {
            String value = password == null ? "" : password.toString();
            if (value.isEmpty()) throw error(R.string.error_password_required);
            if (AppUtils.isStrongPasswordActive()) {
                if (!STRONG_PASSWORD.matcher(value).matches()) throw error(R.string.error_message_invalid_password_regx);
            } else if (value.length() < MIN_PASSWORD_LENGTH) {
                throw error(R.string.error_password_short);
            }
            setKeyValue("password", value);
            return this;
        }

        /**
         * The password typed to sign in: only required, the server checks it.
         */
        public UserBuilder setPasswordLogin(Context context, CharSequence password) throws ErrorFilling {
            String value = password == null ? "" : password.toString();
            if (value.isEmpty()) throw error(R.string.error_password_required);
            setKeyValue("password", value);
            return this;
        }

        /**
         * A blank number clears the user's number; any other must be a valid number of the
         * picker's country.
         */
        public UserBuilder setMobileNumber(Context context, CharSequence number, CountryCodePicker picker) throws ErrorFilling {
            String value = text(number);
            if (value.isEmpty()) {
                setKeyValue("mobile_number", "");
                return this;
            }
            if (picker != null && !picker.isValidFullNumber()) throw error(R.string.error_phone_invalid);
            setKeyValue("mobile_number", value.replaceAll("[^0-9]", ""));
            return this;
        }

        public UserBuilder setMobileNumberCountryCode(Context context, String countryNameCode) throws ErrorFilling {
            if (countryNameCode != null && !countryNameCode.matches("^[A-Za-z]{2}$")) throw error(R.string.error_phone_invalid);
            setKeyValue("mobile_country_code", countryNameCode == null ? null : countryNameCode.toUpperCase(Locale.US));
            return this;
        }

        public UserBuilder setGender(Context context, String gender) throws ErrorFilling {
            if (StringUtils.isBlank(gender)) throw error(R.string.error_gender_required);
            setKeyValue("gender", gender.toLowerCase(Locale.US));
            return this;
        }

        /**
         * On a profile update a blank gender is left out unless the community requires one.
         */
        public UserBuilder setGenderForUpdate(Context context, String gender, boolean mandatory) throws ErrorFilling {
            if (StringUtils.isBlank(gender)) {
                if (mandatory) throw error(R.string.error_gender_required);
                return this;
            }
            setKeyValue("gender", gender.toLowerCase(Locale.US));
            return this;
        }

        public UserBuilder setLocation(Context context, String location) throws ErrorFilling {
            if (AppUtils.isUserLocationMandatory() && StringUtils.isBlank(location)) throw error(R.string.error_location_required);
            setKeyValue("location", location == null ? "" : location.trim());
            return this;
        }

        /**
         * birthdate in the request form yyyy-MM-dd; it must be a real day before today.
         */
        public UserBuilder setBirthdate(String birthdate, Context context) throws ErrorFilling {
            SimpleDateFormat format = new SimpleDateFormat(DateUtils.REQUEST_BIRTHDATE_FORMAT, Locale.US);
            format.setLenient(false);
            try {
                Date date = format.parse(birthdate);
                if (date == null || !date.before(format.parse(format.format(new Date())))) throw error(R.string.error_birthdate_invalid);
            } catch (ParseException e) {
                throw error(R.string.error_birthdate_invalid);
            }
            setKeyValue("birthdate", birthdate);
            return this;
        }

        public UserBuilder setBio(Context context, CharSequence bio) throws ErrorFilling {
            String value = text(bio);
            if (value.length() > MAX_BIO_LENGTH) throw error(R.string.error_bio_too_long);
            setKeyValue("bio", value);
            return this;
        }

        public UserBuilder setAdId(String adId) {
            setKeyValue("ad_id", adId);
            return this;
        }

        public UserBuilder setAutoUpdateLocationEnabled(boolean enabled) {
            setKeyValue("auto_update_location", enabled);
            return this;
        }

        /**
         * The shipping address; a state of "N/A" (a country without states) is sent as none.
         */
        public UserBuilder setShippingAddress(DropDownItem country, DropDownItem state, String city, String address, String zipcode) {
            setKeyValue("country", country == null ? "" : country.getLabel());
            setKeyValue("state", state == null || "N/A".equals(state.getValue()) ? "" : state.getLabel());
            setKeyValue("city", city == null ? "" : city.trim());
            setKeyValue("address", address == null ? "" : address.trim());
            setKeyValue("zipcode", zipcode == null ? "" : zipcode.trim());
            return this;
        }

        public UserBuilder setDynamicFieldValues(JSONObject values) {
            setKeyValue("dynamic_fields", values);
            return this;
        }

        public UserBuilder setCommunityId(String communityId) {
            setKeyValue("community_id", communityId);
            return this;
        }

        public UserBuilder setDeviceId(String deviceId) {
            setKeyValue("device_id", deviceId);
            return this;
        }

        public UserBuilder setDeviceType(String deviceType) {
            setKeyValue("device_type", deviceType);
            return this;
        }

        public UserBuilder setNotificationToken(String token) {
            setKeyValue("notification_token", token);
            return this;
        }

        public UserBuilder setIsDailyDigestEnabled(boolean enabled) {
            setKeyValue("is_daily_digest_enabled", enabled);
            return this;
        }

        public UserBuilder setAdditionalPolicyCheck(String checked) {
            setKeyValue("additional_policy_check", checked);
            return this;
        }

        public UserBuilder setEmailOptinCheck(String checked) {
            setKeyValue("email_optin_check", checked);
            return this;
        }

        /**
         * Asks the server to check the registration's required fields on this update too.
         */
        public UserBuilder setValidateRegfield(String validate) {
            setKeyValue("validate_regfield", validate);
            return this;
        }
    }

    // music
    public static AlbumsBuilder getAlbumsBuilder() {
        return new AlbumsBuilder();
    }

    public static PlaylistsBuilder getPlaylistsBuilder() {
        return new PlaylistsBuilder();
    }

    public static AapGenresFromIdRequestBuilder getAapGenresFromIdBuilder() {
        return new AapGenresFromIdRequestBuilder();
    }

    /**
     * The album list: suggested order or sorted by title, and only the albums of the chosen genres.
     */
    public static class AlbumsBuilder extends APIRequest.Builder {

        /** True lists the albums by title; false in the community's suggested order. */
        public AlbumsBuilder setSort(boolean sort) {
            setQueryParameter("sort", sort ? "title" : "suggested");
            return this;
        }

        /**
         * Limits the list to the given genres (GenreItem ids). No choice, or every genre of the
         * community chosen, sends no filter.
         */
        public AlbumsBuilder setGenreIds(java.util.Set<String> genreIds, android.content.Context context) {
            if (genreIds == null || genreIds.isEmpty()) return this;
            java.util.List<com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem> genres =
                    com.obvomex.ObvoMex.AppDelegate.getInstance().getGenreItemList();
            if (com.obvomex.ObvoMex.utils.AppUtils.isAllSelected(genres, genreIds)) return this;
            java.util.List<String> ids = new java.util.ArrayList<>(genreIds);
            java.util.Collections.sort(ids);
            setQueryParameter("genre_ids", android.text.TextUtils.join(",", ids));
            return this;
        }
    }

    /**
     * The community's playlists, in suggested order or by title.
     */
    public static class PlaylistsBuilder extends APIRequest.Builder {

        public PlaylistsBuilder setSort(boolean sort) {
            setQueryParameter("sort", sort ? "title" : "suggested");
            return this;
        }
    }

    /**
     * The current state of the albums the user keeps as favourites, named by their card ids.
     */
    public static class AapGenresFromIdRequestBuilder extends APIRequest.Builder {

        /** The content token's header value ("Bearer ..."). */
        public AapGenresFromIdRequestBuilder setAccessToken(String accessToken) {
            setHeaderParameter("Authorization", accessToken);
            return this;
        }

        public AapGenresFromIdRequestBuilder setDeviceOs(String deviceOs) {
            setQueryParameter("device_os", deviceOs);
            return this;
        }

        public AapGenresFromIdRequestBuilder setAlbumFeedIds(java.util.List<String> albumFeedIds) {
            setQueryParameter("album_ids", android.text.TextUtils.join(",", albumFeedIds));
            return this;
        }
    }

    // splash: the sign-in, registration, profile-completion and password forms

    public static FBUserBuilder getFBUserBuilder() {
        return new FBUserBuilder();
    }

    public static UserBuilderFsdFacebook getUserBuilderFsdFacebook() {
        return new UserBuilderFsdFacebook();
    }

    public static ResetPasswordBuilder getResetPasswordBuilder() {
        return new ResetPasswordBuilder();
    }

    /**
     * A request filled from a form. The setters check their field and keep what fails; build()
     * then throws ErrorFilling with every failed field (each message once), else gives the
     * request. build() may be called again and gives the same request.
     */
    public abstract static class FormBuilder {
        private final APIRequest.Builder builder = new APIRequest.Builder();
        private final List<com.obvomex.ObvoMex.api.exeption.InvalidData> errors = new ArrayList<>();

        protected interface Check {
            void run() throws com.obvomex.ObvoMex.api.exeption.ErrorFilling;
        }

        /** Runs a check; its errors are kept for build(). Returns whether it passed. */
        protected boolean check(Check check) {
            try {
                check.run();
                return true;
            } catch (ErrorFilling e) {
                for (InvalidData data : e.getErrors()) addError(data);
                return false;
            }
        }

        /** A failed field found outside the setters (e.g. a community profile field). */
        public void addError(InvalidData data) {
            for (InvalidData known : errors) {
                if (known.getMessage() != null && known.getMessage().equals(data.getMessage())) return;
            }
            errors.add(data);
        }

        protected void put(String key, Object value) {
            builder.setKeyValue(key, value);
        }

        protected static String text(CharSequence value) {
            return value == null ? null : value.toString();
        }

        public void setPathIds(String... ids) {
            builder.setPathIds(ids);
        }

        public void setTimeZone(TimeZone timeZone) {
            builder.setTimeZone(timeZone);
        }

        public void setDeviceId(String deviceId) {
            put("device_id", deviceId);
        }

        public void setDeviceType(String deviceType) {
            put("device_type", deviceType);
        }

        /** The push token; left out when there is none. */
        public void setNotificationToken(String token) {
            if (token != null) put("notification_token", token);
        }

        /** Checks what every request of this kind needs; called by build(). */
        protected void checkComplete() {
        }

        public APIRequest build() throws ErrorFilling {
            checkComplete();
            if (!errors.isEmpty()) throw new ErrorFilling(errors);
            return builder.build();
        }
    }

    /** A sign-in through a provider: Facebook's token, or an OpenID authorization code. */
    public static class FBUserBuilder extends FormBuilder {
        private boolean hasCredential;

        /** {"token_secret": ..., "provider_name": ...} */
        public void setProvider(JSONObject provider) {
            put("provider", provider);
            hasCredential = provider != null && provider.length() > 0;
        }

        public void setProviderName(String providerName) {
            put("provider_name", providerName);
        }

        public void setAuthorizationCode(String code) {
            put("authorization_code", code);
            hasCredential = hasCredential || !StringUtils.isBlank(code);
        }

        @Override
        protected void checkComplete() {
            if (!hasCredential) {
                addError(new InvalidData(0,
                        AppDelegate.getAppContext().getString(R.string.warning_msg_login_general_error)));
            }
        }
    }

    /** The Facebook sign-in done on the web page: the user and tokens the page handed back. */
    public static class UserBuilderFsdFacebook extends FormBuilder {
        private boolean hasUser;

        public void setUser(JSONObject user) {
            put("user", user);
            hasUser = user != null;
        }

        public void setCode(String code) {
            put("code", code);
        }

        public void setAccessToken(String accessToken) {
            put("access_token", accessToken);
        }

        public void setRefreshToken(String refreshToken) {
            put("refresh_token", refreshToken);
        }

        @Override
        protected void checkComplete() {
            if (!hasUser) {
                addError(new InvalidData(0,
                        AppDelegate.getAppContext().getString(R.string.warning_msg_login_general_error)));
            }
        }
    }

    /** A password change: the current password, the new one (password rule) and its repetition. */
    public static class ResetPasswordBuilder extends FormBuilder {

        public void setOldpassword(final Context context, final CharSequence oldPassword) {
            if (check(() -> Validator.validateRequired(context, Validator.ERROR_OLD_PASSWORD, oldPassword))) {
                put("current_password", text(oldPassword));
            }
        }

        public void setNewPassword(final Context context, final CharSequence newPassword) {
            if (check(() -> Validator.validatePassword(context, newPassword))) {
                put("password", text(newPassword));
            }
        }

        public void setConfirmPassword(final Context context, final CharSequence confirm, final CharSequence newPassword) {
            if (check(() -> Validator.validateConfirmPassword(context, confirm, newPassword))) {
                put("password_confirmation", text(confirm));
            }
        }
    }
}
