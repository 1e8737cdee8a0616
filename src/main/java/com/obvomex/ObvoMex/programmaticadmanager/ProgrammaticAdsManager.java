package com.obvomex.ObvoMex.programmaticadmanager;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.MetaTagBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.List;

/**
 * Inserts native ad cards into paged lists. lastPageLeftCardsCount carries the number of cards
 * seen since the last ad from one page to the next, so the spacing continues across page
 * boundaries. Both insert methods share it, and clear() resets it for a fresh list.
 */
public class ProgrammaticAdsManager {

    private int lastPageLeftCardsCount = 0;
    public ProgrammaticAdsManager() {

    }

    public void clear() {
        lastPageLeftCardsCount = 0;
    }

    /**
     * This will return new news feed list by adding google native ads in given list
     *
     * @param newsFeedItems     -> news feed list
     * @param adFrequency       -> insert ad in after every (adFrequency) cards
     * @param pageSize          -> NewsFeed page size
     * @param isAdsInfeedOnTop  -> If true then pageSize is added to the spacing between ads
     * @return News Feed list  */
    public List<NewsFeedItem> insertProgrammaticAdsBetweenCards(List<NewsFeedItem> newsFeedItems, int adFrequency, int pageSize, boolean isAdsInfeedOnTop) {
        // The list is changed in place and returned. With no loaded ads it comes back unchanged
        // and the carry-over stays as it was.
        List<UnifiedNativeAd> nativeAdList = AppDelegate.getInstance().getNativeAdList();
        if (nativeAdList == null || nativeAdList.isEmpty())
            return newsFeedItems;

        updatePageFirstAdIndex(adFrequency);

        int noOfAdsRequired;

        // adFrequency must be positive, as must adFrequency + pageSize when ads are on top. A zero
        // divides by zero here, outside the try.
        if (isAdsInfeedOnTop)
            noOfAdsRequired = (newsFeedItems.size() + lastPageLeftCardsCount) / (adFrequency + pageSize);
        else
            noOfAdsRequired = (newsFeedItems.size() + lastPageLeftCardsCount) / adFrequency;

        if (noOfAdsRequired > 0) {
            // Example, isAdsInfeedOnTop false, adFrequency 5, 12 cards, carry-over 0: 2 ads. The
            // first goes at 5 with 7 cards after it, and lastIndex becomes 11. The second goes at
            // 11 with 2 after it. On the next page of 12 cards, (12 + 2) / 5 = 2 ads, and the
            // first goes at 5 - 2 = 3.
            int lastIndex = adFrequency - lastPageLeftCardsCount;

            try {
                for (int ad = 0; ad < noOfAdsRequired; ad++) {
                    NewsFeedItem newsFeedItem = new NewsFeedItem();
                    newsFeedItem.setContent(new NewsFeedItemContent());
                    newsFeedItem.setMeta_tags(new MetaTagBean());
                    // Ads are reused in rotation when more are needed than are loaded.
                    newsFeedItem.setNativeAd(nativeAdList.get(ad % nativeAdList.size()));
                    newsFeedItem.setType("google_native_ads");

                    // Past the end the ad is appended and the carry-over reset to 0. Otherwise the
                    // cards after the ad become the carry-over.
                    if (lastIndex > newsFeedItems.size() - 1) {
                        lastPageLeftCardsCount = 0;
                        newsFeedItems.add(newsFeedItem);
                    } else {
                        lastPageLeftCardsCount = newsFeedItems.size() - lastIndex;
                        newsFeedItems.add(lastIndex, newsFeedItem);
                    }

                    // The +1 skips the ad card just inserted.
                    if (isAdsInfeedOnTop)
                        lastIndex = lastIndex + adFrequency + pageSize + 1;
                    else
                        lastIndex = lastIndex + adFrequency + 1;
                }
            } catch (Exception e) {
                // On failure the ads inserted so far stay in the list.
                AndroidLogger.logException(e.getMessage());
            }
        } else {
            // No ad fits, so the whole page adds to the carry-over.
            lastPageLeftCardsCount += newsFeedItems.size();
        }
        return newsFeedItems;
    }

    /**
     * Caps the cards left over from the last page to at most adFrequency
     */
    private void updatePageFirstAdIndex(int adFrequency) {
        // Capping at adFrequency keeps lastIndex at 0 or above. A full carry-over puts the first
        // ad at the top of the page.
        if (lastPageLeftCardsCount == 0)
            return;

        if (lastPageLeftCardsCount >= adFrequency)
            lastPageLeftCardsCount = adFrequency;
    }

    /**
     * This will return new forum list by adding google native ads in given list
     *
     * @param responseList      -> forum list
     * @param adFrequency       -> insert ad in after every (adFrequency) cards
     * @param pageSize          -> page size
     * @param isAdsInfeedOnTop  -> If true then pageSize is added to the spacing between ads
     * @return forum list */
    public ResponseList insertProgrammaticAdsInForum(ResponseList responseList, int adFrequency, int pageSize, boolean isAdsInfeedOnTop) {
        List<UnifiedNativeAd> nativeAdList = AppDelegate.getInstance().getNativeAdList();
        if (nativeAdList == null || nativeAdList.isEmpty())
            return responseList;

        // Same algorithm as the feed, except the forum ad card gets no meta tags.
        updatePageFirstAdIndex(adFrequency);

        int noOfAdsRequired;
        if (isAdsInfeedOnTop)
            noOfAdsRequired = (responseList.size() + lastPageLeftCardsCount) / (adFrequency + pageSize);
        else
            noOfAdsRequired = (responseList.size() + lastPageLeftCardsCount) / adFrequency;

        if (noOfAdsRequired > 0) {
            int lastIndex = adFrequency - lastPageLeftCardsCount;

            try {
                for (int ad = 0; ad < noOfAdsRequired; ad++) {
                    NewsFeedItem newsFeedItem = new NewsFeedItem();
                    newsFeedItem.setNativeAd(nativeAdList.get(ad % nativeAdList.size()));
                    newsFeedItem.setContent(new NewsFeedItemContent());
                    newsFeedItem.setType("google_native_ads");

                    if (lastIndex > responseList.size() - 1) {
                        lastPageLeftCardsCount = 0;
                        responseList.add(newsFeedItem);
                    } else {
                        lastPageLeftCardsCount = responseList.size() - lastIndex;
                        responseList.add(lastIndex, newsFeedItem);
                    }

                    if (isAdsInfeedOnTop)
                        lastIndex = lastIndex + adFrequency + pageSize + 1;
                    else
                        lastIndex = lastIndex + adFrequency + 1;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        } else {
            lastPageLeftCardsCount += responseList.size();
        }
        return responseList;
    }
}
