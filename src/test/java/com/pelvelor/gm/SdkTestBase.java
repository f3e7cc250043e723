package com.pelvelor.gm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.param.ThreeGMCallBack;
import com.pelvelor.gm.sdk.CallbackHolder;
import com.pelvelor.gm.sdk.flow.InitFlow;

import api.ApiEndpoints;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.PlatformServer;
import url.UrlProvider;

/**
 * A game activity, the platform server stand-in on loopback and the SDK pointed at it, as a game
 * would run it. Callbacks are recorded as "name onSuccess msg" / "name onFail code msg".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected PlatformServer server;
    protected Activity activity;
    protected ThreeGMMainSDK sdk;
    protected final List<String> calls = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new PlatformServer();
        server.start();
        ApiEndpoints.baseUrl = server.baseUrl();
        UrlProvider.setBaseUrl(server.baseUrl());
        InitFlow.setInitStarted(false);
        dropEarlierFlows();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new ThreeGMMainSDK();
    }

    /**
     * Each test stands for a new game process: the flows that earlier tests' inits registered on
     * the bus go (the facades' callback holders stay, as the game's own callbacks do), and so do
     * the file roots FileProvider cached for an earlier test's folders.
     */
    private static void dropEarlierFlows() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field field = EventBus.class.getDeclaredField("invokers");
        field.setAccessible(true);
        for (Object invoker : (List<?>) field.get(EventBus.getInstance())) {
            Field target = invoker.getClass().getDeclaredField("target");
            target.setAccessible(true);
            if (!(target.get(invoker) instanceof CallbackHolder)) {
                EventBus.getInstance().unregister(target.get(invoker));
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected ThreeGMCallBack recorder(final String name) {
        return new ThreeGMCallBack() {
            @Override
            public void onSuccess(String msg) {
                calls.add(name + " onSuccess " + msg);
            }

            @Override
            public void onFail(int code, String msg) {
                calls.add(name + " onFail " + code + " " + msg);
            }
        };
    }

    /** The first recorded call that starts with prefix, or null. */
    protected String call(String prefix) {
        for (String c : new ArrayList<>(calls)) {
            if (c.startsWith(prefix)) {
                return c;
            }
        }
        return null;
    }

    /** Runs the main looper (and its clock) while the request threads work, until cond holds. */
    protected void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out; calls: " + calls, cond.getAsBoolean());
    }

    protected void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** threeGMInit as the game calls it, run until its callback answers. */
    protected void initSdk() {
        sdk.threeGMInit(activity, "1001", recorder("init"));
        idleUntil(() -> call("init ") != null);
    }
}
