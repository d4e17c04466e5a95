/*
 * Lets the user pick one goods picture from a paged grid loaded from the server and send the
 * choice back through EventBus. init reads the saved access token and service id and loads the
 * first page. Each success response either replaces or extends the shared list, and one adapter is
 * reused for every redraw. Scrolling to the bottom loads the next page, and the filter button
 * opens a category popup that resets paging and reloads. Tapping a cell marks it as the only
 * selected item, and the confirm button posts that selection and closes the screen.
 */
package com.jalrilor.jalrilor.mian

import android.content.SharedPreferences
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ListView
import android.widget.PopupWindow

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Commodity
import com.jalrilor.jalrilor.Bean.CommodityGoods
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.util.setOnScrollBottomListener

import kotlinx.android.synthetic.main.photo_activity.*
import org.greenrobot.eventbus.EventBus

class PhotoActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.photo_activity
    }

    /**
     * Holds the "register" preferences; it is read only once in init, to get the access token sent
     * with every request.
     */
    private var preferences: SharedPreferences? = null
    private var access_token = ""
    private var service_id = 0
    /**
     * Page number sent as "page". It starts at 1, each success response replaces it with the
     * server's next_page, and a category pick sets it to 0 to mark a full reload.
     */
    var next_page = 1
    /**
     * Copied from the server's is_next; 0 means no more pages, so bottom scrolling stops loading.
     * It stays 0 until the first response arrives.
     */
    var is_next = 0
    /**
     * Guards against a second scroll request while one is in flight; both callbacks clear it.
     */
    private var loading = false
    /**
     * Created on the first successful response and reused afterwards, so the grid keeps a single
     * adapter over the shared list.
     */
    var adapter: HomeBaseAdapter<Commodity.Body.GoodsList>? = null
    var list = arrayListOf<Commodity.Body.GoodsList>()
    /**
     * These fields hold the current selection, and goods_name == "" means nothing has been chosen
     * yet.
     */
    private var user_goods_id = 0
    private var goods_name = ""
    private var goods_class_id = 0
    private var goods_class_child_id = 0
    private var goods_child_name = ""
    private var goods_img = ""
    private var goods_img_thumb = ""
    private lateinit var clickutil: ClickUtils
    override fun init() {

        showActionBar("商品图库", "筛选")
        StatusBarUtils.setWindowStatusBarColor(this,R.color.all_bules)
        preferences = getSharedPreferences("register", MODE_PRIVATE)
        access_token = preferences?.getString("access_token", "")!!
        service_id = intent.getIntExtra("service_id", 0)
        // The token must be read before this call, because getMessage sends it as a form field.
        getMessage(access_token, service_id)
        clickutil= ClickUtils()
    }

    /** 获取商品图片列表 */
    private fun getMessage(access_token: String, service_id: Int) {

        // Goods-list request: the "sec" header is HttpUtil.setMD5 of the endpoint path, goods_id
        // is the chosen category (0 until one is picked), and goods_child_id is always "0".
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/goodsList"))
            .putKeyCode("access_token", access_token)
            .putKeyCode("page", next_page.toString())
            .putKeyCode("service_id", "$service_id")
            .putKeyCode("goods_id", "$goods_id")
            .putKeyCode("goods_child_id", "0")
            .AskHead("c_api/User/goodsList", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    loading = false
                    showToast("网络异常,请检查您的网络~~")//如果失败，就提示网络异常
                }

                override fun Success(content: String?) {//如果成功，就返回数据
                    loading = false
                    val bean = Gson().fromJson<Commodity>(content, Commodity::class.java)

                    if (bean.header.rspCode == 0) {//请求成功

                        is_next = bean.body.is_next//获取数据
                        // Must be read before next_page is overwritten. For example, after a
                        // category pick next_page is 0, so filterReload is true; the list is
                        // cleared and next_page becomes whatever the server returns.
                        val filterReload = next_page == 0
                        next_page = bean.body.next_page
                        // A filter change (page 0) replaces the whole list; other responses append
                        // the new page after the items already shown.
                        if (filterReload) list.clear()
                        // Each item is copied into a new GoodsList, keeping the server's status
                        // flag as the initial selection state.
                        for (goods in bean.body.goods_list) {
                            list.add(Commodity.Body.GoodsList(
                                goods.user_goods_id, goods.goods_name, goods.goods_class_id,

                                goods.goods_class_child_id, goods.goods_child_name,
                                goods.goods_img, goods.goods_img_thumb, goods.status
                            ))
                        }
                        if (adapter == null) {

                            adapter = object : HomeBaseAdapter<Commodity.Body.GoodsList>(list, this@PhotoActivity, R.layout.photo_item) {
                                override fun initialise(view_holder: ViewHolder, item: Commodity.Body.GoodsList, position: Int) {
                                    view_holder.setText(
                                        R.id.photo_title,
                                        item.goods_name + "-" + item.goods_child_name
                                    )
                                    view_holder.glideimage(
                                        R.id.photo_image, item.goods_img_thumb,
                                        R.mipmap.commodity_icon
                                    )
                                    // The item's status decides which overlay icon the cell shows,
                                    // so the selection in the list drives the checkmark.
                                    if (item.status) {
                                        view_holder.setImage(R.id.photo_icon, R.mipmap.photo_true)
                                    } else {
                                        view_holder.setImage(R.id.photo_icon, R.mipmap.photo_false)

                                    }

                                }

                            }
                            photo_grid.adapter = adapter
                        } else {
                            // The list is the same instance the adapter already holds; the notify
                            // call is what redraws the new or cleared rows.
                            adapter?.list = list
                            adapter?.notifyDataSetChanged()
                        }
                    } else {//如果失败，返回的内容就是服务端返回的错误信息

                        showToast(bean.header.rspMsg)
                    }
                }
            })
    }


    override fun setListener() {
        photo_grid.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Tapping an already selected cell does nothing. Otherwise every status is
                // rewritten so exactly one is true; with 3 items and position 1, the statuses
                // become false, true, false.
                if (!list[position].status) {
                    for (i in 0 until list.size) {
                        list[i].status = i == position
                    }
                    // The chosen fields are copied out so the selection survives list.clear() on
                    // a filter change.
                    user_goods_id = list[position].user_goods_id
                    goods_name = list[position].goods_name
                    goods_class_id = list[position].goods_class_id
                    goods_class_child_id = list[position].goods_class_child_id
                    // The !! requires the tapped item to have a non-null child name.
                    goods_child_name = list[position].goods_child_name!!
                    goods_img = list[position].goods_img
                    goods_img_thumb = list[position].goods_img_thumb
                    adapter?.list = list
                    adapter?.notifyDataSetChanged()
                }
            }

        })
        photo_grid.setOnScrollBottomListener(object : OnScrollBottom {
            override fun scroll() {
                // Loads only when the server reported more pages and no scroll-triggered request
                // is still pending.
                if (is_next != 0 && !loading) {
                    loading = true
                    getMessage(access_token, service_id)
                }
            }
        })
        photo_cancel.setOnClickListener {
            finish()

        }
        photo_sure.setOnClickListener {
            // The confirm action runs only when isFastDoubleClick() returns true.
            if (clickutil.isFastDoubleClick()) {
                // An empty goods_name means no cell has been tapped since the screen opened.
                if (goods_name == "") {
                    showToast("请选择商品图片~")
                } else {
                    // Posts a fresh GoodsList built from the copied fields with status false, then
                    // closes, so the receiver gets the choice even if the list was reloaded after
                    // selection.
                    EventBus.getDefault().post(
                        Commodity.Body.GoodsList(
                            user_goods_id,
                            goods_name,
                            goods_class_id,
                            goods_class_child_id,
                            goods_child_name,
                            goods_img,
                            goods_img_thumb,
                            false
                        )
                    )
                    finish()
                }
            }


        }
        action_right.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                // Each qualifying tap fetches the category list again and builds a new popup.
                getTypes(access_token, service_id)
            }
        }
    }

    /**
     * Fetches the goods categories with only the access token, and on success hands the body list
     * straight to the popup builder.
     */
    private fun getTypes(access_token: String, service_id: Int) {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/getGoodsList"))//商品分类列表
            .putKeyCode("access_token", access_token)
            .AskHead("c_api/User/getGoodsList", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    showToast("网络异常,请检查您的网络~~")//如果失败，就提示网络异常
                }

                override fun Success(content: String?) {//如果成功，就返回数据
                    val bean = Gson().fromJson<CommodityGoods>(content, CommodityGoods::class.java)
                    if (bean.header.rspCode == 0) {//请求成功
                        getKindPopuWindow(bean.body)
                    } else {//如果失败，返回的内容就是服务端返回的错误信息
                        showToast(bean.header.rspMsg)//取出服务端信息提示用户
                    }
                }
            })
    }

    /**
     * Replaced each time the popup is built, so it only ever refers to the latest category list.
     */
    private var kindAdapter: HomeBaseAdapter<CommodityGoods.Body>? = null
    private fun getKindPopuWindow(body: List<CommodityGoods.Body>) {
        //加载弹出视图
        val view = LayoutInflater.from(this@PhotoActivity).inflate(R.layout.pop_kind, null)
        //初始化 Popupwindow
        val kindsPopupWindow = PopupWindow(view, WRAP_CONTENT, WRAP_CONTENT, false)
        // The fixed width of 400 pixels overrides the WRAP_CONTENT width passed to the
        // constructor.
        kindsPopupWindow.width = 400
        //分类列表控件
        val kind_popupList = view.findViewById<ListView>(R.id.popup_list)
        //适配控件所需数据
        kindAdapter = object : HomeBaseAdapter<CommodityGoods.Body>(body, this@PhotoActivity, R.layout.popup_item) {
            override fun initialise(view_holder: ViewHolder, item: CommodityGoods.Body, position: Int) {
                view_holder.setText(R.id.popup_text, "${item.goods_name}")
            }

        }
        //给已初始化的listview控件进行适配
        kind_popupList.adapter = kindAdapter
        //设置背景，点击外部可关闭
        kindsPopupWindow.setBackgroundDrawable(BitmapDrawable())
        // Together with the background drawable, this lets a touch outside the popup dismiss it.
        kindsPopupWindow.isOutsideTouchable = true
        //显示在筛选按钮下方
        kindsPopupWindow.showAsDropDown(action_right)
        // A category pick labels the filter button with the category name, stores its goods_id for
        // getMessage, and sets next_page to 0 so the response replaces the list instead of
        // appending.
        kind_popupList.setOnItemClickListener { _, _, position, _ ->
            //选择分类后重新加载商品列表
            action_right.text = body.get(position).goods_name
            goods_id = body.get(position).goods_id
            next_page = 0
            getMessage(access_token, service_id)
            kindsPopupWindow.dismiss()
        }
    }

    /**
     * Category id sent as goods_id in getMessage; it is 0 until a category is picked from the
     * popup.
     */
    private var goods_id = 0
    //设置添加屏幕的背景透明度
    private fun backgroundAlpha(bgAlpha: Float) {
        // The alpha is applied to a copy of the attributes and only takes effect when they are
        // assigned back on the last line.
        val lp = window.attributes
        lp.alpha = bgAlpha //0.0-1.0之间
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.attributes = lp
    }
}
