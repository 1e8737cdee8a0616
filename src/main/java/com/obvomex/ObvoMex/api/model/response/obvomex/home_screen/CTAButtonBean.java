/*
 * Models one CTA button as Gson reads it from the server, in two groups of fields. The button and
 * session fields are mapped to their keys by SerializedName; the content, menu and layout fields
 * below PARSER_OF_ARRAY are keyed by their field names. PARSER_OF_ARRAY turns a "cta_buttons"
 * array into a ResponseList that also carries the request's RestError. Implementing
 * MenuListObjectInterface lets the same object sit in the drawer's menu list. The setters and
 * with* methods change the parsed object in place, and the with* ones return it for chaining.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A call-to-action button: its label, its type (what a tap does, e.g. "el" opens a link) and
 * what that type needs (link, card, schedule). Schedule sessions use it as their Join button,
 * with the texts shown before the session starts and after it ended.
 */
public class CTAButtonBean extends Response implements MenuListObjectInterface {

    /**
     * The annotation ties the button_name key to the buttonName field, whose Java name differs
     * from the key.
     */
    @SerializedName("button_name")
    private String buttonName;
    @SerializedName("button_type")
    private String button_type;
    @SerializedName("external_link_url")
    private String external_link_url;
    @SerializedName("use_external_browser")
    private boolean use_external_browser;
    /**
     * An int, so a button without a schedule_builder_id reads as 0.
     */
    @SerializedName("schedule_builder_id")
    private int scheduleBuilderId;
    @SerializedName("card")
    private NewsFeedItem card;
    @SerializedName("event_not_started_text")
    private String eventNotStartedText;
    @SerializedName("event_ended_text")
    private String eventEndedText;

    public String getButtonName() {
        return buttonName;
    }

    public String getButton_type() {
        return button_type;
    }

    public String getExternal_link_url() {
        return external_link_url;
    }

    public boolean isUse_external_browser() {
        return use_external_browser;
    }

    public int getScheduleBuilderId() {
        return scheduleBuilderId;
    }

    public NewsFeedItem getCard() {
        return card;
    }

    public String getEventNotStartedText() {
        return eventNotStartedText;
    }

    public String getEventEndedText() {
        return eventEndedText;
    }

    // home: the CTA kinds of the home, mosaic and topic screens and how a button looks

    /** The answer {"cta_buttons": [...]}: the buttons in their order. */
    public static final APIParsingModule<ResponseList<CTAButtonBean>> PARSER_OF_ARRAY =
            new APIParsingModule<ResponseList<CTAButtonBean>>() {
        @Override
        public ResponseList<CTAButtonBean> parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            // The error is set before any parsing, so a failed call still returns a list, empty,
            // that carries it.
            ResponseList<CTAButtonBean> list = new ResponseList<>();
            list.setRestError(error);
            // The array is read only when there is no error and there is an answer object. With an
            // error, a null answer, or a missing or non-array "cta_buttons" key, it is null and
            // the loop never runs. Example: error null and {"cta_buttons":[{...},{...}]} give a
            // list of two buttons in that order.
            JSONArray array = error == null && jsonObject != null ? jsonObject.optJSONArray("cta_buttons") : null;
            for (int i = 0; array != null && i < array.length(); i++) {
                // Each element is turned back into JSON text and handed to GSON, so it is read
                // with the same key mapping as any other CTAButtonBean, nested card and
                // custom_header_setting included.
                list.add(GSON.fromJson(array.optJSONObject(i).toString(), CTAButtonBean.class));
            }
            return list;
        }
    };
    /**
     * Read from the "_id" key and returned by getId; a long, and 0 when absent.
     */
    private long _id;
    private String title;
    private String content_type;
    private String ic_title;
    private String ic_background_color;
    private String ic_text_color;
    private String markdown_content;
    private String background_image;
    private String shortcut_image;
    private boolean include_in_home_cta;
    private boolean include_in_ham_menu;
    private boolean restricted_by_age_or_gender;
    private boolean custom_header;
    private CustomHeaderSetting custom_header_setting;
    private FeaturedFeeds featured_feed;
    private int feed_item_id;
    private int aap_screen;
    private String playlist_id;
    private List<String> spotify_playlists;
    private int location_accuracy;
    private String gender;
    /**
     * Width and height start as the server's values, 0 when absent, and are overwritten in place
     * by withWidth and withHeight.
     */
    private int width;
    private int height;

    public long getId() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getIc_title() {
        return ic_title;
    }

    public String getIc_background_color() {
        return ic_background_color;
    }

    public String getIc_text_color() {
        return ic_text_color;
    }

    public String getMarkdown_content() {
        return markdown_content;
    }

    public String getBackground_image() {
        return background_image;
    }

    public String getShortcut_image() {
        return shortcut_image;
    }

    public void setShortcut_image(String shortcut_image) {
        this.shortcut_image = shortcut_image;
    }

    public boolean isIncludeInHomeCTA() {
        return include_in_home_cta;
    }

    public boolean isInclude_in_ham_menu() {
        return include_in_ham_menu;
    }

    public void setInclude_in_ham_menu(boolean include_in_ham_menu) {
        this.include_in_ham_menu = include_in_ham_menu;
    }

    public boolean isRestrictedByAgeOrGender() {
        return restricted_by_age_or_gender;
    }

    public boolean isCustom_header() {
        return custom_header;
    }

    public CustomHeaderSetting getCustom_header_setting() {
        return custom_header_setting;
    }

    public FeaturedFeeds getFeatured_feed() {
        return featured_feed;
    }

    public int getFeed_item_id() {
        return feed_item_id;
    }

    public int getAap_screen() {
        return aap_screen;
    }

    public String getPlaylistId() {
        return playlist_id;
    }

    public List<String> getSpotify_playlists() {
        return spotify_playlists;
    }

    public int getLocationAccuracy() {
        return location_accuracy;
    }

    public String getGender() {
        return gender;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Changes what a tap does on this parsed object itself, so every holder of the same reference
     * sees the new type.
     */
    public void setButton_type(String button_type) {
        this.button_type = button_type;
    }

    /** Sets the width (the server sends a percentage of the screen; the screens turn it into pixels). */
    public CTAButtonBean withWidth(int width) {
        this.width = width;
        return this;
    }

    /**
     * Overwrites height on this object and returns the same object, not a copy, matching
     * withWidth.
     */
    public CTAButtonBean withHeight(int height) {
        this.height = height;
        return this;
    }

    /** A header the in-app browser adds to the request: a fixed value or a field of the user. */
    public static class CustomHeaderSetting {
        /**
         * Each field is read under its own name. Nothing here chooses between header_value and
         * header_user_filed, so callers decide which of the two to use.
         */
        private String header_key;
        private String header_value;
        private String header_user_filed;

        public String getHeader_key() {
            return header_key;
        }

        public String getHeader_value() {
            return header_value;
        }

        public String getHeader_user_filed() {
            return header_user_filed;
        }
    }

    // feed: the drawer's own entries (packages, itineraries) carry their page address
    /** Sets the address the button opens; returns the button. */
    public CTAButtonBean withExternal_link_url(String url) {
        // Replaces the value read from the external_link_url key, on this object itself.
        this.external_link_url = url;
        return this;
    }
}
