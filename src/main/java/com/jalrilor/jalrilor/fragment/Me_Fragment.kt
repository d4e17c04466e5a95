/*
 * Builds the "me" tab, which shows login state, profile, balance, coupon count and verification
 * status, and routes taps to the other screens. getlog reads the login flag and token from the
 * "register" preferences and runs on init and again on every onResume. When logged in, it calls
 * getMessage, whose network callback fills the fields, updates the views and attaches the
 * listeners that depend on the response. setListener wires the fixed menu entries. Each of those
 * entries first passes the clickutil check and then sends users who are not logged in to
 * LoginPassActivity.
 */
package com.jalrilor.jalrilor.fragment

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Me
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.mian.App
import com.jalrilor.jalrilor.mian.BusinessActivity
import com.jalrilor.jalrilor.mian.BusinessSecondActivity
import com.jalrilor.jalrilor.mian.GoodsActivity
import com.jalrilor.jalrilor.mian.LoginPassActivity
import com.jalrilor.jalrilor.mian.MeCommodityActivity
import com.jalrilor.jalrilor.mian.MeReportActivity
import com.jalrilor.jalrilor.mian.MeStatisticsActivity
import com.jalrilor.jalrilor.mian.NewesActivity
import com.jalrilor.jalrilor.mian.PassManageActivity
import com.jalrilor.jalrilor.mian.PassWalletActivity
import com.jalrilor.jalrilor.mian.PersonalActivity
import com.jalrilor.jalrilor.mian.PresonDataActivity
import com.jalrilor.jalrilor.mian.PresonSecondActivity
import com.jalrilor.jalrilor.mian.RefundListActivity
import com.jalrilor.jalrilor.mian.ServiceActivity
import com.jalrilor.jalrilor.mian.SettingActivity
import com.jalrilor.jalrilor.mian.VoucherActivity
import com.jalrilor.jalrilor.mian.WalletActivity
import com.jalrilor.jalrilor.mian.WorkerManageActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.ImageUtil

import org.jetbrains.anko.support.v4.startActivity

/**
 * The fields cache the last successful profile response so that the click handlers in setListener
 * can pass them on as extras. Until a response arrives they keep their initial values, for example
 * header stays empty.
 */
class Me_Fragment : BaseFragment() {
    /**
     * Holds 0 for a personal account and any other value for a merchant account; this chooses both
     * the type label and which verification screen opens.
     */
    var user_type = 0
    var login = false
    /**
     * Verification state from the server: 0 means not verified, 1 means under review, 2 hides the
     * verification block and 3 means failed.
     */
    var is_auth = 0
    private var access_token = ""
    /**
     * Kept as the server's text so it can be shown and passed to the wallet screens unchanged; a
     * numeric copy goes to App.me_walletmanney.
     */
    var balance = ""
    var header = ""
    var name = ""
    var ID_number = ""
    /**
     * The layout's original text for me_auth_detail, captured before any status text replaces it,
     * so that the not-verified branch can put it back.
     */
    private var authDetailText: CharSequence? = null
    /**
     * getlog does not read this field; only the click lambdas do, so assigning it after getlog in
     * init comes before any use.
     */
    lateinit var clickutil: ClickUtils

    /**
     * Both are reopened on every getlog call; editor is used only to clear the login flag when the
     * server answers 1002.
     */
    private var preferences: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null


    override fun getLayout(): Int {
        return R.layout.me_fragment
    }

    /**
     * authDetailText must be read before getlog runs, because getlog can lead to getMessage, which
     * overwrites that text.
     */
    override fun init() {
        authDetailText = view_layout.findViewById<TextView>(R.id.me_auth_detail).text
        getlog()
        clickutil = ClickUtils()

    }

