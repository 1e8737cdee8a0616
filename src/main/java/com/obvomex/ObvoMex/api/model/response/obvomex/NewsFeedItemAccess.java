package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The access block of a card, topic or genre: who may open it (user levels, VIP, VIP levels,
 * packages) and what unlocks it (coins and their cost, supporter status levels).
 */
public class NewsFeedItemAccess {

    private List<String> access_levels;
    private boolean coin_access;
    private double coin_access_cost;
    private boolean vip_access;
    private boolean bronze_access;
    private boolean silver_access;
    private boolean gold_access;
    private boolean platinum_access;
    private boolean locked_for_trial_user;
    private ArrayList<LockedContentCard> locked_package_plans;
    private ArrayList<VipLevels> vip_levels;

    /**
     * The user levels that may open the content without unlocking it.
     */
    public List<String> getAccessLevels() {
        if (access_levels == null) access_levels = new ArrayList<>();
        return access_levels;
    }

    /**
     * True when a user of this level may open the content as it is.
     */
    public boolean contains(String level) {
        return level != null && getAccessLevels().contains(level);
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

    public boolean isLockedForTrialUser() {
        return locked_for_trial_user;
    }

    public ArrayList<LockedContentCard> getLocked_package_plans() {
        return locked_package_plans;
    }

    public ArrayList<VipLevels> getVip_levels() {
        return vip_levels;
    }

    /**
     * How the signed-in user can open the content this block guards, 0 when it is open to them:
     * 1 unlock with coins, 2 VIP only, 3 selected user levels, 4 VIP or coins, 6 in-app purchase,
     * 7 VIP or in-app purchase, 8 one of the listed packages, 9 the user's fixed-price VIP period
     * has not begun. Content the user unlocked or bought is open.
     */
    public int getUnlockType(String contentId, String contentName, String productId, boolean purchased) {
        MainUser user = AppSession.getInstance().getMainUser();
        if (user == null || contains(user.getLevel())) return 0;
        if (purchased || user.hasUnlockedContent(contentId, contentName)) return 0;
        boolean vipOpens = user.isObvoMexVip(locked_for_trial_user) && !isLockedByVipLevel(user);
        if (vip_access && vipOpens) return 0;
        if (vip_access && user.isFixed_price_subscription() && !user.isCan_access_content()) return 9;
        if (!StringUtils.isBlank(productId)) return vip_access ? 7 : 6;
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
    private boolean isLockedByVipLevel(MainUser user) {
        if (vip_levels == null || vip_levels.isEmpty()) return false;
        List<VipLevels> userLevels = user.getUserVip_levels();
        if (userLevels == null) return true;
        for (VipLevels level : vip_levels) {
            if (userLevels.contains(level) && !(level.isLock_for_trial() && user.isUserInTrial())) return false;
        }
        return true;
    }
}
