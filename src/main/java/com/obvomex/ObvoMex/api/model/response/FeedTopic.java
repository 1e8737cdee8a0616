/*
 * Holds one feed topic that Gson maps from JSON, with its sub-topics and an access rule, and works
 * out whether the current session user may open it. getUnlockType reads the user from AppSession
 * and tests the rule against the user's level, coin unlocks and VIP state. It calls
 * isContentLockedWithAccessLevel, which uses intersection to compare the user's VIP levels with
 * the topic's. The result is a small code that stays 0 when no branch marks the topic locked.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedSubTopic;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemAccess;
import com.obvomex.ObvoMex.api.model.response.obvomex.VipLevels;

import java.util.ArrayList;
import java.util.List;

public class FeedTopic {
    @SerializedName("_id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("logo_image")
    private String logoImage;


    @SerializedName("is_enabled")
    private boolean isEnabled;

    @SerializedName("sub_topics")
    private ArrayList<FeedSubTopic> subTopicList;

    @SerializedName("access")
    private NewsFeedItemAccess access;

    public FeedTopic() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public void setLogoImage(String logoImage) {
        this.logoImage = logoImage;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public NewsFeedItemAccess getAccess() {
        return access;
    }

    public void setAccess(NewsFeedItemAccess access) {
        this.access = access;
    }

    public ArrayList<FeedSubTopic> getSubTopicList() {
        return subTopicList;
    }

    public void setSubTopicList(ArrayList<FeedSubTopic> subTopicList) {
        this.subTopicList = subTopicList;
    }

    /**
     * @return lock status of the content  & reason for lock
     */
    public int getUnlockType() {
        // The user comes from the global session, so the result depends on who is signed in; a
        // session user is a precondition here.
        MainUser currentLoggedInUser = AppSession.getInstance().getMainUser();
        int unLockActionType = 0;
        if (getAccess() != null && !getAccess().contains(currentLoggedInUser.getLevel())) {
            // With both coin and VIP access, any one failing test gives 4: a user who unlocked
            // this topic with coins but is not VIP still gets 4.
            if (getAccess().isCoinAccess() && getAccess().isVipAccess()) {
                if (!currentLoggedInUser.hasUnlockedContent(id + "", getName()) || !(currentLoggedInUser.isObvoMexVip(getAccess().isLockedForTrialUser())) || isContentLockedWithAccessLevel(currentLoggedInUser)) {
                    unLockActionType = 4; //"Unlock for obvomex access or coins ";
                }
            } else if (getAccess().isCoinAccess()) {
                // Coin only: 1 unless the user already unlocked this id (as a string) and name.
                if (!currentLoggedInUser.hasUnlockedContent(id + "", getName()))
                    unLockActionType = 1; // "Unlock for by coins";
            } else if (getAccess().isVipAccess()) {
                if (!currentLoggedInUser.isObvoMexVip(getAccess().isLockedForTrialUser()) || isContentLockedWithAccessLevel(currentLoggedInUser))
                    unLockActionType = 2; //"Unlock only for ObvoMex access";
            } else if (getAccess().getAccessLevels().size() > 0) {
                unLockActionType = 3; //"Unlock for selected access levels";
            }
        }
        return unLockActionType;
    }


    /**
     * False when the user, the user's levels or the topic's levels are null or empty. With both
     * filled, no shared level means locked; a shared level unlocks unless the user is in trial and
     * any shared level has lock_for_trial. Example: user {A}, topic {B} gives true.
     */
    private boolean isContentLockedWithAccessLevel(MainUser currentLoggedInUser) {

        if (currentLoggedInUser == null || currentLoggedInUser.getUserVip_levels() == null || currentLoggedInUser.getUserVip_levels().size() == 0
                || getAccess() == null || getAccess().getVip_levels() == null || getAccess().getVip_levels().size() == 0) {
            return false;
        }

        List<VipLevels> match = intersection(currentLoggedInUser.getUserVip_levels(), getAccess().getVip_levels());
        if (match.size() > 0) {
            if (currentLoggedInUser.isUserInTrial()) {
                for (VipLevels vipLevel : match) {
                    if (vipLevel.isLock_for_trial()) {
                        return true;
                    }
                }
            }
            return false;

        } else {
            return true;
        }

    }

    /**
     * Keeps the items of list1 that list2 contains by equals, in list1 order, and keeps duplicates
     * from list1; an empty list1 gives an empty result.
     */
    public <T> List<T> intersection(List<T> list1, List<T> list2) {
        List<T> list = new ArrayList<T>();

        for (T t : list1) {
            if (list2.contains(t)) {
                list.add(t);
            }
        }
        return list;
    }
}
