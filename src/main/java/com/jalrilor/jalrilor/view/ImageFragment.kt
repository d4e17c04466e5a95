/*
 * Shows one advertisement image from the Home.Body.AdvertiseList passed in the fragment arguments
 * under "item". Glide loads it with a placeholder, and tapping it opens ShowInformationActivity
 * with the item's path as "link".
 */
package com.jalrilor.jalrilor.view

import android.view.View

import com.bumptech.glide.Glide
import com.jalrilor.jalrilor.Bean.Home
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.mian.ShowInformationActivity

import kotlinx.android.synthetic.main.home_action_pager.*

import org.jetbrains.anko.startActivity

class ImageFragment : BaseFragment() {
    override fun getLayout(): Int = R.layout.home_action_pager

    override fun init() {
        // The arguments must hold this parcelable under "item", because the !! on arguments throws
        // when init runs without them.
        val parcelable = arguments!!.getParcelable<Home.Body.AdvertiseList>("item")
        Glide.with(context)
            .load(parcelable.imgUrl)
            .placeholder(R.mipmap.home_image)
            .into(home_image)
        home_image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                context.startActivity<ShowInformationActivity>("link" to parcelable.path)
            }
        })
    }

    override fun setListener() {

    }

}
