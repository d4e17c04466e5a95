/*
 * Builds the account page: each time the fragment resumes, it reads the saved "register"
 * preferences and switches the header between a logged-in and a logged-out layout. When logged in,
 * it asks HttpUtil for the user record at "c_api/User/index" and fills the header from the JSON.
 * The same response sets the balance, is_auth, name, ID_number and user_type fields and wires the
 * authentication and wallet clicks. The click handlers set in setListener read those fields and
 * the login flag when tapped, so they always carry the values from the latest successful response.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.content.SharedPreferences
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
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.ImageUtil
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick
import org.jetbrains.anko.support.v4.startActivity

/**
 * 我的界面
 */
class Me_Fragment : BaseFragment(){
    /**
     * Copied from preferences on every onResume; each click handler checks it to choose between
     * its target screen and the login screen.
     */
    var login = false
    private var preferences: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    /**
     * Read in onResume with an empty default when no token is saved, then passed to getMessage.
     */
    private var access_token=""
    /**
     * is_auth, balance, user_type, name and ID_number are only written by a response with rspCode
     * 0, so they keep their defaults of 0 and "" until one arrives.
     */
    var is_auth=0
    var balance=""
    var user_type=0
    var name=""
    var ID_number=""

    override fun getLayout(): Int {
        return R.layout.me_fragment
    }

    override fun init() {
    }

    override fun onResume() {
        super.onResume()
        // Preferences are read again on each resume, so a login or logout done in another screen
        // shows up when the user returns here.
        preferences = this!!.context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        access_token= preferences?.getString("access_token","").toString()
        login = preferences?.getBoolean("login", false)!!
         // The logged-in branch shows the type and auth rows and hides the red dot; the dot is
         // shown again only if the response reports new messages.
         if (login){
             getView_layout().find<TextView>(R.id.me_login_title).visibility=View.VISIBLE
             getView_layout().find<TextView>(R.id.me_login_content).visibility=View.GONE
             getView_layout().find<TextView>(R.id.me_type).visibility=View.VISIBLE
             getView_layout().find<LinearLayout>(R.id.me_auth).visibility=View.VISIBLE
             getView_layout().find<ImageView>(R.id.home_red).visibility=View.GONE
             getMessage(access_token)
         }else{
             getView_layout().find<TextView>(R.id.me_login_title).visibility=View.VISIBLE
             getView_layout().find<TextView>(R.id.me_login_content).visibility=View.VISIBLE
             getView_layout().find<TextView>(R.id.me_type).visibility=View.GONE
             getView_layout().find<LinearLayout>(R.id.me_auth).visibility=View.GONE
             getView_layout().find<ImageView>(R.id.me_header).setImageDrawable(resources.getDrawable(R.mipmap.me_preson))
             getView_layout().find<TextView>(R.id.me_wallet).text="0.00"
             getView_layout().find<TextView>(R.id.me_ticket).text="0张"
             getView_layout().find<TextView>(R.id.me_login_title).text="点击登录"
             getView_layout().find<TextView>(R.id.me_login_content).text="点击登录查看更多信息"
         }
    }

