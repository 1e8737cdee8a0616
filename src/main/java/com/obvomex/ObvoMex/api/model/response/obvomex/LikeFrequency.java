/*
 * Keeps a post's per-reaction counters. getCount and add both turn a type name into a LikeType and
 * switch on it, so an unknown name gives 0 or no change. increaseLikeCount and reduceLikeCount
 * each step one counter by one, clamped at zero, and getTotal sums all six.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.enums.LikeType;

/**
 * How many users reacted to a post with each reaction, keyed by the reaction's type name (see
 * LikeType). Counts never go below zero.
 */
public class LikeFrequency {
    private int like;
    private int love;
    private int haha;
    private int wow;
    private int sad;
    private int angry;

    /**
     * A name that LikeType.fromTypeName cannot match returns 0; a matched type outside the six
     * cases falls through to default and returns the total instead.
     */
    public int getCount(String typeName) {
        LikeType type = LikeType.fromTypeName(typeName);
        if (type == null) return 0;
        switch (type) {
            case LIKE:
                return like;
            case LOVE:
                return love;
            case HAHA:
                return haha;
            case WOW:
                return wow;
            case SAD:
                return sad;
            case ANGRY:
                return angry;
            default:
                return getTotal();
        }
    }

    /**
     * All reactions together.
     */
    public int getTotal() {
        return like + love + haha + wow + sad + angry;
    }

    public void increaseLikeCount(String typeName) {
        add(typeName, 1);
    }

    public void reduceLikeCount(String typeName) {
        add(typeName, -1);
    }

    /**
     * Math.max keeps a counter at zero or above: with sad = 0 and delta -1, max(0, -1) gives 0, so
     * extra reduces through add never take a counter below zero.
     */
    private void add(String typeName, int delta) {
        LikeType type = LikeType.fromTypeName(typeName);
        if (type == null) return;
        switch (type) {
            case LIKE:
                like = Math.max(0, like + delta);
                break;
            case LOVE:
                love = Math.max(0, love + delta);
                break;
            case HAHA:
                haha = Math.max(0, haha + delta);
                break;
            case WOW:
                wow = Math.max(0, wow + delta);
                break;
            case SAD:
                sad = Math.max(0, sad + delta);
                break;
            case ANGRY:
                angry = Math.max(0, angry + delta);
                break;
            default:
                break;
        }
    }
}
