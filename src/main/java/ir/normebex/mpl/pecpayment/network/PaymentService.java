package ir.normebex.mpl.pecpayment.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.model.entity.Envelope;
import ir.normebex.mpl.pecpayment.model.entity.ErrorReport;
import ir.normebex.mpl.pecpayment.model.entity.KeyValuePair;
import ir.normebex.mpl.pecpayment.view.CardPaymentDialog;
import ir.normebex.mpl.pecpayment.view.PaymentInitiator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the four card payment services share: the order fetched by PaymentInitiator, the
 * payment/pay request and its answer, and the result handed back to PaymentInitiator. A subclass
 * only says which methods of its callback type C receive the answer.
 */
abstract class PaymentService<C> {

    /** Code of a request that did not reach the server: the dialog offers another try. */
    static final int CONNECTION_ERROR = 1000;

    /** One queue for the four services and CardRepository. */
    private static RequestQueue requestQueue;

    /**
     * Being a set, a callback added twice still gets each answer once, and callbacks are called in
     * the order they were added.
     */
    private final Set<C> callbacks = new LinkedHashSet<>();

    private Context context;

    private String token;

    private String merchantNumber;

    private String shopImageUrl;

    long amount;

    String billImageUrl;

    String billName;

    /** Called by getInstance: results go back to the latest context (a PaymentInitiator). */
    final void setContext(Context context) {
        this.context = context;
    }

    /** Gives an answer to the success handler of the callback (a declined payment too). */
    abstract void deliver(C callback, Envelope envelope, String message, int step, ArrayList<KeyValuePair> rows, boolean successful, int messageType);

    /** Gives a request that failed (code 1000: no connection) to the error handler of the callback. */
    abstract void fail(C callback, int code);

    public void addCallback(C callback) {
        this.callbacks.add(callback);
    }

    public void removeCallback(C callback) {
        this.callbacks.remove(callback);
    }

    /**
     * Keeps the token and what the dialog reads of a payment/info answer: merchant number,
     * amount, shop and bill picture URLs, bill name. A new order drops the callbacks (dialogs) of
     * earlier payments, which a dialog ended by an error handed back to the caller leaves registered.
     */
    public void configure(String token, JSONObject info) {
        // Clearing comes before the new values, so no dialog of an earlier order gets this order's
        // answer.
        this.callbacks.clear();
        this.token = token;
        // Each URL or number is null when payment/info has no such key.
        this.merchantNumber = info.optString("MerchantNumber", null);
        // optLong gives 0 when Amount is absent.
        this.amount = info.optLong("Amount");
        this.shopImageUrl = info.optString("ShopImageUrl", null);
        this.billImageUrl = info.optString("BillImageUrl", null);
        this.billName = info.optString("BillName", null);
    }

    public String getMerchantNumber() {
        return this.merchantNumber;
    }

    public String getShopImageUrl() {
        return this.shopImageUrl;
    }

    /** Asks the server for the order of a token (POST payment/info). */
    public void requestInfo(String token, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        put(body, "Token", token);
        post("payment/info", body, listener, errorListener);
    }

