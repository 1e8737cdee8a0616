/*
 * Receives a chosen mention suggestion, or a request for a further page of suggestions.
 */
package com.obvomex.ObvoMex.ui.widget.socialview;

import com.obvomex.ObvoMex.api.model.response.MentionSuggestionResponse;

public interface OnMentionNameSelectedListener {
    void onMentionNameSelected(MentionSuggestionResponse mentionSuggestionResponse);
    void onMentionNextPageCalled(int page);
}
