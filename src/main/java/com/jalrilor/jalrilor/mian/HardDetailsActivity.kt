/*
 * Shows the details of one decoration order and the actions the user may take on it, based on the
 * order_id intent extra and the access_token saved in the "register" preferences. init must run
 * first because it creates the preferences, the image adapter and the EventBus registration, which
 * onDestroy removes. Each onResume calls getMessage. Its Success callback parses a HardDetail,
 * fills the views and picks which buttons show, and what they do, from body.status. The dialog
 * helpers send cancel, delete or republish requests and post EventBus strings on success. onEvent
 * listens for strings that either close this screen or reload it.
 */
package com.jalrilor.jalrilor.mian

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.View

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.AddList
import com.jalrilor.jalrilor.Bean.HardDetail
import com.jalrilor.jalrilor.Bean.OrderLog
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.ImageLookAdapter
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.ConfirmDialog

import kotlinx.android.synthetic.main.hard_details.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * Screen for one order. Every view reference comes from the hard_details layout through Kotlin
 * synthetic properties.
 */
class HardDetailsActivity: BaseActivity() {
    /**
     * Editor on the "register" preferences. The only write is master_id, just before
     * DetailsActivity opens.
     */
    private var editor: SharedPreferences.Editor?=null
    /**
     * One ClickUtils instance shared by the button listeners. A guarded action runs only when
     * isFastDoubleClick() returns true.
     */
    private lateinit var clickutil:ClickUtils
    /**
     * Created in init and used with !! in getMessage, so init has to run before the first load.
     */
    private var imageadapter: ImageLookAdapter?=null
    /**
     * The "register" preferences file, read for access_token on every load.
     */
    private var preferences: SharedPreferences? = null
    private val MY_PERMISSIONS_REQUEST_CALL_PHONE = 1
    override fun getLayout(): Int {
        return R.layout.hard_details
    }

