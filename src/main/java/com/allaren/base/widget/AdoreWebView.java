/*
 * A WebView that applies one fixed set of settings in every constructor, so inflated and
 * code-created instances behave alike.
 */
package com.allaren.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 应用内网页用的 WebView：开启 JavaScript、DOM Storage 与数据库，按 HTTP 缓存头使用缓存
 */
public class AdoreWebView extends WebView {

    public AdoreWebView(Context context) {
        super(context);
        init();
    }

    public AdoreWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdoreWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Turning JavaScript on raises a lint warning, which this annotation suppresses.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // LOAD_DEFAULT serves cached resources while their HTTP headers say they are still valid,
        // and goes to the network otherwise.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
}
