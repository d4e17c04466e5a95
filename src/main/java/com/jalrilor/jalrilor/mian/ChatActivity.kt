/*
 * Runs a chat for one order: pages of history from c_api/Chat/ChatList are reversed and placed
 * ahead of what list already holds, and an adapter draws the user's own messages (user_type 1) on
 * one side and other senders on the other. init registers with EventBus, builds the adapter and
 * starts ClintService before it requests the first page. ServiceResultBean events append new
 * messages, and a FinishServiceBean restarts the service until finish() runs. Text goes out both
 * as a ClentMessageBean event and to c_api/Chat/addChat. Images pass a permission check, then the
 * camera or a picker, then PostPhotoThread, before being posted as an event.
 */
package com.jalrilor.jalrilor.mian

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.jalrilor.jalrilor.Bean.ClentMessageBean
import com.jalrilor.jalrilor.Bean.FinishServiceBean
import com.jalrilor.jalrilor.Bean.ImageEntity
import com.jalrilor.jalrilor.Bean.OldChatBean
import com.jalrilor.jalrilor.Bean.ServiceResultBean
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.MyRecyclerViewAdapter
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.service.ClintService
import com.jalrilor.jalrilor.service.PostPhotoThread
import com.jalrilor.jalrilor.util.AuthorityUtil
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.HttpUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Overrides the getLayout, init and setListener hooks of BaseActivity; init sets id, access_token,
 * layoutManager and adapter, which the other methods read.
 */
class ChatActivity : BaseActivity() {
    /**
     * Created on first use in checkPersimm and reused for later permission requests.
     */
    private var auth: AuthorityUtil? = null

    /**
     * Page number sent to ChatList; it starts at 1 and is replaced by the server's next_page after
     * each successful load, so the next pull-down asks for the page the server named.
     */
    private var page: Int = 1

    /**
     * Messages in display order. The adapter is built from this list, and because it is a val it
     * is only cleared and refilled or appended to, never reassigned.
     */
    private val list = ArrayList<ServiceResultBean.Body>()

    /**
     * Server base with every trailing slash removed, so an image path that starts with a slash
     * joins it without a doubled slash.
     */
    private val PicPath = HttpUtil.server().trimEnd('/')

    /**
     * Image-source chooser; each call to showDailog replaces it with a new Dialog.
     */
    private var dialog: Dialog? = null
    /**
     * Created once in initAdapter. initDate and onEvent dereference it with !!, so initAdapter
     * must run before any page or message arrives.
     */
    private var adapter: MyRecyclerViewAdapter<ServiceResultBean.Body>? = null

    var imm: InputMethodManager? = null
    /**
     * Shared by initAdapter and initDate, which both set stackFromEnd from the list size before
     * attaching it to the RecyclerView.
     */
    var layoutManager: LinearLayoutManager? = null

    /**
     * Order id from the launching Intent (0 if absent); it is sent as order_id on every request
     * and passed to ClintService.
     */
    private var id: Int = 0
    private var access_token: String = ""

    /**
     * The pull-down listener sets this to 2 and nothing sets it back, so every load after the
     * first refresh scrolls to the top instead of the bottom.
     */
    private var look = 1 //加载进来是显示最后一条

    /**
     * Set in finish() so that a late FinishServiceBean does not start ClintService again.
     */
    private var isFinishin: Boolean = false

    //权限
    private val permissions = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Request code for ImageGridActivity, checked in onActivityResult together with result code
     * 1004.
     */
    private val IMAGE_PICKER = 1234

    override fun getLayout(): Int {
        return R.layout.activity_chat
    }

    override fun init() {
        // Registered first so that ServiceResultBean and FinishServiceBean events reach onEvent
        // once the service is running; finish() unregisters.
        EventBus.getDefault().register(this)

        //键盘弹出时调整布局大小
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        showActionBar("聊天", "")
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //创建一个线性显示
        layoutManager = LinearLayoutManager(this)
        //下拉刷新
        val chat_smart: SmartRefreshLayout = findViewById(R.id.chat_smart)

        chat_smart.setEnableLoadMore(false)//是否开启加载
        // Read before ClintService is started and before initDate runs, because both send these
        // values.
        access_token = intent.getStringExtra("access_token")
        id = intent.getIntExtra("id", 0)


        // Must come before initDate, because the ChatList callback calls adapter!!.
        initAdapter()
        //服务器
        val start = Intent(this, ClintService::class.java)
        start.putExtra("id", id)
        start.putExtra("access_token", access_token)
        // The service gets the same order id and token; this first start uses startService on
        // every API level.
        startService(start)
        initDate()


    }

