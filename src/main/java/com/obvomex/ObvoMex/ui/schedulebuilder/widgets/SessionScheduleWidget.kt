/*
 * Renders one session row in the schedule builder. setData binds a ScheduleItemModel and the
 * builder id, then fills in the title, the time line, the first presenter's avatar and the
 * presenter list. updateAddButtonVisibility then picks between a progress bar, the add/remove icon
 * and the ended label. A tap on the add icon passes an access check and then calls addSchedule or
 * removeSchedule, which set schedule.isShowProgress around a background REST call and send a local
 * broadcast on success. Every click handler reads the shared schedule field, so setData must run
 * before any tap is handled. The nested PresenterAdapter lists presenter names and routes name
 * taps back to onClick, which opens the presenter detail screen.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.widgets

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.data.BaseRecyclerViewAdapter
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ui.ApplicationPager
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.activity.PresenterListActivity
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.PresenterDetailActivity
import com.obvomex.ObvoMex.ui.schedulebuilder.models.PresenterModel
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel
import com.obvomex.ObvoMex.ui.widget.CircularImageView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.ContentAccessUtil
import com.obvomex.ObvoMex.utils.ConversionHelper
import com.obvomex.ObvoMex.utils.DateUtils
import com.obvomex.ObvoMex.utils.DialogUtils
import com.obvomex.ObvoMex.utils.gone
import com.obvomex.ObvoMex.utils.visible
import java.io.Serializable
import java.util.Date
import kotlinx.android.synthetic.main.widget_session_schedule.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Custom widget for displaying individual session item on schedule builder
 */
class SessionScheduleWidget : FrameLayout, OnSubItemClickListener<PresenterModel> {

    /**
     * Lists the schedule's presenters in rv_presenter_name; each constructor creates it, and each
     * setData call empties and refills it.
     */
    private val adapter: PresenterAdapter
    /**
     * Id of the schedule builder this session belongs to; it is sent with add and remove requests
     * and is used to fetch the schedule event.
     */
    internal var scheduleBuilderId: Int = 0
    /**
     * Bound by setData and read by every click handler; being lateinit, reading it before setData
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var schedule: ScheduleItemModel
    /**
     * Computed once in setData by comparing the end time with the current clock, so it does not
     * change while the row stays bound.
     */
    private var isSessionEnded: Boolean = false

    /**
     * Applies colors from the client's schedule builder theme, setting each color only when its
     * string is non-empty so the layout's colors stay otherwise; Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    private fun setTheme() {
        val theme = AppSession.getInstance().obvoMexClient.scheduleBuilderTheme

        if (theme != null) {
            if (theme.headerColor.isNotEmpty()) {
                tv_schedule_title.setTextColor(Color.parseColor(theme.headerColor))
                tv_session_ended.setTextColor(Color.parseColor(theme.headerColor))
            }

            if (theme.textColor.isNotEmpty()) {
                tv_schedule_time.setTextColor(Color.parseColor(theme.textColor))
            }

            if (theme.selectionColor.isNotEmpty()) {
                tv_view_schedule.setTextColor(Color.parseColor(theme.selectionColor))
            }
        }
    }

    constructor(context: Context) : super(context) {
        // Inflates with attachToRoot true, so the synthetic view references used below resolve to
        // children of this widget.
        LayoutInflater.from(context).inflate(R.layout.widget_session_schedule, this, true)

        adapter = PresenterAdapter(context)
        // Taps on presenter names come back to this widget's onClick.
        adapter.setOnSubItemClickListener(this)
        rv_presenter_name.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        rv_presenter_name.adapter = adapter

        // Toggles membership: an added session goes through removal confirmation, otherwise it is
        // added directly; ContentAccessUtil first decides whether the user may act on this
        // schedule at all.
        iv_add_session.setOnClickListener {

            if (!ContentAccessUtil.userHasAccess(context as BaseActivity, schedule)) {
                return@setOnClickListener
            }

            if (schedule.isScheduleAdded)
                removeSchedule()
            else
                addSchedule()
        }

        // Opens the full presenter list for the session, behind the same access check.
        rl_schedule_profile.setOnClickListener {

            if (!ContentAccessUtil.userHasAccess(context as BaseActivity, schedule)) {
                return@setOnClickListener
            }

            openPresenterListScreen()
        }

        tv_view_schedule.setOnClickListener {
            openViewSchedule()
        }

        // The theme runs after inflation because it colors the inflated text views.
        setTheme()
    }

    /**
     * Performs the same setup as the one-argument constructor; this is the form used when the
     * widget is inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_session_schedule, this, true)

        adapter = PresenterAdapter(context)
        adapter.setOnSubItemClickListener(this)
        rv_presenter_name.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        rv_presenter_name.adapter = adapter

        iv_add_session.setOnClickListener {

            if (!ContentAccessUtil.userHasAccess(context as BaseActivity, schedule)) {
                return@setOnClickListener
            }

            if (schedule.isScheduleAdded)
                removeSchedule()
            else
                addSchedule()
        }

        rl_schedule_profile.setOnClickListener {

            if (!ContentAccessUtil.userHasAccess(context as BaseActivity, schedule)) {
                return@setOnClickListener
            }

            openPresenterListScreen()
        }

        tv_view_schedule.setOnClickListener {
            openViewSchedule()
        }


        setTheme()
    }

    /**
     * Performs the same setup again, for inflation with a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.widget_session_schedule, this, true)

        adapter = PresenterAdapter(context)
        adapter.setOnSubItemClickListener(this)
        rv_presenter_name.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        rv_presenter_name.adapter = adapter

        iv_add_session.setOnClickListener {

            if (!ContentAccessUtil.userHasAccess(context as BaseActivity, schedule)) {
                return@setOnClickListener
            }

            if (schedule.isScheduleAdded)
                removeSchedule()
            else
                addSchedule()
        }

        rl_schedule_profile.setOnClickListener {

            if (!ContentAccessUtil.userHasAccess(context as BaseActivity, schedule)) {
                return@setOnClickListener
            }

            openPresenterListScreen()
        }

        tv_view_schedule.setOnClickListener {
            openViewSchedule()
        }

        setTheme()
    }

    /**
     * The coroutine runs on the main thread so it can update views, and only the network call
     * moves to Dispatchers.IO; progress is stored on the model, so rebinding the same model
     * through setData still shows the spinner.
     */
    internal fun addSchedule() {

        GlobalScope.launch(Dispatchers.Main) {

            schedule.isShowProgress = true
            updateAddButtonVisibility()

            val response = withContext(Dispatchers.IO) {
                RestContext.addUserSchedule(scheduleBuilderId, schedule.id!!)
            }

            // On failure isScheduleAdded keeps its value, the icon returns to the add state, and
            // no message is shown.
            if (response.isSuccess) {
                schedule.isScheduleAdded = true

                // Sent only on success, carrying the session id in the itemID extra, so listeners
                // for the schedule_added action can update their own state.
                val intent = Intent("schedule_added")
                intent.putExtra("itemID", schedule.id!!)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }

            // Cleared after both success and failure, so the row leaves the loading state either
            // way.
            schedule.isShowProgress = false
            updateAddButtonVisibility()
        }
    }

