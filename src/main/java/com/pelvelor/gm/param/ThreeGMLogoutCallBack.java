package com.pelvelor.gm.param;

/**
 * Told when the SDK has logged the user out, whether the game or the SDK itself asked for it.
 */
public interface ThreeGMLogoutCallBack {

    void onLogoutSuc();
}
