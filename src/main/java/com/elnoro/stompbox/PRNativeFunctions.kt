/*
 * Declares the JNI entry points of the native audio engine behind a shared global instance. These
 * native methods must be loaded into the process before any of them is called.
 */
package com.elnoro.stompbox

import android.content.res.AssetManager

var nativeFunctions = PRNativeFunctions()

class PRNativeFunctions {
    external fun native_onStop()
    external fun native_touchedButton(instrumentName:String)
    // PRAudioEngine.setDefaultStreamValues calls this with the device sample rate and frames per
    // buffer.
    external fun native_setDefaultStreamValues(defaultSampleRate:Int, defaultFramesPerBurst:Int)
    // PRAudioEngine.startEngine calls this with the app's AssetManager.
    external fun native_startEngine(assetManager: AssetManager)
    external fun native_tapKick1()
    external fun native_tapKick2()
    external fun native_tapSnare1()
    external fun native_tapSnare2()
    external fun native_tapCymbal1()
    external fun native_tapCymbal2()
    external fun native_tapCymbalOpen1()
    external fun native_tapCymbalOpen2()
    // Load and tap functions come in pairs for eight fixed slots: two each for kick, snare, cymbal
    // and open cymbal.
    external fun native_loadKick1(fileName:String)
    external fun native_loadKick2(fileName:String)
    external fun native_loadSnare1(fileName:String)
    external fun native_loadSnare2(fileName:String)
    external fun native_loadCymbal1(fileName:String)
    external fun native_loadCymbal2(fileName:String)
    external fun native_loadCymbalOpen1(fileName:String)
    external fun native_loadCymbalOpen2(fileName:String)
    external fun native_stringFromJNI(): String
}
