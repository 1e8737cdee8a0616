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

    // purchase: supporter-level and package unlocks, and how the signed-in user can open the content
    private boolean bronze_access;
    private boolean silver_access;
    private boolean gold_access;
    private boolean platinum_access;
    private ArrayList<com.obvomex.ObvoMex.data.LockedContentCard> locked_package_plans;

    /** Users of the Bronze supporter level (or higher) may unlock it. */
    public boolean isBronzeAccess() {
        return bronze_access;
    }

    public boolean isSilverAccess() {
        return silver_access;
    }

    public boolean isGoldAccess() {
        return gold_access;
    }

    public boolean isPlatinumAccess() {
        return platinum_access;
    }

    /** The packages that open the content. */
    public ArrayList<com.obvomex.ObvoMex.data.LockedContentCard> getLocked_package_plans() {
        return locked_package_plans;
    }

    /**
     * How the signed-in user can open the content this block guards, 0 when it is open to them:
     * 1 unlock with coins, 2 VIP only, 3 selected user levels, 4 VIP or coins, 6 in-app purchase,
     * 7 VIP or in-app purchase, 8 one of the listed packages, 9 the user's fixed-price VIP period
     * has not begun. Content the user unlocked or bought is open.
     */
    public int getUnlockType(String contentId, String contentName, String productId, boolean purchased) {
        com.obvomex.ObvoMex.api.model.response.MainUser user = com.obvomex.ObvoMex.AppSession.getInstance().getMainUser();
        if (user == null || contains(user.getLevel())) return 0;
        if (purchased || user.hasUnlockedContent(contentId, contentName)) return 0;
        boolean vipOpens = user.isObvoMexVip(locked_for_trial_user) && !isLockedByVipLevel(user);
        if (vip_access && vipOpens) return 0;
        if (vip_access && user.isFixed_price_subscription() && !user.isCan_access_content()) return 9;
        if (!com.obvomex.ObvoMex.utils.StringUtils.isBlank(productId)) return vip_access ? 7 : 6;
        if (coin_access && vip_access) return 4;
        if (coin_access) return 1;
        if (vip_access) return locked_package_plans != null && !locked_package_plans.isEmpty() ? 8 : 2;
        if (!getAccessLevels().isEmpty()) return 3;
        return 0;
    }

    /**
     * True when the content is limited to VIP levels the user does not have (or has only in a trial
     * the level is locked for).
     */
    private boolean isLockedByVipLevel(com.obvomex.ObvoMex.api.model.response.MainUser user) {
        if (vip_levels == null || vip_levels.isEmpty()) return false;
        List<VipLevels> userLevels = user.getUserVip_levels();
        if (userLevels == null) return true;
        for (VipLevels level : vip_levels) {
            if (userLevels.contains(level) && !(level.isLock_for_trial() && user.isUserInTrial())) return false;
        }
        return true;
    }
}
