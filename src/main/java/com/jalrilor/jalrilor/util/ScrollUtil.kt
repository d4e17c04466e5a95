/*
 * Calls a callback when a ListView stops scrolling while its last item is visible.
 */
package com.jalrilor.jalrilor.util

import android.widget.AbsListView
import android.widget.ListView

class ScrollUtil {
    fun ListViewScrollBottom(listView: ListView,scrollBottom: OnScrollBottom){
                    // This replaces any scroll listener already set on the list.
                    listView.setOnScrollListener(object : AbsListView.OnScrollListener {
                        override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

                        }

                        override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                            //这里对SCROLL_STATE_FLING时暂时不做处理
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                // The check runs only when scrolling settles to idle. For example,
                                // with 20 items count - 1 is 19, so scroll fires when position 19
                                // is on screen, and again at every later idle stop there.
                                if (view != null && view.lastVisiblePosition == view.count - 1) {
                                    scrollBottom.scroll()
                                }
                            }
                        }
                    })

    }

    interface OnScrollBottom{
        fun scroll()
    }
}
