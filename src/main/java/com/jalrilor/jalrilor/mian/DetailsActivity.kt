/*
 * Shows one master's detail page. Init reads the token, master id and login flag from the
 * "register" preferences, builds a three-tab pager and requests the master's info, which fills the
 * header views. A successful info response also stores header, name, adress and counts, then
 * attaches the hire button. After confirmation, the hire button opens meDialog, a list of service
 * classes; picking one opens EasyIssueActivity or HardIssueActivity with those fields. The collect
 * button's text holds the collected state: the info response, masterCollect and cancelCollect each
 * set it, and the click handler picks a call by reading it.
 */
package com.jalrilor.jalrilor.mian

import android.app.Dialog
import android.content.SharedPreferences
import android.support.design.widget.TabLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ListView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.WorkDetail
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.BasePagerAdapter
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.fragment.DetailEvaluate_Fragment
import com.jalrilor.jalrilor.fragment.DetailPreson_Fragment
import com.jalrilor.jalrilor.fragment.DetailService_Fragment
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.ConfirmDialog
import com.jalrilor.jalrilor.widget.LoadinDialog
import kotlinx.android.synthetic.main.details_activity.*
import org.jetbrains.anko.startActivity

/**
 * The layout comes from getLayout, and the base class calls init and setListener; setListener
 * needs init to have run first because clickutil is lateinit.
 */
class DetailsActivity : BaseActivity() {
    private var adapter: BasePagerAdapter? = null
    private var preferences: SharedPreferences? = null
    /**
     * If the preferences lack these keys, the token stays "" and the id stays 0, and those values
     * are still sent in every request below.
     */
    private var access_token: String = ""
    private var master_id: Int = 0
    /**
     * These four fields are filled only by a successful getMessage and are passed on as extras
     * when an issue screen is opened.
     */
    var header: String = ""
    var adress: String = ""
    var name: String = ""
    var counts: String = ""
    /**
     * Read once in init; a login made elsewhere while this page is open is not seen until init
     * runs again.
     */
    private var login: Boolean = false
    /**
     * Every branch of getMessage's callbacks dismisses this dialog, so it closes on success, on an
     * error code and on network failure.
     */
    var prodialog: Dialog? = null
    private lateinit var clickutil: ClickUtils
    override fun getLayout(): Int {
        return R.layout.details_activity
    }

    override fun init() {
        preferences = getSharedPreferences("register", MODE_PRIVATE)
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("师傅详情", "")
        access_token = preferences!!.getString("access_token", "")//身份标识
        master_id = preferences!!.getInt("master_id", 0)//当前师傅id
        login = preferences!!.getBoolean("login", false)//登录状态
        val list = arrayListOf(DetailPreson_Fragment(), DetailService_Fragment(), DetailEvaluate_Fragment())
        // On the first init the adapter is created and attached to the pager; otherwise the
        // existing adapter gets the new fragment list and is refreshed.
        if (adapter == null) {
            adapter = BasePagerAdapter(supportFragmentManager, list)
            detail_pager.adapter = adapter
        } else {
            adapter!!.setList(list)
            adapter!!.notifyDataSetChanged()

        }
        detail_tab.tabMode = TabLayout.MODE_FIXED
        // setupWithViewPager builds tabs from the pager adapter. Those tabs are then removed and
        // three fixed titles are added in their place, in the same order as the fragment list.
        detail_tab.setupWithViewPager(detail_pager)
        detail_tab.removeAllTabs()
        val title = arrayListOf("个人信息", "服务信息", "雇主评价")
        detail_tab.addTab(detail_tab.newTab().setText(title[0]))//绑定数据
        detail_tab.addTab(detail_tab.newTab().setText(title[1]))
        detail_tab.addTab(detail_tab.newTab().setText(title[2]))
        // The request is started before the loading dialog is created; its callback later
        // dismisses prodialog.
        getMessage()
        prodialog = LoadinDialog.show(this, "正在加载")
        clickutil = ClickUtils()
    }

