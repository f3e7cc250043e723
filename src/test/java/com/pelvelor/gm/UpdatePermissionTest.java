/*
 * Drives the SDK end to end under Robolectric. Each test starts from a game call (threeGMInit or
 * threeGMlogin), clicks dialog views found by resource name, and waits with idleUntil for the next
 * dialog or recorded callback. The update tests put utype, uurl and uct into the server's init
 * answer and serve the apk from that server. They then check the saved file, the size text and the
 * install intent. The permission tests reach the guest PermissionDialog or the login dialog and
 * hand granted results back by hand. Clicks must follow the order in which the dialogs appear,
 * since next() only waits for a dialog other than the one given.
 */
package com.pelvelor.gm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvelor.gm.p.PermissionUtils;
import com.pelvelor.gm.sdk.ThreeGMSdkImpl;
import com.pelvelor.gm.sdk.dialog.PermissionDialog;
import com.pelvelor.gm.sdk.dialog.UpdateDialog;
import com.pelvelor.gm.sdk.user.login.LoginDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** App update from the init answer; storage permission (guest confirm, login dialog). */
public class UpdatePermissionTest extends SdkTestBase {

    /** The guest logins here leave the static login flag set: clear it for the classes after. */
    @After
    public void logOut() {
        ThreeGMSdkImpl.setLoggedIn(false);
    }

