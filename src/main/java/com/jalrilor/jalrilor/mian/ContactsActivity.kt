/*
 * Edits the order contact's name and phone, prefilled from intent extras or, failing those, from
 * the user values stored in the "register" preferences. Saving validates both fields. On success
 * it posts a Contacts(name, phone) event on the default EventBus and closes the screen, so the
 * result reaches the event's subscribers.
 */
package com.jalrilor.jalrilor.mian

import android.content.Context
import android.content.SharedPreferences
import android.widget.EditText
import android.widget.TextView
import com.jalrilor.jalrilor.Bean.Contacts
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.StatusBarUtils
import com.jalrilor.jalrilor.widget.ForbidEmojiEditText
import org.greenrobot.eventbus.EventBus

class ContactsActivity:BaseActivity() {
    private var preferences:SharedPreferences?=null
    override fun getLayout(): Int {
        return R.layout.contacts_activity
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBar("订单联系人","保存")
         preferences=getSharedPreferences("register",Context.MODE_PRIVATE)
        // The stored values are used when the intent or one of its extras is missing, yet reading them throws if
        // getSharedPreferences ever yields null.
        val ContactPhone= preferences?.getString("phone","")?: throw java.lang.NullPointerException()
        val ContactName=preferences?.getString("user_name","")?: throw java.lang.NullPointerException()
        if(intent!=null){
            // A missing "name" or "phone" extra falls back to the stored user's value.
            val contactsName: String=intent.getStringExtra("name") ?: ContactName
            val contactsPhone: String=intent.getStringExtra("phone") ?: ContactPhone
            // An empty value, such as an unset stored phone, leaves the field untouched, whereas
            // the else branch below writes the stored values even when they are empty.
            if(contactsName!=""){
                findViewById<ForbidEmojiEditText>(R.id.contacts_name).setText(contactsName)
            }
            if(contactsPhone!=""){
                findViewById<EditText>(R.id.contacts_phone).setText(contactsPhone)
            }
        }else{
            findViewById<ForbidEmojiEditText>(R.id.contacts_name).setText(ContactName)
            findViewById<EditText>(R.id.contacts_phone).setText(ContactPhone)
        }
        // Moves the cursor after the last character of the name, for example to index 3 for a
        // three-character name.
        findViewById<ForbidEmojiEditText>(R.id.contacts_name).setSelection(findViewById<ForbidEmojiEditText>(R.id.contacts_name).length())

    }

    override fun setListener() {
        findViewById<TextView>(R.id.action_right).setOnClickListener {
            // Checks run in order and stop at the first failure: a phone of exactly 11 characters,
            // then a non-empty name, then a name of at most 15 characters. A 10-character phone
            // such as "1380013800" is rejected here before the name is looked at.
            if(findViewById<EditText>(R.id.contacts_phone).text.length!=11){
                showToast("请输入11位手机号~")
            }else{
                // Both tests only catch an empty name, so a name of three spaces passes because
                // its length is 3.
                if(findViewById<ForbidEmojiEditText>(R.id.contacts_name).text.toString()==""||findViewById<ForbidEmojiEditText>(R.id.contacts_name).text.isEmpty()){
                    showToast("请输入订单联系人~")
                }else{
                    if(findViewById<ForbidEmojiEditText>(R.id.contacts_name).text.length>15){
                        showToast("订单联系人不可超过十五个字符~")
                    }else{
                        // The event carries the field text exactly as typed, without trimming.
                        EventBus.getDefault().post(Contacts(findViewById<ForbidEmojiEditText>(R.id.contacts_name).text.toString(),findViewById<EditText>(R.id.contacts_phone).text.toString()))
                        finish()
                    }

                }
            }

        }

    }
}
