package com.obvomex.ObvoMex.dao;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A message of a discussion group as the local store keeps it, with its votes and, for a
 * top-level message, its first replies as JSON (replies_list). Messages order by creation time.
 */
public class DiscussionMessage implements Comparable<DiscussionMessage> {
    private String objectId;
    private String groupId;
    private String text;
    private String actualText;
    private String photoUrl;
    /**
     * Milliseconds, so that JSON copies keep the exact time.
     */
    private Long createdDate;
    private String lastUpdateTime;
    private User createdByUser = new User();
    private boolean hasRead;
    private boolean isOwned;
    private int likesCount;
    private boolean liked;
    private int disLikesCount;
    private boolean diliked;
    private int cached_votes_score;
    private boolean approved;
    private boolean reply;
    private String rootMessageId;
    private int total_reply_messages;
    private String replies_list;
    private String lastReplyMessageId;
    private String languageCode;
    private String translatedText;
    private boolean translated;
    private transient boolean translationModelDownloading;
    private transient String moreButtonText;
    private transient Bitmap bitmap;
    private transient AtomicBoolean isViewMoreExpanded = new AtomicBoolean(false);

    /**
     * The message a toBundle bundle carries; null when the bundle holds something else.
     */
    public static DiscussionMessage formBundle(Bundle bundle) {
        Object object = ConversionHelper.objectFromBundle(bundle);
        return object instanceof DiscussionMessage ? (DiscussionMessage) object : null;
    }

    public Bundle toBundle() {
        return ConversionHelper.bundleFromObject(this);
    }

    /**
     * Older first; a message without a date sorts before dated ones.
     */
    @Override
    public int compareTo(DiscussionMessage other) {
        long mine = createdDate == null ? Long.MIN_VALUE : createdDate;
        long theirs = other.createdDate == null ? Long.MIN_VALUE : other.createdDate;
        return Long.compare(mine, theirs);
    }

    /**
     * Takes over another message's data (the server's copy of a message sent from here). The
     * local photo stays when the other message has none; the row's view state is kept.
     */
    public void copyFrom(DiscussionMessage other) {
        objectId = other.objectId;
        groupId = other.groupId;
        text = other.text;
        actualText = other.actualText;
        photoUrl = other.photoUrl;
        createdDate = other.createdDate;
        lastUpdateTime = other.lastUpdateTime;
        createdByUser = other.createdByUser;
        hasRead = other.hasRead;
        isOwned = other.isOwned;
        likesCount = other.likesCount;
        liked = other.liked;
        disLikesCount = other.disLikesCount;
        diliked = other.diliked;
        cached_votes_score = other.cached_votes_score;
        approved = other.approved;
        reply = other.reply;
        rootMessageId = other.rootMessageId;
        total_reply_messages = other.total_reply_messages;
        replies_list = other.replies_list;
        lastReplyMessageId = other.lastReplyMessageId;
        languageCode = other.languageCode;
        translatedText = other.translatedText;
        translated = other.translated;
        if (other.bitmap != null) bitmap = other.bitmap;
    }

    public User getCreatedByUser() {
        return createdByUser;
    }

