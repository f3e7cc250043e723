/*
 * Forwards WebView chrome events to a ChromeEventListener and runs an image picker for page file
 * inputs. Window, progress, icon, title and focus callbacks each go to the listener when one is
 * set. A file request, through an openFileChooser overload or onShowFileChooser, stores its
 * callback in a field and starts a chooser Activity with REQUEST_CODE_CHOOSER. The host must pass
 * its onActivityResult through here so the stored callback gets the picked Uri, or null, and is
 * then cleared. The chooser only starts when the constructor's Context is an Activity.
 */
package com.pelvelor.gm.sdk.view.webview;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;

public class SdkWebChromeClient extends WebChromeClient {

    /**
     * May be null; every forwarding override checks it first, so events are dropped when it is
     * missing.
     */
    private ChromeEventListener eventListener;
    private Context context;

    public SdkWebChromeClient(Context context, ChromeEventListener eventListener) {
        this.eventListener = eventListener;
        this.context = context;
    }

    public interface ChromeEventListener {
        void closeWindow(WebView view);

        void progressChanged(WebView view, int newProgress);

        void receivedIcon(WebView view, Bitmap icon);

        void receivedTitle(WebView view, String title);

        void requestFocus(WebView view);

        void createWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

    }

    @Override
    public void onCloseWindow(WebView window) {
        if (eventListener != null) {
            eventListener.closeWindow(window);
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (eventListener != null) {
            eventListener.createWindow(view, isDialog, isUserGesture, resultMsg);
        }
        // Returns true even when there is no listener. Under the WebChromeClient contract, the new
        // window only opens once resultMsg is sent with a WebView.
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (eventListener != null) {
            eventListener.progressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (eventListener != null) {
            eventListener.receivedIcon(view, icon);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (eventListener != null) {
            eventListener.receivedTitle(view, title);
        }
    }

    @Override
    public void onRequestFocus(WebView view) {
        if (eventListener != null) {
            eventListener.requestFocus(view);
        }
    }

    /**
     * Matched in onActivityResult. A RESULT_OK with any other request code leaves pending
     * callbacks untouched, but RESULT_CANCELED clears them whatever the code.
     */
    private static final int REQUEST_CODE_CHOOSER = 1272;
    /**
     * Pending callback for the single-Uri openFileChooser requests. It is set before the chooser
     * starts and nulled once a value is delivered.
     */
    private android.webkit.ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser, handled the same way as uploadMessage.
     */
    private android.webkit.ValueCallback<Uri[]> uploadMessageArray;

    /**
     * The accept type and capture arguments are not read, so the picker is limited to images as
     * launchChooser sets it.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        this.uploadMessage = uploadMsg;
        this.launchChooser(true);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        this.uploadMessage = uploadMsg;
        this.launchChooser(true);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        this.uploadMessage = uploadMsg;
        this.launchChooser(true);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.uploadMessageArray = filePathCallback;
        this.launchChooser(true);
        // Returning true claims filePathCallback, so it must later receive a value through
        // onActivityResult.
        return true;
    }

    /**
     * On RESULT_OK with REQUEST_CODE_CHOOSER, the Intent's data Uri goes to each pending callback,
     * or null when the Intent is missing. On RESULT_CANCELED both callbacks receive null. Each
     * callback is nulled after use so the next request starts fresh.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            Uri result;
            switch (requestCode) {
                case REQUEST_CODE_CHOOSER:
                    if (this.uploadMessage != null) {
                        if (intent != null && resultCode == Activity.RESULT_OK) {
                            result = intent.getData();
                        } else {
                            result = null;
                        }
                        this.uploadMessage.onReceiveValue(result);
                        this.uploadMessage = null;
                    }
                    if (this.uploadMessageArray != null) {
                        if (intent != null && resultCode == Activity.RESULT_OK) {
                            result = intent.getData();
                        } else {
                            result = null;
                        }
                        this.uploadMessageArray.onReceiveValue(result == null ? null : new Uri[]{result});
                        this.uploadMessageArray = null;
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (this.uploadMessage != null) {
                this.uploadMessage.onReceiveValue(null);
                this.uploadMessage = null;
            }
            if (this.uploadMessageArray != null) {
                this.uploadMessageArray.onReceiveValue(null);
                this.uploadMessageArray = null;
            }
        }
    }

    private void launchChooser(boolean allowMultiple) {
        if (context != null && context instanceof Activity) {
            Intent docIntent = new Intent(Intent.ACTION_GET_CONTENT);
            docIntent.addCategory(Intent.CATEGORY_OPENABLE);
            docIntent.setType("image/*");
            Intent chooser = Intent.createChooser(docIntent, "Image");
            ((Activity) context).startActivityForResult(chooser, REQUEST_CODE_CHOOSER);
        }
    }

    private Uri getMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, "_data=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
}
