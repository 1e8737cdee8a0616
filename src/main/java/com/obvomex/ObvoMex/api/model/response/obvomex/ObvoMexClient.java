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

    // merch: the shopping cart switch and the video shopping theme
    private ShoppingCart shopping_cart;
    private boolean video_shopping_dark_theme;

    /** The shopping cart settings, or null when the community has no cart. */
    public ShoppingCart getShopping_cart() {
        return shopping_cart;
    }

    /** Checkout screens shown over a shopping video take dark colours. */
    public boolean isVideoShoppingDarkTheme() {
        return video_shopping_dark_theme;
    }

    /** The community's shopping cart: with it on, products go to a cart before checkout. */
    public static class ShoppingCart {
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }
}
