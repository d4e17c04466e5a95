/*
 * Loads the user's trading records page by page into a ListView, optionally filtered by type and a
 * time range from the intent. init reads the access token and filters, then requests the first
 * page. Each successful response appends its entries to list, stores is_next and next_page, and
 * either creates the adapter or tells it to refresh. Reaching the bottom of the list requests the
 * next page while the server reports more and no request is pending. Response code 1002 also opens
 * the password login screen.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Count
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.CountAdapter
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.setOnScrollBottomListener
import com.jalrilor.jalrilor.util.StatusBarUtils
import org.jetbrains.anko.startActivity

/**
 * 账单流水
 * */
class CountActivity:BaseActivity() {
    private var adapter:CountAdapter?=null
    /**
     * Copied from each response; 0 means the server reported no further page, which stops the
     * scroll listener from requesting more.
     */
    private var is_next=0
    /**
     * Set by the scroll listener before a request and cleared in both callbacks, so a failed
     * request does not block later pages.
     */
    private var loading=false
    private var preferences: SharedPreferences?=null
    /**
     * Starts at 1 and is then replaced by the server's next_page after each successful response,
     * so requests follow the server's numbering rather than a local counter.
     */
    private var next_page=1
    private var access_token=""
    private var start_time=""
    private var end_time=""
    private var type=""
    /**
     * Backing data handed to the adapter; entries are only appended, never removed.
     */
    private val list=ArrayList<Count.Body.CountList>()
    override fun getLayout(): Int {
        return R.layout.count_activity
    }

    override fun init() {
        showActionBar("数据统计","筛选")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        preferences=getSharedPreferences("register", Context.MODE_PRIVATE)
        access_token= preferences?.getString("access_token","")?: throw java.lang.NullPointerException()
        val key=intent.getIntExtra("key",0)//key为0时从intent读取筛选条件
        // With any other key the three filters stay empty strings and are sent that way.
        if(key==0){
            start_time=intent.getStringExtra("start_time")
            end_time=intent.getStringExtra("end_time")
            type=intent.getStringExtra("type")
        }
        getMessage(access_token)
    }
    private fun getMessage(access_token: String?) {
        HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/User/tradingRecord"))
                .putKeyCode("access_token",access_token)
                .putKeyCode("page",next_page.toString())
                .putKeyCode("type",type)
                .putKeyCode("start_time",start_time)
                .putKeyCode("end_time",end_time)
                .AskHead("c_api/User/tradingRecord", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        loading=false
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        loading=false
                        val bean=Gson().fromJson(content, Count::class.java)
                        if(bean.header.rspCode==0){
                            // For example, a response with is_next 1 and next_page 2 lets the next
                            // bottom scroll ask for page 2; a later is_next of 0 ends paging.
                            is_next=bean.body.is_next
                            next_page=bean.body.next_page
                            bean.body.list.forEach {
                                // Each entry is copied field by field into a new CountList before
                                // being appended.
                                list.add(Count.Body.CountList(it.time,it.payout,it.income,it.list))
                            }
                            // The adapter is built on the first successful page and reused
                            // afterwards; because it holds list, notifyDataSetChanged is enough to
                            // show appended rows.
                            if(adapter==null){
                                adapter = CountAdapter(this@CountActivity, list)
                                findViewById<ListView>(R.id.count_list).adapter = adapter
                            }else{
                                adapter?.notifyDataSetChanged()
                            }
                            // The empty view appears only while list has no entries.
                            findViewById<ListView>(R.id.count_list).emptyView=findViewById<TextView>(R.id.count_down)

                        }else if(bean.header.rspCode==401){
                            showToast(bean.header.rspMsg)
                        }else if(bean.header.rspCode==1002){
                            showToast(bean.header.rspMsg)
                            startActivity<LoginPassActivity>()
                        } else{
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }

                })

    }

    override fun setListener() {
        findViewById<ListView>(R.id.count_list).setOnScrollBottomListener(object : OnScrollBottom{
            override fun scroll() {
                // No new page is requested while one is pending, so a page is never added twice.
                if (is_next != 0 && !loading) {
                    loading=true
                    getMessage(access_token)
                }
            }

        })

        findViewById<TextView>(R.id.action_right).setOnClickListener {
            if(ClickUtils().isFastDoubleClick()){
                startActivity<CountScreenActivity>()
            }

        }

    }
}
