/*
 * Builds a goods record from a photo, a chosen service and a chosen goods type/child type, then
 * sends it to the server. First the user picks an image through the HeaderPresenter dialog. That
 * passes through a permission check and an activity result, and ImageBitmap stores it as a File
 * and shows a preview. getTypes and TypeDialog set service_id, and getKind and myDialog then set
 * goods_id and child_id for that service. On submit, PostImageUtil uploads the file and reports
 * back through the ImageService callbacks; on success postPhoto sends the addGoods request. A
 * successful reply posts an EventBus event and closes the screen.
 */
package com.jalrilor.jalrilor.mian

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Category
import com.jalrilor.jalrilor.Bean.GoodsType
import com.jalrilor.jalrilor.Bean.Images
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.common.header.HeaderPresenter
import com.jalrilor.jalrilor.util.AuthorityUtil
import com.jalrilor.jalrilor.util.BitmapToByte
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.ImageService
import com.jalrilor.jalrilor.util.PostImageUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.GoodsTypeView
import com.jalrilor.jalrilor.widget.LoadinDialog

import java.io.File

import kotlinx.android.synthetic.main.addphoto_activity.*

import org.greenrobot.eventbus.EventBus

/**
 * Acts as the receiver for three kinds of callbacks: HeaderPresenter photo and album clicks, and
 * ImageService upload results. All of them report into the fields below, which the submit button
 * reads.
 */
class AddPhotoActivity : BaseActivity() ,HeaderPresenter.TakePhotoOnClick,HeaderPresenter.TakeAlbumOnClick, ImageService {
    private  var dialog: Dialog? = null
    /**
     * Stays 0 until ImageBitmap shows a picked image and sets it to 1. The submit button refuses
     * to go on while it is 0.
     */
    private var header=0
    private val util by lazy { PostImageUtil(this) }
    /**
     * Holds the file that util.image uploads on submit. It is null until an image has been picked.
     */
    private  var uri2File:File?=null
    private lateinit var clickutil: ClickUtils
    private var i=1
    /**
     * Filled in init from the "register" preferences, and is an empty string when no token is
     * stored there. Both getKind and postPhoto send it.
     */
    private var access_token=""
    private var preferences: SharedPreferences?=null
    private var goods_name=""
    /**
     * Both ids start at 0, and only myDialog's selection callbacks change them. postPhoto sends
     * them as good_id and good_child_id.
     */
    private var goods_id=0
    private var child_name=""
    private var child_id=0
    /**
     * Set only when a row in TypeDialog is clicked. getKind sends it to fetch the type list, and
     * postPhoto sends it with the goods.
     */
    var  service_id=0
    private var file: File? = null

    /**
     * The upload succeeded, so the returned url and thumb go straight into the addGoods request.
     */
    override fun getImageListSucc(url: Images.Body) {
        postPhoto(url)
    }

    /**
     * Hides the loading dialog opened on submit before showing the failure message, so the spinner
     * does not stay up. hide() keeps the Dialog instance, and onDestroy dismisses it later.
     */
    override fun getImageListFail(str: String) {
        if (dialog!=null){
            if (dialog!!.isShowing){
                dialog?.hide()
            }
        }
        showToast("\u56fe\u7247\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5~")
    }

    /**
     * These three methods return fixed strings to whatever reads the ImageService interface. The
     * activity computes nothing for them.
     */
    override fun getAuth(): String {
        return "123456"
    }

    override fun getW(): String {
        return "150"
    }

    override fun getH(): String {
        return "150"
    }

    /**
     * Like the failure path, this hides any loading dialog before showing a message passed in by
     * the interface caller.
     */
    override fun ShowToast(str: String) {
        if (dialog!=null){
            if (dialog!!.isShowing){
                dialog?.hide()
            }
        }
        showToast(str)
    }


    override fun getLayout(): Int {
        return R.layout.addphoto_activity
    }

