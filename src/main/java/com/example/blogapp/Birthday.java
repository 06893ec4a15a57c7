/*
 * Shows one blog category page in a web view, inside an activity with a toolbar, a progress bar
 * and a pull-to-refresh wrapper. onCreate binds the views, installs the toolbar as action bar and
 * calls loadHome, whose client drives the progress bar. Each later pull calls reloadHome, which
 * reloads with normal caching and moves the loading feedback to the refresh spinner. Back presses
 * walk the web view's history before leaving, and the end of each scroll gesture hides or shows
 * the action bar.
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

public class Birthday extends AppCompatActivity implements ObservableScrollViewCallbacks {
    ProgressBar progressBar;
    private SwipeRefreshLayout swiper;
    private Toolbar toolbar;
    /**
     * Looked up again by each load method; it is the same view from the layout, so settings
     * applied by an earlier load carry over.
     */
    private ObservableWebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.politics);
        this.webview = findViewById(R.id.webView);
        this.progressBar = findViewById(R.id.prog);
        this.swiper = findViewById(R.id.swipe);
        this.toolbar = findViewById(R.id.toolBar);
        // Must come before the getSupportActionBar calls below, which depend on an action bar
        // being installed.
        setSupportActionBar(this.toolbar);
        loadHome();
        // Each pull reloads through reloadHome, which installs its own client. After the first
        // refresh, only the spinner tracks loading and the progress bar stays hidden.
        this.swiper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                Birthday.this.reloadHome();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Birthday");
    }

    /**
     * Called only from pull-to-refresh. LOAD_DEFAULT lets HTTP cache headers decide, so a pull can
     * fetch fresh content where loadHome would reuse a cached copy. Because the settings belong to
     * the view, the mode stays LOAD_DEFAULT afterwards. The new client replaces the one from
     * loadHome.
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
        this.webview.loadUrl("https://www.blogsite.example/category/advertisement/birthday/");
        this.webview.setWebViewClient(new WebViewClient() {
            // Any navigation, including a link tapped inside the page, turns the spinner on until
            // onPageFinished.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Birthday.this.swiper.setRefreshing(true);
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                Birthday.this.swiper.setRefreshing(false);
                // Pull-to-refresh stays available, online or offline
                if (Birthday.this.isNetworkAvailable(Birthday.this)) {
                    Birthday.this.swiper.setEnabled(true);
                } else {
                    Birthday.this.swiper.setEnabled(true);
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
        // Uses cached resources even when expired and goes to the network only without a cached
        // copy, so a page seen before can appear offline.
        this.webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        this.webview.getSettings().setAppCacheEnabled(true);
        this.webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setEnableSmoothTransition(true);
        this.webview.loadUrl("https://www.blogsite.example/category/advertisement/birthday/");
        this.webview.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // GONE below, not INVISIBLE, frees the bar's space once the page is loaded.
                Birthday.this.progressBar.setVisibility(View.VISIBLE);
                // Blocks pull-to-refresh during the first load so a reload cannot start over it;
                // onPageFinished re-enables it.
                Birthday.this.swiper.setEnabled(false);
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                Birthday.this.progressBar.setVisibility(View.GONE);
                Birthday.this.swiper.setEnabled(true);
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Back first steps through pages visited inside the web view; only with no history left does
     * the default behavior close the activity.
     */
    public void onBackPressed() {
        if (this.webview.canGoBack()) {
            this.webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * False when getActiveNetworkInfo yields null, meaning no active network, or when that network
     * is not connected.
     */
    private boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Left empty, as is onDownMotionEvent; only the end of a gesture changes the action bar.
     */
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    public void onDownMotionEvent() {
    }

    /**
     * UP hides the action bar and DOWN shows it, each only when it is not already in that state;
     * STOP or any other state leaves it as is.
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
