/* Stand-in for Google Mobile Ads' native ad (an ad service, not served at the versions the code needs): a loaded ad; the stand-in never loads one. */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    /** What hears each native ad the loader brings. */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
