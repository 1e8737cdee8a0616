/*
 * Keeps one notification as flat fields. The actor's and the target's user details are stored as
 * separate strings, and getCreatedByUser and getOwner build a fresh User from them on each call.
 * The numeric type is resolved to an InteractionType only on request, the creation time is stored
 * as epoch milliseconds, and getSwag builds a gift object only when a swag id is present. Setters
 * fill the record field by field, and most of the getters serve the notification list.
 */
package com.obvomex.ObvoMex.dao;

import com.obvomex.ObvoMex.data.InteractionType;

import java.util.Date;

/**
 * A notification as the app keeps it: what happened (type), who did it (createdBy*), to whom
 * (interactedWith*), and the group, message or swag it concerns.
 */
public class Interaction {
    private String objectId;
    /**
     * The InteractionType code.
     */
    private int type;
    private String action;
    private String text;
    private String comment;
    private String referer;
    private boolean hasRead;
    /**
     * Milliseconds, so that JSON copies keep the exact time.
     */
    private Long createDate;
    /**
     * The createdBy* fields mirror User fields one by one; getCreatedByUser assembles them into a
     * User.
     */
    private String createdById;
    private String createdByUsername;
    private String createdByFirstName;
    private String createdByLastName;
    private String createdByUserImg;
    private String createdByThumbImg;
    private boolean navigateToFeedTopic;
    private int navigationFeedTopicId;
    private String interactedWithId;
    private String interactedWithUsername;
    private String interactedWithFirstName;
    private String interactedWithLastName;
    private String groupId;
    private String groupName;
    private String alt_id;
    private String forumGroupName;
    private String parentMessageId;
    private String commentMessageId;
    private int liked_user_count;
    private int milestone;
    private int quantity;
    private int userPoints;
    private double purchaseAmount;
    private String swagId;
    private String swagSku;
    private String swagTitle;

    /**
     * The type the stored code stands for; null for a code this version does not know.
     */
    public InteractionType getDeclaredType() {
        // Callers must check for null before a switch on the result, because switching on a null
        // enum throws NullPointerException.
        return InteractionType.fromTypeCode(type);
    }

    /**
     * The user who did it.
     */
    public User getCreatedByUser() {
        // A new User on every call, so changing it does not write back to this interaction. Fields
        // without a counterpart here, such as badge and verification, stay at the User's defaults.
        User user = new User();
        user.setObjectId(createdById);
        user.setUsername(createdByUsername);
        user.setFirst_name(createdByFirstName);
        user.setLast_name(createdByLastName);
        user.setUserImage(createdByUserImg);
        user.setUserImageThumb(createdByThumbImg);
        user.setNavigateToFeedTopic(navigateToFeedTopic);
        user.setNavigationFeedTopicId(navigationFeedTopicId);
        return user;
    }

    /**
     * The other party as seen by the given user: the one acted on when that user did it, else the
     * one who did it. Null when the interaction names nobody else.
     */
    public User getOwner(String currentUserId) {
        // With no current user, or a current user who is not the actor, the result is the actor.
        // For example, current "u1" with createdById "u2" returns a User for u2, while current
        // "u1" with createdById "u1" falls through to the interacted-with user.
        if (currentUserId == null || !currentUserId.equals(createdById)) return getCreatedByUser();
        // An empty id is treated like a missing one, so no user is built without an id.
        if (interactedWithId == null || interactedWithId.isEmpty()) return null;
        // Only id, username and names are set, because this record holds no image or feed-topic
        // fields for the target.
        User user = new User();
        user.setObjectId(interactedWithId);
        user.setUsername(interactedWithUsername);
        user.setFirst_name(interactedWithFirstName);
        user.setLast_name(interactedWithLastName);
        return user;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Stores the code unchecked; a code InteractionType does not know only shows up later, as null
     * from getDeclaredType.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public Date getCreateDate() {
        // A new Date on each call, so a caller that mutates the result does not change the stored
        // time.
        return createDate == null ? null : new Date(createDate);
    }

    public void setCreateDate(Date createDate) {
        // Keeps the millisecond value only; null clears the time.
        this.createDate = createDate == null ? null : createDate.getTime();
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public void setCreatedByUsername(String createdByUsername) {
        this.createdByUsername = createdByUsername;
    }

    public void setCreatedByFirstName(String createdByFirstName) {
        this.createdByFirstName = createdByFirstName;
    }

    public void setCreatedByLastName(String createdByLastName) {
        this.createdByLastName = createdByLastName;
    }

    public void setCreatedByUserImg(String createdByUserImg) {
        this.createdByUserImg = createdByUserImg;
    }

    public void setCreatedByThumbImg(String createdByThumbImg) {
        this.createdByThumbImg = createdByThumbImg;
    }

    public void setNavigateToFeedTopic(boolean navigateToFeedTopic) {
        this.navigateToFeedTopic = navigateToFeedTopic;
    }

    public void setNavigationFeedTopicId(int navigationFeedTopicId) {
        this.navigationFeedTopicId = navigationFeedTopicId;
    }

    public void setInteractedWithId(String interactedWithId) {
        this.interactedWithId = interactedWithId;
    }

    public void setInteractedWithUsername(String interactedWithUsername) {
        this.interactedWithUsername = interactedWithUsername;
    }

    public void setInteractedWithFirstName(String interactedWithFirstName) {
        this.interactedWithFirstName = interactedWithFirstName;
    }

    public void setInteractedWithLastName(String interactedWithLastName) {
        this.interactedWithLastName = interactedWithLastName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setAlt_id(String alt_id) {
        this.alt_id = alt_id;
    }

    public void setForumGroupName(String forumGroupName) {
        this.forumGroupName = forumGroupName;
    }

    public String getParentMessageId() {
        return parentMessageId;
    }

    public void setParentMessageId(String parentMessageId) {
        this.parentMessageId = parentMessageId;
    }

    public String getCommentMessageId() {
        return commentMessageId;
    }

    public void setCommentMessageId(String commentMessageId) {
        this.commentMessageId = commentMessageId;
    }

    public void setLiked_user_count(int liked_user_count) {
        this.liked_user_count = liked_user_count;
    }

    public void setMilestone(int milestone) {
        this.milestone = milestone;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setUserPoints(int userPoints) {
        this.userPoints = userPoints;
    }

    public void setPurchaseAmount(double purchaseAmount) {
        this.purchaseAmount = purchaseAmount;
    }

    public void setSwagId(String swagId) {
        this.swagId = swagId;
    }

    public void setSwagSku(String swagSku) {
        this.swagSku = swagSku;
    }

    public void setSwagTitle(String swagTitle) {
        this.swagTitle = swagTitle;
    }

    // forum: what the notification list shows

    public boolean getHasRead() {
        return hasRead;
    }

    public String getComment() {
        return comment;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * The gift a gift notification is about; null for other notifications.
     */
    public com.obvomex.ObvoMex.api.model.response.SimpleSwagContent getSwag() {
        // Only swagId decides whether a gift object is returned; sku and title pass through as
        // they are, even when null.
        if (swagId == null) return null;
        return new com.obvomex.ObvoMex.api.model.response.SimpleSwagContent(swagId, swagSku, swagTitle);
    }
}
