/*
 * Shows a failure record that arrives entirely through the intent, with no network call. init puts
 * the fail_reason text on screen and binds the fail_img_thumb URLs to a grid. setListener makes a
 * grid tap open ImageActivity with the separate fail_img list.
 */
package com.jalrilor.jalrilor.mian

import android.view.View
import android.widget.AdapterView

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.StatusBarUtils

import kotlinx.android.synthetic.main.confirm_false.*
import org.jetbrains.anko.startActivity

class ConfirmFalseActivity:BaseActivity(){
    private var adapter : HomeBaseAdapter<String>? = null
    private lateinit var clickutil: ClickUtils

    override fun getLayout(): Int {
        return R.layout.confirm_false
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this,R.color.all_bules)
        showActionBar("异常签收详情", "")

        val fail_reason=intent.getStringExtra("fail_reason")

        val fail_img_thumb = intent.getStringArrayListExtra("fail_img_thumb")
        confirm_content.text = fail_reason
        // adapter is null on the first init, so the grid is built once; the else branch only
        // refreshes the list if init runs again on this instance.
        if (adapter == null) {
            adapter = object : HomeBaseAdapter<String>(fail_img_thumb, this, R.layout.confirm_item) {
                override fun initialise(view_holder: ViewHolder, item: String, position: Int) {
                    view_holder.glideimage(R.id.confirm_image, item, R.mipmap.confirom_image)
                }
            }
            confirm_false_grid.adapter = adapter
        } else {
            adapter?.setList(fail_img_thumb)
            adapter?.notifyDataSetChanged()
        }
        // clickutil is read only inside the grid click callback, so it must be assigned before the
        // first tap, not before setListener runs.
        clickutil= ClickUtils()
    }

    override fun setListener() {
        val fail_img = intent.getStringArrayListExtra("fail_img")
        confirm_false_grid.onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The tapped position is ignored: any tile opens the whole fail_img list, and only
                // when isFastDoubleClick returns true and the list is non-empty.
                if (clickutil.isFastDoubleClick()&&fail_img.size!=0){
                    startActivity<ImageActivity>("list" to fail_img)
                }
            }
        }
    }
}
