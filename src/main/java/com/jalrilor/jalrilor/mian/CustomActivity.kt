/*
 * Lets the user attach up to three images and submit a customer-service work order with name,
 * phone and description. Images picked through the ImagePicker grid or camera, or edited in its
 * preview screen, return through onActivityResult into selImageList, which the adapter shows in a
 * five-column grid. On a submit tap, get() uploads the images one at a time through PostImageUtil.
 * Each success callback stores the returned URL and starts the next upload, and after the last one
 * post() validates the form and sends the request. The fields ii, arr and uploading carry this
 * chain's state between callbacks, and userId and orderId are read from the "register" preferences
 * in init().
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.AdapterView
import com.google.gson.Gson
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.ui.ImagePreviewDelActivity
import com.jalrilor.jalrilor.Bean.Code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.module.postimage.ImageService
import com.jalrilor.jalrilor.module.postimage.PostImageUtil
import com.jalrilor.jalrilor.adapter.ImagePickerAdapter
import com.jalrilor.jalrilor.util.LoginUtil
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.widget.CustomDialog
import com.jalrilor.jalrilor.widget.SelectDialog
import kotlinx.android.synthetic.main.custom_activity.*
import org.jetbrains.anko.startActivity

class CustomActivity : BaseActivity(), ImagePickerAdapter.OnRecyclerViewItemClickListener, ImageService {
    //选择的图片集合
    private var images: ArrayList<ImageItem>? = null
    // 适配器
    private var adapter: ImagePickerAdapter? = null
    /**
     * Images currently attached, in display and upload order; at most maxImgCount because each
     * pick is limited to the remaining slots.
     */
    private var selImageList: ArrayList<ImageItem>? = null

    /**
     * 上传图片返回成功的回调
     * @param url 上传返回的地址
     */
    override fun getImageListSucc(url: String) {
        // URLs arrive in order because the next upload starts only after this callback, so arr[i]
        // matches selImageList[i].
        arr.add(url)
        ii++
        if (arr.size == selImageList?.size) {
            uploading = false
            post(arr)
        } else {
            // ii was already incremented, so this uploads the next image; e.g. with 3 images,
            // after the second success ii is 2 and arr.size is 2.
            util.image(selImageList!![ii])
        }
    }

    override fun getImageListFail(str: String) {
        // Clearing the flag lets a later tap on the submit button start the whole chain again from
        // the first image.
        uploading = false
        showToast("图片提交，请稍后再试~~")
    }

    /**
     * Created on first use with this activity as its callback target, so results come back through
     * getImageListSucc and getImageListFail.
     */
    private val util: PostImageUtil by lazy {
        PostImageUtil(this)
    }
    /**
     * Loading dialog shown while the work order request runs and hidden by the hide() override and
     * both request callbacks.
     */
    private var dialog: CustomDialog? = null
    override fun hide() {
        dialog?.hide()
    }

    override fun ShowToast(str: String) {
        showToast(str)
    }

    /**
     * Index into selImageList of the image being uploaded.
     */
    private var ii: Int = 0
    // true while an image upload chain is running
    private var uploading: Boolean = false
    //初始化集合
    private val arr: ArrayList<String> = ArrayList()

    override fun getLayout(): Int {
        return R.layout.custom_activity
    }

    private var preferences: SharedPreferences? = null
    private var userId: String = ""
    private var orderId = ""

    override fun init() {
        showActionBar("提交客服", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style)
        dialog = CustomDialog(this, R.style.CustomDialog)
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // toString() turns the nullable lookup into a plain String; a missing key gives the
        // default "".
        userId = preferences?.getString("userId", "").toString()
        orderId = preferences?.getString("refundorder", "").toString()
        initWidget()
    }

    /**
     * 初始化控件
     */
    private fun initWidget() {
        // 选择图片的初始化
        selImageList = ArrayList<ImageItem>()
        // The grid shows selImageList with maxImgCount as its cap; later changes are pushed with
        // setImages.
        adapter = ImagePickerAdapter(this, selImageList!!, maxImgCount)
        adapter?.setOnItemClickListener(this)
        // 图片九宫格控件
        custom_recyclerView
                .setLayoutManager(GridLayoutManager(this, 5))
        custom_recyclerView.setHasFixedSize(true)
        custom_recyclerView.setAdapter(adapter)
    }

    /**
     * onItemClick treats this position as the add tile; any other position opens the preview at
     * that index.
     */
    val IMAGE_ITEM_ADD: Int = -1
    //最大图片选择次数，int类型，默认3
    private val maxImgCount: Int = 3

    /**
     * image的点击事件
     */
    override fun onItemClick(view: View?, position: Int) {
        if (position == IMAGE_ITEM_ADD) {
            val names = ArrayList<String>()
            names.add("拍照")
            names.add("相册")
            showDialog(object : SelectDialog.SelectDialogListener {
                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    when (position) {
                        // 直接调起相机
                        0 ->
                            //打开选择,本次允许选择的数量
                            run {
                                // Limits this pick to the free slots, e.g. with 1 image already
                                // attached the limit is 3 - 1 = 2.
                                ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList!!.size)
                                val intent1 = Intent(this@CustomActivity, ImageGridActivity::class.java)
                                // Same grid activity as the album option, but this extra asks it
                                // to open the camera directly.
                                intent1.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true) // 是否是直接打开相机
                                startActivityForResult(intent1, REQUEST_CODE_SELECT)
                            }
                        1 -> {
                            //打开选择,本次允许选择的数量
                            ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList!!.size)
                            val intent = Intent(this@CustomActivity, ImageGridActivity::class.java)
                            startActivityForResult(intent, REQUEST_CODE_SELECT)
                        }
                    }
                }
            }, names)
        } else {
            //打开预览
            val intentPreview = Intent(this, ImagePreviewDelActivity::class.java)
            // The preview gets the full list and the tapped position; deletions there come back
            // under REQUEST_CODE_PREVIEW.
            intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, adapter?.getImages() as ArrayList<ImageItem>)
            intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position)
            intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true)
            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW)
        }
    }


    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {
        val dialog = SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names)
        // Skips showing the dialog while the activity is finishing; the dialog is still returned.
        if (!this@CustomActivity.isFinishing()) {
            dialog.show()
        }
        return dialog
    }


    override fun setListener() {
        custom_button.setOnClickListener {
            get()
        }
    }

    private fun get() {
        // Ignores taps while an upload chain runs, so two chains cannot share ii and arr.
        if (uploading) {
            return
        }
        if (selImageList != null) {
            // 每次提交重新收集上传后的地址
            arr.clear()
            // arr is cleared and ii reset on every tap that starts a submit, so a retry after a failed upload starts
            // again from the first image instead of adding to old URLs.
            if (!selImageList!!.isEmpty()) {
                // ii is reset here, before the first upload, so getImageListSucc indexes from the
                // start.
                ii = 0
                uploading = true
                util.image(selImageList!![ii])
            } else {
                // With no images the form goes straight to validation with an empty URL list.
                post(arr)
            }
        }

    }

    private fun post(arr: ArrayList<String>) {
        // Checks run in order and only the first failing field is reported; no request is sent
        // until all pass.
        if (custom_name.text.toString() == "") {
            showToast("请输入姓名")
        } else if (custom_phone.text.length != 11) {
            showToast("请输入正确的手机号")
        } else if (custom_message.text.toString() == "") {
            showToast("请输入纠纷说明")
        } else {
            var images1: String = ""
            // Joins the URLs with commas and no trailing comma, e.g. ["a","b"] becomes "a,b"; an
            // empty list leaves images1 empty.
            if (arr.size != 0) {
                for (i in 0 until arr.size) {
                    if (i == arr.size - 1) {
                        images1 += arr[i]
                    } else {
                        images1 += arr[i] + ","
                    }
                }

            }
            val ci: String = "APP_SECRET_PLACEHOLDERhttps://api.service.example/Customer/Corder/submitWorkOrder"
            dialog?.show()
            // Builds the request with the sec header and the form fields; AskHead then sends it to
            // "submitWorkOrder" under this base.
            val util: HttpUtil = HttpUtil.setBase_Url("https://api.service.example/Customer/Corder/")
                    .putHead("sec", MD5Util.encrypt(ci))
                    .putKeyCode("userId", userId)
                    .putKeyCode("orderId", orderId)
                    .putKeyCode("contact", custom_name.text.toString())
                    .putKeyCode("contactPhone", custom_phone.text.toString())
                    .putKeyCode("remark", custom_message.text.toString())
                    .putKeyCode("img", images1)
            util.AskHead("submitWorkOrder", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    dialog?.hide()
                    showToast("服务器繁忙，请稍后再试")
                }

                override fun Success(content: String?) {
                    dialog?.hide()
                    val code = Gson().fromJson<Code>(content, Code::class.java)
                    // rspCode 0 ends the screen with a result; 401 only shows the server message;
                    // 1002 also clears the login flag and opens LoginActivity; any other code
                    // shows the generic busy message.
                    if (code.header.rspCode == 0) {
                        showToast("您已提交成功")
                        setResult(0)
                        finish()
                    } else if (code.header.rspCode == 401) {
                        showToast(code.header.rspMsg)
                    } else if (code.header.rspCode == 1002) {
                        showToast(code.header.rspMsg)
                        LoginUtil.login = false
                        startActivity<LoginActivity>()
                    } else {
                        showToast("服务器繁忙，请稍后再试")
                    }
                }
            })
        }

    }

    //选择图片的请求码
    val REQUEST_CODE_SELECT: Int = 100
    //预览的请求吗
    val REQUEST_CODE_PREVIEW: Int = 101
    //刷新回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picker results add to the list, while preview results replace it, since the preview can
        // delete images.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // New picks are appended, e.g. 1 attached plus 2 picked gives 3.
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
                    // The returned list is the full remaining set, so clearing first keeps deleted
                    // images from staying attached.
                    selImageList?.clear()
                    selImageList?.addAll(images!!)
                    adapter?.setImages(selImageList)
                }
            }
        }


    }
}
