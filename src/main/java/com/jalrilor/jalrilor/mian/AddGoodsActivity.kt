/*
 * Builds one goods entry (category, unit, quantity, remark, main photo, up to four extra photos
 * and two-choice attribute answers). It returns the entry to the caller as a one-item AddGoodsList
 * list over EventBus, then finishes. When key is 0, init prefills from the entry at position in
 * the passed list. Choosing a category in myDialog or through onEvent sets the attribute flags,
 * and initadapter turns each flag equal to 1 into a row whose choice lands in strarrat. Feed
 * validates and fills list; postImage and getImageListSucc upload the files one at a time into
 * arr, and post assembles and sends the entry.
 */
package com.jalrilor.jalrilor.mian

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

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
import com.jalrilor.jalrilor.Bean.GoodsTypeBean
import com.jalrilor.jalrilor.Bean.Images
import com.jalrilor.jalrilor.adapter.ImagePickerAdapter
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.BaseRecyclerAdapter
import com.jalrilor.jalrilor.base.Header
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.common.header.HeaderPresenter
import com.jalrilor.jalrilor.util.AuthorityUtil
import com.jalrilor.jalrilor.util.BitmapToByte
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.ImageService
import com.jalrilor.jalrilor.util.PostImageUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.AddGoodsDialog
import com.jalrilor.jalrilor.widget.GoodsTypeView
import com.jalrilor.jalrilor.widget.LoadinDialog
import com.jalrilor.jalrilor.widget.SelectDialog
import com.tencent.mm.opensdk.utils.Log

import kotlinx.android.synthetic.main.addgoods_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import java.io.File
import java.io.IOException

/**
 * Implements ImageService and passes itself to util.image, so getImageListSucc is where each
 * finished upload decides whether to start the next file or to post the entry.
 */
open class AddGoodsActivity : BaseActivity(), HeaderPresenter.TakePhotoOnClick, HeaderPresenter.TakeAlbumOnClick, ImagePickerAdapter.OnRecyclerViewItemClickListener, ImageService {
    /**
     * Runs once per finished upload. Results are appended in upload order, so arr[i] belongs to
     * list[i]. With three files: after the first success arr has 1 item and ii is 1, so list[1]
     * uploads; after the third, arr.size 3 equals list.size 3 and post runs.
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
     * Ends the upload chain because no further util.image call is made; a new submit restarts it
     * from postImage, which clears arr.
     */
    override fun getImageListFail(str: String) {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.hide()
        }
        showToast("图片提交失败，请重新拍照上传~")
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

