/*
 * Shows the wallet balance received as the "balance" string extra and sends taps to the recharge,
 * bill and wallet-password screens. Each navigation runs only when isFastDoubleClick returns true.
 */
package com.jalrilor.jalrilor.mian

import com.jalrilor.jalrilor.R
import com.jalrilor.jalrilor.base.BaseActivity
import com.jalrilor.jalrilor.util.ClickUtils

import kotlinx.android.synthetic.main.wallet_activity.*
import org.jetbrains.anko.startActivity

/**
 * 钱包 账号余额/充值
 */
class WalletActivity : BaseActivity() {

    override fun getLayout(): Int {
        return R.layout.wallet_activity
    }
    private lateinit var clickutil: ClickUtils
    override fun init() {
        // Steep is called before the balance is bound.
        Steep()
        val balance=intent.getStringExtra("balance")
        wallet_balance.text=balance
        clickutil= ClickUtils()
    }

    override fun setListener() {
        action_left.setOnClickListener {
            finish()
        }
        wallet_recharge.setOnClickListener {
            if(clickutil.isFastDoubleClick()){//充值
                startActivity<RechargeActivity>()

            }

        }
        wallet_count.setOnClickListener {//点击查看账单
            if (clickutil.isFastDoubleClick()){
                // key 1 is passed so CountActivity knows it was opened from the wallet.
                startActivity<CountActivity>("key" to 1)

            }
        }
        wallet_password.setOnClickListener {
            if(clickutil.isFastDoubleClick()){
                startActivity<ForgetWalletActivity>()
            }
        }
    }
}
