/*
 * Turns the intent's extras into arguments for the thread fragment: the bundled group, the group
 * id, the comment to scroll to, and the keyboard flag. EXTRA_CARD_UI picks
 * DiscussionChatFragmentwithCardUi over DiscussionChatFragment; both receive the same argument
 * keys, which are taken from DiscussionChatFragment.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.fragment.activity.DiscussionChatFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.DiscussionChatFragmentwithCardUi;

/**
 * A post's thread: the comments (DiscussionChatFragment), or with EXTRA_CARD_UI the post's card
 * above them (DiscussionChatFragmentwithCardUi). The post comes as EXTRA_GROUP (a bundled Group)
 * or EXTRA_GROUP_ID; EXTRA_COMMENT_MESSAGE_ID scrolls to a comment and EXTRA_OPEN_KEYBOARD
 * focuses the box.
 */
public class DiscussionActivity extends BaseActivity {

    public static final String EXTRA_GROUP = "group";
    public static final String EXTRA_GROUP_ID = "group_id";
    public static final String EXTRA_PARENT_MESSAGE_ID = "parent_message_id";
    public static final String EXTRA_COMMENT_MESSAGE_ID = "comment_message_id";
    public static final String EXTRA_OPEN_KEYBOARD = "open_keyboard";
    public static final String EXTRA_CARD_UI = "card_ui";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_host);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_comments);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Arguments are built only on first creation; after recreation the restored fragment keeps
        // its own.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // Either group source may be absent; both keys are put, possibly as null, and the
            // fragment decides which to use.
            args.putBundle(DiscussionChatFragment.ARG_GROUP, getIntent().getBundleExtra(EXTRA_GROUP));
            args.putString(DiscussionChatFragment.ARG_GROUP_ID, getIntent().getStringExtra(EXTRA_GROUP_ID));
            String comment = getIntent().getStringExtra(EXTRA_COMMENT_MESSAGE_ID);
            // EXTRA_COMMENT_MESSAGE_ID wins; for example, with only a parent id of "42" given,
            // "42" becomes ARG_COMMENT_ID.
            if (comment == null) comment = getIntent().getStringExtra(EXTRA_PARENT_MESSAGE_ID);
            args.putString(DiscussionChatFragment.ARG_COMMENT_ID, comment);
            args.putBoolean(DiscussionChatFragment.ARG_OPEN_KEYBOARD, getIntent().getBooleanExtra(EXTRA_OPEN_KEYBOARD, false));
            boolean card = getIntent().getBooleanExtra(EXTRA_CARD_UI, false);
            // The same args bundle goes to whichever class is chosen.
            getSegueBuilderTo(card ? DiscussionChatFragmentwithCardUi.class : DiscussionChatFragment.class)
                    .withArgs(args).segueTo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
