/*
 * Shows a customer-service screen that first fills the chat client's shared configuration and then
 * lists common questions in a grid. The configuration takes its values from the "register"
 * preferences, the launching intent's "header" extra and the push registration ID. getLayout does
 * this setup, so the configuration is in place before any chat screen can be opened from here.
 * init starts an HTTP request for the question list, and the reply fills the list field that the
 * adapter and the grid click listener both use. Tapping a question opens ProblemActivity for that
 * entry, and tapping the service entry starts the chat activity.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.ServiceInfo
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.CustomGridview
import com.v5kf.client.lib.V5ClientAgent
import com.v5kf.client.lib.V5ClientConfig
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

class ServiceActivity : BaseActivity() {
    override fun getLayout(): Int {
        // Window features must be requested before content is added, so this call has to run
        // before the returned layout is used.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        getClientConfig()
        return R.layout.service_activity
    }
    private fun getClientConfig(){
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // The access token is used below as the chat user's openId, and the phone is used as the
        // nickname; the !! throws only if preferences is null.
        val access_token = preferences?.getString("access_token", "")!!
        val phone = preferences?.getString("phone", "")
        // The avatar is null when the caller did not put a "header" extra.
        val avatar = intent.getStringExtra("header")

        val config = V5ClientConfig.getInstance(this@ServiceActivity)
        config.setShowLog(true)
        config.logLevel = Log.INFO
        config.openId = access_token
        config.nickname = phone
        config.gender = 1
        config.vip = 5
        config.avatar = avatar
        config.isDefaultServiceByWorker = false
        // The push registration ID is passed to the chat client as its device token.
        config.deviceToken = JPushInterface.getRegistrationID(this)


        // baseInfo holds fixed location and language literals, not values taken from the user.
        var baseInfo: JSONObject
        baseInfo = JSONObject()
        try {
            baseInfo.put("country", "中国")
            baseInfo.put("province", "广东")
            baseInfo.put("city", "深圳")
            baseInfo.put("language", "zh-cn")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        config.baseInfo = baseInfo

        // userInfo mixes the stored phone with literal level, points and browsing values; with
        // Android's JSONObject, putting a null phone removes that key instead of storing it.
        var jsonObject = JSONObject()
        try {
            jsonObject.put("用户名", phone)
            jsonObject.put("用户级别", "VIP")
            jsonObject.put("用户积分", "3000")
            jsonObject.put("浏览商品", "衬衣")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        config.userInfo = jsonObject
    }

    /**
     * Reads the token from the same preferences again, then starts the question request.
     */
    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this@ServiceActivity, R.color.all_bules)
        showActionBar("客服中心", "")
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        val access_token = preferences?.getString("access_token", "")
        getMessage(access_token!!)
        // The click handlers read this lateinit field, and reading it before this assignment
        // throws.
        clickutil = ClickUtils()
        // Below API 24 the chat entry is gone from the layout, so its click listener cannot be
        // reached there.
        if (Build.VERSION.SDK_INT < 24) {
            findViewById<TextView>(R.id.service_ing).setVisibility(View.GONE)
        }

    }

    /**
     * Sends the token and a "sec" header, which HttpUtil.setMD5 derives from the endpoint path,
     * then parses the reply with Gson into ServiceInfo.
     */
    private fun getMessage(access_token: String) {

        HttpUtil
                .putHead("sec", HttpUtil.setMD5("c_api/User/questionList"))
                .putKeyCode("access_token", access_token)
                .AskHead("c_api/User/questionList", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }
                    override fun Success(content: String?) {
                        val gson = Gson()
                        var bean = gson.fromJson<ServiceInfo>(content, ServiceInfo::class.java)
                        // rspCode 0 fills the grid, 401 only shows the server message, and 1002
                        // shows it and opens LoginPassActivity; any other code shows a generic
                        // busy toast.
                        when (bean.header.rspCode) {
                            0 -> {
                                // Each question is copied with only type_id, name and description,
                                // and added after whatever list already holds, since the list is
                                // not cleared first.
                                bean.body.question_list.forEach {
                                    list.add(ServiceInfo.Body.QuestionList(type_id = it.type_id,
                                            question_name = it.question_name, question_desc = it.question_desc))
                                }
                                // The first success builds the adapter over list and attaches it
                                // to the grid; later successes pass the same list back and refresh
                                // it.
                                if (adapter == null) {
                                    adapter = object : HomeBaseAdapter<ServiceInfo.Body.QuestionList>(list, this@ServiceActivity, R.layout.problem_item) {
                                        override fun initialise(view_holder: ViewHolder, item: ServiceInfo.Body.QuestionList, position: Int) {
                                            view_holder.setText(R.id.proble_title, item.question_name)
                                            view_holder.setText(R.id.proble_message, item.question_desc)
                                        }
                                    }
                                    findViewById<CustomGridview>(R.id.problem_grid).adapter = adapter
                                } else {
                                    adapter?.setList(list)
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                            401 -> {
                                showToast(bean.header.rspMsg)
                            }
                            1002 -> {
                                showToast(bean.header.rspMsg)
                                startActivity<LoginPassActivity>()
                            }
                            else -> {
                                showToast("服务器繁忙，请稍后再试~")
                            }
                        }
                    }

                })
    }

    override fun setListener() {
        // position indexes list directly, which matches the grid because the adapter is built over
        // that same list.
        findViewById<CustomGridview>(R.id.problem_grid).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Navigation runs only when isFastDoubleClick returns true.
                if (clickutil.isFastDoubleClick) {
                    startActivity<ProblemActivity>("type_id" to list[position].type_id, "name" to list[position].question_name)
                }
            }
        })
        // The chat activity relies on the configuration set in getClientConfig; the bundle only
        // controls message counts, voice and avatars.
        findViewById<TextView>(R.id.service_ing).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (clickutil.isFastDoubleClick) {
                    var bundle = Bundle();
                    bundle.putInt("numOfMessagesOnRefresh", 10);       // 下拉刷新最新 10 条消息
                    bundle.putInt("numOfMessagesOnOpen", 10);          // 进入聊天界面加载最新 10 条消息
                    bundle.putBoolean("enableVoice", true);            // 是否开启语音消息
                    bundle.putBoolean("showAvatar", true);             // 是否显示头像
                    // 使用配置启动聊天界面
                    V5ClientAgent.getInstance().startV5ChatActivityWithBundle(this@ServiceActivity, bundle);
                }
            }
        })
    }

    /**
     * Rows behind the grid: getMessage writes them, and the item click listener reads them by
     * position.
     */
    var list: ArrayList<ServiceInfo.Body.QuestionList> = ArrayList()
    /**
     * Stays null until the first successful response, which is how getMessage chooses between
     * creating and refreshing.
     */
    var adapter: HomeBaseAdapter<ServiceInfo.Body.QuestionList>? = null
    private lateinit var clickutil: ClickUtils
    private val TAG="ServiceActivity"
    private var preferences: SharedPreferences? = null

}
