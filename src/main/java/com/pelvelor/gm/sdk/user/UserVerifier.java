package com.pelvelor.gm.sdk.user;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Checks whether the saved guest account can be kept on external storage (UserAccount writes it
 * there), that is whether both storage read and write permissions are granted.
 */
public class UserVerifier {

    /**
     * Below API 23 permissions are granted at install time, so this is always true there.
     *
     * @param container the dialog view that asked; the answer does not depend on it
     * @param activity  the activity whose permissions are checked
     * @return true when storage read and write are both granted
     */
    public static boolean checkStorage(View container, Activity activity) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
