package com.jalrilor.jalrilor.Bean

import android.preference.PreferenceActivity

/**
 * Header here is the Android PreferenceActivity type, not the project's base Header.
 */
data class CitysBean(val header: PreferenceActivity.Header, val body: List<Body>) {
    data class Body(val id: Int, val name: String, var statuses: Boolean)
}
