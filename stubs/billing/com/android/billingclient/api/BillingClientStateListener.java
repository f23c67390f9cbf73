/*
 * Stand-in for the Play Billing library (3.x API), which is not served: the store with nothing
 * bought. Only the members that PRStoreManager calls.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
