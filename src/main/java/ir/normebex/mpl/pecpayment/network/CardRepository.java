/*
 * Sends the card-to-card requests and turns each JSON answer into the model objects the dialogs
 * use. Every public call builds a body and hands it to post, which ends in one of two outcomes:
 * onAnswer with the answer's Status, or onFailure, which each caller maps to code 1000. There is a
 * single instance, and each getInstance call replaces its context. submit sends its result to that
 * context, so the last context registered must be the card-to-card initiator. Requests share
 * PaymentService's queue but carry their own tag.
 */
package ir.normebex.mpl.pecpayment.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.normebex.mpl.pecpayment.model.entity.AddressInfo;
import ir.normebex.mpl.pecpayment.model.entity.BatchResponse;
import ir.normebex.mpl.pecpayment.model.entity.CardDetails;
import ir.normebex.mpl.pecpayment.model.entity.ErrorInfo;
import ir.normebex.mpl.pecpayment.model.entity.LinkInfo;
import ir.normebex.mpl.pecpayment.model.entity.OrderRecord;
import ir.normebex.mpl.pecpayment.model.entity.PaymentLine;
import ir.normebex.mpl.pecpayment.model.entity.PaymentReceipt;
import ir.normebex.mpl.pecpayment.model.entity.PersonName;
import ir.normebex.mpl.pecpayment.network.callback.ConfirmCallback;
import ir.normebex.mpl.pecpayment.network.callback.ItemCallback;
import ir.normebex.mpl.pecpayment.network.callback.ProgressCallback;
import ir.normebex.mpl.pecpayment.network.callback.RangeCallback;
import ir.normebex.mpl.pecpayment.network.callback.ValueCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card-to-card requests (session, inquiry, payment, deleting saved cards) sent to the payment
 * server through the payment services' Volley queue. Every answer goes back through the caller's
 * callback; a connection failure or an unreadable answer gives code 1000.
 */
public final class CardRepository {

    /**
     * Same value as PaymentService's code, so both flows report a failed connection with one code.
     */
    private static final int CONNECTION_ERROR = PaymentService.CONNECTION_ERROR;
    /**
     * Handed to ConfirmCallback with code 1000; submitInquiry is the only call that passes a
     * message on failure.
     */
    private static final String CONNECTION_MESSAGE = "خطا در اتصال به سرور";
    /**
     * Put on every request so that cancelRequests can find them.
     */
    private static final String REQUEST_TAG = "CardRepository";

    private static CardRepository instance;

    private Context context;

    /**
     * Private, so instances come only from getInstance.
     */
    private CardRepository(Context context) {
        this.context = context;
    }

    /**
     * Same as getInstance with the result dropped; it registers the context ahead of the first
     * request.
     */
    public static void init(Context context) {
        getInstance(context);
    }

    public static CardRepository from(Context context) {
        return getInstance(context);
    }

