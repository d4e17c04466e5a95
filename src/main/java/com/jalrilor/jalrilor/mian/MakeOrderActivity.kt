/*
 * Shows a list of nearby masters for one service and lets the user pick one or post an order. init
 * reads the service title and id from the intent, then post sends a signed request with the stored
 * coordinates. A successful response becomes orderworker_item rows in a list adapter that is built
 * once and refilled on later responses. Tapping a row opens DetailsActivity and stores the chosen
 * masterId in the "register" preferences, while the issue button opens EasyIssueActivity for a
 * user whose stored login flag is set.
 */
package com.jalrilor.jalrilor.mian

import android.content.SharedPreferences
import android.view.View
import android.widget.AdapterView

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.orderworker
import com.jalrilor.jalrilor.Bean.orderworker_item
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.util.LoginUtil
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.widget.CustomDialog
import com.jalrilor.jalrilor.widget.ViewHolder

import kotlinx.android.synthetic.main.makeorder_activity.*
import org.jetbrains.anko.startActivity

class MakeOrderActivity:BaseActivity() {
    override fun getLayout() =R.layout.makeorder_activity

    /**
     * Backed by the "register" file opened in init; post reads the coordinates from it,
     * setListener reads the login flag, and the row click writes through editor.
     */
    private  var preferences: SharedPreferences?=null
    private var editor: SharedPreferences.Editor?=null
    private var adapter:HomeBaseAdapter<orderworker_item>?=null
    /**
     * Last parsed response, kept so the row click listener can map a tapped position back to its
     * masterId.
     */
    private var body:orderworker?=null

    /**
     * Service id from the intent's "id" extra, 0 when absent; it is sent as serviceId and passed
     * on to EasyIssueActivity.
     */
    var id=0
    private var dialog:CustomDialog?=null
    var str=""
    var icon=""
    override fun init() {
        showActionBar("订单定制", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style)
        preferences=getSharedPreferences("register", 0)
        editor=preferences?.edit()
        dialog= CustomDialog(this, R.style.CustomDialog)
        // The "home" extra is both the heading shown in make_type and the "order" value handed to
        // EasyIssueActivity.
        str=intent.getStringExtra("home")
        id= intent.getIntExtra("id",0)
        make_type.text=str

        // post uses preferences, dialog and id set above, so it must run after them.
        post()
    }

    /**
     * http请求
     */
    private fun post() {
        // Missing coordinates come back as "" and are still sent; the request does not wait for a
        // location fix.
        val longitude=preferences?.getString("longitude", "")
        val latitude=preferences?.getString("latitude", "")
        // This checks LoginUtil.login, while setListener reads the stored "login" flag instead;
        // without a login no request is made and only the placeholder text shows.
        if(!LoginUtil.login){
            make_text.text="暂未获取师傅列表~~"
            return
        }
        dialog?.show()
        // The "sec" header is the MD5 of the secret followed by the full endpoint URL, so the base
        // URL and method name below must change together with this string.
        val str ="YOUR_API_SECRET"+"https://api.service-host.example/Customer/Corder/getNearMasterList"
        val md5 = MD5Util.encrypt(str)
        HttpUtil.setBase_Url("https://api.service-host.example/Customer/Corder/")
                .putHead("sec", md5)
                .putKeyCode("longitude",longitude.toString())
                .putKeyCode("latitude",latitude.toString())
                .putKeyCode("serviceId",id.toString())
                .AskHead("getNearMasterList", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("服务器繁忙，请稍后再试")
                    }

                    override fun Success(content: String?) {
                        dialog?.hide()
                        body = Gson().fromJson(content, orderworker::class.java)
                        // rspCode 0 fills the list, 401 shows the server's own message, 1002 sends
                        // the user to login, and any other code gets a generic busy toast.
                        if (body?.header?.rspCode == 0) {
                            val items = ArrayList<orderworker_item>()
                            val list=body?.body?.masterList
                            if (list != null) {
                                // One row per masterList entry, kept in the same order, so a list
                                // position equals the index into masterList used by the click
                                // handler.
                                for (index in list) {
                                    items.add(orderworker_item(index.masterId,
                                            index.name,
                                            index.headImg,
                                            index.isDeposit,
                                            index.depositMoney,
                                            index.serviceCount,
                                            index.score,
                                            index.age,
                                            index.address,
                                            index.jobName,
                                            index.selfIntroduction))
                                }
                            }

                            // The adapter is created once; later responses only replace its list
                            // and notify, so the ListView keeps the same adapter instance.
                            if(adapter==null) {
                                adapter= object :HomeBaseAdapter<orderworker_item>(items,this@MakeOrderActivity,R.layout.makeorder_item){
                                    override fun initialise(view_holder: ViewHolder, item: orderworker_item, position: Int) {
                                        view_holder.setText(R.id.make_name,item.name)
                                        view_holder.setText(R.id.make_amount,"服务次数："+item.serviceCount.toString()+"次")
                                        view_holder.setText(R.id.make_number,"综合评分："+item.score)
                                        // The make_bao badge is hidden for masters with isDeposit
                                        // equal to 0 and shown for the rest, as rows are reused.
                                        if(item.isDeposit==0){
                                            view_holder.setImagevisi(R.id.make_bao)
                                        }else view_holder.setStatus(R.id.make_bao, View.VISIBLE)
                                        view_holder.Glideimage(R.id.make_preson,item.headImg,R.mipmap.make_preson)
                                    }
                                }
                                make_list.adapter=adapter
                            }else{
                                adapter?.setList(items)
                                adapter?.notifyDataSetChanged()
                            }
                            // The dialog is hidden once any response or error arrives.
                            dialog?.hide()

                            // Set again on each successful response; it reads the current body, so
                            // a tap resolves against the latest list.
                            make_list.onItemClickListener=object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>, v: View, position: Int, id: Long) {
                                    this@MakeOrderActivity.startActivity<DetailsActivity>("order" to "0")
                                    val masterList=body?.body?.masterList!!
                                    val masterId=masterList[position].masterId.toString()
                                    // commit writes the key synchronously, after DetailsActivity
                                    // has already been started.
                                    editor?.putString("makeorder_masterId",masterId)?.commit()
                                }
                        }
                    }
                    else if (body?.header?.rspCode == 401)
                            showToast(body?.header?.rspMsg!!)
                        else if(body?.header?.rspCode==1002){
                            showToast("您还没有登陆，请登录")
                            // The toast and LoginActivity follow, but this activity stays open
                            // underneath.
                            startActivity<LoginActivity>()
                        }

                        else
                            showToast("服务器繁忙，请稍后再试")

                    }
                })
    }

    /**
     * 按钮的监听
     */
    override fun setListener() {
        issue_image.setOnClickListener(View.OnClickListener {
            // A null preferences object yields null, which is not equal to false, so that case
            // also goes to EasyIssueActivity.
            if (preferences?.getBoolean("login", false) == false) {
                startActivity<LoginActivity>()
                showToast("您还没有登陆，请登录")
            }else{
                this@MakeOrderActivity.startActivity<EasyIssueActivity>("order" to str,"id" to id,"orders" to "0")
            }

        })
    }

}
