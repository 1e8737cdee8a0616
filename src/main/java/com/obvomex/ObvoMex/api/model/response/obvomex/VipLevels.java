package com.obvomex.ObvoMex.api.model.response.obvomex;

import java.io.Serializable;

/**
 * A VIP level (package tier) content can be limited to; lock_for_trial keeps it from users still in
 * their trial. Two levels are the same level when their ids are.
 */
public class VipLevels implements Serializable {

    private long _id;
    private String name;
    private boolean lock_for_trial;

    public long get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public boolean isLock_for_trial() {
        return lock_for_trial;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VipLevels && ((VipLevels) o)._id == _id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(_id);
    }
}
