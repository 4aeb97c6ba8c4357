// Replaces SmartRefreshLayout v1's RefreshHeader: the view shown above the content while pulling down.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    int STATE_PULL = 0;       // 下拉中，未到触发距离
    int STATE_RELEASE = 1;    // 已到触发距离，松手即刷新
    int STATE_REFRESHING = 2;
    int STATE_FINISH = 3;

    View getView();

    /** Colours (not ids): background, then text. */
    void setPrimaryColors(int... colors);

    void onStateChanged(int state);
}
