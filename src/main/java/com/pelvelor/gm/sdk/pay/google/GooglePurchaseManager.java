package com.pelvelor.gm.sdk.pay.google;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.net.params.GoogleVerifyParams;
import com.pelvelor.gm.sdk.pay.PayManager;
import com.pelvelor.gm.x.HttpClient;
import api.ApiResponse;
import error.FailureException;
import http.HttpCallback;
import result.PayResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 谷歌生命周期逻辑管理
 */
public class GooglePurchaseManager implements PurchasesUpdatedListener, BillingClientStateListener {

    private static final String LOG_PREFIX = "google billing : ";

    private BillingClient billingClient;
    private Activity activity;
    /**
     * True from launchBillingFlow until the next notifySuccess or notifyFailed. Purchases picked
     * up at setup or on resume, when no flow is open, are verified and consumed without posting a
     * success result.
     */
    private boolean flowLaunched = false;//是否启动
    /**
     * Counts verification errors for the current batch. It is shared by every purchase in the
     * batch, reset only by queryPurchases, and the batch stops retrying once it reaches 3.
     */
    private int retryCount = 0;

    /**
     * The activity supplies the application context for the client in startSetup, and the purchase
     * sheet is opened on it.
     */
    public GooglePurchaseManager(Activity activity) {
        this.activity = activity;
    }

    private static void log(String message) {
        PayManager.logInfo(LOG_PREFIX + message);
    }


