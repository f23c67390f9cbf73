/*
 * Stand-in for the Play Billing library (3.x API), which is not served: the store with nothing
 * bought. Only the members that PRStoreManager calls.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    public static final class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
