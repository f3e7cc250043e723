/*
 * Shows a web page inside a dialog with a title bar, and lets page script close the dialog or hide
 * and show the title bar through a JavaScript bridge. The constructor registers the dialog with
 * EventBus so activity results reach the web view panel. dismiss undoes that registration, clears
 * pending handler posts and destroys the panel. initViews builds the panel into the container that
 * createView finds, so createView must run first.
 */
package com.pelvelor.gm.sdk.dialog;

import android.app.Activity;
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
import com.pelvelor.gm.ThreeGMQuantity;
import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.sdk.view.dialog.BaseDialog;
import com.pelvelor.gm.sdk.view.webview.WebViewPanel;
import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.base.ResourceUtils;
import result.ActivityResult;

/**
 * WebView弹窗
 */
public class WebViewDialog extends BaseDialog<WebViewDialog> {

    /**
     * Bound to the main looper so bridge calls, which arrive off the UI thread, are moved onto it
     * before touching views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private RelativeLayout webContainer;
    private WebViewPanel webView;

    private RelativeLayout titleBar;
    private ImageButton backButton;
    private TextView titleText;
    private ImageButton closeButton;

    private Activity activity;
    private String title;
    private String url;

    public WebViewDialog(Activity activity, String title, String url) {
        super(activity, false);
        this.url = url;
        this.activity = activity;
        this.title = title;
        // Registration happens at construction, not when the dialog is shown; only dismiss
        // unregisters.
        EventBus.getInstance().register(this);
    }

    private void setupWebView() {
        webView = new WebViewPanel(activity, false);
        webContainer.addView(webView.getRootView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // The bridge is exposed to page script under the name ThreeGMQuantity.WEB_NAME, and the
        // panel's back listener closes the whole dialog.
        webView.getWebView().addJavascriptInterface(new JsBridge(), ThreeGMQuantity.WEB_NAME);
        webView.setBackListener(new WebViewPanel.BackListener() {
            @Override
            public void onBack() {
                WebViewDialog.this.dismiss();
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (handler != null) {
            // Drops bridge posts still queued, so a close or title change requested just before
            // dismissal does not run afterwards.
            handler.removeCallbacksAndMessages(null);
        }
        if (webView != null) {
            webView.destroy();
            // Nulling the panel lets onEvent and the back button see that it was destroyed.
            webView = null;
        }
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void initViews() {
        setupWebView();
        setCanceledOnTouchOutside(false);
        // Back can cancel the dialog, but a touch outside it cannot.
        setCancelable(true);

        // 标题栏
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the page history while any is left. With no history or no web
                // view, the dialog closes instead.
                if (webView == null || webView.getWebView() == null) {
                    dismiss();
                } else {
                    if (webView.getWebView().canGoBack()) {
                        webView.getWebView().goBack();
                    } else {
                        dismiss();
                    }
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }


    /**
     * EventBus delivers this on the main thread. Results that arrive after dismissal are ignored
     * because webView is then null.
     */
    @MethodEvent(mode = EventBus.EventMode.Main)
    public void onEvent(ActivityResult result) {
        if (null != webView) {
            webView.onActivityResult(result.getRequestCode(), result.getResultCode(), result.getData());
        }
    }

    @Override
    public View createView() {
        // Inflates with the dialog context but resolves resource ids against the Activity.
        View root = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(ResNames.getInstance().layoutName("l_6"), activity), null);
        titleBar = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_43"), activity));
        backButton = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_44"), activity));
        titleText = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_45"), activity));
        closeButton = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_46"), activity));
        webContainer = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_47"), activity));
        return root;
    }

    private class JsBridge {
        @JavascriptInterface
        public void close() {
            // JavascriptInterface methods run on a WebView background thread, so each bridge call
            // posts its work to the main handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }

        @JavascriptInterface
        public void hideTitle() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    titleBar.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void showTitle(final String title) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An empty or null title leaves the bar as it is, so showTitle with an empty
                    // string cannot undo hideTitle.
                    if (!TextUtils.isEmpty(title)) {
                        titleText.setText(title);
                        titleBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
