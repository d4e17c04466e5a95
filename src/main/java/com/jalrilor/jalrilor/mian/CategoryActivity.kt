/*
 * Shows the full list of service categories from the server and acts on a tapped entry in one of
 * two ways, chosen by the "key" extra. init sends a signed request, and the first successful reply
 * builds a CategoryAdapter and binds it to the list. The adapter's Back callback carries the
 * tapped item's ids. With key 0 the choice is posted as a WorkerHome event and the page closes;
 * otherwise an issue page opens, but only when the login flag read in onResume is set.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.widget.ListView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Category
import com.jalrilor.jalrilor.Bean.WorkerHome
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.CategoryAdapter
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.NetUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * @class：选择服务类目页面
 */
class CategoryActivity : BaseActivity() {
    private var access_token: String = ""//密钥
    private var preferences: SharedPreferences? = null
    /**
     * Refreshed on every onResume and read only when an item is tapped, so a login finished on
     * LoginPassActivity counts once this page is back in front.
     */
    var login =false
    var adapter: CategoryAdapter? = null
    /**
     * Taken from the "key" extra. 0 means the caller waits for a WorkerHome event; any other value
     * means a tap starts an order.
     */
    var key=0
    override fun getLayout(): Int {
        return R.layout.category_activity
    }

    override fun onResume() {
        super.onResume()
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE) //共享数据
        // Missing entries fall back to an empty token and false.
        access_token = preferences?.getString("access_token", "")!!
        login=preferences?.getBoolean("login",false)!!
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("全部类目","")
        key=intent.getIntExtra("key",0)
        // Without a network the page closes right away and no request is sent.
        if (!NetUtil.isNetworkAvailable(this)){
            showToast("网络异常,请检查您的网路~")
            finish()
        }else{
            // The "sec" header holds the MD5 of the same path passed to AskHead, so the two
            // strings must change together.
            HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Service/getService"))
                .AskHead("c_api/Service/getService", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }
                    override fun Success(content: String?) {
                        var bean = Gson().fromJson(content, Category::class.java)
                        when (bean.header.rspCode) {
                            0 -> {
                                // The adapter and its callback are built only on the first
                                // successful reply; later replies only ask the existing adapter to
                                // redraw.
                                if (adapter==null){
                                    adapter = object:CategoryAdapter(this@CategoryActivity ,bean.body.toMutableList()){}
                                    adapter?.back = object : CategoryAdapter.Back{
                                        override fun success(jid: Int,jobname: String,appicon:String ,tid: Int) {
                                            if (key==0){
                                                EventBus.getDefault().post(WorkerHome(jid, jobname))
                                                finish()
                                            }else{
                                                if (login){
                                                // A tid of 3 opens EasyIssueActivity with the id as
                                                // "jid"; any other tid opens HardIssueActivity with
                                                // it as "ServiceId".
                                                if(tid==3){
                                                startActivity<EasyIssueActivity>(*arrayOf("type" to 0, "jobname" to jobname,"jid" to jid))
                                            }else{
                                                startActivity<HardIssueActivity>(*arrayOf("type" to 0, "jobname" to jobname,"ServiceId" to jid ))
                                                }
                                                }else{
                                                    showToast("您还没有登陆，请登录~")
                                                    startActivity<LoginPassActivity>()
                                                }
                                            }
                                        }
                                    }

                                    findViewById<ListView>(R.id.category_list).adapter = adapter
                                }else{
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                            401 -> {
                                showToast(bean.header.rspMsg)
                            }
                            // Code 1002 sends the user to the login page as well as showing the
                            // server message, while 401 only shows the message.
                            1002 -> {
                                startActivity<LoginPassActivity>()
                                showToast(bean.header.rspMsg)
                            }
                            else -> {
                                showToast("服务器繁忙，请稍后再试~")
                            }
                        }
                    }
                })
        }

    }



    override fun setListener() {

    }
}