    //初始化数据
    private fun initDate() {

        // Requests one page of history. The sec header is computed from the endpoint path, and the
        // body carries the token, page and order id. On rspCode 0 the callback rebuilds list and
        // the scroll position; for other codes it only shows a toast or redirects.
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Chat/ChatList"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("page", page.toString())
                .putKeyCode("order_id", id.toString())
                .AskHead("c_api/Chat/ChatList", object : HttpUtil.OnDataListener {
                    // On a transport failure only a toast is shown; page, list and the refresh
                    // indicator stay as they were.
                    override fun Error(e: String?) {
                        showToast("网络连接失败，请检查您的网络~")
                    }

                    override fun Success(content: String?) {
                        Log.e("网络返回数据", content)
                        val bean = Gson().fromJson(content, OldChatBean::class.java)

                        when (bean.header.rspCode) {
                            0 -> {
                                val list1 = ArrayList<ServiceResultBean.Body>()
                                // Saved first so the next pull-down asks for the page named here.
                                page = bean.body.next_page
                                //聊天标志，1：发给用户，2：发给服务商，3:发给技师,4:商家

                                //新取到的一页倒序放在前面，再接上已有的消息

                                for (i in (bean.body.list.size - 1) downTo 0) {
                                    // Walking the page from last to first reverses it: a page [m3,
                                    // m2, m1] becomes m1, m2, m3 in list1, ahead of everything
                                    // already shown.
                                    list1.add(ServiceResultBean.Body(bean.body.list[i].order_id, bean.body.list[i].content,
                                            bean.body.list[i].content_type, bean.body.list[i].user_id, bean.body.list[i].user_type,
                                            bean.body.list[i].create_date))
                                }
                                // Existing messages follow the new page, so after two loads list
                                // holds page two reversed, then page one reversed.
                                for (body in list) {
                                    list1.add(ServiceResultBean.Body(body.order_id, body.content,
                                            body.content_type, body.user_id, body.user_type,
                                            body.create_date))
                                }
                                // list is cleared and refilled from list1 rather than replaced, so
                                // the instance the adapter was built with is kept.
                                list.clear()
                                for (body in list1) {
                                    list.add(ServiceResultBean.Body(body.order_id, body.content,
                                            body.content_type, body.user_id, body.user_type,
                                            body.create_date))
                                }

                                // With more than five messages the layout stacks from the bottom:
                                // 6 items gives true, 5 gives false and keeps the rows
                                // top-aligned.
                                layoutManager!!.stackFromEnd = list.size > 5
                                //初始化一个滑动到底部的管理者
                                var chat: RecyclerView = findViewById(R.id.chat_list)
                                chat.layoutManager = layoutManager
                                // A full refresh, because items were inserted at the front and the
                                // whole list was rebuilt.
                                adapter!!.notifyDataSetChanged()
                                // look picks the scroll target. With 1 (first load) it goes to the
                                // last item, but only when there are more than five. With 2 (after
                                // a pull-down) it goes to position 0, where the newly added page
                                // starts.
                                when (look) {
                                //首次加载
                                    1 -> {
                                        if (list.size > 5) {//大于5就滑动到最底下
                                            chat = findViewById(R.id.chat_list)
                                            chat.scrollToPosition(adapter!!.itemCount - 1)
                                        }
                                    }
                                //当下滑刷新的时候让屏幕锁定第一条
                                    2 -> {
                                        chat = findViewById(R.id.chat_list)
                                        chat.scrollToPosition(0)
                                    }
                                    else -> {
                                    }
                                }
                                list1.clear()
                                //完成刷新
                                val chat_smart: SmartRefreshLayout = findViewById(R.id.chat_smart)
                                // Only a pull-down leaves the layout refreshing, so the first load
                                // skips finishRefresh.
                                if (chat_smart.isRefreshing) {
                                    val chat_smart1: SmartRefreshLayout = findViewById(R.id.chat_smart)
                                    chat_smart1.finishRefresh()
                                }
                                val chat_smart2: SmartRefreshLayout = findViewById(R.id.chat_smart)
                                // Pull-down stays enabled only while the server reports is_next ==
                                // 1; any other value turns it off.
                                chat_smart2.setEnableRefresh(bean.body.is_next == 1)
                            }
                            100 ->
                                showToast(bean.header.rspMsg)
                            // On 1002 the message is shown and skip() opens LoginPassActivity. On
                            // 100 and 401 only the message is shown, and any other code is
                            // ignored.
                            1002-> {
                                showToast(bean.header.rspMsg)
                                skip(LoginPassActivity::class.java)
                            }
                            401 ->
                                showToast(bean.header.rspMsg)
                            else -> {
                            }
                        }
                    }
                })

    }

