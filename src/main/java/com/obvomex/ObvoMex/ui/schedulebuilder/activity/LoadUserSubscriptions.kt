/*
 * Fetches the user's subscriptions and then the event registration status on the IO dispatcher,
 * and hides the loader once both have returned. Subscription package IDs go into
 * userSubscriptionsIdList and the registration flag into isRegisteredForEvent before setData fills
 * the screen. A failed response shows its error and returns before setData, so the screen is not
 * filled.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.activity

import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.SubscriptionResponse
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ui.custom.LoaderView
import com.obvomex.ObvoMex.ui.schedulebuilder.models.EventRegistrationStatusResponse
import com.obvomex.ObvoMex.utils.gone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ScheduleEventLandingActivity.loadUserSubscriptions() {
    val subscriptionResponse = withContext(Dispatchers.IO) {
        RestContext.getSubscription()
    }

    // This starts only after the subscription call finishes, because each withContext suspends
    // until its block returns.
    val eventRegistrationStatusResponse = withContext(Dispatchers.IO) {
        RestContext.getEventRegistrationStatus(scheduleBuilderId)
    }

    findViewById<LoaderView>(R.id.loaderview).gone()

    // A null response is skipped rather than treated as an error, so the list and flag keep their
    // earlier values.
    if (subscriptionResponse != null) {
        if (!subscriptionResponse.isSuccess) {
            showResponseError(subscriptionResponse)
            return
        } else if (subscriptionResponse is SubscriptionResponse) {
            if (!subscriptionResponse.subscriptions.isNullOrEmpty()
            ) {
                // Entries are added to whatever the list already holds; nothing here clears it
                // first.
                for (mSubscription in subscriptionResponse.subscriptions!!) {
                    userSubscriptionsIdList.add(
                        mSubscription
                            .packageID
                    )
                }
            }
        }
    }

    if (eventRegistrationStatusResponse != null) {
        if (!eventRegistrationStatusResponse.isSuccess) {
            showResponseError(eventRegistrationStatusResponse)
            return
        } else if (eventRegistrationStatusResponse is EventRegistrationStatusResponse) {
            isRegisteredForEvent =
                (eventRegistrationStatusResponse as EventRegistrationStatusResponse).isUserEventRegistered
        }
    }
    setData()
}

/** The name ScheduleEventLandingActivity calls this work by. */
internal suspend fun fetchUserSubscriptions(activity: ScheduleEventLandingActivity) = activity.loadUserSubscriptions()
