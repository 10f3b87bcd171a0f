/*
 * Wraps one private SharedPreferences file, named by PREFS_NAME, with typed save and read helpers.
 * Every write uses commit, so it reaches disk before the call returns.
 */
package com.vallaria.ppi.internal

import android.content.Context
import android.content.SharedPreferences

class Preferences(val context: Context) {
    private val PREFS_NAME: String = "value"
    val sharedPref : SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun save(KEY_NAME: String, value: Int) {
        val editor : SharedPreferences.Editor = sharedPref.edit()
        editor.putInt(KEY_NAME, value)
        editor.commit()
    }

    fun save(KEY_NAME: String, value: String) {
        val editor : SharedPreferences.Editor = sharedPref.edit()
        editor.putString(KEY_NAME,value)
        editor.commit()
    }


    fun getValueInt(KEY_NAME: String) : Int {
        // An absent key reads as 4, not 0.
        return sharedPref.getInt(KEY_NAME, 4)
    }

    fun getValueString(KEY_NAME: String) : String?{
        // An absent key reads as an empty string.
        return sharedPref.getString(KEY_NAME,"")
    }

    fun removeValue(KEY_NAME: String) {
        val editor : SharedPreferences.Editor = sharedPref.edit()
        editor.remove(KEY_NAME)
        editor.commit()
    }

    /**
     * Removes every key in this file, ints and strings alike.
     */
    fun clearSharedPreference() {
        val editor : SharedPreferences.Editor = sharedPref.edit()
        editor.clear()
        editor.commit()
    }
}
