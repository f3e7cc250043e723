/*
 * Drives the Unity bridge the way the game's Lua side does. Each test builds an SDKMgr with
 * startBridge and calls CallSDK with an SDK name, a method, a JSON argument and a guid. It then
 * reads the answers from the messages UnityPlayer recorded. Asynchronous answers are CallLua
 * messages to GameEntry that carry a func_name and a param object, errors arrive as CatchError
 * messages, and synchronous answers are CallSDK's returned string. Gallery and camera results are
 * fed back through onActivityResult, with request code 1 for the gallery and 2 for the camera.
 */
package com.pelvelor.gm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.beltavo.sdk.SDKMgr.SDKMgr;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.ThreeGMSdkImpl;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Unity bridge and gallery/camera: SDKMgr from sdk_info.json, driven as Lua drives it. */
public class BridgeTest extends SdkTestBase {
    /**
     * SDK name passed as CallSDK's first argument for the init, account, role, pay, logout and
     * exit calls.
     */
    private static final String FL = "FeiLeAndroid";
    /**
     * Payment argument in Lua's key names; the pay check expects each value under the server's own
     * field names, e.g. OrderId o1 arrives as doid and Money 6.5 as dmoney.
     */
    private static final String PAY = "{\"OrderId\":\"o1\",\"Money\":6.5,\"GoodsId\":\"g1\",\"OrderName\":\"gems\","
            + "\"Ext\":\"x\",\"RoleId\":\"r1\",\"RoleName\":\"Rolf\",\"RoleLevel\":3,\"ServerId\":\"s1\",\"ServerName\":\"S1\"}";

    /** The game Activity's part: the bridge from sdk_info.json (FeiLeAndroid inits at once), lifecycle forwarded. */
    private SDKMgr startBridge() {
        // The message log and the static init, login and ad flags are shared between tests, so
        // they are reset first; otherwise an earlier test's init or login could be read as this
        // test's answer.
        UnityPlayer.clearMessages();
        ThreeGMSdkImpl.setInitialized(false);
        ThreeGMSdkImpl.setLoggedIn(false);
        SessionStore.setAdEnabled(true);
        // The SDK list is read from sdk_info.json before the lifecycle is forwarded, and the
        // lifecycle then goes in an Activity's order: create, start, resume.
        SDKMgr mgr = new SDKMgr(activity);
        mgr.InitSDKBySDKInfo();
        mgr.onCreate(null);
        mgr.onStart();
        mgr.onResume();
        return mgr;
    }

    /** The messages sent to GameEntry.method; for CallLua only those of func. */
    private List<JSONObject> sent(String method, String func) throws Exception {
        // Every recorded message's msg is parsed as JSON, in send order; with func null, every
        // message to that method is kept regardless of its func_name.
        List<JSONObject> out = new ArrayList<>();
        for (UnityPlayer.Message m : UnityPlayer.messages()) {
            JSONObject j = new JSONObject(m.msg);
            if (m.obj.equals("GameEntry") && m.method.equals(method)
                    && (func == null || func.equals(j.optString("func_name")))) {
                out.add(j);
            }
        }
        return out;
    }

