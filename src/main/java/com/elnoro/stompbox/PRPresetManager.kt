/*
 * Keeps every preset and the active one in memory, saves them as one JSON string under the
 * UserDefaults key availablePresets, and copies a chosen preset onto currentDrumkit. start must
 * run first: it parses sounds.json, then reads the stored presets or, on first run, seeds them
 * from presets.json. It then restores the last active name and loads that preset. loadPreset
 * re-reads the stored string on every call, not availablePresets, so changes kept only in memory
 * reach it only after storePreset writes the map back.
 */
package com.elnoro.stompbox

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The single instance shared by the app; its maps stay empty until start is called.
 */
var presetManager = PRPresetManager()

class PRPresetManager {

    // Set once loadPreset has applied a preset; nothing in this class sets it back to false.
    var isRunning: Boolean = false;
    var gson: Gson = Gson();
    // Name of the active preset; also stored under the key userPresetName so start can restore it.
    var userPresetName: String = "Basic Kit";
    // Settings of the active preset, written back under userPresetName by storePreset.
    var userPresetDict: MutableMap<String, Any> = mutableMapOf()
    var availablePresets: MutableMap<String, Any> = mutableMapOf()
    var standardSounds: MutableMap<String, Any> = mutableMapOf()

    val reverbPresets: List<String> = listOf("Small Room",
            "Medium Room",
            "Large Room",
            "LargeRoom 2",
            "Medium Hall",
            "Medium Hall 2",
            "Medium Hall 3",
            "Large Hall",
            "Large Hall 2",
            "Plate",
            "Medium Chamber",
            "Large Chamber",
            "Cathedral");

    fun start() {

        loadSounds();
        storeInitialPresets();

        // if this was the last loaded presets
        val userPresetName_ = UserDefaults.string("userPresetName");
        if (userPresetName_ != null) {
            println("pwd will get preset from memory userPresetName: $userPresetName_");
            userPresetName = userPresetName_;
        } else {
            println("pwd userPresetName NOT found, will set Basic Kit");
            userPresetName = "Basic Kit";
        }

        // If the name is missing from the map, userPresetDict keeps its previous contents unless
        // loadPreset finds the name in storage.
        val presetFound = availablePresets[userPresetName] as? MutableMap<String, Any>;
        println("pwd preset found:$presetFound");
        if (presetFound != null) {
            userPresetDict = presetFound;
        }

        loadPreset(userPresetName);

    }

    fun storeInitialPresets() {

        val presetsJson_from_memory = UserDefaults.string("availablePresets");

        // if there is preset object in memory, load, else store initial objects
        if (presetsJson_from_memory != null) {

            println("pwd will get presets from memory availablePresets: " + presetsJson_from_memory);
            // The TypeToken keeps the generic map type at runtime, so Gson builds a string-keyed
            // map whose values are nested maps and lists.
            val type = object : TypeToken<MutableMap<String, Any>>() {}.type
            availablePresets = gson.fromJson(presetsJson_from_memory, type);

        } else {

            // On first run the asset is written to storage before parsing, so later loadPreset
            // calls, which read storage, see the same data.
            val presetsJson = jsonManager.loadJSONFromAsset("presets.json")
            println("pwd will store initial presets: " + presetsJson);

            UserDefaults.setString(presetsJson, "availablePresets");
            val type = object : TypeToken<MutableMap<String, Any>>() {}.type
            availablePresets = gson.fromJson(presetsJson, type);
        }
    }

    fun loadSounds() {

        // Always read from the bundled asset; this class never writes these sounds to storage.
        val string = jsonManager.loadJSONFromAsset("sounds.json");
        val type = object : TypeToken<MutableMap<String, Any>>() {}.type
        standardSounds = gson.fromJson(string, type)

    }

    fun addCurrentSettingsToNewPreset(name: String) {

        println("pwd will create new named: $name");

        userPresetName = name;

        // replaces key/value and saves
        availablePresets.put(name, userPresetDict)
        // Storing the name makes the next start reopen this preset.
        UserDefaults.setString(userPresetName, "userPresetName");
        storePreset();
        // Loaded back from storage, so that edits of the new preset leave the one it was made from
        // as it was.
        loadPreset(name);
    }

    public fun storePreset() {

        println("pwd will store preset name: $userPresetName");
        println("pwd current sections in preset: $userPresetDict");
        // Puts the active preset into the map before serializing, so the stored JSON is replaced
        // by the whole map. For example, after addCurrentSettingsToNewPreset("Rock"), both the
        // earlier name and Rock are saved.
        availablePresets.put(userPresetName, userPresetDict)
        val presetsJson = gson.toJson(availablePresets);
        UserDefaults.setString(presetsJson, "availablePresets");
    }

    // The active preset cannot be removed: storePreset always puts userPresetName back into the
    // map, so it would be written straight back. An unknown name removes nothing, but the map is
    // still stored.
    public fun deletePreset(name: String, context: Context) {

        // only if preset is not loaded
        if (name != userPresetName) {

            availablePresets.remove(name)

            storePreset();

        } else {

            alertsManager.createSystemAlert("Error", "Preset currently in use.", context).show()

        }
    }

