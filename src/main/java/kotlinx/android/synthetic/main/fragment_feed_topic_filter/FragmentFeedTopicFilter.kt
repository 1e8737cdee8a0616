/* The views of layout fragment_feed_topic_filter that its Kotlin fragment uses, as the removed
 * Kotlin Android Extensions plugin provided them (findViewById on the fragment's view). */
package kotlinx.android.synthetic.main.fragment_feed_topic_filter

import android.widget.ExpandableListView
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.custom.LoaderView

val Fragment.fab_settings: FloatingActionButton get() = requireView().findViewById<FloatingActionButton>(R.id.fab_settings)
val Fragment.list_feed_topic: ExpandableListView get() = requireView().findViewById<ExpandableListView>(R.id.list_feed_topic)
val Fragment.loaderview: LoaderView get() = requireView().findViewById<LoaderView>(R.id.loaderview)
