/*
 * Lets the user pick a province, city and area with CitySelectView and hands the choice back to
 * the caller. init loads the province list from the server into the view. The view's onclik
 * callbacks then store the name and id of each level in the matching pair of fields. The confirm
 * button checks which levels are filled and, depending on the "key" extra, returns them as the
 * activity result under "cityDate", posts them through EventBus, or both, as Info items tagged 0,
 * 1 and 2.
 */
package com.jalrilor.jalrilor.mian

import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.CitysBean
import com.jalrilor.jalrilor.Bean.Info
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.CitySelectView
import org.greenrobot.eventbus.EventBus

class CityActivity : BaseActivity() {
    private var preferences: SharedPreferences? = null
    /**
     * Holds the province name, with pid as its id. area with cid holds the city level and county
     * with aid holds the area level in the same way; each is empty until picked.
     */
    private var city = ""
    private var area = ""
    private var county = ""
    private var pid = ""
    private var cid = ""
    private var aid = ""

    override fun getLayout(): Int {
        return R.layout.city_activity
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("城市选择", "确定")
        initcity()
    }

    private fun initcity() {
        HttpUtil.putHead("sec", HttpUtil.setMD5("m_api/City/getProvince"))
            .AskHead("m_api/City/getProvince", object : HttpUtil.OnDataListener {
                override fun Error(e: String?) {
                    showToast("网络错误,请检查网络设置~")
                }

                override fun Success(content: String?) {
                    // Each body item is copied into a new CitysBean.Body with the same id, name
                    // and statuses before it is given to the view.
                    val bean = Gson().fromJson(content.toString(), CitysBean::class.java)
                    val citys = arrayListOf<CitysBean.Body>()
                    for (item in bean.body) {
                        citys.add(CitysBean.Body(item.id, item.name, item.statuses))
                    }
                    findViewById<CitySelectView>(R.id.city_view).setAdapter(citys)

                }
            })

    }

    override fun setListener() {
        findViewById<CitySelectView>(R.id.city_view)
            .onclick = object : CitySelectView.onclik {
                override fun provincename(str: String, id: String) {
                    city = str
                    pid = id

                }

                override fun cityname(str: String, id: String) {
                    area = str
                    cid = id

                }

                override fun areaname(str: String, id: String) {
                    county = str
                    aid = id
                }
            }
        findViewById<TextView>(R.id.action_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks run in order: province, then city, then the key-specific rules. So key 3
                // without an area shows the area prompt, while key 2 returns with an empty area
                // name.
                val key = intent.getIntExtra("key", 0)
                if (city == "") {
                    showToast("请选择所在省份~")
                } else if (area == "") {
                    showToast("请选择所在城市~")
                } else if (key == 2) {
                    val intent = intent
                    val data = arrayListOf<Info>(
                        Info(0, pid, city),
                        Info(1, cid, area), Info(2, aid, county)
                    )
                    val bd = intent.extras
                    bd.putSerializable("cityDate", data)
                    intent.putExtras(bd)
                    setResult(RESULT_OK, intent)
                    finish()
                } else if (key == 3) {
                    if (county == "") {
                        showToast("请选择所在地区~")
                    } else {
                        val intent = intent
                        val data = arrayListOf<Info>(
                            Info(0, pid, city),
                            Info(1, cid, area), Info(2, aid, county)
                        )
                        val bd = intent.extras
                        bd.putSerializable("cityDate", data)
                        intent.putExtras(bd)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                } else if (county == "") {
                    if (key == 1) {
                        if (county == "") {
                            showToast("请选择所在地区~")
                        }
                    } else {
                        val data = arrayListOf<Info>(
                            Info(0, pid, city),
                            Info(1, cid, area), Info(2, aid, county)
                        )
                        EventBus.getDefault().post(Info(0, pid, city))
                        EventBus.getDefault().post(Info(1, cid, area))
                        EventBus.getDefault().post(Info(2, aid, county))
                        EventBus.getDefault().post(data)
                        finish()
                    }
                } else {
                    val data = arrayListOf<Info>(
                        Info(0, pid, city),
                        Info(1, cid, area), Info(2, aid, county)
                    )
                    // With all three levels set, key 0 both sets the result and posts events. Key
                    // 1, for example, only posts four events: one Info per level and then the
                    // whole list.
                    if (key == 0) {
                        val intent = intent
                        val bd = intent.extras
                        bd.putSerializable("cityDate", data)
                        intent.putExtras(bd)
                        setResult(RESULT_OK, intent)
                    }

                    EventBus.getDefault().post(Info(0, pid, city))
                    EventBus.getDefault().post(Info(1, cid, area))
                    EventBus.getDefault().post(Info(2, aid, county))
                    EventBus.getDefault().post(data)
                    finish()
                }
            }
        })
    }
}
