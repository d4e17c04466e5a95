/*
 * Loads a paged news list over HTTP and shows it in this fragment. The first article of page 1
 * fills the header views, and the other articles go into a CustomListView through a
 * HomeBaseAdapter. Each response is parsed into a knowledge object and then copied into the shared
 * knowledge_item list. Reaching the bottom of the list requests another page, using the pageIndex
 * and isNext values from the last response. Tapping a row or the header opens
 * ShowInformationActivity with that article's URL.
 */
package com.jalrilor.jalrilor.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.knowledge
import com.jalrilor.jalrilor.Bean.knowledge_item
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseFragment
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.mian.ShowInformationActivity
import com.jalrilor.jalrilor.util.MD5Util.MD5Util
import com.jalrilor.jalrilor.util.OnScrollBottom
import com.jalrilor.jalrilor.util.setOnScrollBottomListener
import com.jalrilor.jalrilor.widget.CustomDialog
import com.jalrilor.jalrilor.widget.CustomListView
import com.jalrilor.jalrilor.widget.ViewHolder

import org.jetbrains.anko.startActivity

class Information_Fragment : BaseFragment() {

    override fun getLayout(): Int = R.layout.information_fragment

    /**
     * Accumulates the rows of every loaded page and is cleared only in init; it backs the adapter,
     * and row clicks index into it by position.
     */
    private val list = ArrayList<knowledge_item>()
    private var adapter: HomeBaseAdapter<knowledge_item>? = null
    /**
     * Starts at 1, and only the value 1 makes a response fill the header; after that it is
     * overwritten from the response's pageIndex.
     */
    private var Index = 1     //页数

    /**
     * Created in init, shown at the start of each post and hidden in both callbacks, so post must
     * not run before init.
     */
    private var dialog: CustomDialog? = null  //加载

    /**
     * Clears rows left from an earlier init, then requests the page held in Index.
     */
    override fun init() {
        list.clear()
        dialog = CustomDialog(context, R.style.CustomDialog)
        post()
    }

