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
    private SeriesSetting series_setting;
    private SelfPublishPostSetting self_publish_post_setting;
    private SHAPE_FEED_TOPIC shape;
    private String live_streaming_icon;
    private String vr_alert_icon;
    private String vr_alert_description;
    private boolean enable_slant;
    private boolean genre_enable;
    private boolean improvised_likes;
    private boolean scrolling_header_toggle;
    private boolean gender_firewall;
    private String forgot_password_url;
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

    public SelfPublishPostSetting getSelfPublishPostSetting() {
        return self_publish_post_setting;
    }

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

    public boolean isGenre_enable() {
        return genre_enable;
    }

    /** Likes with a choice of emoji (a long press on the like button). */
    public boolean isImprovisedLikes() {
        return improvised_likes;
    }

    public boolean isScrolling_header_toggle() {
        return scrolling_header_toggle;
    }

    /** The cities with the community's stores (the store locator). */
    public java.util.List<String> getStore_cities() {
        return store_cities;
    }

    public String getForgot_password_url() {
        return forgot_password_url;
    }

    /** Content meant for one gender is kept from users of another. */
    public boolean isGender_firewall() {
        return gender_firewall;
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
}
