/*
 * Shows a worker's profile as a header above a RecyclerView. The header holds name, sex/age,
 * location, team size, truck info, a self-introduction and a promise list inside a CustomListView.
 * Each onResume reads the token and master_id from the "register" preferences and requests
 * masterInfo. When rspCode is 0, the reply fills the header's text views. It then either builds
 * the promise adapter or swaps the new list into it. The header is created on the first resume
 * only, so these views persist across refreshes.
 */
package com.jalrilor.jalrilor.view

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

class DetailPreson_Fragment : BaseFragment() {

    /**
     * Rows given to PresonAdapter; the response data goes into the header views, not into this
     * list.
     */
    private var list = ArrayList<String>()
    private var adapter: PresonAdapter? = null
    /**
     * Built on the first successful response and reused afterwards, so the CustomListView keeps a
     * single adapter.
     */
    var adapter1:HomeBaseAdapter<WorkDetail.Body.PromiseList>?=null
    private var preferences: SharedPreferences? = null
    /**
     * Header views cached by getHead; they stay null until the header exists, hence the safe calls
     * in Success.
     */
    var worker_name:TextView?=null
    var worker_age:TextView?=null
    var worker_location_address:TextView?=null
    var worker_employee_num:TextView?=null
    var worker_car_info: TextView? = null
    var worker_self_introduction: TextView? = null
    var preson_list: CustomListView? = null


    override fun getLayout(): Int {
        return R.layout.detail_preson
    }


    override fun init() {

    }

    override fun onResume() {
        super.onResume()
        // Reassigned before details(), which reads the token and id from it.
        preferences = context.getSharedPreferences("register", Context.MODE_PRIVATE)
        (view_layout.findViewById(R.id.detail_recycle) as RecyclerView).layoutManager = LinearLayoutManager(context)
        details()
        // Only the first resume creates the adapter and header; later ones just notify.
        if (adapter == null) {
            adapter = PresonAdapter(context, list, R.layout.home_item)
            adapter?.addHead(getHead())
            (view.findViewById(R.id.detail_recycle) as RecyclerView).adapter = adapter
        } else {
            adapter?.list = list
            adapter?.notifyDataSetChanged()
        }
    }

    override fun setListener() {
    }

    private fun details() {
        val access_token = preferences?.getString("access_token", "")
        // Kept local here, since no listener in this fragment needs it.
        val master_id = preferences?.getInt("master_id",0)
        HttpUtil
                .putHead("sec", HttpUtil.setMD5("c_api/Master/masterInfo"))
                .putKeyCode("access_token", access_token!!)
                .putKeyCode("master_id",master_id.toString())
                .AskHead("c_api/Master/masterInfo", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("服务器连接失败")
                    }

                    override fun Success(content: String?) {
                        var bean = Gson().fromJson(content, WorkDetail::class.java)
                        // Any other rspCode leaves the header and promise list unchanged.
                        if (bean.header.rspCode == 0) {
                            worker_name?.setText("工人姓名："+bean.body.name)
                            // A Char '/' joins sex and age, so sex "F" with age 30 shows "F/30"
                            // after the label.
                            worker_age?.setText("性别/年龄 :"+bean.body.sex+'/'+bean.body.age)
                            worker_location_address?.setText("师傅所在地："+bean.body.location_address)
                            // The team size is followed by a fixed suffix.
                            worker_employee_num?.setText("团队人数："+bean.body.employee_num+"人")
                            worker_car_info?.setText("货车情况："+bean.body.car_info)
                            // The self-introduction is shown as sent, with no label.
                            worker_self_introduction?.setText(bean.body.self_introduction)
                            // On the first reply, an anonymous HomeBaseAdapter binds each
                            // promise's content to preson_item_list; later replies call setList
                            // and notify.
                            if (adapter1 == null) {
                                adapter1 = object : HomeBaseAdapter<WorkDetail.Body.PromiseList>(bean.body.promise_list, context, R.layout.preson_item) {
                                    override fun initialise(view_holder: ViewHolder, item: WorkDetail.Body.PromiseList, position: Int) {
                                        view_holder.
                                                setText(R.id.preson_item_list,item.content)

                                    }
                                }
                                // Uses a safe call because preson_list is only set once getHead
                                // has run.
                                preson_list?.adapter = adapter1
                            } else {
                                adapter1?.setList(bean.body.promise_list)
                                adapter1?.notifyDataSetChanged()
                            }
                        }
                    }
                })
    }


    private fun getHead(): View {
        // Inflated with the activity as context and no parent; only the views are cached, and no
        // listeners are attached.
        var view = LayoutInflater.from(activity).inflate(R.layout.preson_header,null)

        worker_name = view.findViewById(R.id.worker_name) as TextView
        worker_age = view.findViewById(R.id.worker_age) as TextView
        worker_location_address = view.findViewById(R.id.worker_location_address) as TextView
        worker_employee_num = view.findViewById(R.id.worker_employee_num) as TextView
        worker_car_info  = view.findViewById(R.id.worker_car_info) as TextView
        preson_list = view.findViewById(R.id.preson_list) as CustomListView
        worker_self_introduction = view.findViewById(R.id.worker_self_introduction) as TextView



        // PresonAdapter receives this view through addHead as its header row.
        return view
    }
}
