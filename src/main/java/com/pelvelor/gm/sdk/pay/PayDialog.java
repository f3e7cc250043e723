/*
 * A modal payment dialog where the player picks in-app payment, a web payment page, or cancel,
 * gated by an agreement checkbox. createView finds the layout's views and initViews wires them, so
 * initViews relies on fields createView has set. Confirm hands the stored pay bean to the
 * callback. The web option opens PayWebActivity with payUrl instead. When showChoice is false,
 * initViews skips the choice: it schedules its own dismissal and opens the web page at once.
 */
package com.pelvelor.gm.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvelor.gm.param.ThreeGMPayBean;
import com.pelvelor.gm.sdk.flow.PayFlow;
import com.pelvelor.gm.sdk.user.UserAccount;
import com.pelvelor.gm.sdk.user.login.ModifyPasswordDialog;
import com.pelvelor.gm.sdk.view.dialog.BaseDialog;
import com.pelvelor.gm.x.utils.base.ResourceUtils;
import com.pelvelor.gm.x.utils.ResNames;
import anim.DialogAnimation;
import style.DialogStyle;

public class PayDialog extends BaseDialog<PayDialog> implements View.OnClickListener{
    private PayFlow.OnPayBeanReady callback;
    private ThreeGMPayBean payBean;
    private String payUrl;
    /**
     * Boxed, but initViews unboxes it with !showChoice, so it must be non-null by then.
     */
    private Boolean showChoice;
    /**
     * Mirrors the checkbox, which starts checked. onClick refuses every button while this is
     * false.
     */
    private boolean agreed = true;
    private ModifyPasswordDialog agreementDialog;

    private LinearLayout contentLayout;
    private LinearLayout confirmLayout;
    private LinearLayout webLayout;
    private RelativeLayout cancelLayout;
    private CheckBox agreeCheckBox;
    private TextView agreementView;

    /**
     * The user argument is not stored. The context is used later to start PayWebActivity and is
     * cast to Activity for the agreement dialog.
     */
    public PayDialog(Context c
            , ThreeGMPayBean bean
            , UserAccount user
            , String payUrl
            , Boolean showChoice
            , PayFlow.OnPayBeanReady callback){
        super(c);
        this.context = c;
        this.callback = callback;
        this.payBean = bean;
        this.showChoice = showChoice;
        this.payUrl = payUrl;
    }

    @Override
    public View createView() {
        // Layout and view ids are resolved at runtime from names supplied by ResNames rather than
        // from compiled R constants.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(ResNames.getInstance().layoutName("l_20"), context), null);
        contentLayout = view.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_104"), context));
        confirmLayout = view.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_105"), context));
        webLayout = view.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_106"), context));
        cancelLayout = view.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_107"), context));
        agreeCheckBox = view.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_108"), context));
        agreementView = view.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_109"), context));
        return view;
    }

    @Override
    public void initViews() {
        // Outside taps and back presses cannot close the dialog, so it ends only through its own
        // buttons or the automatic web path.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        confirmLayout.setOnClickListener(this);
        webLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        agreeCheckBox.setChecked(true);
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the agreement re-checks the box, so reading the terms counts as
                // agreeing.
                agreeCheckBox.setChecked(true);
                showAgreementDialog(1, null);
            }
        });
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps agreed in step with the box so onClick can check a field instead of the
                // view.
                agreed = isChecked;
            }
        });
        contentLayout.setVisibility(View.VISIBLE);
        setPosition(Gravity.CENTER, 0, 0);
        if(!showChoice) {
            // Dismissal goes through the view's message queue instead of running inside initViews,
            // while the web activity is started immediately.
            contentLayout.post(this::dismiss);
            Intent intent = new Intent(context, PayWebActivity.class);
            intent.putExtra("webUrl",payUrl);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // A click while unchecked only shows the agreement. showAgreementDialog sets agreed back
        // to true, so the next click goes through even though the box is not re-checked.
        if (!agreed) {
            showAgreementDialog(1, null);
            return;
        }
        if (v.getId() == confirmLayout.getId()) {
            // Requires a non-null callback; the dialog closes right after handing over the bean.
            callback.onReady(payBean);
            dismiss();
        } else if(v.getId() == webLayout.getId()) {
            callback = null;
            dismiss();
            Intent intent = new Intent(context, PayWebActivity.class);
            intent.putExtra("webUrl",payUrl);
            context.startActivity(intent);
        } else if (v.getId() == cancelLayout.getId()) {
            dismiss();
        }
    }

    /**
     * Closes any agreement dialog already showing before making a new one, so at most one is open.
     * The cast throws ClassCastException if the context is not an Activity.
     */
    private void showAgreementDialog(int mode, ModifyPasswordDialog.ClickCallback listener) {
        if (agreementDialog != null && agreementDialog.isShowing()) {
            agreementDialog.dismiss();
        }
        agreed = true;
        agreementDialog = null;
        agreementDialog = new ModifyPasswordDialog((Activity) context, mode, listener);
        agreementDialog.showAnimation(new DialogAnimation()).style(new DialogStyle()).dimEnabled(true)
                .show();
    }

    /**
     * Only the base setup runs here. showChoice stays null, so initViews, which unboxes it, needs
     * the main constructor instead.
     */
    public PayDialog(Context context, boolean popupStyle) {
        super(context, popupStyle);
    }

    public PayDialog(Context context, boolean popupStyle, boolean fullScreen) {
        super(context, popupStyle, fullScreen);
    }
}
