/*
 * Shows the strings from the intent's "list" extra as pages of a ViewPager through
 * PhotoPagerAdapter, with a position counter in tv_num.
 */
package com.jalrilor.jalrilor.mian

import android.annotation.SuppressLint
import android.support.v4.view.ViewPager
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.PhotoPagerAdapter
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.StatusBarUtils
import kotlinx.android.synthetic.main.image_activity.*
import java.util.Collections

class ImageActivity:BaseActivity(){
    override fun getLayout(): Int {
        return R.layout.image_activity
    }

    override fun setListener() {

    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this,R.color.all_bules)
        showActionBar("照片", "")
        var list:MutableList<String> = intent.getStringArrayListExtra("list")
        Collections.addAll(list)
        val viewPagerAdapter = PhotoPagerAdapter(supportFragmentManager,list)
        viewpager.adapter = viewPagerAdapter
        viewpager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The counter is 1-based: on page 0 of three images it reads 1/3. It is updated
                // only from onPageScrolled.
                tv_num.setText((position+1).toString()+"/"+list.size)
            }

            override fun onPageSelected(position: Int) {

            }

        })
    }
}
