/*
 * Shows Google sign-in error dialogs through Dialogs.show. Each dialog's confirm callback posts a
 * GoogleEvent with ACTION_ERROR carrying the same message, so listeners learn of the failure only
 * after the user confirms.
 */
package com.pelvelor.gm.sdk.user.helper.google;

import android.app.Activity;
import android.util.Log;

import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.sdk.dialog.ConfirmDialog;
import com.pelvelor.gm.sdk.view.common.Dialogs;

public class BaseGameUtils {
    /**
     * GoogleSignInHelper uses this request code both to start the sign-in activity and to
     * recognize its result.
     */
    static final int RC_SIGN_IN = 1880;

    private static final String SIGN_IN_ERROR_MSG = "There was an issue with sign-in, please try again later.";
    private static final String NETWORK_ERROR_MSG = "Failed to sign in. Please check your network connection and try again.";
    private static final String LICENSE_ERROR_MSG = "License check failed.";
    private static final String CONFIG_ERROR_MSG = "The application is incorrectly configured.";
    private static final String CANCELED_MSG = "Login user canceled.";




    static void showSignInError(Activity activity) {
      showErrorDialog(activity, SIGN_IN_ERROR_MSG);
    }

    /**
     * Picks the message from resultCode: 12500 gives the network message, 12502 the configuration
     * message, RESULT_CANCELED the canceled message, and any other value the generic one. With a
     * null activity it only logs, so no dialog is shown and no event is posted.
     */
    static void showSignInFailure(Activity activity, int requestCode, int resultCode) {
        if (null == activity) {
            Log.e( "BaseGameUtils", "*** No Activity. Can't show failure dialog!");
            return;
        }
        switch (resultCode) {
            case 12500:
                showErrorDialog(activity, NETWORK_ERROR_MSG);
                break;
            case 12502:
                showErrorDialog(activity, CONFIG_ERROR_MSG);
                break;
            case Activity.RESULT_CANCELED:
                showErrorDialog(activity, CANCELED_MSG);
                break;
            default:
                showErrorDialog(activity, SIGN_IN_ERROR_MSG);
                break;
        }
    }

    /**
     * Shows an error dialog; confirming it posts the message as a Google error event.
     */
    private static void showErrorDialog(Activity activity,final String message) {
        Dialogs.show(activity, message, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                EventBus.getInstance().post(new GoogleEvent(GoogleEvent.ACTION_ERROR,message));
            }
        });
    }
}
