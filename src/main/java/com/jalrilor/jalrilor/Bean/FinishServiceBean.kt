package com.jalrilor.jalrilor.Bean

/** The chat service's "finished" event: the same shape as ReServiceBean. */
typealias FinishServiceBean = ReServiceBean
