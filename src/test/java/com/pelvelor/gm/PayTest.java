/*
 * Drives the SDK's pay and track paths from start to finish against the local platform server and
 * the billing and Adjust test classes. Each test logs in through the login dialog, calls
 * threeGMPay with one fixed order, and then runs the main looper until a server request, a dialog
 * or a recorded callback appears. Billing outcomes are set by adding test purchases before
 * threeGMOnResume, the point at which the SDK looks for them. Pays that must each count are spaced
 * more than a second apart, since a repeat inside that window is dropped.
 */
package com.pelvelor.gm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pelvelor.gm.param.ThreeGMPayBean;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.ThreeGMSdkImpl;
import com.pelvelor.gm.sdk.pay.PayWebActivity;
import com.pelvelor.gm.sdk.track.Tracker;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.PlatformServer;

/** Pay (threeGMPay) and track (Tracker.track), against the server and billing stand-ins. */
public class PayTest extends SdkTestBase {

    /**
     * Ids are resolved by resource name at run time, so a renamed id gives identifier 0 and a null
     * view rather than a compile error.
     */
    private View view(Dialog d, String id) {
        return d.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** Init, with an account on the server. */
    private void start() {
        // These flags are static and outlive earlier tests, so they are reset before every init to
        // start each test logged out and uninitialized.
        ThreeGMSdkImpl.setInitialized(false);
        ThreeGMSdkImpl.setLoggedIn(false);
        SessionStore.setAdEnabled(true);
        server.addAccount("payer", "pw123456");
        initSdk();
    }

    /** Init, then login through the LoginDialog. */
    private void login() {
        // Init runs only when no init callback is recorded yet, so a test that already called
        // start() does not add the account or init twice.
        if (call("init ") == null) {
            start();
        }
        sdk.threeGMlogin(activity, recorder("login"));
        // The dialog shows on the main looper after threeGMlogin returns, so it is awaited before
        // id_9 and id_10 get the account's name and password.
        idleUntil(() -> latestDialog() != null && latestDialog().isShowing());
        Dialog d = latestDialog();
        ((TextView) view(d, "id_9")).setText("payer");
        ((TextView) view(d, "id_10")).setText("pw123456");
        ((CheckBox) view(d, "id_12")).setChecked(true);
        view(d, "id_14").performClick();
        // Returns only once the login callback has succeeded, so pay sees a logged-in session.
        idleUntil(() -> call("login onSuccess") != null);
    }

    private void pay() {
        // Every pay sends the same order (G1, 4.99, gem_60), which the first test reads back from
        // the order/mbuy request.
        sdk.threeGMPay(activity, new ThreeGMPayBean.PayBuilder().payOrderId("G1").payMoney(4.99f)
                .payGoodsId("gem_60").payOrderName("60 gems").payExt("x").payRoleId("r1").payRoleName("Hero")
                .payRoleLevel(3).payServerId("s1").payServerName("S1").build(), recorder("pay"));
    }

    private PlatformServer.Order payUntilBilling() {
        pay();
        // order/sbuy follows the mbuy answer; the extra half second lets the billing flow start
        // before a test adds purchases or resumes.
        idleUntil(() -> server.lastRequest("order/sbuy") != null);
        idleFor(500);
        // The server's newest order, whose moid and uuid later assertions compare against.
        return server.orders().get(server.orders().size() - 1);
    }

    @Test
    public void payGoesOutOnceAndBillingEndsUnpaid() throws Exception {
        login();
        int adjust = Adjust.getTrackedEvents().size();
        pay();
        pay(); // a repeat within a second is ignored
        // payUntilBilling pays a third time inside the same second, so three calls must yield the
        // single mbuy checked next.
        PlatformServer.Order order = payUntilBilling();

        assertEquals(1, server.requests("order/mbuy").size());
        JSONObject mbuy = server.lastRequest("order/mbuy").params;
        // Joining the four params shows all of them on one failure; uname is the logged-in account
        // name.
        assertEquals("G1|4.99|gem_60|payer", mbuy.getString("doid") + "|" + mbuy.getString("money") + "|"
                + mbuy.getString("payid") + "|" + mbuy.getString("uname"));
        assertEquals(order.moid, server.lastRequest("order/sbuy").params.getString("moid"));
        assertEquals("google", server.lastRequest("order/sbuy").params.getString("pway"));
        // The pay push: game/thridstatistics answers push "1", so Adjust gets the pay event.
        idleUntil(() -> Adjust.getTrackedEvents().size() > adjust);
        assertEquals("YOUR_PAY_EVENT_TOKEN", Adjust.getTrackedEvents().get(adjust).getEventToken());
        // The billing flow ends USER_CANCELED: no purchase, nothing verified, nothing for the game.
        sdk.threeGMOnResume(activity);
        idleFor(500);
        // A cancelled flow leaves no purchase, so no verify request is sent and the game hears
        // nothing; the recorded calls are the failure message.
        assertNull(server.lastRequest("answer/index/google"));
        assertNull(calls.toString(), call("pay "));
    }

    @Test
    public void testPurchaseIsVerifiedConsumedAndReported() throws Exception {
        login();
        PlatformServer.Order order = payUntilBilling();
        // The user pays in Play's own screen, then the game comes back to the front.
        BillingClient.addTestPurchase(new Purchase(new JSONObject().put("productId", "gem_60")
                .put("purchaseToken", "tok-1").put("obfuscatedAccountId", order.uuid).toString(), "sig"));
        sdk.threeGMOnResume(activity);
        idleUntil(() -> call("pay ") != null);

        assertEquals("pay onSuccess pay success, enjoy the game!", call("pay "));
        assertEquals(order.uuid, server.lastRequest("answer/index/google").params.getString("uuid"));
        // The server marks the order delivered once the verify succeeds.
        assertTrue(server.orders().get(0).delivered);
        // Consumed: the next check finds no purchase to verify again.
        sdk.threeGMOnResume(activity);
        idleFor(500);
        assertEquals(1, server.requests("answer/index/google").size());
    }

    @Test
    public void payDialogOffersGooglePayAndTheWebPage() {
        login();
        String url = server.baseUrl() + "/web/pay";
        // An mbuy answer with state -1 and a tips URL makes the SDK offer a choice dialog with
        // id_105 and id_106.
        String tips = "{\"moid\":\"M9\",\"money\":\"4.99\",\"code\":0,\"tips\":\"" + url + "\"}";
        server.setNextAnswer("order/mbuy", -1, "", tips);
        pay();
        idleUntil(() -> latestDialog() != null && view(latestDialog(), "id_105") != null);
        view(latestDialog(), "id_105").performClick();
        idleUntil(() -> server.lastRequest("order/sbuy") != null);
        // id_105 takes the billing path, so sbuy carries the moid M9 from that answer.
        assertEquals("M9", server.lastRequest("order/sbuy").params.optString("moid"));

        // More than a second must pass, or the next pay is dropped as a repeat.
        idleFor(1100);
        server.setNextAnswer("order/mbuy", -1, "", tips);
        pay();
        idleUntil(() -> latestDialog() != null && view(latestDialog(), "id_106") != null
                && latestDialog().isShowing());
        view(latestDialog(), "id_106").performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, web.getStringExtra("webUrl"));
        // Taking the started activity from setup to destroy is the user leaving the web page, and
        // that close is what reports to the game.
        Robolectric.buildActivity(PayWebActivity.class, web).setup().pause().stop().destroy();
        idleUntil(() -> call("pay ") != null);
        // The web path reports onSuccess with a fixed message, with no billing purchase behind it.
        assertEquals("pay onSuccess 支付状态未知，请游戏端按需发货", call("pay "));
    }

