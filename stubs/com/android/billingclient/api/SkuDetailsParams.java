/* Stand-in for Google Play Billing (see BillingClient): the products a details query asks for (none is for sale here, so they are not kept). */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    public static class Builder {
        public Builder setType(String type) {
            return this;
        }

        public Builder setSkusList(List<String> skusList) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
