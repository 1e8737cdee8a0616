package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.DigitalPurchase;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.billing.CustomSku;

import org.json.JSONObject;

/**
 * A card of the feed: its type, content, the discussion it opens, and what it takes to open it
 * (its access block, an in-app product or a digital purchase).
 */
public class NewsFeedItem extends Response {

    public static final APIParsingModule<NewsFeedItem> PARSER = new APIParsingModule<NewsFeedItem>() {
        @Override
        public NewsFeedItem parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            return parseGson(jsonObject, error, NewsFeedItem.class);
        }
    };

    private int _id;
    private String type;
    private String name;
    private NewsFeedItemContent content;
    private NewsFeedItemAccess access;
    @SerializedName("discussion_id")
    private String aftyDiscussionId;
    @SerializedName("product_id")
    private String productId;
    private DigitalPurchase digital_purchase_data;
    private boolean purchased;
    @SerializedName("restricted_by_age_or_gender")
    private boolean restrictedByAgeOrGender;
    /**
     * The store's details of productId, filled in by the app once Play answers.
     */
    private transient CustomSku sku;

    public int get_id() {
        return _id;
    }

    public String getId() {
        return String.valueOf(_id);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public NewsFeedItemContent getContent() {
        return content;
    }

    public void setContent(NewsFeedItemContent content) {
        this.content = content;
    }

    public NewsFeedItemAccess getAccess() {
        return access;
    }

    public String getAftyDiscussionId() {
        return aftyDiscussionId;
    }

    public String getProductId() {
        return productId;
    }

    public DigitalPurchase getDigital_purchase_data() {
        return digital_purchase_data;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isRestrictedByAgeOrGender() {
        return restrictedByAgeOrGender;
    }

    public CustomSku getSku() {
        return sku;
    }

    public void setSku(CustomSku sku) {
        this.sku = sku;
    }

    /**
     * How the signed-in user can open this card, 0 when it is open (see
     * NewsFeedItemAccess.getUnlockType).
     */
    public int getUnlockType() {
        if (access == null) return 0;
        return access.getUnlockType(getId(), name, productId, purchased);
    }

    // music: audio cards (tracks, albums, playlists) in the player, playlists and downloads
    /** Set when the track's file is already downloaded on this device; never sent by the server. */
    public transient boolean isExistingFile;
    /** The download that fetches the track's file (0 when none runs). */
    public transient int audioToken;
    private transient boolean isDownloading;
    private transient int percent;

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setIsDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    /** How far the track's download has come, 0 to 100. */
    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAudioTrack() {
        return "AudioTrack".equalsIgnoreCase(type);
    }

    public boolean isAudioAlbum() {
        return "AudioAlbum".equalsIgnoreCase(type);
    }

    public boolean isAudioPlaylist() {
        return "AudioPlaylist".equalsIgnoreCase(type);
    }

    /** The card as a bundle (ConversionHelper.objectFromBundle gives it back). */
    public android.os.Bundle toBundle() {
        return com.obvomex.ObvoMex.utils.ConversionHelper.bundleFromObject(this);
    }

    // schedule
    /** The schedule session whose Join button (CTA) opened this card. */
    @com.google.gson.annotations.SerializedName("schedule_builder_item_id")
    private int scheduleBuilderItemId;

    public void setScheduleBuilderItemId(int scheduleBuilderItemId) {
        this.scheduleBuilderItemId = scheduleBuilderItemId;
    }

    // live
    /** The card's content title, else its name, else its type. */
    public String getDisplayTitle(android.content.Context context) {
        if (getContent() != null && !com.obvomex.ObvoMex.utils.StringUtils.isBlank(getContent().getTitle())) return getContent().getTitle();
        if (!com.obvomex.ObvoMex.utils.StringUtils.isBlank(getName())) return getName();
        return getType();
    }

    // live: what the live chats show and count of a card (the home area's fields)
    private FeaturedFeeds theme_info;
    private int has_liked;
    private int likes_count;
    private int total_comments;
    private boolean is_favorite;

    /** The feed topic the card belongs to, with the colours its cards and chats take. */
    public FeaturedFeeds getThemeInfo() {
        return theme_info;
    }

    public int getHas_liked() {
        return has_liked;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public int getTotalComments() {
        return total_comments;
    }

    public void setTotalComments(int total_comments) {
        this.total_comments = total_comments;
    }

    public boolean is_favorite() {
        return is_favorite;
    }
}
