package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * A feed topic ("featured feed") of the community.
 */
public class FeaturedFeeds extends Response {
    private Integer _id;

    public Integer get_id() {
        return _id;
    }

    // forum: whether opening the topic needs an unlock
    private String name;
    private NewsFeedItemAccess access;

    public NewsFeedItemAccess getAccess() {
        return access;
    }

    /**
     * How the signed-in user can open this topic, 0 when it is open to them: 1 unlock with coins,
     * 2 VIP only, 3 selected user levels, 4 VIP or coins. A topic the user unlocked is open.
     */
    public int getUnlockType() {
        if (access == null) return 0;
        com.obvomex.ObvoMex.api.model.response.MainUser user = com.obvomex.ObvoMex.AppSession.getInstance().getMainUser();
        if (user == null || access.contains(user.getLevel())) return 0;
        if (user.hasUnlockedContent(String.valueOf(get_id()), name)) return 0;
        if (access.isVipAccess() && user.isObvoMexVip(access.isLockedForTrialUser())) return 0;
        if (access.isCoinAccess() && access.isVipAccess()) return 4;
        if (access.isCoinAccess()) return 1;
        if (access.isVipAccess()) return 2;
        if (!access.getAccessLevels().isEmpty()) return 3;
        return 0;
    }
}
