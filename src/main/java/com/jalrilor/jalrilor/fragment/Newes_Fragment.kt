/*
 * Hosts an order screen that has a six-tab TabLayout and swaps one child fragment per tab into
 * R.id.order_viewpager. Tapping a tab calls switchFragment, which hides the current child and then
 * adds or shows the target, so each child keeps its state between visits. The first three tabs
 * carry badge counts. getNumber fetches these counts from "c_api/Order/getOrderInfoNum" and
 * changeDruk writes them into the badge views. A refresh happens on resume, when the fragment
 * becomes hidden, and when the string "number" arrives on EventBus; after each update the fragment
 * posts "num".
 */
package com.jalrilor.jalrilor.fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.NumberInfo
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.HomePageAdapter
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.mian.RefundListActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.NetUtil
import kotlinx.android.synthetic.main.newes_fragment.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity

class Newes_Fragment : BaseFragment() {

    private var adapter: HomePageAdapter? = null
    private var preferences: SharedPreferences? = null
     /**
      * The child fragment that is on screen now. onCreate assigns it before any tap can reach
      * switchFragment, and every switch hides it first.
      */
     private lateinit var  mCurrentFragmen:Fragment//当前正在显示的fragment
    private  lateinit var clickutil:ClickUtils
    /**
     * These three counts are cached from the last response with rspCode 0 and start at zero.
     */
    private var wait_hire_num=0//待雇佣
    private var in_service_num=0//服务中
    private var wait_accept_num=0//待验收
    /**
     * Index of the last tapped tab. It starts at 0, so InitDruk selects the first tab in onCreate.
     */
    private var sum=0
    private lateinit var tab:TabLayout.Tab
    private lateinit var tab1:TabLayout.Tab
    private lateinit var tab2:TabLayout.Tab
    private lateinit var tab3:TabLayout.Tab
    private lateinit var tab4:TabLayout.Tab
    private lateinit var tab5:TabLayout.Tab
    private  lateinit var tv_tab_title:TextView
    private lateinit var iv_tab_red:TextView
    private  lateinit var tv_tab_title1:TextView
    private  lateinit var tv_tab_title2:TextView
    private lateinit var iv_tab_red1:TextView
    private lateinit var iv_tab_red2:TextView
    private lateinit var tv_tab_title3:TextView
    private lateinit var iv_tab_red3:TextView
    private  lateinit var tv_tab_title4:TextView
    private lateinit var iv_tab_red4:TextView
    private  lateinit var tv_tab_title5:TextView
    private lateinit var iv_tab_red5:TextView
    /**
     * The tags match the fragment list and the tab order from InitDruk index for index. For
     * example, index 2 is the 待验收 tab, SeeFragment, tag "SeeFragment". The same tags are used to
     * find restored children.
     */
    private val mfragmentTagList = arrayOf("HireFragment","ServiceFragment","SeeFragment","SuccessFragment","CloseFragment","CancelFragment")


    //加载fragment
    private val fragment  = arrayListOf<Fragment>(HireFragment(), ServiceFragment(), SeeFragment(), SuccessFragment(),CloseFragment(),CancelFragment())

    override fun getLayout(): Int {
        return R.layout.newes_fragment
    }

    override fun init() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so onEvent gets posts for the fragment's
        // whole lifetime.
        EventBus.getDefault().register(this)
        clickutil=ClickUtils()

        // The tabs must exist before the loop below, which reads each tab's custom view.
        InitDruk(wait_hire_num,in_service_num,wait_accept_num,sum)

        for (i in 0..view_layout.work_soll.tabCount-1)
        {
            var  tab= view_layout.work_soll.getTabAt(i)!!



            if(tab.customView!=null )
            {

                // The listener goes on the custom view's parent, so a tap anywhere on the tab
                // switches the child fragment and records its index in sum.
                var tabView=(tab.customView!!.parent as? View)!!
                tabView.tag=i
                tabView.setOnClickListener {
                    switchFragment(fragment[i],mfragmentTagList[i])
                    sum=i
                }

            }

        }







