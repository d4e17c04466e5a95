/*
 * Shows the user's goods images as a paged grid, filtered by a main category and a sub-category,
 * and lets the user select items and delete them. init reads the access token, loads the first
 * page and loads the main category list. A category pick arrives as an EventBus Info event, and a
 * "yes" string event also arrives through EventBus; both reset paging and selection, then reload.
 * getMesage appends each page to the shared list and creates the grid adapter on its first
 * success. Selection is kept twice, in each row's status flag and in the data id list, which the
 * delete dialog joins into one request parameter.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Commodity
import com.jalrilor.jalrilor.Bean.CommodityChild
import com.jalrilor.jalrilor.Bean.CommodityGoods
import com.jalrilor.jalrilor.Bean.Info
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.setOnScrollBottomListener
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.ConfirmDialog

import kotlinx.android.synthetic.main.mecommodity_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class MeCommodityActivity : BaseActivity() {
    /**
     * Stays null until the first successful page load, then wraps the same list instance that
     * later loads keep appending to.
     */
    var adapter: HomeBaseAdapter<Commodity.Body.GoodsList>? = null
    private lateinit var clickutil: ClickUtils
    /**
     * Sub-category filter sent to goodsList; 0 matches the id of the first entry in types.
     */
    private var goods_child_id: Int = 0
    /**
     * Main category filter sent to goodsList and getGoodsChildList; 0 matches the id of the first
     * entry in times.
     */
    private var goods_id: Int = 0
    /**
     * Copied from the server response; the scroll-bottom listener asks for another page only while
     * it is nonzero.
     */
    var is_next = 0
    /**
     * Set only by the scroll listener and cleared in both getMesage callbacks, so a bottom scroll
     * during a request does not start a second one.
     */
    private var loading = false
    /**
     * Edit mode flag; the adapter reads it on each bind to show or hide the selection icon.
     */
    var ischeck = false
    private var preferences: SharedPreferences? = null
    var access_token = ""
    /**
     * Page number sent by the next getMesage call; replaced by the server's next_page after each
     * success and reset to 1 before every fresh load.
     */
    var next_page = 1
    /**
     * user_goods_id values of the selected rows, in tap order; the item click listener keeps it in
     * step with each row's status flag.
     */
    val data = java.util.ArrayList<Int>()
    /**
     * Main category options for time1; getGoods adds an id-0 entry first, then one entry per
     * server item.
     */
    val times = ArrayList<CommodityGoods.Body>()
    /**
     * Sub-category options for time2; always starts with an id-0 entry, and getChild rebuilds it
     * that way.
     */
    val types = arrayListOf(CommodityGoods.Body(0, "全部子类"))
    /**
     * All rows loaded so far across pages; cleared before any reload from page 1.
     */
    val list = ArrayList<Commodity.Body.GoodsList>()
    override fun getLayout(): Int {
        return R.layout.mecommodity_activity
    }

    override fun init() {

        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("商品图库", "编辑")
        EventBus.getDefault().register(this)

        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // Must run before getMesage and getGoods, since both send this token; a missing key yields
        // "".
        access_token = preferences?.getString("access_token", "")!!

        getMesage()
        getGoods()
        // Until a main category is chosen, the sub-category selector holds only the id-0 entry.
        time2.setData(types, 2, 2, time1, time2)
        clickutil = ClickUtils()

    }

    /**
     * Fetches the sub-categories of main category id and rebuilds types around the leading id-0
     * entry; a nonzero rspCode leaves the previous options in place.
     */
    private fun getChild(id: Int) {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/getGoodsChildList"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("goods_id", id.toString()).AskHead("c_api/User/getGoodsChildList", object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                showToast("网络错误,请检查网络设置~")
            }

            override fun Success(content: String?) {
                val bean = Gson().fromJson(content, CommodityChild::class.java)
                if (bean.header.rspCode == 0) {
                    types.clear()
                    types.add(CommodityGoods.Body(0, "全部子类"))
                    for (t in bean.body) {
                        types.add(CommodityGoods.Body(t.goods_child_id, t.goods_child_name))
                    }
                    time2.setData(types, 2, 2, time1, time2)
                }

            }

        })
    }

    /**
     * Requests one page with the current filters and next_page and appends the result to list, so
     * a caller starting over must first clear list and set next_page to 1.
     */
    fun getMesage() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/goodsList"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("page", next_page.toString())
                .putKeyCode("service_id", "0")
                .putKeyCode("goods_id", goods_id.toString())
                .putKeyCode("goods_child_id", goods_child_id.toString())
                .AskHead("c_api/User/goodsList", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        // Cleared on failure as well, so a later bottom scroll can retry.
                        loading = false
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        loading = false
                        val bean = Gson().fromJson(content, Commodity::class.java)
                        if (bean.header.rspCode == 0) {
                            next_page = bean.body.next_page
                            is_next = bean.body.is_next
                            // Each row is copied into a new GoodsList, keeping the server's status
                            // value as its initial selection state.
                            bean.body.goods_list.forEach {
                                list.add(Commodity.Body.GoodsList(it.user_goods_id, it.goods_name, it.goods_class_id, it.goods_class_child_id, it.goods_child_name, it.goods_img, it.goods_img_thumb, it.status))
                            }
                            // The first success builds the adapter and attaches it to the grid;
                            // later successes only rebind, because the adapter already holds list.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<Commodity.Body.GoodsList>(list, this@MeCommodityActivity, R.layout.photo_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Commodity.Body.GoodsList, position: Int) {
                                        view_holder.setText(R.id.photo_title, "${item.goods_name}-${item.goods_child_name}")
                                        view_holder.glideimage(R.id.photo_image, item.goods_img_thumb, R.mipmap.commodity_icon)
                                        // The icon appears only in edit mode, and its image shows
                                        // whether the row's status is true or false.
                                        if (ischeck) {
                                            view_holder.setStatus(R.id.photo_icon, View.VISIBLE)
                                        } else view_holder.setStatus(R.id.photo_icon, View.GONE)
                                        if (item.status) {
                                            view_holder.setImage(R.id.photo_icon, R.mipmap.photo_true)
                                        } else view_holder.setImage(R.id.photo_icon, R.mipmap.photo_false)
                                    }
                                }
                                mecommodity_grid.adapter = adapter
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }
                        }

                    }

                })

    }


    /**
     * Appends to times without clearing it, so each successful call adds another id-0 entry and
     * another full set of categories; init calls it once.
     */
    private fun getGoods() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/getGoodsList"))
                .putKeyCode("access_token", access_token)
                .AskHead("c_api/User/getGoodsList", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, CommodityGoods::class.java)
                        if (bean.header.rspCode == 0) {
                            times.add(CommodityGoods.Body(0, "全部主类"))

                            bean.body.forEach {
                                times.add(CommodityGoods.Body(it.goods_id, it.goods_name))
                            }
                            time1.setData(times, 2, 1, time1, time2)
                        }
                    }

                })
    }

    /**
     * A "yes" string reloads page 1 with the current filters and drops the selection; any other
     * string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
        if (string == "yes") {
            is_next = 0
            next_page = 1
            list.clear()
            data.clear()
            getMesage()
        }
    }

    /**
     * A name of "0" means key is a main category: the sub-category resets to 0 and its options are
     * refetched. Any other name means key is a sub-category and goods_id stays as it is. Both
     * branches then reload page 1 and clear the selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGoods(info: Info) {
        if (info.name == "0") {
            goods_id = info.key
            goods_child_id = 0
            getChild(goods_id)
            is_next = 0
            next_page = 1
            list.clear()
            data.clear()
            getMesage()
        } else {
            goods_child_id = info.key
            is_next = 0
            next_page = 1
            list.clear()
            data.clear()
            getMesage()
        }


    }

    override fun setListener() {
        mecommodity_grid.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                // Tapping flips the row's status and adds or removes its id in data, whether or
                // not edit mode is on. For example, tapping the row with id 7 twice turns data
                // from [] to [7] and back to [].
                if (list[position].status==false) {
                    list[position].status=true
                    data.add(list[position].user_goods_id)
                } else{
                    list[position].status=false
                    data.remove(list[position].user_goods_id)
                }
                adapter?.setList(list)
                adapter?.notifyDataSetChanged()
            }

        })
        mecommodity_grid.setOnScrollBottomListener(object : OnScrollBottom {
            override fun scroll() {
                // Loads more only when the server reported further pages and no request is
                // running.
                if (is_next != 0 && !loading) {
                    loading = true
                    getMesage()
                }
            }
        })
        comm_cancel.setOnClickListener{
            if (clickutil.isFastDoubleClick()) {
                // The dialog opens only when clickutil.isFastDoubleClick() returns true.
                meDialog()
            }
        }
        comm_add.setOnClickListener{
            if (clickutil.isFastDoubleClick()) {
                startActivity<AddPhotoActivity>()
            }

        }
        action_right.setOnClickListener{
            // Switching modes swaps the delete and add buttons and relabels the action, then
            // rebinds so the icons appear or disappear. Leaving edit mode does not clear the
            // selection.
            if (ischeck==false){
                ischeck=true
                showActionBar("商品图库","完成")
                comm_cancel.visibility=View.VISIBLE
                comm_add.visibility=View.GONE
            }else{
                ischeck=false
                showActionBar("商品图库","编辑")
                comm_cancel.visibility=View.GONE
                comm_add.visibility=View.VISIBLE
            }
            adapter?.setList(list)
            adapter?.notifyDataSetChanged()
        }
    }


    private fun meDialog() {
        // With nothing selected, only a toast is shown, so the joining loop below never runs on an
        // empty data list.
        if (data.size==0){
            showToast("请选择要删除的图片~")
        }else{

            var dialog = ConfirmDialog(this, "删除确认", "是否删除选中商品？", "取消", "确定")
            dialog.show()
            dialog
                    .setClicklistener(object : ConfirmDialog.ClickListenerInterface {
                        override fun doConfirm() {
                            dialog.dismiss()
                            // comma-separated ids of the selected goods
                            var user_goods_id = ""
                            // Joins the ids with commas and puts none after the last one; for
                            // example, data [3, 8, 12] gives "3,8,12".
                            for (t in 0..(data.size - 1)) {
                                user_goods_id += if (t == data.size - 1) {
                                    data[t]
                                } else {
                                    "${data[t]},"
                                }

                            }

                            HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/deleteGoods"))
                                    .putKeyCode("access_token", access_token)
                                    .putKeyCode("user_goods_id", user_goods_id)
                                    .AskHead("c_api/User/deleteGoods", object : HttpUtil.OnDataListener {
                                        override fun Error(e: String?) {
                                            showToast("网络错误,请检查网络设置~")
                                        }

                                        override fun Success(content: String?) {
                                            val bean = Gson().fromJson(content, login_code::class.java)
                                            if (bean.header.rspCode == 0) {
                                                showToast("删除成功~")
                                                // After a successful delete, paging and the
                                                // selection are reset and the grid is invalidated,
                                                // then page 1 is reloaded with the current filters.
                                                list.clear()
                                                is_next = 0
                                                next_page = 1
                                                data.clear()
                                                adapter!!.notifyDataSetInvalidated()
                                                getMesage()
                                            } else {
                                                showToast(bean.header.rspMsg)
                                            }
                                        }

                                    })

                        }

                        override fun doCancel() {
                            dialog.dismiss()
                        }
                    })
        }
    }


    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the register call in init, so this screen receives no events after it is
        // destroyed.
        EventBus.getDefault().unregister(this)

    }

}
