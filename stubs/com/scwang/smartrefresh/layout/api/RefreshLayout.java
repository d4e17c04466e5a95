// Stand-in for SmartRefreshLayout's RefreshLayout interface (com.scwang.smartrefresh 1.1.x), which the registries don't serve.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();
    void finishRefresh(int delayed);
    void finishLoadMore();
    void finishLoadMore(int delayed);
    void setNoMoreData(boolean noMoreData);
    void setEnableRefresh(boolean enabled);
    void setEnableLoadMore(boolean enabled);
    boolean isEnableLoadMore();
    boolean isRefreshing();
    boolean isLoading();
}
