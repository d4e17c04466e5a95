package com.jalrilor.jalrilor.common

typealias StatusBarUtils = com.jalrilor.jalrilor.util.StatusBarUtils
