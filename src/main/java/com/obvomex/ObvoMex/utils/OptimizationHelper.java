/*
 * Maps API request types to their "Optimized" variants and back, and decides whether location
 * details are added. All of this is gated by a flag read from AppDelegate on every call. The
 * forward mapping may also rewrite the request's path ids. The reverse mapping changes only the
 * type. When the flag is off, both mappings return their input and location details are always
 * added.
 */
package com.obvomex.ObvoMex.utils;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;

public class OptimizationHelper {

    /**
     * Mutates the request as a side effect. Most types get OBVOMEX_COMMUNITY_ID as path id,
     * GetCommunity and GetSwags get DEFAULT_COMMUNITY_ID, and the remaining four keep their path
     * ids. Unlisted types, or any type while the flag is off, pass through with the request
     * untouched.
     */
    public static RequestType getRespectiveOptimizedRequestType(RequestType requestType, APIRequest request) {
        // The flag is read again on each call, so a type converted while it was on is left alone
        // if it has since turned off.
        if (isEricChurchCommunity()) {
            switch (requestType) {
                case GetObvoMexClient:
                    request.setPathIds(Constants.OBVOMEX_COMMUNITY_ID);
                    return RequestType.GetObvoMexClientOptimized;

                case GetObvoMexFeaturedFeedList:
                    request.setPathIds(Constants.OBVOMEX_COMMUNITY_ID);
                    return RequestType.GetObvoMexFeaturedFeedListOptimized;

                case GetObvoMexFeedFilters:
                    request.setPathIds(Constants.OBVOMEX_COMMUNITY_ID);
                    return RequestType.GetObvoMexFeedFiltersOptimized;

                case GetAapGenres:
                    request.setPathIds(Constants.OBVOMEX_COMMUNITY_ID);
                    return RequestType.GetAapGenresOptimized;

                case GetForceUpdateData:
                    return RequestType.GetForceUpdateDataOptimized;

                case GetStaticPages:
                    return RequestType.GetStaticPagesOptimized;

                case GetCTARowData:
                    return RequestType.GetCTARowDataOptimized;

                case GetObvoMexHomeScreenFeedList:
                    return RequestType.GetObvoMexHomeScreenFeedListOptimized;

                case GetObvoMexNewsFeeds:
                    request.setPathIds(Constants.OBVOMEX_COMMUNITY_ID);
                    return RequestType.GetObvoMexNewsFeedsOptimized;

                case GetCommunity:
                    request.setPathIds(Constants.DEFAULT_COMMUNITY_ID);
                    return RequestType.GetCommunityOptimized;

                case GetSwags:
                    request.setPathIds(Constants.DEFAULT_COMMUNITY_ID);
                    return RequestType.GetSwagsOptimized;

                case GetOverLays:
                    request.setPathIds(Constants.OBVOMEX_COMMUNITY_ID);
                    return RequestType.GetOverLaysOptimized;

                // Unlisted types go through as they came, and the request is left untouched.
                default:
                    return requestType;
            }
        } else {
            return requestType;
        }
    }

    /**
     * Reports AppDelegate's doUseCloudFlare flag; all three mapping methods in this class use it.
     */
    public static boolean isEricChurchCommunity() {
        return AppDelegate.getInstance().doUseCloudFlare();
    }

    /**
     * Inverts the forward mapping for the same twelve type pairs. Path ids set by the forward call
     * stay on the request.
     */
    public static RequestType revertingToPreviousRequestType(RequestType requestType) {
        if (isEricChurchCommunity()) {
            switch (requestType) {
                case GetObvoMexClientOptimized:
                    return RequestType.GetObvoMexClient;

                case GetObvoMexFeaturedFeedListOptimized:
                    return RequestType.GetObvoMexFeaturedFeedList;

                case GetObvoMexFeedFiltersOptimized:
                    return RequestType.GetObvoMexFeedFilters;

                case GetAapGenresOptimized:
                    return RequestType.GetAapGenres;

                case GetForceUpdateDataOptimized:
                    return RequestType.GetForceUpdateData;

                case GetStaticPagesOptimized:
                    return RequestType.GetStaticPages;

                case GetCTARowDataOptimized:
                    return RequestType.GetCTARowData;

                case GetObvoMexHomeScreenFeedListOptimized:
                    return RequestType.GetObvoMexHomeScreenFeedList;
                case GetObvoMexNewsFeedsOptimized:
                    return RequestType.GetObvoMexNewsFeeds;
                case GetCommunityOptimized:
                    return RequestType.GetCommunity;
                case GetSwagsOptimized:
                    return RequestType.GetSwags;
                case GetOverLaysOptimized:
                    return RequestType.GetOverLays;
                // A type without an optimized form comes back unchanged, so reverting an
                // unconverted type is a no-op.
                default:
                    return requestType;
            }
        } else {
            return requestType;
        }
    }

    /**
     * Returns false only when the flag is on and the type is one of four ordinals; otherwise true.
     */
    public static boolean doAddLocationDetails(RequestType requestType) {
        if (isEricChurchCommunity()) {
            // Request types (by ordinal) that are sent without location details
            switch (requestType.ordinal()) {
                case 11:
                case 17:
                case 25:
                case 40:
                    return false;
                default:
                    return true;
            }
        } else {
            return true;
        }
    }
}
