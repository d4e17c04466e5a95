/*
 * Shows the pager3 layout, whose pager3_jump image, when tapped, sets isFirstIn to false in the
 * "register" preferences, starts MainActivity and finishes the hosting activity.
 */
package com.jalrilor.jalrilor.fragment

import android.content.Context
import android.content.SharedPreferences
import android.widget.ImageView
import com.jalrilor.jalrilor.MainActivity
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseFragment
import org.jetbrains.anko.internals.AnkoInternals

class pager3 : BaseFragment() {

    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    override fun getLayout() = R.layout.pager3

    override fun init() {
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
    }

    override fun setListener() {
        view_layout.findViewById<ImageView>(R.id.pager3_jump)
                .setOnClickListener {
                    // commit writes synchronously before MainActivity starts, and finish drops the
                    // current activity so Back does not return to it.
                    editor?.putBoolean("isFirstIn",false)?.commit()
                    AnkoInternals.internalStartActivity(context, MainActivity::class.java, arrayOf())
                    activity!!.finish()
                }
    }
}
