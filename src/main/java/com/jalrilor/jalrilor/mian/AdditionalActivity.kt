/*
 * Collects a customer's extra requirements and hands them back to the caller through EventBus: a
 * note of up to 150 characters, an optional expected service date and up to four photos. init()
 * reads the "key" extra to pick a mode, restores any AdditionalInfo saved as JSON under
 * "additional" in the "register" preferences, then builds the date picker and the image grid, and
 * setListener() wires the inputs. With key 0 the date row is hidden and submit posts an
 * AddItionalBean of text and images. With any other key a date is required, and an AdditionalInfo
 * is posted, saved back to preferences, and the screen closes. Results from the image picker and
 * the preview come back through onActivityResult, which keeps selImageList and the adapter in
 * step.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView

import com.google.gson.Gson
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.ui.ImagePreviewDelActivity
import com.jalrilor.jalrilor.Bean.AddItionalBean
import com.jalrilor.jalrilor.Bean.AdditionalInfo
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.ImagePickerAdapter
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.util.TimeUtil
import com.jalrilor.jalrilor.widget.CustomDatePicker
import com.jalrilor.jalrilor.widget.SelectDialog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.additional_activity.*
import org.greenrobot.eventbus.EventBus

class AdditionalActivity : BaseActivity(), ImagePickerAdapter.OnRecyclerViewItemClickListener {

    private lateinit var clickutil: ClickUtils
    private var customDatePicker1: CustomDatePicker? = null
    private var editStart: Int = 0
    /**
     * Mode from the "key" intent extra: 0 means the photo mode with no date, and any other value
     * means the date mode.
     */
    private var key: Int = 0

    /**
     * Cursor span read in afterTextChanged; temp holds the latest text handed to onTextChanged and
     * is what the counter and the 150 limit measure.
     */
    private var editEnd: Int = 0
    private var temp: CharSequence? = null
    private val maxImgCount = 4               //允许选择图片最大数
    private var selImageList: ArrayList<ImageItem>? = null //当前选择的所有图片
    private var adapter: ImagePickerAdapter? = null
    /**
     * Last list read from a picker or preview result, used only to copy its items into
     * selImageList.
     */
    private var images: ArrayList<ImageItem>? = null
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    override fun getLayout(): Int {
        return R.layout.additional_activity
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("其他要求", "")
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        key = intent.getIntExtra("key", 0)
        // Only mode 0 prefills the note from the DemandContent extra; the saved AdditionalInfo
        // below is applied afterwards and can overwrite it.
        if (key == 0) {
            additional_time_lin.visibility = View.GONE
            additional_addptlay.visibility = View.VISIBLE
            val atherstr = intent.getStringExtra("DemandContent")
            additional_edit.setText(atherstr)
        }
        val info:String?=preferences?.getString("additional","")
        // A stored AdditionalInfo restores both the date and the note, in either mode.
        if(info!="") {
            val bean = Gson().fromJson(info, AdditionalInfo::class.java)
            additional_time.text = bean.ServiceTime
            additional_edit.setText(bean.DemandContent)
        }
        // Shows the count for restored text, so 12 characters gives 12/150, and moves the cursor
        // to the end.
        if (additional_edit.text.length > 0) {
            additional_text.text = additional_edit.text.length.toString() + "/150"
            additional_edit.setSelection(additional_edit.text.length)
        }
        clickutil = ClickUtils()
        initDatePicker()
        initWidget()
    }

    private fun initDatePicker() {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        val now = sdf.format(Date())
        // The picker range runs from the current minute to the fixed upper bound; the handler
        // splits a value in the form yyyy-MM-dd HH:mm at the space and shows only the date half.
        customDatePicker1 = CustomDatePicker(this, CustomDatePicker.ResultHandler { time ->
            val split = time.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            additional_time.text = split[0]
        }, now, "2050-01-01 00:00")
        // The time columns are hidden and the wheels do not wrap, so only a date is chosen.
        customDatePicker1!!.showSpecificTime(false)
        customDatePicker1!!.setIsLoop(false)
    }

    private fun initWidget() {
        selImageList = ArrayList<ImageItem>()
        // The adapter gets the same list object that onActivityResult later fills, plus the limit
        // of 4 images.
        adapter = ImagePickerAdapter(this, selImageList, maxImgCount)
        adapter?.setOnItemClickListener(this)
        // Four columns, so a full selection of maxImgCount fits in one row.
        additional_recyclerView1.layoutManager = GridLayoutManager(this, 4)
        additional_recyclerView1.setHasFixedSize(true)
        additional_recyclerView1.adapter = adapter
    }

    override fun setListener() {
        // The checkbox only shows or hides the photo area; chosen images stay in selImageList
        // either way.
        additional_box.setOnCheckedChangeListener { buttonView, isChecked ->
            if (additional_box.isChecked) {
                additional_image_rl.visibility = View.VISIBLE
            } else {
                additional_image_rl.visibility = View.GONE
            }
        }
        var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        // Formatted once here, so each opening of the picker starts from the time setListener ran,
        // not from the time of the click.
        var data = sdf.format(Date())
        additional_time.setOnClickListener({
            // The picker opens only when isFastDoubleClick() returns true.
            if (clickutil.isFastDoubleClick()) {
                customDatePicker1?.show(data)
            }
        })
        additional_edit.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                editStart = additional_edit.selectionStart
                editEnd = additional_edit.selectionEnd
                // The counter uses the length before trimming, so typing a 151st character briefly
                // shows 151/150.
                additional_text.text = temp?.length.toString() + "/150"
                if (temp!!.length > 150) {
                    // With no selection editStart equals editEnd, so this removes the one
                    // character just before the cursor, the one that pushed the length past 150.
                    s?.delete(editStart - 1, editEnd)
                    val tempSelection = editStart
                    // Resetting the text moves the cursor. The delete above runs this watcher
                    // again, which reads editStart anew, so the cursor goes back to where the
                    // delete left it.
                    additional_edit.text = s
                    additional_edit.setSelection(tempSelection)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                temp = s
            }

        })
        additional_button.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                // Mode 0 submits text and photos with no date check; the other mode needs a date
                // first.
                if (key == 0) {
                    post()
                } else {
                    if (additional_time.text.toString() == "") {
                        showToast("选择服务时间~")
                    } else {
                        // Both sides are in seconds, and 86400 * 5 is 432000, so a date more than
                        // five days past the current time shows the warning.
                        if (TimeUtil.date2TimeStamp(additional_time.text.toString(), "yyyy-MM-dd").toLong() - System.currentTimeMillis() / 1000 > 86400 * 5) {
                            showToast("选择的期望服务时间超过当前五天哦~")
                        }
                        val str =  AdditionalInfo(additional_time.text.toString(),additional_edit.text.toString())
                        // Subscribers receive the AdditionalInfo first; the same object is then
                        // stored as JSON so init() can restore it next time.
                        EventBus.getDefault().post(str)
                        val json = Gson().toJson(str)
                        // commit() writes synchronously, so the value is stored before finish()
                        // closes the screen.
                        editor?.putString("additional",json)?.commit()
                        finish()
                    }
                }
            }
        }
    }

    private fun post() {
        // The live selImageList is posted, not a copy made here.
        val bean = AddItionalBean(additional_edit.text.toString(), selImageList)
        EventBus.getDefault().post(bean)
        finish()
    }

    /**
     * -1 is the position this listener treats as the add tile; any other position is an index into
     * the adapter's images.
     */
    val IMAGE_ITEM_ADD = -1
    val REQUEST_CODE_SELECT = 100
    val REQUEST_CODE_PREVIEW = 101
    override fun onItemClick(view: View?, position: Int) {
        if (position == IMAGE_ITEM_ADD) {
            //打开选择,本次允许选择的数量
            val names = ArrayList<String>()
            names.add("拍照")
            names.add("相册")
            showDialog(object : SelectDialog.SelectDialogListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    when (position) {
                        0 -> {
                            // 直接调起相机
                            ImagePicker.getInstance().selectLimit = maxImgCount - selImageList!!.size
                            //打开相机
                            val intent1 = Intent(this@AdditionalActivity, ImageGridActivity::class.java)
                            // Both options open ImageGridActivity under REQUEST_CODE_SELECT; only
                            // this one adds the TAKE extra.
                            intent1.putExtra("TAKE", true)
                            startActivityForResult(intent1, REQUEST_CODE_SELECT)
                        }
                        1 -> {
                            //打开多选,本次允许选择的数量
                            ImagePicker.getInstance().selectLimit = maxImgCount - selImageList!!.size
                            val intent = Intent(this@AdditionalActivity, ImageGridActivity::class.java)
                            startActivityForResult(intent, REQUEST_CODE_SELECT)
                        }
                    }

                }

            }, names)
        } else {
            //打开预览
            val intentPreview = Intent(this, ImagePreviewDelActivity::class.java)
            // The preview gets the adapter's current list and the tapped index, and answers under
            // REQUEST_CODE_PREVIEW.
            intentPreview.putExtra("extra_image_items", adapter?.images as java.util.ArrayList<ImageItem>)
            intentPreview.putExtra("selected_image_position", position)
            intentPreview.putExtra("extra_from_items", true)
            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW)
        }
    }

    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {
        val dialog = SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names)
        // The dialog is shown only while the activity is not finishing, but it is returned either
        // way.
        if (!this.isFinishing) {
            dialog.show()
        }
        return dialog
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A selection result appends to the images already chosen, while a preview result replaces
        // the whole list with the one the preview hands back; both then redraw the grid from
        // selImageList.
        if (resultCode == 1004) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                if (images != null) {
                    selImageList?.addAll(images!!)
                    adapter?.setImages(selImageList)
                }
            }
        } else if (resultCode == 1005) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = data.getSerializableExtra("extra_image_items") as ArrayList<ImageItem>
                if (images != null) {
                    selImageList?.clear()
                    selImageList?.addAll(images!!)
                    adapter?.setImages(selImageList)
                }
            }
        }
    }


}
