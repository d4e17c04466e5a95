package com.jalrilor.jalrilor.mian

import android.app.Application
import android.content.Context

/** The application: keeps the context that screens and adapters share, and the last wallet balance read. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }

    companion object {
        lateinit var context: Context
        var me_walletmanney: Double = 0.0
    }
}
