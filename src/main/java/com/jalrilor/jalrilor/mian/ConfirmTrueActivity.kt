/*
 * Shows a completion screen whose two actions, back arrow and hardware back key each post the
 * String "true" on the default EventBus and then close the screen. The evaluate action also
 * forwards the order_id extra to EvaluateActivity. Each click acts only when the shared ClickUtils
 * instance's isFastDoubleClick() returns true. That instance is created in init, so init must run
 * before any listener fires.
 */
package com.jalrilor.jalrilor.mian

import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.StatusBarUtils
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class ConfirmTrueActivity:BaseActivity() {
    /**
     * One instance serves all three click handlers, so they share whatever state it keeps between
     * calls.
     */
    private lateinit var clickutil:ClickUtils
    override fun getLayout(): Int {
        return R.layout.confirm_true
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.all_bules)
        showActionBars("验收成功","")
        clickutil= ClickUtils()
    }

    override fun setListener() {
        findViewById<TextView>(R.id.confirm_order).setOnClickListener {
            if(clickutil.isFastDoubleClick()){
                EventBus.getDefault().post("true")
                finish()
            }
        }
        findViewById<TextView>(R.id.confirm_evaluate).setOnClickListener {
            if(clickutil.isFastDoubleClick()){
                EventBus.getDefault().post("true")
                // A missing order_id extra reads as 0, and that 0 is still forwarded.
                val order_id=intent.getIntExtra("order_id",0)
                startActivity<EvaluateActivity>("order_id" to order_id)
                finish()
            }
        }
        findViewById<ImageView>(R.id.action_left).setOnClickListener {
            if(clickutil.isFastDoubleClick()) {
                EventBus.getDefault().post("true")
                finish()
            }
        }
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key takes the same exit path as the buttons; any other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post("true")
            finish()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
}
