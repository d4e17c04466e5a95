package com.jalrilor.jalrilor.Bean

/** EventBus message carrying one word, e.g. "sus" after a registration. */
data class Event(val string: String)
