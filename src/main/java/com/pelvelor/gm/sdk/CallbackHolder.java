package com.pelvelor.gm.sdk;

import com.pelvelor.gm.event.EventBus;
import com.pelvelor.gm.param.ThreeGMCallBack;
import com.pelvelor.gm.param.ThreeGMLogoutCallBack;
import com.pelvelor.gm.sdk.confirm.DialogResult;

import app.annotation.MethodEvent;
import events.SwitchAccountEvent;
import result.BindResult;
import result.ExitResult;
import result.InitResult;
import result.LoginResult;
import result.PayResult;
import result.SubmitResultEvent;
import result.SwitchResult;

/**
 * Keeps the game's callbacks and turns the result events posted on the EventBus into calls on
 * them, on the main thread. Each set* replaces the earlier callback of its kind; a result that
 * arrives while no callback of its kind is set is dropped. This is the one place that marks the
 * SDK initialized (init success) and logged in (login or switch success).
 */
public class CallbackHolder {

    private final ThreeGMSdkImpl sdk;

    private ThreeGMCallBack initCallback;
    private ThreeGMCallBack loginCallback;
    private ThreeGMCallBack switchCallback;
    private ThreeGMLogoutCallBack logoutCallback;
    private ThreeGMCallBack bindCallback;
    private ThreeGMCallBack payCallback;
    private ThreeGMCallBack submitCallback;
    private ThreeGMCallBack exitCallback;

    public CallbackHolder(ThreeGMSdkImpl sdk) {
        this.sdk = sdk;
    }

    /**
     * Registers this holder on the EventBus.
     *
     * @return this holder
     */
    public CallbackHolder initialize() {
        EventBus.getInstance().register(this);
        return this;
    }

    public void setInitCallback(ThreeGMCallBack initCallback) {
        this.initCallback = initCallback;
    }

    public void setLoginCallback(ThreeGMCallBack loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void setSwitchCallback(ThreeGMCallBack switchCallback) {
        this.switchCallback = switchCallback;
    }

    public void setLogoutCallback(ThreeGMLogoutCallBack logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public void setBindCallback(ThreeGMCallBack bindCallback) {
        this.bindCallback = bindCallback;
    }

    public void setPayCallback(ThreeGMCallBack payCallback) {
        this.payCallback = payCallback;
    }

    public void setSubmitCallback(ThreeGMCallBack submitCallback) {
        this.submitCallback = submitCallback;
    }

    public void setExitCallback(ThreeGMCallBack exitCallback) {
        this.exitCallback = exitCallback;
    }

    /**
     * A success hands the game the init settings JSON (InitResult's adsInfo).
     */
    @MethodEvent
    public void onInitResult(InitResult result) {
        ThreeGMSdkImpl.logger.debugFormatted("init result: " + result);
        if (result.getRet() == InitResult.SUCCESS) {
            ThreeGMSdkImpl.setInitialized(true);
            if (initCallback != null) {
                initCallback.onSuccess(result.getAdsInfo());
            }
        } else if (initCallback != null) {
            initCallback.onFail(result.getInitCode(), result.getInitMsg());
        }
    }

    /**
     * A success hands the game the user's token JSON.
     */
    @MethodEvent
    public void onLoginResult(LoginResult result) {
        ThreeGMSdkImpl.logger.debugFormatted("login result: " + result);
        if (result.getRet() == LoginResult.SUCCESS) {
            ThreeGMSdkImpl.setLoggedIn(true);
            if (loginCallback != null) {
                loginCallback.onSuccess(result.getUserInfo());
            }
        } else if (loginCallback != null) {
            loginCallback.onFail(result.getLoginCode(), result.getLoginMsg());
        }
    }

    @MethodEvent
    public void onSwitchResult(SwitchResult result) {
        ThreeGMSdkImpl.logger.debugFormatted("switch result: " + result);
        if (result.getRet() == SwitchResult.SUCCESS) {
            ThreeGMSdkImpl.setLoggedIn(true);
            if (switchCallback != null) {
                switchCallback.onSuccess(result.getUserInfo());
            }
        } else if (switchCallback != null) {
            switchCallback.onFail(result.getSwitchCode(), result.getSwitchMsg());
        }
    }

    @MethodEvent
    public void onBindResult(BindResult result) {
        ThreeGMSdkImpl.logger.debugFormatted("bind result: " + result);
        if (bindCallback == null) {
            return;
        }
        if (result.getRet() == BindResult.SUCCESS) {
            bindCallback.onSuccess(result.getBindInfo());
        } else {
            bindCallback.onFail(result.getBindCode(), result.getBindMsg());
        }
    }

    @MethodEvent
    public void onPayResult(PayResult result) {
        ThreeGMSdkImpl.logger.debugFormatted("pay result: " + result);
        if (payCallback == null) {
            return;
        }
        if (result.getRet() == PayResult.SUCCESS) {
            payCallback.onSuccess(result.getPayInfo());
        } else {
            payCallback.onFail(result.getPayCode(), result.getPayMsg());
        }
    }

    /**
     * Also receives the results of the SDK's own reports (login, registration and pay events),
     * which reach the game's submit callback when one is set.
     */
    @MethodEvent
    public void onSubmitResult(SubmitResultEvent result) {
        ThreeGMSdkImpl.logger.debugFormatted("submit result: " + result);
        if (submitCallback == null) {
            return;
        }
        if (result.getRet() == SubmitResultEvent.SUCCESS) {
            submitCallback.onSuccess(result.getSubmitInfo());
        } else {
            submitCallback.onFail(result.getSubmitCode(), result.getSubmitMsg());
        }
    }

    @MethodEvent
    public void onExitResult(ExitResult result) {
        ThreeGMSdkImpl.logger.debugFormatted("exit result: " + result);
        if (exitCallback == null) {
            return;
        }
        if (result.getRet() == ExitResult.SUCCESS) {
            exitCallback.onSuccess(result.getExitInfo());
        } else {
            exitCallback.onFail(result.getExitCode(), result.getExitMsg());
        }
    }

    /**
     * UserManager.logout posts a DialogResult once the user is logged out.
     */
    @MethodEvent
    public void onLogoutResult(DialogResult result) {
        ThreeGMSdkImpl.logger.debugFormatted("logout result: " + result.getCode());
        if (logoutCallback != null) {
            logoutCallback.onLogoutSuc();
        }
    }

    /**
     * The float ball's switch row: the SDK logs the user out the same way threeGMLogout does,
     * and the game hears of it through the logout callback (via the DialogResult above).
     */
    @MethodEvent
    public void onSwitchAccount(SwitchAccountEvent event) {
        ThreeGMSdkImpl.logger.debugFormatted("switch account requested.");
        sdk.threeGMLogout(ThreeGMSdkImpl.getCurrentActivity());
    }
}
