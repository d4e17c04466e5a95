/*
 * Displays one image, passed as the "img" intent extra, full screen with Glide, and closes on any
 * touch.
 */
package com.jalrilor.jalrilor.mian

import android.view.MotionEvent
import com.bumptech.glide.Glide
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.widget.ImageLoadingDialog
import kotlinx.android.synthetic.main.imageshower.*

class ImageShower : BaseActivity() {

    override fun getLayout(): Int = R.layout.imageshower


    override fun init() {
        val dialog = ImageLoadingDialog(this)
        // Touching outside the loading dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        val img = intent.getStringExtra("img")
        Glide.with(this)
            .load(img)
            .into(image_shower)
        dialog.hide()
    }

    override fun setListener() {

    }

    // Every touch event that reaches the activity finishes it and is reported as consumed, so the
    // first touch closes the screen.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        finish()
        return true
    }
}
