package com.obvomex.ObvoMex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.api.client.IClient;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.DataContext;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.CrashlyticsLogger;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * App-wide services: the API client, the local store, the signed-in user's manager, SDK ids and
 * switches, and the session start.
 */
public class AppDelegate {

    /**
     * Told how the session start went. Calls arrive on the main thread.
     */
    public interface SessionListener {
        void sessionReady();

        void loginRequired();

        void userReady(MainUser user);

        void userBlocked(MainUser mainUser);

        void communityReady(Community community);

        void onApiError(Response response);

        void checkHandleOfflineSupport();
    }

    private static final AppDelegate instance = new AppDelegate();

    private Context context;
    private IClient apiClient;
    private DataContext dataContext;
    private UserManager userManager;
    private String cleverTapId;
    private String cleverTapToken;
    private CrashlyticsLogger releaseLogger;
    private boolean gcmEnabled;
    private boolean checkForUpdateEnabled;
    private String tassSessionID;
    private WeakReference<SessionListener> sessionListener = new WeakReference<>(null);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AppDelegate getInstance() {
        return instance;
    }

    public void initialize(ObvoMexAppDelegate application) {
        context = application.getApplicationContext();
        apiClient = new IClient(context);
        dataContext = new DataContext(context);
        userManager = new UserManager(context);
    }

