package com.obvomex.ObvoMex.dao;

import android.os.Bundle;

import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

/**
 * A discussion group passed between screens: its id, name, creator and creation time.
 */
public class DiscussionGroup {
    private String objectId;
    private String name;
    private String createdById;
    /**
     * Milliseconds, so that JSON copies keep the exact time.
     */
    private Long createdDate;

    /**
     * The group a bundle carries; null when the bundle holds something else.
     */
    public static DiscussionGroup formBundle(Bundle bundle) {
        Object object = ConversionHelper.objectFromBundle(bundle);
        return object instanceof DiscussionGroup ? (DiscussionGroup) object : null;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getCreatedById() {
        return createdById;
    }

    public Date getCreatedDate() {
        return createdDate == null ? null : new Date(createdDate);
    }
}
