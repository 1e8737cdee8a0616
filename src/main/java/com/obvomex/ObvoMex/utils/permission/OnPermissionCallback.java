package com.obvomex.ObvoMex.utils.permission;

/**
 * Hears how a PermissionHelper request ended.
 */
public interface OnPermissionCallback {
    void onPermissionGranted(String[] permissionName);

    void onPermissionDeclined(String[] permissionName);

    /**
     * The user declined before: the app should say why it needs these, then ask again
     * (PermissionHelper.requestAfterExplanation).
     */
    void onPermissionNeedExplanation(String[] permissionName);

    /**
     * The user declined for good; only the app's system settings can grant it now.
     */
    void onPermissionPermanentlyDeclined(String permissionName);
}
