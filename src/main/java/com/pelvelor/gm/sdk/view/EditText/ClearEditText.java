/*
 * Text field that empties itself when a touch is released over a strip at its right edge as wide
 * as the clear icon. Every constructor calls initView, which loads the icon and attaches a text
 * watcher that calls updateClearIcon on each change.
 */
package com.pelvelor.gm.sdk.view.EditText;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.pelvelor.gm.x.utils.base.ResourceUtils;
import com.pelvelor.gm.x.utils.ResNames;

public class ClearEditText extends EditText {

    /**
     * Loaded once in initView; only its intrinsic width is read, to size the touch strip.
     */
    private Drawable clearIcon;
    private Context context;

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void updateClearIcon() {
        if (length() > 0) {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * On ACTION_UP, the visible rectangle is narrowed to its rightmost icon-width strip. For
     * example, a 600-pixel-wide view with a 48-pixel icon clears the text for releases with x from
     * 552 up to 599, since Rect.contains excludes the right edge. The event is passed to the
     * superclass either way.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearIcon != null && event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            Rect rect = new Rect();
            getLocalVisibleRect(rect);
            rect.left = rect.right - clearIcon.getIntrinsicWidth();
            if (rect.contains(x, y)) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    public ClearEditText(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    /**
     * Resolves the icon by name through ResNames and ResourceUtils. The watcher then calls
     * updateClearIcon from both onTextChanged and afterTextChanged, and it is also called once
     * here at start.
     */
    private void initView() {
        clearIcon = context.getResources().getDrawable(ResourceUtils.getDrawableId(ResNames.getInstance().drawableName("icon_clear"), context));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        updateClearIcon();
    }
}
