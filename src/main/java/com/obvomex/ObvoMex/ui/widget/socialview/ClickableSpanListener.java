package com.obvomex.ObvoMex.ui.widget.socialview;

/**
 * Told when the user taps a mentioned name in a MentionTextView (with the mentioned username).
 */
public interface ClickableSpanListener {
    void onMentionNameClicked(String screenName);
}
