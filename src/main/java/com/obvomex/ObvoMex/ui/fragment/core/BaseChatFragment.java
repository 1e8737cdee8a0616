package com.obvomex.ObvoMex.ui.fragment.core;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.loader.RefreshableListAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.OverScrollListView;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionViewHelper;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.List;

/**
 * A chat: the messages (newest at the bottom) read from the local store by a loader, and the box
 * to write one. The first start fetches the latest messages; pulling the list down (or past its
 * top) loads older ones (loadMore). Sending hands the text to onSendMessage and empties the box.
 */
public abstract class BaseChatFragment<T> extends BaseFragment implements LoaderManager.LoaderCallbacks<List<T>> {

    private static final int LOADER_ID = 0;

    /**
     * The message list (both names are the same view).
     */
    protected OverScrollListView mListView;
    protected OverScrollListView listView;
    protected SwipeRefreshLayout swipeView;
    /**
     * Shows a new message that arrived while the list is scrolled up; a tap goes to it.
     */
    protected TextView mCustomView;
    protected View rlMoveToBottomArrow;
    /**
     * The list's header: the spinner shown while older messages load.
     */
    protected View mLoadMoreProgress;
    protected StartScrollListener startScrollListener = new StartScrollListener();

    private TextView noTextField;
    private View chatLayout;
    private View cameraButton;
    private View lockIcon;
    private EditText messageText;
    private TextView sendButton;
    private ListAdapter adapter;
    private RefreshableListAdapter<T> refreshableAdapter;
    private MentionViewHelper mentionViewHelper;
    private boolean fetched;
    private boolean fromCommentScreen;
    private boolean showLockOnComment;

    /**
     * Fetches the latest messages from the server (they arrive through the store and the loader).
     */
    protected abstract void fetchData();

    /**
     * Fetches older messages; false when there are none to fetch.
     */
    protected abstract boolean loadMore();

    /** The text shown while the chat has no messages; none unless the chat names one. */
    protected String getNoContentText() {
        return "";
    }

    /**
     * Forgets the comment a reply was being written to.
     */
    protected abstract void setRootMessageIdNull();

    /**
     * Sends what the user wrote: the text (mentions in their coded form), the mentioned users' ids
     * or the photo's address, a link, and the picked picture.
     */
    public abstract void onSendMessage(String text, String extra, String link, Bitmap image);

    /**
     * Tells the user the list is scrolled away from its ends.
     */
    public class StartScrollListener implements OverScrollListView.OnOverScrollListener {
        private boolean listenToBottomScrollOver;

        public void setIsListenToBottomScrollOver(boolean listen) {
            this.listenToBottomScrollOver = listen;
        }

        @Override
        public void onOverScrolled(boolean atTop) {
            if (atTop) {
                if (loadMore()) showCommentLoadMoreLoader();
            } else if (listenToBottomScrollOver) {
                if (mCustomView != null) mCustomView.setVisibility(View.GONE);
                if (rlMoveToBottomArrow != null) rlMoveToBottomArrow.setVisibility(View.GONE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_chat, container, false);
        mListView = root.findViewById(R.id.chat_list);
        listView = mListView;
        swipeView = root.findViewById(R.id.chat_swipe);
        mCustomView = root.findViewById(R.id.chat_new_message);
        rlMoveToBottomArrow = root.findViewById(R.id.chat_move_to_bottom);
        noTextField = root.findViewById(R.id.chat_no_content);
        chatLayout = root.findViewById(R.id.chat_layout);
        cameraButton = root.findViewById(R.id.chat_camera);
        lockIcon = root.findViewById(R.id.chat_lock);
        messageText = root.findViewById(R.id.message_edittext);
        sendButton = root.findViewById(R.id.chat_send);
        mLoadMoreProgress = inflater.inflate(R.layout.item_load_more, mListView, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int color = AppUtils.getObvomexPrimaryColorCms(getContext());
        swipeView.setColorSchemeColors(color);
        swipeView.setOnRefreshListener(() -> {
            if (!loadMore()) swipeView.setRefreshing(false);
        });
        mListView.setOnOverScrollListener(startScrollListener);
        sendButton.setTextColor(color);
        sendButton.setOnClickListener(v -> sendTypedMessage());
        rlMoveToBottomArrow.setOnClickListener(v -> animateScrollListToBottom());
        lockIcon.setVisibility(showLockOnComment ? View.VISIBLE : View.GONE);
        if (adapter != null) mListView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!fetched) {
            fetched = true;
            fetchData();
        }
    }

    /**
     * The adapter that shows the messages and takes the loaded ones.
     */
    public <A extends ListAdapter & RefreshableListAdapter<T>> void setAdapter(A adapter) {
        this.adapter = adapter;
        this.refreshableAdapter = adapter;
        if (mListView != null) mListView.setAdapter(adapter);
    }

    private void sendTypedMessage() {
        String text = mentionViewHelper != null ? mentionViewHelper.getRealText().toString() : messageText.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            showWarning(R.string.warning_msg_empty_message);
            return;
        }
        messageText.setText("");
        onSendMessage(text.trim(), null, null, null);
    }

