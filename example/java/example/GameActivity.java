/*
 * Hosts the SDKs as a Unity game's activity would: onCreate builds a single SDKMgr, loads the SDKs
 * it lists and forwards the creation, and every later lifecycle callback, new intent, activity
 * result and configuration change goes to that same SDKMgr.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.beltavo.sdk.SDKMgr.SDKMgr;

/**
 * The game's part, as a Unity game's activity does it: loads the SDKs listed in
 * assets/sdk_info.json through SDKMgr and forwards its lifecycle and activity results to them.
 * Lua reaches the SDKs through {@link #sdk()}.CallSDK(...).
 */
public class GameActivity extends Activity {
    private SDKMgr sdkMgr;

    /**
     * Null until onCreate has run.
     */
    public SDKMgr sdk() {
        return sdkMgr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdkMgr = new SDKMgr(this);
        // Loading runs before sdkMgr.onCreate, so the creation is forwarded only after the SDKs
        // are in place.
        sdkMgr.InitSDKBySDKInfo();
        sdkMgr.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdkMgr.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdkMgr.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkMgr.onResume();
    }

    @Override
    protected void onPause() {
        // On the way down SDKMgr hears of the event before the activity's own super call, the
        // reverse of the start-up side where super runs first.
        sdkMgr.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        sdkMgr.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        sdkMgr.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdkMgr.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdkMgr.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdkMgr.onConfigurationChanged(newConfig);
    }
}
