package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

/**
 * A post's thread with the post as a card above the comments (DiscussionActivity with
 * EXTRA_CARD_UI set).
 */
public class DiscussionActivityWithCardUi extends DiscussionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(EXTRA_CARD_UI, true);
        super.onCreate(savedInstanceState);
    }
}
