/*
 * Requests Android runtime permissions through an Activity or a Fragment. ApplyFor counts the
 * permissions not yet granted. If any is missing, the whole array is requested with key as the
 * request code. The answer then comes through the host's permission-result callback, not the
 * listener. When nothing is missing, or below API 23, Success is called at once.
 */
package com.jalrilor.jalrilor.util

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat

class AuthorityUtil(private var activity: Activity){
    /**
     * 1 sends requests through activity; the fragment constructor sets 2.
     */
    private var type=1
    private var fragment: Fragment?=null
    constructor(activity: Activity,fragment: Fragment) : this(activity) {
        this.fragment=fragment
        type=2
    }


    fun ApplyFor(permission: Array<String>, key: Int, listener: OnCheckPermission) {
        if (Build.VERSION.SDK_INT >= 23){
            var n = 0
            for (i in permission) {
                if (ContextCompat.checkSelfPermission(activity, i) != PackageManager.PERMISSION_GRANTED)
                    n++
            }
            if (n > 0) {
                if (type==1){
                    ActivityCompat.requestPermissions(activity, permission, key)
                }else{
                    fragment!!.requestPermissions(permission,key)
                }
            } else
                listener.Success()
        } else
            listener.Success()
    }

    interface OnCheckPermission {

        /**
         * 权限通过
         */
        fun Success()
        /**
         * 权限拒绝
         */
        fun Error()
    }
}
