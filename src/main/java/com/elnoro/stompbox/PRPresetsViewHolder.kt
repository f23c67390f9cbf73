/*
 * Looks up the preset name TextView once for each inflated preset cell row.
 */
package com.elnoro.stompbox

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

// ViewHolder for presets
class PRPresetsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val presetName: TextView = view.findViewById(R.id.preset)
}
