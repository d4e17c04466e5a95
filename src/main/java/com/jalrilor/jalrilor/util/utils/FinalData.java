package com.jalrilor.jalrilor.util.utils;

/**
 * APP所有常量数据
 */
public class FinalData {
    /*用于存储和取出版本信息的KEY*/
    public static final String VERSIONCODE = "VERSIONCODE";
}
