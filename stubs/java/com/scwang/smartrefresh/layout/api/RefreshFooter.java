// Replaces SmartRefreshLayout v1's RefreshFooter: the view shown below the content while pulling up.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    int STATE_PULL = 0;       // 上拉中，未到触发距离
    int STATE_RELEASE = 1;    // 已到触发距离，松手即加载
    int STATE_LOADING = 2;
    int STATE_FINISH = 3;

    View getView();

    /** Colours (not ids): background, then text. */
    void setPrimaryColors(int... colors);

    void onStateChanged(int state);
}
