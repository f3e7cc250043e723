/*
 * Shows the update dialog in one call, setting up UpdateDialog with the dialog animation, the
 * dialog style and a dimmed background before showing it.
 */
package com.pelvelor.gm.sdk.dialog;

import android.app.Activity;

import anim.DialogAnimation;
import style.DialogStyle;

/**
 * 更新弹窗入口
 */
public class DialogHelper {

    /**
     * Static use only.
     */
    private DialogHelper() {
    }

    /**
     * @param mandatory 强制更新时不可取消
     * @param url       安装包地址
     * @param text      更新说明
     */
    public static void show(Activity activity, boolean mandatory, String url, String text, UpdateDialog.DismissCallback callback) {
        new UpdateDialog(activity, mandatory, url, text, callback)
                .showAnimation(new DialogAnimation())
                .style(new DialogStyle())
                .dimEnabled(true)
                .show();
    }
}
