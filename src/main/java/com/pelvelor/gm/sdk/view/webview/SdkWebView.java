package com.pelvelor.gm.sdk.view.webview;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView for the SDK's pages: scripts on (the pages call the JavaScript bridges), pop-up windows
 * through the chrome client's onCreateWindow, DOM storage, and file access for the file chooser.
 */
public class SdkWebView extends WebView {

    public SdkWebView(Context context) {
        super(context);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
