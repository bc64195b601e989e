// Stand-in for the payment provider's server: HTTP, data file, RSA key,
// orders and their registration. Card payments are in CardPayments, card to card in CardToCard.
package pecserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public final class PaymentServer {

    /** A refusal: answered as {"Status":status,"Message":message}. */
    static final class Decline extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        Decline(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** An issued order; the inquiry fields are set by a card-to-card inquiry. */
    static final class Order {
        int id, operator;
        String token, type, cellphone, requestId, referenceNumber, billType = "", payData, payInfo, sourcePan;
        long amount, transferAmount;
        JSONObject merchant, dest;
        boolean paid, registered;
    }

    static final String[] BILL_NAMES = {"قبض آب", "قبض برق", "قبض گاز", "قبض تلفن ثابت", "قبض تلفن همراه",
            "عوارض شهرداری", "قبض نامشخص", "قبض نامشخص", "قبض نامشخص"};
    static final String[] OPERATORS = {"همراه اول", "ایرانسل", "رایتل"};

    final JSONObject data;
    final KeyPair keys;
    final SecureRandom random = new SecureRandom();
    final Map<String, Order> orders = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;
    private final CardPayments cardPayments = new CardPayments(this);
    private final CardToCard cardToCard = new CardToCard(this);
    private int nextOrderId = 1000;

    private PaymentServer(int port) throws Exception {
        String path = System.getProperty("pecserver.data", "stubs/server/data.json");
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Loads the data file, makes a new RSA key pair and listens on 127.0.0.1:port. */
    public static PaymentServer start(int port) {
        try {
            return new PaymentServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("payment server can't start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Port from args[0], else from system property pecserver.port (for mvn exec:java), else 8710; runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        PaymentServer server = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("pecserver.port", "8710")));
        System.out.println("Payment server stand-in on http://127.0.0.1:" + server.port() + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("image/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", image(path));
                return;
            }
            JSONObject answer = answer(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int code = answer.getInt("Status") == 404 ? 404 : 200;
            send(exchange, code, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8", "{\"Status\":500}".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The answer to a request; one at a time, as they share the data. */
    private synchronized JSONObject answer(String path, String body) throws JSONException {
        try {
            JSONObject request = new JSONObject(body.isBlank() ? "{}" : body);
            switch (path) {
                case "order": return order(request);
                case "register": return register(request);
                case "payment/info": return cardPayments.info(request);
                case "payment/pay": return cardPayments.pay(request);
                case "ctc/session": return cardToCard.session(request);
                case "ctc/inquiry": return cardToCard.inquiry(request);
                case "ctc/pay": return cardToCard.pay(request);
                case "ctc/delete-source": return cardToCard.deleteSource(request);
                case "ctc/delete-dest": return cardToCard.deleteDest(request);
                default: throw new Decline(404, "آدرس نامعتبر است");
            }
        } catch (Decline d) {
            return new JSONObject().put("Status", d.status).put("Message", d.getMessage());
        } catch (JSONException e) {
            return new JSONObject().put("Status", 3).put("Message", "درخواست نامعتبر است");
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 64 px square of one colour, taken from the picture's name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
        graphics.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private JSONObject order(JSONObject request) throws Decline, JSONException {
        JSONObject agent = agent(request);
        JSONObject command = request.getJSONObject("CommandData");
        Order order = new Order();
        order.type = command.optString("orderType").isEmpty() ? "1" : command.optString("orderType");
        require(order.type.matches("[1-5]"), 3, "نوع سفارش نامعتبر است");
        if (order.type.matches("[1-3]")) {
            String amount = command.optString("amount").trim();
            order.amount = amount.matches("\\d{1,15}") ? Long.parseLong(amount) : 0;
            require(order.amount > 0, 3, "مبلغ نامعتبر است");
        }
        if (order.type.equals("2")) {
            order.billType = command.optString("billType", "1");
            require(order.billType.matches("[1-9]"), 3, "نوع قبض نامعتبر است");
        }
        if (order.type.equals("3")) {
            order.operator = command.optInt("operator", 1);
            require(order.operator >= 1 && order.operator <= 3, 3, "اپراتور نامعتبر است");
        }
        order.merchant = find("merchants", "Number", agent.optString("Merchant"));
        require(order.merchant != null, 401, "پذیرنده نامعتبر است");
        order.cellphone = command.optString("cellphone");
        order.id = nextOrderId++;
        order.token = String.format("%032x", new BigInteger(128, random));
        order.requestId = digits(12);
        order.referenceNumber = digits(12);
        orders.put(order.token, order);
        return ok().put("Token", order.token).put("OrderId", order.id);
    }

    private JSONObject register(JSONObject request) throws Decline, JSONException {
        agent(request);
        JSONObject command = request.optJSONObject("CommandData");
        String orderId = command == null ? "" : command.optString("orderId");
        for (Order order : orders.values()) {
            if (String.valueOf(order.id).equals(orderId) && order.payData != null
                    && order.payData.equals(command.optString("payDataEncripted"))
                    && order.payInfo.equals(command.optString("payInfoEncripted"))) {
                order.registered = true;
                return ok();
            }
        }
        throw new Decline(20, "پرداخت تایید شده‌ای با این مشخصات یافت نشد");
    }

    private JSONObject agent(JSONObject request) throws Decline, JSONException {
        JSONObject header = request.optJSONObject("Header");
        JSONArray agents = data.getJSONArray("agents");
        for (int i = 0; header != null && i < agents.length(); i++) {
            JSONObject agent = agents.getJSONObject(i);
            if (agent.optString("AgentId").equals(header.optString("AgentId"))
                    && agent.optString("AccessCode").equals(header.optString("AccessCode"))) {
                return agent;
            }
        }
        throw new Decline(401, "شناسه یا کد دسترسی نامعتبر است");
    }

    /** The order of the token, of the wanted kind (card payment or card to card), not yet paid. */
    Order order(String token, boolean cardToCard) throws Decline {
        Order order = orders.get(token);
        require(order != null && order.type.equals("5") == cardToCard, 4, "سفارش یافت نشد");
        require(!order.paid, 6, "این سفارش قبلا پرداخت شده است");
        return order;
    }

    /** Marks the order paid and answers with its receipt: amount, card, trace, date, then the extra pairs. */
    JSONObject approve(Order order, long amount, JSONObject card, String message, String... extra) throws JSONException {
        String trace = digits(6);
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date());
        JSONArray rows = new JSONArray();
        String[] pairs = {"مبلغ", String.format(Locale.US, "%,d", amount), "شماره کارت", mask(card),
                "شماره پیگیری", trace, "تاریخ", date};
        for (String[] list : new String[][]{pairs, extra}) {
            for (int i = 0; i + 1 < list.length; i += 2) {
                rows.put(new JSONObject().put("Key", list[i]).put("Value", list[i + 1]));
            }
        }
        order.payData = base64(new JSONObject().put("OrderId", order.id).put("Amount", amount)
                .put("Card", mask(card)).put("Trace", trace).put("Date", date).toString().getBytes(StandardCharsets.UTF_8));
        order.payInfo = base64(new JSONObject().put("Token", order.token).put("RequestId", order.requestId)
                .put("ReferenceNumber", order.referenceNumber).put("Status", 0).toString().getBytes(StandardCharsets.UTF_8));
        order.paid = true;
        return ok().put("Message", message).put("PayData", order.payData).put("PayInfo", order.payInfo).put("Rows", rows);
    }

    /** Base64 of the unsigned big-endian bytes of the public key's modulus or exponent. */
    String publicKey(boolean modulus) {
        RSAPublicKey key = (RSAPublicKey) keys.getPublic();
        byte[] bytes = (modulus ? key.getModulus() : key.getPublicExponent()).toByteArray();
        return base64(bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes);
    }

    /** The JSON object that the base64 RSA ciphertext holds. */
    JSONObject decrypt(String encData) throws Decline {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encData.replaceAll("\\s", "")));
            return new JSONObject(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new Decline(7, "رمزگشایی اطلاعات کارت ممکن نشد");
        }
    }

    /** The first object of the data array whose key has the value, or null. */
    JSONObject find(String array, String key, String value) throws JSONException {
        JSONArray list = data.getJSONArray(array);
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    JSONObject bank(String pan) throws JSONException {
        return pan.length() < 6 ? null : find("banks", "Prefix", pan.substring(0, 6));
    }

    /** The user of the cellphone, added to the data when missing. */
    JSONObject user(String cellphone) throws JSONException {
        JSONObject user = find("users", "Cellphone", cellphone);
        if (user == null) {
            user = new JSONObject().put("Cellphone", cellphone);
            data.getJSONArray("users").put(user);
        }
        for (String list : new String[]{"SavedCards", "DestCards", "NoExpiry"}) {
            if (user.optJSONArray(list) == null) {
                user.put(list, new JSONArray());
            }
        }
        return user;
    }

    static int indexOf(JSONArray list, String value) {
        for (int i = 0; i < list.length(); i++) {
            if (list.optString(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /** The card of the id when the user's list (SavedCards or DestCards) holds it, else null. */
    JSONObject listed(JSONObject user, String list, String id) throws JSONException {
        return indexOf(user.getJSONArray(list), id) < 0 ? null : find("cards", "Id", id);
    }

    /** The user's SavedCards as {"Id","Mask","Pan","ExpM","ExpY"} (expiry null when not on file) or DestCards as {..,"Owner"}. */
    JSONArray cards(JSONObject user, String list) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray ids = user.getJSONArray(list);
        for (int i = 0; i < ids.length(); i++) {
            JSONObject card = find("cards", "Id", ids.getString(i));
            JSONObject item = new JSONObject().put("Id", card.getString("Id")).put("Mask", mask(card)).put("Pan", card.getString("Pan"));
            if (list.equals("DestCards")) {
                item.put("Owner", card.optString("Owner"));
            } else {
                boolean expiry = indexOf(user.getJSONArray("NoExpiry"), card.getString("Id")) < 0;
                item.put("ExpM", expiry ? card.get("ExpM") : JSONObject.NULL).put("ExpY", expiry ? card.get("ExpY") : JSONObject.NULL);
            }
            result.put(item);
        }
        return result;
    }

    /** Adds a typed card to the user's saved cards, with or without its expiry on file. */
    void keepCard(String cellphone, JSONObject card, boolean withExpiry) throws JSONException {
        JSONObject user = user(cellphone);
        String id = card.getString("Id");
        if (indexOf(user.getJSONArray("SavedCards"), id) < 0) {
            user.getJSONArray("SavedCards").put(id);
            if (!withExpiry) {
                user.getJSONArray("NoExpiry").put(id);
            }
        }
    }

    /** PIN2, then CVV2 and expiry when they are to be checked. */
    static void checkCard(JSONObject card, JSONObject enc, boolean full) throws Decline {
        require(card.optString("Pin2").equals(enc.optString("PIN2")), 55, "رمز کارت اشتباه است");
        require(!full || card.optString("Cvv2").equals(enc.optString("CV")) && sameNumber(card.optString("ExpY"), enc.optString("ExpY"))
                && sameNumber(card.optString("ExpM"), enc.optString("ExpM")), 56, "کد CVV2 یا تاریخ انقضای کارت اشتباه است");
    }

    /** Equal texts, or equal numbers ("05" and "5"). */
    private static boolean sameNumber(String a, String b) {
        return a.equals(b) || a.matches("\\d{1,4}") && b.matches("\\d{1,4}") && Integer.parseInt(a) == Integer.parseInt(b);
    }

    static String mask(JSONObject card) {
        String pan = card.optString("Pan");
        return pan.substring(0, 4) + "-" + pan.substring(4, 6) + "**-****-" + pan.substring(12);
    }

    /** Refuses with the status and message unless the condition holds. */
    static void require(boolean condition, int status, String message) throws Decline {
        if (!condition) {
            throw new Decline(status, message);
        }
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("Status", 0);
    }

    static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    String digits(int count) {
        long low = (long) Math.pow(10, count - 1);
        return String.valueOf(low + random.nextLong(9 * low));
    }
}
