/*
 * Shows the user's followed masters as a paged list and lets them unfollow one. init reads the
 * stored userId and calls post. post requests one page and appends its masters to the shared list;
 * on the first success only, it also builds the adapter and a scroll-to-bottom listener that
 * requests the next page. Tapping a row's follow count stores its position and master id in fields
 * and asks for confirmation, and Cancel then posts the unfollow and removes that row. The loading
 * flag and lastFollow link each page request to the previous response.
 */
package com.jalrilor.jalrilor.mian

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Code
import com.jalrilor.jalrilor.Bean.follow
import com.jalrilor.jalrilor.Bean.followitem
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.LoginUtil
import com.jalrilor.jalrilor.util.setOnScrollBottomListener
import com.jalrilor.jalrilor.util.ShowDialogUtil
import com.jalrilor.jalrilor.widget.CustomDialog
import com.jalrilor.jalrilor.widget.ViewHolder

import kotlinx.android.synthetic.main.me_follow_activity.*

import org.jetbrains.anko.startActivity

class MeFollowActivity : BaseActivity() {
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var userId = ""
    /**
     * Page number sent as pageIndex; it starts at 1 and is later replaced by the pageIndex from
     * the last response.
     */
    private var Index=1
    /**
     * Shared between the row bindings and Cancel, so it holds whichever master was written last.
     */
    private var masterId=0
    /**
     * Last successful page response; the scroll listener reads isNext and pageIndex from it.
     */
    private var lastFollow: follow? = null
    /**
     * Set when a next-page request starts and cleared in both callbacks, so repeated bottom-scroll
     * events send only one request at a time.
     */
    private var loading=false
    override fun getLayout(): Int = R.layout.me_follow_activity

