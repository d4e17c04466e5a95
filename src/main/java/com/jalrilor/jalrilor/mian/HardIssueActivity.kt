/*
 * Collects a service request (time, region, address, demand text, contact, estimated price and
 * optional images) and submits it to the server as an order. init fills the form from intent
 * extras and stored preferences. Other screens send the region, contact, demand text and images
 * back through EventBus subscribers, which write into the shared fields. On submit, post validates
 * the form, postphoto and getImageListSucc upload the images one by one using the index ii and
 * collect the results in arr, and postdate then sends everything in one request. The server's
 * response code decides whether the screen navigates away or re-enables the button for a retry.
 */
package com.jalrilor.jalrilor.mian

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.View

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lzy.imagepicker.bean.ImageItem
import com.jalrilor.jalrilor.Bean.AddItionalBean
import com.jalrilor.jalrilor.Bean.Contacts
import com.jalrilor.jalrilor.Bean.HardIssue
import com.jalrilor.jalrilor.Bean.Images
import com.jalrilor.jalrilor.Bean.Info
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.EdittextUtil
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.ImageService
import com.jalrilor.jalrilor.util.NetUtil
import com.jalrilor.jalrilor.util.PostImageUtil
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.CustomDatePicker
import com.jalrilor.jalrilor.widget.LoadinDialog

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.hard_issue_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class HardIssueActivity : BaseActivity(), ImageService {
    /**
     * ServiceId, Master and OrderType start at 0 and are sent as strings in postdate; Master and
     * OrderType change only when init sees type 1.
     */
    private var ServiceId: Int = 0
    private var Master: Int = 0
    private var OrderType: Int = 0
    private var customDatePicker1: CustomDatePicker? = null
    private lateinit var clickutil: ClickUtils
    private var preferences: SharedPreferences? = null
    /**
     * city, area and county stay empty until onEvent receives a region selection.
     */
    private var area: String = ""
    private var city: String = ""
    private var county: String = ""
    private var ContactName: String = ""
    private var ContactPhone: String = ""
    /**
     * DemandContent is set only by the AddItionalBean subscriber and is passed back to
     * AdditionalActivity so the text can be edited again.
     */
    private var DemandContent: String = ""

    override fun getW(): String {
        return "150"
    }

    /**
     * Hides the loading dialog before showing the message, so an upload error does not leave the
     * spinner covering the screen.
     */
    override fun ShowToast(str: String) {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog?.hide()
            }
        }
        showToast(str)
    }

    override fun getH(): String {
        return "150"
    }

    override fun getAuth(): String {
        return "123456"
    }

    /**
     * An upload failure stops the chain: no further image is sent and postdate is not called, so
     * the order is not created.
     */
    override fun getImageListFail(str: String) {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog?.hide()
            }
        }
        showToast("\u56fe\u7247\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5~")
    }

    private val arr: ArrayList<Images.Body> = ArrayList<Images.Body>()
    /**
     * Each success advances the chain. For three images the first upload starts at ii 0; the first
     * success makes arr size 1 and ii 1, so index 1 is uploaded. After the third success arr size
     * equals 3, which ends the chain and calls postdate.
     */
    override fun getImageListSucc(url: Images.Body) {
        arr.add(url)
        ii++
        if (imagedate != null && arr.size == imagedate!!.size) {
            postdate(arr)
        } else {
            val file = File(imagedate?.get(ii)?.path)
            util.image(file, this)
        }
    }

    /**
     * Created lazily so the uploader is built only when a submission with images happens.
     */
    private val util: PostImageUtil by lazy {
        PostImageUtil(this)
    }
    private var dialog: Dialog? = null
    private var imagedate: List<ImageItem>? = null
    /**
     * ii is the position in imagedate of the image being uploaded; postphoto resets it to 0 for
     * each attempt.
     */
    private var ii = 0

    override fun getLayout(): Int {
        return R.layout.hard_issue_activity
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("\u9700\u6c42\u53d1\u5e03", "")
        // The "register" preferences supply the default contact here and the access_token read
        // later in postdate.
        preferences = getSharedPreferences("register", Context.MODE_PRIVATE)
        // Registration must happen before CityActivity, ContactsActivity or AdditionalActivity
        // post their results, or those events would not reach this screen.
        EventBus.getDefault().register(this)
        val type = intent.getIntExtra("type", 0)
        val jobname = intent.getStringExtra("jobname")
        ServiceId = intent.getIntExtra("ServiceId", 0)
        hard_service_kind.text = jobname
        // getString returns "" when the key is missing, but the !! throws if preferences is null.
        ContactPhone = preferences?.getString("phone", "")!!
        ContactName = preferences?.getString("user_name", "")!!
        // The contact label is kept as "name phone" with a single space, because the hard_contacts
        // click handler splits it back apart on that space.
        hard_contacts.text = ContactName + " " + ContactPhone
        // Type 1 means a specific worker was chosen: the worker card is shown and OrderType and
        // Master are taken from the extras.
        if (type == 1) {
            hard_worker.visibility = View.VISIBLE
            OrderType = 1
            Master = intent.getIntExtra("Master", 0)
            val header = intent.getStringExtra("header")
            val name = intent.getStringExtra("name")
            val adress = intent.getStringExtra("adress")
            val counts = intent.getStringExtra("counts")
            Glide.with(this).load(header).placeholder(R.mipmap.oeder_detail).into(hard_header)
            hard_name.text = name + "/" + jobname
            hard_adress.text = adress
            hard_counts.text = counts
        }
        initDatePicker()
        clickutil = ClickUtils()
        EdittextUtil.setPricePoint(hard_issue_money)
    }

    private fun initDatePicker() {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        val now = sdf.format(Date())
        // The picker's range runs from the current minute up to the fixed upper bound, so times in
        // the past cannot be picked.
        customDatePicker1 = CustomDatePicker(this, object : CustomDatePicker.ResultHandler {
            override fun handle(time: String) { // 回调接口，获得选中的时间
                // Keeps only the text before the first space, so hard_time holds the date without
                // hours and minutes.
                hard_time.text = time.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            }
        }, now, "2050-01-01 00:00")
        customDatePicker1!!.showSpecificTime(false) // 不显示时和分
        customDatePicker1!!.setIsLoop(false) // 不允许循环滚动
    }

    override fun setListener() {
        // data is formatted once, when the listeners are set, so the picker always opens on the
        // time the screen was created.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        val data = now.format(Date())
        hard_time.setOnClickListener(View.OnClickListener {
            // Each handler runs its action only when isFastDoubleClick returns true.
            if (clickutil.isFastDoubleClick()) {
                customDatePicker1?.show(data)
            }
        })
        hard_issue_city.setOnClickListener(View.OnClickListener {
            if (clickutil.isFastDoubleClick()) {
                startActivity<CityActivity>("key" to 1)
            }
        })
        issue_commodity.setOnClickListener(View.OnClickListener {
            if (clickutil.isFastDoubleClick()) {
                startActivity<AdditionalActivity>("key" to 0, "DemandContent" to DemandContent)
            }
        })
        hard_issue_button.setOnClickListener(View.OnClickListener {
            if (clickutil.isFastDoubleClick()) {
                // Images are uploaded only after every validation in post passes.
                if (post()) {
                    postphoto()
                }
            }
        })
        hard_contacts.setOnClickListener(View.OnClickListener {
            if (clickutil.isFastDoubleClick()) {
                // Index 0 is the name and index 1 the phone, matching the format written by init
                // and onContacts.
                val name = hard_contacts.text.split(" ")[0]
                val phone = hard_contacts.text.split(" ")[1]
                startActivity<ContactsActivity>("name" to name, "phone" to phone)
            }
        })
    }

    /**
     * The checks run in order and return at the first failure, so only one message is shown. The
     * network is checked only after all fields are filled.
     */
    private fun post(): Boolean {
        if (hard_time.text.toString() == "") {
            showToast("\u8bf7\u9009\u62e9\u670d\u52a1\u65f6\u95f4~")
            return false
        } else if (hard_issue_city.text.toString() == "") {
            showToast("\u8bf7\u9009\u62e9\u670d\u52a1\u5730\u533a~")
            return false
        } else if (issue_delivery.text.toString() == "") {
            showToast("\u8bf7\u8f93\u5165\u8be6\u7ec6\u5730\u5740~")
            return false
        } else if (issue_commodity.text.toString() == "") {
            showToast("\u8bf7\u8f93\u5165\u5177\u4f53\u9700\u6c42~")
            return false
        } else if (!NetUtil.isNetworkAvailable(this)) {
            toast("\u7f51\u7edc\u9519\u8bef\uff01\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u72b6\u6001~")
            return false
        }
        return true
    }

    private fun postphoto() {
        // 丢弃上次未完成提交留下的图片结果
        arr.clear()
        // With no images, postdate gets the empty arr and sends empty image fields. Without this
        // branch the upload would index into an empty list.
        if (imagedate != null && imagedate!!.isNotEmpty()) {
            dialog = LoadinDialog.show(this, "\u63d0\u4ea4\u4e2d")
            ii = 0
            val file = File(imagedate!![ii].path)
            util.image(file, this)
        } else {
            postdate(arr)
        }
    }

    /**
     * Both the img and thumb strings are built in the same order as arr. They are joined with
     * commas and have no trailing comma, so URLs a and b give "a,b".
     */
    private fun postdate(arr: java.util.ArrayList<Images.Body>?) {
        hard_issue_button.text = "\u53d1\u5e03\u4e2d..."
        // The button stays disabled until the request fails or the server answers with an error code, so repeated taps
        // cannot send a second order while one is pending.
        hard_issue_button.isEnabled = false
        var img = ""
        var thumb = ""
        if (arr != null && arr.size > 0) {
            for (i in 0 until arr.size) {
                img += if (i == arr.size - 1) arr[i].url else arr[i].url + ","
                thumb += if (i == arr.size - 1) arr[i].thumb else arr[i].thumb + ","
            }
        }
        // The sec header is an MD5 of the endpoint path, computed by HttpUtil.setMD5, and the same
        // path string is passed to AskHead.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Order/createDecorationOrder"))
                .putKeyCode("access_token", preferences?.getString("access_token", "")!!)
                .putKeyCode("Province", city)
                .putKeyCode("City", area)
                .putKeyCode("Area", county)
                .putKeyCode("ServiceTime", hard_time.text.toString())
                .putKeyCode("Address", issue_delivery.text.toString())
                .putKeyCode("DemandContent", DemandContent)
                .putKeyCode("ContactName", ContactName)
                .putKeyCode("ContactPhone", ContactPhone)
                .putKeyCode("ServiceId", ServiceId.toString())
                .putKeyCode("OrderType", OrderType.toString())
                .putKeyCode("Master", Master.toString())
                .putKeyCode("demand_img", img)
                .putKeyCode("demand_img_thumb", thumb)
                .putKeyCode("Estimatedprice", hard_issue_money.text.toString())
                .AskHead("c_api/Order/createDecorationOrder", object : HttpUtil.OnDataListener {
                    // A transport failure restores the button label and enables the button, so the
                    // user can submit again.
                    override fun Error(e: String?) {
                        showToast("\u7f51\u7edc\u9519\u8bef,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e~")
                        hard_issue_button.text = "\u53d1\u5e03\u8ba2\u5355"
                        hard_issue_button.isEnabled = true
                        if (dialog != null) {
                            if (dialog!!.isShowing) {
                                dialog!!.hide()
                            }
                        }
                    }

                    override fun Success(content: String?) {
                        val bean = Gson().fromJson(content, HardIssue::class.java)
                        if (dialog != null) {
                            if (dialog!!.isShowing) {
                                dialog!!.hide()
                            }
                        }
                        // rspCode 0 opens the success screen with the returned order name and
                        // closes this one. Closing here also dismisses the dialog through finish.
                        if (bean.header.rspCode == 0) {
                            startActivity<IssueSuccessActivity>("order_name" to bean.body.order_name)
                            finish()
                        } else if (bean.header.rspCode == 401) {
                            hard_issue_button.text = "\u53d1\u5e03\u8ba2\u5355"
                            hard_issue_button.isEnabled = true
                            if (dialog != null) {
                                if (dialog!!.isShowing) {
                                    dialog!!.dismiss()
                                }
                            }
                            showToast(bean.header.rspMsg)
                        } else if (bean.header.rspCode == 1002) {
                            hard_issue_button.text = "\u53d1\u5e03\u8ba2\u5355"
                            hard_issue_button.isEnabled = true
                            showToast(bean.header.rspMsg)
                            startActivity<LoginPassActivity>()
                        } else {
                            if (dialog != null) {
                                if (dialog!!.isShowing) {
                                    dialog!!.dismiss()
                                }
                            }
                            hard_issue_button.text = "\u53d1\u5e03\u8ba2\u5355"
                            hard_issue_button.isEnabled = true
                            showToast("\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5~")
                        }
                    }
                })
    }

    /**
     * The dialog is dismissed after super.finish so a loading dialog left showing does not outlive
     * the activity's window.
     */
    override fun finish() {
        super.finish()
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
    }

    /**
     * Expects a list of at least three Info items in order; fewer than three throws an index
     * exception. The label shows the three names joined with no separator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: List<Info>) {
        city = event[0].name
        area = event[1].name
        county = event[2].name
        hard_issue_city.text = city + area + county
    }


    /**
     * Replaces both the sent contact fields and the label, keeping the "name phone" format.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContacts(event: Contacts) {
        ContactName = event.name
        ContactPhone = event.phone
        hard_contacts.text = ContactName + " " + ContactPhone
    }

    /**
     * Stores the chosen images for the next postphoto call. Any earlier image list is replaced,
     * not merged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(bean: AddItionalBean) {
        imagedate = bean.imagsitembean
        DemandContent = bean.itional_str
        issue_commodity.text = DemandContent
    }

    /**
     * Unregistering here pairs with the registration in init, so EventBus stops delivering events
     * to a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
