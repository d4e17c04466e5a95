/*
 * Loads a paged list of articles of type "knowledge" from a remote endpoint with a signed header.
 * It shows the first page's first article in a large header area and the rest in a list, and
 * appends later pages when the list is scrolled to the bottom. init resets the paging state and
 * calls post, and the Success callback parses the response into body and fills list and adapter.
 * setListener wires item clicks, the header click and the scroll-to-bottom paging, which reads
 * body and Index.
 */
package com.jalrilor.jalrilor.view

import android.view.View
import android.widget.AdapterView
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

/**
 * 功能描述：干货
 */
public class Knowledge_Fragment : BaseFragment() {
    /**
     * Page number sent as pageIndex. A value of 1 marks the first page, which decides whether the
     * first article goes to the header. Before each later request it is set from the last
     * response.
     */
    private var Index: Int = 1
    /**
     * Backing list shared with the adapter and the item click handler. List view positions index
     * straight into it.
     */
    private val list: MutableList<knowledge_item> = mutableListOf()
    /**
     * Null until a response with more than one article creates it. After that it is reused for
     * every later page.
     */
    private var adapter: HomeBaseAdapter<knowledge_item>? = null
    private lateinit var body: knowledge
    /**
     * Holds the parsed first page so the header click can read its first article. It is only set
     * when Index is 1.
     */
    private var banner: knowledge? = null
    private var dialog: CustomDialog? = null
    override fun getLayout(): Int {
        return R.layout.information_fragment
    }

    /**
     * Clearing the list and resetting Index means running init again starts over from page one.
     */
    override fun init() {
        list.clear()
        Index = 1
        // The dialog must exist before post so the request can show it.
        dialog = CustomDialog(context, R.style.CustomDialog)
        post()

    }

    /**
     * Reads Index when called, so callers set Index first. Results arrive later through the
     * callbacks below.
     */
    private fun post() {
        if (dialog != null)
            dialog!!.show()
        // 签名：密钥 + 完整接口地址 的 MD5
        var str = "YOUR_APP_SECRET" + "https://api.sample-shop.example/Customer/Chome/getNewsList"
        var MD5 = MD5Util.encrypt(str);
        HttpUtil.setBase_Url("https://api.sample-shop.example/Customer/Chome/")
                .putHead("sec", MD5)
                .putKeyCode("type", "knowledge")
                .putKeyCode("pageIndex", Index.toString())
                .AskHead("getNewsList", object : HttpUtil.OnDataListener {
                    // On failure list, Index and body are left unchanged.
                    override fun Error(e: String?) {
                        if (dialog!=null)
                            dialog!!.hide()
                        showToast("服务器繁忙，请稍后再试")
                    }

                    override fun Success(content: String?) {
                        if (dialog!=null)
                            dialog!!.hide()
                       // A successful response replaces body, so later paging uses this page's
                       // values.
                       body = Gson().fromJson(content, knowledge::class.java)
                        // A code of 0 fills the views, 401 shows the server's own message, and any
                        // other code shows the busy toast.
                        if (body.header.rspCode == 0) {
                            if (Index == 1)
                                banner = body
                            // With exactly one article, it goes into list; on the first page also
                            // into the banner, with no adapter, and on a later page the adapter is
                            // refreshed.
                            if (body.body.articlelList.size == 1) {
                                for (str in body.body.articlelList) {
                                    list.add(knowledge_item(str.title, str.coverImg, str.pV, str.releaseTime, str.articleUrl))
                                }
                                if (Index == 1) {
                                // On the first page, list[0] is the single article just added.
                                Glide.with(context).load(list[0].coverImg).into(view_layout?.findViewById<ImageView>(R.id.information_title))
                                view_layout?.findViewById<TextView>(R.id.information_message)?.setText(list[0].title)
                                view_layout?.findViewById<TextView>(R.id.information_num)?.setText("浏览量：" + list[0].pV)
                                view_layout?.findViewById<TextView>(R.id.information_timer)?.setText(list[0].releaseTime)
                                } else adapter?.notifyDataSetChanged()
                                dialog?.hide()
                            } else if (body.body.articlelList.size > 1) {
                                // 第一条显示在顶部大图，其余进入列表
                                for (i in (if (Index == 1) 1 else 0)..body.body.articlelList.size - 1) {
                                    list.add(knowledge_item(body.body.articlelList[i].title, body.body.articlelList[i].coverImg, body.body.articlelList[i].pV, body.body.articlelList[i].releaseTime, body.body.articlelList[i].articleUrl))
                                }
                                // The adapter is built once over the same list object, so later
                                // pages only need a refresh.
                                if (adapter == null) {
                                    adapter = object : HomeBaseAdapter<knowledge_item>(list, context, R.layout.information_item) {
                                        override fun initialise(holder: ViewHolder, bean: knowledge_item, positon: Int) {
                                            holder.setText(R.id.information_tv_title, bean.title)
                                            holder.setText(R.id.information_contect, "浏览量：" + bean.pV)
                                            holder.setText(R.id.information_timer, bean.releaseTime)
                                            holder.glideimage(R.id.information_image, bean.coverImg)
                                        }
                                    }
                                    view_layout?.findViewById<CustomListView>(R.id.information_list)?.adapter = adapter
                                } else {
                                    adapter?.list = list
                                    adapter?.notifyDataSetChanged()
                                }
                                // The header uses the article skipped by the loop above.
                                if (Index == 1) {
                                Glide.with(context).load(body.body.articlelList[0].coverImg).into(view_layout?.findViewById<ImageView>(R.id.information_title))
                                view_layout?.findViewById<TextView>(R.id.information_message)?.setText(body.body.articlelList[0].title)
                                view_layout?.findViewById<TextView>(R.id.information_num)?.setText("浏览量：" + body.body.articlelList[0].pV)
                                view_layout?.findViewById<TextView>(R.id.information_timer)?.setText(body.body.articlelList[0].releaseTime)
                                }
                                dialog?.hide()
                            } else {
                                // An empty article list hides the header area. This reads view!!
                                // rather than view_layout.
                                view!!.findViewById<LinearLayout>(R.id.information_big).visibility = View.GONE

                            }
                        } else if (body.header.rspCode == 401) {
                            showToast(body.header.rspMsg)
                        } else {
                            showToast("服务器繁忙，请稍后再试")
                        }
                    }
                })

    }

    override fun setListener() {
        // Positions map directly into list. When the first page had more than one article, the
        // header article is not in list.
        view_layout?.findViewById<CustomListView>(R.id.information_list)?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                activity.startActivity<ShowInformationActivity>("link" to list[position].articleUrl)
            }

        })
        view_layout?.findViewById<LinearLayout>(R.id.information_big)?.setOnClickListener {

            // The banner opens the first article of the first page.
            banner?.let { activity.startActivity<ShowInformationActivity>("link" to it.body.articlelList[0].articleUrl) }
        }
        val scroll = object : OnScrollBottom {
            override fun scroll() {
                // body is lateinit and is only set in Success, so it is checked before it is
                // read.
                if (::body.isInitialized && body.body.isNext != 0) {
                    // The next request uses the pageIndex from the last response. An isNext of 0
                    // stops further loading.
                    Index = body.body.pageIndex
                    post()
                }
            }

        }
        view_layout?.findViewById<CustomListView>(R.id.information_list)?.setOnScrollBottomListener(scroll)
    }
}
