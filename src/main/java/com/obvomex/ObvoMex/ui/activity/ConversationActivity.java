/*
 * Hosts ConversationChatFragment under the direct-message title, with an up arrow; the bundle
 * under EXTRA_USER becomes the fragment's arguments.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.activity.ConversationChatFragment;

/**
 * A direct-message chat with one user: ConversationChatFragment with the other user as its
 * arguments (EXTRA_USER) and the conversation's id in the intent (EXTRA_CONVERSATION_ID).
 */
public class ConversationActivity extends BaseActivity {

    public static final String EXTRA_USER = "user";
    public static final String EXTRA_CONVERSATION_ID = "conversation_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_host);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.direct_message_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment.
        if (savedInstanceState == null) {
            getSegueBuilderTo(ConversationChatFragment.class).withArgs(getIntent().getBundleExtra(EXTRA_USER)).segueTo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen instead of navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
