// Stand-in for the pull-to-refresh library's listener (com.jwenfeng pulltorefresh, not served).
package com.jwenfeng.library.pulltorefresh;

public interface BaseRefreshListener {
    void refresh();

    void loadMore();
}
