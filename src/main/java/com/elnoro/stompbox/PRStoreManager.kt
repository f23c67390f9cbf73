/*
 * Sells a single in-app product through the Play Billing client: it connects, loads that product's
 * details, launches its purchase and turns owned purchases into the isProVersion flag. start()
 * must run first, because every other method reads the lateinit billingClient. Once setup
 * succeeds, start() restores cached purchases and then fetches product details. Purchases reach
 * handlePurchase from the purchase-update callback and from the local restore, while
 * restorePurchases sets the flag straight from history. Methods that find the client not ready
 * call start() instead of doing their work, so the caller has to try again.
 */
package com.elnoro.stompbox

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Shared instance. handlePurchase and restorePurchases set isProVersion on this global rather than
 * on the receiver.
 */
var storeManager: PRStoreManager =
    PRStoreManager()

class PRStoreManager: PurchasesUpdatedListener {

    // Assigned only in start(), so calling any other method first throws
    // UninitializedPropertyAccessException.
    private lateinit var billingClient: BillingClient
    // The only SKU requested in fetchAvailableProducts and the only one that turns isProVersion
    // on.
    val proVersionIdentifier = "com.elnoro.stomp.proversion"
    // Read once from UserDefaults at construction; the code here only ever sets it to true.
    var isProVersion: Boolean = UserDefaults.bool("isProVersion")
    var isUserSubscribed = false
    // Filled by fetchAvailableProducts. purchasePRO launches the flow with the first entry and
    // does nothing while this list is empty.
    var skus: MutableList<SkuDetails> = mutableListOf()

