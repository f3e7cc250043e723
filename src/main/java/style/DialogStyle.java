/*
 * Gives a window the platform's dialog animation; a null window is left untouched.
 */
package style;

import android.view.Window;

/**
 * 对话框关闭样式: 关闭时窗口以系统对话框动画退出
 */
public class DialogStyle {

    public void apply(Window window) {
        if (window != null) {
            window.setWindowAnimations(android.R.style.Animation_Dialog);
        }
    }
}
