// Stand-in for the payment provider's server: card to card, the ctc/* endpoints.
package pecserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static pecserver.PaymentServer.require;

final class CardToCard {

    private final PaymentServer server;

    CardToCard(PaymentServer server) {
        this.server = server;
    }

    /** ctc/session {"Token",...device}: merchant, RSA key as XML, banks, the user's source and destination cards. */
    JSONObject session(JSONObject request) throws PaymentServer.Decline, JSONException {
        PaymentServer.Order order = server.order(request.optString("Token"), true);
        JSONObject user = server.user(order.cellphone);
        String key = "<RSAKeyValue><Modulus>" + server.publicKey(true) + "</Modulus><Exponent>" + server.publicKey(false)
                + "</Exponent></RSAKeyValue>";
        return PaymentServer.ok()
                .put("MerchantName", order.merchant.optString("Name"))
                .put("RsaKey", key)
                .put("Banks", server.data.getJSONArray("banks"))
                .put("SourceCards", server.cards(user, "SavedCards"))
                .put("DestCards", server.cards(user, "DestCards"));
    }

    /** ctc/inquiry {"Token","EncData","SourceId","DestId"}; EncData holds {"P","D","A",...}. */
    JSONObject inquiry(JSONObject request) throws PaymentServer.Decline, JSONException {
        PaymentServer.Order order = server.order(request.optString("Token"), true);
        JSONObject enc = server.decrypt(request.optString("EncData"));
        JSONObject user = server.user(order.cellphone);
        String sourcePan = source(request, user, enc.optString("P")).optString("Pan");
        JSONObject bank = server.bank(sourcePan);
        require(bank != null && bank.optBoolean("Source"), 31, "کارت این بانک برای انتقال وجه مجاز نیست");
        String destId = request.optString("DestId");
        JSONObject dest = destId.isEmpty()
                ? server.find("cards", "Pan", enc.optString("D").replaceAll("\\D", ""))
                : server.listed(user, "DestCards", destId);
        require(dest != null, 32, "کارت مقصد نامعتبر است");
        long amount = enc.optLong("A");
        require(amount >= bank.optLong("Min") && amount <= bank.optLong("Max"), 33, "مبلغ خارج از حد مجاز بانک است");
        require(!sourcePan.equals(dest.getString("Pan")), 34, "کارت مبدا و مقصد یکسان است");
        order.sourcePan = sourcePan;
        order.dest = dest;
        order.transferAmount = amount;
        JSONObject destBank = server.bank(dest.getString("Pan"));
        return PaymentServer.ok()
                .put("DestPan", dest.getString("Pan").replaceAll("(\\d{4})(?=\\d)", "$1-"))
                .put("BankName", destBank == null ? "نامشخص" : destBank.optString("Name"))
                .put("Owner", dest.optString("Owner"))
                .put("Amount", String.valueOf(amount));
    }

    /** ctc/pay {"Token","EncData","SourceId","KeepCard"}; EncData holds {"PAN","PIN2","N","CV","ExpY","ExpM"}. */
    JSONObject pay(JSONObject request) throws PaymentServer.Decline, JSONException {
        PaymentServer.Order order = server.order(request.optString("Token"), true);
        require(order.dest != null, 35, "ابتدا استعلام کارت مقصد را انجام دهید");
        JSONObject enc = server.decrypt(request.optString("EncData"));
        JSONObject source = source(request, server.user(order.cellphone), enc.optString("PAN"));
        require(source.has("Id"), 14, "کارت نامعتبر است");
        require(source.getString("Pan").equals(order.sourcePan), 35, "استعلام برای این کارت انجام نشده است");
        require(order.merchant.optString("Name").equals(enc.optString("N")), 8, "نام پذیرنده نامعتبر است");
        PaymentServer.checkCard(source, enc, true);
        long balance = source.getLong("Balance");
        require(balance >= order.transferAmount, 51, "موجودی کافی نیست");
        source.put("Balance", balance - order.transferAmount);
        order.dest.put("Balance", order.dest.getLong("Balance") + order.transferAmount);
        if (request.optBoolean("KeepCard") && request.optString("SourceId").isEmpty()) {
            server.keepCard(order.cellphone, source, true);
        }
        return server.approve(order, order.transferAmount, source, "انتقال وجه با موفقیت انجام شد",
                "کارت مقصد", PaymentServer.mask(order.dest), "نام دارنده کارت مقصد", order.dest.optString("Owner"));
    }

    /** ctc/delete-source {"Token","CardNumber"}: drops the saved source card of that number. */
    JSONObject deleteSource(JSONObject request) throws PaymentServer.Decline, JSONException {
        JSONObject user = server.user(known(request).cellphone);
        JSONObject card = server.find("cards", "Pan", request.optString("CardNumber").replaceAll("\\D", ""));
        String id = card == null ? request.optString("CardNumber") : card.getString("Id");
        require(remove(user.getJSONArray("SavedCards"), id), 14, "کارت یافت نشد");
        remove(user.getJSONArray("NoExpiry"), id);
        return PaymentServer.ok();
    }

    /** ctc/delete-dest {"Token","CardId"}: drops the saved destination card of that id. */
    JSONObject deleteDest(JSONObject request) throws PaymentServer.Decline, JSONException {
        JSONObject user = server.user(known(request).cellphone);
        require(remove(user.getJSONArray("DestCards"), request.optString("CardId")), 14, "کارت یافت نشد");
        return PaymentServer.ok();
    }

    /**
     * The source card: the user's saved card of SourceId, else the card of the typed number; a typed
     * number that no card has gives an object with only its Pan.
     */
    private JSONObject source(JSONObject request, JSONObject user, String typed) throws PaymentServer.Decline, JSONException {
        String sourceId = request.optString("SourceId");
        if (!sourceId.isEmpty()) {
            JSONObject card = server.listed(user, "SavedCards", sourceId);
            require(card != null, 14, "کارت نامعتبر است");
            return card;
        }
        String pan = typed.replaceAll("\\D", "");
        JSONObject card = server.find("cards", "Pan", pan);
        return card != null ? card : new JSONObject().put("Pan", pan);
    }

    /** Any order of a known token, paid or not. */
    private PaymentServer.Order known(JSONObject request) throws PaymentServer.Decline {
        PaymentServer.Order order = server.orders.get(request.optString("Token"));
        require(order != null, 4, "سفارش یافت نشد");
        return order;
    }

    /** Removes the id from the list; false when the list does not hold it. */
    private static boolean remove(JSONArray list, String id) {
        int index = PaymentServer.indexOf(list, id);
        if (index >= 0) {
            list.remove(index);
        }
        return index >= 0;
    }
}
