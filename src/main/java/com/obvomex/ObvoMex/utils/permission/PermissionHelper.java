package com.obvomex.ObvoMex.utils.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.obvomex.ObvoMex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for runtime permissions for a screen and tells its callback the outcome: granted,
 * declined, needing an explanation first (declined before) or declined for good.
 */
public class PermissionHelper {
    /** The request code of the app settings screen opened for a permission declined for good. */
    public static final int REQUEST_APP_SETTINGS = 7002;
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private final FragmentActivity activity;
    private final OnPermissionCallback callback;
    private String[] requested = new String[0];

    private PermissionHelper(FragmentActivity activity, OnPermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static PermissionHelper getInstance(FragmentActivity activity, OnPermissionCallback callback) {
        return new PermissionHelper(activity, callback);
    }

    public boolean isPermissionGranted(String[] permissions) {
        return missing(permissions).length == 0;
    }

    /**
     * Asks for the permissions not granted yet; when the user declined one before, the callback
     * is asked for an explanation instead.
     */
    public void request(String[] permissions) {
        requested = permissions;
        String[] missing = missing(permissions);
        if (missing.length == 0) {
            callback.onPermissionGranted(permissions);
            return;
        }
        for (String permission : missing) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                callback.onPermissionNeedExplanation(missing);
                return;
            }
        }
        launch(missing);
    }

    /**
     * Asks again after the app said why it needs the permissions.
     */
    public void requestAfterExplanation(String[] permissions) {
        requested = permissions;
        String[] missing = missing(permissions);
        if (missing.length == 0) {
            callback.onPermissionGranted(permissions);
        } else {
            launch(missing);
        }
    }

    private void launch(String[] permissions) {
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("permission_helper_" + SEQUENCE.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    onResult(permissions);
                });
        launcher[0].launch(permissions);
    }

    /**
     * For screens that hear the system's answer themselves.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        onResult(permissions);
    }

    /**
     * Back from the app settings screen: granted there counts as granted.
     */
    public void onActivityForResult(int requestCode) {
        if (requestCode == REQUEST_APP_SETTINGS && requested.length > 0 && isPermissionGranted(requested)) {
            callback.onPermissionGranted(requested);
        }
    }

    private void onResult(String[] permissions) {
        String[] declined = missing(permissions);
        if (declined.length == 0) {
            callback.onPermissionGranted(requested.length > 0 ? requested : permissions);
            return;
        }
        for (String permission : declined) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                callback.onPermissionPermanentlyDeclined(permission);
                return;
            }
        }
        callback.onPermissionDeclined(declined);
    }

    private String[] missing(String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        return missing.toArray(new String[0]);
    }

    /**
     * Tells the user a permission was declined for good and offers the app's system settings.
     */
    public static void showAlertDialog(final Activity activity, String title, String message, String permissionName) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.settings_label, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, REQUEST_APP_SETTINGS);
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    // misc: one permission, without a helper instance
    public static boolean isPermissionGranted(android.content.Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
