/*
 * Calls the kit, preset and store managers directly to pin down the step, sensor, timing, preset
 * parsing and purchase rules. Each test first starts the app or resets the shared state through
 * AppRunner, then acts on the global currentDrumkit, presetManager or storeManager and checks
 * their fields, the stored settings or the sounds played.
 */
package com.elnoro.stompbox

import android.widget.Button
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules that the jobs rest on, where a fault would not show in the job tests. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun stepsWrapTheKickSourcesResyncAndOpenCymbalsComeFirst() {
        AppRunner.startMain(mapOf("regularLatency" to true))
        val kit = currentDrumkit
        // Allowing the open cymbal makes step 0 play the open hihat instead of the closed one.
        kit.isCymbalOpenAllowed = true
        // Both counters are set to step 7, the last of eight, so the next real kick wraps them to
        // 0.
        kit.currentBeat = 7
        kit.currentActualKickBeat = 7

        kit.handleActualKick()
        assertEquals(0, kit.currentBeat)
        AppRunner.waitFor { AppRunner.played("sounds/hihat_open_1.wav") }
        assertFalse(AppRunner.played("sounds/hihat_closed_1.wav"))

        // The first auto kick right after a real kick leaves the step at 0, and the next one
        // advances it to 1. A real kick then moves its own counter from 0 to 1, so both counters
        // end at 1.
        kit.handleAutoKick()
        assertEquals(0, kit.currentBeat)
        kit.handleAutoKick()
        assertEquals(1, kit.currentBeat)
        kit.handleActualKick()
        assertEquals(1, kit.currentBeat)
        assertEquals(1, kit.currentActualKickBeat)
    }

    @Test
    fun standingKicksCountSidewaysMotionAboveTheStoredSensitivityOncePer100ms() {
        // No activity runs here, so the test stores the standing mode and sensitivity first and
        // then registers the sensor listener itself with setupMotionManager.
        AppRunner.reset(mapOf("regularLatency" to true))
        UserDefaults.setInt(PlayingMode.STANDING.ordinal, "playingMode")
        UserDefaults.setFloat(15f, "kickSensitivity")
        presetManager.isRunning = true
        currentDrumkit.setupMotionManager(RuntimeEnvironment.getApplication())

        // At sensitivity 15, a sideways reading of y = -4 is expected to stay below the threshold
        // and y = -6 to rise above it.
        AppRunner.stomp(-4f, 10f)
        assertEquals(0, currentDrumkit.currentBeat)
        AppRunner.stomp(-6f, 10f)
        assertEquals(1, currentDrumkit.currentBeat)
        // A second kick within 100 ms is ignored. After a 120 ms sleep the same reading counts
        // again.
        AppRunner.stomp(-6f, 10f)
        assertEquals(1, currentDrumkit.currentBeat)
        Thread.sleep(120)
        AppRunner.stomp(-6f, 10f)
        assertEquals(2, currentDrumkit.currentBeat)
    }

    @Test
    fun aTempoBringsTheDownbeatCymbalAndTheAnticipatedKick() {
        AppRunner.startMain(mapOf("regularLatency" to true, "allowAnticipateKick" to true))

        AppRunner.stomp(0f, 25f)
        Thread.sleep(500)
        AppRunner.stomp(0f, 25f)

        // Two stomps and, at step 2, the downbeat half a beat later and the anticipated kick a beat later.
        val cymbalHits = { (1..2).sumOf { AppRunner.playbacks("sounds/hihat_closed_$it.wav").size } }
        // The count covers both closed hihat samples. Four plays are expected, and the beat ends
        // at step 3.
        AppRunner.waitFor { cymbalHits() == 4 }
        assertEquals(3, currentDrumkit.currentBeat)
    }

    @Test
    fun presetKeysThatAreMissingOrOfAnotherTypeLeaveTheKitAsItWas() {
        AppRunner.reset()
        // Only snareTriggers has the right type, an array of eight. isKickAllowed and kickTriggers
        // are strings, and kickSound is a number.
        UserDefaults.setString("""{"Odd": {"isKickAllowed": "no", "kickTriggers": "1,1", "kickSound": 3, "snareTriggers": [1,1,1,1,1,1,1,1]}}""", "availablePresets")

        presetManager.loadPreset("Odd")

        // Each wrongly typed key leaves the new kit's value as it was: kick allowed, kick steps
        // all zero and kickSound at its initial value. Only the snare steps are taken.
        assertTrue(currentDrumkit.isKickAllowed)
        assertEquals(List(8) { 0 }, currentDrumkit.kickTriggers.toList())
        assertEquals("", currentDrumkit.kickSound)
        assertEquals(List(8) { 1 }, currentDrumkit.snareTriggers.toList())
        // A name that is not among the stored presets leaves a new manager not running.
        val other = PRPresetManager()
        other.loadPreset("Missing")
        assertFalse(other.isRunning)
    }

    @Test
    fun editsStoreIntoTheCurrentPresetOnly() {
        val main = AppRunner.startMain()
        // Reads back one preset's kick steps from the stored JSON of all presets.
        val kickTriggers = { name: String -> JSONObject(UserDefaults.string("availablePresets")!!).getJSONObject(name).getJSONArray("kickTriggers") }

        // Trace: Basic Kit 1,0,0,0,1,0,0,0 becomes 1,0,1,0,1,0,0,0. Rock 1,0,1,0,1,0,1,0 gets step
        // 1 set. Mine copies Rock and becomes current, so step 3 lands only in Mine.
        main.findViewById<Button>(R.id.kickBar2).performClick()
        presetManager.userPresetName = "Rock"
        presetManager.loadPreset("Rock")
        main.findViewById<Button>(R.id.kickBar1).performClick()
        presetManager.addCurrentSettingsToNewPreset("Mine")
        main.findViewById<Button>(R.id.kickBar3).performClick()

        assertEquals("[1,0,1,0,1,0,0,0]", kickTriggers("Basic Kit").toString())
        assertEquals("[1,1,1,0,1,0,1,0]", kickTriggers("Rock").toString())
        assertEquals("[1,1,1,1,1,0,1,0]", kickTriggers("Mine").toString())
    }

    @Test
    fun onlyACompletedPurchaseOfTheProProductTurnsProOn() {
        AppRunner.reset()
        storeManager.start()
        val result = { code: Int -> BillingResult.newBuilder().setResponseCode(code).build() }
        val purchase = { sku: String, state: Int -> Purchase("""{"productId": "$sku", "purchaseState": $state, "acknowledged": true}""", "") }

        // Three updates are rejected: the pro product in purchaseState 2, another product, and a
        // USER_CANCELED result. Only the fourth, an OK result with the pro product in
        // purchaseState 0, turns pro on.
        storeManager.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), mutableListOf(purchase(storeManager.proVersionIdentifier, 2)))
        storeManager.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), mutableListOf(purchase("other", 0)))
        storeManager.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), mutableListOf(purchase(storeManager.proVersionIdentifier, 0)))
        assertFalse(storeManager.isProVersion)
        storeManager.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), mutableListOf(purchase(storeManager.proVersionIdentifier, 0)))
        assertTrue(storeManager.isProVersion)
    }
}