    /**
     * Asks for confirmation first; only the positive button starts the removal request, and the
     * dialog is dismissed whichever button was pressed.
     */
    internal fun removeSchedule() {

        DialogUtils.showScheduleRemoveConfirmation(context, DialogInterface.OnClickListener { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {

                GlobalScope.launch(Dispatchers.Main) {

                    schedule.isShowProgress = true
                    updateAddButtonVisibility()

                    val response = withContext(Dispatchers.IO) {
                        RestContext.removeUserSchedule(scheduleBuilderId, schedule.id!!)
                    }

                    // Mirrors addSchedule: only a successful response clears the flag and sends
                    // schedule_removed with the same itemID extra.
                    if (response.isSuccess) {
                        schedule.isScheduleAdded = false

                        val intent = Intent("schedule_removed")
                        intent.putExtra("itemID", schedule.id!!)
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                    }

                    schedule.isShowProgress = false
                    updateAddButtonVisibility()
                }
            }
            dialog.dismiss()
        })
    }

    /**
     * Passes the title, description and presenter list to PresenterListActivity; the cast to
     * Serializable throws ClassCastException if the presenters collection does not implement it.
     */
    internal fun openPresenterListScreen() {
        val context = context
        val intent = Intent(context, PresenterListActivity::class.java)
        intent.putExtra("schedule_title", schedule.title)
        intent.putExtra("schedule_description", schedule.description)
        intent.putExtra("schedule_presenters_list", schedule.presenters as Serializable)
        context.startActivity(intent)
    }

    /**
     * Fetches the schedule event for this builder off the main thread while a progress dialog is
     * shown, then opens its detail screen only when a non-null item comes back.
     */
    internal fun openViewSchedule() {

        GlobalScope.launch(Dispatchers.Main) {

            (context as BaseActivity).showProgressDialog(R.string.dialog_msg_wait)

            val item = withContext(Dispatchers.IO) {
                RestContext.getScheduleEvent(scheduleBuilderId.toString())
            }

            (context as BaseActivity).dismissProgressDialog()

            if (item != null)
                ApplicationPager.openScheduleDetailActivity(context, item, true)
        }
    }

