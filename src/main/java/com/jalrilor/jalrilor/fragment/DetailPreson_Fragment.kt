/*
 * Shows a worker's profile. On each resume it reads the saved access token and master id, calls
 * the masterInfo_v2 endpoint, and writes the reply into views inflated as the header of a
 * RecyclerView. The PresonAdapter and its header are created on the first resume only. Later
 * resumes pass the same list back to the existing adapter and fetch again. getHead stores the
 * header's TextViews and CustomListView in fields, and the request callback fills them, so those
 * fields link the view setup to the network result.
 */
package com.jalrilor.jalrilor.fragment

import android.content.Context
import android.content.SharedPreferences
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.WorkDetail
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.PresonAdapter
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.widget.CustomListView

import java.util.ArrayList

class DetailPreson_Fragment : BaseFragment() {
    override fun getLayout(): Int = R.layout.detail_preson

    override fun init() {

    }

    override fun setListener() {

    }

    private var adapter: PresonAdapter? = null
    private val list = ArrayList<String>()
    private var preferences:SharedPreferences?=null
    /**
     * Runs each time the screen comes back, so the profile is fetched again each time; the
     * preferences lookup must come before details(), which reads from it.
     */
    override fun onResume() {
        super.onResume()
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        view_layout.findViewById<RecyclerView>(R.id.detail_recycle).layoutManager = LinearLayoutManager(context)
        // On the first resume details() starts before getHead() assigns the header fields; the
        // callback writes through safe calls, so any field still null when it runs is skipped
        // rather than failing.
        details()
        if (adapter == null) {
            adapter = PresonAdapter(context!!, list, R.layout.home_item)
            adapter?.addHead(getHead())
            view!!.findViewById<RecyclerView>(R.id.detail_recycle).adapter = adapter
        } else {
            adapter?.setList(list)
            adapter?.notifyDataSetChanged()
        }
    }
    /**
     * Built on the first successful reply and kept, so later replies only swap its list and
     * notify.
     */
    var adapter1: HomeBaseAdapter<WorkDetail.Body.PromiseList>? = null
    var worker_name: TextView? = null
    var worker_age: TextView? = null
    var worker_location_address: TextView? = null
    var worker_employee_num: TextView? = null
    var worker_car_info: TextView? = null
    var preson_list: CustomListView? = null
    var worker_self_introduction: TextView? = null
    /**
     * Sends master_id as decimal text, e.g. 42 becomes "42"; the sec header comes from
     * HttpUtil.setMD5 applied to the same path given to AskHead, so both strings must change
     * together.
     */
    private fun details() {
        val access_token = preferences?.getString("access_token", "")
        val master_id = preferences?.getInt("master_id", 0)
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Master/masterInfo_v2"))
                .putKeyCode("access_token", access_token!!)
                .putKeyCode("master_id", master_id.toString())
                .AskHead("c_api/Master/masterInfo_v2", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置")
                    }

                    override fun Success(content: String?) {
                        var bean = Gson().fromJson<WorkDetail>(content, WorkDetail::class.java)
                        // Any rspCode other than 0 leaves the views as they were and shows no
                        // message.
                        if (bean.header.rspCode == 0) {
                            worker_name?.text = "工人姓名：" + bean.body.name
                            worker_age?.text = "性别/年龄 :" + bean.body.sex + "/" + bean.body.age
                            worker_location_address?.text = "师傅所在地：" + bean.body.location_address
                            worker_employee_num?.text = "团队人数：" + bean.body.employee_num + "人"
                            worker_car_info?.text = "货车情况：" + bean.body.car_info
                            worker_self_introduction?.text = bean.body.self_introduction
                            if (adapter1 == null) {
                                // If the fragment has no context by then, the callback returns
                                // without building the promise list; the texts above are already
                                // set.
                                val ctx = context ?: return
                                adapter1 = object : HomeBaseAdapter<WorkDetail.Body.PromiseList>(bean.body.promise_list, ctx, R.layout.preson_item) {
                                    override fun initialise(view_holder: ViewHolder, item: WorkDetail.Body.PromiseList, position: Int) {
                                        view_holder.setText(R.id.preson_item_list, item.content)
                                    }
                                }
                                preson_list?.setAdapter(adapter1)
                            } else {
                                adapter1?.setList(bean.body.promise_list)
                                adapter1?.notifyDataSetChanged()
                            }
                        }
                    }

                })
    }
    /**
     * Inflates the header with no parent and keeps its views in the fields that details() fills;
     * called only once, when the adapter is first built.
     */
    private fun getHead(): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.preson_header, null)
        worker_name = view.findViewById<TextView>(R.id.worker_name)
        worker_age = view.findViewById<TextView>(R.id.worker_age)
        worker_location_address = view.findViewById<TextView>(R.id.worker_location_address)
        worker_employee_num = view.findViewById<TextView>(R.id.worker_employee_num)
        worker_car_info = view.findViewById<TextView>(R.id.worker_car_info)
        preson_list = view.findViewById<CustomListView>(R.id.preson_list)
        worker_self_introduction = view.findViewById<TextView>(R.id.worker_self_introduction)
        return view
    }
}
