package com.obvomex.ObvoMex.utils

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/** Observes liveData for the owner's lifecycle, handing each value to onChanged. */
fun <T> observe(owner: LifecycleOwner, liveData: LiveData<T>, onChanged: (T) -> Unit) {
    liveData.observe(owner) { value -> onChanged(value) }
}

/** Observes liveData for this owner's lifecycle, handing each value to onChanged. */
@JvmName("observeOn")
fun <T> LifecycleOwner.observe(liveData: LiveData<T>, onChanged: (T) -> Unit) {
    liveData.observe(this) { value -> onChanged(value) }
}
