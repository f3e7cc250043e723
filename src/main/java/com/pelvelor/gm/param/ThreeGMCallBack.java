package com.pelvelor.gm.param;

/**
 * The game's callback for one SDK call: onSuccess carries the result text, onFail a code and a
 * message.
 */
public interface ThreeGMCallBack {

    void onSuccess(String result);

    void onFail(int code, String msg);
}