    /**
     * The preferences must be loaded before the token is read. Registering both presenter
     * listeners here is what routes the photo and album choices to takePhoto and takeAlbum below.
     */
    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("\u6dfb\u52a0\u5546\u54c1","")
        preferences= getSharedPreferences("register", Context.MODE_PRIVATE)
        access_token=preferences?.getString("access_token", "").toString()
        headerPresenter.setTakePhotoOnClick(this)
        headerPresenter.setTakeAlbumOnClick(this)
        clickutil=ClickUtils()
    }

    override fun setListener() {
        // Every handler here acts only when clickutil.isFastDoubleClick() returns true.
        addphoto_icon.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                headerPresenter.showHeadDialog()
            }
        }
        addphoto_type.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                getTypes()
            }
        }
        // The type text must be filled first, because getKind sends the service_id that the type
        // choice sets.
        addphoto_kind.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                if (addphoto_type.text.toString()==""){
                    showToast("\u8bf7\u9009\u62e9\u6240\u5c5e\u7c7b\u76ee~")
                }else{
                    getKind()
                }
            }
        }
        // The checks run in a fixed order: image, then type, then kind. The loading dialog goes
        // into the field so that the upload and request callbacks can hide it. Only after that
        // does the upload start, and its result comes back through getImageListSucc or
        // getImageListFail.
        addphoto_button.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                if (header==0){
                    showToast("\u8bf7\u9009\u62e9\u5546\u54c1\u56fe\u7247~")
                }else if (addphoto_type.text.toString()==""){
                    showToast("\u8bf7\u9009\u62e9\u6240\u5c5e\u7c7b\u76ee~")
                }else if (addphoto_kind.text.toString()==""){
                    showToast("\u8bf7\u9009\u62e9\u6240\u5c5e\u5546\u54c1~")
                }else{
                    dialog= LoadinDialog.show(this,"\u63d0\u4ea4\u4e2d")
                    util.image(uri2File,this)
                }
            }
        }
    }

    /**
     * The sec header is the MD5 of the same path that is requested, which matches how getKind and
     * getTypes sign their calls. Error only hides the loading dialog, while Success dismisses it
     * before the reply is parsed.
     */
    private fun postPhoto(url: Images.Body) {
        HttpUtil
                .putHead("sec",HttpUtil.setMD5("c_api/User/addGoods"))
                .putKeyCode("access_token",access_token)
                .putKeyCode("service_id",service_id.toString())
                .putKeyCode("good_id",goods_id.toString())
                .putKeyCode("good_child_id",child_id.toString())
                .putKeyCode("goods_img",url.url)
                .putKeyCode("goods_img_thumb",url.thumb)
                .AskHead("c_api/User/addGoods",object : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("\u7f51\u7edc\u9519\u8bef,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e~")
                    }

                    override fun Success(content: String?) {
                        dialog?.dismiss()
                        // The reply is read as login_code, and only rspCode 0 counts as success.
                        // Any other code shows the server's rspMsg and keeps the screen open.
                        val bean=Gson().fromJson(content,login_code::class.java)
                        if (bean.header.rspCode==0){
                            showToast("\u63d0\u4ea4\u6210\u529f~")
                            // Subscribers to String events get "yes" before this screen closes.
                            EventBus.getDefault().post("yes")
                            finish()
                        }else{
                            showToast(bean.header.rspMsg)
                        }
                    }
                })
    }

    /**
     * Fetches the goods types for the current service_id. If the reply parses but has no body or
     * type_list, it shows the same message as a network error.
     */
    private fun getKind() {
        HttpUtil
                .putHead("sec",HttpUtil.setMD5("c_api/User/getGoodsType"))
                .putKeyCode("access_token",access_token)
                .putKeyCode("service_id",service_id.toString())
                .AskHead("c_api/User/getGoodsType",object : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        showToast("\u7f51\u7edc\u5f02\u5e38,\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc~~")
                    }

                    // A non-null list opens the picker, even when it is empty. In that case
                    // myDialog preselects nothing.
                    override fun Success(content: String?) {
                        var bean=Gson().fromJson(content,GoodsType::class.java)
                        val list=bean?.body?.type_list
                        if (list!=null){
                            myDialog(list)
                        }else{
                            showToast("\u7f51\u7edc\u5f02\u5e38,\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc~~")
                        }
                    }
                })
    }

    /**
     * Shows a full-width dialog whose y offset is the display height, and it closes when touched
     * outside. The confirm button writes the result into addphoto_kind only when both a type name
     * and a child name are set.
     */
    private fun myDialog(type_list: List<GoodsType.Body.typeList>) {
        var view= LayoutInflater.from(this).inflate(R.layout.gondsdialog,null)
        val dialog= Dialog(this, R.style.transparentFrameWindowStyle)
        dialog.setContentView(view,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT))
        val window = dialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window.setWindowAnimations(R.style.anim_style)
        val layoutParams = window.attributes
        layoutParams.x = 0
        layoutParams.y = windowManager.defaultDisplay.height
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.onWindowAttributesChanged(layoutParams)
        dialog.setCanceledOnTouchOutside(true)
        dialog.findViewById<GoodsTypeView>(R.id.goods_type).setAdapter(type_list)
        // Preselects the first type, so confirming works without tapping a type. The child is
        // never preselected, so a child must be picked before confirm succeeds.
        if (type_list.isNotEmpty()){
            goods_name=type_list[0].goods_name
            goods_id=type_list[0].goods_id
        }
        dialog.show()
        dialog.findViewById<GoodsTypeView>(R.id.goods_type).setOnclick(object : GoodsTypeView.onclik{
            override fun type(str: String, id: Int) {
                goods_name=str
                goods_id=id
            }

            // Of all the child attributes passed in, only the id and name are kept.
            override fun child(goods_child_id: Int, goods_child_name: String, unit: String?, is_dismantle: Int, storey_height: Int, is_ceiling: Int, is_ingredients: Int, is_metals: Int, is_keyhole: Int, is_hinge_groove: Int, install_angle: Int, is_cabinet_door: Int, is_basilemma: Int, paste_type: Int, is_change_keyhole: Int, is_keel: Int) {
                child_name=goods_child_name
                child_id=goods_child_id
            }
        })

        // Confirming with goods "A" and child "B" writes "A-B" into addphoto_kind. The chosen ids
        // are already in goods_id and child_id.
        dialog.findViewById<TextView>(R.id.goods_error).setOnClickListener {
            if (goods_name==""){
                showToast("\u8bf7\u9009\u62e9\u5546\u54c1\u7c7b\u522b~")
            }else if (child_name==""){
                showToast("\u8bf7\u9009\u62e9\u5546\u54c1\u5b50\u7c7b~")
            }else{
                addphoto_kind.setText(goods_name+"-"+child_name)
                dialog.hide()
            }
        }
    }

    /**
     * This request sends no access_token. Only the first element of the reply body is passed to
     * TypeDialog.
     */
    private fun getTypes() {
        HttpUtil
                .putHead("sec",HttpUtil.setMD5("c_api/Service/getService"))
                .AskHead("c_api/Service/getService",object : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        showToast("\u7f51\u7edc\u5f02\u5e38,\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc~~")
                    }

                    override fun Success(content: String?) {
                        var bean=Gson().fromJson(content,Category::class.java)
                        if (bean.header.rspCode==0){
                           TypeDialog(bean.body[0])
                        }else{
                            showToast(bean.header.rspMsg)
                        }
                    }
                })
    }

    /**
     * Lists type.job in a full-width dialog with the same window setup as myDialog. The
     * dialog_error image closes it without making a choice.
     */
    private fun TypeDialog(type: Category.Body) {
        var view= LayoutInflater.from(this).inflate(R.layout.dialoglist,null)
        val dialog= Dialog(this, R.style.transparentFrameWindowStyle)
        dialog.setContentView(view,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT))
        val window = dialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window.setWindowAnimations(R.style.anim_style)
        val layoutParams = window.attributes
        layoutParams.x = 0
        layoutParams.y = windowManager.defaultDisplay.height
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.onWindowAttributesChanged(layoutParams)
        dialog.setCanceledOnTouchOutside(true)
        dialog.findViewById<ImageView>(R.id.dialog_error).setOnClickListener {
            dialog.hide()
        }
        var adapter1=object : HomeBaseAdapter<Category.Body.jobList>(type.job,this,R.layout.dialog_item){
            override fun initialise(view_holder: ViewHolder, item: Category.Body.jobList, position: Int) {
                view_holder.setText(R.id.dialog_text,item.jobName)
                view_holder.setClickListener(R.id.dialog_text,object :View.OnClickListener{
                    // Tapping a row shows its jobName, stores its jid as service_id, and closes
                    // the dialog.
                    override fun onClick(it: View?) {
                        addphoto_type.setText(item.jobName)
                        service_id=item.jid
                        dialog.dismiss()
                    }
                })
            }
        }
        dialog.findViewById<ListView>(R.id.dialog_list).setAdapter(adapter1)
        dialog.show()
    }


    /**
     * Built when the activity is constructed, and init registers this activity as its click
     * receiver.
     */
    val headerPresenter =  HeaderPresenter(this@AddPhotoActivity)

    /**
     * The number passed here is both the branch checkPersimm takes and the request code that
     * onRequestPermissionsResult matches: 1 opens the camera and 2 opens the album.
     */
    override fun takePhoto() {
        checkPersimm(1,permissions)
    }

    override fun takeAlbum() {
        checkPersimm(2,permissions)
    }

    private var auth: AuthorityUtil =  AuthorityUtil(this@AddPhotoActivity)
    /**
     * Both the camera and the album path request all three permissions.
     */
    private var permissions:Array<String> = arrayOf(android.Manifest.permission.CAMERA,android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * When ApplyFor reports success, it opens the camera for num 1 and the album for any other
     * num, then hides the presenter's dialog. A failure report does nothing.
     */
    private  fun checkPersimm(num:Int, permission:Array<String>){
        if (auth == null) auth = AuthorityUtil(this@AddPhotoActivity)
        auth.ApplyFor(permission,num,object : AuthorityUtil.OnCheckPermission {
            override fun Success() {
                if (num == 1) headerPresenter.takePhoto(num)
                else headerPresenter.selectFromAlbum()
                headerPresenter.hideDialog()
            }
            override fun Error() {

            }

        })
    }

    /**
     * Counts the granted results and acts only when every permission was granted. For example,
     * with three permissions and two granted, count is 2, not 3, so nothing happens. When all are
     * granted, code 1 opens the camera and code 2 opens the album.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var count = 0
        for(i in 0 until permissions.size){
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                count++
            }
        }
        if (count == permissions.size) {
            when(requestCode){
                /** 申请拍照的权限回来执行  */
                1 -> {
                    if (count == permissions.size) {
                        showToast("\u76f8\u673a\u6743\u9650\u6388\u4e88\u6210\u529f")
                        headerPresenter.hideDialog()
                        headerPresenter.takePhoto(1)
                    } else {
                        headerPresenter.hideDialog()
                        showToast("\u5f88\u62b1\u6b49\uff0c\u76f8\u673a\u6743\u9650\u88ab\u7981\u6b62\uff0c\u8bf7\u5728\u3010\u8bbe\u7f6e\u3011\u4e2d\u6743\u9650\u7ba1\u7406\u4e2d\u6388\u4e88\u6743\u9650")

                    }
                }
                2 ->{
                    if (count == permissions.size) {
                        showToast("\u6587\u4ef6\u8bfb\u5199\u6743\u9650\u6388\u4e88\u6210\u529f")
                        headerPresenter.hideDialog()
                        headerPresenter.selectFromAlbum()
                    } else {
                        headerPresenter.hideDialog()
                        showToast("\u5f88\u62b1\u6b49\uff0c\u6587\u4ef6\u8bfb\u5199\u6743\u9650\u88ab\u7981\u6b62\uff0c\u8bf7\u5728\u3010\u8bbe\u7f6e\u3011\u4e2d\u6743\u9650\u7ba1\u7406\u4e2d\u6388\u4e88\u6743\u9650")
                    }

                }
            }

        }
    }
    /**
     * Every result except RESULT_CANCELED is handled. Codes 2 and 4 read the image Uri from the
     * returned intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode!=Activity.RESULT_CANCELED){
            when(requestCode){
                2 -> {
                    if (data!=null){
                        var data1 = data.data!!
                        ImageBitmap(data1)
                    }
                }
                // Camera output is written to a fixed file on external storage
                3 -> {
                    val file= File(Environment.getExternalStorageDirectory().toString()+"/iMon.jpg")
                    val uri= Uri.fromFile(file)
                    ImageBitmap(uri)

                }
                4 -> {
                    if (data!=null){
                        ImageBitmap(data.data)
                    }
                }
            }
        }
    }

    /**
     * Turns the Uri into the File that gets uploaded and decodes a full bitmap for the preview.
     * Setting header to 1 is what lets submit go on.
     */
    private fun ImageBitmap(data: Uri){
        uri2File= BitmapToByte.uri2File(data,this)
        val bitmap= MediaStore.Images.Media.getBitmap(contentResolver, data)
        addphoto_icon.setImageBitmap(bitmap)
        header=1
    }



    /**
     * Dismisses the loading dialog, which the result callbacks may only have hidden.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
    }

}
