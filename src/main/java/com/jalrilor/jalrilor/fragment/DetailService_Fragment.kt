/*
 * Shows a worker's service categories and service areas. init() reads the saved token and master
 * id, calls the masterInfo endpoint, and installs a header holding two CustomListViews into a
 * RecyclerView. The reply fills those two lists through adapters that are built on the first
 * successful reply and then reused with setList and notifyDataSetChanged. getHead assigns the list
 * fields that the callback writes to, so those fields link the view setup to the network result.
 */
package com.jalrilor.jalrilor.fragment

import android.content.Context
import android.content.SharedPreferences
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View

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

class DetailService_Fragment : BaseFragment() {
    override fun getLayout(): Int = R.layout.detail_service

    /**
     * Setup happens here, not in onResume. preferences must be assigned before details() reads it,
     * and the list fields stay null until getHead() runs two lines later, so the callback's safe
     * calls skip any list not yet found.
     */
    override fun init() {
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        view_layout.findViewById<RecyclerView>(R.id.service_recycle).layoutManager = LinearLayoutManager(context)
        details()
        adapter = PresonAdapter(context!!, list, R.layout.home_item)
        adapter?.addHead(getHead())
        view!!.findViewById<RecyclerView>(R.id.service_recycle).adapter = adapter
    }

    private var preferences: SharedPreferences? = null
    private var adapter: PresonAdapter? = null
    private val list = ArrayList<String>()
    var mAdapter: HomeBaseAdapter<WorkDetail.Body.ServiceClass>? = null
    var Adapter: HomeBaseAdapter<WorkDetail.Body.ServiceArea>? = null
    var service_class_list: CustomListView? = null
    var service_area_list: CustomListView? = null

    /**
     * Sends master_id as decimal text, e.g. 7 becomes "7"; the sec header comes from
     * HttpUtil.setMD5 applied to the same path passed to AskHead, so the two must be changed
     * together.
     */
    private fun details() {
        val access_token = preferences?.getString("access_token", "")
        val master_id = preferences?.getInt("master_id", 0)
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Master/masterInfo"))
                .putKeyCode("access_token", access_token!!)
                .putKeyCode("master_id", master_id.toString())
                .AskHead("c_api/Master/masterInfo", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置")
                    }

                    override fun Success(content: String?) {
                        if (activity == null) return
                        var bean = Gson().fromJson<WorkDetail>(content, WorkDetail::class.java)
                        // Only rspCode 0 updates the lists; any other code leaves them unchanged
                        // and shows nothing.
                        if (bean.header.rspCode == 0) {
                            if (mAdapter == null) {
                                // Built with the activity, not the fragment context; a response
                                // arriving after detach is ignored above.
                                mAdapter = object : HomeBaseAdapter<WorkDetail.Body.ServiceClass>(bean.body.service_class, activity!!, R.layout.service_list) {
                                    override fun initialise(view_holder: ViewHolder, item: WorkDetail.Body.ServiceClass, position: Int) {
                                        view_holder.setText(R.id.service_list_text, item.service_class_info)
                                        // Service categories fill only the first text view; the
                                        // content view is set to an empty string on every bind.
                                        view_holder.setText(R.id.service_list_content, "")
                                    }
                                }
                                service_class_list?.setAdapter(mAdapter)
                            } else {
                                mAdapter?.setList(bean.body.service_class)
                                mAdapter?.notifyDataSetChanged()
                            }
                            // Service areas reuse the same row layout, with the area name in the
                            // first text view and the street name in the second.
                            if (Adapter == null) {
                                Adapter = object : HomeBaseAdapter<WorkDetail.Body.ServiceArea>(bean.body.service_area_list, activity!!, R.layout.service_list) {
                                    override fun initialise(view_holder: ViewHolder, item: WorkDetail.Body.ServiceArea, position: Int) {
                                        view_holder.setText(R.id.service_list_text, item.area_name)
                                        view_holder.setText(R.id.service_list_content, item.street_name)
                                    }

                                }
                                service_area_list?.setAdapter(Adapter)
                            } else {
                                Adapter?.setList(bean.body.service_area_list)
                                Adapter?.notifyDataSetChanged()
                            }
                        }
                    }

                })
    }

    /**
     * Inflates the header with no parent and stores its two CustomListViews for the callback; it
     * is called once, after details() has already been started.
     */
    private fun getHead(): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.service_header, null)
        service_class_list = view.findViewById<CustomListView>(R.id.service_class_list)
        service_area_list = view.findViewById<CustomListView>(R.id.service_area_list)
        return view
    }

    override fun setListener() {

    }

}
