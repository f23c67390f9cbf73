/*
 * Reads a whole text asset into one string through the application context.
 */
package com.elnoro.stompbox

var jsonManager = PRJsonManager()

class PRJsonManager {
    fun loadJSONFromAsset(fileName:String):String {
        return MyApplication.appContext?.assets?.open(fileName)?.bufferedReader().use { it!!.readText() }
    }
}
