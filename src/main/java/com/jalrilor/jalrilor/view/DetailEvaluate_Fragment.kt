/*
 * Shows a worker's rating summary as a header above a RecyclerView. The header holds impression
 * tags and four comment-count labels. Each onResume reads the access token and master_id from the
 * "register" preferences and sends a signed masterInfo request. When rspCode is 0, the response
 * fills the header's tags and counts. The header and its click handlers are built only once, on
 * the first resume. After that, each resume reuses them and only refreshes the adapter, while each
 * tap opens WorkDetailsActivity with a category key.
 */
package com.jalrilor.jalrilor.view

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
import com.jalrilor.jalrilor.util.HttpUtil
import org.jetbrains.anko.support.v4.startActivity

class DetailEvaluate_Fragment:BaseFragment(){
    /**
     * Rows given to PresonAdapter; the tag names from the response go into a separate local list,
     * not this one.
     */
    private val list = ArrayList<String>()
    private var adapter: PresonAdapter? = null
    /**
     * Reassigned on every onResume, before details() reads from it.
     */
    private var preferences: SharedPreferences? = null

    /**
     * Header views cached by getHead; they stay null until the header is inflated, which is why
     * Success uses safe calls on them.
     */
    var evaluate_grid1: TagContainerLayout? = null
    var evaluate_good: TextView? = null
    var evaluate_centre: TextView? = null
    var evaluate_bad: TextView? = null
    var evaluate_explain: TextView? = null
    /**
     * Set by each details() call, or 0 if the key is missing; the click handlers read it when
     * tapped, so they pass the value from the latest resume.
     */
    private var master_id:Int = 0

    override fun getLayout(): Int {
        return R.layout.detail_evaluate
    }


    override fun init() {

    }

    override fun onResume() {
        super.onResume()
        // Must come before details(), which dereferences preferences with !!.
        preferences = context.getSharedPreferences("register", Context.MODE_PRIVATE)
        (view_layout.findViewById(R.id.evaluate_recycler) as RecyclerView).layoutManager = LinearLayoutManager(context)
        details()
        // Only the first resume creates the adapter, so getHead and its listeners run once; later
        // resumes keep the same header and just notify.
        if (adapter == null) {
            adapter = PresonAdapter(context, list, R.layout.home_item)
            adapter?.addHead(getHead())
            (view.findViewById(R.id.evaluate_recycler) as RecyclerView).adapter = adapter
        } else {
            adapter?.list = list
            adapter?.notifyDataSetChanged()
        }
    }

    override fun setListener() {

    }

    private fun details() {
        val access_token = preferences?.getString("access_token", "")
        // The !! holds because onResume assigned preferences just before this call.
        master_id = preferences?.getInt("master_id", 0)!!
        // The "sec" header is HttpUtil.setMD5 of the endpoint path; the token and master_id follow
        // as key codes.
        HttpUtil
                .putHead("sec", HttpUtil.setMD5("c_api/Master/masterInfo"))
                .putKeyCode("access_token", access_token!!)
                .putKeyCode("master_id", master_id.toString())
                .AskHead("c_api/Master/masterInfo", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("服务器连接失败")
                    }

                    override fun Success(content: String?) {
                        var bean = Gson().fromJson(content, WorkDetail::class.java)
                        // Any rspCode other than 0 leaves the header showing its previous values,
                        // with no message.
                        if (bean.header.rspCode == 0) {
                            var list = ArrayList<String>()
                            // Tag names keep the server's order; two impressions become two tags.
                            for (i in  bean.body.employers_impression) {
                                list.add(i.tag_name)
                            }
                            evaluate_grid1?.tags = list
                            var grid1_size = bean.body.employers_impression.size
                            for (i in 0 until grid1_size){
                                evaluate_grid1?.getTagText(i)==""
                            }
                            // Each label puts a fixed prefix before the count and a fixed suffix
                            // after it.
                            evaluate_good?.text = "用户好评：${bean.body.goods_comment_count}条"
                            evaluate_centre?.text = "用户中评：${bean.body.mid_comment_count}条"
                            evaluate_bad?.text = "用户差评：${bean.body.bad_comment_count}条"
                            evaluate_explain?.text = "评价解释：${bean.body.explain_comment_count}条"
                        }
                    }
                })
    }


    /**
     * Inflates evaluate_header with no parent, stores its views in the fields, and wires one click
     * per count label.
     */
    private fun getHead(): View {
        var view = LayoutInflater.from(context).inflate(R.layout.evaluate_header, null)
        evaluate_grid1 = view.findViewById(R.id.evaluate_grid1) as TagContainerLayout
        evaluate_good = view.findViewById(R.id.evaluate_good) as TextView
        evaluate_centre = view.findViewById(R.id.evaluate_centre) as TextView
        evaluate_bad = view.findViewById(R.id.evaluate_bad) as TextView
        evaluate_explain = view.findViewById(R.id.evaluate_explain) as TextView
        (view.findViewById(R.id.evaluate_good) as TextView).setOnClickListener {
            // The key follows label order: 0 for good, 1 for middle, 2 for bad, 3 for explanation,
            // each sent with master_id.
            startActivity<WorkDetailsActivity>(Pair("key",0),Pair("master_id",master_id))
        }
        (view.findViewById(R.id.evaluate_centre) as TextView).setOnClickListener {
            startActivity<WorkDetailsActivity>(Pair("key",1),Pair("master_id",master_id))
        }
        (view.findViewById(R.id.evaluate_bad) as TextView).setOnClickListener {
            startActivity<WorkDetailsActivity>(Pair("key",2),Pair("master_id",master_id))
        }
        (view.findViewById(R.id.evaluate_explain) as TextView).setOnClickListener {
            startActivity<WorkDetailsActivity>(Pair("key",3),Pair("master_id",master_id))
        }
        return view
    }
}
