// Replaces SmartRefreshLayout v1's RefreshLayout interface: what the app calls on it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Colour resource ids: the first is the header/footer background, the second its text. */
    RefreshLayout setPrimaryColorsId(int... primaryColorId);

    RefreshLayout finishRefresh();

    /** Ends the refresh in progress after the given delay in milliseconds. */
    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadMore();

    /** Ends the load-more in progress after the given delay in milliseconds. */
    RefreshLayout finishLoadMore(int delayed);
}
