package com.obvomex.ObvoMex.utils.permission;

/**
 * Told how a runtime permission request went.
 */
public interface OnPermissionCallback {
    void onPermissionGranted(String[] permissionName);

    void onPermissionDeclined(String[] permissionName);

    /** The user declined before; the app should say why it asks (then requestAfterExplanation). */
    void onPermissionNeedExplanation(String[] permissionName);

    /** The user declined and chose not to be asked again: only the app's settings can grant it. */
    void onPermissionPermanentlyDeclined(String permissionName);
}
