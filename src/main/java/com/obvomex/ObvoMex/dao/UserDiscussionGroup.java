package com.obvomex.ObvoMex.dao;

import android.os.Bundle;

import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.Date;

/**
 * A discussion group the signed-in user belongs to; the local store keeps these to tell whether
 * the user is in a group (DataContext.isUserGroup).
 */
public class UserDiscussionGroup {
    private String objectId;
    private String name;
    private String createdBy;
    /**
     * Milliseconds, so that JSON copies keep the exact time.
     */
    private Long createdDate;

    /**
     * The group a bundle carries; null when the bundle holds something else.
     */
    public static UserDiscussionGroup formBundle(Bundle bundle) {
        Object object = ConversionHelper.objectFromBundle(bundle);
        return object instanceof UserDiscussionGroup ? (UserDiscussionGroup) object : null;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate == null ? null : createdDate.getTime();
    }
}
