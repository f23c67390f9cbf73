/*
 * Shows a list of sound keys and highlights the one assigned to the instrument that currentDrumkit
 * is editing. It also shows a PRO badge and a friendly name taken from
 * presetManager.standardSounds. A tap may play a preview, and then either refuses a PRO sound to a
 * user without a purchase or subscription, or stores the choice. Storing writes the key into
 * currentDrumkit and presetManager.userPresetDict, persists the preset and rebinds every row.
 * soundType decides whether a cymbal choice goes to the closed or the open cymbal slot.
 */
package com.elnoro.stompbox

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class PRSoundsListAdapter(var soundsList: List<String>, val soundType: String, val context: Context): RecyclerView.Adapter<PRSoundsListViewHolder>(){
    /**
     * Counts refused PRO taps across all rows: taps one to three raise it from 0 to 3, and the
     * fourth tap (3 > 2) opens the store and sets it back to 0.
     */
    var deniesCounter = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PRSoundsListViewHolder {
        val view: View = LayoutInflater.from(context).inflate(
            R.layout.sound_cell,
            parent,
            false)

        return PRSoundsListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return soundsList.size
    }

    override fun onBindViewHolder(holder: PRSoundsListViewHolder, position: Int) {
        holder.soundName.text = soundsList[position]

        val chosenSound: String = when (currentDrumkit.changingInstrument) {
            "kick" -> {
                currentDrumkit.kickSound
            }
            "snare" -> {
                currentDrumkit.snareSound
            }
            "cymbal" -> {
                // Only the soundType "soundsTableView" maps to the closed cymbal slot, and any
                // other value maps to the open one; the click handler below follows the same rule.
                if (soundType == "soundsTableView")
                    currentDrumkit.cymbalSound
                else
                    currentDrumkit.cymbalOpenSound
            }
            else -> ""
        }

        // indexOf returns the first match or -1, so a key listed twice highlights only its first
        // row, and a key not in the list highlights none.
        if (position == soundsList.indexOf(chosenSound) ){
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.icyWhite))
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.black))
        }

        // Recycled holders can still show the badge from an earlier row, so the badge is hidden
        // first and shown again only for PRO sounds.
        holder.PROTextView.alpha= 0f

        // A missing or non-map entry leaves the raw key as the label and no badge.
        val soundDescription: MutableMap<*, *>? = presetManager.standardSounds[soundsList[position]] as? MutableMap<*, *>
        if (soundDescription != null) {
            val soundIsPRO: String? = soundDescription["isPRO"] as? String
            if (soundIsPRO != null) {
                // isPRO is stored as a string, and only the exact value "true" counts.
                if (soundIsPRO == "true") {
                    holder.PROTextView.alpha= 1f
                }
            }

            val friendlyName: String? = soundDescription["friendlyName"] as? String
            if (friendlyName != null) {
                holder.soundName.text = friendlyName
            }
        }

        holder.soundName.setOnClickListener {

            Toast.makeText(context,"Selected " + soundsList[position], Toast.LENGTH_SHORT).show()
            println("pwd will load sound: " + soundsList[position])
            println("pwd soundType: " + soundType)

            val soundDescription2: MutableMap<*, *>? = presetManager.standardSounds[soundsList[position]] as? MutableMap<*, *>
            if (soundDescription2 != null) {
                // The preview plays before the PRO check, so a locked sound is still heard unless
                // blockPreview is set.
                val blockPreview = UserDefaults.bool("blockPreview")
                if (!blockPreview) {
                    val dictPreview: Map<*, *>? = presetManager.standardSounds[soundsList[position]] as? Map<*, *>
                    if (dictPreview != null) {
                        println("pwd dictPreview " + dictPreview)
                        val fileName1 = dictPreview["fileName1"] as? String
                        if (fileName1 != null) {
                            println("pwd fileName1 "+ fileName1)
                            audioEngine.playShowcase(fileName1,null)
                        }
                    }
                }
                val soundIsPRO = soundDescription2["isPRO"] as? String
                if (soundIsPRO != null) {
                    if (soundIsPRO == "true") {
                        // Either a purchase or a subscription unlocks PRO sounds.
                        if (storeManager.isProVersion || storeManager.isUserSubscribed) {
                            //DO NOTHING
                        } else {
                            println("pwd no access")

                            if (deniesCounter > 2) {
                                val intent = Intent(MyApplication.appContext, PRStoreActivity::class.java)
                                intent.putExtra("keyIdentifier", 100)
                                // The store is started from the application context rather than an
                                // activity, which Android requires to carry
                                // FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                MyApplication.appContext?.startActivity(intent)
                                deniesCounter = 0
                            } else {
                                deniesCounter += 1
                            }
                            // Leaving here keeps the drumkit and the stored preset unchanged for a
                            // refused sound.
                            return@setOnClickListener
                        }
                    }
                }
            }

            when (currentDrumkit.changingInstrument) {
                "kick" -> {
                    currentDrumkit.kickSound = soundsList[position]
                }
                "snare" -> {
                    currentDrumkit.snareSound = soundsList[position]
                }
                "cymbal" -> {
                    if (soundType == "soundsTableView") {
                        currentDrumkit.cymbalSound = soundsList[position]
                    } else {
                        currentDrumkit.cymbalOpenSound = soundsList[position]
                    }
                }
            }
            // All four slots are copied, not only the changed one, so the stored preset always
            // mirrors currentDrumkit.
            presetManager.userPresetDict["kickSound"] = currentDrumkit.kickSound
            presetManager.userPresetDict["snareSound"] = currentDrumkit.snareSound
            presetManager.userPresetDict["cymbalSound"] = currentDrumkit.cymbalSound
            presetManager.userPresetDict["cymbalOpenSound"] = currentDrumkit.cymbalOpenSound
            presetManager.storePreset()
            currentDrumkit.resetSounds()
            // Rebinding every row moves the highlight to the new choice.
            notifyDataSetChanged()
        }
    }
}
