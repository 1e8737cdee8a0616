/*
 * Holds the app's process-wide session state in one shared instance: the signed-in user, the
 * client and community configuration, static pages, and cached feed, forum and merchandise
 * responses. Four of these values (client, community, static pages, main user) are written through
 * to a private SharedPreferences file as JSON and restored from it by their getters the first time
 * they are read after a restart. The other values live only in memory and are null until a setter
 * runs in the current process. Featured feeds and feed filters are also indexed into lookup maps
 * when they are set. Setting the main user updates the user manager and may broadcast a
 * user-change intent.
 */
package com.obvomex.ObvoMex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MerchandiseCategories;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedTopicResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.FTThemeBean;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.HashMap;
import java.util.List;

public class AppSession {

    public static final String ACTION_USER_CHANGED = "com.obvomex.ObvoMex.intent.action.USER_CHANGED";
    private static final String OBVOMEX_CLIENT_OBJECT_KEY = "obvomexClientObject";
    private static final String COMMUNITY_OBJECT_KEY = "communityObject";
    private static final String STATIC_PAGES_OBJECT_KEY = "staticPagesObject";
    private static final String MAINUSER_OBJECT_KEY = "mainUserObject";
    private static final String SHARED_PREF_NAME = "appsession_prefs";
    /**
     * Created eagerly when the class loads, and the constructor is private, so every caller of
     * getInstance shares the same fields and cached maps.
     */
    private static final AppSession instance = new AppSession();
    private ObvoMexClient obvomexClient;
    private Community community;
    private StaticPagesResponse staticPagesResponse;
    private MainUser mainUser;
    private FeedTopicResponse feedTopicResponse;
    private ResponseList<GroupItem> groupItemListResponse;
    /**
     * Indexed by each featured feed's id; setFeaturedFeedsResponse rebuilds it and
     * getFeaturedFeedByID reads it.
     */
    private HashMap<Integer, FeaturedFeeds> featuredFeedsHashMap = new HashMap<>();
    private Response mFeaturedFeedsResponse;
    private FTThemeBean ftThemeBean;
    private GoogleSignInClient mSignInClient;
    private ResponseList forumFirstPageResponseList;
    private Response feedFirstPageResponseList;
    private Response mainFeedFiltersResponse;
    private ResponseList mainFeedCtaButtonList;
    private ResponseList merchandiseCategoriesList;

    /**
     * Indexed by the lower-cased first card type of each filter, so lookups by card type ignore
     * case.
     */
    private HashMap<String, FeedFilter> feedFiltersMap = new HashMap<>();

    private AppSession() {
    }

    /**
     * Every persisted getter and setter goes through this, so AppDelegate must already hold a
     * context before any of them runs.
     */
    private static Context getContext() {
        return AppDelegate.getInstance().getContext();
    }

