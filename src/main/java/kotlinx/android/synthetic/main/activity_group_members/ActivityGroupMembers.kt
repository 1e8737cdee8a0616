/* The views of layout activity_group_members that GroupMembersActivity uses, as the removed
 * Kotlin Android Extensions plugin provided them (findViewById on the activity). */
package kotlinx.android.synthetic.main.activity_group_members

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.custom.LoaderView

val Activity.loaderview: LoaderView get() = findViewById<LoaderView>(R.id.loaderview)
val Activity.iv_back: ImageView get() = findViewById<ImageView>(R.id.iv_back)
val Activity.toolbar_members: Toolbar get() = findViewById<Toolbar>(R.id.toolbar_members)
val Activity.tv_title: TextView get() = findViewById<TextView>(R.id.tv_title)
val Activity.rv_group_members: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_group_members)
