package com.obvomex.ObvoMex.listeners;

import com.obvomex.ObvoMex.api.model.response.AddCardResponse;

/**
 * Told by the new-card form when the server keeps the card: to show it as the saved card, or to
 * pay with it at once.
 */
public interface AddCreditCardListener {

    void cardSavedOnServer(AddCardResponse addCardResponse);

    void payNowClicked(String cardId);
}
