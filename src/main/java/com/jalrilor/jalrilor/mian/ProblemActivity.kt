/*
 * Shows the question titles for one question type and opens the chosen question's page. init reads
 * the access token saved in the register preferences and the type_id and name extras, and passes
 * the token and type_id to getMessage, which posts them to c_api/User/questionDetail. On success
 * the response is parsed with Gson, copied into the list field and bound to problem_list. The
 * click handler in setListener reads that same list by row position, so the adapter and the
 * handler must keep sharing this one list instance.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.ProblemInfo
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import kotlinx.android.synthetic.main.problem_activity.*
import org.jetbrains.anko.startActivity

class ProblemActivity :BaseActivity(){
    var adapter:HomeBaseAdapter<ProblemInfo.Body.QuestionDetail>?=null
    private var preferences:SharedPreferences?=null
    /**
     * Backs both the adapter and the click handler. getMessage only appends to it, so a second
     * call would add every question again.
     */
    val list=ArrayList<ProblemInfo.Body.QuestionDetail>()
    private lateinit var clickutil:ClickUtils
    override fun getLayout(): Int {
        return R.layout.problem_activity
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("问题列表","")
        preferences=getSharedPreferences("register", Context.MODE_PRIVATE)
        // An empty token is sent unchanged when none was saved. type_id falls back to 0 when the
        // extra is missing.
        val access_token=preferences?.getString("access_token","")!!
        val type_id=intent.getIntExtra("type_id",0)
        val name=intent.getStringExtra("name")
        proble_column.setText(name)
        getMessage(access_token,type_id)
        clickutil= ClickUtils()
    }


    private fun getMessage(access_token: String, type_id: Int) {//获取问题列表
            // The sec header carries HttpUtil.setMD5 of the same path that AskHead requests.
            HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/User/questionDetail"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("type_id", type_id.toString())
                .AskHead("c_api/User/questionDetail", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                                showToast("网络错误,请检查网络设置~")
                    }
                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, ProblemInfo::class.java)
                        // rspCode 0 fills the list. 401 only shows the server message. 1002 shows
                        // the message and opens LoginPassActivity. Every other code shows a
                        // generic busy message.
                        when {
                            bean.header.rspCode == 0 -> {
                                bean.body.question_detail.forEach {
                                    // Only each question's title and URL are copied into new
                                    // QuestionDetail objects.
                                    list.add(ProblemInfo.Body.QuestionDetail(it.question_title,it.question_url))
                                }
                                if (adapter==null){
                                    adapter=object :HomeBaseAdapter<ProblemInfo.Body.QuestionDetail>(list,this@ProblemActivity,R.layout.problemlist){
                                        override fun initialise(view_holder: ViewHolder, item: ProblemInfo.Body.QuestionDetail, position: Int) {
                                            view_holder.setText(R.id.problem_list_item,item.question_title)
                                        }
                                    }
                                    problem_list.setAdapter(adapter)
                                }else{
                                    adapter?.setList(list)
                                    adapter?.notifyDataSetChanged()
                                }

                            }
                            bean.header.rspCode == 401 -> showToast(bean.header.rspMsg)
                            bean.header.rspCode == 1002 -> {
                                showToast(bean.header.rspMsg)
                                startActivity<LoginPassActivity>()
                            }
                            else -> showToast("服务器繁忙，请稍后再试~")
                        }

                        }
                })}

    override fun setListener() {
        problem_list.setOnItemClickListener { parent, view, position, id ->
            if (clickutil.isFastDoubleClick()){
                // The detail screen opens only when isFastDoubleClick returns true, and it
                // receives the clicked row's question_url under the key link.
                startActivity<ShowInformationActivity>("link" to list.get(position).question_url)
            }
        }
    }
}
