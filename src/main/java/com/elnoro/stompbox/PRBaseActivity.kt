package com.elnoro.stompbox

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

/**
 * Every subclass gets the screen kept on, a portrait lock and black status and navigation bars.
 */
abstract class  PRBaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)// keep screen always on
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // don't allow device rotation to change the UI
        window.statusBarColor = ContextCompat.getColor(this, R.color.black)
        // Translucent status must be cleared and system-bar drawing enabled for the bar colours to
        // show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)// let the window draw the system bar backgrounds
        window.navigationBarColor = ContextCompat.getColor(this, R.color.black)
    }
}
