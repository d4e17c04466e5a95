/*
 * Runs the merchant certification form: the user enters a company name and tax number and attaches
 * a license photo, and the form is then submitted to the server. Tapping the image opens the
 * HeaderPresenter dialog. Choosing camera or album goes through checkPersimm, which checks
 * permissions before opening the picker. The chosen image comes back in onActivityResult.
 * ImageBitmap shows it as a preview and stores it as a File. Submitting is a two-step chain:
 * post() uploads that File through PostImageUtil, and the ImageService success callback then calls
 * postBusin to send the form with the returned image url.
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
import com.jalrilor.jalrilor.util.EdittextUtil
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.ImageService
import com.jalrilor.jalrilor.util.PostImageUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.LoadinDialog

import java.io.File

import kotlinx.android.synthetic.main.business_data.*
import org.jetbrains.anko.startActivity

class BusinessActivity : BaseActivity(), HeaderPresenter.TakePhotoOnClick, HeaderPresenter.TakeAlbumOnClick,ImageService {

    /**
     * Called by PostImageUtil after the image upload succeeds. The returned body's url is sent as
     * the business_license field of the certification request.
     */
    override fun getImageListSucc(url: Images.Body) { postBusin(url)}

    /**
     * Hides the loading dialog opened in post() before showing the failure toast. The entered
     * fields stay in place for a retry.
     */
    override fun getImageListFail(str: String) { if (dialog!=null&&dialog!!.isShowing){dialog?.hide()}
        showToast("图片提交失败，请稍后再试~")}

    override fun getAuth() = "123456"
    override fun getW() = "150"
    override fun getH() = "150"

    override fun ShowToast(str: String) {
        if (dialog!=null&&dialog!!.isShowing){dialog?.hide()}
        showToast(str)
    }

    private val util by lazy { PostImageUtil(this) }
    /**
     * Created only in post(). It is hidden by the upload and request callbacks and dismissed in
     * onDestroy.
     */
    private var dialog: Dialog? = null
    /**
     * The same three permissions are requested for both camera and album, so either choice asks
     * for all of them.
     */
    private val permissions = arrayOf(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private var preferences: SharedPreferences? =null
    private var headerPresenter: HeaderPresenter? = null
    private lateinit var clickutil: ClickUtils
     private var auth: AuthorityUtil? = null
     /**
      * Holds the last picked or captured image. It stays null until onActivityResult delivers one,
      * and post() refuses to submit while it is null.
      */
     private var uri2File: File? = null
    override fun getLayout() = R.layout.business_data
    override fun init() {
        showActionBar("商家认证","")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        // The "register" preferences supply the access_token that postBusin sends.
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        headerPresenter = HeaderPresenter(this)
        // Registering both callbacks routes the header dialog's choices back to takePhoto and
        // takeAlbum in this activity.
        headerPresenter!!.setTakePhotoOnClick(this)
        headerPresenter!!.setTakeAlbumOnClick(this)
        clickutil = ClickUtils()
        EdittextUtil.setEditTextInhibitInputSpaChat(business_no,15,true)
    }
    override fun setListener() {
        // Both listeners act only when ClickUtils.isFastDoubleClick returns true.
        bussdata_button.setOnClickListener { if (clickutil.isFastDoubleClick) {post() } }
        bussdata_image.setOnClickListener { if (clickutil.isFastDoubleClick) {headerPresenter?.showHeadDialog()} }
    }

    /**
     * Checks the name, then the tax number, then the photo. The first missing one shows a toast
     * and nothing is sent. Only when all three are present is the image uploaded; the form itself
     * goes out later from getImageListSucc.
     */
    private fun post() {
        if (business_name.text.toString()=="") {showToast("请输入商户名称~")}
        else if (business_no.text.toString()==""){showToast("请输入纳税人识别号~")}
        else if (uri2File==null){showToast("请上传认证照片~")}
        else {
            dialog = LoadinDialog.show(this@BusinessActivity,"提交中")
            util.image(uri2File,this@BusinessActivity)
        }
    }

    private fun postBusin(url: Images.Body) {
        // Falls back to an empty token when the key is absent.
        val access_token =preferences?.getString("access_token","").toString()
         // The "sec" header is the MD5 from HttpUtil.setMD5 of the same endpoint path that is
         // passed to AskHead.
         HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/User/businessCertified"))
                 .putKeyCode("access_token",access_token)
                 .putKeyCode("company_name",business_name.text.toString())
                 .putKeyCode("USCC",business_no.text.toString())
                 .putKeyCode("business_license",url.url)
                 .AskHead("c_api/User/businessCertified",object :HttpUtil.OnDataListener{
            override fun Error(e: String?) {
                dialog?.hide()
                showToast("网络错误,请检查网络设置~")
            }

            override fun Success(content: String?) {
                dialog?.hide()
                // The response is parsed as login_code, and header.rspCode selects the outcome.
                val bean = Gson().fromJson(content,login_code::class.java)
                if (bean.header.rspCode==0){
                    // The name and number are passed as "name" and "no" extras for
                    // BusinessSecondActivity to display. finish() removes the form so back
                    // navigation does not return to it.
                    startActivity<BusinessSecondActivity>("name" to business_name.text.toString(),"no" to business_no.text.toString())
                    finish()
                    showToast("认证已提交，等待审核~")
                }else if (bean.header.rspCode==401){
                    showToast(bean.header.rspMsg)
                }else if (bean.header.rspCode==1002){
                    showToast(bean.header.rspMsg)
                    // Code 1002 also shows the server message, then opens LoginPassActivity.
                    startActivity<LoginPassActivity>()
                }else{
                    showToast("服务器繁忙，请稍后再试")
                }
            }
        })

    }

    override fun takeAlbum() {
        checkPersimm(2,permissions)
    }

    /**
     * num is both the permission request code and the action: 1 opens the camera and 2 the album.
     * The same codes are handled in onRequestPermissionsResult. AuthorityUtil is created once and
     * reused. Its Error callback does nothing.
     */
    private fun checkPersimm(num: Int, permission: Array<String>) {
        if (auth==null){auth = AuthorityUtil(this)}
        auth!!.ApplyFor(permission,num,object : AuthorityUtil.OnCheckPermission{
            override fun Success() {
                // 1 opens the camera, anything else the album
                if (num==1){headerPresenter!!.takePhoto(num)
                }else{headerPresenter!!.selectFromAlbum()}
                headerPresenter!!.hideDialog()
            }
            override fun Error() {}
        })
    }

    override  fun takePhoto() {
        checkPersimm(1,permissions)
    }

    /**
     * Counts the granted entries. It acts only if every permission in this request was granted,
     * then dispatches on requestCode 1 (camera) or 2 (album) as set by checkPersimm.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var s = 0
        for (i in permissions.indices){
            if (grantResults[i]==PackageManager.PERMISSION_GRANTED){
                s++
            }
        }
        if (s== permissions.size){
            when(requestCode) {
                1 -> if (s== permissions.size){showToast("相机权限授予成功")
                    headerPresenter!!.hideDialog()
                    headerPresenter!!.takePhoto(1)
                }else{                            headerPresenter!!.hideDialog()
                    showToast("很抱歉，相机权限被禁止，请在【设置】中权限管理中授予权限")
                }
                2 -> if (s== permissions.size){showToast("文件读写权限授予成功")
                    headerPresenter!!.hideDialog()
                    headerPresenter!!.selectFromAlbum()
                }else{                            headerPresenter!!.hideDialog()
                    showToast("很抱歉，文件读写权限被禁止，请在【设置】中权限管理中授予权限")
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or camera leaves the current preview and uri2File unchanged.
        if (resultCode != Activity.RESULT_CANCELED) {
                val localUri: Uri
                when (requestCode) {
                    // Codes 2 and 4 take the image Uri from the returned intent. If no intent is
                    // returned, the method exits without changes.
                    2 -> {
                        if (data != null) {
                            localUri = data.data!!
                            ImageBitmap(localUri)
                        } else {
                            return
                        }
                    }
                    3 -> {
                        // Code 3 ignores the intent and reads iMon.jpg from the external storage
                        // root.
                        val file = File(Environment.getExternalStorageDirectory().toString() + "/iMon.jpg")
                        localUri = Uri.fromFile(file)
                        ImageBitmap(localUri)
                    }
                    4 -> {
                        if (data != null) {
                            localUri = data.data!!
                            ImageBitmap(localUri)
                        } else {
                            return
                        }
                    }
                }
        }
    }

    /**
     * uri2File keeps the File that post() uploads. The bitmap loaded from the same Uri becomes the
     * on-screen preview.
     */
    private fun ImageBitmap(localUri: Uri) {
        uri2File = BitmapToByte.uri2File(localUri,this)
        val bitmap = MediaStore.Images.Media.getBitmap(this!!.contentResolver, localUri)
        bussdata_image.setImageBitmap(bitmap)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the loading dialog so it does not outlive the activity's window.
        dialog?.dismiss()
    }
}
