/*
 * Application subclass that sets up analytics, ads, social login and other SDKs once per process
 * in onCreate, then fixes the app locale and registers lifecycle watchers. The locale comes from
 * saved preferences or, when either value is missing, from the device default if both its language
 * and country are in the supported lists; otherwise it falls back to en_US. The choice is saved
 * and published through static fields for other code to read. The static instance gives other code
 * access to the Application object, and attachBaseContext installs MultiDex before onCreate runs.
 */
package com.obvomex.ObvoMex;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.amplitude.api.Amplitude;
import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.android.libraries.places.api.Places;
import com.sbstrm.appirater.Appirater;
import com.obvomex.ObvoMex.audioplayer.MusicBar;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ApplicationLifeCycleHandler;
import com.obvomex.ObvoMex.utils.GCMUtils;
import com.obvomex.ObvoMex.utils.HomeWatcher;
import com.obvomex.ObvoMex.utils.LocaleUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.CrashlyticsLogger;
import com.obvomex.permissionhelper.helper.PermissionHelper;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.util.Arrays;
import java.util.Locale;

public class ObvoMexAppDelegate extends Application {
	    public static final String ACTION_CLIENTAPI_RESULT_SUCCESS = "client_api_result_success";
	    /**
	     * Metadata key under which the Places API key is read from the manifest.
	     */
	    public static final String GOOGLE_PLACE_API_KEY = "com.google.android.geo.API_KEY";
	    /**
	     * Static locale fields filled in onCreate. localeStr joins language and country with an
	     * underscore, e.g. "fr_FR".
	     */
	    public static String mDefSysLanguage,localeStr,mAppCountry,mDefSysCountry;
	    /**
	     * The device locale is used only when its language is in this list and its country is in
	     * countryCodeList, each checked on its own. So pt_US qualifies, while en_GB falls back to
	     * en_US.
	     */
	    private String[] langList={"en", "fr", "it", "de", "pt", "es", "ca", "ru", "ja", "ko", "zh"};
	    private String[] countryCodeList={"US", "FR", "IT", "DE", "BR", "ES", "RU", "JP", "CN", "TW", "KR"};
	    /**
	     * Set at the start of onCreate; null before the Application has been created.
	     */
	    private static Application instance;
	    private static final String AMPLITUDE_API_KEY = "YOUR_AMPLITUDE_API_KEY";
	    /**
	     * Starts false and changes only through setForceUpdateAPIChecked; this class never reads
	     * it itself.
	     */
	    private boolean isForceUpdateAPIChecked;

	    public static Application getInstance(){
	        return instance;
	    }

