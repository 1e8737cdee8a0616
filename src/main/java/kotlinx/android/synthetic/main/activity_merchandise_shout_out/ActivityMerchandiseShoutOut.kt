/* The views of layout activity_merchandise_shout_out that its Kotlin activity uses, as the removed
 * Kotlin Android Extensions plugin provided them (findViewById on the activity). */
package kotlinx.android.synthetic.main.activity_merchandise_shout_out

import android.app.Activity
import android.widget.ImageView
import com.obvomex.ObvoMex.R

val Activity.iv_back: ImageView get() = findViewById<ImageView>(R.id.iv_back)
