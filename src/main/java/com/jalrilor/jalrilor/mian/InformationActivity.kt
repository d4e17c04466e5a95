/*
 * Shows a two-page screen where a ViewPager and a RadioGroup tab bar stay in step. init builds the
 * two-fragment list and either attaches a new adapter or refreshes the existing one. setListener
 * wires the back button and links the pager and radio group both ways. The page index is used as
 * the RadioGroup child index, so the order of the radio buttons must match the fragment order in
 * init.
 */
package com.jalrilor.jalrilor.mian

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.BasePagerAdapter
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.view.Information_Fragment
import com.jalrilor.jalrilor.view.Knowledge_Fragment

class InformationActivity : BaseActivity() {
    private var adapter: BasePagerAdapter? = null

    override fun getLayout(): Int {
        return R.layout.information_activity
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style)
        // The first tab is checked up front so the bar agrees with page 0, the page the pager
        // starts on.
        findViewById<RadioButton>(R.id.information_new).isChecked = true
        val list = ArrayList<Fragment>()
        list.add(Information_Fragment())
        list.add(Knowledge_Fragment())
        // On the first run a new adapter is attached; if init runs again, the same adapter gets
        // the new list and notifyDataSetChanged redraws it.
        if (adapter==null){
            adapter = BasePagerAdapter(supportFragmentManager, list)
            findViewById<ViewPager>(R.id.information_pager).adapter = adapter
        }else{
            adapter?.setList(list)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.information_back).setOnClickListener {
            finish()
        }
        findViewById<ViewPager>(R.id.information_pager).addOnPageChangeListener(object : android.support.v4.view.ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // position is the child index: selecting page 1 checks the group's second child.
            override fun onPageSelected(position: Int) {
                (findViewById<RadioGroup>(R.id.information_rg).getChildAt(position) as RadioButton).isChecked = true

            }
        })

        //设置RadioGroup点击事件
        findViewById<RadioGroup>(R.id.information_rg).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // These indexes follow the fragment order in init.
                R.id.information_new->findViewById<ViewPager>(R.id.information_pager).currentItem=0
                R.id.information_know->findViewById<ViewPager>(R.id.information_pager).currentItem=1

            }
        }

    }
}
