/*
 * Builds one AddGoodsList entry from a form: a main photo, a goods type and subtype, a quantity, a
 * unit, a remark, extra grid images and a set of installation answers. It then posts the entry
 * over EventBus as a one-element list and finishes. The type list from getGoodsType fills a picker
 * dialog. A subtype chosen there, or the answer getInstallAsk gives after an onEvent item, sets
 * thirteen flags; these decide which question rows are visible and which answers go into ask. On
 * submit, Feed queues files in list, and PostImageUtil uploads them one at a time, with each
 * result added to arr. After the last result, post assembles and broadcasts the entry. The fields
 * me, list, arr and ii are shared across this chain, and the EventBus registration made in init is
 * undone in onDestroy.
 */
package com.jalrilor.jalrilor.mian

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.ui.ImagePreviewDelActivity
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.Bean.AddGoodsList
import com.jalrilor.jalrilor.Bean.Commodity
import com.jalrilor.jalrilor.Bean.GoodsPhoto
import com.jalrilor.jalrilor.Bean.GoodsType
import com.jalrilor.jalrilor.Bean.Images
import com.jalrilor.jalrilor.adapter.ImagePickerAdapter
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.Header
import com.jalrilor.jalrilor.common.header.HeaderPresenter
import com.jalrilor.jalrilor.util.AuthorityUtil
import com.jalrilor.jalrilor.util.BitmapToByte
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.ImageService
import com.jalrilor.jalrilor.util.NetUtil
import com.jalrilor.jalrilor.util.PostImageUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.AddGoodsDialog
import com.jalrilor.jalrilor.widget.ForbidEmojiEditText
import com.jalrilor.jalrilor.widget.GoodsTypeView
import com.jalrilor.jalrilor.widget.LoadinDialog
import com.jalrilor.jalrilor.widget.SelectDialog
import com.tencent.mm.opensdk.utils.Log

import java.io.File
import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Serves as its own ImageService, image-grid item listener and HeaderPresenter photo/album
 * callback target. Uploads, grid taps and permission-gated capture therefore all report back into
 * this activity's fields.
 */
class AddGoodsActivity1 : BaseActivity(), HeaderPresenter.TakePhotoOnClick, HeaderPresenter.TakeAlbumOnClick, ImagePickerAdapter.OnRecyclerViewItemClickListener, ImageService {
    var headerPresenter: HeaderPresenter? = null
    /**
     * Read in init from the "register" preferences, defaulting to an empty string, and sent with
     * both the type-list request and the install-question request.
     */
    private var access_token = ""
    /**
     * Taken from the intent; it selects which type list getTypes loads and is forwarded to
     * PhotoActivity.
     */
    var service_id = 0
    /**
     * Name and id pairs for the chosen type and subtype. They are filled from the stored entry in
     * init, from an onEvent item, or from the picker dialog, and are joined as "name-child" for
     * the label and the entry.
     */
    private var goods_name = ""
    private var child_name = ""
    private var goods_id = 0
    private var child_id = 0
    /**
     * url and thumb hold image paths without the host prefix: onEvent strips it, init adds it back
     * only for display, and post stores them as-is.
     */
    private var url = ""
    private var thumb = ""
    /**
     * Overwritten in init from the "key" extra, which defaults to 0 when absent. A value of 0
     * means an existing entry at position is being edited, so post also sends a Header event for
     * it.
     */
    private var key = 1
    private var goodstype: GoodsType? = null
    private var position = 0
    /**
     * 1 when the main photo is an existing item's image (from onEvent or a stored entry), and 0
     * after the user picks a local file in ImageBitmap. This value steers Feed and post.
     */
    private var me = 0
    /**
     * Unit text shown in addgoods_un and copied into the entry. It comes from the stored entry,
     * getInstallAsk or a dialog child.
     */
    private var units = ""
    /**
     * Thirteen per-subtype flags, is_dismantle1 through is_keel1. When a flag is nonzero,
     * setcheckbox shows its question row and Feed lets its answer into ask. They are set together
     * from the stored entry, getMessage or the dialog's child callback.
     */
    private var is_dismantle1: Int = 0
    private var storey_height1: Int = 0
    private var is_ceiling1: Int = 0
    private var is_ingredients1: Int = 0
    private var is_metals1: Int = 0
    private var is_keyhole1: Int = 0
    private var is_hinge_groove1: Int = 0
    private var install_angle1: Int = 0
    private var is_cabinet_door1: Int = 0
    private var is_basilemma1: Int = 0
    private var paste_type1: Int = 0
    private var is_change_keyhole1: Int = 0
    private var is_keel1: Int = 0
    private var preferences: SharedPreferences? = null
    /**
     * Loading dialog created on submit. It is hidden on upload failure and dismissed in finish and
     * onPause.
     */
    private var dialog: Dialog? = null
    private var auth: AuthorityUtil? = null
    /**
     * Assigned in init, so it must be set before any click handler installed by setListener runs.
     * Each handler proceeds only when isFastDoubleClick returns true.
     */
    lateinit var clickutil: ClickUtils
    private var i = 0
    /**
     * The entry being edited when key is 0; it stays null otherwise.
     */
    private var addgoodList: AddGoodsList? = null
    /**
     * Index into list of the file currently uploading. postImage resets it to 0 and each success
     * advances it.
     */
    private var ii = 0
    /**
     * Upload results, in the same order as list. Feed clears it before each submit, and post reads
     * it to build the image fields.
     */
    private val arr = ArrayList<Images.Body>()
    /**
     * Advances the sequential upload chain. Example with three files: list[0] is sent, its success
     * adds one body and ii becomes 1, so list[1] is sent; after the third success arr.size equals
     * 3 equals list.size, so post runs instead of another upload.
     */
    override fun getImageListSucc(url: Images.Body) {
        arr.add(url)
        ii++
        if (arr.size == list.size) {
            post(arr)
        } else {
            util.image(list[ii], this)
        }
    }