    override fun setListener() {
        detail_collection.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The click is acted on only when clickutil.isFastDoubleClick returns true.
                if (clickutil.isFastDoubleClick) {
                    // The label is compared with the exact "collected" text; any other label
                    // counts as not collected.
                    if (detail_collection.text == "已收藏") {
                        cancelCollect()
                    } else {//收藏
                        if (login) {
                            masterCollect()
                        } else {
                            showToast("登录之后才能关注师傅咯~")
                            startActivity<LoginPassActivity>()
                            // The detail page closes after opening login, so the master info is
                            // fetched again the next time it is opened.
                            finish()
                        }
                    }
                }
            }
        })
    }

    private fun getMessage() {
        // Each request follows the same pattern: a "sec" header built by HttpUtil.setMD5 from the
        // endpoint path, the token and master id as keys, then AskHead on that same path with a
        // callback.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Master/masterInfo_v2"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("master_id", master_id.toString())
                .AskHead("c_api/Master/masterInfo_v2", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, WorkDetail::class.java)
                        // rspCode 0 means success, and 401 shows the server's own message. Any
                        // other code shows a generic busy toast.
                        if (bean.header.rspCode == 0) {
                            header = bean.body.head
                            name = bean.body.name
                            adress = bean.body.service_address
                            // Stored as a string so it can go straight into the issue activity
                            // extras.
                            counts = bean.body.cooperate_count.toString()
                            Glide.with(this@DetailsActivity).load(header)
                                    .placeholder(R.mipmap.worker_detail_icon)
                                    .into(details_icon)
                            detail_name.text = bean.body.name
                            // Only an empty string is replaced by the "no service" text; the value
                            // shown afterwards is the modified body field.
                            if ("" == bean.body.service_name) {
                                bean.body.service_name = "暂无服务项目"
                            }
                            detail_kind.text = bean.body.service_name
                            detail_address.text = bean.body.service_address
                            detail_cooperation.text = bean.body.level_name
                            detail_service_count.text = bean.body.service_count.toString()
                            detail_score.text = bean.body.score
                            detail_goods_rate.text = bean.body.goods_rate
                            // is_deposit 0 shows "not paid"; any other value shows deposit_money
                            // as returned.
                            if (bean.body.is_deposit == 0) {
                                detail_deposit_money.text = "暂未缴纳"
                            } else {
                                detail_deposit_money.text = bean.body.deposit_money
                            }
                            detail_cooperate_count.text = bean.body.cooperate_count.toString()
                            // is_collect 0 sets the label to "collect", and any other value sets
                            // "collected"; this is the label the click handler reads later.
                            if (bean.body.is_collect == 0) {
                                detail_collection.text = "收藏"
                            } else {
                                detail_collection.text = "已收藏"
                            }
                            // This listener is attached only after a successful response, so
                            // header, name, adress and counts are already set when meDialog builds
                            // its extras.
                            detail_hire.setOnClickListener {//雇佣师傅
                                if (login) {
                                    val dialog = ConfirmDialog(this@DetailsActivity, "提示", "直接雇佣的订单，仅当前师傅可见，您是否确定发布", "取消", "确定")
                                    dialog.show()
                                    dialog.setClicklistener(object : ConfirmDialog.ClickListenerInterface {
                                        override fun doConfirm() {
                                            dialog.dismiss()
                                            // The service_class list from this same response
                                            // becomes the rows of the selection dialog.
                                            meDialog(bean.body.service_class)//列表弹出
                                        }

                                        override fun doCancel() {
                                            dialog.dismiss()
                                        }
                                    })
                                } else {
                                    startActivity<LoginPassActivity>()
                                    showToast("登录后才能雇佣师傅哦~")
                                    finish()
                                }
                            }
                            // Uses !! because this path expects init to have assigned the dialog
                            // by the time the response arrives.
                            prodialog!!.dismiss()
                        } else if (bean.header.rspCode == 401) {
                            prodialog?.dismiss()
                            showToast(bean.header.rspMsg)
                        } else {
                            prodialog?.dismiss()
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }

                    override fun Error(e: String?) {
                        prodialog?.dismiss()
                        showToast("网络异常,请检查您的网络~")

                    }
                })

    }

    /**
     * Removes the master from the user's collection. On code 0 the label goes back to "collect";
     * on 1002 it opens login without closing this page.
     */
    private fun cancelCollect() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Master/cancelCollect"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("master_id", master_id.toString())
                .AskHead("c_api/Master/cancelCollect", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        // Only the header of login_code is read here, so a body is not needed.
                        val bean = Gson().fromJson(content, login_code::class.java)
                        if (bean.header.rspCode == 0) {
                            showToast("已取消收藏~")
                            detail_collection.text = "收藏"
                        }else if (bean.header.rspCode==1002){
                            showToast(bean.header.rspMsg)
                            startActivity<LoginPassActivity>()
                        } else {
                            showToast(bean.header.rspMsg)
                        }
                    }

                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~~")
                    }
                })
    }

    /**
     * 收藏
     */
    private fun masterCollect() {
        // Adds the master to the collection. Unlike cancelCollect, code 401 only shows the
        // message, and 1002 opens login while this page stays open.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Master/masterCollect"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("master_id", master_id.toString())
                .AskHead("c_api/Master/masterCollect", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络异常,请检查您的网络~~")
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, login_code::class.java)
                        if (bean.header.rspCode == 0) {
                            showToast("收藏成功~")
                            // Setting the label here makes the next click take the cancelCollect
                            // branch.
                            detail_collection.text = "已收藏"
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
     * Builds a full-width dialog listing the master's service classes; choosing a row opens the
     * matching issue screen and closes the dialog.
     */
    internal fun meDialog(service_class: List<WorkDetail.Body.ServiceClass>) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialoglist, null)
        val dialog = Dialog(this, R.style.transparentFrameWindowStyle)
        dialog.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val window = dialog.window

        val window1 = dialog.window
        // A transparent window background lets only the inflated layout show.
        window1?.setBackgroundDrawableResource(android.R.color.transparent)

        // window from dialog.window is used here without a null check, unlike window1 above.
        window.setWindowAnimations(R.style.anim_style)  //添加动画
        val params = window.attributes
        params.x = 0
        // The window is offset vertically by the full display height, with width set to match
        // parent and height to wrap content.
        params.y = windowManager.defaultDisplay.height
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Applies the changed attributes to the dialog window.
        dialog.onWindowAttributesChanged(params)
        dialog.setCanceledOnTouchOutside(true)
        // The close button hides the dialog rather than dismissing it; each hire confirmation
        // builds a new dialog anyway.
        dialog.findViewById<View>(R.id.dialog_error).setOnClickListener {
            dialog.hide()
        }
        val adapter1 = object : HomeBaseAdapter<WorkDetail.Body.ServiceClass>(service_class, this@DetailsActivity, R.layout.dialog_item) {
            override fun initialise(view_holder: ViewHolder, item: WorkDetail.Body.ServiceClass, position: Int) {
                view_holder.setText(R.id.dialog_text, item.service_class_info)
                view_holder.setClickListener(R.id.dialog_text, object : View.OnClickListener {
                            override fun onClick(v: View) {
                                var jobname: String
                                // service_type 1 goes to EasyIssueActivity with the id under
                                // "jid"; every other type goes to HardIssueActivity with the id
                                // under "ServiceId".
                                if (item.service_type == 1) {
                                    // The job name is the text before the first "(". For example,
                                    // "Cleaning(daily)" becomes "Cleaning", and text with no "("
                                    // is used whole.
                                    if (item.service_class_info.contains("(")) {
                                        val split = item.service_class_info.split("(")
                                        jobname = split[0]
                                    } else {
                                        jobname = item.service_class_info
                                    }
                                    startActivity<EasyIssueActivity>(
                                            "type" to 1,
                                            "jobname" to jobname,
                                            "jid" to item.service_id,
                                            "header" to header,
                                            "name" to name,
                                            "adress" to adress,
                                            "counts" to counts,
                                            "Master" to master_id

                                    )
                                } else {
                                    if (item.service_class_info.contains("(")) {
                                        val split = item.service_class_info.split("(")
                                        jobname = split[0]
                                    } else {
                                        jobname = item.service_class_info
                                    }
                                    startActivity<HardIssueActivity>(
                                            "type" to 1,
                                            "jobname" to jobname,
                                            "ServiceId" to item.service_id,
                                            "header" to header,
                                            "name" to name,
                                            "adress" to adress,
                                            "counts" to counts,
                                            "Master" to master_id
                                    )
                                }
                                // Closes the list after the issue screen is started, so returning
                                // to this page does not show the dialog again.
                                dialog.dismiss()
                            }
                        })
            }
        }
        dialog.findViewById<ListView>(R.id.dialog_list).adapter = adapter1
        dialog.show()
    }
}
