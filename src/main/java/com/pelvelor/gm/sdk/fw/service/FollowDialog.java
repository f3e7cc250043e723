/*
 * Builds the customer-service dialog's view in code: a padded white column with the title bold and
 * centred. Below it come header, info, gz, gzaccount, tel and qq, in that order, as selectable
 * lines. createView and initViews override BaseDialog hooks.
 */
package com.pelvelor.gm.sdk.fw.service;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelor.gm.sdk.view.dialog.BaseDialog;

/**
 * Customer-service entry of the ball menu: shows the texts of its "kf" item, one line each, the
 * empty ones left out. A tap outside closes it.
 */
public class FollowDialog extends BaseDialog<FollowDialog> {
    /**
     * Kept from the constructor until createView reads them; null or empty values produce no line.
     */
    private String title;
    private String info;
    private String tel;
    private String gz;
    private String gzaccount;
    private String header;
    private String qq;

    public FollowDialog(Activity activity, String title, String info, String tel, String gz, String gzaccount, String header, String qq) {
        super(activity, false);
        this.title = title;
        this.info = info;
        this.tel = tel;
        this.gz = gz;
        this.gzaccount = gzaccount;
        this.header = header;
        this.qq = qq;
    }

    @Override
    public View createView() {
        // 16dp of padding in pixels; at a density of 2.0 that is 32px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        // Sizes are in sp. Only the title line is bold, centred and not selectable.
        addLine(root, title, 18, true);
        addLine(root, header, 15, false);
        addLine(root, info, 14, false);
        addLine(root, gz, 14, false);
        addLine(root, gzaccount, 14, false);
        addLine(root, tel, 14, false);
        addLine(root, qq, 14, false);
        return root;
    }

    private void addLine(LinearLayout root, String text, int sizeSp, boolean bold) {
        // TextUtils.isEmpty is true for both null and "", so neither adds a line.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView line = new TextView(context);
        line.setText(text);
        line.setTextSize(sizeSp);
        line.setTextColor(Color.parseColor("#333333"));
        line.setGravity(bold ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        if (bold) {
            line.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Non-title lines can be selected so the user can copy numbers and account names.
        line.setTextIsSelectable(!bold);
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void initViews() {
        // Being cancelable also lets the back key close the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
