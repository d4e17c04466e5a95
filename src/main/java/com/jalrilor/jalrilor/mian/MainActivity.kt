/*
 * MainActivity is the app's main screen: it holds four tab fragments in a pager, starts the push
 * service, asks the server for a newer app version and shows a badge from an order-count request.
 * init registers with EventBus, builds the pages, then fires the badge and version requests. The
 * fields written by getVersions are read again by onActivityResult, and IsDownLoad, set from bus
 * events, decides whether updateApp shows a prompt. The EventBus registration made in init is
 * undone in onDestroy.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View

import cn.jpush.android.service.PushService

import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.EventMessage
import com.jalrilor.jalrilor.Bean.NumberInfo
import com.jalrilor.jalrilor.Bean.Versions
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.HomePageAdapter
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.fragment.Home_Fragment
import com.jalrilor.jalrilor.fragment.Me_Fragment
import com.jalrilor.jalrilor.fragment.Newes_Fragment
import com.jalrilor.jalrilor.fragment.Worker_Fragment
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.NetUtil
import com.jalrilor.jalrilor.util.UpdateAppUtils

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class MainActivity : BaseActivity() {
    private var adapter: HomePageAdapter? = null
    private lateinit var clickutil: ClickUtils
    /**
     * Set only by type-18 events; while true, updateApp shows a wait toast instead of starting
     * another update.
     */
    internal var IsDownLoad = false

    private var versionsCode: Int = 0// 新版本APP的版本号

    private var preferences: SharedPreferences? = null
    /**
     * These three stay empty until a version response with rspCode 0 arrives, and they are what
     * onActivityResult passes when retrying the update.
     */
    private var access_token = ""
    private var downloadlink = ""
    private var versions = ""
    override fun getLayout(): Int {
        Steep()
        return R.layout.activity_main
    }

    override fun init() {
        clickutil = ClickUtils()
        // Without this registration, neither subscriber method below receives any event; it is
        // paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        // Page changes come from the tab click listeners in setListener, which set currentItem
        // directly.
        viewpager!!.setNoScroll(true)
        home!!.isChecked = true//初始化显示第一页
        val intent = Intent(this@MainActivity, PushService::class.java)
        startService(intent)
        title = "MainActivity"
        val bundle = this.intent.getBundleExtra("EXTRA_BUNDLE")
        bundle?.getString("detail")


        // The order fixes the page indices used in setListener: home 0, worker 1, video 2, me 3.
        val list = arrayListOf<BaseFragment>(Home_Fragment(), Worker_Fragment(), Newes_Fragment(), Me_Fragment())
        // On the first init the adapter is null and is created; if one already exists, its list is
        // replaced and it is told to refresh.
        if (adapter == null) {
            adapter = HomePageAdapter(list, supportFragmentManager)
            viewpager!!.adapter = adapter
        } else {
            adapter?.list = list
            adapter?.notifyDataSetChanged()
        }
        getNumber()//获取购物车个数
        getVersions()
    }

    /**
     * 获取当前版本号与后台版本号进行比对
     */
    private fun getVersions() {
        // The installed versionName is compared against the server's versions string below.
        val version = packageManager.getPackageInfo(packageName, 0).versionName//获取当前版本
        // The "sec" header is the MD5 of the endpoint path, the same pattern getNumber uses for
        // its own path.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Versions/getUserVersions"))
                .AskHead("c_api/Versions/getUserVersions", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, Versions::class.java)
                        // A rspCode of 0 means success; any other code only shows the server's
                        // rspMsg, and the cached fields keep their old values.
                        if (bean.header.rspCode == 0) {
                            downloadlink = bean.body.downloadlink
                            versions = bean.body.versions
                            versionsCode = bean.body.versionsCode
                            // Versions are compared part by part as numbers, so "1.10" sorts
                            // above "1.9" and prompts an update over 1.9.
                            if (UpdateAppUtils.compareVersionNames(bean.body.versions, version) > 0) {
                                updateApp(downloadlink, versions, versionsCode)
                            }
                        } else {
                            showToast(bean.header.rspMsg)
                        }
                    }
                })

    }

    /**
     * 根据下载链接进行更新APP ：
     */
    private fun updateApp(downloadlink: String, versions: String, versionsCode: Int) {
        if (IsDownLoad) {
            showToast("正在更新，请稍后...")
        } else {
            val tip = "是否更新到新版本" + versions
            UpdateAppUtils.UpdateApp(this, null, versionsCode, versions, tip, downloadlink, false, true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExitappEvent(messageEvent: EventMessage) {
        // Type 17 only shows a toast; type 18 carries the current download state in isDownLoading.
        if (messageEvent.messageType == 17) {
            showToast("去处理退出app的方法")
        } else if (messageEvent.messageType == 18) {
            IsDownLoad = messageEvent.isDownLoading
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
        //得到购物车
        if (string.equals("num")) {
            getNumber()
        }
    }

    private fun getNumber() {

        // With no network the badge is hidden at once; the request below is still made.
        if (!NetUtil.isNetworkAvailable(this)) {
            shopping_cart_num!!.visibility = View.GONE
        }

        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // A missing token reads as the default empty string, so the !! never sees null from
        // getString here.
        access_token = preferences?.getString("access_token", "")!!
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/getOrderInfoNum")).putKeyCode("access_token", access_token)
                .AskHead("c_api/Order/getOrderInfoNum", object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                showToast("网络错误,请检查网络设置~")
            }

            override fun Success(content: String?) {

                val bean = Gson().fromJson(content, NumberInfo::class.java)
                if (bean.header.rspCode == 0) {
                    // is_has_order of 0 hides the badge and any other value shows it; a non-zero
                    // rspCode leaves its visibility unchanged.
                    if (bean.body.is_has_order == 0) {
                        shopping_cart_num!!.visibility = View.GONE
                    } else {
                        shopping_cart_num!!.visibility = View.VISIBLE
                    }
                }

            }
        })
    }

    override fun setListener() {
        release!!.setOnClickListener {
            if (clickutil.isFastDoubleClick) {
                startActivity<CategoryActivity>("key" to 1)
            }
        }

        // Each tab listener selects its page and unchecks the other three tabs, so only one tab
        // stays checked.
        home!!.setOnClickListener {
            viewpager!!.currentItem = 0
            worker.isChecked = false
            video.isChecked = false
            me.isChecked = false
        }
        worker!!.setOnClickListener {
            viewpager!!.currentItem = 1
            home.isChecked = false
            video.isChecked = false
            me.isChecked = false
        }
        video!!.setOnClickListener {
            viewpager!!.currentItem = 2
            home.isChecked = false
            worker.isChecked = false
            me.isChecked = false
        }
        me!!.setOnClickListener {
            viewpager!!.currentItem = 3
            home.isChecked = false
            worker.isChecked = false
            video.isChecked = false
        }

    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause under the same page name, so the statistics service can
        // time each visit.
        StatService.onPageStart(this, "发现页面")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {//从存储权限设置页返回后重新尝试更新
        super.onActivityResult(requestCode, resultCode, data)
        // The retry reuses the download link and version cached by getVersions; if none arrived
        // yet, they are still empty.
        if (requestCode == UpdateAppUtils.REQUEST_PERMISSION_SDCARD_SETTING) {
            updateApp(downloadlink, versions, versionsCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //处理权限
        UpdateAppUtils.onActRequestPermissionsResult(requestCode, permissions, grantResults, this, null)
    }

    override fun onPause() {
        super.onPause()
        StatService.onPageEnd(this, "发现页面")
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
