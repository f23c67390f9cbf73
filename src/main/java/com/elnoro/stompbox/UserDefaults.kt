/*
 * Wraps the app's default SharedPreferences in typed getters and setters keyed by string. Getters
 * return a fixed default (null, 0f, false or 0) for missing keys. Setters write synchronously with
 * commit; the Float, Boolean and Int setters ignore null, and removeAll clears every key.
 */
package com.elnoro.stompbox

import android.content.SharedPreferences
import android.preference.PreferenceManager

object UserDefaults {
    /**
     * Built once, on first access to the object, from MyApplication.appContext.
     */
    private val appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext)

    fun string(key: String): String? {
        return appSharedPrefs.getString(key, null)
    }

    fun float_(key: String): Float {
        println("pwd value float to string")
        // Returns 0f both for a missing key and for a stored 0f, so callers cannot tell the two
        // apart.
        return appSharedPrefs.getFloat(key, 0f)
    }

    fun bool(key: String): Boolean {
        println("pwd value Boolean")
        return appSharedPrefs.getBoolean(key, false)
    }

    fun int_(key: String): Int {
        println("pwd value Boolean")
        return appSharedPrefs.getInt(key, 0)
    }

    fun setFloat(value: Float?, forKey: String) {
        if (value != null) {
            println("pwd set value float to string: " + value)
            val edit: SharedPreferences.Editor = appSharedPrefs.edit()
            edit.putFloat(forKey, value)
            edit.commit()
        }
    }

    fun setString(value: String?, forKey: String) {
        val edit: SharedPreferences.Editor = appSharedPrefs.edit()
        // Unlike the other setters there is no null check; putString with null removes the key
        // instead of storing a value.
        edit.putString(forKey, value)
        edit.commit()
    }

    fun setBool(value: Boolean?, forKey: String) {
        if (value != null) {
            println("pwd set value Boolean: " + value)
            val edit = appSharedPrefs.edit()
            edit.putBoolean(forKey, value)
            edit.commit()
        }
    }

    fun setInt(value: Int?, forKey: String) {
        if (value != null) {
            println("pwd set value Boolean: " + value)
            val edit = appSharedPrefs.edit()
            edit.putInt(forKey, value)
            edit.commit()
        }
    }

    fun removeAll() {
        appSharedPrefs.edit().clear().commit()
    }
}
