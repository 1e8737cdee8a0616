/*
 * Backs an expandable list in which each group is a feed topic and each child is one of its
 * sub-topics, with every pick kept as an id in the shared selectedIds set. Group and child rows
 * are inflated fresh on each call and styled entirely from the topic data and that set. Tapping a
 * child row goes through onSubTopicClicked, which edits selectedIds and then calls
 * notifyDataSetChanged so every visible row is redrawn from the new set. A sub-topic whose id
 * equals its parent topic's id acts as an "all" row that selects or clears every sibling at once.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.FeedTopic
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedSubTopic
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.gone
import com.obvomex.ObvoMex.utils.visible

class FeedTopicSelectExpandableAdapter(val context: Context) : BaseExpandableListAdapter() {
    private val feedTopicList = ArrayList<FeedTopic>()
    /**
     * Holds topic ids and sub-topic ids in one set, so the "all" row and its parent topic share a
     * single entry; it is public, and group rows for topics without sub-topics only read it here.
     */
    val selectedIds = HashSet<Int>()

    /**
     * Appends to the existing list rather than replacing it, then triggers a full redraw.
     */
    fun addFeedTopics(feedTopics: ArrayList<FeedTopic>) {
        feedTopicList.addAll(feedTopics)
        notifyDataSetChanged()
    }

    override fun getGroupCount() = feedTopicList.size

    /**
     * The count includes the "all" row, since it sits in subTopicList like any other sub-topic.
     */
    override fun getChildrenCount(groupPosition: Int) = feedTopicList[groupPosition].subTopicList.size

    override fun getGroup(groupPosition: Int) = feedTopicList[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): Any =
        feedTopicList[groupPosition].subTopicList[childPosition]

    override fun getGroupId(groupPosition: Int) = feedTopicList[groupPosition].id.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int) =
        (feedTopicList[groupPosition].subTopicList[childPosition] as FeedSubTopic).id.toLong()

    override fun hasStableIds() = true

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {

        // convertView is not reused, so each call starts from the layout defaults and every state
        // below is applied to a new view.
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_feed_topic_select_header, parent, false)

        val feedTopic = getGroup(groupPosition)
        view.findViewById<RobotoMediumTextView>(R.id.tv_feed_topic_name).text = feedTopic.name
        Glide.with(view.context).load(feedTopic.logoImage).diskCacheStrategy(DiskCacheStrategy.RESULT)
            .placeholder(R.drawable.thumb).error(R.drawable.thumb)
            .into(view.findViewById(R.id.iv_feed_topic))

        // The default card color is set first so that the expanded branch further down can
        // override it.
        setCardBackgroundColor(view.findViewById(R.id.feed_topic_card), R.color.c_f6f6f6)

        // A nonzero unlockType marks the topic as locked, so only the tinted lock icon is shown
        // and neither expanding nor checking is offered.
        if (feedTopic.unlockType != 0) {
            view.findViewById<ImageView>(R.id.iv_expand).gone()
            view.findViewById<ImageView>(R.id.iv_feed_topic_selected).gone()

            view.findViewById<ImageView>(R.id.iv_locked).visible()
            view.findViewById<ImageView>(R.id.iv_locked).background =
                AppUtils.changeDrawableStrokColor(view.context, ContextCompat.getDrawable(view.context, R.drawable.circular_border))
            AppUtils.changeImageViewTintColor(view.context, view.findViewById<ImageView>(R.id.iv_locked))

        } else {
            view.findViewById<ImageView>(R.id.iv_locked).gone()

            // A topic with no sub-topics is checked as a whole, using its own id in selectedIds.
            if (feedTopic.subTopicList.isNullOrEmpty()) {
                view.findViewById<ImageView>(R.id.iv_expand).gone()
                view.findViewById<ImageView>(R.id.iv_feed_topic_selected).visible()
                if (selectedIds.contains(feedTopic.id)) {
                    view.findViewById<ImageView>(R.id.iv_feed_topic_selected).setImageResource(R.drawable.check)
                    AppUtils.changeImageViewTintColor(view.context, view.findViewById<ImageView>(R.id.iv_feed_topic_selected))
                } else {
                    view.findViewById<ImageView>(R.id.iv_feed_topic_selected).setImageResource(R.drawable.uncheck)
                    AppUtils.changeImageViewTintColor(view.context, view.findViewById<ImageView>(R.id.iv_feed_topic_selected), Color.BLACK)
                }
            } else {
                view.findViewById<ImageView>(R.id.iv_expand).visible()
                view.findViewById<ImageView>(R.id.iv_feed_topic_selected).gone()

                // The arrow sits at 0 degrees when expanded and 180 when collapsed, and the card
                // color only changes in the expanded state.
                if (isExpanded) {
                    setCardBackgroundColor(view.findViewById(R.id.feed_topic_card), R.color.c_ede9e0)
                    view.findViewById<ImageView>(R.id.iv_expand).rotation = 0f
                } else {
                    view.findViewById<ImageView>(R.id.iv_expand).rotation = 180f
                }
            }
        }
        return view
    }

    private fun setCardBackgroundColor(cardView: CardView, color: Int) {
        cardView.setCardBackgroundColor(ContextCompat.getColor(context, color))
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_feed_subtopic_select, parent, false)

        val feedTopic = getGroup(groupPosition)
        val feedSubTopic = getChild(groupPosition, childPosition) as FeedSubTopic
        view.findViewById<RobotoMediumTextView>(R.id.tv_feed_sub_topic_name).text = feedSubTopic.name

        // The "all" row, whose id matches its parent topic, shows no image.
        if (feedSubTopic.id == feedTopic.id) {
            view.findViewById<ImageView>(R.id.iv_feed_sub_topic).gone()
        } else {
            Glide.with(view.context).load(feedSubTopic.logoImage).diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.drawable.thumb).error(R.drawable.thumb)
                .into(view.findViewById(R.id.iv_feed_sub_topic))
        }

        when {
            (feedSubTopic.id == feedTopic.id && isAnySubTopicSelected(feedTopic)) -> {
                // This branch draws the partial-selection mark on the "all" row and takes priority
                // over the plain check for that row.
                AppUtils.changeImageViewTintColor(view.context, view.findViewById<ImageView>(R.id.iv_selected))
                view.findViewById<ImageView>(R.id.iv_selected).setImageResource(R.drawable.dash_circle)
            }

            selectedIds.contains(feedSubTopic.id) -> {
                AppUtils.changeImageViewTintColor(view.context, view.findViewById<ImageView>(R.id.iv_selected))
                view.findViewById<ImageView>(R.id.iv_selected).setImageResource(R.drawable.check)
            }
            else -> {
                view.findViewById<ImageView>(R.id.iv_selected).setImageResource(R.drawable.uncheck)
                AppUtils.changeImageViewTintColor(view.context, view.findViewById<ImageView>(R.id.iv_selected), Color.BLACK)
            }
        }

        view.findViewById<LinearLayoutCompat>(R.id.ll_subtopic_root).setOnClickListener {
            // The listener captures this row's topic and sub-topic, so clicks act on the data that
            // was bound when the view was created.
            onSubTopicClicked(feedSubTopic, feedTopic)
        }
        return view
    }

    /**
     * For the "all" row, the parent id decides the action: if it is present, all sub-topics are
     * cleared, otherwise all are selected.
     */
    fun onSubTopicClicked(subTopic: FeedSubTopic, topic: FeedTopic) {
        if (subTopic.id == topic.id) {
            if (selectedIds.contains(subTopic.id))
                unSelectAllFeedSubTopic(topic)
            else
                selectAllFeedSubTopic(topic)
        } else {
            if (selectedIds.contains(subTopic.id)) {
                selectedIds.remove(subTopic.id)
                // Dropping any single sub-topic also drops the parent id, so the "all" row no
                // longer reads as fully checked.
                selectedIds.remove(topic.id)
            } else {
                selectedIds.add(subTopic.id)

                // Example: for topic 5 with sub-topics 5, 6 and 7 and {6} selected, tapping 7
                // gives {6,7}; every non-"all" sub-topic is now in the set, so 5 is added, giving
                // {5,6,7}.
                if (isAllSubTopicSelected(topic))
                    selectedIds.add(topic.id)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Skips the "all" row itself, so a list holding only that row counts as fully selected.
     */
    private fun isAllSubTopicSelected(topic: FeedTopic): Boolean {
        topic.subTopicList.forEach {
            if (it.id != topic.id && !selectedIds.contains(it.id))
                return false
        }
        return true
    }

    /**
     * Because the "all" row is in the list, this also adds the parent topic id.
     */
    private fun selectAllFeedSubTopic(topic: FeedTopic) {
        topic.subTopicList.forEach {
            selectedIds.add(it.id)
        }
    }

    /**
     * Likewise removes the parent topic id, since it sits in the list as the "all" row.
     */
    private fun unSelectAllFeedSubTopic(topic: FeedTopic) {
        topic.subTopicList.forEach {
            selectedIds.remove(it.id)
        }
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true


    /**
     * Only the first selected entry, in list order, decides the result. Example: with list [5,6,7]
     * under topic 5, {6} gives true (partial), while {5,6,7} stops at 5 and gives false, so the
     * row falls through to the plain check.
     */
    fun isAnySubTopicSelected(feedTopic: FeedTopic): Boolean {
        feedTopic.subTopicList.forEach {
            if (selectedIds.contains(it.id)) {
                return it.id != feedTopic.id
            }
        }
        return false
    }
}
