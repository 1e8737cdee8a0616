package com.obvomex.ObvoMex.utils.gamification;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * Runs off the main thread: credits the coins for a song listened to past the threshold (which
 * also raises the score), once per song, as GamificationHandler decided.
 */
public class RewardListeningSong implements Runnable {

    /** The user action the server records for a song listened to. */
    static final int ACTION_LISTEN_SONG = 18;

    private final double coins;
    private final GamificationHandler handler;

    public RewardListeningSong(double coins, GamificationHandler handler) {
        this.coins = coins;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (coins <= 0 || AppSession.getInstance().getMainUser() == null) return;
        Response response = CoinManager.incrementUserBalance(coins, false, ACTION_LISTEN_SONG);
        if (!response.isSuccess()) {
            AndroidLogger.logErrorMessage("No coins for song " + handler.getSongId() + ": " + response.getRestError().getErrorText());
        }
    }
}
