package com.obvomex.ObvoMex.utils;

import java.util.ArrayList;

/**
 * The like and comment counts of the posts opened from a list, as they stand when the post's
 * screen closes, so the list can show the new counts without reloading.
 */
public class LikeAndCommentTracker {
    private static final LikeAndCommentTracker INSTANCE = new LikeAndCommentTracker();
    private final ArrayList<LikeAndComments> trackerArrayList = new ArrayList<>();

    public static LikeAndCommentTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Tracks a post (replacing what was tracked for it): its likes, comments, whether the user
     * likes it (1) or not (0), and whether it is a favourite.
     */
    public synchronized void addItem(String id, int likes, int comments, int likedByMe, boolean favorite) {
        LikeAndComments existing = getItem(id);
        if (existing != null) trackerArrayList.remove(existing);
        trackerArrayList.add(new LikeAndComments(id, likes, comments, likedByMe, favorite));
    }

    public synchronized LikeAndComments getItem(String id) {
        for (LikeAndComments item : trackerArrayList) {
            if (item.id != null && item.id.equalsIgnoreCase(id)) return item;
        }
        return null;
    }

    public synchronized ArrayList<LikeAndComments> getTrackerArrayList() {
        return new ArrayList<>(trackerArrayList);
    }

    public synchronized void clearTrackerArrayList() {
        trackerArrayList.clear();
    }

    /**
     * One tracked post's counts.
     */
    public static class LikeAndComments {
        public String id;
        public int likes;
        public int comments;
        public int likedByMe;
        public boolean favorite;

        public LikeAndComments(String id, int likes, int comments, int likedByMe, boolean favorite) {
            this.id = id;
            this.likes = likes;
            this.comments = comments;
            this.likedByMe = likedByMe;
            this.favorite = favorite;
        }
    }
}
