// Stand-in for the V5KF customer-service client's V5ClientAgent (com.v5kf.client.lib), which the registries don't serve:
// online customer-service chat is not available in this build, and the user is told so.
package com.v5kf.client.lib

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.widget.Toast

class V5ClientAgent private constructor() {
    fun startV5ChatActivityWithBundle(context: Context, bundle: Bundle) {
        val message = "在线客服在此版本中不可用"
        if (context is Activity) AlertDialog.Builder(context).setTitle("在线客服").setMessage(message)
                .setPositiveButton("知道了", null).show()
        else Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    companion object {
        private val instance = V5ClientAgent()

        fun getInstance() = instance
    }
}
