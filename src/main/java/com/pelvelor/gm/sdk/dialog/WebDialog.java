/*
 * Shows a web page inside a dialog built from a WebViewPanel, with a title bar, back and close
 * buttons, and a JavaScript bridge the page can call. initViews builds the panel, loads the URL
 * and registers the dialog with EventBus so activity results reach the panel through onWebEvent.
 * Bridge calls are posted to mainHandler. dismiss drops pending posts, destroys the panel and
 * unregisters from EventBus, and the dismiss listener informs the CloseListener.
 */
package com.pelvelor.gm.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.annotation.MethodEvent;
import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.sdk.view.dialog.BaseDialog;
import com.pelvelor.gm.sdk.view.webview.WebViewPanel;
import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.base.ResourceUtils;
import result.ActivityResult;
import result.SdkEvent;

public class WebDialog extends BaseDialog<WebDialog> {
    private CloseListener           closeListener;
    private WebViewPanel.BackListener pageCallback;
    /**
     * pageCallback and pageTag are read once in initWebView, so setPageCallback only takes effect
     * when called before the views are set up.
     */
    private String                  pageTag   = null;
    private String                  url;
    private Activity                activity;
    private WebViewPanel            webView;
    private RelativeLayout          titleBar, webContainer;
    private ImageButton             closeButton, backButton;
    private TextView                titleView;
    /**
     * Stays true unless the four-argument constructor passes false; page scripts can change it
     * later through the bridge.
     */
    private boolean                 cancelable = true;
    /**
     * Runs bridge work on the main thread and is cleared in dismiss.
     */
    private Handler                 mainHandler  = new Handler(Looper.getMainLooper());

    public WebDialog(Activity activity, String url, CloseListener listener) {
        super(activity, false);
        this.url = url;
        this.activity = activity;
        this.closeListener = listener;
    }

    public WebDialog(Activity activity, String url, boolean allowCancel, CloseListener listener) {
        super(activity, false);
        this.url = url;
        this.activity = activity;
        this.cancelable = allowCancel;
        this.closeListener = listener;
    }

    private void initWebView() {
        webView = new WebViewPanel(activity, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webContainer.addView(webView.getRootView(), params);
        // Exposed to page scripts as "fee"
        webView.getWebView().addJavascriptInterface(new JsBridge(), "fee");
        EventBus.getInstance().register(this);
        // Without a page callback, the panel's back event just closes the dialog.
        if (pageCallback != null) {
            webView.setBackListener(pageCallback, pageTag);
        } else {
            webView.setBackListener(new WebViewPanel.BackListener() {
                @Override
                public void onBack() {
                    WebDialog.this.dismiss();
                }
            });
        }
        System.out.println("url:" + url);
        webView.loadUrl(url);
    }

    /**
     * Each method posts to mainHandler because WebView calls these methods on a background thread,
     * and views may only be touched on the main thread.
     */
    private class JsBridge {
        @JavascriptInterface
        public void close() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    WebDialog.this.dismiss();
                }
            });
        }

        @JavascriptInterface
        public void exitGame() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getInstance().post(SdkEvent.exitGame());
                }
            });
        }

        @JavascriptInterface
        public void hideTitle() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void setCancelable(boolean flag) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Changes only back-key cancelling; outside touches stay disabled.
                    WebDialog.this.setCancelable(flag);
                }
            });
        }

        @JavascriptInterface
        public void showTitle(final String title) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.setVisibility(View.VISIBLE);
                    // An empty title shows the bar but keeps the previous text.
                    if (!TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                    }
                }
            });
        }

        @JavascriptInterface
        public void startWeb(final String url) {
            System.out.println("url:" + url);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Opens the URL in an external app in a new task; a failure from parsing or
                    // startActivity, such as having no app to handle it, is caught and printed.
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.intent.action.VIEW");
                    try {
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mainHandler != null) {
            // Drops bridge posts still queued, so none of them runs against views after the dialog
            // is gone.
            mainHandler.removeCallbacksAndMessages(null);
        }
        // The null check makes a second dismiss skip destroy.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        EventBus.getInstance().unregister(this);
    }

    public interface CloseListener {
        void onClosed();
    }

    /**
     * pageTag is handed to WebViewPanel with the callback and has no other use here.
     */
    public void setPageCallback(WebViewPanel.BackListener cb, String key) {
        this.pageCallback = cb;
        this.pageTag = key;
    }

    @Override
    public View createView() {
        View root = LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayoutId(ResNames.getInstance().layoutName("l_5"), activity), null);
        titleBar = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_38"), activity));
        backButton = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_39"), activity));
        titleView = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_40"), activity));
        closeButton = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_41"), activity));
        webContainer = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_42"), activity));
        return root;
    }

    @Override
    public void initViews() {
        initWebView();
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(cancelable);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back in page history when there is any; only on the first page does it
                // close the dialog.
                if (webView != null && webView.getWebView() != null && webView.getWebView().canGoBack()) {
                    webView.getWebView().goBack();
                } else {
                    WebDialog.this.dismiss();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebDialog.this.dismiss();
            }
        });
        // The CloseListener is told from the dismiss listener, so it hears about every close,
        // whichever path caused it.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (closeListener != null) {
                    closeListener.onClosed();
                }
            }
        });
    }

    @MethodEvent(mode = EventBus.EventMode.Main)
    public void onWebEvent(ActivityResult event) {
        // Once dismiss has nulled webView, late results are ignored.
        if (webView != null) {
            webView.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
        }
    }
}
