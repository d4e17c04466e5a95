/*
 * Runs the personal and business verification screens through their checks in order, one missing
 * or wrong field at a time, and then submits. Each refused tap must give its toast before the next
 * field is filled. The click guard is passed with later() before every tap. After a successful
 * submission the screen finishes and starts a second screen showing what was sent.
 */
package com.jalrilor.jalrilor.profile

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.jalrilor.jalrilor.Backend
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.mian.BusinessActivity
import com.jalrilor.jalrilor.mian.BusinessSecondActivity
import com.jalrilor.jalrilor.mian.PresonDataActivity
import com.jalrilor.jalrilor.mian.PresonSecondActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class IdentityTest {
    @get:Rule val backend = Backend()

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test fun personalVerificationChecksThenSubmitsForReview() {
        val token = backend.login("13800000028")
        val a = Robolectric.buildActivity(PresonDataActivity::class.java).setup().get()
        val submit = a.findViewById<Button>(R.id.presondata_button)
        // Waits past the 500 ms click guard, clicks, and expects the given toast as the
        // synchronous result.
        fun tap(expected: String) { later(); submit.performClick(); assertEquals(expected, ShadowToast.getTextOfLatestToast()) }
        tap("请输入真实姓名~")
        a.findViewById<EditText>(R.id.presondata_name).setText("张三")
        // 17 characters, one short of the 18-character number accepted below, so it is refused.
        a.findViewById<EditText>(R.id.presondata_card).setText("11010119900307123")
        tap("请输入正确的身份证号~")
        a.findViewById<EditText>(R.id.presondata_card).setText("110101199003071234")
        tap("请上传身份证照片~")
        // One photo from the album is not enough: the toast repeats until the second one, taken
        // through the camera into iMon1.jpg, is added.
        pickPhoto(a, a.findViewById(R.id.preson_data_true))
        tap("请上传身份证照片~")
        pickPhoto(a, a.findViewById(R.id.preson_data_false), "iMon1.jpg")
        // The final submit goes to the server, so its toast is awaited rather than read at once.
        later(); submit.performClick()
        backend.awaitToast("认证已提交，等待审核~")
        assertTrue(a.isFinishing)
        val second = Backend.next(a) as PresonSecondActivity
        assertEquals("张三", text(second, R.id.preson_second_name))
        assertEquals("110101199003071234", text(second, R.id.preson_second_card))
        // The server marks the account with is_auth 1 once the request is submitted.
        assertEquals(1, backend.post("c_api/User/index", "access_token" to token).getJSONObject("body").getInt("is_auth"))
    }

    @Test fun businessVerificationNeedsNameTaxNumberAndPhoto() {
        backend.login("13800000029")
        val a = Robolectric.buildActivity(BusinessActivity::class.java).setup().get()
        val submit = a.findViewById<Button>(R.id.bussdata_button)
        fun tap(expected: String) { later(); submit.performClick(); assertEquals(expected, ShadowToast.getTextOfLatestToast()) }
        tap("请输入商户名称~")
        a.findViewById<EditText>(R.id.business_name).setText("杭州某某家居")
        tap("请输入纳税人识别号~")
        a.findViewById<EditText>(R.id.business_no).setText("91330100MA2XXXX")
        tap("请上传认证照片~")
        // The single required photo comes through the camera path, written to iMon.jpg.
        pickPhoto(a, a.findViewById(R.id.bussdata_image), "iMon.jpg")
        later(); submit.performClick()
        backend.awaitToast("认证已提交，等待审核~")
        // The second screen echoes the name and tax number exactly as typed.
        val second = Backend.next(a) as BusinessSecondActivity
        assertEquals("杭州某某家居", text(second, R.id.business_second_name))
        assertEquals("91330100MA2XXXX", text(second, R.id.business_second_no))
    }
}
