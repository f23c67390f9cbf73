/*
 * Drives the main screen through AppRunner and checks what the user sees and hears. startMain
 * clears the process-wide managers and stored settings, so each test starts from Basic Kit and no
 * test depends on another. After acting on a view, each test reads the shared top-level objects
 * (currentDrumkit, presetManager, audioEngine, timerManager) that startMain replaced. Sounds are
 * checked by asking whether SoundPool played an asset, polling with waitFor because a hit plays
 * off the main thread. In these assertions an alpha of 1 marks a set step, the current beat or an
 * enabled instrument, and 0.1 marks a dimmed one.
 */
package com.elnoro.stompbox

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private fun MainActivity.button(id: Int) = findViewById<Button>(id)

    @Test
    fun startLoadsBasicKitOntoTheMainScreen() {
        val activity = AppRunner.startMain()

        assertEquals("Stomp Box", activity.supportActionBar?.title)
        assertEquals(nativeFunctions.native_stringFromJNI(), activity.findViewById<TextView>(R.id.sample_text).text.toString())
        assertEquals(MyApplication::class.java, activity.application.javaClass)
        // Without the regularLatency setting the engine is expected in OBOE mode; the tests that
        // store regularLatency as true expect SOUNDPOOL instead, and only that mode gives
        // playbacks that AppRunner can count.
        assertEquals(SoundSourceMode.OBOE, audioEngine.soundSourceMode)
        assertEquals("Basic Kit", activity.button(R.id.presetButton).text.toString())
        // Basic Kit's kick has step 4 set and step 5 clear, and countBar0 lit marks beat 0 as the
        // current step.
        assertEquals(1f, activity.button(R.id.kickBar4).alpha)
        assertEquals(0.1f, activity.button(R.id.kickBar5).alpha)
        assertEquals(1f, activity.button(R.id.snareBar2).alpha)
        assertEquals(1f, activity.button(R.id.countBar0).alpha)
        assertEquals(0.1f, activity.button(R.id.countBar1).alpha)
        assertEquals(1f, activity.button(R.id.cymbalButton).alpha)
        assertEquals(0.1f, activity.button(R.id.cymbalOpenButton).alpha)
        val kickImage = activity.findViewById<ImageView>(R.id.kickImageView).drawable
        assertEquals(R.drawable.kick, shadowOf(kickImage).createdFromResId)
        val cymbalImage = activity.findViewById<ImageView>(R.id.cymbalImageView).drawable
        assertEquals(R.drawable.hihat, shadowOf(cymbalImage).createdFromResId)
    }

    @Test
    fun aRecreatedMainScreenLeavesTheOldOneAlone() {
        val old = AppRunner.startMain()
        // recreate destroys the first instance and resumes a new one, which registers its own
        // sensor listener later, so the test waits for that listener again before it changes the
        // preset.
        val new = AppRunner.main.recreate().get()
        AppRunner.waitForListener()

        // Storing the name first makes Rock the current preset before it loads. Only the live
        // activity is expected to refresh its button; the destroyed one keeps Basic Kit.
        presetManager.userPresetName = "Rock"
        presetManager.loadPreset("Rock")
        AppRunner.idle()
        assertEquals("Rock", new.button(R.id.presetButton).text.toString())
        assertEquals("Basic Kit", old.button(R.id.presetButton).text.toString())
    }

    @Test
    fun tappingABarTogglesTheStepAndKeepsItOverARestart() {
        val activity = AppRunner.startMain()

        activity.button(R.id.kickBar1).performClick()

        // kickTriggers holds one 0 or 1 per step. Step 1 was 0 in Basic Kit, so a single click
        // flips it to 1.
        assertEquals(1, currentDrumkit.kickTriggers[1])
        assertEquals(1f, activity.button(R.id.kickBar1).alpha)
        // New kit and preset manager instances imitate a restart. start reloads the stored preset,
        // which is Basic Kit's 1,0,0,0,1,0,0,0 with step 1 now set.
        currentDrumkit = PRDrumKit()
        presetManager = PRPresetManager()
        presetManager.start()
        assertEquals(listOf(1, 1, 0, 0, 1, 0, 0, 0), currentDrumkit.kickTriggers.toList())
        // The views act on the new currentDrumkit. Snare step 2 was set, so one click clears it,
        // and cymbal step 0 is dimmed after its click.
        activity.button(R.id.snareBar2).performClick()
        activity.button(R.id.cymbalBar0).performClick()
        assertEquals(0, currentDrumkit.snareTriggers[2])
        assertEquals(0.1f, activity.button(R.id.cymbalBar0).alpha)
    }

    @Test
    fun instrumentTogglesFlipDimAndStore() {
        val activity = AppRunner.startMain()

        // Snare starts enabled and the open cymbal disabled, so one click each flips them. Loading
        // Basic Kit into an empty kit then shows that both flips were stored into the preset.
        activity.button(R.id.snareButton).performClick()
        activity.button(R.id.cymbalOpenButton).performClick()

        assertFalse(currentDrumkit.isSnareAllowed)
        assertEquals(0.1f, activity.button(R.id.snareButton).alpha)
        assertEquals(1f, activity.button(R.id.cymbalOpenButton).alpha)
        currentDrumkit = PRDrumKit()
        presetManager.loadPreset("Basic Kit")
        assertFalse(currentDrumkit.isSnareAllowed)
        assertTrue(currentDrumkit.isCymbalOpenAllowed)
    }

    @Test
    fun aStompPlaysTheMarkedInstrumentsAndMovesToTheNextStep() {
        val activity = AppRunner.startMain(mapOf("regularLatency" to true))

        // A reading with z = 25 is expected to count as a kick at step 0, where Basic Kit has kick
        // and closed hihat set but not snare. The beat then moves to 1.
        AppRunner.stomp(0f, 25f)

        AppRunner.waitFor { AppRunner.played("sounds/kick_1_1.wav") && AppRunner.played("sounds/hihat_closed_1.wav") }
        assertFalse(AppRunner.played("sounds/snare_1_1.wav"))
        assertEquals(1, currentDrumkit.currentBeat)
        assertEquals(1f, activity.button(R.id.countBar1).alpha)
        assertEquals(0.1f, activity.button(R.id.countBar0).alpha)
    }

    @Test
    fun steadyKicksGiveATempoAndIdlingResetsTheBeat() {
        val activity = AppRunner.startMain()

        // Three kicks 500 ms apart give 60000 / 500 = 120 beats per minute. The tolerance of 10
        // covers delays from sleep and event handling.
        repeat(3) {
            AppRunner.stomp(0f, 25f)
            Thread.sleep(500)
        }

        assertEquals(120.0, timerManager.currentTempo, 10.0)
        assertEquals(3, currentDrumkit.currentBeat)
        // Once the stomps stop, the beat is expected to drop back to 0 on its own; waitFor polls
        // for up to 5 s.
        AppRunner.waitFor { activity.button(R.id.countBar0).alpha == 1f }
        assertEquals(0, currentDrumkit.currentBeat)
        assertEquals(0.1f, activity.button(R.id.countBar3).alpha)
    }

    @Test
    fun testPadsPlayTheTwoSnareSamples() {
        val activity = AppRunner.startMain(mapOf("regularLatency" to true))

        // Each pad gets a touch-down event rather than a click, and between them the two pads
        // should play both snare samples.
        for (pad in listOf(R.id.playButton, R.id.testButton)) {
            val now = SystemClock.uptimeMillis()
            activity.button(pad).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        }

        AppRunner.waitFor { AppRunner.played("sounds/snare_1_1.wav") && AppRunner.played("sounds/snare_1_2.wav") }
    }

    @Test
    fun soundPoolLoadsThePresetSamplesFromAssetsAndPlaysThem() {
        AppRunner.startMain(mapOf("regularLatency" to true))

        assertEquals(SoundSourceMode.SOUNDPOOL, audioEngine.soundSourceMode)
        // Three distinct sound IDs show that each sampler was loaded into SoundPool separately. A
        // sampler without an ID is dropped by mapNotNull and would shrink the set.
        val samplers = listOf(currentDrumkit.kick1, currentDrumkit.kick2, currentDrumkit.cymbalOpen2)
        assertEquals(3, samplers.mapNotNull { it.soundID }.toSet().size)
        // Only the second open hihat sample may sound, so the sampler plays its own asset and not
        // its pair's.
        currentDrumkit.tryToPlay(currentDrumkit.cymbalOpen2)
        AppRunner.waitFor { AppRunner.played("sounds/hihat_open_2.wav") }
        assertFalse(AppRunner.played("sounds/hihat_open_1.wav"))
    }

    @Test
    fun debugButtonsClearAndReloadTheStoredSettings() {
        val activity = AppRunner.startMain()

        // The delete button removes the stored presets. Reloading them restores the list and makes
        // Basic Kit the user's preset again.
        activity.button(R.id.deleteButton).performClick()
        assertNull(UserDefaults.string("availablePresets"))

        activity.button(R.id.loadPresetsButton).performClick()
        assertNotNull(UserDefaults.string("availablePresets"))
        assertEquals("Basic Kit", presetManager.userPresetName)
    }
}
