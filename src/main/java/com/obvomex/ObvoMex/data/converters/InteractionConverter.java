/*
 * Maps an interaction response, which the code treats as a notification, to an Interaction entity.
 * It copies the type, counts, points, group, swag, creator and the user the interaction was aimed
 * at. The read state starts as the inverse of the server's unread flag and is then merged with a
 * set of ids kept in SharedPref: an id found there marks the entry read and is removed from the
 * stored set. That set is reached through the SharedPref singleton with the AppDelegate context,
 * so conversion depends on app-wide state and changes it. The creator and the type must be
 * non-null, as both are dereferenced without a check.
 */
package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.util.Set;

class InteractionConverter implements EntityConverter<Interaction, com.obvomex.ObvoMex.api.model.response.Interaction> {

    @Override
    public Interaction convert(com.obvomex.ObvoMex.api.model.response.Interaction interactionResponse, GuestUser currentUser) {
        Interaction interaction = new Interaction();
        interaction.setObjectId(interactionResponse.getId());
        if (interactionResponse.getComment() != null) {
            interaction.setComment(interactionResponse.getComment());
        }
        interaction.setMilestone(interactionResponse.getMilestone());
        interaction.setQuantity(interactionResponse.getQuantity());
        // Stores the type in the form toTypeCode returns, not as the response's type object.
        interaction.setType(interactionResponse.getType().toTypeCode());
        interaction.setUserPoints(interactionResponse.getUserPoints());
        interaction.setPurchaseAmount(interactionResponse.getPurchaseAmount());
        interaction.setAction(interactionResponse.getAction());

        interaction.setHasRead(!interactionResponse.isUnread());
        interaction.setLiked_user_count(interactionResponse.getLiked_user_count());
        // Group fields, including the alternate id and forum name, are copied only when hasGroup
        // reports a group. Otherwise they keep the entity's defaults.
        if (interactionResponse.hasGroup()) {
            interaction.setGroupId(interactionResponse.getGroupId());
            interaction.setGroupName(interactionResponse.getGroupName());
            interaction.setAlt_id(interactionResponse.getGroupAltId());
            interaction.setForumGroupName(interactionResponse.getForumGroupName());
        }
        interaction.setCreateDate(interactionResponse.getCreateDate());
        interaction.setCreatedById(interactionResponse.getCreatedBy().getId());
        interaction.setCreatedByUsername(interactionResponse.getCreatedBy().getUsername());
        interaction.setCreatedByFirstName(interactionResponse.getCreatedBy().getFirst_name());
        interaction.setCreatedByLastName(interactionResponse.getCreatedBy().getLast_name());
        interaction.setNavigateToFeedTopic(interactionResponse.getCreatedBy().isNavigateToFeedTopic());
        interaction.setNavigationFeedTopicId(interactionResponse.getCreatedBy().getNavigationFeedTopicId());

        if(interactionResponse.getInteractedWith()!=null)
        {
            interaction.setInteractedWithId(interactionResponse.getInteractedWith().getId());
            interaction.setInteractedWithUsername(interactionResponse.getInteractedWith().getUsername());
            interaction.setInteractedWithFirstName(interactionResponse.getInteractedWith().getFirst_name());
            interaction.setInteractedWithLastName(interactionResponse.getInteractedWith().getLast_name());

        }
        else
        {
            // When there is no target user, all four fields get empty strings instead of staying
            // null, so readers of the entity see "" for a missing target.
            interaction.setInteractedWithId("");
            interaction.setInteractedWithUsername("");
            interaction.setInteractedWithFirstName("");
            interaction.setInteractedWithLastName("");

        }

        interaction.setReferer(interactionResponse.getReferer());
        interaction.setText(interactionResponse.getText());
        interaction.setCreatedByThumbImg(interactionResponse.getCreatedBy().getAvatar_thumb());
        interaction.setCreatedByUserImg(interactionResponse.getCreatedBy().getAvatar_org());

        // Swag fields stay unset when the interaction carries no swag.
        if (interactionResponse.getSwag() != null) {
            interaction.setSwagId(interactionResponse.getSwag().getId());
            interaction.setSwagTitle(interactionResponse.getSwag().getTitle());
            interaction.setSwagSku(interactionResponse.getSwag().getSku());
        }

        //getting previously read notification
        Set<String> readIds = SharedPref.getInstance(AppDelegate.getInstance().getContext()).getReadNotifications();
        // Example: if the server reports id "n7" as unread but "n7" is in the stored set, the
        // entity is saved as read. "n7" is then dropped from the set and the set is written back,
        // so a later conversion of "n7" relies on the server flag alone.
        if(readIds!=null && readIds.contains(interactionResponse.getId()))
        {
            interaction.setHasRead(true);
            //removing from shared pref
            readIds.remove(interactionResponse.getId());
            SharedPref.getInstance(AppDelegate.getInstance().getContext()).setReadNotifications(readIds);
        }

        // The response's comment message id becomes the parent id and its reply message id becomes
        // the comment id, which moves each one level up in the entity.
        interaction.setParentMessageId(interactionResponse.getCommentMessageId());
        interaction.setCommentMessageId(interactionResponse.getReplyMessageId());
        return interaction;
    }
}
