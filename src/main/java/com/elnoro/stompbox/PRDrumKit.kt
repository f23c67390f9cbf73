/*
 * Turns phone motion into an eight-step drum pattern. Accelerometer readings above a threshold, or
 * auto-kick calls, advance a shared step counter (currentBeat) through 0..7 and wrap. At each step
 * the kick, snare and cymbal trigger arrays decide which samplers play, and each instrument
 * alternates between two samples. Loading and playback go either through native calls or through
 * an Android SoundPool, chosen by audioEngine.soundSourceMode at each load or play. Sound names
 * must be set before setupSounds, setupMotionManager must run before motion plays anything, and
 * presetManager.isRunning gates all sensor input.
 */
package com.elnoro.stompbox

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log
import kotlin.math.abs

/**
 * A single shared instance built at top-level initialization. Its init block runs then, so the
 * broadcast observer is registered only if the app context already exists at that moment.
 */
var currentDrumkit = PRDrumKit()

/**
 * The class is its own accelerometer listener, so registering and unregistering both pass this
 * instance.
 */
class PRDrumKit: SensorEventListener {
    var changingInstrument = "regular"
    var playingMode = PlayingMode.SITTING
    var reverbPreset = 2
    var reverbWetDry: Float = 0.5f
    // Threshold in m/s². It is compared against the z axis when sitting, or against z plus |y|
    // when standing. setupMotionManager replaces it with the stored value unless that value is 0.
    var kickSensitivity = 18f

    // Milliseconds; didTriggeredMotion drops triggers that come closer together than this. At 100,
    // a trigger 80 ms after the last played kick is ignored, and one 101 ms after passes.
    var minimumTimeBetweenKicks: Float = 100f
    // Step index into the trigger arrays, in the range 0..7. Only triggerSoundsAndGoNext advances
    // it.
    var currentBeat: Int = 0

    // Step expected by the next motion kick. The kick plays only when this equals currentBeat;
    // otherwise it is resynced and that kick plays nothing.
    var currentActualKickBeat: Int = 0
    // The same role for auto-kicks. Because it starts at 1 while currentBeat is 0, the first
    // handleAutoKick call only resyncs to 0 and plays nothing.
    var currentAutoKickBeat: Int = 1

    var averageTempo: Int = 100
    var lastTimeKickPlayed: Long = 0L

    var isInitialSetup: Boolean = true
    // Instrument gates are checked on every step. setupMotionManager sets isUpbeatAllowed from the
    // allowAnticipateKick preference.
    var isKickAllowed: Boolean = true
    var isUpbeatAllowed: Boolean = false
    var isDownbeatAllowed: Boolean = true
    var isSnareAllowed: Boolean = false
    var isCymbalAllowed: Boolean = false
    var isCymbalOpenAllowed: Boolean = false

    // Each sampler name must match a branch in loadFile and tryToPlay exactly, because in OBOE
    // mode that name picks the native call.
    var kick1 = PRSampler("kick1")
    var kick2 = PRSampler("kick2")
    var snare1 = PRSampler("snare1")
    var snare2 = PRSampler("snare2")
    var cymbal1 = PRSampler("cymbal1")
    var cymbal2 = PRSampler("cymbal2")
    var cymbalOpen1 = PRSampler("cymbalOpen1")
    var cymbalOpen2 = PRSampler("cymbalOpen2")

    // Each one toggles between 0 and 1 after a hit, so successive hits alternate between sample 1
    // and sample 2. Both open-cymbal paths in handleCymbalMotion share cymbalOpenAlternate.
    var kickAlternate = 0
    var snareAlternate = 0
    var cymbalAlternate = 0
    var cymbalOpenAlternate = 0