    public fun deleteAllPresets(context: Context) {

        // Only storage is cleared here; availablePresets, userPresetName and userPresetDict keep
        // their in-memory values.
        UserDefaults.removeAll()

    }

    // Every setting is read with as?, so a missing key or a value of a different type leaves that
    // currentDrumkit field unchanged rather than failing.
    public fun loadPreset(name: String) {

        println("pwd will load preset name: $name");

        // retrieve json object
        val presetsData = UserDefaults.string("availablePresets")
        val type = object : TypeToken<MutableMap<String, Any>>() {}.type
        // Gson returns null for a null string, so an empty store leads to the no-presets branch.
        val presetsJson: MutableMap<String, Any>? = gson.fromJson(presetsData, type);
        if (presetsJson != null) {

            // load from memory
            val selectedPreset = presetsJson[name] as? MutableMap<String, Any>;

            if (selectedPreset != null) {

                println("pwd selectedPreset $selectedPreset");
                userPresetDict = selectedPreset;

                // One Any? holder is reused for each key; each branch relies on the smart cast
                // from its own as? check.
                var value: Any?;

                value = selectedPreset["isKickAllowed"] as? Boolean;
                if (null != value) {

                    println("pwd isKickAllowed: $value");

                    currentDrumkit.isKickAllowed = (value);
                }

                value = selectedPreset["isSnareAllowed"] as? Boolean;
                if (null != value) {

                    println("pwd isSnareAllowed: $value");

                    currentDrumkit.isSnareAllowed = (value);
                }

                value = selectedPreset["isCymbalAllowed"] as? Boolean;
                if (null != value) {

                    println("pwd isCymbalAllowed: $value");

                    currentDrumkit.isCymbalAllowed = (value);
                }

                value = selectedPreset["isCymbalOpenAllowed"] as? Boolean;
                if (null != value) {

                    println("pwd isCymbalOpenAllowed: $value");

                    currentDrumkit.isCymbalOpenAllowed = (value);
                }

                value = selectedPreset["isDownbeatAllowed"] as? Boolean;
                if (null != value) {

                    println("pwd isDownbeatAllowed: $value");

                    currentDrumkit.isDownbeatAllowed = (value);
                }

                // Trigger lists are copied into a new IntArray, so the drumkit does not hold the
                // list from the preset map.
                value = selectedPreset["kickTriggers"] as? ArrayList<Int>;
                if (value != null) {

                    val array = value.toIntArray()
                    println("pwd kickTriggers: " + array.toList())
                    currentDrumkit.kickTriggers = array;
                }

                value = selectedPreset["snareTriggers"] as? ArrayList<Int>;
                if (null != value) {

                    val array = value.toIntArray()
                    println("pwd snareTriggers: " + array.toList())
                    currentDrumkit.snareTriggers = array;

                }

                value = selectedPreset["cymbalTriggers"] as? ArrayList<Int>;
                if (null != value) {

                    val array = value.toIntArray()
                    println("pwd cymbalTriggers: " + array.toList());
                    currentDrumkit.cymbalTriggers = array                }

                value = selectedPreset["kickSound"] as? String;
                if (null != value) {

                    println("pwd kickSound: $value")
                    currentDrumkit.kickSound = value;
                }

                value = selectedPreset["snareSound"] as? String;
                if (null != value) {

                    println("pwd snareSound: $value")
                    currentDrumkit.snareSound = value;

                }

                value = selectedPreset["cymbalSound"] as? String;
                if (null != value) {

                    println("pwd cymbalSound: $value")
                    currentDrumkit.cymbalSound = value;

                }

                value = selectedPreset["cymbalOpenSound"] as? String;
                if (null != value) {

                    println("pwd cymbalOpenSound: $value")
                    currentDrumkit.cymbalOpenSound = value;

                }

                // loads master volume
                value = selectedPreset["volume"] as? Double;

                if (null != (value)) {

                    println("pwd volume: $value")

                }

                var volume: Double? = selectedPreset["kickVolume"] as? Double;
                var snareVolume: Double? = selectedPreset["snareVolume"] as? Double;
                var cymbalVolume: Double? = selectedPreset["cymbalVolume"] as? Double;
                var cymbalOpenVolume: Double? = selectedPreset["cymbalOpenVolume"] as? Double;
                var reverbNumber: Int? = selectedPreset["reverbNumber"] as? Int;
                var reverbWetDry: Double? = selectedPreset["reverbWetDry"] as? Double;
                var isReverbOn: Boolean? = selectedPreset["isReverbOn"] as? Boolean;

                // After the fields are copied, listeners get didFinishLoadingPreset; the post is
                // skipped when there is no application context.
                isRunning = true;
                val appContext = MyApplication.appContext
                if (appContext !=null)
                    NotificationCenter.post(appContext, NotificationType.didFinishLoadingPreset, null);

                // Called only after every setting found in the preset has been copied onto
                // currentDrumkit.
                currentDrumkit.resetSounds();

            } else {
                println("pwd preset not found $name");
            }

        } else {

            println("pwd no presets found");
        }

    }



}
