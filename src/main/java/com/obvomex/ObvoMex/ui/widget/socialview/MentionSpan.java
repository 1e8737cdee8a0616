package com.obvomex.ObvoMex.ui.widget.socialview;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Marks a mentioned user's name in a message being written. The message is sent with each mention
 * in its coded form, "@[username|Full Name]" (see MentionTextView.MENTION_PATTERN), which the
 * span gives back as getSpanEncryptedText.
 */
public class MentionSpan extends CharacterStyle {

    private String mentionUserName = "";
    private String mentionFullName = "";

    public String getMentionUserName() {
        return mentionUserName;
    }

    public void setMentionUserName(String mentionUserName) {
        this.mentionUserName = mentionUserName == null ? "" : mentionUserName;
    }

    /**
     * The full name, or the username when the user has none.
     */
    public String getMentionFullName() {
        return mentionFullName.trim().isEmpty() ? mentionUserName : mentionFullName;
    }

    public void setMentionFullName(String mentionFullName) {
        this.mentionFullName = mentionFullName == null ? "" : mentionFullName;
    }

    /**
     * Takes the inside of a coded mention, "username|Full Name".
     */
    public void setSpanEncryptedText(String encryptedText) {
        int bar = encryptedText.indexOf('|');
        if (bar < 0) {
            setMentionUserName(encryptedText);
            setMentionFullName("");
        } else {
            setMentionUserName(encryptedText.substring(0, bar));
            setMentionFullName(encryptedText.substring(bar + 1));
        }
    }

    /**
     * The mention as it is sent: "@[username|Full Name]".
     */
    public String getSpanEncryptedText() {
        return "@[" + mentionUserName + "|" + mentionFullName + "]";
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setFakeBoldText(true);
    }
}
