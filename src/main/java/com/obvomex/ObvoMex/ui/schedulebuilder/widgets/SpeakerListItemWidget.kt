/*
 * Shows one speaker's name and avatar above a vertical list of that speaker's sessions, and lets
 * the user add or remove each session from a personal schedule. setData fills the header and
 * refills the nested SessionAdapter. Taps on a row, its add icon or its view-schedule link go
 * through the adapter's sub-item listener back to this widget's onClick. That method picks a
 * network action, an activity launch or a detail screen. Add and remove run on coroutines and keep
 * the row's state in the shared ScheduleItemModel: a progress flag during the request and an added
 * flag after success. Each success is announced with a local broadcast.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.widgets

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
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
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel
import com.obvomex.ObvoMex.ui.schedulebuilder.models.Speakers
import com.obvomex.ObvoMex.ui.widget.CircularImageView
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.ContentAccessUtil
import com.obvomex.ObvoMex.utils.DateUtils
import com.obvomex.ObvoMex.utils.DialogUtils
import com.obvomex.ObvoMex.utils.DividerItemDecorator
import com.obvomex.ObvoMex.utils.gone
import com.obvomex.ObvoMex.utils.visible

import java.io.Serializable
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SpeakerListItemWidget : FrameLayout, OnSubItemClickListener<ScheduleItemModel> {
    /**
     * Assigned only in setData; as a lateinit property it must be set before it is read.
     */
    private lateinit var speaker: Speakers
    /**
     * Stays 0 until setData runs; it is the schedule builder id sent with every add, remove and
     * fetch request below.
     */
    private var scheduleBuilderId: Int = 0
    /**
     * Created in every constructor before the layout is inflated, so it is never null once
     * construction finishes.
     */
    private val adapter: SessionAdapter

    /**
     * Each constructor inflates widget_speaker directly into this FrameLayout and then looks up
     * rv_session, so inflation must come first. It registers this widget as the adapter's sub-item
     * listener and applies the theme once, which adds exactly one divider decoration.
     */
    constructor(context: Context) : super(context) {
        adapter = SessionAdapter(context)
        LayoutInflater.from(getContext()).inflate(R.layout.widget_speaker, this, true)
        val rvSession: RecyclerView = findViewById(R.id.rv_session)
        rvSession.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        (findViewById<View>(R.id.rv_session) as RecyclerView).adapter = adapter
        adapter.setOnSubItemClickListener(this)
        setTheme()
    }

    /**
     * Used when the widget is inflated from XML; the setup is the same as the one-argument
     * constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        adapter = SessionAdapter(context)
        LayoutInflater.from(getContext()).inflate(R.layout.widget_speaker, this, true)
        val rvSession: RecyclerView = findViewById(R.id.rv_session)
        rvSession.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        (findViewById<View>(R.id.rv_session) as RecyclerView).adapter = adapter
        adapter.setOnSubItemClickListener(this)
        setTheme()
    }

    /**
     * Same setup as the other constructors, for inflation with a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        adapter = SessionAdapter(context)
        LayoutInflater.from(getContext()).inflate(R.layout.widget_speaker, this, true)
        val rvSession: RecyclerView = findViewById(R.id.rv_session)
        rvSession.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        (findViewById<View>(R.id.rv_session) as RecyclerView).adapter = adapter
        adapter.setOnSubItemClickListener(this)
        setTheme()
    }

    /**
     * Does nothing when the client has no schedule builder theme. Color.parseColor throws for a
     * non-empty string it cannot parse, so a malformed theme color fails here during construction.
     */
    private fun setTheme() {
        val session = AppSession.getInstance()
        session.obvoMexClient.scheduleBuilderTheme?.let { theme ->
            if (theme.headerColor.isNotEmpty()) {
                findViewById<RobotoBoldTextView>(R.id.tv_profile).setTextColor(
                    Color.parseColor(
                        theme.headerColor
                    )
                )
            }
            if (theme.bgColor.isNotEmpty()) {
                findViewById<View>(R.id.seperator).setBackgroundColor(
                    Color.parseColor(
                        theme.bgColor
                    )
                )
            }
            // The divider takes the theme background color, for example the same value the
            // separator gets, and falls back to c_272727 when bgColor is empty.
            val divColor = if (theme.bgColor.isNotEmpty()) Color.parseColor(
                theme.bgColor
            ) else ContextCompat.getColor(context, R.color.c_272727)
            val divider = ContextCompat.getDrawable(context, R.drawable.divider_recycler_view)
            // A missing divider drawable is passed on as null rather than skipping the decoration.
            val drawable = if (divider != null) AppUtils.changeDrawableColor(
                divider,
                divColor
            ) else null
            findViewById<RecyclerView>(R.id.rv_session).addItemDecoration(
                DividerItemDecorator(
                    drawable
                )
            )
        }
    }

    /**
     * Can be called again on a reused widget: the adapter is cleared before the new speaker's
     * schedules are added, so rows from an earlier speaker do not remain.
     */
    fun setData(speaker: Speakers, scheduleBuilderId: Int) {
        this.speaker = speaker
        this.scheduleBuilderId = scheduleBuilderId
        val tvName: RobotoBoldTextView = findViewById<RobotoBoldTextView>(R.id.tv_profile)
        tvName.text = speaker.speakerName

        // The stub avatar is shown while the image loads and also when loading fails.
        Glide.with(context)
            .load(speaker.speakerImage)
            .placeholder(R.drawable.stub_avatar)
            .error(R.drawable.stub_avatar)
            .into(findViewById<CircularImageView>(R.id.iv_speaker_profile))

        adapter.clearData()
        adapter.addAll(speaker.schedules)
    }

    /**
     * Returns before any action when the user has no access to the item. The check casts context
     * to BaseActivity, so the widget must live in one. The add icon toggles between remove and add
     * according to the item's current isScheduleAdded flag.
     */
    override fun onClick(view: View, item: ScheduleItemModel, position: Int) {
        if(!ContentAccessUtil.userHasAccess(context as BaseActivity, item)) return
        if (view.id == com.obvomex.GoodIsTheNewCool.R.id.iv_add_session) {
            if (item.isScheduleAdded) {
                removeSchedule(item, position)
            } else {
                addSchedule(item, position)
            }
        } else if (view.id == com.obvomex.GoodIsTheNewCool.R.id.rl_root) {
            openPresenterListScreen(item)
        } else if (view.id == com.obvomex.GoodIsTheNewCool.R.id.tv_view_schedule) {
            openScheduleBuilder()
        }
    }

    /**
     * Shows a blocking progress dialog, fetches the schedule event on the IO dispatcher, then
     * dismisses the dialog on the main thread. A null result only closes the dialog and opens
     * nothing. For example, scheduleBuilderId 42 is sent as "42".
     */
    private fun openScheduleBuilder() {
        GlobalScope.launch(Dispatchers.Main) {
            (context as BaseActivity).showProgressDialog(R.string.dialog_msg_wait)
            val model = withContext(Dispatchers.IO) {
                RestContext.getScheduleEvent(scheduleBuilderId.toString())
            }
            (context as BaseActivity).dismissProgressDialog()
            model?.let {
                ApplicationPager.openScheduleDetailActivity(context, model, true)
            }
        }
    }

    /**
     * Nothing is sent until the user confirms. Only the positive button starts the request, but
     * the dialog is dismissed for every result.
     */
    private fun removeSchedule(model: ScheduleItemModel, position: Int) {
        DialogUtils.showScheduleRemoveConfirmation(context) { dialog, result ->
            when (result) {
                DialogInterface.BUTTON_POSITIVE -> {
                    GlobalScope.launch(Dispatchers.Main) {
                        // Setting the flag and notifying the row makes onBindViewHolder show the
                        // spinner and hide the add icon, so the row cannot be tapped again while
                        // the request runs.
                        model.isShowProgress = true
                        adapter.notifyItemChanged(position)
                        val response = withContext(Dispatchers.IO) {
                            RestContext.removeUserSchedule(
                                scheduleBuilderId,
                                model.id.toInt()
                            )
                        }
                        // On failure the added flag is left unchanged, so the row goes back to its
                        // previous state once the progress flag is cleared.
                        if (response.isSuccess) {
                            model.isScheduleAdded = false
                            // Other screens that listen for schedule_removed get the item id as an
                            // Int under itemID.
                            LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(Intent("schedule_removed").apply {
                                    putExtra("itemID", model.id.toInt())
                                })
                        }
                        // Cleared after both success and failure, and the row is rebound at the
                        // position captured when it was tapped.
                        model.isShowProgress = false
                        adapter.notifyItemChanged(position)
                    }
                }
            }
            dialog.dismiss()
        }
    }

    /**
     * Mirrors removeSchedule but needs no confirmation. It sets isScheduleAdded to true and
     * broadcasts schedule_added only when the response reports success.
     */
    private fun addSchedule(model: ScheduleItemModel, position: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            model.isShowProgress = true
            adapter.notifyItemChanged(position)
            val response = withContext(Dispatchers.IO) {
                RestContext.addUserSchedule(
                    scheduleBuilderId,
                    model.id.toInt()
                )
            }
            if (response.isSuccess) {
                model.isScheduleAdded = true
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("schedule_added").apply {
                        putExtra("itemID", model.id.toInt())
                    })
            }
            model.isShowProgress = false
            adapter.notifyItemChanged(position)
        }
    }

    /**
     * Passes the title, description and presenters as extras. The presenters collection is cast to
     * Serializable, so it must be a Serializable implementation or the cast throws.
     */
    private fun openPresenterListScreen(model: ScheduleItemModel) {
        context.startActivity(Intent(context, PresenterListActivity::class.java).apply {
            putExtra("schedule_title", model.title)
            putExtra("schedule_description", model.description)
            putExtra("schedule_presenters_list", model.presenters as Serializable)
        })
    }

    /**
     * Binds ScheduleItemModel rows. Every tappable view forwards to the listener set through
     * setOnSubItemClickListener, which here is the owning widget.
     */
    class SessionAdapter(context: Context) :
        BaseRecyclerViewAdapter<ScheduleItemModel, SessionAdapter.SessionViewHolder>(context) {

        /**
         * Taken once when the adapter is built, so "ended" is judged against that moment. A
         * session ending at 10:30 still shows the add icon when bound at 10:45 if the adapter was
         * created at 10:00.
         */
        private val currentDate = Date()

        /**
         * Called when RecyclerView needs a new [RecyclerView.ViewHolder] of the given type to represent
         * an item.
         *
         *
         * This new ViewHolder should be constructed with a new View that can represent the items
         * of the given type. You can either create a new View manually or inflate it from an XML
         * layout file.
         *
         *
         * The new ViewHolder will be used to display items of the adapter using
         * onBindViewHolder(ViewHolder, int, List). Since it will be re-used to display
         * different items in the data set, it is a good idea to cache references to sub views of
         * the View to avoid unnecessary [View.findViewById] calls.
         *
         * @param parent The ViewGroup into which the new View will be added after it is bound to
         * an adapter position.
         * @param viewType The view type of the new View.
         *
         * @return A new ViewHolder that holds a View of the given view type.
         * @see .getItemViewType
         * @see .onBindViewHolder
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            val view = LayoutInflater.from(context).inflate(
                R.layout.item_speaker_session,
                parent,
                false
            )
            // Theme colors are applied once per created view, not on each bind. Each color is used
            // only when it is present and non-empty; otherwise the layout's own color stays.
            val session = AppSession.getInstance()
            session.obvoMexClient.scheduleBuilderTheme?.let { theme ->
                theme.textColor?.let {
                    if(it.isNotEmpty()) {
                        view.findViewById<RobotoRegularTextView>(R.id.tv_session_name).setTextColor(
                            Color.parseColor(
                                theme.textColor
                            )
                        )
                        view.findViewById<RobotoRegularTextView>(R.id.tv_session_date_time).setTextColor(
                            Color.parseColor(
                                theme.textColor
                            )
                        )
                    }
                }
                theme.headerColor?.let {
                    if (it.isNotEmpty()) {
                        view.findViewById<RobotoRegularTextView>(R.id.tv_session_ended).setTextColor(
                            Color.parseColor(
                                theme.headerColor
                            )
                        )
                    }
                }
                theme.selectionColor?.let {
                    if (it.isNotEmpty()) {
                        view.findViewById<RobotoRegularTextView>(R.id.tv_view_schedule).setTextColor(
                            Color.parseColor(
                                theme.selectionColor
                            )
                        )
                    }
                }
            }
            return SessionViewHolder(
                view
            )
        }

        /**
         * Rows with no item at the position are left as they are. The date line joins date, start
         * time, a dash, end time and time zone; for example, a date, 10:00, 11:00 and a zone
         * become "date 10:00-11:00 zone" if TIME_FORMAT prints hours and minutes that way.
         */
        override fun onBindViewHolder(viewHolder: SessionViewHolder, position: Int) {
            getItem(position)?.let { item ->
                viewHolder.itemView.findViewById<RobotoRegularTextView>(R.id.tv_session_name).text =
                    item.title
                viewHolder.itemView.findViewById<RobotoRegularTextView>(R.id.tv_session_date_time).text =
                    item.date + " " + DateUtils.TIME_FORMAT.format(item.startTimeDate) +
                            "-" + DateUtils.TIME_FORMAT.format(item.endTimeDate) + " " +
                            item.timeZone
                // The three states are checked in order: progress, then ended, then open. An ended
                // session that is still in progress therefore shows the spinner. Every branch sets
                // every view's visibility so a recycled row keeps nothing from its previous item.
                if (item.isShowProgress) {
                    viewHolder.itemView.findViewById<ProgressBar>(R.id.progressbar)
                        .visible()
                    viewHolder.itemView.findViewById<ImageView>(R.id.iv_add_session)
                        .gone()
                    viewHolder.itemView.findViewById<RobotoRegularTextView>(R.id.tv_session_ended)
                        .gone()
                    viewHolder.itemView.findViewById<RobotoRegularTextView>(R.id.tv_view_schedule)
                        .gone()
                } else if (item.endTimeDate.before(currentDate)) {
                    viewHolder.itemView.findViewById<ProgressBar>(R.id.progressbar)
                        .gone()
                    viewHolder.itemView.findViewById<ImageView>(R.id.iv_add_session)
                        .gone()
                    viewHolder.itemView.findViewById<RobotoRegularTextView>(R.id.tv_session_ended)
                        .visible()
                    viewHolder.itemView.findViewById<RobotoRegularTextView>(R.id.tv_view_schedule)
                        .gone()
                    // The item's own ended text wins when it is non-empty; otherwise the string
                    // resource is shown.
                    viewHolder.itemView.findViewById<RobotoRegularTextView>(R.id.tv_session_ended).text =
                        if(!item.scheduleEndedText.isNullOrEmpty()) item.scheduleEndedText else context.getString(R.string.txt_session_ended)
                } else {
                    viewHolder.itemView.findViewById<ProgressBar>(R.id.progressbar)
                        .gone()
                    viewHolder.itemView.findViewById<ImageView>(R.id.iv_add_session)
                        .visible()
                    viewHolder.itemView.findViewById<RobotoRegularTextView>(R.id.tv_session_ended)
                        .gone()
                    // Only sessions already in the schedule show the view-schedule link, and the
                    // icon shows the added state.
                    if (item.isScheduleAdded) {
                        viewHolder.itemView.findViewById<RobotoRegularTextView>(R.id.tv_view_schedule)
                            .visible()
                        viewHolder.itemView.findViewById<ImageView>(R.id.iv_add_session)
                            .setImageResource(R.drawable.ic_schedule_added)
                    } else {
                        viewHolder.itemView.findViewById<RobotoRegularTextView>(R.id.tv_view_schedule)
                            .gone()
                        viewHolder.itemView.findViewById<ImageView>(R.id.iv_add_session)
                            .setImageResource(R.drawable.ic_schedule_add)
                    }
                }

                // The lock overlay is set apart from the three states. It shows only for items
                // locked by a digital purchase that has not been bought.
                if (item.isLockedByDigitalPurchase && !item.isPurchased) {
                    viewHolder.itemView.findViewById<FrameLayout>(R.id.fl_locked).visible()
                } else {
                    viewHolder.itemView.findViewById<FrameLayout>(R.id.fl_locked).gone()
                }

                // Listeners are set again on every bind so they capture the current item and
                // position; a recycled view would otherwise report its old item.
                viewHolder.itemView.findViewById<RobotoRegularTextView>(R.id.tv_view_schedule)
                    .setOnClickListener { view ->
                        redirectToSubItemClick(
                            view,
                            item,
                            position
                        )
                    }
                viewHolder.itemView.findViewById<ImageView>(R.id.iv_add_session)
                    .setOnClickListener { view ->
                        redirectToSubItemClick(
                            view,
                            item,
                            position
                        )
                    }
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.rl_root).setOnClickListener { view ->
                    redirectToSubItemClick(
                        view,
                        item,
                        position
                    )
                }
            }
        }

        /**
         * Holds only the item view; binding looks up child views with findViewById each time.
         */
        class SessionViewHolder(itemView: View) : RecyclerView.ViewHolder(
            itemView
        )
    }
}
