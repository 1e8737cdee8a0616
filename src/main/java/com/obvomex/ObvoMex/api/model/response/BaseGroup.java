package com.obvomex.ObvoMex.api.model.response;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * What every forum post has: its id, text (the name), author, language, and the photo or video
 * attached to it.
 */
public class BaseGroup extends Response {

    @SerializedName(value = "_id", alternate = "id")
    protected String _id;
    protected String name;
    protected GuestUser created_by;
    /**
     * The language the text is written in (a BCP-47 tag such as "de"); null when unknown.
     */
    protected String language_code;
    protected String img_url;
    protected String img_thumb_url;
    protected String video_url;
    protected String video_thumb_url;

    public BaseGroup() {
    }

    public BaseGroup(String id, String name, String imgUrl) {
        this._id = id;
        this.name = name;
        this.img_url = imgUrl;
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public GuestUser getCreatedBy() {
        return created_by;
    }

    public String getLanguageCode() {
        return language_code;
    }

    public String getImgFullUrl() {
        return img_url;
    }

    /**
     * The thumbnail of the photo, or the full photo when there is no thumbnail.
     */
    public String getImgThumbUrl() {
        return StringUtils.isBlank(img_thumb_url) ? img_url : img_thumb_url;
    }

    /**
     * With isVideoThumbnail, the video's still (falling back to the photo); else the photo's
     * thumbnail.
     */
    public String getImgThumbUrl(boolean isVideoThumbnail) {
        if (isVideoThumbnail && !StringUtils.isBlank(video_thumb_url)) return video_thumb_url;
        return getImgThumbUrl();
    }

    public String getVideoFullUrl() {
        return video_url;
    }

    public boolean hasPhoto() {
        return !StringUtils.isBlank(img_url) || !StringUtils.isBlank(img_thumb_url);
    }

    public boolean hasVideo() {
        return !StringUtils.isBlank(video_url);
    }

    public Bundle toBundle() {
        return ConversionHelper.bundleFromObject(this);
    }
}