    /**
     * 获取个人信息
     */
    private fun getMessage(access_token: String) {
        // The "sec" header is the MD5 from HttpUtil.setMD5 of the same path that AskHead requests,
        // so the two strings must change together.
        HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/User/index")).putKeyCode("access_token",access_token).AskHead("c_api/User/index",object : HttpUtil.OnDataListener{
            override fun Error(e: String?) {
                // On a failed request only a toast is shown; the views keep the state onResume
                // gave them.
                showToast("服务器连接失败~")
            }

            override fun Success(content: String?) {
                // The reply can arrive after the fragment is detached; returning here avoids using
                // a null context for Glide or the views.
                if (!isAdded || context == null) return
                // header.rspCode picks the branch: 0 fills the page, 401 and 1002 show rspMsg, and
                // any other code changes nothing.
                val bean = Gson().fromJson<Me>(content,Me::class.java)
                if (bean.header.rspCode==0){
                    balance=bean.body.balance
                    is_auth=bean.body.`is_auth`
                    name=bean.body.name
                    ID_number=bean.body.ID_number
                    getView_layout().find<TextView>(R.id.me_login_title).text=bean.body.user_name
                    getView_layout().find<TextView>(R.id.me_wallet).text=bean.body.balance
                    // The coupon count is shown with the suffix "张"; for example, coupon_num 3 is
                    // shown as "3张".
                    getView_layout().find<TextView>(R.id.me_ticket).text=bean.body.coupon_num.toString()+"张"
                    user_type=bean.body.`user_type`
                    // An is_new_message of 0 hides the unread dot; any other value shows it.
                    if (bean.body.`is_new_message`==0){
                        getView_layout().find<ImageView>(R.id.home_red).visibility=View.GONE
                    }else{
                        getView_layout().find<ImageView>(R.id.home_red).visibility=View.VISIBLE
                    }
                    // user_type 0 means a personal user and any other value a merchant; the same
                    // test picks the authentication screens below.
                    if (user_type==0){
                        //个人用户
                        getView_layout().find<TextView>(R.id.me_type).text="个人用户"
                    }else{
                        //商家用户
                        getView_layout().find<TextView>(R.id.me_type).text="商家用户"
                    }
                    //设置用户的头像
                    Glide.with(context).load(bean.body.`head_img`).placeholder(R.mipmap.me_preson).error(R.mipmap.me_preson).transform(ImageUtil.GlideCircleTransform(context)).into(getView_layout().find<ImageView>(R.id.me_header))
                    //设置认证审核的状态
                    if(bean.body.`is_auth`==0){
                        // For is_auth 0 (not yet authenticated), the authentication button opens
                        // the personal form for user_type 0 and the business form otherwise.
                        // Values of is_auth other than 0 to 3 leave the auth row as onResume set
                        // it.
                        if (login) {
                            if (user_type == 0) {
                                getView_layout().find<TextView>(R.id.me_Authentication).onClick {
                                    startActivity<PresonDataActivity>()
                                }
                            } else {
                                getView_layout().find<TextView>(R.id.me_Authentication).onClick {
                                    startActivity<BusinessActivity>()
                                }
                            }
                        }else{
                            startActivity<LoginPassActivity>()
                            showToast("请您先登录~")
                        }
                    }else if (bean.body.`is_auth`==2){
                        // For is_auth 2, the whole auth row is hidden.
                        getView_layout().find<LinearLayout>(R.id.me_auth).visibility=View.GONE
                    }else if (bean.body.`is_auth`==1){
                        // For is_auth 1 (under review), the button is hidden and the detail text
                        // instead opens a read-only screen with the stored name and ID number.
                        getView_layout().find<TextView>(R.id.me_auth_detail).text="认证审核中"
                        getView_layout().find<TextView>(R.id.me_Authentication).visibility=View.GONE
                        if (login) {
                            if (user_type == 0) {
                                getView_layout().find<TextView>(R.id.me_auth_detail).onClick {
                                    // The personal screen takes the ID number under the key
                                    // "card", while the business screen below takes it under "no".
                                    startActivity<PresonSecondActivity>("name" to bean.body.name,
                                            "card" to bean.body.ID_number)
                                }
                            } else {
                                getView_layout().find<TextView>(R.id.me_auth_detail).onClick {
                                    startActivity<BusinessSecondActivity>("name" to bean.body.name,
                                            "no" to bean.body.ID_number)
                                }
                            }
                        }else{
                            startActivity<LoginPassActivity>()
                            showToast("请您先登录~")
                        }
                    }else if (bean.body.`is_auth`==3){
                        // For is_auth 3 (failed), the whole auth row, not just the button, becomes
                        // clickable to start authentication again.
                        getView_layout().find<TextView>(R.id.me_auth_detail).text="认证失败，请重新认证"
                        if (login){
                            if (user_type==0){
                                //个人用户认证
                                getView_layout().find<LinearLayout>(R.id.me_auth).onClick {
                                    startActivity<PresonDataActivity>()
                                }
                            }else{
                                //商家用户认证
                                getView_layout().find<LinearLayout>(R.id.me_auth).onClick {
                                    startActivity<BusinessActivity>()
                                }
                            }

                        }else{
                            startActivity<LoginPassActivity>()
                            showToast("您还没有登陆，请登录")
                        }
                    }
                    /**
                     * 点击我的钱包
                     */
                    getView_layout().find<LinearLayout>(R.id.me_money).onClick {
                        // When the user taps, the wallet handler opens PassWalletActivity if
                        // is_set_wallet_pwd is 0 and WalletActivity otherwise. Both get the
                        // balance field as it is at the time of the tap.
                        if (login){
                            if (bean.body.`is_set_wallet_pwd`==0){
                                startActivity<PassWalletActivity>("balance" to  balance)
                            }else{
                                startActivity<WalletActivity>("balance" to  balance)
                            }
                        }else{
                            startActivity<LoginPassActivity>()
                        }
                    }
                }else if (bean.header.rspCode==401){
                    // A 401 only shows the server message; the saved login flag stays true.
                    showToast(bean.header.rspMsg)
                }else if (bean.header.rspCode==1002){
                    showToast(bean.header.rspMsg)
                    // A 1002 clears the saved login flag with a synchronous commit before opening
                    // the login screen, so the next onResume shows the logged-out layout.
                    editor?.putBoolean("login",false)?.commit()
                    startActivity<LoginPassActivity>()
                }
            }

        })
    }

    /**
     * These handlers do not depend on the response, apart from the personal-info click, which
     * passes the stored fields.
     */
    override fun setListener() {
        //设置
        getView_layout().find<TextView>(R.id.me_setting).onClick {
            startActivity<SettingActivity>()
        }
        //点击个人信息
        getView_layout().find<LinearLayout>(R.id.me_login).onClick {
            // When logged out, the personal-info row opens the login screen without the toast the
            // other rows show.
            if (!login){
                startActivity<LoginPassActivity>()
            }else{
                // Before any successful response, this passes the defaults: auth_type 0, is_auth 0
                // and empty name and card strings.
                startActivity<PersonalActivity>("auth_type" to user_type,
                        "is_auth" to is_auth,
                        "name" to name,
                        "card" to ID_number)
            }
        }
        //点击密码管理
        getView_layout().find<LinearLayout>(R.id.me_pass).onClick {
            // Password management and every handler after it follow one pattern: when logged in,
            // open the target screen; otherwise open the login screen and show a prompt.
            if (login){
                startActivity<PassManageActivity>()
            }else{
                startActivity<LoginPassActivity>()
                showToast("您还没有登陆，请登录")
            }
        }
        //点击消息
        getView_layout().find<RelativeLayout>(R.id.me_newes).onClick {
            if (login){
                startActivity<NewesActivity>()
            }else{
                startActivity<LoginPassActivity>()
                showToast("您还没有登陆，请登录")
            }
        }
        //点击商品列表
        getView_layout().find<LinearLayout>(R.id.me_goods).onClick {
            if (login){
                startActivity<GoodsActivity>()
            }else{
                startActivity<LoginPassActivity>()
                showToast("您还没有登陆，请登录")
            }
        }
        //点击职工管理
        getView_layout().find<LinearLayout>(R.id.me_worker).onClick {
            if (login){
                startActivity<WorkerManageActivity>()
            }else{
                startActivity<LoginPassActivity>()
                showToast("您还没有登陆，请登录")
            }
        }
        //点击商品管理
        getView_layout().find<LinearLayout>(R.id.me_commodity).onClick {
            if (login){
                startActivity<MeCommodityActivity>()
            }else{
                startActivity<LoginPassActivity>()
                showToast("您还没有登陆，请登录")
            }
        }
        //点击交易统计
        getView_layout().find<LinearLayout>(R.id.me_statistics).onClick {
            if (login){
                startActivity<MeStatisticsActivity>()
            }else{
                startActivity<LoginPassActivity>()
                showToast("您还没有登陆，请登录")
            }
        }
        //点击报表
        getView_layout().find<LinearLayout>(R.id.me_report).onClick {
            if (login){
                startActivity<MeReportActivity>()
            }else{
                startActivity<LoginPassActivity>()
                showToast("您还没有登陆，请登录")
            }
        }
        //点击退款管理
        getView_layout().find<LinearLayout>(R.id.me_refund).onClick {
            if (login){
                startActivity<RefundListActivity>()
            }else{
                startActivity<LoginPassActivity>()
                showToast("您还没有登陆，请登录")
            }
        }
        //点击优惠券管理
        getView_layout().find<LinearLayout>(R.id.me_Voucher).onClick {
            if (login){
                // VoucherActivity is started with the extra "key" set to 1; the receiving activity
                // decides what that value selects.
                startActivity<VoucherActivity>("key" to 1)
            }else{
                startActivity<LoginPassActivity>()
                showToast("您还没有登陆，请登录")
            }
        }
        //点击我的客服
        getView_layout().find<LinearLayout>(R.id.me_service).onClick {
            // The customer-service handler uses the same login check as the others.
            if (login){
                startActivity<ServiceActivity>()
            }else{
                startActivity<LoginPassActivity>()
                showToast("您还没有登陆，请登录")
            }
        }
    }
}