    /**
     * Sets the status bar colour, the title "订单详情" and the preference objects, then registers for
     * the EventBus strings handled in onEvent.
     */
    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules);
        this.showActionBar("订单详情", "")
        preferences=getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        // Paired with unregister in onDestroy. Without that call the bus would keep a reference to
        // this activity after it is gone.
        EventBus.getDefault().register(this)
        clickutil= ClickUtils()
        imageadapter= ImageLookAdapter()
    }
    override fun setListener() {
    }
    /**
     * Reloads on every resume, so returning from the refund, price or review screens shows the
     * current server state.
     */
    override fun onResume() {
        super.onResume()
        getMessage()
    }
    /**
     * Cached by getMessage and reused by AgainDialog and myDialog. Those dialogs can only be
     * opened from listeners set in a successful load, so the token is already set by then.
     */
    private var access_token="";
    private fun getMessage() {
        // getString falls back to "" when no token is stored. The !! throws only if preferences is
        // still null, meaning init has not run.
        access_token = preferences?.getString("access_token", "")!!
        // Defaults to 0 when the extra is missing. This value, not body.order_id, is what the
        // refund, add-price, acceptance and review screens receive.
        val order_id = intent.getIntExtra("order_id",0)
        // Request pattern shared by every call in this class: the sec header is the MD5 of the
        // endpoint path, and the access_token and order_id keys go with it to the same path.
        HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/Order/decorationOrderDetail")).putKeyCode("access_token",access_token.toString()).putKeyCode("order_id",order_id.toString()).AskHead("c_api/Order/decorationOrderDetail",object: HttpUtil.OnDataListener{
            // On a network error the views are left untouched. The scroll view stays in its layout
            // default because it is made visible only on success.
            override fun Error(e: String?) {
                showToast("网络错误,请检查网络设置~")
            }
            @SuppressLint("SetTextI18n")
            override fun Success(content: String?) {
                val gson=Gson()
                // rspCode 0 fills the page, 1002 sends the user to log in, and any other code only
                // shows the server message.
                val bean=gson.fromJson(content,HardDetail::class.java)
                if(bean.header.rspCode==0){
                    hard_status.text=bean.body.status_desc
                    hard_end.text=bean.body.status_remark
                    // An empty status remark hides its line, so no blank row is shown.
                    if(bean.body.status_remark==""){
                        hard_end.visibility= View.GONE
                    }
                    // The master's phone button is hidden once the order is closed ("交易关闭") or
                    // successful ("交易成功"). A cancelled order ("交易已取消") hides the whole master row
                    // instead.
                    if(bean.body.status_desc=="交易关闭"||bean.body.status_desc=="交易成功"){
                        hard_master_phone.visibility=View.GONE
                    }
                    if(bean.body.status_desc=="交易已取消"){
                        hard_master_lin.visibility=View.GONE
                    }
                    // Loads the master's head image, showing commodity_icon until it arrives.
                    // Glide is bound to the application context, not to this activity.
                    Glide.with(getApplicationContext()).load(bean.body.service_master.head).placeholder(R.mipmap.commodity_icon).into(hard_header)
                    hard_master_name.text=bean.body.service_master.master_name
                    hard_level_name.text=bean.body.service_master.level_name
                    // Listeners are assigned again on every load, so each click uses the bean from
                    // the latest response.
                    hard_master_lin.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            // The master id is handed over through preferences, not an intent
                            // extra. commit() writes synchronously before the next screen starts.
                            editor?.putInt("master_id", bean.body.service_master.master_id)?.commit()
                            startActivity<DetailsActivity>()
                        }
                    })
                    hard_master_phone.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            if(clickutil.isFastDoubleClick())
                                // Opens the dialer with the master's number (see meDialog).
                                meDialog(bean.body.service_master.master_phone)
                        }
                    })
                    hard_refund_lin.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            if(clickutil.isFastDoubleClick())
                                startActivity<RefundDetailsActivity>("refund_id" to bean.body.refund_id)
                        }
                    })
                    hard_complain.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            if(clickutil.isFastDoubleClick()){
                                startActivity<ComplaintWorkActivity>("order_id" to bean.body.order_id)
                            }
                        }
                    })
                    // The refund row appears only when is_has_refund is nonzero. Status 0 and
                    // status 7 hide it again further down.
                    if(bean.body.is_has_refund!=0){
                        hard_refund_lin.visibility= View.VISIBLE
                        hard_refund_title.text=bean.body.refund_info.title
                        // refund_status 0 shows a countdown sentence with desc in bold, big red
                        // text. Any other status hides the sentence and leaves only the title.
                        if(bean.body.refund_info.refund_status==0){
                            // Example: a desc of "24小时" renders as "若不处理，系统将在24小时之后默认退款", with
                            // "24小时" emphasised.
                            hard_refund_desc.text=Html.fromHtml("若不处理，系统将在<strong><font color='#ff0000'><big>"+bean.body.refund_info.desc+"</big></font></strong>之后默认退款")
                        }
                        else{
                            hard_refund_desc.visibility= View.GONE
                        }
                    }
                    // Adds the label "服务确认码：" in front of the code. Prices get the suffix "元".
                    hard_service_code.text="服务确认码："+bean.body.service_code
                    hard_type.text=bean.body.order_name
                    hard_no.text=bean.body.order_no
                    hard_price.text=bean.body.order_price+"元"
                    hard_expect_date.text=bean.body.expect_date
                    hard_demand_desc.text=bean.body.service_address
                    hard_remark.text=bean.body.demand_desc
                    hard_estimat.text=bean.body.estimat_price+"元"
                    // Builds the price-change list on every load, even when the raise button stays
                    // hidden. Each entry is copied into an AddList for PriceRecordActivity.
                    val addList=ArrayList<AddList>()
                    for(it in bean.body.raise_info.list_price){
                        addList.add(AddList(it.raise_price,it.create_date,it.remark,it.type))
                    }
                    // The price-record entry is shown only when is_raise_reduce is 1. Otherwise it
                    // keeps its layout visibility.
                    if(bean.body.is_raise_reduce==1){
                        hard_raise.visibility= View.VISIBLE
                        hard_raise.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                if(clickutil.isFastDoubleClick()){
                                    startActivity<PriceRecordActivity>("list" to addList,"total_price" to bean.body.raise_info.total_price,"initial_price" to bean.body.raise_info.initial_price,"initial_desc" to bean.body.raise_info.initial_desc)
                                }
                            }
                        })
                    }
                    hard_layout.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            if(clickutil.isFastDoubleClick()){
                                // The log list is built from body.order_log at click time and
                                // passed to OrderFlowActivity as the "order_log" extra.
                                val list=ArrayList<OrderLog>()
                                for(it in bean.body.order_log){
                                    list.add(OrderLog(it.create_date,it.log_status,it.title,it.desc,it.appoint_date,it.remark))
                                }
                                startActivity<OrderFlowActivity>("order_log" to list)
                            }
                        }
                    })
                    val ptdate=bean.body.demand_img
                    // With no demand images the whole image section is hidden. Otherwise the
                    // images scroll horizontally through the adapter from steadapter.
                    if(ptdate.size==0){
                        hard_image_layout.visibility= View.GONE
                    }
                    if(ptdate.size>0){
                        var layoutmanager=LinearLayoutManager(this@HardDetailsActivity)
                        layoutmanager.orientation=LinearLayoutManager.HORIZONTAL
                        hard_image_recyview.layoutManager = layoutmanager
                        hard_image_recyview.adapter=imageadapter!!.steadapter(ptdate,this@HardDetailsActivity)
                    }
                    // Status 0 is the only branch that shows the quote count and the offer list.
                    // It hides the master row and refund row and turns hard_add into a cancel
                    // button.
                    if(bean.body.status==0){
                        hard_offer_rl.visibility= View.VISIBLE
                        hard_master_lin.visibility=View.GONE
                        // Example: a quote_count of 3 shows "当前获得 3 个报价", with the 3 in orange.
                        hard_price_num.text=Html.fromHtml("当前获得 <font color='#FF784E'>"+bean.body.quote_count+"</font> 个报价")
                        hard_offer_rl.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                if(clickutil.isFastDoubleClick()){
                                    // OfferListActivity receives both the order id and the current
                                    // service master id.
                                    startActivity<OfferListActivity>("order_id" to bean.body.order_id,"master_id" to bean.body.service_master.master_id)
                                }
                            }
                        })
                        hard_cancel.visibility= View.GONE
                        hard_add.text="取消订单"
                        hard_refund_lin.visibility= View.GONE
                        hard_add.background=resources.getDrawable(R.drawable.all_round_pressed)
                        hard_add.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                // Type 1 makes myDialog call cancelOrder. The "再等等" button just
                                // closes the dialog.
                                myDialog(1,bean.body.order_id,"取消订单","取消订单后系统将停止推送，您确定要取消订单吗？","再等等","确认取消")
                            }
                        })
                    }
                    else if(bean.body.status==1||bean.body.status==2||bean.body.status==3||bean.body.status==13){
                        // Statuses 1, 2, 3 and 13 share this branch. hard_cancel is hidden when
                        // is_can_refund is 0; otherwise it starts the refund flow. hard_add keeps
                        // its layout text and opens AddPriceActivity.
                        if(bean.body.is_can_refund==0) {
                            hard_cancel.visibility = View.GONE
                        }
                        hard_cancel.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                if(clickutil.isFastDoubleClick()){
                                    // Before refunding, the dialog suggests asking the master to
                                    // lower the price instead. Only "继续退款" opens
                                    // ApplyRefundActivity.
                                    var dialog= ConfirmDialog(this@HardDetailsActivity,"是否继续退款？","如果您只是需要减少施工费用，可联系师傅在《微活师傅》App操作减价~","取消","继续退款")
                                    dialog.show()
                                    dialog.setClicklistener(object :ConfirmDialog.ClickListenerInterface{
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
                        })
                      hard_add.setOnClickListener(object : View.OnClickListener {
                          override fun onClick(p0: View?) {
                              if(clickutil.isFastDoubleClick()){
                                  startActivity<AddPriceActivity>("order_id" to order_id)
                              }
                          }
                      })
                    }
                    else if(bean.body.status==4){
                        // Status 4 relabels the bottom buttons. hard_cancel becomes add cost
                        // (AddPriceActivity), hard_add becomes confirm acceptance
                        // (ConfirmSeeActivity), and hard_tk is shown as the refund entry with the
                        // same confirm dialog as above.
                        hard_cancel.text="增加费用"
                        hard_add.text="确认验收"
                        hard_tk.visibility= View.VISIBLE
                        hard_tk.background=resources.getDrawable(R.drawable.detail_true)
                        hard_tk.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                if(clickutil.isFastDoubleClick()){
                                    var dialog= ConfirmDialog(this@HardDetailsActivity,"是否继续退款？","如果您只是需要减少施工费用，可联系师傅在《微活师傅》App操作减价~","取消","继续退款")
                                    dialog.show()
                                    dialog.setClicklistener(object :ConfirmDialog.ClickListenerInterface{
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
                        })
                        hard_cancel.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                if(clickutil.isFastDoubleClick()){
                                    startActivity<AddPriceActivity>("order_id" to order_id)
                                }
                            }
                        })
                        hard_add.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                if(clickutil.isFastDoubleClick()){
                                    // is_measure_img is always 0 from this screen.
                                    startActivity<ConfirmSeeActivity>("order_id" to order_id,"is_measure_img" to 0)
                                }
                            }
                        })
                    }
                    else if(bean.body.status==5){
                        // Status 5 leaves hard_add as the only action, relabelled to go and
                        // review. The complaint entry is hidden.
                        hard_cancel.visibility= View.GONE
                        hard_add.text="去评论"
                        hard_complain.visibility= View.GONE
                        hard_add.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                if(clickutil.isFastDoubleClick()) {
                                    startActivity<EvaluateActivity>("order_id" to order_id)
                                }
                            }
                        })
                    }
                    else if(bean.body.status==6){
                        // Status 6 shows the submitted review instead of any actions. The three
                        // scores are shown as their toString() values.
                        hard_comment1.visibility= View.VISIBLE
                        hard_comment2.visibility= View.VISIBLE
                        hard_down_lin.visibility=View.GONE
                        hard_complain.visibility=View.GONE
                        hard_quality.text=bean.body.service_quality.toString()
                        hard_attitude.text=bean.body.service_attitude.toString()
                        hard_efficiency.text=bean.body.service_efficiency.toString()
                        // comment_type 0 shows good ("好评") and 1 shows neutral ("中评"). Any other
                        // value, including unexpected ones, shows bad ("差评").
                        if(bean.body.comment_type==0){
                            hard_comment_kind.text="好评"
                        }
                        else if(bean.body.comment_type==1) {
                            hard_comment_kind.text = "中评"
                        }
                        else{
                            hard_comment_kind.text="差评"
                        }
                    }
                    else if(bean.body.status==7){
                        // Status 7 removes the bottom actions, the refund row and the complaint
                        // entry.
                        hard_down_lin.visibility=View.GONE
                        hard_refund_lin.visibility=View.GONE
                        hard_complain.visibility=View.GONE
                    }
                    else if(bean.body.status==99){
                        // Status 99 offers republish (hard_add) and delete (hard_cancel). Delete
                        // goes through myDialog with type 2.
                        hard_add.text="重新发布"
                        hard_cancel.text="删除订单"
                        hard_complain.visibility=View.GONE
                        hard_cancel.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                myDialog(2,bean.body.order_id,"删除订单","您确定要删除该订单吗？","取消","确定")
                            }
                        })
                        hard_add.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                            if(clickutil.isFastDoubleClick()){
                            AgainDialog(bean.body.order_id,"重新发布","您确认要重新发布该订单？","取消","确定")
                        }
                        }
                        })
                    }
                    // Runs after the status branch, so an active refund hides the bottom buttons
                    // whatever the status.
                    if(bean.body.is_refund==1){
                        hard_down_lin.visibility=View.GONE
                    }
                    // The content appears only here, after a successful response, so a failed load
                    // keeps the page hidden.
                    hard_scroolview.visibility= View.VISIBLE
                    hard_scroolview_layout.visibility= View.VISIBLE
                }
                else if(bean.header.rspCode==1002){
                    // 1002 shows the message and opens the login screen. This activity stays on
                    // the back stack.
                    showToast(bean.header.rspMsg)
                    startActivity<LoginPassActivity>()
                }
                else{
                    showToast(bean.header.rspMsg)
                }
            }
        })
    }
    //再次发布
    private fun AgainDialog(order_id:Int,title:String,desc:String,left:String,right:String) {
        // Asks before republishing. Confirm sends republishOrder with the cached token. On failure
        // the dialog stays open and only the server message is shown.
        var dialog= ConfirmDialog(this,title,desc,left,right)
        dialog.show()
        dialog.setClicklistener(object :ConfirmDialog.ClickListenerInterface{
            override fun doCancel() {
                dialog.dismiss()
            }
            override fun doConfirm() {
                HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/Order/republishOrder")).putKeyCode("access_token",access_token).putKeyCode("order_id",order_id.toString()).AskHead("c_api/Order/republishOrder",object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }
                    @SuppressLint("SetTextI18n")
                    override fun Success(content: String?) {
                        val gson= Gson()
                        val bean=gson.fromJson(content, login_code::class.java)
                        if(bean.header.rspCode==0){
                            showToast("订单已发布~")
                            dialog.dismiss()
                            // Other subscribers receive "ChangeOrder". This activity's own onEvent
                            // ignores that string and finishes directly.
                            EventBus.getDefault().post("ChangeOrder")
                            finish()
                        }
                        else{
                            showToast(bean.header.rspMsg)
                        }
                    }
                })
            }
        })
    }
    //取消或删除订单弹窗
    private fun myDialog(type:Int,order_id:Int,title:String,desc:String,left:String,right:String) {
        // type 1 cancels the order and any other value deletes it. Both paths post an EventBus
        // string and finish this activity on rspCode 0.
        var dialog= ConfirmDialog(this,title,desc,left,right)
        dialog.show()
        dialog.setClicklistener(object :ConfirmDialog.ClickListenerInterface{
            override fun doCancel() {
                dialog.dismiss()
            }
            override fun doConfirm() {
               if(type==1){
                   HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/Order/cancelOrder")).putKeyCode("access_token",access_token).putKeyCode("order_id",order_id.toString()).AskHead("c_api/Order/cancelOrder",object : HttpUtil.OnDataListener {
                       override fun Error(e: String?) {
                           showToast("网络错误,请检查网络设置~")
                       }
                       @SuppressLint("SetTextI18n")
                       override fun Success(content: String?) {
                           val gson= Gson()
                           val bean=gson.fromJson(content, login_code::class.java)
                           if(bean.header.rspCode==0){
                               showToast("订单已取消~")
                               // A cancel posts "CancelOrder", while delete and republish post
                               // "ChangeOrder".
                               EventBus.getDefault().post("CancelOrder")
                               finish()
                           }
                           else{
                               showToast(bean.header.rspMsg)
                           }
                       }
                   })
               }
                else{
                   HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/Order/deleteOrder")).putKeyCode("access_token",access_token).putKeyCode("order_id",order_id.toString()).AskHead("c_api/Order/deleteOrder",object : HttpUtil.OnDataListener {
                       override fun Error(e: String?) {
                           showToast("网络错误,请检查网络设置~")
                       }
                       @SuppressLint("SetTextI18n")
                       override fun Success(content: String?) {
                           val gson= Gson()
                           val bean=gson.fromJson(content, login_code::class.java)
                           if(bean.header.rspCode==0){
                               showToast("订单已删除~")
                               EventBus.getDefault().post("ChangeOrder")
                               finish()
                           }
                           else{
                               showToast(bean.header.rspMsg)
                           }
                       }
                   })
               }
                // Dismisses as soon as the request is sent, before any response. A failure then
                // shows only a toast.
                dialog.dismiss()
            }
        })
    }

    //拨打电话
    private fun meDialog(master_phone:String) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            var intent=Intent("android.intent.action.DIAL",Uri.parse("tel:"+master_phone))
            intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration from init.
        EventBus.getDefault().unregister(this)
    }
    /**
     * Delivered on the main thread, so finish() and the reload can run directly. "pay" or "true"
     * close the screen, "ApplyRefund" reloads it, and every other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string:String){
        if(string=="pay"||string=="true"){
            finish()
        }
       else if(string=="ApplyRefund"){
            getMessage()
        }
    }
}
