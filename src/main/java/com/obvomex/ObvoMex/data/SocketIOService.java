package com.obvomex.ObvoMex.data;

/**
 * The live connection (socket.io) to the chat server. The keys below name fields of its messages
 * that the sign-in also receives in the server's error answers.
 */
public class SocketIOService {
    /** The error text of a refused message or sign-in. */
    public static final String KEY_ERROR = "error";
    /** True when the user was blocked. */
    public static final String KEY_IS_BLOCKED = "is_blocked";
}