    fun setData(schedule: ScheduleItemModel, scheduleBuilderId: Int) {

        this.schedule = schedule
        // A session counts as ended once its end time is before now; for example, an end time one
        // minute ago gives true, which hides the view link and swaps the add icon for the ended
        // label.
        this.isSessionEnded = schedule.endTimeDate.before(Date())
        this.scheduleBuilderId = scheduleBuilderId

        tv_schedule_title.text = schedule.title
        // Joins the date, the start and end times formatted with DateUtils.TIME_FORMAT, and the
        // time zone, using spaces except for a hyphen between the two times.
        tv_schedule_time.text = schedule.date + " " + DateUtils.TIME_FORMAT.format(schedule.startTimeDate) + "-" + DateUtils.TIME_FORMAT.format(schedule.endTimeDate) + " " + schedule.timeZone

        // Only the first presenter's picture is shown, with stub_avatar used both while loading
        // and on a load error; with a null or empty list, Glide is not called for this image view.
        if (schedule.presenters != null && !schedule.presenters.isEmpty()) {
            Glide.with(context)
                .load(schedule.presenters[0].profilePicture)
                .placeholder(R.drawable.stub_avatar)
                .error(R.drawable.stub_avatar)
                .into(findViewById<View>(R.id.iv_session_image) as CircularImageView)
        }

        // Clearing first keeps presenters from an earlier binding out of the list.
        adapter.clearData()
        adapter.addAll(schedule.presenters)

        // Check whether or not the item is locked
        if (schedule.isLockedByDigitalPurchase && !schedule.isPurchased) {
            // The lock overlay appears only for items locked by a digital purchase that the user
            // has not bought.
            fl_locked.visible()
        } else {
            fl_locked.gone()
        }

        // The link to the schedule detail appears only for added sessions that have not ended.
        if (schedule.isScheduleAdded && !isSessionEnded) {
            tv_view_schedule.visible()
        } else {
            tv_view_schedule.gone()
        }

        updateAddButtonVisibility()
    }

    /**
     * Chooses one of three exclusive states: loading shows only the progress bar; ended shows only
     * the label, using scheduleEndedText when present or else txt_session_ended; otherwise it
     * shows the add icon, drawn as added or not according to isScheduleAdded.
     */
    internal fun updateAddButtonVisibility() {

        if (schedule.isShowProgress) {
            progressbar.visible()
            iv_add_session.gone()
            tv_session_ended.gone()
        } else {

            if (isSessionEnded) {
                progressbar.gone()
                iv_add_session.gone()
                tv_session_ended.visible()
                tv_session_ended.text = if (schedule.scheduleEndedText.isNullOrEmpty()) context.getString(R.string.txt_session_ended) else schedule.scheduleEndedText
            } else {
                progressbar.gone()
                iv_add_session.visible()
                tv_session_ended.gone()

                iv_add_session.setImageResource(if (schedule.isScheduleAdded) R.drawable.ic_schedule_added else R.drawable.ic_schedule_add)
            }
        }
    }

    /**
     * Only taps on the presenter title view open the presenter screen; other view ids are ignored.
     */
    override fun onClick(v: View, item: PresenterModel, position: Int) {
        if (v.id == com.obvomex.GoodIsTheNewCool.R.id.tv_presenter_title) {
            openPresenterScreen(item)
        }
    }

    /**
     * Captures the window's decor view as a bitmap and scales it to one twenty-fifth of the screen
     * in each dimension, so 1080 by 1920 pixels becomes 43 by 76 after integer division. It frees
     * the full capture, then passes the small copy to PresenterDetailActivity with the presenter
     * as JSON.
     */
    private fun openPresenterScreen(presenterModel: PresenterModel) {
        val activity = context as Activity
        val bitmap = AppUtils.getBitmapFromView(activity.window.decorView)
        val screenShotBitmap = Bitmap.createScaledBitmap(bitmap, resources.displayMetrics.widthPixels / 25, resources.displayMetrics.heightPixels / 25, true)
        bitmap.recycle()

        val context = context
        val intent = Intent(context, PresenterDetailActivity::class.java)
        intent.putExtra("presenter", ConversionHelper.objectToJson(presenterModel))
        intent.putExtra("view", screenShotBitmap as Parcelable)
        context.startActivity(intent)
    }

    /**
     * Binds presenter names into item_session_presenter rows, using the item storage and sub-item
     * click routing inherited from BaseRecyclerViewAdapter.
     */
    class PresenterAdapter(context: Context) : BaseRecyclerViewAdapter<PresenterModel, PresenterAdapter.PresenterViewHolder>(context) {

        /**
         * Colors the presenter title with the theme's text color once, when the holder is created,
         * rather than on every bind.
         */
        class PresenterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {

                val theme = AppSession.getInstance().obvoMexClient.scheduleBuilderTheme

                if (theme != null) {
                    if (theme.textColor.isNotEmpty()) {
                        itemView.findViewById<RobotoRegularTextView>(R.id.tv_presenter_title).setTextColor(Color.parseColor(theme.textColor))
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresenterViewHolder {
            val v = LayoutInflater.from(context).inflate(R.layout.item_session_presenter, parent, false)
            return PresenterViewHolder(v)
        }

        override fun onBindViewHolder(holder: PresenterViewHolder, position: Int) {
            // When getItem returns null, the row keeps whatever text and listener it had before.
            val dataModel = getItem(position)

            if (dataModel != null) {

                holder.itemView.findViewById<RobotoRegularTextView>(R.id.tv_presenter_title).text = dataModel.name
                // Forwards the tapped view, the model and the bound position to the listener set
                // through setOnSubItemClickListener, which is SessionScheduleWidget.onClick here.
                holder.itemView.findViewById<RobotoRegularTextView>(R.id.tv_presenter_title).setOnClickListener { v -> redirectToSubItemClick(v, dataModel, position) }
            }
        }
    }
}
