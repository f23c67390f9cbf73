/*
 * Runs a Gson round-trip test as soon as the global instance is created. It turns a PRPreset into
 * JSON and reads it back. It parses presets.json into a map, edits that map, saves it as a JSON
 * string in default SharedPreferences, then parses it again, printing each step. All of this runs
 * in the init block, so MyApplication.appContext must already be set.
 */
package com.elnoro.stompbox

import android.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

var myJson = "[{\"foo\": \"bar\"},{\"foo\": \"biz\"}]";
val myJson2 = "\n" +
        "  [\n" +
        "  {\n" +
        "   \"userId\": 1,\n" +
        "   \"id\": 1,\n" +
        "   \"title\": \"sunt aut facere repellat provident occaecati excepturi optio \n" +
        "    reprehenderit\",\n" +
        "    \"body\": \"quia et suscipit\\nsuscipit recusandae consequuntur expedita\"\n" +
        "   }]\n" +
        "   "
/**
 * This is a top-level property, so the init block runs the first time any global of this file is
 * touched, not at app start.
 */
var myPlayground = PRPlayground()

class PRPlayground {
    var myVariable = 10

    init {
        val myPreset = PRPreset()

        val gson = Gson()
        val json = gson.toJson(myPreset)
        println("pwd json to my json: $json")

        // Reading the JSON back builds a new PRPreset with the same values, e.g. value3[2] is 3.
        val testPreset = gson.fromJson(json, PRPreset::class.java)

        println("pwd json from my json: ${testPreset.value3[2]}")
        println("pwd json from my json: ${testPreset.value2}")

        // gson parse test 2
        val myJSONString = jsonManager.loadJSONFromAsset("presets.json")
        println("pwd myJSONString $myJSONString")
        // The TypeToken gives Gson the generic map type; nested objects become map values and
        // numbers become Double.
        val myHash:MutableMap<String, Any> = gson.fromJson(myJSONString, object: TypeToken<Map<String, Any>>(){}.type)

        // Removing a missing key does nothing, so the later lookup of Kick 1 prints null either
        // way.
        myHash.remove("Kick 1")

        val otherHash:MutableMap<String, String> = mutableMapOf("asd" to "asd", "jkhkdasd" to "iueqwe787")
        // Values of different types can share this map because its value type is Any.
        myHash.put("test", otherHash)
        println("pwd map hash: $myHash")
        println("pwd map hash keys: ${myHash.keys}")
        println("pwd map hash Kick 1: ${myHash.get("Kick 1")}")

        // recreating map from string using GSON
        val hashToString = gson.toJson(myHash)
        println("pwd to json 2: $hashToString")

        var editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit()
        editor.putString("MyObject", hashToString)
        // commit writes to disk before it returns, unlike apply.
        editor.commit()

        val prefs2 = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext)
        val outputString = prefs2.getString("MyObject", "")
        // Keys not yet stored return their defaults: an empty string here and true for the boolean
        // below.
        val test = prefs2.getString("MyObject2", "")
        val test3 = prefs2.getBoolean("tests bool", true)
        println("pwd null user defaults: $test")
        println("pwd boolean user defaults: $test3")
        println("pwd json2 user defaults: $outputString")

        // Parsing again gives back the stored map; any integer, such as 1, comes back as the
        // Double 1.0.
        val recreatedHash:Map<String, Any> = gson.fromJson(outputString, object: TypeToken<Map<String, Any>>(){}.type)
        println("pwd map hash from user defaults: $recreatedHash")
        println("pwd map hash from user defaults keys: ${recreatedHash.keys}")
    }
}
