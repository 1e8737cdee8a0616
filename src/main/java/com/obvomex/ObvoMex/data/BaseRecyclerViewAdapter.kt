package com.obvomex.ObvoMex.data

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener

/**
 * A RecyclerView adapter over a list of items, with a listener for clicks on parts of an item.
 */
abstract class BaseRecyclerViewAdapter<T, VH : RecyclerView.ViewHolder>(val context: Context) :
    RecyclerView.Adapter<VH>() {

    val allItems: ArrayList<T> = arrayListOf()
    private var onSubItemClickListener: OnSubItemClickListener<T>? = null

    open fun addAll(collection: List<T>) {
        allItems.addAll(collection)
        notifyDataSetChanged()
    }

    open fun clear() {
        allItems.clear()
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T? = allItems.getOrNull(position)

    override fun getItemCount(): Int = allItems.size

    fun setOnSubItemClickListener(listener: OnSubItemClickListener<T>?) {
        onSubItemClickListener = listener
    }

    /** Hands a click on a view of an item to the listener. */
    protected fun redirectToSubItemClick(view: View, item: T, position: Int) {
        onSubItemClickListener?.onClick(view, item, position)
    }

    // schedule
    /** Empties the list (the name the schedule widgets call). */
    fun clearData() = clear()
}
