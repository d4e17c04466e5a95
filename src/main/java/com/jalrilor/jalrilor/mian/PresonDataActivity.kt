/*
 * Collects a real name, an ID number and two ID card photos, uploads the photos one at a time,
 * then submits everything to the personal certification endpoint. Tapping a photo slot sets i to 1
 * or 2 and opens HeaderPresenter's camera or album dialog. AuthorityUtil checks permissions before
 * the picker is launched, and onActivityResult stores the returned Uri in array[i-1]. Submitting
 * uploads array[0] through PostImageUtil, and each getImageListSucc callback appends a result and
 * uploads the next photo until arr matches array; Authentication then posts both URLs. The shared
 * loading dialog is hidden on every failure path.
 */
package com.jalrilor.jalrilor.mian

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Images
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.common.header.HeaderPresenter
import com.jalrilor.jalrilor.util.AuthorityUtil
import com.jalrilor.jalrilor.util.BitmapToByte
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.ImageService
import com.jalrilor.jalrilor.util.PostImageUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.LoadinDialog

import java.io.File

import kotlinx.android.synthetic.main.presondata_activity.*
import org.jetbrains.anko.startActivity

class PresonDataActivity : BaseActivity(),HeaderPresenter.TakePhotoOnClick,HeaderPresenter.TakeAlbumOnClick,ImageService{
    private var file: File? =null
    val headerPresenter = HeaderPresenter(this)
    private var preferences: SharedPreferences?=null
    private var auth = AuthorityUtil(this)
    private val util: PostImageUtil by lazy {PostImageUtil(this)}
    private var dialog:Dialog?=null  //加载框
    private lateinit var clickutil: ClickUtils
    /**
     * Selects which slot the next picked image fills (1 front, 2 reverse); the two image click
     * listeners set it, and onActivityResult, ImageBitmap and checkPersimm read it.
     */
    private var i: Int=1
    /**
     * Index into array of the photo being uploaded; reset to 0 at each submission and advanced in
     * getImageListSucc.
     */
    private var ii: Int=0
    /**
     * Upload results in upload order, so arr[0] is the front photo URL and arr[1] the reverse.
     */
    private val arr= ArrayList<Images.Body>()
    private var permissions: Array<String> =
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Picked photo Uris: index 0 is the front, index 1 the reverse, and both must be non-null
     * before submission.
     */
    private val array= arrayOfNulls<Uri>(2)

