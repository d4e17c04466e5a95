package com.jalrilor.jalrilor.widget

/** The one list view holder, known here under its older package. */
typealias ViewHolder = com.jalrilor.jalrilor.adapter.viewholder.ViewHolder