    /**
     * Pays with the request id and the encrypted card data of the report and the saved card last
     * chosen in the dialog, which the server takes when the card data carries PAN "0"; tsp asks to
     * keep a typed card.
     * The answer goes to the callbacks.
     */
    public void submitPayment(ErrorReport report, String orderId, String referenceNumber, boolean tsp) {
        JSONObject body = new JSONObject();
        // Before configure the token is null, and org.json then leaves Token out of the body.
        put(body, "Token", this.token);
        put(body, "RequestId", report.getRequestId());
        // A non-numeric orderId throws NumberFormatException here, before anything is sent.
        put(body, "OrderId", Long.parseLong(orderId));
        put(body, "ReferenceNumber", referenceNumber);
        put(body, "EncData", report.getEncData());
        // This is the static pan last chosen in CardPaymentDialog, not a field of this service.
        put(body, "CardId", CardPaymentDialog.selectedPan);
        put(body, "KeepCard", tsp);
        post("payment/pay", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject answer) {
                onPaymentAnswer(answer);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onPaymentFailure();
            }
        });
    }

    /**
     * Hands the outcome to the PaymentInitiator, which sets its result and finishes; does nothing
     * when the latest context is not one.
     */
    public void sendResult(String enData, String message, int state, boolean appCallBack, int errorType) {
        // Only a PaymentInitiator receives the outcome; with any other context it is dropped and
        // nothing finishes.
        if (this.context instanceof PaymentInitiator) {
            ((PaymentInitiator) this.context).finishWithResult(enData, message, state, errorType);
        }
    }

    /** Cancels the requests in flight and hands the cancel back as sendResult does. */
    public void cancelRequest(String enData, String message, int state, boolean appCallBack, int errorType, Object unused) {
        // post tags each request with its service, so this cancels only this service's requests;
        // their listeners are never called.
        cancelAll(this);
        sendResult(enData, message, state, appCallBack, errorType);
    }

    private void onPaymentFailure() {
        // Iterating over a copy lets a callback remove itself while being called without breaking
        // the loop.
        for (C callback : new ArrayList<>(this.callbacks)) {
            fail(callback, CONNECTION_ERROR);
        }
    }

    private void onPaymentAnswer(JSONObject answer) {
        if (!answer.has("Status")) {
            // Not an answer of the payment server.
            onPaymentFailure();
            return;
        }
        int status = answer.optInt("Status");
        Envelope envelope = new Envelope();
        // Envelope keeps a short, so a status outside -32768..32767 wraps: 40000 becomes -25536.
        // step and messageType below still get the full int.
        envelope.setStatus((short) status);
        ArrayList<KeyValuePair> rows = new ArrayList<>();
        // Only an approved answer carries PayData and PayInfo; a declined one keeps empty rows and
        // a null enData.
        if (status == 0) {
            try {
                envelope.setEnData(enData(answer));
                rows = rows(answer);
            } catch (JSONException e) {
                onPaymentFailure();
                return;
            }
        }
        // The message is null when the answer has none.
        String message = answer.optString("Message", null);
        for (C callback : new ArrayList<>(this.callbacks)) {
            // successful is always true: every answer with a Status, declined or not, goes to the
            // success handler, and fail is used only when no usable answer came.
            deliver(callback, envelope, message, status, rows, true, status);
        }
    }

    private void post(String path, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Tagging with this service keeps cancelAll(this) from touching other services or
        // CardRepository.
        post(this.context, path, body, this, listener, errorListener);
    }

    /**
     * POSTs a JSON body to the payment server's path through the one queue of the network
     * classes, tagged for cancelAll.
     */
    static void post(Context context, String path, JSONObject body, Object tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The queue is made on first use from the application context and shared by every network
        // class.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // The path is appended directly and has no leading slash, so the resource value must end
        // with one.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, context.getString(R.string.pec_server_url) + path, body, listener, errorListener);
        // A payment is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(35000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Answers differ by body, not by URL, so none may come from Volley's cache.
        request.setShouldCache(false);
        request.setTag(tag);
        requestQueue.add(request);
    }

    /** Cancels the requests in flight that carry the tag. */
    static void cancelAll(Object tag) {
        // Before the first post no queue exists, so there is nothing to cancel.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /** The enData handed back to the app for an approved answer: its PayData and PayInfo. */
    static String enData(JSONObject answer) throws JSONException {
        // For example PayData "a" and PayInfo "b" give {"PayData":"a","PayInfo":"b"}; either one
        // missing throws JSONException.
        return new JSONObject().put("PayData", answer.getString("PayData")).put("PayInfo", answer.getString("PayInfo")).toString();
    }

    /** The receipt rows of an answer ("Rows": [{"Key","Value"}]); none when it has no Rows. */
    static ArrayList<KeyValuePair> rows(JSONObject answer) throws JSONException {
        ArrayList<KeyValuePair> rows = new ArrayList<>();
        JSONArray items = answer.optJSONArray("Rows");
        // A missing Rows gives an empty list, but an item lacking Key or Value throws and fails
        // the whole answer.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            KeyValuePair row = new KeyValuePair();
            row.setKey(item.getString("Key"));
            row.setValue(item.getString("Value"));
            rows.add(row);
        }
        return rows;
    }

    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            // This turns the checked exception into an unchecked one; with the fixed, non-null
            // names used here, only a non-finite number could cause it.
            throw new IllegalArgumentException(e);
        }
    }
}
