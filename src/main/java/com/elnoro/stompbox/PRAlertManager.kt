/*
 * Builds plain alert dialogs with a single OK button through a shared global instance.
 */
package com.elnoro.stompbox

import android.app.AlertDialog
import android.content.Context

var alertsManager = PRAlertManager()

class PRAlertManager {

    fun createSystemAlert(title:String, message:String, context:Context):AlertDialog {
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setMessage(message)
        // A null listener means tapping OK only dismisses the dialog.
        alertDialogBuilder.setPositiveButton("OK", null)

        return alertDialogBuilder.create()
    }

    private fun launchMarket() {

    }
}
