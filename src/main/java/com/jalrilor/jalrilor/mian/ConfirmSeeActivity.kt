/*
 * Lets a customer review a finished order and confirm acceptance. init reads order_id and the
 * stored access_token, then getMessage loads the completion data and fills the text, two thumbnail
 * grids and an optional measure image whose popup can save the full image. The confirm button
 * calls post, which on success opens ConfirmTrueActivity and broadcasts "check". The activity
 * stays registered on the default EventBus from init until onDestroy, and closes itself when a
 * "true" string event arrives.
 */
package com.jalrilor.jalrilor.mian

import android.graphics.drawable.BitmapDrawable
import android.content.Context
import android.content.SharedPreferences
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.ConfirmSee
import com.jalrilor.jalrilor.Bean.login_code
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.util.Util

import kotlinx.android.synthetic.main.confirm_see.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

import uk.co.senab.photoview.PhotoView

class ConfirmSeeActivity : BaseActivity() {
    /**
     * Backs confirm_grid1 with complete_img_thumb; taps open the full-size complete_img list.
     */
    internal var adapter: HomeBaseAdapter<String>? = null
    /**
     * Backs confirm_grid2 with service_sign_img_thumb; taps open the full-size service_sign_img
     * list.
     */
    internal var adapter1: HomeBaseAdapter<String>? = null
    /**
     * Falls back to 0 when the extra is absent and is sent to both endpoints as a string.
     */
    private var order_id: Int = 0
    /**
     * Only the exact value 1 shows the measure image section and makes getMessage load it; the
     * default 0 and any other value hide it.
     */
    internal var is_measure_img: Int = 0
    private var preferences: SharedPreferences? = null
    /**
     * Read from the "register" preferences, with an empty string when no token has been stored.
     */
    private var access_token: String = ""
    private lateinit var clickutil: ClickUtils

    override fun getLayout(): Int {
        return R.layout.confirm_see
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this,R.color.all_bules)
        showActionBar("确认验收", "")
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // Registration has to happen before this activity can receive the "true" event; it is
        // undone in onDestroy.
        EventBus.getDefault().register(this)
        // getString with a non-null default returns a non-null value here, and preferences was
        // assigned on the line above, so the !! holds.
        access_token = preferences?.getString("access_token", "")!!
        order_id = intent.getIntExtra("order_id", 0)

