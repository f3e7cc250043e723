/*
 * Base for dialogs that are set up by chained calls before show(). The stored settings are read at
 * different points in the lifecycle, so when they are set matters. onCreate runs once, on the
 * first show(): it takes the subclass's view from createView, sizes the window and applies the dim
 * setting. onStart runs on every show and plays the show animation. dismiss applies the exit
 * style. show() and dismiss() also register and remove a lifecycle watcher that closes the dialog
 * when its Activity is destroyed.
 */
package com.pelvelor.gm.sdk.view.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import anim.DialogAnimation;
import style.DialogStyle;

/**
 * 对话框基类
 * 子类在 createView 中给出内容视图, 在 initViews 中设置监听; 其余设置链式调用后 show().
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    /**
     * Kept for subclasses; watchOwner only acts when this is the Activity itself, not a wrapper
     * around one.
     */
    protected Context context;

    private final boolean popupStyle;     // 底部弹出, 宽度铺满
    private final boolean fullScreen;     // 铺满整个窗口

    private View            contentView;
    private DialogAnimation showAnimation;
    private DialogStyle     dismissStyle;
    private boolean         dimEnabled;
    private boolean         autoDismiss;
    private Activity        owner;
    private Application.ActivityLifecycleCallbacks ownerWatcher;

    public BaseDialog(Context context) {
        this(context, false);
    }

    public BaseDialog(Context context, boolean popupStyle) {
        this(context, popupStyle, false);
    }

    public BaseDialog(Context context, boolean popupStyle, boolean fullScreen) {
        super(context);
        this.context = context;
        this.popupStyle = popupStyle;
        this.fullScreen = fullScreen;
    }

    /**
     * 内容视图
     */
    public abstract View createView();

    /**
     * 内容视图设置之后调用, 用于设置监听与初始状态
     */
    public abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = createView();
        setContentView(contentView);

        Window window = getWindow();
        // The transparent window background means only the content view's own background shows;
        // dimming is handled separately below.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // fullScreen takes precedence over popupStyle; with neither set, the window keeps the
        // dialog theme's size and gravity.
        if (fullScreen) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (popupStyle) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // In popup style this replaces any gravity given to setPosition before the first show,
            // since onCreate runs inside that show.
            window.setGravity(Gravity.BOTTOM);
        }

        // Runs after setContentView so subclasses can find their views, and before dim is applied.
        initViews();

        // dimEnabled is read only here, in the single onCreate call, so it must be set before the
        // first show(); later changes have no effect.
        if (dimEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each show, because onStart runs every time the dialog becomes visible;
        // contentView is null only before onCreate.
        if (showAnimation != null && contentView != null) {
            showAnimation.start(contentView);
        }
    }

    @Override
    public void show() {
        super.show();
        // The watcher is registered here, so setAutoDismiss must be called before show() to take
        // effect.
        watchOwner();
    }

    @Override
    public void dismiss() {
        // Removing the watcher first also covers the case where the destroyed-Activity callback
        // itself calls dismiss, so it cannot fire again.
        unwatchOwner();
        // The style is applied only to a window that is still showing, before super.dismiss
        // removes it, so a second dismiss skips it.
        if (dismissStyle != null && isShowing()) {
            dismissStyle.apply(getWindow());
        }
        super.dismiss();
    }

    /**
     * 显示时内容视图的动画
     */
    public T showAnimation(DialogAnimation animation) {
        this.showAnimation = animation;
        return self();
    }

    /**
     * 关闭时窗口的样式(退出动画)
     */
    public T style(DialogStyle style) {
        this.dismissStyle = style;
        return self();
    }

    /**
     * 背景变暗
     */
    public T dimEnabled(boolean enabled) {
        this.dimEnabled = enabled;
        return self();
    }

    /**
     * 所属 Activity 销毁时自动关闭
     */
    public T setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return self();
    }

    /**
     * Takes effect at once on the window's attributes; x and y are offsets relative to the
     * gravity, as WindowManager.LayoutParams defines them.
     */
    public void setPosition(int gravity, int x, int y) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        window.setAttributes(params);
    }

    private void watchOwner() {
        // The ownerWatcher check stops repeated show() calls from registering a second callback.
        if (!autoDismiss || ownerWatcher != null || !(context instanceof Activity)) {
            return;
        }
        owner = (Activity) context;
        ownerWatcher = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                // Lifecycle callbacks are application-wide, so only the owner's destruction closes
                // this dialog.
                if (activity == owner) {
                    dismiss();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        };
        owner.getApplication().registerActivityLifecycleCallbacks(ownerWatcher);
    }

    private void unwatchOwner() {
        if (ownerWatcher != null) {
            owner.getApplication().unregisterActivityLifecycleCallbacks(ownerWatcher);
            ownerWatcher = null;
            owner = null;
        }
    }

    @SuppressWarnings("unchecked")
    private T self() {
        // This unchecked cast holds only when a subclass passes itself as T, e.g. class X extends
        // BaseDialog<X>.
        return (T) this;
    }
}
