/*
 * Shows the signed-in user's complaints as a paged list. init reads the stored access token and
 * asks for the first page. Each successful response appends its complaints to list, moves page to
 * the server's next_page and stores is_next. It then either builds the adapter on report_list or
 * refreshes the existing one. setListener wires two actions: tapping a row opens
 * ReportHandleActivity with that row's complaint_id, and scrolling to the bottom requests the next
 * page only while is_next is nonzero and loading shows no request in flight.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.MeReport
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.util.setOnScrollBottomListener
import kotlinx.android.synthetic.main.report_activity.*
import org.jetbrains.anko.startActivity

class MeReportActivity :BaseActivity(){

    private var preferences: SharedPreferences?= null
    /**
     * Filled from the "register" preferences in init and sent with every page request.
     */
    private var access_token=""

    /**
     * Holds every row loaded so far, since pages are appended and never replaced; the click
     * handler indexes it by list position, so its order must match the adapter's.
     */
    val list=ArrayList<MeReport.Body.ComplaintList>()
    var adapter: HomeBaseAdapter<MeReport.Body.ComplaintList>?=null
    /**
     * Page number sent with the next request. It starts at 1 and is overwritten with
     * body.next_page after each successful response, so a first reply with next_page 2 makes the
     * next scroll request page 2.
     */
    var page=1
    /**
     * Nonzero when the server reports more pages; while it is 0 the scroll handler issues no
     * request.
     */
    var is_next=0
    /**
     * Set true only by the scroll handler, and reset by both callbacks so that a later scroll can
     * load again.
     */
    private var loading=false

    override fun getLayout()= R.layout.report_activity
    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("我的投诉","")
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // getString gets "" as its fallback, and the elvis throw fires only if the call yields
        // null.
        access_token= preferences?.getString("access_token", "")?:throw NullPointerException()
        getMessage()
    }

    private fun getMessage(){
        // The sec header is the MD5 of the endpoint path from HttpUtil.setMD5, and AskHead is
        // given the same path.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/userComplaintList"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("page", page.toString())
                .AskHead("c_api/User/userComplaintList",object : HttpUtil.OnDataListener{
                    override fun Error(e: String?) {
                        loading=false
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        loading=false
                        val bean = Gson().fromJson(content, MeReport::class.java)
                        if (bean.header.rspCode == 0) {
                            is_next=bean.body.is_next
                            page=bean.body.next_page
                            bean.body.complaint_list.forEach {
                                // Each server item is copied field by field into a new
                                // ComplaintList and added after the rows from earlier pages.
                                list.add(MeReport.Body.ComplaintList(it.complaint_id,it.complaint_type,it.complaint_child,it.complaint_date,it.complaint_status))
                            }
                            // The adapter is created once, on the first successful page, and wraps
                            // list; later pages pass the same list back through setList and
                            // notifyDataSetChanged.
                            if (adapter == null) {
                                adapter = object : HomeBaseAdapter<MeReport.Body.ComplaintList>(list, this@MeReportActivity, R.layout.report_item) {
                                    override fun initialise(view_holder: ViewHolder, item: MeReport.Body.ComplaintList, position: Int) {
                                        view_holder.setText(R.id.complaint_type,item.complaint_type)
                                        view_holder.setText(R.id.complaint_child,item.complaint_child)
                                        view_holder.setText(R.id.complaint_time,item.complaint_date)
                                        // Status 0 shows the pending label with the report_back
                                        // drawable and detail_org text. Every other value shows
                                        // the processed label with the gray button drawable and
                                        // case_grays text.
                                        if(item.complaint_status==0){
                                            view_holder.setText(R.id.complaint_status,"待核实")
                                            view_holder.setbackcolor(R.id.complaint_status,R.drawable.report_back)

                                            view_holder.settextcolor(R.id.complaint_status,resources.getColor(R.color.detail_org))
                                        }else{
                                            view_holder.setText(R.id.complaint_status,"已处理")
                                            view_holder.setbackcolor(R.id.complaint_status,R.drawable.code_gray_button)
                                            view_holder.settextcolor(R.id.complaint_status,resources.getColor(R.color.case_grays))
                                        }


                                    }
                                }
                                report_list.adapter = adapter
                            } else {
                                adapter?.setList(list)
                                adapter?.notifyDataSetChanged()
                            }

                            // Set after every successful load, so report_down is shown in place of
                            // the list whenever list has no rows.
                            report_list.setEmptyView(report_down)
                        } else if (bean.header.rspCode == 401) {
                            showToast(bean.header.rspMsg)
                        }else if(bean.header.rspCode==1002){
                            showToast(bean.header.rspMsg)
                            startActivity<LoginPassActivity>()
                        }else{
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }

                })
    }
    override fun setListener() {
        report_list.onItemClickListener=object :AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // Takes the id from list rather than from the adapter, which relies on both
                // sharing the same order.
                startActivity<ReportHandleActivity>("complaint_id" to list[position].complaint_id)
            }

        }

        report_list.setOnScrollBottomListener(object : OnScrollBottom {
            override fun scroll() {
                // Reaching the bottom while a request is in flight starts no second request.
                if (is_next!=0 && !loading){
                    loading=true
                    getMessage()
                }
            }
        })
    }
}
