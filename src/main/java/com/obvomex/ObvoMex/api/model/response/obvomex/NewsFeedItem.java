package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.DealDetailBean;
import com.obvomex.ObvoMex.api.model.response.DigitalPurchase;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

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
    // home: what the home, topic and card screens read and change on a card
    private String slug;
    private String title;
    private int feed_topic_id;
    private FeaturedFeeds theme_info;
    private String large_photo_url;
    private int has_liked;
    private int likes_count;
    private LikeFrequency like_frequency;
    private LikeType like_type;
    private int total_comments;
    private boolean is_favorite;
    private boolean commenting_on;
    private String audio_type;
    private VrLinkingCard vr_linking_card;
    private java.util.List<String> groups;
    private String ad_url;
    private DealDetailBean deal_detail;

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }

    public int getFeed_topic_id() {
        return feed_topic_id;
    }

    public FeaturedFeeds getThemeInfo() {
        return theme_info;
    }

    public String getAftyDiscussionImageUrlForLargePhoto() {
        return large_photo_url;
    }

    public int getHas_liked() {
        return has_liked;
    }

    public void setHas_liked(int has_liked) {
        this.has_liked = has_liked;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public LikeType getLikeType() {
        return like_type;
    }

    /** Sets the reaction; a reaction other than the one the server knows is kept as a change to send. */
    public void setLikeType(LikeType like_type) {
        if (has_liked == 1 && like_type != this.like_type) likeTypeChanged = true;
        this.like_type = like_type;
    }

    /** The user picked another reaction than the one the server has for them. */
    public boolean isLikeTypeChanged() {
        return likeTypeChanged;
    }

    public void setLikeTypeChanged(boolean likeTypeChanged) {
        this.likeTypeChanged = likeTypeChanged;
    }

    public void setLikeFrequency(LikeFrequency likeFrequency) {
        this.like_frequency = likeFrequency;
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

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isCommentingOn() {
        return commenting_on;
    }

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

    public String getAudio_type() {
        return audio_type;
    }

    public VrLinkingCard getVr_linking_card() {
        return vr_linking_card;
    }

    /** The groups the card is limited to; none means everyone. */
    public java.util.List<String> getGroups() {
        return groups;
    }

    public String getAd_url() {
        return ad_url;
    }

    public DealDetailBean getDealDetailBean() {
        return deal_detail;
    }

    public void setDealDetailBean(DealDetailBean deal_detail) {
        this.deal_detail = deal_detail;
    }
    private transient boolean downloading;
    private transient boolean doRefreshImages;
    private transient boolean likeTypeChanged;

    /** Reaction counts, one per reaction; never null. */
    public LikeFrequency getLikeFrequency() {
        if (like_frequency == null) like_frequency = new LikeFrequency();
        return like_frequency;
    }

    public void increaseLikeCount() {
        likes_count++;
    }

    public void decreaseLikeCount() {
        if (likes_count > 0) likes_count--;
    }

    /** The type as analytics name it: "Video", "Article", ... */
    public String getTypeForClevertap() {
        String type = getType();
        if (StringUtils.isBlank(type)) return "";
        return Character.toUpperCase(type.charAt(0)) + type.substring(1).toLowerCase();
    }

    /** True for the card of the given feed topic. */
    public boolean isOfSameFeedTopic(int featuredFeedId) {
        return feed_topic_id == featuredFeedId;
    }

    /** An advertisement placed among the cards. */
    public boolean isAdCard() {
        return "ad".equalsIgnoreCase(getType());
    }

    /**
     * A tap on an ad card opens the advertiser's address; returns true when the tap is used up.
     */
    public boolean handleAdCardClick(BaseActivity activity, View view) {
        if (!isAdCard() || activity == null || StringUtils.isBlank(ad_url)) return false;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad_url)));
        return true;
    }

    /** Asks the list to load the card's pictures again when it is next drawn. */
    public boolean isDoRefreshImages() {
        return doRefreshImages;
    }

    public void setDoRefreshImages(boolean doRefreshImages) {
        this.doRefreshImages = doRefreshImages;
    }

    /** The audio card a VR card plays along. */
    public static class VrLinkingCard {
        private int audio_card;

        public int getAudio_card() {
            return audio_card;
        }
    }

    // feed: native ad cards placed among the cards (ProgrammaticAdsManager)
    private MetaTagBean meta_tags;
    private transient com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd;

    /** The meta tags of the card's link. */
    public MetaTagBean getMeta_tags() {
        return meta_tags;
    }

    public void setMeta_tags(MetaTagBean meta_tags) {
        this.meta_tags = meta_tags;
    }

    /** The native ad an ad card shows (type "google_native_ads"); null on other cards. */
    public com.google.android.gms.ads.formats.UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    // forum: an ad card's like among the posts
    /**
     * Whether the user with this id liked the card. The card's has_liked is the signed-in user's
     * (the server answers it for the caller), so only that user's like is known.
     */
    public boolean isLikedBy(String userId) {
        com.obvomex.ObvoMex.api.model.response.MainUser me = com.obvomex.ObvoMex.AppSession.getInstance().getMainUser();
        return has_liked > 0 && userId != null && me != null && userId.equals(me.getId());
    }
}
