/*
 * A dialog with no title whose four text buttons each forward to one method of a listener set
 * after construction.
 */
package com.jalrilor.jalrilor.widget

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.jalrilor.jalrilor.R

/** Where a goods photo comes from: the goods library, the camera or the album. */
class AddGoodsDialog(context: Context) : Dialog(context) {

    /**
     * Null until setClicklistener is called, so taps before that do nothing. The dialog never
     * dismisses itself, so the listener must.
     */
    private var clickListener: ClickListenerInterface? = null

    interface ClickListenerInterface {
        fun doBussin()
        fun doPhoto()
        fun doCancel()
        /**
         * Has an empty default body, so listeners that offer no album choice need not implement
         * it.
         */
        fun doAlbum() {}
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.widget_addgoods_dialog)
        findViewById<TextView>(R.id.addgoods_dialog_bussin).setOnClickListener { clickListener?.doBussin() }
        findViewById<TextView>(R.id.addgoods_dialog_photo).setOnClickListener { clickListener?.doPhoto() }
        findViewById<TextView>(R.id.addgoods_dialog_album).setOnClickListener { clickListener?.doAlbum() }
        findViewById<TextView>(R.id.addgoods_dialog_cancel).setOnClickListener { clickListener?.doCancel() }
    }

    fun setClicklistener(clickListenerInterface: ClickListenerInterface) {
        clickListener = clickListenerInterface
    }
}
