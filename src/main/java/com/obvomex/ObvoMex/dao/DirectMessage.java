package com.obvomex.ObvoMex.dao;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A direct message as the local store keeps it. Messages are grouped into conversations by
 * conversationId, the id of the other party, so both directions of a chat share one id.
 */
public class DirectMessage {
    private String objectId;
    private String conversationId;
    private String text;
    private String photoUrl;
    /**
     * Milliseconds, so that JSON copies keep the exact time.
     */
    private Long createdDate;
    private boolean hasRead;
    private User createdByUser = new User();
    private User recipient = new User();
    /**
     * The picked photo of a message being sent, shown until the server's copy arrives.
     */
    private transient Bitmap bitmap;
    /**
     * Whether the row's long text is expanded ("view more"); kept per message across row reuse.
     */
    private transient AtomicBoolean isViewMoreExpanded = new AtomicBoolean(false);

    /**
     * The message a toBundle bundle carries; null when the bundle holds something else.
     */
    public static DirectMessage formBundle(Bundle bundle) {
        Object object = ConversionHelper.objectFromBundle(bundle);
        return object instanceof DirectMessage ? (DirectMessage) object : null;
    }

    public Bundle toBundle() {
        return ConversionHelper.bundleFromObject(this);
    }

    /**
     * Takes over another message's data (the server's copy of a message sent from here). The
     * local photo stays when the other message has none.
     */
    public void copyFrom(DirectMessage other) {
        objectId = other.objectId;
        conversationId = other.conversationId;
        text = other.text;
        photoUrl = other.photoUrl;
        createdDate = other.createdDate;
        hasRead = other.hasRead;
        createdByUser = other.createdByUser;
        recipient = other.recipient;
        if (other.bitmap != null) bitmap = other.bitmap;
    }

    /**
     * The other party of the conversation: the sender when the conversation is keyed by them,
     * else the recipient.
     */
    public User getOwner() {
        return conversationId != null && conversationId.equals(createdByUser.getObjectId()) ? createdByUser : recipient;
    }

    public User getCreatedByUser() {
        return createdByUser;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getYoutubeLink() {
        return YoutubeLinks.link(text);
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

    public boolean getHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public String getCreatedById() {
        return createdByUser.getObjectId();
    }

    public void setCreatedById(String createdById) {
        createdByUser.setObjectId(createdById);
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

    public void setVarified(String verified) {
        createdByUser.setIsVerified(verified);
    }

    public void setTagged(boolean tagged) {
        createdByUser.setTagged(tagged);
    }

    public void setVerified_user_label(String label) {
        createdByUser.setVerified_user_label(label);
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

    public void setCreatedByBadgeId(String badgeId) {
        createdByUser.setBadge(new Badge(badgeId, badgeSku(createdByUser), null));
    }

    public void setCreatedByBadgeSku(String badgeSku) {
        createdByUser.setBadge(new Badge(badgeId(createdByUser), badgeSku, null));
    }

    public String getRecipientId() {
        return recipient.getObjectId();
    }

    public void setRecipientId(String recipientId) {
        recipient.setObjectId(recipientId);
    }

    public void setRecipientUsername(String username) {
        recipient.setUsername(username);
    }

    public void setRecipientFirstName(String firstName) {
        recipient.setFirst_name(firstName);
    }

    public void setRecipientLastName(String lastName) {
        recipient.setLast_name(lastName);
    }

    public void setRecipientUserImage(String userImage) {
        recipient.setUserImage(userImage);
    }

    public void setRecipientUserImageThumb(String userImageThumb) {
        recipient.setUserImageThumb(userImageThumb);
    }

    public void setRecipientUserVarified(String verified) {
        recipient.setIsVerified(verified);
    }

    public void setRecipientUserTagged(boolean tagged) {
        recipient.setTagged(tagged);
    }

    public void setRecipientBadgeId(String badgeId) {
        recipient.setBadge(new Badge(badgeId, badgeSku(recipient), null));
    }

    public void setRecipientBadgeSku(String badgeSku) {
        recipient.setBadge(new Badge(badgeId(recipient), badgeSku, null));
    }

    private static String badgeId(User user) {
        return user.getBadge() == null ? null : user.getBadge().getObjectId();
    }

    private static String badgeSku(User user) {
        return user.getBadge() == null ? null : user.getBadge().getSku();
    }
}
