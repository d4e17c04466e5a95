/*
 * Builds and shows a centered confirm dialog from the offer_dialog layout, filling in its title
 * and message and sizing it to 80% of the screen width. The negative button dismisses the dialog,
 * and the positive button runs the listener the caller passes in. The shared dialog field holds
 * the most recent dialog, so each call replaces the previous reference.
 */
package com.jalrilor.jalrilor.util

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.jalrilor.jalrilor.R

object ShowDialogUtil {

    /**
     * Overwritten on each createConfirmDialog call, and also returned to the caller.
     */
    private var dialog: Dialog? = null

    fun createConfirmDialog(context: Activity, title: String, message: String
                            , positiveBtnListener: View.OnClickListener): Dialog? {

        // 获取dialog
        dialog = Dialog(context)
        // 解析view
        dialog?.setContentView(R.layout.offer_dialog)
        // 设置显示内容
        val content_title = dialog?.findViewById(R.id.offer_dialog_title) as TextView?
        content_title?.text = title
        val content_message = dialog?.findViewById(R.id.offer_dialog_message) as TextView?
        content_message?.text = message
        // 设置参数
        val window = dialog?.window
        window?.setGravity(Gravity.CENTER)
        val m = context.windowManager
        val d = m.getDefaultDisplay() // 获取屏幕宽、高
        val p = window?.getAttributes() // 获取对话框当前的参数值
        // On a 1080-pixel-wide display, the width becomes (1080 * 0.8).toInt() = 864.
        p?.width = (d.getWidth() * 0.8).toInt() // 宽度设置为屏幕的0.8
        window?.setAttributes(p)

        dialog?.show()

        // 设置监听器
        val negative_button = dialog?.findViewById(R.id.offer_false) as TextView?
        negative_button?.setOnClickListener { hideDialog(dialog) }

        // The buttons are looked up and wired only after show(), on the same dialog instance.
        val positive_button = dialog?.findViewById(R.id.offer_true) as TextView?
        positive_button?.setOnClickListener(positiveBtnListener)

        return dialog
    }

    /***
     * dissmiss dialog
     */
    fun hideDialog(dialog: Dialog?) {
        dialog?.dismiss()
    }
}
