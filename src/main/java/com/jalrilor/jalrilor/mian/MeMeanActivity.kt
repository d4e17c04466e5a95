/*
 * Shows the signed-in user's profile and lets the user change it. On every resume it reads userId
 * from the "register" preferences, fetches the profile with the "userhome" call, and fills the
 * avatar, name, type, address and invite-code views. Taps on the name and address open other
 * activities; their results come back through onActivityResult and are sent one field at a time by
 * post. The type row opens a bottom list built from JSON cached under "kind". The avatar path
 * runs: permission check, HeaderPresenter's pick/crop dialog, setHeaderBitmap, multipart upload,
 * then post("headimg", ...) with the returned image path.
 */
package com.jalrilor.jalrilor.mian

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Image
import com.jalrilor.jalrilor.Bean.Me
import com.jalrilor.jalrilor.Bean.Type
import com.jalrilor.jalrilor.Bean.Type_item
import com.jalrilor.jalrilor.Bean.register
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.common.CommonWindow
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.util.GlideCircleTransform
import com.jalrilor.jalrilor.util.ImageUtil
import com.jalrilor.jalrilor.util.LoginUtil
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.common.header.HeaderPresenter
import com.jalrilor.jalrilor.common.header.IHeaderView

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.me_means_activity.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.jetbrains.anko.startActivity

class MeMeanActivity : BaseActivity(), IHeaderView {
    /**
     * 头像设置presenter
     */
    private val headerPresenter = HeaderPresenter(this)
    /**
     * Both preference fields are lateinit and assigned in init, so get and post must not run
     * before init has run.
     */
    private lateinit var preferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor

    /**
     * Re-read from preferences before each request rather than kept from an earlier call, so a
     * userId written elsewhere is picked up on the next resume.
     */
    private var userId = ""

    override fun getLayout(): Int {
        return R.layout.me_means_activity
    }

    override fun init() {
        showActionBar("个人资料", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style)
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences.edit()
    }

    override fun onResume() {
        super.onResume()
        get()
    }

