/*
 * Shows the provider picker that AccountBinder opens for BIND_ALL. It inflates its layout, wires
 * the buttons to itself, and forwards Facebook and Google taps to the binder after storing the
 * choice in AccountBinder.selectedBindType. The binder reference is held only until the dialog is
 * dismissed.
 */
package com.pelvelor.gm.sdk.user.bind;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvelor.gm.ThreeGMQuantity;
import com.pelvelor.gm.sdk.view.dialog.BaseDialog;
import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.base.ResourceUtils;

public class BindDialog extends BaseDialog<BindDialog> implements View.OnClickListener {

    private LinearLayout fbButton;
    private LinearLayout googleButton;
    private LinearLayout twitterButton;
    private RelativeLayout closeButton;
    private AccountBinder binder;

    public BindDialog(Activity context, AccountBinder binder) {
        super(context, false);
        this.binder = binder;
    }

    @Override
    public View createView() {
        // initViews calls methods on these fields, so they must be assigned here first.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(ResNames.getInstance().layoutName("l_11"), context), null);
        fbButton = view.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_69"), context));
        twitterButton = view.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_70"), context));
        googleButton = view.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_71"), context));
        closeButton = view.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_72"), context));
        return view;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the binder makes any later taps do nothing; the null checks in onClick rely on
        // this.
        binder = null;
    }

    @Override
    public void initViews() {
        // Touches outside the dialog do not close it, but the back key can cancel it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        fbButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by comparing view ids.
        if (v.getId() == fbButton.getId()) {
            if (binder != null) {
                // The choice is stored before sign-in starts, so any failure that follows shows
                // the message for this provider.
                AccountBinder.selectedBindType = ThreeGMQuantity.BIND_FB;
                binder.startFacebookBind();
            }
        } else if (v.getId() == googleButton.getId()) {
            if (binder != null) {
                AccountBinder.selectedBindType = ThreeGMQuantity.BIND_GP;
                binder.startGoogleBind();
            }
        } else if (v.getId() == closeButton.getId()) {
            dismiss();
        }
    }
}
