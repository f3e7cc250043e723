/*
 * Two flags gate the ball: EventBus events set loggedIn, and the host activity's onPause and
 * onResume calls set paused. showBall acts only when loggedIn is true, paused is false and
 * SessionStore's game switch is on. The ball view is created once and reused: hiding makes it GONE
 * but leaves it attached, and only destroy removes it and unregisters this object. The menu is a
 * separate view added to the ball's parent beside it. It is rebuilt on each opening and closed by
 * any hide, drag or destroy. Event handlers run in main mode, on the thread where these view calls
 * belong.
 */
package com.pelvelor.gm.sdk.confirm;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.annotation.MethodEvent;
import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.floatwidget.view.BallMenuView;
import com.pelvelor.gm.sdk.floatwidget.view.BaseOverlayView;
import com.pelvelor.gm.sdk.floatwidget.view.BlockingTouchView;
import events.SwitchAccountEvent;
import result.LoginResult;
import result.SwitchResult;

/**
 * Float ball over the game activity's content. It shows after a login or an account switch when
 * init turned the float switch on ("is_xfc", kept as the game switch), hides while the activity
 * is paused and while an account switch or logout is under way, and keeps its place in the
 * fw_last_x / fw_last_y settings. A tap opens or closes the ball menu beside it.
 */
public class FloatWindowManager {
    /**
     * Drawable keys passed to setIcon; the closed icon shows whenever no menu is open.
     */
    private static final String ICON_CLOSED = "icon_e_close";
    private static final String ICON_OPEN   = "icon_e_open";

    /**
     * Its android.R.id.content view is the parent that the ball is added to.
     */
    private Activity          activity;
    private BlockingTouchView ball;
    private BallMenuView      menu;
    /**
     * Set by a successful login or switch, and cleared by a switch request or a logout. paused
     * starts false, so a login before the first onResume can still show the ball.
     */
    private boolean           loggedIn = false;
    private boolean           paused   = false;

    public FloatWindowManager(Activity activity) {
        this.activity = activity;
    }

    @MethodEvent(mode = EventBus.EventMode.Main)
    public void onLoginResult(LoginResult result) {
        // A failed login changes nothing, so a ball that is already shown stays up.
        if (result.getRet() == LoginResult.SUCCESS) {
            loggedIn = true;
            showBall();
        }
    }

    @MethodEvent(mode = EventBus.EventMode.Main)
    public void onSwitchResult(SwitchResult result) {
        if (result.getRet() == SwitchResult.SUCCESS) {
            loggedIn = true;
            showBall();
        }
    }

    /**
     * The ball goes away as soon as the switch is requested, before the logout that follows it
     * completes.
     */
    @MethodEvent(mode = EventBus.EventMode.Main)
    public void onSwitchAccount(SwitchAccountEvent event) {
        loggedIn = false;
        hideBall();
    }

    /**
     * Posted by UserManager.logout.
     */
    @MethodEvent(mode = EventBus.EventMode.Main)
    public void onLogout(DialogResult result) {
        loggedIn = false;
        hideBall();
    }

    /**
     * The host activity must forward its own lifecycle here. Resuming shows the ball again only if
     * the other conditions still hold.
     */
    public void onResume() {
        paused = false;
        showBall();
    }

    public void onPause() {
        paused = true;
        hideBall();
    }

    /**
     * The menu is closed first so its view leaves the parent too. After ball is set to null, a
     * later showBall would build a new ball.
     */
    public void destroy() {
        closeMenu();
        if (ball != null && ball.getParent() != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
        ball = null;
        EventBus.getInstance().unregister(this);
    }

    private void showBall() {
        // Any one failing condition leaves the current visibility as it is.
        if (!loggedIn || paused || !SessionStore.isGameSwitchOn()) {
            return;
        }
        // Listeners are attached once, when the view is created.
        if (ball == null) {
            ball = new BlockingTouchView(activity);
            ball.setIcon(ICON_CLOSED);
            ball.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMenu();
                }
            });
            ball.setOnMoveListener(new BaseOverlayView.OnMoveListener() {
                @Override
                public void onMoved(int x, int y) {
                    // A drag closes the menu, since the menu would no longer sit beside the ball.
                    // The new place is saved in the parent's pixels and is restored on the next
                    // attach.
                    closeMenu();
                    SessionStore.saveLastX(x);
                    SessionStore.saveLastY(y);
                }
            });
        }
        // The view is added only while it is detached. Later calls just make it visible, so a
        // place dragged to during the session is not reset to the saved one.
        if (ball.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(ball, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
            // moveTo clamps to the parent. Before the parent has a size, only the lower clamp to 0
            // applies, so an unsaved -1 becomes 0.
            ball.moveTo(SessionStore.getLastX(), SessionStore.getLastY());
        }
        ball.setVisibility(View.VISIBLE);
        // Raises the ball above any views added to the content after it.
        ball.bringToFront();
    }

    private void hideBall() {
        closeMenu();
        if (ball != null) {
            // GONE keeps the view attached at its position, so showing it again needs no re-add.
            ball.setVisibility(View.GONE);
        }
    }

    /**
     * A new menu each time, since BallMenuView.buildMenu appends its rows. It opens on the side
     * of the ball that has more room.
     */
    private void toggleMenu() {
        // A tap while the menu is open closes it instead of opening another.
        if (menu != null) {
            closeMenu();
            return;
        }
        ViewGroup parent = (ViewGroup) ball.getParent();
        menu = new BallMenuView(activity).buildMenu();
        parent.addView(menu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        // Measuring before layout gives the menu's width, which the left-side placement below
        // needs.
        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // For example, with a parent width of 1080, a ball at x 900 and a ball width of 120, the
        // centre is at 960, which is greater than 540. The menu then goes left, at 900 minus its
        // width. Before the parent has been laid out (width 0), the menu always opens to the
        // right.
        boolean rightHalf = parent.getWidth() > 0 && ball.getX() + ball.getWidth() / 2f > parent.getWidth() / 2f;
        menu.setX(rightHalf ? ball.getX() - menu.getMeasuredWidth() : ball.getX() + ball.getWidth());
        // The menu's top lines up with the ball's top.
        menu.setY(ball.getY());
        ball.setIcon(ICON_OPEN);
    }

    /**
     * Does nothing when no menu is open; the icon is reset only when a menu was actually removed.
     */
    private void closeMenu() {
        if (menu != null) {
            if (menu.getParent() != null) {
                ((ViewGroup) menu.getParent()).removeView(menu);
            }
            menu = null;
            if (ball != null) {
                ball.setIcon(ICON_CLOSED);
            }
        }
    }
}