    private var dialog0: CustomDialog? = null
    override fun init() {
       showActionBar("关注师傅","")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style)
        preferences=getSharedPreferences("register", Context.MODE_PRIVATE)
        editor=preferences?.edit()
        userId= preferences?.getString("userId","").toString()
        dialog0 =  CustomDialog(this@MeFollowActivity, R.style.CustomDialog)
        // Resetting the page and the list here makes a fresh init start from page 1 with no
        // leftover rows.
        Index=1
           list.clear()
        post()
    }
    var adapter:HomeBaseAdapter<followitem>?=null
   val list= mutableListOf<followitem>()
    fun post(){
        // Only a stored false or a missing key takes this branch; a null preferences gives null,
        // which is not equal to false, so the request still goes out.
        if(preferences?.getBoolean("login",false) == false){
            showToast("您还没有登陆呦~~")
            follow_text.text = "暂未获取关注列表"
            follow_count.visibility = View.GONE
        }else{
            dialog0?.show()
            // request signature: MD5 of the API secret followed by the endpoint URL
            val url = "YOUR_API_SECRET" + "https://api.service.example/Customer/Cusers/userAttention"
            val sec = MD5Util.encrypt(url)
            HttpUtil.setBase_Url("https://api.service.example/Customer/Cusers/")
                .putHead("sec",sec)
                .putKeyCode("userId",userId)
                .putKeyCode("pageIndex",Index.toString())
                .AskHead("userAttention",object : HttpUtil.OnDataListener{
                override fun Success(content: String?) {
                    loading=false
                    dialog0?.hide()
                    val content=Gson().fromJson(content, follow::class.java)
                    // Only code 0 fills the list; every other code just shows a toast or
                    // redirects.
                    if(content.header.rspCode==0) {
                        lastFollow = content
                        follow_count.text = "共关注了" + content.body!!.count + "位师傅"
                        for (i in content.body!!.masterList) {
                            list.add(
                                followitem(
                                    i.masterId,
                                    i.headimg,
                                    i.masterName,
                                    i.isDeposit,
                                    i.depositMoney,
                                    i.serviceCount,
                                    i.score,
                                    i.attentionCount
                                )
                            )
                        }
                    // The adapter is built once around the same list, so later pages only need the
                    // appended rows and a notifyDataSetChanged.
                    if(adapter==null) {
                        adapter = object : HomeBaseAdapter<followitem>(list, this@MeFollowActivity,R.layout.follow_item) {
                            override fun initialise(
                                holder: ViewHolder,
                                item: followitem,
                                position: Int
                            ) {
                                holder.setText(R.id.follow_name, item.masterName)
                                holder.setText(R.id.follow_number,"综合评分：" + item.score)
                                holder.setText(R.id.follow_ci,"服务次数：" + item.serviceCount + "次")
                                holder.setText(R.id.follow_money, item.attentionCount.toString() + "关注")
                                holder.Glideimage(R.id.follow_preson, item.headimg, R.mipmap.offer_preson)
                                masterId=item.masterId
                              holder.setClickListener(R.id.follow_money, View.OnClickListener {
                                    postion=position
                                    // Written again on click, so that Cancel uses the tapped row's
                                    // master and not the one bound last.
                                    masterId=item.masterId
                                    showdialog()
                                })
                            }
                        }
                        follow_list.adapter = adapter
                        // Registered only inside the first success, so paging cannot begin until
                        // page 1 has loaded.
                        follow_list.setOnScrollBottomListener(object : OnScrollBottom {
                        override fun scroll() {
                        // isNext of 0 means the server has no further page.
                        if(lastFollow!!.body!!.isNext==0){
                            showToast("没有更多关注呦~~")
                        }else if(!loading){
                            loading=true
                            // The next page number comes straight from the server, for example
                            // pageIndex 2 after page 1, and the code does not add 1 itself.
                            Index= lastFollow!!.body!!.pageIndex
                            post()
                        }
                        }
                        })
                    }else{
                        adapter?.setList(list)
                        adapter?.notifyDataSetChanged()
                    }
                    }else if(content.header.rspCode==401){
                        showToast(content.header.rspMsg)
                    }else if(content.header.rspCode==1002){
                        showToast(content.header.rspMsg)
                        // Code 1002 clears the shared login flag before it opens the login screen.
                        LoginUtil.login = false
                        startActivity<LoginActivity>()

                    }else{
                        showToast("服务器繁忙，请稍后再试")
                    }
                }
                override fun Error(message: String?) {
                    loading=false
                    dialog0?.hide()
                    showToast("服务器繁忙，请稍后再试")
                }
            })

        }
    }
    private var dialog: Dialog?=null
    /**
     * Index into list of the row to remove; it is -1 until a row's follow count is tapped.
     */
    var postion=-1
    fun showdialog(){
        // The dialog is kept in a field so that its confirm listener can hide that same dialog
        // before it calls Cancel.
        dialog = ShowDialogUtil.createConfirmDialog(
            this, "取消关注", "您确定要取消关注该师傅?",
            View.OnClickListener {
                ShowDialogUtil.hideDialog(dialog)
                Cancel()
            })
    }
    private fun Cancel() {
        dialog0?.show()
        // request signature: MD5 of the API secret followed by the endpoint URL
        val url = "YOUR_API_SECRET" + "https://api.service.example/Customer/Cmaster/cancelAttention"
        val sec = MD5Util.encrypt(url)
        HttpUtil.setBase_Url("https://api.service.example/Customer/Cmaster/")
            .putHead("sec", sec)
            .putKeyCode("userId",userId)
            .putKeyCode("masterId",masterId.toString())
            .AskHead("cancelAttention",object : HttpUtil.OnDataListener{
                override fun Success(content: String?) {
                    dialog0?.hide()
                    val content=Gson().fromJson(content, Code::class.java)
                    if (content.header.rspCode == 0) {
                        showToast("已取消关注")
                        // Removes by the position captured at click time; the adapter shares this
                        // list, so the notify redraws without the row.
                        list.removeAt(postion)
                        adapter?.notifyDataSetChanged()
                    }else if(content.header.rspCode==1002){
                        showToast("您还没有登陆，请登录")
                        startActivity<LoginActivity>()
                    }else if(content.header.rspCode==401){
                        showToast(content.header.rspMsg)
                    }else{
                        showToast("服务器繁忙，请稍后再试")
                    }
                }
                override fun Error(message: String?) {
                    dialog0?.hide()
                    showToast("服务器繁忙，请稍后再试")
                }
            })
    }

    override fun setListener() {
        // position indexes list directly and passes order "3" and the row's master id to
        // DetailsActivity.
        follow_list.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            startActivity<DetailsActivity>("order" to "3", "follow_masterId" to list[position].masterId)
        })
    }


}
