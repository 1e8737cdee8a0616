/*
 * Shows a centred, full-width registration dialog that only its Continue button can close. Title
 * and message stored before showing are applied in onCreate. The colour and text setters look
 * views up in the inflated layout, so they need onCreate to have run first.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.utils.AppUtils

class EventRegistrationDialog(context: Context) : Dialog(context) {

  /**
   * Read only inside onCreate, so assign it and dialogMessage before show(); later changes need
   * setTitle or setMessage.
   */
  var dialogTitle:String? = null

  var dialogMessage:String? = null
  var onContinueClickListener: View.OnClickListener? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_event_registration)

    window?.setGravity(Gravity.CENTER)

    // Copies the current window attributes so only width and height change: full width, height
    // fitted to content.
    val lp = WindowManager.LayoutParams()
    lp.copyFrom(window?.attributes)
    lp.width = WindowManager.LayoutParams.MATCH_PARENT
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
    window?.attributes = lp

    // Back and outside taps cannot dismiss it, leaving Continue as the only exit.
    setCancelable(false)
    setCanceledOnTouchOutside(false)
    findViewById<RobotoRegularTextView>(R.id.tv_continue).setOnClickListener {
      // Dismisses before calling the listener, so the callback runs with the dialog already
      // closing.
      dismiss()
      onContinueClickListener?.onClick(it)
    }
    dialogTitle?.let {
      findViewById<RobotoBoldTextView>(R.id.tv_title).text = it
    }
    dialogMessage?.let {
      findViewById<RobotoRegularTextView>(R.id.tv_message).text = it
    }
    
  }

  fun setTitle(title: String) {
    findViewById<RobotoBoldTextView>(R.id.tv_title).text = title
  }

  fun setMessage(message: String) {
    findViewById<RobotoRegularTextView>(R.id.tv_message).text = message
  }

  fun setHeaderColor(headerColor: Int) {
    findViewById<FrameLayout>(R.id.fl_header).setBackgroundColor(headerColor)
  }

  fun setContinueBgColor(btnbackgound: Int) {

    val mContext = context
    // mutate() keeps the recolour from spreading to other users of the same drawable resource.
    val drawable = ContextCompat.getDrawable(mContext, R.drawable.shape_event_landing_button)
    val mDrawable: Drawable? =
        AppUtils.changeDrawableColor(drawable?.mutate(), btnbackgound)
    findViewById<RobotoRegularTextView>(R.id.tv_continue).background = mDrawable
  }

  fun setContinueButtonTextColor(btnTextColor: Int) {
    findViewById<RobotoRegularTextView>(R.id.tv_continue).setTextColor(btnTextColor)
  }
}
