/*
 * Shows a checkable list of groups for feed filtering and tracks the choice in a set of cms_id
 * values plus an all-selected flag. Rows render checked when their id is in the set or the flag is
 * on. selectAllGroups and unSelectAllGroups rewrite the set and flag, then refresh each row. After
 * every addAll the flag is recomputed from the set, so ids chosen before the data loads decide
 * whether the list starts fully selected.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.GroupItem
import com.obvomex.ObvoMex.data.BaseRecyclerViewAdapter
import com.obvomex.ObvoMex.ui.widget.RobotoLightTextView
import com.obvomex.ObvoMex.utils.AppUtils

class FeedGroupFilterAdapter(context: Context) : BaseRecyclerViewAdapter<GroupItem, FeedGroupFilterAdapter.GroupItemViewHolder>(context) {

    val selectedIds : HashSet<Long> = hashSetOf()
    /**
     * Overrides the per-id check when binding, so every row shows as checked while it is true.
     */
    var isAllSelected = false

    class GroupItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun addAll(collection: List<GroupItem>) {
        super.addAll(collection)
        /**
         * Recomputed after adding, so the flag matches the set for the new items; for example,
         * with ids {3, 7} loaded and selectedIds {3, 7}, it becomes true.
         */
        isAllSelected = areAllGroupsSelected()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_filter_feed_topic, parent, false)
        return GroupItemViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: GroupItemViewHolder, position: Int) {
        val item = getItem(position) ?: return
        viewHolder.itemView.findViewById<RobotoLightTextView>(R.id.tv_feed_topic_name).text = item.title
        // A checked row gets the check icon with the tint from changeImageViewTintColor; an
        // unchecked row gets the uncheck icon tinted black.
        if (selectedIds.contains(item.cms_id) || isAllSelected) {
            viewHolder.itemView.findViewById<ImageView>(R.id.iv_selected).setImageResource(R.drawable.check)
            AppUtils.changeImageViewTintColor(context, viewHolder.itemView.findViewById(R.id.iv_selected))
        } else {
            viewHolder.itemView.findViewById<ImageView>(R.id.iv_selected).setImageResource(R.drawable.uncheck)
            AppUtils.changeImageViewTintColor(context, viewHolder.itemView.findViewById(R.id.iv_selected) , Color.BLACK)
        }
        viewHolder.itemView.findViewById<LinearLayout>(R.id.ll_root).setOnClickListener {
            redirectToSubItemClick(it, item, position)
        }
    }

    fun selectAllGroups(){
        isAllSelected = true
        allItems.forEachIndexed { index, item ->
            if (item.cms_id.toInt() != -1){
                selectedIds.add(item.cms_id)
            }
            // Each row is refreshed one by one, not through one full data-set change.
            notifyItemChanged(index)
        }
    }

    fun unSelectAllGroups(){
        isAllSelected = false
        allItems.forEachIndexed { index, item ->
            selectedIds.remove(item.cms_id)
            notifyItemChanged(index)
        }
    }

    /**
     * Returns true for an empty list, and ignores items whose cms_id converts to -1, so a list
     * holding only such items counts as fully selected.
     */
    fun areAllGroupsSelected() : Boolean{
        allItems.forEach {
            if (!selectedIds.contains(it.cms_id) && it.cms_id.toInt() != -1){
                return false
            }
        }
        return true
    }

}
