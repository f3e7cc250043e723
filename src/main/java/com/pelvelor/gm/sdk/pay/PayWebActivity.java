/*
 * Shows a payment web page full screen. onCreate reads the "webUrl" extra, shows the app label as
 * the title, and loads the URL into a WebViewPanel placed in the container. Either the close
 * button or the page calling closePay through the interface registered under
 * ThreeGMQuantity.WEB_NAME finishes the activity. On destroy it releases the web view, drops
 * pending handler work, and posts a success PayResult whatever happened on the page, so the game
 * decides delivery itself.
 */
package com.pelvelor.gm.sdk.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvelor.gm.ThreeGMQuantity;
import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.sdk.ThreeGMSdkImpl;
import com.pelvelor.gm.sdk.view.webview.WebViewPanel;
import com.pelvelor.gm.x.utils.base.ResourceUtils;
import com.pelvelor.gm.x.utils.ResNames;

import result.PayResult;

public class PayWebActivity extends Activity {

    RelativeLayout webContainer;
    WebViewPanel webView;
    TextView titleView;
    ImageButton closeButton;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static, so it holds the last URL opened across instances; onCreate sets it before
     * initWebView reads it.
     */
    private static String webUrl = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webUrl = getIntent().getStringExtra("webUrl");
        ThreeGMSdkImpl.logger.error(webUrl);
        setContentView(ResourceUtils.getLayoutId(ResNames.getInstance().layoutName("l_9"), this));
        titleView = findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_62"),this));
        closeButton = findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_63"),this));
        webContainer = findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_64"),this));
        String title = getPackageManager().getApplicationLabel(getApplicationInfo()).toString();
        // The title bar shows the app label, and the title view is hidden when that label is
        // empty.
        if(!TextUtils.isEmpty(title)){
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }else{
            titleView.setVisibility(View.GONE);
        }
        initWebView();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(webView !=null){
            webView.destroy();
            webView = null;
        }
        if(mainHandler !=null){
            // Drops a finish that closePay may have posted but that has not yet run.
            mainHandler.removeCallbacksAndMessages(null);
        }
        // Posted on every destroy, close button included, so it reports only that the page closed.
        // The message says the payment status is unknown and the game should deliver as needed.
        EventBus.getInstance().post(PayResult.success("支付状态未知，请游戏端按需发货"));
    }

    private void initWebView(){
        webView = new WebViewPanel(this,false);
        RelativeLayout.LayoutParams webParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webContainer.addView(webView.getRootView(),webParam);
        // Registered before loadUrl so the first page load can already call closePay.
        webView.getWebView().addJavascriptInterface(new JsBridge(), ThreeGMQuantity.WEB_NAME);
        webView.loadUrl(webUrl);
        ThreeGMSdkImpl.logger.error(webUrl);
    }

    private class JsBridge {
        @JavascriptInterface
        public void closePay(String temp) {
            // WebView calls JavaScript interface methods on a background thread, so finish is
            // posted to the main looper.
            mainHandler.post(new Runnable() {
                @Override public void run() {
                    finish();
                }
            });
        }
    }

}
