/*
 * Shows a password-change form, optionally prefilled from a UserAccount, checks the three fields
 * locally and sends the change through HttpClient. createView binds the inputs that initViews and
 * submitPasswordChange then use, so it has to run first. On a server success the stored account is
 * updated when its name matches the submitted one, a success toast is shown, and the dismiss
 * callback runs before the dialog closes. An error only shows a toast and leaves the dialog open.
 */
package com.pelvelor.gm.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import anim.DialogAnimation;
import api.ApiResponse;
import com.pelvelor.gm.net.params.ModifyPasswordParams;
import com.pelvelor.gm.sdk.user.UserAccount;
import com.pelvelor.gm.sdk.user.UserStore;
import com.pelvelor.gm.sdk.view.dialog.BaseDialog;
import com.pelvelor.gm.x.HttpClient;
import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.ToastUtils;
import com.pelvelor.gm.x.utils.base.ResourceUtils;
import error.FailureException;
import http.HttpCallback;
import style.DialogStyle;

public class ChangePasswordDialog extends BaseDialog<ChangePasswordDialog> {
    private DismissCallback dismissCallback;
    /**
     * May be null, in which case the form starts empty and no stored account is updated.
     */
    private UserAccount     user;
    private EditText        accountInput;
    private EditText        oldPasswordInput;
    private EditText        newPasswordInput;
    private Button          submitButton;
    private RelativeLayout  cancelArea;

    private ChangePasswordDialog(Activity activity, UserAccount user, DismissCallback dismissCallback) {
        super(activity, false);
        this.dismissCallback = dismissCallback;
        this.user = user;
    }

    /**
     * The only way to build the dialog, since the constructor is private; it is shown at once with
     * dim and the shared animation and style.
     */
    public static void openChangePassword(Activity activity, UserAccount user, DismissCallback dismissCallback) {
        ChangePasswordDialog dialog = new ChangePasswordDialog(activity, user, dismissCallback);
        dialog.showAnimation(new DialogAnimation())
                .style(new DialogStyle())
                .dimEnabled(true)
                .show();
    }

    @Override
    public View createView() {
        View rootView = LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayoutId(ResNames.getInstance().layoutName("l_21"), context), null);
        accountInput = rootView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_110"), context));
        oldPasswordInput = rootView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_111"), context));
        newPasswordInput = rootView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_112"), context));
        submitButton = rootView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_113"), context));
        cancelArea = rootView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_114"), context));
        return rootView;
    }

    @Override
    public void initViews() {
        // Back and outside touches are ignored, so the dialog closes only through the cancel area,
        // a success or a direct dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        if (user != null) {
            accountInput.setText(user.getUserName());
            // The stored password is copied in, which lets a saved account change without retyping
            // the old one.
            oldPasswordInput.setText(user.getPassword());
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPasswordChange();
            }
        });
        // Closing here skips dismissCallback, which runs only after a success.
        cancelArea.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void submitPasswordChange() {
        // All three inputs are trimmed first, so surrounding spaces never reach the request.
        String account = accountInput.getText().toString().trim();
        String oldPassword = oldPasswordInput.getText().toString().trim();
        String newPassword = newPasswordInput.getText().toString().trim();



        // Checks run in the order account, old, new, then equality; the first failure shows its
        // toast and returns without sending a request.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_25"), context)));
            return;
        }
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtils.show(context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_26"), context)));
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtils.show(context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_27"), context)));
            return;
        }
        // The new password must differ from the current one
        if (oldPassword.equals(newPassword)) {
            // The comparison uses the trimmed values, so "abc " against " abc" is rejected too.
            ToastUtils.show(context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_28"), context)));
            return;
        }
        ModifyPasswordParams param = new ModifyPasswordParams(account, oldPassword, newPassword);
        HttpClient.getInstance()
                .request(param, new HttpCallback.RequestCallback<ApiResponse>() { 
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onError(Throwable error, boolean flag) {
                        // FailureException carries the server's message; any other error shows its
                        // toString, and the boolean flag is not used.
                        if (error instanceof FailureException) {
                            ToastUtils.show(((FailureException) (error)).getServerMsg());
                        } else {
                            ToastUtils.show(error.toString());
                        }
                    }

                    @Override
                    public void onProgress(HttpCallback.ProgressCallback progress) {
                    }

                    @Override
                    public void onSuccess(ApiResponse response) {
                        // Updates the local record only when the typed account matches the one the
                        // dialog opened with; a change for a different account still succeeds and
                        // closes but leaves stored data alone.
                        if (user != null && user.getUserName().equals(account)) {
                            user.setPassword(newPassword);
                            UserStore.updateUser(user);
                        }
                        ToastUtils.show(context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_29"), context)));
                        closeAfterSuccess();
                    }
                });
    }

    private void closeAfterSuccess() {
        // The callback runs before dismiss, while the dialog is still showing.
        if (dismissCallback != null) {
            dismissCallback.onDismissed();
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface DismissCallback {
        void onDismissed();
    }
}
