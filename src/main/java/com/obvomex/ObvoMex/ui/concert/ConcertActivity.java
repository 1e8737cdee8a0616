/*
 * Shows a concert card through CardDetailBaseActivity: the price text as a line, then either a
 * sold-out line or a ticket button that opens the card's URL. start puts the card's bundle into
 * the launching intent under "CARD_DATA".
 */
package com.obvomex.ObvoMex.ui.concert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.activity.CardDetailBaseActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A concert ticket card: the concert, its price, and a button to the ticket sale.
 */
public class ConcertActivity extends CardDetailBaseActivity {

    public static void start(Context context, NewsFeedItem item) {
        Intent intent = new Intent(context, ConcertActivity.class);
        intent.putExtra("CARD_DATA", item.toBundle());
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When showCard returns false, nothing more is added.
        if (!showCard(cardFromIntent(null))) return;
        if (card.getContent() != null && !StringUtils.isBlank(card.getContent().getPrice_text())) {
            addLine(card.getContent().getPrice_text());
        }
        // A sold-out card stops here. Its sold-out text is added, or the sale_ended string when
        // that text is blank, and no ticket button follows.
        if (card.getContent() != null && card.getContent().isIs_sold_out()) {
            addLine(StringUtils.isBlank(card.getContent().getSold_out_text()) ? getString(R.string.sale_ended) : card.getContent().getSold_out_text());
            return;
        }
        // The button appears only for a card that is not sold out and has a non-blank URL.
        if (card.getContent() != null && !StringUtils.isBlank(card.getContent().getUrl())) {
            showAction(R.string.button_buy_tickets, v -> AppUtils.openUrl(this, card.getContent().getUrl(), false, false, null));
        }
    }
}
