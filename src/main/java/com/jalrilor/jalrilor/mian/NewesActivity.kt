package com.jalrilor.jalrilor.mian

import android.content.SharedPreferences
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.News
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class NewesActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.newes_activity
    }
    private lateinit var clickutil: ClickUtils
    private var preferences: SharedPreferences? = null
    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules);
        showActionBar("消息中心","");//创建标题
        EventBus.getDefault().register(this)
        preferences= getSharedPreferences("register", MODE_PRIVATE)
        clickutil= ClickUtils()
    }
    /**
     *
     *接受监听刷新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String){
        if (string=="reduce"){
            getMessage()
        }

    }

    override fun onResume() {
        super.onResume()
        getMessage()
    }
    private fun getMessage() {
        val token = preferences?.getString("access_token", "")
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/messageType"))
            .putKeyCode("access_token", token!!)
            .AskHead("c_api/User/messageType", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    showToast("网络错误,请检查网络设置~")
                }

                override fun Success(content: String?) {
                    var news = Gson().fromJson(content, News::class.java)
                    if (news.header.rspCode == 0) {
                        this@NewesActivity.findViewById<TextView>(R.id.newes_system_content).text =
                            news.body.sysMessage.title
                        this@NewesActivity.findViewById<TextView>(R.id.system_time).text =
                            news.body.sysMessage.time
                        if (news.body.sysMessage.count == 0) {
                            this@NewesActivity.findViewById<TextView>(R.id.system_count).visibility = View.GONE

                        } else {
                            this@NewesActivity.findViewById<TextView>(R.id.system_count).visibility = View.VISIBLE
                            this@NewesActivity.findViewById<TextView>(R.id.system_count).text =
                                news.body.sysMessage.count.toString()
                        }

                        this@NewesActivity.findViewById<TextView>(R.id.newes_order_content).text =
                            news.body.orderMessage.title
                        this@NewesActivity.findViewById<TextView>(R.id.newes_order_time).text =
                            news.body.orderMessage.time
                        if (news.body.orderMessage.count == 0) {
                            this@NewesActivity.findViewById<TextView>(R.id.newes_order_count).visibility = View.GONE
                        } else {
                            this@NewesActivity.findViewById<TextView>(R.id.newes_order_count).visibility = View.VISIBLE
                            this@NewesActivity.findViewById<TextView>(R.id.newes_order_count).text =
                                news.body.orderMessage.count.toString()
                        }

                      if (news.body.sysMessage.count==0&&news.body.orderMessage.count==0){
                          EventBus.getDefault().post("status")

                      }
                    } else if (news.header.rspCode == 401) {
                        showToast(news.header.rspMsg)
                    } else if (news.header.rspCode == 1002) {
                        showToast(news.header.rspMsg)
                        skip(LoginPassActivity::class.java)
                    } else {
                        showToast("服务器繁忙，请稍后再试~")
                    }
                }
            })

    }
    override fun setListener() {
        this.findViewById<LinearLayout>(R.id.newes_system).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (clickutil.isFastDoubleClick()){
                    startActivity<SystemActivity>()
                }

            }

        })
        this.findViewById<LinearLayout>(R.id.newes_order).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (clickutil.isFastDoubleClick()){
                    startActivity<OrderActivity>()

                }

            }

        })

    }
    /**
     *
     *注销eventbus
     */

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