    private fun get() {
        userId = preferences.getString("userId", "")
        //hearder={"sec":sec}   body:{"userId":userId}
        val url = "https://api.backend.example/customer/Cusers/"
        val str = "userhome"
        // The "sec" header is the MD5 of the secret, the base URL and the method name joined
        // together; for example ".../Cusers/" plus "userhome". post builds it the same way with
        // "updateuser".
        val string = MD5Util.encrypt("YOUR_API_SECRET$url$str")
        val util = HttpUtil.setBase_Url(url)
        util.putHead("sec", string).putKeyCode("userId", userId).AskHead(str, object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                showToast("服务器繁忙")
            }

            override fun Success(content: String?) {
                val body = Gson().fromJson(content, Me::class.java)
                // Gson returns null for empty content, so this check also covers an empty reply.
                // Any rspCode other than 0 counts as failure and leaves the views unchanged.
                if (body == null || body.header == null || body.header.rspCode != 0) {
                    showToast("系统繁忙，请稍后再试")
                } else {
                    // The placeholder and the error image are both preson_header, so a missing or
                    // broken headimg URL still shows the round default avatar.
                    Glide.with(this@MeMeanActivity).load(body.body.userinfo.headimg).
                            placeholder(R.mipmap.preson_header).error(R.mipmap.preson_header).
                            transform(GlideCircleTransform(this@MeMeanActivity)).into(preson_icon)
                    revies_name.text = body.body.userinfo.username
                    mean_kind.text = body.body.userinfo.usertype
                    mean_adress.text = body.body.userinfo.address
                    mean_inviteCode.text = body.body.userinfo.inviteCode
                }
            }
        })
    }

    override fun setListener() {
        // Request code 0 (name) and 5 (city) are matched in onActivityResult, together with result
        // codes 3 and 1.
        revies_name.setOnClickListener {
            startActivityForResult(Intent(this, RevisenameActivity::class.java), 0)
        }
        mean_kind.setOnClickListener {
            Showwindow()
        }
        mean_adress.setOnClickListener {
            startActivityForResult(Intent(this, CityActivity::class.java), 5)
        }
        preson_icon.setOnClickListener {
            requestPermission()
        }
    }

    private fun requestPermission() {
        // If CAMERA is missing, all three permissions are requested at once. Storage is checked on
        // its own only once the camera is granted. Both requests use code 1, which is handled in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE), 1)
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE), 1)
            } else {
                headerPresenter.showHeadDialog()
            }
        }
    }

    /**
     * 头像返回
     */

    override fun setHeaderBitmap(bitmap: Bitmap) {
        // The new bitmap is shown at once, before the upload finishes. The view keeps it even if
        // the upload fails.
        preson_icon.setImageBitmap(bitmap)
        val bitmap1 = ImageUtil.compressBitmap(bitmap, 100, 80)
        // The compressed bitmap is inserted into MediaStore to get a content Uri, which uri2File
        // turns into a File for the multipart body.
        val uri = Uri.parse(MediaStore.Images.Media.insertImage(contentResolver, bitmap1, null, null))
        val file = com.jalrilor.jalrilor.util.BitmapToByte.uri2File(uri, this)
        //上传服务器
        uploadMultiFile(file)
    }

    /**
     * 回调
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //修改名字回调
        if (requestCode == 0 && resultCode == 3) {
            val string = data?.getStringExtra("text")
            revies_name.text = string
            post("userName", string.toString())
        } else if (requestCode == 5 && resultCode == 1) {//修改地址的回调
            //设置地址
            mean_adress.text = data?.getStringExtra("city")
            // The address view is updated whatever the value, but the server is only told when the
            // returned city is not empty.
            if (data?.getStringExtra("city").toString() != "") {
                post("address", data?.getStringExtra("city").toString())
            }
        }
        // 2: 相册选图, 3: 拍照, 4: 裁剪结果
        when (requestCode) {
            2 -> {
                val uri = data?.data
                headerPresenter.startPhotoZoom(uri)
            }
            3 -> {
                // The camera branch reads the photo from the fixed file iMon.jpg in the external
                // storage root, so the capture must have been written to that same path.
                val tempUri = Uri.fromFile(File(Environment.getExternalStorageDirectory().toString() + "/" + "iMon.jpg"))
                headerPresenter.startPhotoZoom(tempUri)
            }
            4 -> {
                if (data != null) {
                    headerPresenter.setView(data)
                }
            }
        }
    }

    /**
     * The file is sent as form field "fileData" with filename "head_image". Unlike the Cusers
     * calls, its signature hashes the secret plus the full URL, with no method name.
     */
    private fun uploadMultiFile(path: File) {
        val fileBody = RequestBody.create(MediaType.parse("image/jpg"), path)
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileData", "head_image", fileBody)
                .build()
        val url = "https://api.backend.example/Customer/cuploadpic/uploadpic"
        val request = Request.Builder().url(url).addHeader("sec", MD5Util.encrypt("YOUR_API_SECRET" + url))
                .post(requestBody)
                .build()
        OkHttpClient.Builder().build().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                showToast("提交图片失败~~")
            }

            // Runs on OkHttp's callback thread. Only rspCode 0 leads on to post, which stores the
            // returned imgPath as the user's headimg.
            override fun onResponse(call: Call, response: Response) {
                val string = response!!.body()!!.string()
                val body = Gson().fromJson(string, Image::class.java)
                if (body.header.rspCode == 0) {
                    post("headimg", body.body.imgPath)
                }
            }
        })
    }

    //修改个人资料 上传
    private fun post(name: String, change: String) {
        val url = "https://api.backend.example/customer/Cusers/"
        val str = "updateuser"
        val string = MD5Util.encrypt("YOUR_API_SECRET$url$str")
        userId = preferences.getString("userId", "")
        val util = HttpUtil.setBase_Url(url)
        util.putHead("sec", string).putKeyCode("userId", userId).putKeyCode("key", name).putKeyCode("value", change).AskHead(str, object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                showToast("系统繁忙，请稍后再试~~")
            }

            override fun Success(content: String?) {
                val body = Gson().fromJson(content, register::class.java)
                when (body.header.rspCode) {
                    0 -> showToast("修改成功")
                    401 -> showToast(body.header.rspMsg)
                    // 1002 is treated as an expired login: it clears LoginUtil.login and opens
                    // LoginActivity on top of this screen.
                    1002 -> {
                        showToast(body.header.rspMsg)
                        LoginUtil.login = false
                        startActivity<LoginActivity>()
                    }
                    else -> showToast("服务器繁忙，请稍后再试")
                }
            }
        })
    }

    /**
     * 点击弹窗
     */
    private fun Showwindow() {
        // The choices come from the Type JSON cached under "kind". Entries are only added when its
        // header rspMsg equals "请求成功"; otherwise the window opens with an empty list.
        val window = CommonWindow(this)
        val string = preferences.getString("kind", "")
        val fromJson = Gson().fromJson(string, Type::class.java)
        val rspMsg = fromJson.header.rspMsg
        val job = fromJson.body
        val list = ArrayList<Type_item>()
        if (rspMsg == "请求成功") {
            for (i in job) {
                list.add(Type_item(i.Id, i.UserTypeName))
            }
        }
        window.setList(list)
        window.showBottom(mean_kind)
        window.setOnItemListener(object : CommonWindow.onItemListener {
            // Picking an item only changes the label. Nothing is posted to the server here.
            override fun item(position: Int, item: String) {
                mean_kind.text = item
                window.hide()
            }
        })
    }


    /**
     * 权限处理
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the first grant result is checked. That is CAMERA when all three were
            // requested, or WRITE_EXTERNAL_STORAGE when only storage was.
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                headerPresenter.showHeadDialog()
            } else {
                showToast("权限被拒绝了,请手动获取权限")
            }
        }
    }
}
