/*
 * Shows the logged-in user's comments in two tabs, one for all comments and one for replies. init
 * builds a pager over AllComment_Fragment and BackComment_Fragment. If the stored "login" flag is
 * set, it then fills the avatar, name and tab labels from the "register" preferences; otherwise it
 * redirects to LoginActivity and finishes.
 */
package com.jalrilor.jalrilor.mian

import android.content.SharedPreferences
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.View

import com.bumptech.glide.Glide
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.BasePagerAdapter
import com.jalrilor.jalrilor.common.StatusBarUtils
import com.jalrilor.jalrilor.util.GlideCircleTransform
import com.jalrilor.jalrilor.view.AllComment_Fragment
import com.jalrilor.jalrilor.view.BackComment_Fragment

import kotlinx.android.synthetic.main.me_comment_activity.*
import org.jetbrains.anko.startActivity

class MeCommentActivity:BaseActivity() {
    override fun getLayout()=R.layout.me_comment_activity

    private lateinit var preferences:SharedPreferences
    private var adapter:BasePagerAdapter?=null
    override fun init() {
        showActionBar("我的评价", "")
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style)

        preferences=getSharedPreferences("register",0)

        // The pager is attached before the login check, so the fragments are set up even when the
        // activity then finishes.
        val list= arrayListOf<Fragment>(AllComment_Fragment(), BackComment_Fragment())
        if(adapter==null) {
            adapter = BasePagerAdapter(supportFragmentManager, list)
            me_comment_pager.adapter=adapter
        }else{
            adapter?.setList(list)
            adapter?.notifyDataSetChanged()
        }

        if(!preferences.getBoolean("login",false)){
            showToast("您还没有登陆，请登录~~")
            startActivity<LoginActivity>()
            finish()
            return
        }
        val username=preferences.getString("userName","")
        val header=preferences.getString("headImg","")
        val all=preferences.getInt("allCommentCount",0)
        val return1=preferences.getInt("returnCommentCount",0)

        // The same image serves as placeholder and error, so an empty headImg still shows the
        // default avatar, cropped round.
        Glide.with(this).load(header).placeholder(R.mipmap.preson_header).error(R.mipmap.preson_header).transform(GlideCircleTransform(this)).into(comment_image)
        me_comment_name.text=username
        me_comment_tab.setTabMode(TabLayout.MODE_FIXED)
        me_comment_tab.setupWithViewPager(me_comment_pager)
        // setupWithViewPager fills tabs from the adapter's titles; removing them and adding two
        // new ones replaces the labels with ones carrying the stored counts, e.g. all=5 and
        // return1=2 give "全部(5)" and "回评（2）".
        me_comment_tab.removeAllTabs()
        val title= arrayListOf("全部($all)","回评（$return1）")
        me_comment_tab.addTab(me_comment_tab.newTab().setText(title[0]))
        me_comment_tab.addTab(me_comment_tab.newTab().setText(title[1]))

    }

    override fun setListener() {
        me_comment_text.setOnClickListener(View.OnClickListener {
            // This link works without any login check, passing "value" as "0".
            this@MeCommentActivity.startActivity<OrderStateActivity>("value" to "0")
        })
    }
}
