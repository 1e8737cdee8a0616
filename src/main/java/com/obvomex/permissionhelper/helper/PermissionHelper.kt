package com.obvomex.permissionhelper.helper

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Runtime permission checks, and the colour the permission dialogs take.
 */
class PermissionHelper {
    companion object {
        const val TAG = "PermissionHelper"

        /** The app's theme colour (#RRGGBB), or null for the default. */
        var themeColor: String? = null
            private set

        fun setThemeColor(color: String?) {
            themeColor = color
        }

        fun isPermissionAvailable(activity: Activity, permissions: Array<String>): Boolean =
            permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }
    }
}
