/*
 * Exercises the masters tab of MainActivity: filtering the list by job category and by region,
 * opening a master's profile with its three pages, and favouriting a master, who then shows under
 * the Me tab's masters screen. Screens starts and taps everything, and backend.await guards each
 * check on data that loads after a tap. Of the child screens that pick a filter, the category
 * screen finishes on a tap and the tabs screen updates on its own, while the city screen's result
 * is handed back by hand with receiveResult. Rows are compared by their joined texts, and names()
 * keeps only the first word of each row.
 */
package com.jalrilor.jalrilor.browse

import android.app.Activity
import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.MainActivity
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.fragment.CollectFragment
import com.jalrilor.jalrilor.fragment.DetailEvaluate_Fragment
import com.jalrilor.jalrilor.fragment.DetailPreson_Fragment
import com.jalrilor.jalrilor.fragment.DetailService_Fragment
import com.jalrilor.jalrilor.fragment.HistoryFragment
import com.jalrilor.jalrilor.mian.CategoryActivity
import com.jalrilor.jalrilor.mian.CityActivity
import com.jalrilor.jalrilor.mian.DetailsActivity
import com.jalrilor.jalrilor.mian.LoginPassActivity
import com.jalrilor.jalrilor.mian.WorkDetailsActivity
import com.jalrilor.jalrilor.mian.WorkerManageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Find a master (filters, profile, reviews); favourite a master, my masters. */
@RunWith(RobolectricTestRunner::class)
class MastersTest {
    @get:Rule val backend = Backend()
    private val screens = Screens(backend)

    @After fun close() = screens.close()

    /**
     * Opens the tabs, switches to the masters tab and waits for all five masters, which is the
     * unfiltered count the filters are compared against.
     */
    private fun mastersTab(): MainActivity {
        val main = screens.start(MainActivity::class.java)
        screens.tap(main.findViewById(R.id.worker))
        backend.await { (main.findViewById<ListView>(R.id.worker_list)?.adapter?.count ?: 0) == 5 }
        return main
    }

    /**
     * Keeps the first word of each joined row, the master's name, so a filter can be checked by
     * who remains.
     */
    private fun names(main: Activity) = screens.rows(main.findViewById<ListView>(R.id.worker_list)).map { it.substringBefore(' ') }

    @Test
    fun mastersFilterByCategoryAndRegionAndReset() {
        val main = mastersTab()
        assertEquals("张建国 家具、灯具、水电改造 广州市 128次服务  好评率50% 500.00", screens.rows(main.findViewById<ListView>(R.id.worker_list))[0])

        val category = screens.next { screens.tap(main.findViewById(R.id.worker_type)) } as CategoryActivity
        val classes = category.findViewById<ListView>(R.id.category_list)
        backend.await { (classes.adapter?.count ?: 0) == 3 }
        // The category rows and their tag grids are built through the adapters rather than taken
        // from the screen; tapping the second tag of the first class picks that job.
        val row = classes.adapter.getView(0, null, classes)
        val jobs = row.findViewById<GridView>(R.id.item_tag)
        screens.tap(jobs.adapter.getView(1, null, jobs))
        // Picking a tag closes the category screen at once, and the list narrows to the masters
        // who offer that job.
        assertTrue(category.isFinishing)
        backend.await { names(main) == listOf("张建国", "王芳") }
        assertEquals("灯具", main.findViewById<TextView>(R.id.worker_kind).text.toString())

        // The city screen is started by hand from the captured intent, so that its result can
        // later be fed back to the tabs screen as the answer to that same request.
        val cityIntent = screens.started { screens.tap(main.findViewById(R.id.worker_city)) }
        val city = screens.start(CityActivity::class.java, cityIntent)
        val levels = city.findViewById<ViewGroup>(R.id.city_view)
        // The three levels are the child lists of city_view; each is awaited because its entries
        // load only after the level above has been picked.
        for ((level, place) in listOf(0 to "广东省", 1 to "广州市", 2 to "天河区")) {
            val list = levels.getChildAt(level) as ListView
            backend.await { screens.rows(list).contains(place) }
            screens.tapItem(list, screens.rows(list).indexOf(place))
        }
        screens.tap(city.action_right)
        assertTrue(city.isFinishing)
        // The city screen was built on its own controller, so its result intent is delivered to
        // the tabs screen explicitly.
        shadowOf(main).receiveResult(cityIntent, Activity.RESULT_OK, shadowOf(city).resultIntent)
        backend.await { names(main) == listOf("张建国") }
        assertEquals("广州市", main.findViewById<TextView>(R.id.worker_adress).text.toString())

        // The reset entry clears both filters: all five masters return and both labels go back to
        // their defaults.
        screens.tap(main.findViewById(R.id.fragment_again))
        backend.await { names(main).size == 5 }
        assertEquals("全国", main.findViewById<TextView>(R.id.worker_adress).text.toString())
        assertEquals("全部", main.findViewById<TextView>(R.id.worker_kind).text.toString())
    }

