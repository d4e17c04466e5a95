/*
 * Callback fired when a list stops scrolling at its last item.
 */
package com.jalrilor.jalrilor.util

interface OnScrollBottom{
    //上拉加载
     fun scroll()
}
