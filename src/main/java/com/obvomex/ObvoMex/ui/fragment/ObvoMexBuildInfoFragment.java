/*
 * Fills a build-information screen from four sources: the package manager for version name and
 * code, the API client for its base URL, the session for the community name, and the user manager
 * for the device id. Each value goes through a format string resource into its own TextView.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;

/**
 * What build of the app this is (the splash's star): version, the server it talks to, the
 * community and this install's device id, for support questions.
 */
public class ObvoMexBuildInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_build_info, container, false);
        // These defaults stay on screen if the package lookup throws.
        String versionName = "?";
        long versionCode = 0;
        try {
            PackageInfo info = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
            versionName = info.versionName;
            // The long code is cast to int below, which keeps only its low 32 bits.
            versionCode = info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        ((TextView) view.findViewById(R.id.tv_build_version)).setText(getString(R.string.build_info_version, versionName, (int) versionCode));
        ((TextView) view.findViewById(R.id.tv_build_server)).setText(getString(R.string.build_info_server, AppDelegate.getAPIClient().getBaseUrl()));
        // With no client in the session, the app's own client_name string is shown instead.
        String community = AppSession.getInstance().getObvoMexClient() == null ? getString(R.string.client_name)
                : AppSession.getInstance().getObvoMexClient().getName();
        ((TextView) view.findViewById(R.id.tv_build_community)).setText(getString(R.string.build_info_community, community));
        ((TextView) view.findViewById(R.id.tv_build_device)).setText(getString(R.string.build_info_device, AppDelegate.getUserManager().getUDID()));
        // Returned unattached, since inflate was given attachToRoot false.
        return view;
    }
}
