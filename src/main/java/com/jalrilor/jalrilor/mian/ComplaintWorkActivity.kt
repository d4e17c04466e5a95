/*
 * Lets a user file a complaint for an order. It loads complaint tags into an expandable list, lets
 * one child tag be chosen, collects up to four images, uploads them one at a time and then posts
 * the complaint. Feed starts the chain by uploading selImageList from index ii = 0 through
 * PostImageUtil. Each getImageListSucc callback stores its result in arr and either uploads the
 * next image or, once arr matches the selection size, calls post. One loading dialog covers the
 * whole chain and is hidden when any step fails.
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
import com.jalrilor.jalrilor.Bean.ComplaintList
import com.jalrilor.jalrilor.Bean.Images
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.GroupListAdapter
import com.jalrilor.jalrilor.adapter.ImagePickerAdapter
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.ImageService
import com.jalrilor.jalrilor.util.PostImageUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.LoadinDialog
import com.jalrilor.jalrilor.widget.SelectDialog
import kotlinx.android.synthetic.main.complaint_work.*
import java.io.File

class ComplaintWorkActivity : BaseActivity(),ImagePickerAdapter.OnRecyclerViewItemClickListener,GroupListAdapter.GroupOnClick,
        GroupListAdapter.GroupLongOnClick, GroupListAdapter.ChildOnClick, GroupListAdapter.ChildLongClick,ImageService{
    /**
     * Callback for one finished upload. With two selected images, the first success makes arr.size
     * 1 and ii 1, so image 1 is uploaded next; the second success makes arr.size 2, which equals
     * the selection size, so post runs.
     */
    override fun getImageListSucc(url: Images.Body) {
        arr.add(url)
        ii++
        val i = arr.size
        if (selImageList != null && i == selImageList!!.size) {
            post(arr)
        } else {
            val path = selImageList?.get(ii)?.path
            val file = File(path)
            util.image(file, this)
        }
    }
    /**
     * The loading dialog is only hidden here, and arr keeps its partial results until Feed clears
     * it on the next submit.
     */
    override fun getImageListFail(str: String) {
        dialog?.let {
            if (it.isShowing){
                it.hide()
            }
        }
        showToast("图片提交失败，请稍后再试~")
    }

    override fun getAuth(): String {
        return "123456"
    }

    /**
     * The width and height strings are handed to the upload service through the ImageService
     * interface.
     */
    override fun getW(): String {
        return "150"
    }

    override fun getH(): String {
        return "150"
    }

    /**
     * Messages reported by the upload service hide the loading dialog first, so the user is not
     * left on a spinner.
     */
    override fun ShowToast(str: String) {
        dialog?.let {
            if (it.isShowing){
                it.hide()
            }
        }
        showToast(str)
    }

    private var adapter: ImagePickerAdapter? = null     //适配器
    private var selImageList: ArrayList<ImageItem>? = null //当前选择的所有图片
    val IMAGE_ITEM_ADD = -1
    val REQUEST_CODE_SELECT = 100
    val REQUEST_CODE_PREVIEW = 101

    private val maxImgCount = 4               //允许选择图片最大数
    private var images: ArrayList<ImageItem>? = null  //选中的图片


    private var dialog: Dialog? = null
    private var access_token:String = ""
    /**
     * Number of complaint child tags currently marked as selected; childOnClick keeps it at 0 or
     * 1.
     */
    private var i:Int = 0
    /**
     * Index into selImageList of the image currently being uploaded.
     */
    private var ii:Int = 0
    /**
     * Upload results collected in selection order; post joins them into the request.
     */
    private val arr = ArrayList<Images.Body>()
    /**
     * Created lazily, so the uploader exists only once the first image is sent.
     */
    private val util: PostImageUtil by lazy { PostImageUtil(this@ComplaintWorkActivity) }
    private var Myadapter: GroupListAdapter? = null
    private var preferences: SharedPreferences? = null
    private var complaints_class = ""
    /**
     * Keeps its last value after a deselect, but Feed refuses to submit while complaints_class is
     * empty.
     */
    private var complaints_class_child = 0
    private var order_id = 0
    private lateinit var clickutil:ClickUtils
    private val list = ArrayList<ComplaintList.Body.TagList>()

    override fun getLayout(): Int {
        return R.layout.complaint_work
    }

    /**
     * The token and order_id are read before getMessage, because that request and the later post
     * both send them. clickutil is lateinit and must be assigned before the button's first click.
     */
    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this@ComplaintWorkActivity, R.color.all_bules)
        showActionBar("投诉师傅","")
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE);
        access_token = preferences?.getString("access_token","")!!
        order_id = intent.getIntExtra("order_id",0)
        initWidget()
        getMessage()
        clickutil = ClickUtils()
    }

    /**
     * Fetches the complaint tags. On rspCode 0 it appends them to list, builds the
     * GroupListAdapter and routes all four click callbacks to this activity. Any other code shows
     * rspMsg.
     */
    private fun getMessage() {
        HttpUtil
                .putHead("sec", HttpUtil.setMD5("c_api/User/getComplaintTag"))
                .putKeyCode("access_token", access_token)
                .AskHead("c_api/User/getComplaintTag", object :HttpUtil.OnDataListener{
                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, ComplaintList::class.java)
                        if (bean.header.rspCode == 0) {
                            bean.body.tag.forEach {
                                list.add(ComplaintList.Body.TagList(it.type_name, it.tag_child, it.status))
                            }
                            Myadapter = GroupListAdapter(list, this@ComplaintWorkActivity, expandableListView)
                            expandableListView.setAdapter(Myadapter)
                            expandableListView.setGroupIndicator(null)
                            Myadapter?.setChildOnClick(this@ComplaintWorkActivity)
                            Myadapter?.setGroupLongOnClick(this@ComplaintWorkActivity)
                            Myadapter?.setGroupOnClick(this@ComplaintWorkActivity)
                            Myadapter?.setChildLongClick(this@ComplaintWorkActivity)
                        } else {
                            showToast(bean.header.rspMsg)
                        }
                    }

                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                })
    }

    /**
     * The picker adapter shares selImageList itself, so later changes to that list and setImages
     * calls show in the 4-column grid.
     */
    private fun initWidget() {

        selImageList = ArrayList<ImageItem>()
        adapter = ImagePickerAdapter(this@ComplaintWorkActivity, selImageList, maxImgCount)
        adapter?.setOnItemClickListener(this)
        complaint_recycler.layoutManager = GridLayoutManager(this@ComplaintWorkActivity, 4)
        complaint_recycler.setHasFixedSize(true)
        complaint_recycler.adapter = adapter
    }

    override fun setListener() {
        complaint_button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Feed runs only when ClickUtils.isFastDoubleClick reports true.
                if (clickutil.isFastDoubleClick) {
                    Feed()
                }
            }

        })
    }

    /**
     * Validates in order: a tag must be chosen, then at least one image must be present. Only then
     * does it show the dialog, reset ii and arr, and upload the first image. Later images follow
     * from getImageListSucc.
     */
    private fun Feed() {
        if (complaints_class == "") {
            showToast("请选择投诉类别~")
        } else if (selImageList != null && selImageList!!.size == 0) {
            showToast("请上传至少一张图片说明问题~")
        } else {
            dialog = LoadinDialog.show(this@ComplaintWorkActivity, "提交中")
            if (selImageList != null) {
                if (selImageList!!.isNotEmpty()) {
                    ii = 0
                    arr.clear()
                    val path = selImageList!![ii].path
                    val file = File(path)
                    util.image(file, this)
                } else {
                    post(arr)
                }
            }
        }
    }
    /**
     * Builds comma-separated lists without a trailing comma. For urls a and b it gives "a,b", and
     * the thumbnails are joined the same way. Ids are sent as strings by prefixing "".
     */
    private fun post(arr: ArrayList<Images.Body>) {
        var complaints_img = ""
        var complaints_img_thumb = ""
        for (i in 0 until arr.size) {
            complaints_img += if (i == arr.size - 1) {
                arr[i].url
            }else{
                arr[i].url + ","
            }
            complaints_img_thumb += if (i == arr.size - 1) {
                arr[i].thumb
            }else{
                arr[i].thumb + ","
            }
        }
        HttpUtil
                .putHead("sec", HttpUtil.setMD5("c_api/Order/complainMaster"))
                .putKeyCode("access_token",access_token)
                .putKeyCode("order_id","" + order_id)
                .putKeyCode("complaints_class",complaints_class)
                .putKeyCode("complaints_class_child","" + complaints_class_child)
                .putKeyCode("complaints_img","" + complaints_img)
                .putKeyCode("complaints_img_thumb","" + complaints_img_thumb)
                .putKeyCode("content",complaint_edit.text.toString())
                .AskHead("c_api/Order/complainMaster", object : HttpUtil.OnDataListener{
                    // Success dismisses the dialog and clears arr. Only rspCode 0 closes the
                    // screen; otherwise the server message is shown and the user can retry.
                    override fun Success(content: String?) {
                        dialog?.dismiss()
                        arr.clear()
                        val bean = Gson().fromJson(content, login_code::class.java)
                        if (bean.header.rspCode == 0) {
                            showToast("投诉成功~")
                            finish()
                        }else{
                            showToast(bean.header.rspMsg)
                        }
                    }

                    override fun Error(e: String?) {
                        arr.clear()
                        dialog?.hide()
                        showToast("网络错误,请检查网络设置~")
                    }

                })
    }

    /**
     * Toggles expansion of the tapped group.
     */
    override fun groupOnClick(groupPosition: Int) {
        if (expandableListView.isGroupExpanded(groupPosition)) {
            expandableListView.collapseGroup(groupPosition)
        } else {
            expandableListView.expandGroup(groupPosition)
        }
    }

    override fun groupLongClick(groupPosition: Int) {
    }

    /**
     * Allows one selected tag at a time. With i = 0, a tap marks the child, stores its group's
     * type_name and child_id, and sets i to 1. Tapping another child then only shows a toast.
     * Tapping the marked child again unmarks it, sets i back to 0 and clears complaints_class.
     */
    override fun childOnClick(groupPosition: Int, childPosition: Int) {
        if (list[groupPosition].tag_child[childPosition].status) {
            list[groupPosition].tag_child[childPosition].status = false
            i--
            complaints_class = ""
        }else if(i>=1){
            showToast("只能选择一项投诉类目哦~")
        }else{
            list[groupPosition].tag_child[childPosition].status = true
            complaints_class = list[groupPosition].type_name
            complaints_class_child = list[groupPosition].tag_child[childPosition].child_id
            i++
        }
        Myadapter?.notifyDataSetChanged()
    }

    override fun childLongClick(groupPosition: Int, childPosition: Int) {
    }

    /**
     * A position equal to IMAGE_ITEM_ADD opens the camera/album chooser; any other position opens
     * a preview of the current images, starting at that position.
     */
    override fun onItemClick(view: View?, position: Int) {
        if (position == IMAGE_ITEM_ADD) {
            val names = ArrayList<String>()
            names.add("拍照")
            names.add("相册")
            showDialog(object : SelectDialog.SelectDialogListener {
                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    when (position) {
                        0 -> {
                            // The picker limit is the room left. With one image already chosen, 4
                            // - 1 = 3.
                            ImagePicker.getInstance().selectLimit = maxImgCount - selImageList!!.size
                            val intent = Intent(this@ComplaintWorkActivity, ImageGridActivity::class.java)
                            // Only the camera option sets the "TAKE" extra.
                            intent.putExtra("TAKE", true)  //点击底部拍照
                            startActivityForResult(intent, REQUEST_CODE_SELECT)
                        }
                        1 -> {
                            ImagePicker.getInstance().selectLimit = maxImgCount - selImageList!!.size
                            val intent = Intent(this@ComplaintWorkActivity, ImageGridActivity::class.java)
                            startActivityForResult(intent, REQUEST_CODE_SELECT)
                        }
                    }
                }
            }, names)
        } else {
            val intentPreview = Intent(this@ComplaintWorkActivity, ImagePreviewDelActivity::class.java)
            intentPreview.putExtra("extra_image_items", adapter?.getImages() as ArrayList<ImageItem>)
            intentPreview.putExtra("selected_image_position", position)
            intentPreview.putExtra("extra_from_items", true)
            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW)
        }
    }

    /**
     * The dialog is shown only if the activity is not finishing, but it is returned in either
     * case.
     */
    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {
        val dialog = SelectDialog(this@ComplaintWorkActivity, R.style.transparentFrameWindowStyle,
                listener, names)
        if (!this.isFinishing) {
            dialog.show()
        }
        return dialog
    }

    /**
     * Result code 1004 from the select request appends the picked items. Result code 1005 from the
     * preview request replaces the whole selection with the returned list, so deletions made in
     * the preview take effect.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 1004) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images =data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                if (images != null) {
                    this.selImageList?.addAll(images!!)
                    adapter?.setImages(this.selImageList)
                }
            }
        } else if (resultCode == 1005) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = data.getSerializableExtra("extra_image_items") as ArrayList<ImageItem>
                if (images != null) {
                    this.selImageList?.clear()
                    this.selImageList?.addAll(images!!)
                    adapter?.setImages(this.selImageList)
                }
            }
        }
    }

    /**
     * Dismisses a dialog still showing so it does not outlive the activity's window.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog?.let {
            if (it.isShowing){
                it.dismiss()
            }
        }
    }
}
