/*
 * Loads one recommended case from the server and fills the detail screen with it. init sets the
 * title and status bar colour and creates the loading dialog, then post sends the request using
 * the int extra "id". On success with rspCode 0, Deal fills the banner, the text fields, the
 * work-image grid and the review section. Any other code shows the server's rspMsg as a toast, and
 * a failed request shows a generic busy toast. The adaper field persists between calls, so a later
 * Deal reuses the existing grid adapter instead of building a new one.
 */
package com.jalrilor.jalrilor.mian

import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Case
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.widget.CustomDialog
import com.jalrilor.jalrilor.widget.ViewHolder

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class CaseActivity : BaseActivity() {
    /**
     * Created on the first Deal only; later calls replace its list through setList and
     * notifyDataSetChanged.
     */
    private var adaper: HomeBaseAdapter<String>? = null;
    private var dialog: CustomDialog? = null;
    override fun getLayout(): Int {
        return R.layout.case_activity
    }

    override fun init() {
        showActionBar("案例详情", "");
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style);
        // Must run before post, because post calls dialog?.show() and a null dialog would silently
        // skip the loading indicator.
        dialog = CustomDialog(this, R.style.CustomDialog);
        post();
    }

    private fun post() {

            dialog?.show();
            // A missing extra falls back to 0, which is then sent as caseId "0".
            var caseId = intent.getIntExtra("id", 0);
        // The sec header is MD5Util.encrypt of a fixed prefix joined with the full endpoint
        // address, so changing the base URL or the method name below means changing this string
        // too.
        var sec =MD5Util.encrypt("YOUR_API_SECREThttps://api.service.example/Customer/Chome/getRecommendCaseInfo")
        HttpUtil.setBase_Url("https://api.service.example/Customer/Chome/")
               .putHead("sec", sec)
               .putKeyCode("caseId",caseId.toString())
               .AskHead("getRecommendCaseInfo",object : HttpUtil.OnDataListener {
                   override fun Success(content: String?) {
                       dialog?.hide();
                       // The dialog is hidden first, and then no views are touched if the activity
                       // is already closing.
                       if (isFinishing) return;
                       val body = Gson().fromJson(content, Case::class.java);
                           if (body.header.rspCode==0){
                               Deal(body);
                           }else{
                               // For any non-zero rspCode the views keep their layout defaults and
                               // only the server's message is shown.
                               showToast(body.header.rspMsg);
                           }
                   }

                   override fun Error(e: String?) {
                       dialog?.hide();
                       showToast("服务器繁忙，请稍后再试");
                   }
               })
    }

    private fun Deal(body: Case) {
     // Holds the work-image URLs in server order, so grid position i and strings[i] refer to the
     // same picture.
     var strings=ArrayList<String>();
        //显示图片
        Glide.with(this)
                .load(body.body.bannerImg)
                .error(R.mipmap.case_title)
                .placeholder(R.mipmap.case_title)
                .into(find<ImageView>(R.id.case_title))
        //显示文字
        find<TextView>(R.id.case_home).text=body.body.user;
        find<TextView>(R.id.case_big).text=body.body.roomInfo;
        find<TextView>(R.id.case_adress).text=body.body.address;
        // For example, a price of 300 is shown as "300元".
        find<TextView>(R.id.case_money).text = body.body.price.toString()+"元";
        // For example, master "A" and serviceType "B" give "A/B".
        find<TextView>(R.id.case_worker).text=body.body.master+"/"+body.body.serviceType;
        find<TextView>(R.id.case_content).text = body.body.needInfo;
        //动态设置Gridview
      body.body.workImg.forEach { strings.add(it.img) };
        if (adaper==null){
            adaper=object :HomeBaseAdapter<String>(strings,this,R.layout.workspace_item){
                override fun initialise(view_holder: ViewHolder, item: String, position: Int) {
                    view_holder.glideimage(R.id.work_image,item);
                }
            }
            find<GridView>(R.id.case_grid).adapter=adaper;
        }else{
            adaper?.setList(strings);
            adaper?.notifyDataSetChanged();
        }
        // The listener is set again on every Deal, so it always indexes the list from the latest
        // response.
        find<GridView>(R.id.case_grid).setOnItemClickListener { adapterView, view, i, l ->
            startActivity<ImageShower>("img" to strings[i])
        }
        find<ImageView>(R.id.case_title).setOnClickListener {
            // Tapping the banner opens ImageShower with the banner URL under the "img" key, the
            // same key the grid uses.
            startActivity<ImageShower>("img" to body.body.bannerImg)
        }
        //设置评论
        find<TextView>(R.id.case_name).text=body.body.user;
        find<TextView>(R.id.case_level).text="用户评价:"+body.body.appraiseLevel.toString();
        find<TextView>(R.id.case_time).text=body.body.reviewDate;
        find<TextView>(R.id.case_message).text=body.body.appraiseContent;

    }

    override fun setListener() {

    }
}