    @Test
    public void errorsReachTheGameOnceWithTheirCodes() {
        start();
        pay();
        idleUntil(() -> call("pay ") != null);
        assertEquals("pay onFail 10005 sdk not login.", call("pay "));

        login();
        // With the calls cleared, the toString checks below prove exactly one callback per error.
        calls.clear();
        // State 0 shows a dialog, and the failure reaches the game with code 10001 and the
        // server's message only once id_36 is pressed.
        server.setNextAnswer("order/mbuy", 0, "pay is closed", null);
        pay();
        idleUntil(() -> latestDialog() != null && view(latestDialog(), "id_36") != null);
        view(latestDialog(), "id_36").performClick();
        idleUntil(() -> call("pay ") != null);
        assertEquals("[pay onFail 10001 pay is closed]", calls.toString());

        idleFor(1100);
        calls.clear();
        server.setNextAnswer("order/mbuy", 2, "please bind first", null);
        pay();
        idleUntil(() -> call("pay ") != null);
        // State 2 fails with no dialog; the extra 300 ms gives a duplicate callback time to
        // appear.
        idleFor(300);
        assertEquals("[pay onFail 10001 please bind first]", calls.toString());

        idleFor(1100);
        calls.clear();
        // State 1 is a success, but data holding only money fails to parse, giving 10004.
        server.setNextAnswer("order/mbuy", 1, "success", "{\"money\":\"4.99\"}");
        pay();
        idleUntil(() -> call("pay ") != null);
        assertEquals("[pay onFail 10004 MPay parser data error.]", calls.toString());
    }

