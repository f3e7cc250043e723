/*
 * Shows a two-button confirmation dialog and reports the user's choice through a ConfirmCallback.
 * createView inflates the layout and stores both buttons, which initViews then wires up, so it
 * needs createView to have run first. A back press or the cancel button reports onCancel, the
 * confirm button reports onConfirm, and both buttons then dismiss the dialog. A null callback just
 * lets the dialog close.
 */
package com.pelvelor.gm.sdk.confirm;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.pelvelor.gm.sdk.view.dialog.BaseDialog;
import com.pelvelor.gm.x.utils.ResNames;
import com.pelvelor.gm.x.utils.base.ResourceUtils;

public class ConfirmDialog extends BaseDialog<ConfirmDialog>{
  private Button cancelButton;
  private Button confirmButton;
  private ConfirmCallback callback;
  
  public ConfirmDialog(Context context,ConfirmCallback confirmCallback) {
    super(context, false);
    this.callback = confirmCallback;
  }

  @Override
  public View createView() {
  	// The layout and view ids are resolved by name at runtime through ResNames and ResourceUtils.
  	View v = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(ResNames.getInstance().layoutName("l_17"), context), null);
    cancelButton = v.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_95"), context));
    confirmButton = v.findViewById(ResourceUtils.getId(ResNames.getInstance().idName("id_96"), context));
    // A back press cancels the dialog, but a touch outside it does not.
    setCancelable(true);
    setCanceledOnTouchOutside(false);
    this.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface di) {
        if(callback!=null){
          callback.onCancel();
        }
      }
    });
    return v;
  }

  @Override
  public void initViews() {
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(callback!=null){
          callback.onCancel();
        }
        // dismiss does not fire the OnCancelListener, so onCancel is reported once here.
        dismiss();
      }
    });
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(callback!=null){
          callback.onConfirm();
        }
        dismiss();
      }
    });
  }

  public interface ConfirmCallback{
    public void onConfirm();
    public void onCancel();
  }

}
