package com.obvomex.ObvoMex.utils.spotifyservice.listener;

/**
 * Told when a coin or score award request has been answered (whatever the answer).
 */
public interface CoinAwardCompletionListener {
    void onCoinAwarded();
}
