/*
 * Holds the server's programmatic advertising settings: a response wrapper with the server time
 * and a nested settings object, filled from JSON by the PARSER module through parseGson. Callers
 * run PARSER on a request's JSON and error, then read the settings through the getters. The
 * setters let an instance be built or adjusted by hand. JSON keys are bound through
 * @SerializedName, so Java field names can change without affecting parsing.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class ProgrammaticAdsSettingsResponse extends Response {
    /**
     * Kept as the raw string from "current_time"; nothing here turns it into a date.
     */
    @Expose
    @SerializedName("current_time")
    private String currentTime;

    @Expose
    @SerializedName("programmatic_settings")
    private ProgrammaticSettings programmaticSettings;

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public ProgrammaticSettings getProgrammaticSettings() {
        return programmaticSettings;
    }

    public void setProgrammaticSettings(ProgrammaticSettings programmaticSettings) {
        this.programmaticSettings = programmaticSettings;
    }

    /**
     * Settings object bound from "programmatic_settings". The flags are Boolean wrappers, so a
     * missing key leaves them null, while the int counts default to 0.
     */
    public static class ProgrammaticSettings {
        @Expose
        @SerializedName("enable_advertisement")
        private Boolean enableAdvertisement;

        @Expose
        @SerializedName("enable_sponsored")
        private Boolean enableSponsored;

        @Expose
        @SerializedName("sponsored_text")
        private String sponsoredText;

        /**
         * For the primitive int fields, a missing key leaves 0, so a caller cannot tell an absent
         * value from an explicit zero.
         */
        @Expose
        @SerializedName("advertisement_dimension")
        private int advertisementDimension;

        @Expose
        @SerializedName("ads_per_feed_app")
        private int adsPerFeedApp;

        @Expose
        @SerializedName("ads_per_forum_app")
        private int adsPerForumApp;

        @Expose
        @SerializedName("ads_per_feed_web")
        private int adsPerFeedWeb;

        @Expose
        @SerializedName("ads_per_forum_web")
        private int adsPerForumWeb;

        @Expose
        @SerializedName("per_page_ads")
        private int perPageAds;

        /**
         * The JSON key "android_google_id" differs from the Java field name. Renaming the field is
         * harmless, but changing the annotation value breaks the mapping to the server payload.
         */
        @Expose
        @SerializedName("android_google_id")
        private String admobNativeAdId;

        /**
         * Returns the wrapper as stored, which may be null when the key was absent, so unboxing it
         * straight into a boolean would throw a NullPointerException.
         */
        public Boolean getEnableAdvertisement() {
            return enableAdvertisement;
        }

        public void setEnableAdvertisement(Boolean enableAdvertisement) {
            this.enableAdvertisement = enableAdvertisement;
        }

        public Boolean getEnableSponsored() {
            return enableSponsored;
        }

        public void setEnableSponsored(Boolean enableSponsored) {
            this.enableSponsored = enableSponsored;
        }

        public String getSponsoredText() {
            return sponsoredText;
        }

        public void setSponsoredText(String sponsoredText) {
            this.sponsoredText = sponsoredText;
        }

        public int getAdvertisementDimension() {
            return advertisementDimension;
        }

        public void setAdvertisementDimension(int advertisementDimension) {
            this.advertisementDimension = advertisementDimension;
        }

        public int getAdsPerFeedApp() {
            return adsPerFeedApp;
        }

        public void setAdsPerFeedApp(int adsPerFeedApp) {
            this.adsPerFeedApp = adsPerFeedApp;
        }

        public int getAdsPerForumApp() {
            return adsPerForumApp;
        }

        public void setAdsPerForumApp(int adsPerForumApp) {
            this.adsPerForumApp = adsPerForumApp;
        }

        public int getAdsPerFeedWeb() {
            return adsPerFeedWeb;
        }

        public void setAdsPerFeedWeb(int adsPerFeedWeb) {
            this.adsPerFeedWeb = adsPerFeedWeb;
        }

        public int getAdsPerForumWeb() {
            return adsPerForumWeb;
        }

        public void setAdsPerForumWeb(int adsPerForumWeb) {
            this.adsPerForumWeb = adsPerForumWeb;
        }

        public int getPerPageAds() {
            return perPageAds;
        }

        public void setPerPageAds(int perPageAds) {
            this.perPageAds = perPageAds;
        }

        public String getAdmobNativeAdId() {
            return admobNativeAdId;
        }

        public void setAdmobNativeAdId(String admobNativeAdId) {
            this.admobNativeAdId = admobNativeAdId;
        }
    }

    /**
     * Shared parser with no state of its own; it passes the JSON, any RestError and this class
     * literal to parseGson and returns that result unchanged.
     */
    public static final APIParsingModule<ProgrammaticAdsSettingsResponse> PARSER = new APIParsingModule<ProgrammaticAdsSettingsResponse>() {
        @Override
        public final ProgrammaticAdsSettingsResponse parse(RequestType requestType, JSONObject jSONObject, RestError restError) {
            return parseGson(jSONObject, restError, ProgrammaticAdsSettingsResponse.class);
        }
    };
}
