/*
 * Front for login, account switching, binding and logout. It delegates to LoginFlow and
 * AccountBinder, which it registers on EventBus when constructed. The static isBinding flag
 * records whether the latest flow started was a bind, and loggedIn is a process-wide flag guarded
 * by the class lock.
 */
package com.pelvelor.gm.sdk.user;

import android.app.Activity;
import android.content.Context;

import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.sdk.confirm.DialogResult;
import com.pelvelor.gm.sdk.user.bind.AccountBinder;
import com.pelvelor.gm.sdk.user.helper.fb.FacebookHelper;
import com.pelvelor.gm.sdk.user.helper.google.GoogleSignInHelper;
import com.pelvelor.gm.sdk.user.login.LoginFlow;

/**
 * 账号登录绑定管理
 */
public class UserManager {
  public static final String ACCOUNT_TYPE_1 = "1";
  public static final String ACCOUNT_TYPE_2 = "2";
  public static final String ACCOUNT_TYPE_3 = "3";
  public static final String ACCOUNT_TYPE_4 = "4";
  public static final String TOKEN_STRING = "tokenString";
  public static final String APP_ID = "appid";
  public static final String USER_ID = "userID";
  public static final String REFRESH_DATE = "refreshDate";
  public static final String EXPIRATION_DATE = "expirationDate";
  public static final String FB_EMAIL = "fbEmail";
  public static final String PLAYER_ID = "playerID";
  public static final String DISPLAY_NAME = "displayName";
  // Google
  public static final String GOOGLE_NAME = "googleName";
  public static final String GOOGLE_EMAIL = "googleEmail";

  /**
   * bind sets it to true, and login and switchAccount set it to false; each does so before
   * starting its flow.
   */
  public static boolean isBinding = false; // 是否处于绑定流程中

  private AccountBinder bindManager;
  private Context context;
  private LoginFlow loginManager;

  private static boolean loggedIn = false;

  public UserManager(Context context) {
    this.context = context;
    loginManager = new LoginFlow(context);
    bindManager = new AccountBinder(context);
    EventBus.getInstance().register(loginManager);
    EventBus.getInstance().register(bindManager);
  }

  public static synchronized boolean isLoggedIn() {

    return loggedIn;
  }

  public static synchronized void setLoggedIn(boolean loggedIn) {
    UserManager.loggedIn = loggedIn;
  }

  public void switchAccount(Activity activity) {
    isBinding = false;
    loginManager.beginAccountSwitch(activity);
  }

  public void login(Activity activity) {
    isBinding = false;
    loginManager.startLogin(activity);
  }

  public void bind(Activity activity, String accountType) {
    isBinding = true;
    bindManager.bind(activity, accountType);
  }

  public void logout(Activity activity) {
    // The flag is cleared before the third-party helpers run, so isLoggedIn already reports false
    // during those calls.
    setLoggedIn(false);
    // 退出第三方
    FacebookHelper.getInstance().revokePermissions();
    GoogleSignInHelper.getInstance().signOut();
    EventBus.getInstance().post(DialogResult.ofConfirm());
  }

  /**
   * Must be the last call on this instance, because login, switchAccount and bind delegate to the
   * flows that this sets to null.
   */
  public void release() {
    if (loginManager != null) {
      loginManager.reset();
    }
    loginManager = null;
    if (bindManager != null) {
      bindManager.dismissBindDialog();
    }
    bindManager = null;
  }
}
