/*
 * Wraps one Dialog inflated from dialog_alert and reuses it for success and error messages, with a
 * header strip colored green or red. The constructor looks up the views once and makes the OK
 * button dismiss the dialog. show and showError then set the text, widen the window and make the
 * dialog non-cancelable, so only the OK button or dismiss() closes it. setOkClickListener replaces
 * the default listener, so a replacement must dismiss the dialog itself if it should close.
 */
package com.ellarex.View;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellarex.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class DialogAlert {
    Dialog dialog;
    TextView tv_title;
    TextView tv_msg;
    TextView tv_remaining;
    Button btn_ok;
    LinearLayout ll_color;
    Activity activity;

    public DialogAlert(Activity activity) {
        this.activity=activity;
        dialog = new Dialog(activity);
        // The content view must be set before the findViewById calls, because the views come from
        // this layout.
        dialog.setContentView(R.layout.dialog_alert);
        tv_title = dialog.findViewById(R.id.tv_dialog_alert_title);
        tv_msg = dialog.findViewById(R.id.tv_dialog_alert_msg);
        tv_remaining = dialog.findViewById(R.id.tv_dialog_alert_remaining);
        btn_ok = dialog.findViewById(R.id.btn_dialog_alert_ok);
        ll_color = dialog.findViewById(R.id.ll_dialog_alert_color);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void show(String title, String msg) {
        tv_title.setText(title);
        tv_msg.setText(msg);
        ll_color.setBackgroundColor(Color.parseColor("#18934d"));
        // Called after setContentView so that the window spans the screen width while its height
        // follows the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    public void showError(String title, String msg) {
        tv_title.setText(title);
        tv_msg.setText(msg);
        ll_color.setBackgroundColor(Color.parseColor("#f8283c"));
        tv_remaining.setVisibility(View.GONE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Skips showing while the activity is finishing, since the dialog's window cannot be
        // attached to an activity that is going away.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
    public void dismiss() {
        dialog.dismiss();
    }


    public void setOkClickListener(View.OnClickListener onClickListener) {
        btn_ok.setOnClickListener(onClickListener);
    }

    /**
     * Parses s as an int and groups thousands with commas, so "1234567" becomes "1,234,567"; a
     * non-integer string throws NumberFormatException.
     */
    private String numberFromat(String s) {
        int num = Integer.parseInt(s);

        DecimalFormat numberFormat = new DecimalFormat("#,###");

        DecimalFormatSymbols symbols = numberFormat.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        numberFormat.setDecimalFormatSymbols(symbols);

        return numberFormat.format(num);
    }
}
