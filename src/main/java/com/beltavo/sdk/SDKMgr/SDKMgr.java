/*
 * Owns the SDK adapters for one activity. InitSDKBySDKInfo reads assets/sdk_info.json and, for
 * each entry under its sdk object, builds the class named SDK plus that key by reflection,
 * initializes it and stores it by name. CallSDK routes a game request to the named adapter and
 * returns its JSON string, and the lifecycle methods forward each Activity event to every stored
 * adapter. Only adapters whose init succeeded enter the map, so only they receive calls and
 * events.
 */
package com.beltavo.sdk.SDKMgr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class SDKMgr {
    protected Activity activity = null;
    /**
     * Keyed by the sdk_info.json key. HashMap iteration order is unspecified, so events reach
     * several adapters in no fixed order.
     */
    protected HashMap<String, SDKBase> sdk_map  = new HashMap<String, SDKBase>();
	/**
	 * Holds the whole sdk object from sdk_info.json once loaded, not the config of one adapter.
	 */
	protected JSONObject sdk_config = new JSONObject();
	public SDKMgr(Activity activity) {
		this.activity = activity;
	}
    public void InitSDKBySDKInfo() {
    	try {
    		AssetManager am = this.activity.getAssets();  
	    	BufferedReader br = new BufferedReader(new InputStreamReader(am.open("sdk_info.json")));
	    	StringBuilder sb = new StringBuilder();
	    	String line = null;
	    	// Lines are joined without separators, which keeps the JSON valid because line breaks
	    	// outside strings are only whitespace.
	    	while((line = br.readLine()) != null){
	    		sb.append(line);  
	    	}
	    	br.close();
	    	JSONObject jparam = new JSONObject(sb.toString());
	    	// Expected layout: {"sdk":{"FeiLeAndroid":{"appKey":...}}}, where each key names an
	    	// adapter and its value becomes that adapter's sdk_config.
	    	this.sdk_config = jparam.getJSONObject("sdk");
			Log.i("SDKMgr", String.format("InitSDKBySDKInfo: %s", this.sdk_config.toString()));
	    	Iterator<String> sdk_name_iter = this.sdk_config.keys();
			while (sdk_name_iter.hasNext()) {
				String sdk_name = sdk_name_iter.next();
				JSONObject sdk_config = this.sdk_config.getJSONObject(sdk_name);
				// InitSDK catches its own errors, so one adapter failing does not stop the rest.
				// An entry whose value is not an object throws in getJSONObject instead and ends
				// the loop through the outer catch.
				InitSDK(sdk_name, sdk_config);
			}
    	} catch (Exception e) {
			Log.e("SDKMgr", String.format("InitSDKBySDKInfo Error: %s", e.toString()));
			e.printStackTrace();
		}
    }
    
    public void InitSDK(String sdk_name, JSONObject sdk_config) {
    	try {
			Log.i("SDKMgr", String.format("InitSDK: %s %s", sdk_name, this.sdk_config.toString()));
			// The name is appended to this package plus SDK, e.g. FeiLeAndroid loads
			// com.beltavo.sdk.SDKMgr.SDKFeiLeAndroid. The class needs a public no-argument
			// constructor and must extend SDKBase, or the cast throws.
			SDKBase sdk = (SDKBase)Class.forName("com.beltavo.sdk.SDKMgr.SDK"+sdk_name).newInstance();
			sdk.InitSDK(sdk_name, sdk_config, activity);
			// Registered only after InitSDK returns, so a failed adapter receives neither calls
			// nor lifecycle events.
			this.sdk_map.put(sdk_name, sdk);
		} catch (Exception e) {
			Log.e("SDKMgr", String.format("InitSDK Error: %s %s", sdk_name, e.toString()));
			e.printStackTrace();
		}
    }
    /**
     * For an unknown sdk_name the map returns null, the call throws NullPointerException, and "{}"
     * is returned. That is the same string an adapter returns for a null result or for its own
     * failure.
     */
    public String CallSDK(String sdk_name, String func_name, String param, int cb_id) {
    	try {
			Log.i("SDKMgr", String.format("CallSDK: %s %s %s", sdk_name, func_name, param));
    		SDKBase sdk = this.sdk_map.get(sdk_name);
    		return sdk.CallSDK(func_name, param, cb_id);
    	} catch (Exception e) {
			Log.e("SDKMgr", String.format("CallSDK Error: %s %s %s %s", sdk_name, func_name, param, e.toString()));
			e.printStackTrace();
		}
    	return "{}";
    }
    
    
    
    
    /**
     * Each lifecycle method forwards to every registered adapter; before InitSDKBySDKInfo runs,
     * the map is empty and they do nothing.
     */
    public void onCreate(Bundle savedInstanceState) {
		for (SDKBase sdk : this.sdk_map.values()) {
			sdk.onCreate(savedInstanceState);
		}
    }
    public void onNewIntent(Intent intent) {
		for (SDKBase sdk : this.sdk_map.values()) {
			sdk.onNewIntent(intent);
		}
    }
    public void onDestroy() {
		for (SDKBase sdk : this.sdk_map.values()) {
			sdk.onDestroy();
		}
    }
    public void onPause() {
		for (SDKBase sdk : this.sdk_map.values()) {
			sdk.onPause();
		}
    }
    public void onResume() {
		for (SDKBase sdk : this.sdk_map.values()) {
			sdk.onResume();
		}
    }
    public void onLowMemory() {
		for (SDKBase sdk : this.sdk_map.values()) {
			sdk.onLowMemory();
		}
    }
    public void onTrimMemory(int level) {
		for (SDKBase sdk : this.sdk_map.values()) {
			sdk.onTrimMemory(level);
		}
    }
    public void onConfigurationChanged (Configuration newConfig) {
		for (SDKBase sdk : this.sdk_map.values()) {
			sdk.onConfigurationChanged(newConfig);
		}
    }
    public void onStart() {
		for (SDKBase sdk : this.sdk_map.values()) {
			sdk.onStart();
		}
    }
    public void onStop() {
		for (SDKBase sdk : this.sdk_map.values()) {
			sdk.onStop();
		}
    }
    public void onRestart() {
		for (SDKBase sdk : this.sdk_map.values()) {
			sdk.onRestart();
		}
    }
    public void onActivityResult(int requestCode, int resultCode, Intent intentdata) {
		for (SDKBase sdk : this.sdk_map.values()) {
			sdk.onActivityResult(requestCode, resultCode, intentdata);
		}
    }
    public void onSaveInstanceState(Bundle outState) {
		for (SDKBase sdk : this.sdk_map.values()) {
			sdk.onSaveInstanceState(outState);
		}
    }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (SDKBase sdk : this.sdk_map.values()) {
			sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
    }
    public void onRestoreInstanceState(Bundle savedInstanceState) {
		for (SDKBase sdk : this.sdk_map.values()) {
			sdk.onRestoreInstanceState(savedInstanceState);
		}
    }
    public void onBackPressed() {
		for (SDKBase sdk : this.sdk_map.values()) {
			sdk.onBackPressed();
		}
    }
    public void onWindowFocusChanged(boolean hasFocus) {
		for (SDKBase sdk : this.sdk_map.values()) {
			sdk.onWindowFocusChanged(hasFocus);
		}
    }
    
    
}
