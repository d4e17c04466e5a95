/*
 * Covers the personal data screen: avatar upload, the three-level region picker and the user-name
 * change, plus the size limit on avatars. Each screen change is checked against the server through
 * info(). info() reads userInfo with the token that each test stores when it logs in. Toasts from
 * earlier steps are reset or replaced before the next step waits on its own toast.
 */
package com.jalrilor.jalrilor.profile

import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.mian.CityActivity
import com.jalrilor.jalrilor.mian.PersonalActivity
import com.jalrilor.jalrilor.mian.UserNameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PersonalTest {
    @get:Rule val backend = Backend()

    /**
     * Reads the token field, so it must only be called after the test has assigned it from login.
     */
    private fun info() = backend.post("c_api/User/userInfo", "access_token" to token).getJSONObject("body")
    private var token = ""

    @Test fun personalDataAvatarRegionAndUserName() {
        token = backend.login("13800000027")
        val screen = Robolectric.buildActivity(PersonalActivity::class.java).setup()
        val personal = screen.get()
        val user = personal.findViewById<TextView>(R.id.preson_user)
        // Profile fields load asynchronously, so the test waits for the phone number before
        // reading the user name.
        backend.await { personal.findViewById<TextView>(R.id.preson_phone).text == "13800000027" }
        assertEquals("tester", user.text.toString())

        pickPhoto(personal, personal.findViewById(R.id.presonal_header))
        backend.awaitToast("修改成功")
        // A stored head_img containing a slash shows that the upload reached the server.
        assertTrue(info().getString("head_img").contains("/"))

        // Clears the avatar's success toast so the region step's wait cannot match it.
        ShadowToast.reset()
        later(); personal.findViewById<TextView>(R.id.preson_adress).performClick()
        val city = Backend.next(personal) as CityActivity
        val levels = city.findViewById<ViewGroup>(R.id.city_view)
        // city_view holds three lists, one per region level; each is awaited in turn and its first
        // row picked.
        for (i in 0..2) {
            val list = levels.getChildAt(i) as ListView
            backend.await { (list.adapter?.count ?: 0) > 0 }
            list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        }
        city.action_right.performClick()
        backend.awaitToast("修改成功")
        assertTrue(city.isFinishing)
        // The server keeps the area as three space-separated parts, and the screen shows them
        // joined without spaces.
        assertEquals(info().getString("area").replace(" ", ""), personal.findViewById<TextView>(R.id.preson_adress).text.toString())
        assertEquals(3, info().getString("area").split(" ").size)

        later(); user.performClick()
        val rename = Backend.next(personal) as UserNameActivity
        val field = rename.findViewById<EditText>(R.id.user_name)
        // Saving with an empty field is refused with a toast.
        rename.action_right.performClick()
        assertEquals("请输入您要修改的用户名~", ShadowToast.getTextOfLatestToast())
        field.setText("小王")
        rename.action_right.performClick()
        backend.awaitToast("修改成功~")
        assertTrue(rename.isFinishing)
        backend.await { user.text == "小王" }
        assertEquals("小王", info().getString("user_name"))
        screen.destroy()
    }

    @Test fun tooLargeAvatarAsksForAnotherPicture() {
        token = backend.login("13800000028")
        val screen = Robolectric.buildActivity(PersonalActivity::class.java).setup()
        // Writes a file one byte over 2 MiB instead of the small default PNG.
        pickPhoto(screen.get(), screen.get().findViewById(R.id.presonal_header)) { it.writeBytes(ByteArray(2 * 1024 * 1024 + 1)) }
        assertEquals("您选择的图片过大,请重新选择!", ShadowToast.getTextOfLatestToast())
        // The screen reopens the album picker (request code 2, as in pickPhoto), and the server's
        // avatar stays empty.
        assertEquals(2, shadowOf(screen.get()).nextStartedActivityForResult.requestCode)
        assertEquals("", info().getString("head_img"))
        screen.destroy()
    }
}
