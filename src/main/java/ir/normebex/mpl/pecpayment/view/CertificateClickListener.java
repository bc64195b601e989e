package ir.normebex.mpl.pecpayment.view;

import android.app.AlertDialog;
import android.view.View;

import ir.normebex.mpl.pecpayment.R;

/**
 * Shows the gateway's certificate over the payment dialog.
 */
public final class CertificateClickListener implements View.OnClickListener {

    private CardPaymentDialog dialog;

    public CertificateClickListener(CardPaymentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(dialog.initiator, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.certificate_title)
                .setMessage(R.string.certificate_text)
                .setPositiveButton("تایید", null)
                .show();
    }
}
