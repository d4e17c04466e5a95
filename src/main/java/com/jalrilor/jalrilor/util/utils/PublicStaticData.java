package com.jalrilor.jalrilor.util.utils;

import android.content.SharedPreferences;

/**
 * APP所有静态变量数据
 */
public class PublicStaticData {
    /*命名全局共享数据表*/
    public static SharedPreferences mySharedPreferences ;
}
