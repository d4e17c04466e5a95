/*
 * Shows and edits the signed-in user's profile: it reads an access token from the "register"
 * preferences, fetches the profile through HttpUtil and fills the views. Taps on each row open
 * other screens. A new head image takes this path: HeaderPresenter dialog, a permission check
 * through AuthorityUtil, camera or album, onActivityResult, then ImageBitmap, which shows a round
 * preview and uploads the file through PostImageUtil; getImageListSucc then calls post to save the
 * URL. EventBus is registered in init and unregistered in onDestroy; it delivers the picked
 * address and a "username" signal that triggers a reload. All three requests treat rspCode 0 as
 * success, 401 as a toast and 1002 as a toast plus the login screen.
 */
package com.jalrilor.jalrilor.mian

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Images
import com.jalrilor.jalrilor.Bean.Info
import com.jalrilor.jalrilor.Bean.Presonal
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.common.header.HeaderPresenter
import com.jalrilor.jalrilor.util.AuthorityUtil
import com.jalrilor.jalrilor.util.BitmapToByte
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.ImageService
import com.jalrilor.jalrilor.util.ImageUtil
import com.jalrilor.jalrilor.util.PostImageUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import java.io.File
import java.io.FileInputStream
import kotlinx.android.synthetic.main.presonal_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Implements the header dialog's photo and album callbacks and ImageService, so HeaderPresenter
 * and PostImageUtil can report back to this activity.
 */
class PersonalActivity : BaseActivity(), HeaderPresenter.TakePhotoOnClick, HeaderPresenter.TakeAlbumOnClick, ImageService {

    /**
     * Declared lateinit and assigned at the end of init, so any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var clickutil: ClickUtils
    /**
     * ImageService success callback with the uploaded image's body; its url and thumb go to post,
     * which stores them as the user's head image.
     */
    override fun getImageListSucc(url: Images.Body) {
        post(url)
    }

    override fun getImageListFail(str: String) {
        showToast("图片提交失败，请稍后再试~")
    }

    override fun getAuth(): String {
        return "123456"
    }

    override fun getLayout(): Int {
        return R.layout.presonal_activity
    }

    /**
     * Created lazily on the first upload and bound to this activity as its context.
     */
    private val util: PostImageUtil by lazy { PostImageUtil(this@PersonalActivity) }
    /**
     * Stays null until init runs; every read uses a safe call, so before init the token comes back
     * as null.
     */
    private var preferences: SharedPreferences? = null
    private var headerPresenter: HeaderPresenter? = null
    private var city = ""
    private var area = ""
    private var county = ""

    /**
     * EventBus registration and the presenter's two click callbacks are set up before getMessage
     * starts the first request.
     */
    override fun init() {
        showActionBar("个人信息", "")
        StatusBarUtils.setWindowStatusBarColor(this@PersonalActivity, R.color.all_bules)
        EventBus.getDefault().register(this@PersonalActivity)
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        headerPresenter = HeaderPresenter(this@PersonalActivity)
        headerPresenter!!.setTakePhotoOnClick(this@PersonalActivity)
        headerPresenter!!.setTakeAlbumOnClick(this@PersonalActivity)
        getMessage()
        clickutil=ClickUtils()
    }

