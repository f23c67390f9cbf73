/*
 * Routes in-app events through LocalBroadcastManager, using each NotificationType name as the
 * intent action, so receivers registered for a type get the broadcasts posted for it.
 */
package com.elnoro.stompbox

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

object NotificationCenter {
    fun addObserver(context: Context, responseHandler: BroadcastReceiver, notification: NotificationType) {
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(responseHandler, IntentFilter(notification.name))
    }

    /**
     * One call removes the receiver from every filter it was registered with.
     */
    fun removeObserver(context: Context, responseHandler: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(responseHandler)
    }

    fun post(context: Context, notification:NotificationType, params:HashMap<String, String>?) {
        val intent = Intent(notification.name)

        // check for additional intent parameters
        params?.also {
            // Each pair becomes a string extra; a null map sends the intent with no extras.
            it.forEach { (key, value) ->
                intent.putExtra(key, value)
            }
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
