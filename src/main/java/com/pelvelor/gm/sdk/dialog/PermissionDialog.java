/*
 * Shows a non-cancellable dialog with a title, a message and two buttons. One button runs the
 * callback and closes; the other asks for the storage permission group through PermissionUtils.
 * When a rationale is needed, a confirm dialog lets the user decide whether to ask again. Once the
 * permission is granted, handlePermissionResult checks storage access, shows one of two toasts,
 * runs the callback and dismisses. The Activity is kept because the rationale dialog and the
 * storage check both take it.
 */
package com.pelvelor.gm.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anim.DialogAnimation;
import com.pelvelor.gm.p.PermissionUtils;
import com.pelvelor.gm.sdk.user.UserVerifier;
import com.pelvelor.gm.sdk.view.common.Dialogs;
import com.pelvelor.gm.sdk.view.dialog.BaseDialog;
import com.pelvelor.gm.x.utils.LocaleUtils;
import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.ToastUtils;
import com.pelvelor.gm.x.utils.base.ResourceUtils;
import style.DialogStyle;

import java.util.List;

/**
 * 权限弹窗
 */
public class PermissionDialog extends BaseDialog<PermissionDialog> {

    private RelativeLayout container;
    private TextView titleText;
    private TextView messageText;
    private Button confirmButton;
    private Button saveButton;

    private String title;
    private String message;
    private PermissionCallback callback;
    /**
     * Held apart from context so the rationale dialog and UserVerifier receive the Activity
     * itself.
     */
    private Activity activity;


    public interface PermissionCallback {
        void onConfirm();
    }

    private PermissionDialog(Activity activity, String title, String message, PermissionCallback callback) {
        super(activity, false);
        this.activity = activity;
        this.callback = callback;
        this.title = title;
        this.message = message;
    }

    @Override
    public View createView() {
        View root = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(ResNames.getInstance().layoutName("l_8"), context), null);
        container = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_57"), context));
        titleText = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_58"), context));
        messageText = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_59"), context));
        confirmButton = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_60"), context));
        saveButton = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_61"), context));
        return root;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void initViews() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Confirm skips the permission request entirely; the callback may be null.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm();
                }
                dismiss();
            }
        });

        // This button does not close the dialog by itself; the dialog closes only after the
        // permission is granted.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission();
            }
        });

        // An empty or null title or message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
    }

    /**
     * Each call builds a fresh request, and the rationale and result callbacks below are attached
     * before request() starts it.
     */
    private void requestStoragePermission() {
        PermissionUtils.permission("android.permission-group.STORAGE")
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest decision) {
                        // The user's choice is passed straight to decision.again: true on confirm,
                        // false on cancel. The message resource is resolved against the locale
                        // context rather than the dialog context.
                        Dialogs.showConfirm(activity, LocaleUtils.getContext().getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_12"), LocaleUtils.getContext())),
                                false, new MessageDialog.ButtonListener() {
                                    @Override
                                    public void onConfirm() {
                                        decision.again(true);
                                    }

                                    @Override
                                    public void onCancel() {
                                        decision.again(false);
                                    }
                                });
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissions) {
                        handlePermissionResult();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // When nothing was denied permanently, the whole request starts over and
                        // the user is asked again. If any permission was denied permanently,
                        // nothing happens and the dialog stays open.
                        if (permissionsDeniedForever.isEmpty()) {
                            requestStoragePermission();
                        }
                    }
                })
                .request();
    }

    /**
     * 处理权限请求回调
     */
    private void handlePermissionResult() {
        // UserVerifier receives the container view and the Activity, and its boolean result picks
        // which of the two resource strings is toasted.
        boolean canRead = UserVerifier.checkStorage(container, activity);
        if (canRead) {
            ToastUtils.show(context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_3"), context)));
        } else {
            ToastUtils.show(context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_4"), context)));
        }
        // This runs after the toast whatever the storage check returned, so the callback fires on
        // both outcomes before the dialog closes.
        if (null != callback) {
            callback.onConfirm();
        }
        dismiss();
    }

    public static void showDialog(Activity activity, String title, String message, PermissionCallback callback) {
        new PermissionDialog(activity, title, message, callback)
                .showAnimation(new DialogAnimation())
                .style(new DialogStyle())
                .dimEnabled(true)
                .show();
    }
}
