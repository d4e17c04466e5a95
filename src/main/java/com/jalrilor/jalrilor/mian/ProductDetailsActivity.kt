/*
 * Shows the details of one order, chosen by the order_id intent extra, and sets up every action
 * the order's state allows. Each time the screen resumes, getMessage sends the order id and the
 * stored access_token to the order-detail endpoint. It parses the reply with Gson into
 * ProductDetail and rewrites the texts, visibility and click listeners from it, so a reload
 * replaces the earlier listeners instead of adding new ones. The status field decides which
 * actions appear: cancel, refund, add fees, confirm acceptance, review, delete or republish.
 * Cancel, delete and republish go through ConfirmDialog and then their own endpoint; on success
 * each posts a string on EventBus and finishes the screen.
 */
package com.jalrilor.jalrilor.mian

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.text.Html
import android.view.View
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.AddList
import com.jalrilor.jalrilor.Bean.OrderLog
import com.jalrilor.jalrilor.Bean.ProductDetail
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.ConfirmDialog
import kotlinx.android.synthetic.main.product_details.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * init sets access_token and the lateinit clickutil, which getMessage and the click listeners
 * read, so init has to run before the first onResume reload.
 */
class ProductDetailsActivity : BaseActivity() {
    /**
     * Editor for the "register" preferences; its only use here is storing master_id before
     * DetailsActivity is opened.
     */
    var editor: SharedPreferences.Editor? = null
    private var preferences: SharedPreferences? = null
    /**
     * Filled once in init from the "register" preferences and sent with each of the four order
     * requests in this class.
     */
    var access_token = ""
    private val MY_PERMISSIONS_REQUEST_CALL_PHONE = 1//拨打电话的标志

    /**
     * Guards every click listener set on the layout views: a handler acts only when
     * isFastDoubleClick returns true. The dialog buttons are not guarded by it.
     */
    lateinit var clickutil: ClickUtils

