/*
 * Lets the user pay for the package passed in the intent, either with the saved card fetched from
 * the server or with a new card entered in an embedded card fragment. onCreate reads the extras,
 * fills the toolbar and price labels, then requests the saved card. If a card comes back it is
 * shown; if none does, the card-entry fragment is loaded into fl_card_container. Pay now either
 * charges the saved card directly or asks that fragment to start the purchase, with this activity
 * set as the fragment's SubscriptionPurchaseListener. On success a registration dialog appears,
 * and its continue button returns RESULT_OK and closes the screen.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.activity

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.request.RequestBuilder
import com.obvomex.ObvoMex.api.model.response.AddCardResponse
import com.obvomex.ObvoMex.api.model.response.ListCardResponse
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.SubscriptionPaymentResponse
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.listeners.PurchaseSubscriptionCallback
import com.obvomex.ObvoMex.listeners.SubscriptionPurchaseListener
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.AddSubscriptionCardFragment
import com.obvomex.ObvoMex.ui.schedulebuilder.dialogs.EventRegistrationDialog
import com.obvomex.ObvoMex.ui.schedulebuilder.models.PackageInfoModel
import com.obvomex.ObvoMex.ui.widget.CircleImageView
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.OnResultListener
import com.obvomex.ObvoMex.utils.gone
import com.obvomex.ObvoMex.utils.visible
import org.json.JSONObject
import java.util.Locale

class EventPackagePaymentActivity : BaseActivity(), SubscriptionPurchaseListener {
    /**
     * Intent extra keys: PACKAGE_INFO is required, and the two dialog texts are optional.
     */
    companion object {
        const val PACKAGE_INFO = "package_info"
        const val DIALOG_TITLE = "dialog_title"
        const val DIALOG_DESCRIPTION = "dialog_description"
    }

    /**
     * The single card returned by getCreditCardsAsync; it stays null until that request succeeds,
     * or when the response carries no card.
     */
    private var savedCard: AddCardResponse? = null
    /**
     * Becomes true only once a saved card has loaded; onPayNowClicked charges savedCard only when
     * this flag and savedCard are both set.
     */
    private var shouldUseSavedCard: Boolean = false
    /**
     * The card-entry fragment most recently added; while it is still null, Pay now does nothing on
     * the new-card path.
     */
    private var purchaseSubscriptionCallback: PurchaseSubscriptionCallback? = null
    /**
     * Assigned in onCreate before any other method runs, because onCreate finishes and returns
     * early when the extra is missing.
     */
    private lateinit var packageInfo: PackageInfoModel
    private var dialogTitle: String? = null
    private var dialogDescription: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_package_payment)
        // Without the package the screen closes, and the return skips the setup that would
        // otherwise read the uninitialized packageInfo.
        if (intent.hasExtra(PACKAGE_INFO)) {
            packageInfo =
                intent.getParcelableExtra<PackageInfoModel>(PACKAGE_INFO) as PackageInfoModel
        } else {
            finish()
            return
        }
        // When these extras are absent the fields stay null and the success dialog keeps its
        // default texts.
        if (intent.hasExtra(DIALOG_TITLE)) {
            intent.getStringExtra(DIALOG_TITLE)?.let {
                dialogTitle = it
            }
        }
        if (intent.hasExtra(DIALOG_DESCRIPTION)) {
            intent.getStringExtra(DIALOG_DESCRIPTION)?.let {
                dialogDescription = it
            }
        }
        setupToolbar()
        setData()
        // Runs asynchronously after setData, so the title and price are already shown while the
        // card request is pending.
        getSavedCards()
        findViewById<RobotoMediumTextView>(R.id.tv_pay_now).setOnClickListener { onPayNowClicked() }
        findViewById<RobotoRegularTextView>(R.id.tv_use_another_card).setOnClickListener { addNewCardFragment() }
    }

    private fun setupToolbar() {
        val topToolBar =
            findViewById<Toolbar>(R.id.toolbar_event_payment)
        // The title is emptied so that only tv_header shows the heading text on the black bar.
        topToolBar.title = ""
        findViewById<Toolbar>(R.id.toolbar_event_payment).setBackgroundColor(Color.BLACK)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_event_payment))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The back arrow is tinted white with SRC_ATOP so it stays visible on the black toolbar.
        val upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material)
        upArrow?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            Color.WHITE,
            BlendModeCompat.SRC_ATOP
        )
        supportActionBar?.setHomeAsUpIndicator(upArrow)
        findViewById<RobotoBoldTextView>(R.id.tv_header).text = getString(R.string.settings_title_payment)
        findViewById<RobotoBoldTextView>(R.id.tv_header).setTextColor(Color.WHITE)
    }

    private fun setData() {
        findViewById<RobotoMediumTextView>(R.id.tv_package_title).text = packageInfo.title
        // The item cost and the total are formatted from the same amount, so no fees or discounts
        // are added here.
        findViewById<RobotoMediumTextView>(R.id.tv_package_cost).text =
            AppUtils.formatPrice(packageInfo.amount)
        findViewById<RobotoBoldTextView>(R.id.tv_total_cost).text =
            AppUtils.formatPrice(packageInfo.amount)
        findViewById<RobotoBoldTextView>(R.id.tv_txt_total).setTextColor(
            AppUtils.getObvomexPrimaryColorCms(this)
        )
        findViewById<RobotoBoldTextView>(R.id.tv_total_cost).setTextColor(
            AppUtils.getObvomexPrimaryColorCms(
                this
            )
        )
    }

    private fun getSavedCards() {
        // This progress dialog is dismissed on every result, whether success or failure.
        showProgressDialog(R.string.dialog_msg_wait)
        RestContext.getCreditCardsAsync(object : OnResultListener<Response> {
            override fun onResult(result: Response) {
                dismissProgressDialog()
                if (result.isSuccess) {
                    // A successful result of any other type is ignored, so neither the card view
                    // nor the fragment appears.
                    if (result is ListCardResponse) {
                        savedCard = result.card
                        // With no saved card the entry fragment is shown at once, so the user can
                        // type a new card.
                        if (savedCard != null) {
                            shouldUseSavedCard = true
                            setSavedCardData()
                        } else {
                            shouldUseSavedCard = false
                            addNewCardFragment()
                        }
                    }
                } else {
                    showResponseError(result)
                }
            }
        })
    }

    private fun setSavedCardData() {
        savedCard?.let {
            findViewById<RelativeLayout>(R.id.rl_saved_card_view).visible()
            findViewById<View>(R.id.seperator_saved_card).visible()
            findViewById<RobotoRegularTextView>(R.id.name_on_card).text = it.nameOnCard
            findViewById<RobotoRegularTextView>(R.id.card_no).text =
                "xxxx xxxx xxxx " + it.cardLast4
            setCardExpiryDate()
            setCardImage()
        }
    }

    private fun setCardExpiryDate() {
        savedCard?.let {
            // A non-positive month or year leaves the label's layout text untouched; otherwise
            // month 3 with year 27 yields "Expires 03/27".
            if (it.expMonth > 0 && it.expYear > 0) {
                val month = String.format(Locale.getDefault(), "%02d", it.expMonth)
                val expiryDate = "Expires $month/" + it.expYear.toString()
                findViewById<RobotoRegularTextView>(R.id.card_expiry_dates).text = expiryDate
            }
        }
    }

    private fun setCardImage() {
        savedCard?.let {
            val cardType = it.cardType
            findViewById<CircleImageView>(R.id.img_card).setImageDrawable(
                when {
                    cardType.equals("visa", true) ->
                        ContextCompat.getDrawable(this, R.drawable.visa_logo)

                    cardType.equals("mastercard", true) ->
                        ContextCompat.getDrawable(this, R.drawable.mastercard_logo)

                    cardType.equals("discover", true) ->
                        ContextCompat.getDrawable(this, R.drawable.discover_logo)

                    cardType.equals("jcb", true) ->
                        ContextCompat.getDrawable(this, R.drawable.jcb_logo)

                    cardType.equals("amex", true) ||
                        cardType.equals(
                            "American Express",
                            true
                        ) ->
                        ContextCompat.getDrawable(this, R.drawable.amex_logo)

                    cardType.equals("dinersclub", true) ->
                        ContextCompat.getDrawable(this, R.drawable.dinersclub_logo)

                    else -> ContextCompat.getDrawable(this, R.drawable.visa_logo)
                }
            )
        }
    }

    private fun addNewCardFragment() {
        val fragment = AddSubscriptionCardFragment()
        val bundle = Bundle()
        // This flag is true only when a saved card already exists, which happens when the user
        // chooses another card.
        bundle.putBoolean(
            "is_to_show_save_card",
            savedCard != null
        )
        // The fragment's own pay and auto-renew controls are turned off, because this screen's Pay
        // now button drives the purchase through purchaseSubscriptionCallback.
        bundle.putBoolean(
            "show_pay_now_button",
            false
        )
        bundle.putBoolean(
            "show_auto_renew_option",
            false
        )

        fragment.arguments = bundle
        fragment.setSubscriptionPurchaseListener(this)
        // The fragment is kept so onPayNowClicked can ask it to start the purchase later.
        purchaseSubscriptionCallback = fragment
        // The saved-card row and its separator are hidden, leaving only the entry fragment
        // visible.
        findViewById<RelativeLayout>(R.id.rl_saved_card_view).gone()
        findViewById<View>(R.id.seperator_saved_card).gone()
        // replace rather than add keeps a single fragment in the container when this is called
        // more than once.
        supportFragmentManager.beginTransaction().replace(R.id.fl_card_container, fragment).commit()
    }

    private fun onPayNowClicked() {
        if (savedCard != null && shouldUseSavedCard) {
            // The saved-card path sends the card id and always turns auto-renew off.
            makeSubscriptionPayment(savedCard!!.id, false)
        } else
            purchaseSubscriptionCallback?.startSubscriptionPurchase()
    }

    /**
     * Builds the request from the package: the id is converted to Int, the variant's enum ordinal
     * becomes the subscription type, and trial is always false. It is reached directly from
     * onPayNowClicked, or through the listener with an id that may be null.
     */
    override fun makeSubscriptionPayment(savedCardId: String?, autoRenew: Boolean) {
        val requestBuilder =
            RequestBuilder.getPaymentRequestBuilder()

        requestBuilder.packageId = packageInfo.id.toInt()
        requestBuilder.subscriptionType = packageInfo.variant.ordinal
        requestBuilder.savedCardId = savedCardId
        requestBuilder.isAutoRenew = autoRenew
        requestBuilder.isTrial = false

        showProgressDialog(R.string.dialog_progress_title)
        RestContext.makeSubscriptionPayment(
            requestBuilder.build(),
            object : OnResultListener<Response> {
                override fun onResult(result: Response) {
                    dismissProgressDialog()
                    if (result.isSuccess) {
                        // A successful response of another type shows no dialog and keeps the
                        // screen open.
                        if (result is SubscriptionPaymentResponse) {
                            onPaymentSuccessful(result)
                        }
                    } else {
                        // Example: {"errors":{"error":"Card declined"}} shows "Card declined". A
                        // body without "errors", a null restError or non-JSON text shows the
                        // generic message.
                        var message = getString(R.string.vr_something_went_wrong)
                        try {
                            // Use the server's error text from {"errors": {"error": ...}} when present
                            val restError = result.restError
                            val errorMsg = restError!!.errorMsg
                            val jsonObject = JSONObject(errorMsg)

                            if (jsonObject.has("errors")) {
                                // "errors" holds an object, so its JSON text is read as a string
                                // and parsed a second time to reach "error".
                                val errorMsg1 = jsonObject.getString("errors")
                                val jsonObject1 = JSONObject(errorMsg1)
                                if (jsonObject1.has("error"))
                                    message = jsonObject1.getString("error")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        showWarningDialog(message!!)
                    }
                }
            })
    }

    /**
     * The dialog shows custom texts only when they are non-empty.
     */
    private fun onPaymentSuccessful(result: SubscriptionPaymentResponse) {
        Log.d("Event Payment", "Successful $result")
        var dialog = EventRegistrationDialog(this)
        dialogTitle?.let {
            if (it.isNotEmpty()) dialog.setDialogTitle(it)
        }
        dialogDescription?.let {
            if (it.isNotEmpty()) dialog.setDialogMessage(it)
        }
        // Only continue finishes the screen, and RESULT_OK tells the caller that the payment went
        // through.
        dialog.setOnContinueClickListener {
            setResult(RESULT_OK)
            finish()
        }
        dialog.show()
    }
}
