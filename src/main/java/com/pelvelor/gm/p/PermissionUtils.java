package com.pelvelor.gm.p;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvelor.gm.sdk.ThreeGMSdkImpl;
import com.pelvelor.gm.x.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runtime permission request: permission(permissions) builds it, rationale(OnRationaleListener)
 * sets the rationale, callback(FullCallback) the result callback, request() runs it.
 * <p>
 * Permissions already granted answer at once. Otherwise, when the system says a rationale should
 * be shown, the OnRationaleListener is asked first and decides through ShouldRequest whether to go
 * on. The request itself runs in PermissionActivity, a transparent activity of the SDK, because the
 * game's activity does not pass its permission results on; it must be declared in the manifest:
 * {@code <activity android:name="com.pelvelor.gm.p.PermissionUtils$PermissionActivity"
 * android:theme="@android:style/Theme.Translucent.NoTitleBar" android:exported="false"
 * android:configChanges="orientation|screenSize|keyboardHidden" />}.
 * Callbacks run on the main thread.
 */
public class PermissionUtils {
    private static final int REQUEST_CODE = 0x1F0;

    /**
     * The request waiting for PermissionActivity; one at a time.
     */
    private static PermissionUtils pending;

    private final List<String> permissions = new ArrayList<>();
    private OnRationaleListener rationale;
    private FullCallback callback;

    private PermissionUtils(String... names) {
        for (String name : names) {
            for (String permission : expand(name)) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
        }
    }

    /**
     * A permission group gives the permissions in it; any other name is a permission itself.
     */
    @SuppressWarnings("deprecation")
    private static String[] expand(String name) {
        if (Manifest.permission_group.STORAGE.equals(name)) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[]{name};
    }

    /**
     * Starts a request for the given permissions or permission groups.
     */
    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    /**
     * Sets the rationale asked before requesting again.
     */
    public PermissionUtils rationale(OnRationaleListener rationale) {
        this.rationale = rationale;
        return this;
    }

    /**
     * Sets the result callback.
     */
    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Runs the request.
     */
    public void request() {
        final Context context = LocaleUtils.getContext();
        final Activity activity = ThreeGMSdkImpl.getCurrentActivity();
        List<String> denied = denied(context);
        if (denied.isEmpty()) {
            deliver(null);
            return;
        }
        if (rationale != null && activity != null && shouldShowRationale(activity, denied)) {
            rationale.rationale(new OnRationaleListener.ShouldRequest() {
                @Override
                public void again(boolean again) {
                    if (again) {
                        startRequest(activity);
                    } else {
                        deliver(activity);
                    }
                }
            });
            return;
        }
        startRequest(activity != null ? activity : context);
    }

    private List<String> denied(Context context) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static boolean shouldShowRationale(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    private void startRequest(Context context) {
        pending = this;
        Intent intent = new Intent(context, PermissionActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Reports the current state: all granted to onGranted, otherwise onDenied(deniedForever, denied).
     * A denied permission counts as denied for ever when, after a request, the system no longer
     * offers a rationale for it (activity null: none is).
     */
    private void deliver(Activity activity) {
        Context context = LocaleUtils.getContext();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
                if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    deniedForever.add(permission);
                }
            }
        }
        if (callback == null) {
            return;
        }
        if (denied.isEmpty()) {
            callback.onGranted(Collections.unmodifiableList(granted));
        } else {
            callback.onDenied(Collections.unmodifiableList(deniedForever), Collections.unmodifiableList(denied));
        }
    }

    /**
     * Rationale: shown before requesting permissions the user has refused once.
     */
    public interface OnRationaleListener {
        void rationale(ShouldRequest decision);

        /**
         * The rationale's answer: true requests the permissions, false reports them denied.
         */
        interface ShouldRequest {
            void again(boolean again);
        }
    }

    /**
     * Result of the request.
     */
    public interface FullCallback {
        /**
         * Every permission is granted.
         */
        void onGranted(List<String> permissionsGranted);

        /**
         * Some are denied; permissionsDeniedForever is the part of permissionsDenied the system
         * will not ask for again.
         */
        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    /**
     * Transparent activity that asks the system for the pending request's permissions and reports
     * the answer to it.
     */
    public static class PermissionActivity extends Activity
            implements ActivityCompat.OnRequestPermissionsResultCallback {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PermissionUtils request = pending;
            if (request == null) {
                finish();
                return;
            }
            List<String> denied = request.denied(this);
            if (denied.isEmpty()) {
                pending = null;
                finish();
                request.deliver(this);
                return;
            }
            ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            PermissionUtils request = pending;
            pending = null;
            finish();
            if (request != null) {
                request.deliver(this);
            }
        }
    }
}
