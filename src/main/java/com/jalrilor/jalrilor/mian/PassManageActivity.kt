/*
 * Shows the password management screen, whose two rows open ModifyLoginActivity and
 * ForgetWalletActivity.
 */
package com.jalrilor.jalrilor.mian

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils
import com.jalrilor.jalrilor.util.StatusBarUtils
import kotlinx.android.synthetic.main.pass_manage.*
import org.jetbrains.anko.startActivity

class PassManageActivity: BaseActivity() {

    override fun getLayout(): Int = R.layout.pass_manage
    /**
     * This is lateinit, so init must assign it before either click handler runs.
     */
    private lateinit var clickutil : ClickUtils
    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this@PassManageActivity, R.color.all_bules)
        showActionBar("密码管理","")
        clickutil = ClickUtils()
    }

    override fun setListener() {
        // Both rows share the one ClickUtils and navigate only when isFastDoubleClick() returns
        // true.
        pass_login.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                startActivity<ModifyLoginActivity>()
            }

        }
        wallet_pass.setOnClickListener {
            if (clickutil.isFastDoubleClick()){
                startActivity<ForgetWalletActivity>()
            }

        }

    }
}
