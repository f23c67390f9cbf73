/*
 * Holds one row's sound-name label and PRO badge, each looked up once per inflated view.
 */
package com.elnoro.stompbox

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class PRSoundsListViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val soundName: TextView = view.findViewById(R.id.soundName)
    val PROTextView: TextView = view.findViewById(R.id.PROTextView)
}
