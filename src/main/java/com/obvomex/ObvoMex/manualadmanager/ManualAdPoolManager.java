package com.obvomex.ObvoMex.manualadmanager;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.data.LikeCommentData;

import java.util.HashSet;
import java.util.Set;

/**
 * The state the app keeps for the community's ad cards (the cards ManualAdCardsProvider spaces
 * out in the lists) between screens: their like and comment counts, kept in the local store so
 * every list shows the same numbers, and which of them the user has made a favourite.
 */
public class ManualAdPoolManager {

    private static ManualAdPoolManager instance;

    private final Set<String> favorites = new HashSet<>();

    private ManualAdPoolManager() {
    }

    public static synchronized ManualAdPoolManager getInstance() {
        if (instance == null) instance = new ManualAdPoolManager();
        return instance;
    }

    /** The counts kept for the ad card, or null when none are kept. */
    public LikeCommentData getCounts(String adCardId) {
        return adCardId == null ? null : AppDelegate.getDataContext().getAdCard(adCardId);
    }

    /** The user liked the ad card: one like more, liked by the user. */
    public void increaseLikeCount(String adCardId) {
        LikeCommentData kept = getCounts(adCardId);
        int likes = kept == null ? 0 : kept.getLikeCount();
        int comments = kept == null ? 0 : kept.getCommentCount();
        AppDelegate.getDataContext().saveAdCard(adCardId, new LikeCommentData(true, likes + 1, comments));
    }

    /** The user took back the like: one like less (never below none), not liked by the user. */
    public void decreaseLikeCount(String adCardId) {
        LikeCommentData kept = getCounts(adCardId);
        if (kept == null) return;
        AppDelegate.getDataContext().saveAdCard(adCardId,
                new LikeCommentData(false, Math.max(0, kept.getLikeCount() - 1), kept.getCommentCount()));
    }

    /** The ad card was commented on: one comment more. */
    public void increaseCommentCount(String adCardId) {
        LikeCommentData kept = getCounts(adCardId);
        boolean liked = kept != null && kept.isLikedByMainUser();
        int likes = kept == null ? 0 : kept.getLikeCount();
        int comments = kept == null ? 0 : kept.getCommentCount();
        AppDelegate.getDataContext().saveAdCard(adCardId, new LikeCommentData(liked, likes, comments + 1));
    }

    public void updateIsFavorite(String adCardId, boolean favorite) {
        if (adCardId == null) return;
        if (favorite) favorites.add(adCardId);
        else favorites.remove(adCardId);
    }

    public boolean isFavorite(String adCardId) {
        return favorites.contains(adCardId);
    }

    /** Forgets everything (sign-out). */
    public void clear() {
        favorites.clear();
        AppDelegate.getDataContext().clearAllSavedAds();
    }
}
