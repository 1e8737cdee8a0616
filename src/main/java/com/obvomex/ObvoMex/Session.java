package com.obvomex.ObvoMex;

import java.util.Date;

/**
 * The running process's usage session: when it started.
 */
public class Session {
    private static final Session instance = new Session();
    private Date startTime;

    public static Session getInstance() {
        return instance;
    }

    public void setStartTime() {
        startTime = new Date();
    }

    public Date getStartTime() {
        return startTime;
    }
}
