/*
 * Shows the quotes for one order, which it fetches once the screen opens by sending the stored
 * access_token and the order_id intent extra to c_api/Order/getQuoteInfo. The reply fills two
 * lists: quote rows, each with a details link and a hire button, and question rows that open a
 * link. The hire button fetches the worker's promises and shows a confirmation dialog, which opens
 * TrusteeshipActivity with the order and quote ids. The screen is registered on EventBus from init
 * until onDestroy and closes itself when the String event "pay" arrives.
 */
package com.jalrilor.jalrilor.mian

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.OfferList
import com.jalrilor.jalrilor.Bean.Promise
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.ApplyDialogUtil
import com.jalrilor.jalrilor.widget.CustomListView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class OfferListActivity : BaseActivity() {
    /**
     * Adapter for the quote rows; it stays null until the first successful reply creates it and
     * attaches it to offer_list.
     */
    var adapter: HomeBaseAdapter<OfferList.Body.QuoteList>? = null
    /**
     * Adapter for the question rows, created lazily in the same way and attached to
     * offerlist_view.
     */
    var adapters: HomeBaseAdapter<OfferList.Body.QuestionList>? = null
    /**
     * Gates the row clicks in the quote and question lists: an action runs only when
     * isFastDoubleClick() returns true. It is assigned in init after getMessage() is called, so it
     * must be set before any row can be clicked.
     */
    private lateinit var clickutil: ClickUtils
    /**
     * The "register" preferences file; it supplies access_token to both requests and receives
     * master_id before DetailsActivity opens.
     */
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null


    override fun getLayout(): Int {
        return R.layout.offerlist_activity
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("报价列表", "")
        // preferences must be set before getMessage(), because a null preferences makes the token
        // lookup throw.
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        // Registering here pairs with the unregister call in onDestroy, so onEvent can receive
        // "pay" while the screen exists.
        EventBus.getDefault().register(this)
        getMessage()
        clickutil = ClickUtils()
        // The warning dialog is shown on every init, and its single button only dismisses it.
        val dialog = ApplyDialogUtil(this, "提示:", "私下交易风险大，不受平台任何保护，请勿私下交易。", "我知道了")
        dialog.show()
        dialog.setClicklistener(object : ApplyDialogUtil.ClickListenerInterface {
            override fun doCancel() {
                dialog.dismiss()
            }
        })
    }


    private fun getMessage() {
        // A missing token falls back to an empty string; the NullPointerException is thrown only
        // when preferences itself is null.
        val access_token = preferences?.getString("access_token", "") ?: throw NullPointerException()
        // If the intent has no order_id, 0 is sent.
        val order_id = intent.getIntExtra("order_id", 0)
        val names = "c_api/Order/getQuoteInfo"
        // The sec header is the HttpUtil.setMD5 value of the same path that AskHead calls.
        HttpUtil.putHead("sec", HttpUtil.setMD5(names))
                .putKeyCode("access_token", access_token)
                .putKeyCode("order_id", order_id.toString())
                .AskHead("c_api/Order/getQuoteInfo", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, OfferList::class.java)
                        // rspCode 0 fills the lists, 401 only shows the server message, 1002 shows
                        // it and opens LoginPassActivity, and any other code shows a generic busy
                        // message.
                        if (bean.header.rspCode == 0) {
                            // The first reply creates and attaches the adapter; a later reply with
                            // the adapter already set only swaps its list and refreshes it.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<OfferList.Body.QuoteList>(bean.body.quote_list, this@OfferListActivity, R.layout.offer_item) {
                                    override fun initialise(view_holder: ViewHolder, item: OfferList.Body.QuoteList, position: Int) {
                                        view_holder.setClickListener(R.id.offer_item_worker, object : View.OnClickListener {
                                            override fun onClick(it: View) {
                                                // Passing master_id through preferences, not an
                                                // intent extra, means DetailsActivity must read it
                                                // from the "register" file.
                                                if (clickutil.isFastDoubleClick()) {
                                                    editor?.putInt("master_id", item.master_id)?.commit()
                                                    startActivity<DetailsActivity>()
                                                }
                                            }
                                        })
                                        view_holder.setClickListener(R.id.offer_item_button, object : View.OnClickListener {
                                            override fun onClick(it: View) {
                                                if (clickutil.isFastDoubleClick()) {
                                                    // order_id here is the value captured from the
                                                    // intent in getMessage, and it is passed on to
                                                    // meDialog with this row's quote and worker ids.
                                                    meDialog(item.master_name, order_id, item.quote_id, item.master_id)
                                                }
                                            }
                                        })
                                        view_holder.glideimage(R.id.cover_img, item.head, R.mipmap.offerlist_header)
                                        view_holder.setText(R.id.offer_item_name, item.master_name)
                                        view_holder.setText(R.id.tv_distance, "距业主" + item.distance)
                                        // An is_deposit of 0 hides the detail_bao block; any other
                                        // value shows it and writes deposit_money into
                                        // details_bule.
                                        if (item.is_deposit == 0) {
                                            view_holder.setStatus(R.id.detail_bao, View.GONE)
                                        } else {
                                            view_holder.setStatus(R.id.detail_bao, View.VISIBLE)
                                            view_holder.setText(R.id.details_bule, item.deposit_money)
                                        }
                                        view_holder.setText(R.id.ask, "服务次数：" + item.service_count.toString() + "次")
                                        view_holder.setText(R.id.all_score, "综合评分：" + item.score + "分")
                                        view_holder.setText(R.id.quote_remark, "报价备注：" + item.quote_remark)
                                        view_holder.setText(R.id.quote_price, item.quote_price.toString() + "元")
                                        view_holder.setText(R.id.quote_price_left, item.other_pay_price.toString() + "元")
                                    }
                                }

                                // The view is looked up only when the adapter is first created,
                                // because later replies reuse the attached adapter.
                                var offerlist: CustomListView = findViewById(R.id.offer_list) as CustomListView
                                offerlist.adapter = adapter
                            } else {
                                adapter?.setList(bean.body.quote_list)
                                adapter?.notifyDataSetChanged()
                            }
                            if (adapters == null) {
                                adapters = object : HomeBaseAdapter<OfferList.Body.QuestionList>(bean.body.question_list, this@OfferListActivity, R.layout.offer_list_item) {
                                    override fun initialise(view_holder: ViewHolder, item: OfferList.Body.QuestionList, position: Int) {
                                        view_holder.setText(R.id.offer_list_text, item.title)
                                        view_holder.setClickListener(R.id.offer_list_text, object : View.OnClickListener {
                                            override fun onClick(it: View) {
                                                if (clickutil.isFastDoubleClick()) {
                                                    startActivity<ShowInformationActivity>("link" to item.link_url)
                                                }
                                            }
                                        })
                                    }
                                }
                                var offerlist: CustomListView = findViewById(R.id.offerlist_view) as CustomListView
                                offerlist.adapter = adapters
                            } else {
                                adapters?.setList(bean.body.question_list)
                                adapters?.notifyDataSetChanged()
                            }

                            // offerlist_down is hidden once at least one quote arrives; nothing in
                            // this class makes it visible again.
                            if (bean.body.quote_list.size > 0) {
                                val tv_down: TextView = findViewById(R.id.offerlist_down) as TextView
                                tv_down.visibility = View.GONE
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
     * Fetches the worker's promises from c_api/Master/service_promise and, on rspCode 0, opens a
     * non-cancelable confirmation dialog listing them. The request sends the order_id intent
     * extra, while the order_id parameter is only forwarded to TrusteeshipActivity. Network errors
     * and non-zero codes show nothing.
     */
    fun meDialog(name: String, order_id: Int, quote_id: Int, master_id: Int) {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Master/service_promise"))
                .putKeyCode("access_token", preferences?.getString("access_token", "") ?: throw NullPointerException())
                .putKeyCode("master_id", master_id.toString())
                .putKeyCode("order_id", intent.getIntExtra("order_id", 0).toString())
                .AskHead("c_api/Master/service_promise", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                    }

                    override fun Success(content: String?) {
                        val body = Gson().fromJson(content, Promise::class.java)
                        val promise = ArrayList<String>()
                        if (body.header.rspCode == 0) {
                            // The promise strings are copied into a new ArrayList, which backs the
                            // dialog's list adapter.
                            for (i in body.body.promise) {
                                promise.add(i)
                            }
                            // show() runs before setContentView so that the dialog_offer layout
                            // replaces the content the AlertDialog installs when it is shown. The
                            // findViewById lookups work only after this layout is set.
                            val dialog = AlertDialog.Builder(this@OfferListActivity).create()
                            dialog.show()
                            // With cancel disabled, the dialog_offer_c and dialog_offer_r buttons
                            // are the only ways to close it.
                            dialog.setCancelable(false)
                            dialog.window.setContentView(R.layout.dialog_offer)
                            val listview = dialog.findViewById(R.id.dialog_offer_l) as ListView
                            val c = dialog.findViewById(R.id.dialog_offer_c) as TextView
                            val t = dialog.findViewById(R.id.dialog_offer_t) as TextView
                            val r = dialog.findViewById(R.id.dialog_offer_r) as TextView
                            // name comes from the quote row's master_name and goes into the
                            // confirmation question.
                            t.text = "您确认雇佣" + name + "为您服务吗？"
                            listview.adapter = object : HomeBaseAdapter<String>(promise, this@OfferListActivity, R.layout.close_item) {
                                override fun initialise(view_holder: ViewHolder, item: String, position: Int) {
                                    view_holder.setText(R.id.close_text, item)
                                }
                            }
                            c.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(s: View) {
                                    dialog.dismiss()
                                }
                            })
                            r.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(s: View) {
                                    // This check uses a new ClickUtils instance on each click, not
                                    // the activity's clickutil field.
                                    if (ClickUtils().isFastDoubleClick()) {
                                        // The dialog is dismissed only after TrusteeshipActivity
                                        // is started with order_id and quote_id, and only when the
                                        // click check passes.
                                        startActivity<TrusteeshipActivity>("order_id" to order_id, "quote_id" to quote_id)
                                        dialog.dismiss()
                                    }
                                }
                            })
                            dialog.show()
                        }
                    }
                })
    }

    /**
     * MAIN mode delivers the event on the UI thread, so finish() runs there whichever thread
     * posted it; any String other than "pay" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(string: String) {
        if (string.equals("pay")) {
            finish()
        }
    }


    override fun setListener() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops EventBus from keeping a reference to the destroyed activity and
        // delivering events to it.
        EventBus.getDefault().unregister(this)
    }
}
