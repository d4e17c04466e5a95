/*
 * Runs the second registration step, where the user picks a registration type with a radio group,
 * picks a user type from a bottom dialog filled by a server call, and enters a name before moving
 * on to RegisterActivity. For the business option, the invite code is first checked by a server
 * call, and navigation happens only if the server confirms it exists. The listeners share state
 * through Type, userType, dialog and adapter. The activity registers with EventBus in init and
 * unregisters in onDestroy, and it finishes itself when it receives an Event whose string is
 * "sus".
 */
package com.jalrilor.jalrilor.mian

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioGroup

import com.google.gson.Gson
import com.jalrilor.jalrilor.Bean.Event
import com.jalrilor.jalrilor.Bean.InviteCode
import com.jalrilor.jalrilor.Bean.User
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.base.HomeBaseAdapter
import com.jalrilor.jalrilor.util.EdittextUtil
import com.jalrilor.jalrilor.util.HttpUtil
import com.jalrilor.jalrilor.util.StatusBarUtils

import kotlinx.android.synthetic.main.registernext_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class RegisterNextActivity : BaseActivity() {

    /**
     * Built once by MyDialog and reused on every later call; finish dismisses it if it is still
     * showing.
     */
    var dialog: Dialog? = null
    var adapter: HomeBaseAdapter<User.Body>? = null
    /**
     * Set to the type_id of the item tapped in the dialog and passed to RegisterActivity; it stays
     * 0 until the user picks an item.
     */
    var userType = 0
    /**
     * Empty until a radio button is checked, then "0" for register_next_preson or "1" for
     * register_next_business; the submit handler uses it to decide whether the invite code is
     * required and checked.
     */
    var Type = ""


    override fun getLayout(): Int {
        return R.layout.registernext_activity
    }

    override fun init() {
            showActionBar("注册", "")
            StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        EventBus.getDefault().register(this)

        // The 15 here matches the length check in the submit handler.
        EdittextUtil.setEditTextInhibitInputSpaChat(register_next_name, 15, true)
    }

    override fun setListener() {
        register_next_rg.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {

                when (checkedId) {
                    R.id.register_next_preson -> {
                        Type = "0"
                        // Hiding the field does not clear it, so any text already typed is still
                        // sent as beinvitecode.
                        register_next_code.visibility = View.GONE
                    }

                    R.id.register_next_business -> {
                        Type = "1"
                        register_next_code.visibility = View.VISIBLE
                    }
                }
            }
        })
        // The checks run in order and only the first failure shows a toast; for example, with Type
        // "1", an empty code and an empty name, only the invite code message appears.
        register_next_button.setOnClickListener {
            if (Type == "") {
                showToast("请选择您的注册类型~")
            } else if (Type == "1" && register_next_code.text.toString() == "") {
                showToast("请填写您的邀请码~")
            } else if (register_next_user.text.toString() == "") {
                showToast("请选择您的用户类型~")
            } else if (register_next_name.text.toString() == "") {
                showToast("请填写您的名称~")
            } else if (register_next_name.text.length > 15) {
                showToast("请填写15字以内名称~")
            } else {
                // Only the business option goes through the server invite code check before
                // navigating.
                if (Type == "1") {

                    // The sec header is the setMD5 value of the same path that AskHead requests.
                    HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/User/isHasInviteCode"))
                            .putKeyCode("invite_code", register_next_code.text.toString())
                            .AskHead("c_api/User/isHasInviteCode", object : HttpUtil.OnDataListener {
                                override fun Success(content: String?) {
                                    val bean = Gson().fromJson<InviteCode>(content, InviteCode::class.java)
                                    // When rspCode is not 0, nothing happens: no toast and no
                                    // navigation.
                                    if (bean.header.rspCode == 0) {
                                        // An is_has of 0 blocks navigation, and any other value
                                        // proceeds with the typed code, userType and name.
                                        if (bean.body.is_has == 0) {
                                            showToast("该邀请码不存在，请您确认~")
                                        } else {
                                            startActivity<RegisterActivity>("beinvitecode" to register_next_code.text.toString(), "userType" to userType, "userName" to register_next_name.text.toString())
                                        }
                                    }
                                }

                                override fun Error(e: String?) {
                                    showToast("网络错误,请检查网络设置~")
                                }
                            })
                } else {
                    // The personal option skips the server check and sends whatever text the code
                    // field holds, possibly empty.
                    startActivity<RegisterActivity>("beinvitecode" to register_next_code.text.toString(), "userType" to userType, "userName" to register_next_name.text.toString())
                }
            }

        }
        register_next_user.setOnClickListener {

            showUser()
        }

    }

    /**
     * Fetches the user type list on every tap, but MyDialog uses the list only the first time it
     * builds the dialog.
     */
    private fun showUser() {

        HttpUtil.putHead("sec",HttpUtil.setMD5("c_api/User/getUserType"))
                .AskHead("c_api/User/getUserType", object : HttpUtil.OnDataListener {
                    override fun Success(content: String?) {

                        val bean = Gson().fromJson<User>(content, User::class.java)
                        if (bean.header.rspCode == 0) {

                            MyDialog(bean.body)
                        } else {

                            showToast(bean.header.rspMsg)
                        }
                    }

                    override fun Error(e: String?) {
                        showToast("网络错误,请检查网络设置~")
                    }
                })
    }

    /**
     * On the first call it builds the dialog and its adapter from body; on later calls it only
     * shows the existing dialog and ignores the new list.
     */
    private fun MyDialog(body: MutableList<User.Body>) {
        if (dialog == null) {

            dialog = Dialog(this, R.style.transparentFrameWindowStyle)
            val view = LayoutInflater.from(this).inflate(R.layout.dialoglist, null)
            dialog!!.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val window = dialog!!.window
            dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
            window.setWindowAnimations(R.style.anim_style)//修改动画
            //设置弹出位置
            val lp = window.attributes
            lp.x = 0 // 新位置X坐标
            // A y offset equal to the display height pushes the window toward the bottom edge.
            lp.y = windowManager.defaultDisplay.height // 新位置Y坐标
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT // 宽度

            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT // 高度

            dialog!!.onWindowAttributesChanged(lp)
            // Touches outside do not close the dialog; the dialog_error image dismisses it.
            dialog!!.setCanceledOnTouchOutside(false)
            dialog!!.findViewById<ImageView>(R.id.dialog_error).setOnClickListener {
                dialog!!.dismiss()
            }
            if (adapter == null) {
                adapter = object : HomeBaseAdapter<User.Body>(body, this, R.layout.dialog_item) {
                    override fun initialise(view_holder: ViewHolder, item: User.Body, position: Int) {
                        view_holder.setText(R.id.dialog_text, item.type_name)
                        view_holder.setClickListener(R.id.dialog_text, View.OnClickListener {
                            // Reads from the body list captured when the adapter was created,
                            // indexed by the row position.
                            register_next_user.text = body[position].type_name
                            userType = body[position].type_id
                            dialog!!.dismiss()

                        })
                    }
                }
                dialog!!.findViewById<ListView>(R.id.dialog_list).adapter = adapter
            } else {
                adapter!!.notifyDataSetChanged()
            }
            dialog!!.show()
        } else {
            dialog!!.show()
        }
    }

    override fun finish() {
        super.finish()
        // Dismissing here keeps a showing dialog from staying attached to a finishing activity.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        if (event.string == "sus") {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in init so the bus stops delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)

    }
}
