package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

/**
 * The page of a product of the store, named by EXTRA_MERCHANDISE_ID (the merchandise area's
 * screen: its pictures, price, variants and the cart). This copy, made for the purchase history
 * which only names the screen, shows the product's title as the screen's title.
 */
public class ProductVariantActivity extends BaseActivity {
    public static final String EXTRA_MERCHANDISE_ID = "merchandise_id";
    public static final String EXTRA_TITLE = "title";

    /** Opens the product a product card of the feed stands for (the card's id is the product's). */
    public static void start(Context context, NewsFeedItem newsFeedItem) {
        Intent intent = new Intent(context, ProductVariantActivity.class);
        intent.putExtra(EXTRA_MERCHANDISE_ID, newsFeedItem.getId());
        if (newsFeedItem.getContent() != null) intent.putExtra(EXTRA_TITLE, newsFeedItem.getContent().getTitle());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_MERCHANDISE_ID))) {
            finish();
            return;
        }
        ActionBarUtils.setTitle(this, getIntent().getStringExtra(EXTRA_TITLE));
    }
}
