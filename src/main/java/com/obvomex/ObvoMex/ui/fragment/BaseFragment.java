package com.obvomex.ObvoMex.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.SegueBuilder;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;

/**
 * The base of the app's fragments: its host activity, dialogs through the host, arguments and
 * segues into child containers.
 */
public class BaseFragment extends Fragment {

    /** The activity the fragment is attached to, or null. */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /** Attached to a live activity: safe to touch views and the host. */
    public boolean isAlive() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    public Context getApplicationContext() {
        return requireContext().getApplicationContext();
    }

    public void runOnUiThread(Runnable runnable) {
        FragmentActivity activity = getActivity();
        if (activity != null) activity.runOnUiThread(runnable);
    }

    /** The host that navigates for this fragment: a parent fragment or the activity, else NULL. */
    public AppNavigator getAppNavigator() {
        if (getParentFragment() instanceof AppNavigator) return (AppNavigator) getParentFragment();
        if (getActivity() instanceof AppNavigator) return (AppNavigator) getActivity();
        return AppNavigator.NULL;
    }

    public SegueBuilder getInerSegueBuilderTo(Class<? extends Fragment> fragmentClass, int containerId) {
        return new SegueBuilder(getChildFragmentManager(), containerId, fragmentClass);
    }

    protected CharSequence getTitle() {
        return null;
    }

    /** Returns true when the fragment handled back itself. */
    public boolean onBackPressed() {
        return false;
    }

    public void popBackStack() {
        getParentFragmentManager().popBackStack();
    }

    public void finishActivity() {
        if (getActivity() != null) getActivity().finish();
    }

    public int getArgument(String key, int defaultValue) {
        Bundle args = getArguments();
        return args != null ? args.getInt(key, defaultValue) : defaultValue;
    }

    public boolean getArgument(String key, boolean defaultValue) {
        Bundle args = getArguments();
        return args != null ? args.getBoolean(key, defaultValue) : defaultValue;
    }

    private ParentBaseActivity host() {
        return getActivity() instanceof ParentBaseActivity ? (ParentBaseActivity) getActivity() : null;
    }

    public void showProgressDialog(int messageId) {
        if (host() != null) host().showProgressDialog(messageId);
    }

    public void dismissProgressDialog() {
        if (host() != null) host().dismissProgressDialog();
    }

    public boolean isShowingProgress() {
        return host() != null && host().isShowingProgress();
    }

    public void showResponseError(Response response) {
        if (host() != null) host().showResponseError(response);
    }

    public void showWarningDialog(String message) {
        if (host() != null) host().showDialogWithOneButton(message, getString(R.string.button_ok), null);
    }

    public void showWarningDialog(int messageId) {
        showWarningDialog(getString(messageId));
    }

