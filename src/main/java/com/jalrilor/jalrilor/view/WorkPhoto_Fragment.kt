/*
 * Fetches the completion photos of the master whose id is stored under details_masterId and shows
 * them in a three-column grid. init reads the id and calls post(), which signs the request the
 * same way as the profile requests. The callback collects each photo URL into list and only then
 * sets the layout manager and WorkPhotoAdapter. As a result, the grid is set up only after a
 * response arrives.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.content.SharedPreferences
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.workerphoto
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.WorkPhotoAdapter
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.MD5Util.MD5Util

/**详情第二页  完工图片*/
class WorkPhoto_Fragment : BaseFragment() {
    private val list: ArrayList<String> = ArrayList()
    private var adapter: WorkPhotoAdapter? = null
    private var preferences: SharedPreferences? = null
    private var masterId: String = ""
    private var recycler_view: RecyclerView? = null
    override fun getLayout(): Int {
        // It reuses the profile layout because only its recycler_view is needed.
        return R.layout.workintroduce_fragment
    }

    override fun init() {
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        masterId = preferences?.getString("details_masterId", "").toString()
        recycler_view = view_layout.findViewById(R.id.recycler_view) as RecyclerView
        post()
    }

    private fun post() {
        var sec = "SIGN_KEY_PLACEHOLDER" + "https://api.service.example/Customer/Cmaster/" + "getMasterCompletionImg"
        sec = MD5Util.encrypt(sec)
        // The "sec" header is the MD5 of the constant, base URL and method name, with masterId as
        // the only parameter.
        HttpUtil.setBase_Url("https://api.service.example/Customer/Cmaster/").putHead("sec", sec).putKeyCode("masterId", masterId).AskHead("getMasterCompletionImg", object : HttpUtil.OnDataListener {
            override fun Success(content: String?) {

                val fromJson = Gson().fromJson(content, workerphoto::class.java)

                // If the parsed result or its body is null, the callback returns early, so no
                // adapter is set and no message is shown.
                for (pic in fromJson?.body ?: return) {
                    list.add(pic.url)
                }

                // The grid has three columns and scrolls vertically. For example, seven URLs fill
                // three rows: 3, 3 and 1.
                recycler_view?.layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
                adapter = WorkPhotoAdapter(context, list, R.layout.workspace_item)
                recycler_view?.adapter = adapter

            }

            override fun Error(e: String?) {
                showToast("系统繁忙，请稍后再试")
            }
        })

    }

    override fun setListener() {

    }

}
