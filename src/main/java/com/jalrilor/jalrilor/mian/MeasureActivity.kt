package com.jalrilor.jalrilor.mian

/** The goods form for the 测量 service type; nothing in the tree sets it apart from AddGoodsActivity. */
class MeasureActivity : AddGoodsActivity()
