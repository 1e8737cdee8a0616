package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Session;
import com.obvomex.ObvoMex.api.model.response.MainUser;

import java.util.Date;

/**
 * Helpers used across the screens.
 */
public class AppUtils {

    /**
     * A meta-data value of the manifest's application element, or null.
     */
    public static String getMetadata(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }

    /**
     * Opens an analytics session for the saved user (or none).
     */
    public static void startTassSession(Context context) {
        startTassSession(AppSession.getInstance().getMainUser());
    }

    public static void startTassSession(MainUser mainUser) {
        Date start = Session.getInstance().getStartTime();
        String now = ConversionHelper.formatAffinityDate(new Date());
        TammAnalyticsManager.callNewTammAnalyticsSession(TammAnalyticsManager.ENTITY_SESSION, TammAnalyticsManager.ENTITY_NAME_SESSION,
                start == null ? now : ConversionHelper.formatAffinityDate(start), now, mainUser);
    }
}
