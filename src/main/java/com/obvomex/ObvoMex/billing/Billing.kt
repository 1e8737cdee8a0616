/*
 * Wraps a Play Billing client tied to one host activity, which starts its connection when
 * constructed and reports results to listeners stored under integer request tokens. Each request
 * method waits 1000 ms on a main-thread handler before calling the client. Query, consume and
 * error results go to the listener stored for the caller's token. Purchase updates and the
 * subscription fallback query go only to the most recently added listener. The serviceBound flag
 * is set on successful setup and cleared on disconnect, and it gates SKU queries and plain
 * purchases.
 */
package com.obvomex.ObvoMex.billing

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.SubscriptionUpdateParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.obvomex.ObvoMex.utils.logs.AndroidLogger
import com.obvomex.ObvoMex.utils.logs.L
import org.json.JSONException

class Billing(hostActivity: Activity) : BillingClientStateListener, PurchasesUpdatedListener {

    private var hostActivity: Activity = hostActivity
    /**
     * Every request is delayed through this handler, and purchase-list results are posted back
     * through it, so onGetPurchases runs on the main thread.
     */
    val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Adding a second listener with the same token replaces the earlier entry for that token.
     */
    val requestTokenBillingListener = HashMap<Int, BillingStateListener>()
    /**
     * Purchase updates and requestGetSubsPurchasesAll report only to this listener, not to the
     * token map.
     */
    var billingListener: BillingStateListener? = null

    /**
     * This is built before the init block runs, because Kotlin runs property initializers and init
     * blocks in declaration order, so startConnection always has a client.
     */
    val billingClient = BillingClient.newBuilder(hostActivity).setListener(this).enablePendingPurchases().build()

    init {
        billingClient.startConnection(this)
    }

    private var serviceBound: Boolean = false
    /**
     * This is true only between a successful onBillingSetupFinished and the next disconnect.
     */
    val isServiceBound: Boolean get() = serviceBound

    fun addListener(i: Int, billingListener: BillingStateListener) {
        this.requestTokenBillingListener[i]  = billingListener
        // The newest listener also becomes the shared one, whatever its token.
        this.billingListener = billingListener
    }

