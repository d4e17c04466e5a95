/*
 * Shows the web page whose URL comes in the "link" extra, in a WebView with JavaScript and
 * built-in zoom turned on. A chrome client feeds the load progress into a progress bar and hides
 * the bar at 100. The back key first goes back through the WebView's history and finishes the
 * activity only when there is nothing left to go back to.
 */
package com.jalrilor.jalrilor.mian

import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.StatusBarUtils

class ShowInformationActivity : BaseActivity() {
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //按下返回键且网页可以后退时
        return if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.wv_activity_show).canGoBack()) {
            //返回上个页面
            findViewById<WebView>(R.id.wv_activity_show).goBack()
            true
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
             // Returning false after finish reports the key event as not handled.
             false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
    override fun getLayout(): Int {
      return  R.layout.show_information
    }

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this@ShowInformationActivity, R.color.all_bules)
        showActionBar("查看详情", "")
        //是否运行JS
        findViewById<WebView>(R.id.wv_activity_show).getSettings().setJavaScriptEnabled(true)
        //是否支持缩放
        findViewById<WebView>(R.id.wv_activity_show).getSettings().setBuiltInZoomControls(true)
           val stringExtra = intent.getStringExtra("link")
           // The chrome client is set before loadUrl, so progress from this first load reaches the
           // bar.
           findViewById<WebView>(R.id.wv_activity_show).setWebChromeClient(chromeClient)
           findViewById<WebView>(R.id.wv_activity_show).loadUrl(stringExtra)

           //设置Web视图
           findViewById<WebView>(R.id.wv_activity_show).setWebViewClient(WebViewClient())

    }
    private val chromeClient = object : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

            findViewById<ProgressBar>(R.id.pb_activity_show).setProgress(newProgress)
            // The value is read back from the bar, so the bar is hidden once a load reaches 100.
            if (findViewById<ProgressBar>(R.id.pb_activity_show).getProgress() == 100) {
                findViewById<ProgressBar>(R.id.pb_activity_show).setVisibility(View.GONE)
            }
        }

    }
    /**
     * Loads every requested URL in the same view and reports the request as handled.
     */
    private inner class HelloWebViewClient : WebViewClient() {


        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
                return true

        }
    }

    override fun setListener() {

    }
}
