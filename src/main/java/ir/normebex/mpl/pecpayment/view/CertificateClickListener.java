package ir.normebex.mpl.pecpayment.view;

import ir.normebex.mpl.pecpayment.R;

/**
 * Shows the gateway's certificate over the payment dialog.
 */
public final class CertificateClickListener extends RuleClickListener {

    public CertificateClickListener(CardPaymentDialog dialog) {
        // Only these two string resources set this listener apart from its parent.
        super(dialog, R.string.certificate_title, R.string.certificate_text);
    }
}
