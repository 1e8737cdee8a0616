/*
 * Registers the landing activity's schedule event with the server. It shows the loader, runs the
 * POST on the IO dispatcher and hides the loader again on both outcomes. On failure it shows the
 * response error and stops; on success it sets the registered label, marks the activity registered
 * and opens the thank-you popup.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.activity

import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ui.custom.LoaderView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.utils.gone
import com.obvomex.ObvoMex.utils.visible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ScheduleEventLandingActivity.runEventRegistration() {
  findViewById<LoaderView>(R.id.loaderview).visible()
  val response = withContext(Dispatchers.IO) {
    RestContext.postScheduleEventRegistration(scheduleBuilderId)
  }
  findViewById<LoaderView>(R.id.loaderview).gone()

  if (!response.isSuccess()) {
    showResponseError(response)
    return
  }
  // An empty alreadyRegisteredText from the page model falls back to the string resource.
  findViewById<RobotoMediumTextView>(R.id.tv_free_registration).text =
    when (landingPageModel.alreadyRegisteredText.length > 0) {
      true -> landingPageModel.alreadyRegisteredText
      else -> getString(R.string.txt_already_registered)
    }

  isRegisteredForEvent = true
  showThankYouPopup()

}

/** The name ScheduleEventLandingActivity calls this work by. */
suspend fun registerEventRemotely(activity: ScheduleEventLandingActivity) = activity.runEventRegistration()
