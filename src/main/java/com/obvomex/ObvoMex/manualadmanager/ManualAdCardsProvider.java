package com.obvomex.ObvoMex.manualadmanager;

import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Spaces the community's ad cards out in a paged list: at least AD_SPACING other cards come
 * between two ads, counted across pages. Ads that don't fit yet wait for the next page; clear()
 * starts over for a fresh first page.
 */
public class ManualAdCardsProvider {

    /** The fewest other cards between two ads. */
    public static final int AD_SPACING = 4;

    private final LinkedList<Object> waitingAds = new LinkedList<>();
    private int cardsSinceLastAd = AD_SPACING;

    /** The page with its ad cards moved (or held back) so they are spaced out. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ResponseList insertAdCardsInList(ResponseList page) {
        if (page == null) return null;
        List<Object> content = new ArrayList<>();
        for (Object item : page) {
            if (item instanceof NewsFeedItem && ((NewsFeedItem) item).isAdCard()) {
                waitingAds.add(item);
            } else {
                content.add(item);
            }
        }
        page.clear();
        for (Object item : content) {
            if (cardsSinceLastAd >= AD_SPACING && !waitingAds.isEmpty()) {
                page.add(waitingAds.removeFirst());
                cardsSinceLastAd = 0;
            }
            page.add(item);
            cardsSinceLastAd++;
        }
        return page;
    }

    public void clear() {
        waitingAds.clear();
        cardsSinceLastAd = AD_SPACING;
    }
}
