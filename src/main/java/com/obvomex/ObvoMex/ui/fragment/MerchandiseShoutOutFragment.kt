/*
 * Builds a form for a merchandise shout-out from the product passed in arguments, sends the
 * entered values to the server, then moves on to card entry. Each field row is tagged with its
 * MerchandiseFormFields entry when it is inflated into ll_custom_fields_parent, and
 * getFormJsonObject later finds the rows by that tag to read their values. productForPurchase must
 * be read from arguments before initUI, because building the form and setting the title both need
 * it. After a successful post, the returned shout-out id is stored on the product, which is passed
 * on to CreditCardFragment or AddCreditCardActivity; a result code of 5 from that activity closes
 * the host activity.
 */
package com.obvomex.ObvoMex.ui.fragment

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.lifecycle.lifecycleScope

import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.exeption.InvalidData
import com.obvomex.ObvoMex.api.model.request.APIRequest
import com.obvomex.ObvoMex.api.model.response.MerchandiseFormFields
import com.obvomex.ObvoMex.api.model.response.MerchandiseShoutOutResponse
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.enums.CustomFieldType
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity
import com.obvomex.ObvoMex.ui.activity.VideoShoppingActivity
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.CountDownSingleton
import com.obvomex.ObvoMex.utils.StringUtils

