/*
 * Home screen fragment that reads the saved login flag on each resume, fetches the index payload
 * from the server, and fills two job grids, a scrolling broadcast line and an advertisement grid.
 * The three adapters are built on the first successful response and reused afterwards. list1 and
 * list2 are shared between the adapters and the click listeners, so a tapped position maps to the
 * same job that is shown. Grid taps open an issue screen when logged in, or the login screen
 * otherwise. onResume and onPause bracket the page for StatService.
 */
package com.jalrilor.jalrilor.fragment

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Home
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.mian.App
import com.jalrilor.jalrilor.mian.EasyIssueActivity
import com.jalrilor.jalrilor.mian.HardIssueActivity
import com.jalrilor.jalrilor.mian.LoginPassActivity
import com.jalrilor.jalrilor.mian.SearchActivity
import com.jalrilor.jalrilor.mian.ShowInformationActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.widget.CustomGridview

class Home_Fragment:BaseFragment(){

    /**
     * Assigned in init and read by every click listener, so init must run before any listener
     * fires or access throws UninitializedPropertyAccessException.
     */
    lateinit  var clickutil:ClickUtils
    /**
     * Null until the first successful response builds it; getMessage uses null to choose between
     * creating and refreshing.
     */
    var adapter1: HomeBaseAdapter<Home.Body.ServiceList.Job>?=null
    var adapter2: HomeBaseAdapter<Home.Body.ServiceList.Job>?=null
    var gridAdapter: HomeBaseAdapter<Home.Body.AdvertiseList>? = null
    private var preferences: SharedPreferences?=null
    /**
     * Cached from SharedPreferences in onResume, so a login made on another screen takes effect
     * when this fragment resumes.
     */
    private var login=false
    /**
     * Backing data for home_grid1; the item click reads it by position, so its order must match
     * what adapter1 displays.
     */
    val list1=ArrayList<Home.Body.ServiceList.Job>()
    val list2=ArrayList<Home.Body.ServiceList.Job>()
    override fun getLayout(): Int {
       return R.layout.home_fragment
    }

    override fun init() {
        clickutil= ClickUtils()
    }


