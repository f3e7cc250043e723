/*
 * Routes WebView navigation: page start, finish and error events go to a ViewClientListener, and
 * shouldOverrideUrlLoading hands selected URLs to other apps instead of loading them. URLs are
 * tested against prefixes from KeyProvider.decode with AppConstants.defaultKey, in a fixed order.
 * The first matching branch starts an Activity and consumes the load; unmatched URLs get default
 * WebView handling. When an intent URL fails to start, the package it named is kept and passed to
 * redirectToPackage.
 */
package com.pelvelor.gm.sdk.view.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.config.AppConstants;
import com.pelvelor.gm.sdk.view.common.Dialogs;
import com.pelvelor.gm.x.utils.KeyProvider;

import java.util.List;

public class SdkWebViewClient extends WebViewClient {

    /**
     * Starts every external Activity and shows the failure dialogs.
     */
    private Context context;
    private ViewClientListener viewListener;
    /**
     * Package named by the intent URL currently being handled, read by handleRedirectFailure.
     */
    private String fallbackPackage;
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * With this constructor no listener is set, so page events are not reported, though URL
     * routing still runs.
     */
    public SdkWebViewClient(Context context) {
        this.context = context;
    }

    public interface ViewClientListener {

        void pageStarted(WebView view, String url);

        void receivedError(WebView view, String description, String failingUrl);

        void pageFinished(WebView view, String url);

        void urlLoading(WebView view, String url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (viewListener != null) {
            viewListener.pageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (viewListener != null) {
            viewListener.pageStarted(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (viewListener != null) {
            viewListener.receivedError(view, description, failingUrl);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        System.out.println("url----------:" + url);
        // The listener sees every URL before routing, including those handed to other apps.
        if (viewListener != null) {
            viewListener.urlLoading(view, url);
        }
        // The URL is sent as ACTION_VIEW only after canHandleIntent confirms some Activity
        // resolves it; otherwise a message is shown. Returning true keeps the WebView from loading
        // it either way.
        if (url.startsWith(KeyProvider.decode("", AppConstants.defaultKey))) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            if (canHandleIntent(context, intent)) {
                context.startActivity(intent);
            } else {
                Dialogs.showMessage(context, "Failed to redirect to Client");
            }
            return true;
        } else if (url.startsWith(KeyProvider.decode("", AppConstants.defaultKey)) || (url.startsWith("intent") && url.contains(KeyProvider.decode("", AppConstants.defaultKey)))) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            if (canHandleIntent(context, intent)) {
                context.startActivity(intent);
            } else {
                Dialogs.showMessage(context, "Failed to redirect to Client");
            }
            return true;
        } else if (url.startsWith(KeyProvider.decode("", AppConstants.defaultKey)) || url.startsWith(KeyProvider.decode("", AppConstants.defaultKey))
                || url.startsWith(KeyProvider.decode("", AppConstants.defaultKey)) || url.startsWith(KeyProvider.decode("", AppConstants.defaultKey))
                || url.startsWith(KeyProvider.decode("", AppConstants.defaultKey)) || url.startsWith(KeyProvider.decode("", AppConstants.defaultKey))
                || url.startsWith(KeyProvider.decode("", AppConstants.defaultKey)) || url.startsWith(KeyProvider.decode("", AppConstants.defaultKey))
                || url.startsWith(KeyProvider.decode("", AppConstants.defaultKey)) || url.startsWith(KeyProvider.decode("", AppConstants.defaultKey))
                || url.startsWith(KeyProvider.decode("", AppConstants.defaultKey)) || url.startsWith(KeyProvider.decode("", AppConstants.defaultKey))
                || url.startsWith(KeyProvider.decode("", AppConstants.defaultKey)) || (url.contains(KeyProvider.decode("", AppConstants.defaultKey)) && url.startsWith(KeyProvider.decode("", AppConstants.defaultKey)))) {
            // start the URL as an intent, remembering its package for the store fallback
            try {
                // Cleared first, so a parseUri exception leaves no stale package from an earlier
                // URL.
                fallbackPackage = null;
                Intent appIntent = new Intent();
                // URLs with this prefix are parsed as full intent-scheme Intents; the rest become
                // a plain ACTION_VIEW of the URL.
                if (url.startsWith(KeyProvider.decode("", AppConstants.defaultKey))) {
                    appIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // BROWSABLE is added and the explicit component and selector are cleared. The
                    // Intent can then only reach activities that accept browsable links, not a
                    // component the page names.
                    appIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    appIntent.setComponent(null);
                    appIntent.setSelector(null);
                    // Captured before the start so a failure can still fall back to this package.
                    fallbackPackage = appIntent.getPackage();
                } else {
                    appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                context.startActivity(appIntent);
                return true;
            } catch (Exception ex) {
                handleRedirectFailure(ex);
                return true;
            }
        } else if (url.startsWith(KeyProvider.decode("", AppConstants.defaultKey))) {
            // ACTION_SENDTO with the URL as data; a missing handler is caught and shown as a
            // message.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Dialogs.showMessage(context, "Failed to redirect to Client");
            }
            return true;
        } else if (url.startsWith(KeyProvider.decode("", AppConstants.defaultKey))) {
            // ACTION_DIAL opens a dialer prefilled from the URL without placing a call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Dialogs.showMessage(context, "Failed to redirect to Client");
            }
            return true;
        }
        // Unmatched URLs get the default behavior, which lets the WebView load them.
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * True only when the package manager resolves at least one Activity. A null context, a null
     * intent or an empty result gives false.
     */
    private static boolean canHandleIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            return true;
        }
        return false;
    }

    public SdkWebViewClient(Context context, ViewClientListener viewListener) {
        this.context = context;
        this.viewListener = viewListener;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Adapts the request-based error callback to the legacy one, so listeners have a single
        // receivedError path that gets only the description and URL.
        onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    }

    /**
     * The exception is not inspected; the choice depends only on whether the failed URL named a
     * package.
     */
    private void handleRedirectFailure(Exception ex) {
        if (fallbackPackage != null) {
            redirectToPackage(fallbackPackage);
        } else {
            Dialogs.showMessage(context, "Failed to redirect to client");
        }
    }

    private void redirectToPackage(final String packageName) {
        try {
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(KeyProvider.decode("", AppConstants.defaultKey) + packageName));
            context.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(appIntent);
        }
    }
}
