/*
 * Shows an order screen with six tabs, the first three of which carry numeric badges, and puts a
 * child fragment into the order_viewpager container for the chosen tab. InitDruk builds the tabs
 * and keeps their badge views in fields. changeDruk later rewrites only those first three badges,
 * so it depends on InitDruk having run. The selected index lives in the shared MainActivity.frsum,
 * which is read when the tabs are built and written on each tab click. Badge counts come from
 * getNumber, which runs on each resume and whenever the EventBus string "number" arrives, and each
 * badge update then posts "num".
 */
package com.jalrilor.jalrilor.fragment

import android.content.Context
import android.content.SharedPreferences
import android.support.design.widget.TabLayout
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.NumberInfo
import com.jalrilor.jalrilor.MainActivity
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.HomePageAdapter
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.mian.LoginPassActivity
import com.jalrilor.jalrilor.mian.RefundListActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.NetUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity

class Newes_Fragment1 : BaseFragment() {
    /**
     * Tabs 3 to 5 reuse the newes_tab2 layout, so their title and badge views are found by the
     * same ids as tab2's views, but each tab keeps its own references here.
     */
    private lateinit var tab4: TabLayout.Tab
    private lateinit var tv_tab_title4: TextView
    private lateinit var iv_tab_red4: TextView
    private lateinit var tab5: TabLayout.Tab
    private lateinit var tv_tab_title5: TextView
    private lateinit var iv_tab_red5: TextView
    private lateinit var tab3: TabLayout.Tab
    private lateinit var tv_tab_title3: TextView
    private lateinit var iv_tab_red3: TextView
    private lateinit var tab2: TabLayout.Tab
    private lateinit var tv_tab_title2: TextView
    private lateinit var iv_tab_red2: TextView
    private lateinit var tab1: TabLayout.Tab
    private lateinit var tv_tab_title1: TextView
    private lateinit var iv_tab_red1: TextView
    private lateinit var tab: TabLayout.Tab
    private lateinit var clickutil: ClickUtils
    private lateinit var iv_tab_red: TextView
    private lateinit var tv_tab_title: TextView
    /**
     * Opened on the "register" preferences file; init reads the login flag from it and getNumber
     * reads the access token.
     */
    private var preferences: SharedPreferences? = null
    private val adapter: HomePageAdapter? = null
    override fun getLayout(): Int {
        return R.layout.newes_fragment
    }


    /**
     * Latest server counts for the first three tabs; they start at 0, so on a new instance the
     * badges built in init are hidden.
     */
    private var wait_hire_num: Int = 0
    private var in_service_num: Int = 0
    private var wait_accept_num: Int = 0
    override fun init() {
        EventBus.getDefault().register(this)
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        // Read only here, so the refund button in setListener sees a later login only after init
        // runs again.
        login=preferences!!.getBoolean("login",false)
        clickutil= ClickUtils()

        // The tabs must exist before the loop below walks them by index. frsum must be 0 to 5,
        // otherwise getTabAt returns null and the !! in InitDruk throws.
        InitDruk(wait_hire_num,in_service_num,wait_accept_num,MainActivity.frsum)
        // Clicks are caught on the parent of each tab's custom view, not through a tab-selected
        // listener. The captured i is the tab index, so tapping the fourth tab calls
        // setfragment(3) and stores 3 in frsum.
        view_layout.findViewById<TabLayout>(R.id.work_soll).tabCount.let{
            for (i in 0..(it-1)){
                val tab = view_layout.findViewById<TabLayout>(R.id.work_soll).getTabAt(i)!!
                if (tab.customView!=null){
                    (tab.customView!!.parent as? View)!!.let {
                        it.tag=i
                        it.setOnClickListener {
                            // The switch happens only when isFastDoubleClick returns true.
                            if (clickutil.isFastDoubleClick()){
                                setfragment(i)
                                MainActivity.frsum=i
                            }
                        }
                    }
                }
            }
        }

        // Shows the child fragment for the remembered index without any click.
        setfragment(MainActivity.frsum)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the badge counts each time the fragment returns to the foreground.
        getNumber()
    }

