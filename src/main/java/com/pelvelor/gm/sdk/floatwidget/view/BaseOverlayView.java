package com.pelvelor.gm.sdk.floatwidget.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.base.ResourceUtils;

/**
 * A small view laid over the game's content: one icon, worded "Menu", that follows the finger.
 * A touch that moves less than the touch slop stays a tap and reaches the click listener; a drag
 * moves the view inside its parent, sticks it to the nearer side and reports its new place.
 */
public class BaseOverlayView extends FrameLayout {

    public interface OnMoveListener {
        void onMoved(int x, int y);
    }

    protected Activity activity;
    private ImageView iconView;
    private OnMoveListener moveListener;
    private final int touchSlop;
    private float downRawX, downRawY, startX, startY;
    private boolean dragging;

    public BaseOverlayView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        iconView = new ImageView(activity);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(iconView, new LayoutParams(size, size));
        // The word takes no tap: touches pass on to this view.
        TextView word = new TextView(activity);
        word.setText("Menu");
        word.setTextColor(Color.WHITE);
        word.setTextSize(12);
        word.setTypeface(Typeface.DEFAULT_BOLD);
        word.setGravity(Gravity.CENTER);
        addView(word, new LayoutParams(size, size));
    }

    /**
     * drawableKey is a drawable key as ResNames takes it.
     */
    public void setIcon(String drawableKey) {
        iconView.setImageResource(ResourceUtils.getDrawableId(ResNames.getInstance().drawableName(drawableKey), activity));
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.moveListener = listener;
    }

    /**
     * Places the view at x/y inside its parent: never left of or above it (an unsaved place, -1,
     * gives 0), and once the parent has a size, never past its right or bottom edge.
     */
    public void moveTo(float x, float y) {
        View parent = (View) getParent();
        if (parent != null && parent.getWidth() > 0 && parent.getHeight() > 0) {
            x = Math.min(x, parent.getWidth() - getWidth());
            y = Math.min(y, parent.getHeight() - getHeight());
        }
        setX(Math.max(0, x));
        setY(Math.max(0, y));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    // The press ends here, so lifting the finger after a drag is no tap.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    moveTo(startX + dx, startY + dy);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    stickToSide();
                    if (moveListener != null) {
                        moveListener.onMoved((int) getX(), (int) getY());
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void stickToSide() {
        View parent = (View) getParent();
        if (parent == null || parent.getWidth() <= 0) {
            return;
        }
        boolean leftHalf = getX() + getWidth() / 2f < parent.getWidth() / 2f;
        moveTo(leftHalf ? 0 : parent.getWidth() - getWidth(), getY());
    }
}
