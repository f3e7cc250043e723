/*
 * Declares what the game can ask of the SDK: initialising, logging in and out, binding an account,
 * paying, submitting game data, exiting, reading the config and switching accounts, with most
 * results returned through a ThreeGMCallBack. It also declares hooks through which the game's
 * activity passes on its lifecycle events, activity results, new intents and configuration
 * changes.
 */
package com.pelvelor.gm.param;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The SDK's public API, as the game calls it through ThreeGMMainSDK.
 */
public interface ThreeGMInterFace {

    boolean isLoginSuccess();

    void threeGMInit(Activity act, String gameId, ThreeGMCallBack threeGMCallBack);

    void threeGMlogin(Activity act, ThreeGMCallBack threeGMCallBack);

    void threeGMLogout(Activity act);

    /**
     * Logout takes no callback of its own; its completion reaches the callbacks added here.
     */
    void addThreeGMLogoutCallback(ThreeGMLogoutCallBack callback);

    void threeGMBindAccount(Activity act, String gameAccount, ThreeGMCallBack threeGMCallBack);

    void threeGMPay(Activity act, ThreeGMPayBean payBean, ThreeGMCallBack threeGMCallBack);

    void threeGMSubmitData(Activity act, ThreeGMSubmitData data, ThreeGMCallBack threeGMCallBack);

    void threeGMSubmitRBI(Activity act, String roleid, String rolename);

    void threeGMGameExit(Activity act, ThreeGMCallBack threeGMCallBack);

    /**
     * Returns the config directly instead of through a callback.
     */
    String threeGMSdkGetConfig(Activity act);

    void threeGMSwitchAccount(Activity act, ThreeGMCallBack cb);

    void threeGMOnActivityResult(Activity act, int requestCode, int resultCode, Intent data);

    void threeGMOnNewIntent(Activity act, Intent intent);

    void threeGMOnConfigurationChanged(Activity act, Configuration newConfig);

    void cqEncryption(int dummy);

    boolean isThreeGMLogin(int dummy);

    void threeGMOnConfigurationChanged(int dummy);

    void threeGMOnCreate(Activity act);

    void threeGMOnStart(Activity act);

    void threeGMOnResume(Activity act);

    void threeGMOnPause(Activity act);

    void threeGMOnStop(Activity act);

    void threeGMOnDestroy(Activity act);

    void threeGMOnRestart(Activity act);
}
