/*
 * Runs the main screen of a drum pattern player. It shows three rows of eight step toggles for
 * kick, snare and cymbal, a row of eight beat lights, and one on/off switch per instrument. A tap
 * changes currentDrumkit's trigger lists or flags, redraws through updateUI, writes the new value
 * into presetManager.userPresetDict and calls storePreset. NotificationCenter broadcasts drive the
 * other redraws: beat updates and resets relight only the beat row, and a finished preset load
 * redraws everything. onCreate starts the audio engine, builds the views and registers the
 * observers that onDestroy removes. The options menu opens the app's other screens or external
 * pages.
 */
package com.elnoro.stompbox

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Timer
import kotlin.concurrent.timerTask

/**
 * setupViews, setupGestures and updateUI all look views up with findViewById, so none of them may
 * run before onCreate has called setContentView with activity_main.
 */
class MainActivity : PRBaseActivity() {

    /**
     * Assigned in onCreate; because it is lateinit, any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Each list starts empty and is replaced in setupViews by the eight bar buttons of its row, so
     * until then the loops in updateUI and updateBeatUI go over nothing.
     */
    var kickBars = ArrayList<Button>()
    var snareBars = ArrayList<Button>()
    var cymbalBars = ArrayList<Button>()
    var countBars = ArrayList<Button>()
    /**
     * Fires on each didUpdateBeat notification and relights only the beat row, leaving the trigger
     * bars and images alone.
     */
    private val handleNewBeat = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // String?.toBoolean is true only for "true" in any letter case, and a missing extra
            // gives false; the value is only logged, and updateBeatUI runs either way.
            val isSuccess = intent.getStringExtra("isSuccess").toBoolean()
            println("pwd message received handleNewBeat: $isSuccess")
            updateBeatUI()
        }
    }
    /**
     * Fires on didResetBeat and, like the beat receiver, redraws only the beat row from
     * currentDrumkit.currentBeat.
     */
    private val handleResetBeat = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            println("pwd message received handleResetBeat")
            updateBeatUI()
        }
    }
    /**
     * Fires on didFinishLoadingPreset and runs the full updateUI, which covers the case where
     * updateUI returned early because presets were not yet running.
     */
    private val handleLoadPreset = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            println("pwd message received handleLoadPreset")
            updateUI()
        }
    }

    /**
     * The order matters: the content view must exist before the toolbar and buttons are looked up,
     * and the lists filled in setupViews must exist before any observer can call updateBeatUI or
     * updateUI.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        println("pwd will CREATE MainActivity")

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        val actionBar = findViewById<Toolbar>(R.id.app_action_bar)
        setSupportActionBar(actionBar)

        supportActionBar?.title = "Stomp Box"
        // Example of a call to a native method
        val tv = findViewById<TextView>(R.id.sample_text)
        tv.text = nativeFunctions.native_stringFromJNI()

        audioEngine.setDefaultStreamValues(this)
        audioEngine.startEngine(assets)

        setupViews()
        setupGestures()

        storeManager.start()
        // Registered last, after setupViews, so a notification arriving at once finds the bar
        // lists already filled; onDestroy removes these same three receiver objects.
        NotificationCenter.addObserver(this, handleNewBeat, NotificationType.didUpdateBeat)
        NotificationCenter.addObserver(this, handleResetBeat, NotificationType.didResetBeat)
        NotificationCenter.addObserver(this, handleLoadPreset, NotificationType.didFinishLoadingPreset)
    }

    override fun onResume() {
        super.onResume()

        println("pwd will RESUME MainActivity")

        // Timer runs this task on its own background thread after 2000 ms, so presetManager.start
        // and setupMotionManager never run on the main thread here. A new Timer is scheduled on
        // every resume, so both calls repeat each time the activity comes back; each Timer is
        // cancelled once its task has run, which ends its thread.
        val timer = Timer()
        timer.schedule(timerTask {
            println("pwd will RESUME start presets timer triggered: $")
            presetManager.start()
            currentDrumkit.setupMotionManager(this@MainActivity)
            timer.cancel()
        }, 2000)

        // Runs right away, about 2000 ms before the timer calls presetManager.start, so if presets
        // are not yet running it returns early and the screen waits for the preset-loaded
        // notification.
        updateUI()
    }

    override fun onStop() {
        super.onStop()

        println("pwd will STOP MainActivity")
    }

    override fun onDestroy() {
        super.onDestroy()

        println("pwd will DESTROY MainActivity")

        // Each removeObserver call passes the same receiver field given to addObserver in
        // onCreate, which is why the receivers are held as fields rather than created inline.
        currentDrumkit.stopMotionManager()
        NotificationCenter.removeObserver(this, handleNewBeat)
        NotificationCenter.removeObserver(this, handleResetBeat)
        NotificationCenter.removeObserver(this, handleLoadPreset)
    }

    fun setupViews() {

        // The list order follows the ids, but the code never relies on position: each handler and
        // redraw reads the slot number from the button's tag, so each tag must be a whole number
        // in text form, such as "3".
        kickBars = arrayListOf(
            findViewById(R.id.kickBar0),
            findViewById(R.id.kickBar1),
            findViewById(R.id.kickBar2),
            findViewById(R.id.kickBar3),
            findViewById(R.id.kickBar4),
            findViewById(R.id.kickBar5),
            findViewById(R.id.kickBar6),
            findViewById(R.id.kickBar7)
        )
        for (button in kickBars) {
            button.setOnClickListener {
                println("pwd button ${it.tag}")
                println("pwd kick triggers ${currentDrumkit.kickTriggers}")

                // toString().toInt() throws NumberFormatException if a tag is missing or not
                // numeric, so a bad tag in the layout fails on the first tap.
                val index = button.tag.toString().toInt()
                println("pwd index: $index")
                println("pwd currentDrumkit.kickTriggers[button.tag.toString().toInt()]: ${currentDrumkit.kickTriggers.getOrNull(index)}")

                // Toggles one step: a slot holding 1 becomes 0, and any other value becomes 1. For
                // example, tapping the bar tagged 2 when kickTriggers is [1,0,0,0,...] makes it
                // [1,0,1,0,...].
                if (currentDrumkit.kickTriggers.getOrNull(index) != 1) {
                    currentDrumkit.kickTriggers[index] = 1
                } else {
                    currentDrumkit.kickTriggers[index] = 0
                }
                // The screen is redrawn first; the list is then put under "kickTriggers" in
                // userPresetDict before storePreset, so the stored preset includes this tap.
                updateUI()
                println("pwd kick triggers ${currentDrumkit.kickTriggers}")
                println("pwd userPresetDict before ${presetManager.userPresetDict}")
                presetManager.userPresetDict["kickTriggers"] = currentDrumkit.kickTriggers
                println("pwd userPresetDict after ${presetManager.userPresetDict}")

                presetManager.storePreset()
            }
        }

        // Same toggle, redraw and store sequence as the kick row, working on snareTriggers under
        // the "snareTriggers" key.
        snareBars = arrayListOf(
            findViewById(R.id.snareBar0),
            findViewById(R.id.snareBar1),
            findViewById(R.id.snareBar2),
            findViewById(R.id.snareBar3),
            findViewById(R.id.snareBar4),
            findViewById(R.id.snareBar5),
            findViewById(R.id.snareBar6),
            findViewById(R.id.snareBar7)
        )
        for (button in snareBars) {
            button.setOnClickListener {
                println("pwd button ${it.tag}")
                println("pwd snare triggers ${currentDrumkit.snareTriggers}")

                val index = button.tag.toString().toInt()
                println("pwd index: $index")
                println("pwd currentDrumkit.snareTriggers[button.tag.toString().toInt()]: ${currentDrumkit.snareTriggers.getOrNull(index)}")

                if (currentDrumkit.snareTriggers.getOrNull(index) != 1) {
                    currentDrumkit.snareTriggers[index] = 1
                } else {
                    currentDrumkit.snareTriggers[index] = 0
                }
                updateUI()
                println("pwd snare triggers ${currentDrumkit.snareTriggers}")
                println("pwd userPresetDict before ${presetManager.userPresetDict}")
                presetManager.userPresetDict["snareTriggers"] = currentDrumkit.snareTriggers
                println("pwd userPresetDict after ${presetManager.userPresetDict}")

                presetManager.storePreset()
            }
        }

        // Same sequence again for cymbalTriggers under the "cymbalTriggers" key.
        cymbalBars = arrayListOf(
            findViewById(R.id.cymbalBar0),
            findViewById(R.id.cymbalBar1),
            findViewById(R.id.cymbalBar2),
            findViewById(R.id.cymbalBar3),
            findViewById(R.id.cymbalBar4),
            findViewById(R.id.cymbalBar5),
            findViewById(R.id.cymbalBar6),
            findViewById(R.id.cymbalBar7)
        )
        for (button in cymbalBars) {
            button.setOnClickListener {
                println("pwd button ${it.tag}")
                println("pwd cymbal triggers ${currentDrumkit.cymbalTriggers}")

                val index = button.tag.toString().toInt()
                println("pwd index: $index")
                println("pwd currentDrumkit.cymbalTriggers[button.tag.toString().toInt()]: ${currentDrumkit.cymbalTriggers.getOrNull(index)}")

                if (currentDrumkit.cymbalTriggers.getOrNull(index) != 1) {
                    currentDrumkit.cymbalTriggers[index] = 1
                } else {
                    currentDrumkit.cymbalTriggers[index] = 0
                }
                updateUI()
                println("pwd cymbal triggers ${currentDrumkit.cymbalTriggers}")
                println("pwd userPresetDict before ${presetManager.userPresetDict}")
                presetManager.userPresetDict["cymbalTriggers"] = currentDrumkit.cymbalTriggers
                println("pwd userPresetDict after ${presetManager.userPresetDict}")

                presetManager.storePreset()
            }
        }

        // The beat row gets no click handler; its buttons are only tinted here and lit by
        // updateBeatUI.
        countBars = arrayListOf(
            findViewById(R.id.countBar0),
            findViewById(R.id.countBar1),
            findViewById(R.id.countBar2),
            findViewById(R.id.countBar3),
            findViewById(R.id.countBar4),
            findViewById(R.id.countBar5),
            findViewById(R.id.countBar6),
            findViewById(R.id.countBar7)
        )
        for (button in countBars) {
            // SRC_ATOP draws the yellowBar color over the background's painted pixels only,
            // keeping the button's shape while changing its color.
            button.background.setColorFilter(ContextCompat.getColor(this, R.color.yellowBar), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Dims all eight beat lights to 0.1 alpha, then sets full alpha on the one whose tag equals
     * currentBeat. With currentBeat 5, only the bar tagged 5 is lit; a value that matches no tag
     * leaves the whole row dim.
     */
    fun updateBeatUI() {
        println("pwd currentDrumkit.currentBeat ${currentDrumkit.currentBeat}")

        for (button in countBars) {
            button.alpha = 0.1f
            if (button.tag.toString().toInt() == currentDrumkit.currentBeat) {
                button.alpha = 1f
            }
        }
    }

    /**
     * Rebuilds the whole screen from currentDrumkit and presetManager: master switches, the three
     * trigger rows, the instrument images, the preset name, and last the beat row.
     */
    fun updateUI() {
        // Nothing is drawn while presetManager is not running, so values read before presets load
        // never reach the screen.
        if (!presetManager.isRunning) return

        // Every master switch is first dimmed, then set to full alpha below only if its flag is
        // on, so a switch turned off never keeps its old brightness.
        val kickButton = findViewById<Button>(R.id.kickButton)
        kickButton.alpha = 0.1f
        val snareButton = findViewById<Button>(R.id.snareButton)
        snareButton.alpha = 0.1f
        val cymbalButton = findViewById<Button>(R.id.cymbalButton)
        cymbalButton.alpha = 0.1f
        val cymbalOpenButton = findViewById<Button>(R.id.cymbalOpenButton)
        cymbalOpenButton.alpha = 0.1f
        val cymbalDownbeatButton = findViewById<Button>(R.id.cymbalDownbeatButton)
        cymbalDownbeatButton.alpha = 0.1f

        // A bar is lit only when its slot holds exactly 1. getOrNull gives null for a tag past the
        // list's end, so that bar stays dim instead of throwing.
        for (button in kickBars) {
            button.alpha = 0.1f
            if (currentDrumkit.kickTriggers.getOrNull(button.tag.toString().toInt()) == 1) {
                button.alpha = 1f
            }
        }

        for (button in snareBars) {
            button.alpha = 0.1f
            if (currentDrumkit.snareTriggers.getOrNull(button.tag.toString().toInt()) == 1) {
                button.alpha = 1f
            }
        }

        for (button in cymbalBars) {
            button.alpha = 0.1f
            if (currentDrumkit.cymbalTriggers.getOrNull(button.tag.toString().toInt()) == 1) {
                button.alpha = 1f
            }
        }

        if (currentDrumkit.isKickAllowed) {
            kickButton.alpha = 1.0f
        }
        if (currentDrumkit.isSnareAllowed) {
            snareButton.alpha = 1.0f
        }
        if (currentDrumkit.isCymbalAllowed) {
            cymbalButton.alpha = 1.0f
        }
        if (currentDrumkit.isCymbalOpenAllowed) {
            cymbalOpenButton.alpha = 1.0f
        }
        if (currentDrumkit.isDownbeatAllowed) {
            cymbalDownbeatButton.alpha = 1.0f
        }

        // The sound name picks an entry in standardSounds; as? gives null when the entry is
        // missing or not a map, and the image is then left as it was. Because of erasure the cast
        // checks only that the value is a Map, not its key and value types.
        val kickData = (presetManager.standardSounds[currentDrumkit.kickSound]) as? MutableMap<String, String?>
        if (kickData != null) {
            val type = kickData["type"]
            if (type != null) {
                println("pwd will set image for type: $type")
                val imageView = findViewById<ImageView>(R.id.kickImageView)
                // The map's "type" string is used as a drawable resource name; getIdentifier
                // returns 0 when no drawable has that name.
                imageView.setImageResource(resources.getIdentifier(type, "drawable", packageName))
            }
        }

        val snareData = (presetManager.standardSounds[currentDrumkit.snareSound]) as? MutableMap<String, String?>
        if (snareData != null) {
            val type = snareData["type"]
            if (type != null) {
                println("pwd will set image for type: $type")
                val imageView = findViewById<ImageView>(R.id.snareImageView)
                imageView.setImageResource(resources.getIdentifier(type, "drawable", packageName))
            }
        }

        val cymbalData = (presetManager.standardSounds[currentDrumkit.cymbalSound]) as? MutableMap<String, String?>
        if (cymbalData != null) {
            val type = cymbalData["type"]
            if (type != null) {
                println("pwd will set image for type: $type")
                val imageView = findViewById<ImageView>(R.id.cymbalImageView)
                imageView.setImageResource(resources.getIdentifier(type, "drawable", packageName))
            }
        }

        val cymbalOpenData = (presetManager.standardSounds[currentDrumkit.cymbalOpenSound]) as? MutableMap<String, String?>
        if (cymbalOpenData != null) {
            val type = cymbalOpenData["type"]
            if (type != null) {
                println("pwd will set image for type: $type")
                val imageView = findViewById<ImageView>(R.id.cymbalOpenImageView)
                imageView.setImageResource(resources.getIdentifier(type, "drawable", packageName))
            }
        }

        val presetButton = findViewById<Button>(R.id.presetButton)
        // The preset button's label shows the current user preset's name, so each preset load or
        // rename shows up here on the next redraw.
        presetButton.text = presetManager.userPresetName

        // Ends with the beat row so a full redraw also shows the current beat.
        updateBeatUI()
    }

    /**
     * Wires every button that is not part of a trigger row: two sound pads, preset maintenance,
     * the screen links and the per-instrument switches.
     */
    fun setupGestures() {
        val playButton = findViewById<Button>(R.id.playButton)
        playButton.setOnTouchListener { _, event ->
            when (event.action) {
                // The sound fires on the press itself rather than on release, and returning true
                // marks the down event as handled by this listener.
                MotionEvent.ACTION_DOWN -> {
                    Log.i("pwd", "button clicked")
                    // tryToPlay runs on a new thread, so the UI thread handling the touch never
                    // waits on the audio call; each press starts a separate thread.
                    Thread {
                        currentDrumkit.tryToPlay(currentDrumkit.snare1, 0.0)
                    }.start()
                    true
                }
                else -> {
                    // Every other event returns false, so the button's own touch handling still
                    // receives it.
                    false
                }
            }
        }

        val testButton = findViewById<Button>(R.id.testButton)
        testButton.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    Log.i("pwd", "button clicked")
                    Thread {
                        // Same as the play pad but plays snare2 instead of snare1.
                        currentDrumkit.tryToPlay(currentDrumkit.snare2, 0.0)
                    }.start()
                    true
                }
                else -> {
                    false
                }
            }
        }

        val deleteButton = findViewById<Button>(R.id.deleteButton)
        deleteButton.setOnClickListener {
            // Deletes the preset with that exact name using this activity as context, then deletes
            // all presets with the application context, but only when MyApplication.appContext is
            // not null.
            presetManager.deletePreset("Teste new store", this)
            MyApplication.appContext?.let { it1 -> presetManager.deleteAllPresets(it1) }
        }

        val loadPresetsButton = findViewById<Button>(R.id.loadPresetsButton)
        loadPresetsButton.setOnClickListener {
            // Runs presetManager.start again on demand, the same call the resume timer makes.
            presetManager.start()
        }

        val presetButton = findViewById<Button>(R.id.presetButton)
        presetButton.setOnClickListener {
            // Opens the preset screen; this screen is redrawn later through updateUI when that
            // screen's work leads to a preset-loaded notification or to onResume.
            val myIntent = Intent(this@MainActivity, PRPresetActivity::class.java)
            myIntent.putExtra("keyIdentifier", 100) //Optional parameters
            this@MainActivity.startActivity(myIntent)
        }

        val kickButton = findViewById<Button>(R.id.kickButton)
        kickButton.setOnClickListener {
            // Each switch follows one pattern: flip the flag, redraw, put the new value into
            // userPresetDict under the flag's name, then storePreset so the saved preset matches
            // the screen.
            currentDrumkit.isKickAllowed = !currentDrumkit.isKickAllowed
            updateUI()

            presetManager.userPresetDict["isKickAllowed"] = currentDrumkit.isKickAllowed
            presetManager.storePreset()
        }
        val kickSettingsButton = findViewById<Button>(R.id.kickSettingsButton)
        kickSettingsButton.setOnClickListener {
            // changingInstrument is set before the sound list opens, so the value is already in
            // place when that screen starts; the snare and cymbal settings buttons do the same
            // with "snare" and "cymbal".
            currentDrumkit.changingInstrument = "kick"
            val myIntent = Intent(this@MainActivity, PRSoundsListActivity::class.java)
            myIntent.putExtra("keyIdentifier", 100) //Optional parameters
            this@MainActivity.startActivity(myIntent)
        }
        val snareButton = findViewById<Button>(R.id.snareButton)
        snareButton.setOnClickListener {
            currentDrumkit.isSnareAllowed = !currentDrumkit.isSnareAllowed
            updateUI()

            presetManager.userPresetDict["isSnareAllowed"] = currentDrumkit.isSnareAllowed
            presetManager.storePreset()
        }
        val snareSettingsButton = findViewById<Button>(R.id.snareSettingsButton)
        snareSettingsButton.setOnClickListener {
            currentDrumkit.changingInstrument = "snare"
            val myIntent = Intent(this@MainActivity, PRSoundsListActivity::class.java)
            myIntent.putExtra("keyIdentifier", 100) //Optional parameters
            this@MainActivity.startActivity(myIntent)
        }
        val cymbalButton = findViewById<Button>(R.id.cymbalButton)
        cymbalButton.setOnClickListener {
            currentDrumkit.isCymbalAllowed = !currentDrumkit.isCymbalAllowed
            updateUI()

            presetManager.userPresetDict["isCymbalAllowed"] = currentDrumkit.isCymbalAllowed
            presetManager.storePreset()
        }
        val cymbalSettingsButton = findViewById<Button>(R.id.cymbalSettingsButton)
        // Only the cymbal settings button gets this accent tint; the kick and snare settings
        // buttons keep their layout background.
        cymbalSettingsButton.background.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        cymbalSettingsButton.setOnClickListener {
            currentDrumkit.changingInstrument = "cymbal"
            val myIntent = Intent(this@MainActivity, PRSoundsListActivity::class.java)
            myIntent.putExtra("keyIdentifier", 100) //Optional parameters
            this@MainActivity.startActivity(myIntent)
        }
        val cymbalOpenButton = findViewById<Button>(R.id.cymbalOpenButton)
        cymbalOpenButton.setOnClickListener {
            currentDrumkit.isCymbalOpenAllowed = !currentDrumkit.isCymbalOpenAllowed
            updateUI()

            presetManager.userPresetDict["isCymbalOpenAllowed"] = currentDrumkit.isCymbalOpenAllowed
            presetManager.storePreset()
        }
        val cymbalDownbeatButton = findViewById<Button>(R.id.cymbalDownbeatButton)
        cymbalDownbeatButton.setOnClickListener {
            currentDrumkit.isDownbeatAllowed = !currentDrumkit.isDownbeatAllowed
            updateUI()

            presetManager.userPresetDict["isDownbeatAllowed"] = currentDrumkit.isDownbeatAllowed
            presetManager.storePreset()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflates pr_menu into the toolbar set as the action bar in onCreate, then leaves the
        // return value to the base class.
        menuInflater.inflate(R.menu.pr_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Each item id is tested in its own if, and whatever was handled, the result of the base class
     * call is returned, not a fixed true.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            if (item.itemId == R.id.action_store) {
                println("pwd item.itemId is action_store")

                val myIntent = Intent(this, PRStoreActivity::class.java)
                myIntent.putExtra("keyIdentifier", 100) //Optional parameters
                startActivity(myIntent)
            }
            if (item.itemId == R.id.action_settings) {
                println("pwd item.itemId is action_settings")

                val myIntent = Intent(this, PRSettingsActivity::class.java)
                myIntent.putExtra("keyIdentifier", 100) //Optional parameters
                startActivity(myIntent)
            }
            if (item.itemId == R.id.action_videos) {
                println("pwd item.itemId is action_videos")
                val urlString = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID/videos"
                val uri: Uri = Uri.parse(urlString)
                println("pwd will go to youtube: $uri")
                val goToVideosIntent = Intent(Intent.ACTION_VIEW, uri)
                // ActivityNotFoundException is raised when no installed app can open the link, and
                // it is caught so the tap simply does nothing.
                try {
                    startActivity(goToVideosIntent)
                }
                catch (e: ActivityNotFoundException) {
                }
            }
            if (item.itemId == R.id.action_share) {
                println("pwd clicked share: ${item.itemId}")
                try {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Check this app out!")
                    // The store link is built from the package name, and the chooser lets the user
                    // pick the app that sends the text; any failure is only printed.
                    val shareMessage = "\nHey, this app is insane! Check it out and let me know what you think\n\n" +
                            "https://play.google.com/store/apps/details?id=" + "com.elnoro.stompbox" + "\n\n"
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                    startActivity(Intent.createChooser(shareIntent, "choose one"))
                } catch (e: Exception) {
                    println("pwd error: $e")
                }
            }
            if (item.itemId == R.id.action_rate_us) {
                println("pwd item.itemId is action_rate_us")
                // The market scheme is opened only if a store app handles it; otherwise the
                // exception is caught and nothing happens.
                val marketUrlString = "market://details?id=com.elnoro.stompbox"
                val marketUri: Uri = Uri.parse(marketUrlString)
                println("pwd will go to review: $marketUri")
                val goToReviewIntent = Intent(Intent.ACTION_VIEW, marketUri)
                try {
                    startActivity(goToReviewIntent)
                }
                catch (e: ActivityNotFoundException) {
                }
            }
            if (item.itemId == R.id.action_facebook) {
                println("pwd item.itemId is action_facebook")
                val fbUrlString = "http://www.facebook.com/examplepage"
                val fbUri: Uri = Uri.parse(fbUrlString)
                println("pwd will go to youtube: $fbUri")
                // The application's PackageManager is passed to newFacebookIntent, which checks
                // whether the app is installed and picks the link form.
                val pm: PackageManager = applicationContext.packageManager
                val fbIntent = newFacebookIntent(pm, "https://www.facebook.com/examplepage")
                try {
                    startActivity(fbIntent)
                }
                catch (e: ActivityNotFoundException) {
                }
            }
            if (item.itemId == R.id.action_about) {
                println("pwd clicked about: ${item.itemId}")
                val myIntent = Intent(this, PRAboutActivity::class.java)
                myIntent.putExtra("keyIdentifier", 100) //Optional parameters
                startActivity(myIntent)
            }
        }
        // Handled items also fall through to here, so the base class sees every selection.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns a view intent for the given web URL, or for an in-app link wrapping it when package
     * com.facebook.katana is installed and enabled.
     */
    fun newFacebookIntent(pm: PackageManager, url: String): Intent {
        var uri = Uri.parse(url)
        try {
            val applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0)
            // An installed but disabled app keeps the plain web URI, as does a missing one, where
            // getApplicationInfo throws NameNotFoundException and the catch keeps the first value.
            if (applicationInfo.enabled) {
                // Open the page inside the installed Facebook app
                uri = Uri.parse("fb://facewebmodal/f?href=$url")
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
        }

        // Whichever URI was chosen is wrapped in ACTION_VIEW; the caller still catches
        // ActivityNotFoundException when nothing can open it.
        return Intent(Intent.ACTION_VIEW, uri)
    }

    companion object {

        // Used to load the 'native-lib' library on application startup.
        init {
            // This runs once, when the MainActivity class is initialized, which is before any
            // instance's onCreate and its native string call.
            System.loadLibrary("native-lib")
        }
    }
}
