/*
 * Settings screen that shows and edits two values, the low-latency switch and the kick sensitivity
 * slider. onCreate inflates the layout, attaches the listeners, then calls updateUI so both
 * controls start from the stored "regularLatency" flag and from currentDrumkit. The switch stores
 * the inverse of its checked state and swaps the audio engine's sound source. The slider keeps
 * kickSensitivity as 100 minus its progress, so a higher slider value means a lower stored
 * sensitivity. Each change ends with updateUI re-reading the stored values.
 */
package com.elnoro.stompbox

import android.os.Bundle
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

class PRSettingsActivity : PRBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prsettings)

        setupGestures()
        updateUI()
    }

    fun setupGestures() {
        // Low latency switch logic
        val lowLatencySwitch = findViewById<Switch>(R.id.lowLatencySwitch)
        lowLatencySwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // The stored flag is the inverse of the switch: a checked switch means low
                // latency, so "regularLatency" becomes false and the Oboe source is used.
                UserDefaults.setBool(false, "regularLatency")
                audioEngine.soundSourceMode = SoundSourceMode.OBOE
            } else {
                UserDefaults.setBool(true, "regularLatency")
                audioEngine.soundSourceMode = SoundSourceMode.SOUNDPOOL
            }

            // Notify about style changes
            MyApplication.appContext?.let {
                // The notification is posted only when the application context is available;
                // otherwise it is skipped silently.
                NotificationCenter.post(it, NotificationType.shouldUpdateDrumkitStyle, null)
            }

            // Log the current latency
            println("pwd regularLatency is on: ${!isChecked}")

            // Update UI after change
            updateUI()
        }

        // SeekBar sensitivity logic
        val kickSensitivitySlider = findViewById<SeekBar>(R.id.kickSensitivitySlider)
        kickSensitivitySlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                seekBar?.let {
                    // During a drag the new value only updates currentDrumkit in memory; it is
                    // persisted once, when the touch ends.
                    currentDrumkit.kickSensitivity = 100f - it.progress
                    // Log the current sensitivity value
                    println("pwd new kickSensitivity: ${currentDrumkit.kickSensitivity}")
                    updateUI()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Log and store the value when touch stops
                println("pwd slider value: ${seekBar?.progress}")
                seekBar?.let {
                    // The slider is inverted, so progress 70 gives a sensitivity of 30.
                    val newSensitivity = 100f - it.progress
                    currentDrumkit.kickSensitivity = newSensitivity
                    UserDefaults.setFloat(newSensitivity, "kickSensitivity")
                    // Log the new stored sensitivity value
                    println("pwd new kickSensitivity: $newSensitivity")
                    updateUI()
                }
            }
        })
    }

    fun updateUI() {
        // Update low latency switch
        val lowLatencySwitch = findViewById<Switch>(R.id.lowLatencySwitch)
        // The switch shows low latency, so it is checked when "regularLatency" is false.
        lowLatencySwitch.isChecked = !UserDefaults.bool("regularLatency")

        // Update sensitivity slider and label
        val kickSensitivitySlider = findViewById<SeekBar>(R.id.kickSensitivitySlider)
        // This reverses the inversion, so a sensitivity of 30 puts the slider back at 70.
        kickSensitivitySlider.progress = 100 - currentDrumkit.kickSensitivity.toInt()

        val kickSensitivityLabel = findViewById<TextView>(R.id.kickSensLabel)
        // The label shows the slider-side value as a float, so a sensitivity of 30 displays
        // "70.0".
        kickSensitivityLabel.text = (100f - currentDrumkit.kickSensitivity).toString()
    }
}
