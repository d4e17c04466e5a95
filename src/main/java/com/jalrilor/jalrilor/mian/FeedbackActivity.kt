/*
 * Screen for sending user feedback: a category picked from a radio group, a text message, and up
 * to three images chosen with ImagePicker. The picked images live in selImageList, which the grid
 * adapter shares and which onActivityResult updates. On submit, Feed uploads the images one at a
 * time through PostImageUtil. Each success callback stores the result in arr and starts the next
 * upload, and after the last one post sends the comma-joined image URLs with the text and
 * category. arr, ii and dialog1 carry state across these asynchronous callbacks, so Feed resets
 * arr and ii before each run.
 */
package com.jalrilor.jalrilor.mian

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.AdapterView
import android.widget.RadioButton
import com.google.gson.Gson
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.ui.ImagePreviewDelActivity
import com.jalrilor.jalrilor.Bean.Images
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.ImagePickerAdapter
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.ImageService
import com.jalrilor.jalrilor.util.PostImageUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.LoadinDialog
import com.jalrilor.jalrilor.widget.SelectDialog
import kotlinx.android.synthetic.main.feedback_activity.*
import java.io.File

class FeedbackActivity : BaseActivity(), ImagePickerAdapter.OnRecyclerViewItemClickListener,ImageService {
    private lateinit var clickutil: ClickUtils
    private var adapter: ImagePickerAdapter? = null//适配器
    val IMAGE_ITEM_ADD = -1//添加按钮
    val REQUEST_CODE_SELECT = 100//请求码
    val REQUEST_CODE_PREVIEW = 101
    private var selImageList: ArrayList<ImageItem>? = null//选多张结果
    private var images: ArrayList<ImageItem>? = null//返回的图片结果

    private val util by lazy {
        PostImageUtil(this)
    }
    private var dialog1: Dialog?=null
    private val arr = ArrayList<Images.Body>()
    private val maxImgCount = 3//最多3张
    /**
     * Upload chain step: with three images, Feed uploads index 0, then each success makes ii 1 and
     * then 2 and uploads that index, and the third success makes arr.size equal 3, which triggers
     * post.
     */
    override fun getImageListSucc(url: Images.Body) {
        arr.add(url)
        ii++
        val size = arr.size
        if(selImageList != null) {
            if (size == selImageList!!.size) {
                post(arr)
            } else {
                val path = selImageList!![ii].path
                val file = File(path!!)
                util.image(file, this)
            }
        }
    }
    /**
     * Index of the image currently uploading; it advances with arr.size and is reset only in Feed.
     */
    private var ii = 0
    /**
     * Ends the chain without posting; partial results stay in arr until the next Feed clears it.
     */
    override fun getImageListFail(str: String) {
        if (dialog1 != null) {
            if (dialog1!!.isShowing) {
                dialog1!!.hide()
            }
        }
        showToast("图片提交失败，请稍后再试~")
    }

    override fun getAuth() = "123456"

    override fun getW() = "150"

    override fun getH() = "150"

    /**
     * Hides the loading dialog first so the message isn't left under a spinner.
     */
    override fun ShowToast(str: String) {
        if (dialog1 != null) {
            if (dialog1!!.isShowing) {
                dialog1!!.hide()
            }
        }
        showToast(str)
    }

