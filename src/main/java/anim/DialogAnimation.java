/*
 * Plays a 250 ms entry effect on a view: it grows from 80% to full size while fading in from
 * transparent, slowing towards the end.
 */
package anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * 对话框显示动画: 内容视图由小放大并淡入
 */
public class DialogAnimation {

    private static final long DURATION = 250;

    public void start(View view) {
        AnimationSet set = new AnimationSet(true);
        // Pivots of 0.5 relative to the view itself keep the growth centred.
        set.addAnimation(new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(DURATION);
        view.startAnimation(set);
    }
}
