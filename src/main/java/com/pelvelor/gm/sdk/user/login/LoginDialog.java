/*
 * Runs an SDK sign-in dialog with three panels: account and password login, a quick panel with
 * guest, Google and Facebook buttons, and a registration form. createView inflates the layout and
 * binds every view field by resource name, and initViews then wires listeners and fills the form
 * from the first account stored in UserStore, so createView must run first. Account login and
 * registration send LoginParams or RegisterParams through HttpClient and pass the parsed
 * UserAccount to the LoginFlow listener. Third-party buttons are gated by the agreement flag and a
 * one-second debounce, then go through quickLogin, which can fall back to stored bound
 * credentials. Cancelling posts a failure event on EventBus and dismisses the dialog.
 */
package com.pelvelor.gm.sdk.user.login;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.net.params.BinitParams;
import com.pelvelor.gm.net.params.LoginParams;
import com.pelvelor.gm.net.params.RegisterParams;
import com.pelvelor.gm.sdk.SessionStore;
import com.pelvelor.gm.sdk.dialog.ChangePasswordDialog;
import com.pelvelor.gm.sdk.user.UserAccount;
import com.pelvelor.gm.sdk.user.UserStore;
import com.pelvelor.gm.sdk.user.UserListPopup;
import com.pelvelor.gm.sdk.view.EditText.ClearEditText;
import com.pelvelor.gm.sdk.view.common.Dialogs;
import com.pelvelor.gm.sdk.view.dialog.BaseDialog;
import com.pelvelor.gm.x.HttpClient;
import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.base.ResourceUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import anim.DialogAnimation;
import error.FailureException;
import http.HttpCallback;
import api.ApiResponse;
import result.LoginResult;
import result.SwitchResult;
import style.DialogStyle;

/**
 * Serves as the click listener for most controls; onClick routes by comparing the clicked view's
 * id with each field's id, so every field it compares must already be bound by createView.
 */
public class LoginDialog extends BaseDialog<LoginDialog> implements View.OnClickListener {

    private LinearLayout loginPanel;

    private LinearLayout quickPanel;

    /**
     * Set to null by dismiss; the click handlers and the login callbacks that check it then stop
     * reporting to the flow once the dialog is closed.
     */
    private LoginFlow loginListener;
    Activity activity;

    private CheckBox agreeCheckBox;

    private CheckBox privacyCheckBox;

    private LinearLayout registerPanel;

    private RelativeLayout bottomLayout;

    private RelativeLayout cancelLayout;

    private ImageView passwordToggle;

    /**
     * Flipped after each click on the password toggle; when true the next click shows the password
     * as plain text, and when false the next click masks it again.
     */
    private boolean passwordVisible = false;


    private ClearEditText accountInput;

    private ClearEditText passwordInput;

    private ClearEditText registerAccountInput;

    private ClearEditText registerPasswordInput;

    private ImageView registerPasswordToggle;

    /**
     * Starts true and is kept in step with agreeCheckBox by its listener and by the agreement
     * dialog callbacks; account login and every attemptLogin path check it first.
     */
    private boolean agreementAccepted = true;

    /**
     * Starts true and mirrors privacyCheckBox; only the register button checks it.
     */
    private boolean privacyAccepted = true;

    private UserListPopup userSelectPopup;

    private Button guestButton;

    private Button loginButton;

    private Button registerButton;

    private Button switchPanelButton;

    private Button quickLoginButton;

    private Button showRegisterButton;

    private Button changePasswordButton;

    private TextView userAgreementText;

    private TextView privacyText;

    private FrameLayout guestLayout;
    private FrameLayout googleLayout;
    private FrameLayout facebookLayout;

    private ImageView googleButton;

    private ImageView facebookButton;

    private boolean registerPasswordVisible = false;

    /**
     * Account last put into the login fields, either the first stored account or one picked from
     * the history popup; it stays null if the store was empty, and it is what the change-password
     * dialog receives.
     */
    private UserAccount selectedUser;

    private ImageView accountHistoryButton; // username history

    /**
     * Time of the last accepted third-party or guest click, used by attemptLogin's one-second
     * debounce; the initial 0 lets the first click through.
     */
    private long lastClickTime = 0L;
    /**
     * Holds the one agreement dialog opened by showDialog, so a new request can close the previous
     * one first.
     */
    private ModifyPasswordDialog agreementDialog;

