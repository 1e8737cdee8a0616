package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

/**
 * The client settings of the community's app: names, colours and feature switches.
 */
public class ObvoMexClient extends Response {

    public static final APIParsingModule<ObvoMexClient> PARSER = new APIParsingModule<ObvoMexClient>() {
        @Override
        public ObvoMexClient parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, ObvoMexClient.class);
        }
    };

    private String id;
    private String name;
    private boolean skip_for_now_enabled;
    private String app_theme_color;
    private String main_feed_header_theme_color;
    private String header_font_icon_color;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSkip_for_now_enabled() {
        return skip_for_now_enabled;
    }

    /** The community's primary colour, "#RRGGBB". */
    public String getAppThemeColor() {
        return app_theme_color;
    }

    public String getMain_feed_header_theme_color() {
        return main_feed_header_theme_color;
    }

    /** The colour of the header's text and icons, "#RRGGBB". */
    public String getHeader_font_icon_color() {
        return header_font_icon_color;
    }

    // feed: topics and groups
    private boolean enable_feed_sub_topic;
    private boolean feed_groups_enabled;
    private boolean forum_groups_enabled;
    private boolean groups_enabled;

    public boolean isEnableFeedSubTopic() {
        return enable_feed_sub_topic;
    }

    public boolean isFeedGroupsEnabled() {
        return feed_groups_enabled;
    }

    public boolean isForumGroupsEnabled() {
        return forum_groups_enabled;
    }

    /** Whether the community uses groups at all. */
    public boolean isGroups_enabled() {
        return groups_enabled;
    }


    // splash: sign-in, registration and onboarding settings
    private String forgot_password_url;
    private boolean is_private_community;
    private boolean gender_firewall;
    private boolean enable_musikhub_sso;
    private boolean supress_star_icon;
    private String login_button_color;
    private String reg_button_color;
    private boolean enable_launch_popup;
    private String launch_popup_text;
    private int fb_login_option;
    private String fb_login_help_text;
    private String fb_button_text;
    private String facebook_login_url;
    private AppleLoginSettings apple_login_settings;
    private SubscriptionControlBean subscription_controls;
    private String email_reminder_message;
    private boolean enable_new_user_feed_topic_selection;
    private boolean enable_default_group_selection;
    private boolean verify_email_enabled;
    private boolean strong_password_enabled;
    private boolean first_last_name_required;
    private boolean user_location_enabled;
    private boolean user_location_mandatory;
    private boolean user_dob_enabled;
    private boolean user_dob_mandatory;
    private boolean user_gender_enabled;
    private boolean user_gender_mandatory;
    private boolean show_non_mandatory_fields_message;
    private java.util.List<String> supporter_emails;
    private java.util.List<DynamicProfileField> profile_fields;

    /** The web page where a user resets a forgotten password; blank when the client has none. */
    public String getForgot_password_url() {
        return forgot_password_url;
    }

    /** Only invited members join: no guests, no open registration help, no Facebook. */
    public boolean isPrivate_community() {
        return is_private_community;
    }

    public boolean isGender_firewall() {
        return gender_firewall;
    }

    /** Sign-in goes through the MusikHub single sign-on: no registration or Facebook here. */
    public boolean isEnable_musikhub_sso() {
        return enable_musikhub_sso;
    }

    /** Hides the build-info star on the splash. */
    public boolean isSupressStarIcon() {
        return supress_star_icon;
    }

    public String getLogin_button_color() {
        return login_button_color;
    }

    public String getReg_button_color() {
        return reg_button_color;
    }

    public boolean isEnable_launch_popup() {
        return enable_launch_popup;
    }

    public String getLaunch_popup_text() {
        return launch_popup_text;
    }

    /** 1: Facebook sign-in through the web page facebook_login_url; 2: no Facebook; else the SDK. */
    public int getFb_login_option() {
        return fb_login_option;
    }

    public String getFb_login_help_text() {
        return fb_login_help_text;
    }

    public String getFb_button_text() {
        return fb_button_text;
    }

    public String getFacebook_login_url() {
        return facebook_login_url;
    }

    /** Never null: without settings, Apple sign-in is off. */
    public AppleLoginSettings getAppleLoginSettings() {
        return apple_login_settings == null ? new AppleLoginSettings() : apple_login_settings;
    }

    public SubscriptionControlBean getSubscription_controls() {
        return subscription_controls;
    }

    /** The reminder to verify the email ("####" stands for the address), else the app's text. */
    public String getEmailReminderMessage(android.content.Context context) {
        if (email_reminder_message != null && !email_reminder_message.trim().isEmpty()) return email_reminder_message;
        return context.getString(com.obvomex.ObvoMex.R.string.verify_email_reminder_message);
    }

    /** New users pick feed topics after registering. */
    public boolean isEnableNewUserFeedTopicSelection() {
        return enable_new_user_feed_topic_selection;
    }

    /** New users pick groups to join after registering. */
    public boolean isEnableDefaultGroupSelection() {
        return enable_default_group_selection;
    }

    /** A new account must confirm its email address. */
    public boolean isVerify_email_enabled() {
        return verify_email_enabled;
    }

    /** Passwords must pass the strong-password rule. */
    public boolean isStrong_password_enabled() {
        return strong_password_enabled;
    }

    public boolean isFirst_last_name_required() {
        return first_last_name_required;
    }

    public boolean isUser_location_enabled() {
        return user_location_enabled;
    }

    public boolean isUser_location_mandatory() {
        return user_location_mandatory;
    }

    public boolean isUser_dob_enabled() {
        return user_dob_enabled;
    }

    public boolean isUser_dob_mandatory() {
        return user_dob_mandatory;
    }

    public boolean isUser_gender_enabled() {
        return user_gender_enabled;
    }

    public boolean isUser_gender_mandatory() {
        return user_gender_mandatory;
    }

    /** Registration asks before going on with optional fields left blank. */
    public boolean isShow_non_mandatory_fields_message() {
        return show_non_mandatory_fields_message;
    }

    public java.util.List<String> getSupporter_emails() {
        return supporter_emails;
    }

    /** The community's own profile fields (beyond the standard ones), in display order. */
    public java.util.List<DynamicProfileField> getProfile_fields() {
        return profile_fields;
    }

    /** Sign in with Apple: on or off, and the service id and return address of the web flow. */
    public static class AppleLoginSettings {
        private boolean enabled;
        private String client_id;
        private String redirect_uri;

        public boolean isEnabled() {
            return enabled;
        }

        public String getClient_id() {
            return client_id;
        }

        public String getRedirect_uri() {
            return redirect_uri;
        }
    }

    /** One community profile field: its key, label, kind ("text", "number", "choice"), options and whether it is required. */
    public static class DynamicProfileField {
        private String key;
        private String label;
        private String type;
        private boolean required;
        private java.util.List<String> options;

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public String getType() {
            return type;
        }

        public boolean isRequired() {
            return required;
        }

        public java.util.List<String> getOptions() {
            return options;
        }
    }
}