import kotlinx.android.synthetic.main.fragment_merchandise_shout_out.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class MerchandiseShoutOutFragment : BaseFragment() {

    companion object{
        @JvmStatic
        fun newInstance(data: Bundle): MerchandiseShoutOutFragment {
            val fragment = MerchandiseShoutOutFragment()
            fragment.arguments = data
            return fragment
        }

        /**
         * Top margin in dp above every inflated field row, converted to pixels by AppUtils.dpToPx.
         */
        private const val SPACE_BETWEEN_VIEWS = 6
    }

    /**
     * Callers must use newInstance with a ProductForPurchase under the "product" key; otherwise
     * the !! throws, or initUI fails on an uninitialized property.
     */
    private lateinit var productForPurchase: ProductForPurchase
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_merchandise_shout_out, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { bundle ->
            productForPurchase = bundle.getParcelable<ProductForPurchase>("product")!!
        }
        initUI()
        setListeners()
    }

    private fun initUI() {
        setForm()
        tv_title.text = productForPurchase.merchandiseShoutOutHeading
        btnsave_continue.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(baseActivity))
    }

    private fun setListeners(){
        btnsave_continue.setOnClickListener { onContinueClicked() }
    }

    private fun setForm() {
        // Rows are added in list order, which is also the order of validation; field types other
        // than TEXT_FIELD and TEXT_AREA get no row and are left out of the request.
        for (formFields in productForPurchase.shoutOutFormFields) {
            when(formFields.fieldType){
                CustomFieldType.TEXT_FIELD -> addTextField(formFields)
                CustomFieldType.TEXT_AREA -> addTextArea(formFields)
                else -> {}
            }
        }
    }

    private fun addTextField(dataField: MerchandiseFormFields) {
        // If the fragment is not attached, the field is silently skipped.
        val context = lifecycleActivity ?: return
        val layoutInflater = LayoutInflater.from(context)
        val customFieldView = layoutInflater.inflate(R.layout.item_dynamic_textfield, null, false)
        val editText = customFieldView.findViewById<EditText>(R.id.custom_edittext)
        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, AppUtils.dpToPx(context, SPACE_BETWEEN_VIEWS), 0, 0)
        customFieldView.layoutParams = params
        editText.background.setColorFilter(AppUtils.getObvomexPrimaryColorCms(context), PorterDuff.Mode.SRC_ATOP)
        AppUtils.changeEditTextCursor(context, editText)
        val descriptor = dataField.name
        // This tag is how getFormJsonObject tells field rows apart from any other child and learns
        // each row's name and mandatory flag.
        customFieldView.tag = dataField
        // A blank name leaves the hint empty; mandatory fields get their hint from
        // AppUtils.appendSuperScript.
        if (!StringUtils.isBlank(descriptor)) {
            if (dataField.isMandatory) {
                editText.hint = AppUtils.appendSuperScript(descriptor)
            } else {
                editText.hint = descriptor
            }
        }
        ll_custom_fields_parent.addView(customFieldView)
    }

    /**
     * Same steps as addTextField, but inflates item_text_area and finds its EditText under
     * custom_text_area.
     */
    private fun addTextArea(dataField: MerchandiseFormFields) {
        val context = lifecycleActivity ?: return
            val layoutInflater = LayoutInflater.from(context)
            val customFieldView = layoutInflater.inflate(R.layout.item_text_area, null, false)
            val editText = customFieldView.findViewById<EditText>(R.id.custom_text_area)
            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, AppUtils.dpToPx(context, SPACE_BETWEEN_VIEWS), 0, 0)
            customFieldView.layoutParams = params
            editText.background.setColorFilter(AppUtils.getObvomexPrimaryColorCms(context), PorterDuff.Mode.SRC_ATOP)
            AppUtils.changeEditTextCursor(context, editText)
            val descriptor = dataField.name
            customFieldView.tag = dataField
            if (!StringUtils.isBlank(descriptor)) {
                if (dataField.isMandatory) {
                    editText.hint = AppUtils.appendSuperScript(descriptor)
                } else {
                    editText.hint = descriptor
                }
            }
        ll_custom_fields_parent.addView(customFieldView)
    }

    private fun onContinueClicked() {
        lifecycleScope.launch {
            val requestModel  = APIRequest()
            // If validation fails below, this request is dropped and nothing is sent.
            requestModel.setKeyValue("product_id", productForPurchase.productId)

            try {
                // The whole form is sent as one JSON string under a single key, not as separate
                // parameters.
                requestModel.setKeyValue("videoshoutout_info", getFormJsonObject().toString())
            } catch (ex: InvalidData) {
                // Validation errors show a warning before the progress dialog appears, so there is
                // no dialog to dismiss.
                baseActivity.showWarning(ex.message)
                return@launch
            }

            showProgressDialog(R.string.dialog_msg_wait)
            // The post runs on the IO dispatcher; the coroutine resumes on the main thread to
            // dismiss the dialog and update views.
            val response = withContext(Dispatchers.IO){
                RestContext.postMerchandiseShoutOutForm(requestModel)
            }
            dismissProgressDialog()
            if (!response.isSuccess) {
                showResponseError(response)
                return@launch
            }

            // Only a MerchandiseShoutOutResponse moves the flow forward; any other successful
            // response type leaves the user on this screen.
            if (response is MerchandiseShoutOutResponse) {
                productForPurchase.shoutOutId = response.videoShoutOut.id
                openNextScreen()
            }
        }

    }

    @Throws(InvalidData::class)
    private fun getFormJsonObject(): JSONObject {
        val jsonObject = JSONObject()
        for (i in 0 until ll_custom_fields_parent.childCount) {
            val fieldView = ll_custom_fields_parent.getChildAt(i)
            val tag = fieldView.tag

            if (tag is MerchandiseFormFields) {
                val dataField = tag
                // Keys are the lowercased name with spaces replaced by underscores, so "Gift
                // Message" becomes "gift_message"; two names that map to the same key keep only
                // the later row's value, because put replaces.
                val key = dataField.name.lowercase().replace(" ", "_")
                // Assumes that the root of each row layout is a RelativeLayout whose first child
                // is the EditText; changing either layout breaks this cast.
                val relativeLayout = fieldView as RelativeLayout
                val textView = relativeLayout.getChildAt(0) as EditText
                val value = textView.text.toString()
                // Only an empty string fails, so whitespace counts as filled; the first missing
                // mandatory field in view order stops the loop.
                if (value.isEmpty() && dataField.isMandatory) {
                    throw InvalidData(dataField.name + " is Mandatory")
                }
                jsonObject.put(key, value)
            }
        }
        return jsonObject
    }

    private fun openNextScreen() {
        // The same arguments bundle is reused, with "product" overwritten so that it carries the
        // new shoutOutId.
        arguments?.let { bundle ->
            bundle.putParcelable("product", productForPurchase)
            // Inside VideoShoppingActivity, card entry replaces this fragment in fl_container and
            // can be popped back; elsewhere it opens as a separate activity with request code 5.
            if (lifecycleActivity is VideoShoppingActivity){
                baseActivity.supportFragmentManager.beginTransaction()
                        .replace(R.id.fl_container,
                                CreditCardFragment.newInstance(bundle))
                        .addToBackStack(CreditCardFragment::class.java.simpleName)
                        .commit()
            } else {
                val intent = Intent(baseActivity, AddCreditCardActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, 5)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Points the shared countdown at this fragment's timer views each time the fragment
        // resumes, such as when it comes back from the card screen.
        CountDownSingleton.getInstance().setView(tvTime, llTimer)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Checks the result code rather than the request code: a result of 5 is passed on to this
        // host activity, which then finishes.
        if (resultCode == 5) {
            val resultIntent = Intent()
            baseActivity.setResult(5, resultIntent)
            baseActivity.finish()
        }
    }

}
