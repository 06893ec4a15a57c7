/*
 * Loads the entertainment category of the blog into a web view hosted by an activity with a
 * toolbar, progress bar and swipe-to-refresh layout. onCreate wires the views, sets the toolbar as
 * action bar and runs loadHome, where the client shows the progress bar while the page loads.
 * Pulling down runs reloadHome instead, which switches to normal cache rules and lets the refresh
 * spinner report loading. The back key navigates web history first, and finished scroll gestures
 * toggle the action bar.
 */
package com.example.blogapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

public class Celebrity extends AppCompatActivity implements ObservableScrollViewCallbacks {
    ProgressBar progressBar;
    private SwipeRefreshLayout swiper;
    private Toolbar toolbar;
    /**
     * Re-fetched by loadHome and reloadHome; both get the same layout view, so its settings and
     * history persist across loads.
     */
    private ObservableWebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nigeria_layout);
        this.webview = findViewById(R.id.webView);
        this.progressBar = findViewById(R.id.prog);
        this.swiper = findViewById(R.id.swipe);
        this.toolbar = findViewById(R.id.toolBar);
        // Has to run before getSupportActionBar is used below, since those calls need the
        // installed action bar.
        setSupportActionBar(this.toolbar);
        loadHome();
        // Each pull reloads through reloadHome, which replaces the client. From then on, only the
        // spinner reflects loading.
        this.swiper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                Celebrity.this.reloadHome();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Celebrity");
    }

    /**
     * Triggered only by the refresh listener. LOAD_DEFAULT follows HTTP cache headers instead of
     * preferring stale cache, and stays in effect on the shared settings afterwards. Installing a
     * new client discards loadHome's, so the progress bar is no longer shown or hidden after the
     * first pull.
     */
    private void reloadHome() {
        this.webview = findViewById(R.id.webView);
        this.webview.setScrollViewCallbacks(this);
        WebSettings webSettings = this.webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        this.webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        this.webview.getSettings().setAppCacheEnabled(true);
        this.webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setEnableSmoothTransition(true);
        this.webview.loadUrl("https://www.blogsite.example/category/entertainment/");
        this.webview.setWebViewClient(new WebViewClient() {
            // Fires for every navigation, links inside the page included, so the spinner appears
            // until onPageFinished.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Celebrity.this.swiper.setRefreshing(true);
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                Celebrity.this.swiper.setRefreshing(false);
                // Pull-to-refresh stays available, online or offline
                if (Celebrity.this.isNetworkAvailable(Celebrity.this)) {
                    Celebrity.this.swiper.setEnabled(true);
                } else {
                    Celebrity.this.swiper.setEnabled(true);
                }
                super.onPageFinished(view, url);
            }
        });
    }

    private void loadHome() {
        this.webview = findViewById(R.id.webView);
        this.webview.setScrollViewCallbacks(this);
        WebSettings webSettings = this.webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        this.webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Cached resources are used even when expired, with the network as fallback, letting a
        // previously visited page show without a connection.
        this.webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        this.webview.getSettings().setAppCacheEnabled(true);
        this.webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setEnableSmoothTransition(true);
        this.webview.loadUrl("https://www.blogsite.example/category/entertainment/");
        this.webview.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // GONE below removes the bar from the layout after loading.
                Celebrity.this.progressBar.setVisibility(View.VISIBLE);
                // Disabled for the length of the initial load so no pull can begin a reload on top
                // of it; re-enabled when the page finishes.
                Celebrity.this.swiper.setEnabled(false);
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                Celebrity.this.progressBar.setVisibility(View.GONE);
                Celebrity.this.swiper.setEnabled(true);
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Goes back within the web view while it has history; otherwise the default handling finishes
     * the activity.
     */
    public void onBackPressed() {
        if (this.webview.canGoBack()) {
            this.webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A null active network, as with no connection, or a network not connected, gives false.
     */
    private boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Empty, like onDownMotionEvent; the action bar reacts only when a gesture ends.
     */
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    public void onDownMotionEvent() {
    }

    /**
     * A gesture ending in UP hides a visible action bar and one ending in DOWN shows a hidden one;
     * STOP or any other state changes nothing.
     */
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        ActionBar ab = getSupportActionBar();
        if (scrollState == ScrollState.UP) {
            if (ab.isShowing()) {
                ab.hide();
            }
        } else if (scrollState == ScrollState.DOWN && !ab.isShowing()) {
            ab.show();
        }
    }
}
