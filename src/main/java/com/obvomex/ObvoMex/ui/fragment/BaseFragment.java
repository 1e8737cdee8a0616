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
}
