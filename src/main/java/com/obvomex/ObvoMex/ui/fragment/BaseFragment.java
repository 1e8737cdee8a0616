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

    public String getArgument(String key, String defaultValue) {
        Bundle args = getArguments();
        return args != null && args.containsKey(key) ? args.getString(key) : defaultValue;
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
        if (host() != null) host().showDialogWithOneButton(getString(R.string.client_name), message, null);
    }

    public void showWarningDialog(int messageId) {
        showWarningDialog(getString(messageId));
    }

    public void showWarningDialogWithTwoButton(String title, String message, String tag, IDialogListener listener) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showWarningDialogWithTwoButton(title, message, tag, listener);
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

    /**
     * A screen that shows downloads of audio tracks hears how they go.
     */
    public interface DownloaderListener {
        void onDownloadCompletion();

        void onStartDownload();

        void onDownloadFinished(long downloadId, com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem newsFeedItem);

        void onDownloadProcess(long downloadId, com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem newsFeedItem,
                               int percent, long bytesReceived);
    }

    private boolean downloaderReady;

    /** Makes the track downloads ready (the tracks' folder); onReady follows. */
    protected void initDownloder() {
        if (getContext() == null) return;
        com.obvomex.ObvoMex.audioplayer.AudioDownloads.directory(getContext());
        downloaderReady = true;
        onReady();
    }

    /** Marks the card as downloaded (isExistingFile) when its track is kept on the device. */
    protected void checkExistingFile(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem newsFeedItem) {
        if (newsFeedItem == null || getContext() == null) return;
        newsFeedItem.isExistingFile = com.obvomex.ObvoMex.audioplayer.AudioDownloads.isDownloaded(getContext(), newsFeedItem.getId());
    }

    /**
     * Keeps the card's track on the device; a screen that is a DownloaderListener hears the
     * progress, and onDownloadingError tells of a failure.
     */
    protected void downloadSong(final com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem newsFeedItem) {
        if (newsFeedItem == null || getContext() == null) return;
        if (!downloaderReady) initDownloder();
        final DownloaderListener listener = this instanceof DownloaderListener ? (DownloaderListener) this : null;
        showDownloadingOptions();
        com.obvomex.ObvoMex.audioplayer.AudioDownloads.download(getContext(), newsFeedItem,
                new com.obvomex.ObvoMex.audioplayer.AudioDownloads.Listener() {
                    @Override
                    public void onStarted(long downloadId, com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
                        item.setIsDownloading(true);
                        item.audioToken = (int) downloadId;
                        if (listener != null) listener.onStartDownload();
                    }

                    @Override
                    public void onProgress(long downloadId, com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item,
                                           int percent, long bytesReceived) {
                        item.setPercent(percent);
                        if (listener != null) listener.onDownloadProcess(downloadId, item, percent, bytesReceived);
                    }

                    @Override
                    public void onFinished(long downloadId, com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
                        item.setIsDownloading(false);
                        item.isExistingFile = true;
                        item.setPercent(100);
                        if (listener != null) {
                            listener.onDownloadFinished(downloadId, item);
                            listener.onDownloadCompletion();
                        }
                    }

                    @Override
                    public void onFailed(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item) {
                        item.setIsDownloading(false);
                        item.audioToken = 0;
                        if (isAlive()) onDownloadingError(item);
                    }
                });
    }

    /** Removes the card's kept track; onResetUiAfterDeletingFile follows. */
    protected void deleteDownloadedSong(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem newsFeedItem) {
        if (newsFeedItem == null || getContext() == null) return;
        com.obvomex.ObvoMex.audioplayer.AudioDownloads.delete(getContext(), newsFeedItem.getId());
        onResetUiAfterDeletingFile(newsFeedItem);
    }

    /** The downloads are ready. */
    public void onReady() {
    }

    /** A download starts: screens show what downloads. */
    public void showDownloadingOptions() {
    }

    /** A kept track was removed: the screen shows it as not downloaded. */
    public void onResetUiAfterDeletingFile(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem newsFeedItem) {
    }

    /** A download failed. */
    public void onDownloadingError(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem newsFeedItem) {
        showWarning(R.string.song_download_error);
    }

    /**
     * Closes this screen where it sits: the back stack of its container (or of its parent's), else
     * the activity's back.
     */
    public void popBackStackFragment() {
        if (getParentFragment() instanceof BaseFragment && getParentFragmentManager().getBackStackEntryCount() == 0) {
            ((BaseFragment) getParentFragment()).popBackStackFragment();
        } else if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        }
    }
}
