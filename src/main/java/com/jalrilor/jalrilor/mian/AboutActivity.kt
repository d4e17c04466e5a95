/*
 * Shows an about screen whose link row fetches the user-protocol URL from the server and opens it
 * in ShowInformationActivity. init sets up the status bar, the action bar and the click helper,
 * then setListener wires the row to postLink, whose HTTP callback does the navigation.
 */
package com.jalrilor.jalrilor.mian

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Link
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import kotlinx.android.synthetic.main.about_activity.*

import org.jetbrains.anko.startActivity

class AboutActivity : BaseActivity() {

    private lateinit var clickutil: ClickUtils

    override fun getLayout(): Int {
        return R.layout.about_activity
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("关于微活","")
        clickutil = ClickUtils()
    }

    override fun setListener() {
        about_link.setOnClickListener {
            // postLink runs only when isFastDoubleClick() returns true; otherwise the tap is
            // ignored.
            if(clickutil.isFastDoubleClick()){
                postLink()
            }
        }
    }

    private fun postLink() {
        HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/User/userProtocols"))
                .AskHead("c_api/User/userProtocols",object : HttpUtil.OnDataListener{
                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content,Link::class.java)
                        // A reply that does not parse to a bean, or that carries a nonzero
                        // rspCode, leaves the screen as it is and shows no message.
                        if(bean!=null && bean.header.rspCode==0){
                            startActivity<ShowInformationActivity>("link" to bean.body.link)
                        }
                    }
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }
                })
    }
}
