/*
 * Turns a direct-message API response into a DirectMessage entity for the viewer passed as
 * currentUser. It copies the text, photo and ids, the names of sender and recipient, their badges
 * and their profile details. Two values depend on the viewer: a message the viewer sent is always
 * marked read, and the conversation id is set to the other party's id, so both directions of a
 * chat share one key. The message, its recipient, its sender and currentUser's id must all be
 * non-null, since each is dereferenced without a check.
 */
package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.DirectMessage;

class DirectMessageConverter implements EntityConverter<DirectMessage, Directmessage> {

    @Override
    public DirectMessage convert(Directmessage message, GuestUser currentUser) {
        DirectMessage directMessage = new DirectMessage();
        directMessage.setPhotoUrl(message.getPhotoUrl());
        directMessage.setCreatedDate(message.getCreateDate());
        directMessage.setText(message.getText());
        directMessage.setObjectId(message.getId());
        directMessage.setRecipientId(message.getRecipient().getId());
        directMessage.setRecipientUsername(message.getRecipient().getUsername());
        GuestUser createdBy = message.getCreatedBy();
        directMessage.setCreatedById(createdBy.getId());
        directMessage.setCreatedByUsername(createdBy.getUsername());
        directMessage.setVarified(createdBy.getVerified());
        directMessage.setTagged(createdBy.isTaggedUser());
        // Takes the server's read flag first. The owner check below may overwrite it, so this line
        // must stay ahead of that check.
        directMessage.setHasRead(message.hasRead());
         // When the sender has no badge, the badge id and SKU keep the entity's defaults. The
         // recipient badge below follows the same rule.
         if (createdBy.getBadge() != null) {
            directMessage.setCreatedByBadgeId(createdBy.getBadge().getId());
            directMessage.setCreatedByBadgeSku(createdBy.getBadge().getSku());
        }

        if (message.getRecipient().getBadge() != null) {
            directMessage.setRecipientBadgeId(message.getRecipient().getBadge().getId());
            directMessage.setRecipientBadgeSku(message.getRecipient().getBadge().getSku());
        }

        // Compares ids with equals, so the two users count as the same only when their id strings
        // match exactly.
        boolean ownedByCurrentUser = currentUser.getId().equals(createdBy.getId());
        if (ownedByCurrentUser) {
            directMessage.setHasRead(true);
        }
        // Example: with viewer "u1", a message from "u1" to "u2" and a message from "u2" to "u1"
        // both get conversation id "u2".
        if (ownedByCurrentUser) {
            directMessage.setConversationId(message.getRecipient().getId());
        } else {
            directMessage.setConversationId(createdBy.getId());
        }

        if (createdBy != null) {
            directMessage.setUserImage(createdBy.getImgUrl());
            directMessage.setUserImageThumb(createdBy.getThumbImgUrl());
            directMessage.setFirstName(createdBy.getFirstName());
            directMessage.setLastName(createdBy.getLastName());
            directMessage.setVerified_user_label(createdBy.getVerified_user_label());
            directMessage.setVerified_user_icon(createdBy.getVerified_user_icon());
            directMessage.setNavigateToFeedTopic(createdBy.isNavigateToFeedTopic());
            directMessage.setNavigationFeedTopicId(createdBy.getNavigationFeedTopicId());
        }

        // Recipient profile fields are copied without a null check on each value, so each passes
        // through as the response holds it.
        directMessage.setRecipientUserTagged(message.getRecipient().isTaggedUser());
        directMessage.setRecipientUserVarified(message.getRecipient().getVerified());
        directMessage.setRecipientUserImage(message.getRecipient().getImgUrl());
        directMessage.setRecipientUserImageThumb(message.getRecipient().getThumbImgUrl());
        directMessage.setRecipientFirstName(message.getRecipient().getFirstName());
        directMessage.setRecipientLastName(message.getRecipient().getLastName());
        return directMessage;
    }
}
