/*
 * Shows Speakers items in a RecyclerView. Each holder is a new SpeakerListItemWidget, and each
 * bind passes the item and scheduleBuilderId to it.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.adapter

import android.content.Context
import android.view.ViewGroup
import com.obvomex.ObvoMex.data.BaseRecyclerViewAdapter
import com.obvomex.ObvoMex.ui.schedulebuilder.models.Speakers
import com.obvomex.ObvoMex.ui.schedulebuilder.widgets.SpeakerListItemWidget

class SpeakersAdapter(context: Context) : BaseRecyclerViewAdapter<Speakers, SpeakersAdapter.SpeakerViewHolder>(context) {

    /**
     * Copied into every bound widget, so assign it before binding; it defaults to 0.
     */
    var scheduleBuilderId: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeakerViewHolder {

        val v = SpeakerListItemWidget(context)
        return SpeakerViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: SpeakerViewHolder, position: Int) {

        // Null items are skipped, so a reused holder keeps whatever it showed before.
        getItem(position)?.let {
            viewHolder.itemWidget.setData(it, scheduleBuilderId )
        }
    }

    class SpeakerViewHolder( val itemWidget: SpeakerListItemWidget) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemWidget)
}
