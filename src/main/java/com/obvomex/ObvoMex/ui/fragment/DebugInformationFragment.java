/*
 * Shows four diagnostic values: the current user's id, the device UDID, the notification token and
 * the app's versionCode. Tapping a value's matching view copies it to the clipboard and shows a
 * toast. setDebugInformation reads the values once while the view is created and caches them in
 * string fields. onClick copies from those fields, so a copy always holds the value from creation
 * time.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.FCMUtils;

public class DebugInformationFragment extends BaseFragment implements View.OnClickListener{

    TextView mUserIdTextView;
    TextView mDeviceIdTextView;
    TextView mBuildTextView;
    TextView mTokenTextView;

    /**
     * Cached by setDebugInformation and read by onClick; they are not refreshed after the view is
     * created.
     */
    String mUserId, mDeviceId, mToken,mBuild;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_debug_information, container, false);

        mUserIdTextView = (TextView)v.findViewById(R.id.debug_userid);
        mDeviceIdTextView = (TextView)v.findViewById(R.id.debug_deviceid);
        mBuildTextView = (TextView)v.findViewById(R.id.debug_build);
        mTokenTextView = (TextView)v.findViewById(R.id.debug_token);

        // Each of these four click targets maps to one cached value in the onClick switch.
        v.findViewById(R.id.more_debug_userid).setOnClickListener(this);
        v.findViewById(R.id.more_debug_deviceid).setOnClickListener(this);
        v.findViewById(R.id.more_debug_build).setOnClickListener(this);
        v.findViewById(R.id.more_debug_token).setOnClickListener(this);

        setDebugInformation();

        return v;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.label_debug_information);
    }

    private void setDebugInformation(){

        // The current user is dereferenced directly, so this screen needs a signed-in user.
        mUserId = AppDelegate.getUserManager().getUser().getId();
        mDeviceId = AppDelegate.getUserManager().getUDID();
        mToken = FCMUtils.getNotificationToken(getLifecycleActivity());
        try {
            // Looks up this app's own package with flags 0; versionCode is an int, so 42 becomes
            // "42".
            PackageInfo pInfo = getLifecycleActivity().getPackageManager().getPackageInfo(getLifecycleActivity().getPackageName(), 0);
            mBuild = String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // This literal is both displayed and copied when the package lookup fails.
            mBuild = "ERROR";
        }

        mUserIdTextView.setText(mUserId);
        mDeviceIdTextView.setText(mDeviceId);
        mBuildTextView.setText(mBuild);
        mTokenTextView.setText(mToken);
    }

    @Override
    public void onClick(View v) {
        // The clipboard service is fetched on every click, including clicks on ids the switch
        // ignores.
        ClipboardManager clipboard = (ClipboardManager) getLifecycleActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        switch (v.getId()) {

            case R.id.more_debug_userid:
                // The clip gets an empty label; only the plain-text value matters to what is
                // pasted.
                ClipData clip = ClipData.newPlainText("", mUserId);

                clipboard.setPrimaryClip(clip);
                // The copied-message string serves as a format pattern whose single argument is
                // the label of the value that was copied, so each case fills it with its own
                // label.
                Toast.makeText(getLifecycleActivity(), String.format(getString(R.string.label_debug_info_copied),getString(R.string.label_debug_userid)), Toast.LENGTH_SHORT).show();
                break;
            case R.id.more_debug_deviceid:
                clip = ClipData.newPlainText("", mDeviceId);

                clipboard.setPrimaryClip(clip);
                Toast.makeText(getLifecycleActivity(), String.format(getString(R.string.label_debug_info_copied),getString(R.string.label_debug_deviceid)), Toast.LENGTH_SHORT).show();
                break;
            case R.id.more_debug_build:
                clip = ClipData.newPlainText("", mBuild);

                clipboard.setPrimaryClip(clip);
                Toast.makeText(getLifecycleActivity(), String.format(getString(R.string.label_debug_info_copied),getString(R.string.label_debug_build)), Toast.LENGTH_SHORT).show();
                break;
            case R.id.more_debug_token:
                clip = ClipData.newPlainText("", mToken);

                clipboard.setPrimaryClip(clip);
                Toast.makeText(getLifecycleActivity(), String.format(getString(R.string.label_debug_info_copied),getString(R.string.label_debug_token)), Toast.LENGTH_SHORT).show();
                break;
            // Any other view id does nothing, although the clipboard was already fetched.
            default:
                break;
        }
    }
}
