package com.jalrilor.jalrilor.Bean

/** One fixed icon and label of the decoration home grid. */
data class Evaluate(val image: Int, val content: String)
