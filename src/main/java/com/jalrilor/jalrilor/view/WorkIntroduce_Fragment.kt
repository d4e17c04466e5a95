/*
 * Loads a master's profile and customer comments and shows them in one list whose header holds the
 * profile. init reads the stored user and master ids, attaches a WorkAdapter with the header from
 * getHead, then calls details() and list(). details() fills the header TextViews and passes the
 * parsed result to the hosting activity through Info. list() appends comments to the list shared
 * with the adapter and refreshes it. Both requests send an MD5 "sec" header built from a constant,
 * the base URL and the method name.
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
import com.jalrilor.jalrilor.Bean.DetailsMessage
import com.jalrilor.jalrilor.Bean.details_item
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.WorkAdapter
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.workdetails
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.mian.LoginActivity
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.widget.CustomDialog
import com.jalrilor.jalrilor.widget.Info

import org.jetbrains.anko.support.v4.startActivity

/**详情第一页*/
class WorkIntroduce_Fragment : BaseFragment() {
    /**
     * Header views stay null until getHead inflates the header, and details' callback writes them
     * through safe calls.
     */
    var intro_name: TextView? = null
    var intro_phone: TextView? = null
    var intro_kind: TextView? = null
    var intro_message: TextView? = null
    var intro_commite: TextView? = null
    var intro_good: TextView? = null
    /**
     * The same list instance is handed to WorkAdapter, and list() appends to it.
     */
    private var list: ArrayList<details_item> = ArrayList()
    private var adapter: WorkAdapter? = null
    private var recycler_view: RecyclerView? = null
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * Both ids default to "" when the key is missing, and they are sent unchanged as request
     * parameters.
     */
    private var userId: String = ""
    private var masterId: String = ""
    private var dialog: CustomDialog? = null
    override fun getLayout(): Int {
        return R.layout.workintroduce_fragment
    }

    override fun init() {
        // The "register" preferences also hold details_masterId, which WorkPhoto_Fragment reads,
        // and the raw "detail" response saved by details().
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        editor = preferences?.edit()
        dialog = CustomDialog(context, R.style.CustomDialog)
        userId = preferences?.getString("userId", "").toString()
        masterId = preferences?.getString("details_masterId", "").toString()
        recycler_view = view_layout.findViewById(R.id.recycler_view) as RecyclerView
        recycler_view?.layoutManager = LinearLayoutManager(context)
        details()
        // The list is still empty here and is only filled when list() gets a successful reply.
        adapter = WorkAdapter(context, list, R.layout.work_item)
        // The header is added before the adapter is attached, so the first layout already includes
        // it.
        adapter?.addHead(getHead())
        recycler_view?.adapter = adapter
        list()
    }

    override fun setListener() {

    }

    private fun getHead(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.work_item_head, null)
        intro_name = view.findViewById(R.id.intro_name) as TextView
        intro_phone = view.findViewById(R.id.intro_phone) as TextView
        intro_kind = view.findViewById(R.id.intro_kind) as TextView
        intro_message = view.findViewById(R.id.intro_message) as TextView
        intro_commite = view.findViewById(R.id.intro_commite) as TextView
        intro_good = view.findViewById(R.id.intro_good) as TextView

        return view
    }

    private fun details() {//请求接口
        // The signed method name must match the one passed to AskHead, or the "sec" value covers a
        // different call.
        var sec = "SIGN_KEY_PLACEHOLDER" + "https://api.service.example/Customer/Cmaster/" + "getMasterInfo"
        sec = MD5Util.encrypt(sec)
        HttpUtil.setBase_Url("https://api.service.example/Customer/Cmaster/").putHead("sec", sec).putKeyCode("userId", userId).putKeyCode("masterId", masterId).AskHead("getMasterInfo", object : HttpUtil.OnDataListener {
            override fun Success(content: String?) {
                // The raw response is stored under "detail" before parsing, whatever rspCode says.
                editor?.putString("detail", content)?.commit()
                val fromJson = Gson().fromJson(content, workdetails::class.java)
                // rspCode 0 shows the data, 401 shows the server's message, 1002 opens login, and
                // any other code shows a generic busy message.
                if (fromJson.header.rspCode == 0) {
                    // The cast assumes the hosting activity implements Info, and it receives the
                    // whole parsed response.
                    val info = activity as Info
                    info.info(fromJson)
                    intro_name?.text = "师傅姓名：${fromJson.body.name}"
                    val phone = fromJson.body.phoneNo!!
                    // Keeps the first three characters and everything from index 7. For example,
                    // 12345678901 becomes 123****8901.
                    intro_phone?.text = "手机号码：" + phone.substring(0, 3) + "****" + phone.substring(7, phone.length)
                    intro_kind?.text = "服务类别：${fromJson.body.serviceName}"
                    intro_message?.text = "服务介绍：${fromJson.body.selfIntroduction}"
                    intro_commite?.text = "评价（${fromJson.body.commentCount}）"
                    intro_good?.text = "好评度" + fromJson.body.goodReputation
                } else if (fromJson.header.rspCode == 401) {
                    showToast(fromJson.header.rspMsg)
                } else if (fromJson.header.rspCode == 1002) {
                    showToast("您还没有登录，请登录")
                    startActivity<LoginActivity>()
                } else {
                    showToast("系统繁忙，请稍后再试")
                }
            }

            override fun Error(e: String?) {
                showToast("服务器繁忙，请稍后再试")
            }
        })
    }

    private fun list() {//请求接口
        //请求评论接口
        var sec = "SIGN_KEY_PLACEHOLDER" + "https://api.service.example/Customer/Cmaster/" + "getMasterComment"
        val MD5 = MD5Util.encrypt(sec)
        // pageIndex is always "1", so only the first page of comments is fetched.
        HttpUtil.setBase_Url("https://api.service.example/Customer/Cmaster/").putHead("sec", MD5).putKeyCode("masterId", masterId).putKeyCode("pageIndex", "1").AskHead("getMasterComment", object : HttpUtil.OnDataListener {
            override fun Success(content: String?) {
                val fromJson = Gson().fromJson(content, DetailsMessage::class.java)

                if (fromJson.header.rspCode == 0) {//正常返回
                    // Each comment entry is copied field by field into a details_item row for the
                    // adapter.
                    for (index in fromJson.body.commentList!!.indices) {
                        val detailsItem = details_item(fromJson.body.commentList!![index].userName, fromJson.body.commentList!![index].headImg, fromJson.body.commentList!![index].score, fromJson.body.commentList!![index].userEvaluate, fromJson.body.commentList!![index].masterEvaluate, fromJson.body.commentList!![index].commentTime)
                        list.add(detailsItem)
                    }
                    // The adapter gets the list again and is notified, so the new rows are drawn
                    // after the header.
                    adapter?.setList(list)
                    adapter?.notifyDataSetChanged()
                } else if (fromJson.header.rspCode == 1002) {//没有登录
                    showToast("您还没有登陆，请登录")
                    startActivity<LoginActivity>()//启动登录界面
                } else {
                    showToast("服务器繁忙，请稍后再试")
                }

            }

            override fun Error(e: String?) {
                showToast("服务器繁忙，请稍后再试")
            }

        })

    }

}
