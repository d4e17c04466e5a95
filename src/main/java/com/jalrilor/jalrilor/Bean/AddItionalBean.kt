package com.jalrilor.jalrilor.Bean

import com.lzy.imagepicker.bean.ImageItem

/** Extra order info posted back from the additional-info screen: text and chosen pictures. */
data class AddItionalBean(val itional_str: String, val imagsitembean: ArrayList<ImageItem>?)
