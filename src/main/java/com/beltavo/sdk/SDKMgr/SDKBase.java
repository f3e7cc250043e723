/*
 * Base class for SDK adapters that a Unity game drives by name. CallSDK parses a JSON string,
 * finds a method with the same name on the concrete subclass by reflection, and returns that
 * method's JSONObject result as a string. Results that arrive later go back through CallLua, which
 * wraps them with the adapter name and posts them to the GameEntry object with UnitySendMessage;
 * CallSDKResponse does the same for replies tied to a callback id. Failures are reported through
 * CatchError to GameEntry's CatchError handler. InitSDK sets the name and activity the other
 * methods use, the static helpers turn org.json values into plain maps and lists, and the empty
 * lifecycle hooks let subclasses override only the events they need.
 */
package com.beltavo.sdk.SDKMgr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKBase {
    /**
     * Set by InitSDK and null until then; JSONObject.put drops null values, so CallLua messages
     * sent before init have no sdk_name key.
     */
    protected Activity activity = null;
	protected String sdk_name = null;
	protected JSONObject sdk_config = null;
    
	/**
	 * Stores the adapter's name, its entry from the config file and the hosting activity.
	 * Subclasses that override this call it first, so the fields are set before their own SDK
	 * starts.
	 */
	public void InitSDK(String sdk_name, JSONObject sdk_config, Activity activity) throws Exception {
		this.sdk_name = sdk_name;
		this.sdk_config = sdk_config;
		this.activity = activity;
	}
    /**
     * Returns "{}" both when the method returns null and when parsing, lookup or the call fails,
     * so the result alone does not tell them apart. For example, CallSDK("pay", "{...}", 7) on the
     * adapter subclass matches pay(JSONObject), so cb_id 7 is not passed on, and pay's null result
     * becomes "{}".
     */
    public String CallSDK(String func_name, String param, int cb_id) {
    	Method m;
    	boolean with_cb_id = false;
		try {
			JSONObject jparam = new JSONObject(param);
			// Prefer func_name(JSONObject); fall back to func_name(JSONObject, int) which also receives cb_id
    		try {
  	  	      Class<?>[] args = new Class[1];
  			  args[0] = JSONObject.class;
  			  // getDeclaredMethod only sees methods declared on the runtime class itself, so
  			  // callable methods must be declared in the concrete subclass rather than inherited.
  			  m = this.getClass().getDeclaredMethod(func_name, args);
  	  		} catch (NoSuchMethodException e) {
  	  			Class<?>[] args = new Class[2];
  				args[0] = JSONObject.class;
  				args[1] = int.class;
  	  			// If this second lookup also fails, its NoSuchMethodException goes to the outer
  	  			// catch and is reported through CatchError.
  	  			m = this.getClass().getDeclaredMethod(func_name, args);
  	  			with_cb_id = true;
  	  		}
    		JSONObject retval = null;
  	      	if (!with_cb_id) {
  	  			Object[] mparam = new Object[1];
  	  			mparam[0] = jparam;
  	  			// An exception thrown by the called method arrives wrapped in
  	  			// InvocationTargetException; the cast needs the method to return a JSONObject or
  	  			// null.
  	  			retval = (JSONObject) m.invoke(this, mparam);
  	      	} else {
  	  			Object[] mparam = new Object[2];
  	  			mparam[0] = jparam;
  	  			mparam[1] = cb_id;
  	  			retval = (JSONObject) m.invoke(this, mparam);
  	      	}
  	      	if (retval != null) {
					return retval.toString();
  	      	} else {
					return "{}";
  	      	}
		} catch (Exception e) {
			CatchError(String.format("CallSDK %s %s", func_name, param), e);
		}
	  	return "{}";
    }
    /**
     * The game receives {"sdk_name":..., "func_name":"SDKResponse", "param":{"guid":cb_id,
     * "response":resp}}, so cb_id is what matches the reply to its request.
     */
    public void CallSDKResponse(int cb_id, JSONObject resp) {
		try {
			JSONObject jparam = new JSONObject();
			jparam.put("guid", cb_id);
			jparam.put("response", resp);
			CallLua("SDKResponse", jparam);
		} catch (JSONException e) {
			Log.e("SDKBase", String.format("CallSDKResponse Error: %s %s %s",this.sdk_name, cb_id, e.toString()));
			e.printStackTrace();
		}
	}
    /**
     * Every asynchronous event reaches the game through GameEntry.CallLua as one JSON string
     * naming the adapter, the Lua-side function and its argument. A null param is dropped by
     * JSONObject.put, so the message then has no param key.
     */
    public void CallLua(String func_name, JSONObject param) {
		try {
			JSONObject jparam = new JSONObject();
			jparam.put("sdk_name", this.sdk_name);
			jparam.put("func_name", func_name);
			jparam.put("param", param);
			UnityPlayer.UnitySendMessage("GameEntry", "CallLua", jparam.toString());
		} catch (JSONException e) {
			Log.e("SDKBase", String.format("CallLua Error: %s %s %s",this.sdk_name, func_name, e.toString()));
			e.printStackTrace();
		}
    }
    
    /**
     * Logs the error and sends {"type":type, "err":stack trace text} to GameEntry.CatchError.
     * Exceptions raised while building or sending the report are only logged, so they do not reach
     * the caller.
     */
    public void CatchError(String type, Throwable e) {
    	try {
	    	// Reflection wraps the invoked method's own exception; unwrapping it makes the report
	    	// show where the adapter method failed instead of the reflective call.
	    	if (InvocationTargetException.class.isInstance(e)) {
	    		e = ((InvocationTargetException)e).getTargetException();
	    	}
	    	e.printStackTrace();
	    	JSONObject jparam = new JSONObject();
	    	jparam.put("type", type);
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			e.printStackTrace(printWriter);
			jparam.put("err", stringWriter.toString());
			stringWriter.close();
			printWriter.close();
			String param = jparam.toString();
			Log.e("SDKBase", String.format("CatchError: %s %s", this.sdk_name, param));
			UnityPlayer.UnitySendMessage("GameEntry", "CatchError", param);
    	} catch (Exception reportError) {
    		Log.e("SDKBase", String.format("CatchError Error: %s %s %s",this.sdk_name, reportError.toString(), reportError.getStackTrace()));
			reportError.printStackTrace();
		}
    }
    
    
    
    /**
     * Values are read with getString and stored as strings; unlike JsonToMapTree, nothing nested
     * is converted into maps or lists.
     */
    public static HashMap<String, String> JsonToMapString(JSONObject json) throws JSONException {
    	HashMap<String, String> map = new HashMap<>();
    	Iterator<String> keys = json.keys();
    	while(keys.hasNext()) {
    		String key = keys.next();
    		map.put(key, json.getString(key));
    	}
    	return map;
    }
    public static HashMap<String, Object> JsonToMapTree(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>(); 
        // JSONObject.NULL stands for a JSON null and yields an empty map instead of being walked.
        if (json != JSONObject.NULL) map = _ToMap(json);
        return map;
    }
    /**
     * Works together with JsonToArray so that every nested JSONObject becomes a HashMap and every
     * JSONArray becomes an ArrayList; other values are stored as org.json returned them. Example:
     * {"a":[1,{"b":2}]} maps a to a list holding 1 and the map {b=2}.
     */
    public static HashMap<String, Object> _ToMap(JSONObject json) throws JSONException { 
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys(); 
        while (keys.hasNext()) { 
            String key = keys.next(); 
            Object value = json.get(key); 
            if (value instanceof JSONArray) { 
                value = JsonToArray((JSONArray) value); 
            } else if (value instanceof JSONObject) {
                value = _ToMap((JSONObject) value); 
            } 
            map.put(key, value); 
        } 
        return map; 
    }
    public static ArrayList<Object> JsonToArray(JSONArray json) throws JSONException { 
        ArrayList<Object> list = new ArrayList<Object>(); 
        for (int i = 0; i < json.length(); i++) { 
            Object value = json.get(i); 
            if (value instanceof JSONArray) { 
                value = JsonToArray((JSONArray) value); 
            } else if (value instanceof JSONObject) {
                value = _ToMap((JSONObject) value); 
            } 
            list.add(value); 
        } 
        return list; 
    }
    /**
     * Every element must already be a JSON string; any other value makes the cast throw
     * ClassCastException, which is not a JSONException.
     */
    public static ArrayList<String> JsonToArrayString(JSONArray json) throws JSONException {
    	ArrayList<String> arr = new ArrayList<>();
    	for (int i=0; i<json.length(); i++) {
    		arr.add((String) json.get(i));
    	}
    	return arr;
    }
	
    
    
    
    /**
     * Empty defaults that SDKMgr calls on every registered adapter; a subclass overrides only the
     * Activity events its SDK needs.
     */
    public void onCreate(Bundle savedInstanceState) {}
    public void onStart() {}
    public void onRestart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onLowMemory() {}
    public void onActivityResult(int requestCode, int resultCode, Intent intentdata) {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onNewIntent(Intent intent) {}
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
    public void onRestoreInstanceState(Bundle savedInstanceState) {}
    public void onBackPressed() {}
    public void onTrimMemory(int level) {}
    public void onConfigurationChanged (Configuration newConfig) {}
    public void onWindowFocusChanged(boolean hasFocus) {}
}
