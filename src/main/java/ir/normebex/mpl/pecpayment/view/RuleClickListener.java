package ir.normebex.mpl.pecpayment.view;

import android.app.AlertDialog;
import android.view.View;

import ir.normebex.mpl.pecpayment.R;

/**
 * Shows the payment rules over the payment dialog.
 */
public final class RuleClickListener implements View.OnClickListener {

    private CardPaymentDialog dialog;

    public RuleClickListener(CardPaymentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(dialog.initiator, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.rules_title)
                .setMessage(R.string.rules_text)
                .setPositiveButton("تایید", null)
                .show();
    }
}
