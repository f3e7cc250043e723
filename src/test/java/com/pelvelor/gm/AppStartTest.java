/*
 * Runs under Robolectric, where the manifest's Application is created before each test. The first
 * test therefore only inspects the state its startup left behind. The second drives GameConfig
 * directly with a mocked Context whose assets serve a config that has no game id.
 */
package com.pelvelor.gm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.x.utils.StorageUtils;

import config.GameConfig;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The manifest's Application starts the SDK before any activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsTheSdk() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ThreeGMApplication);
        // three/config.gm went through GameConfig into the session.
        assertEquals("1001", ThreeGMApplication.getSdkConfig().getGameId());
        assertTrue(ThreeGMApplication.getSdkConfig().isLandscape());
        assertEquals("1001", SessionStore.getGameId());
        assertEquals("1", ThreeGMApplication.getPlatformConfig().getFlowSwitch());
        // Adjust was configured and its lifecycle callbacks see the game's activities.
        assertNotNull(Adjust.getConfig());
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(Adjust.isResumed());
        // No Play services here: the advertising id lookup stores nothing.
        Thread.sleep(200);
        // The sleep and the main-looper idle let any background lookup, and anything it posts to
        // the main looper, finish before the check.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(TextUtils.isEmpty(SessionStore.getAdvertisingId()));
        // Debug (SDK logs, HTTP logs) stays off unless FeiL_Debug.ini on the storage turns it on.
        assertFalse(ThreeGMApplication.getDebugConfig());
        // getStoragePath returns "" unless storage reports mounted, so the state is set first to
        // put the ini file under the external root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Files.write(Paths.get(StorageUtils.getStoragePath() + "FeiL_Debug.ini"), "debugSwitch=1\n".getBytes());
        // The answer flips from false to true on the same application, so getDebugConfig reads the
        // file on each call.
        assertTrue(ThreeGMApplication.getDebugConfig());
    }

    @Test
    public void configWithoutGameIdThrows() throws Exception {
        Context context = mock(Context.class);
        AssetManager assets = mock(AssetManager.class);
        when(context.getAssets()).thenReturn(assets);
        // The asset holds only an unrelated key, so GameConfig finds no game id and must throw a
        // message that names the file.
        when(assets.open("three/config.gm")).thenReturn(new ByteArrayInputStream("b=1\n".getBytes()));
        RuntimeException e = assertThrows(RuntimeException.class, () -> GameConfig.load(context));
        assertTrue(e.getMessage().contains("three/config.gm config error"));
    }
}
