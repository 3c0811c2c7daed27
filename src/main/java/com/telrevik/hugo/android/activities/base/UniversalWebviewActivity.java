/*
 * Loads the URL from the intent into a WebView with JavaScript on, drives a progress bar from the
 * load progress and puts each page title in the toolbar; the job-event handlers do nothing here.
 */
package com.telrevik.hugo.android.activities.base;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;

/**
 * Shows the page at EXTRA_LINK_URL in a WebView. Links stay inside it, and the page title becomes
 * the toolbar title.
 */
public class UniversalWebviewActivity extends BaseSwipeBackActivity {
    public static final String EXTRA_LINK_URL = "EXTRA_LINK_URL";

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the title is already empty when the base class's onCreate
        // runs; onReceivedTitle later fills in the shown text.
        title = "";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_universal_webview);

        progressBar = (ProgressBar) findViewById(R.id.webProgressBar);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Progress runs from 0 to 100: at 40 the bar shows 40 percent, and at 100 it is
                // hidden.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                toolbarTitle.setText(pageTitle);
            }
        });
        // Runs last, after both clients are set, so the first page's progress and title reach
        // them.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_LINK_URL));
    }

    public void onEventMainThread(JobEvents.JobSuccess e) {
    }

    public void onEventMainThread(JobEvents.JobFailure e) {
    }
}
