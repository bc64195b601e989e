package ir.normebex.mpl.pecpayment.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.model.entity.PaymentLine;
import ir.normebex.mpl.pecpayment.network.BillPaymentService;
import ir.normebex.mpl.pecpayment.network.CardPaymentService;
import ir.normebex.mpl.pecpayment.network.PurchasePaymentService;
import ir.normebex.mpl.pecpayment.network.TopUpService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry activity for a card payment. Started with the extras Type ("1" purchase, "2" bill,
 * "3" top-up, "4" balance inquiry), Token, OrderId (int) and TSPEnabled (int), it fetches the order
 * of the token and shows the CardPaymentDialog of that type. Its result: 1 success, 2 error or
 * cancel, 0 could not start; String extras enData, message, errorType, state.
 */
public class PaymentInitiator extends Activity implements Response.Listener<JSONObject>, Response.ErrorListener {

    /** True from the start of a payment until the dialog has the server's answer or is left. */
    public static boolean isProcessing;

    private ProgressDialog progressDialog;

    /** Kept so onRequestPermissionsResult can reach the receipt to share. */
    private CardPaymentDialog paymentDialog;

    private String type;

    private String token;

    private int orderId;

    /** Forgets the card chosen in the last dialog (CardPaymentDialog's static selection). */
    public static void clearState() {
        CardPaymentDialog.cardSelected = false;
        CardPaymentDialog.selectedPan = null;
    }

    /** Marks the payment as over. */
    public static void notifyFinished() {
        isProcessing = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared before a new dialog, so a card chosen in an earlier payment is not preselected.
        clearState();
        isProcessing = true;

        Intent intent = getIntent();
        this.type = intent.getStringExtra("Type");
        this.token = intent.getStringExtra("Token");
        // OrderId defaults to 0 when absent and is passed on as text.
        this.orderId = intent.getIntExtra("OrderId", 0);

        // The dialog cannot be cancelled; only onResponse or onErrorResponse dismisses it.
        this.progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        this.progressDialog.setMessage("در حال اتصال به درگاه ، لطفا منتظر بمانید ...");
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();

        // The answer arrives through onResponse or onErrorResponse.
        PurchasePaymentService.getInstance(this).requestInfo(this.token, this, this);
    }

    /** The order of the token: configures the services and shows the dialog of the Type. */
    @Override
    public void onResponse(JSONObject info) {
        if (!info.has("Status")) {
            // Not an answer of the payment server.
            onErrorResponse(null);
            return;
        }
        this.progressDialog.dismiss();
        int status = info.optInt("Status");
        // A nonzero Status ends with result 0, with the status as both errorType and state.
        if (status != 0) {
            end(0, new Intent(), status, status);
            return;
        }
        // The dialog also reads services other than the one of its mode (shop picture from
        // PurchasePaymentService, merchant number from TopUpService in balance mode).
        PurchasePaymentService.getInstance(this).configure(this.token, info);
        CardPaymentService.getInstance(this).configure(this.token, info);
        TopUpService.getInstance(this).configure(this.token, info);
        BillPaymentService.getInstance(this).configure(this.token, info);

        ArrayList<PaymentLine> cards = new ArrayList<>();
        JSONArray savedCards = info.optJSONArray("Cards");
        // A missing Cards or FastPayBins array gives an empty list.
        for (int i = 0; savedCards != null && i < savedCards.length(); i++) {
            JSONObject card = savedCards.optJSONObject(i);
            PaymentLine line = new PaymentLine();
            line.setId(text(card, "Id"));
            line.setMask(text(card, "Mask"));
            line.setPan(text(card, "Pan"));
            line.setExpiryMonth(text(card, "ExpM"));
            line.setExpiryYear(text(card, "ExpY"));
            cards.add(line);
        }
        ArrayList<String> fastPayBins = new ArrayList<>();
        JSONArray bins = info.optJSONArray("FastPayBins");
        for (int i = 0; bins != null && i < bins.length(); i++) {
            fastPayBins.add(bins.optString(i));
        }

        String requestId = text(info, "RequestId");
        String referenceNumber = text(info, "ReferenceNumber");
        // The order comes from the intent's OrderId, not from the server reply.
        String order = String.valueOf(this.orderId);
        String exponent = text(info, "Exponent");
        String modulus = text(info, "Modulus");
        String shopName = text(info, "ShopName");
        // optLong gives 0 when Amount is absent, so amount is then "0".
        String amount = String.valueOf(info.optLong("Amount"));
        // String.valueOf turns a missing Type into "null", which falls to the purchase dialog like
        // any unknown value.
        switch (String.valueOf(this.type)) {
            case "2":
                this.paymentDialog = new CardPaymentDialog(this, requestId, amount, text(info, "BillType"), referenceNumber, order, exponent, modulus, null, shopName, cards, this, false, fastPayBins);
                break;
            case "3":
                this.paymentDialog = new CardPaymentDialog(this, requestId, amount, referenceNumber, order, exponent, modulus, null, shopName, cards, info.optInt("Operator"), this, false, fastPayBins);
                break;
            case "4":
                // The balance inquiry takes no amount and no fast-pay list.
                this.paymentDialog = new CardPaymentDialog(this, requestId, referenceNumber, order, exponent, modulus, null, shopName, cards, this, false);
                break;
            default:
                this.paymentDialog = new CardPaymentDialog(this, requestId, referenceNumber, order, exponent, modulus, null, shopName, cards, this, false, fastPayBins);
        }
        this.paymentDialog.show();
    }

    /** The server could not be reached: result 0 with errorType 1000. */
    @Override
    public void onErrorResponse(VolleyError error) {
        this.progressDialog.dismiss();
        // State -1 is used here; the error argument is not read, which is why a null error is also
        // accepted.
        end(0, new Intent(), 1000, -1);
    }

    /**
     * Ends the payment with what a service hands back (CardPaymentDialog's sendResult): result 1
     * when state is 0, else 2.
     */
    public final void finishWithResult(String enData, String message, int state, int errorType) {
        Intent data = new Intent();
        data.putExtra("enData", enData);
        data.putExtra("message", message);
        // Example: state 0 gives result 1; state 5 gives result 2 with state "5".
        end(state == 0 ? 1 : 2, data, errorType, state);
    }

    /**
     * Every result path ends here, so isProcessing is cleared and errorType and state are always
     * strings.
     */
    private void end(int resultCode, Intent data, int errorType, int state) {
        isProcessing = false;
        data.putExtra("errorType", String.valueOf(errorType));
        data.putExtra("state", String.valueOf(state));
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onDestroy() {
        // The activity can be destroyed while the progress dialog still shows.
        this.progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 (the receipt share) is handled here.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // paymentDialog exists only after onResponse has shown it.
            CardPaymentDialog.shareScreenshot(this, this.paymentDialog.sharingLayout);
        }
    }

    /** The text of a field, null when it is absent or JSON null. */
    private static String text(JSONObject json, String name) {
        // optString alone would give "null" for a JSON null. isNull is also true for an absent
        // name.
        return json.isNull(name) ? null : json.optString(name);
    }
}
