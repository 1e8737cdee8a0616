/*
 * Shows the loader, fetches the schedule landing page on the IO dispatcher, and stores a
 * ScheduleLandingPageModel result in landingPageModel before applying its theme colors. It then
 * either fetches subscriptions or hides the loader and fills the screen.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.activity

import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ui.custom.LoaderView
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleLandingPageModel
import com.obvomex.ObvoMex.utils.gone
import com.obvomex.ObvoMex.utils.visible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ScheduleEventLandingActivity.loadLandingPageData() {
    findViewById<LoaderView>(R.id.loaderview).visible()
    val response = withContext(Dispatchers.IO) {
        RestContext.getScheduleLandingPageData(scheduleBuilderId)
    }

    if (!response.isSuccess) {
        findViewById<LoaderView>(R.id.loaderview).gone()
        showResponseError(response)
    }

    if (response is ScheduleLandingPageModel) {
        landingPageModel = response
        setThemeColors()
        // Only a non-guest user on a page with package info goes on to subscription data. In that
        // branch the loader stays visible and setData is not called here.
        if (!AppSession.getInstance().mainUser.isGuest && landingPageModel?.packageInfo != null) {
            getUserSubscriptions()
        } else {
            findViewById<LoaderView>(R.id.loaderview).gone()
            setData()
        }
    }
}

/** The name ScheduleEventLandingActivity calls this work by. */
internal suspend fun fetchLandingPage(activity: ScheduleEventLandingActivity) = activity.loadLandingPageData()
