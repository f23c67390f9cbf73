/*
 * Lists the standard sounds that can replace the instrument currentDrumkit is changing. createList
 * must run before the adapters are built, because both tables receive this same soundsList. The
 * list is filtered by type and sorted alphabetically. The main table is always set up. A second
 * variants table is set up only for instruments other than kick and snare. Each table is then
 * scrolled near the sound the instrument currently uses.
 */
package com.elnoro.stompbox

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PRSoundsListActivity : PRBaseActivity() {
    var soundsList: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prsounds_list)

        createList()

        // Setup for sounds table
        val soundsTableView: RecyclerView = findViewById(R.id.soundsTableView)
        soundsTableView.layoutManager = LinearLayoutManager(this)
        soundsTableView.adapter = PRSoundsListAdapter(soundsList, "soundsTableView", this)

        // Instrument names other than the three listed map to an empty name.
        val changingSound = when (currentDrumkit.changingInstrument) {
            "snare" -> currentDrumkit.snareSound
            "kick" -> currentDrumkit.kickSound
            "cymbal" -> currentDrumkit.cymbalSound
            else -> ""
        }

        // Scroll to changing sound
        findViewById<RecyclerView>(R.id.soundsTableView).scrollToPosition(
            soundsList.indexOf(changingSound) - 5
        )

        // Setup for variants table and scroll to open cymbal sound if applicable
        if (currentDrumkit.changingInstrument != "kick" && currentDrumkit.changingInstrument != "snare") {
            // Only cymbal-type instruments get this variants table, and it lists the same sounds
            // so an open cymbal sound can be chosen.
            val variantsTableView: RecyclerView = findViewById(R.id.soundsVariantsTableView)
            variantsTableView.layoutManager = LinearLayoutManager(this)
            variantsTableView.adapter = PRSoundsListAdapter(soundsList, "soundsVariantsTableView", this)
            findViewById<RecyclerView>(R.id.soundsVariantsTableView).scrollToPosition(
                soundsList.indexOf(currentDrumkit.cymbalOpenSound) - 5
            )
        }
    }

    fun createList() {
        soundsList.clear()
        val allSounds = presetManager.standardSounds

        // Populate the sounds list based on drumkit changing instrument
        allSounds.forEach { (key, value) ->
            val soundInfo = value as? MutableMap<*, *>
            println("pwd : $")
            // Entries whose value is not a map, or that have no type, are never added.
            val type = soundInfo?.get("type") as String?

            if (type != null) {
                val shouldAdd: Boolean
                // Kick and snare choices share one pool of kick and snare sounds; any other
                // instrument is offered every sound of any other type.
                if (currentDrumkit.changingInstrument != "kick" && currentDrumkit.changingInstrument != "snare") {
                    shouldAdd = type != "kick" && type != "snare"
                } else {
                    shouldAdd = type == "kick" || type == "snare"
                }

                if (shouldAdd) {
                    soundsList.add(key)
                }
            }
        }
        // Sorting gives alphabetical order regardless of map order, so the indexOf results used
        // for scrolling refer to sorted positions.
        soundsList.sort() // Sorting list alphabetically
    }
}