    fun start() {
        // The library requires enablePendingPurchases before build(), and setListener(this) routes
        // purchase results to onPurchasesUpdated.
        billingClient = BillingClient
            .newBuilder(MyApplication.appContext!!)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        val billingClientStateListener = object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {

                    println("pwd billing BillingResponseCode: "+BillingClient.BillingResponseCode.OK)
                    // queryPurchases is synchronous, so ownership from the local cache is applied
                    // before product details are requested.
                    restorePurchasesLocally()
                    fetchAvailableProducts()

                    // The BillingClient is ready.
                }
            }
            // Nothing reconnects here. The next purchasePRO, restorePurchases or
            // restorePurchasesLocally call sees isReady false and calls start() again.
            override fun onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                println("pwd billing onBillingServiceDisconnected")
            }
        }
        billingClient.startConnection(billingClientStateListener)
    }

    fun fetchAvailableProducts() {
        val skuList = listOf(proVersionIdentifier)
        println("pwd skuList: "+skuList)
        // When not connected this only logs; unlike the other methods it does not call start().
        if (billingClient.isReady) {

            val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
            billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->


                // Process the result.
                // Store the skuDetailsList and display it accordingly

                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {

                    println("pwd querySkuDetailsAsync, responseCode: "+billingResult.responseCode)
                    // Replaces the whole list; with one SKU requested it holds zero or one entry.
                    this.skus = skuDetailsList

                    //update shops later
                    if(MyApplication.appContext != null) {
                        NotificationCenter.post(MyApplication.appContext!!, NotificationType.didUpdateStoreSettings, null)
                    }

                } else {
                    println("pwd can't querySkuDetailsAsync, responseCode: "+billingResult)
                }
               println("pwd skuDetailsList: "+skuDetailsList)
            }
        } else {
            println("pwd Billing Client not ready")
        }
    }

    // Needs an Activity because Play shows its purchase screen over it. If the client is not ready
    // it only reconnects, and if skus is empty nothing happens, so in both cases the user must
    // retry. The outcome arrives later in onPurchasesUpdated.
    fun purchasePRO(activity: Activity) {
        val billingClient = billingClient
        // Implement billing flow
        if (billingClient.isReady) {

            // payProduct
            if (skus.count() > 0) {

                // An activity reference from which the billing flow will be launched.
                val flowParams = BillingFlowParams
                    .newBuilder()
                    .setSkuDetails(this.skus[0])
                    .build()

                // Launch the billing flow
                val billingResult = billingClient.launchBillingFlow(activity, flowParams)
            }
        } else {
            println("pwd client not ready: starting")
            this.start()
        }

    }

    // this gets called if any purchases have gone through
    override fun onPurchasesUpdated(
        billingResult: BillingResult?,
        purchases: MutableList<Purchase>?
    ) {
        // Only an OK result processes purchases. A null result, a user cancel or any other code is
        // just logged, and isProVersion stays as it was.
        if (billingResult != null && billingResult.responseCode ==  BillingClient.BillingResponseCode.OK
        ) {
            println("pwd billingResult, responseCode: "+billingResult.responseCode)
            purchases?.forEach { purchase ->
                handlePurchase(purchase)
            }
            //update shops later
            if(MyApplication.appContext != null) {
                // Posted after every purchase is handled, so listeners read the updated
                // isProVersion.
                NotificationCenter.post(MyApplication.appContext!!, NotificationType.didUpdateStoreSettings, null)
            }
        } else if (billingResult != null && billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            println("pwd user cancelled purchase")
        } else {
            // Handle any other error codes.
            println("pwd failed billingResult, responseCode: "+billingResult?.responseCode)
        }
    }

    // Reads the purchases Play has cached on the device, with no network round trip, and runs each
    // through handlePurchase. An acknowledgement that failed earlier is retried here, because
    // isAcknowledged is still false.
    fun restorePurchasesLocally() {

        if (billingClient.isReady) {
            val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            println("pwd restorePurchases: "+purchasesResult.purchasesList)
            purchasesResult.purchasesList.forEach { purchase ->
                handlePurchase(purchase)
            }
        } else {
            println("pwd client not ready: starting")
            this.start()
        }
    }

    // Purchase history can include purchases that are no longer owned. This path only matches the
    // SKU and acknowledges nothing, because history records carry no purchase state or
    // acknowledgement.
    fun restorePurchases() {

        println("pwd will query purchases:")
        if (billingClient.isReady) {

            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, object : PurchaseHistoryResponseListener {
                override fun onPurchaseHistoryResponse(
                    billingResult: BillingResult,
                    purchasesList: MutableList<PurchaseHistoryRecord>?
                ) {
                    println("pwd query purchases billingResult.responseCode: "+billingResult.responseCode)
                    println("pwd query purchases purchasesList: "+purchasesList)

                    if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK && purchasesList != null) {

                        for(purchase in purchasesList) {
                            println("pwd query purchases purchase: "+purchase.sku)

                            if(purchase.sku == proVersionIdentifier) {
                                storeManager.isProVersion = true
                            }
                        }
                    }

                }
            })
        } else {
            println("pwd client not ready: starting")
            this.start()
        }
    }

    fun handlePurchase(purchase: Purchase) {
        println("pwd handlePurchase purchaseState: "+purchase.purchaseState)
            // Only PURCHASED grants pro. PENDING and other states leave the flag untouched until a
            // later update or restore reports PURCHASED.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                println("pwd SKU purchased: "+purchase.sku)


                if(purchase.sku == proVersionIdentifier) {
                    storeManager.isProVersion = true

                    println("pwd purchase.isAcknowledged: "+purchase.isAcknowledged)
                    // Play refunds purchases that stay unacknowledged, so each new purchase is
                    // acknowledged. Ones already acknowledged, such as those seen again on
                    // restore, are skipped, and a failed acknowledgement is only logged.
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) { billingResult ->
                            if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                                println("pwd acknowledgePurchase success : $")
                            } else {
                                println("pwd acknowledgePurchase failed: "+billingResult.responseCode)
                            }
                        }
                    }
                };


            } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                // Here you can confirm to the user that they've started the pending
                // purchase, and to complete it, they should follow instructions that are
                // given to them. You can also choose to remind the user in the future
                // to complete the purchase if you detect that it is still pending.
            } else {
                println("pwd failed purchased state: "+purchase.purchaseState)
                //unable to charge user
            }
        }

}