    /**
     * Resolves the id by name at run time. An unknown name gives 0, so findViewById returns null
     * and text() then fails with a NullPointerException.
     */
    private View view(Dialog d, String id) {
        return d.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    /**
     * An unknown key makes getIdentifier return 0, and getString(0) throws
     * Resources.NotFoundException instead of giving a blank text.
     */
    private String str(String key) {
        return activity.getString(activity.getResources().getIdentifier(key, "string", activity.getPackageName()));
    }

    /** The next dialog shown after before. */
    private Dialog next(Dialog before) {
        // Without the != before check, the wait would end at once on the dialog just clicked while
        // it is still the latest one.
        idleUntil(() -> latestDialog() != before && latestDialog().isShowing());
        return latestDialog();
    }

    /** threeGMInit with an update answer, run until the update dialog shows. */
    private Dialog startWithUpdate(int utype, byte[] apk) {
        server.setInit("utype", utype);
        // uurl is whatever putFile returns, so the SDK fetches the apk from the test server under
        // files/game.apk, the path that server.requests counts later.
        server.setInit("uurl", server.putFile("game.apk", apk));
        server.setInit("uct", "Version 2 is out");
        sdk.threeGMInit(activity, "1001", recorder("init"));
        idleUntil(() -> latestDialog() instanceof UpdateDialog && latestDialog().isShowing());
        return latestDialog();
    }

    private void onWifi() {
        // Tests that skip this get one more dialog before the download, as the mandatory test
        // shows.
        shadowOf((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void mandatoryUpdateAsksOffWifiDownloadsAndStartsTheInstall() throws Exception {
        // 300 * 1024 = 307200 bytes of the value 7, shown later as 300.00KB; a known non-zero
        // content lets the saved file be compared byte for byte.
        byte[] apk = new byte[300 * 1024];
        Arrays.fill(apk, (byte) 7);
        Dialog update = startWithUpdate(3, apk);
        assertEquals("Version 2 is out", text(update, "id_49"));
        // With id_53 hidden, the dialog cannot be closed without updating; in the cancel test the
        // same view closes it and lets init finish.
        assertEquals(View.GONE, view(update, "id_53").getVisibility());

        view(update, "id_52").performClick();
        // Off Wi-Fi, clicking id_52 shows this dialog first, and only its id_36 click starts the
        // download.
        Dialog wifi = next(update);
        assertEquals(str("str_1"), text(wifi, "id_37"));
        view(wifi, "id_36").performClick();

        Dialog install = next(wifi);
        assertEquals(str("str_10"), text(install, "id_37"));
        // Progress and size are read from the update dialog, which stays open under the install
        // dialog; 300.00KB/300.00KB means all 307200 bytes arrived.
        assertEquals(100, ((ProgressBar) view(update, "id_54")).getProgress());
        assertEquals("300.00KB/300.00KB", text(update, "id_56"));
        view(install, "id_36").performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The apk is passed as a content URI under external_files/update rather than as a file
        // path, and the read-grant flag lets the receiving app open it.
        assertEquals("content://com.zenrelin.leshad.provider/external_files/update/game.apk",
                intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File file = new File(activity.getExternalFilesDir("update"), "game.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // A mandatory update never lets init finish.
        assertTrue(update.isShowing());
        assertNull(call("init "));
    }

    @Test
    public void optionalUpdateOnWifiOffersARetryWhenTheDownloadFails() {
        onWifi();
        Dialog update = startWithUpdate(2, new byte[]{1, 2, 3});
        // Only the first request for the apk gets a 500; the retry's request is served, which is
        // why two requests are counted below.
        server.failNext("files/game.apk", 500);
        view(update, "id_52").performClick();

        // On Wi-Fi no prompt: the download fails at once and a retry is offered.
        Dialog retry = next(update);
        // These dialogs keep their text in id_33 with buttons id_31 and id_32, not in id_37 and
        // id_36 as in the mandatory test.
        assertEquals(str("str_11"), text(retry, "id_33"));
        view(retry, "id_31").performClick();

        Dialog install = next(retry);
        assertEquals(str("str_10"), text(install, "id_33"));
        assertEquals(2, server.requests("files/game.apk").size());
        // 3B/3B is the three served bytes, shown in bytes rather than KB.
        assertEquals("3B/3B", text(update, "id_56"));
        // Declining the install closes the optional update, and init finishes.
        view(install, "id_32").performClick();
        idleUntil(() -> call("init ") != null);
        assertFalse(update.isShowing());
        assertTrue(call("init ").startsWith("init onSuccess {"));
    }

    @Test
    public void aPartDownloadedBeforeIsResumed() throws Exception {
        onWifi();
        byte[] apk = new byte[5000];
        Arrays.fill(apk, (byte) 1);
        Dialog update = startWithUpdate(3, apk);
        // The kept part (marked 9) is continued from byte 2000 on, not fetched again.
        byte[] part = new byte[2000];
        Arrays.fill(part, (byte) 9);
        // Written before the click, so the partial file is already on disk when the download
        // starts; it lies next to the final file as game.apk.tmp.
        Files.write(new File(activity.getExternalFilesDir("update"), "game.apk.tmp").toPath(), part);
        view(update, "id_52").performClick();

        // On Wi-Fi, the click leads straight to the install dialog.
        assertEquals(str("str_10"), text(next(update), "id_37"));
        // 2000 kept + 3000 fetched = 5000 bytes, and 5000 / 1024 = 4.8828, shown as 4.88KB.
        assertEquals("4.88KB/4.88KB", text(update, "id_56"));
        byte[] got = Files.readAllBytes(new File(activity.getExternalFilesDir("update"), "game.apk").toPath());
        // Bytes 0 to 1999 still hold the 9s, which proves they were not fetched again; the rest
        // must equal the apk from offset 2000 on.
        assertArrayEquals(part, Arrays.copyOf(got, 2000));
        assertArrayEquals(Arrays.copyOfRange(apk, 2000, 5000), Arrays.copyOfRange(got, 2000, got.length));
    }

    @Test
    public void optionalUpdateCanBeCancelledAndInitFinishes() {
        Dialog update = startWithUpdate(2, new byte[]{1});
        // Until a choice is made in the update dialog, the init callback stays empty.
        assertNull(call("init "));
        view(update, "id_53").performClick();
        idleUntil(() -> call("init ") != null);
        assertTrue(call("init ").startsWith("init onSuccess {"));
        // No request for the apk was made, so cancelling never starts a download.
        assertTrue(server.requests("files/game.apk").isEmpty());
    }

    /** The game's login call, run until the login dialog shows. */
    private Dialog loginDialog() {
        ThreeGMSdkImpl.setLoggedIn(false);
        initSdk();
        sdk.threeGMlogin(activity, recorder("login"));
        idleUntil(() -> latestDialog() instanceof LoginDialog);
        return latestDialog();
    }

    /** A guest login, run until its account's PermissionDialog shows. */
    private Dialog guestConfirm() {
        view(loginDialog(), "id_21").performClick();
        idleUntil(() -> latestDialog() instanceof PermissionDialog);
        return latestDialog();
    }

    @Test
    public void storagePermissionAsksTheRationaleThenRequestsAndAGrantCallsBack() {
        Dialog d = guestConfirm();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String p : storage) {
            // With the rationale flag set for both permissions, the SDK shows its own str_12
            // dialog before it asks the system.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        view(d, "id_61").performClick();

        Dialog rationale = next(d);
        assertEquals(str("str_12"), text(rationale, "id_33"));
        view(rationale, "id_31").performClick();

        // The SDK asks from PermissionUtils.PermissionActivity, which Robolectric only records, so
        // the test builds that activity from the captured intent to see the real request.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionUtils.PermissionActivity.class.getName(), request.getComponent().getClassName());
        PermissionUtils.PermissionActivity asking =
                Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
        assertArrayEquals(storage, asked.requestedPermissions);
        assertNull(call("login "));

        // The system's answer: granted.
        shadowOf(activity.getApplication()).grantPermissions(storage);
        // Granting in the application shadow first keeps later permission checks in line with the
        // result passed to onRequestPermissionsResult.
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        asking.onRequestPermissionsResult(asked.requestCode, storage, granted);

        // A grant finishes the asking activity, shows the str_3 toast and closes the
        // PermissionDialog; only after that does the guest login end in onSuccess with a token.
        assertTrue(asking.isFinishing());
        assertEquals(str("str_3"), ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        idleUntil(() -> call("login ") != null);
        assertTrue(call("login ").startsWith("login onSuccess {\"token\":"));
    }

    @Test
    public void loginDialogsStorageCheckRequestsFromTheGameThenGoesOn() {
        Dialog login = loginDialog();
        // Here id_30 asks for storage from the game's own activity, not through PermissionActivity
        // as on the guest path.
        view(login, "id_15").performClick();
        view(login, "id_30").performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Asked or granted, it goes on to the register, which asks for the empty account first.
        Dialog empty = next(login);
        assertEquals(str("str_14"), text(empty, "id_37"));

        // Once the permissions are granted, a second id_30 click still reaches the same str_14
        // dialog, so the check never blocks the register step.
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        view(login, "id_30").performClick();
        assertEquals(str("str_14"), text(next(empty), "id_37"));
    }
}
