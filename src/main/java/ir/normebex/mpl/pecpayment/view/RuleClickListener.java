/*
 * Opens a plain alert over the payment dialog's activity, with a title and message given as string
 * resource ids: the rules strings by default, or whatever ids the package-private constructor is
 * given.
 */
package ir.normebex.mpl.pecpayment.view;

import android.app.AlertDialog;
import android.view.View;

import ir.normebex.mpl.pecpayment.R;

/**
 * Shows the payment rules over the payment dialog; CertificateClickListener shows the certificate
 * the same way.
 */
public class RuleClickListener implements View.OnClickListener {

    private CardPaymentDialog dialog;
    private int title;
    private int text;

    public RuleClickListener(CardPaymentDialog dialog) {
        this(dialog, R.string.rules_title, R.string.rules_text);
    }

    RuleClickListener(CardPaymentDialog dialog, int title, int text) {
        this.dialog = dialog;
        this.title = title;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        // The alert uses dialog.initiator as its context. The positive button has no listener, so
        // tapping it only dismisses the alert.
        new AlertDialog.Builder(dialog.initiator, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton("تایید", null)
                .show();
    }
}
