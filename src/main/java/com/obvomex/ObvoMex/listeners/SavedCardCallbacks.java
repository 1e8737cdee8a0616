package com.obvomex.ObvoMex.listeners;

/**
 * Told what the buyer does with their saved card: pay with it, use another card, or remove it.
 */
public interface SavedCardCallbacks {

    void onPayNowClicked();

    void onUseAnotherCardClicked();

    void onCardRemoved();
}
