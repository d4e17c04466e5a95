package com.jalrilor.jalrilor.Bean

import com.jalrilor.jalrilor.base.Header

/** An answer that carries only its header. */
data class register(val header: Header)