    @Test
    public void refusedPurchaseFailsAfterThreeTriesAndIsConsumed() throws Exception {
        login();
        PlatformServer.Order order = payUntilBilling();
        // The purchase names other_item, not the order's gem_60, and its verify does not succeed.
        BillingClient.addTestPurchase(new Purchase(new JSONObject().put("productId", "other_item")
                .put("purchaseToken", "tok-2").put("obfuscatedAccountId", order.uuid).toString(), "sig"));
        sdk.threeGMOnResume(activity);
        idleUntil(() -> call("pay ") != null);

        assertEquals("pay onFail 10001 Delivery failed, please log in again!", call("pay "));
        // The verify is tried three times before the 10001 failure.
        assertEquals(3, server.requests("answer/index/google").size());
        sdk.threeGMOnResume(activity);
        idleFor(500);
        // Another resume sends no fourth verify, so the purchase was consumed rather than left for
        // the next check.
        assertEquals(3, server.requests("answer/index/google").size());
    }

    @Test
    public void trackRetriesThenSendsThePayStatistics() throws Exception {
        login();
        Tracker.track("100001"); // no order yet: order/search fails
        idleUntil(() -> server.requests("order/search").size() == 1);
        // SystemClock here is the main looper's clock, which idleFor advances, so the gap measures
        // the scheduled retry delay and not wall time.
        long first = SystemClock.uptimeMillis();
        idleUntil(() -> server.requests("order/search").size() == 2);
        long retry = SystemClock.uptimeMillis() - first;
        // first is read up to one looper step late, so the window allows 20 seconds plus up to
        // two.
        assertTrue("retried after " + retry, retry >= 20000 && retry < 22000);
        idleUntil(() -> server.requests("order/search").size() == 3);
        idleFor(500);
        // A further minute of looper time brings no fourth search, so three attempts is the limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        idleFor(300);
        assertEquals(3, server.requests("order/search").size());

        PlatformServer.Order order = payUntilBilling();
        int adjust = Adjust.getTrackedEvents().size();
        Tracker.track("100001");
        // The found order's money and moid go out as the pay statistics; their push "1" makes the
        // Adjust purchase event with that money as revenue.
        idleUntil(() -> Adjust.getTrackedEvents().stream().skip(adjust).anyMatch(e -> e.getRevenue() != null));
        // The search now names the order's moid.
        assertEquals(order.moid, server.lastRequest("order/search").params.getString("moid"));
        AdjustEvent purchase = Adjust.getTrackedEvents().stream().skip(adjust)
                .filter(e -> e.getRevenue() != null).findFirst().get();
        // Revenue is the order's money, 4.99, in USD.
        assertEquals("YOUR_PURCHASE_EVENT_TOKEN 4.99 USD",
                purchase.getEventToken() + " " + purchase.getRevenue() + " " + purchase.getCurrency());
    }
}
