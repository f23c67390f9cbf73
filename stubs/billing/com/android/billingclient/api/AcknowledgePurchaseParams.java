/*
 * Stand-in for the Play Billing library (3.x API), which is not served: the store with nothing
 * bought. Only the members that PRStoreManager calls.
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    public static final class Builder {
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
