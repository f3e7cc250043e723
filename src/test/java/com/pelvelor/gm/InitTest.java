/*
 * Checks the SDK's init against the local test server: values set with setInit are expected in the
 * init callback, SessionStore and the config string, and server failures map to codes 10001 and
 * 10002 in onFail.
 */
package com.pelvelor.gm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.ThreeGMSdkImpl;

import org.json.JSONObject;
import org.junit.Test;

/** Init and config/login state, against the platform server stand-in. */
public class InitTest extends SdkTestBase {

    @Test
    public void initAppliesTheServerSettings() throws Exception {
        // is_google_login 0 switches Google login off, while Facebook login is expected on without
        // any setting.
        server.setInit("is_google_login", 0);
        server.setInit("duid", "device-42");
        server.setInit("prompt", "ThreeGM,Google Play");
        // The init and login flags are static and shared across tests, so they are reset for a
        // fresh init.
        ThreeGMSdkImpl.setInitialized(false);
        ThreeGMSdkImpl.setLoggedIn(false);
        initSdk();

        String ok = call("init onSuccess ");
        assertNotNull(calls.toString(), ok);
        // The success line holds the init JSON after its prefix, and state must be 1.
        assertEquals(1, new JSONObject(ok.substring("init onSuccess ".length())).getInt("state"));
        assertTrue(ThreeGMSdkImpl.isInitialized());
        // The key and IV of default/conf, and the init answer's settings, are in the session.
        assertEquals(server.getKey(), SessionStore.getCipherKey());
        assertEquals(server.getIv(), SessionStore.getCipherIv());
        assertTrue(SessionStore.isFacebookLoginEnabled());
        assertFalse(SessionStore.isGoogleLoginEnabled());
        assertEquals("device-42", SessionStore.getDeviceId());
        // The modify-password page is built from the server's base URL.
        assertEquals(server.baseUrl() + "/web/modifypwd", SessionStore.getModifyPwdUrl());
        assertEquals("Google Play", SessionStore.getDownloadInfo().getSecondKeyword());
        assertNotNull(server.lastRequest("gatinit/index"));

        assertEquals("{\"game_id\":\"1001\",\"pt_id\":\"1\",\"refer\":\"ANDROID\",\"isLand\":true}",
                sdk.threeGMSdkGetConfig(activity));
        assertFalse(sdk.isLoginSuccess());
    }

    @Test
    public void serverFailureGives10001() {
        // A gatinit/index answer with status 0 passes the server's message through under 10001.
        server.setNextAnswer("gatinit/index", 0, "game closed", null);
        initSdk();
        assertEquals("init onFail 10001 game closed", call("init "));
    }

    @Test
    public void unreachableServerIsRetriedThenGives10002() {
        // With the server stopped the request cannot connect; only the 10002 prefix is checked,
        // since the rest of the message follows the connection error.
        server.stop();
        initSdk();
        assertTrue(calls.toString(), call("init ").startsWith("init onFail 10002"));
    }
}
