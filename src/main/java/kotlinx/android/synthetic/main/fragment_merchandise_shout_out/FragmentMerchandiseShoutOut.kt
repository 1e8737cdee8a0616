/* The views of layout fragment_merchandise_shout_out that its Kotlin fragment uses, as the removed
 * Kotlin Android Extensions plugin provided them (findViewById on the fragment's view). */
package kotlinx.android.synthetic.main.fragment_merchandise_shout_out

import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obvomex.ObvoMex.R

val Fragment.tv_title: TextView get() = requireView().findViewById<TextView>(R.id.tv_title)
val Fragment.btnsave_continue: RelativeLayout get() = requireView().findViewById<RelativeLayout>(R.id.btnsave_continue)
val Fragment.ll_custom_fields_parent: LinearLayout get() = requireView().findViewById<LinearLayout>(R.id.ll_custom_fields_parent)
val Fragment.tvTime: TextView get() = requireView().findViewById<TextView>(R.id.tvTime)
val Fragment.llTimer: LinearLayout get() = requireView().findViewById<LinearLayout>(R.id.llTimer)