    /**
     * Each branch creates a new child fragment, keeps it in the matching field and replaces the
     * contents of order_viewpager. The indexes follow the tab order built in InitDruk, and an
     * index outside 0 to 5 changes nothing.
     */
    private fun setfragment(position:Int) {
        when(position){
            0->{
                hideFragment()
                fragmentManager!!.beginTransaction().replace(R.id.order_viewpager,HireFragment().also { hireFragment=it }).commit()
            }
            1->{
                hideFragment()
                fragmentManager!!.beginTransaction().replace(R.id.order_viewpager,ServiceFragment().also { serviceFragment=it }).commit()
            }
            2->{
                hideFragment()
                fragmentManager!!.beginTransaction().replace(R.id.order_viewpager,SeeFragment().also { seeFragment= it }).commit()
            }
            3->{
                hideFragment()
                fragmentManager!!.beginTransaction().replace(R.id.order_viewpager,SuccessFragment().also { successFragment=it }).commit()
            }
            4->{
                hideFragment()
                fragmentManager!!.beginTransaction().replace(R.id.order_viewpager,CloseFragment().also { closeFragment=it }).commit()
            }
            5->{
                hideFragment()
                fragmentManager!!.beginTransaction().replace(R.id.order_viewpager,CancelFragment().also { cancelFragment=it }).commit()
            }
        }
    }
    private var login: Boolean = false
    /*隐藏fragment*/
    private fun hideFragment() {
        fragmentManager!!.beginTransaction().apply {
            hireFragment?.let{
                remove(it)
            }
            serviceFragment?.let{
                remove(it)
            }
            seeFragment?.let{
                remove(it)
            }
            successFragment?.let{
                remove(it)
            }
            closeFragment?.let{
                remove(it)
            }
            cancelFragment?.let{
                remove(it)
            }
        }
    }
    /**
     * Rebuilds the tab strip from scratch, and removeAllTabs first keeps repeated calls from
     * stacking duplicate tabs. Each counted badge follows one rule: num 3 shows "3" and num 0
     * hides the badge. The last three tabs always have hidden badges. The final select uses sum as
     * an index into the six tabs just added.
     */
    private fun InitDruk(num: Int, num1: Int, num2: Int, sum: Int) {
        view_layout.findViewById<TabLayout>(R.id.work_soll).removeAllTabs()
        tab = view_layout.findViewById<TabLayout>(R.id.work_soll).newTab()
        tab.setCustomView(R.layout.newes_tab)
        tv_tab_title = tab.customView?.findViewById<TextView>(R.id.tv_tab_title)!!
        iv_tab_red = tab.customView?.findViewById<TextView>(R.id.iv_tab_red)!!
        tv_tab_title.text="待雇佣"
        if(num==0){
            iv_tab_red.visibility= View.GONE
        }else{
            iv_tab_red.visibility= View.VISIBLE
            iv_tab_red.text= num.toString()
        }
        view_layout.findViewById<TabLayout>(R.id.work_soll).addTab(tab)

        tab1 = view_layout.findViewById<TabLayout>(R.id.work_soll).newTab()
        tab1.setCustomView(R.layout.newes_tab1)
        tv_tab_title1 = tab1.customView?.findViewById<TextView>(R.id.tv_tab_title1)!!
        iv_tab_red1 = tab1.customView?.findViewById<TextView>(R.id.iv_tab_red1)!!
        tv_tab_title1.text="服务中"
        if(num1==0){
            iv_tab_red1.visibility= View.GONE
        }else{
            iv_tab_red1.visibility= View.VISIBLE
            iv_tab_red1.text= num1.toString()
        }
        view_layout.findViewById<TabLayout>(R.id.work_soll).addTab(tab1)

        tab2 = view_layout.findViewById<TabLayout>(R.id.work_soll).newTab()
        tab2.setCustomView(R.layout.newes_tab2)
        tv_tab_title2 = tab2.customView?.findViewById<TextView>(R.id.tv_tab_title2)!!
        iv_tab_red2 = tab2.customView?.findViewById<TextView>(R.id.iv_tab_red2)!!
        tv_tab_title2.text="待验收"

        if(num2==0){
            iv_tab_red2.visibility= View.GONE
        }else{
            iv_tab_red2.visibility= View.VISIBLE
            iv_tab_red2.text= num2.toString()
        }
        view_layout.findViewById<TabLayout>(R.id.work_soll).addTab(tab2)

        tab3=view_layout.findViewById<TabLayout>(R.id.work_soll).newTab()
        tab3.setCustomView(R.layout.newes_tab2)
        tv_tab_title3 = tab3.customView?.findViewById<TextView>(R.id.tv_tab_title2)!!
        iv_tab_red3 = tab3.customView?.findViewById<TextView>(R.id.iv_tab_red2)!!
        tv_tab_title3.text="交易成功"

        iv_tab_red3.visibility= View.GONE
        view_layout.findViewById<TabLayout>(R.id.work_soll).addTab(tab3)

        tab4=view_layout.findViewById<TabLayout>(R.id.work_soll).newTab()
        tab4.setCustomView(R.layout.newes_tab2)
        tv_tab_title4 =  tab4.customView?.findViewById<TextView>(R.id.tv_tab_title2)!!
        iv_tab_red4 = tab4.customView?.findViewById<TextView>(R.id.iv_tab_red2)!!
        tv_tab_title4.text="交易关闭"

        iv_tab_red4.visibility= View.GONE
        view_layout.findViewById<TabLayout>(R.id.work_soll).addTab(tab4)

        tab5=view_layout.findViewById<TabLayout>(R.id.work_soll).newTab()
        tab5.setCustomView(R.layout.newes_tab2)
        tv_tab_title5 = tab5.customView?.findViewById<TextView>(R.id.tv_tab_title2)!!
        iv_tab_red5 = tab5.customView?.findViewById<TextView>(R.id.iv_tab_red2)!!
        tv_tab_title5.text="已取消"
        iv_tab_red5.visibility= View.GONE
        view_layout.findViewById<TabLayout>(R.id.work_soll).addTab(tab5)
        view_layout.findViewById<TabLayout>(R.id.work_soll).getTabAt(sum)!!.select()
    }

