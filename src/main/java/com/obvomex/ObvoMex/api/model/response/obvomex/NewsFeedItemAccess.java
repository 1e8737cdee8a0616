package com.obvomex.ObvoMex.api.model.response.obvomex;

import java.util.ArrayList;
import java.util.List;

/**
 * Who may open a piece of content: the user levels it is open to, and whether coins or VIP
 * (optionally not for users in a trial, or only some VIP levels) unlock it.
 */
public class NewsFeedItemAccess {
    private List<String> access_levels;
    private boolean coin_access;
    private double coin_access_cost;
    private boolean vip_access;
    private boolean locked_for_trial_user;
    private ArrayList<VipLevels> vip_levels;

    /** True when the user level is one the content is open to. */
    public boolean contains(String level) {
        return access_levels != null && level != null && access_levels.contains(level);
    }

    public List<String> getAccessLevels() {
        return access_levels == null ? new ArrayList<>() : access_levels;
    }

    public boolean isCoinAccess() {
        return coin_access;
    }

    public double getCoinAccessCost() {
        return coin_access_cost;
    }

    public boolean isVipAccess() {
        return vip_access;
    }

    public boolean isLockedForTrialUser() {
        return locked_for_trial_user;
    }

    public ArrayList<VipLevels> getVip_levels() {
        return vip_levels;
    }
}
