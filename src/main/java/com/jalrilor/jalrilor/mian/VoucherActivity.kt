/*
 * Shows a list of cash coupons and lets the user pick one, with the "key" intent extra choosing
 * the source. When key is 0 or absent, the list comes from the intent. Tapping an entry posts a
 * VouInfo with its id and price over EventBus and closes the screen. Any other key fetches the
 * user's coupons from the server using the access token stored in the "register" preferences. Both
 * paths bind items to voucher_item through an anonymous HomeBaseAdapter. setListener wires a
 * remove button and a usage-rules dialog.
 */
package com.jalrilor.jalrilor.mian

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Trusteeship
import com.jalrilor.jalrilor.Bean.VouInfo
import com.jalrilor.jalrilor.Bean.Voucher
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils

import kotlinx.android.synthetic.main.voucher_activity.*
import org.jetbrains.anko.startActivity
import org.greenrobot.eventbus.EventBus

/**
 * 现金券
 */
class VoucherActivity : BaseActivity() {

    /**
     * Adapter for the intent-supplied list; it is built on first use, and if it already exists it
     * is refreshed with setList plus notifyDataSetChanged instead.
     */
    private var adapter: HomeBaseAdapter<Trusteeship.Body.Coupon>? = null
    /**
     * Adapter for the server-fetched list, following the same create-once-then-refresh pattern
     * inside the request's success callback.
     */
    var adapteres: HomeBaseAdapter<Voucher.Body>? = null
    private lateinit var clickutil: ClickUtils
    private var preferences: SharedPreferences? = null

    override fun getLayout(): Int {
        return R.layout.voucher_activity
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        clickutil = ClickUtils()
        showActionBar("现金券", "使用规则")
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // The token falls back to an empty string when none is stored, and is only used by the
        // server path.
        val access_token = preferences?.getString("access_token", "")!!
        val key=intent.getIntExtra("key",0)//0：使用传入的列表，否则从服务器获取

        // Intent-list mode; for example, starting the screen with no extras gives key 0 and lands
        // here.
        if(key==0){
            // Made visible only on this path, so the remove action in setListener is reachable
            // only when picking from a passed-in list.
            findViewById<TextView>(R.id.voucher_remove).visibility=View.VISIBLE
            // The "list" extra must hold an ArrayList of Trusteeship.Body.Coupon, since it is cast
            // directly.
            val list = intent.getSerializableExtra("list") as ArrayList<Trusteeship.Body.Coupon>
            if (adapter == null) {
                adapter = object : HomeBaseAdapter<Trusteeship.Body.Coupon>(list, this, R.layout.voucher_item) {
                    override fun initialise(view_holder: ViewHolder, item: Trusteeship.Body.Coupon, position: Int) {
                        view_holder.setText(R.id.voucher_money,item.price)
                        view_holder.setText(R.id.coupon_name,item.coupon_name)
                        view_holder.setText(R.id.expire_time,item.expire_time+"前使用有效")
                    }
                }
                voucher_list.adapter = adapter
            } else {
                adapter?.setList(list)
                adapter?.notifyDataSetChanged()
            }
            // voucher_down is shown in place of the list when the adapter holds no items.
            voucher_list.emptyView = voucher_down
            voucher_list.setOnItemClickListener { _, _, i, _ ->
                val price=list.get(i).price.toFloat()
                EventBus.getDefault().post(VouInfo(list.get(i).coupon_id,price))
                finish()
            }
        }else{
            getList(access_token)
        }

    }


    //请求现金卷
    private fun getList(access_token: String) {
        // The "sec" header is the MD5 of the endpoint path and the token is sent as a key field;
        // the outcome arrives through OnDataListener.
        HttpUtil
                .putHead("sec", HttpUtil.setMD5("c_api/User/userCoupon"))
                .putKeyCode("access_token", access_token)
                .AskHead("c_api/User/userCoupon", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, Voucher::class.java)
                        // Code 0 fills the list. Codes 401 and 1002 show the server message, and
                        // 1002 also opens LoginPassActivity. Any other code shows a generic busy
                        // message.
                        if (bean.header.rspCode == 0) {
                            if (adapteres == null) {
                                adapteres = object : HomeBaseAdapter<Voucher.Body>(bean.body, this@VoucherActivity, R.layout.voucher_item) {
                                    override fun initialise(view_holder: ViewHolder, item: Voucher.Body, position: Int) {
                                        view_holder.setText(R.id.voucher_money,item.coupon_price)
                                        view_holder.setText(R.id.coupon_name,item.coupon_name)
                                        view_holder.setText(R.id.expire_time,item.expire_time+"前使用有效")
                                    }
                                }
                                voucher_list.adapter = adapteres
                            } else {
                                adapteres?.setList(bean.body)
                                adapteres?.notifyDataSetChanged()
                            }
                            voucher_list.emptyView = voucher_down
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

    override fun setListener() {
        voucher_remove.setOnClickListener {
            // Coupon id 0 with price 0 tells subscribers that no coupon is applied.
            EventBus.getDefault().post(VouInfo(0,"0".toFloat()))
            finish()
        }
        action_right.setOnClickListener {
            // The rules dialog opens only when isFastDoubleClick returns true.
            if (clickutil.isFastDoubleClick()) {
                meDialog()
            }
        }
    }

    //弹出是使用现金卷的规则
    private fun meDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.usedialog)
        dialog.window.setBackgroundDrawableResource(android.R.color.transparent)
        var dialogWindow = dialog.window
        dialogWindow?.setGravity(Gravity.CENTER)
        val m = windowManager
        val d = m.defaultDisplay
        var p = dialogWindow?.attributes // 获取对话框当前的参数值
        if (p != null) {
            // Sets the dialog width to 80% of the display width; for example, a 1080 px wide
            // display gives 864.
            p.width = (d.width * 0.8).toInt()
        }
        dialogWindow?.attributes = p
        dialog.show()
        // The close icon is looked up from the dialog's own content view and dismisses it.
        dialog.findViewById<ImageView>(R.id.use_error).setOnClickListener {
            dialog.dismiss()
        }

    }

}