    // One slot per step: 1 plays the instrument on that step and any other value stays silent. The
    // length of 8 matches currentBeat's 0..7 range. cymbalTriggers drives both closed and open
    // cymbals.
    var kickTriggers = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
    var snareTriggers = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
    var cymbalTriggers = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)

    // Keys that setupSounds looks up in presetManager.standardSounds. A key with no map entry
    // leaves both samplers for that instrument unloaded.
    var kickSound = ""
    var snareSound = ""
    var cymbalSound = ""
    var cymbalOpenSound = ""

    private var mSensorManager: SensorManager? = null
    private var mSensorAccelerometer: Sensor? = null

    // Parses the isSuccess extra as a Boolean, then only logs it. Any value other than "true"
    // (case-insensitive), including a missing extra, gives false.
    private val resetSounds: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val shouldUpdate: Boolean = java.lang.Boolean.valueOf(intent.getStringExtra("isSuccess"))
            println("pwd message received shouldUpdateDrumkitStyle: $shouldUpdate")
        }
    }

    init {
        connectNodes()
        MyApplication.appContext?.let { NotificationCenter.addObserver(it, resetSounds, NotificationType.shouldUpdateDrumkitStyle) }
    }

    // The order matters. The pool is reset first, then the old IDs are cleared so tryToPlay cannot
    // play IDs from the discarded pool, and then everything is reloaded.
    fun resetSounds() {
        println("pwd drumkit reset")
        audioEngine.resetSoundPool()
        resetSoundIDs()
        setupSounds()
    }

    // For each instrument, if its entry is a map, loads "fileName1" into sampler 1 and "fileName2"
    // into sampler 2. A missing file name skips only that sampler.
    fun setupSounds() {
        val currentKick = presetManager.standardSounds[kickSound] as? MutableMap<*, *>
        println("pwd standardSounds: $currentKick")
        if (currentKick != null) {
            val fileName1 = currentKick["fileName1"] as String?
            println("pwd fileName1: $fileName1")
            fileName1?.let { loadFile(it, kick1) }
            val fileName2 = currentKick["fileName2"] as String?
            fileName2?.let { loadFile(it, kick2) }
        }
        val currentSnare = presetManager.standardSounds[snareSound]
        if (currentSnare is MutableMap<*, *>) {
            val fileName1 = currentSnare["fileName1"] as String?
            fileName1?.let { loadFile(it, snare1) }
            val fileName2 = currentSnare["fileName2"] as String?
            fileName2?.let { loadFile(it, snare2) }
        }
        val currentCymbal = presetManager.standardSounds[cymbalSound]
        if (currentCymbal is MutableMap<*, *>) {
            val fileName1 = currentCymbal["fileName1"] as String?
            fileName1?.let { loadFile(it, cymbal1) }
            val fileName2 = currentCymbal["fileName2"] as String?
            fileName2?.let { loadFile(it, cymbal2) }
        }
        val currentCymbalOpen = presetManager.standardSounds[cymbalOpenSound]
        if (currentCymbalOpen is MutableMap<*, *>) {
            val fileName1 = currentCymbalOpen["fileName1"] as String?
            fileName1?.let { loadFile(it, cymbalOpen1) }
            val fileName2 = currentCymbalOpen["fileName2"] as String?
            fileName2?.let { loadFile(it, cymbalOpen2) }
        }

        // Cleared even when none of the four sounds was found.
        this.isInitialSetup = false
    }

    // With null IDs, tryToPlay's SoundPool branch plays nothing until loadFile assigns new ones.
    fun resetSoundIDs() {
        kick1.soundID = null
        kick2.soundID = null
        snare1.soundID = null
        snare2.soundID = null
        cymbal1.soundID = null
        cymbal2.soundID = null
        cymbalOpen1.soundID = null
        cymbalOpen2.soundID = null
    }

    // In OBOE mode, hands the file name to the native loader picked by sampler name and leaves
    // soundID unchanged. Otherwise it opens the asset and loads it into the SoundPool, storing the
    // returned ID.
    fun loadFile(fileName: String, sampler: PRSampler) {

        if (audioEngine.soundSourceMode == SoundSourceMode.OBOE) {

            when (sampler.name) {
                "kick1" -> {
                    println("pwd sampler load file name: $fileName instr: ${sampler.name}")
                    nativeFunctions.native_loadKick1(fileName)
                }
                "kick2" -> {
                    println("pwd sampler load file name: $fileName instr: ${sampler.name}")
                    nativeFunctions.native_loadKick2(fileName)
                }
                "snare1" -> {
                    println("pwd sampler load file name: $fileName instr: ${sampler.name}")
                    nativeFunctions.native_loadSnare1(fileName)
                }
                "snare2" -> {
                    println("pwd sampler load file name: $fileName instr: ${sampler.name}")
                    nativeFunctions.native_loadSnare2(fileName)
                }
                "cymbal1" -> {
                    println("pwd sampler load file name: $fileName instr: ${sampler.name}")
                    nativeFunctions.native_loadCymbal1(fileName)
                }
                "cymbal2" -> {
                    println("pwd sampler load file name: $fileName instr: ${sampler.name}")
                    nativeFunctions.native_loadCymbal2(fileName)
                }
                "cymbalOpen1" -> {
                    println("pwd sampler load file name: $fileName instr: ${sampler.name}")
                    nativeFunctions.native_loadCymbalOpen1(fileName)
                }
                "cymbalOpen2" -> {
                    println("pwd sampler load file name: $fileName instr: ${sampler.name}")
                    nativeFunctions.native_loadCymbalOpen2(fileName)
                }
                else -> {
                    println("pwd no name found")
                }
            }

        } else {

            try {
                val descriptor = MyApplication.appContext?.getAssets()
                    ?.openFd(fileName)
                println("pwd descriptor: $descriptor")

                if (descriptor != null) {
                    // Priority 1. The ID becomes null if soundPool is null. SoundPool loads
                    // asynchronously, so a play right after this may not sound yet.
                    val soundID = audioEngine.soundPool?.load(descriptor, 1)
                    sampler.soundID = soundID
                }
                // A failure such as a missing asset is printed, and the sampler keeps its previous
                // soundID, which is null after resetSoundIDs.
                descriptor?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    fun connectNodes() {
        Log.i("pwd", "entered connect nodes")
    }

    fun setupMotionManager(context: Context) {
        // Unregisters first so repeated setup calls do not leave this listener registered twice.
        stopMotionManager()

        val userKickSensitivity = UserDefaults.float_("kickSensitivity")
        println("pwd userKickSensitivity: $userKickSensitivity")
        // A stored 0 counts as unset and keeps the current threshold, 18 by default.
        if (userKickSensitivity != 0f) {
            kickSensitivity = userKickSensitivity
        }

        val userAllowAnticipateKick = UserDefaults.bool("allowAnticipateKick")
        println("pwd userAllowAnticipateKick: $userAllowAnticipateKick")
        isUpbeatAllowed = userAllowAnticipateKick

        val mode = UserDefaults.int_("playingMode")
        println("pwd mode int $mode")
        // The stored value is an ordinal of PlayingMode. An unset value reads as 0, SITTING.
        playingMode = PlayingMode.values()[mode]
        println("pwd mode enum $playingMode")

        // SENSOR_DELAY_FASTEST with a max report latency of 0 asks for unbatched events at the
        // highest rate, so the threshold is checked against each sample.
        mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        mSensorAccelerometer = mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        mSensorManager?.registerListener(this, mSensorAccelerometer, SensorManager.SENSOR_DELAY_FASTEST, 0)
    }

    fun stopMotionManager() {
        mSensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent?) {

        // Events that arrive while not running are dropped entirely, including the debounce
        // bookkeeping.
        if (!presetManager.isRunning) { return }

        if (event != null && event.sensor?.type == Sensor.TYPE_ACCELEROMETER) {
            when (playingMode) {
                PlayingMode.SITTING -> {
                    // At threshold 18, a sitting z of 19 triggers. Standing, z 12 with y -7 sums
                    // to 19 and triggers, though z alone would not. Only z is passed on in both
                    // modes.
                    if (event.values[2] > kickSensitivity) {
                        didTriggeredMotion(event.values[2])
                    }
                }
                PlayingMode.STANDING -> {
                    if ((event.values[2] + abs(event.values[1])) > kickSensitivity) {
                        didTriggeredMotion(event.values[2])
                    }
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    // Debounces on wall-clock time. lastTimeKickPlayed moves only when a kick passes, so a burst
    // of close triggers does not extend the lockout. Its initial 0 lets the first trigger through.
    fun didTriggeredMotion(accel: Float) {
        val currentTimeMillis: Long = System.currentTimeMillis()

        if ((currentTimeMillis - lastTimeKickPlayed) > minimumTimeBetweenKicks) {
            handleActualKick()
            lastTimeKickPlayed = currentTimeMillis
        }
    }

    // Plays only when the auto-kick's expected step matches currentBeat. Example: after a motion
    // kick moves currentBeat from 3 to 4, currentAutoKickBeat is still 3. This call sets it to 4
    // without playing, and the next auto call plays step 4.
    fun handleAutoKick() {
        println("pwd currentBeat $currentBeat currentAutoKickBeat $currentAutoKickBeat")
        if (currentAutoKickBeat == currentBeat) {
            println("pwd triggered by AUTOKICK")
            triggerSoundsAndGoNext("auto")
            MyApplication.appContext?.let { NotificationCenter.post(it, NotificationType.didUpdateBeat, null) }
        } else {
            println("pwd did NOT triggered AUTOKICK")
            currentAutoKickBeat = currentBeat
        }
    }

    // timerManager.handleNewKickTrigger runs on every debounced motion, whether or not a step
    // played.
    fun handleActualKick() {
        println("pwd currentBeat $currentBeat currentActualKickBeat $currentActualKickBeat")
        if (currentActualKickBeat == currentBeat) {
            println("pwd triggered by NORMAL KICK")
            triggerSoundsAndGoNext("actual")
            MyApplication.appContext?.let { NotificationCenter.post(it, NotificationType.didUpdateBeat, null) }
        } else {
            println("pwd did NOT triggered NORMAL KICK")
            currentActualKickBeat = currentBeat
        }
        timerManager.handleNewKickTrigger()
    }

    // Plays the current step first and then advances. At step 7 it plays slot 7, currentBeat wraps
    // to 0, and only the calling source's expected step becomes 0; the other source's stays stale
    // until its next call resyncs it.
    fun triggerSoundsAndGoNext(source: String) {
        handleKickMotion()
        handleSnareMotion()
        handleCymbalMotion()

        if (currentBeat < 7) {
            currentBeat++
        } else {
            currentBeat = 0
        }

        if (source == "actual") {
            currentActualKickBeat = currentBeat
        } else if (source == "auto") {
            currentAutoKickBeat = currentBeat
        }
    }

    // Plays the cymbal for the current step without advancing currentBeat or touching either
    // expected step.
    fun handleAutoCymbal() {
        handleCymbalMotion()
    }

    // Plays on this step only if kicks are enabled and the slot for currentBeat is 1.
    fun handleKickMotion() {
        if (isKickAllowed) {
            println("pwd kickTriggers: $kickTriggers")
            if (kickTriggers[currentBeat] == 1) {
                if (kickAlternate == 0) {
                    tryToPlay(kick1)
                    kickAlternate = 1
                } else {
                    tryToPlay(kick2)
                    kickAlternate = 0
                }
            }
        }
    }

    fun handleSnareMotion() {
        if (isSnareAllowed) {
            if (snareTriggers[currentBeat] == 1) {
                if (snareAlternate == 0) {
                    tryToPlay(snare1)
                    snareAlternate = 1
                } else {
                    tryToPlay(snare2)
                    snareAlternate = 0
                }
            }
        }
    }

    // The open cymbal wins whenever isCymbalOpenAllowed is true, regardless of isCymbalAllowed.
    // Closed cymbals play only when cymbals are allowed and open is not. Both read the same
    // cymbalTriggers slot.
    fun handleCymbalMotion() {
        if (isCymbalAllowed) {
            if (!isCymbalOpenAllowed) {
                if (cymbalTriggers[currentBeat] == 1) {
                    if (cymbalAlternate == 0) {
                        tryToPlay(cymbal1)
                        cymbalAlternate = 1
                    } else {
                        tryToPlay(cymbal2)
                        cymbalAlternate = 0
                    }
                }
            } else {
                if (cymbalTriggers[currentBeat] == 1) {
                    if (cymbalOpenAlternate == 0) {
                        tryToPlay(cymbalOpen1)
                        cymbalOpenAlternate = 1
                    } else {
                        tryToPlay(cymbalOpen2)
                        cymbalOpenAlternate = 0
                    }
                }
            }
        }
        else if (isCymbalOpenAllowed) {
            if (cymbalTriggers[currentBeat] == 1) {
                if (cymbalOpenAlternate == 0) {
                    tryToPlay(cymbalOpen1)
                    cymbalOpenAlternate = 1
                } else {
                    tryToPlay(cymbalOpen2)
                    cymbalOpenAlternate = 0
                }
            }
        }
    }



    // Each call starts a new thread, so the caller, often the sensor callback, returns without
    // waiting on playback. In OBOE mode an unmatched name plays nothing. SoundPool plays at full
    // volume on both channels, with priority 0, no loop and rate 1.
    fun tryToPlay(sampler: PRSampler, offset: Double = 0.0) {
        println("pwd instrument name: ${sampler.name}")

        Thread {
            if (audioEngine.soundSourceMode == SoundSourceMode.OBOE) {

                println("pwd will play OBOE sound")
                when (sampler.name) {
                    "kick1" -> {
                        nativeFunctions.native_tapKick1()
                    }
                    "kick2" -> {
                        nativeFunctions.native_tapKick2()
                    }
                    "snare1" -> {
                        nativeFunctions.native_tapSnare1()
                    }
                    "snare2" -> {
                        nativeFunctions.native_tapSnare2()
                    }
                    "cymbal1" -> {
                        nativeFunctions.native_tapCymbal1()
                    }
                    "cymbal2" -> {
                        nativeFunctions.native_tapCymbal2()
                    }
                    "cymbalOpen1" -> {
                        nativeFunctions.native_tapCymbalOpen1()
                    }
                    "cymbalOpen2" -> {
                        nativeFunctions.native_tapCymbalOpen2()
                    }

                }

            } else {

                println("pwd play sound pool instead")

                // A sampler whose load failed, or which was never loaded, has a null ID and stays
                // silent here.
                val soundID = sampler.soundID
                if (soundID != null) {
                    audioEngine.soundPool?.play(soundID, 1f, 1f, 0, 0, 1f)
                }

            }

        }.start()
    }

    fun turnOnReverb() {
    }

    fun turnOffReverb() {
    }

}
