/*
 * Lists the saved presets, removes a preset when its row is swiped away, and saves the current
 * settings as a new named preset from a dialog. The list adapter is built over
 * presetManager.availablePresets, so the manager must already be started. Saving goes through
 * presetManager and then calls updateData on the adapter so the list shows the change.
 */
package com.elnoro.stompbox

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_prpreset.*

class PRPresetActivity : PRBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prpreset)
        presetsRecyclerView.layoutManager = LinearLayoutManager(this)
        presetsRecyclerView.adapter = PRPresetsAdapter(presetManager.availablePresets, this)
        // The starting row is the active preset name's index among the map keys.
        val lastPresetIndex = presetManager.availablePresets.keys.indexOf(presetManager.userPresetName)
        presetsRecyclerView.scrollToPosition(lastPresetIndex)
        val swipeToDeleteCallback = object : SwipeToDeleteCallback(applicationContext) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val presetsAdapter = presetsRecyclerView.adapter as PRPresetsAdapter
                // adapterPosition is read when the swipe happens, so it matches the row after
                // earlier removals have shifted positions.
                val position = viewHolder.adapterPosition
                presetsAdapter.removeAt(position)
            }

        }
        val itemTouchHelper = ItemTouchHelper(swipeToDeleteCallback)
        itemTouchHelper.attachToRecyclerView(presetsRecyclerView)
        setupGestures()
    }

    fun setupGestures() {

        println("pwd available presets: ${presetManager.availablePresets}")
        println("pwd userPresetName: ${presetManager.userPresetName}")

        createPresetButton.setOnClickListener {

            // Only pro or subscribed users can create presets; anyone else is sent to the store
            // screen.
            if (!storeManager.isProVersion && !storeManager.isUserSubscribed) {

                println("pwd no access")

                // The activity is started from the application context rather than this activity,
                // which is why FLAG_ACTIVITY_NEW_TASK is added.
                val intent = Intent(MyApplication.appContext, PRStoreActivity::class.java)
                intent.putExtra("keyIdentifier", 100);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                MyApplication.appContext?.startActivity(intent)

            } else {

                showCreatePresetAlert()

            }
        }
    }

    fun showCreatePresetAlert() {

        val builder = AlertDialog.Builder(this)
        builder.setTitle("New preset")

        val inflater = this.layoutInflater
        val dialogLayout = inflater.inflate(R.layout.create_preset_alert, null)
        val editText = dialogLayout.findViewById<EditText>(R.id.editText)
        builder.setView(dialogLayout)

        // The typed name becomes the active preset and holds the current settings; an existing
        // preset with that name is replaced.
        builder.setPositiveButton("OK") {
            _, _ ->

            presetManager.addCurrentSettingsToNewPreset(editText.text.toString())
            println("pwd just saved: ${presetManager.userPresetName}")
            Toast.makeText(
                    applicationContext,
                    "Saved as " + editText.text.toString(),
                    Toast.LENGTH_SHORT
            ).show()
            println("pwd will notify adapter of change")
            (presetsRecyclerView.adapter as PRPresetsAdapter).updateData()
        }

        builder.setNegativeButton("Close") {
            _, _ ->
        }

        builder.show()

    }


}