    /**
     * Builds the profile request from the launching intent: an auth_type of 0 sends type "2", any
     * other value sends "1". The name, card, is_auth and auth_type values are captured for the
     * name row's label and click routing.
     */
    private fun getMessage() {
        val accessToken = preferences?.getString("access_token", "")
        val authType = intent.getIntExtra("auth_type", 0)
        val isAuth = intent.getIntExtra("is_auth", 0)
        val name = intent.getStringExtra("name")
        val card = intent.getStringExtra("card")
        var type = 0
        type = if (authType == 0) {
            2
        } else {
            1
        }

        // A missing token key yields "" rather than null, so the request is still sent; it is
        // skipped only when preferences is null.
        if (accessToken != null) {
            HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/userInfo"))
                    .putKeyCode("access_token", accessToken)
                    .putKeyCode("auth_type", type.toString())
                    .AskHead("c_api/User/userInfo", object : HttpUtil.OnDataListener {
                        override fun Error(e: String?) {
                            showToast("网络错误,请检查网络设置~")
                        }

                        override fun Success(content: String?) {
                            val bean = Gson().fromJson(content, Presonal::class.java)
                            // Only code 0 fills the views; the head image falls back to the
                            // default drawable both while loading and on failure.
                            if (bean.header.rspCode == 0) {
                                Glide.with(this@PersonalActivity)
                                        .load(bean.body.head_img)
                                        .placeholder(R.mipmap.presonal_header)         //图片加载出来前，显示的图片
                                        .error(R.mipmap.presonal_header)   //图片加载失败后，显示的图片
                                        .transform(ImageUtil.GlideCircleTransform(this@PersonalActivity))
                                        .into(presonal_header)
                                preson_phone.text = bean.body.phone
                                preson_adress.text = bean.body.area
                                preson_user.text = bean.body.user_name
                                // The label suffix comes from the intent's is_auth, not from the
                                // response: 0, 1 and 3 get their own text, and 2 or any other
                                // value counts as verified.
                                when (isAuth) {
                                    0 -> {
                                        preson_name.text = bean.body.name + "(未认证)"
                                    }
                                    1 -> {
                                        preson_name.text = bean.body.name + "(认证中)"
                                    }
                                    3 -> {
                                        preson_name.text = bean.body.name + "(认证失败)"
                                    }

                                    else -> {
                                        preson_name.text = bean.body.name + "(已认证)"
                                    }
                                }


                                // Each successful reload replaces this listener. Navigation runs
                                // only when isFastDoubleClick returns true. is_auth 0 or 3 opens
                                // the data entry screen, personal or business by auth_type. 1
                                // opens the second screen with name and card, where the business
                                // screen gets card under the key "no". Other values do nothing.
                                preson_name.setOnClickListener {
                                   if(clickutil.isFastDoubleClick()){
                                       if (isAuth == 0) {
                                           if (authType == 0) {
                                               startActivity<PresonDataActivity>()
                                           } else {
                                               startActivity<BusinessActivity>()
                                           }
                                       } else if (isAuth == 1) {
                                           if (authType == 0) {
                                               startActivity<PresonSecondActivity>("name" to name, "card" to card)
                                           } else {
                                               startActivity<BusinessSecondActivity>("name" to name, "no" to card)
                                           }
                                       } else if (isAuth == 3) {
                                           if (authType == 0) {
                                               startActivity<PresonDataActivity>()
                                           } else {
                                               startActivity<BusinessActivity>()
                                           }
                                       }}}

                            } else if (bean.header.rspCode == 401) {
                                showToast(bean.header.rspMsg)
                            } else if (bean.header.rspCode == 1002) {
                                showToast(bean.header.rspMsg)
                                startActivity<LoginPassActivity>()
                            } else {
                                showToast("服务器繁忙，请稍后再试")
                            }
                        }
                    })
        }
    }

