/*
 * Shows the PRO store screen and sends purchase and restore taps to storeManager. The PRO button
 * shows "Purchased" or the first SKU's currency and price, and it is refreshed on creation and on
 * each didUpdateStoreSettings notification. This lets prices that load later appear while the
 * screen is open. setContentView must run before setupGestures and updateUI, because both look up
 * views by id.
 */
package com.elnoro.stompbox

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.widget.Button

import androidx.core.content.ContextCompat

class PRStoreActivity: PRBaseActivity() {
    /**
     * Registered with NotificationCenter in onCreate, so every store settings update redraws the
     * button.
     */
    private val handleStoreUpdate: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            println("pwd message received handleStoreUpdate")
            updateUI()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prstore)

        setupGestures()
        updateUI()

        //observe
        NotificationCenter.addObserver(
            this,
            handleStoreUpdate,
            NotificationType.didUpdateStoreSettings
        )
    }

    fun updateUI(){
        if(storeManager.isProVersion){
            findViewById<Button>(R.id.PROButton).text = "Purchased"
        }else{
            // While no SKU has loaded, the button keeps its layout text, and only the first SKU is
            // ever shown.
            if(storeManager.skus.size > 0){
                findViewById<Button>(R.id.PROButton).text = storeManager.skus[0].priceCurrencyCode + " " + storeManager.skus[0].price
                println("pwd description: " + storeManager.skus[0].description)
                println("pwd sku: " + storeManager.skus[0].sku)
                println("pwd priceCurrencyCode: " + storeManager.skus[0].priceCurrencyCode)

            }
        }

        // SRC_ATOP tints the button background but keeps the drawable's own shape and
        // transparency.
        findViewById<Button>(R.id.PROButton).background.setColorFilter(ContextCompat.getColor(this,R.color.highlightedBlue),PorterDuff.Mode.SRC_ATOP);
    }

    fun setupGestures(){
        findViewById<Button>(R.id.PROButton).setOnClickListener {
            println("pwd didtap purchase: $")
            storeManager.purchasePRO(this)
        }
        findViewById<Button>(R.id.restoreButton).setOnClickListener {
            println("pwd didtap restore: $")
            storeManager.restorePurchases()
        }
    }
}
