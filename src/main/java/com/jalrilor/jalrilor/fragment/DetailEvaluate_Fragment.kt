/*
 * Shows an employer-evaluation list whose header holds a tag cloud of employer impressions and
 * four counters for good, middle, bad and explained comments. On each onResume it reloads the
 * access token and master_id from the "register" preferences, sends them to the masterInfo
 * endpoint, and fills the header when the response code is zero. getHead builds the header once
 * and stores its views in fields that the response callback writes to. Tapping a counter opens
 * WorkDetailsActivity with a key from 0 to 3 and the current master_id.
 */
package com.jalrilor.jalrilor.fragment

import android.content.Context
import android.content.SharedPreferences
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import co.lujun.androidtagview.TagContainerLayout

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.WorkDetail
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.PresonAdapter
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.mian.WorkDetailsActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil

import org.jetbrains.anko.startActivity

/**
 * 雇主评价
 */
class DetailEvaluate_Fragment : BaseFragment() {

    /**
     * Stays null until the first onResume, so it decides whether the list is built with a header
     * or only refreshed.
     */
    private var adapter: PresonAdapter? = null
    private val list = ArrayList<String>()
    private lateinit var clickutil: ClickUtils
    override fun getLayout(): Int {
        return R.layout.detail_evaluate
    }

    override fun init() {

    }

    override fun setListener() {

    }

    private var preferences: SharedPreferences? = null
    /**
     * Kept as a field because the header's click handlers are created once and read this value
     * when tapped, so they use the id from the latest details call.
     */
    private var master_id: Int = 0
    override fun onResume() {
        super.onResume()
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        getView_layout().findViewById<RecyclerView>(R.id.evaluate_recycler).layoutManager = LinearLayoutManager(context)
        // Runs before getHead on the first resume, so the callback writes through nullable header
        // fields and skips any that are not yet set.
        details()
        if (adapter == null) {
            // The header is added only here, so its views and listeners are created once; later
            // resumes only hand the list back and redraw.
            adapter=PresonAdapter(context!!,list,R.layout.home_item)
            adapter?.addHead(getHead())
            view!!.findViewById<RecyclerView>(R.id.evaluate_recycler).adapter=adapter
        } else {
            adapter?.setList(list)
            adapter?.notifyDataSetChanged()

        }
        // Created after the header's listeners, which only read it when tapped.
        clickutil= ClickUtils()
    }

    private fun details() {
        val access_token = preferences?.getString("access_token", "")
        // Falls back to 0 when no master_id was saved; the !! holds because preferences was set
        // just before this call.
        master_id = preferences?.getInt("master_id", 0)!!

        // The "sec" header carries HttpUtil.setMD5 of the same path that AskHead requests.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Master/masterInfo"))
                .putKeyCode("access_token", access_token!!)
                .putKeyCode("master_id", master_id.toString())
                .AskHead("c_api/Master/masterInfo", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                       showToast("网络错误,请检查网络设置")
                    }

                    override fun Success(content: String?) {
                          val bean = Gson().fromJson<WorkDetail>(content, WorkDetail::class.java)
                           // Any other response code leaves the header as it was and shows no
                           // message.
                           if (bean.header.rspCode==0)
                           {
                               val grid1 = ArrayList<String>()
                               bean.body.employers_impression.forEach {
                                   grid1.add(it.tag_name)
                               }
                               // Assigning tags replaces the whole set, so impressions from an
                               // earlier resume are not kept.
                               evaluate_grid1?.tags=grid1
                               val num=bean.body.employers_impression.size
                               for (i in 0 until num){
                                   if (evaluate_grid1?.getTagText(i)==""){

                                   }
                               }
                               // With no impressions, a single placeholder tag replaces the empty
                               // set.
                               if (grid1.size == 0) {
                                   evaluate_grid1?.tags= arrayListOf("暂无雇主印象")
                               }
                               // For example, a goods_comment_count of 12 shows as "用户好评：12条".
                               evaluate_good?.text = "用户好评：${bean.body.goods_comment_count}条"
                               evaluate_centre?.text = "用户中评：${bean.body.mid_comment_count}条"
                               evaluate_bad?.text = "用户差评：${ bean.body.bad_comment_count}条"
                               evaluate_explain?.text = "评价解释：${bean.body.explain_comment_count}条"
                           }
                    }

                })
    }

    /**
     * These stay null until getHead inflates the header.
     */
    var evaluate_good: TextView? = null
    var evaluate_centre: TextView? = null
    var evaluate_bad: TextView? = null
    var evaluate_explain: TextView? = null

    var evaluate_grid1: TagContainerLayout? = null
    private fun getHead(): View {
        val inflate = LayoutInflater.from(context).inflate(R.layout.evaluate_header, null)
        evaluate_grid1 = inflate.findViewById(R.id.evaluate_grid1)
        evaluate_good = inflate.findViewById<TextView>(R.id.evaluate_good)
        evaluate_centre = inflate.findViewById<TextView>(R.id.evaluate_centre)
        evaluate_bad = inflate.findViewById<TextView>(R.id.evaluate_bad)
        evaluate_explain = inflate.findViewById<TextView>(R.id.evaluate_explain)
        // The keys 0, 1, 2 and 3 match the good, middle, bad and explained counters, in that
        // order.
        inflate.findViewById<TextView>(R.id.evaluate_good).setOnClickListener {
            if (clickutil.isFastDoubleClick)
                context.startActivity<WorkDetailsActivity>("key" to 0,"master_id" to master_id)
        }
        inflate.findViewById<TextView>(R.id.evaluate_centre).setOnClickListener {
            if (clickutil.isFastDoubleClick)
                context.startActivity<WorkDetailsActivity>("key" to 1,"master_id" to master_id)
        }
        inflate.findViewById<TextView>(R.id.evaluate_bad).setOnClickListener {
            if (clickutil.isFastDoubleClick)
                context.startActivity<WorkDetailsActivity>("key" to 2,"master_id" to master_id)
        }
        inflate.findViewById<TextView>(R.id.evaluate_explain).setOnClickListener {
            if (clickutil.isFastDoubleClick)
                context.startActivity<WorkDetailsActivity>("key" to 3,"master_id" to master_id)
        }
        return inflate
    }
}