            //初始化加载第一个tab
        val transaction = childFragmentManager.beginTransaction()
        // After recreation, the manager already holds children under these tags. Reusing them
        // avoids stacking a second copy on top. Hiding them leaves only the first child visible.
        if (savedInstanceState != null) {
            for (i in mfragmentTagList.indices) {
                val restored = childFragmentManager.findFragmentByTag(mfragmentTagList[i])
                if (restored != null) {
                    fragment[i] = restored
                    transaction.hide(restored)
                }
            }
        }
        // Only HireFragment is shown at start; restored fragments are reused and hidden, and every
        // other fragment is added the first time its tab is tapped.
        mCurrentFragmen = fragment[0]
        // A restored first child is shown again; otherwise it is added with its tag so a later
        // restore can find it.
        if (mCurrentFragmen.isAdded) {
            transaction.show(mCurrentFragmen)
        } else {
            transaction.add(R.id.order_viewpager, mCurrentFragmen, mfragmentTagList[0])
        }
        // commitAllowingStateLoss lets the commit go through even after the state is saved, but
        // the transaction may then be lost on restore.
        transaction.commitAllowingStateLoss()

        getNumber()

    }


    //选择fragment
    private fun switchFragment(to: Fragment,tag: String) {
        // Tapping the tab that is already current changes nothing.
        if (mCurrentFragmen != to) {

            //只有当被切换的Fragment没有被加载的时候 才进行if语句的添加和隐藏的操作
            val transaction = childFragmentManager.beginTransaction()
            // On the first visit the child is added under its tag; later visits only show it, so
            // its views and state survive.
            if (!to.isAdded) {
              transaction.hide(mCurrentFragmen).add(R.id.order_viewpager, to,tag)
            } else {
                transaction.hide(mCurrentFragmen).show(to)
            }
            mCurrentFragmen=to
            //当切换结束的时候 transaction 结束
            transaction.commitAllowingStateLoss()


        }
    }




    /**
     * Clears and rebuilds all six tabs. A count of zero hides that tab's badge; any other value
     * shows it as text. size picks the selected tab, and getTabAt(size)!! throws if size falls
     * outside 0..5.
     */
    private fun InitDruk(wait_hire_num:Int,in_service_num:Int,wait_accept_num:Int,size:Int)
    {
        view_layout.work_soll.removeAllTabs()
       tab=view_layout.work_soll.newTab()
        tab.setCustomView(R.layout.newes_tab)
        tv_tab_title=tab.customView?.findViewById(R.id.tv_tab_title)!!
        iv_tab_red=tab.customView?.findViewById(R.id.iv_tab_red)!!
        tv_tab_title.text="待雇佣"

        if (wait_hire_num==0){
            iv_tab_red.visibility=View.GONE
        }else{
            iv_tab_red.visibility=View.VISIBLE
            iv_tab_red.text=wait_hire_num.toString()
        }


        view_layout.work_soll.addTab(tab)


        tab1=view_layout.work_soll.newTab()
        tab1.setCustomView(R.layout.newes_tab1)
        tv_tab_title1=tab1.customView?.findViewById(R.id.tv_tab_title1)!!
        iv_tab_red1=tab1.customView?.findViewById(R.id.iv_tab_red1)!!
        tv_tab_title1.text="服务中"



        if (in_service_num==0){
            iv_tab_red1.visibility=View.GONE
        }else{
            iv_tab_red1.visibility=View.VISIBLE
            iv_tab_red1.text=in_service_num.toString()
        }



        view_layout.work_soll.addTab(tab1)


        tab2=view_layout.work_soll.newTab()
        tab2.setCustomView(R.layout.newes_tab2)
        tv_tab_title2=tab2.customView?.findViewById(R.id.tv_tab_title2)!!
        iv_tab_red2=tab2.customView?.findViewById(R.id.iv_tab_red2)!!
        tv_tab_title2.text="待验收"

        if (wait_accept_num==0){
            iv_tab_red2.visibility=View.GONE
        }else{
            iv_tab_red2.visibility=View.VISIBLE
            iv_tab_red2.text=wait_accept_num.toString()
        }


        view_layout.work_soll.addTab(tab2)



        // The last three tabs reuse the newes_tab2 layout, so the lookups search only within each
        // tab's own custom view. Their badges are always hidden.
        tab3=view_layout.work_soll.newTab()
        tab3.setCustomView(R.layout.newes_tab2)
        tv_tab_title3=tab3.customView?.findViewById(R.id.tv_tab_title2)!!
        iv_tab_red3=tab3.customView?.findViewById(R.id.iv_tab_red2)!!
        tv_tab_title3.text="交易成功"
        iv_tab_red3.visibility=View.GONE
        view_layout.work_soll.addTab(tab3)


        tab4=view_layout.work_soll.newTab()
        tab4.setCustomView(R.layout.newes_tab2)
        tv_tab_title4=tab4.customView?.findViewById(R.id.tv_tab_title2)!!
        iv_tab_red4=tab4.customView?.findViewById(R.id.iv_tab_red2)!!
        tv_tab_title4.text="交易关闭"
        iv_tab_red4.visibility=View.GONE
        view_layout.work_soll.addTab(tab4)

        tab5=view_layout.work_soll.newTab()
        tab5.setCustomView(R.layout.newes_tab2)
        tv_tab_title5=tab5.customView?.findViewById(R.id.tv_tab_title2)!!
        iv_tab_red5=tab5.customView?.findViewById(R.id.iv_tab_red2)!!
        tv_tab_title5.text="已取消"
        iv_tab_red5.visibility=View.GONE
        view_layout.work_soll.addTab(tab5)

        var tab=view_layout.work_soll.getTabAt(size)!!
        tab.select()




    }


    /**
     * Updates the three badges in place without rebuilding the tabs. It needs InitDruk to have run
     * first, because it touches badge views that InitDruk assigns.
     */
    private fun changeDruk(wait_hire_num:Int,in_service_num:Int,wait_accept_num:Int,size:Int){


        if (wait_hire_num==0){
            iv_tab_red.visibility=View.GONE
        }else{
            iv_tab_red.visibility=View.VISIBLE
            iv_tab_red.text=wait_hire_num.toString()
        }
        if (in_service_num==0){
            iv_tab_red1.visibility=View.GONE
        }else{
            iv_tab_red1.visibility=View.VISIBLE
            iv_tab_red1.text=in_service_num.toString()
        }
        if (wait_accept_num==0){
            iv_tab_red2.visibility=View.GONE
        }else{
            iv_tab_red2.visibility=View.VISIBLE
            iv_tab_red2.text=wait_accept_num.toString()
        }


    }


    /**
     * Runs on the main thread. Only "number" triggers a refresh; any other string is ignored,
     * including the "num" this class posts.
     */
    @Subscribe(threadMode =ThreadMode.MAIN )
    fun onEvent(string:String){
        if (string=="number"){
            getNumber()
        }
    }


    override fun onResume() {
        super.onResume()
        getNumber()
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A refresh runs only when hidden turns true, not when the fragment is shown again.
        if (hidden){
        getNumber()
        }

    }

    private fun getNumber(){
        // With no network, the badges are set to zero and "num" is still posted, so subscribers
        // react as they would after a fetch.
        if (!NetUtil.isNetworkAvailable(activity)) {
            changeDruk(0,0,0,sum)
            EventBus.getDefault().post("num")
        }else {
            // The access token comes from the "register" preferences, and an empty string is the
            // default.
            preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
            val token: String? = preferences?.getString("access_token", "")
            // The "sec" header carries setMD5 of the request path, and the token is sent as
            // access_token.
            HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/getOrderInfoNum")).putKeyCode("access_token", token!!)
                    .AskHead("c_api/Order/getOrderInfoNum", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson<NumberInfo>(content, NumberInfo::class.java)
                        // Only rspCode 0 updates the counts; any other code leaves the badges as
                        // they were. The Error callback only shows a toast.
                        if (bean.header.rspCode == 0) {
                            wait_hire_num = bean.body.wait_hire_num
                            in_service_num = bean.body.in_service_num
                            wait_accept_num = bean.body.wait_accept_num

                            changeDruk(wait_hire_num, in_service_num, wait_accept_num, sum)
                            EventBus.getDefault().post("num")
                        }
                    }
                })
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun setListener() {
        view_layout.work_refund.setOnClickListener {
            // RefundListActivity starts only when isFastDoubleClick() returns true.
            if (clickutil.isFastDoubleClick())
            {
                startActivity<RefundListActivity>()
            }
        }
    }
}
