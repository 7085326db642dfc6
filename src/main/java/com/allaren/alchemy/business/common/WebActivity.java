/*
 * Shows a web page in a WebView, loading the url extra when present and otherwise rendering the
 * content extra as HTML. launch packs url, title and content into the intent; initData reads them
 * back and subscribes to connection events; initView configures settings, the progress bar and the
 * retry button; the first window focus calls loadContent. WebView callbacks drive progressState
 * through normal, loading and error, which decides what the progress bar and error view show.
 * Subclasses hook in through onLoadStart, onPageLoadSuccess, onPageLoadFailed, isInternalUrl,
 * interceptUrlLoading and getLoadUrl.
 */
package com.allaren.alchemy.business.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.allaren.alchemy.App;
import com.allaren.alchemy.R;
import com.allaren.alchemy.base.AlchemyBaseActivity;
import com.allaren.alchemy.data.util.CacheUtils;
import com.allaren.alchemy.model.event.ConnectionEvent;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.utils.network.NetworkMonitor;
import com.allaren.alchemy.widget.LinearProgressBar;
import com.allaren.alchemy.widget.toast.ToastUtil;
import com.allaren.base.ActivityStackManager;
import com.allaren.base.ui.BaseActivity;
import com.allaren.base.util.Logger;
import com.allaren.base.util.RxBus;
import com.allaren.base.util.StatusBarUtils;
import com.allaren.base.util.thread.ThreadUtils;
import com.allaren.base.widget.AdoreWebView;

/**
 * Description 浏览器详情页
 * 优先加载url，url为空时加载content
 */
public class WebActivity extends AlchemyBaseActivity {

    /**
     * Values of progressState: loading while a tracked load runs, error after a failure until a
     * new load starts, normal after a finish without error.
     */
    protected static final int STATE_NORMAL = 0;
    protected static final int STATE_LOADING_PROGRESS = 1;
    protected static final int STATE_LOADING_ERROR = -1;

    private String title;
    private String url;
    private String content;
    /**
     * Starts at STATE_NORMAL, the int default of 0.
     */
    private int progressState;

    @BindView(R.id.web_view)
    WebView webView;
    /**
     * Optional in the layout, so every use checks for null.
     */
    @Nullable
    @BindView(R.id.prob_progress_view)
    LinearProgressBar linearProgressBar;
    @Nullable
    @BindView(R.id.view_error_state)
    View errorView;

    private void updateProgress(int newProgress) {
        if (progressState == STATE_LOADING_PROGRESS && linearProgressBar != null) {
            // Maps the WebView's 0 to 100 progress onto 5 to 100 on the bar: 0 gives 5, 50 gives
            // 52 (52.5 truncated), 100 gives 100.
            linearProgressBar.setProgress((int) (newProgress / 100f * 95f + 5f));
            if (newProgress == 100) {
                linearProgressBar.setVisibility(View.INVISIBLE);
            } else {
                linearProgressBar.setVisibility(View.VISIBLE);
            }
        }

        // Called on every progress change, even with no bar or no tracked load.
        onProgressUpdated(webView, newProgress);
    }

    /**
     * @param context 启动来源，为空时使用栈顶的Activity
     * @param url     url
     * @param title   标题
     */
    public static void open(Context context, @NonNull String url, @Nullable String title) {
        launch(context, url, "", title, WebActivity.class);
    }