    override fun getLayout(): Int = R.layout.presondata_activity
    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("个人认证","")
        preferences=getSharedPreferences("register", Context.MODE_PRIVATE)
        headerPresenter.setTakePhotoOnClick(this)
        headerPresenter.setTakeAlbumOnClick(this)
        clickutil= ClickUtils()
    }

    override fun setListener() {
        presondata_button.setOnClickListener {
            // upFile runs only when ClickUtils.isFastDoubleClick returns true.
            if (clickutil.isFastDoubleClick()){
                upFile()
            }
        }
        preson_data_true.setOnClickListener {
            i=1
            requestPermissions()
        }
        preson_data_false.setOnClickListener {
            i=2
            requestPermissions()
        }
    }
    //上传文件的提交认证信息且最后通过图片链接一块提交
    private fun upFile(){
        // Checks run in order name, ID length, photos; the first failure shows a toast and stops.
        // Only lengths below 18 are rejected, so a longer number passes.
        if (presondata_name.text.toString()==""){
            showToast("请输入真实姓名~")
        }else{
            if (presondata_card.text.length<18){
                showToast("请输入正确的身份证号~")
            }else{
                if (array[1]==null || array[0]==null){
                    showToast("请上传身份证照片~")
                }else{
                    dialog= LoadinDialog.show(this,"提交中")
                    if (array.size!=0){
                        // Starts the upload chain with array[0]; getImageListSucc continues with
                        // array[1], and arr is cleared so a retry does not keep results from an
                        // earlier attempt.
                        ii=0
                        arr.clear()
                        util.image(BitmapToByte.uri2File(array[ii]!!,this),this)
                    }else{
                        Authentication(arr)
                    }
                }
            }
        }
    }
    //用户认证身份证号
    private fun Authentication(arr: ArrayList<Images.Body>){
        // A missing token becomes the empty string through the getString default.
        val access_token= preferences?.getString("access_token","").toString()
        // The sec header is an MD5 of the endpoint path, and the front and reverse URLs come from
        // arr by position, so arr must already hold two entries.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/personalCertified"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("real_name",presondata_name.text.toString())
                .putKeyCode("ID_number",presondata_card.text.toString())
                .putKeyCode("ID_front",arr[0].url)
                .putKeyCode("ID_reverse",arr[1].url)
                .AskHead("c_api/User/personalCertified",object : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        dialog?.dismiss()
                        val bean=Gson().fromJson(content, login_code::class.java)
                        // rspCode 0 opens PresonSecondActivity with the name and card and closes
                        // this screen; 401 shows the server message; 1002 shows it and opens
                        // LoginPassActivity; any other code shows a generic busy toast.
                        if (bean.header.rspCode==0){
                            startActivity<PresonSecondActivity>(
                                    "name" to presondata_name.text.toString(),
                                    "card" to presondata_card.text.toString()
                            )
                            finish()
                            showToast("认证已提交，等待审核~")
                        }else{
                            if (bean.header.rspCode==401){
                                showToast(bean.header.rspMsg)
                            }else{
                                if (bean.header.rspCode==1002){
                                    showToast(bean.header.rspMsg)
                                    startActivity<LoginPassActivity>()
                                }else{
                                    showToast("服务器繁忙，请稍后再试")
                                }
                            }
                        }
                    }
                })
    }
    //弹出拍照/相册选择框
    private fun requestPermissions() {
        headerPresenter.showHeadDialog()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Codes 2 and 4 carry the picked Uri in data. Code 3 is the camera, whose image is read
        // back from a fixed file on external storage: iMon.jpg for slot 1, iMon1.jpg for slot 2.
        when(requestCode){
            2->{
                if (data != null) {
                    val uri = data.data!! //URI
                    ImageBitmap(uri);
                }
            }
            3->{
                when(i){
                    1->{
                        if (resultCode==Activity.RESULT_OK){
                            //调用系统相机返回
                            //获取图片的绝对路径
                            file = File(Environment.getExternalStorageDirectory(), "iMon.jpg")
                            val uri = Uri.fromFile(file)
                            ImageBitmap(uri)
                        }
                    }
                    2->{
                        if (resultCode==Activity.RESULT_OK){
                            //调用系统相机返回
                            //获取图片的绝对路径
                            file = File(Environment.getExternalStorageDirectory(), "iMon1.jpg")
                            val uri = Uri.fromFile(file)
                            ImageBitmap(uri)
                        }
                    }
                }

            }
            4->{
                if (data != null) {
                    val uri = data.data //URI
                    uri?.let { ImageBitmap(it) }
                }
            }
        }
    }
    private fun ImageBitmap(data: Uri){
        try {
            if (data!=null){
                // The full image is decoded only for display; the Uri, not the bitmap, is kept for
                // upload.
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, data)
                when(i){
                    1->{
                        //显示图片
                        preson_data_true.setImageBitmap(bitmap)
                        array[0]=data
                    }
                    2->{
                        //显示图片
                        preson_data_false.setImageBitmap(bitmap)
                        array[1]=data
                    }
                }
            }
        }catch (e:Exception){
            throw e
        }
    }
    override fun takePhoto() {
        // Request code 1 is matched again in onRequestPermissionsResult to resume the camera path;
        // code 2 resumes the album path.
        checkPersimm(1,permissions)
    }
    override fun takeAlbum() {
        checkPersimm(2,permissions)
    }
    private fun checkPersimm(num: Int, permission: Array<String>) {
        auth.ApplyFor(permission,num,object :AuthorityUtil.OnCheckPermission{
            override fun Error() {

            }
            // num 1 launches the camera for the current slot and any other num opens the album;
            // the chooser dialog is hidden either way.
            override fun Success() {
                if (num==1)
                    headerPresenter.takePhoto(i)
                else
                    headerPresenter.selectFromAlbum()
                headerPresenter.hideDialog()
            }
        }	)
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //循环请求及回调用户是否开启权限
        var s = 0
        // Counts granted entries; unless every requested permission was granted, the method
        // returns without launching anything.
        for (i in permissions.indices) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                s++
            }
        }
        if (s != permissions.size) {
            return
        }
        when (requestCode) {
            1// 调用系统相机申请拍照权限回调
            -> if (s == permissions.size) {
                showToast("相机权限授予成功")
                headerPresenter.hideDialog()
                headerPresenter.takePhoto(i)
            } else {
                headerPresenter.hideDialog()
                showToast("很抱歉，相机权限被禁止，请在【设置】中权限管理中授予权限")
            }
            2// 调用系统相册申请Sdcard权限回调
            -> if (s == permissions.size) {
                showToast("文件读写权限授予成功")
                headerPresenter.hideDialog()
                headerPresenter.selectFromAlbum()
            } else {
                headerPresenter.hideDialog()
                showToast("很抱歉，文件读写权限被禁止，请在【设置】中权限管理中授予权限")
            }
            else -> {
            }
        }
    }
    override fun getImageListSucc(url: Images.Body) {
        // Example: after the first success arr has 1 entry and ii is 1, so array[1] is uploaded
        // next; after the second, arr has 2 entries, equal to array's size, and Authentication
        // runs.
        arr.add(url)
        ii+=1
        if (arr.size== array.size){
            Authentication(arr)  //两张照片都上传后提交认证
        }else{
            util.image(BitmapToByte.uri2File(array[ii]!!,this),this)
        }
    }

    override fun getImageListFail(str: String) {
        // arr keeps any earlier result here; the next submission clears it and restarts from the
        // front photo.
        if (dialog!=null&&dialog!!.isShowing){
            dialog?.hide()
        }
        showToast("图片提交失败，请稍后再试~")
    }
    override fun getAuth(): String = "123456"
    override fun getW(): String = "300"
    override fun getH(): String = "200"
    /**
     * Hides the loading dialog first so it does not stay over the message.
     */
    override fun ShowToast(str: String) {
        if (dialog!=null&&dialog!!.isShowing){
            dialog?.hide()
        }
        showToast(str)
    }

    override fun finish() {
        super.finish()
        // Dismisses the loading dialog when the screen closes, including the finish after a
        // successful submission.
        if (dialog!=null&&dialog!!.isShowing){
            dialog!!.dismiss()
        }
    }
}
