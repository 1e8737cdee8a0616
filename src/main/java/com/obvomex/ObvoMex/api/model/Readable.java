package com.obvomex.ObvoMex.api.model;

/**
 * Something the user can have read (a post, a message): its read state.
 */
public interface Readable {
    boolean hasRead();

    void markRead();
}