    /**
     * Puts the view into a logged-in or logged-out state from the stored flag and, when logged in,
     * starts the profile request. Because it runs on every resume, returning from the login or
     * settings screens refreshes the tab.
     */
    fun getlog() {
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        // The stored token is sent as the access_token field of the profile request.
        access_token = preferences?.getString("access_token", "").toString()
        login = preferences?.getBoolean("login", false)!!
        // Logged in: the server fields are shown, and the red dot stays hidden until the response
        // reports new messages.
        if (login) {
            view_layout.findViewById<TextView>(R.id.me_login_title).visibility = View.VISIBLE
            view_layout.findViewById<TextView>(R.id.me_login_content).visibility = View.GONE
            view_layout.findViewById<TextView>(R.id.me_type).visibility = View.VISIBLE
            view_layout.findViewById<ImageView>(R.id.home_red).visibility = View.GONE
            view_layout.findViewById<LinearLayout>(R.id.me_auth).visibility = View.VISIBLE
            getMessage(access_token)
        } else {
            view_layout.findViewById<TextView>(R.id.me_login_title).visibility = View.VISIBLE
            view_layout.findViewById<TextView>(R.id.me_login_content).visibility = View.VISIBLE
            view_layout.findViewById<TextView>(R.id.me_type).visibility = View.GONE
            view_layout.findViewById<ImageView>(R.id.me_header).setImageDrawable(resources.getDrawable(R.mipmap.me_preson))
            view_layout.findViewById<TextView>(R.id.me_wallet).setText("0.00")
            view_layout.findViewById<TextView>(R.id.me_ticket).setText("0张")
            view_layout.findViewById<TextView>(R.id.me_login_title).setText("点击登录")
            view_layout.findViewById<TextView>(R.id.me_login_content).setText("点击登录查看更多信息")
            view_layout!!.findViewById<LinearLayout>(R.id.me_auth).visibility = View.GONE
            view_layout.findViewById<ImageView>(R.id.home_red).visibility = View.GONE
        }
    }

    /**
     * Re-reading the preferences here picks up login or logout changes made while another activity
     * was in front.
     */
    override fun onResume() {
        super.onResume()
        getlog()
    }

    /**
     * Fetches the user profile and applies it to the view. Only rspCode 0 updates the fields. 401
     * only shows the server message. 1002 clears the stored login flag and opens the login screen.
     * Any other code changes nothing.
     */
    private fun getMessage(access_token: String) {
        Log.e("请求数据", "........................")
        // The sec header comes from HttpUtil.setMD5 over the same path that AskHead requests, so
        // the two path strings must change together.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/index")).putKeyCode("access_token", access_token).AskHead("c_api/User/index", object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                showToast("网络错误,请检查网络设置~")
            }