    /**
     * Touches only the badge fields that InitDruk assigned, so calling this before InitDruk throws
     * UninitializedPropertyAccessException. The tabs and the selection are left alone. For
     * example, (2,0,5) shows "2" on the first tab, hides the second badge and shows "5" on the
     * third.
     */
    private fun changeDruk(num: Int, num1: Int, num2: Int, sum: Int) {
        if(num==0){
            iv_tab_red.visibility= View.GONE
        }else{
            iv_tab_red.visibility= View.VISIBLE
            iv_tab_red.text= num.toString()
        }
        if(num1==0){
            iv_tab_red1.visibility= View.GONE
        }else {
            iv_tab_red1.visibility = View.VISIBLE
            iv_tab_red1.text=num1.toString()
        }
        if(num2==0){
            iv_tab_red2.visibility= View.GONE
        }else{
            iv_tab_red2.visibility= View.VISIBLE
            iv_tab_red2.text= num2.toString()
        }
    }
    /**
     * Child fragment most recently created for each tab by setfragment; each stays null until its
     * tab is first shown.
     */
    private var hireFragment:HireFragment?=null
    private var serviceFragment:ServiceFragment?=null
    private var seeFragment:SeeFragment?=null
    private var successFragment:SuccessFragment? =null
    private var closeFragment:CloseFragment?=null
    private var cancelFragment:CancelFragment?=null
    //更新tab红点
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(s:String){
        // Only the exact string "number" triggers a refresh. getNumber posts "num", which does not
        // match, so a refresh never triggers itself.
        if(s=="number"){
            getNumber()
        }
    }

    private fun getNumber() {
        if (!NetUtil.isNetworkAvailable(activity as Context?)) {
            // When offline, all three badges are cleared, and "num" is still posted as it is after
            // a successful fetch.
            changeDruk(0,0,0,MainActivity.frsum)
            EventBus.getDefault().post("num")
        } else {
            preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
            // If the key is absent, the default is returned, so the !! on token passes.
            val token = preferences?.getString("access_token", "")
            // The sec header is computed from the same path string that is passed to AskHead.
            HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/getOrderInfoNum"))
                    .putKeyCode("access_token", token!!)
                    .AskHead("c_api/Order/getOrderInfoNum", object : HttpUtil.OnDataListener {
                        override fun Error(e: String?) {
                             // On a request error only a toast appears, and the badges keep their
                             // last values.
                             showToast("网络错误,请检查网络设置~")
                        }
                        override fun Success(content: String?) {
                            val aut = Gson().fromJson(content, NumberInfo::class.java)
                            // Counts are stored and the badges updated only when rspCode is 0. Any
                            // other code leaves the previous badges and posts nothing.
                            if (aut.header.rspCode == 0) {
                                wait_hire_num= aut.body.wait_hire_num
                                in_service_num= aut.body.in_service_num
                                wait_accept_num= aut.body.wait_accept_num
                                changeDruk(wait_hire_num,in_service_num,wait_accept_num, MainActivity.frsum)
                                EventBus.getDefault().post("num")

                            }
                        }
                    })
        }

    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init so the bus stops delivering events to this
        // fragment.
        EventBus.getDefault().unregister(this)
    }
    override fun setListener() {
        // Opens the refund list when the login flag read in init is true, otherwise the password
        // login screen, and only when isFastDoubleClick returns true.
        view_layout.findViewById<TextView>(R.id.work_refund).setOnClickListener{
            if(clickutil.isFastDoubleClick()){
                if(login){
                    startActivity<RefundListActivity>()
                }else{
                    startActivity<LoginPassActivity>()
                }
            }

        }
    }
}
