/*
 * Shows the notice web page from the application's base address in a WebView, under a title bar
 * with no right-hand button. Page scripts get an ApiJs object. Back presses step through the page
 * history before the activity is left, and the WebView is destroyed together with the activity.
 */
package com.zenratix.dwzs2.Web;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.dwzs.R;

import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.TitleFragment;

/**
 * 通知通告网页；页面脚本可调用 ApiJs.BackToAndroid() 关闭本页
 */
public class WebviewActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // The array is empty because showOther is false and no right text is needed.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment, TitleFragment.newInstance("通知通告", false, new String[]{}))
                .commit();
        MyApplication myApplication = (MyApplication) getApplication();

        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new ApiJs(this), "ApiJs");
        // 链接在本页内打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(myApplication.Base + "Web/Notice");
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page history first; the activity closes only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity itself is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