    /**
     * Stops the chain without retrying. Results already in arr stay until the next Feed clears
     * them.
     */
    override fun getImageListFail(str: String) {
        dialog?.hide()
        showToast("图片提交失败，请稍后再试~")
    }

    /**
     * Fixed strings returned through the ImageService interface; util is built with this activity
     * as its service.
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

    override fun ShowToast(str: String) {
        showToast(str)
    }

    override fun getLayout(): Int {
        return R.layout.addgoods_activity
    }

    private var attr_name = ""
    private var type = ""
    /**
     * Reads the intent and restores state for an edit. It must run before setListener handlers
     * because it assigns clickutil and builds the image grid through initWidget.
     */
    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // Registers for the onEvent subscription; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        attr_name = intent.getStringExtra("attr_name")
        type = intent.getStringExtra("type")
        service_id = intent.getIntExtra("service_id", 0)
        key = intent.getIntExtra("key", 0)
        showActionBar("添加$type", "")
        access_token = preferences?.getString("access_token", "")!!
        headerPresenter = HeaderPresenter(this)
        headerPresenter!!.setTakePhotoOnClick(this)
        headerPresenter!!.setTakeAlbumOnClick(this)
        // When attr_name equals "配送", the whole requirements block is hidden, even if a subtype's
        // flags are nonzero.
        if (attr_name == "配送") {
            findViewById<LinearLayout>(R.id.addgoods_require).visibility = View.GONE
        }
        // Loads the type list up front so the type picker can open without a second request.
        getTypes(service_id)
        // Editing path. The caller must supply a "list" extra of AddGoodsList and a "position"
        // inside it, because a missing key also lands here.
        if (key == 0) {
            val data = intent.getSerializableExtra("list") as ArrayList<AddGoodsList>
            position = intent.getIntExtra("position", 0)
            addgoodList = data[position]
            val goodsname = addgoodList!!.getGoods_name()
            findViewById<TextView>(R.id.add_goodstype).setText(goodsname)
            findViewById<EditText>(R.id.add_goodsnum).setText(addgoodList!!.getGoods_num())
            findViewById<ForbidEmojiEditText>(R.id.addgoods_remark).setText(addgoodList!!.getRemark())
            me = addgoodList!!.getMe()
            val img = addgoodList!!.getGoodimg_path()
            // A stored entry with me equal to 1 keeps url and thumb in imgfile joined by the
            // separator that post writes. Splitting recovers both, and the thumb is loaded with
            // the host prefix added back.
            if (me == 1) {
                url = img.split("_________")[0]
                thumb = img.split("_________")[1]
                Glide.with(this).load("http://images.example" + thumb).into(findViewById<ImageView>(R.id.addgoods_photo))
            }
            Log.e("再回添加照片地址：", img)
            // The label format is "name-child", as written in post and in the dialog callback, so
            // "A-B" gives goods_name "A" and child_name "B". A name that itself contains "-" would
            // split differently.
            goods_name = goodsname.split("-")[0]
            child_name = goodsname.split("-")[1]
            goods_id = addgoodList!!.getGoods_class()
            child_id = addgoodList!!.getGoods_class_child()
            val ask = addgoodList!!.getAsk()
            Log.e("ask", ask)
            // ask is stored as answers joined by "/", as Feed builds it. Each piece is added to
            // askList and its matching radio is checked.
            if (ask != "") {
                val askli = ask.split("/")
                for (i in askli.indices) {
                    askList.add(askli[i])
                }
                for (i in askList.indices) {
                    // Each stored answer text checks the radio that produces it in Feed. Text with
                    // no matching branch is ignored, and both spellings of the hardware "not
                    // needed" answer check the same radio.
                    when (askList[i]) {
                        "需要刷基膜" -> findViewById<RadioButton>(R.id.addgoods_membrane_box1).isChecked = true
                        "需要改锁孔" -> findViewById<RadioButton>(R.id.addgoods_change_box1).isChecked = true
                        "需要铺龙骨" -> findViewById<RadioButton>(R.id.addgoods_keel_box1).isChecked = true
                        "不需自带安装辅料" -> findViewById<RadioButton>(R.id.addgoods_ingredients_box2).isChecked = true
                        "不需要刷基膜" -> findViewById<RadioButton>(R.id.addgoods_membrane_box2).isChecked = true
                        "不需要改锁孔" -> findViewById<RadioButton>(R.id.addgoods_change_box2).isChecked = true
                        "不需要铺龙骨" -> findViewById<RadioButton>(R.id.addgoods_keel_box2).isChecked = true
                        "墙铺" -> findViewById<RadioButton>(R.id.addgoods_stick_box1).isChecked = true
                        "顶铺" -> findViewById<RadioButton>(R.id.addgoods_stick_box2).isChecked = true
                        "已吊顶" -> findViewById<RadioButton>(R.id.addgoods_ceiling_box1).isChecked = true
                        "开锁孔" -> findViewById<RadioButton>(R.id.addgoods_hole_box1).isChecked = true
                        "未吊顶" -> findViewById<RadioButton>(R.id.addgoods_ceiling_box2).isChecked = true
                        "自带安装辅料" -> findViewById<RadioButton>(R.id.addgoods_ingredients_box1).isChecked = true
                        "不开锁孔" -> findViewById<RadioButton>(R.id.addgoods_hole_box2).isChecked = true
                        "三米以上" -> findViewById<RadioButton>(R.id.addgoods_floor_box2).isChecked = true
                        "三米以内" -> findViewById<RadioButton>(R.id.addgoods_floor_box1).isChecked = true
                        "不需拆旧" -> findViewById<RadioButton>(R.id.addgoods_old_box2).isChecked = true
                        "开合叶槽" -> findViewById<RadioButton>(R.id.addgoods_groove_box1).isChecked = true
                        "不需要安装五金", "不需安装五金" -> findViewById<RadioButton>(R.id.addgoods_hardware_box2).isChecked = true
                        "不需要安装柜门" -> findViewById<RadioButton>(R.id.addgoods_cabinet_box2).isChecked = true
                        "需要拆旧" -> findViewById<RadioButton>(R.id.addgoods_old_box1).isChecked = true
                        "需要安装五金" -> findViewById<RadioButton>(R.id.addgoods_hardware_box1).isChecked = true
                        "需要安装柜门" -> findViewById<RadioButton>(R.id.addgoods_cabinet_box1).isChecked = true
                        "门套45度安装" -> findViewById<RadioButton>(R.id.addgoods_angle_box1).isChecked = true
                        "门套90度安装" -> findViewById<RadioButton>(R.id.addgoods_angle_box2).isChecked = true
                        "不开合叶槽" -> findViewById<RadioButton>(R.id.addgoods_groove_box2).isChecked = true
                    }
                }
            }
            // The unit and all thirteen flags come back from the entry before setcheckbox, so the
            // visible rows match the subtype that was saved.
            units = addgoodList!!.getUnit()
            findViewById<TextView>(R.id.addgoods_un).text = units
            is_dismantle1 = addgoodList!!.is_dismantle()
            storey_height1 = addgoodList!!.getStorey_height()
            is_ceiling1 = addgoodList!!.is_ceiling()
            is_ingredients1 = addgoodList!!.is_ingredients()
            is_metals1 = addgoodList!!.is_metals()
            is_keyhole1 = addgoodList!!.is_keyhole()
            is_hinge_groove1 = addgoodList!!.is_hinge_groove()
            install_angle1 = addgoodList!!.getInstall_angle()
            is_cabinet_door1 = addgoodList!!.is_cabinet_door()
            is_basilemma1 = addgoodList!!.is_basilemma()
            paste_type1 = addgoodList!!.getPaste_type()
            is_change_keyhole1 = addgoodList!!.is_change_keyhole()
            is_keel1 = addgoodList!!.is_keel()
            setcheckbox()
        }
        clickutil = ClickUtils()
        initWidget()
    }

    /**
     * Positions and request codes. The image grid reports IMAGE_ITEM_ADD for its add tile, and the
     * two request codes separate picker results from preview results in onActivityResult.
     */
    val IMAGE_ITEM_ADD = -1
    val REQUEST_CODE_SELECT = 100
    val REQUEST_CODE_PREVIEW = 101
    /**
     * Created on first use; it uploads one file per image() call and reports back through
     * getImageListSucc or getImageListFail.
     */
    private val util by lazy {
        PostImageUtil(this)
    }
    private val maxImgCount = 4               //允许选择图片最大数
    private var adapter: ImagePickerAdapter? = null
    /**
     * Grid images picked through ImagePicker. The adapter gets this same list, so addAll followed
     * by setImages refreshes the grid.
     */
    private var selImageList: ArrayList<ImageItem>? = null
    private var images: ArrayList<ImageItem>? = null
    /**
     * Files queued for upload. When me is 0, index 0 is the main photo set by ImageBitmap, and any
     * grid files follow it.
     */
    private val list: ArrayList<File> = ArrayList()
    /**
     * Answers chosen for the current subtype. init fills it from a stored ask, and Feed rebuilds
     * it from the radios.
     */
    private var askList = ArrayList<String>()
    var ask: String = ""//问题列表ArrayList to String
    /**
     * Sets up a four-column grid showing at most maxImgCount images.
     */
    private fun initWidget() {
        selImageList = ArrayList<ImageItem>()
        adapter = ImagePickerAdapter(this, selImageList!!, maxImgCount)
        adapter?.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.recyclerView1).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.recyclerView1).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView1).adapter = adapter
    }

    /**
     * A tap on the add tile offers camera or album; a tap on any other tile previews the current
     * images, where deletions come back via REQUEST_CODE_PREVIEW.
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
                            // The picker may only fill the remaining slots. With one image already
                            // chosen, the limit is 4 - 1 = 3.
                            ImagePicker.getInstance().selectLimit = maxImgCount - selImageList!!.size
                            val intent1 = Intent(this@AddGoodsActivity1, ImageGridActivity::class.java)
                            intent1.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true) // 是否是直接打开相机
                            startActivityForResult(intent1, REQUEST_CODE_SELECT)
                        }
                        1 -> {
                            ImagePicker.getInstance().selectLimit = maxImgCount - selImageList!!.size
                            val intent = Intent(this@AddGoodsActivity1, ImageGridActivity::class.java)
                            startActivityForResult(intent, REQUEST_CODE_SELECT)
                        }
                    }
                }
            }, names)
        } else {
            val intentPreview = Intent(this, ImagePreviewDelActivity::class.java)
            // The adapter's own image list is passed, so the preview starts from exactly what the
            // grid shows.
            intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, adapter?.images as java.util.ArrayList<ImageItem>)
            intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position)
            intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true)
            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW)
        }
    }

    /**
     * Each row is shown when its flag is nonzero and hidden otherwise, so switching types updates
     * the rows on screen.
     */
    private fun setcheckbox() {
        findViewById<LinearLayout>(R.id.is_dismantle_lin).visibility = if (is_dismantle1 != 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.storey_height_lin).visibility = if (storey_height1 != 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.is_ceiling_lin).visibility = if (is_ceiling1 != 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.is_ingredients_lin).visibility = if (is_ingredients1 != 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.is_metals_lin).visibility = if (is_metals1 != 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.is_keyhole_lin).visibility = if (is_keyhole1 != 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.is_hinge_groove_lin).visibility = if (is_hinge_groove1 != 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.install_angle_lin).visibility = if (install_angle1 != 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.is_cabinet_door_lin).visibility = if (is_cabinet_door1 != 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.is_basilemma_lin).visibility = if (is_basilemma1 != 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.paste_type_lin).visibility = if (paste_type1 != 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.is_change_keyhole_lin).visibility = if (is_change_keyhole1 != 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.is_keel_lin).visibility = if (is_keel1 != 0) View.VISIBLE else View.GONE
    }

    /**
     * Skips show() while the activity is finishing, but returns the dialog in either case.
     */
    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {
        val dialog = SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names)
        if (!isFinishing) {
            dialog.show()
        }
        return dialog
    }

    /**
     * Value logged and stored in the entry: a local file path when me is 0 (set in postImage), or
     * url and thumb joined when me is 1 (set in post).
     */
    private var imgfile = ""

    /**
     * Receives an existing item on the main thread and uses its image as the main photo, so me
     * becomes 1 and any picked file stops counting as the main photo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(IOException::class)
    fun onEvent(image: Commodity.Body.GoodsList) {
        me = 1
        // Strips the host prefix so url and thumb are stored relative, matching how init rebuilds
        // the display address.
        url = image.goods_img.replace("http://images.example", "")
        thumb = image.goods_img_thumb.replace("http://images.example", "")
        Glide.with(this).load(image.goods_img_thumb).placeholder(R.mipmap.addgoods_photo).into(findViewById<ImageView>(R.id.addgoods_photo))
        goods_name = image.goods_name
        child_name = image.goods_child_name!!
        goods_id = image.goods_class_id
        child_id = image.goods_class_child_id
        findViewById<TextView>(R.id.add_goodstype).text = "$goods_name-$child_name"
        // The item carries no flags, so they are fetched for its type and subtype before the rows
        // can be shown.
        getMessage(image.goods_class_id, image.goods_class_child_id)
    }

    /**
     * Fetches the unit and the thirteen flags for a type and subtype. On rspCode 0 it applies them
     * and refreshes the rows; otherwise it shows the server message and leaves the previous values
     * in place.
     */
    private fun getMessage(goods_class_id: Int, goods_class_child_id: Int) {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/getInstallAsk"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("goods_class_id", goods_class_id.toString())
                .putKeyCode("goods_child_class_id", goods_class_child_id.toString())
                .AskHead("c_api/User/getInstallAsk", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, GoodsPhoto::class.java)
                        if (bean.header.rspCode == 0) {
                            units = bean.body.unit!!
                            findViewById<TextView>(R.id.addgoods_un).text = units
                            is_dismantle1 = bean.body.is_dismantle
                            storey_height1 = bean.body.storey_height
                            is_ceiling1 = bean.body.is_ceiling
                            is_ingredients1 = bean.body.is_ingredients
                            is_metals1 = bean.body.is_metals
                            is_keyhole1 = bean.body.is_keyhole
                            is_hinge_groove1 = bean.body.is_hinge_groove
                            install_angle1 = bean.body.install_angle
                            is_cabinet_door1 = bean.body.is_cabinet_door
                            is_basilemma1 = bean.body.is_basilemma
                            paste_type1 = bean.body.paste_type
                            is_change_keyhole1 = bean.body.is_change_keyhole
                            is_keel1 = bean.body.is_keel
                            setcheckbox()
                        } else {
                            showToast(bean.header.rspMsg)
                        }
                    }
                })
    }

    /**
     * Wires the photo header, the extra-images toggle, the type picker and the submit button. Each
     * click path is gated by clickutil.
     */
    override fun setListener() {
        // The header opens a three-way dialog: browse items through PhotoActivity, take or pick a
        // photo through HeaderPresenter, or cancel.
        findViewById<RelativeLayout>(R.id.addgoods_header_rl).setOnClickListener {
            if (clickutil.isFastDoubleClick) {
                val dialog = AddGoodsDialog(this)
                dialog.show()
                dialog.setClicklistener(object : AddGoodsDialog.ClickListenerInterface {
                    override fun doBussin() {
                        dialog.dismiss()
                        startActivity<PhotoActivity>("service_id" to service_id)
                    }

                    override fun doPhoto() {
                        dialog.dismiss()
                        headerPresenter?.showHeadDialog()
                    }

                    override fun doCancel() {
                        dialog.dismiss()
                    }

                })
            }
        }
        // Showing or hiding the image grid only changes visibility; selImageList keeps its images
        // either way.
        findViewById<CheckBox>(R.id.addgood_box).setOnCheckedChangeListener { p0, p1 ->
            if (findViewById<CheckBox>(R.id.addgood_box).isChecked) {
                findViewById<RelativeLayout>(R.id.addgoods_image_rl).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.addgoods_image_rl).visibility = View.GONE
            }
        }
        // Opens the type picker when a type list is loaded. With no list and no network it only
        // shows a toast; with a network connection it requests the list and opens the dialog only
        // if goodstype is set when let runs.
        findViewById<TextView>(R.id.add_goodstype).setOnClickListener {
            if (clickutil.isFastDoubleClick) {
                if (goodstype == null) {
                    if (!NetUtil.isNetworkAvailable(this@AddGoodsActivity1)) {
                        toast("网络错误,请检查网络设置~")
                        return@setOnClickListener
                    } else {
                        getTypes(service_id)
                        goodstype?.let { myDialog(it.body.type_list) }
                        setcheckbox()
                        return@setOnClickListener
                    }
                }
                // myDialog refetches instead of opening when the loaded list is empty.
                myDialog(goodstype!!.body.type_list)
                setcheckbox()
            }
        }
        findViewById<Button>(R.id.addgoods_button).setOnClickListener {
            if (clickutil.isFastDoubleClick) {
                Feed()
            }
        }
    }

    /**
     * Validates the form, turns the radio choices into ask, then picks an upload path from me and
     * the grid contents. Every path ends in post, either directly or after the last upload.
     */
    private fun Feed() {
        // Checks run in order: a photo (an existing item or a picked file), then a type, then a
        // quantity that parses as a number above 0. Input that doesn't parse as a number is
        // treated as a missing quantity.
        if (me != 1 && list.size == 0) showToast("请选择商品图片~")
        else if (findViewById<TextView>(R.id.add_goodstype).text.toString() == "") showToast("请选择商品类别~")
        else if ((findViewById<EditText>(R.id.add_goodsnum).text.toString() != "")) {
            // Example: "abc" parses to null, becomes 0.0 and is rejected; "0.5" passes; "0" is
            // rejected.
            if (((findViewById<EditText>(R.id.add_goodsnum).text.toString().toDoubleOrNull() ?: 0.0) > 0)) {
                // Each pair assigns its field only when one of its radios is checked. If neither
                // is checked, the field keeps the value it had, which starts as an empty string.
                if (findViewById<RadioButton>(R.id.addgoods_stick_box1).isChecked) stick = "墙铺"
                if (findViewById<RadioButton>(R.id.addgoods_stick_box2).isChecked) stick = "顶铺"
                if (findViewById<RadioButton>(R.id.addgoods_membrane_box1).isChecked) membrane = "需要刷基膜"
                if (findViewById<RadioButton>(R.id.addgoods_membrane_box2).isChecked) membrane = "不需要刷基膜"
                if (findViewById<RadioButton>(R.id.addgoods_ceiling_box1).isChecked) ceiling = "已吊顶"
                if (findViewById<RadioButton>(R.id.addgoods_ceiling_box2).isChecked) ceiling = "未吊顶"
                if (findViewById<RadioButton>(R.id.addgoods_floor_box1).isChecked) floor = "三米以内"
                if (findViewById<RadioButton>(R.id.addgoods_floor_box2).isChecked) floor = "三米以上"
                if (findViewById<RadioButton>(R.id.addgoods_ingredients_box1).isChecked) ingredients = "自带安装辅料"
                if (findViewById<RadioButton>(R.id.addgoods_ingredients_box2).isChecked) ingredients = "不需自带安装辅料"
                if (findViewById<RadioButton>(R.id.addgoods_hardware_box1).isChecked) hardware = "需要安装五金"
                if (findViewById<RadioButton>(R.id.addgoods_hardware_box2).isChecked) hardware = "不需安装五金"
                if (findViewById<RadioButton>(R.id.addgoods_old_box1).isChecked) old = "需要拆旧"
                if (findViewById<RadioButton>(R.id.addgoods_old_box2).isChecked) old = "不需拆旧"
                if (findViewById<RadioButton>(R.id.addgoods_hole_box1).isChecked) hole = "开锁孔"
                if (findViewById<RadioButton>(R.id.addgoods_hole_box2).isChecked) hole = "不开锁孔"
                if (findViewById<RadioButton>(R.id.addgoods_groove_box1).isChecked) groove = "开合叶槽"
                if (findViewById<RadioButton>(R.id.addgoods_groove_box2).isChecked) groove = "不开合叶槽"
                if (findViewById<RadioButton>(R.id.addgoods_angle_box1).isChecked) angle = "门套45度安装"
                if (findViewById<RadioButton>(R.id.addgoods_angle_box2).isChecked) angle = "门套90度安装"
                if (findViewById<RadioButton>(R.id.addgoods_cabinet_box1).isChecked) cabinet = "需要安装柜门"
                if (findViewById<RadioButton>(R.id.addgoods_cabinet_box2).isChecked) cabinet = "不需要安装柜门"
                if (findViewById<RadioButton>(R.id.addgoods_change_box1).isChecked) change = "需要改锁孔"
                if (findViewById<RadioButton>(R.id.addgoods_change_box2).isChecked) change = "不需要改锁孔"
                if (findViewById<RadioButton>(R.id.addgoods_keel_box1).isChecked) keel = "需要铺龙骨"
                if (findViewById<RadioButton>(R.id.addgoods_keel_box2).isChecked) keel = "不需要铺龙骨"
                // Clears answers left from init or from an earlier submit, so ask reflects only
                // the current radios.
                askList.clear()
                // An answer is kept only when its subtype flag is nonzero, so choices in hidden
                // rows are dropped.
                if (stick != "" && paste_type1 != 0) askList.add(stick)
                if (membrane != "" && is_basilemma1 != 0) askList.add(membrane)
                if (ceiling != "" && is_ceiling1 != 0) askList.add(ceiling)
                if (floor != "" && storey_height1 != 0) askList.add(floor)
                if (ingredients != "" && is_ingredients1 != 0) askList.add(ingredients)
                if (hardware != "" && is_metals1 != 0) askList.add(hardware)
                if (old != "" && is_dismantle1 != 0) askList.add(old)
                if (hole != "" && is_keyhole1 != 0) askList.add(hole)
                if (groove != "" && is_hinge_groove1 != 0) askList.add(groove)
                if (angle != "" && install_angle1 != 0) askList.add(angle)
                if (cabinet != "" && is_cabinet_door1 != 0) askList.add(cabinet)
                if (change != "" && is_change_keyhole1 != 0) askList.add(change)
                if (keel != "" && is_keel1 != 0) askList.add(keel)
                // Example: stick "墙铺" and floor "三米以内" give "墙铺/三米以内". ask is rebuilt on
                // each submit.
                ask = ""
                if (askList.isNotEmpty()) {
                    for (i in askList.indices) {
                        ask += if (i == askList.size - 1) {
                            askList[i]
                        } else {
                            askList[i] + "/"
                        }
                    }
                }
                // Clears results from an earlier attempt so the counts in getImageListSucc start
                // over.
                arr.clear()
                // Local main photo path. Trimming list back to one file removes grid files
                // appended by an earlier attempt and keeps the photo at index 0.
                if (me == 0) {
                    while (list.size > 1) list.removeAt(list.size - 1)
                    if (selImageList?.size == 0) {
                        dialog = LoadinDialog.show(this@AddGoodsActivity1, "提交中")
                        postImage(list)
                    } else {
                        dialog = LoadinDialog.show(this@AddGoodsActivity1, "提交中")
                        // Grid images are queued after the main photo, so post can tell them apart
                        // by index.
                        for (i in selImageList!!.indices) {
                            list.add(File(selImageList!![i].path))
                        }
                        postImage(list)
                    }
                } else {
                    // With an existing item photo, list is rebuilt from the grid images only; if
                    // there are none, nothing is uploaded and the emptied arr is
                    // submitted.
                    list.clear()
                    dialog = LoadinDialog.show(this@AddGoodsActivity1, "提交中")
                    if (selImageList != null && selImageList!!.size > 0) {
                        for (i in selImageList!!.indices) {
                            list.add(File(selImageList!![i].path))
                        }
                        postImage(list)
                    } else {
                        post(arr)
                    }
                }
            } else showToast("请输入商品数量~")
        } else showToast("请输入商品数量~")
    }

    /**
     * Starts the upload chain at the first file and records its path as imgfile. With nothing
     * queued, it submits arr directly.
     */
    private fun postImage(list: ArrayList<File>) {
        if (list.isNotEmpty()) {
            ii = 0
            util.image(list[ii], this)
            imgfile = list[ii].toString()
        } else {
            post(arr)
        }
    }

    /**
     * Turns the upload results into the entry and broadcasts it. When me is 0, arr must hold at
     * least one body; Feed's first check makes sure list, and so arr, is not empty on that path.
     */
    private fun post(arr: ArrayList<Images.Body>) {
        // The first result becomes the main photo, and the rest are joined with commas. Example
        // with results a, b, c: url is a, and introduce_img gains "b,c".
        if (me == 0) {
            url = arr[0].url
            thumb = arr[0].thumb
            for (i in 1 until arr.size) {
                introduce_img += (if (i == arr.size - 1) {
                    arr[i].url
                } else {
                    arr[i].url + ","
                })
                introduce_thumb += (if (i == arr.size - 1) {
                    arr[i].thumb
                } else {
                    arr[i].thumb + ","
                })
            }
        } else {
            // The main photo already exists, so every result is an extra image. Example with
            // results a, b: introduce_img gains "a,b".
            for (i in arr.indices) {
                introduce_img += (if (i == arr.size - 1) {
                    arr[i].url
                } else {
                    arr[i].url + ","
                })
                introduce_thumb += (if (i == arr.size - 1) {
                    arr[i].thumb
                } else {
                    arr[i].thumb + ","
                })
            }
        }
        // 原图与缩略图地址用分隔符拼接，再次编辑时按此拆分
        if (me == 1) imgfile = "${url}_________$thumb"
        // The entry is sent as a one-element list.
        val goods = ArrayList<AddGoodsList>()
        val goodsnum = findViewById<EditText>(R.id.add_goodsnum).text.toString()
        val remark = findViewById<ForbidEmojiEditText>(R.id.addgoods_remark).text.toString()
        Log.e("提交照片地址", imgfile)
        goods.add(
                AddGoodsList(
                        goods_name + "-" + child_name, units, url, thumb, goods_id, child_id, goodsnum,
                        introduce_img, introduce_thumb, remark, ask, is_dismantle1, storey_height1, is_ceiling1, is_ingredients1,
                        is_metals1, is_keyhole1, is_hinge_groove1, install_angle1, is_cabinet_door1, is_basilemma1, paste_type1,
                        is_change_keyhole1, is_keel1, imgfile, me
                )
        )
        EventBus.getDefault().post(goods)
        // Only in edit mode is a Header event also posted, carrying the edited position.
        if (key == 0) {
            EventBus.getDefault().post(Header(position, "me"))
        }
        finish()
    }

    /**
     * Requests the type list for a service. On rspCode 0 it caches the result in goodstype;
     * otherwise it shows the server message and leaves goodstype unchanged.
     */
    private fun getTypes(service_id: Int) {
        HttpUtil
            .putHead("sec", HttpUtil.setMD5("c_api/User/getGoodsType"))
            .putKeyCode("access_token", access_token)
            .putKeyCode("service_id", service_id.toString())
            .AskHead("c_api/User/getGoodsType", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    showToast("网络错误,请检查网络设置~")
                }

                override fun Success(content: String?) {
                    val bean = Gson().fromJson(content, GoodsType::class.java)
                    if (bean.header.rspCode == 0) {
                        goodstype = bean
                    } else {
                        showToast(bean.header.rspMsg)
                    }
                }
            })
    }

    /**
     * Last chosen answer text per question, written only in Feed and kept between submits.
     */
    private var stick = ""
    private var membrane = ""
    private var ceiling = ""
    private var floor = ""
    private var ingredients = ""
    private var hardware = ""
    private var old = ""
    private var hole = ""
    private var groove = ""
    private var angle = ""
    private var cabinet = ""
    private var change = ""
    private var keel = ""
    /**
     * post appends to these with +=.
     */
    var introduce_img: String = "" //图片地址
    var introduce_thumb: String = "" //图片缩略图地址

    /**
     * Shows the type and subtype picker as a full-width sheet at the bottom of the screen.
     * Choosing a subtype copies its unit and flags and updates the labels.
     */
    private fun myDialog(type_list: MutableList<GoodsType.Body.typeList>) {
        // An empty list triggers a fresh request and does not open a dialog.
        if (type_list.isEmpty()) {
            getTypes(service_id)
        } else {
            val view = LayoutInflater.from(this).inflate(R.layout.gondsdialog1, null)
            val dialog =
                    Dialog(this, R.style.transparentFrameWindowStyle)
            dialog.setContentView(
                    view,
                    ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            )
            val window = dialog.window
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            window!!.setWindowAnimations(R.style.anim_style)
            val lp = window.attributes
            lp.x = 0
            // Setting y to the display height places the dialog at the bottom.
            lp.y = windowManager.defaultDisplay.height
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog.onWindowAttributesChanged(lp)
            dialog.setCanceledOnTouchOutside(true)
            // Clears every type and child selection flag so the picker opens with nothing marked.
            for (i in type_list.indices) {
                type_list[i].statuses = false
                for (j in type_list[i].child_list.indices) {
                    type_list[i].child_list[j].statuses = false
                }
            }
            dialog.findViewById<GoodsTypeView>(R.id.goods_type).setAdapter(type_list)
            // The first type is the default, so picking a child without first tapping a type still
            // pairs it with a type name and id.
            goods_name = type_list[0].goods_name
            goods_id = type_list[0].goods_id
            dialog.show()
            dialog.findViewById<GoodsTypeView>(R.id.goods_type).setOnclick(object : GoodsTypeView.onclik {
                override fun type(str: String, id: Int) {
                    goods_name = str
                    goods_id = id
                }

                override fun child(
                        goods_child_id: Int,
                        goods_child_name: String,
                        unit: String?,
                        is_dismantle: Int,
                        storey_height: Int,
                        is_ceiling: Int,
                        is_ingredients: Int,
                        is_metals: Int,
                        is_keyhole: Int,
                        is_hinge_groove: Int,
                        install_angle: Int,
                        is_cabinet_door: Int,
                        is_basilemma: Int,
                        paste_type: Int,
                        is_change_keyhole: Int,
                        is_keel: Int
                ) {
                    child_name = goods_child_name
                    child_id = goods_child_id
                    // The unit is required here; a null unit throws before any field changes.
                    units = unit!!
                    is_dismantle1 = is_dismantle
                    storey_height1 = storey_height
                    is_ceiling1 = is_ceiling
                    is_ingredients1 = is_ingredients
                    is_metals1 = is_metals
                    is_keyhole1 = is_keyhole
                    is_hinge_groove1 = is_hinge_groove
                    install_angle1 = install_angle
                    is_cabinet_door1 = is_cabinet_door
                    is_basilemma1 = is_basilemma
                    paste_type1 = paste_type
                    is_change_keyhole1 = is_change_keyhole
                    is_keel1 = is_keel
                    // Rows are refreshed before the labels, using the flags just copied.
                    setcheckbox()
                    findViewById<TextView>(R.id.add_goodstype).text =
                            "$goods_name-$child_name"
                    findViewById<TextView>(R.id.addgoods_un).text = units
                    dialog.dismiss()
                }
            })
        }
    }

    /**
     * Album and camera requests use codes 2 and 1, which checkPersimm and
     * onRequestPermissionsResult both interpret.
     */
    override fun takeAlbum() {//相册授权
        checkPersimm(2, permissions)
    }

    override fun takePhoto() {//相机授权
        checkPersimm(1, permissions)
    }

    /**
     * Both actions request camera and storage access together.
     */
    private var permissions =
            arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

    /**
     * Asks AuthorityUtil for the permissions under request code num. On success, code 1 opens the
     * camera and any other code opens the album, then the chooser is hidden. On refusal nothing
     * happens.
     */
    private fun checkPersimm(num: Int, permission: Array<String>) {
        if (auth == null) auth = AuthorityUtil(this)
        auth!!.ApplyFor(
                permission,
                num,
                object : AuthorityUtil.OnCheckPermission {
                    override fun Success() {
                        if (num == 1) {
                            headerPresenter!!.takePhoto(num)
                        } else {
                            headerPresenter!!.selectFromAlbum()
                        }
                        headerPresenter!!.hideDialog()
                    }

                    override fun Error() {}
                }
        )
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Counts granted entries, and acts only when every requested permission was granted. With
        // empty arrays, both the count and the size are 0, so the branch still runs.
        var s = 0
        for (i in permissions.indices) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) s++
        }
        if (s == permissions.size) {
            when (requestCode) {
                1 -> //相机
                    if (s == permissions.size) {
                        showToast("相机权限授予成功")
                        headerPresenter!!.hideDialog()
                        headerPresenter!!.takePhoto(1)
                    } else {
                        headerPresenter!!.hideDialog()
                        showToast("很抱歉，相机权限被禁止，请在【设置】中权限管理中授予权限")
                    }
                2 -> //相册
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

    override
    /**
     * First updates the image grid from ImagePicker results, then handles main-photo results from
     * HeaderPresenter's request codes.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picker results are added to the grid. Preview results replace it, which keeps any
        // deletions made in the preview.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as java.util.ArrayList<ImageItem>
                if (images != null) {
                    selImageList?.addAll(images!!)
                    adapter?.setImages(selImageList)
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as java.util.ArrayList<ImageItem>
                if (images != null) {
                    selImageList?.clear()
                    selImageList?.addAll(images!!)
                    adapter?.setImages(selImageList)
                }
            }
        }
        // A resultCode of 0 (Activity.RESULT_CANCELED) ends handling here, so a cancelled capture
        // leaves the main photo unchanged.
        if (resultCode == 0) {
            return
        }
        // Codes 2 and 4 take the image URI from the returned intent, while code 3 reads the fixed
        // iMon.jpg file in external storage.
        when (requestCode) {
            2 -> {
                if (data != null) {
                    val uri = data.data
                    ImageBitmap(uri!!)
                }
            }
            3 -> {
                val file = File(Environment.getExternalStorageDirectory().toString() + "/iMon.jpg")
                val uri = Uri.fromFile(file)
                ImageBitmap(uri)
            }
            4 -> {
                if (data != null) {
                    val uri = data.data
                    ImageBitmap(uri)
                }

            }
        }
    }

    /**
     * Makes a picked or captured image the local main photo: me becomes 0 and list holds only this
     * file, so grid files are added after it at submit time.
     */
    private fun ImageBitmap(data: Uri) {
        val urifile = BitmapToByte.uri2File(data, this@AddGoodsActivity1)
        me = 0
        list.clear()
        list.add(urifile)
        val bitmap = MediaStore.Images.Media.getBitmap(this@AddGoodsActivity1.contentResolver, data)
        findViewById<ImageView>(R.id.addgoods_photo).setImageBitmap(bitmap)
        Log.e("添加照片地址", urifile.toString())
    }

    /**
     * Pairs with the register call in init.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Dismisses any loading dialog still showing when the activity closes, including after post.
     */
    override fun finish() {
        super.finish()
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    /**
     * Also dismisses the loading dialog when the activity goes to the background.
     */
    override fun onPause() {
        super.onPause()
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }
}
