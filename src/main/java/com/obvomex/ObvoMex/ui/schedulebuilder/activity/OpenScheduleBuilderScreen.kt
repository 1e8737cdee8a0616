package com.obvomex.ObvoMex.ui.schedulebuilder.activity

import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ui.ApplicationPager
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ScheduleEventLandingActivity.openScheduleBuilderScreen() {
    val response = RestContext.getScheduleEvent(
        scheduleBuilderId.toString()
    ) as ScheduleModel?
    if (response == null) {
        withContext(Dispatchers.Main) { dismissProgressDialog() }
    }
    response?.let {
        // Dismissing the dialog and opening the detail screen touch the UI, so they run on Main. A
        // null event only dismisses the dialog.
        withContext(Dispatchers.Main) {
            dismissProgressDialog()
            ApplicationPager.openScheduleDetailActivity(
                this@openScheduleBuilderScreen,
                it,
                false
            )
        }
    }
}

/** The name ScheduleEventLandingActivity calls this work by (its own private openScheduleBuilderScreen shows the wait dialog and runs this). */
internal suspend fun fetchScheduleBuilder(activity: ScheduleEventLandingActivity) = activity.openScheduleBuilderScreen()