    /**
     * Saves the uploaded head image's url and thumb. The `!!` on the token throws
     * NullPointerException if preferences was never set.
     */
    private fun post(url: Images.Body) {
        val accessToken = preferences?.getString("access_token", "")
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/updateUserHeadImg"))
                .putKeyCode("access_token", accessToken!!)
                .putKeyCode("headImg", url.url)
                .putKeyCode("headImgThumb", url.thumb)
                .AskHead("c_api/User/updateUserHeadImg", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, login_code::class.java)
                        if (bean.header.rspCode == 0) {
                            showToast("修改成功")
                        } else if (bean.header.rspCode == 401) {
                            showToast(bean.header.rspMsg)
                        } else if (bean.header.rspCode == 1002) {
                            showToast(bean.header.rspMsg)
                            startActivity<LoginPassActivity>()
                        } else {
                            showToast("服务器繁忙，请稍后再试")
                        }
                    }
                })
    }

    /**
     * Every row is gated by isFastDoubleClick, so a tap opens its screen only when that check
     * returns true.
     */
    override fun setListener() {
        preson_money.setOnClickListener {
            if(clickutil.isFastDoubleClick()){
            startActivity<ForgetWalletActivity>()
        }}
        preson_login.setOnClickListener {
            if(clickutil.isFastDoubleClick()){
            startActivity<ModifyLoginActivity>()
        }}
        presonal_header.setOnClickListener {
            if(clickutil.isFastDoubleClick()) {
                headerPresenter?.showHeadDialog()
            }}
        preson_adress.setOnClickListener {
            if(clickutil.isFastDoubleClick()) {
                // Opens the city picker with "key" set to 1; the chosen address comes back through
                // onEvent, not through an activity result.
                startActivity<CityActivity>("key" to 1)
            }}
        preson_user.setOnClickListener {
            if(clickutil.isFastDoubleClick()) {
                startActivity<UserNameActivity>()
            }}
    }

    /**
     * Expects at least three entries; a shorter list throws IndexOutOfBoundsException. The fields
     * shift by one position when posted. For entries named A, B, C the row shows "ABC" and the
     * request sends province=A, city=B, area=C.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: List<Info>) {
        city = event[0].name
        area = event[1].name
        county = event[2].name
        preson_adress.setText(city + area + county)
        postAdress(city, area, county)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onName(event: String) {
        if (event == "username") {
            getMessage()
        }
    }

    private fun postAdress(city: String, area: String, county: String) {
        val accessToken = preferences?.getString("access_token", "")
        if (accessToken != null) {
            HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/updateUserAddress"))
                    .putKeyCode("access_token", accessToken)
                    .putKeyCode("province", city)
                    .putKeyCode("city", area)
                    .putKeyCode("area", county)
                    .AskHead("c_api/User/updateUserAddress", object : HttpUtil.OnDataListener {
                        override fun Error(e: String?) {
                            showToast("网络错误,请检查网络设置~")
                        }

                        override fun Success(content: String?) {
                            val bean = Gson().fromJson(content, login_code::class.java)
                            if (bean.header.rspCode == 0) {
                                showToast("修改成功")
                            } else if (bean.header.rspCode == 401) {
                                showToast(bean.header.rspMsg)
                            } else if (bean.header.rspCode == 1002) {
                                showToast(bean.header.rspMsg)
                                startActivity<LoginPassActivity>()
                            } else {
                                showToast("服务器繁忙，请稍后再试")
                            }
                        }
                    })
        }


    }

    private var auth: AuthorityUtil? = null
    /**
     * Asks for the same three permissions as takePhoto; only the request code 2 differs, and
     * checkPersimm uses it to choose the album.
     */
    override fun takeAlbum() {
        val permissions = arrayOf(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        checkPersimm(2, permissions)
    }

    override fun takePhoto() {
        val permissions = arrayOf(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        checkPersimm(1, permissions)
    }

    /**
     * The AuthorityUtil is created once and reused. On success code 1 starts the camera and any
     * other code opens the album, and the dialog is hidden after either. A denial reaches the
     * empty Error and does nothing.
     */
    private fun checkPersimm(num: Int, permission: Array<String>) {
        if (auth == null) {
            auth = AuthorityUtil(this@PersonalActivity)
        }
        auth?.ApplyFor(permission, num, object : AuthorityUtil.OnCheckPermission {
            override fun Success() {
                if (num == 1) {
                    headerPresenter!!.takePhoto(num)
                } else {
                    headerPresenter!!.selectFromAlbum()
                }
                headerPresenter!!.hideDialog()
            }

            override fun Error() {

            }

        })
    }

    /**
     * Counts results equal to 0, which is PackageManager.PERMISSION_GRANTED, and acts only when
     * all of them are granted. For example, with three permissions and two grants, s is 2 against
     * a size of 3, so nothing happens.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var s = 0
        for (i in permissions.indices) {
            if (grantResults[i] == 0) {
                s += 1
            }
        }

        if (s == permissions.size) {
            // Request code 1 hides the dialog and opens the camera; code 2 hides it and opens the
            // album.
            when (requestCode) {
            //相机
                1 -> {
                    if (s == permissions.size) {
                        showToast("相机权限授予成功")
                        headerPresenter!!.hideDialog()
                        headerPresenter!!.takePhoto(1)
                    } else {
                        headerPresenter!!.hideDialog()
                        showToast("很抱歉，相机权限被禁止，请在【设置】中权限管理中授予权限")
                    }
                }
            //读写
                2 -> {
                    if (s == permissions.size) {
                        showToast("文件读写权限授予成功")
                        headerPresenter!!.hideDialog()
                        headerPresenter!!.selectFromAlbum()
                    } else {
                        headerPresenter!!.hideDialog()
                        showToast("很抱歉，文件读写权限被禁止，请在【设置】中权限管理中授予权限")
                    }
                }

            }

        }
    }

    override fun ShowToast(str: String) {
        showToast(str)
    }

    override fun getW(): String {
        return "150"
    }

    override fun getH(): String {
        return "150"
    }

    /**
     * A resultCode of 0 is Activity.RESULT_CANCELED, so a cancelled pick or capture ends here
     * without touching the header.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 0) {
            return
        }

        when (requestCode) {
            2 -> {
                if (null != data) {
                    val file = BitmapToByte.uri2File(data.data, this@PersonalActivity)
                    // Uses available() from a fresh stream as the file size; for a local file this
                    // is the byte count still unread.
                    val size: Int = FileInputStream(file).available()
                    // An oversized pick reopens the picker with the same request code 2, so the
                    // next choice returns to this same branch and is checked again.
                    if (size > MaxSize) {
                        toast("您选择的图片过大,请重新选择!")
                        val intent = Intent(Intent.ACTION_PICK, null)
                        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                        startActivityForResult(intent, 2)
                    } else
                        ImageBitmap(data.data!!)
                }
            }
            3 -> {
                // Reads a fixed file named iMon.jpg at the external storage root and ignores the
                // returned intent.
                val sdcard = Environment
                        .getExternalStorageDirectory().toString()
                val file = File(sdcard + "/iMon.jpg")
                val uri = Uri.fromFile(file)
                ImageBitmap(uri)
            }
            4 -> {
                if (null != data) {
                    // Uses the returned URI only when one is present and skips the size check that
                    // request code 2 applies.
                    data.data?.let { ImageBitmap(it) }
                }
            }
        }
    }

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; a picked image of 2,097,153 bytes is rejected.
     */
    private val MaxSize = 2 * 1024 * 1024
    /**
     * 将裁剪后的图片显示到界面上
     */
    private fun ImageBitmap(data: Uri) {
        // Converts the URI to a file before decoding, then loads the full bitmap. A decode failure
        // shows a toast and returns before any upload. Otherwise a round copy becomes the header
        // and the file goes to PostImageUtil, whose outcome arrives in getImageListSucc or
        // getImageListFail.
        val uri2File = BitmapToByte.uri2File(data, this@PersonalActivity)
        try {
            val cropImage = MediaStore.Images.Media.getBitmap(contentResolver, data)
            presonal_header.setImageBitmap(ImageUtil.toRoundBitmap(cropImage))
        } catch (e: Exception) {
            toast("图片损坏~请重新上传~")
            return
        }
        util!!.image(uri2File, this@PersonalActivity)

    }

    /**
     * Decodes only the image bounds, without allocating pixels. It reports damage when decoding
     * was cancelled or a dimension is -1, which BitmapFactory leaves there when it cannot read the
     * file.
     */
    fun checkImgDamage(filePath: String): Boolean {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
            return true
        }
        return false
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in init, so the bus no longer holds this activity or
        // delivers events to its views after destruction.
        EventBus.getDefault().unregister(this@PersonalActivity)
    }
}
