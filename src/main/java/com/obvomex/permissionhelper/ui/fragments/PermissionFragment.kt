package com.obvomex.permissionhelper.ui.fragments

import androidx.fragment.app.Fragment

/**
 * The headless fragment that asks the system for the permissions given in its arguments.
 */
class PermissionFragment : Fragment()