	    public void onCreate() {
	        // Assigned first, so anything called below that uses getInstance() sees this object.
	        instance = this;

	        // CleverTap credentials come from manifest metadata. Lifecycle callbacks are
	        // registered only when both are non-blank, and this happens before super.onCreate().
	        AppDelegate.getInstance().setCleverTapId(AppUtils.getMetadata(getApplicationContext(), "CLEVERTAP_ACCOUNT_ID"));
	        AppDelegate.getInstance().setCleverTapToken(AppUtils.getMetadata(getApplicationContext(), "CLEVERTAP_TOKEN"));
	        if (!StringUtils.isBlank(AppDelegate.getInstance().getCleverTapId()) && !StringUtils.isBlank(AppDelegate.getInstance().getCleverTapToken())) {
	            ActivityLifecycleCallback.register(this);
	        }
	        super.onCreate();
	        Appirater.getInstance().appLaunched(getApplicationContext());
	        // -- Start The Advertising ID Editor
	        GCMUtils.GetAdvertisingIDTask advIDTask = new GCMUtils.GetAdvertisingIDTask(getApplicationContext());
	        advIDTask.execute();
	        //============================================================================
	        // ----- Mobile Ads Enable -------------------
	        //============================================================================
	        MobileAds.initialize(this);
	        // ----- Enable Facebook tracking Events -------------------
	        //============================================================================
	        FacebookSdk.sdkInitialize(this);
	        AppEventsLogger.activateApp(this);

	        //============================================================================
	        // ----- Enable Google Location -------------------
	        //============================================================================
	        String googlePlacesApiKey = AppUtils.getMetadata(ObvoMexAppDelegate.this, ObvoMexAppDelegate.GOOGLE_PLACE_API_KEY);
	        // A missing key becomes an empty string, so Places.initialize always gets a non-null
	        // key.
	        if (googlePlacesApiKey == null) {
	            googlePlacesApiKey = "";
	        }
	        Places.initialize(getApplicationContext(), googlePlacesApiKey);

	        // Must run before the data context call on the next line and before the logger and
	        // feature flags below are set on AppDelegate.
	        AppDelegate.getInstance().initialize(this);
	        AppDelegate.getDataContext().clearAllSavedAds();
	        enableCrashalytics();
	        //============================================================================
	        // ----- Release Logger -------------------
	        //============================================================================

	        AppDelegate.getInstance().setReleaseLogger(new CrashlyticsLogger());
	        AppDelegate.getInstance().setGCMEnabled(true);
	        boolean enableCheckForUpdate = true;
	        AppDelegate.getInstance().setCheckForUpdateEnabled(enableCheckForUpdate);
	        MakeMojiProxy.initialize(this, getString(R.string._mm_sdk_key));
	        Amplitude.getInstance().initialize(this, AMPLITUDE_API_KEY).enableForegroundTracking(this);
	        MusicBar.getMusicBarInstance(this);
	        AppUtils.startTassSession(this);
	        //============================================================================
	        // ----- Twitter Login Config -------------------
	        //============================================================================
	        TwitterConfig config = new TwitterConfig.Builder(this)
	                .logger(new DefaultLogger(Log.DEBUG))
	                .twitterAuthConfig(new TwitterAuthConfig(getString(R.string.TWITTER_CONSUMER_KEY), getString(R.string.TWITTER_CONSUMER_SECRET)))
	                .debug(true)
	                .build();
	        Twitter.initialize(config);
	        
	        //============================================================================
	        // -------- Set Application Locale -----------------
	        //============================================================================
	        if (SharedPref.getInstance(this).getLanguage() == null || SharedPref.getInstance(this).getCountry() == null) {
	            if(Arrays.asList(countryCodeList).contains(Locale.getDefault().getCountry()) && Arrays.asList(langList).contains(Locale.getDefault().getLanguage())){
	                mDefSysLanguage = Locale.getDefault().getLanguage();
	                mAppCountry = Locale.getDefault().getCountry();
	            } else {
	                mDefSysLanguage = "en";
	                mAppCountry = "US";
	            }
	            SharedPref.getInstance(this).setLocaleLanguage(mDefSysLanguage);
	            SharedPref.getInstance(this).setLocaleCountry(mAppCountry);
	        } else {
	            mDefSysLanguage = SharedPref.getInstance(this).getLanguage();
	            mAppCountry = SharedPref.getInstance(this).getCountry();
	        }
	        // Built from the saved or chosen pair and applied through LocaleUtils to this
	        // Application's current resources configuration.
	        Locale locale = new Locale(mDefSysLanguage,mAppCountry);
	        LocaleUtils.setLocale(locale);
	        LocaleUtils.updateConfiguration(this, this.getResources().getConfiguration());

	        HomeWatcher mHomeWatcher = new HomeWatcher(this);
	        mHomeWatcher.startWatch();

	        // One handler receives both activity lifecycle callbacks and component callbacks such
	        // as configuration changes and low-memory events.
	        ApplicationLifeCycleHandler handler = new ApplicationLifeCycleHandler(this);
	        registerActivityLifecycleCallbacks(handler);
	        registerComponentCallbacks(handler);

	        // Derived from the Locale object, so it always matches the pair applied above.
	        localeStr = locale.getLanguage() + "_" + locale.getCountry();

	        // Both saved group lists, the true and false variants, are cleared on every launch, so
	        // neither survives a process restart.
	        SharedPref.getInstance(this).clearGroupList(true);
	        SharedPref.getInstance(this).clearGroupList(false);
	        // Session start time is recorded once per process start.
	        Session.getInstance().setStartTime();
	        //============================================================================
	        // -------- Get Theme Color if it exists -----------------
	        //============================================================================
	        if (SharedPref.getInstance(this).getSavedThemeColor() != null) {
	          PermissionHelper.Companion.setThemeColor(SharedPref.getInstance(this).getSavedThemeColor());
	        }
	    }

	    /**
	     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
	     * loaded during startup.
	     */
	    protected void attachBaseContext(Context base) {
	        super.attachBaseContext(base);
	        MultiDex.install(this);
	    }

	    private void enableCrashalytics(){
	    }

	    public boolean isForceUpdateAPIChecked() {
	        return isForceUpdateAPIChecked;
	    }

	    public void setForceUpdateAPIChecked(boolean forceUpdateAPIChecked) {
	        isForceUpdateAPIChecked = forceUpdateAPIChecked;
	    }
	}
