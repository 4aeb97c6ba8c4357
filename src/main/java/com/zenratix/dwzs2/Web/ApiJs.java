/*
 * Lets JavaScript in a WebView close the hosting screen by finishing the Activity it was built
 * with.
 */
package com.zenratix.dwzs2.Web;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

public class ApiJs {
    Context context;

    public ApiJs(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void BackToAndroid() {
        ((Activity)context).finish();
    }
}
