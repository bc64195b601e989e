/*
 * Sends RequestMaker's JSON bodies through LazyHttp to the payment server at the app's configured
 * URL. The shared listener appends each answer or error to a list, and waitFor idles the main
 * looper until one arrives. One test pays an issued order through PaymentInitiator and then
 * registers tampered and exact copies of the result. Another stops the server to check the error
 * callback and the retry snackbar. A third cancels a request and checks that no callback follows.
 */
package com.ellarex.helper;

import static ir.normebex.mpl.pecpayment.ServerHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.ServerHarness;
import ir.normebex.mpl.pecpayment.view.CardPaymentDialog;
import ir.normebex.mpl.pecpayment.view.PaymentInitiator;
import pecserver.PaymentServer;

/** LazyHttp posting RequestMaker's bodies to the payment server stand-in, as the app does. */
@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {
    /**
     * JUnit makes a new instance for each test, so these lists start empty in every test.
     */
    private final RequestMaker maker = new RequestMaker();
    private final List<String> answers = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    /**
     * Both callbacks only record their text. The tests read the lists after waitFor has run the
     * main looper.
     */
    private final LazyHttp.LazyHttpListener listener = new LazyHttp.LazyHttpListener() {
        @Override
        public void onResponse(String result) {
            answers.add(result);
        }

        @Override
        public void onError(String result) {
            errors.add(result);
        }
    };
    /**
     * The connection-failure test stops the server and sets this to null, so tearDown skips a
     * second stop.
     */
    private PaymentServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = ServerHarness.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void tokenRequestIsAnsweredWithATokenThatPaymentInitiatorAccepts() throws Exception {
        JSONObject order = order();

        PaymentInitiator payment = startPayment(order);

        // A showing dialog, with the initiator not finishing, shows that the initiator accepted
        // the token the order endpoint issued.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(payment.isFinishing());
    }

    @Test
    public void registerAcceptsOnlyTheApprovedPaymentOfTheOrder() throws Exception {
        JSONObject order = order();
        JSONObject paid = pay(startPayment(order));
        String payData = paid.getString("PayData");
        String payInfo = paid.getString("PayInfo");
        String orderId = order.getString("OrderId");

        // Appending to payData or prefixing payInfo gives Status 20; only the pair exactly as
        // returned gives 0.
        assertEquals(20, register(payInfo, payData + "A", orderId).getInt("Status"));
        assertEquals(20, register("A" + payInfo, payData, orderId).getInt("Status"));
        assertEquals(0, register(payInfo, payData, orderId).getInt("Status"));
    }

    @Test
    public void aConnectionFailureTellsTheListenerAndOffersARetry() {
        server.stop();
        server = null;
        List<View> retried = new ArrayList<>();

        // retried::add serves as the retry click listener and records the view that was clicked.
        post("order", maker.tokenRequest("09123456789", "1500000"), retried::add);
        waitFor(() -> !errors.isEmpty());

        // The listener gets the fixed text "connection error", not a server body.
        assertEquals("connection error", errors.get(0));
        assertTrue(answers.isEmpty());
        // The snackbar is attached to the activity's content view, so its text and action views
        // are found there by the design library's ids.
        View content = activity.findViewById(android.R.id.content);
        TextView text = content.findViewById(android.support.design.R.id.snackbar_text);
        TextView action = content.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("خطا در اتصال", text.getText().toString());
        assertEquals("تلاش مجدد", action.getText().toString());
        action.performClick();
        // One tap on the action calls the retry listener exactly once.
        assertEquals(1, retried.size());
    }

    @Test
    public void cancelKeepsAPendingAnswerFromTheListener() {
        List<Object> finished = new ArrayList<>();
        // Volley reports each request that leaves the queue, cancelled ones included, so the test
        // can tell when the cancelled request is done.
        Global.getInstance().getRequestQueue().addRequestFinishedListener(finished::add);

        LazyHttp http = post("order", maker.tokenRequest("09123456789", "1500000"), null);
        http.cancel();
        // waitFor idles the main looper on every pass, so any answer queued for delivery would
        // have reached the listener by the time this returns.
        waitFor(() -> finished.contains(http.req));

        assertTrue(answers.isEmpty());
        assertTrue(errors.isEmpty());
    }

    private LazyHttp post(String path, String body, View.OnClickListener retry) {
        // Uses the app's own base URL resource with the endpoint appended, the same address the
        // app itself posts to.
        return new LazyHttp(activity, activity.getString(R.string.pec_server_url) + path, body, listener, retry);
    }

    /** Posts the body and returns the JSON answer that reached the listener. */
    private JSONObject answer(String path, String body) throws Exception {
        // Waits for either list, so a failed request ends the wait too. The errors check then
        // reports the error text instead of timing out.
        post(path, body, null);
        waitFor(() -> !answers.isEmpty() || !errors.isEmpty());
        assertEquals("[]", errors.toString());
        // Removes the answer, so the next call waits for a fresh one instead of returning this
        // one.
        return new JSONObject(answers.remove(0));
    }

    private JSONObject order() throws Exception {
        JSONObject order = answer("order", maker.tokenRequest("09123456789", "1500000"));
        assertEquals(0, order.getInt("Status"));
        return order;
    }

    private JSONObject register(String payInfo, String payData, String orderId) throws Exception {
        // The date argument is a fixed string, the same for every registration in this test.
        return answer("register", maker.registerPaymentRequest(payInfo, payData, orderId, "1403/01/01"));
    }

    private PaymentInitiator startPayment(JSONObject order) throws Exception {
        // Extras in the form PaymentInitiator is started with elsewhere: type "1", the issued
        // token, an int order id and TSPEnabled 1.
        Intent intent = new Intent(activity, PaymentInitiator.class).putExtra("Type", "1")
                .putExtra("Token", order.getString("Token")).putExtra("OrderId", order.getInt("OrderId"))
                .putExtra("TSPEnabled", 1);
        PaymentInitiator payment = Robolectric.buildActivity(PaymentInitiator.class, intent).setup().get();
        // The dialog shows only after the initiator's request completes on the main looper.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CardPaymentDialog);
        return payment;
    }

    /** Pays with card 6037991000000004 through the dialog and returns the result's enData. */
    private JSONObject pay(PaymentInitiator payment) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.pan)).setText("6037991000000004");
        ServerHarness.type(dialog.findViewById(R.id.PassKey), R.id.password_field, "12345");
        dialog.findViewById(R.id.rulesConf).performClick();
        dialog.findViewById(R.id.Paybutton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.extbtt) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.extbtt).performClick();
        // Result code 1 marks an approved payment. Its intent carries enData, a JSON string with
        // PayData and PayInfo.
        assertEquals(1, shadowOf(payment).getResultCode());
        return new JSONObject(shadowOf(payment).getResultIntent().getStringExtra("enData"));
    }
}
