/*
 * Sends analytics events through RestContext and holds the string names used for packages, events
 * and entities. Most senders start a coroutine on the IO dispatcher and print any exception
 * instead of rethrowing it, so they return at once and the caller never learns the outcome. The
 * feed, screen, card and CTA senders call RestContext directly on the caller's thread. Starting a
 * session saves the returned id on AppDelegate, and getPlanType turns a numeric subtype into a
 * package name.
 */
package com.obvomex.ObvoMex.utils

import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.api.model.response.MainUser
import com.obvomex.ObvoMex.api.model.response.TammSessionResponse
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.data.models.IdTypePair
import com.obvomex.ObvoMex.enums.ScreenImpressionAnalyticType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object TammAnalyticsManager {
    // Package Type
    const val PACKAGE_TYPE_MONTHLY = "Monthly"
    const val PACKAGE_TYPE_ANNUALLY = "Annually"
    const val PACKAGE_TYPE_SEASION_PASS = "SeasionPass"
    const val PACKAGE_TYPE_FIXED_PERIOD = "FixedPeriod"

    // Rewardable Type
    const val REWARDABLE_TYPE_IAP_COIN = "IAPCoin"

    // Event Type
    const val GIFT_SENT = "GiftSent"
    const val NEW_SUBSCRIPTION = "NewSubscription"
    const val FEED_LIKE = "FeedLike"
    const val FEED_COMMENT = "FeedComment"
    const val FEED_SHARE = "FeedShare"
    const val REGISTRATION = "Registration"
    const val DIRECT_MESSAGE = "DirectMsg"
    const val FORUM_POST = "ForumPost"
    const val FORUM_COMMENT = "ForumComment"
    const val FORUM_SHARE = "ForumShare"
    const val FORUM_LIKE = "ForumLike"
    const val ENTITY_NAME_SESSION = "Session"
    const val ENTITY_COIN = "coin"
    const val ENTITY_SUBSCRIPTION = "subscription"
    const val ENTITY_USER = "user"
    const val ENTITY_SESSION = "session"
    const val FORUM_INTERACTION = "ForumInteraction"
    const val FORUM_IMPRESSION = "ForumImpression"
    const val FEED_IMPRESSON = "FeedImpression"
    const val SHOPIFY_IMPRESSON = "ShopifyImpression"
    const val FEED_INTERACTION = "FeedInteraction"
    const val SHOPIFY_INTERACTION = "ShopifyInteraction"
    const val ENTITY_POST_GIFT_DIRECTMSG="post_gift_directmsg"
    const val ENTITY_FEED_FORM="feed_forum"
    const val ENTITY_FEED_SHOPIFY="shopify"

    @JvmStatic
    fun callNewTammAnalytics(entityName: String?, eventName: String?, whether_or_not_user: Boolean, package_type: String?, is_gift: Boolean, amount: String?, rewardableType: String?, guest_id: String?, start_date: String?, last_active: String?) {
        // This coroutine only calls the eleven-argument overload with a null impression count,
        // which starts its own IO coroutine, so request errors are caught there rather than by
        // this try.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                this@TammAnalyticsManager.callNewTammAnalytics( entityName,  eventName,  whether_or_not_user,  package_type,  is_gift,  amount,  rewardableType,  guest_id,  start_date,  last_active,null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun callFeedInteraction(feed_id: String, content_type: String) {
        // There is no coroutine or try here: the call runs on the caller's thread, and any
        // exception from RestContext reaches the caller.
        RestContext.feedInteractionAnalytics( feed_id,  content_type)
    }

    @JvmStatic
    fun callScreenImpressionAnalytic(screenImpressionAnalyticsType: ScreenImpressionAnalyticType) {
        // Sends the enum constant's declared name, so renaming a constant changes the value that
        // is reported.
        RestContext.tammScreenImpressionAnalytics(screenImpressionAnalyticsType.name)
    }

    @JvmStatic
    fun callCardImpressionAnalytics(feed_items: List<IdTypePair>) {
        RestContext.tammCardImpressionAnalytics( feed_items)

    }

    @JvmStatic
    fun callCtaInteractionAnalytics(cta_id:Long) {
        // The id is sent as its decimal text, e.g. 42L becomes "42".
        RestContext.tammCtaInteractionAnalytics( cta_id.toString())

    }

    @JvmStatic
    fun callNewTammAnalytics(entityName: String?, eventName: String?, whether_or_not_user: Boolean, package_type: String?, is_gift: Boolean, amount: String?, rewardableType: String?, guest_id: String?, start_date: String?, last_active: String?, impressionCount: String?) {
        // Returns right away; the request runs on the IO dispatcher and a failure is only printed.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                RestContext.tammNewAnalytics(entityName, eventName, whether_or_not_user, package_type, is_gift, amount, rewardableType, guest_id, start_date, last_active, impressionCount)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun callNewTammAnalyticsSession(entityName: String?, eventName: String?, start_date: String?, last_active: String?, mainUser: MainUser?) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val response= RestContext.tammNewAnalyticsSessionStart(entityName, eventName, start_date, last_active, mainUser)
                // Only a successful response is cast; if it is not a TammSessionResponse, the cast
                // throws and the catch below prints the exception.
                if(response.isSuccess) {
                    val obj = response as TammSessionResponse
                    // The session id is stored only when the AppDelegate instance exists;
                    // otherwise it is discarded.
                    if (AppDelegate.getInstance() != null) {
                        AppDelegate.getInstance().tassSessionID = obj.data.tass_id
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun callNewTammAnalyticsEndSession(entityName: String?, eventName: String?, last_active: String?) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Nothing here clears the session id stored by the start call.
                RestContext.tammNewAnalyticsSessionEnd(entityName, eventName, last_active)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //get plan type by subtype
    @JvmStatic
    fun getPlanType(subtype: Int): String {
        // A subtype outside 0..3 matches no branch and keeps this initial value, e.g. 4 yields an
        // empty string.
        var planType = ""
        when (subtype) {
            0 -> planType = (PACKAGE_TYPE_MONTHLY)
            1 -> planType = (PACKAGE_TYPE_ANNUALLY)
            2 -> planType = (PACKAGE_TYPE_SEASION_PASS)
            3 -> planType = (PACKAGE_TYPE_FIXED_PERIOD)
        }
        return planType
    }
}
