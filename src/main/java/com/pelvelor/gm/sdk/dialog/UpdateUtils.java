/*
 * Static helpers for an update package. They start the system installer for a downloaded APK file,
 * format a byte count for display, and take a file name from a download address.
 */
package com.pelvelor.gm.sdk.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * 更新包: 安装、大小显示、文件名
 */
public class UpdateUtils {

    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static final String DEFAULT_NAME = "update.apk";

    private UpdateUtils() {
    }

    /**
     * 打开系统安装界面; 7.0 起经 FileProvider(包名 + ".provider") 授权读取
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest with the package
            // name plus ".provider"; otherwise getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, APK_TYPE);
        context.startActivity(intent);
    }

    /**
     * 字节数转为 B/KB/MB/GB
     */
    public static String formatSize(long size) {
        // Counts below 1024 keep whole bytes, for example 512 gives "512B"; negative counts also
        // end here.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Divides at least once, then keeps dividing while the value is 1024 or more, stopping at
        // TB. For example, 1536 gives "1.50KB", and 5368709120 gives "5.00GB".
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        // Locale.US keeps a dot as the decimal separator whatever the device language.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * 下载地址最后一段(去掉参数与锚点); 取不到时为 update.apk
     */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return DEFAULT_NAME;
        }
        String path = url;
        // For example, "dl/app.apk?v=2#top" is cut down to "dl/app.apk" and gives "app.apk".
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        // When there is no slash, lastIndexOf returns -1 and the whole string is kept. A trailing
        // slash leaves an empty name, which falls back to update.apk.
        String name = path.substring(path.lastIndexOf('/') + 1);
        return TextUtils.isEmpty(name) ? DEFAULT_NAME : name;
    }
}