    /**
     * Only logs, with no reconnect, so isReady stays false until startSetup builds and connects a
     * new client.
     */
    @Override
    public void onBillingServiceDisconnected() {
        log("onBillingServiceDisconnected");
        //谷歌接入服务的停用服务
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        log("onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        //谷歌接入服务的开启服务 查询支付的询单
        if (responseCode == BillingResponseCode.OK) {
            // Only a successful setup queries, so owned but unconsumed purchases from earlier
            // sessions are verified as soon as the connection is up.
            queryPurchases();
        }

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        String debugMsg = billingResult.getDebugMessage();

        log("onPurchasesUpdated: \n" +
                "responseCode --> " + responseCode + "\n" +
                "debugMessage --> " + debugMsg);

        // Only OK leads on to verification; the other branches log and post no PayResult.
        switch (responseCode) {
            case BillingResponseCode.OK:
                if (list == null) {
                    log("onPurchasesUpdated: null purchase list");

                } else {
                    // The passed list is only checked for null; querying again means every owned
                    // INAPP purchase is verified, not just the one from this flow.
                    queryPurchases();
                }
                break;
            case BillingResponseCode.USER_CANCELED:
                log("onPurchasesUpdated: User canceled the purchase");
                //用户取消支付
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                log("onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys."

                );
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                log("onPurchasesUpdated: The user already owns this item");

                break;
        }

    }

    public void queryPurchases() {
        if (billingClient == null) return;
        // Each new query starts the shared retry budget at zero.
        retryCount = 0;
        // Not being ready is only logged; the async query is still issued.
        if (!billingClient.isReady()) {
            log("queryPurchases: BillingClient is not ready");
        }

        log("queryInAppPurchases");
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, list) -> {
                    log("queryPurchases: result ResponseCode:"
                            + billingResult.getResponseCode());

                    // Non-OK query results are dropped without a result event.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        processPurchases(list);
                    }
                });
    }

    /**
     * Each call builds a new client with this object as both purchase listener and connection
     * listener, so a client ended by destroy is replaced here.
     */
    public void startSetup() {
        log("startSetup");

        //创建对象初始化
        billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();

        if (!billingClient.isReady()) {
            log("BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    public void destroy() {
        log("destroy");
        if (billingClient == null) return;

        // The connection is ended only when the client is ready; the field keeps the old client,
        // so startSetup must run again before further use.
        if (billingClient.isReady()) {
            log("BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    /**
     * 通知SDK客户端 后台支付交易发放道具成功
     */
    private void notifySuccess(String message) {
        EventBus.getInstance().post(PayResult.success(message));
        flowLaunched = false;
    }

    /**
     * The server data is a JSON object whose "verify" field holds the purchase JSON. It is rebuilt
     * as a Purchase only so consumePurchase can read its token. A missing key or bad JSON is
     * logged and posts no result.
     */
    private void dealDeliverySuccess(String serverData) {
        try {
            log("dealDeliverySucc: " + serverData);
            JSONObject jsonObject = new JSONObject(serverData);
            String purchaseJson = jsonObject.getString("verify");
            Purchase purchase = new Purchase(purchaseJson, "in-app-consume");

            // Consumption is requested before success is posted; a result is posted only when a
            // flow is open, so background recoveries stay silent.
            consumePurchase(purchase);
            if (flowLaunched) {

                notifySuccess("pay success, enjoy the game!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            log("dealDeliverySucc: exception --> " + e.toString());
        }
    }


    //唤起sku查询订单是否具有
    public void launchBillingFlow(Activity activity, String sku, String productId) {
        log("launchBillingFlow: sku: " + sku);
        if (billingClient == null) return;

        // Set before the readiness check so the failure paths below clear it again through
        // notifyFailed.
        flowLaunched = true;

        if (!billingClient.isReady()) {
            log("launchBillingFlow: BillingClient is not ready");
            notifyFailed(10005, "BillingClient is not ready");
        }
        List<QueryProductDetailsParams.Product> purchaseList = new ArrayList<>();
        purchaseList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku)
                .setProductType(BillingClient.ProductType.INAPP).build());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(purchaseList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
          @Override
          public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
              log("launchBillingFlow: BillingResponse " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());

              //查询询单结果
              if (billingResult.getResponseCode() == BillingResponseCode.OK && !list.isEmpty()) {
                  ProductDetails skuDetails = list.get(0);

                  List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                  productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).build());
                  // The productId value comes back in the purchase's AccountIdentifiers, and
                  // processPurchases sends only purchases that carry it to the server.
                  final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
                          .setObfuscatedAccountId(productId).build();

                  billingClient.launchBillingFlow(GooglePurchaseManager.this.activity, billingFlowParams);

              } else {
                  notifyFailed(10005, "get sku detail fail.");
              }

          }
      }
        );
    }

    /**
     * 处理支付的回执，交给服务端校验发货
     */
    private void processPurchases(List<Purchase> purchases) {
        if (purchases == null) {
            log("processPurchases: with no purchases");

        } else {
            log("processPurchases: " + purchases.size() + " purchase(d)");
            for (Purchase purchase : purchases) {
                if (purchase.getAccountIdentifiers() != null &&
                        !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {
                    GoogleVerifyParams googleVerifyParams = new GoogleVerifyParams(
                            purchase.getOriginalJson(), purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase.getSignature());
                    // Sends one asynchronous verification request per purchase; the callbacks may
                    // finish in any order.
                    HttpClient.getInstance().request(googleVerifyParams, new HttpCallback.RequestCallback<ApiResponse>() {
                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onProgress(HttpCallback.ProgressCallback progressCallback) {

                        }

                        @Override
                        public void onSuccess(ApiResponse result) {

                            dealDeliverySuccess(result.data);
                        }

                        @Override
                        public void onError(Throwable throwable, boolean isOnCallback) {
                            // On error the whole list is sent again. For example, errors 1 and 2
                            // each trigger another pass, and error 3 goes to dealDeliveryFail.
                            // Errors from different purchases add to the same count.
                            retryCount++;
                            if (retryCount < 3) {
                                processPurchases(purchases);
                            } else {
                                dealDeliveryFail(throwable);
                            }

                        }
                    });
                } else {
                    consumePurchase(purchase);
                }
            }
        }
    }

    /**
     * A FailureException means the server replied with failure data that still holds the "verify"
     * purchase JSON, so that purchase is consumed after a 10001 result. Any other error posts
     * 10002 and consumes nothing, so the purchase is found again at the next query.
     */
    private void dealDeliveryFail(Throwable exception) {
        if (exception instanceof FailureException) {
            log("dealDeliveryFail: MagoServerException --> " + ((FailureException) exception).getServerData());
            // With no client there is nothing to consume through, so both the result and the
            // consume step are skipped.
            if (billingClient == null) return;

            if (flowLaunched) {
                notifyFailed(10001, "Delivery failed, please log in again!");
            }

            try {
                JSONObject jsonObject = new JSONObject(((FailureException) exception).getServerData());
                String purchaseJson = jsonObject.getString("verify");
                Purchase purchase = new Purchase(purchaseJson, "in-app-consume");
                consumePurchase(purchase);
            } catch (Exception e) {
                e.printStackTrace();
                log("dealDeliveryFail: exception --> " + e.toString());
            }

        } else {
            log("dealDeliveryFail: Exception --> " + exception.toString());
            notifyFailed(10002, exception.getMessage());
        }
    }

    //消耗库存
    private void consumePurchase(Purchase purchase) {
        String token = purchase.getPurchaseToken();
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(token)
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    log("onConsumeResponse succ --> " + s);
                } else {
                    log("onConsumeResponse: " +
                            billingResult.getResponseCode() + " " +
                            billingResult.getDebugMessage());
                }
            }
        };

        if (billingClient == null) return;
        billingClient.consumeAsync(consumeParams, listener);
    }
    /**
     * 支付状态的通知发布
     */
    private void notifyFailed(int errorCode, String message) {
        EventBus.getInstance().post(PayResult.failure(errorCode, message));
        // Clearing the flag ends the open flow, so later background deliveries post nothing.
        flowLaunched = false;
    }
}
