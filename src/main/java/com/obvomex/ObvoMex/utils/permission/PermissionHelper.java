package com.obvomex.ObvoMex.utils.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvomex.ObvoMex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions for a screen and tells its OnPermissionCallback the outcome. The
 * screen hands the system's answers on (onRequestPermissionsResult, and onActivityForResult after
 * the app's settings page).
 */
public class PermissionHelper {
    public static final int REQUEST_PERMISSIONS = 7401;
    public static final int REQUEST_SETTINGS = 7402;

    private final Activity activity;
    private final OnPermissionCallback callback;
    private String[] pending;

    private PermissionHelper(Activity activity, OnPermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static PermissionHelper getInstance(Activity activity, OnPermissionCallback callback) {
        return new PermissionHelper(activity, callback);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether every one of the permissions is granted. */
    public boolean isPermissionGranted(String[] permissions) {
        for (String permission : permissions) {
            if (!isPermissionGranted(activity, permission)) return false;
        }
        return true;
    }

    /**
     * Asks for the permissions not yet granted; when the user declined one before, the callback is
     * first asked to explain (onPermissionNeedExplanation).
     */
    public void request(String[] permissions) {
        pending = permissions;
        List<String> missing = missing(permissions);
        if (missing.isEmpty()) {
            callback.onPermissionGranted(permissions);
            return;
        }
        for (String permission : missing) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                callback.onPermissionNeedExplanation(missing.toArray(new String[0]));
                return;
            }
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    /** Asks again once the app has said why. */
    public void requestAfterExplanation(String[] permissions) {
        pending = permissions;
        ActivityCompat.requestPermissions(activity, missing(permissions).toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    private List<String> missing(String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isPermissionGranted(activity, permission)) missing.add(permission);
        }
        return missing;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) return;
        List<String> declined = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) declined.add(permissions[i]);
        }
        if (declined.isEmpty() && grantResults.length > 0) {
            callback.onPermissionGranted(pending == null ? permissions : pending);
            return;
        }
        for (String permission : declined) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                callback.onPermissionPermanentlyDeclined(permission);
                return;
            }
        }
        callback.onPermissionDeclined(declined.toArray(new String[0]));
    }

    /** Back from the app's settings page: granted now? */
    public void onActivityForResult(int requestCode) {
        if (requestCode == REQUEST_SETTINGS && pending != null && isPermissionGranted(pending)) {
            callback.onPermissionGranted(pending);
        }
    }

    /**
     * Explains that the permission is needed and offers the app's settings page to grant it.
     */
    public static void showAlertDialog(final Activity activity, String title, String message, String permission) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.open_settings, (dialog, which) -> activity.startActivityForResult(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)), REQUEST_SETTINGS))
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }
}
