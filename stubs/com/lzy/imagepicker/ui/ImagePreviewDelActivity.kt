// Stand-in for ImagePicker's ImagePreviewDelActivity (com.lzy.imagepicker 0.6.x), which the registries don't serve:
// pages through the given pictures, deletes the shown one, and returns what is left on back.
package com.lzy.imagepicker.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import java.io.File

class ImagePreviewDelActivity : Activity() {
    private lateinit var items: ArrayList<ImageItem>
    private lateinit var pager: ViewPager
    private lateinit var title: TextView

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        items = intent.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as? ArrayList<ImageItem> ?: ArrayList()
        val bar = LinearLayout(this)
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.setBackgroundColor(Color.rgb(51, 51, 51))
        title = TextView(this).apply { textSize = 18f; setTextColor(Color.WHITE); gravity = Gravity.CENTER }
        bar.addView(Button(this).apply { text = "返回"; setOnClickListener { onBackPressed() } })
        bar.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(Button(this).apply { text = "删除"; setOnClickListener { delete() } })
        pager = ViewPager(this)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = items.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun getItemPosition(obj: Any) = POSITION_NONE
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(this@ImagePreviewDelActivity)
                Glide.with(this@ImagePreviewDelActivity).load(File(items[position].path)).into(image)
                container.addView(image)
                return image
            }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateTitle()
        })
        pager.currentItem = intent.getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0)
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.BLACK)
        root.addView(bar)
        root.addView(pager, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        updateTitle()
    }

    private fun updateTitle() {
        title.text = "${pager.currentItem + 1}/${items.size}"
    }

    private fun delete() {
        if (items.isEmpty()) return
        items.removeAt(pager.currentItem)
        if (items.isEmpty()) return onBackPressed()
        pager.adapter!!.notifyDataSetChanged()
        updateTitle()
    }

    override fun onBackPressed() {
        setResult(ImagePicker.RESULT_CODE_BACK, Intent().putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, items))
        finish()
    }
}