    override fun setListener() {
        view_layout!!.findViewById<TextView>(R.id.home_search).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                 // Navigation proceeds only when isFastDoubleClick returns true.
                 if (clickutil.isFastDoubleClick()){
                     intentTo<SearchActivity>()
                 }
            }

        })
        view_layout!!.findViewById<CustomGridview>(R.id.home_grid1).onItemClickListener=object :AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (clickutil.isFastDoubleClick()){
                    if (login){
                        // Passes type 0 plus the tapped job's name and jid.
                        intentTo<EasyIssueActivity>(Pair("type",0),Pair("jobname",list1.get(position).jobName),Pair("jid",list1.get(position).jid))

                    }else{
                        intentTo<LoginPassActivity>()
                        showToast("请您先登录~")
                    }
                }
            }

        }
        view_layout!!.findViewById<CustomGridview>(R.id.home_grid2).onItemClickListener=object :AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (clickutil.isFastDoubleClick()){
                    if (login){
                        // Same extras as grid1, except the id goes under the key ServiceId instead
                        // of jid.
                        intentTo<HardIssueActivity>(Pair("type",0),Pair("jobname",list2.get(position).jobName),Pair("ServiceId",list2.get(position).jid))

                    }else{
                        intentTo<LoginPassActivity>()
                        showToast("请您先登录~")
                    }

            }
        }
    }
    }

    override fun onResume() {
        super.onResume()
        StatService.onPageStart(activity, "运动界面")
        // Reads the register preferences; a missing login key counts as logged out.
        preferences=context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        login=preferences!!.getBoolean("login",false)
        // Refetches on every resume, so content refreshes when the user returns from another
        // screen.
        getMessage()
    }

    private fun getMessage() {
        // Clearing and notifying first empties the grids while the request is pending. Success
        // then refills these same list objects, which the adapters already hold.
        list1.clear()
        list2.clear()
        adapter1?.notifyDataSetChanged()
        adapter2?.notifyDataSetChanged()
        var str1:String?

        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Index/index")).AskHead("c_api/Index/index",object : HttpUtil.OnDataListener{
            override fun Error(e: String?) {
                showToast("网络错误,请检查网络设置~")
            }

            override fun Success(content: String?) {
                val bean=Gson().fromJson(content,Home::class.java)
                // rspCode 0 means success; any other code shows the server's rspMsg as a toast.
                if (bean.header.rspCode==0){
                    // Entry 0 feeds grid1 and entry 1 feeds grid2, so the response must carry at
                    // least two service_list entries. Each job is copied into a new Job holding
                    // only jid, name and icon URL.
                    bean.body.service_list[0].job.forEach { list1.add(Home.Body.ServiceList.Job(it.jid,it.jobName,it.app_icon_url)) }
                    bean.body.service_list[1].job.forEach { list2.add(Home.Body.ServiceList.Job(it.jid,it.jobName,it.app_icon_url)) }
                    // On the first response the adapter is created and attached. Later responses
                    // hand it the same list again and notify it.
                    if (adapter1 == null){
                        adapter1=object :HomeBaseAdapter<Home.Body.ServiceList.Job>(list1,App.context,R.layout.guide_item){
                            override fun initialise(view_holder: ViewHolder, item: Home.Body.ServiceList.Job, position: Int) {
                                view_holder.setText(R.id.guide_check,item.jobName)
                                view_holder.glideimage(R.id.guide_icon,item.app_icon_url,0)
                            }

                        }
                        view_layout!!.findViewById<CustomGridview>(R.id.home_grid1).adapter=adapter1
                    }else{
                        adapter1?.setList(list1)
                        adapter1?.notifyDataSetChanged()
                    }

                    if (adapter2 == null){
                        adapter2=object :HomeBaseAdapter<Home.Body.ServiceList.Job>(list2,App.context,R.layout.guide_item){
                            override fun initialise(view_holder: ViewHolder, item: Home.Body.ServiceList.Job, position: Int) {
                                view_holder.setText(R.id.guide_check,item.jobName)
                                view_holder.glideimage(R.id.guide_icon,item.app_icon_url,0)
                            }

                        }
                        view_layout!!.findViewById<CustomGridview>(R.id.home_grid2).adapter=adapter2
                    }else{
                        adapter2?.setList(list2)
                        adapter2?.notifyDataSetChanged()
                    }
                    // Joins the broadcast messages into one scrolling line
                    str1=""
                    // Each message is followed by five spaces; for example, ["a","b"] becomes "a
                    // b     ".
                    bean.body.weihuo_radio.forEach {  str1+=it+"     "  }
                    // isSelected is set so a marquee-style TextView starts scrolling.
                    view_layout!!.findViewById<TextView>(R.id.home_flipper).apply { text=str1; isSelected=true }
                    if (gridAdapter == null){
                        // The advertisement list from the response is passed in directly, not
                        // copied.
                        gridAdapter=object : HomeBaseAdapter<Home.Body.AdvertiseList>(bean.body.advertisement, App.context, R.layout.home_action_pager){
                            override fun initialise(view_holder: ViewHolder, item: Home.Body.AdvertiseList, position: Int) {
                                view_holder.glideimage(R.id.home_image,item.imgUrl,R.mipmap.home_image)
                                view_holder.setClickListener(R.id.home_image,object : View.OnClickListener{
                                    override fun onClick(it: View) {
                                        if (clickutil.isFastDoubleClick()){
                                            // Opens the detail screen with the ad's path under the
                                            // key link.
                                            intentTo<ShowInformationActivity>(Pair("link",item.path))
                                        }
                                    }

                                })
                            }

                        }
                        view_layout!!.findViewById<CustomGridview>(R.id.home_down_grid).adapter=gridAdapter
                    }else{
                        // Replaces the data with the new response's advertisement list before
                        // notifying.
                        gridAdapter?.setList(bean.body.advertisement)
                        gridAdapter?.notifyDataSetChanged()
                    }

                }else{
                    showToast(bean.header.rspMsg)
                }
            }

        })
    }

    override fun onPause() {
        super.onPause()
        // Uses the same page name as onPageStart in onResume, so the start and end events pair up.
        StatService.onPageEnd(activity, "运动界面")
    }
}
