/*
 * Lets the user rate an order and send the rating to the server. getMessage loads the evaluation
 * tags into a grid, and the user can toggle up to three of them. The user also picks one of three
 * comment results and sets three star ratings. The tag items in list, the chosen ids in num and
 * the counter i are shared between the grid click handler and post, and these three must stay in
 * step. post checks every input, joins the chosen tag ids and sends them with the order id and
 * token; a success notifies other screens through EventBus and closes.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.widget.AdapterView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.EvaluateTag
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import kotlinx.android.synthetic.main.evaluate_activity.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class EvaluateActivity : BaseActivity() {

    var adapter: HomeBaseAdapter<EvaluateTag.Body>? = null
    // number of currently selected tags
    private var i = 0
    /**
     * Tag items backing the grid; status true means selected, and the adapter draws a selected tag
     * highlighted.
     */
    val list: ArrayList<EvaluateTag.Body> = ArrayList()
    /**
     * Ids of the selected tags in the order they were tapped; post joins them into the
     * evaluate_tag field.
     */
    private val num: ArrayList<Int> = ArrayList()
    private var order_id = 0
    private var access_token = ""
    /**
     * Ratings are kept as strings, and "0" means not yet rated; a rating of 3.5f is stored as
     * "3.5".
     */
    private var rating0 = "0"
    private var rating1 = "0"
    private var rating2 = "0"
    // 3 means no comment result chosen yet
    private var comment_type = 3
    private var preferences: SharedPreferences? = null
    private lateinit var clickutil: ClickUtils


    override fun getLayout(): Int {
        return R.layout.evaluate_activity
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("订单评价", "")
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // Uses an empty token when none is stored.
        access_token = preferences?.getString("access_token", "")!!
        // Defaults to 0 when the intent carries no order_id.
        order_id = intent.getIntExtra("order_id", 0)
        getMessage()
        clickutil = ClickUtils()
    }

    private fun getMessage() {
        // The sec header holds HttpUtil.setMD5 of the same path that is passed to AskHead.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/getEvaluateTag")).AskHead("c_api/Order/getEvaluateTag", object : HttpUtil.OnDataListener {
            override fun Error(e: String?) {
                showToast("网络错误,请检查网络设置~")
            }

            override fun Success(content: String?) {
                val bean = Gson().fromJson(content, EvaluateTag::class.java)
                // Only rspCode 0 fills the grid; any other code leaves it unchanged and shows no
                // message.
                if (bean.header.rspCode == 0) {
                    for (li in bean.body) {
                        list.add(EvaluateTag.Body(li.tag_id, li.tag_name, li.status))
                    }

                    // The first successful response creates the grid adapter; any later response
                    // only refreshes it.
                    if (adapter == null) {
                        adapter = object : HomeBaseAdapter<EvaluateTag.Body>(list, this@EvaluateActivity, R.layout.screen_item) {
                            override fun initialise(view_holder: ViewHolder, item: EvaluateTag.Body, position: Int) {
                                view_holder.setText(R.id.screen_text, item.tag_name)
                                if (item.status) {
                                    view_holder.setbackcolor(R.id.screen_text, R.drawable.issue_service)
                                    view_holder.settextcolor(R.id.screen_text, resources.getColor(R.color.white))
                                } else {
                                    view_holder.setbackcolor(R.id.screen_text, R.drawable.recharge_gray)
                                    view_holder.settextcolor(R.id.screen_text, resources.getColor(R.color.case_gray))
                                }
                            }
                        }
                        evaluate_grid.adapter = adapter
                    } else {
                        adapter?.setList(list)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        })

    }

    override fun setListener() {
        // Tapping a selected tag deselects it. Tapping an unselected tag selects it unless three
        // are already chosen. For example, with i == 3 a fourth tap only shows the limit toast,
        // while deselecting one tag drops i to 2 and frees a slot.
        evaluate_grid.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (list[position].status) {
                list[position].status = false
                num.remove(list[position].tag_id)
                i--
            } else {
                if (i == 3) {
                    showToast("最多选择三个标签~")
                } else {
                    list[position].status = true
                    num.add(list[position].tag_id)
                    i++
                }
            }
            // Redraws the grid so the colours match the new status.
            adapter?.setList(list)
            adapter?.notifyDataSetChanged()
        }

        // Maps the three radio buttons to comment_type 0, 1 and 2; it stays 3 until one is
        // checked.
        evaluate_rg.setOnCheckedChangeListener { _, p1 ->
            when (p1) {
                evaluate_rb1.id -> comment_type = 0
                evaluate_rb2.id -> comment_type = 1
                evaluate_rb3.id -> comment_type = 2
            }
        }

        assess_rating.setOnRatingBarChangeListener { _, rating, _ ->
            rating0 = rating.toString()
        }

        assess_rating1.setOnRatingBarChangeListener { _, rating, _ ->
            rating1 = rating.toString()
        }

        assess_rating2.setOnRatingBarChangeListener { _, rating, _ ->
            rating2 = rating.toString()
        }

        // post runs only when clickutil.isFastDoubleClick returns true.
        evaluate_button.setOnClickListener {
            if (clickutil.isFastDoubleClick) {
                post()
            }
        }
    }

    private fun post() {
        var get = ""
        // The checks run in this fixed order and only the first missing input is reported; nothing
        // is sent until all of them pass.
        if (comment_type == 3) {
            showToast("请选择评论结果~")
        } else if (rating0 == "0") {
            showToast("请选择服务质量值~")
        } else if (rating1 == "0") {
            showToast("请选择服务态度值~")
        } else if (rating2 == "0") {
            showToast("请选择服务效率值~")
        } else if (num.size == 0) {
            showToast("请选择师傅印象~")
        } else {
            // Joins the ids with commas and no trailing comma; num [4, 7, 9] gives "4,7,9".
            for (i in num.indices) {
                get += if (i == num.size - 1) {
                    num[i].toString()
                } else {
                    "${num[i]}" + ","
                }
            }
            HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/evaluateOrder"))
                    .putKeyCode("access_token", access_token)
                    .putKeyCode("order_id", order_id.toString())
                    .putKeyCode("service_quality", rating0)
                    .putKeyCode("service_attitude", rating1)
                    .putKeyCode("service_efficiency", rating2)
                    .putKeyCode("comment_type", comment_type.toString())
                    .putKeyCode("UserEvaluate", evaluate_edit.text.toString())
                    .putKeyCode("evaluate_tag", get)
                    .AskHead("c_api/Order/evaluateOrder", object : HttpUtil.OnDataListener {
                        override fun Success(content: String?) {
                            val bean = Gson().fromJson(content, login_code::class.java)
                            // On success, "ApplyRefund" and "Comment" are posted as plain string
                            // events so that subscribers can refresh, and then the screen closes.
                            if (bean.header.rspCode == 0) {
                                showToast("评论成功~")
                                EventBus.getDefault().post("ApplyRefund")
                                EventBus.getDefault().post("Comment")
                                finish()
                            } else if (bean.header.rspCode == 401) {
                                showToast(bean.header.rspMsg)
                            } else if (bean.header.rspCode == 1002){
                                showToast(bean.header.rspMsg)
                                this@EvaluateActivity.startActivity<LoginPassActivity>()
                            } else {
                                showToast("服务器繁忙，请稍后再试~")
                            }
                        }

                        override fun Error(e: String?) {
                            showToast("网络异常,请检查您的网络~~")
                        }

                    })
        }
    }
}
