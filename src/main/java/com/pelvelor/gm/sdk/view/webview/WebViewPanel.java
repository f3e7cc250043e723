/*
 * Builds a web panel: it inflates a layout with a loading overlay, an error overlay with a button
 * and a text view, and adds an SdkWebView that uses one shared SdkWebChromeClient and
 * SdkWebViewClient. View-client page events show or hide the loading overlay and go on to an
 * optional PageStateListener. When a page opens a new window, a popup SdkWebView is stacked over
 * the main one and torn down when the page closes it or the panel is destroyed. Hosts show
 * getRootView, call loadUrl, forward onActivityResult for file uploads, and call destroy when
 * done.
 */
package com.pelvelor.gm.sdk.view.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvelor.gm.sdk.view.loading.AVLoadingIndicatorView;
import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.base.ResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class WebViewPanel {

    private Context context;
    private View rootView;
    private RelativeLayout rootLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout errorLayout;
    private AVLoadingIndicatorView loadingIndicator;

    private SdkWebViewClient viewClient;
    private SdkWebChromeClient chromeClient;
    private SdkWebView webView;

    private SdkWebView popupWebView;
    private Button retryButton;
    private TextView titleText;

    private CloseListener closeListener;

    private BackListener backListener;

    private PageStateListener pageListener;

    /**
     * Substrings that let a URL pass isAllowed; null or empty allows every URL.
     */
    private ArrayList<String> whitelist;

    static final String LOG_TAG = "mtSdkWebView";

    /**
     * Read by initViews, so it must be set before that call, as the second constructor does.
     */
    private boolean whiteBackground = false;

    public interface PageStateListener {
        void onPageStarted();

        void onPageFinished();

        void onFocusRequested();
    }

    public interface BackListener {
        void onBack();
    }

    /**
     * Views are built before web views because initWebViews adds the WebView into the rootLayout
     * that initViews finds.
     */
    public WebViewPanel(Context context) {
        this.context = context;
        initViews();
        initWebViews();
    }

    public WebViewPanel(Context context, boolean whiteBackground) {
        this.context = context;
        this.whiteBackground = whiteBackground;
        initViews();
        initWebViews();
    }

    private void initViews() {
        // The layout and view ids are resolved by resource name at runtime, so these names must
        // exist in the app's resources for the casts and calls below to work.
        rootView = LayoutInflater.from(context).inflate(ResourceUtils
                .getLayoutId(ResNames.getInstance().layoutName("l_14"), context), null);
        rootLayout = (RelativeLayout) rootView.findViewById(ResourceUtils
                .getId(ResNames.getInstance().idName("id_84"), context));
        loadingLayout = (RelativeLayout) rootView.findViewById(ResourceUtils
                .getId(ResNames.getInstance().idName("id_85"), context));
        loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(ResourceUtils
                .getId(ResNames.getInstance().idName("id_86"), context));
        errorLayout = (RelativeLayout) rootView.findViewById(ResourceUtils
                .getId(ResNames.getInstance().idName("id_87"), context));
        retryButton = (Button) rootView.findViewById(ResourceUtils
                .getId(ResNames.getInstance().idName("id_88"), context));
        titleText = (TextView) rootView.findViewById(ResourceUtils
                .getId(ResNames.getInstance().idName("id_89"), context));

        if (whiteBackground)
            rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // Starting state: only the root is visible, and the loading overlay stays hidden until a
        // page starts.
        errorLayout.setVisibility(View.GONE);
        loadingIndicator.show();
        loadingLayout.setVisibility(View.GONE);
        rootLayout.setVisibility(View.VISIBLE);

        // The default button reloads the main page and hides both overlays; setBackListener
        // replaces this handler.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.reload();
                    rootLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initWebViews() {
        webView = new SdkWebView(context);
        // Popup WebViews share this listener, so their window and progress events are handled here
        // as well.
        chromeClient = new SdkWebChromeClient(context, new SdkWebChromeClient.ChromeEventListener() {
            @Override
            public void closeWindow(android.webkit.WebView window) {
                destroyPopup();
            }

            @Override
            public void progressChanged(android.webkit.WebView view, int newProgress) {
                // Hides the loading overlay at 100 percent progress, alongside pageFinished hiding
                // it.
                if (newProgress == 100)
                    loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void receivedIcon(android.webkit.WebView view, Bitmap icon) {

            }

            @Override
            public void receivedTitle(android.webkit.WebView view, String title) {

            }

            @Override
            public void requestFocus(android.webkit.WebView view) {
                if (pageListener != null) {
                    pageListener.onFocusRequested();
                }
            }

            @Override
            public void createWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Any earlier popup is destroyed first, so at most one popup exists at a time.
                destroyPopup();
                popupWebView = new SdkWebView(context);
                // Both clients are shared, so the popup routes URLs and opens or closes windows
                // like the main WebView.
                popupWebView.setWebChromeClient(chromeClient);
                popupWebView.setWebViewClient(viewClient);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Added after the main WebView, so it fills the layout on top of it.
                rootLayout.addView(popupWebView, params);

                if (resultMsg != null) {
                    // WebView supplies a WebViewTransport in resultMsg.obj. Setting the popup into
                    // it and sending the message lets the new window load in the popup.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    if (transport != null) {
                        transport.setWebView(popupWebView);
                    }
                    resultMsg.sendToTarget();
                }
            }
        });

        viewClient = new SdkWebViewClient(context, new SdkWebViewClient.ViewClientListener() {
            @Override
            public void pageStarted(WebView view, String url) {
                if (pageListener != null) {
                    pageListener.onPageStarted();
                }
                // Shown after notifying the listener; pageFinished or 100 percent progress hides
                // it again.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void pageFinished(WebView view, String url) {
                if (pageListener != null) {
                    pageListener.onPageFinished();
                }
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void urlLoading(WebView view, String url) {
                // On every URL load this makes the navigating view visible and hides the error
                // overlay, even for URLs later handed to another app.
                view.setVisibility(View.VISIBLE);

                errorLayout.setVisibility(View.GONE);
            }

            @Override
            public void receivedError(WebView view, String description, String failingUrl) {
                if (failingUrl.contains("http") || failingUrl.contains("https") || failingUrl.contains("com")) {

                }
            }
        });

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(viewClient);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        rootLayout.addView(webView, params);
    }

    /**
     * Null or empty URLs are ignored. After the load starts, cookies are enabled: third-party
     * cookies for this WebView on Lollipop and later, and cookies in general before that.
     */
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            } else {
                CookieManager.getInstance().setAcceptCookie(true);
            }
        }
    }

    public View getRootView() {
        return rootView;
    }

    public SdkWebView getWebView() {
        return webView;
    }

    public void setBackListener(BackListener listener) {
        // Null text makes the button use the str_5 string resource.
        setBackListener(listener, null);
    }

    /**
     * Turns the error overlay into a back prompt with white text, and the button calls the
     * listener instead of reloading. The listener must be non-null because the click handler calls
     * it directly.
     */
    public void setBackListener(BackListener listener, String text) {
        this.backListener = listener;

        // #99000000 is black at alpha 0x99, about 60 percent opacity.
        errorLayout.setBackgroundColor(Color.parseColor("#99000000"));
        titleText.setTextColor(Color.parseColor("#FFFFFF"));
        if (TextUtils.isEmpty(text)) {
            retryButton.setText(ResourceUtils.getString(ResNames.getInstance().stringName("str_5"), context));
        } else {
            retryButton.setText(text);
        }
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backListener.onBack();
            }
        });
    }

    /**
     * Clears history and loads an empty page, then detaches and destroys the popup, since a
     * WebView is removed from its parent before destroy. The field is always nulled, so non-null
     * means a live popup.
     */
    private void destroyPopup() {
        if (popupWebView != null) {
            Log.i(LOG_TAG, "destroy newWeb webView:" + popupWebView);
            popupWebView.clearHistory();
            popupWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            rootLayout.removeView(popupWebView);
            popupWebView.destroy();
        }
        popupWebView = null;
    }

    /**
     * Must be called from the host Activity's onActivityResult, or a pending upload callback never
     * receives a value.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Destroys the main WebView and then any popup; afterwards getWebView returns null and the
     * panel must not load again.
     */
    public void destroy() {
        if (webView != null) {
            rootLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        destroyPopup();
    }

    public void setPageStateListener(PageStateListener listener) {
        this.pageListener = listener;
    }


    public interface CloseListener {
        void onClose();
    }

    public void setWhitelist(ArrayList<String> whitelist) {
        // The list is stored as given, so later changes by the caller affect isAllowed.
        this.whitelist = whitelist;
    }

    // true when no whitelist is set or the url contains one of its entries
    private boolean isAllowed(String url) {
        try {
            if (whitelist != null && !whitelist.isEmpty() && !TextUtils.isEmpty(url)) {
                Iterator<String> iter = whitelist.iterator();
                while (iter.hasNext()) {
                    String item = iter.next();
                    if (url.contains(item)) {
                        return true;
                    }
                }
            } else {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