    fun removeListener(i: Int) {
        this.requestTokenBillingListener.remove(i)
        // This clears the shared listener even when it was registered under a different token than
        // the one removed.
        this.billingListener = null
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        // Any response code other than OK, or a null list, is ignored here with no callback.
        if (billingResult.responseCode == BillingResponseCode.OK && list != null) {
            for (purchase in list) {
                try {
                    billingListener?.onPurchase(purchase)
                } catch (e: JSONException) {
                    AndroidLogger.logException(e.message)
                }
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        this.serviceBound = false
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {

        if (billingResult.responseCode == BillingResponseCode.OK) {
            this.serviceBound = true
            // Only listeners added before setup finishes get onReady; a failed setup notifies no
            // one.
            for (listener in this.requestTokenBillingListener.values) {
                listener.onReady()
            }
        }
    }

    fun querySkuDetails(requestToken: Int, skuList: ArrayList<String>, type: String, showMessage: Boolean) {

        Log.e("SkuList", skuList.toString())
        Log.e("type", type)
        Log.e("request token", requestToken.toString())

        // When the delayed block runs while the service is unbound, or with an empty SKU list, the
        // request is dropped without any callback.
        handler.postDelayed({
            if (serviceBound) {
                if (skuList.isNotEmpty()) {
                    val run = Runnable {
                        billingClient.querySkuDetailsAsync(

                            SkuDetailsParams
                                .newBuilder()
                                .setType(type)
                                .setSkusList(skuList)
                                .build()
                        ) { billingResult, list ->
                            if (billingResult.responseCode == BillingResponseCode.OK) {
                                // Results for a token that was never added, or was already
                                // removed, are discarded.
                                if (requestTokenBillingListener.containsKey(requestToken)) {
                                    requestTokenBillingListener[requestToken]!!.onSkuDetails(list)
                                }
                                Log.e("sku details", "" + list)
                            }
                        }
                    }
                    val thread = Thread(run)
                    thread.start()
                }
            }
        },1000)
    }

    fun requestPurchase(requestToken: Int, skuDetails: SkuDetails, s: String) {

        handler.postDelayed({
                // An unbound service at run time drops the purchase silently.
                if (serviceBound) {
                    try {
                        val builder = BillingFlowParams.newBuilder()
                        builder.setSkuDetails(skuDetails)
                        val result =
                            billingClient.launchBillingFlow(hostActivity, builder.build())
                        // An OK result only means the flow opened; the purchase itself arrives
                        // later through onPurchasesUpdated to the shared listener.
                        if (result.responseCode != BillingResponseCode.OK) {
                            if (requestTokenBillingListener.containsKey(requestToken)) {
                                requestTokenBillingListener[requestToken]!!.onPurchaseError(result.responseCode)
                            }
                        }
                    } catch (e: Exception) {
                        AndroidLogger.logException(e.message)
                    }
                }

        },1000)
    }


    fun consumePurchase(requestToken: Int, purchase: Purchase) {

        // Unlike SKU queries and purchases, consuming is not gated on serviceBound.
        handler.postDelayed({
            billingClient
                .consumeAsync(
                    ConsumeParams
                        .newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build(),
                    ConsumeResponseListener { responseCode, purchaseToken ->


                        if (requestTokenBillingListener.containsKey(requestToken)) {

                            with(requestTokenBillingListener[requestToken]!!) {
                                // On success the listener receives the original Purchase object,
                                // not one rebuilt from the callback's token.
                                if (responseCode.responseCode == BillingResponseCode.OK) {
                                    onPurchaseConsumed(purchase)
                                } else {
                                    onPurchaseConsumeError(responseCode.responseCode)
                                }
                            }
                        }
                    })
        },1000)
    }

    fun requestGetPurchases(requestToken: Int, purchaseType: String) {

        handler.postDelayed({
            val run = Runnable {
                billingClient.queryPurchasesAsync(purchaseType) { billingResult, list ->
                    val responseCode = billingResult.responseCode
                    // A response other than OK produces no callback for this token.
                    if (responseCode == BillingResponseCode.OK) sendGetPurchasesResultInCallback(
                        requestToken,
                        list
                    )
                }
            }
            Thread(run).start()
        },1000)
    }

    /**
     * This turns purchases into CustomSku entries keyed by product id, so two purchases of product
     * "a" collapse into one map entry.
     */
    internal fun sendGetPurchasesResultInCallback(requestToken: Int, purchases: List<Purchase>) {
        val skuListFromProductIdList = getSkuListFromProductIdList(purchases)
        handler.post(Runnable {
            if (requestTokenBillingListener.containsKey(requestToken)) {
                // A second post queues the delivery behind another main-loop pass, after the token
                // check.
                handler.post {
                    val skuMap = HashMap<String, CustomSku>()

                    for (skuModel in skuListFromProductIdList) {
                        skuMap[skuModel.sku] = skuModel
                    }
                    try {
                        // The map is delivered even when it is empty.
                        requestTokenBillingListener[requestToken]!!.onGetPurchases(skuMap)
                    } catch (e: Exception) {
                        AndroidLogger.logException(e.message)
                    }

                }
            }
        })
    }

    /**
     * This queries the given type first and then INAPP. When neither query reports a purchase, it
     * calls onPurchase(null) on the shared listener.
     */
    fun requestGetSubsPurchasesAll(requestToken: Int, purchaseType: String) {

        handler.postDelayed({
            val run = Runnable {
                try {
                    var isExecuted: Boolean = false
                    isExecuted = queryPurchase(purchaseType)
                    if (isExecuted == false) isExecuted = queryPurchase(BillingClient.SkuType.INAPP)
                    if (isExecuted == false) billingListener?.onPurchase(null)
                } catch (e: java.lang.Exception) {
                    L.e(e)
                }
            }
            Thread(run).start()
        },1000)
    }

    /**
     * Each purchase in the callback goes to the shared listener. The method returns the local
     * flag, which the callback sets to true once it forwards a purchase.
     */
    internal fun queryPurchase(skuType: String): Boolean {
        var isExecuted = false

        billingClient.queryPurchasesAsync(skuType) { billingResult, list ->
            val responseCode = billingResult.responseCode
            // An empty list or a result other than OK leaves the flag false and forwards nothing.
            if (responseCode == BillingResponseCode.OK && list.size > 0) {
                try {
                    val purchasesLists = list.size
                    for (i in 0 until purchasesLists) {
                        isExecuted = true
                        billingListener?.onPurchase(list[i])
                    }
                } catch (e: JSONException) {
                    L.e(e)
                }
            }
        }
        return isExecuted
    }


    /**
     * Builds a list of CustomSku objects from the first product id of each purchase
     *
     * @param purchases fetched purchases
     * @return skuList filled with CustomSku objects
     */
    private fun getSkuListFromProductIdList(purchases: List<Purchase>): List<CustomSku> {
        val skuList: MutableList<CustomSku> = ArrayList()
        try {
            for (purchase in purchases) {
                if (purchase != null) {
                    // Only the first product id counts. An empty skus list throws, and the catch
                    // below then ends the loop, so the entries added before it are returned.
                    val productId: String = purchase.skus[0]
                    // Only the product id is filled in; the other two CustomSku fields are left
                    // empty.
                    skuList.add(
                        CustomSku(
                            productId,
                            "",
                            ""
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return skuList
    }

    fun requestUpgradePurchase(requestToken: Int, oldPurchaseToken: String, skuDetails: SkuDetails) {

        // This upgrade runs without checking serviceBound and without a try/catch, unlike
        // requestPurchase.
        handler.postDelayed({
            val subScriptionUpgradeParams =
                SubscriptionUpdateParams.newBuilder()
                    .setOldSkuPurchaseToken(oldPurchaseToken)
                    .setReplaceSkusProrationMode(2)
                    .build()
            // The new subscription's SkuDetails and the update params that carry the old purchase
            // token go into one flow.
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setSubscriptionUpdateParams(subScriptionUpgradeParams)
                .build()
            val result = billingClient.launchBillingFlow(hostActivity, billingFlowParams)
            // A failed launch goes to the token's listener as onPurchaseError; a successful
            // upgrade later arrives through onPurchasesUpdated.
            if (result.responseCode != BillingResponseCode.OK) {
                if (requestTokenBillingListener.containsKey(requestToken)) {
                    requestTokenBillingListener[requestToken]!!.onPurchaseError(result.responseCode)
                }
            }
        },1000)
    }
}