    public LoginDialog(Activity activity, LoginFlow listener) {
        super(activity, false);
        this.activity = activity;
        this.loginListener = listener;

    }


    /**
     * Login type codes carried through attemptLogin and showAgreementDialog to dispatchLoginType;
     * showAgreementDialog also takes -1 to mean that no login follows.
     */
    private static final int TYPE_FACEBOOK = 1;
    private static final int TYPE_GOOGLE = 2;
    private static final int TYPE_GUEST = 3;
    private static final int TYPE_ACCOUNT = 4;

    /**
     * Clearing the listener after closing means later network replies and clicks find it null and
     * skip the flow.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        loginListener = null;
    }

    /**
     * Third-party and guest clicks go through attemptLogin only while a listener is set; the
     * agreement and privacy links open the same dialog type with different flags to update.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == facebookButton.getId()) {
            if (loginListener != null)
                attemptLogin(TYPE_FACEBOOK);
        } else if (view.getId() == googleButton.getId()) {
            if (loginListener != null)
                attemptLogin(TYPE_GOOGLE);
        } else if (view.getId() == guestButton.getId()) {
            if (loginListener != null)
                attemptLogin(TYPE_GUEST);
        } else if (view.getId() == cancelLayout.getId()) {
            if (loginListener != null) {
                // The static switchingAccount flag decides which result event is sent; both carry
                // code 10006 and the same message.
                if (!LoginFlow.switchingAccount) {
                    EventBus.getInstance().post(LoginResult.failure(10006, "user cancel."));
                } else {
                    EventBus.getInstance().post(SwitchResult.failure(10006, "user cancel."));
                }
                // Dismissing after the post also clears the listener, so this branch runs at most
                // once per dialog.
                dismiss();
            }
        } else if (view.getId() == userAgreementText.getId()) {
            // In this dialog, confirming clears the agreement flag and unticks the box, and
            // cancelling sets both back to accepted.
            showDialog(1, new ModifyPasswordDialog.ClickCallback() {
                @Override
                public void onConfirm() {
                    agreementAccepted = false;
                    agreeCheckBox.setChecked(false);
                }

                @Override
                public void onCancel() {
                    agreementAccepted = true;
                    agreeCheckBox.setChecked(true);
                }
            });
        } else if (view.getId() == privacyText.getId()) {
            // Same dialog and callback pattern as the agreement link, but it updates
            // privacyAccepted and its checkbox.
            showDialog(1, new ModifyPasswordDialog.ClickCallback() {
                @Override
                public void onConfirm() {
                    privacyAccepted = false;
                    privacyCheckBox.setChecked(false);
                }

                @Override
                public void onCancel() {
                    privacyAccepted = true;
                    privacyCheckBox.setChecked(true);
                }
            });
        } else if (view.getId() == showRegisterButton.getId()) {
            showRegisterPanel();
        } else if (view.getId() == changePasswordButton.getId()) {
            // Once the change-password dialog closes, the fields are refilled from the store so
            // they show whatever it now holds for the first account.
            ChangePasswordDialog.openChangePassword(activity, selectedUser, new ChangePasswordDialog.DismissCallback() {
                @Override
                public void onDismissed() {
                    fillLastUser();
                }
            });
        } else if (view.getId() == quickLoginButton.getId()) {
            // The quick-login button runs the permission check and then registers with the values
            // typed in the register panel.
            checkStoragePermission(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerAndLogin();
                }
            });


        }

    }


    /**
     * Reads and trims both fields, checks them, and sends a LoginParams request; a reply that
     * parses into a UserAccount goes to the listener together with the raw data.
     */
    private void loginWithAccount() {

        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // The account check comes first, so if both fields are empty only the str_14 message is
        // shown and no request is sent.
        if (TextUtils.isEmpty(account)) {
            Dialogs.show(context, context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_14"), context)));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Dialogs.show(context, context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_15"), context)));
            return;
        }

        LoginParams params = new LoginParams(account, password);
        HttpClient.getInstance().request(params, new HttpCallback.RequestCallback<ApiResponse>() {

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(ApiResponse data) {
                // If the reply data does not parse, an error message is shown and the dialog stays
                // open.
                UserAccount account = UserAccount.fromJson(data.data);
                if (account != null) {
                    if (loginListener != null)
                        loginListener.onLoginSuccess(data.data, account);
                } else {
                    Dialogs.show(context, "user data parse error, please try again.");
                }

            }

            @Override
            public void onError(Throwable t, boolean isParseError) {

                // Server-side failures show the server's own message; any other error shows the
                // generic str_16 text.
                if (t instanceof FailureException) {
                    Dialogs.show(context, ((FailureException) t).getServerMsg());
                } else {
                    Dialogs.show(context, context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_16"), context)));
                }


            }

            @Override
            public void onProgress(HttpCallback.ProgressCallback progress) {
            }
        });


    }


    /**
     * Same validation and reply handling as loginWithAccount, but it reads the register fields and
     * sends RegisterParams, so a successful registration is reported to the listener as a login.
     */
    private void registerAndLogin() {

        String account = registerAccountInput.getText().toString().trim();
        String password = registerPasswordInput.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            Dialogs.show(context, context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_14"), context)));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Dialogs.show(context, context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_15"), context)));
            return;
        }

        RegisterParams params = new RegisterParams(account, password);

        HttpClient.getInstance().request(params, new HttpCallback.RequestCallback<ApiResponse>() {


            @Override
            public void onSuccess(ApiResponse data) {
                UserAccount account = UserAccount.fromJson(data.data);
                if (account != null) {
                    if (loginListener != null)
                        loginListener.onLoginSuccess(data.data, account);
                } else {
                    Dialogs.show(context, "user data parse error, please try again.");
                }

            }

            @Override
            public void onError(Throwable t, boolean isParseError) {
                if (t instanceof FailureException) {
                    Dialogs.show(context, ((FailureException) t).getServerMsg());
                } else {
                    Dialogs.show(context, context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_16"), context)));
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onProgress(HttpCallback.ProgressCallback progress) {

            }


        });


    }

    /**
     * Hides the cancel area, so from this panel the visible way back is bottomLayout, whose click
     * calls showLoginPanel.
     */
    private void showRegisterPanel() {
        loginPanel.setVisibility(View.GONE);
        quickPanel.setVisibility(View.GONE);
        registerPanel.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);

        cancelLayout.setVisibility(View.GONE);
    }

    /**
     * Leaves cancelLayout as it is, so cancel stays available when coming from the login panel.
     */
    private void showQuickPanel() {
        loginPanel.setVisibility(View.GONE);
        quickPanel.setVisibility(View.VISIBLE);
        registerPanel.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Undoes both other panels, including restoring the cancel area that showRegisterPanel hid.
     */
    private void showLoginPanel() {
        loginPanel.setVisibility(View.VISIBLE);
        quickPanel.setVisibility(View.GONE);
        registerPanel.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Copies the first stored account into the login fields and selectedUser; a null or empty list
     * leaves the fields and selectedUser untouched.
     */
    private void fillLastUser() {
        LinkedList<UserAccount> userAccountList = UserStore.loadUsers();
        if (userAccountList == null || userAccountList.isEmpty()) {
            return;
        }
        selectedUser = userAccountList.getFirst();
        accountInput.setText(userAccountList.getFirst().getUserName());
        passwordInput.setText(userAccountList.getFirst().getPassword());

        // Places the cursor at the end of each filled field instead of at the start.
        accountInput.setSelection(accountInput.getText().length());

        passwordInput.setSelection(passwordInput.getText().length());

    }

    /**
     * Uses the fields assigned in createView, so it must run after it; sets the starting panel
     * state, then the listeners, checkboxes and password toggles.
     */
    @Override
    public void initViews() {

        // With both calls the back key and outside taps do not close the dialog; it closes through
        // the cancel area or the caller.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        loginPanel.setVisibility(View.VISIBLE);
        quickPanel.setVisibility(View.GONE);
        // registerPanel is not touched here, so at start its visibility is whatever the layout
        // declares.
        bottomLayout.setVisibility(View.GONE);

        cancelLayout.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);
        privacyText.setOnClickListener(this);


        guestButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        switchPanelButton.setOnClickListener(this);
        showRegisterButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);
        quickLoginButton.setOnClickListener(this);

        // Each third-party or guest entry appears only when its SessionStore flag is on.
        guestLayout.setVisibility(SessionStore.isGuestLoginEnabled() ? View.VISIBLE : View.GONE);
        facebookLayout.setVisibility(SessionStore.isFacebookLoginEnabled() ? View.VISIBLE : View.GONE);
        googleLayout.setVisibility(SessionStore.isGoogleLoginEnabled() ? View.VISIBLE : View.GONE);


        fillLastUser();

        accountHistoryButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The popup opens only when the store returns a non-empty list; otherwise the
                // click does nothing.
                if (UserStore.loadUsers() == null || UserStore.loadUsers().isEmpty()) {
                    return;
                }
                // Popup width matches the account field, and picking an item fills both fields the
                // same way fillLastUser does.
                userSelectPopup = new UserListPopup(context, accountInput.getWidth(), UserStore.loadUsers(), new UserListPopup.ItemListener() {

                    @Override
                    public void onItemChosen(UserAccount userAccount) {
                        selectedUser = userAccount;
                        accountInput.setText(userAccount.getUserName());
                        passwordInput.setText(userAccount.getPassword());
                        accountInput.setSelection(accountInput.getText().length());
                        passwordInput.setSelection(passwordInput.getText().length());
                    }

                    @Override
                    public void onDismiss() {
                        // When the popup closes and the store returns a non-null empty list, both
                        // fields are cleared; a null list leaves them as they are.
                        if (UserStore.loadUsers() != null && UserStore.loadUsers().isEmpty()) {
                            accountInput.getText().clear();
                            passwordInput.getText().clear();
                        }
                    }
                });
                userSelectPopup.show(accountInput);

            }
        });


        // The box is set before its listener is attached, so this initial setChecked does not
        // change the flag through the callback.
        agreeCheckBox.setChecked(agreementAccepted);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                agreementAccepted = isChecked;
            }
        });


        privacyCheckBox.setChecked(privacyAccepted);
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                privacyAccepted = isChecked;
            }
        });


        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showLoginPanel();
            }
        });


        // This listener replaces the one set to this earlier in the method, so the switch button
        // opens the quick panel and never reaches onClick.
        switchPanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuickPanel();
            }
        });

        // Starting state for the password toggle: flag true with the icon_e_open image, so the
        // first click switches to visible text.
        passwordVisible = true;
        passwordToggle.setImageResource(ResourceUtils.getDrawableId(ResNames.getInstance().drawableName("icon_e_open"), context));
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trace from the start: flag true, so the else branch sets visible-password input
                // and icon_e_close, then the flag becomes false; the next click takes this branch
                // back to masked input and icon_e_open.
                if (!passwordVisible) {

                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordToggle.setImageResource(ResourceUtils.getDrawableId(ResNames.getInstance().drawableName("icon_e_open"), context));
                } else {

                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordToggle.setImageResource(ResourceUtils.getDrawableId(ResNames.getInstance().drawableName("icon_e_close"), context));
                }

                // Moves the cursor back to the end after the input type changes; skipped when the
                // field is empty.
                if (!TextUtils.isEmpty(passwordInput.getText())) {
                    passwordInput.setSelection(passwordInput.getText().length());
                }

                if (passwordVisible) {
                    passwordVisible = false;
                } else {
                    passwordVisible = true;
                }
            }
        });

        // Same toggle state machine as the login password, kept separately for the register
        // password field.
        registerPasswordVisible = true;
        registerPasswordToggle.setImageResource(ResourceUtils.getDrawableId(ResNames.getInstance().drawableName("icon_e_open"), context));
        registerPasswordToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!registerPasswordVisible) {

                    registerPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    registerPasswordToggle.setImageResource(ResourceUtils.getDrawableId(ResNames.getInstance().drawableName("icon_e_open"), context));
                } else {

                    registerPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    registerPasswordToggle.setImageResource(ResourceUtils.getDrawableId(ResNames.getInstance().drawableName("icon_e_close"), context));
                }

                if (!TextUtils.isEmpty(registerPasswordInput.getText())) {
                    registerPasswordInput.setSelection(registerPasswordInput.getText().length());
                }

                if (registerPasswordVisible) {
                    registerPasswordVisible = false;
                } else {
                    registerPasswordVisible = true;
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without agreement, the dialog opens with -1, so accepting there does not start a
                // login and the button must be pressed again.
                if (agreementAccepted) {
                    loginWithAccount();
                } else {
                    showAgreementDialog(-1);
                }

            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without privacy acceptance it reuses the privacyText branch of onClick to open
                // the same privacy dialog.
                if (privacyAccepted) {
                    registerAndLogin();
                } else {
                    LoginDialog.this.onClick(privacyText);
                }
            }
        });


    }

    /**
     * Cancelling accepts the agreement and resumes the pending login. Example: Google clicked
     * while unticked calls this with 2, and cancel calls dispatchLoginType(2), which runs
     * quickLogin("1"); confirming clears the flag and nothing else happens.
     */
    private void showAgreementDialog(final int loginType) {

        showDialog(1, new ModifyPasswordDialog.ClickCallback() {
            @Override
            public void onConfirm() {
                agreementAccepted = false;
                agreeCheckBox.setChecked(false);
            }

            @Override
            public void onCancel() {
                agreementAccepted = true;
                agreeCheckBox.setChecked(true);
                if (loginType != -1)
                    dispatchLoginType(loginType);
            }
        });
    }

    /**
     * Resolves the layout and every view id by name through ResNames and ResourceUtils at run
     * time, and assigns all view fields used by initViews and onClick.
     */
    @Override
    public View createView() {
        View inflateView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(ResNames.getInstance().layoutName("l_1"), context), null);

        loginPanel = (LinearLayout) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_4"), context));

        quickPanel = (LinearLayout) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_5"), context));

        registerPanel = (LinearLayout) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_6"), context));

        bottomLayout = (RelativeLayout) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_7"), context));

        cancelLayout = (RelativeLayout) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_8"), context));

        accountInput = inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_9"), context));
        passwordInput = inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_10"), context));
        passwordToggle = inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_11"), context));
        accountHistoryButton = inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_11_1"), context));
        agreeCheckBox = (CheckBox) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_12"), context));
        userAgreementText = (TextView) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_13"), context));
        loginButton = (Button) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_14"), context));
        switchPanelButton = (Button) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_15"), context));
        showRegisterButton = (Button) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_16"), context));
        changePasswordButton = (Button) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_17"), context));

        guestLayout = (FrameLayout) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_18"), context));

        googleLayout = (FrameLayout) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_19"), context));

        facebookLayout = (FrameLayout) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_20"), context));
        guestButton = (Button) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_21"), context));

        googleButton = (ImageView) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_22"), context));

        facebookButton = (ImageView) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_23"), context));

        // The hint swap is installed on both login fields and, further down, on both register
        // fields.
        bindHintOnFocus(accountInput);
        bindHintOnFocus(passwordInput);

        registerAccountInput = (ClearEditText) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_24"), context));
        registerPasswordInput = (ClearEditText) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_25"), context));

        registerPasswordToggle = (ImageView) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_26"), context));

        privacyCheckBox = (CheckBox) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_27"), context));
        privacyText = (TextView) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_28"), context));
        registerButton = (Button) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_29"), context));

        quickLoginButton = (Button) inflateView.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_30"), context));
        bindHintOnFocus(registerAccountInput);
        bindHintOnFocus(registerPasswordInput);

        return inflateView;
    }


    // Handle different login type events, ignoring clicks within one second
    private void attemptLogin(int loginType) {
        // Worked case: a click at 5000 ms is accepted and stored; one at 5600 is dropped (600 <
        // 1000) and does not move lastClickTime; one at 6100 is accepted.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 1000) {
            return;
        }
        lastClickTime = currentTime;
        // Without agreement the type is parked in the agreement dialog and runs only if that
        // dialog is cancelled.
        if (!agreementAccepted) {
            showAgreementDialog(loginType);
        } else {
            dispatchLoginType(loginType);
        }
    }


    /**
     * Hides the hint while the field has focus and restores it afterwards, using the view's tag to
     * hold the hint text.
     */
    private void bindHintOnFocus(final EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText et = (EditText) v;
                if (!hasFocus) {
                    // Restoring relies on the tag saved when focus was gained, so focus must have
                    // been gained before it is lost.
                    et.setHint(et.getTag().toString());
                } else {
                    // Saves the hint before clearing it; a second gain without a loss in between
                    // would save the empty hint.
                    et.setTag(et.getHint().toString());
                    et.setHint(""); // Clear hint when gaining focus
                }
            }
        });
    }

    /**
     * Below API 23 it runs the callback straight away; otherwise it requests only the permissions
     * not yet granted, with request code 2, and runs the callback right after without waiting for
     * the user's answer. The callback always receives a null view.
     */
    public void checkStoragePermission(Activity activity, View.OnClickListener runnable) {
        List<String> permissionList = new ArrayList<>();
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (Build.VERSION.SDK_INT < 23) {
            runnable.onClick(null);
            return;
        }


        permissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            // Only permissions not yet granted are collected, so when both are held no request is
            // made.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {


                permissionList.add(permission);
            }


        }

        if (permissionList.size() != 0) {
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), 2);
            runnable.onClick(null);
        } else {
            runnable.onClick(null);
        }
    }


    /**
     * Type "2" comes from the Facebook button and "1" from Google (see dispatchLoginType). A
     * BinitParams request is sent first, and on success the flow is asked to start that platform's
     * login.
     */
    private void quickLogin(final String type) {
        BinitParams params = new BinitParams(type);
        HttpClient.getInstance().request(params, new HttpCallback.RequestCallback<ApiResponse>() {

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(ApiResponse data) {
                if (type.equals("2")) {
                    loginListener.loginWithFacebook();
                }

                if (type.equals("1")) {
                    loginListener.loginWithGoogle();
                }
            }

            @Override
            public void onError(Throwable t, boolean isParseError) {
                // On a server-side failure it falls back to the bound account saved in
                // SessionStore for that platform; other errors show only the generic str_16
                // message.
                if (t instanceof FailureException) {
                    UserAccount bindAccount = null;

                    if (type.equals("2")) {
                        bindAccount = UserAccount.fromBindJson(SessionStore.getFbUserList());
                    }

                    if (type.equals("1")) {
                        bindAccount = UserAccount.fromBindJson(SessionStore.getGpUserList());
                    }


                    // With no usable bound account it returns to the login panel and shows str_17
                    // for Google, or str_18 otherwise.
                    if (bindAccount == null) {
                        showLoginPanel();
                        if (type.equals("1")) {
                            Dialogs.show(context, context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_17"), context)));
                        } else {
                            Dialogs.show(context, context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_18"), context)));
                        }
                    } else {
                        // A bound account found in storage is logged in directly with its saved
                        // name and password.
                        loginWithCredentials(bindAccount.getUserName(), bindAccount.getPassword());
                    }
                } else {
                    Dialogs.show(context, context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_16"), context)));
                }
            }

            @Override
            public void onProgress(HttpCallback.ProgressCallback progress) {

            }
        });

    }

    /**
     * Login used for the bound-account fallback: a parse failure or server-side failure shows no
     * message and returns to the login panel, while other errors show str_16.
     */
    private void loginWithCredentials(String account, String password) {
        LoginParams params = new LoginParams(account, password);
        HttpClient.getInstance().request(params, new HttpCallback.RequestCallback<ApiResponse>() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(ApiResponse data) {

                UserAccount account = UserAccount.fromJson(data.data);
                if (account != null) {
                    if (loginListener != null)
                        loginListener.onLoginSuccess(data.data, account);
                } else {
                    showLoginPanel();
                }
            }

            @Override
            public void onError(Throwable t, boolean isParseError) {
                if (t instanceof FailureException) {
                    showLoginPanel();
                } else {
                    Dialogs.show(context, context.getString(ResourceUtils.getStringId(ResNames.getInstance().stringName("str_16"), context)));
                }
            }

            @Override
            public void onProgress(HttpCallback.ProgressCallback progress) {

            }
        });

    }


    /**
     * Closes any agreement dialog still showing, so at most one is open, then opens a new
     * animated, dimmed dialog of the given type.
     */
    private void showDialog(int type, ModifyPasswordDialog.ClickCallback listener) {
        if (agreementDialog != null && agreementDialog.isShowing()) {
            agreementDialog.dismiss();
        }
        agreementDialog = null;
        // The context is cast to Activity, so this dialog must have been created with an Activity.
        agreementDialog = new ModifyPasswordDialog((Activity) context, type, listener);
        agreementDialog.showAnimation(new DialogAnimation())
                .style(new DialogStyle())
                .dimEnabled(true).show();
    }

    /**
     * Opens the dialog with a null callback.
     */
    private void showDialog(int type) {
        showDialog(type, null);
    }

    // dispatch login type logic

    private void dispatchLoginType(int loginType) {
        // Any code not listed, including -1, does nothing.
        switch (loginType) {
            case TYPE_FACEBOOK:
                quickLogin("2");
                break;
            case TYPE_GOOGLE:
                quickLogin("1");
                break;
            case TYPE_GUEST:
                // Guest login goes straight to the flow, with no request from this dialog.
                loginListener.loginAsGuest();
                break;
            case TYPE_ACCOUNT:
                showLoginPanel();
                break;
        }
    }


}
