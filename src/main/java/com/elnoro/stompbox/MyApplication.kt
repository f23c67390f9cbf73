/*
 * Stores the application context in a static field at process start, for code that has no Context
 * of its own.
 */
package com.elnoro.stompbox

import android.app.Application
import android.content.Context

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    companion object {
        var appContext: Context? = null
            private set
    }
}
