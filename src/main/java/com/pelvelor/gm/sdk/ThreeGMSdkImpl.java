/*
 * Implements the game-facing SDK interface as a front door that checks arguments, stores callbacks
 * and hands the real work to the user, pay, submit and float-window managers. Most results are not
 * returned: an entry point posts a result object on the shared EventBus, and the CallbackHolder
 * built in the constructor passes it to the callback stored just before. threeGMInit must run
 * first, because it creates the managers and static context, checks the network, fetches the
 * remote config and then runs InitFlow, which posts InitResult. The static initialized and
 * loggedIn flags share the class lock and gate bind, pay, submit, switch and login, while the
 * lifecycle hooks forward to the float window, pay manager and Facebook helper.
 */
package com.pelvelor.gm.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.pelvelor.gm.ThreeGMApplication;
import com.pelvelor.gm.ThreeGMQuantity;
import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.param.ThreeGMCallBack;
import com.pelvelor.gm.param.ThreeGMInterFace;
import com.pelvelor.gm.param.ThreeGMLogoutCallBack;
import com.pelvelor.gm.param.ThreeGMPayBean;
import com.pelvelor.gm.param.ThreeGMSubmitData;
import com.pelvelor.gm.sdk.dialog.ChoiceDialog;
import com.pelvelor.gm.sdk.flow.InitFlow;
import com.pelvelor.gm.sdk.flow.NetworkRetryHelper;
import com.pelvelor.gm.sdk.flow.PayFlow;
import com.pelvelor.gm.sdk.confirm.FloatWindowManager;
import com.pelvelor.gm.sdk.pay.PayManager;
import com.pelvelor.gm.sdk.submit.SubmitManager;
import com.pelvelor.gm.sdk.user.UserManager;
import com.pelvelor.gm.sdk.user.helper.fb.FacebookHelper;
import com.pelvelor.gm.sdk.user.helper.google.GoogleSignInHelper;
import com.pelvelor.gm.x.HttpClient;
import com.pelvelor.gm.x.http.BaseHttpRequest;
import api.ApiEndpoints;
import app.logging.LoggerFactory;
import app.logging.TaggedLogger;
import http.HttpCallback;
import result.ActivityResult;
import result.BindResult;
import result.ExitResult;
import result.InitResult;
import result.LoginResult;
import result.PayResult;
import result.SubmitResultEvent;
import result.SwitchResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreeGMSdkImpl implements ThreeGMInterFace{

    /**
     * Also used directly as the Log.e tag in fetchConfig's onFinished.
     */
    private static final String TAG = "SDS";
    public static TaggedLogger logger = LoggerFactory.create(TAG, false);

    /**
     * Static, so it is shared by every instance; set only by threeGMInit and null before it, and
     * read by bindAllAccounts and getCurrentActivity.
     */
    private static Activity currentActivity;
    /**
     * Holds the Application from the init activity, not the activity itself; null until
     * threeGMInit runs.
     */
    private static Context appContext;

    /**
     * Only changed through setInitialized; this class reads it but never sets it.
     */
    private static boolean initialized = false;
    /**
     * This class only ever clears it (on login start and logout); it becomes true only through the
     * public setLoggedIn.
     */
    private static boolean loggedIn = false;

    /**
     * Created on the first payment and reused for later ones.
     */
    private PayFlow payFlow;
    /**
     * Created on the first init and reused if threeGMInit runs again.
     */
    private InitFlow initFlow;
    /**
     * Built in threeGMInit and registered on the EventBus so it receives posted events; set to
     * null in onDestroy, which is why pause and resume check it first.
     */
    private FloatWindowManager floatWindowManager;
    /**
     * Routes posted result events to the callbacks stored with its setters, so each entry point
     * stores its callback before it can post anything.
     */
    private CallbackHolder callbackHolder;
    /**
     * Static and built only in threeGMInit; bind, login, switch and logout use it without a null
     * check, so init must have run before them.
     */
    private static UserManager userManager;
    /**
     * Built in threeGMInit from the init activity; the resume hook uses it being non-null to tell
     * that init has run.
     */
    PayManager payManager;
    private boolean flag = false;


    /**
     * The holder gets this instance and the constructor keeps the value initialize() returns, so
     * initialize() must hand back the holder itself.
     */
    public ThreeGMSdkImpl() {
        callbackHolder = new CallbackHolder(this).initialize();
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Binds every account type against the activity saved at init, not the activity currently
     * shown.
     */
    public static void bindAllAccounts() {
        userManager.bind(currentActivity, ThreeGMQuantity.BIND_ALL);
    }

    /**
     * Static synchronized methods lock the class object, so this read shares a lock with
     * setInitialized.
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }


    public static synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public void addThreeGMLogoutCallback(ThreeGMLogoutCallBack back) {
        logger.debugFormatted("setLogoutCallback called.");
        // Bad arguments throw synchronously instead of posting a result, so the caller sees misuse
        // at once.
        if (back == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check setLogoutCallback api.");
        }
        callbackHolder.setLogoutCallback(back);
    }

    @Override
    public void cqEncryption(int level) {

    }

    /**
     * 是否登陆成功
     * @return 结果
     */
    @Override
    public boolean isLoginSuccess() {
        // Only reads the flag under the class lock; it makes no check with the server.
        logger.debugFormatted("isLogined called.");
        return isLoggedIn();
    }


    /**
     * @param activity Activity
     * @param ext {@link ThreeGMQuantity#BIND_ALL}
     * @param back 绑定回调
     */
    @Override
    public void threeGMBindAccount(final Activity activity, final String ext, ThreeGMCallBack back) {
        logger.debugFormatted("sdkBindAccount called.");
        // An empty ext is rejected the same as null, e.g. "" throws before any callback is stored.
        if (activity == null || back == null || TextUtils.isEmpty(ext)) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkBindAccount api.");
        }
        // Stored before the state checks so that the 10005 failures posted below reach this
        // callback.
        callbackHolder.setBindCallback(back);
        // Init is checked before login; both post code 10005 and only the message tells them
        // apart.
        if (!ThreeGMSdkImpl.isInitialized()) {
            EventBus.getInstance().post(BindResult.failure(10005, "sdk not initial."));
            return;
        }
        if (!ThreeGMSdkImpl.isLoggedIn()) {
            EventBus.getInstance().post(BindResult.failure(10005, "sdk not login."));
            return;
        }
        // onConnected goes on with the bind; onOffline only posts error 10002.
        NetworkRetryHelper.checkNetworkAndRetry(activity, new NetworkRetryHelper.RetryCallback() {
            @Override
            public void onOffline() {
                EventBus.getInstance().post(BindResult.failure(10002, "network error. please check."));
            }

            @Override
            public void onConnected() {
                userManager.bind(activity, ext);
            }
        });
    }

    @Override
    public void threeGMGameExit(final Activity activity, ThreeGMCallBack exitCallback) {
        logger.debugFormatted("sdkGameExit called.");

        if (activity == null || exitCallback == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkGameExit api.");
        }
        // Stored before the dialog opens, so whichever choice posts its ExitResult reaches this
        // callback.
        callbackHolder.setExitCallback(exitCallback);
        // Staying in the game posts a failure with "user cancel."; exiting posts success.
        ChoiceDialog.openChoice(activity, new ChoiceDialog.ChoiceListener() {
            @Override
            public void onStay() {
                EventBus.getInstance().post(ExitResult.failure(10005, "user cancel."));
            }

            @Override
            public void onExit() {
                EventBus.getInstance().post(ExitResult.success());
            }
        });
    }

    @Override
    public void threeGMInit(final Activity activity, final String appId, ThreeGMCallBack initCallback) {
        logger.debugFormatted("sdkInit called.");
        if (activity == null || TextUtils.isEmpty(appId) || initCallback == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkInit api.");
        }
        // The order matters: context, activity and managers must exist before the network callback
        // can reach fetchConfig and the init flow.
        appContext = activity.getApplication();
        currentActivity = activity;
        userManager  = new UserManager(activity.getApplication());
        payManager=new PayManager(activity);
        floatWindowManager=new FloatWindowManager(activity);
        // Each call registers the newly built float manager so it gets the results posted later.
        EventBus.getInstance().register(floatWindowManager);

        // Stored before the network check so the 10002 offline failure reaches it.
        callbackHolder.setInitCallback(initCallback);
        SessionStore.setAppId(appId);

        // Clearing the stored user means a repeated init starts with no current user.
        SessionStore.clearCurrentUser();
        // onConnected goes on to fetchConfig, which leads to the init flow; onOffline only posts
        // init error 10002.
        NetworkRetryHelper.checkNetworkAndRetry(activity, new NetworkRetryHelper.RetryCallback() {
            @Override
            public void onOffline() {
                EventBus.getInstance().post(InitResult.failure(10002, "network error. please check."));
            }

            @Override
            public void onConnected() {
                fetchConfig(activity);
            }
        });
    }

    @Override
    public void threeGMLogout(final Activity activity) {
        logger.debugFormatted("sdkLogout called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkLogout api.");
        }
        // The flag is cleared, ads are re-enabled and the user is cleared before
        // userManager.logout runs; no result is posted from this method.
        setLoggedIn(false);
        SessionStore.setAdEnabled(true);
        SessionStore.clearCurrentUser();
        userManager.logout(activity);
    }

    @Override
    public void threeGMOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        logger.debugFormatted("sdkOnActivityResult called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnActivityResult api.");
        }
        // Forwarded to Facebook, then Google, then posted as an ActivityResult so that any other
        // subscriber on the EventBus also sees it.
        FacebookHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        GoogleSignInHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        EventBus.getInstance().post(new ActivityResult(requestCode, resultCode, data, activity));
    }

    @Override
    public void threeGMOnConfigurationChanged(int keyCode) {

    }

    @Override
    public void threeGMOnConfigurationChanged(Activity activity, Configuration newConfig) {
        logger.debugFormatted("sdkOnConfigurationChanged called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnConfigurationChanged api.");
        }
    }

    @Override
    public void threeGMOnCreate(final Activity activity) {
        logger.debugFormatted("sdkOnCreate called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnCreate api.");
        }
    }

    @Override
    public void threeGMOnDestroy(final Activity activity) {
        logger.debugFormatted("sdkOnDestroy called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnDestroy api.");
        }
        // The manager is destroyed and nulled so that later pause and resume calls skip it.
        if (floatWindowManager != null) {
            floatWindowManager.destroy();
            floatWindowManager = null;
        }
        // payManager is destroyed but not nulled, so a later onResume still passes the non-null
        // check.
        if (payManager!=null){
            payManager.destroy();
        }
        FacebookHelper.getInstance().stopProfileTracking();

    }

    @Override
    public void threeGMOnNewIntent(Activity activity, Intent intent) {
        logger.debugFormatted("sdkOnNewIntent called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnNewIntent api.");
        }
    }

    @Override
    public void threeGMOnPause(final Activity activity) {
        logger.debugFormatted("sdkOnPause called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnPause api.");
        }
        // The null check covers calls before init and after onDestroy.
        if (floatWindowManager != null) {
            floatWindowManager.onPause();
        }
    }



    @Override
    public void threeGMOnRestart(Activity activity) {
        logger.debugFormatted("sdkOnRestart called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnRestart api.");
        }
    }

    @Override
    public void threeGMOnResume(final Activity activity) {
        logger.debugFormatted("sdkOnResume called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnResume api.");
        }
        if (floatWindowManager != null) {
            floatWindowManager.onResume();
        }
        // Purchases finished while the game was in the background are verified here.
        if (payManager != null) {
            // A static call; the instance check only makes sure init has run.
            PayManager.queryGooglePurchases(activity);
        }

    }

    @Override
    public void threeGMOnStart(final Activity activity) {
        logger.debugFormatted("sdkOnStart called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnStart api.");
        }
    }

    @Override
    public void threeGMOnStop(Activity activity) {
        logger.debugFormatted("sdkOnStop called.");
        if (activity == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkOnStop api.");
        }

    }


    @Override
    public void threeGMPay(final Activity activity, final ThreeGMPayBean payBean, ThreeGMCallBack back) {
        logger.debugFormatted("sdkPay called.");
        if (activity == null || payBean == null || back == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkPay api.");
        }
        // Same order as bind: store the callback, require init, require login, then check the
        // network.
        callbackHolder.setPayCallback(back);
        if (!ThreeGMSdkImpl.isInitialized()) {
            EventBus.getInstance().post(PayResult.failure(10005, "sdk not initial."));
            return;
        }
        if (!ThreeGMSdkImpl.isLoggedIn()) {
            EventBus.getInstance().post(PayResult.failure(10005, "sdk not login."));
            return;
        }
        NetworkRetryHelper.checkNetworkAndRetry(activity, new NetworkRetryHelper.RetryCallback() {
            @Override
            public void onOffline() {
                EventBus.getInstance().post(PayResult.failure(10002, "network error. please check."));
            }

            @Override
            public void onConnected() {
                // Payment starts only on the onConnected path of the network check.
                startPayFlow(activity, payBean);
            }
        });
    }

    @Override
    public boolean isThreeGMLogin(int flag) {
        return false;
    }

    @Override
    public String threeGMSdkGetConfig(Activity activity) {

        logger.debugFormatted("sdkGetConfig called.");

        if (activity == null ) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkGetConfig api.");
        }

        // The activity is only null-checked; the result is the string form of the application's
        // SDK config.
        return ThreeGMApplication.getSdkConfig().toString();
    }



    @Override
    public void threeGMSubmitData(Activity activity, ThreeGMSubmitData submitData, ThreeGMCallBack back) {
        logger.debugFormatted("sdkSubmitInfo called.");
        if (activity == null || submitData == null) {
            throw new RuntimeException("sdk exception. param contain null, please check sdkSubmitInfo api.");
        }
        // Stored before the checks so the 10005 failures below reach it.
        callbackHolder.setSubmitCallback(back);

        if (!ThreeGMSdkImpl.isInitialized())
        {
            EventBus.getInstance().post(SubmitResultEvent.failure(10005, "sdk not initial."));
            return;
        }

        if(!ThreeGMSdkImpl.isLoggedIn())
        {
            EventBus.getInstance().post(SubmitResultEvent.failure(10005, "sdk not login."));
            return;
        }

        // Keys absent from the map come back as null from get and are stored in SessionStore as
        // null.
        HashMap<String, String> inputData = submitData.toHash();


        // The role, server and account fields are cached in SessionStore before the submit so the
        // session holds the latest role data.
        SessionStore.setRoleId(inputData.get(ThreeGMQuantity.SUBMIT_ROLE_ID));
        SessionStore.setRoleName(inputData.get(ThreeGMQuantity.SUBMIT_ROLE_NAME));
        SessionStore.setRoleLevel(inputData.get(ThreeGMQuantity.SUBMIT_ROLE_LEVEL));
        SessionStore.setServerId(inputData.get(ThreeGMQuantity.SUBMIT_SERVER_ID));
        SessionStore.setServerName(inputData.get(ThreeGMQuantity.SUBMIT_SERVER_NAME));

        SessionStore.setBalance(inputData.get(ThreeGMQuantity.SUBMIT_BALANCE));

        SessionStore.setVip(inputData.get(ThreeGMQuantity.SUBMIT_VIP));
        SessionStore.setPartyName(inputData.get(ThreeGMQuantity.SUBMIT_PARTY_NAME));
        SessionStore.setExt(inputData.get(ThreeGMQuantity.SUBMIT_EXT));

        SessionStore.setCreateTime(inputData.get(ThreeGMQuantity.SUBMIT_CREATE_TIME));
        SessionStore.setUpTime(inputData.get(ThreeGMQuantity.SUBMIT_UP_TIME));
        SessionStore.setLastRoleName(inputData.get(ThreeGMQuantity.SUBMIT_LAST_ROLE_NAME));

        // Sent with the original submitData object, not the flattened map.
        SubmitManager.getInstance().submit(submitData);
    }

    @Override
    public void threeGMSubmitRBI(Activity activity, String submitType, String roleBITrackingInfo) {


        // Makes no init or login check and stores no callback; the submit carries only the type
        // and the tracking text as ext.
        ThreeGMSubmitData.SubmitBuilder builder=new  ThreeGMSubmitData.SubmitBuilder()
                .submitType(submitType)
                .submitExt(roleBITrackingInfo);
        SubmitManager.getInstance().submit(builder.build());
    }

    @Override
    public void threeGMSwitchAccount(final Activity activity, ThreeGMCallBack back) {
        logger.debugFormatted("sdkSwitchAccount called.");
        if (activity == null || back == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkSwitchAccount api.");
        }
        // Unlike bind and pay, switching needs only init, not a logged-in user.
        callbackHolder.setSwitchCallback(back);
        if (!ThreeGMSdkImpl.isInitialized()) {
            EventBus.getInstance().post(SwitchResult.failure(10005, "sdk not initial."));
            return;
        }
        NetworkRetryHelper.checkNetworkAndRetry(activity, new NetworkRetryHelper.RetryCallback() {
            @Override
            public void onOffline() {
                EventBus.getInstance().post(SwitchResult.failure(10002, "network error. please check."));
            }

            @Override
            public void onConnected() {
                userManager.switchAccount(activity);
            }
        });
    }

    @Override
    public void threeGMlogin(final Activity activity, ThreeGMCallBack loginCallBack) {
        logger.debugFormatted("sdkLogin called.");
        if (activity == null || loginCallBack == null) {
            throw new RuntimeException("mt sdk exception. param contain null, please check sdkLogin api.");
        }
        callbackHolder.setLoginCallback(loginCallBack);
        // Cleared before the init check, so a failed or still-pending login always reads as not
        // logged in.
        setLoggedIn(false);
        if (!ThreeGMSdkImpl.isInitialized()) {
            EventBus.getInstance().post(LoginResult.failure(10005, "sdk not initial."));
            return;
        }

        NetworkRetryHelper.checkNetworkAndRetry(activity, new NetworkRetryHelper.RetryCallback() {
            @Override
            public void onOffline() {
                EventBus.getInstance().post(LoginResult.failure(10002, "network error. please check."));
            }

            @Override
            public void onConnected() {
                userManager.login(activity);
            }
        });
    }

    /**
     * Takes the same class lock as isLoggedIn.
     */
    public static synchronized void setLoggedIn(boolean loggedIn) {
        ThreeGMSdkImpl.loggedIn = loggedIn;
    }

    /**
     * The single point where fetchConfig hands over to the init flow, reached on both success and
     * error.
     */
    private void onConfigReady(Activity activity) {
        startInitFlow(activity);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Takes the same class lock as isInitialized.
     */
    public static synchronized void setInitialized(boolean initFlag) {
        ThreeGMSdkImpl.initialized = initFlag;
    }

    private void fetchConfig(final Activity activity) {
        // Both onSuccess and onError continue to onConfigReady, so init always goes on to the
        // init flow whether or not the config was read.
        BaseHttpRequest request = new BaseHttpRequest(api.ApiEndpoints.baseUrl + "/default/conf");
        // The request goes to the base URL plus "/default/conf".
        HttpClient.getInstance().execute(request, new HttpCallback.RequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    // data is read and re-parsed from its string form, so both a nested object and
                    // a JSON string holding an object work, e.g. {"data":{"iv":"a","domain":"b"}}.
                    JSONObject data = new JSONObject(jsonObject.get("data").toString());
                    String iv = data.getString("iv");
                    // The "domain" value is the cipher key.
                    String key = data.getString("domain");
                    // Both getString calls run before either setter, so a missing key throws
                    // before anything is stored and the cipher values are saved together or not at
                    // all.
                    SessionStore.setCipherIv(iv);
                    SessionStore.setCipherKey(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so a JSON parse failure still moves on to the init flow.
                onConfigReady(activity);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The error and its flag are ignored; init goes on without new cipher values.
                onConfigReady(activity);
            }

            @Override
            public void onFinished() {
                // Only logs; the flow continues from onSuccess or onError.
                Log.e(TAG, "onFinished: " );
            }

            @Override
            public void onProgress(HttpCallback.ProgressCallback progressCallback) {

            }
        });
    }
    private void startInitFlow(final Activity activity) {
        // Reused across calls, so a second init starts the same InitFlow again.
        if (initFlow == null) {
            initFlow = new InitFlow();
        }
        initFlow.start(activity, new InitFlow.OnInitFinishedListener() {
            @Override
            public void onInitFinished(String result) {
                // Google Pay is set up before the InitResult is posted; payManager was set
                // by threeGMInit on this path.
                payManager.setupGooglePay(activity);
                // The result string from InitFlow is wrapped with withAds and delivered to the
                // stored init callback.
                EventBus.getInstance().post(InitResult.withAds(result));
            }
        });
    }

    private void startPayFlow(final Activity activity, ThreeGMPayBean payBean) {
        // Created once and reused for later payments.
        if (payFlow == null) {
            payFlow = new PayFlow();
        }
        // PayFlow prepares the bean and hands back the one to use; payManager pays with that
        // returned bean, not the one passed in.
        payFlow.start(activity, payBean, new PayFlow.OnPayBeanReady() {
            @Override
            public void onReady(ThreeGMPayBean payBean) {

                payManager.pay(activity,payBean);
            }
        });


    }
}
