/*
 * A callback type with one method that receives a workdetails bean.
 */
package com.jalrilor.jalrilor.widget

import com.jalrilor.jalrilor.base.workdetails

/** Implemented by the host of a master's introduction page: receives the loaded profile. */
interface Info {
    fun info(bean: workdetails)
}
