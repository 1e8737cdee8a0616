/*
 * Lists the names in a card's watched-by content. start packs the card into the intent as
 * "CARD_DATA", and onCreate reads it back through the base class, adding one line per viewer.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

import java.util.List;

/**
 * Who watched a live video card: the viewers' names.
 */
public class WhoWatchedActivity extends CardDetailBaseActivity {

    public static void start(Context context, NewsFeedItem item) {
        Intent intent = new Intent(context, WhoWatchedActivity.class);
        intent.putExtra("CARD_DATA", item.toBundle());
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When showCard reports false, nothing further is added.
        if (!showCard(cardFromIntent(null))) return;
        textView.setText(R.string.title_who_watched);
        List<String> viewers = card.getContent() == null ? null : card.getContent().getWatched_by();
        // A card with no content or an empty list shows a single no-viewers line instead.
        if (viewers == null || viewers.isEmpty()) {
            addLine(getString(R.string.no_viewers));
            return;
        }
        for (String viewer : viewers) addLine(viewer);
    }
}
