/*
 * Shows a horizontal three-column picker for province, city and area. setAdapter fills the
 * province column. A province tap starts a GetcityThread request, and its reply is parsed with
 * Gson into the city column. A city tap does the same for areas, and an area tap only marks the
 * chosen row. Each tap sets the statuses flag so that only the tapped row is true. It also reports
 * the name and id through onclick and passes empty strings for the levels below it. The columns
 * are added only in onFinishInflate, so the view has to be inflated from a layout.
 */
package com.jalrilor.jalrilor.widget

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ListView
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.CitysBean
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.AreaAdapter
import com.jalrilor.jalrilor.adapter.CityAdapter
import com.jalrilor.jalrilor.adapter.ProvinceAdapter
import com.jalrilor.jalrilor.thread.GetcityThread

class CitySelectView  // 注意：该处使用带两个参数的构造函数才能正确实例化
/**
 * attr is nullable so the one-argument constructor can pass null to this one.
 */
constructor(context: Context, attr: AttributeSet?) : LinearLayout(context, attr) {



    // The ListViews are created here but attached only in onFinishInflate, from left to right.
    private val province_ListView = ListView(context)
    private val city_ListView = ListView(context)
    private val area_ListView = ListView(context)
    private val province_list = ArrayList<CitysBean.Body>()
    private val city_list = ArrayList<CitysBean.Body>()
    private val area_list = ArrayList<CitysBean.Body>()
    // Holds the latest request thread; both reply handlers set it back to null.
    private var getcity: GetcityThread?=null
    // Counts province taps so that late city replies can be recognised and dropped.
    private var cityRequest = 0
    private var province_adapter: ProvinceAdapter?=null
    private var city_adapter: CityAdapter?=null
    private var area_adapter: AreaAdapter?=null
    // Optional receiver of selections; every callback is guarded by a null check.
    var onclick: onclik?=null

    //        省 监听接口
    interface onclik {
        //        省份信息
        fun provincename(str: String, id: String)
        //        市名称
        fun cityname(str: String, id: String)
        //        县名称
        fun areaname(str: String, id: String)
    }

    constructor(context: Context): this(context, null)

    init {
        if (attr != null) {
            val a = context.obtainStyledAttributes(R.styleable.CitySelectView)
            a.recycle()
        }
        orientation = LinearLayout.HORIZONTAL
    }

    // LayoutInflater calls this after inflation, so a view built only in code never gets its
    // columns or listeners.
    override fun onFinishInflate() {
        super.onFinishInflate()
        initListView(province_ListView)
        initListView(city_ListView)
        initListView(area_ListView)

        addView(province_ListView)
        addView(city_ListView)
        addView(area_ListView)

        setListener()
    }

    private fun setListener() {

        // A province tap empties the area column before cities are requested, so areas from the
        // previous province are not left showing.
        province_ListView.setOnItemClickListener { _ , _, position, _ ->
//            清空区县adapter
            area_list.clear()
            area_adapter?.setList(area_list)
            area_adapter?.notifyDataSetChanged()
//            判断选中的省份
            var count = province_list.size
            // Only the index equal to position gets statuses true; when the list is empty, the
            // range 0..-1 runs zero times.
            for (i in 0 .. count-1){
                province_list.get(i).statuses=(i==position)
                if (i==position){
                    var province_id = province_list.get(position).id.toString()
                    // Each tap starts a new request thread and overwrites getcity. Only the reply
                    // to the latest tap is passed on to cityHandler.
                    val request = ++cityRequest
                    // Example: after tap 1 and then tap 2, cityRequest is 2, so tap 1's reply sees
                    // request 1 and is ignored.
                    val replyHandler = object : Handler(Looper.getMainLooper()) {
                        override fun handleMessage(msg: Message?) {
                            if (request == cityRequest) cityHandler.handleMessage(msg)
                        }
                    }
                    // The thread posts its result to replyHandler, using the key "province_id" and
                    // this endpoint path.
                    getcity = GetcityThread(context,replyHandler, "province_id",province_id,"m_api/City/getCity")
                    getcity!!.start()
                    if (onclick!=null){
                        onclick!!.provincename(province_list.get(position).name,province_id)
                    }
                    // Empty name and id tell the listener that the city and area choices were
                    // reset.
                    if (onclick!=null){
                        onclick!!.cityname("","")
                    }
                    if (onclick!=null){
                        onclick!!.areaname("","")
                    }
                }

            }

        }
        // A city tap reports the city, blanks the area and requests areas; these replies carry no
        // request number, so each one that arrives replaces the area list.
        city_ListView.setOnItemClickListener { _, _, position, _ ->
            var count = city_list.size
            for (i in 0 .. count-1) {
                city_list.get(i).statuses = (i == position)
                if (i==position) {
                    var get_areaof_id = city_list.get(position).id.toString()
                    if (onclick!=null){
                        onclick!!.cityname(city_list.get(position).name,get_areaof_id)
                    }
                    if (onclick!=null){
                        onclick!!.areaname("","")
                    }
                    getcity = GetcityThread(context,countryHandler, "city_id",get_areaof_id,"m_api/City/getArea")
                    getcity!!.start()
                }
            }

        }
        area_ListView.setOnItemClickListener { _, _, position, _ ->
            var count = area_list.size
            for (i in 0 .. count-1){
                area_list.get(i).statuses=(i==position)
            }
            // Creates the area adapter here when no area reply has created it yet.
            if (area_adapter == null) {
                area_adapter = AreaAdapter(context,R.layout.country_item,area_list)
                area_ListView.setAdapter(area_adapter)
            } else {
                area_adapter?.setList(area_list)
                area_adapter?.notifyDataSetChanged()
            }
            if (onclick!=null){
                // Reports the tapped area's name and its id as a string.
                onclick!!.areaname(area_list.get(position).name,area_list.get(position).id.toString())
            }
        }
    }

    private fun initListView(listView: ListView) {
        // Weight 1 on each column shares the spare width evenly across the three lists.
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        lp.weight = 1.0f
        listView.layoutParams = lp
//        去掉ListView的滑动条
        listView.isVerticalScrollBarEnabled = false
//        设置ListView的分割线
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.divider = context.getDrawable(R.drawable.divider)
        } else {
            listView.divider = context.resources.getDrawable(R.drawable.divider)
        }
    }

    // province_list keeps a copy, but the first adapter receives the caller's list; cityHandler
    // later points the adapter at province_list.
    fun setAdapter(list: List<CitysBean.Body>) {
        province_list.clear()
        province_list.addAll(list)
        if (province_adapter == null) {
            province_adapter = ProvinceAdapter(context,R.layout.city_item,list)
            province_ListView!!.setAdapter(province_adapter)
        } else {
            province_adapter?.setList(list)
            province_adapter?.notifyDataSetChanged()
        }
    }


    // Runs on the main thread. It takes the string form of msg.obj as CitysBean JSON, rebuilds
    // city_list and then redraws the province column.
    private val cityHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            getcity=null
            if (msg!=null) {
                val date = msg.obj.toString()
                val list_new=ArrayList<CitysBean.Body>()
                val city: CitysBean
                city = Gson().fromJson(date, CitysBean::class.java)
                for (j in city.body) {
                    // Each entry is copied into a new Body with the same id, name and statuses.
                    list_new.add(CitysBean.Body(j.id, j.name,j.statuses))

                }
                city_list.clear()
                city_list.addAll(list_new)
                if (city_adapter == null) {
                    city_adapter = CityAdapter(context,R.layout.area_item,list_new)
                    city_ListView.setAdapter(city_adapter)
                } else {
                    city_adapter?.setList(list_new)
                    city_adapter?.notifyDataSetChanged()
                }
            }
            // This sits outside the null check, so the province selection made on tap is drawn
            // even when msg is null.
            province_adapter?.setList(province_list)
            province_adapter?.notifyDataSetChanged()
        }
    }
    
   // Mirrors cityHandler for the area column and then redraws the city column, so the city tap's
   // selection shows.
   private val countryHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            getcity=null
            if (msg!=null) {

                var list_new = ArrayList<CitysBean.Body>()
                val date = msg.obj.toString()

                val country: CitysBean
                country = Gson().fromJson(date, CitysBean::class.java)
                for (j in country.body) {
                    list_new.add(CitysBean.Body(j.id, j.name, j.statuses))

                }
                area_list.clear()
                area_list.addAll(list_new)
                if (area_adapter == null) {
                    area_adapter = AreaAdapter(context,R.layout.country_item,area_list)
                    area_ListView.setAdapter(area_adapter)
                    // Notified again right after setAdapter to make sure the new rows are drawn.
                    area_adapter?.notifyDataSetChanged()
                } else {
                    area_adapter?.setList(list_new)
                    area_adapter?.notifyDataSetChanged()
                }
            }
            city_adapter?.setList(city_list)
            city_adapter?.notifyDataSetChanged()
        }
    }
}
