package com.elnoro.stompbox

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.util.DataSource

/**
 * Starts the app as a user does, on a device with an accelerometer, after clearing the state that
 * the app keeps for the whole process (its top-level managers and the stored settings).
 */
object AppRunner {
    val accelerometer: Sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)

    lateinit var main: ActivityController<MainActivity>

    fun startMain(settings: Map<String, Boolean> = emptyMap()): MainActivity {
        reset(settings)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitForListener()
        return main.get()
    }

    /** MainActivity loads the preset and starts listening 2 s after it resumes. */
    fun waitForListener() = waitFor { shadowOf(sensorManager()).hasListener(currentDrumkit) }

    fun reset(settings: Map<String, Boolean> = emptyMap()) {
        timerManager.idleTimer.cancel()
        timerManager.upbeatTimer.cancel()
        timerManager.downbeatTimer.cancel()
        UserDefaults.removeAll()
        settings.forEach { (key, value) -> UserDefaults.setBool(value, key) }
        presetManager = PRPresetManager()
        currentDrumkit = PRDrumKit()
        timerManager = PRTimerManager()
        storeManager = PRStoreManager()
        audioEngine = PRAudioEngine()
        shadowOf(sensorManager()).addSensor(accelerometer)
        // The device decodes every asset it is handed, known by its place in the apk.
        DataSource.setFileDescriptorTransform { _, offset -> "fd:$offset" }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
    }

    fun sensorManager() = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager

    fun stomp(y: Float, z: Float) {
        val event = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(0f, y, z)).build()
        shadowOf(sensorManager()).sendSensorEventToListeners(event)
        idle()
    }

    /** SoundPool's plays of the asset (see ShadowDeviceSoundPool); a hit plays on a thread of its own. */
    fun playbacks(fileName: String) = shadowOf(audioEngine.soundPool).getPathPlaybacks("fd:${offsetOf(fileName)}")

    fun played(fileName: String) = playbacks(fileName).isNotEmpty()

    fun offsetOf(fileName: String) = RuntimeEnvironment.getApplication().assets.openFd(fileName).use { it.startOffset }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle()
        }
        idle()
    }
}
