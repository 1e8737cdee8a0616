/*
 * When run, adds the given PermissionFragment to a FragmentActivity under PermissionHelper.TAG,
 * holding the activity only through a weak reference.
 */
package com.obvomex.permissionhelper.helper

import androidx.fragment.app.FragmentActivity
import com.obvomex.permissionhelper.ui.fragments.PermissionFragment
import java.lang.ref.WeakReference

internal class AskPermissionRunnable(
        private val context: WeakReference<Any>,
        private val fragment: PermissionFragment
) : Runnable {

    override fun run() {

        // Returns if the reference was cleared; throws if it holds no FragmentActivity.
        val activity = (context.get() ?: return) as FragmentActivity
        val fragmentManager = activity.supportFragmentManager

        // Skips the add once the manager is destroyed, because a transaction on a destroyed
        // manager fails.
        if (!fragmentManager.isDestroyed) {
            // Runs any queued transactions first so the fragment is added after them.
            fragmentManager.executePendingTransactions()
            fragmentManager
                    .beginTransaction()
                    .add(fragment, PermissionHelper.TAG)
                    .commitNowAllowingStateLoss()
        }
    }
}
