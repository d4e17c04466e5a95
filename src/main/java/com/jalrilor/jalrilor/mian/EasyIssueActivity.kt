/*
 * Collects the parts of a service order from several child screens and submits them in one
 * request. init reads the service id and name from the intent and the contact from the "register"
 * preferences, then registers the activity with EventBus. The child screens opened from
 * setListener post their results back as events, and the @Subscribe methods copy those values into
 * private fields and summary texts. issueOrder sends every field to
 * c_api/Order/createFinishProductOrder. The draft keys "message", "logistics", "commodity" and
 * "additional" are cleared on success, on the "dateiszero" event and on every finish.
 */
package com.jalrilor.jalrilor.mian

import android.app.Dialog
import android.content.SharedPreferences
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.AdditionalInfo
import com.jalrilor.jalrilor.Bean.Contacts
import com.jalrilor.jalrilor.Bean.CustomerInfo
import com.jalrilor.jalrilor.Bean.EventAdress
import com.jalrilor.jalrilor.Bean.HardIssue
import com.jalrilor.jalrilor.Bean.ServiceAttr
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.base.Header
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.ApplyDialogUtil
import com.jalrilor.jalrilor.widget.ConfirmDialog

import kotlinx.android.synthetic.main.easy_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * Most fields map one to one onto request parameters in issueOrder. They start empty or zero until
 * the matching event arrives.
 */
class EasyIssueActivity : BaseActivity() {
    private var jobname = ""
    private var jid: Int = 0
    /**
     * Master and OrderType stay 0 unless the intent carries type 1. In that case OrderType becomes
     * 1 and Master is read from the intent, and both are sent unchanged by issueOrder.
     */
    private var Master: Int = 0
    private var OrderType: Int = 0
    private var access_token = ""
    private var service_attr_name = ""
    private var service_attr_id = 0
    private var trade_type = 0
    private var cus: CustomerInfo? = null
    private var Province = ""
    private var City = ""
    private var Area = ""
    private var Address = ""
    /**
     * is_elevator starts at 2 and is replaced only by the value from a CustomerInfo event.
     */
    private var is_elevator = 2
    private var floor_num = ""
    private var ServiceTime = ""
    private var DemandContent = ""
    private var RealName = ""
    private var Mobile = ""
    //配送到家并安装或物流提货
    private var pickup_type = 0
    private var pickup_address_id = 0
    private var is_arrival = 0
    private var arrival_time = ""
    private var logistics_name = ""
    private var logistics_no = ""
    /**
     * packages_num is kept as a string defaulting to "0" and is overwritten as a whole by each
     * EventAdress.
     */
    private var packages_num = "0"
    private var is_other_pay = 0
    private var other_pay_price = ""
    private var pickup_address = ""
    private var pickup_phone = ""

