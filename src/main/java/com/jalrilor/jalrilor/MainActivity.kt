/*
 * Hosts the app's four bottom-tab fragments and runs two server requests: a version check that can
 * open an update dialog, and an order-count request that shows or hides the cart badge. init
 * registers with EventBus, adds the first fragment and starts both requests. The tab listeners in
 * setListener call switchFragment, which hides the current fragment and adds or shows the chosen
 * one, tracking it in mCurrentFragmen. EventBus messages update the download flag or re-run the
 * badge request, and onDestroy unregisters. The update permission flow comes back through
 * onActivityResult and onRequestPermissionsResult.
 */
package com.jalrilor.jalrilor

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import cn.jpush.android.service.PushService
import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.EventMessage
import com.jalrilor.jalrilor.Bean.NumberInfo
import com.jalrilor.jalrilor.Bean.Versions
import com.jalrilor.jalrilor.adapter.HomePageAdapter
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.fragment.Home_Fragment
import com.jalrilor.jalrilor.fragment.Me_Fragment
import com.jalrilor.jalrilor.fragment.Newes_Fragment1
import com.jalrilor.jalrilor.fragment.Worker_Fragment
import com.jalrilor.jalrilor.mian.CategoryActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.NetUtil
import com.jalrilor.jalrilor.util.UpdateAppUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class MainActivity : BaseActivity() {
    companion object {
         var frsum = 0
    }

    /**
     * Set only from EventBus messages of type 18; while it is true, updateApp shows a toast
     * instead of opening another update dialog.
     */
    internal var IsDownLoad = false//是否正在下载新版本
    private var preferences: SharedPreferences? = null
    private var adapter: HomePageAdapter? = null
    private var versionsCode: Int = 0
    private var sum: Int = 0
    private var home1_Fragment: Home_Fragment? = null
    private var newse1_Fragment: Newes_Fragment1? = null
    private var work1_Fragment: Worker_Fragment? = null
    private var me1_Fragment: Me_Fragment? = null
    private var access_token = ""
    private lateinit var clickutil: ClickUtils
    /**
     * downloadlink, versions and versionsCode are cached from the version response so
     * onActivityResult can call updateApp again later; until that response arrives they stay ""
     * and 0.
     */
    private var downloadlink = ""//获取下载链接
    private var versions = ""//升级版本称号
    /**
     * Each fragment is created once and reused. Indexes line up with fragmenttag and with the sum
     * values set by the tab listeners: 0 home, 1 worker, 2 the video tab showing Newes_Fragment1,
     * 3 me.
     */
    private val frgmentlist = arrayListOf<Fragment>(Home_Fragment() , Worker_Fragment() , Newes_Fragment1(), Me_Fragment())
    private val fragmenttag = arrayListOf("Home_Fragment" , "Worker_Fragment" ,"Newes_Fragment" ,"Me_Fragment")
    /**
     * init sets this to the first fragment before any tab click can reach switchFragment, whose
     * hide call needs it to be non-null.
     */
    private var mCurrentFragmen: Fragment? =null
    override fun getLayout(): Int {
        Steep()
        return  R.layout.activity_main1
    }

    override fun init() {
        clickutil = ClickUtils()
        // Without this registration onExitappEvent and onEvent receive nothing; it pairs with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this)
        // Checks the home tab so the selection matches the fragment added below.
        findViewById<RadioButton>(R.id.home).isChecked = true
        val it = Intent(this, PushService::class.java)
        startService(it)
          setTitle("MainActivity")
        val intent2 = this@MainActivity.intent
        val bundle1 = intent2.getBundleExtra("EXTRA_BUNDLE")
        if (bundle1 != null) {
            val title = bundle1.getString("detail")
        }
        getNumber()
        getVersions()
        val transaction = supportFragmentManager.beginTransaction()
        mCurrentFragmen = frgmentlist[0]
        // Only the first fragment is added at startup; switchFragment adds each of the others the
        // first time its tab is chosen.
        transaction.add(R.id.home_fragment_layout, mCurrentFragmen as android.support.v4.app.Fragment, fragmenttag[0])
        transaction.commitAllowingStateLoss()
    }

    /**
     * 获取更新app
     */
    private fun getVersions() {
        // The versionName string, such as "1.2.3", is compared, not the integer versionCode.
        val version = packageManager.getPackageInfo(packageName, 0).versionName//这个是获得版本号的名字
        // The sec header is an MD5 of the endpoint path; getNumber builds its request the same
        // way.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Versions/getUserVersions"))
                .AskHead("c_api/Versions/getUserVersions",object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, Versions::class.java)
                        // rspCode 0 means success. Any other code shows the server message and
                        // skips the version comparison. For example, server "1.3.0" against local
                        // "1.2.9" opens the dialog, while an equal version does nothing.
                        if (bean.header.rspCode == 0) {
                            downloadlink = bean.body.downloadlink
                            versions = bean.body.versions
                            versionsCode = bean.body.versionsCode
                            // This compares the server and local version names component by
                            // component as numbers. The update dialog appears only when the server
                            // version is higher than the local versionName.
                            if (UpdateAppUtils.compareVersionNames(bean.body.versions, version) > 0) updateApp(downloadlink, versions, versionsCode)//升级app//判断版本优先级
                        } else
                            showToast(bean.header.rspMsg)
                    }

                })

    }

    /**
     * 升级app
     */
    private fun updateApp(downloadlink: String, versions: String, versionsCode: Int) {
        // Stops a second dialog from opening while a download reported through EventBus is still
        // running.
        if (IsDownLoad) showToast("正在更新，请稍后...")
        else
            UpdateAppUtils.UpdateApp(this, null, versionsCode, versions,"是否更新到新版本" + versions, downloadlink, false, true)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExitappEvent(messageEvent: EventMessage) {
        // Type 17 only shows a toast, type 18 carries the current download state, and any other
        // type is ignored.
        if (messageEvent.messageType == 17) {
            showToast("去处理退出app的方法")
        } else if (messageEvent.messageType == 18) {
            IsDownLoad = messageEvent.isDownLoading//新版本下载状态
        }
    }


    //接受返回的String类型数据
    @Subscribe(threadMode = ThreadMode.MAIN) //在ui线程执行
    fun onEvent(string: String) {
        // Only the exact string "num" refreshes the cart badge; any other posted string is
        // ignored.
        if (string=="num"){
            getNumber()
        }
    }


    private fun hideFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        if (home1_Fragment != null) {
            transaction.remove(home1_Fragment!!)
        }
        if (newse1_Fragment != null) {
            transaction.remove(newse1_Fragment!!)
        }
        if (work1_Fragment != null) {
            transaction.remove(work1_Fragment!!)
        }
        if (me1_Fragment != null) {
            transaction.remove(me1_Fragment!!)
        }

    }

    /**
     * 购物车数量接口
     */
    private fun getNumber() {
        // With no network the badge is hidden at once, but the request below is still sent, and
        // its Error callback then shows the network toast.
        if (!NetUtil.isNetworkAvailable(this))   findViewById<TextView>(R.id.shopping_cart_num).visibility = View.GONE
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // A missing token reads as "", and the request is still sent with that empty value.
        access_token= preferences?.getString("access_token","")!!
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/getOrderInfoNum")).putKeyCode("access_token", access_token)
                .AskHead("c_api/Order/getOrderInfoNum",object  : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val body: NumberInfo = Gson().fromJson(content, NumberInfo::class.java)
                        if (body.header.rspCode == 0){
                            // is_has_order 0 hides the badge and any other value shows it. A
                            // non-zero rspCode leaves the badge as it was.
                            if (body.body.is_has_order == 0) findViewById<TextView>(R.id.shopping_cart_num).visibility = View.GONE
                            else findViewById<TextView>(R.id.shopping_cart_num).visibility = View.VISIBLE

                        }
                    }
                })

    }

    override fun setListener() {
            findViewById<Button>(R.id.release).setOnClickListener {
                //点击发布
                if(clickutil.isFastDoubleClick()){
                        // The category screen opens only when isFastDoubleClick returns true, with
                        // key set to 1.
                        startActivity<CategoryActivity>("key" to 1)
                }
            }
            findViewById<RadioButton>(R.id.home).setOnClickListener {
                 // sum indexes both fragment lists. The other three buttons are unchecked by hand
                 // so only the tapped tab stays checked.
                 sum = 0
                switchFragment(frgmentlist[sum] ,fragmenttag[sum])//处理Fragment
                findViewById<RadioButton>(R.id.worker).isChecked = false
                findViewById<RadioButton>(R.id.video).isChecked = false
                findViewById<RadioButton>(R.id.me).isChecked = false
            }
            findViewById<RadioButton>(R.id.worker).setOnClickListener {
                 sum = 1
                switchFragment(frgmentlist[sum] ,fragmenttag[sum])//处理Fragment
                findViewById<RadioButton>(R.id.home).isChecked = false
                findViewById<RadioButton>(R.id.video).isChecked = false
                findViewById<RadioButton>(R.id.me).isChecked = false
            }

            findViewById<RadioButton>(R.id.video).setOnClickListener {
                sum = 2
                switchFragment(frgmentlist[sum] ,fragmenttag[sum])//处理Fragment
                findViewById<RadioButton>(R.id.home).isChecked = false
                findViewById<RadioButton>(R.id.worker).isChecked = false
                findViewById<RadioButton>(R.id.me).isChecked = false
            }
            findViewById<RadioButton>(R.id.me).setOnClickListener {
                sum = 3
                switchFragment(frgmentlist[sum] ,fragmenttag[sum])//处理Fragment
                findViewById<RadioButton>(R.id.home).isChecked = false
                findViewById<RadioButton>(R.id.worker).isChecked = false
                findViewById<RadioButton>(R.id.video).isChecked = false
            }
        }
    private fun switchFragment(to:Fragment ,tag:String ){
            try {
                // Tapping the tab that is already showing does nothing.
                if (mCurrentFragmen != to) {
                    val transaction = supportFragmentManager.beginTransaction()
                    // On its first visit a fragment is added under its tag. Later visits only show
                    // it again, so hidden fragments stay in the container. For example, home to
                    // worker adds Worker_Fragment, then worker to home only hides one and shows
                    // the other.
                    if (!to.isAdded) {    // 先判断是否被add过
                        transaction.hide(mCurrentFragmen!!).add(R.id.home_fragment_layout, to,tag).show(to)
                    } else {
                        transaction.hide(mCurrentFragmen!!).show(to)
                    }
                    // Updated before commit so the next switch hides the fragment now shown.
                    mCurrentFragmen = to
                    transaction.commitAllowingStateLoss()
                }

            }catch (e:Exception){
            }

    }


    override fun onResume() {
        super.onResume()
        //第二个参数：页面名称。
        //第一个参数：当前的上下文环境，及this
        StatService.onPageStart(this, "发现页面")
    }
    //当我引导用户到设置里允许读写Sdcard开者得到权限回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the user returns from the sdcard permission settings, updateApp runs again with the
        // cached values, still subject to the IsDownLoad check.
        if (requestCode == UpdateAppUtils.REQUEST_PERMISSION_SDCARD_SETTING) {
            updateApp(downloadlink, versions,versionsCode)
        }
    }
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes each permission result to UpdateAppUtils together with this activity.
        UpdateAppUtils.onActRequestPermissionsResult(requestCode, permissions, grantResults, this, null)
    }

    override fun onPause() {
        super.onPause()
        StatService.onPageEnd(this, "发现页面") //统计页面

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in init, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }
}
