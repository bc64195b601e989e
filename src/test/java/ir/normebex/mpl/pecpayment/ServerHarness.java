package ir.normebex.mpl.pecpayment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ellarex.helper.RequestMaker;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import pecserver.PaymentServer;

/**
 * Starts the payment server stand-in where the string resource pec_server_url points, or behind a
 * relay there, issues orders through its order endpoint, lets the main looper run until an answer
 * has arrived, and types digits on the payment keyboard as a user does.
 */
public final class ServerHarness {
    /**
     * pec_server_url must point at this port. relay() takes this port over and expects the server
     * on PORT + 1.
     */
    public static final int PORT = 8710;
    /**
     * Indexed by digit: KEYS[d] is the key that types digit d.
     */
    private static final int[] KEYS = {R.id.t9_key_0, R.id.t9_key_1, R.id.t9_key_2, R.id.t9_key_3, R.id.t9_key_4,
            R.id.t9_key_5, R.id.t9_key_6, R.id.t9_key_7, R.id.t9_key_8, R.id.t9_key_9};

    private ServerHarness() {
    }

    public static PaymentServer start() {
        return PaymentServer.start(PORT);
    }

    /** POSTs a JSON body to the server and returns its JSON answer. */
    public static JSONObject post(String path, String body) throws Exception {
        // Reaches the server directly, without LazyHttp or the main looper, so it works outside
        // the payment flow.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + PORT + "/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Issues an order as RequestMaker.tokenRequest asks for it, with extra CommandData fields
     * given as name, value pairs (orderType, billType, operator); returns Token and OrderId.
     */
    public static JSONObject order(String cellphone, String amount, String... extra) throws Exception {
        JSONObject body = new JSONObject(new RequestMaker().tokenRequest(cellphone, amount));
        // extra is read as name, value pairs; an odd count throws at extra[i + 1].
        for (int i = 0; i < extra.length; i += 2) {
            body.getJSONObject("CommandData").put(extra[i], extra[i + 1]);
        }
        return post("order", body.toString());
    }

    /**
     * Forwards the usual port to a stand-in started on the next one, one request at a time, so
     * that the server can go away and come back with its orders; each request waits for a permit.
     */
    public static HttpServer relay(Semaphore permits) throws IOException {
        // Binds the usual port, so the server there must already be stopped and moved to PORT + 1.
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        relay.createContext("/", exchange -> {
            // Permits are never released, so a semaphore of n forwards only n requests in total.
            // Integer.MAX_VALUE never holds one back.
            permits.acquireUninterruptibly();
            URL url = new URL("http://127.0.0.1:" + (PORT + 1) + exchange.getRequestURI());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().write(exchange.getRequestBody().readAllBytes());
            byte[] body = connection.getInputStream().readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", connection.getContentType());
            // The forwarded answer always goes out with status 200, carrying the server's body and
            // content type.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        relay.start();
        return relay;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Network answers are delivered on the main looper, so it is idled before every check
            // of the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that holds just in time
            // still passes. With 10 ms sleeps, that is about a thousand rounds.
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Selects a field of the KeyboardView (R.id.PassKey) and taps the keys of the digits. */
    public static void type(View keyboard, int field, String digits) {
        keyboard.findViewById(field).performClick();
        for (char digit : digits.toCharArray()) {
            // Only the characters 0 to 9 are allowed; any other character indexes outside KEYS and
            // throws.
            keyboard.findViewById(KEYS[digit - '0']).performClick();
        }
    }
}