    /**
     * The loading dialog is hidden first so the message is not shown under a spinner that stays
     * open.
     */
    override fun ShowToast(str: String) {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.hide()
        }
        showToast(str)
    }

    /**
     * Created on the first upload and bound to this activity.
     */
    private val util: PostImageUtil by lazy { PostImageUtil(this@AddGoodsActivity) }
    /**
     * Parent and child category ids, set from the edited entry, from onEvent or from the category
     * dialog, and sent in post.
     */
    private var child_id: Int = 0
    private var goods_id: Int = 0
    /**
     * 0 while the main photo is a local file in list[0]; set to 1 by onEvent, after which url and
     * thumb come from the event item and only extra photos are uploaded. Feed and post both branch
     * on it.
     */
    private var me = 0
    /**
     * Index of the edited entry in the intent list; posted back in the Header event when key is 0.
     */
    private var position: Int = 0
    private var images: ArrayList<ImageItem>? = null
    private var adapter: ImagePickerAdapter? = null
    /**
     * Position the picker adapter reports for its add tile; onItemClick compares against it.
     */
    val IMAGE_ITEM_ADD = -1
    /**
     * Request codes for the picker and preview screens; they differ from 2, 3 and 4, which
     * onActivityResult treats as main-photo results.
     */
    val REQUEST_CODE_SELECT = 100
    val REQUEST_CODE_PREVIEW = 101
    private lateinit var clickutil: ClickUtils
    private var service_id = 0
    private var selImageList: ArrayList<ImageItem>? = null
    private val maxImgCount = 4//允许选择图片最大数

    private var attr_name = ""
    private var type = ""
    private var dialog: Dialog? = null
    private var preferences: SharedPreferences? = null
    private var auth: AuthorityUtil? = null
    private var access_token = ""
    private var url = ""
    private var thumb = ""
    /**
     * Overwritten in init from the intent with a default of 0; 0 means editing an existing entry,
     * so the form is prefilled and post also sends a Header event.
     */
    private var key = 1
    private var goods_name = ""
    private var child_name = ""
    private var units = ""
    /**
     * Index in list of the file currently uploading.
     */
    private var ii = 0;
    /**
     * Files to upload. When me is 0, list[0] is the main photo set by ImageBitmap and the rest are
     * extra photos added by Feed; when me is 1 it holds only extra photos.
     */
    private val list = ArrayList<File>()
    /**
     * Upload results in the same order as list; cleared by postImage.
     */
    private val arr: ArrayList<Images.Body> = ArrayList()
    private var askList: ArrayList<String> = ArrayList()
    var ask = ""
    var introduce_img = ""
    var introduce_thumb = ""
    var reask = ""
    /**
     * All three are requested together for both camera and album, so a grant needs every one of
     * them.
     */
    private var permissions: Array<String> = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private var headerPresenter: HeaderPresenter? = null;
    private var addgoodList: AddGoodsList? = null
    private var goodstype: GoodsType? = null
    /**
     * True for install services; then Feed refuses to submit while any attribute row is
     * unanswered.
     */
    private var gettype = false;
    val goodstypelist = ArrayList<GoodsTypeBean>()
    private var goodadapter: BaseRecyclerAdapter<GoodsTypeBean>? = null
    /**
     * One slot per attribute row with the same index as goodstypelist, null until chosen. It
     * starts with size 0 because goodstypelist is still empty here, and initadapter resizes it.
     */
    var strarrat = arrayOfNulls<String>(goodstypelist.size)//选择的属性数组
    /**
     * Local path of the first file uploaded, or, when me is 1, url and thumb joined by a fixed
     * separator; stored in AddGoodsList.
     */
    private var imgfile = ""  //添加时的图片地址
    /**
     * Attribute flags of the chosen category; a value of 1 makes initadapter show the matching
     * row, and all are sent unchanged in post.
     */
    private var is_dismantle1 = 0//是否拆旧
    private var storey_height1 = 0//安装层高
    private var is_ceiling1 = 0//是否已吊顶
    private var is_ingredients1 = 0//辅料情况
    private var is_metals1 = 0//是否装五金
    private var is_keyhole1 = 0//是否开锁孔
    private var is_hinge_groove1 = 0//是否开合页槽
    private var install_angle1 = 0//门套安装角度
    private var is_cabinet_door1 = 0//是否装柜门
    private var is_basilemma1 = 0//是否刷基膜
    private var paste_type1 = 0//铺贴方式
    private var is_change_keyhole1 = 0//是否改锁孔
    private var is_keel1 = 0//是否铺龙骨
    override fun getLayout(): Int {
        return R.layout.addgoods_activity
    }

    /**
     * Registers for EventBus before anything else so onEvent can arrive; onDestroy unregisters.
     * getTypes answers asynchronously, so the category dialog cannot open until it succeeds.
     */
    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        EventBus.getDefault().register(this)
        // Both extras are assigned to non-null Strings, so the caller must pass attr_name and
        // type.
        attr_name = intent.getStringExtra("attr_name")
        type = intent.getStringExtra("type")
        service_id = intent.getIntExtra("service_id", 0)
        key = intent.getIntExtra("key", 0)
        showActionBar("添加$type", "")
        access_token = preferences?.getString("access_token", "")!!
        headerPresenter = HeaderPresenter(this)
        headerPresenter!!.setTakePhotoOnClick(this)
        headerPresenter!!.setTakeAlbumOnClick(this)
        // For the delivery service the requirements section is hidden.
        if (attr_name == "配送") {
            findViewById<LinearLayout>(R.id.addgoods_require).visibility = View.GONE
        }
        // Any attr_name containing the install word makes the attribute rows mandatory in Feed.
        if (attr_name.contains("安装")){
            gettype = true
        }
        getTypes(service_id)
        // Edit mode: the caller passes the whole list plus position, and the form is filled from
        // that entry, including its flags and saved ask.
        if (key == 0) {
            var list = intent.getSerializableExtra("list") as ArrayList<AddGoodsList>
            position = intent.getIntExtra("position", 0)
            addgoodList = list[position]
            var goodstype = addgoodList!!.goods_name
            add_goodstype.text = goodstype
            add_goodsnum.setText(addgoodList!!.goods_num)
            addgoods_remark.setText(addgoodList!!.remark)
            // The stored name has the "parent-child" form built by post, so splitting on "-"
            // restores both parts, e.g. "A-B" gives A and B; at least one "-" is expected.
            goods_name = goodstype.split("-")[0]
            child_name = goodstype.split("-")[1]
            goods_id = addgoodList!!.goods_class
            child_id = addgoodList!!.goods_class_child
            // The saved answers; initadapter splits it to re-check the earlier choices.
            reask = addgoodList!!.ask
            units = addgoodList!!.unit
            addgoods_un.text = units
            is_dismantle1 = addgoodList!!.is_dismantle()//是否拆旧
            storey_height1 = addgoodList!!.getStorey_height()//安装层高
            is_ceiling1 = addgoodList!!.is_ceiling()//是否已吊顶
            is_ingredients1 = addgoodList!!.is_ingredients()//辅料情况
            is_metals1 = addgoodList!!.is_metals()//是否装五金
            is_keyhole1 = addgoodList!!.is_keyhole()//是否开锁孔
            is_hinge_groove1 = addgoodList!!.is_hinge_groove()//是否开合页槽
            install_angle1 = addgoodList!!.getInstall_angle()//门套安装角度
            is_cabinet_door1 = addgoodList!!.is_cabinet_door()//是否装柜门
            is_basilemma1 = addgoodList!!.is_basilemma()//是否刷基膜
            paste_type1 = addgoodList!!.getPaste_type()//铺贴方式
            is_change_keyhole1 = addgoodList!!.is_change_keyhole()//是否改锁孔
            is_keel1 = addgoodList!!.is_keel()//是否铺龙骨
            // Only edit mode builds rows here; a new entry shows none until a category is chosen.
            initadapter()
        }
        clickutil = ClickUtils()
        initWidget()
    }

    /**
     * Rebuilds the rows from scratch in a fixed order, one per flag equal to 1, each with a label
     * and two choices. With only paste_type1 and is_keel1 set, row 0 is the paste row and row 1
     * the keel row. Replacing strarrat drops earlier choices unless reask restores them.
     */
    private fun initadapter() {
        goodstypelist.clear()
        if (paste_type1 == 1) {
            goodstypelist.add(GoodsTypeBean("铺贴方式", "墙铺", "顶铺"))
        }
        if (is_basilemma1 == 1) {
            goodstypelist.add(GoodsTypeBean("是否刷基膜", "需要刷基膜", "不需要刷基膜"))
        }
        if (is_ceiling1 == 1) {
            goodstypelist.add(GoodsTypeBean("是否已吊顶", "已吊顶", "未吊顶"))
        }
        if (storey_height1 == 1) {
            goodstypelist.add(GoodsTypeBean("安装层高", "三米内", "三米上"))
        }
        if (is_ingredients1 == 1) {
            goodstypelist.add(GoodsTypeBean("辅料情况", "师傅提供辅料", "我提供辅料"))
        }
        if (is_metals1 == 1) {
            goodstypelist.add(GoodsTypeBean("是否装五金", "安装五金", " 不安装五金"))
        }
        if (is_dismantle1 == 1) {
            goodstypelist.add(GoodsTypeBean("是否拆旧", "需要拆旧", ("不需拆旧")))
        }
        if (is_keyhole1 == 1) {
            goodstypelist.add(GoodsTypeBean("是否开锁孔", "开锁孔", "不锁孔"))
        }
        if (is_hinge_groove1 == 1) {
            goodstypelist.add(GoodsTypeBean("是否开合页槽", "开合页槽", "不开合页槽"))
        }
        if (install_angle1 == 1) {
            goodstypelist.add(GoodsTypeBean("门套安装角度", "45度", "90度"))
        }
        if (is_cabinet_door1 == 1) {
            goodstypelist.add(GoodsTypeBean("是否装柜门", "需要装柜门", "不需要装柜门"))
        }
        if (is_change_keyhole1 == 1) {
            goodstypelist.add(GoodsTypeBean("是否改锁孔", "改锁孔", "不改锁孔"))
        }
        if (is_keel1 == 1) {
            goodstypelist.add(GoodsTypeBean("是否铺龙骨", "铺龙骨", "不铺龙骨"))
        }
        strarrat = arrayOfNulls(goodstypelist?.size!!)
        goodadapter = object : BaseRecyclerAdapter<GoodsTypeBean>(goodstypelist, App.context, R.layout.item_addgoodgrid) {
            override fun initialise(view_holder: ViewHolder, item: GoodsTypeBean, position: Int) {
                view_holder.setText(R.id.item_addgoodgrid_tv, goodstypelist[position].name)
                view_holder.setText(R.id.item_addgoodgrid_rb1, goodstypelist[position].value1)
                view_holder.setText(R.id.item_addgoodgrid_rb2, goodstypelist[position].value2)
                val rb1 = view_holder.itemView.findViewById<RadioButton>(R.id.item_addgoodgrid_rb1)
                val rb2 = view_holder.itemView.findViewById<RadioButton>(R.id.item_addgoodgrid_rb2)
                // When reask is set, it is split on "/" and copied into strarrat by index, so
                // "墙铺/铺龙骨" fills slots 0 and 1. Each radio is then checked if its text appears
                // anywhere in strarrat.
                if (reask != "") {
                    var sp = reask.split("/")
                    for (s in sp.indices) {
                        strarrat[s] = sp[s]
                    }
                    view_holder.setRadio(R.id.item_addgoodgrid_rb1, strarrat.contains(goodstypelist[position].value1))
                    view_holder.setRadio(R.id.item_addgoodgrid_rb2, strarrat.contains(goodstypelist[position].value2))
                }
                // Stores the chosen option's text in this row's slot; Feed reads the slots in row
                // order.
                view_holder.setCheckChange(R.id.item_addgoodgrid_rg, RadioGroup.OnCheckedChangeListener { group, checkedId ->
                    when (checkedId) {
                        R.id.item_addgoodgrid_rb1 -> {
                            if (rb1.isChecked) {
                                strarrat[position] = rb1.text.toString()
                            }

                        }
                        R.id.item_addgoodgrid_rb2 -> {
                            if (rb2.isChecked) {
                                strarrat[position] = rb2.text.toString()
                            }
                        }
                    }
                })
            }

        }
        // Rows are laid out in a vertical list.
        var manager = LinearLayoutManager(App.context)
        addgood_list.setLayoutManager(manager)
        addgood_list.setAdapter(goodadapter)
    }

    /**
     * selImageList is shared with the adapter; onActivityResult changes it and then calls
     * setImages. The grid has four columns.
     */
    private fun initWidget() {
        selImageList = ArrayList()
        adapter = ImagePickerAdapter(this, selImageList, maxImgCount)
        adapter!!.setOnItemClickListener(this)
        recyclerView1.layoutManager = GridLayoutManager(this, 4)
        recyclerView1.setHasFixedSize(true)
        recyclerView1.adapter = adapter
    }

    /**
     * The add tile opens a camera/album chooser. Any other tile opens the preview screen, where
     * photos can be removed, and onActivityResult replaces selImageList with what it returns.
     */
    override fun onItemClick(view: View?, position: Int) {
        if (position == IMAGE_ITEM_ADD) {
            val names: MutableList<String> = ArrayList()
            names.add("拍照")
            names.add("相册")
            showDialog(object : SelectDialog.SelectDialogListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    when (position) {
                        0 -> {
                            // Limits the picker to the free slots: with one extra photo already
                            // chosen, 4 - 1 = 3. This branch differs from the album branch only by
                            // the TAKE extra.
                            ImagePicker.getInstance().selectLimit = maxImgCount - selImageList!!.size
                            var intent = Intent(this@AddGoodsActivity, ImageGridActivity::class.java)
                            intent.putExtra("TAKE", true)
                            startActivityForResult(intent, REQUEST_CODE_SELECT)
                        }
                        1->{
                            ImagePicker.getInstance().selectLimit = maxImgCount - selImageList!!.size
                            val intent1 = Intent(this@AddGoodsActivity, ImageGridActivity::class.java)
                            startActivityForResult(intent1, REQUEST_CODE_SELECT)
                        }
                    }
                }

            }, names)
        }else{
            val intentPreview = Intent(this, ImagePreviewDelActivity::class.java)
            intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, adapter?.getImages() as ArrayList<ImageItem>)
            intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position)
            intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true)
            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW)
        }
    }

    /**
     * Skips show() while the activity is finishing but still returns the dialog.
     */
    private fun showDialog(listener: SelectDialog.SelectDialogListener, names: List<String>): SelectDialog {
        val dialog = SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names)
        if (!this.isFinishing) {
            dialog.show()
        }
        return dialog
    }

    /**
     * EventBus delivers a picked goods item on the main thread. It sets me to 1, so url and thumb
     * come from the item, with a fixed prefix removed, and no main photo upload happens. Names and
     * ids are taken from the item, and getMessage loads its attribute flags.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(IOException::class)
    fun onEvent(image: Commodity.Body.GoodsList) {
        me = 1
        url = image.goods_img.replace("http://pic.example", "")
        thumb = image.goods_img_thumb.replace("http://pic.example", "")
        Glide.with(this).load(image.goods_img_thumb).placeholder(R.mipmap.addgoods_photo).into(addgoods_photo)
        goods_name = image.goods_name
        child_name = image.goods_child_name!!
        goods_id = image.goods_class_id
        child_id = image.goods_class_child_id
        add_goodstype.text = "$goods_name" + "-" + "$child_name"
        getMessage(image.goods_class_id, image.goods_class_child_id)
    }

    /**
     * Loads unit and attribute flags for the category pair. On rspCode 0 it clears reask so no
     * earlier answers are re-checked and rebuilds the rows; otherwise it shows the server message.
     * A network error only shows a toast and leaves the old flags.
     */
    private fun getMessage(goods_class_id: Int, goods_class_child_id: Int) {
        // The sec header is HttpUtil's MD5 of the endpoint path.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/getInstallAsk")).putKeyCode("access_token", access_token).putKeyCode("goods_class_id", "$goods_class_id").putKeyCode("goods_child_class_id", "$goods_class_child_id").AskHead("c_api/User/getInstallAsk", object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                showToast("网络错误,请检查网络设置~")
            }

            override fun Success(content: String?) {
                var bean = Gson().fromJson(content, GoodsPhoto::class.java)
                if (bean.header.rspCode == 0) {
                    units = bean.body.unit!!
                    addgoods_un.text = units
                    is_dismantle1 = bean.body.is_dismantle//是否拆旧
                    storey_height1 = bean.body.storey_height//安装层高
                    is_ceiling1 = bean.body.is_ceiling//是否已吊顶
                    is_ingredients1 = bean.body.is_ingredients//辅料情况
                    is_metals1 = bean.body.is_metals//是否装五金
                    is_keyhole1 = bean.body.is_keyhole//是否开锁孔
                    is_hinge_groove1 = bean.body.is_hinge_groove//是否开合页槽
                    install_angle1 = bean.body.install_angle//门套安装角度
                    is_cabinet_door1 = bean.body.is_cabinet_door//是否装柜门
                    is_basilemma1 = bean.body.is_basilemma//是否刷基膜
                    paste_type1 = bean.body.paste_type//铺贴方式
                    is_change_keyhole1 = bean.body.is_change_keyhole//是否改锁孔
                    is_keel1 = bean.body.is_keel//是否铺龙骨
                    reask = ""
                    initadapter()
                }else{
                    showToast(bean.header.rspMsg)
                }
            }
        })
    }

    override fun setListener() {
        addgoods_header_rl.setOnClickListener {
            // Each click handler in this method acts only when ClickUtils.isFastDoubleClick
            // returns true.
            if (clickutil.isFastDoubleClick) {
                // doBussin opens PhotoActivity with service_id, doPhoto goes through the camera
                // permission check with code 1, and doAlbum calls selectFromAlbum directly.
                var dialog = AddGoodsDialog(this)
                dialog.show()
                dialog.setClicklistener(object : AddGoodsDialog.ClickListenerInterface {
                    override fun doBussin() {
                        dialog.dismiss()
                        startActivity<PhotoActivity>("service_id" to service_id)
                    }

                    override fun doPhoto() {//拍照
                        dialog.dismiss()
                        checkPersimm(1, permissions)
                    }

                    override fun doAlbum() {//相册
                        dialog.dismiss()
                        headerPresenter?.selectFromAlbum()
                    }

                    override fun doCancel() {
                        dialog.dismiss()
                    }
                })
            }
        }
        // The checkbox only shows or hides the extra-photo grid; selImageList keeps its items, and
        // Feed uploads them either way.
        addgood_box.setOnCheckedChangeListener { buttonView, isChecked ->
            if (addgood_box.isChecked) {
                addgoods_image_rl.visibility = View.VISIBLE
            } else {
                addgoods_image_rl.visibility = View.GONE
            }
        }
        add_goodstype.setOnClickListener {
            if (clickutil.isFastDoubleClick) {
                // Nothing opens until getTypes has stored a successful response in goodstype.
                goodstype?.let { myDialog(it.body.type_list) }
            }
        }
        addgoods_button.setOnClickListener {
            if (clickutil.isFastDoubleClick) {
                Feed()
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: a main photo (a local file or me = 1), a
     * category label, a remark of at most 150 characters, and a quantity that parses to a number
     * above zero, so "abc" and "0" fail while "1.5" passes.
     */
    private fun Feed() {
        if (me != 1 && list.size == 0) {
            showToast("请选择商品图片~")
        } else if (add_goodstype.text.toString() == "") {
            showToast("请选择商品类别~")
        } else if (addgoods_remark.text.length > 150) {
            showToast("请输入150字以内特殊要求~")
        } else if (add_goodsnum.text.toString() == "" || (add_goodsnum.text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
            showToast("请输入商品数量~")
        } else {
            // si marks any row left unanswered; it blocks submission only when gettype is true.
            var si = false//是否有未选择的属性
            if (goodstypelist.isNotEmpty() && strarrat.isNotEmpty()) {
                strarrat.indices.forEach {
                    if (strarrat[it] != null && strarrat[it] != "") {
                        askList.add(strarrat[it] + "/")
                    } else {
                        si = true
                    }
                }
            }
            if (si && gettype) {
                    showToast("您有附加要求未选择~")
                }  else {
                    // Joins every slot with "/" and adds no trailing separator. For example,
                    // ["墙铺", "铺龙骨"] gives "墙铺/铺龙骨". ask is rebuilt on each submit, and an
                    // unchosen slot gives an empty part.
                    ask = ""
                    strarrat.indices.forEach {
                        val part = strarrat[it] ?: ""
                        ask += if (it == strarrat.size - 1) part else part + "/"
                    }
                    // With me = 0, list is non-empty here, because the first check in this method
                    // requires a photo whenever me is not 1.
                    if (me == 0) {//如果不是拍照添加的
                        if (selImageList != null && selImageList!!.size == 0){
                            dialog = LoadinDialog.show(this, "提交中")
                            postImage(list)
                        }else {
                            dialog = LoadinDialog.show(this, "提交中")
                            // Keeps list[0], the main photo, and replaces the rest with the
                            // current extras, so a repeated submit does not add them twice; a main
                            // photo and two extras give [main, e1, e2].
                            list.subList(1, list.size).clear()
                            (0 until selImageList!!.size).forEach {
                                list.add(File(selImageList?.get(it)?.path))
                            }
                            postImage(list)
                        }
                    } else {//如果是拍照添加的话
                        // With me = 1, the main image came from onEvent, so list holds only
                        // extras; with none, post runs without any upload.
                        list.clear()
                        dialog = LoadinDialog.show(this, "提交中")
                        if (selImageList != null && selImageList!!.size > 0){
                            (0 until selImageList!!.size).forEach {
                            list.add(File(selImageList?.get(it)?.path))
                        }
                            postImage(list)
                        }else{
                            post(arr)
                        }
                    }
                }
        }
    }

    /**
     * Starts the sequential upload at index 0, and getImageListSucc continues it. imgfile records
     * the first file's path. An empty list goes straight to post.
     */
    private fun postImage(list: ArrayList<File>) {
        arr.clear()
        if (list.isNotEmpty()) {
            ii = 0
            util.image(list[ii], this)
            imgfile=list[ii].toString()
        } else {
            post(arr)
        }
    }

    /**
     * With me = 0 the first result is the main image and the rest become comma-joined extras: for
     * results r0, r1 and r2, url is r0.url and introduce_img gains "r1.url,r2.url", with
     * thumbnails handled alike. With me = 1, url and thumb were set by onEvent, so every result is
     * an extra.
     */
    private fun post(arr: java.util.ArrayList<Images.Body>) {
        if (me == 0) {
            url = arr[0].url
            thumb = arr[0].thumb
            (1 until arr.size).forEach {
                introduce_img += if (it == arr.size - 1) arr[it].url else arr[it].url + ","
                introduce_thumb += if (it == arr.size - 1) arr[it].thumb else arr[it].thumb + ","
            }
        } else {
            (arr.indices).forEach {
                introduce_img += if (it == arr.size - 1) arr[it].url else arr[it].url + ","
                introduce_thumb += if (it == arr.size - 1) arr[it].thumb else arr[it].thumb + ","
            }
        }
        // An onEvent image has no local path, so imgfile carries url and thumb joined by a fixed
        // separator instead.
        if (me==1){
            imgfile="$url"+"_________"+"$thumb"
        }
        var goods = ArrayList<AddGoodsList>()
        var goodsnum = add_goodsnum.text.toString()
        var remark = addgoods_remark.text.toString()
        Log.e("提交照片地址",imgfile)
        // The receiver gets a one-item list whose name has the "parent-child" form that init
        // splits again when editing.
        goods.add(AddGoodsList(goods_name + "-" + child_name, units, url, thumb, goods_id, child_id, goodsnum, introduce_img, introduce_thumb, remark, ask,is_dismantle1,storey_height1,is_ceiling1,is_ingredients1,is_metals1,is_keyhole1,is_hinge_groove1,install_angle1,is_cabinet_door1,is_basilemma1,paste_type1,is_change_keyhole1,is_keel1,imgfile,me))
        EventBus.getDefault().post(goods)
        // Posted after the goods list, only in edit mode, carrying the edited position.
        if (key == 0) {
            EventBus.getDefault().post(Header(position, "me"))
        }
        finish()
    }

    /**
     * Fetches the category tree for service_id and keeps it in goodstype only on rspCode 0; the
     * add_goodstype click reads it later.
     */
    private fun getTypes(service_id: Int) {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/getGoodsType")).putKeyCode("access_token", access_token).putKeyCode("service_id", "$service_id").AskHead("c_api/User/getGoodsType", object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                showToast("网络错误,请检查网络设置~")
            }

            override fun Success(content: String?) {
                var bean = Gson().fromJson(content, GoodsType::class.java)
                if (bean.header.rspCode == 0) {
                    goodstype = bean
                }else{
                    showToast(bean.header.rspMsg)
                }
            }
        })

    }

    /**
     * Shows the category picker as a full-width dialog. Every type and child has statuses reset to
     * false first, so no earlier choice is highlighted. The first type becomes the default parent,
     * so type_list must be non-empty. type() changes the parent; child() applies the child, unit
     * and flags, clears reask, rebuilds the rows, updates the labels and closes the dialog.
     */
    private fun myDialog(type_list: List<GoodsType.Body.typeList>) {
        val view = LayoutInflater.from(this).inflate(R.layout.gondsdialog1, null)
        var dialog = Dialog(this, R.style.transparentFrameWindowStyle)
        dialog.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val window = dialog.window
        // 设置窗口背景
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        window!!.setWindowAnimations(R.style.anim_style)
        // 设置窗口的位置及大小
        val lp = window.attributes
        lp.x = 0
        // The window is moved down by the display height, takes the full width and wraps its
        // content height.
        lp.y = windowManager.defaultDisplay.height
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.onWindowAttributesChanged(lp)
        dialog.setCanceledOnTouchOutside(true)
        (type_list.indices).forEach {
            type_list[it].statuses = false
            (type_list[it].child_list.indices).forEach { it1 ->
                type_list[it].child_list[it1].statuses = false
            }
        }
        dialog.findViewById<GoodsTypeView>(R.id.goods_type).setAdapter(type_list!!)
        goods_name = type_list[0].goods_name
        goods_id = type_list[0].goods_id
        dialog.show()
        var goodstypeview = dialog.findViewById<GoodsTypeView>(R.id.goods_type)
        goodstypeview.setOnclick(object : GoodsTypeView.onclik {
            override fun type(str: String, id: Int) {
                goods_name = str
                goods_id = id
            }

            override fun child(goods_child_id: Int, goods_child_name: String, unit: String?, is_dismantle: Int, storey_height: Int,is_ceiling: Int, is_ingredients: Int, is_metals: Int, is_keyhole: Int, is_hinge_groove: Int, install_angle: Int, is_cabinet_door: Int, is_basilemma: Int, paste_type: Int, is_change_keyhole: Int, is_keel: Int) {
                child_name = goods_child_name
                child_id = goods_child_id
                // The selected child must supply a non-null unit.
                units=unit!!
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
                    reask = ""
                    initadapter()
                    add_goodstype.text = "$goods_name" + "-" + "$child_name"
                addgoods_un.text = units
                dialog.dismiss()
            }


        })
    }

    /**
     * The album uses request code 2 and the camera code 1; checkPersimm and
     * onRequestPermissionsResult branch on these values.
     */
    override fun takeAlbum() {
        checkPersimm(2, permissions)
    }

    override fun takePhoto() {
        checkPersimm(1, permissions)
    }

    /**
     * AuthorityUtil is created once and reused. On a grant, num 1 opens the camera and any other
     * value the album, and the header dialog is hidden; a refusal does nothing here.
     */
    fun checkPersimm(num: Int, permission: Array<String>) {
        if (auth == null) {
            auth = AuthorityUtil(this)
        }
        auth!!.ApplyFor(permission, num, object : AuthorityUtil.OnCheckPermission {
            override fun Success() {//权限申请通过 进行进一步操作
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
     * Counts results equal to 0, the platform's granted value, and acts only when every requested
     * permission was granted; code 1 then starts the camera and code 2 the album.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var i = 0
        for (num in permissions.indices) {
            if (grantResults[num] == 0) {
                i += 1
            }
        }
        if (i == permissions.size) {
            when (requestCode) {
                1 -> {//相机
                    if (i == permissions.size) {
                        showToast("相机权限授予成功")
                        headerPresenter!!.hideDialog()
                        headerPresenter!!.takePhoto(1)
                    } else {
                        headerPresenter!!.hideDialog()
                        showToast("很抱歉，相机权限被禁止，请在【设置】中权限管理中授予权限")
                    }
                }
                2 -> {//存储
                    if (i == permissions.size) {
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


    /**
     * Two kinds of result pass through. ImagePicker result codes update the extra photos: a
     * selection is appended, a preview result replaces the whole list. Then, unless cancelled,
     * request codes 2 (album), 3 (camera) and 4 set the main photo through ImageBitmap.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {//添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images != null) {
                    selImageList?.addAll(images!!)
                    adapter?.setImages(selImageList)
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {//预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS) as ArrayList<ImageItem>
                if (images != null) {
                    selImageList?.clear()
                    selImageList?.addAll(images!!)
                    adapter?.setImages(selImageList)
                }
            }
        }
        if (resultCode != Activity.RESULT_CANCELED) {
            when (requestCode) {
                2 -> {//相册
                    if (data != null) {
                        var uri = data.data
                        ImageBitmap(uri!!)
                    }
                }
                3 -> {//拍照
                    // The camera result is read from a fixed file in the external storage root,
                    // not from data.
                    val file = File(Environment.getExternalStorageDirectory().toString() + "/iMon.jpg")
                    var uri = Uri.fromFile(file)
                    ImageBitmap(uri)
                }
                4 -> {
                    if (data != null) {
                        var uri = data.data
                        ImageBitmap(uri)
                    }
                }
            }
        }
    }

    /**
     * Makes the chosen image the only main photo: list is cleared and the converted file added,
     * which Feed later treats as list[0]. If the preview bitmap cannot be decoded the user is
     * told, but the file stays in list.
     */
    private fun ImageBitmap(data: Uri) {
        var uri2File = BitmapToByte.uri2File(data, this)
        list.clear()
        list.add(uri2File)
        try {
            val bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data)
            addgoods_photo.setImageBitmap(bitmap)
        } catch (e: Exception) {
            toast("照片损坏或错误~请重新选择或拍照~~")
        }
        Log.e("添加照片地址", uri2File.toString())
    }

    /**
     * Dismisses a visible loading dialog and removes the EventBus registration made in init.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        EventBus.getDefault().unregister(this)
    }


    /**
     * post ends with finish, so the loading dialog is closed here once the entry has been sent.
     */
    override fun finish() {
        super.finish()
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    /**
     * Any visible loading dialog is dismissed whenever the activity pauses.
     */
    override fun onPause() {
        super.onPause()
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }
}
