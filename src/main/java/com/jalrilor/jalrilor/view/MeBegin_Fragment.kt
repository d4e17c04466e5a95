/*
 * Shows the not-logged-in layout, whose login button opens LoginActivity. jump gives any view
 * passed to it the same navigation.
 */
package com.jalrilor.jalrilor.view

import android.view.View
import android.widget.TextView

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.mian.LoginActivity

import org.jetbrains.anko.startActivity

public class MeBegin_Fragment : BaseFragment() {
    override fun getLayout(): Int {
        return R.layout.me_login_begin
    }

    override fun init() {

    }

    override fun setListener() {
        // view!! requires the fragment's view to exist when setListener runs.
        view!!.findViewById<TextView>(R.id.begin_login).setOnClickListener {

            activity.startActivity<LoginActivity>()
        }

    }

    /**
     * Only attaches a listener, so nothing happens until the view is clicked. The activity is
     * started from context, not activity.
     */
    fun jump(v: View) {
        v.setOnClickListener {
            context.startActivity<LoginActivity>()
        }
    }

}
