package com.obvomex.ObvoMex.api.exeption;

/**
 * One field that failed validation: the string resource of its message, or a message text.
 */
public class InvalidData extends Exception {
    private final int errorId;
    private final String message;

    public InvalidData(int errorId) {
        this.errorId = errorId;
        this.message = null;
    }

    public InvalidData(String message) {
        this.errorId = 0;
        this.message = message;
    }

    public int getErrorId() {
        return errorId;
    }

    public String getMessage() {
        return message;
    }

    // splash: a field error with both its id (which field) and its message
    public InvalidData(int errorId, String message) {
        this.errorId = errorId;
        this.message = message;
    }
}
