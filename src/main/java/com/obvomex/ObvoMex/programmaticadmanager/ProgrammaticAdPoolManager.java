/*
 * Keeps one process-wide instance that fetches programmatic ad settings on a background thread and
 * exposes them to callers. programmaticAdsSettingsForThisCommunity starts a fetch only while no
 * settings are held and none is already running. A successful response is stored and, if
 * advertising is enabled, starts AdMob setup through AppDelegate. fetchInProgress is guarded by
 * the instance's monitor, and the settings field is volatile so the callback's write is visible to
 * readers on other threads.
 */
package com.obvomex.ObvoMex.programmaticadmanager;

import android.content.Context;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.ProgrammaticAdsSettingsResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.OnResultListener;

public class ProgrammaticAdPoolManager {

    private static ProgrammaticAdPoolManager instance;
    private Context mContext;

    private volatile ProgrammaticAdsSettingsResponse programmaticAdsSettings;
    private boolean fetchInProgress;

    /**
     * Returns any existing instance unchanged; the given context is used only when none exists
     * yet.
     */
    public static ProgrammaticAdPoolManager initializeProgrammaticAdPoolManager(Context context) {
        if (instance == null)
            instance = new ProgrammaticAdPoolManager(context);
        return instance;
    }

    private ProgrammaticAdPoolManager(Context context) {
        mContext = context;
    }

    /**
     * When no instance was created with an explicit context, the application context from
     * AppDelegate is used instead.
     */
    public static ProgrammaticAdPoolManager getInstance() {
        if (instance == null)
            instance = new ProgrammaticAdPoolManager(AppDelegate.getAppContext());

        return instance;
    }

    public synchronized void programmaticAdsSettingsForThisCommunity() {
        // A null or unsuccessful response leaves the settings null and clears the flag, so a later
        // call retries; once settings are stored, no further fetch is made.
        if (programmaticAdsSettings == null && !fetchInProgress) {
            fetchInProgress = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RestContext.fetchProgrammaticAdsSettings(ObvoMexOAuthManager.getAccessToken().getAccessToken(), new OnResultListener<Response>() {
                        @Override
                        public void onResult(Response object) {
                            if (object != null && object.isSuccess()) {
                                programmaticAdsSettings = (ProgrammaticAdsSettingsResponse) object;
                                if (isProgrammaticAdEnabled()) {
                                    AppDelegate.getInstance().initGoogleAdmobAds();
                                }
                            }
                            // Cleared under the same monitor as the synchronized method, so a
                            // concurrent call sees a consistent flag.
                            synchronized (ProgrammaticAdPoolManager.this) {
                                fetchInProgress = false;
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Like the other getters below, it reads the stored response without null checks, so it needs
     * a successful fetch whose response carries programmatic settings.
     */
    public int getProgrammaticAdFrequencyFeed() {
        return programmaticAdsSettings.getProgrammaticSettings().getAdsPerFeedApp();
    }

    public int getProgrammaticAdFrequencyForum() {
        return programmaticAdsSettings.getProgrammaticSettings().getAdsPerForumApp();
    }

    public boolean isSponsorEnable() {
        return programmaticAdsSettings.getProgrammaticSettings().getEnableSponsored();
    }

    public String getSponsorText() {
        return programmaticAdsSettings.getProgrammaticSettings().getSponsoredText();
    }

    /**
     * Checks each level for null, so it returns false instead of throwing before settings arrive.
     */
    public boolean isProgrammaticAdEnabled() {
        return programmaticAdsSettings != null &&
                programmaticAdsSettings.getProgrammaticSettings() != null &&
                programmaticAdsSettings.getProgrammaticSettings().getEnableAdvertisement();
    }

    public String getGoogleNativeAdId() {
        return programmaticAdsSettings.getProgrammaticSettings().getAdmobNativeAdId();
    }
}
