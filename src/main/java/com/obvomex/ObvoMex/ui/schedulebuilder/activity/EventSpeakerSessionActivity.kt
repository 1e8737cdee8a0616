/*
 * Shows one schedule builder's speakers or sessions in a single list, with tabs to switch between
 * them and a button to flip the sort order. onCreate reads the builder id from the launching
 * intent, starts a background fetch, wires up the tabs and sort button, and registers a local
 * broadcast receiver. The fetched SpeakerSessionResponse is kept as shared state; setData sorts it
 * in place and loads it into both adapters. Tab switches and sort changes reuse that stored
 * response instead of fetching again, and broadcasts about schedule additions or removals update
 * flags on the matching items in it.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.enums.OrderTypeEnum
import com.obvomex.ObvoMex.enums.ScheduleViewTypeEnum
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.schedulebuilder.adapter.SessionScheduleAdapter
import com.obvomex.ObvoMex.ui.schedulebuilder.adapter.SpeakersAdapter
import com.obvomex.ObvoMex.ui.schedulebuilder.models.SpeakerSessionResponse
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.FontManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EventSpeakerSessionActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key for the builder id; without it the screen shows an error toast and
         * finishes.
         */
        const val SCHEDULE_BUILDER_ID = "schedule_builder_id"
    }

    /**
     * Stays 0 until onCreate reads it from the intent; it is passed to both adapters and to the
     * fetch.
     */
    private var scheduleBuilderId: Int = 0
    /**
     * Set only by a successful fetch; setData and onScheduleStateChanged check isInitialized so
     * they skip the data before then.
     */
    private lateinit var speakerSessionResponse: SpeakerSessionResponse
    /**
     * Current sort direction, toggled by the sort button and applied locally by sortList.
     */
    private var orderType: OrderTypeEnum = OrderTypeEnum.ASCENDING
    /**
     * Which list the RecyclerView shows; it is also sent with the fetch and read by setData to
     * pick the adapter.
     */
    private var selectedTab: ScheduleViewTypeEnum = ScheduleViewTypeEnum.SPEAKER

    /**
     * Both adapters live for the whole activity and are swapped onto the same RecyclerView;
     * setData refills each one from the response.
     */
    private val speakersAdapter = SpeakersAdapter(this)
    private val scheduleAdapter = SessionScheduleAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_speaker_session)

        // The fetch starts before the RecyclerView and adapters are set up; its result arrives
        // later on the main thread through setData, which attaches the adapter itself.
        if (intent.hasExtra(SCHEDULE_BUILDER_ID)) {
            scheduleBuilderId = intent.getIntExtra(SCHEDULE_BUILDER_ID, 0)
            fetchData()
        } else {
            Toast.makeText(this, R.string.vr_something_went_wrong, Toast.LENGTH_SHORT).show()
            finish()
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        speakersAdapter.setScheduleBuilderId(scheduleBuilderId)
        scheduleAdapter.setScheduleBuilderId(scheduleBuilderId)

        // Marks the speakers tab active and attaches its adapter, matching the default
        // selectedTab.
        selectSpeakersTab()

        setListeners()

        // These action names must match the ones the receiver below switches on.
        val intentFilter = IntentFilter()
        intentFilter.addAction("schedule_added")
        intentFilter.addAction("schedule_removed")
        LocalBroadcastManager.getInstance(this).registerReceiver(scheduleBroadcast, intentFilter)


        setColorTheme()
    }

    /**
     * Colors are applied only when a theme exists and the string is non-empty; each value goes
     * through Color.parseColor, so it must be a color string that method accepts, such as
     * "#RRGGBB".
     */
    private fun setColorTheme() {
        val appSession = AppSession.getInstance()
        val theme = appSession.obvoMexClient.scheduleBuilderTheme
        theme?.let { sbTheme ->
            if (sbTheme.bgColor.isNotEmpty()) {
                val rlRoot = findViewById<RelativeLayout>(R.id.rl_root)
                rlRoot.setBackgroundColor(Color.parseColor(sbTheme.bgColor))
            }
            if (sbTheme.headerColor.isNotEmpty()) {
                val color = Color.parseColor(sbTheme.headerColor)
                findViewById<RobotoBoldTextView>(R.id.tv_schedule_title).setTextColor(color)
                findViewById<RobotoRegularTextView>(R.id.tv_list_of).setTextColor(color)

                val ivSortBy = findViewById<ImageView>(R.id.iv_sort_by)
                AppUtils.changeImageViewTintColor(this, ivSortBy, color)
            }
        }
    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<RobotoRegularTextView>(R.id.tv_speakers).setOnClickListener {
            selectSpeakersTab()
        }
        findViewById<RobotoRegularTextView>(R.id.tv_sessions).setOnClickListener {
            selectSessionsTab()
        }

        findViewById<ImageView>(R.id.iv_sort_by).setOnClickListener({
            changeListOrder()
        })
    }

    /**
     * Flips the direction and its icon, then redraws from the stored response. For example, with
     * ascending order, speakers Ana and Ben show as Ana, Ben; one tap sets DESCENDING, swaps in
     * the descending icon, and setData re-sorts them to Ben, Ana without a new request.
     */
    private fun changeListOrder() {
        if (orderType == OrderTypeEnum.ASCENDING) {
            findViewById<ImageView>(R.id.iv_sort_by).setImageResource(R.drawable.ic_sort_by_descending)

            orderType = OrderTypeEnum.DESCENDING
        } else {
            findViewById<ImageView>(R.id.iv_sort_by).setImageResource(R.drawable.ic_sort_by_ascending)

            orderType = OrderTypeEnum.ASCENDING
        }
        setData()
    }


    /**
     * Shows a progress dialog and runs the request on the IO dispatcher. It then dismisses the
     * dialog on the main thread before checking the result, so the dialog closes on both success
     * and failure.
     */
    fun fetchData() {
        showProgressDialog(R.string.dialog_progress_title)

        lifecycleScope.launch(Dispatchers.Main) {

            val apiResponse = withContext(Dispatchers.IO) {
                RestContext.getSpeakerSessionData(
                        scheduleBuilderId,
                        selectedTab,
                        orderType
                )
            }
            dismissProgressDialog()

            // A failed response is reported and leaves any earlier data in place.
            if (!apiResponse.isSuccess()) {
                showResponseError(apiResponse)
                return@launch
            }

            // Only a SpeakerSessionResponse is stored; any other successful response type is
            // ignored.
            when (apiResponse) {
                is SpeakerSessionResponse -> {
                    speakerSessionResponse = apiResponse
                    setData()
                }
            }
        }
    }

    /**
     * Rebuilds both lists from the stored response: sets the title, sorts in place, clears and
     * refills each adapter, then attaches the one for selectedTab. Returns at once when no
     * response has arrived yet.
     */
    fun setData() {
        if (!::speakerSessionResponse.isInitialized) return
        val tv_schedule_title = findViewById<RobotoBoldTextView>(R.id.tv_schedule_title)
        tv_schedule_title.text = speakerSessionResponse.title
        sortList()
        speakersAdapter.clearData()
        speakersAdapter.addAll(speakerSessionResponse.listOfSpeakers)

        scheduleAdapter.clearData()
        scheduleAdapter.addAll(speakerSessionResponse.schedules)

        if (selectedTab == ScheduleViewTypeEnum.SPEAKER) {
            findViewById<RecyclerView>(R.id.recycler_view).adapter = speakersAdapter
        } else {
            findViewById<RecyclerView>(R.id.recycler_view).adapter = scheduleAdapter

        }
    }

    /**
     * Sorts the response's own lists in place, speakers by speakerName and sessions by title, so
     * the stored order changes with each call; lists of zero or one item are left as they are.
     */
    private fun sortList() {
        if (orderType == OrderTypeEnum.ASCENDING) {
            if (speakerSessionResponse.listOfSpeakers.size > 1) {
                speakerSessionResponse.listOfSpeakers.sortBy { speakers ->
                    speakers.speakerName
                }
            }
            if (speakerSessionResponse.schedules.size > 1) {
                speakerSessionResponse.schedules.sortBy { schedule ->
                    schedule.title
                }
            }

        } else {
            if (speakerSessionResponse.listOfSpeakers.size > 1) {
                speakerSessionResponse.listOfSpeakers.sortByDescending { speakers ->
                    speakers.speakerName
                }
            }

            if (speakerSessionResponse.schedules.size > 1) {
                speakerSessionResponse.schedules.sortByDescending { schedule ->
                    schedule.title
                }
            }
        }
    }


    // Keeps the "added to schedule" state in sync when a schedule item is added or removed elsewhere
    val scheduleBroadcast: BroadcastReceiver = object : BroadcastReceiver() {

        // Reads the item id from the "itemID" extra, which defaults to 0, and ignores any action
        // other than the two registered.
        override fun onReceive(context: Context?, itemAddedOrRemoved: Intent?) {
            when (itemAddedOrRemoved?.action) {
                "schedule_added" -> {
                    onScheduleStateChanged(itemAddedOrRemoved.getIntExtra("itemID", 0), true)
                }
                "schedule_removed" -> {
                    onScheduleStateChanged(itemAddedOrRemoved.getIntExtra("itemID", 0), false)
                }
            }
        }
    }

    /**
     * A session can appear both inside a speaker's schedules and in the top-level schedules, so
     * every match in both places gets the new flag. Both adapters are notified whether or not a
     * response has loaded.
     */
    private fun onScheduleStateChanged(itemId: Int?, isScheduledAdded: Boolean) {
        if (itemId!=null && ::speakerSessionResponse.isInitialized){
            speakerSessionResponse.listOfSpeakers.forEach { item ->
                item.schedules.forEach { scheduleItem ->
                    if (itemId == scheduleItem.id) {
                        scheduleItem.setScheduleAdded(isScheduledAdded)
                    }
                }
            }
            speakerSessionResponse.schedules.forEach { scheduleItem ->
                if (itemId == scheduleItem.id) {
                    scheduleItem.setScheduleAdded(isScheduledAdded)
                }
            }
        }
        speakersAdapter.notifyDataSetChanged()
        scheduleAdapter.notifyDataSetChanged()
    }

    /**
     * Switching tabs changes only the styling, the subtitle and the attached adapter; the lists
     * already loaded are reused without another fetch.
     */
    private fun selectSpeakersTab() {
        changeTabBackground(
                findViewById(R.id.tv_speakers),
                findViewById(R.id.tv_sessions)
        )

        findViewById<RobotoRegularTextView>(R.id.tv_list_of).setText(getString(R.string.txt_list_speakers))

        findViewById<RecyclerView>(R.id.recycler_view).adapter = speakersAdapter


        selectedTab = ScheduleViewTypeEnum.SPEAKER
    }

    private fun selectSessionsTab() {
        changeTabBackground(
                findViewById(R.id.tv_sessions),
                findViewById(R.id.tv_speakers)
        )


        findViewById<RobotoRegularTextView>(R.id.tv_list_of).setText(getString(R.string.txt_list_session))

        findViewById<RecyclerView>(R.id.recycler_view).adapter = scheduleAdapter

        selectedTab = ScheduleViewTypeEnum.SESSION
    }


    /**
     * Styles the active tab with a tinted copy of the selected-header shape and the medium font,
     * and gives the other tab the regular font. Each color is applied only when its theme string
     * is non-empty, so with none set a tab keeps its previous text color.
     */
    private fun changeTabBackground(view: TextView, inactiveView: TextView) {
        val appSession = AppSession.getInstance()
        val theme = appSession.obvoMexClient.scheduleBuilderTheme
        if (!TextUtils.isEmpty(theme.selectionColor)) {
            var drawable =
                    ContextCompat.getDrawable(this, R.drawable.shape_schedule_selected_header)
            drawable = AppUtils.changeDrawableColor(
                    drawable,
                    Color.parseColor(theme.selectionColor)
            )
            view.background = drawable
        }
        // Resource id 0 removes the inactive tab's background.
        inactiveView.setBackgroundResource(0)

        view.typeface = FontManager.getTypeFace(this, "Roboto-Medium.ttf")
        inactiveView.typeface = FontManager.getTypeFace(this, "Roboto-Regular.ttf")

        if (!TextUtils.isEmpty(theme.headerColor)) {
            view.setTextColor(Color.parseColor(theme.headerColor))
        }

        if (!TextUtils.isEmpty(theme.textColor)) {
            inactiveView.setTextColor(Color.parseColor(theme.textColor))
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Rebinds the session rows from the current data after returning from another screen.
        scheduleAdapter.notifyDataSetChanged()
        scheduleAdapter.notifyDataSetChanged()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so this destroyed activity no longer receives
        // schedule broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scheduleBroadcast)
    }
}
