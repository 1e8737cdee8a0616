package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A VIP level: the same level (by id) on a user and on a piece of content grants access.
 */
public class VipLevels {
    @SerializedName("_id")
    private String id;
    private String name;
    private boolean lock_for_trial;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isLock_for_trial() {
        return lock_for_trial;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VipLevels && Objects.equals(id, ((VipLevels) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