    // Creates the one instance on the first call; later calls only keep the newest context.
    public static synchronized CardRepository getInstance(Context context) {
        // Synchronized, so two first calls cannot make two instances, and the context swap also
        // happens under the lock.
        if (instance == null) {
            instance = new CardRepository(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    // Opens the card-to-card session; the answer goes to the initiator, which is the context.
    public final void submit(AddressInfo device) {
        // The cast happens before anything is sent. The current context must implement
        // ValueCallback, or this throws ClassCastException.
        final ValueCallback callback = (ValueCallback) this.context;
        JSONObject body = new JSONObject();
        try {
            // With Android's JSONObject, putting a null value removes the key, so null fields are
            // simply left out of the body.
            body.put("Token", device.getToken());
            body.put("AndroidId", device.getAndroidId());
            body.put("Os", device.getOs());
            body.put("Device", device.getDevice());
            body.put("Ip", device.getIp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("ctc/session", body, new Answer() {
            @Override
            public void onAnswer(JSONObject result, int status) throws JSONException {
                // A non-zero status ends here with a null order, and none of the answer's other
                // fields are read.
                if (status != 0) {
                    callback.onSessionAnswer(null, status);
                    return;
                }
                OrderRecord order = new OrderRecord();
                order.setMerchantName(result.getString("MerchantName"));
                order.setRsaKey(result.getString("RsaKey"));
                // Any missing key or wrongly typed value below throws JSONException. post catches
                // it and calls onFailure, so the caller gets code 1000 and never a half-filled
                // order.
                JSONArray banks = result.getJSONArray("Banks");
                for (int i = 0; i < banks.length(); i++) {
                    JSONObject bank = banks.getJSONObject(i);
                    String prefix = bank.getString("Prefix");
                    // Only banks flagged Source go into sourceBanks, and a missing flag reads as
                    // false, but limits are stored for every bank. Example: {Prefix:"111111",
                    // Source:false, Min:1000, Max:5000} records limits for 111111 but leaves it
                    // out of sourceBanks. A repeated prefix overwrites the earlier limits.
                    if (bank.optBoolean("Source")) {
                        order.getSourceBanks().put(prefix, true);
                    }
                    order.getMinAmounts().put(prefix, bank.getInt("Min"));
                    order.getMaxAmounts().put(prefix, bank.getInt("Max"));
                }
                JSONArray sourceCards = result.getJSONArray("SourceCards");
                for (int i = 0; i < sourceCards.length(); i++) {
                    JSONObject card = sourceCards.getJSONObject(i);
                    PaymentLine line = new PaymentLine();
                    line.setId(card.getString("Id"));
                    line.setMask(card.getString("Mask"));
                    line.setPan(card.getString("Pan"));
                    // Absent expiry stays null: the dialog then asks for it
                    line.setExpiryMonth(card.isNull("ExpM") ? null : card.getString("ExpM"));
                    // isNull is true both when ExpY is missing and when it is JSON null, so either
                    // way the year stays null.
                    line.setExpiryYear(card.isNull("ExpY") ? null : card.getString("ExpY"));
                    order.getSourceCards().add(line);
                }
                JSONArray destCards = result.getJSONArray("DestCards");
                for (int i = 0; i < destCards.length(); i++) {
                    JSONObject card = destCards.getJSONObject(i);
                    LinkInfo link = new LinkInfo();
                    link.setMask(card.getString("Mask"));
                    link.setPan(card.getString("Pan"));
                    link.setOwnerName(card.getString("Owner"));
                    link.setId(card.getString("Id"));
                    order.getDestCards().add(link);
                }
                // Status 0 is reported only after all three arrays were read without error.
                callback.onSessionAnswer(order, 0);
            }

            @Override
            public void onFailure() {
                // Also reached when the answer lacks a readable Status or any field required
                // above.
                callback.onSessionAnswer(null, CONNECTION_ERROR);
            }
        });
    }

    public final void submitInquiry(PaymentReceipt inquiry, final ConfirmCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("Token", inquiry.getToken());
            body.put("EncData", inquiry.getEncData());
            // Null ids are sent as empty strings, so these keys are always present; putting null
            // would drop them.
            body.put("SourceId", inquiry.getSourceId() != null ? inquiry.getSourceId() : "");
            body.put("DestId", inquiry.getDestId() != null ? inquiry.getDestId() : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("ctc/inquiry", body, new Answer() {
            @Override
            public void onAnswer(JSONObject result, int status) throws JSONException {
                if (status != 0) {
                    // A refused inquiry passes null details and the server's Message, or an empty
                    // string when there is none.
                    callback.onConfirm(null, status, result.optString("Message"));
                    return;
                }
                CardDetails details = new CardDetails();
                // If any of these four keys is missing, the caller gets code 1000 with the
                // connection message instead.
                details.setDestPan(result.getString("DestPan"));
                details.setBankName(result.getString("BankName"));
                details.setOwnerName(result.getString("Owner"));
                details.setAmount(result.getString("Amount"));
                callback.onConfirm(details, 0, null);
            }

            @Override
            public void onFailure() {
                callback.onConfirm(null, CONNECTION_ERROR, CONNECTION_MESSAGE);
            }
        });
    }

    public final void submitPayment(PersonName payment, final ItemCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("Token", payment.getToken());
            body.put("EncData", payment.getEncData());
            body.put("SourceId", payment.getSourceId() != null ? payment.getSourceId() : "");
            body.put("KeepCard", payment.isKeepCard());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("ctc/pay", body, new Answer() {
            @Override
            public void onAnswer(JSONObject result, int status) throws JSONException {
                // Built for every answered request, approved or not; the server's status travels
                // inside the response.
                BatchResponse response = new BatchResponse();
                response.setStatus(status);
                response.setMessage(result.optString("Message"));
                // PayData and PayInfo are read only on approval. If either is missing, the whole
                // answer falls to onFailure.
                if (status == 0) {
                    response.setEnData(PaymentService.enData(result));
                }
                // Rows are read whatever the status; a missing Rows array gives an empty list.
                response.setItems(PaymentService.rows(result));
                // The second argument is 0 whenever the server answered, even for a declined
                // payment, so callers must read the response's status for the outcome.
                callback.onPaymentAnswer(response, 0);
            }

            @Override
            public void onFailure() {
                // An empty BatchResponse with code 1000 marks a request that got no usable answer.
                callback.onPaymentAnswer(new BatchResponse(), CONNECTION_ERROR);
            }
        });
    }

    // Used by the back button: drops every card-to-card request still in flight, unanswered.
    public final void cancelRequests() {
        // Matches only requests tagged with REQUEST_TAG; payment-service requests are tagged with
        // their service and stay queued. Volley delivers nothing for a cancelled request, so these
        // callbacks never fire.
        PaymentService.cancelAll(REQUEST_TAG);
    }

    // Deletes a saved source card; errorCode carries the row position back to the dialog.
    public final void deleteCard(final ErrorInfo request, final ProgressCallback dialog) {
        JSONObject body = new JSONObject();
        try {
            body.put("Token", request.getToken());
            // The same ErrorInfo field goes out as CardNumber here and as CardId in removeCard.
            body.put("CardNumber", request.getCard());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("ctc/delete-source", body, new Answer() {
            @Override
            public void onAnswer(JSONObject result, int status) {
                // The server's status, zero or not, is passed on unchanged together with the row
                // position, so the dialog knows which row the answer is about.
                dialog.onSourceCardDeleted(status, request.getPosition());
            }

            @Override
            public void onFailure() {
                dialog.onSourceCardDeleted(CONNECTION_ERROR, request.getPosition());
            }
        });
    }

    // Deletes a saved destination card; errorCode carries the row position back to the dialog.
    public final void removeCard(final ErrorInfo request, final RangeCallback dialog) {
        JSONObject body = new JSONObject();
        try {
            body.put("Token", request.getToken());
            body.put("CardId", request.getCard());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("ctc/delete-dest", body, new Answer() {
            @Override
            public void onAnswer(JSONObject result, int status) {
                // Same pattern as deleteCard: the status and the row position taken from the
                // request go back to the dialog.
                dialog.onDestCardDeleted(status, request.getPosition());
            }

            @Override
            public void onFailure() {
                dialog.onDestCardDeleted(CONNECTION_ERROR, request.getPosition());
            }
        });
    }

    // Posts the body to the server's path; an answer with its Status goes to onAnswer, a
    // connection failure or an answer that cannot be read goes to onFailure.
    private void post(String path, JSONObject body, final Answer answer) {
        // Every request from this class shares one tag, so cancelRequests drops all of them at
        // once.
        PaymentService.post(this.context, path, body, REQUEST_TAG, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    // getInt throws when Status is missing or not a number. Any JSONException
                    // raised inside onAnswer while reading fields reaches the same catch, so both
                    // cases become onFailure.
                    answer.onAnswer(result, result.getInt("Status"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    answer.onFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, HTTP errors and an unreachable server all arrive here.
                // PaymentService.post sets zero retries, so one failure is final.
                answer.onFailure();
            }
        });
    }

    /**
     * The two outcomes of one post; onAnswer may throw JSONException to signal an unreadable
     * answer.
     */
    private interface Answer {
        void onAnswer(JSONObject result, int status) throws JSONException;

        void onFailure();
    }
}
