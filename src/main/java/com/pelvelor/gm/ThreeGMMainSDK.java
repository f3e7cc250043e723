/*
 * Public SDK facade: each interface method passes its arguments unchanged to one ThreeGMSdkImpl
 * core, created in the constructor, and returns that core's result. getInstance returns one shared
 * instance, built lazily when the holder class initializes. The public constructor still allows
 * separate instances, each with its own core and its own state. Init, login, logout, binding,
 * payment, data submission, exit, config, account switching, activity results, intents and
 * lifecycle events all reach the core. The three int-parameter methods never reach the core.
 */
package com.pelvelor.gm;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import app.logging.LoggerFactory;
import app.logging.TaggedLogger;

import com.pelvelor.gm.param.ThreeGMCallBack;
import com.pelvelor.gm.param.ThreeGMInterFace;
import com.pelvelor.gm.param.ThreeGMLogoutCallBack;
import com.pelvelor.gm.param.ThreeGMPayBean;
import com.pelvelor.gm.param.ThreeGMSubmitData;
import com.pelvelor.gm.sdk.ThreeGMSdkImpl;

public class ThreeGMMainSDK implements ThreeGMInterFace {
    private static final String TAG = "proxy";
    static TaggedLogger logger = LoggerFactory.create(TAG, true);
    /**
     * Final and set only once, so every call on an instance goes to the same core.
     */
    private final ThreeGMSdkImpl mSDKCore;

    /**
     * The JVM initializes this holder only on the first getInstance call, so INSTANCE is created
     * at that point and only once.
     */
    private static class InstanceHolder {
        private static final ThreeGMMainSDK INSTANCE = new ThreeGMMainSDK();
    }

    public static ThreeGMMainSDK getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * An instance made here does not share a core or its state with the instance from getInstance.
     */
    public ThreeGMMainSDK() {
        mSDKCore = new ThreeGMSdkImpl();
    }

    /**
     * The login state comes only from the core; this class keeps no state of its own.
     */
    @Override
    public boolean isLoginSuccess() {
        return mSDKCore.isLoginSuccess();
    }

    @Override
    public void threeGMInit(final Activity act, final String gameId, final ThreeGMCallBack threeGMCallBack) {
        mSDKCore.threeGMInit(act, gameId, threeGMCallBack);

    }

    @Override
    public void threeGMlogin(final Activity act, final ThreeGMCallBack threeGMCallBack) {
        mSDKCore.threeGMlogin(act, threeGMCallBack);
    }

    @Override
    public void threeGMLogout(final Activity act) {
        mSDKCore.threeGMLogout(act);
    }

    /**
     * Passes the callback to the core, which decides how it is kept and when it runs.
     */
    @Override
    public void addThreeGMLogoutCallback(final ThreeGMLogoutCallBack callback) {
        mSDKCore.addThreeGMLogoutCallback(callback);
    }

    @Override
    public void threeGMBindAccount(final Activity act, final String gameAccount,
                     final ThreeGMCallBack threeGMCallBack) {
        mSDKCore.threeGMBindAccount(act, gameAccount, threeGMCallBack);
    }

    /**
     * Passes the payment bean and callback to the core unchanged; this layer does no checks on
     * them.
     */
    @Override
    public void threeGMPay(final Activity act, final ThreeGMPayBean payBean,
                           final ThreeGMCallBack threeGMCallBack) {
        mSDKCore.threeGMPay(act, payBean, threeGMCallBack);
    }

    @Override
    public void threeGMSubmitData(final Activity act, final ThreeGMSubmitData data,
                 final ThreeGMCallBack threeGMCallBack) {
        mSDKCore.threeGMSubmitData(act, data, threeGMCallBack);
    }

    @Override
    public void threeGMSubmitRBI(final Activity act, final String roleid, final String rolename) {
        mSDKCore.threeGMSubmitRBI(act, roleid, rolename);
    }

    @Override
    public void threeGMGameExit(final Activity act, final ThreeGMCallBack threeGMCallBack) {
        mSDKCore.threeGMGameExit(act, threeGMCallBack);
    }

    /**
     * Returns whatever string the core builds for this activity, with no caching in this class.
     */
    @Override
    public String threeGMSdkGetConfig(final Activity act) {

        return mSDKCore.threeGMSdkGetConfig(act);
    }

    @Override
    public void threeGMSwitchAccount(final Activity act, final ThreeGMCallBack cb) {
        mSDKCore.threeGMSwitchAccount(act, cb);
    }

    /**
     * Forwards the request code, result code and intent untouched.
     */
    @Override
    public void threeGMOnActivityResult(final Activity act, final int requestCode,
                                        final int resultCode, final Intent data) {
        mSDKCore.threeGMOnActivityResult(act, requestCode, resultCode, data);
    }

    @Override
    public void threeGMOnNewIntent(final Activity act, final Intent intent) {
        mSDKCore.threeGMOnNewIntent(act, intent);
    }

    private void addSuccessAb() {
    }

    /**
     * This overload forwards to the core, unlike the int overload below.
     */
    @Override
    public void threeGMOnConfigurationChanged(final Activity act,
                                              final Configuration newConfig) {
        mSDKCore.threeGMOnConfigurationChanged(act, newConfig);

    }

    /**
     * Does nothing but make an empty private call, and the argument is ignored.
     */
    @Override
    public void cqEncryption(final int dummy) {
        addSuccessAb();
    }

    /**
     * Always returns false, whatever the login state; isLoginSuccess gives the core's answer.
     */
    @Override
    public boolean isThreeGMLogin(final int dummy) {
        addSuccessAb();
        return false;
    }

    @Override
    public void threeGMOnConfigurationChanged(final int dummy) {
        addSuccessAb();
    }

    /**
     * Each lifecycle method passes the activity to the core method of the same name and adds
     * nothing of its own.
     */
    @Override
    public void threeGMOnCreate(final Activity act) {
        mSDKCore.threeGMOnCreate(act);
    }

    @Override
    public void threeGMOnStart(final Activity act) {
        mSDKCore.threeGMOnStart(act);
    }

    @Override
    public void threeGMOnResume(final Activity act) {
        mSDKCore.threeGMOnResume(act);
    }

    @Override
    public void threeGMOnPause(final Activity act) {
        mSDKCore.threeGMOnPause(act);
    }

    @Override
    public void threeGMOnStop(final Activity act) {
        mSDKCore.threeGMOnStop(act);

    }

    @Override
    public void threeGMOnDestroy(final Activity act) {
        mSDKCore.threeGMOnDestroy(act);
    }

    /**
     * Restart is forwarded as its own call, separate from start.
     */
    @Override
    public void threeGMOnRestart(final Activity act) {
        mSDKCore.threeGMOnRestart(act);
    }
}