        is_measure_img = intent.getIntExtra("is_measure_img", 0)
        if (is_measure_img == 1) {
            confirm_imglay.visibility = View.VISIBLE
        } else {
            confirm_imglay.visibility = View.GONE
        }
        // The request is asynchronous; clickutil is assigned right after it, and the tile
        // listeners read it only when tapped, after the response.
        getMessage()
        clickutil= ClickUtils()
    }


    //获取完成信息
    private fun getMessage() {
        // The "sec" header is an MD5 of the same endpoint path that AskHead requests.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/getCompleteImg_v2"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("order_id", order_id.toString())
                .AskHead("c_api/Order/getCompleteImg_v2", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    // rspCode decides the outcome: 0 fills the screen, 401 only shows the server
                    // message, 1002 shows it and opens the login screen, and any other code shows
                    // a generic message.
                    override fun Success(content: String?) {
                        val bean = Gson().fromJson<ConfirmSee>(content, ConfirmSee::class.java)
                        if (bean.header.rspCode == 0) {
                            //固定信息
                            confirm_text.text = Html.fromHtml("<font color='#ff0000'>*</font> 师傅已于" + bean.body.complete_date + "完成服务,请您确认验收.验收后平台会自动打款给师傅")
                            //上门照片
                            if (adapter == null) {
                                // The !! requires complete_img_thumb to be present; a null list
                                // throws before the grid is bound.
                                adapter = object : HomeBaseAdapter<String>(bean.body.complete_img_thumb!!, this@ConfirmSeeActivity, R.layout.confirm_item) {
                                    override fun initialise(view_holder: ViewHolder, item: String, position: Int) {
                                        view_holder.glideimage(R.id.confirm_image, item, R.mipmap.confirom_image)
                                        // Each tile passes the whole complete_img list, not just
                                        // the tapped image, so the position is unused.
                                        view_holder.setClickListener(R.id.confirm_image, View.OnClickListener {
                                            if (clickutil.isFastDoubleClick()){
                                                startActivity<ImageActivity>("list" to bean.body.complete_img)
                                            }
                                        })
                                    }
                                }
                                confirm_grid1.adapter = adapter
                            } else {
                                // Reached only if getMessage runs again on this instance; init
                                // calls it once.
                                adapter?.setList(bean.body.complete_img_thumb)
                                adapter?.notifyDataSetChanged()
                            }
                            //完成照片
                            if (adapter1 == null) {
                                adapter1 = object : HomeBaseAdapter<String>(bean.body.service_sign_img_thumb, this@ConfirmSeeActivity, R.layout.confirm_item) {
                                    override fun initialise(view_holder: ViewHolder, item: String, position: Int) {
                                        view_holder.glideimage(R.id.confirm_image, item, R.mipmap.confirom_image)
                                        view_holder.setClickListener(R.id.confirm_image, View.OnClickListener {
                                            if (clickutil.isFastDoubleClick()){
                                                startActivity<ImageActivity>("list" to bean.body.service_sign_img)
                                            }
                                        })
                                    }
                                }
                                confirm_grid2.adapter = adapter1
                            } else {
                                adapter1?.setList(bean.body.service_sign_img_thumb)
                                adapter1?.notifyDataSetChanged()
                            }
                            //测量照片
                            if (is_measure_img == 1) {
                                // The grid shows the first thumbnail and the popup the first full
                                // image, so measure_img_thumb and measure_img each need at least
                                // one entry when is_measure_img is 1.
                                Glide.with(this@ConfirmSeeActivity).load(bean.body.measure_img_thumb[0]).into(confirm_img)
                                confirm_img.setOnClickListener(object : View.OnClickListener{
                                    override fun onClick(it: View?) {
                                        if (ClickUtils().isFastDoubleClick()){
                                            val dlg = PopupWindow(LayoutInflater.from(applicationContext).inflate(R.layout.dialog_fulfilmeasure, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                            // Setting a background is what lets the outside-touch
                                            // setting below dismiss the popup.
                                            dlg.setBackgroundDrawable(BitmapDrawable())
                                            // Undoes the dimming applied before showAtLocation,
                                            // whichever way the popup is closed.
                                            dlg.setOnDismissListener  {backgroundAlpha(1f) }
                                            dlg.isTouchable = true
                                            //设置popupWindow是否可以获取焦点
                                            dlg.isFocusable = true
                                            //设置popupWindow是否可以被点击外部所取消，当且仅当设置了背景并且focusable为false时才会有效果
                                            dlg.isOutsideTouchable = true
                                            // PhotoView from the popup layout shows the full-size
                                            // measure image, not the thumbnail used in the grid.
                                            var imageView = dlg.contentView.findViewById<PhotoView>(R.id.dialog_fulf_img)
                                            Glide.with(this@ConfirmSeeActivity).load(bean.body.measure_img[0]).into(imageView)
                                            // A long press fetches the bitmap on a background
                                            // thread and then saves it to the gallery.
                                            imageView.setOnLongClickListener(object :View.OnLongClickListener{
                                                // Returning true consumes the long press so no click
                                                // is also delivered to the view.
                                                override fun onLongClick(p0: View?): Boolean {
                                                    Thread {
                                                        val bm = Util.UrlToBitMap(bean.body.measure_img[0])
                                                        // The save runs on the UI thread after the download
                                                        // finishes, with whatever bitmap UrlToBitMap
                                                        // returned.
                                                        runOnUiThread { Util.saveImageToGallery(this@ConfirmSeeActivity,bm) }
                                                    }.start()
                                                    return true
                                                }
                                            })
                                            // Dims the activity window to 0.1 alpha while the
                                            // popup is open; the dismiss listener restores 1.
                                            backgroundAlpha(0.1f)
                                            dlg.showAtLocation(confirm_lay, Gravity.CENTER_VERTICAL, 0, 0)
                                        }
                                    }
                                })
                            }
                        } else if (bean.header.rspCode == 401) {
                            showToast(bean.header.rspMsg)
                        } else if (bean.header.rspCode == 1002) {
                            showToast(bean.header.rspMsg)
                            startActivity<LoginPassActivity>()
                        } else {
                            showToast("服务器繁忙，请稍后再试~")
                        }
                    }
                })

    }

    /**
     * Changes the whole window's alpha: 0.1f dims the screen behind the popup, 1f restores it.
     * Assigning attributes back to window is what applies the change.
     */
    fun backgroundAlpha(bgalpha: Float) {
        val lp = window.attributes
        lp.alpha = bgalpha //0.0-1.0
        window.attributes = lp
    }

    /**
     * Every String posted to the default bus is delivered here on the main thread. The "check"
     * string that post() sends also reaches this method and is ignored, so only "true" closes the
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(string: String) {
        if (string == "true") {
            finish()
        }
    }

    override fun setListener() {
        confirm_button.setOnClickListener {
            // Only a true result from isFastDoubleClick sends the confirmation request.
            if (clickutil.isFastDoubleClick()){
                post()
            }
        }
    }

    //确认验收接口
    private fun post() {
        // Signed the same way as getMessage, with the confirmOrder path hashed into "sec".
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/confirmOrder"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("order_id", order_id.toString())
                .AskHead("c_api/Order/confirmOrder", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }

                    override fun Success(content: String?) {
                        // Only the header of the reply is used, so parsing it as login_code is
                        // enough.
                        val bean = Gson().fromJson<login_code>(content, login_code::class.java)
                        if (bean.header.rspCode == 0) {
                            // This screen does not finish here; it stays until a "true" event
                            // reaches onEvent.
                            startActivity<ConfirmTrueActivity>("order_id" to order_id)
                            // Posted after ConfirmTrueActivity starts; subscribers can react to
                            // the order being confirmed.
                            EventBus.getDefault().post("check")
                        } else {
                            showToast(bean.header.rspMsg)
                        }
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops the default bus from keeping a reference to the destroyed activity
        // and delivering events to it.
        EventBus.getDefault().unregister(this)
    }
}
