/*
 * Models a group post read from the API, with the parsers that build it and lists of it from JSON,
 * and keeps client-side state for likes, comments, reading, view-more expansion and translation.
 * PARSER unwraps string-encoded fields and hands the JSON to Gson. The two list parsers walk the
 * "groups" array through PARSER, and the own-group variant also attaches page info. A Group may
 * wrap a Promotion; the name, id and thumbnail getters then return the promotion's values instead
 * of the inherited ones.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.text.TextUtils;
import android.util.Patterns;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.obvomex.LikeFrequency;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

public class Group extends BaseGroup implements com.obvomex.ObvoMex.api.model.Readable {
    /**
     * The list always carries the error passed in; when that error is non-null, or the JSON is
     * null, nothing is parsed.
     */
    public static final APIParsingModule<ResponseList<Group>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<Group>>() {
        @Override
        public final ResponseList<Group> parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            ResponseList<Group> restResponse = new ResponseList<>();

            restResponse.setRestError(error);

            if (error == null && jsonObject != null) {
                final JSONArray groupsArray = jsonObject.optJSONArray("groups");
                // i advances inside the body, so each index is read once; a missing "groups" array
                // adds nothing.
                for (int i = 0; groupsArray != null && i < groupsArray.length(); ) {
                    final JSONObject groupJson = groupsArray.optJSONObject(i++);
                    restResponse.add(PARSER.parse(requestType, groupJson, error));
                }
            }
            return restResponse;
        }
    };

    /**
     * Same as PARSER_OF_ARRAY, plus page info read from the same top-level object, set only when
     * parsing went ahead.
     */
    public static final APIParsingModule<ResponseList<Group>> PARSER_OF_ARRAY_OWNGROUP = new APIParsingModule<ResponseList<Group>>() {
        @Override
        public final ResponseList<Group> parse(RequestType requestType, JSONObject jsonObject, RestError error) {
            ResponseList<Group> restResponse = new ResponseList<>();

            restResponse.setRestError(error);

            if (error == null && jsonObject != null) {
                final JSONArray groupsArray = jsonObject.optJSONArray("groups");
                for (int i = 0; groupsArray != null && i < groupsArray.length(); ) {
                    final JSONObject groupJson = groupsArray.optJSONObject(i++);
                    restResponse.add(PARSER.parse(requestType, groupJson, error));
                }
                restResponse.setPageInfo(parsePageInfo(jsonObject));
            }
            return restResponse;
        }
    };

    @Expose
    private List<String> blocked_users = new ArrayList<String>();

    @Expose
    private String alt_id;
    @Expose
    private String _create_date;
    @Expose
    private int messages_count;
    /**
     * Gson fills this from either likes_count or like_count.
     */
    @Expose
    @SerializedName(value = "likes_count", alternate = "like_count")
    private int likes_count;
    @Expose
    private boolean is_user_liked;

    @Expose
    private ArrayList<GroupItem> forum_groups;
    @Expose
    private LastMessage last_message;

    /**
     * Callers flip this flag in place through the getter, so every holder of the same object sees
     * the change; the setter swaps the whole object.
     */
    @Expose
    private AtomicBoolean isViewMoreExpanded = new AtomicBoolean(false);

    /**
     * Starts as LIKE because Gson builds Group through the no-arg constructor; getLikeType also
     * restores LIKE if the field ends up null.
     */
    @SerializedName("user_vote_scope")
    private LikeType likeType = LikeType.LIKE;
    @SerializedName("like_frequency")
    private LikeFrequency likeFrequency;
    @SerializedName("liked_by_users")
    private ArrayList<User> likedByUsers;

    @Expose
    private boolean is_favorite;

    private boolean has_read;

    @SerializedName("link_preview_data")
    private LinkPreviewData linkPreviewData;

    /**
     * True by default, so a response without is_commenting_on leaves commenting on.
     */
    @SerializedName("is_commenting_on")
    private boolean isCommentingOn = true;

    /**
     * Callers set the translation state; none of the parsers here touch it. getName reads the
     * first two fields.
     */
    private boolean isTranslated;
    private String translatedText;
    private boolean isTranslationModelDownloading;
    private Promotion promotion;

    public Group() {
    }

    /**
     * Copies the promotion's _id into the inherited field so it matches what getId returns.
     */
    public Group(Promotion promotion) {
        this.promotion = promotion;
        this._id = promotion._id;
    }

    public Group(String id, String name, String imgUrl) {
        super(id, name, imgUrl);
    }


    public static final APIParsingModule<Group> PARSER = new APIParsingModule<Group>() {
        @Override
        public final Group parse(RequestType requestType, JSONObject jsonObject, RestError error) {
// if the string is a wrapped string we should first unwrap it and then parse it
            putWrappedStringAsObject(jsonObject, "created_by");
            putWrappedStringAsObject(jsonObject, "tags");

            return parseGson(jsonObject, error, Group.class);
        }
    };

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isCommentingOn() {
        return isCommentingOn;
    }

    public void setCommentingOn(boolean commentingOn) {
        isCommentingOn = commentingOn;
    }


    /**
     * Tests getName, so a promotion title or a translation is checked in place of the raw name;
     * the whole string must be one web URL.
     */
    public boolean isNameIsAUrl() {
        return Patterns.WEB_URL.matcher(this.getName()).matches();
    }

    public boolean isPromotion() {
        return promotion != null;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    @Override
    public String getName() {
        // A promotion title wins over any translation, and an empty translation falls back to the
        // base name.
        if (isPromotion())
            return promotion.title;
        if (isTranslated && !TextUtils.isEmpty(translatedText))
            return translatedText;
        return super.getName();
    }

    /**
     * Trims first so trailing spaces cannot stop a final URL from reaching the end. Only a URL
     * that ends the text is cut: "look here", a space and a URL give "look here " with the space
     * kept, while a URL in the middle leaves the trimmed text whole.
     */
    public String getNameWithLastLinkRemoved() {
        String trimmed = getName().trim();
        Matcher m = Patterns.WEB_URL.matcher(trimmed);
        while (m.find()) {
            if (m.end() == trimmed.length())
                return trimmed.substring(0, m.start());
        }
        return trimmed;
    }

    @Override
    public String getId() {
        if (isPromotion())
            return promotion._id;
        return super.getId();
    }

    @Override
    public String getImgThumbUrl() {
        if (isPromotion())
            return promotion.getImgUrl();
        return super.getImgThumbUrl();
    }

    @Override
    public String getImgThumbUrl(boolean isVideoThumbnail) {
        if (isPromotion())
            return promotion.getImgUrl();
        return super.getImgThumbUrl(isVideoThumbnail);
    }

    public final Date getCreateDate() {
        return ConversionHelper.parseAffinityDate(_create_date);
    }

    public final int getMessagesCount() {
        return messages_count;
    }

    public void setMessages_count(int _comments_count) {
        this.messages_count = _comments_count;
    }

    public void increaseMessages_countByone() {
        this.messages_count++;
    }

    public void decreaseMessages_countByone() {
        this.messages_count--;
    }

    public int getLikes() {
        return likes_count;
    }

    @Override
    public void markRead() {
        has_read = true;
    }

    @Override
    public boolean hasRead() {
        return has_read;
    }

    /**
     * Clamps at zero: with 3 messages, removing 5 leaves 0, not -2.
     */
    public void decreaseTotalComments(int commentCount) {
        this.messages_count = this.messages_count - commentCount;
        if (this.messages_count < 0) {
            this.messages_count = 0;
        }
    }

    public List<String> getBlocked_users() {
        return blocked_users;
    }

    public boolean isLikedBy() {
        return is_user_liked;
    }

    public void setLikedBy(boolean heartsBy) {
        this.is_user_liked = heartsBy;
    }


    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int heartsCount) {
        this.likes_count = heartsCount;
    }

    /**
     * A post with a video but no photo matches no early branch and falls to "Text post".
     */
    public String getType() {
        if (hasPhoto() && hasVideo()) {
            return "Video post";
        } else if (hasPhoto()) {
            return "Photo post";
        } else {
            return "Text post";
        }
    }

    /**
     * Same checks as getType, but the photo-and-video case is named "Media post".
     */
    public String getTypeGA() {
        if (hasPhoto() && hasVideo()) {
            return "Media post";
        } else if (hasPhoto()) {
            return "Photo post";
        } else {
            return "Text post";
        }
    }

    /**
     * A null flag counts as false, so (true, null) gives "Photo post" and (null, true) gives "Text
     * post".
     */
    public String getTypeGA(Boolean hasPhoto, Boolean hasVideo) {
        if (hasPhoto != null && hasPhoto && hasVideo != null && hasVideo) {
            return "Media post";
        } else if (hasPhoto != null && hasPhoto) {
            return "Photo post";
        } else {
            return "Text post";
        }
    }

    public ArrayList<GroupItem> getForum_groups() {
        return forum_groups;
    }

    public String getAlt_id() {
        return alt_id;
    }

    /**
     * True exactly when the count is zero; no list is checked.
     */
    public boolean isLikesListNull() {
        return likes_count == 0;
    }

    /**
     * Count and liked flag change together, so they stay in step for the local user.
     */
    public void increaseLikeCount() {
        this.likes_count++;
        this.is_user_liked = true;
    }

    public void decreaseLikeCount() {
        this.likes_count--;
        this.is_user_liked = false;
    }

    public LastMessage getLast_message() {
        return last_message;
    }

    public AtomicBoolean getIsViewMoreExpanded() {
        return isViewMoreExpanded;
    }

    public void setIsViewMoreExpanded(AtomicBoolean isViewMoreExpanded) {
        this.isViewMoreExpanded = isViewMoreExpanded;
    }

    public LikeType getLikeType() {
        if (likeType == null) {
            likeType = LikeType.LIKE;
        }
        return likeType;
    }

    public void setLikeType(LikeType likeType) {
        this.likeType = likeType;
    }

    /**
     * Never returns null: a missing frequency is replaced by a new LikeFrequency and kept, as the
     * setter also does for null.
     */
    public LikeFrequency getLikeFrequency() {
        if (likeFrequency == null) {
            likeFrequency = new LikeFrequency();
        }
        return likeFrequency;
    }

    public void setLikeFrequency(LikeFrequency likeFrequency) {
        this.likeFrequency = likeFrequency == null ? new LikeFrequency() : likeFrequency;
    }

    /**
     * The new list is stored, so items a caller adds to the returned list stay on this Group.
     */
    public ArrayList<User> getLikedByUsers() {
        if (likedByUsers == null) {
            likedByUsers = new ArrayList<>();
        }
        return likedByUsers;
    }

    public void setLikedByUsers(ArrayList<User> likedByUsers) {
        this.likedByUsers = likedByUsers;
    }

    public LinkPreviewData getLinkPreviewData() {
        return linkPreviewData;
    }

    public void setLinkPreviewData(LinkPreviewData linkPreviewData) {
        this.linkPreviewData = linkPreviewData;
    }

    public boolean hasLinkPreviewData() {
        return (linkPreviewData != null);
    }

    public boolean isTranslated() {
        return isTranslated;
    }

    public void setTranslated(boolean translated) {
        isTranslated = translated;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public boolean isTranslationModelDownloading() {
        return isTranslationModelDownloading;
    }

    public void setTranslationModelDownloading(boolean translationModelDownloading) {
        isTranslationModelDownloading = translationModelDownloading;
    }
}
