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

    // purchase: coins, VIP subscription and package settings
    private String coins_name;
    private String coins_icon;
    private boolean can_purchase_coins;
    private boolean coins_disabled;
    private CoinEarnedBean coin_earned;
    private Integer gamification_threshold_percent;
    private SubscriptionControlBean subscription_controls;
    private java.util.ArrayList<SupporterLevel> client_supporter_levels;
    private NewSubscriptionInfoBean new_subscription_info;
    private boolean new_subscription_enabled;
    private AapSetting aap_setting;

    /**
     * What the community calls its coins (e.g. "stars"), or null for the app's word.
     */
    public String getCoins_name() {
        return coins_name;
    }

    public String getCoins_icon() {
        return coins_icon;
    }

    public boolean canPurchaseCoins() {
        return can_purchase_coins;
    }

    public boolean isCoinsDisabled() {
        return coins_disabled;
    }

    /**
     * The coins each action earns, or null when the community gives none.
     */
    public CoinEarnedBean getCoin_earned() {
        return coin_earned;
    }

    /**
     * The share of a song (in percent) to listen to before its coins are awarded.
     */
    public Integer getGamification_threshold_percent() {
        return gamification_threshold_percent;
    }

    public SubscriptionControlBean getSubscription_controls() {
        return subscription_controls;
    }

    /**
     * Bronze, Silver, Gold and Platinum, in that order.
     */
    public java.util.ArrayList<SupporterLevel> getClient_supporter_levels() {
        return client_supporter_levels;
    }

    public NewSubscriptionInfoBean getNewSubscriptionInfoBean() {
        return new_subscription_info;
    }

    /**
     * The community sells packages (the new subscription flow) instead of the single VIP
     * subscription.
     */
    public boolean isNew_subscription_enabled() {
        return new_subscription_enabled;
    }

    public AapSetting getAap_setting() {
        return aap_setting;
    }

    // forum: discussions, comments, messages and their sharing
    private boolean first_last_name_required;

    private boolean show_user_ft_redirection_lock_icon;

    private boolean nested_comments_enabled;

    private boolean access_user_profile_to_vip;

    private boolean black_theme_for_forum;

    private boolean improvised_likes;

    private boolean shared_by_email;

    private boolean shared_by_facebook;

    private boolean shared_by_twitter;

    private boolean shared_by_sms;

    private boolean show_mention_suggestion = true;

    private String comment_upvoting_type;

    private String fan_wall_name;

    private String fan_wall_message;

    /** Names are shown as first and last name (else as the username). */
    public boolean isFirst_last_name_required() {
        return first_last_name_required;
    }

    /** A lock shows on users whose profile opens a locked feed topic. */
    public boolean isShowUserFtRedirectionLockIcon() {
        return show_user_ft_redirection_lock_icon;
    }

    /** Comments can be answered: replies show under the comment they answer. */
    public boolean isNested_comments_enabled() {
        return nested_comments_enabled;
    }

    /** Only VIP members may open other users' profiles. */
    public boolean isAccess_user_profile_to_vip() {
        return access_user_profile_to_vip;
    }

    public boolean isBlack_theme_for_forum() {
        return black_theme_for_forum;
    }

    /** Posts take reactions (love, haha ...) besides likes. */
    public boolean isImprovisedLikes() {
        return improvised_likes;
    }

    public boolean isShared_by_email() {
        return shared_by_email;
    }

    public boolean isEnabledShared_by_facebook() {
        return shared_by_facebook;
    }

    public boolean isEnabledShared_by_twitter() {
        return shared_by_twitter;
    }

    public boolean isShared_by_sms() {
        return shared_by_sms;
    }

    /** Usernames are suggested while an @mention is typed. */
    public boolean isShowMentionSuggestion() {
        return show_mention_suggestion;
    }

    /** How comments are ordered: "chronological" (default) or "upvoting" (most liked first). */
    public String getComment_upvoting_type() {
        return comment_upvoting_type;
    }

    /** What the community calls its fan wall. */
    public String getFanWallName() {
        return fan_wall_name;
    }

    /** The community's own text for an empty fan wall, or null. */
    public String getFan_wall_message() {
        return fan_wall_message;
    }

    // profile: profile screens, people lists and the registration fields
    private boolean gifts_disabled;

    private boolean store_enabled;

    private String store_image;

    private boolean gender_firewall;

    private boolean show_profile_shipping;

    private boolean dm_enabled;

    private DigitalId digital_id;

    private ShoppingCart shopping_cart;

    private SelfPublishPostSetting self_publish_post_setting;

    private RegistrationControls registration_controls;

    private java.util.List<ProfileField> profile_fields;

    public boolean isGiftsDisabled() {
        return gifts_disabled;
    }

    /**
     * Users may run a store in the visit-mobile directory; profiles show its icon.
     */
    public boolean isStore_enabled() {
        return store_enabled;
    }

    public String getStore_image() {
        return store_image;
    }

    /**
     * Users may only see the profiles of users of their own gender.
     */
    public boolean isGender_firewall() {
        return gender_firewall;
    }

    public boolean isShow_profile_shipping() {
        return show_profile_shipping;
    }

    public boolean isDm_enabled() {
        return dm_enabled;
    }

    public DigitalId getDigital_id() {
        return digital_id;
    }

    public ShoppingCart getShopping_cart() {
        return shopping_cart;
    }

    public SelfPublishPostSetting getSelfPublishPostSetting() {
        return self_publish_post_setting;
    }

    public RegistrationControls getRegistration_controls() {
        if (registration_controls == null) registration_controls = new RegistrationControls();
        return registration_controls;
    }

    /**
     * The community's own profile fields, in the order the forms show them.
     */
    public java.util.List<ProfileField> getProfile_fields() {
        if (profile_fields == null) profile_fields = new java.util.ArrayList<>();
        return profile_fields;
    }

    /** The VIP digital ID card. */
    public static class DigitalId {
        private boolean digital_enabled;

        public boolean isDigital_enabled() {
            return digital_enabled;
        }
    }

    /** The merchandise shopping cart. */
    public static class ShoppingCart {
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    /** The self-publish ("go live") button of verified users. */
    public static class SelfPublishPostSetting {
        private com.obvomex.ObvoMex.enums.LiveButtonShowOnEnum live_button_show_on;
        private com.obvomex.ObvoMex.enums.GoLiveButtonOptionEnum go_live_button_option;
        private String live_image_button_link;

        public com.obvomex.ObvoMex.enums.LiveButtonShowOnEnum getLiveButtonShowOn() {
            return live_button_show_on;
        }

        public com.obvomex.ObvoMex.enums.GoLiveButtonOptionEnum getGoLiveButtonOption() {
            return go_live_button_option == null ? com.obvomex.ObvoMex.enums.GoLiveButtonOptionEnum.DEFAULT : go_live_button_option;
        }

        public String getLiveImageButtonLink() {
            return live_image_button_link;
        }
    }

    /** Which fields the registration and profile forms show and require. */
    public static class RegistrationControls {
        private boolean user_location_enable;
        private boolean user_location_mandatory;
        private boolean user_dob_enable;
        private boolean user_dob_mandatory;
        private boolean user_gender_enable;
        private boolean user_gender_mandatory;
        private boolean first_last_name_required;
        private boolean strong_password;
        private boolean verify_email;
        private boolean show_mention_suggestion;

        public boolean isUser_location_enable() {
            return user_location_enable;
        }

        public boolean isUser_location_mandatory() {
            return user_location_mandatory;
        }

        public boolean isUser_dob_enable() {
            return user_dob_enable;
        }

        public boolean isUser_dob_mandatory() {
            return user_dob_mandatory;
        }

        public boolean isUser_gender_enable() {
            return user_gender_enable;
        }

        public boolean isUser_gender_mandatory() {
            return user_gender_mandatory;
        }

        public boolean isFirst_last_name_required() {
            return first_last_name_required;
        }

        public boolean isStrong_password() {
            return strong_password;
        }

        public boolean isVerify_email() {
            return verify_email;
        }

        public boolean isShowMentionSuggestion() {
            return show_mention_suggestion;
        }
    }

    /**
     * One of the community's own profile fields: its key and label, "text" or "textarea", whether
     * registration requires it, whether other users see it, and whether a value once set is
     * locked (users may not change it).
     */
    public static class ProfileField {
        private String key;
        private String label;
        private String type;
        private boolean required;
        private boolean public_on_profile;
        private boolean locked_once_set;

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public String getType() {
            return type == null ? "text" : type;
        }

        public boolean isRequired() {
            return required;
        }

        public boolean isPublic_on_profile() {
            return public_on_profile;
        }

        public boolean isLocked_once_set() {
            return locked_once_set;
        }
    }

    // merch: the video shopping theme
    private boolean video_shopping_dark_theme;

    /** Checkout screens shown over a shopping video take dark colours. */
    public boolean isVideoShoppingDarkTheme() {
        return video_shopping_dark_theme;
    }

    // music: the genres of the advanced audio player
    private boolean genre_enable;
    private String genre;
    private String genre_icon;

    /** Whether albums can be filtered by genre (the genre drawer of the album screen). */
    public boolean isGenre_enable() {
        return genre_enable;
    }

    /** The label of the genre filter, e.g. "Genres". */
    public String getGenre() {
        return genre;
    }

    public String getGenre_icon() {
        return genre_icon;
    }

    // splash: sign-in, registration and onboarding settings
    private String forgot_password_url;

    private boolean is_private_community;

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

    private String email_reminder_message;

    private boolean enable_new_user_feed_topic_selection;

    private boolean enable_default_group_selection;

    private boolean show_non_mandatory_fields_message;

    private java.util.List<String> supporter_emails;

    /** The web page where a user resets a forgotten password; blank when the client has none. */
    public String getForgot_password_url() {
        return forgot_password_url;
    }

    /** Only invited members join: no guests, no open registration help, no Facebook. */
    public boolean isPrivate_community() {
        return is_private_community;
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

    /** Registration asks before going on with optional fields left blank. */
    public boolean isShow_non_mandatory_fields_message() {
        return show_non_mandatory_fields_message;
    }

    public java.util.List<String> getSupporter_emails() {
        return supporter_emails;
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

    // misc: the colours of in-app pages
    private int internal_content_color;

    /**
     * The style of pages the community writes (store pages): 0 white text on black, 1 black on
     * white, 2 white on dark grey, 3 white on grey.
     */
    public int getInternal_content_color() {
        return internal_content_color;
    }

    // schedule
    private ScheduleBuilderTheme schedule_builder_theme;

    private String community_base_url;

    /** The colours of the schedule builder's screens; empty (no colours) when the client sets none. */
    public ScheduleBuilderTheme getScheduleBuilderTheme() {
        return schedule_builder_theme == null ? new ScheduleBuilderTheme() : schedule_builder_theme;
    }

    /** The community's web address, the base of shared links. */
    public String getCommunity_base_url() {
        return community_base_url;
    }

    // live: the shows screens' labels, the live badge
    private String movie_heading_label;
    private String series_heading_label;
    private String season_heading_label;
    private SeriesSetting series_setting;
    private String live_streaming_icon;

    /** The title of the movies list; blank for the app's own. */
    public String getMovie_heading_label() {
        return movie_heading_label;
    }

    public String getSeries_heading_label() {
        return series_heading_label;
    }

    public String getSeason_heading_label() {
        return season_heading_label;
    }

    public SeriesSetting getSeries_setting() {
        return series_setting == null ? new SeriesSetting() : series_setting;
    }

    /** The badge shown over a live stream. */
    public String getLive_streaming_icon() {
        return live_streaming_icon;
    }

    /** How a series opens: through its seasons page, or straight into playback. */
    public static class SeriesSetting {
        private boolean season_intermediate_page_enabled;

        public boolean isSeason_intermediate_page_enabled() {
            return season_intermediate_page_enabled;
        }
    }
}
