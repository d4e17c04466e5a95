/*
 * Chainable wrapper over one SharedPreferences file, "register" by default. The put methods only
 * stage values on a single shared editor; nothing is written until commit or clear. The getters
 * read the stored file, so staged values stay invisible to them until committed.
 */
package com.jalrilor.jalrilor.util

import android.content.Context
import android.content.SharedPreferences

class PreferenceUtil(val context: Context, val name: String = "register") {

    private val preference: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    private val edit: SharedPreferences.Editor = preference.edit()

    fun putString(key: String, value: String?): PreferenceUtil {
        edit.putString(key, value)
        return this
    }

    fun putInt(key: String, value: Int): PreferenceUtil {
        edit.putInt(key, value)
        return this
    }

    fun putBoolean(key: String, value: Boolean): PreferenceUtil {
        edit.putBoolean(key, value)
        return this
    }

    /**
     * A missing key reads as null here, -1 from getInt and false from getBoolean.
     */
    fun getString(key: String): String? = preference.getString(key, null)

    fun getInt(key: String): Int = preference.getInt(key, -1)

    fun getBoolean(key: String): Boolean = preference.getBoolean(key, false)

    fun commit(): Boolean = edit.commit()

    fun clear(): Boolean = edit.clear().commit()
}
