/*
 * Loads the user's comments from the server and shows them in a list. On init it reads userId from
 * the "register" preferences, signs the request with an MD5 digest, shows a loading dialog and
 * sends the request through HttpUtil. The success callback caches the raw response, then branches
 * on rspCode: 1002 sends the user to LoginActivity, 0 saves the profile fields and counts and
 * binds a merged comment list, and any other value shows a busy toast. Both callbacks hide the
 * loading dialog.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.content.SharedPreferences
import android.text.Html
import android.view.View
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.comment
import com.jalrilor.jalrilor.Bean.mecomment
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.mian.LoginActivity
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.widget.CustomDialog
import com.jalrilor.jalrilor.widget.ViewHolder
import kotlinx.android.synthetic.main.all_comment_fragment.view.*
import org.jetbrains.anko.startActivity

class AllComment_Fragment : BaseFragment() {
    override fun getLayout(): Int {
        return R.layout.all_comment_fragment
    }

    lateinit private var preferences: SharedPreferences
    lateinit private var editor: SharedPreferences.Editor
    private var dialog: CustomDialog? = null
    override fun init() {
        preferences = context!!.getSharedPreferences("register", Context.MODE_PRIVATE)
        // The editor comes from preferences, so it must be created after it.
        editor = preferences.edit()
        // If no userId is stored, the empty default is sent as the userId value.
        val s = preferences.getString("userId","")
        // request signature: MD5 of the API secret followed by the request URL
        var str = "YOUR_API_SECREThttps://api.shop.example/customer/Cusers/usercomment"
        // The digest is sent below as the sec header.
        val md5 = MD5Util.encrypt(str)
        // The loading dialog stays up until Success or Error hides it.
        dialog = CustomDialog(context, R.style.CustomDialog)
        dialog?.show()
        val util = HttpUtil.setBase_Url("https://api.shop.example/customer/Cusers/")

        // The chained calls add the header and the userId key before AskHead requests the
        // usercomment path.
        util.putHead("sec", md5)
                .putKeyCode("userId", s.toString())
                .AskHead("usercomment", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        // The raw response is cached under allcomment before parsing, so it is
                        // stored even for the 1002 and unknown-code branches.
                        editor.putString("allcomment", content).commit()
                        // Gson maps the JSON into mecomment, and header.rspCode picks the branch
                        // below.
                        var str = Gson().fromJson(content, mecomment::class.java)
                        if(str.header.rspCode==1002){
                            showToast("您还没有登陆呦~请登录")
                            context.startActivity<LoginActivity>()
                        }else if(str.header.rspCode==0){
                            // commit writes these values synchronously before the list is built.
                            editor.putString("userName",str.body.userName)
                                    .putString("headImg",str.body.headImg)
                                    .putInt("allCommentCount", str.body.allCommentCount)
                                    .putInt("returnCommentCount", str.body.returnCommentCount)
                                    .commit()
                            // Entries from allComment come first, then those from returnComment.
                            // For example, 3 all and 2 returned comments give 5 rows, with the
                            // returned ones at positions 3 and 4.
                            var comments=ArrayList<comment>()
                            for (i in str.body.allComment){
                                val userName = i.userName
                                val headImg = i.headImg
                                val commentTime = i.commentTime
                                val content = i.content
                                val masterContent = i.masterContent
                                comments.add(com.jalrilor.jalrilor.Bean.comment(userName, headImg, commentTime, content, masterContent))
                            }
                            for (j in str.body.returnComment){
                                val userName = j.userName
                                val headImg = j.headImg
                                val commentTime = j.commentTime
                                val content = j.content
                                val masterContent = j.masterContent
                                comments.add(com.jalrilor.jalrilor.Bean.comment(userName, headImg, commentTime, content, masterContent))
                            }

                            // Each row is inflated from work_item and filled from the merged list.
                            var adapter1 = object : HomeBaseAdapter<com.jalrilor.jalrilor.Bean.comment>(comments,context,R.layout.work_item){
                                override fun initialise(view_holder: ViewHolder, item: com.jalrilor.jalrilor.Bean.comment, position: Int) {
                                    view_holder.setText(R.id.work_name,item.userName)
                                    view_holder.setText(R.id.work_timer,item.commentTime)
                                    view_holder.setText(R.id.work_message,item.content)
                                    // For a non-empty masterContent, Html.fromHtml(...).toString()
                                    // drops the font span, so the reply view shows the plain 师傅回评:
                                    // label followed by the reply, with no colour.
                                    if (item.masterContent!=""){
                                        var str="<font color='#fe650e'>师傅回评:</font>"+item.masterContent
                                        view_holder.setText(R.id.work_reply,Html.fromHtml(str).toString())
                                        view_holder.setStatus(R.id.work_reply,View.VISIBLE)
                                    }else{
                                        // An empty masterContent takes the other ViewHolder call
                                        // for the reply view.
                                        view_holder.setTextvisi(R.id.work_reply)
                                    }

                                }
                            }
                            // If the fragment's view is null when the response arrives, no adapter
                            // is set.
                            view?.all_list?.adapter=adapter1

                        }else{
                            showToast("服务器繁忙,请稍后再试")
                        }
                        // This is reached on every Success branch, including the login redirect.
                        dialog?.hide()
                    }

                    override fun Error(e: String?) {
                        // A failed request shows the same message as an unknown rspCode.
                        showToast("服务器繁忙,请稍后再试")
                        dialog?.hide()
                    }

                })
    }

    /**
     * Nothing is registered here, and all of the work happens in init.
     */
    override fun setListener() {

    }

}
