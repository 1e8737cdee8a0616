// Stand-in for what the Kotlin Android Extensions plugin generated for
// `import kotlinx.android.synthetic.main.widget_session_schedule.view.*`: the views of
// res/layout/widget_session_schedule.xml that SessionScheduleWidget uses, looked up under a View.
@file:Suppress("PackageDirectoryMismatch")

package kotlinx.android.synthetic.main.widget_session_schedule.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView

/**
 * Each getter searches the receiver and its descendants anew on every read, with nothing cached,
 * so code that touches a view several times may keep it in a local; being inline, the lookup is
 * written into each call site.
 */
inline val View.tv_schedule_title: RobotoMediumTextView get() = findViewById<RobotoMediumTextView>(R.id.tv_schedule_title)
inline val View.tv_schedule_time: RobotoRegularTextView get() = findViewById<RobotoRegularTextView>(R.id.tv_schedule_time)
inline val View.tv_session_ended: RobotoRegularTextView get() = findViewById<RobotoRegularTextView>(R.id.tv_session_ended)
inline val View.tv_view_schedule: RobotoRegularTextView get() = findViewById<RobotoRegularTextView>(R.id.tv_view_schedule)
/**
 * The receiver must be the inflated widget or one of its ancestors: with no view of this id
 * beneath it, findViewById returns null, and the non-null type turns that into an exception at the
 * read.
 */
inline val View.rv_presenter_name: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_presenter_name)
inline val View.iv_add_session: ImageView get() = findViewById<ImageView>(R.id.iv_add_session)
inline val View.rl_schedule_profile: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rl_schedule_profile)
inline val View.fl_locked: FrameLayout get() = findViewById<FrameLayout>(R.id.fl_locked)
/**
 * A view found under this id that is not a ProgressBar fails the cast at the read.
 */
inline val View.progressbar: ProgressBar get() = findViewById<ProgressBar>(R.id.progressbar)