    //初始化适配器
    private fun initAdapter() {
        // Builds the adapter only on the first call; a later call just refreshes it and scrolls to
        // the last item.
        if (adapter == null) {
            adapter = object : MyRecyclerViewAdapter<ServiceResultBean.Body>(list, this, R.layout.item_chat) {
                // Binds one message. The time is always set; then user_type and content_type
                // choose the side, the avatar, and either the image or the text bubble.
                override fun initialise(view_holder: ViewHolder, item: ServiceResultBean.Body, position: Int) {
                    view_holder.setText(R.id.item_jg_details_time, item.create_date)
                    //判断消息发送类型
                    when (item.user_type) {
                        // user_type 1 shows head1 and tc and hides head and tc1; every other type
                        // uses the opposite pair.
                        1 -> { //内容部分
                            view_holder.setStatus(R.id.item_jg_details_head1, View.VISIBLE)
                            view_holder.setStatus(R.id.item_jg_details_tc, View.VISIBLE)
                            view_holder.setStatus(R.id.item_jg_details_head, View.GONE)
                            view_holder.setStatus(R.id.item_jg_details_tc1, View.GONE)

                            when (item.content_type) {
                                ("img") -> {
                                    // An image message's content is "full,thumb", as built in
                                    // onActivityResult; index 1, the thumbnail, is what the row
                                    // shows.
                                    view_holder.setbackcolor(R.id.item_jg_details_lay, R.color.white)
                                    view_holder.glideimage(R.id.item_jg_details_img,
                                            PicPath + item.content.split(",")[1])
                                    view_holder.setStatus(R.id.item_jg_details_img, View.VISIBLE)
                                    view_holder.setStatus(R.id.item_jg_details_content, View.GONE)
                                }
                                ("text") -> {
                                    // Own text messages use the item_chatme bubble; other senders
                                    // get item_chatother below.
                                    view_holder.setBackgrond(R.id.item_jg_details_lay, R.mipmap.item_chatme)
                                    view_holder.settextcolor(R.id.item_jg_details_content, R.color.case_text)
                                    view_holder.setText(R.id.item_jg_details_content, item.content)
                                    view_holder.setStatus(R.id.item_jg_details_img, View.GONE)
                                    view_holder.setStatus(R.id.item_jg_details_content, View.VISIBLE)
                                }
                            }
                        }
                        else -> {
                            // The avatar drawable follows user_type 2, 3 or 4; any other value
                            // leaves the head view's background unchanged.
                            view_holder.setStatus(R.id.item_jg_details_head, View.VISIBLE)
                            when (item.user_type) {
                                (2) -> view_holder.setBackgrond(R.id.item_jg_details_head, R.mipmap.master)
                                (3) -> view_holder.setBackgrond(R.id.item_jg_details_head, R.mipmap.service)
                                (4) -> view_holder.setBackgrond(R.id.item_jg_details_head, R.mipmap.business)

                            }

                            view_holder.setStatus(R.id.item_jg_details_tc1, View.VISIBLE)
                            view_holder.setStatus(R.id.item_jg_details_tc, View.GONE)
                            view_holder.setStatus(R.id.item_jg_details_head1, View.GONE)
                            // The same image or text choice as above, differing only in the text
                            // bubble's background.
                            when (item.content_type) {
                                ("img") -> {
                                    view_holder.setbackcolor(R.id.item_jg_details_lay, R.color.white)
                                    view_holder.glideimage(R.id.item_jg_details_img,
                                            PicPath + item.content.split(",")[1])
                                    view_holder.setStatus(R.id.item_jg_details_img, View.VISIBLE)
                                    view_holder.setStatus(R.id.item_jg_details_content, View.GONE)

                                }
                                ("text") -> {
                                    view_holder.setBackgrond(R.id.item_jg_details_lay, R.mipmap.item_chatother)
                                    view_holder.setStatus(R.id.item_jg_details_content, View.VISIBLE)
                                    view_holder.setStatus(R.id.item_jg_details_img, View.GONE)
                                    view_holder.settextcolor(R.id.item_jg_details_content, R.color.case_text)
                                    view_holder.setText(R.id.item_jg_details_content, item.content)
                                }
                            }

                        }
                    }

                    // Tapping the image opens index 0 of content, the full-size file:
                    // "a.jpg,a_t.jpg" lists PicPath+"a_t.jpg" and opens PicPath+"a.jpg". The
                    // listener is set on every row, but text rows hide the image view.
                    view_holder.setClickListener(R.id.item_jg_details_img, object : View.OnClickListener {
                        override fun onClick(v: View) {
                            showImageDialog(PicPath + item.content.split(",")[0])
                        }

                    })


                }
            }
            // When called from init, list is still empty, so stackFromEnd starts false until
            // initDate sets it again; the layout manager is attached before the adapter.
            layoutManager!!.stackFromEnd = list.size > 5
            //初始化一个滑动到底部的管理者
            var chat: RecyclerView = findViewById(R.id.chat_list)
            chat.layoutManager = layoutManager
            chat = findViewById(R.id.chat_list)
            chat.adapter = adapter
        } else {
            // Reached only when the adapter already exists; scrolls to the newest row.
            adapter?.notifyDataSetChanged()
            val chat: RecyclerView = findViewById(R.id.chat_list)
            chat.scrollToPosition(adapter!!.itemCount - 1)
        }
    }

