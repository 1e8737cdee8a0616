package com.obvomex.ObvoMex.api.model.request;

import android.content.Context;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.Validator;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Entry points to the request builders.
 */
public class RequestBuilder {

    public static APIRequest.Builder getBuilder() {
        return new APIRequest.Builder();
    }

    // splash: the sign-in, registration, profile-completion and password forms

    public static UserBuilder getUserBuilder() {
        return new UserBuilder();
    }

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

    /** A user's sign-in (username or email and password), registration or profile update. */
    public static class UserBuilder extends FormBuilder {

        public void setFirstName(final Context context, final CharSequence firstName) {
            if (check(() -> Validator.validateRequired(context, Validator.ERROR_FIRST_NAME, firstName))) {
                put("first_name", text(firstName).trim());
            }
        }

        public void setLastName(final Context context, final CharSequence lastName) {
            if (check(() -> Validator.validateRequired(context, Validator.ERROR_LAST_NAME, lastName))) {
                put("last_name", text(lastName).trim());
            }
        }

        public void setFirstNameAsOptional(CharSequence firstName) {
            put("first_name", firstName == null ? "" : text(firstName).trim());
        }

        public void setLastNameAsOptional(CharSequence lastName) {
            put("last_name", lastName == null ? "" : text(lastName).trim());
        }

        /** A new username: required, 3 to 30 letters, digits, dots, dashes or underscores. */
        public void setUsername(final Context context, final CharSequence username) {
            if (check(() -> Validator.validateUsername(context, username))) {
                put("username", text(username).trim());
            }
        }

        /** The username a user signs in with: only required. */
        public void setUsernameLogin(final Context context, final CharSequence username) {
            if (check(() -> Validator.validateRequired(context, Validator.ERROR_USERNAME, username))) {
                put("username", text(username).trim());
            }
        }

        /** A new password (the password rule applies). */
        public void setPassword(final Context context, final CharSequence password) {
            if (check(() -> Validator.validatePassword(context, password))) {
                put("password", text(password));
            }
        }

        /** The password a user signs in with: only required. */
        public void setPasswordLogin(final Context context, final CharSequence password) {
            if (check(() -> Validator.validateRequired(context, Validator.ERROR_PASSWORD, password))) {
                put("password", text(password));
            }
        }

        public void setEmail(final Context context, final CharSequence email) {
            if (check(() -> Validator.validateEmail(context, email))) {
                put("email", text(email).trim());
            }
        }

        /** Maroon 5's members sign in with their email as it was registered, letter case kept. */
        public void setEmailForMaroon5(final Context context, final CharSequence email) {
            if (check(() -> Validator.validateRequired(context, Validator.ERROR_EMAIL, email))) {
                put("email", text(email));
            }
        }

        public void setBio(final Context context, final CharSequence bio) {
            if (check(() -> Validator.validateBio(context, bio))) {
                put("bio", bio == null ? "" : text(bio));
            }
        }

        /** The gender's server name ("male", "female", "other"); required when the call is made. */
        public void setGender(final Context context, final String gender) {
            if (check(() -> Validator.validateRequired(context, Validator.ERROR_GENDER, gender))) {
                put("gender", gender.trim().toLowerCase(Locale.US));
            }
        }

        /** The home town; blank is only an error when the client makes the location mandatory. */
        public void setLocation(final Context context, final String location) {
            if (StringUtils.isBlank(location)) {
                if (AppUtils.isUserLocationMandatory()) {
                    check(() -> Validator.validateRequired(context, Validator.ERROR_LOCATION, location));
                }
                return;
            }
            put("location", location.trim());
        }

        /** The birthdate in the picker's request form (MM/dd/yyyy). */
        public void setBirthdate(final String birthdate, final Context context) {
            if (check(() -> Validator.validateBirthdate(context, birthdate))) {
                put("birthdate", birthdate.trim());
            }
        }

        public void setIsDailyDigestEnabled(boolean enabled) {
            put("is_daily_digest_enabled", enabled);
        }

        public void setAutoUpdateLocationEnabled(boolean enabled) {
            put("auto_update_location", enabled);
        }

        /** "true" or "false": the user ticked the additional policy. */
        public void setAdditionalPolicyCheck(String checked) {
            put("additional_policy_check", checked);
        }

        /** "true" or "false": the user ticked the email opt-in. */
        public void setEmailOptinCheck(String checked) {
            put("email_optin_check", checked);
        }

        /** The community profile fields, key to value. */
        public void setDynamicFieldValues(JSONObject values) {
            put("dynamic_fields", values);
        }

        public void setCommunityId(String communityId) {
            put("community_id", communityId);
        }

        public void setAdId(String adId) {
            put("ad_id", adId);
        }

        /** "true": the server checks the registration fields on this update too. */
        public void setValidateRegfield(String validate) {
            put("validate_regfield", validate);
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
