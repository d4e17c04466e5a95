package com.jalrilor.jalrilor.Bean

/**
 * 消息的实体类
 */
data class ChatMessageBean(val content:String,val img:String,val us:Int)
