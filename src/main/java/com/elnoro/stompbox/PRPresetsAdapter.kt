package com.elnoro.stompbox

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Row order comes from the map's key iteration order, and every position indexes into
 * presets.keys, so that order must not change between binds.
 */
class PRPresetsAdapter(var presets: MutableMap<String, Any>, val context: Context) : RecyclerView.Adapter<PRPresetsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PRPresetsViewHolder {
        // Create a new view
        val view = LayoutInflater.from(context)
            .inflate(R.layout.preset_cell, parent, false)
        return PRPresetsViewHolder(view)
    }

    override fun getItemCount(): Int = presets.size

    override fun onBindViewHolder(holder: PRPresetsViewHolder, position: Int) {
        // elementAt walks the key set, so each bind costs time linear in the number of presets.
        val presetName = presets.keys.elementAt(position)

        // Set the preset name
        holder.presetName.text = presetName

        // Highlight the currently selected preset
        println("pwd presetManager.userPresetName: ${presetManager.userPresetName}")
        println("pwd presets.keys.indexOf(presetManager.userPresetName): ${presets.keys.indexOf(presetManager.userPresetName)}")
        println("pwd position: $position")

        // indexOf returns -1 when userPresetName is not a key, and then no row is highlighted.
        if (position == presets.keys.indexOf(presetManager.userPresetName)) {
            // Highlight the selected row
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.icyWhite))
        } else {
            // Reset the background color for non-selected rows
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
        }

        println("pwd holder.itemView.isSelected: ${holder.itemView.isSelected}")

        // Handle item click to select the preset
        holder.presetName.setOnClickListener {
            val selectedPreset = presets.keys.elementAt(position)
            println("pwd selected preset: $selectedPreset")
            Toast.makeText(context, "Selected $selectedPreset", Toast.LENGTH_SHORT).show()

            // Update the user preset name and reload the preset
            UserDefaults.setString(selectedPreset, "userPresetName")
            presetManager.userPresetName = selectedPreset
            presetManager.loadPreset(selectedPreset)

            // Update the selected state
            notifyDataSetChanged()
        }
    }

    // Remove a single item at the given index
    fun removeAt(position: Int) {
        println("pwd will remove at: $position")
        println("pwd presets.keys.elementAt(position): ${presets.keys.elementAt(position)}")
        println("pwd userPresetName: ${presetManager.userPresetName}")

        // Only remove the row locally if it is not the current user preset
        val key = presets.keys.elementAt(position)

        // The current user preset keeps its row locally, but deletePreset is still called for
        // every key.
        if (key != presetManager.userPresetName) {
            presets.remove(key)
            notifyItemRemoved(position)
            // Rows after the removed one move up by one, so they are rebound with their new
            // positions.
            notifyItemRangeChanged(position, presets.size)

        }
        // Update the data from presetManager
        presetManager.deletePreset(key, context)
        // The adapter then takes presetManager's map, whatever the local removal did.
        presets = presetManager.availablePresets
        notifyDataSetChanged()
    }


    // Update data in the adapter
    fun updateData() {
        println("pwd will update data before: $presets")
        println("pwd will update data new: ${presetManager.availablePresets}")
        presets = presetManager.availablePresets
        println("pwd will update data after: $presets")
        notifyDataSetChanged()
    }

    // Add item to the adapter
    fun addItem(position: Int) {
        println("pwd added item: $position")
        presets = presetManager.availablePresets
        // The insert notice is followed by a full refresh, so every row is rebound.
        notifyItemInserted(position)
        notifyDataSetChanged()
    }

}
