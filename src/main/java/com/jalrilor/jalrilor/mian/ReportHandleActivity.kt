/*
 * Shows the details of one complaint: init reads the saved access token and the complaint id
 * passed in the intent, then getMessage posts both to the complaint-detail endpoint. On a zero
 * response code the callback fills the status header, result line, order and complaint text views,
 * and feeds the thumbnail URLs into a grid adapter whose cells open ImageActivity with the full
 * image list. Other response codes only toast, and code 1002 also opens the password login screen.
 */
package com.jalrilor.jalrilor.mian

import android.content.SharedPreferences
import android.text.Html
import android.view.View
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.ReportHandle
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import kotlinx.android.synthetic.main.report_handle.*
import org.jetbrains.anko.startActivity

class ReportHandleActivity: BaseActivity(){

	private var preferences: SharedPreferences?=null
	override fun getLayout(): Int =R.layout.report_handle
	private var access_token=""
	lateinit var clickutil: ClickUtils
	override fun init() {
		StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
		showActionBar("投诉详情","")
		preferences = getSharedPreferences("register", MODE_PRIVATE)
		// The token comes from the "register" preferences; an absent key yields an empty string,
		// which is still sent.
		access_token=preferences?.getString("access_token","")!!
		// A missing extra gives id 0, which is sent to the server as "0".
		val complaint_id=intent.getIntExtra("complaint_id",0)
		getMessage(complaint_id,access_token)
		clickutil= ClickUtils()
	}
/**
 * Created on the first successful response and reused afterwards, so a repeated load only swaps
 * its list.
 */
var adapter:HomeBaseAdapter<String>?=null
	private fun getMessage(complaint_id: Int,access_token:String){
		 // The "sec" header is the MD5 of the same endpoint path that is passed to AskHead.
		 HttpUtil
		 .putHead("sec", HttpUtil.setMD5("c_api/User/userComplaintDetail"))
				 .putKeyCode("access_token",access_token)
		 .putKeyCode("complaint_id",complaint_id.toString())
		 .AskHead("c_api/User/userComplaintDetail",object:HttpUtil.OnDataListener {
			 override fun Success(content: String?) {
				 val bean = Gson().fromJson(content, ReportHandle::class.java)
				 if (bean.header.rspCode==0) {
					// Only status 0 changes the header to the pending text, colour and icon; every
					// other status keeps the layout's header and shows the upheld result line.
					if(bean.body.complaint_info.complaint_status==0){
						report_handle_title.text="待核实"
						report_handle_title.setTextColor(resources.getColor(R.color.detail_org))
						val drawable=resources.getDrawable(R.mipmap.report_fasle)
						drawable.setBounds( 0,  0,
								drawable.minimumHeight,drawable.minimumWidth);//第一0是距左右边距离
						report_handle_title.setCompoundDrawables( drawable,  null,  null,  null)
						// The server's result text is appended right after the red status label,
						// e.g. status 0 with result "x" renders "处理结果：待核实x".
						report_result.text=Html.fromHtml("处理结果：<font color='#ff0000'>待核实</font>"+bean.body.complaint_info.complaints_result)
						}else{
						report_result.text= Html.fromHtml("处理结果：<font color='#ff0000'>投诉成立</font>"+bean.body.complaint_info.complaints_result)
					}
					report_name.text=bean.body.order_info.order_name
					 report_number.text=bean.body.order_info.order_number
					 report_custom.text=bean.body.order_info.custom_name
					 report_master.text=bean.body.complaint_info.complaint_master
					 report_time.text=bean.body.complaint_info.complaint_time
					 report_type.text=bean.body.complaint_info.complaint_type
					 report_child.text=bean.body.complaint_info.complaint_child
					 report_desc.text=bean.body.complaint_info.complaint_desc

					 if (adapter == null) {
						 // Grid cells show the thumbnail list, while a tap hands the separate
						 // full-image list to ImageActivity.
						 adapter = object : HomeBaseAdapter<String>(bean.body.complaint_info.complaints_img_thumb, this@ReportHandleActivity, R.layout.report_handle_item) {
							 override fun initialise(view_holder: ViewHolder, item: String, position: Int) {
								 view_holder.glideimage(R.id.complaint_img,item,R.mipmap.repot_image)
								 view_holder.setClickListener(R.id.complaint_img, View.OnClickListener {
										// The viewer opens only when isFastDoubleClick returns
										// true.
										if(clickutil.isFastDoubleClick()){
								 			startActivity<ImageActivity>("list" to bean.body.complaint_info.complaint_img)
										}
								 })
							 }
						 }
						 report_grid.adapter = adapter
					 } else {
						 adapter?.setList(bean.body.complaint_info.complaints_img_thumb)
						 adapter?.notifyDataSetChanged()
					 }

				 } else if(bean.header.rspCode==401) {
					 showToast(bean.header.rspMsg)
				 }else if(bean.header.rspCode==1002) {
					 showToast(bean.header.rspMsg)
					 startActivity<LoginPassActivity>()

				 }else{
					 showToast("服务器繁忙，请稍后再试~")
				 }
			 }

			 override fun Error(e: String?) {
				 showToast("网络错误,请检查网络设置~")
			 }
		 })


	}

	override fun setListener() {

	}

}
