package com.obvomex.ObvoMex.listeners;

import com.obvomex.ObvoMex.enums.LikeType;

/**
 * Told which reaction the user picked in the reactions popup.
 */
public interface OnEmojiLikeSelectedListener {
    void onLikeSelected(LikeType likeType);
}
