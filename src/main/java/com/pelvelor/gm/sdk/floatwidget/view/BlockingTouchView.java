/*
 * An overlay view that passes touches to the base class, then consumes every one so nothing
 * beneath receives it.
 */
package com.pelvelor.gm.sdk.floatwidget.view;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * 支持触摸拦截
 */
public class BlockingTouchView extends BaseOverlayView {

    public BlockingTouchView(Activity activity) {
        super(activity, null);
    }

    @Override
    public boolean onTouchEvent( MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}
