package com.jalrilor.jalrilor.fragment

import android.app.Activity
import android.support.v4.app.Fragment
import org.jetbrains.anko.support.v4.startActivity

/** Opens activity T from a fragment, the pairs as extras (Home_Fragment's calls). */
inline fun <reified T : Activity> Fragment.intentTo(vararg params: Pair<String, Any?>) = startActivity<T>(*params)
