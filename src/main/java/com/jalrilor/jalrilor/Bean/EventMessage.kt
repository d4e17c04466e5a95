package com.jalrilor.jalrilor.Bean

/** EventBus message: 17 asks to exit, 18 reports the update download state. */
data class EventMessage(val messageType: Int, val isDownLoading: Boolean)
