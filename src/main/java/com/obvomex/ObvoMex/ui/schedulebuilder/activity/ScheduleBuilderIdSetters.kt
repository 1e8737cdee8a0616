package com.obvomex.ObvoMex.ui.schedulebuilder.activity

import com.obvomex.ObvoMex.ui.schedulebuilder.adapter.SessionScheduleAdapter
import com.obvomex.ObvoMex.ui.schedulebuilder.adapter.SpeakersAdapter

// EventSpeakerSessionActivity hands the event's id to its two adapters with setter calls; the
// adapters keep it in a property that each row gets when it is bound.

fun SpeakersAdapter.setScheduleBuilderId(id: Int) {
    scheduleBuilderId = id
}

fun SessionScheduleAdapter.setScheduleBuilderId(id: Int) {
    scheduleBuilderId = id
}
