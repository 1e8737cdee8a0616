/*
 * Shows the landing page for one schedule-builder event and sends the user to registration,
 * package purchase, in-app purchase, the speakers list or the schedule builder. onCreate reads the
 * event id from the intent, starts an asynchronous load of the page and wires the buttons. The
 * helpers launched on lifecycleScope receive this activity and can call back into its internal
 * members. The page model, the list of owned package ids and the registration flag are shared
 * state: setData and the click handlers read them to choose each button's visibility and label,
 * and onActivityResult updates them after another screen returns.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.activity.TransparentActivity
import com.obvomex.ObvoMex.ui.custom.LoaderView
import com.obvomex.ObvoMex.ui.schedulebuilder.dialogs.EventRegistrationDialog
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleLandingPageModel
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.ContentAccessUtil
import com.obvomex.ObvoMex.utils.DateUtils
import com.obvomex.ObvoMex.utils.gone
import com.obvomex.ObvoMex.utils.visible

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScheduleEventLandingActivity : BaseActivity() {

    companion object{
        /**
         * Intent extra key for the event id. It is read in getIntentData and sent under the same
         * key to EventSpeakerSessionActivity.
         */
        const val SCHEDULE_BUILDER_ID = "schedule_builder_id"
        /**
         * Request code for EventPackageInfoActivity. onActivityResult tells it apart from 101, the
         * code used for the registration screen.
         */
        const val RQ_PACKAGE_PURCHASE = 122
    }

    /**
     * Stays 0 when the launching intent has no SCHEDULE_BUILDER_ID extra.
     */
    internal var scheduleBuilderId: Int = 0
    /**
     * Must be assigned before setData, setThemeColors or any click handler runs. Reading a
     * lateinit property before assignment throws UninitializedPropertyAccessException.
     */
    internal lateinit var landingPageModel: ScheduleLandingPageModel
    /**
     * Ids of packages the user owns. setData and onPremiumRegistrationClicked check packageInfo.id
     * against it. Package purchase adds to it, and being internal it can also be filled outside
     * this class.
     */
    internal val userSubscriptionsIdList : ArrayList<Long> = arrayListOf()
    /**
     * Picks between two paths: reopening the schedule builder or registering first. It is set to
     * true after a package or digital purchase.
     */
    internal var isRegisteredForEvent : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule_event_landing)

        // Must run before getLandingPageData so the load uses the id from the intent.
        getIntentData()
        getLandingPageData()

        // The listeners are wired before the page data arrives, which is why the handlers depend
        // on landingPageModel already being set when a button is tapped.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<RobotoMediumTextView>(R.id.tv_free_registration).setOnClickListener {
            onRegistrationButtonClicked()
        }

        findViewById<RobotoMediumTextView>(R.id.tv_premium_event_registration).setOnClickListener {
            onPremiumRegistrationClicked()
        }

        findViewById<RobotoMediumTextView>(R.id.tv_digital_purchase).setOnClickListener {
            onDigitalPurchaseClicked()
        }

        findViewById<RobotoMediumTextView>(R.id.tv_speaker_session).setOnClickListener {
            openSpeakerAndSessionScreen()
        }

        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            shareEvent(it)
        }
    }

    private fun getIntentData() {
        // With no extra, a toast is shown and finish() is requested. finish() does not end
        // onCreate, so the code below still runs and the id falls back to 0.
        if (!intent.hasExtra(SCHEDULE_BUILDER_ID)){
            Toast.makeText(this, R.string.vr_something_went_wrong, Toast.LENGTH_SHORT).show()
            finish()
        }

        scheduleBuilderId = intent.getIntExtra(SCHEDULE_BUILDER_ID, 0)
    }

    private fun getLandingPageData() {
        // Runs on the main dispatcher, so fetchLandingPage starts on the UI thread and gets this
        // activity as its argument.
        lifecycleScope.launch(Dispatchers.Main) {
            fetchLandingPage(this@ScheduleEventLandingActivity)
        }
    }

    /**
     * Shows the loader before the subscriptions request. The loader is not hidden in this class.
     * onActivityResult calls this after a guest has signed in.
     */
    internal fun getUserSubscriptions() {
        findViewById<LoaderView>(R.id.loaderview).visible()
        lifecycleScope.launch(Dispatchers.Main) {
            fetchUserSubscriptions(this@ScheduleEventLandingActivity)
        }
    }

    /**
     * Turns the loaded model into view visibility and text. Each optional section is shown only
     * when its flag is on and its content is not empty, and hidden otherwise. Button labels use
     * the model's custom text, or a string resource when that text is null or empty.
     */
    internal fun setData() {
        findViewById<LinearLayout>(R.id.ll_data_container).visible()

        // The hero image needs both the flag and a non-empty URL. If either is missing, the image
        // is hidden.
        if (landingPageModel.isHeroImageEnabled) {
            if (landingPageModel.heroImage.isNullOrEmpty().not()) {

                findViewById<ImageView>(R.id.iv_hero_image).visible()

                Glide.with(this)
                    .load(landingPageModel.heroImage)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .crossFade()
                    .into(findViewById(R.id.iv_hero_image))
            } else {
                findViewById<ImageView>(R.id.iv_hero_image).gone()
            }
        }else{
            findViewById<ImageView>(R.id.iv_hero_image).gone()
        }

        if (landingPageModel.content.isNullOrEmpty().not()) {
            // A fully transparent WebView background lets the container colour from setThemeColors
            // show behind the HTML.
            findViewById<WebView>(R.id.webView).setBackgroundColor(0x00000000)
            // The asset folder is the base URL, so relative references in the generated HTML
            // resolve against the app's bundled assets. The content is wrapped by AppUtils with
            // black as the text colour.
            findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                "file:///android_asset/",
                AppUtils.getWebHtmlContentText(landingPageModel.content,"#000000"),
                "text/html", "UTF-8", ""
            )
        } else {
            findViewById<WebView>(R.id.webView).gone()
        }

        findViewById<RobotoMediumTextView>(R.id.tv_event_name).text = landingPageModel.scheduleEventTitle

        // The location label and value are shown or hidden together, and only when the flag is on
        // and the text is present.
        if (landingPageModel.isShowEventLocation && landingPageModel.eventLocation.isNullOrEmpty().not()){
            findViewById<RobotoRegularTextView>(R.id.tv_location).visible()
            findViewById<RobotoRegularTextView>(R.id.tv_location_text).visible()
            findViewById<RobotoRegularTextView>(R.id.tv_location).text = landingPageModel.eventLocation
        }else{
            findViewById<RobotoRegularTextView>(R.id.tv_location).gone()
            findViewById<RobotoRegularTextView>(R.id.tv_location_text).gone()
        }

        if (landingPageModel.isShowEventDate) {
            findViewById<RobotoRegularTextView>(R.id.tv_event_date).visible()
            findViewById<RobotoRegularTextView>(R.id.tv_event_time).visible()
            findViewById<RobotoRegularTextView>(R.id.tv_event_date_text).visible()

            // Both dates must match ISO_FORMAT_WITH_ZONE. SimpleDateFormat.parse throws
            // ParseException on input it cannot parse, and nothing here catches it.
            val startDate = DateUtils.ISO_FORMAT_WITH_ZONE.parse(landingPageModel.eventStartDate)
            val endDate = DateUtils.ISO_FORMAT_WITH_ZONE.parse(landingPageModel.eventEndDate)

            // The date pattern gives a short weekday, an unpadded day, a short month and a
            // four-digit year. The time pattern gives 12-hour time, so the times read like "9:05
            // AM to 5:30 PM", with txt_to between the start and end values.
            val sdf = SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault())
            val stf = SimpleDateFormat("h:mm a", Locale.getDefault())

            findViewById<RobotoRegularTextView>(R.id.tv_event_date).text = sdf.format(startDate).plus(" ").plus(getString(R.string.txt_to).plus(" ").plus(sdf.format(endDate)))
            findViewById<RobotoRegularTextView>(R.id.tv_event_time).text = stf.format(startDate).plus(" ").plus(getString(R.string.txt_to).plus(" ").plus(stf.format(endDate)))

        }else{
            findViewById<RobotoRegularTextView>(R.id.tv_event_date).gone()
            findViewById<RobotoRegularTextView>(R.id.tv_event_time).gone()
            findViewById<RobotoRegularTextView>(R.id.tv_event_date_text).gone()
        }

        // The free button has two labels. A registered user sees the already-registered text, or
        // txt_build_personalized_schedule when that text is empty. Anyone else sees the
        // free-registration text or its default.
        if (landingPageModel.isFreeRegistration) {

            findViewById<RobotoMediumTextView>(R.id.tv_free_registration).visible()

            if (isRegisteredForEvent) {
                findViewById<RobotoMediumTextView>(R.id.tv_free_registration).text =
                    if (landingPageModel.alreadyRegisteredText.isNullOrEmpty()) {
                        getString(R.string.txt_build_personalized_schedule)
                    } else {
                        landingPageModel.alreadyRegisteredText
                    }
            } else {
                findViewById<RobotoMediumTextView>(R.id.tv_free_registration).text =
                    if (landingPageModel.freeRegistrationText.isNullOrEmpty()) {
                        getString(R.string.txt_free_event_registration)
                    } else {
                        landingPageModel.freeRegistrationText
                    }
            }
        }else{
            findViewById<RobotoMediumTextView>(R.id.tv_free_registration).gone()
        }

        // When packageInfo is null, the premium button keeps the visibility set in the layout,
        // because neither branch runs.
        landingPageModel.packageInfo?.let {

            if (it.title.isNullOrEmpty().not()) {
                findViewById<RobotoMediumTextView>(R.id.tv_premium_event_registration).visible()

                // Owning the package changes the label to the already-bought text. Otherwise the
                // button shows the lock-by-subscription text.
                if (userSubscriptionsIdList.contains(it.id)) {
                    findViewById<RobotoMediumTextView>(R.id.tv_premium_event_registration).text =
                        if (landingPageModel.packageAlreadyBoughtText.isNullOrEmpty()) {
                            getString(R.string.txt_build_personalized_schedule)
                        } else {
                            landingPageModel.packageAlreadyBoughtText
                        }
                } else {
                    findViewById<RobotoMediumTextView>(R.id.tv_premium_event_registration).text =
                        if (landingPageModel.lockBySubscriptionText.isNullOrEmpty()) {
                            getString(R.string.txt_register_and_membership)
                        } else {
                            landingPageModel.lockBySubscriptionText
                        }
                }
            } else {
                findViewById<RobotoMediumTextView>(R.id.tv_premium_event_registration).gone()
            }
        }

        if (landingPageModel.isLockedByDigitalPurchase) {
            findViewById<RobotoMediumTextView>(R.id.tv_digital_purchase).visible()

            // isPurchased chooses between the already-bought label and the digital-purchase
            // prompt. The already-bought text is shared with the premium button.
            if (landingPageModel.isPurchased) {
                findViewById<RobotoMediumTextView>(R.id.tv_digital_purchase).text =
                    if (landingPageModel.packageAlreadyBoughtText.isNullOrEmpty()) {
                        getString(R.string.txt_build_personalized_schedule)
                    } else {
                        landingPageModel.packageAlreadyBoughtText
                    }
            } else {
                findViewById<RobotoMediumTextView>(R.id.tv_digital_purchase).text =
                    if (landingPageModel.digitalPurchaseText.isNullOrEmpty()) {
                        getString(R.string.txt_premium_event_registration)
                    } else {
                        landingPageModel.digitalPurchaseText
                    }
            }
        } else {
            findViewById<RobotoMediumTextView>(R.id.tv_digital_purchase).gone()
        }

        if (landingPageModel.isShowSpeakerButton) {
            findViewById<RobotoMediumTextView>(R.id.tv_speaker_session).visible()
        }else{
            findViewById<RobotoMediumTextView>(R.id.tv_speaker_session).gone()
        }

    }

    /**
     * Applies optional colours from the model. Each colour is applied only when its string is not
     * empty. Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
     * IllegalArgumentException on anything else.
     */
    internal fun setThemeColors(){
        if (landingPageModel.backgroundColor.isNullOrEmpty().not()){
            findViewById<LinearLayout>(R.id.ll_data_container).setBackgroundColor(Color.parseColor(landingPageModel.backgroundColor))
        }

        if (landingPageModel.eventSectionBgColor.isNullOrEmpty().not()){
            findViewById<CardView>(R.id.cv_event).setCardBackgroundColor(Color.parseColor(landingPageModel.eventSectionBgColor))
        }

        if (landingPageModel.eventSectionHeaderTextColor.isNullOrEmpty().not()){
            val headerTextColor = Color.parseColor(landingPageModel.eventSectionHeaderTextColor)

            findViewById<RobotoMediumTextView>(R.id.tv_event_name).setTextColor(headerTextColor)
            findViewById<RobotoRegularTextView>(R.id.tv_event_date_text).setTextColor(headerTextColor)
            findViewById<RobotoRegularTextView>(R.id.tv_location_text).setTextColor(headerTextColor)
            // The share icon is tinted with the header colour so it matches the event title.
            AppUtils.changeImageViewTintColor(this, findViewById(R.id.iv_share), headerTextColor)
        }

        if (landingPageModel.eventSectionSubTextColor.isNullOrEmpty().not()){
            val subTextColor = Color.parseColor(landingPageModel.eventSectionSubTextColor)

            findViewById<RobotoRegularTextView>(R.id.tv_event_date).setTextColor(subTextColor)
            findViewById<RobotoRegularTextView>(R.id.tv_event_time).setTextColor(subTextColor)
            findViewById<RobotoRegularTextView>(R.id.tv_location).setTextColor(subTextColor)
        }

        if (landingPageModel.buttonColor.isNullOrEmpty().not()){
            val btnBgColor = Color.parseColor(landingPageModel.buttonColor)

            // mutate() gives this screen its own drawable state, so the colour change does not
            // spread to other users of the same resource. The one tinted drawable is then set on
            // all four buttons.
            val btnBgDrawable = AppUtils.changeDrawableColor(ContextCompat.getDrawable(this, R.drawable.shape_event_landing_button)?.mutate(),btnBgColor)

            findViewById<RobotoMediumTextView>(R.id.tv_free_registration).background = btnBgDrawable
            findViewById<RobotoMediumTextView>(R.id.tv_premium_event_registration).background = btnBgDrawable
            findViewById<RobotoMediumTextView>(R.id.tv_speaker_session).background = btnBgDrawable
            findViewById<RobotoMediumTextView>(R.id.tv_digital_purchase).background = btnBgDrawable
        }

        if (landingPageModel.buttonTextColor.isNullOrEmpty().not()){
            val btnTextColor = Color.parseColor(landingPageModel.buttonTextColor)

            findViewById<RobotoMediumTextView>(R.id.tv_free_registration).setTextColor(btnTextColor)
            findViewById<RobotoMediumTextView>(R.id.tv_speaker_session).setTextColor(btnTextColor)
            findViewById<RobotoMediumTextView>(R.id.tv_premium_event_registration).setTextColor(btnTextColor)
            findViewById<RobotoMediumTextView>(R.id.tv_digital_purchase).setTextColor(btnTextColor)

        }

    }

    /**
     * A guest is sent to sign in first. A registered user gets the already-registered label again
     * and the schedule builder opens. Anyone else is registered.
     */
    private fun onRegistrationButtonClicked(){
        if (AppSession.getInstance().mainUser.isGuest){
            openRegistrationScreen()
        }else{
            if (isRegisteredForEvent){
                findViewById<RobotoMediumTextView>(R.id.tv_free_registration).text =
                    if (landingPageModel.alreadyRegisteredText.isNullOrEmpty()) {
                        getString(R.string.txt_build_personalized_schedule)
                    } else {
                        landingPageModel.alreadyRegisteredText
                    }
                openScheduleBuilderScreen()
            }else{
                registerEvent()
            }
        }
    }

    /**
     * No dispatcher is given, so the coroutine runs on lifecycleScope's default main dispatcher.
     */
    private fun registerEvent() {
        lifecycleScope.launch {
            registerEventRemotely(this@ScheduleEventLandingActivity)
        }
    }

    /**
     * Its title and message fall back to string resources when the model's popup text is empty.
     * Continue opens the schedule builder.
     */
    internal fun showThankYouPopup() {
        val dialog = EventRegistrationDialog(this)
        dialog.setDialogTitle(if (landingPageModel.thankYouPopupText.isNullOrEmpty()) getString(R.string.txt_thank_you) else landingPageModel.thankYouPopupText)
        dialog.setDialogMessage(if (landingPageModel.thankYouPopupDescription.isNullOrEmpty()) getString(R.string.txt_thank_you_description) else landingPageModel.thankYouPopupDescription)
        dialog.setOnContinueClickListener {
            openScheduleBuilderScreen()
        }

        dialog.show()
    }

    private fun onPremiumRegistrationClicked(){
        if (AppSession.getInstance().mainUser.isGuest){
            openRegistrationScreen()
        }else{
            // A user who owns the package follows the same path as a free registration. A user
            // without it goes to the purchase screen, whose result comes back as
            // RQ_PACKAGE_PURCHASE.
            if (userSubscriptionsIdList.contains(landingPageModel.packageInfo.id)){
                if (isRegisteredForEvent){
                    openScheduleBuilderScreen()
                }else{
                    registerEvent()
                }
            }else{
                openPackagePurchase()
            }
        }
    }

    /**
     * The button colours and the thank-you text go with the package, so the purchase screen can
     * match this page and show the same popup text.
     */
    private fun openPackagePurchase() {
        val intent = Intent(this, EventPackageInfoActivity::class.java)
        intent.putExtra("package_info", landingPageModel.packageInfo)
        intent.putExtra("button_text_color", landingPageModel.buttonTextColor)
        intent.putExtra("button_color", landingPageModel.buttonColor)
        intent.putExtra("dialog_title", if (landingPageModel.thankYouPopupText.isNullOrEmpty()) getString(R.string.txt_thank_you) else landingPageModel.thankYouPopupText)
        intent.putExtra("dialog_description", if (landingPageModel.thankYouPopupDescription.isNullOrEmpty()) getString(R.string.txt_thank_you_description) else landingPageModel.thankYouPopupDescription)
        startActivityForResult(intent, RQ_PACKAGE_PURCHASE)
    }

    private fun openRegistrationScreen() {
        val i = Intent(this, TransparentActivity::class.java)
        i.putExtra("SplashContainerFragmentGuestSignIn", true)
        i.putExtra("SplashContainerFragmentShowLoginOptionOnRegister", true)
        i.putExtra("SplashContainerFragmentShowRegister", true)
        i.putExtra("UserFormTitle", getString(R.string.txt_event_registration))
        i.putExtra("UserFormTitle", getString(R.string.txt_event_registration))
        // CLEAR_TOP with SINGLE_TOP reuses a TransparentActivity already on the back stack instead
        // of stacking a new one. The result returns under request code 101.
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivityForResult(i, 101)
    }

    private fun onDigitalPurchaseClicked() {
        if (AppSession.getInstance().mainUser.isGuest) {
            openRegistrationScreen()
        } else {
            // An item already purchased is handled like a free registration. Otherwise the in-app
            // purchase popup opens with an access bean built from the page model.
            if (landingPageModel.isPurchased){
                if (isRegisteredForEvent){
                    openScheduleBuilderScreen()
                }
                else {
                    registerEvent()
                }
            }else{
                ContentAccessUtil.openVipPopUpForInAppPurchase(
                    this,
                    AccessControlBean.from(
                        this,
                        landingPageModel
                    )
                )
            }
        }
    }

    private fun openScheduleBuilderScreen() {
        // The progress dialog is shown here on the main thread before the IO work starts.
        // Dismissing it is not done in this class.
        showProgressDialog(R.string.dialog_msg_wait)
        lifecycleScope.launch(Dispatchers.IO) {
            fetchScheduleBuilder(this@ScheduleEventLandingActivity)
        }
    }

    /**
     * The event id is passed on under the same key this activity reads.
     */
    private fun openSpeakerAndSessionScreen() {
        val intent = Intent(this, EventSpeakerSessionActivity::class.java)
        intent.putExtra(SCHEDULE_BUILDER_ID, scheduleBuilderId)
        startActivity(intent)
    }

    private fun shareEvent(v: View) {
        // The share link is the community base URL plus the model's urlPath. appendEncodedPath
        // adds the path without escaping it again.
        val builder = Uri.parse(AppSession.getInstance().obvoMexClient.community_base_url).buildUpon()

        val shareUri = builder.appendEncodedPath(landingPageModel.urlPath)
        // A signed-in user's username is added as a "ref" query parameter, which
        // appendQueryParameter encodes. For a base B and path p, this gives B/p?ref=name. A guest
        // gets B/p.
        if (AppSession.getInstance().mainUser.isGuest.not()) shareUri.appendQueryParameter(
            "ref",
            AppSession.getInstance().mainUser.username
        )
        showCardMenu(shareUri.build().toString(), null, v)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK from request 101 means sign-in may have finished, so subscriptions are
        // reloaded only if the user is no longer a guest. RESULT_OK from RQ_PACKAGE_PURCHASE is
        // treated as a purchased package.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == 101){
                if (AppSession.getInstance().mainUser.isGuest.not()){
                    getUserSubscriptions()
                }
            }else if (requestCode == RQ_PACKAGE_PURCHASE){
                findViewById<RobotoMediumTextView>(R.id.tv_premium_event_registration).text =
                    if (landingPageModel.packageAlreadyBoughtText.isNullOrEmpty()) getString(R.string.txt_build_personalized_schedule) else landingPageModel.packageAlreadyBoughtText

                // Adding the id locally makes later premium taps go straight to the schedule
                // builder without reloading subscriptions.
                userSubscriptionsIdList.add(landingPageModel.packageInfo.id)

                // The registration post runs in the background and is not awaited. The flag is set
                // and the builder opens without waiting for it.
                lifecycleScope.launch(Dispatchers.IO) {
                    RestContext.postScheduleEventRegistration(scheduleBuilderId)
                }
                isRegisteredForEvent = true
                openScheduleBuilderScreen()
            }
        }else if (resultCode == 5){
            findViewById<RobotoMediumTextView>(R.id.tv_digital_purchase).text =
                if (landingPageModel.packageAlreadyBoughtText.isNullOrEmpty()) {
                    getString(R.string.txt_build_personalized_schedule)
                } else {
                    landingPageModel.packageAlreadyBoughtText
                }
            lifecycleScope.launch(Dispatchers.IO) {
                RestContext.postScheduleEventRegistration(scheduleBuilderId)
            }
            isRegisteredForEvent = true
            openScheduleBuilderScreen()
        }
    }

}
