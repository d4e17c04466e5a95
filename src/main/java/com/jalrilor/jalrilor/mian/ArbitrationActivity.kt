/*
 * Collects a contact name, an 11-digit phone number, a problem description and one to three proof
 * images, then submits them as an arbitration request for the refund whose id came in the intent.
 * Pressing the button runs Feed, which validates the form, shows a loading dialog and uploads the
 * first image through PostImageUtil. Each upload callback adds the returned body to arr and either
 * uploads the next image or calls post. post joins the URLs and sends the form to
 * c_api/Order/applyArbitration. The arr, ii, selImageList and dialog fields carry state across
 * these callbacks, and image choice and preview go through ImagePicker activities handled in
 * onActivityResult.
 */
package com.jalrilor.jalrilor.mian

import android.app.Dialog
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
import java.io.File
import kotlinx.android.synthetic.main.arbitration_activity.*
import org.greenrobot.eventbus.EventBus

/**
 * 申请仲裁
 */

class ArbitrationActivity : BaseActivity(), ImagePickerAdapter.OnRecyclerViewItemClickListener
        , ImageService {
    // Value of position in onItemClick that opens the camera/album chooser; any other position
    // opens the preview of that image.
    val IMAGE_ITEM_ADD = -1
    // Request codes are checked in onActivityResult to tell a new selection from a return out of
    // the preview screen.
    val REQUEST_CODE_SELECT = 100
    val REQUEST_CODE_PREVIEW = 101
    // Caps the total images; the picker limit is this minus the images already chosen, so with 1
    // chosen the picker allows 2 more.
    private val maxImgCount = 3
    private var dialog: Dialog? = null
    private var adapter:ImagePickerAdapter? = null
    private var selImageList:ArrayList<ImageItem>? = null
    private val util:PostImageUtil by lazy { PostImageUtil(this) }
    // Upload results in the order the images were sent; cleared after the request finishes or any
    // upload fails, so a retry starts empty.
    private val arr :ArrayList<Images.Body> = ArrayList()
    private var access_token = ""
    // Stays 0 when the intent carries no "refund_id" extra.
    private var refund_id = 0
    private lateinit var clickutil: ClickUtils

    private var images :ArrayList<ImageItem>? = null
    // Index into selImageList of the image currently uploading; Feed resets it to 0 before each
    // submission.
    private var ii = 0
    // With 3 images, the first two successes upload indexes 1 and 2, and the third success makes
    // arr size 3, which equals the list size and triggers post.
    override fun getImageListSucc(url: Images.Body) {
        arr.add(url)
        ii++
        if (arr.size==selImageList?.size){
            post(arr)

        }else{
            val file = File(selImageList?.get(ii)?.path)
            util.image(file,this)
        }
    }

    // Hides the loading dialog so the user can press submit again; ii is not reset here because
    // Feed resets it.
    override fun getImageListFail(str: String) {
        if (dialog!=null&&dialog!!.isShowing){
            dialog?.hide()
        }
        arr.clear()
        showToast("图片提交失败，请稍后再试~")
    }


    override fun getAuth(): String {
        return "123456"
    }

    override fun getW(): String {
        return "150"
    }

    override fun getH(): String {
        return "150"
    }

    // Any message from the upload helper also closes the loading dialog first.
    override fun ShowToast(str: String) {
        if (dialog!=null&&dialog!!.isShowing){
            dialog?.hide()
        }
        showToast(str)
    }

    override fun getLayout(): Int {
        return R.layout.arbitration_activity
    }
    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this,R.color.all_bules)
        showActionBar("申请仲裁","")
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // Falls back to an empty token when nothing was saved under "access_token".
        access_token  = preferences?.getString("access_token","")!!
        refund_id = intent.getIntExtra("refund_id",0)
        initWidget()
        clickutil = ClickUtils()
    }
    private fun initWidget() {
        //add image
        selImageList = ArrayList()
        // The adapter gets the same list instance that Feed and the upload callbacks read, so
        // changes from onActivityResult are what gets uploaded.
        adapter  =  ImagePickerAdapter(this,selImageList,maxImgCount)
        adapter?.setOnItemClickListener(this)
        arbitration_recycler.layoutManager = GridLayoutManager(this,4)
        arbitration_recycler.setHasFixedSize(true)
        arbitration_recycler.adapter = adapter

    }

    override fun setListener() {
        arbitration_button.setOnClickListener {
            // Feed runs only when ClickUtils.isFastDoubleClick returns true.
            if (clickutil.isFastDoubleClick) {
                Feed()
            }
        }
    }

    // Checks run in order and only the first failing one shows a toast; the phone check looks only
    // at length, so any 11 characters pass.
    private fun Feed() {
        if (arbitration_name.text.toString()==""){
            showToast("请输入联系人姓名~")
        }else if (arbitration_phone.text.length!=11){
            showToast("请输入11位手机号码~")
        } else if (arbitration_edit.text.toString() == "") {
            showToast("请填写发生的问题~")
        }else if (selImageList?.size==0){
            showToast("请上传至少一张凭据~")
        } else {
            dialog = LoadinDialog.show(this,"提交中")
            if (selImageList != null) {
                if (selImageList?.isNotEmpty()!!){
                    ii = 0
                    val file = File(selImageList?.get(ii)?.path)
                    util.image(file,this)
                }else{
                    post(arr)
                }
            }
        }
    }
    private var  preferences: SharedPreferences?   = null
    // Builds a comma-separated URL string with no trailing comma, e.g. urls a, b, c give "a,b,c";
    // an empty list gives "".
    private fun  post(arr:ArrayList<Images.Body>) {                //提交申请
        var introduce_img = ""
        for (i in 0 until arr.size + 0) {
            introduce_img += if (i == arr.size - 1) arr[i].url else arr[i].url + ","
        }
        // The "sec" header is the MD5 of the endpoint path, computed by HttpUtil.setMD5.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/applyArbitration"))
                .putKeyCode("access_token",access_token)
                .putKeyCode("refund_id", "$refund_id")
                .putKeyCode("contact", arbitration_name.text.toString())               //用户姓名
                .putKeyCode("contact_phone", arbitration_phone.text.toString())        //手机号
                .putKeyCode("remark", arbitration_edit.text.toString())
                .putKeyCode("work_img", introduce_img)
                .AskHead("c_api/Order/applyArbitration", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        dialog?.dismiss()
                        arr.clear()
                        val bean = Gson().fromJson(content, login_code::class.java)
                        // rspCode 0 means accepted; any other code shows the server's rspMsg and
                        // keeps the screen open so the user can retry.
                        if (bean.header.rspCode == 0) {
                            showToast("已提交申请，请等待处理结果~")
                            // Broadcasts the string "Arbitration" so EventBus subscribers
                            // elsewhere can react before this screen closes.
                            EventBus.getDefault().post("Arbitration")
                            finish()
                        } else {
                            showToast(bean.header.rspMsg)
                        }
                    }
                    override fun Error(e: String?) {
                        dialog?.hide()
                        arr.clear()
                        showToast("网络错误,请检查网络设置~")
                    }
                })

    }

    override fun onItemClick(view: View?, position: Int) {
        //打开选择,本次允许选择的数量
        //打开预览
        if (position == IMAGE_ITEM_ADD) {
            var names  = ArrayList<String>()
            names.add("拍照")
            names.add("相册")
            // Dialog显示
            showDialog(object : SelectDialog.SelectDialogListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Positions follow the names list: 0 is "拍照" (camera), 1 is "相册" (album).
                    when (position) {
                        0 -> { // 直接调起相机
                            //打开选择,本次允许选择的数量
                            ImagePicker.getInstance().selectLimit = maxImgCount - selImageList!!.size
                            val intent = Intent(this@ArbitrationActivity, ImageGridActivity::class.java)
                            intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true) // 是否是直接打开相机
                            startActivityForResult(intent, REQUEST_CODE_SELECT)
                        }
                        1 -> { // 跳转到图片选择器
                            //打开选择,本次允许选择的数量
                            ImagePicker.getInstance().selectLimit = maxImgCount - selImageList!!.size
                            val i = Intent(this@ArbitrationActivity, ImageGridActivity::class.java)
                            startActivityForResult(i, REQUEST_CODE_SELECT)
                        }
                    }
                }
            }, names)
        } else {
            val intentPreview = Intent(this, ImagePreviewDelActivity::class.java)
            // The preview screen may delete images and returns the remaining list with
            // RESULT_CODE_BACK.
            intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, adapter?.images as java.util.ArrayList<ImageItem>)
            intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position)
            intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true)
            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW)
        }
    }
    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {
        val dialog = SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names)
        // Skips showing when the activity is finishing, but still returns the dialog.
        if (!isFinishing) {
            dialog.show()
        }
        return dialog
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A selection result appends the picked images to the current list, while a preview result
        // replaces the whole list with what the preview kept.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as java.util.ArrayList<ImageItem>
                if(images != null) {
                    selImageList?.addAll(images!!)

                    adapter?.setImages(selImageList)
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as java.util.ArrayList<ImageItem>
                if (images  != null) {
                    selImageList?.clear()
                    selImageList?.addAll(images!!)
                    adapter?.setImages(selImageList)
                }
            }
        }
    }
    // Closes a still-visible loading dialog when the screen ends, including after a successful
    // submit.
    override fun finish() {
        super.finish()
        if (dialog!=null&&dialog!!.isShowing){
            dialog!!.dismiss()
        }
    }
}