    private static SharedPreferences getSharedPrefs() {
        return getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static AppSession getInstance() {
        return instance;
    }

    /**
     * The in-memory copy is tried first, then the stored JSON. Unlike the other persisted getters,
     * this one throws instead of returning null when nothing is stored, so setCommunity must have
     * run at some point, possibly in an earlier process, before this is called.
     */
    public Community getCommunity() {
        if (community == null) {
            String json = getSharedPrefs().getString(COMMUNITY_OBJECT_KEY, null);
            if (StringUtils.isBlank(json)) {
                throw new RuntimeException("community is not set");
            } else {
                community = ConversionHelper.objectFromJson(json, Community.class);
            }
        }
        return community;
    }

    /**
     * Synchronized together with setMainUser, so a restore from preferences and a concurrent set
     * cannot interleave. Returns null when no user JSON is stored, which is the state after
     * setMainUser(null).
     */
    public synchronized MainUser getMainUser() {

        if (mainUser == null) {
            String json = getSharedPrefs().getString(MAINUSER_OBJECT_KEY, null);
            if (StringUtils.isBlank(json)) {
                return null;
            } else {
                mainUser = ConversionHelper.objectFromJson(json, MainUser.class);
            }
        }
        return mainUser;
    }

    /**
     * Lazy restore: after a restart the field is null, so the stored JSON is parsed once and
     * cached; null when nothing has been stored.
     */
    public ObvoMexClient getObvoMexClient() {


        if (obvomexClient == null) {
            String json = getSharedPrefs().getString(OBVOMEX_CLIENT_OBJECT_KEY, null);
            if (StringUtils.isBlank(json)) {
                return null;
            } else {
                obvomexClient = ConversionHelper.objectFromJson(json, ObvoMexClient.class);
            }
        }
        return obvomexClient;
    }

    /**
     * Does the same lookup as getObvoMexClient, including caching the restored client.
     */
    public ObvoMexClient isObvoMexClientExist() {


        if (obvomexClient == null) {
            String json = getSharedPrefs().getString(OBVOMEX_CLIENT_OBJECT_KEY, null);
            if (StringUtils.isBlank(json)) {
                return null;
            } else {
                obvomexClient = ConversionHelper.objectFromJson(json, ObvoMexClient.class);
            }
        }
        return obvomexClient;
    }

    public void setCommunity(Community community) {
        this.community = community;
        // commit writes synchronously, so the JSON is on disk before this returns and the calling
        // thread waits for the write.
        getSharedPrefs().edit().putString(COMMUNITY_OBJECT_KEY, ConversionHelper.objectToJson(community)).commit();
    }

    public void setStaticPagesResponse(StaticPagesResponse staticPagesResponse) {
        this.staticPagesResponse = staticPagesResponse;
        getSharedPrefs().edit().putString(STATIC_PAGES_OBJECT_KEY, ConversionHelper.objectToJson(staticPagesResponse)).commit();
    }

    public StaticPagesResponse getStaticPagesResponse() {
        if (staticPagesResponse == null) {
            String json = getSharedPrefs().getString(STATIC_PAGES_OBJECT_KEY, null);
            if (StringUtils.isBlank(json)) {
                return null;
            } else {
                staticPagesResponse = ConversionHelper.objectFromJson(json, StaticPagesResponse.class);
            }
        }
        return staticPagesResponse;
    }

    public void setObvoMexClient(ObvoMexClient obvomexClient) {
        this.obvomexClient = obvomexClient;

        getSharedPrefs().edit().putString(OBVOMEX_CLIENT_OBJECT_KEY, ConversionHelper.objectToJson(obvomexClient)).commit();
    }

    public synchronized void setMainUser(MainUser mainUser) {
        // Compares only against the in-memory field, not the stored copy. The result is true only
        // when both the old and new users are non-null and their ids differ: old id 5 and new id 7
        // gives true, while signing in from null or signing out to null gives false. If
        // getMainUser has not run since a restart, the field is still null, so no broadcast is
        // sent.
        boolean changed = (this.mainUser != null) && (mainUser != null) ? !this.mainUser.getId().equals(mainUser.getId()) : false;

        this.mainUser = mainUser;

        // Removing the key, rather than storing a null value, makes later getMainUser calls return
        // null instead of restoring the previous user.
        if (mainUser == null) {
            getSharedPrefs().edit().remove(MAINUSER_OBJECT_KEY).commit();
        } else {
            getSharedPrefs().edit().putString(MAINUSER_OBJECT_KEY, ConversionHelper.objectToJson(mainUser)).commit();
        }

        // The user manager is updated on every call, including when the user is set to null.
        AppDelegate.getUserManager().setUser(mainUser);

        if (changed) getContext().sendBroadcast(new Intent(ACTION_USER_CHANGED));
    }


    public void setFeedsFilterMap(List<FeedFilter> feedFilters) {

        // A null list leaves the previous map untouched, while a non-null list, even an empty one,
        // clears it first.
        if (feedFilters != null) {
            feedFiltersMap.clear();

            for (FeedFilter feedFilter : feedFilters) {

                // A filter with no card types is stored under the empty-string key. When two
                // filters share the same lower-cased first type, the later one replaces the
                // earlier one.
                String cardType = "";
                if (feedFilter.getCardTypes() != null && feedFilter.getCardTypes().size() > 0)
                    cardType = feedFilter.getCardTypes().get(0);

                feedFiltersMap.put(cardType.toLowerCase(), feedFilter);
            }
        }

    }

    public FeedFilter getFeedsFilterByCardType(String cardType) {

        // cardType must not be null because toLowerCase is called on it. Null is returned both
        // when the map is empty and when the key is absent.
        if (feedFiltersMap.size() > 0)
            return feedFiltersMap.get(cardType.toLowerCase());

        else return null;

    }


    /**
     * This and the remaining fields are kept only in memory and are not written to preferences, so
     * they read as null after a process restart until they are set again.
     */
    public FeedTopicResponse getFeedTopicResponse() {
        return feedTopicResponse;
    }

    public void setFeedTopicResponse(FeedTopicResponse feedTopicResponse) {
        this.feedTopicResponse = feedTopicResponse;
    }

    public ResponseList<GroupItem> getGroupItemListResponse() {
        return groupItemListResponse;
    }

    public void setGroupItemListResponse(ResponseList<GroupItem> groupItemListResponse) {
        this.groupItemListResponse = groupItemListResponse;
    }

    public Response getFeaturedFeedsResponse() {
        return mFeaturedFeedsResponse;
    }

    public void setFeaturedFeedsResponse(Response mFeaturedFeedsResponseList) {

        // The response is stored before the cast. If the cast fails or the feed list is null, the
        // exception is only logged: the stored response stays, and the map is left empty or only
        // partly filled.
        try {
            mFeaturedFeedsResponse = mFeaturedFeedsResponseList;

            featuredFeedsHashMap.clear();
            for (FeaturedFeeds featuredFeeds : ((FeaturedFeedsMain) mFeaturedFeedsResponseList).getFeatured_feeds()) {
                featuredFeedsHashMap.put(featuredFeeds.get_id(), featuredFeeds);
            }
        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }
    }

    /**
     * Returns null when no featured feed with this id was in the last response set.
     */
    public FeaturedFeeds getFeaturedFeedByID(int mFeatureFeedId) {
        return featuredFeedsHashMap.get(mFeatureFeedId);
    }

    public FTThemeBean getFtThemeBean() {
        return ftThemeBean;
    }

    public void setFtThemeBean(FTThemeBean ftThemeBean) {
        this.ftThemeBean = ftThemeBean;
    }

    public GoogleSignInClient getGoogleSigninClient() {
        return mSignInClient;
    }

    public void setGoogleSignClient(GoogleSignInClient googleSignInClient) {
        this.mSignInClient = googleSignInClient;
    }

    public ResponseList getForumFirstPageResponseList() {
        return forumFirstPageResponseList;
    }

    public void setForumFirstPageResponseList(ResponseList forumFirstPageResponseList) {
        this.forumFirstPageResponseList = forumFirstPageResponseList;
    }

    public Response getFeedFirstPageResponseList() {
        return feedFirstPageResponseList;
    }

    public void setFeedFirstPageResponseList(Response feedFirstPageResponseList) {
        this.feedFirstPageResponseList = feedFirstPageResponseList;
    }

    public Response getMainFeedFiltersResponse() {
        return mainFeedFiltersResponse;
    }

    public void setMainFeedFiltersResponse(Response mainFeedFiltersResponse) {
        this.mainFeedFiltersResponse = mainFeedFiltersResponse;
    }

    public ResponseList getMainFeedCtaButtonList() {
        return mainFeedCtaButtonList;
    }

    public void setMainFeedCtaButtonList(ResponseList mainFeedCtaButtonList) {
        this.mainFeedCtaButtonList = mainFeedCtaButtonList;
    }

    public ResponseList<MerchandiseCategories> getMerchandiseCategoriesList() {
        return merchandiseCategoriesList;
    }

    public void setMerchandiseCategoriesList(ResponseList<MerchandiseCategories> merchandiseCategoriesList) {
        this.merchandiseCategoriesList = merchandiseCategoriesList;
    }
}
