/*
 * Shows a dialog that cannot be cancelled by touch or back press and that hosts a web page for
 * changing a password. createView must run before initViews and dismiss, because it creates the
 * views and the web panel they use. Mode 1 loads a bundled asset page chosen by the locale
 * language. Any other mode loads a session-supplied URL, or a fixed default when that is empty,
 * with query parameters appended. Each button press notifies the optional callback, then dismisses
 * the dialog, which also destroys the web panel.
 */
package com.pelvelor.gm.sdk.user.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.view.dialog.BaseDialog;
import com.pelvelor.gm.sdk.view.webview.WebViewPanel;
import com.pelvelor.gm.x.utils.LocaleUtils;
import com.pelvelor.gm.x.utils.Logger;
import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.base.ResourceUtils;

/**
* 修改密码弹窗
*/
public class ModifyPasswordDialog extends BaseDialog<ModifyPasswordDialog> implements View.OnClickListener {
  private RelativeLayout webContainer;
  private RelativeLayout cancelArea;
  private Button confirmButton;
  private Button cancelButton;
  private TextView titleText;

  private WebViewPanel webView;
  private ClickCallback listener;
  /**
   * A value of 1 selects the bundled asset page; any other value selects the remote page.
   */
  private int mode;

  public ModifyPasswordDialog(Activity context, int mode, ClickCallback callback) {
    super(context, false);
    this.mode = mode;
    listener = callback;
  }

  @Override
  public View createView() {
    View layout = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(ResNames.getInstance().layoutName("l_18"), context), null);

    webContainer = (RelativeLayout) layout.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_97"), context));
    cancelArea = (RelativeLayout) layout.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_98"), context));
    confirmButton = (Button) layout.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_99"), context));
    cancelButton = (Button) layout.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_100"), context));
    titleText = (TextView) layout.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_101"), context));

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    webView = new WebViewPanel(context);
    // The panel's root view fills the whole container so the page uses all the space the layout
    // gives it.
    webContainer.addView(webView.getRootView(), params);

    return layout;
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // The panel is destroyed only after the dialog is dismissed, and this relies on createView
    // having already created it.
    webView.destroy();
  }

  @Override
  public void initViews() {
    this.setCanceledOnTouchOutside(false);
    this.setCancelable(false);

    cancelArea.setOnClickListener(this);
    confirmButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);

    String url;
    if (mode == 1) {
      titleText.setText(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_8"), context));
      // This is a substring check, so any language string containing "en" selects the English
      // asset page.
      if (LocaleUtils.getLanguage().contains("en")) { // 设置修改密码英文版
        url = "file:///android_asset/en.html";
      } else { // 设置修改密码中文版
        url = "file:///android_asset/cn.html";
      }
    } else {
      String titleStr = context.getResources().getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_9"), context));
      titleText.setText(titleStr);

      String tmpUrl = SessionStore.getModifyPwdUrl();
      Logger.log("modifyPwdUrl:" + tmpUrl);
      String tmpLanguage = "";
      // The language flag comes from the resolved title text, so it is "en" only when that text
      // contains "Change Password"; otherwise the parameter is sent empty, as "&language=".
      if (titleStr.contains("Change Password")) {
        tmpLanguage = "en";
      }
      if (TextUtils.isEmpty(tmpUrl)) {
        tmpUrl = "https://api.example/user/modifypwd.html";
      }

      // A "?" is always appended here. With base B, game id G and device id D, the final URL is
      // B?pid=1&gid=G&duid=D&gys=2&language=en.
      tmpUrl += "?pid=1&gid=" + SessionStore.getGameId() + "&duid=" + SessionStore.getDeviceId() + "&gys=2";
      url = tmpUrl + "&language=" + tmpLanguage;
    }

    Logger.log("\u5f53\u524d\u5730\u5740url:" + url);
    webView.loadUrl(url);
  }

  @Override
  public void onClick(View v) {
    // Views are matched by ID, so the cancel area and the cancel button both report onCancel.
    if (v.getId() == cancelArea.getId()) {
      if (listener != null) listener.onCancel();
      ModifyPasswordDialog.this.dismiss();
    } else if (v.getId() == confirmButton.getId()) {
      if (listener != null) listener.onConfirm();
      ModifyPasswordDialog.this.dismiss();
    } else if (v.getId() == cancelButton.getId()) {
      if (listener != null) listener.onCancel();
      ModifyPasswordDialog.this.dismiss();
    }
  }

  /**
   * The callback is notified before the dialog dismisses itself.
   */
  public interface ClickCallback {
    void onCancel();
    void onConfirm();
  }
}
