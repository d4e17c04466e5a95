/*
 * Kotlin extensions for fragments and scrolling lists. One starts an Activity from a support
 * Fragment, passing extras as pairs through Anko. Two attach the same end-of-list detection to a
 * ListView or a GridView, calling OnScrollBottom.scroll once scrolling has come to rest with the
 * last item visible.
 */
package com.jalrilor.jalrilor.util

import android.app.Activity
import android.support.v4.app.Fragment
import android.widget.AbsListView
import android.widget.GridView
import android.widget.ListView
import org.jetbrains.anko.internals.AnkoInternals

//从Fragment启动指定的Activity
fun Fragment.startAllActivity(cla: Class<Activity>, vararg params: Pair<String, Any?>){
    // Uses the Fragment's host activity as the Context for Anko's internal starter.
    AnkoInternals.internalStartActivity(activity, cla, params)
}

fun ListView.setOnScrollBottomListener(scroll:OnScrollBottom){
        setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            }

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                // State 0 is SCROLL_STATE_IDLE, so a fling triggers once when it settles, not on
                // every frame. For 20 items, the check passes when position 19 is visible. An
                // empty view also matches, since both sides are -1.
                if (scrollState == 0 && view != null) {
                    //滚动停止且已到最后一个item
                    if (view.lastVisiblePosition == view.count - 1) {
                        //上拉加载
                        scroll.scroll()
                    }
                }
            }

        })
}
fun GridView.setOnScrollBottomListener(scroll:OnScrollBottom){
        setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            }

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                // Same idle and last-position rule as the ListView version above.
                if (scrollState == 0 && view != null) {
                    //滚动停止且已到最后一个item
                    if (view.lastVisiblePosition == view.count - 1) {
                        //上拉加载
                        scroll.scroll()
                    }
                }
            }
        })
}