            override fun Success(content: String?) {
                val bean = Gson().fromJson(content, Me::class.java)
                if (bean.header.rspCode == 0) {
                    balance = bean.body.balance
                    App.me_walletmanney = balance.toDouble()

                    is_auth = bean.body.is_auth
                    name = bean.body.name
                    ID_number = bean.body.ID_number
                    header = bean.body.head_img
                    view_layout.findViewById<TextView>(R.id.me_login_title).setText(bean.body.user_name)
                    view_layout.findViewById<TextView>(R.id.me_wallet).setText(bean.body.balance)
                    // The coupon count is shown with the counter suffix appended, for example 3
                    // becomes "3张".
                    view_layout.findViewById<TextView>(R.id.me_ticket).setText(bean.body.coupon_num.toString() + "张")
                    user_type = bean.body.user_type
                    // Any value other than 0 shows the unread-message dot.
                    if (bean.body.is_new_message == 0) {
                        view_layout.findViewById<ImageView>(R.id.home_red).visibility = View.GONE
                    } else {
                        view_layout.findViewById<ImageView>(R.id.home_red).visibility = View.VISIBLE

                    }
                    // Only 0 gets the personal label; for example 1 or 2 both get the merchant
                    // label.
                    if (user_type == 0) {
                        view_layout.findViewById<TextView>(R.id.me_type).setText("个人用户")
                    } else {
                        view_layout.findViewById<TextView>(R.id.me_type).setText("商家用户")

                    }
                    // Loads the avatar through a circular transform and falls back to the default
                    // person image both while loading and on failure.
                    Glide.with(App.context).load(bean.body.head_img).placeholder(R.mipmap.me_preson).error(R.mipmap.me_preson).transform(ImageUtil.GlideCircleTransform(App.context)).into(view_layout.findViewById<ImageView>(R.id.me_header));
                    // Each branch sets the verification block from scratch because the fragment
                    // reuses its views across resumes; an earlier status can leave behind text, a
                    // hidden button or a listener.
                    if (bean.body.is_auth == 0) {
                        view_layout.findViewById<LinearLayout>(R.id.me_auth).visibility = View.VISIBLE
                        // Restores the original prompt and removes any detail listener set by the
                        // under-review branch, so a user who returns to not-verified no longer
                        // opens the review screen.
                        view_layout.findViewById<TextView>(R.id.me_auth_detail).setText(authDetailText)
                        view_layout.findViewById<TextView>(R.id.me_auth_detail).setOnClickListener(null)
                        view_layout.findViewById<TextView>(R.id.me_Authentication).visibility = View.VISIBLE
                        if (login) {
                            // The verify button opens the data-entry screen that matches the
                            // account type: personal for 0, business otherwise.
                            if (user_type == 0) {//个人认证
                                view_layout.findViewById<TextView>(R.id.me_Authentication).setOnClickListener {
                                    if (clickutil.isFastDoubleClick())
                                        startActivity<PresonDataActivity>()
                                }

                            } else {//企业认证
                                view_layout.findViewById<TextView>(R.id.me_Authentication).setOnClickListener {
                                    if (clickutil.isFastDoubleClick())
                                        startActivity<BusinessActivity>()
                                }
                            }

                        } else {
                            startActivity<LoginPassActivity>()
                            showToast("请您先登录~")
                        }

                    } else if (bean.body.is_auth == 2) {
                        view_layout.findViewById<LinearLayout>(R.id.me_auth).visibility = View.GONE

                    } else if (bean.body.is_auth == 1) {//认证审核中
                        view_layout.findViewById<TextView>(R.id.me_auth_detail).setText("认证审核中")
                        view_layout.findViewById<LinearLayout>(R.id.me_auth).visibility = View.VISIBLE
                        view_layout.findViewById<TextView>(R.id.me_Authentication).visibility = View.GONE
                        if (login) {
                            if (user_type == 0) {//个人认证
                                view_layout.findViewById<TextView>(R.id.me_auth_detail).setOnClickListener {
                                    if (clickutil.isFastDoubleClick())
                                        // The lambda captures this response's bean, so it keeps
                                        // passing these values until a later response attaches a
                                        // new listener.
                                        startActivity<PresonSecondActivity>("name" to bean.body.name, "card" to bean.body.ID_number)
                                }

                            } else {//企业认证
                                view_layout.findViewById<TextView>(R.id.me_auth_detail).setOnClickListener {
                                    if (clickutil.isFastDoubleClick())
                                        startActivity<BusinessSecondActivity>("name" to bean.body.name, "no" to bean.body.ID_number)
                                }
                            }

                        } else {
                            startActivity<LoginPassActivity>()
                            showToast("请您先登录~")
                        }

                    } else if (bean.body.is_auth == 3) {//认证失败，请重新认证
                        view_layout.findViewById<TextView>(R.id.me_auth_detail).setText("认证失败，请重新认证")
                        view_layout.findViewById<LinearLayout>(R.id.me_auth).visibility = View.VISIBLE
                        if (login) {
                            if (user_type == 0) {//个人认证
                                view_layout.findViewById<LinearLayout>(R.id.me_auth).setOnClickListener {
                                    if (clickutil.isFastDoubleClick())
                                        startActivity<PresonDataActivity>()
                                }
                            } else {//企业认证
                                view_layout.findViewById<LinearLayout>(R.id.me_auth).setOnClickListener {
                                    if (clickutil.isFastDoubleClick())
                                        startActivity<BusinessActivity>()
                                }
                            }

                        } else {
                            startActivity<LoginPassActivity>()
                            showToast("您还没有登陆，请登录")

                        }
                    }
                    // This listener is attached only after a successful response, so until one
                    // arrives this class gives me_money no tap action.
                    view_layout.findViewById<LinearLayout>(R.id.me_money).setOnClickListener {
                        if (clickutil.isFastDoubleClick()) {
                            if (login) {
                                // without a wallet password yet, the user sets one first
                                if (bean.body.is_set_wallet_pwd == 0) {
                                    // balance is read when the tap happens, so it carries the
                                    // value from the latest successful response.
                                    startActivity<PassWalletActivity>("balance" to balance)
                                } else {
                                    startActivity<WalletActivity>("balance" to balance)
                                }
                            } else {
                                startActivity<LoginPassActivity>()
                            }
                        }

                    }

                } else if (bean.header.rspCode == 401) {
                    showToast(bean.header.rspMsg)
                } else if (bean.header.rspCode == 1002) {
                    showToast(bean.header.rspMsg)
                    editor?.putBoolean("login", false)?.commit()
                    startActivity<LoginPassActivity>()
                }
            }
        })
    }


    /**
     * Registers the fixed menu listeners. Each handler reads login and the cached profile fields
     * only when it is tapped, so the values always come from the latest getlog or getMessage run.
     */
    override fun setListener() {//设置
        view_layout.findViewById<TextView>(R.id.me_setting).setOnClickListener {
            if (clickutil.isFastDoubleClick())
                startActivity<SettingActivity>()

        }
        view_layout.findViewById<LinearLayout>(R.id.me_login).setOnClickListener {
            if (clickutil.isFastDoubleClick())
                if (!login) {//未登录
                    startActivity<LoginPassActivity>()
                } else {
                    // Passes the cached type, verification state, name and ID number; these are
                    // still their initial values if no profile response has succeeded yet.
                    startActivity<PersonalActivity>("auth_type" to user_type, "is_auth" to is_auth, "name" to name, "card" to ID_number)

                }
        }
        view_layout.findViewById<LinearLayout>(R.id.me_pass).setOnClickListener {//通行证管理
            if (clickutil.isFastDoubleClick())
                if (login) {
                    startActivity<PassManageActivity>()
                } else {
                    startActivity<LoginPassActivity>()
                    showToast("您还没有登陆，请登录")
                }
        }
        view_layout.findViewById<RelativeLayout>(R.id.me_newes).setOnClickListener {//通行证资讯消息
            if (clickutil.isFastDoubleClick())
                if (login) {
                    startActivity<NewesActivity>()
                } else {
                    startActivity<LoginPassActivity>()
                    showToast("您还没有登陆，请登录")
                }
        }

        view_layout.findViewById<LinearLayout>(R.id.me_goods).setOnClickListener {//商品管理
            if (clickutil.isFastDoubleClick())
                if (login) {
                    startActivity<GoodsActivity>()
                } else {
                    startActivity<LoginPassActivity>()
                    showToast("您还没有登陆，请登录")
                }
        }
        view_layout.findViewById<LinearLayout>(R.id.me_worker).setOnClickListener {//员工管理
            if (clickutil.isFastDoubleClick())
                if (login) {
                    startActivity<WorkerManageActivity>()
                } else {
                    startActivity<LoginPassActivity>()
                    showToast("您还没有登陆，请登录")
                }
        }
        view_layout.findViewById<LinearLayout>(R.id.me_commodity).setOnClickListener {//商品管理
            if (clickutil.isFastDoubleClick())
                if (login) {
                    startActivity<MeCommodityActivity>()
                } else {
                    startActivity<LoginPassActivity>()
                    showToast("您还没有登陆，请登录")
                }
        }
        view_layout.findViewById<LinearLayout>(R.id.me_statistics).setOnClickListener {//我的统计
            if (clickutil.isFastDoubleClick())
                if (login) {
                    startActivity<MeStatisticsActivity>()
                } else {
                    startActivity<LoginPassActivity>()
                    showToast("您还没有登陆，请登录")
                }
        }
        view_layout.findViewById<LinearLayout>(R.id.me_report).setOnClickListener {//数据报表
            if (clickutil.isFastDoubleClick())
                if (login) {
                    startActivity<MeReportActivity>()
                } else {
                    startActivity<LoginPassActivity>()
                    showToast("您还没有登陆，请登录")
                }
        }
        view_layout.findViewById<LinearLayout>(R.id.me_refund).setOnClickListener {//退款记录
            if (clickutil.isFastDoubleClick())
                if (login) {
                    startActivity<RefundListActivity>()
                } else {
                    startActivity<LoginPassActivity>()
                    showToast("您还没有登陆，请登录")
                }
        }
        view_layout.findViewById<LinearLayout>(R.id.me_Voucher).setOnClickListener {//优惠券
            if (clickutil.isFastDoubleClick())
                if (login) {
                    // The key extra is fixed at 1 for this entry.
                    startActivity<VoucherActivity>("key" to 1)
                } else {
                    startActivity<LoginPassActivity>()
                    showToast("您还没有登陆，请登录")
                }
        }
        view_layout.findViewById<LinearLayout>(R.id.me_service).setOnClickListener {//客服咨询
            if (clickutil.isFastDoubleClick())
                if (login) {
                    // header is the avatar URL cached by getMessage and stays empty until a
                    // profile response succeeds.
                    startActivity<ServiceActivity>("header" to header)
                } else {
                    startActivity<LoginPassActivity>()
                    showToast("您还没有登陆，请登录")
                }
        }
    }

}
