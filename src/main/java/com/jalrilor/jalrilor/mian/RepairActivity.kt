package com.jalrilor.jalrilor.mian

/** The goods form for the 维修 service type; nothing in the tree sets it apart from AddGoodsActivity. */
class RepairActivity : AddGoodsActivity()
