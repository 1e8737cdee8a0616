package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The base of the screens that show one card on its own (a challenge, a referral, a concert ...):
 * the card from the intent, its picture, title and text, a list and an action button.
 */
public abstract class CardDetailBaseActivity extends BaseActivity {

    protected NewsFeedItem card;
    protected TextView titleView;
    protected TextView textView;
    protected LinearLayout listView;
    protected Button actionButton;

    /** The card in the intent (JSON under the given extra, or a bundle), or null. */
    protected NewsFeedItem cardFromIntent(String jsonExtra) {
        if (jsonExtra != null && getIntent().hasExtra(jsonExtra)) {
            return ConversionHelper.objectFromJson(getIntent().getStringExtra(jsonExtra), NewsFeedItem.class);
        }
        Object item = ConversionHelper.objectFromBundle(getIntent().getBundleExtra("CARD_DATA"));
        return item instanceof NewsFeedItem ? (NewsFeedItem) item : null;
    }

    /** Sets up the screen for the card; false (and the screen closes) when there is no card. */
    protected boolean showCard(NewsFeedItem item) {
        setContentView(R.layout.activity_card_detail);
        setSupportActionBar(findViewById(R.id.toolbar));
        titleView = findViewById(R.id.card_detail_title);
        textView = findViewById(R.id.card_detail_text);
        listView = findViewById(R.id.card_detail_list);
        actionButton = findViewById(R.id.card_detail_action);
        card = item;
        if (card == null) {
            finish();
            return false;
        }
        setTitle(card.getDisplayTitle(this));
        titleView.setText(card.getDisplayTitle(this));
        textView.setText(card.getContent() == null ? null : card.getContent().getCaption());
        String picture = card.getAftyDiscussionImageUrlForLargePhoto();
        if (StringUtils.isBlank(picture) && card.getContent() != null) picture = card.getContent().getCard_image();
        if (!StringUtils.isBlank(picture)) {
            ImageView image = findViewById(R.id.card_detail_image);
            image.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(picture, image);
        }
        return true;
    }

    /** Shows the action button with this text and tap. */
    protected void showAction(int textId, View.OnClickListener onClick) {
        actionButton.setText(textId);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(onClick);
    }

    /** Adds a line to the screen's list. */
    protected TextView addLine(CharSequence text) {
        TextView line = new TextView(this);
        line.setText(text);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        line.setPadding(0, pad, 0, pad);
        listView.addView(line);
        return line;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
