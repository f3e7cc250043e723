/*
 * Immutable dialog outcome whose private constructor leaves ofConfirm and ofCancel as the only
 * factories, so its code is always CONFIRM or CANCEL.
 */
package com.pelvelor.gm.sdk.confirm;

public class DialogResult {
  public static final int CONFIRM = 2;
  public static final int CANCEL = 3;
  private int code;
  private DialogResult(int code){
    this.code=code;
  }
  public static DialogResult ofConfirm(){
    return new DialogResult(CONFIRM);
  }
  public static DialogResult ofCancel(){
    return new DialogResult(CANCEL);
  }

  public int getCode(){
    return code;
  }
}