    /** A message with two buttons of the given texts; the listener hears the pressed button's text. */
    public void showWarningDialogWithTwoButton(String message, String positiveText, String negativeText, IDialogListener listener) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showWarningDialogWithTwoButton(message, positiveText, negativeText, listener);
        }
    }

    /** A short message that needs no answer. */
    public void showWarning(String message) {
        if (getContext() != null) Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showWarning(int messageId) {
        showWarning(getString(messageId));
    }

    // purchase
    /**
     * Redraws the fragment from the session's state (e.g. after the user's coins or VIP state
     * changed); fragments that show such state override it.
     */
    protected void onUpdateUI() {
    }

    /**
     * The argument under key (a string, a parcelable ...), or defaultValue when there is none.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    public <V> V getArgument(String key, V defaultValue) {
        Bundle args = getArguments();
        return args != null && args.containsKey(key) ? (V) args.get(key) : defaultValue;
    }

    @Override
    public void onResume() {
        super.onResume();
        onUpdateUI();
    }

    // music
    /** The screen needs a signed-in user for what was asked; fragments that can ask override it. */
    public void onLoginRequired() {
    }

    /** What the list hears about the card whose audio plays in it. */
    protected com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer.FeedAudioPlayerListener feedAudioPlayerListener;

    public void setFeedAudioPlayerListener(com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer.FeedAudioPlayerListener listener) {
        feedAudioPlayerListener = listener;
        com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer.getInstance().setListener(listener);
    }

    /** Plays (or pauses / resumes) the card's audio in the list; false when it has none. */
    public boolean playFeedAudio(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        return com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer.getInstance().play(item);
    }

    /** Stops the audio playing in the list. */
    protected void killFeedAudioPlayer() {
        com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer.getInstance().stop();
    }

    /** What a screen offering downloads hears about them. */
    public interface DownloaderListener {
        void onStartDownload();

        void onDownloadProcess(long id, com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem model, int percent, long fileSize);

        void onDownloadFinished(long id, com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem model);

        void onDownloadCompletion();

        void onDownloadingError(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem model);

        void onResetUiAfterDeletingFile(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem model);

        void updateDownloadedItem(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem model);

        void showDownloadingOptions();
    }

    private static final java.util.concurrent.atomic.AtomicLong DOWNLOAD_IDS = new java.util.concurrent.atomic.AtomicLong();

    /** Where a card's downloaded audio is kept, whether or not it is there yet. */
    public java.io.File getDownloadFile(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        java.io.File dir = new java.io.File(requireContext().getFilesDir(), "downloads");
        return new java.io.File(dir, "card_" + item.getId() + ".audio");
    }

    /** Makes the download folder ready; a screen offering downloads calls it once. */
    public void initDownloder() {
        if (getContext() == null) return;
        java.io.File dir = new java.io.File(requireContext().getFilesDir(), "downloads");
        if (!dir.exists()) dir.mkdirs();
    }

    /**
     * Downloads the card's audio to the app's files, telling the fragment (when it is a
     * DownloaderListener) how far it got, then that it finished, or that it failed.
     */
    public void downloadSong(final com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        if (item == null || item.getContent() == null || com.obvomex.ObvoMex.utils.StringUtils.isBlank(item.getContent().getUrl())) return;
        final DownloaderListener listener = this instanceof DownloaderListener ? (DownloaderListener) this : null;
        final java.io.File target = getDownloadFile(item);
        final long id = DOWNLOAD_IDS.incrementAndGet();
        item.setIsDownloading(true);
        if (listener != null) listener.onStartDownload();
        new Thread(() -> {
            try {
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(item.getContent().getUrl()).openConnection();
                long size = connection.getContentLengthLong();
                target.getParentFile().mkdirs();
                try (java.io.InputStream in = connection.getInputStream(); java.io.OutputStream out = new java.io.FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        final int percent = size > 0 ? (int) (100 * done / size) : 0;
                        if (percent != lastPercent && listener != null) {
                            lastPercent = percent;
                            runOnUiThread(() -> listener.onDownloadProcess(id, item, percent, size));
                        }
                    }
                }
                item.setIsDownloading(false);
                item.isExistingFile = true;
                runOnUiThread(() -> {
                    if (listener != null) {
                        listener.onDownloadFinished(id, item);
                        listener.onDownloadCompletion();
                    }
                });
            } catch (java.io.IOException | RuntimeException e) {
                item.setIsDownloading(false);
                target.delete();
                runOnUiThread(() -> {
                    if (listener != null) listener.onDownloadingError(item);
                });
            }
        }).start();
    }

    /** Progress of a download; screens that show it draw it. */
    public void onDownloadProcess(long id, com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem model, int percent, long fileSize) {
        if (model != null) model.setPercent(percent);
    }

    /** A finished download: the card is marked as kept on the device. */
    public void onDownloadFinished(long id, com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem model) {
        if (model == null) return;
        model.setIsDownloading(false);
        model.isExistingFile = true;
    }

    /** Marks the card as downloaded when its audio is already on the device. */
    public void checkExistingFile(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        if (item == null || getContext() == null) return;
        item.isExistingFile = getDownloadFile(item).exists();
    }

    /** The downloads are ready; a screen offering them may show its options. */
    public void onReady() {
    }

    /**
     * Closes this screen where it sits: the back stack of its container (or of its parent's).
     */
    public void popBackStackFragment() {
        if (getParentFragment() instanceof BaseFragment && getParentFragmentManager().getBackStackEntryCount() == 0) {
            ((BaseFragment) getParentFragment()).popBackStackFragment();
        } else if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        }
    }

    // splash
    /** The argument as the caller's type, or null when absent. */
    @SuppressWarnings("unchecked")
    public <T> T getArgument(String key) {
        Bundle args = getArguments();
        return args == null ? null : (T) args.get(key);
    }

    /** Links in a (HTML) text without their underline. */
    public void stripUnderlines(android.widget.TextView textView) {
        CharSequence text = textView.getText();
        if (!(text instanceof android.text.Spannable)) return;
        android.text.Spannable spannable = new android.text.SpannableString(text);
        for (android.text.style.URLSpan span : spannable.getSpans(0, spannable.length(), android.text.style.URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new android.text.style.URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(android.text.TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, start, end, 0);
        }
        textView.setText(spannable);
    }

    /**
     * A refused sign-in (422): a blocked user sees the server's message (with the support
     * addresses and the date it was reported filled in); any other refusal the general warning.
     */
    public void checkIfUserIsBlock(Response response) {
        String message = null;
        boolean blocked = false;
        try {
            org.json.JSONObject body = new org.json.JSONObject(response.getHttpStatusMsg());
            org.json.JSONObject errors = body.optJSONObject("errors");
            if (errors == null && body.optString("errors", null) != null) errors = new org.json.JSONObject(body.getString("errors"));
            if (errors != null) {
                blocked = errors.optBoolean("is_blocked", false);
                message = errors.optString("error", null);
                String reported = errors.optString("reported_time", null);
                if (message != null && message.contains("customer.support@obvomex.com")) {
                    message = message.replace("customer.support@obvomex.com",
                            com.obvomex.ObvoMex.utils.AppUtils.getSupporterEmailsSeperatedbyComma(com.obvomex.ObvoMex.utils.AppUtils.getSupporterEmails()));
                }
                java.util.Date date = reported == null || "null".equals(reported) ? null : com.obvomex.ObvoMex.utils.ConversionHelper.parseAffinityDate(reported);
                if (message != null && date != null) {
                    message = message.replace("####", new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.US).format(date));
                }
            }
        } catch (org.json.JSONException | RuntimeException e) {
            blocked = false;
        }
        if (blocked && message != null && getBaseActivity() != null) {
            getBaseActivity().showMsgServerError(message);
        } else {
            showWarningDialog(R.string.warning_msg_login_general_error);
        }
    }

    /** A server message in a dialog whose OK pops this fragment off its back stack. */
    public void showUserWarning(String message) {
        if (getActivity() instanceof ParentBaseActivity) {
            ((ParentBaseActivity) getActivity()).showDialogWithOneButton(message, getString(R.string.button_ok), (tag, button) -> popBackStack());
        }
    }

    /** A message with an OK button; the listener hears when the dialog goes. */
    public void showAlert(String message, int titleId, android.content.DialogInterface.OnDismissListener onDismiss) {
        if (getActivity() == null) return;
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setTitle(titleId > 0 ? getString(titleId) : getString(R.string.client_name))
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .create();
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }

    // home: card counts, feed audio and downloads
    /**
     * Fetches the card again and brings its like, comment and favourite counts up to date in the
     * list, where it shows.
     */
    protected void updateLikeCommentCount(final com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
        if (item == null) return;
        com.obvomex.ObvoMex.data.RestContext.getSingleCardAsync(item.getId(), getActivity(), response -> {
            if (!response.isSuccess() || !(response instanceof com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard)) return;
            com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem fresh =
                    ((com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard) response).getCard();
            if (fresh == null) return;
            item.setLikes_count(fresh.getLikes_count());
            item.setHas_liked(fresh.getHas_liked());
            item.setLikeType(fresh.getLikeType());
            item.setTotalComments(fresh.getTotalComments());
            item.setIs_favorite(fresh.is_favorite());
            if (getView() != null) {
                android.widget.ListView list = getView().findViewById(android.R.id.list);
                if (list != null && list.getAdapter() instanceof android.widget.BaseAdapter) {
                    ((android.widget.BaseAdapter) list.getAdapter()).notifyDataSetChanged();
                } else if (list != null && list.getAdapter() instanceof android.widget.HeaderViewListAdapter) {
                    android.widget.ListAdapter wrapped = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
                    if (wrapped instanceof android.widget.BaseAdapter) ((android.widget.BaseAdapter) wrapped).notifyDataSetChanged();
                }
            }
        });
    }
}
