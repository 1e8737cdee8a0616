package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;

/**
 * A structured message of a live chat (sent as JSON in the message text): the text and whether it
 * is a question or the host's answer to one.
 */
public class TextMessageBean {

    public enum MessageType {
        @SerializedName("question")
        MESSAGE_QUESTION,
        @SerializedName("answer")
        MESSAGE_ANSWER
    }

    private String text;
    private MessageType type;

    public String getText() {
        return text;
    }

    public MessageType getType() {
        return type;
    }
}
