/*
 * Runs a one-minute countdown on a button that ticks every second; while it counts, the button is
 * disabled and grayed and shows the seconds left, and when it ends the caller's background, label
 * and text color come back and the button is enabled again.
 */
package com.jalrilor.jalrilor.util

import android.app.Activity
import android.os.CountDownTimer
import android.widget.Button
import com.jalrilor.jalrilor.R

object SendCodeTimerUtil {

    fun myTimer(context: Activity,button: Button,back:Int,text:String,textcolor:Int) {
          var timer:CountDownTimer= object : CountDownTimer(1000*60,1000){
            override fun onTick(millisUntilFinished: Long) {
                button.setEnabled(false)
                button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.code_gray_button))
                button.setTextColor(context.getResources().getColor(R.color.gray_text))
                // Integer division truncates, so 42,700 ms remaining shows as 42.
                button.setText((millisUntilFinished / 1000).toString()+"s后重新获取")
            }
            override fun onFinish() {
                // back and textcolor are resource ids, resolved through the activity's resources.
                button.setBackgroundDrawable(context.getResources().getDrawable(back))
                button.setEnabled(true)
                button.setText(text)
                button.setTextColor(context.getResources().getColor(textcolor))

            }
        }
        timer.start()
    }
}