    override fun setListener() {
        val chat_edit: EditText = findViewById(R.id.chat_edit)
        //这里使用edit内容控制显示以及不显示
        chat_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {

                // One or more characters make the send button clickable with the chatbubg1
                // background; an empty field makes it unclickable and restores chatbubg.
                if (s.length > 0) {
                    val chat_bt: Button = findViewById(R.id.chat_bt)
                    chat_bt.isClickable = true
                    val chat_bt1: Button = findViewById(R.id.chat_bt)
                    chat_bt1.background = resources.getDrawable(R.drawable.chatbubg1)
                } else {
                    val chat_bt: Button = findViewById(R.id.chat_bt)
                    chat_bt.isClickable = false
                    val chat_bt1: Button = findViewById(R.id.chat_bt)
                    chat_bt1.background = resources.getDrawable(R.drawable.chatbubg)
                }
            }
        })

        val chat_bt: Button = findViewById(R.id.chat_bt)
        //发送文字
        chat_bt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sending happens only when ClickUtils().isFastDoubleClick() returns true;
                // otherwise the tap is ignored and the field keeps its text.
                if (ClickUtils().isFastDoubleClick()) {
                    val ed: EditText = findViewById(R.id.chat_edit)
                    // Trims every character up to ' ' from both ends, which covers spaces and
                    // control characters.
                    val mi = ed.text.toString().trim { it <= ' ' }
                    // The same text goes out twice: as a ClentMessageBean event and as an addChat
                    // request. Neither adds it to list; in this class a message appears only when
                    // a ServiceResultBean arrives in onEvent.
                    EventBus.getDefault().post(ClentMessageBean("text", mi,
                            "1", id.toString(), access_token))

                    HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Chat/addChat"))
                            .putKeyCode("access_token", access_token)
                            .putKeyCode("content_type", "text")
                            .putKeyCode("order_id", id.toString())
                            .putKeyCode("content", mi)
                            .putKeyCode("user_id", access_token)
                            .putKeyCode("user_type", "1")

                            .AskHead("c_api/Chat/addChat", object : HttpUtil.OnDataListener {
                                // Both outcomes are ignored, so a failed addChat gives no
                                // feedback.
                                override fun Error(e: String?) {

                                }

                                override fun Success(content: String?) {
                                }

                            })
                    val ed1: EditText = findViewById(R.id.chat_edit)
                    // Cleared as soon as AskHead returns, without waiting for its result; through
                    // the TextWatcher this also makes the send button unclickable again.
                    ed1.setText("")
                }
            }
        })
