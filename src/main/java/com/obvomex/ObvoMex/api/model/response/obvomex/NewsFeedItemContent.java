package com.obvomex.ObvoMex.api.model.response.obvomex;

import java.util.List;

/**
 * The content block of a feed card: its title and caption.
 */
public class NewsFeedItemContent {

    private String title;
    private String caption;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    // home: what the card screens read from a card's content (links, media, polls, deals, rewards, challenges, live chat)
    private long id;
    private String url;
    private String action;
    private String category;
    private String product_type;
    private int child_card_type;
    private String card_image;
    private NewsFeedItemContentImages images;
    private String internal_content;
    private String ic_title;
    private boolean open_externally_on_android;
    private boolean use_restricted_internal_browser;
    private String google_play_url;
    private String stereoscopic_url;
    private boolean vr_photo;
    private boolean vr_enabled;
    private String background_color;
    private String text_color;
    private String gallery_header_title;
    private String header_background_color;
    private String header_text_color;
    private String grid_button_pressed_color;
    private String list_seperator_color;
    private String message_bubble_color;
    private String message_text_color;
    private List<PollsOptionContent> options;
    private long choosen_poll_option_id;
    private String alert_button_title;
    private String alert_description;
    private String initial_message_title;
    private String initial_message_description;
    private String follow_up_message_title;
    private String follow_up_message_description;
    private String follow_up_ext_url;
    private String follow_up_ext_button_label;
    private String virtual_prize_url;
    private String redeem_button_text;
    private double point_cost;
    private int max_redemption_per_user;
    private String instant_reward;
    private boolean instant_reward_enable;
    private int per_user_daily_participation_cap;
    private int per_user_participation_cap;
    private boolean deal_expired;
    private String deal_expired_text;
    private boolean is_sold_out;
    private String sold_out_text;
    private int quantity_available;
    private boolean live_chat_created;
    private boolean status;
    private boolean live_video_chat;
    private boolean live_commenting_enable;
    private boolean enable_live_streaming;

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }

    public String getCategory() {
        return category;
    }

    public String getProductType() {
        return product_type;
    }

    public int getChild_card_type() {
        return child_card_type;
    }

    public String getCard_image() {
        return card_image;
    }

    public NewsFeedItemContentImages getImages() {
        return images;
    }

    public void setImages(NewsFeedItemContentImages images) {
        this.images = images;
    }

    public String getInternalContent() {
        return internal_content;
    }

    public String getIc_title() {
        return ic_title;
    }

    public boolean isOpen_externally_on_android() {
        return open_externally_on_android;
    }

    public boolean isUse_restricted_internal_browser() {
        return use_restricted_internal_browser;
    }

    public String getGooglePlayUrl() {
        return google_play_url;
    }

    public String getStereoscopic_url() {
        return stereoscopic_url;
    }

    public boolean isVr_photo() {
        return vr_photo;
    }

    public boolean isVREnabled() {
        return vr_enabled;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getText_color() {
        return text_color;
    }

    public String getGallery_header_title() {
        return gallery_header_title;
    }

    public String getHeader_background_color() {
        return header_background_color;
    }

    public String getHeader_text_color() {
        return header_text_color;
    }

    public String getGrid_button_pressed_color() {
        return grid_button_pressed_color;
    }

    public String getList_seperator_color() {
        return list_seperator_color;
    }

    public String getMessage_bubble_color() {
        return message_bubble_color;
    }

    public String getMessage_text_color() {
        return message_text_color;
    }

    public List<PollsOptionContent> getOptions() {
        return options;
    }

    public long getChoosen_poll_option_id() {
        return choosen_poll_option_id;
    }

    public void setChoosen_poll_option_id(long choosen_poll_option_id) {
        this.choosen_poll_option_id = choosen_poll_option_id;
    }

    public String getAlert_button_title() {
        return alert_button_title;
    }

    public String getAlert_description() {
        return alert_description;
    }

    public String getInitial_message_title() {
        return initial_message_title;
    }

    public String getInitial_message_description() {
        return initial_message_description;
    }

    public String getFollow_up_message_title() {
        return follow_up_message_title;
    }

    public String getFollow_up_message_description() {
        return follow_up_message_description;
    }

    public String getFollow_up_ext_url() {
        return follow_up_ext_url;
    }

    public String getFollow_up_ext_button_label() {
        return follow_up_ext_button_label;
    }

    public String getVirtualPrizeUrl() {
        return virtual_prize_url;
    }

    public String getRedeem_button_text() {
        return redeem_button_text;
    }

    public double getPointCost() {
        return point_cost;
    }

    public int getMax_redemption_per_user() {
        return max_redemption_per_user;
    }

    public String getInstantReward() {
        return instant_reward;
    }

    public boolean isInstantRewardEnable() {
        return instant_reward_enable;
    }

    public int getPer_user_daily_participation_cap() {
        return per_user_daily_participation_cap;
    }

    public int getPer_user_participation_cap() {
        return per_user_participation_cap;
    }

    public boolean isDealExpired() {
        return deal_expired;
    }

    public void setDealExpired(boolean deal_expired) {
        this.deal_expired = deal_expired;
    }

    public String getDeal_expired_text() {
        return deal_expired_text;
    }

    public boolean isIs_sold_out() {
        return is_sold_out;
    }

    public void setIs_sold_out(boolean is_sold_out) {
        this.is_sold_out = is_sold_out;
    }

    public String getSold_out_text() {
        return sold_out_text;
    }

    public int getQuantity_available() {
        return quantity_available;
    }

    public boolean isLive_chat_created() {
        return live_chat_created;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isLiveVideoChat() {
        return live_video_chat;
    }

    public boolean isLive_commentingEnable() {
        return live_commenting_enable;
    }

    public boolean isEnable_live_streaming() {
        return enable_live_streaming;
    }

    /** The player's state of an audio card while it shows in a list; never sent by the server. */
    private transient boolean playing;
    private transient boolean runningMediaState;
    private transient boolean isBuffering;
    private transient int progressMaxTime;
    private transient long progressTimeChanged;

    /** One item of the deal was taken. */
    public void decreaseQuantity_availableByOne() {
        if (quantity_available > 0) quantity_available--;
        if (quantity_available == 0) is_sold_out = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isRunningMediaState() {
        return runningMediaState;
    }

    public void setRunningMediaState(boolean runningMediaState) {
        this.runningMediaState = runningMediaState;
    }

    public boolean isBuffering() {
        return isBuffering;
    }

    public void setIsBuffering(boolean isBuffering) {
        this.isBuffering = isBuffering;
    }

    public int getProgressMaxTime() {
        return progressMaxTime;
    }

    public void setProgressMaxTime(int progressMaxTime) {
        this.progressMaxTime = progressMaxTime;
    }

    public long getProgressTimeChanged() {
        return progressTimeChanged;
    }

    public void setProgressTimeChanged(long progressTimeChanged) {
        this.progressTimeChanged = progressTimeChanged;
    }

    // music: what the audio player reads from a track, album or playlist card
    private int active_audio_tracks_count;
    private String audio_url;
    /** Length of a track in seconds. */
    private int duration;
    private long album_id;
    private String album_name;
    private String artist;
    private String genre_name;

    public void set_id(long id) {
        this.id = id;
    }

    /** How many playable tracks an album or playlist holds. */
    public int getActive_audio_tracks_count() {
        return active_audio_tracks_count;
    }

    /** Where a track's audio is streamed from. */
    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public int getDuration() {
        return duration;
    }

    public long getAlbum_id() {
        return album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public String getArtist() {
        return artist;
    }

    public String getGenre_name() {
        return genre_name;
    }

    /** The promo picture's address, else the thumbnail's, else null. */
    public String getImageUrl() {
        if (images == null) return null;
        if (images.getPromo() != null && images.getPromo().getOriginalUrl() != null) {
            return images.getPromo().getOriginalUrl();
        }
        return images.getThumbnail() == null ? null : images.getThumbnail().getOriginalUrl();
    }

    // live: which player a video card or live stream plays in
    private Integer vr_player;
    private String embed_code;
    private String brightcove_asset_id;
    private String broadcast_device;

    /** The player a video card plays in (6: Brightcove); null when the card names none. */
    public Integer getVr_player() {
        return vr_player;
    }

    /** The Brightcove video id of a video card played by Brightcove. */
    public String getEmbed_code() {
        return embed_code;
    }

    /** The Brightcove video id of a live stream. */
    public String getBrightCoveAssetId() {
        return brightcove_asset_id;
    }

    /** What the live stream is sent from: "Mobile" (a phone) or "Computer". */
    public String getBroadcastDevice() {
        return broadcast_device;
    }
}
