/*
 * Checks the home tab and the search screen: what the grids, the news line and the adverts show,
 * and which screen a tap opens with which extras. Screens starts and taps everything and closes
 * the screens after each test, while backend.await holds each check until data that arrives
 * asynchronously is in place. Most taps are checked by the intent they start, so the target screen
 * is never actually launched. A login made mid-test is followed by a pause and resume of the
 * newest screen so that it reloads with the login.
 */
package com.jalrilor.jalrilor.browse

import android.text.TextUtils
import android.webkit.WebView
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.MainActivity
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.mian.EasyIssueActivity
import com.jalrilor.jalrilor.mian.FeedbackActivity
import com.jalrilor.jalrilor.mian.HardIssueActivity
import com.jalrilor.jalrilor.mian.LoginPassActivity
import com.jalrilor.jalrilor.mian.SearchActivity
import com.jalrilor.jalrilor.mian.ShowInformationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Browse home and search services. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule val backend = Backend()
    private val screens = Screens(backend)

    @After fun close() = screens.close()

    /**
     * Starts the tabs screen and returns once the advert grid has rows, which is taken as the sign
     * that the home data has loaded.
     */
    private fun home(): MainActivity {
        val main = screens.start(MainActivity::class.java)
        backend.await { (main.findViewById<GridView>(R.id.home_down_grid).adapter?.count ?: 0) > 0 }
        return main
    }

    @Test
    fun homeShowsTheServicesTheNewsLineAndAdvertsThatOpenTheirPage() {
        val main = home()
        assertEquals(listOf("家具", "灯具", "卫浴", "门窗"), screens.rows(main.findViewById<GridView>(R.id.home_grid1)))
        assertEquals(listOf("水电改造", "泥瓦铺贴", "木工制作", "墙面刷漆"), screens.rows(main.findViewById<GridView>(R.id.home_grid2)))
        val news = main.findViewById<TextView>(R.id.home_flipper)
        // Only the start of the news text is checked; the items in it are joined by a run of
        // spaces.
        assertTrue(news.text.startsWith("广州刘女士的衣柜安装订单已完成     深圳王先生"))
        // A marquee only scrolls on a selected TextView, and a repeat limit of -1 makes it scroll
        // without end.
        assertTrue(news.isSelected && news.ellipsize == TextUtils.TruncateAt.MARQUEE && news.marqueeRepeatLimit == -1)
        val ads = main.findViewById<GridView>(R.id.home_down_grid)
        assertEquals(2, ads.adapter.count)
        // The view for advert 1 is built fresh by the adapter and its image tapped; the opened
        // page loads the server's base URL plus the advert's path, so the link comes from the
        // backend's data.
        val page = screens.next { screens.tap(ads.adapter.getView(1, null, ads).findViewById(R.id.home_image)) } as ShowInformationActivity
        assertEquals(backend.server.baseUrl() + "page/ad-master",
            shadowOf(page.findViewById<WebView>(R.id.wv_activity_show)).lastLoadedUrl)
    }

    @Test
    fun aServiceOpensItsOrderFormOnlyWhenLoggedIn() {
        val main = home()
        val grid1 = main.findViewById<GridView>(R.id.home_grid1)
        // Before a login the first job tile routes to the password login with a toast instead of
        // the order form.
        val gate = screens.started { screens.tapItem(grid1, 0) }
        assertEquals(LoginPassActivity::class.java.name, gate.component!!.className)
        assertEquals("请您先登录~", ShadowToast.getTextOfLatestToast())

        backend.login()
        // Pausing and resuming the newest open screen, here the tabs screen, makes it reload with
        // the login; the grid is awaited again before it is tapped.
        screens.open.last().pause().resume()
        backend.await { grid1.adapter.count == 4 }
        val easy = screens.started { screens.tapItem(grid1, 0) }
        assertEquals(EasyIssueActivity::class.java.name, easy.component!!.className)
        // A tile of the first grid goes to EasyIssueActivity with a jid and the job name, while
        // the fourth tile of the second grid goes to HardIssueActivity with a ServiceId.
        assertEquals(31, easy.getIntExtra("jid", 0))
        assertEquals("家具", easy.getStringExtra("jobname"))
        val hard = screens.started { screens.tapItem(main.findViewById(R.id.home_grid2), 3) }
        assertEquals(HardIssueActivity::class.java.name, hard.component!!.className)
        assertEquals(14, hard.getIntExtra("ServiceId", 0))
    }

    @Test
    fun searchListsMatchingServicesAndOpensTheirForm() {
        backend.login()
        val search = screens.next { screens.tap(home().findViewById(R.id.home_search)) } as SearchActivity
        val list = search.findViewById<ListView>(R.id.search_list)
        val edit = search.findViewById<EditText>(R.id.search_edit)
        // An empty query is rejected with a toast and nothing is listed.
        screens.tap(search.action_right)
        assertEquals("请输入要搜索的内容~", ShadowToast.getTextOfLatestToast())

        edit.setText("灯具")
        screens.tap(search.action_right)
        backend.await { (list.adapter?.count ?: 0) > 0 }
        // Each result row reads the job name followed by a hint of the category to order in, and a
        // tapped row carries a jid just as the home grid does.
        assertEquals(listOf("灯具(到灯具类去下单)"), screens.rows(list))
        val easy = screens.started { screens.tapItem(list, 0) }
        assertEquals(EasyIssueActivity::class.java.name, easy.component!!.className)
        assertEquals(32, easy.getIntExtra("jid", 0))

        edit.setText("刷漆")
        screens.tap(search.action_right)
        backend.await { screens.rows(list) == listOf("墙面刷漆(到墙面刷漆类去下单)") }
        val hard = screens.started { screens.tapItem(list, 0) }
        assertEquals(HardIssueActivity::class.java.name, hard.component!!.className)
        // A partial word finds the same service as the fourth tile of the home's second grid, with
        // the same ServiceId 14.
        assertEquals(14, hard.getIntExtra("ServiceId", 0))

        edit.setText("火箭")
        screens.tap(search.action_right)
        // With no match the list empties and the feedback panel becomes visible (visibility 0 is
        // View.VISIBLE).
        backend.await { list.adapter.count == 0 && search.findViewById<TextView>(R.id.search_lin).visibility == 0 }
        val feedback = screens.started { screens.tap(search.findViewById(R.id.search_feedback)) }
        assertEquals(FeedbackActivity::class.java.name, feedback.component!!.className)
    }

    @Test
    fun searchResultsAndFeedbackNeedALogin() {
        // Search itself works without a login, but opening a result or the feedback entry sends
        // the user to log in; each of the two gates has its own toast text, asserted exactly.
        val search = screens.start(SearchActivity::class.java)
        search.findViewById<EditText>(R.id.search_edit).setText("家具")
        screens.tap(search.action_right)
        val list = search.findViewById<ListView>(R.id.search_list)
        backend.await { (list.adapter?.count ?: 0) > 0 }
        val gate = screens.started { screens.tapItem(list, 0) }
        assertEquals(LoginPassActivity::class.java.name, gate.component!!.className)
        assertEquals("您还没有登录，请登录", ShadowToast.getTextOfLatestToast())
        screens.started { screens.tap(search.findViewById(R.id.search_feedback)) }
        assertEquals("您还没有登陆，请登录", ShadowToast.getTextOfLatestToast())
    }
}
