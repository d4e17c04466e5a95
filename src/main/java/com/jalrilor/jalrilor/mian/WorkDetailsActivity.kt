/*
 * Shows a worker's reviews filtered by category: a grid of four category buttons above a list of
 * reviews loaded from the server. init reads the saved access token and the starting category
 * index, then builds the grid adapter. Whenever a cell is bound as selected, getMessage requests
 * that category's comments and installs a new list adapter. A click clears every status flag,
 * flags the clicked cell and updates key, then rebinds the grid, which triggers the fetch again.
 * The key field and the flags in grid together decide which cell counts as selected.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.EvaluateList
import com.jalrilor.jalrilor.Bean.Recharge
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.EvaluateAdapter
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils

import kotlinx.android.synthetic.main.workdetail_activity.*

class WorkDetailsActivity:BaseActivity(){
    private var adapter:HomeBaseAdapter<Recharge>?=null
    var adapteres: EvaluateAdapter?=null
    private var key=0
    private var preferences:SharedPreferences?=null
    private var access_token=""
    private val grid= arrayListOf(Recharge("好评",false),Recharge("中评",false),Recharge("差评",false),Recharge("解释",false))
    val list=ArrayList<EvaluateList.Body.MyList>()
    override fun getLayout(): Int = R.layout.workdetail_activity

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this,R.color.all_bules)
        showActionBar("工人详情","")
        preferences=getSharedPreferences("register",Context.MODE_PRIVATE)
        // Falls back to an empty string when no token has been saved under "register".
        access_token= preferences?.getString("access_token","")!!
        // Defaults to 0, so the first category is selected when the caller passes no index.
        key=intent.getIntExtra("key",0)
        if (adapter==null){
            adapter=object :HomeBaseAdapter<Recharge>(grid,this@WorkDetailsActivity,R.layout.work_grid){
                override fun initialise(view_holder: ViewHolder, item: Recharge, position: Int) {
                    view_holder.setText(R.id.work_grid_button,item.content)
                    // Either condition marks the cell selected, and the request is issued during
                    // binding, so every bind of a selected cell sends one request.
                    if (item.status || key==position){
                        getMessage(grid[position].content)
                        view_holder.setCheck(R.id.work_grid_button,true)
                    }else{
                        view_holder.setCheck(R.id.work_grid_button,false)
                    }
                }
            }
            work_grid.adapter=adapter
        }else{
            adapter?.setList(grid)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun setListener() {
        work_grid.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                grid.forEach {
                    it.status=false
                }
                // Updating key together with the flags keeps the position check in initialise
                // pointing at the same cell.
                key=position
                grid[key].status=true
                adapter?.setList(grid)
                adapter?.notifyDataSetChanged()
            }
        })

    }


    private fun getMessage(content: String) {
        var master_id=intent.getIntExtra("master_id",0)
        // Maps the grid label to the API's comments_type; anything other than the first three
        // labels, such as the fourth grid entry, becomes "explain".
        var comments_type=when(content){
            "好评"->"good"
            "中评"->"mid"
            "差评"-> "bad"
            else ->"explain"
        }

        // Signs the request with the MD5 of the endpoint path in the "sec" header and always asks
        // for page 1; master_id is 0 if the intent lacks it.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Master/masterCommentsList")).putKeyCode("access_token",access_token).putKeyCode("page","1").putKeyCode("master_id",master_id.toString()).putKeyCode("comments_type",comments_type).AskHead("c_api/Master/masterCommentsList",object : HttpUtil.OnDataListener{
            override fun Error(e: String?) {
                showToast("网络错误,请检查网络设置~")
            }
            override fun Success(content: String?) {
                var bean=Gson().fromJson(content, EvaluateList::class.java)
                if (bean.header.rspCode==0){
                    // Copies each item into list, which is appended to on every successful
                    // response and never cleared here.
                    bean.body.list.forEach {
                        list.add(EvaluateList.Body.MyList(it.comment_type,it.user_evaluate,it.master_explain,it.order_type,it.user_name,it.user_head,it.create_date,it.order_score,it.completion_img))
                    }
                    // The list view is fed bean.body.list directly and its adapter is replaced on
                    // each response; work_down appears when that list is empty.
                    adapteres=object :EvaluateAdapter(this@WorkDetailsActivity,bean.body.list){}
                    work_list.adapter=adapteres
                    work_list.emptyView=work_down
                }else{
                    // A non-zero rspCode shows the server's message instead of updating the list.
                    showToast(bean.header.rspMsg)
                }
            }
        })
    }
}
