/*
 * Shows and edits a list of goods entries that is kept across visits as JSON under the "commodity"
 * key of the "register" preferences file. init restores that list into a HomeBaseAdapter on
 * commodity_list, and EventBus events then add entries (onEvent) or remove them (onPosition). key
 * chooses which editing screen to open: MeasureActivity, RepairActivity or AddGoodsActivity. That
 * screen gets key 1 for a new entry, or key 0 plus the whole list and a position to edit one. The
 * confirm button turns the list into MessageGoods.GoodsList items, posts them as a Header, saves
 * the list and finishes.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.view.View

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalrilor.jalrilor.Bean.AddGoodsList
import com.jalrilor.jalrilor.Bean.MessageGoods
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.Header
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.NetUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.ConfirmDialog

import kotlinx.android.synthetic.main.commodity_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class CommodityActivity: BaseActivity() {
    /**
     * Built lazily on first data, either from the saved list in init or the first onEvent, so it
     * stays null while nothing has been added.
     */
    private var adapter: HomeBaseAdapter<AddGoodsList>? = null
    var service_id:Int = 0
    var key:Int = 1 // 跳转页面：0 MeasureActivity  2 RepairActivity  其他 AddGoodsActivity
    var attr_name:String = ""
    var type:String = ""
    /**
     * The single backing list: it is handed to the adapter and to the editing screens, changed in
     * place, then pushed back with setList.
     */
    private val list  = ArrayList<AddGoodsList>()
    /**
     * Filled only by the confirm button, just before the activity finishes.
     */
    private val message = ArrayList<MessageGoods.GoodsList>()
    private var editor:SharedPreferences.Editor? = null
    private var preferences: SharedPreferences? = null
    /**
     * Assigned at the end of init; every listener in setListener reads it, so init must run before
     * any of those clicks fire.
     */
    private lateinit var clickutil: ClickUtils
    override fun getLayout() = R.layout.commodity_activity

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBars("添加商品", "添加")
        val drawable = resources.getDrawable(R.mipmap.comm_add)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        action_right.setCompoundDrawables(drawable,null,null,null)
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        // Registered before the saved list is loaded and unregistered both on confirm and in
        // onDestroy.
        EventBus.getDefault().register(this)
        // Defaults to 0 when the extra is missing, which differs from the field's initial 1, so a
        // missing extra opens MeasureActivity.
        key = intent.getIntExtra("key",0)
        attr_name = intent.getStringExtra("attr_name")
        type = intent.getStringExtra("type")
        service_id = intent.getIntExtra("service_id",0)
        // Missing preference falls back to the same default as an empty save, so the restore block
        // is skipped in both cases.
        var  commodity  = preferences?.getString("commodity","")
        if(commodity != ""){
            // The anonymous TypeToken subclass keeps the generic List<AddGoodsList> type that Gson
            // needs to build typed elements.
            val bean1 = Gson().fromJson<List<AddGoodsList>>(commodity!!, object : TypeToken<List<AddGoodsList>>(){}.type)
            list.addAll(bean1)
            if(adapter == null){
                adapter = object : HomeBaseAdapter<AddGoodsList>(list, this, R.layout.commodity_item){
                    override fun initialise(view_holder: ViewHolder, item: AddGoodsList, position: Int) {
                        // Each row shows the name and a quantity such as "数量：3个" for goods_num 3
                        // and unit 个. The cancel icon opens the delete dialog for this position,
                        // and a tap opens the matching edit screen with key 0.
                        view_holder.setText(R.id.commodity_title, item.goods_name).setText(R.id.commodity_number, "数量：${item.goods_num}${item.unit}").setClickListener(R.id.commodity_cancel, View.OnClickListener { MyDialog(position) }).setClickListener(R.id.commodity_layout, View.OnClickListener {
                            //点击商品修改商品信息
                            when(key){
                                0-> startActivity<MeasureActivity>("key" to 0 , "attr_name" to attr_name , "type" to type  ,  "service_id" to service_id , "list" to list , "position" to position)
                                2-> startActivity<RepairActivity>("key" to 0, "attr_name" to attr_name ,"type" to type ,  "service_id" to service_id, "list" to list , "position" to position)
                                else-> startActivity<AddGoodsActivity>("key" to 0, "attr_name" to attr_name ,"type" to type ,  "service_id" to service_id, "list" to list , "position" to position)
                            }
                        })
                    }
                }
                commodity_list!!.adapter  = adapter
            }else{
                adapter?.setList(list)
                adapter?.notifyDataSetChanged()
            }
        }
        clickutil = ClickUtils()
    }

    /**
     * Deletes the row at position only after the user confirms; cancel just closes the dialog.
     */
    fun MyDialog(position:Int){
        val dialog = ConfirmDialog(this,"确认信息","你确认删除商品信息吗？","取消" ,"确定")
        dialog.show()
        dialog.setClicklistener(object : ConfirmDialog.ClickListenerInterface {
            override fun doConfirm() {
                dialog.dismiss()
                // The index is the adapter position captured when the row was bound, so it matches
                // list as long as setList is called after each change.
                list.removeAt(position)
                adapter?.setList(list)
                adapter?.notifyDataSetChanged()
                if(list.size == 0){
                    // A plain string event signals other subscribers that no goods remain.
                    EventBus.getDefault().post("dateiszero")
                }
            }

            override fun doCancel() {
                dialog.dismiss()
            }
        })
    }

    override fun setListener() {
        // Each branch opens its screen with key 1 and no list, meaning a new entry; the result
        // returns through onEvent.
        when(key){
            0-> action_right!!.setOnClickListener {
                // The navigation runs only when isFastDoubleClick returns true, and only when the
                // network check passes.
                if (clickutil.isFastDoubleClick()) {
                    if (!NetUtil.isNetworkAvailable(this))
                        toast("网络异常，请检查您的网络~")
                    else
                        startActivity<MeasureActivity>("key" to 1 , "attr_name" to attr_name , "type" to type ,  "service_id" to service_id)
                }
            }
            2-> action_right!!.setOnClickListener {
                if (clickutil.isFastDoubleClick()) {
                    if (!NetUtil.isNetworkAvailable(this))
                        toast("网络异常，请检查您的网络~")
                    else
                        startActivity<RepairActivity>("key" to 1 , "attr_name" to attr_name , "type" to type ,  "service_id" to service_id)
                }
            }
            else-> action_right!!.setOnClickListener {
                if (clickutil.isFastDoubleClick()) {
                    if (!NetUtil.isNetworkAvailable(this))
                        toast("网络异常，请检查您的网络~")
                    else
                        startActivity<AddGoodsActivity>("key" to 1 , "attr_name" to attr_name , "type" to type ,  "service_id" to service_id)
                }
            }
        }

        // List-level tap handler doing the same key-based edit navigation as the row layout
        // listener set in init.
        commodity_list.setOnItemClickListener { parent, view, position, id ->
            if (clickutil.isFastDoubleClick()) {
                if (!NetUtil.isNetworkAvailable(this))
                    toast("网络异常，请检查您的网络~")
                else
                    when(key){
                    0-> startActivity<MeasureActivity>("key" to 0, "attr_name" to attr_name ,"type" to type ,  "service_id" to service_id, "list" to list , "position" to position)
                    2-> startActivity<RepairActivity>("key" to 0, "attr_name" to attr_name ,"type" to type ,  "service_id" to service_id, "list" to list , "position" to position)
                    else-> startActivity<AddGoodsActivity>("key" to 0, "attr_name" to attr_name ,"type" to type ,  "service_id" to service_id, "list" to list , "position" to position)
                }
            }
        }

        commodity_button.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                // An empty list only shows a toast and keeps the screen open.
                if (list.isEmpty()) toast("请添加相关商品信息~") else{
                    for ( goods in list){
                    // Copies only the fields MessageGoods.GoodsList takes; goods_name and unit are
                    // not carried over.
                    message.add(MessageGoods.GoodsList(goods.goods_img,goods.goods_img_thumb,goods.goods_class,goods.goods_class_child,goods.goods_num,goods.other_img,goods.other_img_thumb,goods.remark,goods.ask))
                }
                val lists = Gson().toJson(message)
                    // The full AddGoodsList JSON is what init restores on the next visit.
                    val adapterLists = Gson().toJson(list)    //上层用来组合布局的参数
                    EventBus.getDefault().unregister(this)
                    // rspCode carries the item count and the second field carries the JSON, e.g.
                    // two goods give Header(2, "[...]").
                    EventBus.getDefault().post(Header(message.size,lists))
                    // commit writes synchronously, so the saved list is on disk before finish.
                    editor?.putString("commodity",adapterLists)?.commit()
                    finish() }
            }

        }

        action_left.setOnClickListener {
            this.finish()
        }
    }

    /***
     * 事件主线程处理方法必须加注解
     * @Subscribe：订阅事件方法
     * threadMode：代表在哪个线程执行
     * ThreadMode.MAIN);设置在主线程执行该方法
     * @param header  代表接收回来的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPosition(header: Header){
        // Header.rspCode is used as a list index here, so a value outside 0..list.size-1 throws
        // IndexOutOfBoundsException. The same Header type is posted by the confirm button with
        // message.size, but only after this activity has unregistered, so it does not arrive here.
        list.removeAt(header.rspCode)
        // Rebinding after removal renumbers the positions captured by the row click listeners.
        adapter?.setList(list)
        adapter?.notifyDataSetChanged()
    }

    /***
     * 事件主线程处理方法必须加注解
     * @Subscribe：订阅事件方法
     * threadMode：代表在哪个线程执行
     * ThreadMode.MAIN);设置在主线程执行该方法
     * @param goods  代表接收回来的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(goods: ArrayList<AddGoodsList>) {
        // Appends rather than replaces, so entries returned from repeated add screens accumulate.
        list.addAll(goods)
        if(adapter == null){
            // Rows built here bind only title, quantity and the delete icon; taps on the row go
            // through commodity_list's item click listener.
            adapter = object : HomeBaseAdapter<AddGoodsList>(list, this, R.layout.commodity_item){
                override fun initialise(view_holder: ViewHolder, item: AddGoodsList, position: Int) {
                    view_holder.setText(R.id.commodity_title, item.goods_name)
                    view_holder.setText(R.id.commodity_number,"数量：${item.goods_num}${item.unit}")
                    view_holder.setClickListener(R.id.commodity_cancel, View.OnClickListener { MyDialog(position) })
                }
            }
            commodity_list!!.adapter  = adapter
        }else{
            adapter?.setList(list)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Confirming discards the saved list by storing an empty string, so the next init shows
     * nothing.
     */
    private fun cancelDialog() {
        val dialog = ConfirmDialog(this, "温馨提示", "返回会导致已填写的信息丢失，您是否确定返回?" ,"取消" ,"确定")
        dialog.show()
        dialog.setClicklistener(object : ConfirmDialog.ClickListenerInterface {
            override fun doConfirm() {
                dialog.dismiss()
                editor?.putString("commodity","")?.commit()
                // Sends the same empty-list signal as MyDialog when nothing was added.
                if(list.size == 0){
                    EventBus.getDefault().post("dateiszero")
                }
                finish()
            }

            override fun doCancel() {
                dialog.dismiss()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops events from reaching a destroyed activity and its views.
        EventBus.getDefault().unregister(this)
    }
}
