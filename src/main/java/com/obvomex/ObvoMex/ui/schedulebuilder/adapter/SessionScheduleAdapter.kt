/*
 * Feeds ScheduleItemModel rows into a RecyclerView. Each holder wraps a new SessionScheduleWidget,
 * and each bind hands the widget its item together with scheduleBuilderId.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.adapter

import android.content.Context
import android.view.ViewGroup
import com.obvomex.ObvoMex.data.BaseRecyclerViewAdapter
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel
import com.obvomex.ObvoMex.ui.schedulebuilder.widgets.SessionScheduleWidget

class SessionScheduleAdapter(context: Context) : BaseRecyclerViewAdapter<ScheduleItemModel, SessionScheduleAdapter.ScheduleItemHolder>(context) {

  /**
   * Read on every bind, so set it before items are bound, or widgets receive 0.
   */
  var scheduleBuilderId = 0

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
      ScheduleItemHolder( SessionScheduleWidget(context))

  /**
   * A null item leaves the holder untouched; the Unit fallback keeps this expression-bodied
   * override returning Unit.
   */
  override fun onBindViewHolder(viewHolder: ScheduleItemHolder, position: Int) =
      getItem(position)?.let {
        viewHolder.sessionScheduleWidget.setData(it, scheduleBuilderId )
      } ?: Unit

  class ScheduleItemHolder(val sessionScheduleWidget: SessionScheduleWidget) : androidx.recyclerview.widget.RecyclerView.ViewHolder(sessionScheduleWidget){}

}