    /**
     * Returns the first CallLua message for func, or null while none has been sent, which lets
     * idleUntil poll it; parse errors are rethrown unchecked.
     */
    private JSONObject lua(String func) {
        try {
            List<JSONObject> l = sent("CallLua", func);
            return l.isEmpty() ? null : l.get(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the looper until the answer exists, then reads it again; both reads return the same
     * first message because lua always takes index 0.
     */
    private JSONObject awaitLua(String func) {
        idleUntil(() -> lua(func) != null);
        return lua(func);
    }

    /**
     * Views are found by their resource name, looked up at run time in the activity's package.
     */
    private View view(Dialog d, String id) {
        return d.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    @Test
    public void bridgeInitLoginRoleDataAndLogout() throws Exception {
        SDKMgr mgr = startBridge();
        // The init answer is asynchronous, so the test waits for it before reading state 1;
        // getInitParam then answers synchronously, with the state as the string "1".
        assertEquals(1, awaitLua("_OnInitSuccess").getJSONObject("param").getInt("state"));
        assertEquals("{\"state\":\"1\"}", mgr.CallSDK(FL, "getInitParam", "{}", 0));
        assertEquals(ThreeGMApplication.getSdkConfig().toString(), mgr.CallSDK(FL, "getConfig", "{}", 0));

        // login returns "{}" at once and only shows the dialog; the account reaches Lua later as
        // _OnUserLoginSuccess, after the fields are filled and id_14 is clicked.
        server.addAccount("bob", "pw123");
        assertEquals("{}", mgr.CallSDK(FL, "login", "{}", 1));
        Dialog d = latestDialog();
        ((EditText) view(d, "id_9")).setText("bob");
        ((EditText) view(d, "id_10")).setText("pw123");
        view(d, "id_14").performClick();
        // The token Lua receives must be the one the server issued for bob.
        JSONObject user = awaitLua("_OnUserLoginSuccess").getJSONObject("param");
        assertEquals("bob", user.getString("userName"));
        assertEquals(server.account("bob").token, user.getString("token"));

        // Every key of Lua's tables reaches the server.
        mgr.CallSDK(FL, "submitRoleData", "{\"RoleId\":\"r1\",\"RoleName\":\"Rolf\",\"RoleLevel\":3,\"ServerId\":\"s1\","
                + "\"ServerName\":\"S1\",\"Balance\":5,\"Vip\":2,\"Party\":\"p\",\"TimeCreate\":1700000000,\"Ext\":\"e\","
                + "\"Type\":\"" + ThreeGMQuantity.SUBMIT_TYPE_ENTER + "\"}", 0);
        // The submit answer is checked first; the game/event request is awaited on its own because
        // it may still be on its way.
        assertEquals("submit success.", awaitLua("_OnSubmitRoleSuccess").getJSONObject("param").getString("info"));
        // A late answer to the login's third-party report also comes back as a submit success.
        idleUntil(() -> server.lastRequest("game/event") != null);
        // Params carry the server's key names: RoleName arrives under SUBMIT_ROLE_NAME, and the
        // numeric TimeCreate 1700000000 arrives as a string.
        JSONObject ev = server.lastRequest("game/event").params;
        assertEquals("Rolf", ev.getString(ThreeGMQuantity.SUBMIT_ROLE_NAME));
        assertEquals("1700000000", ev.getString(ThreeGMQuantity.SUBMIT_CREATE_TIME));
        // pay is checked through the order request the server received, not through a Lua
        // callback.
        mgr.CallSDK(FL, "pay", PAY, 0);
        idleUntil(() -> server.lastRequest("order/mbuy") != null);
        JSONObject order = server.lastRequest("order/mbuy").params;
        // All nine order fields are joined into one string, so a single assert checks each value
        // and its position; RoleLevel 3 is read back as an int.
        assertEquals("o1 6.5 g1 x r1 Rolf 3 s1 S1", order.getString("doid") + " " + order.getString("dmoney") + " "
                + order.getString("payid") + " " + order.getString("dext") + " " + order.getString("drid") + " "
                + order.getString("drname") + " " + order.getInt("drlevel") + " " + order.getString("dsid") + " "
                + order.getString("dsname"));

        // Logout's Lua message has no param key at all, not an empty one.
        mgr.CallSDK(FL, "logout", "{}", 0);
        assertFalse(awaitLua("_OnUserLogoutSuccess").has("param"));
    }

    @Test
    public void failuresComeBackToLua() throws Exception {
        SDKMgr mgr = startBridge();
        awaitLua("_OnInitSuccess");
        // Not logged in: the SDK's failure reaches Lua.
        assertEquals("{}", mgr.CallSDK(FL, "pay", PAY, 0));
        // CallSDK still returned "{}" synchronously; the failure arrives later as _OnPayFail with
        // the SDK's message.
        assertEquals("sdk not login.", awaitLua("_OnPayFail").getJSONObject("param").getString("msg"));
        // A missing key: CatchError, "{}", and the SDK is not called.
        assertEquals("{}", mgr.CallSDK(FL, "submitRoleData", "{\"RoleId\":\"r1\"}", 0));
        // A fixed idle is used rather than a condition, because the check is that no submit answer
        // ever arrives.
        idleFor(300);
        List<JSONObject> err = sent("CatchError", null);
        // Exactly one CatchError: err holds the JSON parse message for the missing RoleName, and
        // type names the call with its raw argument.
        assertEquals(1, err.size());
        assertTrue(err.get(0).getString("err").contains("No value for RoleName"));
        assertEquals("CallSDK submitRoleData {\"RoleId\":\"r1\"}", err.get(0).getString("type"));
        assertNull(lua("_OnSubmitRoleFail"));
        // exitGame: the choice dialog's "Continue" button (its "Exit" ends the process).
        mgr.CallSDK(FL, "exitGame", "{}", 0);
        // id_35 is the dialog's continue choice, which answers Lua with a cancel.
        view(latestDialog(), "id_35").performClick();
        assertEquals("user cancel.", awaitLua("_OnExitGameFail").getJSONObject("param").getString("msg"));
        // The Activity is not finishing, so the cancel left the game running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void test2AnswersThroughSdkResponse() throws Exception {
        SDKMgr mgr = startBridge();
        // Test1 only returns its argument; Test2 also returns it and sends SDKResponse, whose
        // param wraps the response with the guid from CallSDK's fourth argument, here 7.
        assertEquals("{\"a\":1}", mgr.CallSDK("TestAndroid", "Test1", "{\"a\":1}", 0));
        assertEquals("{\"a\":2}", mgr.CallSDK("TestAndroid", "Test2", "{\"a\":2}", 7));
        JSONObject resp = lua("SDKResponse");
        assertEquals("TestAndroid", resp.getString("sdk_name"));
        assertEquals("{\"guid\":7,\"response\":{\"a\":2}}", resp.getJSONObject("param").toString());
        // An SDK that is not registered.
        UnityPlayer.clearMessages();
        // For an unregistered SDK name, CallSDK returns "{}" and nothing is sent to Unity, not
        // even a CatchError.
        assertEquals("{}", mgr.CallSDK("IOSOnly", "Test2", "{\"a\":2}", 8));
        assertTrue(UnityPlayer.messages().isEmpty());
    }

    @Test
    public void galleryAndCameraResults() throws Exception {
        SDKMgr mgr = startBridge();
        // OpenGallery starts an image pick for result; output_name is the file in the app's files
        // directory that the picked image is copied to.
        assertEquals("{}", mgr.CallSDK("NativeInterface", "OpenGallery", "{\"output_name\":\"head.png\"}", 0));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri pic = Uri.parse("content://media/external/images/media/7");
        // The content resolver is given the bytes for the picked URI, so the copy can be compared
        // afterwards: the bytes of PNG7 must end up in head.png.
        shadowOf(activity.getContentResolver()).registerInputStream(pic, new ByteArrayInputStream("PNG7".getBytes()));
        // The result is handled synchronously, so GalleryResult is read without waiting.
        mgr.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(pic));
        JSONObject res = lua("GalleryResult").getJSONObject("param");
        assertEquals(activity.getFileStreamPath("head.png").getPath(), res.getString("path"));
        // A success reports err as an empty string next to the path.
        assertEquals("", res.getString("err"));
        assertEquals("PNG7", new String(Files.readAllBytes(new File(res.getString("path")).toPath())));

        UnityPlayer.clearMessages();
        mgr.CallSDK("NativeInterface", "OpenCamera", "{\"output_name\":\"shot.png\"}", 0);
        Intent cam = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // The camera is given a file-provider content URI for shot.png as its output, so the photo
        // lands there directly and its result intent can be null.
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zenrelin.leshad.provider", out.getAuthority());
        assertTrue(out.getPath().endsWith("/shot.png"));
        mgr.onActivityResult(2, Activity.RESULT_OK, null);
        String shot = lua("GalleryResult").getJSONObject("param").getString("path");
        assertTrue(shot.endsWith("shot.png") && new File(shot).exists());

        UnityPlayer.clearMessages();
        // A cancelled camera result answers GalleryResult with err "user cancel".
        mgr.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertEquals("user cancel", lua("GalleryResult").getJSONObject("param").getString("err"));
    }

    @Test
    public void galleryErrorsAreReportedOnce() throws Exception {
        SDKMgr mgr = startBridge();
        mgr.CallSDK("NativeInterface", "OpenGallery", "{\"output_name\":\"head.png\"}", 0);
        // A RESULT_OK without an intent gives the open error.
        mgr.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals("failed open gallery", lua("GalleryResult").getJSONObject("param").getString("err"));
        UnityPlayer.clearMessages();
        // A file URI for a file never created in the cache directory: reading it fails, and the
        // size check proves one GalleryResult is sent, not two.
        Uri gone = Uri.fromFile(new File(activity.getCacheDir(), "gone.png"));
        mgr.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(gone));
        List<JSONObject> res = sent("CallLua", "GalleryResult");
        // The list itself is the failure message, so any duplicate answers are shown.
        assertEquals(res.toString(), 1, res.size());
        assertEquals("Failed to find the image", res.get(0).getJSONObject("param").getString("err"));
    }
}
