/*
 * Searches services by keyword and opens the matching order screen. Tapping the action-bar right
 * button clears the current results and sends the keyword with an MD5 "sec" header of the endpoint
 * path. On a zero response code it copies each returned job into list, which backs the lazily
 * created adapter. The login flag is reread from the "register" preferences in every onResume, so
 * feedback and result taps see the state after returning from the login screen. Taps made while
 * logged out go to LoginPassActivity with a toast.
 */
package com.jalrilor.jalrilor.mian

import android.content.SharedPreferences
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Search
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import kotlinx.android.synthetic.main.search_activity.*
import org.jetbrains.anko.startActivity

class SearchActivity: BaseActivity() {
	override fun setListener() {
		search_feedback.setOnClickListener {
			// Like the other handlers, it acts only when isFastDoubleClick returns true.
			if (clickutil?.isFastDoubleClick()!!) {
				if (login) startActivity<FeedbackActivity>() else{
					startActivity<LoginPassActivity>()
					showToast("您还没有登陆，请登录")
				}
			}
		}
		search_list.setOnItemClickListener{parent,view,position,id->
			if(clickutil?.isFastDoubleClick()!!) {
				if (login){
					// service_type 1 opens EasyIssueActivity with the id under "jid"; any other
					// value opens HardIssueActivity with the same id under "ServiceId".
					if (list[position].service_type==1) {
						startActivity<EasyIssueActivity>("type" to 0, "jobname" to list[position].job_name, "jid" to list[position].job_id)
					} else {
						startActivity<HardIssueActivity>("type" to 0, "jobname" to list[position].job_name, "ServiceId" to list[position].job_id)}
				}
				else{
						startActivity<LoginPassActivity>()
						showToast("您还没有登录，请登录")
					}
			}

		}
		action_right.setOnClickListener {
			if (clickutil?.isFastDoubleClick()!!){
				if (search_edit.text.toString()==""){
					showToast("请输入要搜索的内容~")
				}else{
						// Emptying first means a failed or non-zero reply leaves the list blank
						// rather than showing the previous keyword's results.
						list.clear()
						adapter?.notifyDataSetChanged()
						HttpUtil
							.putHead("sec", HttpUtil.setMD5("c_api/Index/searchService"))
							.putKeyCode("keywords", search_edit.text.toString())
							.AskHead("c_api/Index/searchService", object : HttpUtil.OnDataListener {
								override fun Error(e: String?) {
									showToast("网络错误,请检查网络设置~")
								}

								override fun Success(content: String?) {
									val bean = Gson().fromJson(content, Search::class.java)
									if (bean.header.rspCode==0) {
										for (i in bean.body) {
											list.add(Search.Body(i.job_id, i.job_name, i.service_type))
										}
										if (adapter == null) {
											adapter = object : HomeBaseAdapter<Search.Body>(list, this@SearchActivity, R.layout.problemlist) {
												override fun initialise(view_holder: ViewHolder, item: Search.Body, position: Int) {
													view_holder.setText(R.id.problem_list_item, item.job_name + "(到" + item.job_name + "类去下单)")
												}

											}
											search_list.adapter = adapter
										} else {
											adapter?.setList(list)
											adapter?.notifyDataSetChanged()
										}
										// Set only after a successful reply, so the empty view can
										// appear only once a search has returned.
										search_list.emptyView = search_lin
									} else {
										showToast(bean.header.rspMsg)
									}
								}

							})


				}
			}

		}
	}
	var adapter:HomeBaseAdapter<Search.Body>? = null
	/**
	 * The adapter is constructed around this same list instance, and later searches refill it in
	 * place.
	 */
	var list=ArrayList<Search.Body>()
	lateinit var clickutil: ClickUtils
	override fun init() {
		StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
		showActionBar("搜索服务","搜索")
		clickutil= ClickUtils()

	}
	private var preferences: SharedPreferences?=null
	//判断是否登录
	private var login = false //记录登陆状态，默认为false
	override fun onResume() {
		super.onResume()
		//判断登陆状态
		preferences = getSharedPreferences("register", MODE_PRIVATE)
		// A missing key reads as false, i.e. logged out.
		login = preferences?.getBoolean("login", false)!!

	}

	override fun getLayout(): Int =R.layout.search_activity
}
