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

    /** Usernames are suggested while an @mention is typed (see RegistrationControls). */
    public boolean isShowMentionSuggestion() {
        return getRegistration_controls().isShowMentionSuggestion();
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

    // forum: the forum's look and its fan wall
    private NewsFeedThemeInfo forum_theme;
    private boolean fan_wall_enabled;

    /** The forum cards' colours and background, or null for the plain look. */
    public NewsFeedThemeInfo getForum_theme() {
        return forum_theme;
    }

    public boolean isFan_wall_enabled() {
        return fan_wall_enabled;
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

    // forum: who may post and comment, and how many favourites a user may keep
    private boolean vip_comment_enabled;
    private int max_favorites;

    /** Only VIP members may write posts and comments. */
    public boolean isVip_comment_enabled() {
        return vip_comment_enabled;
    }

    /** The most posts a user may keep as favourites; 0 for no limit. */
    public int getMax_favorites() {
        return max_favorites;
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

    // home: the home screen, coins and levels, feed topics and the settings the home and topic screens read
    /** How feed topics are drawn in the drawer and on the home pager. */
    public enum SHAPE_FEED_TOPIC {
        @com.google.gson.annotations.SerializedName("square")
        SQUARE,
        @com.google.gson.annotations.SerializedName("circle")
        CIRCLE,
        @com.google.gson.annotations.SerializedName("rectangle")
        RECTANGLE
    }

    private com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.HomeScreenBean home_screen;
    private boolean banner_cta_button_enable;
    private String feed_name;
    private String forum_name;
    private boolean show_forum_ham_menu;
    private String show_forum_ham_image;
    private double bronze_level_max_amount;
    private double silver_level_max_amount;
    private double gold_level_max_amount;
    private CommunityAccessControl community_access_control;
    private GuestUserSettings guest_user_settings;
    private SHAPE_FEED_TOPIC shape;
    private String vr_alert_icon;
    private String vr_alert_description;
    private boolean enable_slant;
    private boolean scrolling_header_toggle;
    private java.util.List<String> store_cities;

    public com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.HomeScreenBean getHome_screen() {
        return home_screen;
    }

    /** The home screen's banner button shows only when it is switched on and defined. */
    public boolean isBannerCTAButtonEnable() {
        return banner_cta_button_enable && home_screen != null && home_screen.getEvent_cta_button() != null;
    }

    public String getFeed_name() {
        return feed_name;
    }

    public String getForum_name() {
        return forum_name;
    }

    public boolean isShow_forum_ham_menu() {
        return show_forum_ham_menu;
    }

    public String getShow_forum_ham_image() {
        return show_forum_ham_image;
    }





    /** The score at which a supporter leaves the bronze level. */
    public double getBronzeLevelMaxAmmount() {
        return bronze_level_max_amount;
    }

    public double getSilverLevelMaxAmmount() {
        return silver_level_max_amount;
    }

    public double getGoldLevelMaxAmmount() {
        return gold_level_max_amount;
    }


    public CommunityAccessControl getCommunity_access_control() {
        return community_access_control;
    }

    public GuestUserSettings getGuestUserSettings() {
        return guest_user_settings;
    }

    public SeriesSetting getSeries_setting() {
        return series_setting == null ? new SeriesSetting() : series_setting;
    }

    /** The badge shown over a live stream. */
    public SHAPE_FEED_TOPIC getShape() {
        return shape == null ? SHAPE_FEED_TOPIC.SQUARE : shape;
    }

    public String getLive_streaming_icon() {
        return live_streaming_icon;
    }

    public String getVr_alert_icon() {
        return vr_alert_icon;
    }

    public String getVr_alert_description() {
        return vr_alert_description;
    }

    public boolean isEnable_slant() {
        return enable_slant;
    }

    public boolean isScrolling_header_toggle() {
        return scrolling_header_toggle;
    }

    /** The cities with the community's stores (the store locator). */
    public java.util.List<String> getStore_cities() {
        return store_cities;
    }

    /** Which comments only VIP members may read. */
    public static class CommunityAccessControl {
        private boolean access_view_feed_comments_to_vip;
        private boolean access_view_forum_comments_to_vip;

        public boolean isAccess_view_feed_comments_to_vip() {
            return access_view_feed_comments_to_vip;
        }

        public boolean isAccess_view_forum_comments_to_vip() {
            return access_view_forum_comments_to_vip;
        }
    }

    /** What guests may use without signing in. */
    public static class GuestUserSettings {
        private boolean show_favorite;
        private boolean show_comment;

        public boolean isShow_favorite() {
            return show_favorite;
        }

        public boolean isShow_comment() {
            return show_comment;
        }
    }

    /** How a series opens: through its seasons page, or straight into playback. */
    public static class SeriesSetting {
        private boolean season_intermediate_page_enabled;

        public boolean isSeason_intermediate_page_enabled() {
            return season_intermediate_page_enabled;
        }
    }

    // feed: the live animation (a short video the header's heart icon plays, optionally only near an event)
    private boolean live_animation_enabled;
    private LiveAnimation live_animation;

    public boolean isLive_animation_enabled() {
        return live_animation_enabled;
    }

    public LiveAnimation getLiveAnimation() {
        return live_animation;
    }

    /** The live animation: its icon and video, and the area it shows in when geo-restricted. */
    public static class LiveAnimation {
        private String live_animation_icon;
        private String video_url;
        private boolean geo_restricted;
        private double latitude;
        private double longitude;
        private double radius_km;

        public String getLive_animation_icon() {
            return live_animation_icon;
        }

        public String getVideo_url() {
            return video_url;
        }

        public boolean isGeo_restricted() {
            return geo_restricted;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getRadius_km() {
            return radius_km;
        }
    }

    // feed: the feed's tab bar, the left drawer's look and its extra entries
    private String content_bar_bg_color;

    private String content_bar_font_color;

    private String tfhm_color;

    private String browse_by_topic;

    private boolean shortcut_top;

    private Packages packages;

    private Itineraries itineraries;

    private String subscription_published;

    private String itineraries_published;

    private String store_title;

    private String store_icon;

    private ScheduleBuilderProperties schedule_builder_properties;

    /** The feed tab bar's colour, "#RRGGBB"; blank keeps the theme's. */
    public String getContent_bar_bg_color() {
        return content_bar_bg_color;
    }

    /** The colour of the unselected tab titles: "black", else white. */
    public String getContent_bar_font_color() {
        return content_bar_font_color;
    }

    /** The left drawer's background colour, "#RRGGBB" (when there is no background picture). */
    public String getTfhm_color() {
        return tfhm_color;
    }

    /** The title of the drawer's topics section; blank takes the default. */
    public String getBrowse_by_topic() {
        return browse_by_topic;
    }

    /** The drawer lists its shortcuts above the topics. */
    public boolean isShortcut_top() {
        return shortcut_top;
    }

    public Packages getPackages() {
        return packages;
    }

    public Itineraries getItineraries() {
        return itineraries;
    }

    /** "Published" when the subscription packages page is live. */
    public String getSubscriptionPublished() {
        return subscription_published;
    }

    /** "Published" when the itineraries page is live. */
    public String getItinerariesPublished() {
        return itineraries_published;
    }

    /** The store locator's entry in the drawer: its title and icon. */
    public String getStore_title() {
        return store_title;
    }

    public String getStore_icon() {
        return store_icon;
    }

    /** The schedule builder's entry in the drawer; empty (not shown) when the client sets none. */
    public ScheduleBuilderProperties getScheduleBuilderProperties() {
        return schedule_builder_properties == null ? new ScheduleBuilderProperties() : schedule_builder_properties;
    }

    /** How the schedule builder shows in the left drawer. */
    public static class ScheduleBuilderProperties {
        private boolean show_schedule_in_ham_menu;
        private String builder_name;
        private String schedule_builder_hamburger_icon;

        public boolean isShowScheduleInHamMenu() {
            return show_schedule_in_ham_menu;
        }

        public String getBuilderName() {
            return builder_name;
        }

        public String getScheduleBuilderHamburgerIcon() {
            return schedule_builder_hamburger_icon;
        }
    }

    // feed: the main feed's header and menu
    private String header_logo;
    private String feed_icon;
    private boolean black_theme_for_feed;
    private boolean hamburger_menu;
    private boolean dm_show_only_if_unread_message;

    /** The community's logo in the middle of the feed's header. */
    public String getHeader_logo() {
        return header_logo;
    }

    /** The action bar's round icon when the feed has no hamburger menu. */
    public String getFeedIcon() {
        return feed_icon;
    }

    public boolean isBlack_theme_for_feed() {
        return black_theme_for_feed;
    }

    /** The feed shows the left (hamburger) drawer. */
    public boolean isHamburger_menu() {
        return hamburger_menu;
    }

    /** The direct-messages item shows only while there are unread conversations. */
    public boolean isDm_show_only_if_unread_message() {
        return dm_show_only_if_unread_message;
    }
}