    private fun post() {
        dialog?.show()
        //请求签名：密钥 + 接口地址
        val md5 = MD5Util.encrypt("YOUR_APP_KEYhttps://api.newsfeed.example/Customer/Chome/getNewsList")
        // Sends type=news and the current Index as pageIndex, with the signature in the sec
        // header; the result arrives asynchronously in Success or Error.
        HttpUtil.setBase_Url("https://api.newsfeed.example/Customer/Chome/")
                .putHead("sec", md5)
                .putKeyCode("type", "news")
                .putKeyCode("pageIndex", Index.toString())
                .AskHead("getNewsList", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {
                        dialog?.hide()
                        // Replaces the previous response, because scroll reads isNext and
                        // pageIndex from the latest one.
                        body = Gson().fromJson(content, knowledge::class.java)
                        // A rspCode of 0 fills the views, 401 shows the server's rspMsg, and any
                        // other code shows the generic busy toast.
                        if (body.header.rspCode == 0) {   //成功
                            if (Index == 1)
                                // Kept apart from body so the header click still opens page 1's
                                // first article after later pages overwrite body.
                                banner = body
                            // With exactly one article, that article is appended to list; on the
                            // first page it is also shown in the header views, on a later page the
                            // adapter is refreshed.
                            if (body.body.articlelList.size == 1) {  //数组里面只有一条数据
                                for (i in body.body.articlelList) {
                                    // Copies title, cover image, view count, release time and
                                    // article URL into a row item.
                                    list.add(knowledge_item(i.title, i.coverImg, i.pv, i.releaseTime, i.articleUrl))
                                }

                                if (Index == 1) {
                                // On page 1 the cleared list holds only this article, so list[0]
                                // is the single article just added.
                                Glide.with(context).load(list[0].coverImg).into(view_layout?.findViewById<ImageView>(R.id.information_title)) //主图
                                view_layout?.findViewById<TextView>(R.id.information_message)?.text = list[0].title //标题
                                view_layout?.findViewById<TextView>(R.id.information_num)?.text = "浏览量：" + list[0].pv   //浏览量
                                view_layout?.findViewById<TextView>(R.id.information_timer)?.text = list[0].releaseTime   //发布时间
                                } else adapter?.notifyDataSetChanged()
                                dialog?.hide()
                            } else if (body.body.articlelList.size > 1) {    //有多条数据
                                //第一页的第一条显示在顶部，列表里只放其余的数据
                                for (i in (if (Index == 1) 1 else 0)..body.body.articlelList.size - 1) {
                                    list.add(knowledge_item(body.body.articlelList[i].title,
                                            body.body.articlelList[i].coverImg,
                                            body.body.articlelList[i].pv,
                                            body.body.articlelList[i].releaseTime,
                                            body.body.articlelList[i].articleUrl))
                                }


                                // The adapter is built on the first page that has several articles
                                // and is bound to list; later pages only hand list back and
                                // refresh the view.
                                if (null == adapter) {
                                    //把之前除去第一条数据之后的所有数据添加到适配其里面
                                    adapter = object : HomeBaseAdapter<knowledge_item>(list, context, R.layout.information_item) {
                                        // Binds one row: title, view count with its label, release
                                        // time and the cover loaded through Glide.
                                        override fun initialise(view_holder: ViewHolder, item: knowledge_item, position: Int) {
                                            view_holder.setText(R.id.information_message, item.title)
                                            view_holder.setText(R.id.information_num, "浏览量：${item.pv}")
                                            view_holder.setText(R.id.information_timer, item.releaseTime)
                                            view_holder.glideimage(R.id.information_image, item.coverImg)
                                        }

                                    }
                                    view_layout?.findViewById<CustomListView>(R.id.information_list)?.setAdapter(adapter)
                                } else {
                                    // Passes the same list instance again, so the adapter shows
                                    // every row accumulated so far.
                                    adapter?.setList(list)
                                    adapter?.notifyDataSetChanged()
                                }

                                // The header is taken from element 0 of the first page only.
                                if (Index == 1) {
                                Glide.with(context).load(body.body.articlelList[0].coverImg).into(view_layout?.findViewById<ImageView>(R.id.information_title))  //主图
                                view_layout?.findViewById<TextView>(R.id.information_message)?.text = body.body.articlelList[0].title //标题
                                view_layout?.findViewById<TextView>(R.id.information_num)?.text = "浏览量：" + body.body.articlelList[0].pv  //浏览量
                                view_layout?.findViewById<TextView>(R.id.information_timer)?.text = body.body.articlelList[0].releaseTime //发布时间
                                }

                            } else {    //没有数据
                                // An empty page hides only the header container; rows already in
                                // the list stay.
                                view!!.findViewById<LinearLayout>(R.id.information_big).visibility = View.GONE
                            }
                        } else if (body.header.rspCode == 401) {
                            showToast(body.header.rspMsg)
                        } else {
                            showToast("服务器繁忙，请稍后再试")
                        }
                    }

                    // Leaves Index and body unchanged, so the next bottom scroll repeats the
                    // request with the same values.
                    override fun Error(e: String?) {
                        dialog?.hide()
                        showToast("服务器繁忙，请稍后再试")
                    }
                })
    }

    lateinit private var body: knowledge
    private var banner: knowledge? = null   // the first page, whose first article is the header

    /**
     * Wires the row click, the header click and the bottom-scroll paging to the state that post
     * fills.
     */
    override fun setListener() {

        //知识库列表点击事件
        view!!.findViewById<CustomListView>(R.id.information_list).setOnItemClickListener { _, _, position, _ ->
            (activity as Context).startActivity<ShowInformationActivity>("link" to list[position].articleUrl)
        }

        //主题点击事件
        view!!.findViewById<LinearLayout>(R.id.information_big).setOnClickListener {
            // Does nothing until page 1 has loaded, because banner is still null.
            banner?.let { (activity as Context).startActivity<ShowInformationActivity>("link" to it.body.articlelList[0].articleUrl) }
        }

        //列表上拉加载
        view_layout?.findViewById<CustomListView>(R.id.information_list)?.let {
            it.setOnScrollBottomListener(object : OnScrollBottom {

                override fun scroll() {
                    // body is lateinit and only assigned in Success, so it is checked before it is
                    // read.
                    if (::body.isInitialized && body.body.isNext != 0) {  //是否有下一页
                        // For example, a response with pageIndex 2 and isNext 1 makes the next
                        // request send pageIndex "2".
                        Index = body.body.pageIndex
                        post()
                    }
                }
            })
        }
    }
}
