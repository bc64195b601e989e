/*
 * Drives MplModule through the React bridge, with a Robolectric activity as the resumed host. Each
 * payment test first calls module.pay. startPayment then takes the intent the host was asked to
 * start for result and builds PaymentInitiator from it. The test fills in the card dialog and taps
 * through it. Finally handBack passes the initiator's result code and intent to
 * reactContext.onActivityResult and returns the single emitted event. The started and payment
 * fields carry state from startPayment to handBack, so a test calls them in that order. The
 * location test writes the device's location mode and reads what the module's promise resolves.
 */
package com.ellarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.widget.AutoCompleteTextView;

import com.ellarex.helper.RequestMaker;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.ServerHarness;
import ir.normebex.mpl.pecpayment.view.CardPaymentDialog;
import ir.normebex.mpl.pecpayment.view.PaymentInitiator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pecserver.PaymentServer;

/** MplModule as a React Native host uses it: registered by MplPackage, results handed back by the host. */
@RunWith(RobolectricTestRunner.class)
public class MplModuleTest {

    /**
     * Started before each test and stopped after it, so every test finds the port free.
     */
    private PaymentServer server;
    private ReactApplicationContext reactContext;
    private MplModule module;
    private Activity host;
    /**
     * Holds the intent and request code the module asked the host to start. startPayment sets it,
     * and handBack echoes the request code back.
     */
    private ShadowActivity.IntentForResult started;
    private PaymentInitiator payment;

    @Before
    public void setUp() {
        server = ServerHarness.start();
        reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // Only the first module of the package is taken and cast, so MplPackage must list
        // MplModule first.
        module = (MplModule) new MplPackage().createNativeModules(reactContext).get(0);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Makes the built activity the current host activity. startPayment reads the payment start
        // from this activity's shadow.
        reactContext.onHostResume(host);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void approvedPurchaseEmitsSuccessWithTheServersPayDataInSeconds() throws Exception {
        JSONObject order = ServerHarness.order("09120000001", "1500000");
        Dialog dialog = pay(order.getString("Token"), order.getInt("OrderId"));
        ((AutoCompleteTextView) dialog.findViewById(R.id.pan)).setText("6037991000000004");
        ServerHarness.type(dialog.findViewById(R.id.PassKey), R.id.password_field, "12345");
        dialog.findViewById(R.id.rulesConf).performClick();
        dialog.findViewById(R.id.Paybutton).performClick();
        ServerHarness.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.extbtt) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.extbtt).performClick();
        // Both bounds are epoch seconds taken around handBack. If handling runs at 1700000000.4 s,
        // then before and after are both 1700000000, and the event's date must equal that value.
        long before = System.currentTimeMillis() / 1000;
        ReactContext.EmittedEvent event = handBack();
        long after = System.currentTimeMillis() / 1000;

        assertEquals("pecPaymentSuccess", event.name);
        WritableMap data = (WritableMap) event.data;
        // success arrives as the string "1", not as a boolean.
        assertEquals("1", data.getString("success"));
        long date = Long.parseLong(data.getString("date"));
        assertTrue(date >= before && date <= after);
        // The server registers only the PayData and PayInfo of an approved payment of the order.
        String register = new RequestMaker().registerPaymentRequest(data.getString("payInfo"),
                data.getString("payData"), order.getString("OrderId"), data.getString("date"));
        // Status 0 means the server accepted the registration. Passing back what the event carried
        // proves that payData and payInfo reached JavaScript unchanged.
        assertEquals(0, ServerHarness.post("register", register).getInt("Status"));
    }

    @Test
    public void exitEmitsErrorOfType201() throws Exception {
        JSONObject order = ServerHarness.order("09120000001", "1500000");
        // The exit button is tapped while the payment dialog is still empty, before any card is
        // entered.
        pay(order.getString("Token"), order.getInt("OrderId")).findViewById(R.id.exitBtn).performClick();
        ReactContext.EmittedEvent event = handBack();

        assertEquals("pecPaymentError", event.name);
        assertEquals("201", ((WritableMap) event.data).getString("errorType"));
    }

    @Test
    public void unknownTokenEmitsErrorOne() {
        // Only a token is given here; no order is issued on the server first.
        module.pay("0123456789abcdef", 1000);
        startPayment();
        // No payment dialog appears in this case, so the test waits for the initiator to finish
        // instead of for a dialog.
        ServerHarness.waitFor(() -> payment.isFinishing());
        ReactContext.EmittedEvent event = handBack();

        assertEquals("pecPaymentError", event.name);
        assertEquals("1", ((WritableMap) event.data).getString("error"));
    }

    @Test
    public void resultsOfOtherRequestsAreIgnoredAndResultsWithoutIntentDoNotCrash() {
        // Another activity of the host app is cancelled.
        reactContext.onActivityResult(host, 2, 0, null);
        assertEquals(0, reactContext.getEmittedEvents().size());

        // The payment screen ends with no result intent: a success carries nothing to send, an error is sent bare.
        reactContext.onActivityResult(host, 1, 1, null);
        // A null intent must not throw for either result code. Only the second call adds an event.
        reactContext.onActivityResult(host, 1, 2, null);
        List<ReactContext.EmittedEvent> events = reactContext.getEmittedEvents();
        assertEquals(1, events.size());
        assertEquals("pecPaymentError", events.get(0).name);
    }

    @Test
    public void locationResolvesTheDeviceSetting() {
        assertEquals(true, location(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY));
        assertEquals(false, location(Settings.Secure.LOCATION_MODE_OFF));
    }

    /** JavaScript calls pay(); the payment screen opens from the intent the host activity was asked to start. */
    private Dialog pay(String token, int orderId) {
        module.pay(token, orderId);
        startPayment();
        ServerHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CardPaymentDialog);
        return ShadowDialog.getLatestDialog();
    }

    private void startPayment() {
        // This consumes the recorded start, so each call to pay needs its own startPayment.
        started = shadowOf(host).getNextStartedActivityForResult();
        // Builds the initiator from the recorded intent, as the system would launch it. setup runs
        // it through create, start and resume.
        payment = Robolectric.buildActivity(PaymentInitiator.class, started.intent).setup().get();
    }

    /** The host's part: hands PaymentInitiator's result to the React context; returns the one event emitted. */
    private ReactContext.EmittedEvent handBack() {
        // The initiator must already be finishing; otherwise its result code and intent would not
        // yet be set.
        assertTrue(payment.isFinishing());
        // The host, not the payment activity, is passed, because the result belongs to the
        // activity that started the payment for result.
        reactContext.onActivityResult(host, started.requestCode,
                shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        List<ReactContext.EmittedEvent> events = reactContext.getEmittedEvents();
        // Exactly one event is expected. A duplicate or missing emission fails here rather than in
        // the caller.
        assertEquals(1, events.size());
        return events.get(0);
    }

    /**
     * Sets LOCATION_MODE in the settings, calls module.location and returns what the promise
     * resolved. Either reject fails the test.
     */
    private Object location(int mode) {
        Settings.Secure.putInt(reactContext.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
        Object[] resolved = new Object[1];
        module.location(new Promise() {
            @Override
            public void resolve(Object value) {
                resolved[0] = value;
            }

            @Override
            public void reject(String code, String message) {
                fail(message);
            }

            @Override
            public void reject(String code, Throwable throwable) {
                fail(throwable.toString());
            }
        });
        // This is read right after the call returns, so the module must resolve on the calling
        // thread. A later resolve would leave null here.
        return resolved[0];
    }
}
