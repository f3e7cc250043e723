/*
 * Adapter that connects the game to a third-party account and payment SDK reached through a
 * singleton; each public method taking a JSONObject can be called by name through CallSDK. InitSDK
 * reads the app key and runs initEvent, which starts the SDK and registers the logout listener;
 * the state string from the init success callback is kept for getInitParam. Requests such as
 * login, pay, exitGame and submitRoleData return null at once, so the caller gets "{}". Their
 * outcomes reach Lua later through CallLua under _On... names, and failures carry the SDK's
 * message. The lifecycle overrides forward each Activity event to the SDK with the activity stored
 * at init.
 */
package com.beltavo.sdk.SDKMgr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.pelvelor.gm.ThreeGMMainSDK;
import com.pelvelor.gm.param.ThreeGMCallBack;
import com.pelvelor.gm.param.ThreeGMLogoutCallBack;
import com.pelvelor.gm.param.ThreeGMPayBean;
import com.pelvelor.gm.param.ThreeGMSubmitData;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKFeiLeAndroid extends SDKBase {
    /**
     * Read from the appKey entry of this adapter's config and passed to the SDK by initEvent.
     */
    protected String appkey = null;
    /**
     * Null until the init success callback sets it from the result's state field.
     */
    protected String state = null;
    /**
     * Shared empty argument for the internal initEvent call; initEvent does not read its
     * parameter.
     */
    private final static JSONObject emptyJson = new JSONObject();

    @Override
    public void InitSDK(String sdk_name, JSONObject sdk_config, Activity activity) throws Exception {
        super.InitSDK(sdk_name, sdk_config, activity);
        
        // getString throws if appKey is missing. The exception leaves InitSDK before the SDK is
        // started, and SDKMgr then logs it and does not register this adapter.
        this.appkey = sdk_config.getString("appKey");

        // Started here rather than by the game, so the SDK is initialized as soon as the adapter
        // is created.
        this.initEvent(emptyJson);
    }

    public JSONObject initEvent(JSONObject param) {
    	// Results come back through the callback, not the return value. Success stores state and
    	// forwards the whole result as _OnInitSuccess; failure sends only the message as
    	// _OnInitFail and drops the code.
    	ThreeGMMainSDK.getInstance().threeGMInit(this.activity, this.appkey, new ThreeGMCallBack() {
            @Override
            public void onSuccess(String result) {
            	try {
                    JSONObject ret = new JSONObject(result);
                    // If the result has no state field, this throws: state is not set,
                    // _OnInitSuccess is not sent, and the error goes to CatchError instead.
                    SDKFeiLeAndroid.this.state = ret.getString("state");
                    SDKFeiLeAndroid.this.CallLua("_OnInitSuccess", ret);
                } catch (JSONException e) {
                    CatchError("_OnInitSuccess", e);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                try {
                    JSONObject jparam = new JSONObject();
                    jparam.put("msg", msg);
                    CallLua("_OnInitFail", jparam);
                } catch (Exception e) {
                    CatchError("_OnInitFail", e);
                }
            }
        });
    	
    	// Registered on each initEvent call. The listener sends _OnUserLogoutSuccess without a
    	// param key, because CallLua drops a null param.
    	ThreeGMMainSDK.getInstance().addThreeGMLogoutCallback(new ThreeGMLogoutCallBack() {
            @Override
            public void onLogoutSuc() {
            	CallLua("_OnUserLogoutSuccess", null);
            }
        });
        return null;
    }
    
    public JSONObject getConfig(JSONObject param) {
    	// Synchronous, unlike the other requests: the SDK's config string is parsed and returned,
    	// so CallSDK hands it straight back. A string that is not a JSON object yields null, which
    	// CallSDK turns into "{}".
    	String szConfig = ThreeGMMainSDK.getInstance().threeGMSdkGetConfig(this.activity);
    	JSONObject cb_param = null;
        try {
        	cb_param = new JSONObject(szConfig);
		} catch (JSONException e) {
			CatchError("getConfig", e);
		}
        return cb_param;
    }
    
    /**
     * Exposes the state saved at init. Before init succeeds, state is null, put drops the key, and
     * the result is {}.
     */
    public JSONObject getInitParam(JSONObject param) {
    	JSONObject cb_param = null;
        try {
        	cb_param = new JSONObject();
        	cb_param.put("state", this.state);
		} catch (JSONException e) {
			CatchError("getConfig", e);
		}
        return cb_param;
    }

    public JSONObject login(JSONObject param) {
    	// Each getString below throws if its key is missing, so _OnUserLoginSuccess reaches Lua
    	// only when the result has token, userId, userName, bindId and bindType. The whole parsed
    	// result is forwarded, not just these fields.
    	ThreeGMMainSDK.getInstance().threeGMlogin(activity, new ThreeGMCallBack() {
            @Override
            public void onSuccess(String result) {
            	try {
                    JSONObject ret = new JSONObject(result);

                    String token = ret.getString("token");
                    String userID = ret.getString("userId");
                    String userName = ret.getString("userName");
                    String bindId = ret.getString("bindId");
                    String bindType = ret.getString("bindType");
                    
                    CallLua("_OnUserLoginSuccess", ret);
                } catch (JSONException e) {
                    CatchError("_OnUserLoginSuccess", e);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                try {
                    JSONObject jparam = new JSONObject();
                    jparam.put("msg", msg);
                    CallLua("_OnUserLoginFail", jparam);
                } catch (JSONException e) {
                    CatchError("_OnUserLoginFail", e);
                }
            }
        });
        return null;
    }

    public JSONObject logout(JSONObject param) {
    	// Returns nothing useful here; the logout listener registered in initEvent reports the
    	// outcome.
    	ThreeGMMainSDK.getInstance().threeGMLogout(this.activity);
        return null;
    }

    public JSONObject exitGame(JSONObject param) {
    	// On success the result text is sent as info, then the activity is finished and the
    	// process ends with status 1. On failure the game keeps running and gets _OnExitGameFail.
    	ThreeGMMainSDK.getInstance().threeGMGameExit(this.activity, new ThreeGMCallBack() {
            @Override
            public void onSuccess(String result) {
            	try {
                    JSONObject jparam = new JSONObject();
                    jparam.put("info", result);
                    CallLua("_OnExitGameSuccess", jparam);
                    SDKFeiLeAndroid.this.activity.finish();
                    System.exit(1);
                } catch (JSONException e) {
                    CatchError("_OnExitGameSuccess", e);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                try {
                    JSONObject jparam = new JSONObject();
                    jparam.put("msg", msg);
                    CallLua("_OnExitGameFail", jparam);
                } catch (JSONException e) {
                    CatchError("_OnExitGameFail", e);
                }
            }
        });
        return null;
    }

    /**
     * Every key read here is required. A missing one throws JSONException before the SDK is
     * called; CallSDK receives it wrapped in InvocationTargetException and reports it through
     * CatchError. Money is read as a double and narrowed to float, e.g. 6.0 becomes 6.0f, and
     * RoleLevel is read with getInt.
     */
    public JSONObject pay(JSONObject param) throws JSONException {
        ThreeGMPayBean threeGMPayBean = new ThreeGMPayBean.PayBuilder()
	            .payOrderId(param.getString("OrderId"))
	            .payMoney((float)param.getDouble("Money"))
	            .payGoodsId(param.getString("GoodsId"))
	            .payOrderName(param.getString("OrderName"))
	            .payExt(param.getString("Ext"))
	            .payRoleId(param.getString("RoleId"))
	            .payRoleName(param.getString("RoleName"))
	            .payRoleLevel(param.getInt("RoleLevel"))
	            .payServerId(param.getString("ServerId"))
	            .payServerName(param.getString("ServerName"))
	            .build();
        // The order outcome arrives later as _OnPaySuccess, with the SDK's result text under info,
        // or as _OnPayFail with its message.
        ThreeGMMainSDK.getInstance().threeGMPay(this.activity, threeGMPayBean, new ThreeGMCallBack() {
            @Override
            public void onSuccess(String result) {
            	try {
                    JSONObject jparam = new JSONObject();
                    jparam.put("info", result);
					CallLua("_OnPaySuccess", jparam);
                } catch (JSONException e) {
                    CatchError("_OnPaySuccess", e);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                try {
                    JSONObject jparam = new JSONObject();
                    jparam.put("msg", msg);
					CallLua("_OnPayFail", jparam);
                } catch (JSONException e) {
                	CatchError("_OnPayFail", e);
                }
            }
        });
        return null;
    }
    /**
     * Same pattern as pay: all eleven keys are required, Balance and Vip are read as int and
     * TimeCreate as long, and the outcome comes back later as _OnSubmitRoleSuccess or
     * _OnSubmitRoleFail.
     */
    public JSONObject submitRoleData(JSONObject param) throws JSONException {
        ThreeGMSubmitData threeGMSubmitData = new ThreeGMSubmitData.SubmitBuilder()
                .submitRoleId(param.getString("RoleId"))
                .submitRoleName(param.getString("RoleName"))
                .submitRoleLevel(param.getInt("RoleLevel"))
                .submitServerId(param.getString("ServerId"))
                .submitServerName(param.getString("ServerName"))
                .submitBalance(param.getInt("Balance"))
                .submitVip(param.getInt("Vip"))
                .submitParty(param.getString("Party"))
                .submitTimeCreate(param.getLong("TimeCreate"))
                .submitExt(param.getString("Ext"))
                .submitType(param.getString("Type"))
                .build();
        ThreeGMMainSDK.getInstance().threeGMSubmitData(this.activity, threeGMSubmitData, new ThreeGMCallBack() {
            @Override
            public void onSuccess(String info) {
                try {
                    JSONObject jparam = new JSONObject();
                    jparam.put("info", info);
                    CallLua("_OnSubmitRoleSuccess", jparam);
                } catch (JSONException e) {
                	CatchError("_OnSubmitRoleSuccess", e);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                try {
                    JSONObject jparam = new JSONObject();
                    jparam.put("msg", msg);
                    CallLua("_OnSubmitRoleFail", jparam);
                } catch (JSONException e) {
                	CatchError("_OnSubmitRoleFail", e);
                }
            }
        });
        return null;
    }

    /**
     * Each lifecycle override runs the empty base hook, then forwards the event with the activity
     * saved by InitSDK. That activity is set because SDKMgr adds an adapter to its map only after
     * InitSDK returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	ThreeGMMainSDK.getInstance().threeGMOnCreate(this.activity);
    }
    @Override
    public void onStart() {
    	super.onStart();
    	ThreeGMMainSDK.getInstance().threeGMOnStart(this.activity);
    }
    @Override
    public void onRestart() {
    	super.onRestart();
    	ThreeGMMainSDK.getInstance().threeGMOnRestart(this.activity);
    }
    @Override
    public void onResume() {
    	super.onResume();
    	ThreeGMMainSDK.getInstance().threeGMOnResume(this.activity);
    }
    @Override
    public void onPause() {
    	super.onPause();
    	ThreeGMMainSDK.getInstance().threeGMOnPause(this.activity);
    }
    @Override
    public void onStop() {
    	super.onStop();
    	ThreeGMMainSDK.getInstance().threeGMOnStop(this.activity);
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	ThreeGMMainSDK.getInstance().threeGMOnDestroy(this.activity);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentdata) {
    	super.onActivityResult(requestCode, resultCode, intentdata);
    	// Request and result codes are passed through unchanged, so the SDK sees every activity
    	// result the host receives.
    	ThreeGMMainSDK.getInstance().threeGMOnActivityResult(this.activity, requestCode, resultCode, intentdata);
    }
    @Override
    public void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	ThreeGMMainSDK.getInstance().threeGMOnNewIntent(this.activity, intent);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	ThreeGMMainSDK.getInstance().threeGMOnConfigurationChanged(this.activity, newConfig);
    }
}
