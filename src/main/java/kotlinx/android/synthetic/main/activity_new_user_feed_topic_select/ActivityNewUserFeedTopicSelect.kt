/* The views of layout activity_new_user_feed_topic_select that its Kotlin activity uses, as the
 * removed Kotlin Android Extensions plugin provided them (findViewById on the activity). */
package kotlinx.android.synthetic.main.activity_new_user_feed_topic_select

import android.app.Activity
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.custom.LoaderView

val Activity.list_feed_topic: ExpandableListView get() = findViewById<ExpandableListView>(R.id.list_feed_topic)
val Activity.tv_skip: TextView get() = findViewById<TextView>(R.id.tv_skip)
val Activity.ll_next: View get() = findViewById<View>(R.id.ll_next)
val Activity.loaderview: LoaderView get() = findViewById<LoaderView>(R.id.loaderview)