    override fun getLayout(): Int {
        return R.layout.product_details
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("订单详情","")
        // The same "register" preferences file supplies access_token here and receives master_id
        // at the master row click.
        preferences = getSharedPreferences("register", MODE_PRIVATE)
        editor = preferences?.edit()
        // Paired with unregister in onDestroy. onEvent carries the @Subscribe annotation that
        // EventBus needs before it accepts this registration.
        EventBus.getDefault().register(this)
        access_token = preferences?.getString("access_token","")!!
        clickutil= ClickUtils()
    }
    override fun setListener() {
    }
    override fun onResume() {
        super.onResume()
        // Reloading on every resume means returning from any screen opened here shows fresh server
        // data, and all the view setup in getMessage runs again.
        getMessage()
    }
    //获取订单详情
    var locationcity = ""
    /**
     * Built on the first successful response and kept afterwards; later reloads only swap its
     * list.
     */
    var adapter: HomeBaseAdapter<ProductDetail.Body.OrderGoods>? = null
    var is_measure_img = 0//0没有，1有
    /**
     * Fetches the order and fills the whole screen from it. Every branch below works from the same
     * parsed bean, and listeners capture that bean, so a click uses the data from the most recent
     * load.
     */
    private fun getMessage() {
        // A missing extra falls back to 0, and that 0 is still sent as the order id.
        val order_id = intent.getIntExtra("order_id",0)
        // The sec header is HttpUtil.setMD5 applied to the endpoint path, and the same path is
        // passed to AskHead. The token and order id go in as key codes. The other requests in this
        // class use the same chain with their own path.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/finishProductOrderDetail")).putKeyCode("access_token", access_token).putKeyCode("order_id", order_id.toString()).AskHead("c_api/Order/finishProductOrderDetail", object : HttpUtil.OnDataListener {
            override fun Success(content: String?) {
                val bean = Gson().fromJson(content, ProductDetail::class.java)
                // rspCode 0 fills the screen; 401 and 1002 show the server message; anything else
                // shows a generic busy message.
                if (bean.header.rspCode == 0) {
                    product_wait.text = bean.body.status_desc
                    product_end.text = bean.body.status_remark
                    // An empty remark hides its line. Nothing here makes the line visible again on
                    // a later reload.
                    if (bean.body.status_remark == ""){
                        product_end.visibility = View.GONE
                    }
                    // The phone button is hidden once the status text reads closed or successful
                    // ("交易关闭" or "交易成功").
                    if (bean.body.status_desc == "交易关闭" || bean.body.status_desc == "交易成功" ){
                        product_phone.visibility = View.GONE
                    }
                    // With quote_count 3 this renders "当前获得 3 个报价", with the 3 drawn in orange
                    // through Html.fromHtml.
                    product_price_num.text = Html.fromHtml("当前获得 <font color='#FF784E'>"+bean.body.quote_count +"</font> 个报价")
                    product_offer_rl.setOnClickListener{
                        if (clickutil.isFastDoubleClick){
                            // Passes both the order id and the assigned master's id to the offer
                            // list.
                            startActivity<OfferListActivity>("order_id" to bean.body.order_id,"master_id" to bean.body.service_master.master_id)
                        }
                    }
                    product_master_name.text = bean.body.service_master.master_name
                    product_master_level.text = bean.body.service_master.level_name
                    //添加头像
                    Glide.with(applicationContext).load(bean.body.service_master.head).placeholder(R.mipmap.order_header).into(product_header)
                    //投诉工单
                    product_complain.setOnClickListener{
                        if (clickutil.isFastDoubleClick){
                            startActivity<ComplaintWorkActivity>("order_id" to bean.body.order_id)
                        }
                    }
                    //拨打电话
                    product_phone.setOnClickListener {
                        if (clickutil.isFastDoubleClick){
                            meDialog(bean.body.service_master.master_phone)
                        }
                    }
                    // Prefixes the service confirmation code with its label, e.g. code 1234 shows
                    // "服务确认码：1234".
                    product_service_code.text = "服务确认码："+bean.body.service_code
                    product_type.text = bean.body.order_type
                    product_kind.text = bean.body.service_type
                    product_no.text = bean.body.order_no
                    // Kept in the field so the status 4 acceptance button can pass it to
                    // ConfirmSeeActivity.
                    is_measure_img = bean.body.is_measure_img
                    //一口价
                    if (bean.body.trade_type == 1){
                        // trade_type 1 appends a red fixed-price marker after order_price; any
                        // other value shows the price alone.
                        product_price.text = Html.fromHtml(bean.body.order_price+ "<font color='#ff0000'>（一口价）</font>")
                    }else{
                        product_price.text = bean.body.order_price
                    }
                    // Runs after the lines above and overwrites them for fixed-price orders whose
                    // refund_status is 0. With order_price "200" and pricing 150 the text becomes
                    // "200（一口价:150元）", with the bracket in red.
                    if (bean.body.refund_info.refund_status == 0 && bean.body.trade_type == 1) {
                        product_price.text = Html.fromHtml(bean.body.order_price + "<font color='#ff0000'>（一口价:" + bean.body.pricing + "元）</font>")
                    }
                    // The listener is attached whatever the refund state; whether the row can be
                    // seen is decided by is_has_refund below and by the status branches.
                    product_refund_lin.setOnClickListener {
                        if (clickutil.isFastDoubleClick){
                            startActivity<RefundDetailsActivity>("refund_id" to bean.body.refund_id)
                        }
                    }
                    product_master_lin.setOnClickListener{
                        if (clickutil.isFastDoubleClick){
                            // master_id goes through preferences rather than the intent. commit
                            // writes synchronously, so the value is stored before DetailsActivity
                            // starts.
                            editor?.putInt("master_id", bean.body.service_master.master_id)?.commit()
                            startActivity<DetailsActivity>()
                        }
                    }
                    // is_has_refund 1 reveals the refund row. refund_status 0 shows both title and
                    // description; any other status shows only the title.
                    if (bean.body.is_has_refund == 1){
                        product_refund_lin.visibility = View.VISIBLE
                        if (bean.body.refund_info.refund_status == 0){
                            product_refund_title.text = bean.body.refund_info.title
                            product_refund_desc.text = bean.body.refund_info.desc
                        }else{
                            product_refund_desc.visibility = View.GONE
                            product_refund_title.text = bean.body.refund_info.title
                        }
                    }
                    //价格记录
                    val addList = ArrayList<AddList>()
                    // Copies each raise_info.list_price entry into an AddList so the price-record
                    // screen gets a list it can take as an extra.
                    for (myList in bean.body.raise_info.list_price) {
                        addList.add(AddList(myList.raise_price, myList.create_date, myList.remark, myList.type))
                    }
                    //加减价记录
                    if (bean.body.is_raise_reduce == 1){
                        // The raise/reduce record entry appears only when is_raise_reduce is 1.
                        // The list built above is passed with the totals when it is tapped.
                        product_raise.visibility = View.VISIBLE
                        product_raise.setOnClickListener{
                            if (clickutil.isFastDoubleClick){
                                startActivity<PriceRecordActivity>("list" to addList,"total_price" to bean.body.raise_info.total_price
                                        ,"initial_price" to bean.body.raise_info.initial_price,"initial_desc" to bean.body.raise_info.initial_desc)
                            }
                        }
                    }
                    // The first load creates the adapter with this response's goods. Each item
                    // shows a cover image, image count, type, quantity, request text and remark.
                    if (adapter == null) {
                        adapter = object : HomeBaseAdapter<ProductDetail.Body.OrderGoods>(bean.body.order_goods, this@ProductDetailsActivity, R.layout.detail_item) {
                            override fun initialise(view_holder: ViewHolder, item: ProductDetail.Body.OrderGoods,position:Int) {
                                view_holder .glideimage(R.id.cover_img, item.cover_img, R.mipmap.order_detail)
                                // Shows how many images the item has, not the images themselves;
                                // e.g. three goods_img entries show "3".
                                view_holder.setText(R.id.details_num, item.goods_img.size.toString())
                                view_holder.setText(R.id.type_name, item.type_name)
                                // Quantity and unit are joined with no space, e.g. goods_num 2 and
                                // unit "套" give "2套".
                                view_holder.setText(R.id.goods_num, item.goods_num.toString() + item.unit)
                                view_holder.setText(R.id.ask, item.ask)
                                view_holder.setText(R.id.remark, item.remark)
                                // Only items that have images get a tap handler that opens them in
                                // ImageActivity; the cover of an item with no images stays inert.
                                if (item.goods_img.isNotEmpty()) {
                                    //点击查看大图
                                    view_holder.setClickListener(R.id.cover_img, View.OnClickListener {
                                        if (clickutil.isFastDoubleClick){
                                            startActivity<ImageActivity>("list" to item.goods_img)
                                        }
                                    })
                                }
                                    // The service type picks the label: delivery ("配送") and repair
                                    // ("维修") hide detail_lin and name their own requirement field.
                                    // Any other type keeps detail_lin visible with the
                                    // special-requirements label.
                                    if (bean.body.service_type=="配送"){
                                        view_holder.setStatus(R.id.detail_lin,View.GONE)
                                        view_holder.setText(R.id.detail_count,"配送要求：")
                                    }else if (bean.body.service_type=="维修"){
                                        view_holder.setStatus(R.id.detail_lin,View.GONE)
                                        view_holder.setText(R.id.detail_count,"维修要求：")
                                    }else{
                                        view_holder.setStatus(R.id.detail_lin,View.VISIBLE)
                                        view_holder.setText(R.id.detail_count,"特殊要求：")
                                    }
                            }
                        }
                        product_list.adapter = adapter
                    } else {
                        // Later loads keep the same adapter: the layout is re-requested, the goods
                        // list is replaced and the adapter is told to redraw.
                        product_list.requestLayout()
                        adapter?.setList(bean.body.order_goods)
                        adapter?.notifyDataSetChanged()
                    }
                    //订单流程详情
                    product_layout.setOnClickListener{
                        if (clickutil.isFastDoubleClick){
                            // The flow log is converted from this response's order_log at tap time
                            // and handed to OrderFlowActivity.
                            val orderLog = ArrayList<OrderLog>()
                            for (oLog in bean.body.order_log) {
                                orderLog.add(OrderLog(oLog.create_date, oLog.log_status, oLog.title,oLog.desc,oLog.appoint_date,oLog.remark))
                            }
                            startActivity<OrderFlowActivity>("order_log" to  orderLog)
                        }
                    }
                    //联系人号码
                    product_phone2.setOnClickListener {
                        if (clickutil.isFastDoubleClick){
                            meDialog(bean.body.customer_phone)
                        }
                    }
                    product_customer.text = bean.body.customer_name
                    //地址
                    locationcity = bean.body.service_address
                    // The address is kept in locationcity as well as shown.
                    product_address.text = locationcity
                    // is_elevator 0 shows the floor, e.g. floor_num 5 gives "无电梯 5楼". Any other
                    // value shows only the elevator marker with no floor.
                    if (bean.body.is_elevator == 0) {
                        product_fool.text = "无电梯 "+bean.body.floor_num +"楼"
                    } else {
                        product_fool.text="有电梯 "
                    }
                    // is_pick 0 hides the whole pickup block. Otherwise pickup_type 0 means
                    // logistics pickup and any other value means warehouse pickup.
                    if (bean.body.is_pick == 0){
                        //不需要提货
                        product_delivery.visibility = View.GONE
                    }else{
                        //需要提货
                        if (bean.body.pickup_type == 0){
                            //需要物流提货
                           pickup_product.text = "物流提货"
                            // is_arrival 0 shows the expected arrival time, e.g. "未到货（预计" +
                            // arrival_time + "到货）"; any other value shows arrived.
                            if (bean.body.pick_info.is_arrival == 0){
                                product_arrival.text = "未到货（预计" + bean.body.pick_info.arrival_time + "到货）"
                            }else{
                                product_arrival.text = "已到货"
                            }
                            //物流公司
                            product_logistics_name.text = bean.body.pick_info.logistics_name
                            product_logistics_no.text = bean.body.pick_info.logistics_no

                            if (bean.body.pick_info.is_other_pay == 0){
                                // packages_num "3" with is_other_pay 0 shows "3件|无需代付运费". A
                                // non-zero is_other_pay with other_pay_price 20 shows
                                // "3件|需代付运费20元".
                                product_packages_num.text = bean.body.pick_info.packages_num+ "件|无需代付运费"
                            }else{
                                product_packages_num.text = bean.body.pick_info.packages_num+ "件|需代付运费"+bean.body.pick_info.other_pay_price+"元"
                            }
                            product_pickup_address.text = bean.body.pick_info.pickup_address
                            product_phone3.setOnClickListener {
                                if (clickutil.isFastDoubleClick){
                                    meDialog(bean.body.pick_info.pickup_phone)
                                }
                            }
                        }else{
                            //需要仓库提货
                            pickup_product.text = "仓库提货"
                            // Warehouse pickup reuses the logistics rows. It hides arrival and
                            // company, relabels the number and package rows as contact name and
                            // contact phone, and fills them from warehouse_info.
                            product_arrival_lin.visibility = View.GONE
                            product_name_lin.visibility = View.GONE
                            product_contact_name.text = "提货联系人："
                            product_logistics_no.text = bean.body.warehouse_info.contact_name
                            product_packages_name.text = "提货联系电话："
                            product_packages_num.text = bean.body.warehouse_info.contact_phone
                            product_pickup_address.text = bean.body.warehouse_info.detail_address
                            product_phone3.setOnClickListener {
                                if (clickutil.isFastDoubleClick){
                                    meDialog(bean.body.warehouse_info.contact_phone)
                                }
                            }
                        }
                    }
                    // inspection_result 1 hides the abnormal entry and 2 hides the normal one,
                    // wiring the abnormal entry to the failure reason and images. Any other value
                    // hides the whole inspection block.
                    if (bean.body.inspection_result == 1){
                        product_abnormal.visibility = View.GONE
                    }else if (bean.body.inspection_result == 2){
                        product_true.visibility = View.GONE
                        product_abnormal.setOnClickListener{
                            if (clickutil.isFastDoubleClick) {
                                startActivity<ConfirmFalseActivity>("fail_reason" to bean.body.inspection_fail_info.inspection_fail_reason,"fail_img" to bean.body.inspection_fail_info.inspection_fail_img,
                                        "fail_img_thumb" to bean.body.inspection_fail_info.inspection_fail_img_thumb)
                            }
                        }
                    }else{
                        product_message.visibility = View.GONE
                    }
                    //等待接单
                    product_add.visibility = View.VISIBLE
                    // Both are reset to visible on every load before the status branches, because
                    // a reload may find a different status than the last one. Status 0 and 99 hide
                    // them again.
                    product_master_lin.visibility = View.VISIBLE
                    // Status 0 shows the offer row and hides the refund row, the extra-fee button
                    // and the master row; its one action is cancel, which goes through myDialog
                    // with kind 1.
                    if (bean.body.status == 0){
                        product_offer_rl.visibility = View.VISIBLE
                        product_refund_lin.visibility = View.GONE
                        product_add.visibility = View.GONE
                        product_master_lin.visibility = View.GONE
                        //取消订单
                        product_cancel.text = "取消订单"
                        product_cancel.setOnClickListener{
                            if (clickutil.isFastDoubleClick){
                                myDialog(1,bean.body.order_id,"取消订单","取消订单后系统将停止推送，您确定要取消订单吗？"
                                        ,"再等等","确认取消")
                            }
                        }
                    }else if (bean.body.status == 1 || bean.body.status == 2 || bean.body.status == 3
                        || bean.body.status == 13){
                        // Statuses 1, 2, 3 and 13 turn the first button into a refund request. It
                        // is hidden when is_can_refund is 0, and the text and listener are still
                        // set on the hidden button.
                        if (bean.body.is_can_refund == 0){
                            product_cancel.visibility = View.GONE
                        }
                        product_cancel.text = "申请退款"
                        product_cancel.setOnClickListener{
                            if (clickutil.isFastDoubleClick){
                                // A confirm step comes before the refund form; only the confirm
                                // button opens ApplyRefundActivity.
                                val dialog = ConfirmDialog(this@ProductDetailsActivity,"是否继续退款？","如果您只是需要减少施工费用，可联系师傅在《微活师傅》App操作减价~","取消","继续退款")
                                dialog.show()
                                dialog.setClicklistener(object : ConfirmDialog.ClickListenerInterface{
                                    override fun doConfirm() {
                                        // Sends the order_id read from the intent, not the id from
                                        // the response.
                                        startActivity<ApplyRefundActivity>("order_id" to order_id)
                                        dialog.dismiss()
                                    }
                                    override fun doCancel() {
                                        dialog.dismiss()
                                    }
                                })
                            }
                        }
                        //添加费用记录
                        product_add.setOnClickListener{
                            if (clickutil.isFastDoubleClick){
                                startActivity<AddPriceActivity>("order_id" to order_id)
                            }
                        }
                    }else if (bean.body.status == 4){
                        // Status 4 swaps the roles of the buttons: the first adds a fee with the
                        // detail_true background, the second confirms acceptance, and a separate
                        // refund button appears.
                        product_cancel.text = "增加费用"
                        product_cancel.background = resources.getDrawable(R.drawable.detail_true)
                        product_add.text = "确认验收"
                        product_add.setOnClickListener{
                            if (clickutil.isFastDoubleClick) {
                                // is_measure_img comes from the field set earlier in this
                                // response.
                                startActivity<ConfirmSeeActivity>("order_id" to order_id, "is_measure_img" to is_measure_img)
                            }
                        }
                        product_cancel.setOnClickListener{
                            if (clickutil.isFastDoubleClick){
                                startActivity<AddPriceActivity>("order_id" to order_id)
                            }
                        }
                        // Same refund confirmation as statuses 1, 2, 3 and 13, shown on its own
                        // button here.
                        product_tk.visibility = View.VISIBLE
                        product_tk.setOnClickListener{
                            if (clickutil.isFastDoubleClick){
                                val dialog = ConfirmDialog(this@ProductDetailsActivity,"是否继续退款？","如果您只是需要减少施工费用，可联系师傅在《微活师傅》App操作减价~","取消","继续退款")
                                dialog.show()
                                dialog.setClicklistener(object : ConfirmDialog.ClickListenerInterface{
                                    override fun doConfirm() {
                                        startActivity<ApplyRefundActivity>("order_id" to order_id)
                                        dialog.dismiss()
                                    }
                                    override fun doCancel() {
                                        dialog.dismiss()
                                    }
                                })
                            }
                        }
                    }else if (bean.body.status == 5) {
                        // Status 5 leaves one button, which opens the review screen, and hides
                        // cancel and complaint.
                        product_cancel.visibility = View.GONE
                        product_add.text = "去评论"
                        product_complain.visibility = View.GONE
                        product_add.setOnClickListener {
                            if (clickutil.isFastDoubleClick){
                                startActivity<EvaluateActivity>("order_id" to bean.body.order_id)
                            }
                        }
                    }else if (bean.body.status == 6){
                        // Status 6 shows the stored ratings and comment instead of the action bar
                        // and complaint entry.
                        product_comment2.visibility = View.VISIBLE
                        product_comment1.visibility = View.VISIBLE
                        product_down.visibility = View.GONE
                        product_complain.visibility = View.GONE
                        product_quality.text = bean.body.service_quality.toString()
                        product_attitude.text  = bean.body.service_attitude.toString()
                        product_efficiency.text = bean.body.service_efficiency.toString()
                        // comment_type 0 shows good and 1 shows neutral; every other value, such
                        // as 2 or -1, shows bad.
                        when {
                            bean.body.comment_type == 0 -> product_comment_kind.text = "好评"
                            bean.body.comment_type == 1 -> product_comment_kind.text = "中评"
                            else -> product_comment_kind.text = "差评"
                        }
                    }else if (bean.body.status == 7){
                        // Status 7 hides the action bar, refund row and complaint entry and sets
                        // no listeners.
                        product_down.visibility = View.GONE
                        product_refund_lin.visibility = View.GONE
                        product_complain.visibility = View.GONE
                    }else if (bean.body.status == 99){
                        // Status 99 turns the buttons into delete (myDialog kind 2) and republish
                        // (AgainDialog), and hides the master row.
                        product_cancel.text = "删除订单"
                        product_add.text = "重新发布"
                        product_master_lin.visibility = View.GONE
                        //删除订单
                        product_cancel.setOnClickListener{
                            if (clickutil.isFastDoubleClick){
                                myDialog(2,bean.body.order_id,"删除订单","您确认要删除该订单？"
                                        ,"取消","确定")
                            }
                        }
                        product_add.setOnClickListener{
                            if (clickutil.isFastDoubleClick) {
                                // AgainDialog takes the order id from the response.
                                AgainDialog(bean.body.order_id, "重新发布", "您确认要重新发布该订单？", "取消", "确定")
                            }
                        }
                    }
                    //时间
                    product_expect_date.text = bean.body.expect_date
                    product_demand_desc.text = bean.body.demand_desc
                    // Runs after every status branch, so is_refund 1 hides the action bar whatever
                    // the status set.
                    if (bean.body.is_refund ==1){
                        product_down.visibility = View.GONE
                    }
                    // The detail views are made visible only here, so a failed load leaves them in
                    // whatever state the layout or an earlier load left.
                    product_view.visibility = View.VISIBLE
                    product_view_layout.visibility = View.VISIBLE
                } else if (bean.header.rspCode == 401) {
                    // 401 only shows the server message and stays on this screen.
                    showToast(bean.header.rspMsg)
                } else if (bean.header.rspCode == 1002) {
                    // 1002 shows the message and opens the password login screen without finishing
                    // this one.
                    showToast(bean.header.rspMsg)
                    startActivity<LoginPassActivity>()
                } else {
                    showToast("服务器繁忙，请稍后再试~")
                }
            }

            override fun Error(e: String?) {
                // Transport failures show a network message and leave the screen as it was.
                showToast("网络错误,请检查网络设置~")
            }
        })
    }

    /**
     * Asks before republishing. The dialog closes on cancel or on a successful republish; when the
     * server rejects the request it shows rspMsg and the dialog stays open.
     */
    fun AgainDialog(order_id: Int, s: String, s1: String, s2: String, s3: String) {
        val dialog = ConfirmDialog(this,s,s1,s2,s3)
        dialog.show()

        dialog.setClicklistener(object :ConfirmDialog.ClickListenerInterface{
            override fun doCancel() {
                dialog.dismiss()
            }
            override fun doConfirm() {
                // Same request shape as the detail call, with the republish path in both the sec
                // header and AskHead.
                HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/republishOrder")).putKeyCode("access_token",access_token).putKeyCode("order_id",order_id.toString()).AskHead("c_api/Order/republishOrder",object :HttpUtil.OnDataListener{
                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, login_code::class.java)
                        // On success "ChangeOrder" is posted before finish, so any subscriber
                        // elsewhere receives it.
                        if (bean.header.rspCode == 0){
                            showToast("订单已发布~")
                            dialog.dismiss()
                            EventBus.getDefault().post("ChangeOrder")
                            finish()
                        }else{
                            showToast(bean.header.rspMsg)
                        }
                    }
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }
                })
            }
        })
    }

    //拨打电话
    fun meDialog(master_phone: String) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call, so no
        // call permission is requested. An empty number opens the dialer blank.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + master_phone))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
    /**
     * Runs on the main thread. "pay" and "true" close this screen, "ApplyRefund" reloads it, and
     * any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
        if (string == "pay" || string == "true") {
            finish()
        }else if (string == "ApplyRefund"){
            getMessage()
        }
    }
    /**
     * kind 1 cancels the order and any other kind deletes it. id is the order id sent to the
     * server, and the four strings are the dialog's title, message, cancel text and confirm text.
     */
    fun myDialog(kind:Int,id:Int,s: String, s1: String, s2: String, s3: String){
        val dialog = ConfirmDialog(this,s,s1,s2,s3)
        dialog.show()

        dialog.setClicklistener(object :ConfirmDialog.ClickListenerInterface{
            override fun doConfirm() {
                // Cancel posts "CancelOrder" on success and delete posts "ChangeOrder". Both
                // finish the screen on success and show rspMsg otherwise.
                if (kind == 1){
                    HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/cancelOrder")).putKeyCode("access_token", access_token).putKeyCode("order_id", id.toString()).AskHead("c_api/Order/cancelOrder", object : HttpUtil.OnDataListener{
                        override fun Error(e: String?) {
                            showToast("网络错误,请检查网络设置~")
                        }
                        override fun Success(content: String?) {
                            val bean = Gson().fromJson(content, login_code::class.java)
                            if (bean.header.rspCode == 0){
                                showToast("订单已取消~")
                                EventBus.getDefault().post("CancelOrder")
                                finish()
                            }else{
                                showToast(bean.header.rspMsg)
                            }
                        }
                    })
                }else{
                    HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/deleteOrder")).putKeyCode("access_token", access_token).putKeyCode("order_id", id.toString()).AskHead("c_api/Order/deleteOrder", object : HttpUtil.OnDataListener{
                        override fun Error(e: String?) {
                            showToast("网络错误,请检查网络设置~")
                        }
                        override fun Success(content: String?) {
                            val bean = Gson().fromJson(content, login_code::class.java)
                            if (bean.header.rspCode == 0){
                                showToast("订单已删除~")
                                EventBus.getDefault().post("ChangeOrder")
                                finish()
                            }else{
                                showToast(bean.header.rspMsg)
                            }
                        }
                    })
                }
                // Runs at the end of doConfirm for both kinds, so unlike AgainDialog this dialog
                // closes even when the server rejects the request.
                dialog.dismiss()
            }
            override fun doCancel() {
                dialog.dismiss()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the registration made in init so EventBus no longer delivers strings to this
        // finished activity.
        EventBus.getDefault().unregister(this)
    }
}