    /**
     * Sends text as if the user wrote it.
     */
    public void send(String text) {
        onSendMessage(text, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<T>> loader, List<T> data) {
        swipeView.setRefreshing(false);
        hideCommentLoadMoreLoader();
        if (refreshableAdapter != null && data != null) refreshableAdapter.addOrUpdateItems(data);
        boolean empty = adapter == null || adapter.isEmpty();
        noTextField.setText(getNoContentText());
        noTextField.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<T>> loader) {
    }

    public EditText getMessageText() {
        return messageText;
    }

    /**
     * The MakeMoji box; null while MakeMoji is off (the plain box is used).
     */
    public EditText getMakeMojiMessageText() {
        return null;
    }

    public TextView getNoTextField() {
        return noTextField;
    }

    public void setSendButtonText(int textId) {
        sendButton.setText(textId);
    }

    /**
     * Suggests usernames while the user types an @mention.
     */
    public void setMentionEnabled() {
        mentionViewHelper = new MentionViewHelper(getLifecycleActivity(), messageText);
        mentionViewHelper.setMentioningEnabled();
        mentionViewHelper.setPopupAnchorView(chatLayout);
        mentionViewHelper.setHyperLinkColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
    }

    /**
     * Shows a lock by the box: writing is for members who unlocked it.
     */
    public void setShowLockonComment(boolean show) {
        showLockOnComment = show;
        if (lockIcon != null) lockIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setFromCommentScreen(boolean fromCommentScreen) {
        this.fromCommentScreen = fromCommentScreen;
    }

    public boolean isFromCommentScreen() {
        return fromCommentScreen;
    }

    /**
     * Commenting is turned off: the box says so and takes no text.
     */
    public void disableCommenting() {
        disableChatLayout();
        messageText.setHint(R.string.text_commenting_off);
    }

    public void disableChatLayout() {
        messageText.setEnabled(false);
        sendButton.setEnabled(false);
        cameraButton.setEnabled(false);
    }

    public void removeChatLayout() {
        chatLayout.setVisibility(View.GONE);
    }

    public void removeCamera() {
        cameraButton.setVisibility(View.GONE);
    }

    public void startRefreshing() {
        if (swipeView != null) swipeView.setRefreshing(true);
    }

    public void stopRefreshing() {
        if (swipeView != null) swipeView.setRefreshing(false);
    }

    private void showCommentLoadMoreLoader() {
        View progress = mLoadMoreProgress.findViewById(R.id.load_more_progress);
        if (progress != null) progress.setVisibility(View.VISIBLE);
    }

    public void hideCommentLoadMoreLoader() {
        View progress = mLoadMoreProgress == null ? null : mLoadMoreProgress.findViewById(R.id.load_more_progress);
        if (progress != null) progress.setVisibility(View.GONE);
    }

    public void scrollListToBottom() {
        if (mListView != null && mListView.getAdapter() != null) {
            mListView.setSelection(mListView.getAdapter().getCount() - 1);
        }
    }

    public void scrollListTobottom() {
        scrollListToBottom();
    }

    public void animateScrollListToBottom() {
        if (mListView != null && mListView.getAdapter() != null) {
            mListView.smoothScrollToPosition(mListView.getAdapter().getCount() - 1);
        }
        if (mCustomView != null) mCustomView.setVisibility(View.GONE);
        if (rlMoveToBottomArrow != null) rlMoveToBottomArrow.setVisibility(View.GONE);
    }

    public void scrollListToPosition(int position) {
        if (mListView != null) mListView.setSelection(position);
    }
}
