/*
 * Opens each secondary screen the way a user reaches it from the main screen, then checks its
 * lists, dialogs, stored settings and started intents. open builds whatever activity the previous
 * screen just started, so it must follow the click or menu tap that started it. openFromMenu runs
 * a fresh startMain before the menu tap. rows lays out a RecyclerView so that its children exist
 * and returns each row's name view, and rowColor reads that row's background colour. buyPro hands
 * a completed pro purchase straight to storeManager's listener, because launchBillingFlow in the
 * billing client used here never buys.
 */
package com.elnoro.stompbox

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val application get() = RuntimeEnvironment.getApplication()

    /** Opens the screen that [from] just started, as Android would. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(from: Activity): T {
        // nextStartedActivity takes the oldest started intent not yet read, so each start is
        // opened once.
        val intent = shadowOf(from).nextStartedActivity
        val screen = Class.forName(intent.component!!.className) as Class<T>
        // setup runs the activity through create, start and resume. Idling then lets work posted
        // during startup finish.
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        AppRunner.idle()
        return activity
    }

    private fun <T : Activity> openFromMenu(item: Int): T {
        val main = AppRunner.startMain()
        shadowOf(main).clickMenuItem(item)
        return open(main)
    }

    private fun RecyclerView.rows(): List<TextView> {
        // A RecyclerView creates no child views until it is measured and laid out. A 2000 px high
        // layout leaves room for the rows these tests read.
        measure(0, 0)
        layout(0, 0, 400, 2000)
        // Preset rows keep their name in R.id.preset, and sound rows keep theirs in
        // R.id.soundName.
        return (0 until childCount).map { getChildAt(it).findViewById<TextView>(if (id == R.id.presetsRecyclerView) R.id.preset else R.id.soundName) }
    }

    /**
     * The cast requires the row's parent to have a plain ColorDrawable background.
     */
    private fun TextView.rowColor() = ((parent as android.view.View).background as ColorDrawable).color

    private fun buyPro() {
        // purchaseState 0 together with a token is the purchase that the store screen test expects
        // to turn pro on.
        val purchase = Purchase("""{"productId": "${storeManager.proVersionIdentifier}", "purchaseState": 0, "purchaseToken": "token"}""", "")
        storeManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), mutableListOf(purchase))
        AppRunner.idle()
    }

    @Test
    fun presetsScreenSelectsDeletesAndCreatesPresets() {
        val main = AppRunner.startMain()
        main.findViewById<Button>(R.id.presetButton).performClick()
        val screen = open<PRPresetActivity>(main)
        val list = screen.findViewById<RecyclerView>(R.id.presetsRecyclerView)

        val rows = list.rows()
        assertEquals(listOf("Basic Kit", "Rock"), rows.map { it.text.toString() })
        // The icyWhite background marks the current preset, which is Basic Kit.
        assertEquals(ContextCompat.getColor(screen, R.color.icyWhite), rows[0].rowColor())
        // Choosing Rock stores it as the user's preset and loads it, and Rock allows the open
        // cymbal.
        rows[1].performClick()
        AppRunner.idle()
        assertEquals("Rock", UserDefaults.string("userPresetName"))
        assertTrue(currentDrumkit.isCymbalOpenAllowed)
        assertEquals("Rock", main.findViewById<Button>(R.id.presetButton).text.toString())

        // The ItemTouchHelper sits at item decoration index 0. Its private mCallback is read by
        // reflection so that onSwiped can be called without a drag gesture.
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(list.getItemDecorationAt(0)) as ItemTouchHelper.Callback
        // Laying out again makes getChildAt return the rows as they are now.
        list.rows()
        // Rock is in use, so swiping it only shows a dialog and the row stays.
        swipe.onSwiped(list.getChildViewHolder(list.getChildAt(1)), ItemTouchHelper.LEFT)
        assertEquals("Preset currently in use.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        list.rows()
        // Basic Kit is no longer in use, so swiping it removes it from the list and from storage.
        swipe.onSwiped(list.getChildViewHolder(list.getChildAt(0)), ItemTouchHelper.LEFT)
        assertEquals(listOf("Rock"), list.rows().map { it.text.toString() })
        assertFalse(UserDefaults.string("availablePresets")!!.contains("Basic Kit"))

        // Without pro, the create button starts the store screen; the started intent is read from
        // the application's queue.
        screen.findViewById<Button>(R.id.createPresetButton).performClick()
        assertEquals(PRStoreActivity::class.java.name, shadowOf(application).nextStartedActivity.component!!.className)
        buyPro()
        screen.findViewById<Button>(R.id.createPresetButton).performClick()
        // With pro, the button shows a dialog that asks for a name. The positive button saves the
        // current settings under that name and adds a row.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.editText).setText("Mine")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRunner.idle()
        assertEquals("Saved as Mine", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Rock", "Mine"), list.rows().map { it.text.toString() })
        assertTrue(UserDefaults.string("availablePresets")!!.contains("Mine"))
    }

    @Test
    fun soundsScreenListsChoosesAndGuardsProSounds() {
        val main = AppRunner.startMain(mapOf("regularLatency" to true))
        main.findViewById<Button>(R.id.kickSettingsButton).performClick()
        val screen = open<PRSoundsListActivity>(main)

        val rows = screen.findViewById<RecyclerView>(R.id.soundsTableView).rows()
        assertEquals(listOf("Kick 1", "Deep Kick", "Snare 1", "Rim Snare"), rows.map { it.text.toString() })
        assertEquals(ContextCompat.getColor(screen, R.color.icyWhite), rows[0].rowColor())
        // A badge alpha of 1 marks the pro sounds, Deep Kick and Rim Snare.
        val badges = rows.map { (it.parent as android.view.View).findViewById<TextView>(R.id.PROTextView).alpha }
        assertEquals(listOf(0f, 1f, 0f, 1f), badges)

        val previews = mutableListOf<ShadowMediaPlayer>()
        // Collects every MediaPlayer created from here on, which covers one per preview.
        ShadowMediaPlayer.setCreateListener { _, player -> previews.add(player) }
        // Choosing Snare 1 previews its asset through MediaPlayer. The data source has the "fd:"
        // plus offset form that AppRunner.reset sets.
        rows[2].performClick()
        assertEquals(DataSource.toDataSource("fd:${AppRunner.offsetOf("sounds/snare_1_1.wav")}"), previews.single().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, previews.single().state)
        // A second preview with an asset name the test expects to be absent. After 100 ms of the
        // main looper, both players are expected to have ended.
        audioEngine.playShowcase("sounds/missing.wav", null)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals(listOf(ShadowMediaPlayer.State.END, ShadowMediaPlayer.State.END), previews.map { it.state })
        assertEquals("Snare 1", currentDrumkit.kickSound)
        // The choice is stored into the current preset's JSON, and the kick sampler now plays the
        // snare asset.
        assertTrue(UserDefaults.string("availablePresets")!!.contains("\"kickSound\":\"Snare 1\""))
        currentDrumkit.tryToPlay(currentDrumkit.kick1)
        AppRunner.waitFor { AppRunner.played("sounds/snare_1_1.wav") }

        // Three clicks on Deep Kick, a pro sound, start no screen. The fourth opens the store and
        // leaves the kick sound unchanged.
        repeat(3) { rows[1].performClick() }
        assertNull(shadowOf(application).nextStartedActivity)
        rows[1].performClick()
        assertEquals("Snare 1", currentDrumkit.kickSound)
        assertEquals(PRStoreActivity::class.java.name, shadowOf(application).nextStartedActivity.component!!.className)
    }

    @Test
    fun cymbalSoundsFillBothTables() {
        val main = AppRunner.startMain()
        main.findViewById<Button>(R.id.cymbalSettingsButton).performClick()
        val screen = open<PRSoundsListActivity>(main)

        // The cymbal screen fills two tables: closed sounds and their open variants. The current
        // sound in each is marked icyWhite, which is row 0 in the first table and row 1 in the
        // second.
        val closed = screen.findViewById<RecyclerView>(R.id.soundsTableView).rows()
        val open = screen.findViewById<RecyclerView>(R.id.soundsVariantsTableView).rows()
        assertEquals(listOf("Hihat Closed", "Hihat Open", "Ride Bell"), closed.map { it.text.toString() })
        assertEquals(ContextCompat.getColor(screen, R.color.icyWhite), closed[0].rowColor())
        assertEquals(ContextCompat.getColor(screen, R.color.icyWhite), open[1].rowColor())
        // Choosing a variant changes only cymbalOpenSound. cymbalSound stays Hihat Closed.
        open[0].performClick()
        assertEquals("Hihat Closed", currentDrumkit.cymbalOpenSound)
        assertEquals("Hihat Closed", currentDrumkit.cymbalSound)
    }

    @Test
    fun settingsSwitchTheEngineAndSetTheSensitivity() {
        val screen = openFromMenu<PRSettingsActivity>(R.id.action_settings)
        val switch = screen.findViewById<Switch>(R.id.lowLatencySwitch)
        // A checked switch means low latency. Unchecking it stores regularLatency as true and
        // moves the engine to SoundPool.
        assertTrue(switch.isChecked)

        switch.isChecked = false
        assertTrue(UserDefaults.bool("regularLatency"))
        assertEquals(SoundSourceMode.SOUNDPOOL, audioEngine.soundSourceMode)

        val slider = screen.findViewById<SeekBar>(R.id.kickSensitivitySlider)
        // Progress 30 gives a kit sensitivity of 70 at once. The stored value is still 0 for the
        // key that reset removed, and it is written only when tracking stops.
        slider.progress = 30
        assertEquals(70f, currentDrumkit.kickSensitivity)
        assertEquals(0f, UserDefaults.float_("kickSensitivity"))
        shadowOf(slider).onSeekBarChangeListener.onStopTrackingTouch(slider)
        assertEquals(70f, UserDefaults.float_("kickSensitivity"))
        assertEquals("30.0", screen.findViewById<TextView>(R.id.kickSensLabel).text.toString())
    }

    @Test
    fun storeShowsThePriceAndTurnsProOnForACompletedPurchase() {
        val screen = openFromMenu<PRStoreActivity>(R.id.action_store)
        val proButton = screen.findViewById<Button>(R.id.PROButton)
        val label = proButton.text.toString()

        // The billing client has reported no products, so restore and buy leave pro off and the
        // label unchanged.
        screen.findViewById<Button>(R.id.restoreButton).performClick()
        proButton.performClick()
        AppRunner.idle()
        assertFalse(storeManager.isProVersion)
        assertEquals(label, proButton.text.toString())

        // With product details in place, updateUI shows the currency code and the price. Buying
        // still fails here because launchBillingFlow never buys.
        storeManager.skus = mutableListOf(SkuDetails("""{"productId": "${storeManager.proVersionIdentifier}", "price": "€2.99", "price_currency_code": "EUR"}"""))
        screen.updateUI()
        assertEquals("EUR €2.99", proButton.text.toString())
        proButton.performClick()
        assertFalse(storeManager.isProVersion)

        buyPro()
        assertTrue(storeManager.isProVersion)
        assertEquals("Purchased", proButton.text.toString())
    }

    @Test
    fun aboutOpensFromTheMenu() {
        val screen = openFromMenu<PRAboutActivity>(R.id.action_about)
        assertEquals(1, screen.findViewById<android.view.ViewGroup>(android.R.id.content).childCount)
    }

    @Test
    fun menuLinksStartTheirIntentsAndNeverCrash() {
        val main = AppRunner.startMain()

        // Each tap starts one intent, which is read right after the tap: the video page, a share
        // chooser wrapping a text intent with the app's store id, the store rating page and the
        // social page.
        val links = listOf(R.id.action_videos, R.id.action_share, R.id.action_rate_us, R.id.action_facebook).map {
            shadowOf(main).clickMenuItem(it)
            shadowOf(main).nextStartedActivity
        }
        assertTrue(links[0].data.toString().contains("youtube.com"))
        assertEquals(Intent.ACTION_CHOOSER, links[1].action)
        val share = links[1].getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=com.elnoro.stompbox"))
        assertEquals("market://details?id=com.elnoro.stompbox", links[2].data.toString())
        assertEquals("https://www.facebook.com/examplepage", links[3].data.toString())

        // With checkActivities on, Robolectric throws from startActivity for an intent that
        // nothing resolves. The test passes only if every menu handler copes with that.
        shadowOf(application).checkActivities(true)
        for (item in listOf(R.id.action_videos, R.id.action_share, R.id.action_rate_us, R.id.action_facebook)) {
            shadowOf(main).clickMenuItem(item)
        }
    }
}
