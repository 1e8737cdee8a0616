/*
 * Builds a DiscussionMessage entity from a Message response as seen by currentUser. It copies the
 * sender's profile, the message text, votes, approval, group and the reply thread. Sender fields
 * are copied only when present, so a missing sender or a missing name leaves the entity's defaults
 * in place. Replies are converted by calling convert again on each child with the same viewer, and
 * the converted list is stored as JSON text through ConversionHelper rather than as objects.
 * Ownership and read state both come from comparing the sender's id with the viewer's id.
 */
package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscussionMessageConverter implements EntityConverter<DiscussionMessage, Message> {

    @Override
    public DiscussionMessage convert(Message message, GuestUser currentUser) {
        DiscussionMessage discussionMessage = new DiscussionMessage();

        discussionMessage.setCreatedDate(message.getCreateDate());

        GuestUser createdBy = message.getCreatedBy();
        if (createdBy != null) {
            if (createdBy.getId() != null) {
                // A viewer's own message counts as both read and owned, and any other message is
                // neither, because both flags take the same comparison.
                discussionMessage.setHasRead(createdBy.getId().equals(currentUser.getId()));
                discussionMessage.setIsOwned(createdBy.getId().equals(currentUser.getId()));
                discussionMessage.setCreatedById(createdBy.getId());
            }

            if (createdBy.getUsername() != null) {
                discussionMessage.setCreatedByUsername(createdBy.getUsername());
            }

            if (createdBy.getFirstName() != null) {
                discussionMessage.setFirstName(createdBy.getFirstName());
            }

            if (createdBy.getLastName() != null) {
                discussionMessage.setLastName(createdBy.getLastName());
            }
            discussionMessage.setNavigateToFeedTopic(createdBy.isNavigateToFeedTopic());
            discussionMessage.setNavigationFeedTopicId(createdBy.getNavigationFeedTopicId());
            discussionMessage.setVerified_user_label(createdBy.getVerified_user_label());
            discussionMessage.setVerified_user_icon(createdBy.getVerified_user_icon());
        }

        discussionMessage.setObjectId(message.getId());
        discussionMessage.setText(message.getText());
        discussionMessage.setActualText(message.getActualText());
        discussionMessage.setPhotoUrl(message.getPhotoUrl());
        discussionMessage.setLikesCount(message.getLikes());
        discussionMessage.setLiked(message.isLiked_by_current_user());
        // A blank or null group id leaves the group unset instead of storing an empty value.
        if (!StringUtils.isBlank(message.getGroupId())) {
            discussionMessage.setGroupId(message.getGroupId());
        }
        discussionMessage.setCached_votes_score(message.getCached_votes_score());
        if (message.getCreatedBy() != null && message.getCreatedBy().getVerified() != null) {
            discussionMessage.setIsVerified(message.getCreatedBy().getVerified());
        }
        if (message.getCreatedBy() != null && message.getCreatedBy().getIsValidated() != null) {
            discussionMessage.setIs_validated(message.getCreatedBy().getIsValidated());
        }
        if (message.getCreatedBy() != null) {
            discussionMessage.setTagged(message.getCreatedBy().isTaggedUser());
        }
        if (message.getCreatedBy() != null) {
            discussionMessage.setUserImage(message.getCreatedBy().getImgUrl());
            discussionMessage.setUserImageThumb(message.getCreatedBy().getThumbImgUrl());
        }


        discussionMessage.setDisLikesCount(message.getDislikes());
        discussionMessage.setDiliked(message.isDisliked_by_current_user());
        discussionMessage.setApproved(message.isApproved());

        discussionMessage.setTotal_reply_messages(message.getTotal_reply_messages());
        List<Message> replyMessageList = message.getReply_messages();

        // The reply flag and root message id are written only for replies. For top-level messages
        // both keep the entity's defaults.
        if (message.isReply()) {
            discussionMessage.setReply(message.isReply());
            discussionMessage.setRootMessageId(message.getRootMessageId());
        }
        // A null or empty reply list leaves replies_list unset rather than storing an empty JSON
        // array.
        if (replyMessageList != null && replyMessageList.size() > 0) {
            List<DiscussionMessage> convertedReplyList = new ArrayList<>();
            for (Message childMessage : replyMessageList) {
                // Recursion follows the nesting of reply_messages, so each child's own replies are
                // converted the same way before the child joins the list. Depth is bounded only by
                // how deeply the response nests.
                DiscussionMessage messageToAdd = convert(childMessage,currentUser);
                convertedReplyList.add(messageToAdd);
            }
            // Example: a message with two replies produces a list of two entities, which is
            // serialized into one string on the parent.
            discussionMessage.setReplies_list(ConversionHelper.objectToJson(convertedReplyList));
        }
        discussionMessage.setLastUpdateTime(message.getLastUpdateTime());
        return discussionMessage;

    }
}