    protected static void launch(Context context, String url, String content, String title, Class<? extends WebActivity> activityClass) {
        // A null context falls back to the top activity; if there is none, nothing is launched.
        if (context == null) {
            context = ActivityStackManager.getInstance().getTopActivity();
        }

        if (context == null) {
            return;
        }

        if (url != null && url.startsWith("http")) {

        }

        Intent intent = new Intent(context, activityClass);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_content", content);
        // A BaseActivity plays its opening transition. Other contexts have no task of their
        // own, so they need FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof BaseActivity) {
            context.startActivity(intent);
            ((BaseActivity) context).overrideOpenTransition();
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Hides each part that has nothing to show: a null or empty title or subtitle, or an icon id
     * of -1.
     */
    private void bindErrorView(View errorView, String title, String subTitle, @DrawableRes int iconResId) {
        if (errorView != null) {
            TextView tvTitle = errorView.findViewById(R.id.tv_state_title);
            if (tvTitle != null) {
                if (TextUtils.isEmpty(title)) {
                    tvTitle.setVisibility(View.GONE);
                } else {
                    tvTitle.setText(title);
                    tvTitle.setVisibility(View.VISIBLE);
                }
            }
            TextView tvSubTitle = errorView.findViewById(R.id.tv_state_subtitle);
            if (tvSubTitle != null) {
                if (TextUtils.isEmpty(subTitle)) {
                    tvSubTitle.setVisibility(View.GONE);
                } else {
                    tvSubTitle.setText(subTitle);
                    tvSubTitle.setVisibility(View.VISIBLE);
                }
            }
            ImageView ivIcon = errorView.findViewById(R.id.iv_state_drawable);
            if (ivIcon != null) {
                if (iconResId == -1) {
                    ivIcon.setVisibility(View.GONE);
                } else {
                    ivIcon.setImageResource(iconResId);
                    ivIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 页面开始加载时回调
     */
    protected void onLoadStart(String url, WebView webView) {
    }

    /**
     * 判断是否是内部地址（主要针对外链部分）
     */
    protected boolean isInternalUrl(String url) {
        // A null url counts as internal, as does any url starting with http (which covers https)
        // or lianjinshu; other schemes are not loaded in place.
        return url == null || (url.startsWith("http") || url.startsWith("lianjinshu"));
    }

    /**
     * webview配置完成后回调，子类可继续配置
     */
    protected void onWebViewCreated(WebView webView) {
    }

    /**
     * 空实现，非空的子类进行复写
     */
    protected void onProgressUpdated(WebView webView, int newProgress) {

    }

    private void handlePageStart(WebView webView, String url) {
        Logger.debug("handlerStart:" + ThreadUtils.isMainThread());
        this.onLoadStart(url, webView);
        // Hides the error view at each page start so a new load clears an earlier error display;
        // progressState is not reset here.
        if (errorView != null) {
            errorView.setVisibility(View.INVISIBLE);
            this.webView.setVisibility(View.VISIBLE);
        }
    }

    private void handlePageFinished(WebView webView, String url) {
        if (linearProgressBar != null) {
            if (progressState == STATE_LOADING_PROGRESS) {
                linearProgressBar.setVisibility(View.VISIBLE);
                linearProgressBar.finishSuccess();
            } else {
                linearProgressBar.setVisibility(View.INVISIBLE);
            }
        }
        // An error state keeps the error view up. Only a load without error goes back to
        // STATE_NORMAL and calls onPageLoadSuccess.
        if (errorView != null) {
            if (progressState == STATE_LOADING_ERROR) {
                errorView.setVisibility(View.VISIBLE);
                this.webView.setVisibility(View.INVISIBLE);
            } else {
                errorView.setVisibility(View.INVISIBLE);
                this.webView.setVisibility(View.VISIBLE);
            }
        }

        if (progressState != STATE_LOADING_ERROR) {
            progressState = STATE_NORMAL;
            onPageLoadSuccess(url, webView);
        }
    }

    /**
     * 页面加载成功后回调
     */
    protected void onPageLoadSuccess(String url, WebView view) {
    }

    /**
     * onPageLoadFailed fires only on the first failure. Further error callbacks leave the state
     * at -1 and do not call it again. The bar shows failure only if a tracked load was running.
     */
    private void showLoadError(WebView webView, String url) {
        if (linearProgressBar != null) {
            if (progressState == STATE_LOADING_PROGRESS) {
                linearProgressBar.setVisibility(View.VISIBLE);
                linearProgressBar.finishFailure();
            } else {
                linearProgressBar.setVisibility(View.INVISIBLE);
            }
        }
        if (progressState != STATE_LOADING_ERROR) {
            progressState = STATE_LOADING_ERROR;
            onPageLoadFailed(url, webView);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            this.webView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 页面加载失败后回调
     */
    protected void onPageLoadFailed(String url, WebView view) {

    }

    /**
     * startLoading runs only when no tracked load is running, so repeated internal navigations
     * keep the animation and just reset progress to 5; without a bar, progressState is left
     * unchanged.
     */
    private void showLoadingBar(WebView webView, String url) {
        if (linearProgressBar != null) {
            linearProgressBar.setVisibility(View.VISIBLE);
            if (progressState != STATE_LOADING_PROGRESS) {
                linearProgressBar.startLoading(0, 0);
                progressState = STATE_LOADING_PROGRESS;
            }
            linearProgressBar.setProgress(5);
        }
    }

    /**
     * 加载获取数据
     */
    private void loadContent() {
        // getLoadUrl may be overridden, so the url loaded can differ from the intent extra.
        String url = getLoadUrl();
        if (!TextUtils.isEmpty(url)) {
            // Offline loads are refused unless the cache mode is LOAD_CACHE_ELSE_NETWORK, which
            // can serve pages from cache without a connection.
            if (!NetworkMonitor.getInstance().isAvailable()
                    && webView.getSettings().getCacheMode() != WebSettings.LOAD_CACHE_ELSE_NETWORK) {
                ToastUtil.show(R.string.toast_network_fail);
                showLoadError(webView, url);
            } else {
                if (linearProgressBar != null) {
                    linearProgressBar.setVisibility(View.VISIBLE);
                    linearProgressBar.startLoading(0, 0);
                    linearProgressBar.setProgress(1);
                }

                // Set even without a progress bar, so the finish and error handlers treat this as
                // a tracked load.
                progressState = STATE_LOADING_PROGRESS;

                webView.loadUrl(url);
            }
        } else if (!TextUtils.isEmpty(content)) {
            // Rendered as text/html with a null base URL; if both url and content are empty,
            // nothing is loaded.
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }

    /**
     * 配置各种回调
     */
    private void setupWebClients() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Finish handling is skipped while the back-forward list is empty.
                if (webView.copyBackForwardList().getSize() >= 1) {
                    handlePageFinished(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                handlePageStart(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // This overload acts only before Lollipop and the request-based one only from
                // Lollipop on, so each failure is handled once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    showLoadError(view, failingUrl);
                    ThreadUtils.runOnUiThread(() -> ToastUtil.show("加载错误"));
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only main-frame failures count; a failed sub-resource does not switch to the
                    // error view.
                    if (request.isForMainFrame()) {
                        showLoadError(view, request.getUrl().toString());
                        ThreadUtils.runOnUiThread(() -> ToastUtil.show("加载错误"));
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Logger.debug("shouldInterceptRequest %s ,mainThread:%s ", request.getUrl(), ThreadUtils.isMainThread());
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Logger.debug("shouldInterceptRequest %s ,mainThread:%s ", url, ThreadUtils.isMainThread());
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if ("http://back/".equals(url)) {
                    // 客户端返回按钮
                    onBackPressed();
                } else if (!isInternalUrl(url)) {
                    // 外链不在此加载
                    return true;
                } else if (interceptUrlLoading()) {
                    return true;
                } else {
                    // 内链 显示进度
                    showLoadingBar(view, url);
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                updateProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String newTitle) {
                super.onReceivedTitle(view, newTitle);
                // A page title replaces the activity title only when no title came with the
                // intent, no error is showing and the title does not start with http.
                if (progressState != STATE_LOADING_ERROR && TextUtils.isEmpty(title) && !newTitle.startsWith("http")) {
                    setTitle(newTitle);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        url = getIntent().getStringExtra("extra_url");
        title = getIntent().getStringExtra("extra_title");
        content = getIntent().getStringExtra("extra_content");

        if (title != null) {
            this.setTitle(title);
        }
        // A reconnection event reloads only when the page is in the error state, through
        // retryOnNetwork.
        addSubscription(RxBus.getInstance().toObservable(ConnectionEvent.class).subscribe(subscriber -> {
            retryOnNetwork(subscriber.isConnection);
        }));
    }

    /**
     * 网络变化时的重试
     */
    private void retryOnNetwork(boolean status) {
        if (status && progressState == STATE_LOADING_ERROR) {
            loadContent();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        if (UiUtils.shouldPadStatusBar(this)) {
            StatusBarUtils.setTranslucentStatus(this, true);
            StatusBarUtils.setStatusBarLightMode(this);
            StatusBarUtils.addStatusBarPadding(App.appContext, findViewCached(R.id.title_bar));
        }
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, pages may load http resources inside https pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (webView instanceof AdoreWebView) {
            // Only an AdoreWebView gets an app cache directory and a size of 8388608 bytes, which
            // is 8 MiB.
            webSettings.setAppCachePath(CacheUtils.getWebDir(this).getAbsolutePath());
            webSettings.setAppCacheMaxSize(8388608L);
        }

        onWebViewCreated(webView);
        if (linearProgressBar != null) {
            linearProgressBar.setFadeDuration(400);
            linearProgressBar.setProgress(0);
        }
        if (errorView != null) {
            bindErrorView(errorView, "加载错误", "", R.drawable.ic_state_error);
            // Reloads the current page when the WebView already has a url; before any page has
            // loaded it falls back to loadContent, which repeats the offline check. Repeat clicks
            // are ignored.
            errorView.findViewById(R.id.retry_view).setOnClickListener(v -> {
                if (!UiUtils.isRepeatClick(v)) {
                    if (webView.getUrl() != null) {
                        showLoadingBar(webView, webView.getUrl());
                        progressState = STATE_LOADING_PROGRESS;
                        webView.reload();
                    } else {
                        loadContent();
                    }
                }
            });
        }
        setupWebClients();
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    protected void onFirstWindowFocus() {
        super.onFirstWindowFocus();
        // Loading starts at the first window focus, after initView has set up the clients.
        loadContent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    /**
     * @return 要加载的url
     */
    protected String getLoadUrl() {
        return url;
    }

    protected boolean interceptUrlLoading() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animateLeftIn();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy runs.
        if (webView != null) {
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and leaves the page only when there is none; the
        // key is consumed either way.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        onBackPressed();
                    }
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers applies to all WebViews in the process, and onResume turns the timers back
        // on.
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }
}