    @Test
    fun aMastersProfileShowsPersonServicesAndReviews() {
        val main = mastersTab()
        val details = screens.next { screens.tapItem(main.findViewById(R.id.worker_list), 0) } as DetailsActivity
        backend.await { details.findViewById<TextView>(R.id.detail_name).text.toString() == "张建国" }
        assertEquals("500.00", details.findViewById<TextView>(R.id.detail_deposit_money).text.toString())
        assertEquals("金牌师傅", details.findViewById<TextView>(R.id.detail_cooperation).text.toString())
        val tabs = details.findViewById<TabLayout>(R.id.detail_tab)
        assertEquals(listOf("个人信息", "服务信息", "雇主评价"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // Moving the pager to the last page and settling lets the pager create the page fragments;
        // each is then looked up by type, and single() fails if one is missing or doubled.
        details.findViewById<ViewPager>(R.id.detail_pager).currentItem = 2
        screens.settle()
        val pages = details.supportFragmentManager.fragments
        val person = pages.filterIsInstance<DetailPreson_Fragment>().single()
        val service = pages.filterIsInstance<DetailService_Fragment>().single()
        val reviews = pages.filterIsInstance<DetailEvaluate_Fragment>().single()
        // One wait covers all three pages because each loads its own data; the null-safe reads
        // keep the condition false until the views exist.
        backend.await { person.worker_name?.text == "工人姓名：张建国" && (service.service_class_list?.adapter?.count ?: 0) == 3 && reviews.evaluate_good?.text == "用户好评：1条" }
        assertEquals("团队人数：3人", person.worker_employee_num?.text.toString())
        assertEquals(listOf("家具", "灯具", "水电改造"), screens.rows(service.service_class_list!!))
        assertEquals(listOf("准时上门", "技术专业", "干活利索"), reviews.evaluate_grid1!!.tags)
        assertEquals("评价解释：1条", reviews.evaluate_explain?.text.toString())

        // The reviews page links to the full review list, whose single review ends with the
        // master's reply.
        val all = screens.next { screens.tap(reviews.evaluate_centre!!) } as WorkDetailsActivity
        val list = all.findViewById<ListView>(R.id.work_list)
        backend.await { screens.rows(list).singleOrNull()?.startsWith("周先生 服务评分：3") == true }
        assertTrue(screens.rows(list)[0].endsWith("师傅回复：路上堵车，抱歉。"))
        // Tapping the first filter in work_grid reloads the list, so the single row is awaited
        // until it shows the good-review label.
        screens.tapItem(all.findViewById<GridView>(R.id.work_grid), 0)
        backend.await { screens.rows(list).singleOrNull()?.contains("服务评价：好评") == true }
    }

    @Test
    fun aFavouriteMasterShowsUnderMyMastersUntilRemoved() {
        val main = mastersTab()
        val guest = screens.next { screens.tapItem(main.findViewById(R.id.worker_list), 0) } as DetailsActivity
        backend.await { guest.findViewById<TextView>(R.id.detail_name).text.isNotEmpty() }
        // Without a login the favourite button only routes to the login screen with a toast.
        val gate = screens.started { screens.tap(guest.findViewById(R.id.detail_collection)) }
        assertEquals(LoginPassActivity::class.java.name, gate.component!!.className)
        assertEquals("登录之后才能关注师傅咯~", ShadowToast.getTextOfLatestToast())

        backend.login()
        // A second details screen is started with no extras once logged in; the register
        // preferences checked at the end hold master id 1.
        val details = screens.start(DetailsActivity::class.java)
        val collect = details.findViewById<TextView>(R.id.detail_collection)
        backend.await { details.findViewById<TextView>(R.id.detail_name).text.isNotEmpty() }
        screens.tap(collect)
        backend.awaitToast("收藏成功~")
        // The button's own label switches to the collected text once the server has accepted the
        // favourite.
        assertEquals("已收藏", collect.text.toString())

        // The tabs screen from the start of the test is still open, so its Me tab is used to reach
        // the masters management screen.
        screens.tap(main.findViewById(R.id.me))
        val mine = screens.next { screens.tap(main.findViewById(R.id.me_worker)) } as WorkerManageActivity
        val tabs = mine.findViewById<TabLayout>(R.id.worker_tab)
        assertEquals(listOf("历史服务", "我的收藏"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Settling lets both tab fragments create their views before they are read; view!! fails
        // if a page has none.
        screens.settle()
        val history = mine.supportFragmentManager.fragments.filterIsInstance<HistoryFragment>().single().view!!
        val collected = mine.supportFragmentManager.fragments.filterIsInstance<CollectFragment>().single().view!!
        fun count(page: View) = page.findViewById<TextView>(R.id.history_text).text.toString()
        // No order has been served in this test, so the history counts none while the favourites
        // count the one just added.
        backend.await { count(history) == "共有0位师傅为您服务" && count(collected) == "共收藏了1位师傅" }
        val favourites = collected.findViewById<ListView>(R.id.history_list)
        assertEquals("张建国", screens.rows(favourites)[0].substringBefore(' '))
        // Opening the favourite leads back to the same profile, already marked as collected;
        // tapping the button again removes it and the label reverts.
        val again = screens.next { screens.tapItem(favourites, 0) } as DetailsActivity
        backend.await { again.findViewById<TextView>(R.id.detail_collection).text == "已收藏" }
        screens.tap(again.findViewById(R.id.detail_collection))
        backend.awaitToast("已取消收藏~")
        assertEquals("收藏", again.findViewById<TextView>(R.id.detail_collection).text.toString())
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("register", Context.MODE_PRIVATE).getInt("master_id", 0))
    }
}
