/*
 * Shows one package's HTML description with a proceed button that opens the payment screen, and
 * passes a successful purchase back to its caller. onCreate needs the package extra and closes at
 * once without it. The optional title and description extras are kept and forwarded only when
 * non-empty. The toolbar, web content and button colors are set before the click listener is
 * attached. When the payment screen returns RESULT_OK for its request code, this screen also sets
 * RESULT_OK and finishes, so its caller sees success only after payment.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.schedulebuilder.models.PackageInfoModel
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.utils.AppUtils

class EventPackageInfoActivity : BaseActivity() {
    companion object{
        /**
         * Request code that onActivityResult matches to pick out the payment screen's result.
         */
        const val RQ_PACKAGE_PURCHASE = 123

        /**
         * Extra keys read from the incoming intent; the same keys are reused when forwarding to
         * the payment screen.
         */
        const val PACKAGE_INFO = "package_info"
        const val DIALOG_TITLE = "dialog_title"
        const val DIALOG_DESCRIPTION = "dialog_description"
        const val BUTTON_COLOR = "button_color"
        const val BUTTON_TEXT_COLOR = "button_text_color"
    }

    private lateinit var packageInfo: PackageInfoModel
    /**
     * May stay unassigned when the extra is missing or null, so later reads check isInitialized
     * first.
     */
    private lateinit var dialogTitle: String
    private lateinit var dialogDescription: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_package_info)
        if (intent.hasExtra(PACKAGE_INFO)) {
            packageInfo= intent.getParcelableExtra(PACKAGE_INFO)!!
        }else{
            // The return is needed because packageInfo is unset here, and setData would throw on
            // reading it.
            finish()
            return
        }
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
        setUpToolbar()
        setData()
        setTheme()
        findViewById<RobotoMediumTextView>(R.id.tv_proceed).setOnClickListener {
            startActivityForResult(Intent(this, EventPackagePaymentActivity::class.java).apply {
                putExtra(PACKAGE_INFO, packageInfo)
                // Empty strings are skipped, so the payment screen gets these keys only when they
                // carry text.
                if (::dialogTitle.isInitialized && dialogTitle.isNotEmpty()){
                    putExtra(DIALOG_TITLE, dialogTitle)
                }
                if (::dialogDescription.isInitialized && dialogDescription.isNotEmpty()){
                    putExtra(DIALOG_DESCRIPTION, dialogDescription)
                }
            }, RQ_PACKAGE_PURCHASE)
        }
    }

    private fun setUpToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_package_info)
        toolbar.title = ""
        // The black background here pairs with the white title, subtitle and back arrow set below.
        findViewById<Toolbar>(R.id.toolbar_package_info).setBackgroundColor(Color.BLACK)
        // The base activity's toolbar, not the local package info toolbar
        this.toolbar.setSubtitleTextColor(Color.WHITE)
        // Making the local toolbar the action bar lets the up-arrow settings below apply to it.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_package_info))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        val upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material)
        // SRC_ATOP with white recolors the arrow's visible pixels and keeps its transparency.
        upArrow?.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                Color.WHITE,
                BlendModeCompat.SRC_ATOP
            )
        supportActionBar?.setHomeAsUpIndicator(upArrow)
        findViewById<RobotoBoldTextView>(R.id.tv_header).text = getString(R.string.premium_info)
        findViewById<RobotoBoldTextView>(R.id.tv_header).setTextColor(Color.WHITE)
    }

    private fun setData() {
        findViewById<WebView>(R.id.webView).setBackgroundColor(Color.TRANSPARENT)
        findViewById<WebView>(R.id.webView).apply {
            // The assets base URL lets the HTML load bundled files by relative path, for example
            // an image at images/a.png.
            loadDataWithBaseURL("file:///android_asset/", packageInfo.description, "text/html", "UTF-8", "");
        }
    }

    private fun setTheme() {
        if (intent.hasExtra(BUTTON_COLOR)) {
            intent.getStringExtra(BUTTON_COLOR)?.let {
                if (it.isNotEmpty()) {
                    // parseColor takes forms like "#FF0000" (opaque red) or "#80FF0000"
                    // (half-transparent red) and throws IllegalArgumentException on anything it
                    // cannot parse.
                    val colorCode = Color.parseColor(it)
                    var buttonDrawable =
                        ContextCompat.getDrawable(this, R.drawable.shape_event_landing_button)
                    buttonDrawable = AppUtils.changeDrawableColor(
                        buttonDrawable?.mutate(),
                        colorCode
                    )
                    findViewById<RobotoMediumTextView>(R.id.tv_proceed).background =
                        buttonDrawable
                }
            }
        }
        if (intent.hasExtra(BUTTON_TEXT_COLOR)) {
            intent.getStringExtra(BUTTON_TEXT_COLOR)?.let {
                if (it.isNotEmpty()) {
                    val colorCode = Color.parseColor(it)
                    findViewById<RobotoMediumTextView>(R.id.tv_proceed).setTextColor(colorCode)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed payment leaves this screen open so the user can try again.
        if (requestCode == RQ_PACKAGE_PURCHASE && resultCode== RESULT_OK){
            setResult(RESULT_OK)
            finish()
        }
    }
}
