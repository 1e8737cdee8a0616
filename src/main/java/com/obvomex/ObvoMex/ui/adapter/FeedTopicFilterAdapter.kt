/*
 * Drives an expandable list of feed topics, each with optional subtopics, and marks which ones are
 * selected. Topic and subtopic ids share one selectedIds set, which callers change through the
 * select and unselect helpers or directly. Group rows pick their marker from that set: a lock icon
 * for locked topics, a check when the topic id is selected, a dash when only some subtopics are,
 * and otherwise an uncheck. The expand arrow forwards taps to onFeedTopicClickListener. Both row
 * kinds inflate a new view on every call and never reuse convertView.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.FeedTopic
import com.obvomex.ObvoMex.ui.widget.RobotoLightTextView
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.gone
import com.obvomex.ObvoMex.utils.visible

class FeedTopicFilterAdapter(val context: Context) : BaseExpandableListAdapter() {

    /**
     * Called only from a tap on a group's expand arrow, with the topic and its group position.
     */
    var onFeedTopicClickListener: OnSubItemClickListener<FeedTopic>? = null
    private val feedTopicList: ArrayList<FeedTopic> = arrayListOf()
    /**
     * Holds topic ids and subtopic ids together, so a topic and a subtopic that share an id share
     * one selection state.
     */
    val selectedIds: HashSet<Int> = hashSetOf()

    /**
     * Appends to the list rather than replacing it, so calling it twice with the same topics shows
     * them twice.
     */
    fun addFeedTopics(feedTopics: ArrayList<FeedTopic>) {
        feedTopicList.addAll(feedTopics)
        notifyDataSetChanged()
    }

    override fun getGroupCount(): Int {
        return feedTopicList.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A null or empty subtopic list gives 0 children, so the list never asks for a child of
        // such a group.
        return if (!feedTopicList[groupPosition].subTopicList.isNullOrEmpty()) feedTopicList[groupPosition].subTopicList!!.size else 0
    }

    override fun getGroup(groupPosition: Int): FeedTopic {
        return feedTopicList[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // The non-null assertion depends on the group having children, which getChildrenCount
        // reports as 0 when the list is null.
        return feedTopicList[groupPosition].subTopicList!![childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return feedTopicList[groupPosition].id.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return feedTopicList[groupPosition].subTopicList!![childPosition].id.toLong()
    }

    /**
     * Group and child ids come from the topics' own ids, not from positions.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_filter_feed_topic, parent, false)
        val topic = feedTopicList[groupPosition]
        view.findViewById<RobotoLightTextView>(R.id.tv_feed_topic_name).text = topic.name
        view.findViewById<View>(R.id.sub_topic_space).gone()
        // Locked topics show a lock icon instead of a selection marker
        if (topic.unlockType != 0){
            view.findViewById<ImageView>(R.id.iv_locked).visible()
            view.findViewById<ImageView>(R.id.iv_selected).gone()
            // The lock icon gets a circular border background whose stroke color is set by
            // changeDrawableStrokColor.
            view.findViewById<ImageView>(R.id.iv_locked).background = AppUtils.changeDrawableStrokColor(view.context,ContextCompat.getDrawable(view.context,R.drawable.circular_border))
            AppUtils.changeImageViewTintColor(view.context,view.findViewById<ImageView>(R.id.iv_locked) )
        }else{
            view.findViewById<ImageView>(R.id.iv_locked).gone()
            view.findViewById<ImageView>(R.id.iv_selected).visible()
            if (selectedIds.contains(topic.id)) {
                AppUtils.changeImageViewTintColor(view.context, view.findViewById<ImageView>(R.id.iv_selected))
                view.findViewById<ImageView>(R.id.iv_selected).setImageResource(R.drawable.check)
            } else {
                // A partially selected topic gets the dash icon; for example, with subtopics 5 and
                // 6 and selectedIds {5}, any-selected is true and all-selected is false.
                if (isAnySubTopicSelected(topic)) {
                    AppUtils.changeImageViewTintColor(view.context, view.findViewById<ImageView>(R.id.iv_selected))
                    if (!isAllSubTopicSelected(topic)){
                        view.findViewById<ImageView>(R.id.iv_selected).setImageResource(R.drawable.dash_circle)
                    }
                } else {
                    view.findViewById<ImageView>(R.id.iv_selected).setImageResource(R.drawable.uncheck)
                    AppUtils.changeImageViewTintColor(view.context, view.findViewById<ImageView>(R.id.iv_selected) , Color.BLACK)
                }
            }
        }

        val subTopicList = topic.subTopicList
        // Locked topics and topics without subtopics get no expand arrow, so no tap on it reaches
        // the listener.
        if (subTopicList.isNullOrEmpty() || topic.unlockType != 0){
            view.findViewById<ImageView>(R.id.iv_expand).gone()
        }else {
            view.findViewById<ImageView>(R.id.iv_expand).visible()
            view.findViewById<ImageView>(R.id.iv_expand).setOnClickListener {
                onFeedTopicClickListener?.onClick(it, topic, groupPosition)
            }
            // The arrow flips 180 degrees while the group is expanded, and the rotation is reset
            // because each call inflates a fresh view.
            if (isExpanded) {
                view.findViewById<ImageView>(R.id.iv_expand).rotation = 180f
            } else {
                view.findViewById<ImageView>(R.id.iv_expand).rotation = 0f
            }
        }
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_filter_feed_topic, parent, false)
        val topic = feedTopicList[groupPosition].subTopicList!![childPosition]
        // Child rows show the spacer and hide the expand arrow, which sets them apart from group
        // rows in the shared layout.
        view.findViewById<View>(R.id.sub_topic_space).visible()
        view.findViewById<ImageView>(R.id.iv_expand).gone()
        view.findViewById<RobotoLightTextView>(R.id.tv_feed_topic_name).text = topic.name
        if (selectedIds.contains(topic.id)) {
            view.findViewById<ImageView>(R.id.iv_selected).setImageResource(R.drawable.check)
            AppUtils.changeImageViewTintColor(view.context, view.findViewById<ImageView>(R.id.iv_selected))
        } else {
            view.findViewById<ImageView>(R.id.iv_selected).setImageResource(R.drawable.uncheck)
            AppUtils.changeImageViewTintColor(view.context, view.findViewById<ImageView>(R.id.iv_selected),Color.BLACK)
        }

        return view
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Returns true for a null or empty subtopic list, because no subtopic fails the check.
     */
    fun isAllSubTopicSelected(feedTopic: FeedTopic) : Boolean{
        feedTopic.subTopicList?.forEach {
            if (!selectedIds.contains(it.id)){
                return false
            }
        }
        return true
    }

    /**
     * Returns false for a null or empty subtopic list.
     */
    fun isAnySubTopicSelected(feedTopic: FeedTopic): Boolean {
        feedTopic.subTopicList?.forEach {
            if (selectedIds.contains(it.id)) {
                return true
            }
        }
        return false
    }

    /**
     * Only changes selectedIds; the caller must refresh the list, for example with
     * notifyDataSetChanged, before the markers update.
     */
    fun selectAllFeedSubTopic(feedTopic: FeedTopic) {
        feedTopic.subTopicList?.forEach {
            selectedIds.add(it.id)
        }
    }

    /**
     * Removes only the subtopic ids; the topic's own id stays in the set if it was there.
     */
    fun unSelectAllFeedSubTopic(feedTopic: FeedTopic){
        feedTopic.subTopicList?.forEach {
            selectedIds.remove(it.id)
        }
    }

}