    override fun getLayout() = R.layout.feedback_activity

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("意见反馈", "")
        // Must run before post, which reads access_token from this store.
        perference = getSharedPreferences("register", Context.MODE_PRIVATE)
        // Matches the default value of type, so the UI and the field agree before any change.
        findViewById<RadioButton>(R.id.feed_rb1).isChecked = true
        initWidget()
        clickutil =ClickUtils()
    }

    /**
     * 设置RecyclerView属性
     */
    private fun initWidget() {
        // The same list instance is handed to the adapter; later code changes it in place and then
        // calls setImages.
        selImageList = ArrayList<ImageItem>()
        adapter = ImagePickerAdapter(this, selImageList, maxImgCount)
        adapter?.setOnItemClickListener(this)
        recyclerView1.layoutManager = GridLayoutManager(this, 4)
        recyclerView1.setHasFixedSize(true)
        recyclerView1.adapter = adapter
    }

    /**
     * recyclerView 监听点击事件
     */
    override fun onItemClick(view: View?, position: Int) {
        // The adapter reports the add tile as IMAGE_ITEM_ADD (-1); any other position is an
        // existing image.
        if (position == IMAGE_ITEM_ADD) {//监听添加按钮事件
            val names = ArrayList<String>()
            names.add("拍照")
            names.add("相册")
            showDialog(object : SelectDialog.SelectDialogListener {
                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    when (position) {
                        0 -> {
                            /*调用图片选择库*/
                            val imagePicker = ImagePicker.getInstance()
                            // Only the free slots can be picked: with 1 image already chosen, the
                            // limit is 3 - 1 = 2.
                            imagePicker.selectLimit = maxImgCount - selImageList!!.size
                            val intent1 = Intent(this@FeedbackActivity, ImageGridActivity::class.java)
                            // This extra opens the picker in take-photo mode; option 1 starts the
                            // same picker without it.
                            intent1.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true)
                            startActivityForResult(intent1, REQUEST_CODE_SELECT)
                        }
                        1 -> {
                            val imagePicker1 = ImagePicker.getInstance()
                            imagePicker1.selectLimit = maxImgCount - selImageList!!.size
                            val intent2 = Intent(this@FeedbackActivity, ImageGridActivity::class.java)
                            startActivityForResult(intent2, REQUEST_CODE_SELECT)
                        }
                    }
                }
            }, names)
        } else {
            // Opens the preview with delete enabled; the edited list returns as RESULT_CODE_BACK
            // to onActivityResult.
            val intent = Intent(this, ImagePreviewDelActivity::class.java)
            intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, adapter?.images as ArrayList<ImageItem>)
            intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position)
            intent.putExtra("extra_from_items", true)
            startActivityForResult(intent, REQUEST_CODE_PREVIEW)
        }
    }

    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {
        val dialog = SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names)
        // Not shown on a finishing activity, but the dialog is returned either way.
        if (!isFinishing) {
            dialog.show()
        }
        return dialog
    }

    override fun setListener() {
        //RadioGroup id
        feed_rg.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.feed_rb1 -> {
                    type = "BUG反馈"
                }
                R.id.feed_rb2 -> {
                    type = "功能建议"
                }
                R.id.feed_rb3 -> {
                    type = "其他建议"
                }
            }
        }
        feed_button.setOnClickListener {
            // Feed runs only when isFastDoubleClick returns true.
            if(clickutil.isFastDoubleClick()) {
                Feed()
            }
        }
    }

    private var perference: SharedPreferences? = null
    private var type = "BUG反馈"
    /**
     * Text must be non-empty and longer than 2 characters, so "ab" is rejected and "abc" passes.
     * After that it shows the loading dialog and either starts the upload chain or posts at once.
     */
    private fun Feed() {
        if (feed_message.text.toString() == "") {
            showToast("请输入要反馈的意见~")
            return
        }else if(feed_message.text.length <= 2){
            showToast("请输入2个字以上的问题描述~")
            return
        }
        dialog1 = LoadinDialog.show(this,"提交中")
        // Clears results from a failed or earlier attempt so the size check in getImageListSucc
        // counts only this run.
        arr.clear()
        if(selImageList != null) {
            if (selImageList!!.isNotEmpty()) {
                ii = 0
                val path = selImageList!![ii].path
                val file = File(path!!)
                util.image(file, this)
            } else {
                post(arr)
            }
        }
    }
    /**
     * Sends the feedback. Image URLs are joined with commas and no trailing comma: URLs a, b, c
     * give "a,b,c", and an empty arr gives "".
     */
    private fun post(arr:ArrayList<Images.Body>){
        // Defaults to an empty string when no token is stored; the !! below throws if init never
        // set perference.
        val access_token = perference?.getString("access_token", "")
        var introduce_img = ""
        if (arr.size != 0) {
            (0 until arr.size).forEach {
                introduce_img += if (it == arr.size - 1) {
                    "${arr[it].url}"
                } else {
                    "${arr[it].url},"
                }
            }
        }
        // The "sec" header carries HttpUtil.setMD5 of the same endpoint path used in AskHead.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/userFeedBack"))
                .putKeyCode("access_token", access_token!!)
                .putKeyCode("type", type)
                .putKeyCode("content", feed_message.text.toString())
                .putKeyCode("img", introduce_img)
                .AskHead("c_api/User/userFeedBack", object : HttpUtil.OnDataListener {
                    // Clears arr so that a retry starts with an empty result list.
                    override fun Error(e: String?) {
                        dialog1?.hide()
                        arr.clear()
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        dialog1?.hide()
                        arr.clear()
                        val code = Gson().fromJson(content, login_code::class.java)
                        // rspCode 0 means success and closes the screen. Any other code shows the
                        // server's rspMsg and keeps the input for another try.
                        if (code.header.rspCode == 0) {
                            showToast("提交成功，我们会正确对待您的问题给您答复~")
                            finish()
                        } else {
                            showToast(code.header.rspMsg)
                        }
                    }
                })
    }
    /**
     * Picker results are added to the current images. Preview results replace the whole list,
     * because the preview may have deleted some.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // Unchecked cast of the picker's serializable extra to an ArrayList<ImageItem>.
                images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images != null) {
                    selImageList?.addAll(images!!)
                    adapter?.setImages(selImageList)
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                if (images != null) {
                    selImageList?.clear()
                    selImageList?.addAll(images!!)
                    adapter?.setImages(selImageList)
                }
            }
        }
    }
    override fun finish() {
        super.finish()
        // Dismissed here, not just hidden as in the callbacks, so the dialog does not stay on
        // screen after the activity closes.
        if (dialog1 != null) {
            if (dialog1!!.isShowing) {
                dialog1?.dismiss()
            }
        }
    }
}