    public Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return instance.context;
    }

    public static IClient getAPIClient() {
        return instance.apiClient;
    }

    public static DataContext getDataContext() {
        return instance.dataContext;
    }

    public static UserManager getUserManager() {
        return instance.userManager;
    }

    public MainUser getMainUser() {
        return AppSession.getInstance().getMainUser();
    }

    public ObvoMexClient getObvomexClient() {
        return AppSession.getInstance().getObvoMexClient();
    }

    public String getCleverTapId() {
        return cleverTapId;
    }

    public void setCleverTapId(String cleverTapId) {
        this.cleverTapId = cleverTapId;
    }

    public String getCleverTapToken() {
        return cleverTapToken;
    }

    public void setCleverTapToken(String cleverTapToken) {
        this.cleverTapToken = cleverTapToken;
    }

    public CrashlyticsLogger getReleaseLogger() {
        return releaseLogger;
    }

    public void setReleaseLogger(CrashlyticsLogger releaseLogger) {
        this.releaseLogger = releaseLogger;
    }

    public boolean isGCMEnabled() {
        return gcmEnabled;
    }

    public void setGCMEnabled(boolean gcmEnabled) {
        this.gcmEnabled = gcmEnabled;
    }

    public boolean isCheckForUpdateEnabled() {
        return checkForUpdateEnabled;
    }

    public void setCheckForUpdateEnabled(boolean checkForUpdateEnabled) {
        this.checkForUpdateEnabled = checkForUpdateEnabled;
    }

    public String getTassSessionID() {
        return tassSessionID;
    }

    public void setTassSessionID(String tassSessionID) {
        this.tassSessionID = tassSessionID;
    }

    /**
     * Forgets the user the services act for; the session's saved user stays until replaced.
     */
    public void invalidateCurrentUser() {
        userManager.setUser(null);
    }

    /**
     * Logout: ends the analytics session and forgets the signed-in user, here and in the saved
     * session; with clearLocalData the user's messages and groups go from the local store too.
     */
    public void endSession(boolean clearLocalData) {
        TammAnalyticsManager.callNewTammAnalyticsEndSession(TammAnalyticsManager.ENTITY_SESSION,
                TammAnalyticsManager.ENTITY_NAME_SESSION, ConversionHelper.formatAffinityDate(new Date()));
        invalidateCurrentUser();
        AppSession.getInstance().setMainUser(null);
        if (clearLocalData) dataContext.clearUserMessageDataBase();
    }

    public WeakReference<SessionListener> getSessionListener() {
        return sessionListener;
    }

    /**
     * Loads the client settings, the community and the static pages, then checks the saved user
     * with the server. The listener hears communityReady, then loginRequired when no user is saved
     * (or the server no longer knows it), userBlocked for a blocked user, or userReady and
     * sessionReady; a failed call ends the start with onApiError.
     */
    public void startSession(SessionListener listener) {
        sessionListener = new WeakReference<>(listener);
        new Thread(() -> {
            Response clientResponse = apiClient.requestSync(RequestType.GetObvoMexClient, RequestBuilder.getBuilder().build());
            if (!clientResponse.isSuccess()) {
                post(l -> l.onApiError(clientResponse));
                return;
            }
            AppSession.getInstance().setObvoMexClient((ObvoMexClient) clientResponse);

            Response communityResponse = apiClient.requestSync(RequestType.GetCommunity, RequestBuilder.getBuilder().build());
            if (!communityResponse.isSuccess()) {
                post(l -> l.onApiError(communityResponse));
                return;
            }
            Community community = (Community) communityResponse;
            AppSession.getInstance().setCommunity(community);
            post(l -> l.communityReady(community));

            Response pagesResponse = apiClient.requestSync(RequestType.GetStaticPages, RequestBuilder.getBuilder().build());
            if (!pagesResponse.isSuccess()) {
                post(l -> l.onApiError(pagesResponse));
                return;
            }
            AppSession.getInstance().setStaticPagesResponse((StaticPagesResponse) pagesResponse);

            MainUser saved = AppSession.getInstance().getMainUser();
            if (saved == null) {
                post(SessionListener::loginRequired);
                return;
            }
            Response userResponse = RestContext.getUser(saved.getId());
            if (!userResponse.isSuccess()) {
                int code = userResponse.getRestError().getErrorCode();
                if (code == 401 || code == 404) {
                    AppSession.getInstance().setMainUser(null);
                    post(SessionListener::loginRequired);
                } else {
                    post(l -> l.onApiError(userResponse));
                }
                return;
            }
            MainUser user = (MainUser) userResponse;
            if (StringUtils.isBlank(user.getAccess_token())) {
                user.setAccess_token(saved.getAccess_token());
            }
            if (user.isBlocked()) {
                post(l -> l.userBlocked(user));
                return;
            }
            AppSession.getInstance().setMainUser(user);
            post(l -> l.userReady(user));
            post(SessionListener::sessionReady);
        }, "session-start").start();
    }

    private interface ListenerCall {
        void run(SessionListener listener);
    }

    private void post(ListenerCall call) {
        mainHandler.post(() -> {
            SessionListener listener = sessionListener.get();
            if (listener != null) call.run(listener);
        });
    }

    // feed: analytics, casting, location
    private final com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider googleAnalyticsProvider = new com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider();
    private final com.obvomex.VizbeeProxy vizbeeWrapper = new com.obvomex.VizbeeProxy();
    private android.location.Location currentLocation;

    public com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider getGoogleAnalyticsProvider() {
        return googleAnalyticsProvider;
    }

    public com.obvomex.VizbeeProxy getVizbeeWrapper() {
        return vizbeeWrapper;
    }

    /** The device's last known location, or null. */
    public android.location.Location getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(android.location.Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    // purchase: analytics of purchases, the package plans the community sells
    /**
     * Set while a full-screen video plays; dialogs are not shown over it.
     */
    public static boolean isVideoActivity;

    private final com.obvomex.ObvoMex.utils.AnalyticsProvider analyticsProvider = new com.obvomex.ObvoMex.utils.AnalyticsProvider();

    private final java.util.HashMap<Long, com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan> packagePlans = new java.util.LinkedHashMap<>();

    public com.obvomex.ObvoMex.utils.AnalyticsProvider getAnalyticsProvider() {
        return analyticsProvider;
    }

    /**
     * The package plans the community sells, by id, as last loaded (empty before).
     */
    public java.util.HashMap<Long, com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan> getPackageIds() {
        return packagePlans;
    }

    public void setPackagePlans(java.util.List<com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan> plans) {
        packagePlans.clear();
        if (plans == null) return;
        for (com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan plan : plans) {
            packagePlans.put(plan.get_id(), plan);
        }
    }

    // music: the audio player's genres and whether it plays
    /** The "select all" row of the genre list. */
    public static final int ALL_GENRES_ID = 1001;
    private final java.util.List<com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem> genreItemList = new java.util.ArrayList<>();
    private boolean aapPlaying;

    /**
     * The community's music genres, led by the "select all" row (id 1001); empty until loaded.
     */
    public java.util.List<com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem> getGenreItemList() {
        return genreItemList;
    }

    public void setGenreItemList(java.util.List<com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem> genres) {
        genreItemList.clear();
        if (genres == null || genres.isEmpty()) return;
        genreItemList.add(new com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem(ALL_GENRES_ID,
                context == null ? "All" : context.getString(R.string.all_genres)));
        for (com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem genre : genres) {
            if (genre.getId() != ALL_GENRES_ID) genreItemList.add(genre);
        }
    }

    /** Whether the mini bar opens expanded (the audio player settings). */
    public boolean isDefaultopen() {
        com.obvomex.ObvoMex.api.model.response.obvomex.AapSetting setting = com.obvomex.ObvoMex.utils.AppUtils.getAapSetting();
        return setting != null && setting.isMusic_bar_default_open();
    }

    public boolean isAapPlaying() {
        return aapPlaying;
    }

    public void setAapPlaying(boolean aapPlaying) {
        this.aapPlaying = aapPlaying;
    }

    // splash: sign-in state
    /** The user that was signed in before a Facebook sign-in replaced it (e.g. the guest). */
    public static MainUser guestUser;

    private boolean newUser;

    private String fbId;

    private boolean passwordCheckApiCalled;

    /** The user just registered (onboarding and welcome screens follow). */
    public boolean isNewUser() {
        return newUser;
    }

    public void setThisAsNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    /** Makes the user the one the services act for. */
    public void setMainUser(MainUser user) {
        userManager.setUser(user);
    }

    /** The password check (CheckNeedPasswordUpdate) was asked for in this process. */
    public boolean isPasswordCheckApiCallled() {
        return passwordCheckApiCalled;
    }

    /**
     * Marks the password check as asked for; from then on its answer, tagged
     * TAG_STRONG_PASSWORD_CHECK, is kept in the user's flags (ObvomexPrefs.isUserPasswordStrong).
     */
    public void setPasswordCheckApiCallled(boolean called) {
        passwordCheckApiCalled = called;
        if (called) apiClient.registerListener(passwordCheckListener);
    }

    public static final String TAG_STRONG_PASSWORD_CHECK = "appdelegate_check_strong_password";

    private final IClient.IClientAPIListener passwordCheckListener = (tag, response) -> {
        if (!TAG_STRONG_PASSWORD_CHECK.equals(tag) || response.getRequestType() != RequestType.CheckNeedPasswordUpdate) return;
        if (response.isSuccess()) {
            boolean needsUpdate = ((com.obvomex.ObvoMex.api.model.response.PasswordCheckResponse) response).isNeedPasswordUpdate();
            com.obvomex.ObvoMex.utils.ObvomexPrefs.getAppPrefs(context).setIsUserPasswordStrong(!needsUpdate);
        }
    };

    // profile: what the signed-in verified user may publish themselves
    private com.obvomex.ObvoMex.api.model.response.VerifyDetailBean userSelfPublishDetail;

    public com.obvomex.ObvoMex.api.model.response.VerifyDetailBean getUserSelfPublishDetail() {
        return userSelfPublishDetail;
    }

    public void setUserSelfPublishDetail(com.obvomex.ObvoMex.api.model.response.VerifyDetailBean detail) {
        this.userSelfPublishDetail = detail;
    }

    // misc: the content delivery network in front of the API
    private volatile boolean useCloudFlare;

    /**
     * The CloudFlare cache answers the start-up and feed calls (OptimizationHelper sends them
     * there); set by RestContext.checkForCloudFlare.
     */
    public boolean doUseCloudFlare() {
        return useCloudFlare;
    }

    public void setUseCloudFlare(boolean useCloudFlare) {
        this.useCloudFlare = useCloudFlare;
    }

    // live
    /** Whether the device has a connected network. */
    public boolean isOnline() {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
