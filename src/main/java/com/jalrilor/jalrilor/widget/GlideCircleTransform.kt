/*
 * Makes util's GlideCircleTransform reachable under the widget package by the same name.
 */
package com.jalrilor.jalrilor.widget

typealias GlideCircleTransform = com.jalrilor.jalrilor.util.GlideCircleTransform
