package com.elnoro.stompbox

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsTitleAndEngineString() {
        val activity = AppRunner.startMain()

        assertEquals("Stomp Box", (activity as AppCompatActivity).supportActionBar?.title)
        assertEquals(nativeFunctions.native_stringFromJNI(), activity.findViewById<TextView>(R.id.sample_text).text.toString())
        assertEquals(MyApplication::class.java, activity.application.javaClass)
    }
}