//发送图片
        val chat_img: ImageView = findViewById(R.id.chat_img)

        chat_img.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Opens the image-source chooser behind the same click guard as the send button.
                if (ClickUtils().isFastDoubleClick()) {
                    showDailog()
                }
            }
        })
        //下拉刷新
        val chat_smart: SmartRefreshLayout = findViewById(R.id.chat_smart)
        chat_smart.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Switches to top-of-list scrolling before loading the page stored in page.
                look = 2
                initDate();
            }
        })
    }

    //图片放大器
    fun showImageDialog(image: String) {
        // Glide loads the URL into the dialog's ImageView; tapping the image or outside it closes
        // the dialog.
        val dlg = Dialog(this, R.style.ImageloadingDialogStyle)
        dlg.setContentView(R.layout.view_lookimage)
        val img: ImageView = dlg.findViewById(R.id.Lookimageview)
        val req = Glide.with(this)
        req.load(
                image)
                .into((img))
        dlg.setCanceledOnTouchOutside(true)
        val w = dlg.window
        val lp = w!!.attributes
        // The window offset x 0, y 40 is applied through onWindowAttributesChanged before show().
        lp.x = 0
        lp.y = 40
        dlg.onWindowAttributesChanged(lp)
        img.setOnClickListener { dlg.dismiss() }
        dlg.show()

    }

    //接收消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: ServiceResultBean) {
        // Only messages with code 0 are appended at the end and scrolled into view; anything else
        // is dropped.
        if (message.code == 0) {
            list.add(message.data)
            adapter!!.notifyDataSetChanged()
            val chat: RecyclerView = findViewById(R.id.chat_list)
            chat.scrollToPosition(adapter!!.itemCount - 1)

        }
    }

    //断开或者中断服务器


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(boolea: FinishServiceBean) {
        // Restarts only when isfinish is set and finish() has not run. The old service is stopped,
        // then started again with the same extras, as a foreground service on Android O and later.
        if (boolea.isfinish) {
            Log.e("服务器", "服务器断开了，准备重启")
            if (!isFinishin) {
                val start = Intent(applicationContext, ClintService::class.java)
                stopService(start)
                start.putExtra("id", id)
                start.putExtra("access_token", access_token)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(start)
                } else {
                    startService(start)
                }
                Log.e("服务器", "服务器断开了，重启")
            }
        }
    }


    override fun finish() {
        // Teardown order: stop ClintService, unregister from EventBus, set isFinishin, then call
        // mark_message with type 1 for this order; its result is ignored.
        super.finish()
        //销毁服务器
        val stop = Intent(this, ClintService::class.java)
        stopService(stop)
        EventBus.getDefault().unregister(this);
        isFinishin = true
        HttpUtil.putHead("sec", HttpUtil.setMD5("c_api/Chat/mark_message"))
                .putKeyCode("access_token", access_token)
                .putKeyCode("user_id", access_token)
                .putKeyCode("type", "1")
                .putKeyCode("order_id", id.toString())
                .AskHead("c_api/Chat/mark_message", object : HttpUtil.OnDataListener {
                    override fun Error(e: String?) {

                    }

                    override fun Success(content: String?) {
                    }

                })
    }

    /**
     * resultCode picks the branch and requestCode is checked inside it. RESULT_OK with a request
     * code other than 3 does nothing. Any result code other than RESULT_OK or 1004 shows the
     * cancel toast.
     */
    @SuppressLint("HandlerLeak")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK// 相机
            -> if (requestCode == 3) {

                // Must be the same file that takePhoto passed as EXTRA_OUTPUT, because the camera
                // wrote the photo there.
                val postPath = File(Environment.getExternalStorageDirectory().toString() + "/" + "whpt" + ".jpg")
                val li = ArrayList<String>()
                li.add(postPath.absolutePath)
                // The Handler is created here on the main thread, so handleMessage runs there too.
                // When arg1 is 1, obj is cast to List<ImageEntity>, and the first entry's url and
                // thumb url are joined with a comma into the content the adapter later splits. Any
                // other arg1 shows obj as a toast.
                PostPhotoThread(li, object : Handler() {
                    override fun handleMessage(msg: Message) {
                        super.handleMessage(msg)
                        if (msg.arg1 == 1) {
                            val list = msg.obj as List<ImageEntity>
                            EventBus.getDefault().post(ClentMessageBean("img", list[0].img_url + "," + list[0].img_thumb_url,
                                    "1", id.toString(), access_token))

                        } else
                            showToast(msg.obj.toString(), 1)
                    }
                }, "123456", "450", "300", this).start()
            }
            1004 //相册
            -> {
                // Items come from the extra_result_items extra; only the first selected image is
                // uploaded, and it is posted the same way as a camera photo.
                if (data != null && requestCode == IMAGE_PICKER) {
                    val images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                    val li = ArrayList<String>()
                    li.add(images[0].path)
                    PostPhotoThread(li, object : Handler() {
                        override fun handleMessage(msg: Message) {
                            super.handleMessage(msg)
                            if (msg.arg1 == 1) {
                                val list = msg.obj as List<ImageEntity>
                                EventBus.getDefault().post(ClentMessageBean("img", list[0].img_url + "," + list[0].img_thumb_url,
                                        "1", id.toString(), access_token))
                            } else
                                showToast(msg.obj.toString(), 1)
                        }
                    }, "123456", "450", "300", this).start()
                }
            }
            else//取消
            -> Toast.makeText(this, "取消拍照", Toast.LENGTH_SHORT).show()
        }

    }

    //显示dailog
    private fun showDailog() {
        // Builds a new full-width chooser each call, using the anim_style animation and a y offset
        // equal to the display height. Each option starts checkPersimm and then dismisses the
        // dialog: 2 for the album, 1 for the camera.
        val view = LayoutInflater.from(this).inflate(R.layout.head_dialog, null)
        dialog = Dialog(this, R.style.VerifyDialog)
        dialog!!.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val window = dialog!!.window
        window!!.setWindowAnimations(R.style.anim_style)
        val layoutParams = window.attributes
        layoutParams.x = 0
        layoutParams.y = windowManager.defaultDisplay.height
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog!!.onWindowAttributesChanged(layoutParams)
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
        dialog!!.findViewById<View>(R.id.tv_select_photo).setOnClickListener {
            checkPersimm(2, permissions)
            dialog!!.dismiss()
        }
        dialog!!.findViewById<View>(R.id.tv_take_photo).setOnClickListener {
            checkPersimm(1, permissions)
            dialog!!.dismiss()
        }
        dialog!!.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog!!.dismiss() }

    }

    /**
     * 拍照
     */
    fun takePhoto() {
        // Shows a toast when external storage is not mounted. Otherwise the camera is asked to
        // write whpt.jpg at the storage root, the path onActivityResult reads for request code 3.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val intent = Intent("android.media.action.IMAGE_CAPTURE")
            val file = File(Environment.getExternalStorageDirectory(), "whpt.jpg")
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            val photoUri: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileProvider.getUriForFile(this, packageName + ".provider", file)
            } else {
                photoUri = Uri.fromFile(file)
            }

            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(intent, 3)
        } else {
            Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * 检测权限
     */
    private fun checkPersimm(num: Int, permission: Array<String>) {
        // AuthorityUtil is created once. On Success, num 1 takes a photo and any other num opens
        // ImageGridActivity under IMAGE_PICKER; Error does nothing. The same 1 and 2 are handled
        // in onRequestPermissionsResult.
        if (auth == null)
            auth = AuthorityUtil(this)
        auth!!.ApplyFor(permission, num, object : AuthorityUtil.OnCheckPermission {
            override fun Error() {

            }

            override fun Success() {
                if (num == 1) {
                    takePhoto()
                } else
                //相册
                {
                    val intent = Intent(this@ChatActivity, ImageGridActivity::class.java)
                    startActivityForResult(intent, IMAGE_PICKER)
                }
            }

        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Counts results equal to 0, the platform's PERMISSION_GRANTED, and acts only when that
        // count equals the number of permissions. For three permissions with results [0, 0, -1]
        // the count is 2 and nothing happens. With empty arrays both are 0, so the branch runs.
        var success = 0
        for (i in permissions.indices)
            if (grantResults[i] == 0)
                success++
        if (success == permissions.size)
            // Code 1 shows the grant toasts and opens the camera; code 2 shows a toast and opens
            // the picker with IMAGE_PICKER.
            when (requestCode) {
                1 -> {//相机
                    if (success == permissions.size) {
                        showToast("相机权限授予成功", Toast.LENGTH_SHORT)
                        takePhoto()
                    } else {
                        showToast("很抱歉，相机权限被禁止，请在【设置】中权限管理中授予权限", Toast.LENGTH_SHORT)
                    }
                    if (success == permissions.size) {
                        showToast("文件读写权限授予成功", Toast.LENGTH_SHORT)
                    } else {
                        showToast("很抱歉，文件读写权限被禁止，请在【设置】中权限管理中授予权限", Toast.LENGTH_SHORT)
                    }


                }
                2 -> {
                    if (success == permissions.size) {
                        showToast("文件读写权限授予成功", Toast.LENGTH_SHORT)
                        val intent = Intent(this, ImageGridActivity::class.java)
                        startActivityForResult(intent, IMAGE_PICKER)
                    } else {
                        showToast("很抱歉，文件读写权限被禁止，请在【设置】中权限管理中授予权限", Toast.LENGTH_SHORT)
                    }
                }
            }
    }

}
