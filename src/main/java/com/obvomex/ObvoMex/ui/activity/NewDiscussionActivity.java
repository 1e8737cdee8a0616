/*
 * Picks one of three modes from the intent (edit, fan-wall message or new forum post) and sets the
 * title, hint and group label to match. post() reads the text through MentionViewHelper and uses
 * the posting flag to block a second send. It then sends the request for the mode, and every
 * request reports back to onPosted. A success sends an in-app broadcast and closes the screen. A
 * new forum post is also saved locally as one of the user's groups, and forum posts return the
 * group as the activity result.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionViewHelper;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Writes a post: a new one in the forum (in the forum group "extra_selected_group_item" when
 * given), or with GROUP a change to one of the user's posts (the changed post comes back under
 * GROUP), or with "newdiscussion_fanwall_post" a message on the fan wall for the coins given.
 * A post needs some text; @mentions are suggested while typing.
 */
public class NewDiscussionActivity extends BaseActivity {

    /**
     * Serves both as the incoming extra holding the post to edit and as the result extra carrying
     * the saved post.
     */
    public static final String GROUP = "group";
    public static final int REQUEST_CODE = 4101;
    public static final int REQUEST_CODE_EDIT = 4102;
    public static final String EXTRA_SELECTED_GROUP_ITEM = "extra_selected_group_item";
    public static final String EXTRA_FANWALL_POST = "newdiscussion_fanwall_post";
    public static final String EXTRA_FANWALL_DURATION = "newdiscussion_fanwall_post_duration";
    public static final String EXTRA_FANWALL_COINS = "newdiscussion_fanwall_coin_amount";
    public static final String ACTION_DISCUSSION_GROUPS = "com.obvomex.ObvoMex.intent.action.DISCUSSION_GROUPS";
    public static final String ACTION_FANWALL_POSTS = "com.obvomex.ObvoMex.intent.action.FANWALL_POSTS";

    private EditText postText;
    private MentionViewHelper mentionViewHelper;
    private Group editedGroup;
    private GroupItem groupItem;
    private boolean fanWallPost;
    private boolean posting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_discussion);
        postText = findViewById(R.id.et_new_discussion);
        TextView groupLabel = findViewById(R.id.tv_new_discussion_group);
        Bundle groupBundle = getIntent().getBundleExtra(GROUP);
        Object edited = groupBundle == null ? null : ConversionHelper.objectFromBundle(groupBundle);
        // A bundle that does not decode to a Group counts as no edit, and the screen falls back to
        // one of the other modes.
        editedGroup = edited instanceof Group ? (Group) edited : null;
        groupItem = getIntent().getParcelableExtra(EXTRA_SELECTED_GROUP_ITEM);
        fanWallPost = getIntent().getBooleanExtra(EXTRA_FANWALL_POST, false);

        mentionViewHelper = new MentionViewHelper(this, postText);
        mentionViewHelper.setMentioningEnabled();
        mentionViewHelper.setPopupAnchorView(postText);
        mentionViewHelper.setDropDown(true);
        mentionViewHelper.setHyperLinkColor(AppUtils.getObvomexPrimaryColorCms(this));

        int title;
        // Edit takes precedence here and in post(): with both the edit and fan-wall extras, the
        // edit title is shown and an update is sent.
        if (editedGroup != null) {
            title = R.string.title_edit_post;
            // The post's existing text is its group name, set through the mention helper rather
            // than directly on the EditText.
            mentionViewHelper.setText(editedGroup.getName());
        } else if (fanWallPost) {
            title = R.string.title_fan_wall_post;
            // The hint shows the coin amount, which is 0 when the extra is missing.
            postText.setHint(getString(R.string.hint_fan_wall_post, getIntent().getIntExtra(EXTRA_FANWALL_COINS, 0)));
        } else {
            title = R.string.title_new_post;
        }
        // Editing never shows the group label, even when a group item is passed.
        if (groupItem != null && editedGroup == null) {
            groupLabel.setVisibility(View.VISIBLE);
            groupLabel.setText(getString(R.string.text_posting_in_group, groupItem.getTitle()));
        } else {
            groupLabel.setVisibility(View.GONE);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_discussion_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.menu_post) {
            post();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the post; an empty one is refused here and goes nowhere.
     */
    public void post() {
        // Ignored while a request is in flight, so a second tap on Post cannot send the text
        // twice.
        if (posting) return;
        // The text is the mention helper's real text, trimmed, so input that is only whitespace
        // counts as empty.
        String text = mentionViewHelper.getRealText().toString().trim();
        if (StringUtils.isBlank(text)) {
            showWarningDialog(R.string.warning_msg_empty_post);
            return;
        }
        posting = true;
        showProgressDialog(R.string.dialog_msg_wait);
        if (editedGroup != null) {
            RestContext.updateGroupAsync(editedGroup.getId(), text, this::onPosted);
        } else if (fanWallPost) {
            // The duration defaults to 0 when the extra is absent.
            RestContext.createWallMessageAsync(text, getIntent().getIntExtra(EXTRA_FANWALL_DURATION, 0), this::onPosted);
        } else {
            // A null group id posts to the forum with no group.
            RestContext.createGroupAsync(text, null, groupItem == null ? null : groupItem.get_id(), this::onPosted);
        }
    }

    private void onPosted(Response response) {
        // Cleared before the finishing check, so the flag is reset even when the screen is
        // closing.
        posting = false;
        dismissProgressDialog();
        // A response for a closing screen is dropped, together with the coin deduction, the
        // broadcasts and the result below.
        if (isFinishing()) return;
        if (!response.isSuccess()) {
            showResponseError(response);
            return;
        }
        if (fanWallPost) {
            // the wall's price comes off the user's coins once the message is up
            CoinManager.decrementUserBalanceAsync(getIntent().getIntExtra(EXTRA_FANWALL_COINS, 0), null);
            // setPackage keeps the broadcast inside this app.
            sendBroadcast(new Intent(ACTION_FANWALL_POSTS).setPackage(getPackageName()));
            finish();
            return;
        }
        // On a forum success the response is the saved Group, for both create and update.
        Group group = (Group) response;
        // Only a new post is recorded locally as the user's own group; an edit leaves the stored
        // record untouched.
        if (editedGroup == null) {
            UserDiscussionGroup mine = new UserDiscussionGroup();
            mine.setObjectId(group.getId());
            mine.setName(group.getName());
            mine.setCreatedBy(AppDelegate.getUserManager().getUser().getId());
            mine.setCreatedDate(group.getCreateDate());
            AppDelegate.getDataContext().saveUserDiscussionGroup(mine);
        }
        sendBroadcast(new Intent(ACTION_DISCUSSION_GROUPS).setPackage(getPackageName()));
        // The result carries the saved post under GROUP as a bundle, so a caller that started this
        // screen for a result can read it back.
        setResult(RESULT_OK, new Intent().putExtra(GROUP, group.toBundle()));
        finish();
    }
}
