/*
 * Offers an app update, downloads the package into the app's external files directory, and then
 * asks the user to install it. confirmAndDownload checks the network type and, off Wi-Fi, asks for
 * confirmation before startDownload builds the request and hands it to HttpClient with a
 * DownloadListener. The listener swaps the button row for the progress row on start and updates
 * the bar and size text as bytes arrive. On success or error it shows a follow-up dialog. The
 * mandatory flag decides whether the dialog can be cancelled and whether follow-up dialogs offer a
 * cancel that closes this one.
 */
package com.pelvelor.gm.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvelor.gm.x.HttpClient;
import com.pelvelor.gm.x.common.task.TaskExecutor;
import com.pelvelor.gm.x.http.BaseHttpRequest;
import com.pelvelor.gm.sdk.view.common.Dialogs;
import com.pelvelor.gm.sdk.view.dialog.BaseDialog;
import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.base.NetworkUtils;
import com.pelvelor.gm.x.utils.base.ResourceUtils;
import http.HttpCallback;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * 更新弹窗
 */
public class UpdateDialog extends BaseDialog<UpdateDialog> {

    private TextView messageText;
    private TextView sizeText;
    private TextView statusText;
    private RelativeLayout buttonLayout;
    private RelativeLayout progressLayout;
    private Button updateButton;
    private Button cancelButton;

    private ProgressBar progressBar;

    private static final int THREAD_COUNT = 2;
    /**
     * One executor per dialog, shared by every download it starts, including retries.
     */
    private final Executor executor = new TaskExecutor(THREAD_COUNT, true);

    private String message;
    private String downloadUrl;

    /**
     * Starts true and is set to false by a confirmed retry. Nothing sets it back, so every later
     * download from this dialog passes false.
     */
    private boolean autoResume = true;      // 续传标识
    /**
     * Mandatory updates hide the cancel button, block back and outside-touch cancellation, and use
     * single-button follow-up dialogs that offer no way to close this one.
     */
    private boolean mandatory = true;       // 是否强制更新
    private DismissCallback dismissCallback;
    private LinearLayout contentLayout;

    public interface DismissCallback {
        void onDismissed();
    }

    public UpdateDialog(Context context, boolean mandatory, String downloadUrl, String message, DismissCallback callback) {
        super(context, false);
        dismissCallback = callback;
        this.mandatory = mandatory;
        this.message = message;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public View createView() {
        View root = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(ResNames.getInstance().layoutName("l_7"), context), null);
        contentLayout = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_48"), context));
        messageText = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_49"), context));
        buttonLayout = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_50"), context));
        progressLayout = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_51"), context));
        updateButton = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_52"), context));
        cancelButton = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_53"), context));
        progressBar = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_54"), context));
        statusText = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_55"), context));
        sizeText = root.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_56"), context));

        // Cancelability is fixed here from mandatory. The dismiss listener fires on every
        // dismissal: the cancel button, back, an outside touch or a follow-up dialog's cancel.
        if (mandatory) {
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } else {
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        }

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != dismissCallback) {
                    dismissCallback.onDismissed();
                }
            }
        });
        return root;
    }

    @Override
    public void initViews() {
        // Resets to the button row each time the views are set up; onStart later swaps in the
        // progress row.
        buttonLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);

        if (mandatory) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAndDownload();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    private class DownloadListener implements HttpCallback.RequestCallback<File>, HttpCallback.FileCallback<File> {

        @Override
        public void onWaiting() {

        }

        @Override
        public void onError(Throwable e, boolean isOnCallback) {
            // A confirmed retry sets autoResume to false before calling confirmAndDownload again,
            // so the network check is repeated and the new request gets false from setAutoResume.
            // Outside mandatory mode, cancelling closes this dialog.
            String retryString = context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_11"), context));
            if (mandatory) {
                Dialogs.show(context, retryString, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        autoResume = false;
                        confirmAndDownload();
                    }
                });
            } else {
                Dialogs.showConfirm(context, retryString, true, new MessageDialog.ButtonListener() {
                    @Override
                    public void onConfirm() {
                        autoResume = false;
                        confirmAndDownload();
                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                    }
                });
            }
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onProgress(HttpCallback.ProgressCallback callback) {

        }

        @Override
        public void onSuccess(final File result) {
            // Restores the button row so the update button can be pressed again if the user leaves
            // the install prompt. The downloaded File goes unchanged to UpdateUtils.installApk.
            buttonLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            String installString = context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_10"), context));
            if (mandatory) {
                Dialogs.show(context, installString, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        UpdateUtils.installApk(context, result);
                    }
                });
            } else {
                Dialogs.showConfirm(context, installString, true, new MessageDialog.ButtonListener() {
                    @Override
                    public void onConfirm() {
                        UpdateUtils.installApk(context, result);
                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                    }
                });
            }
        }

        @Override
        public void onStart() {
            // The progress row replaces the buttons while the transfer runs, so the update button
            // cannot start a second download meanwhile.
            buttonLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgress(long total, long current, boolean forceUpdateUI) {
            // The percentage is computed in floating point before the cast, so large byte counts
            // do not overflow. For example, current 512 of total 2048 gives 0.25 × 100 = 25. The
            // size text shows both counts, formatted by UpdateUtils and separated by a slash.
            progressBar.setProgress((int) (current * 1.0 / total * 100));
            String size = UpdateUtils.formatSize(current) + "/" + UpdateUtils.formatSize(total);
            sizeText.setText(size);
        }
    }

    private void confirmAndDownload() {
        // Shows the button row again, which matters when a retry runs this after the progress row
        // was visible.
        buttonLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        // Any network type other than the string WIFI goes through a confirmation first. Mandatory
        // and optional updates use different message resources.
        if (!NetworkUtils.getNetworkType().equals("WIFI")) {
            if (mandatory) {
                Dialogs.show(context, context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_1"), context)), new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        startDownload(autoResume);
                    }
                });
            } else {
                Dialogs.showConfirm(context, context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_2"), context)), true, new MessageDialog.ButtonListener() {
                    @Override
                    public void onConfirm() {
                        startDownload(autoResume);
                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                    }
                });
            }
        } else {
            // On Wi-Fi the download starts at once with the current autoResume value.
            startDownload(autoResume);
        }
    }

    private void startDownload(boolean isResume) {
        BaseHttpRequest request = new BaseHttpRequest(downloadUrl);
        request.setAutoResume(isResume);
        request.setAutoRename(true);
        // The target is the update subfolder of the app's external files directory, plus a name
        // that UpdateUtils.getFileName derives from the URL.
        request.setSaveFilePath(context.getExternalFilesDir("update") + File.separator + UpdateUtils.getFileName(downloadUrl));
        request.setExecutor(executor);
        request.setCancelFast(true);

        HttpClient.getInstance().execute(request, new DownloadListener());
    }
}