    /**
     * goods holds the text carried in Header.rspMsg by Commoditys and is sent as-is; it is never
     * parsed here.
     */
    private var goods = ""
    private var ContactName = ""
    private var ContactPhone = ""
    /**
     * editor is created from preferences in init. Every write through it uses safe calls, so while
     * it is null the clearing steps are silently skipped.
     */
    private var editor: SharedPreferences.Editor? = null
    private lateinit var clickutil: ClickUtils
    private var preferences: SharedPreferences? = null
    override fun getLayout(): Int = R.layout.easy_activity
    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)

        showActionBars("需求发布", "")
        // The same "register" file supplies access_token, phone and user_name below, each falling
        // back to an empty string when the key is missing.
        preferences = this.getSharedPreferences("register", MODE_PRIVATE)
        editor = preferences?.edit()
        // Registering here lets the @Subscribe methods receive the results posted by child
        // screens; onDestroy undoes it.
        EventBus.getDefault().register(this)
        val type = intent.getIntExtra("type", 0)
        jobname = intent.getStringExtra("jobname")
        jid = intent.getIntExtra("jid", 0)
        access_token = preferences?.getString("access_token", "")!!
        ContactPhone = preferences?.getString("phone", "")!!
        ContactName = preferences?.getString("user_name", "")!!
        easy_contacts.text = "$ContactName $ContactPhone"
        //判断是否发布雇佣
        if (type == 1) {
            // With type 1 the order targets one worker. The worker card is shown and filled from
            // the intent extras header (an image URL), name, adress and counts, with the title
            // shown as name/jobname.
            OrderType = 1
            Master = intent.getIntExtra("Master", 0)
            easy_worker.visibility = View.VISIBLE
            val header = intent.getStringExtra("header")
            val name = intent.getStringExtra("name")
            val adress = intent.getStringExtra("adress")
            val counts = intent.getStringExtra("counts")
            Glide.with(this).load(header).placeholder(R.mipmap.oeder_detail)
                    .into(easy_header)
            easy_name.text = "$name/$jobname"
            easy_adress.text = adress
            easy_counts.text = counts
        }
        easy_kind.text = jobname
        // Every guarded handler in setListener calls clickutil, which is why it is lateinit and
        // assigned here.
        clickutil = ClickUtils()
    }

    override fun setListener() {
        // Each guarded handler in this method does its work only when
        // clickutil.isFastDoubleClick() returns true.
        issue_service.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                getMessage()
            }
        }
        //客户
        issue_customer.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                // Once a customer has been received, it is passed as JSON under "date" so the
                // customer screen can prefill its fields; otherwise an empty string is sent.
                if (cus != null) {
                    val json = Gson().toJson(cus)
                    startActivity<CustomerAdressActivity>("date" to json)
                } else {
                    startActivity<CustomerAdressActivity>("date" to "")
                }
            }
        }
        //物流
        issue_delivery.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                startActivity<DeliveryAdressActivity>()
            }
        }
        issue_commodity.setOnClickListener {
            // This listener only warns while no service type is chosen. Picking a type in
            // dialogList replaces it with one that opens CommodityActivity.
            if (issue_service.text.toString() == "") showToast("请选择服务类型~")
        }
        //附加信息
        issue_worker.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                startActivity<AdditionalActivity>("key" to 1)
            }
        }
        //联系人
        easy_contacts.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                // The label is built as "$ContactName $ContactPhone", so splitting on a space
                // gives the name at index 0 and the phone at index 1, e.g. "A 123" gives "A" and
                // "123".
                val name = easy_contacts.text.split(" ")[0]
                val phone = easy_contacts.text.split(" ")[1]
                startActivity<ContactsActivity>("name" to name, "phone" to phone)
            }
        }
        // trade_type 0 leaves pricing to the workers and hides the price row. trade_type 1 is a
        // fixed price typed into issue_money, and choosing it also shows a tip dialog.
        easy_rg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.easy_box1 -> {
                    trade_type = 0
                    easy_price_lin.visibility = View.GONE
                }
                R.id.easy_box2 -> {
                    trade_type = 1
                    easy_price_lin.visibility = View.VISIBLE
                    val dialog = ApplyDialogUtil(this, "定价温馨提示", "您定价以后，师傅将不能按照个人意愿真实报价，这可能会影响师傅参与报价的积极性。如果需要快速获得多个报价，建议优先选择“师傅报价”。", "我知道了")
                    dialog.show()
                    dialog.setClicklistener {
                        dialog.dismiss()
                    }
                }
            }
        }
        //发布
        issue_button.setOnClickListener {
            if (clickutil.isFastDoubleClick()) {
                // Checks run top to bottom and only the first failing one shows a toast. The
                // delivery check applies only to the two service names that include delivery.
                when {
                    issue_service.text == "" -> showToast("请选择服务类型~")
                    issue_customer.text == "" -> showToast("请填写客户信息~")
                    issue_commodity.text == "" -> showToast("请完善商品信息~")
                    //是否选择配送到家或用户提货
                    (issue_service.text == "配送" || issue_service.text == "配送到家并安装") && issue_delivery.text == "" -> showToast("请完善提货信息~")
                    else -> if (trade_type == 1) {
                        if (issue_money.text.toString() == "" || (issue_money.text.toString().toDoubleOrNull() ?: 0.0) == 0.0) {
                            showToast("请输入正确的一口价金额~")
                        } else {
                            issueOrder()
                        }
                    } else {
                        issueOrder()
                    }
                }
            }
        }
        //返回弹出框
        action_left.setOnClickListener {
            // Leaving is immediate only when the customer, commodity and additional-info rows are
            // all empty; otherwise myDialog asks first.
            if (clickutil.isFastDoubleClick())
                if (issue_customer.text.toString() == "" && issue_commodity.text.toString() == "" && issue_worker.text.toString() == "") {
                    finish()
                } else {
                    myDialog()
                }
        }
    }

    /**
     * 发布订单
     */
    private fun issueOrder() {
        // The button stays disabled while the request is in flight, so the order cannot be
        // submitted twice. It is re-enabled when the server rejects the order or the request fails.
        issue_button.isEnabled = false
        issue_button.text = "发布中..."
        // The "sec" header carries the value HttpUtil.setMD5 derives from the same endpoint path
        // passed to AskHead. pricing is read straight from issue_money, so it is sent even when
        // trade_type is 0.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/createFinishProductOrder"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("ServiceId", jid.toString())
                .putKeyCode("service_attr_id", service_attr_id.toString())
                .putKeyCode("service_attr_name", service_attr_name)
                .putKeyCode("Province", Province)
                .putKeyCode("City", City)
                .putKeyCode("Area", Area)
                .putKeyCode("Address", Address)
                .putKeyCode("is_elevator", is_elevator.toString())
                .putKeyCode("floor_num", floor_num)
                .putKeyCode("RealName", RealName)
                .putKeyCode("Mobile", Mobile)
                .putKeyCode("pickup_type", pickup_type.toString())
                .putKeyCode("pickup_address_id", pickup_address_id.toString())
                .putKeyCode("is_arrival", is_arrival.toString())
                .putKeyCode("arrival_time", arrival_time)
                .putKeyCode("logistics_name", logistics_name)
                .putKeyCode("logistics_no", logistics_no)
                .putKeyCode("packages_num", packages_num)
                .putKeyCode("is_other_pay", is_other_pay.toString())
                .putKeyCode("other_pay_price", other_pay_price)
                .putKeyCode("pickup_address", pickup_address)
                .putKeyCode("pickup_phone", pickup_phone)
                .putKeyCode("goods", goods)
                .putKeyCode("ServiceTime", ServiceTime)
                .putKeyCode("DemandContent", DemandContent)
                .putKeyCode("trade_type", trade_type.toString())
                .putKeyCode("pricing", issue_money.text.toString())
                .putKeyCode("ContactName", ContactName)
                .putKeyCode("ContactPhone", ContactPhone)
                .putKeyCode("OrderType", OrderType.toString())
                .putKeyCode("Master", Master.toString())
                .AskHead("c_api/Order/createFinishProductOrder", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        issue_button.isEnabled = true
                        issue_button.text = "发布订单"
                        showToast("网络错误,请检查网络设置~")
                    }

                    // rspCode 0 means the order was created. The draft keys are cleared,
                    // IssueSuccessActivity receives order_name and the screen closes. Any other
                    // code shows rspMsg and restores the button.
                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, HardIssue::class.java)
                        if (bean.header.rspCode == 0) {
                            editor?.putString("message", "")?.putString("logistics", "")?.putString("commodity", "")?.putString("additional", "")?.commit()
                            startActivity<IssueSuccessActivity>("order_name" to bean.body.order_name)
                            finish()
                        } else {
                            issue_button.isEnabled = true
                            issue_button.text = "发布订单"
                            showToast(bean.header.rspMsg)
                        }
                    }

                })
    }

    /**
     * 从物流界面获取的信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventAdress) {
        // Each EventAdress replaces every pickup field at once, so no value from an earlier choice
        // lingers.
        pickup_type = event.pickup_type
        pickup_address_id = event.pickup_address_id
        is_arrival = event.is_arrival
        arrival_time = event.arrival_time
        logistics_name = event.logistics_name
        logistics_no = event.logistics_no
        packages_num = event.packages_num
        is_other_pay = event.is_other_pay
        other_pay_price = event.other_pay_price
        pickup_address = event.pickup_address
        pickup_phone = event.pickup_phone
        // pickup_type 0 is labelled as logistics pickup and every other value as warehouse pickup,
        // each followed by pickup_phone.
        if (pickup_type == 0) {
            issue_delivery.text = "物流提货|$pickup_phone"
        } else {
            issue_delivery.text = "仓库提货|$pickup_phone"
        }
    }

    /**
     * 从附加信息 返回来的信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTime(event: AdditionalInfo) {
        // This event is what marks the additional-info row as filled. The back checks then treat
        // the form as edited.
        issue_worker.text = "已完善"
        ServiceTime = event.ServiceTime
        DemandContent = event.DemandContent
    }

    /**
     * 商品信息通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommodity(event: String) {
        // Any String posted on EventBus also reaches onContacts(date: String). Each handler reacts
        // only to its own value and ignores the rest.
        if (event == "issue_success") {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Commoditys(header: Header) {
        // Header serves as a carrier here: rspCode is the number of selected goods categories and
        // rspMsg holds the goods data. For example, 0 clears the summary, while 3 shows "已选3类商品"
        // and stores rspMsg in goods.
        if (header.rspCode == 0) {
            issue_commodity.text = ""
        } else {
            issue_commodity.text = "已选" + header.rspCode + "类商品"
            goods = header.rspMsg
        }
    }

    /**
     * 联系人返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContacts(event: Contacts) {
        // The label is rebuilt in the same "name phone" form that the contacts click handler
        // splits on a space.
        ContactName = event.name
        ContactPhone = event.phone
        easy_contacts.text = "$ContactName $ContactPhone"
    }

    //修改客户信息时把 值传给该实例
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCustomer(event: CustomerInfo) {
        Province = event.Province
        City = event.City
        Area = event.Area
        Address = event.Address
        is_elevator = event.is_elevator
        floor_num = event.floor_num
        RealName = event.RealName
        Mobile = event.Mobile
        // cus is rebuilt from the copied fields so the customer row can reopen
        // CustomerAdressActivity with the current values as JSON.
        cus = CustomerInfo(Province, City, Area, Address, is_elevator, floor_num, RealName, Mobile)
        issue_customer.text = "$RealName-$Mobile"
    }

    /**
     * 修改服务类型，清空商商品信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContacts(date: String) {
        // Only "dateiszero" clears the four draft keys and the commodity summary. Other strings,
        // such as "issue_success", are left to onCommodity.
        if (date == "dateiszero") {
            editor?.putString("message", "")?.putString("logistics", "")?.putString("commodity", "")?.putString("additional", "")?.commit()
            issue_commodity.text = ""
        }
    }

    /**
     * 获取服务类型 信息
     */
    private fun getMessage() {
        // Fetches the service attributes for jid, and the list opens only on rspCode 0. Code 1002
        // also opens LoginPassActivity after the toast, 401 only shows the server message, and any
        // other code shows a generic busy toast.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Service/getServiceAttr"))
                .putKeyCode("jid", jid.toString())
                .AskHead("c_api/Service/getServiceAttr", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, ServiceAttr::class.java)
                        if (bean.header.rspCode == 0) {
                            // When a service and goods are both already chosen, switching types
                            // asks for confirmation first. Confirming clears the commodity summary
                            // and its "commodity" key before the list opens.
                            if (issue_service.text.toString() != "" && issue_commodity.text.toString() != "") {
                                val mydialog = ConfirmDialog(this@EasyIssueActivity, "温馨提示", "更改服务类目会导致商品信息丢失，您是否确认更改?", "取消", "确定")
                                mydialog.show()
                                mydialog.setClicklistener(object : ConfirmDialog.ClickListenerInterface {
                                    override fun doConfirm() {
                                        issue_commodity.text = ""
                                        editor?.putString("commodity", "")?.commit()
                                        dialogList(bean.body)
                                        mydialog.dismiss()
                                    }

                                    override fun doCancel() {
                                        mydialog.dismiss()
                                    }
                                })
                            } else {
                                dialogList(bean.body)
                            }
                        } else if (bean.header.rspCode == 401) {
                            showToast(bean.header.rspMsg)
                        } else if (bean.header.rspCode == 1002) {
                            showToast(bean.header.rspMsg)
                            startActivity<LoginPassActivity>()
                        } else {
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })
    }

    /**
     * 服务类型dialog
     */
    fun dialogList(list: List<ServiceAttr.Body>) {
        val inflate = LayoutInflater.from(this).inflate(
                R.layout.dialoglist, null)
        // The dialog sits at the bottom of the screen: y is set to the display height and the
        // width to match the parent. These attributes take effect through
        // onWindowAttributesChanged.
        val dialog = Dialog(this, R.style.transparentFrameWindowStyle)
        dialog.setContentView(inflate, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        val window = dialog.window
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        window.setWindowAnimations(R.style.anim_style)
        val wl = window.attributes
        wl.x = 0
        wl.y = windowManager.defaultDisplay.height
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.onWindowAttributesChanged(wl)
        dialog.setCanceledOnTouchOutside(true)
        dialog.findViewById<ImageView>(R.id.dialog_error).setOnClickListener {
            dialog.hide()
        }
        // Each row sets the service type and the attribute id and name. It then rebinds
        // issue_commodity to open CommodityActivity with key 2 for 维修, 0 for 测量 and 1 for any
        // other name.
        val adapter = object : HomeBaseAdapter<ServiceAttr.Body>(list, this, R.layout.dialog_item) {
            override fun initialise(view_holder: ViewHolder, item: ServiceAttr.Body, position: Int) {
                view_holder.setText(R.id.dialog_text, item.attr_name)
                view_holder.setClickListener(R.id.dialog_text) {
                    issue_service.text = item.attr_name
                    service_attr_id = item.aid
                    service_attr_name = item.attr_name
                    //判断是否隐藏配送到家和购买工具的文本
                    if (item.attr_name == "测量" || item.attr_name == "安装" || item.attr_name == "维修") {
                        issue_delivery_lin.visibility = View.GONE
                        //配送到家和提供工具是判断，提供维修信息
                        if (item.attr_name == "维修") {
                            // For 维修 the row is relabelled to ask for repair details instead of
                            // goods.
                            commodity_text.text = "维修信息："
                            issue_commodity.hint = "填写维修信息"
                            if (issue_service.text.toString() == "") {
                                showToast("请选择服务类型~")
                            } else {
                                issue_commodity.setOnClickListener {
                                    startActivity<CommodityActivity>("key" to 2, "attr_name" to "维修", "type" to jobname, "service_id" to jid)
                                }
                            }
                        } else {
                            commodity_text.text = "商品信息："
                            issue_commodity.hint = "请选择商品"
                            if (item.attr_name == "测量") {
                                if (issue_service.text.toString() == "") {
                                    showToast("请选择服务类型~")
                                } else {
                                    issue_commodity.setOnClickListener {
                                        startActivity<CommodityActivity>("key" to 0, "attr_name" to "测量", "type" to jobname, "service_id" to jid)
                                    }
                                }
                            } else {
                                if (issue_service.text.toString() == "") {
                                    showToast("请选择服务类型~")
                                } else {
                                    issue_commodity.setOnClickListener {
                                        startActivity<CommodityActivity>("key" to 1, "attr_name" to item.attr_name, "type" to jobname, "service_id" to jid)
                                    }
                                }
                            }
                        }
                    } else {
                        issue_delivery_lin.visibility = View.VISIBLE
                        commodity_text.text = "商品信息："
                        issue_commodity.hint = "请选择商品"
                        if (issue_service.text.toString() == "") {
                            showToast("请选择服务类型~")
                        } else {
                            issue_commodity.setOnClickListener {
                                startActivity<CommodityActivity>("key" to 1, "attr_name" to item.attr_name, "type" to jobname, "service_id" to jid)
                            }
                        }
                    }
                    // The dialog closes after every row click, whichever branch ran.
                    dialog.dismiss()
                }
            }
        }
        dialog.findViewById<ListView>(R.id.dialog_list).adapter = adapter
        dialog.show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back follows the same rule as action_left. super.onKeyDown is not called for it, so the
        // default back handling there is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (issue_customer.text.toString() == "" && issue_commodity.text.toString() == "" && issue_worker.text.toString() == "") {
                finish()
            } else {
                myDialog()
            }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun myDialog() {
        // Confirming clears the four draft keys and calls finish, which clears them again, so the
        // outcome is the same either way.
        val dialog = ConfirmDialog(this, "温馨提示", "返回会导致已填写的信息丢失，您是否确定返回?", "取消", "确定")
        dialog.show()
        dialog.setClicklistener(object : ConfirmDialog.ClickListenerInterface {
            override fun doConfirm() {
                dialog.dismiss()
                editor?.putString("message", "")?.putString("logistics", "")?.putString("commodity", "")?.putString("additional", "")?.commit()
                finish()
            }

            override fun doCancel() {
                dialog.dismiss()
            }
        })
    }

    override fun finish() {
        // Clearing after super.finish means every exit path, whether success, confirmed back or
        // direct back, leaves the four draft keys empty.
        super.finish()
        editor?.putString("message", "")?.putString("logistics", "")?.putString("commodity", "")?.putString("additional", "")?.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with register in init. Without it EventBus would keep a reference to this
        // destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this)
    }
}