    public String getDisplayName() {
        return createdByUser.getDisplayName();
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getActualText() {
        return actualText;
    }

    public void setActualText(String actualText) {
        this.actualText = actualText;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * The server keeps no separate thumbnail of a message photo.
     */
    public String getPhotoThumbUrl() {
        return photoUrl;
    }

    public boolean hasPhoto() {
        return !StringUtils.isBlank(photoUrl) || bitmap != null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getYoutubePreview() {
        return YoutubeLinks.preview(text);
    }

    public AtomicBoolean getIsViewMoreExpanded() {
        return isViewMoreExpanded;
    }

    public Date getCreatedDate() {
        return createdDate == null ? null : new Date(createdDate);
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate == null ? null : createdDate.getTime();
    }

    /**
     * Takes the server's UTC text form; unreadable text clears the date.
     */
    public void setCreatedDate(String createdDate) {
        setCreatedDate(ConversionHelper.parseAffinityDate(createdDate));
    }

    /**
     * The creation time in the server's UTC text form, or null.
     */
    public String getFromattedCreatedDate() {
        return ConversionHelper.formatAffinityDate(getCreatedDate());
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean getHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public void setIsOwned(boolean isOwned) {
        this.isOwned = isOwned;
    }

    public String getCreatedById() {
        return createdByUser.getObjectId();
    }

    public void setCreatedById(String createdById) {
        createdByUser.setObjectId(createdById);
    }

    public String getCreatedByUsername() {
        return createdByUser.getUsername();
    }

    public void setCreatedByUsername(String username) {
        createdByUser.setUsername(username);
    }

    public void setFirstName(String firstName) {
        createdByUser.setFirst_name(firstName);
    }

    public void setLastName(String lastName) {
        createdByUser.setLast_name(lastName);
    }

    public void setUserImage(String userImage) {
        createdByUser.setUserImage(userImage);
    }

    public void setUserImageThumb(String userImageThumb) {
        createdByUser.setUserImageThumb(userImageThumb);
    }

    public void setIsVerified(String verified) {
        createdByUser.setIsVerified(verified);
    }

    public boolean isUserVerified() {
        return createdByUser.isVarifieduser();
    }

    public void setIs_validated(String validated) {
        createdByUser.setIs_validated(validated);
    }

    public boolean isValidatedUser() {
        String validated = createdByUser.getIs_validated();
        return "true".equalsIgnoreCase(validated) || "1".equals(validated);
    }

    public boolean getTagged() {
        return createdByUser.getTagged();
    }

    public void setTagged(boolean tagged) {
        createdByUser.setTagged(tagged);
    }

    public void setVerified_user_label(String label) {
        createdByUser.setVerified_user_label(label);
    }

    public String getVerified_user_icon() {
        return createdByUser.getVerified_user_icon();
    }

    public void setVerified_user_icon(String icon) {
        createdByUser.setVerified_user_icon(icon);
    }

    public void setNavigateToFeedTopic(boolean navigateToFeedTopic) {
        createdByUser.setNavigateToFeedTopic(navigateToFeedTopic);
    }

    public void setNavigationFeedTopicId(int navigationFeedTopicId) {
        createdByUser.setNavigationFeedTopicId(navigationFeedTopicId);
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getDisLikesCount() {
        return disLikesCount;
    }

    public void setDisLikesCount(int disLikesCount) {
        this.disLikesCount = disLikesCount;
    }

    public boolean isDiliked() {
        return diliked;
    }

    public void setDiliked(boolean diliked) {
        this.diliked = diliked;
    }

    public int getCached_votes_score() {
        return cached_votes_score;
    }

    public void setCached_votes_score(int cached_votes_score) {
        this.cached_votes_score = cached_votes_score;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public boolean isReply() {
        return reply;
    }

    public void setReply(boolean reply) {
        this.reply = reply;
    }

    public void setRootMessageId(String rootMessageId) {
        this.rootMessageId = rootMessageId;
    }

    public int getTotal_reply_messages() {
        return total_reply_messages;
    }

    public void setTotal_reply_messages(int total_reply_messages) {
        this.total_reply_messages = total_reply_messages;
    }

    /**
     * The first replies, as a JSON list of DiscussionMessage; null when there are none.
     */
    public String getReplies_list() {
        return replies_list;
    }

    public void setReplies_list(String replies_list) {
        this.replies_list = replies_list;
    }

    public void setLastReplyMessageId(String lastReplyMessageId) {
        this.lastReplyMessageId = lastReplyMessageId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public boolean isTranslated() {
        return translated;
    }

    public void setTranslated(boolean translated) {
        this.translated = translated;
    }

    public boolean isTranslationModelDownloading() {
        return translationModelDownloading;
    }

    public void setTranslationModelDownloading(boolean translationModelDownloading) {
        this.translationModelDownloading = translationModelDownloading;
    }

    public String getMoreButtonText() {
        return moreButtonText;
    }

    public void setMoreButtonText(String moreButtonText) {
        this.moreButtonText = moreButtonText;
    }

    // live
    /** The label of the author's verified badge: their own, else "Verified". */
    public String getVerified_user_label(android.content.Context context) {
        String label = getCreatedByUser() == null ? null : getCreatedByUser().getVerified_user_label();
        return com.obvomex.ObvoMex.utils.StringUtils.isBlank(label)
                ? context.getString(com.obvomex.ObvoMex.R.string.text_verified_user) : label;
    }
}
