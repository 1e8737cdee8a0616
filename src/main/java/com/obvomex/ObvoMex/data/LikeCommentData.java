package com.obvomex.ObvoMex.data;

/**
 * The like and comment counts kept locally for an ad card, and whether the signed-in user liked
 * it.
 */
public class LikeCommentData {
    private final boolean likedByMainUser;
    private final int likeCount;
    private final int commentCount;

    public LikeCommentData(boolean likedByMainUser, int likeCount, int commentCount) {
        this.likedByMainUser = likedByMainUser;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
    }

    public boolean isLikedByMainUser() {
        return likedByMainUser;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
