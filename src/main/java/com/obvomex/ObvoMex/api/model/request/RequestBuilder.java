package com.obvomex.ObvoMex.api.model.request;

/**
 * Entry points to the request builders.
 */
public class RequestBuilder {

    public static APIRequest.Builder getBuilder() {
        return new APIRequest.Builder();
    }

    // purchase: coins and score, unlocking content, package payments
    public static SwagBuilder getSwagBuilder() {
        return new SwagBuilder();
    }

    public static UnlockContentRequestBuilder getUnlockRequestBuilder() {
        return new UnlockContentRequestBuilder();
    }

    public static PaymentRequestBuilder getPaymentRequestBuilder() {
        return new PaymentRequestBuilder();
    }

    /**
     * A change of the user's coins (swags) or score: the points, and what earned them (a user
     * action, a song, a liked item, an in-app purchase).
     */
    public static class SwagBuilder extends APIRequest.Builder {
        public SwagBuilder setPoints(double points) {
            setKeyValue("points", points);
            return this;
        }

        public SwagBuilder setQuantity(double quantity) {
            setKeyValue("quantity", quantity);
            return this;
        }

        /** The swag type; 5 is the coins. */
        public SwagBuilder setType(int type) {
            setKeyValue("type", type);
            return this;
        }

        public SwagBuilder setSongId(String songId) {
            setKeyValue("song_id", songId);
            return this;
        }

        /** What the user did to earn it, e.g. 11 a like, 18 a song listened to. */
        public SwagBuilder setUserActions(int actionId) {
            setKeyValue("user_action", actionId);
            return this;
        }

        public SwagBuilder setGroupId(String itemId) {
            setKeyValue("group_uuid", itemId);
            return this;
        }

        public SwagBuilder setDeviceType(String deviceType) {
            setKeyValue("device_type", deviceType);
            return this;
        }

        /** "iap" for coins bought in the store. */
        public SwagBuilder setOrderType(String orderType) {
            setKeyValue("order_type", orderType);
            return this;
        }
    }

    /**
     * Unlocking a piece of content the user paid for: the purchase (store product or web
     * purchase), the card it belongs to and the package bought with it.
     */
    public static class UnlockContentRequestBuilder extends APIRequest.Builder {
        public UnlockContentRequestBuilder setPurchaseId(String purchaseId) {
            setKeyValue("purchase_id", purchaseId);
            return this;
        }

        public UnlockContentRequestBuilder setPurchaseType(String purchaseType) {
            setKeyValue("purchase_type", purchaseType);
            return this;
        }

        public UnlockContentRequestBuilder setFeedId(String feedId) {
            setKeyValue("feed_id", feedId);
            return this;
        }

        public UnlockContentRequestBuilder setDeviceType(String deviceType) {
            setKeyValue("device_type", deviceType);
            return this;
        }

        public UnlockContentRequestBuilder setPackageId(String packageId) {
            setKeyValue("package_id", packageId);
            return this;
        }

        /** Whether the user also chose to buy the package. */
        public UnlockContentRequestBuilder setPackageOpt(boolean packageOpt) {
            setKeyValue("package_opt", packageOpt);
            return this;
        }
    }

    /**
     * Paying for a package plan with a saved card: the package and plan type, the card, auto
     * renewal, trial, a discount code, and for a gift the giver's and the receiver's email.
     */
    public static class PaymentRequestBuilder extends APIRequest.Builder {
        public PaymentRequestBuilder setPackageId(long packageId) {
            setKeyValue("package_id", packageId);
            return this;
        }

        /** 0 monthly, 1 annually, 2 season pass, 3 fixed price. */
        public PaymentRequestBuilder setSubscriptionType(int subscriptionType) {
            setKeyValue("subscription_type", subscriptionType);
            return this;
        }

        public PaymentRequestBuilder setSavedCardId(String cardId) {
            setKeyValue("card_id", cardId);
            return this;
        }

        public PaymentRequestBuilder setAutoRenew(boolean autoRenew) {
            setKeyValue("is_auto_renew", autoRenew);
            return this;
        }

        public PaymentRequestBuilder setTrial(boolean trial) {
            setKeyValue("trial", trial);
            return this;
        }

        public PaymentRequestBuilder setDiscountCode(String discountCode) {
            setKeyValue("discount_code", discountCode);
            return this;
        }

        public PaymentRequestBuilder setSenderEmail(String email) {
            setKeyValue("sender_email", email);
            return this;
        }

        public PaymentRequestBuilder setRecieverEmail(String email) {
            setKeyValue("receiver_email", email);
            return this;
        }
    }

    // forum

    public static PageBuilder getPageBuilder() {
        return new PageBuilder();
    }

    public static FanWallPostBuilder getFanWallPostBuilder() {
        return new FanWallPostBuilder();
    }

    /**
     * A paged list request: the page to load (pid), the page size, and the search text and forum
     * groups a forum list is narrowed to.
     */
    public static class PageBuilder extends APIRequest.Builder {

        /**
         * The page to load, from 1 (see PageInfo.pid).
         */
        public PageBuilder setPid(String pid) {
            setQueryParameter("page", pid);
            return this;
        }

        public PageBuilder setPageSize(int pageSize) {
            setQueryParameter("per_page", String.valueOf(pageSize));
            return this;
        }

        public PageBuilder setQ(String q) {
            setQueryParameter("q", q);
            return this;
        }

        /**
         * Only posts of these forum groups; null or empty for all.
         */
        public PageBuilder setGroupIds(java.util.List<String> groupIds) {
            if (groupIds != null && !groupIds.isEmpty()) {
                setQueryParameter("group_ids", android.text.TextUtils.join(",", groupIds));
            }
            return this;
        }
    }

    /**
     * Extends the user's fan wall post: how long it stays on the wall, in seconds.
     */
    public static class FanWallPostBuilder extends APIRequest.Builder {

        public FanWallPostBuilder setDuration(long seconds) {
            setKeyValue("duration", seconds);
            return this;
        }
    }
}
