// Stand-in for the payment provider's server: card payments (purchase, bill, top-up, balance
// inquiry), the endpoints payment/info and payment/pay.
package pecserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import static pecserver.PaymentServer.require;

final class CardPayments {

    private final PaymentServer server;

    CardPayments(PaymentServer server) {
        this.server = server;
    }

    /** payment/info {"Token"}: the order, the shop, the public key and the user's saved cards. */
    JSONObject info(JSONObject request) throws PaymentServer.Decline, JSONException {
        PaymentServer.Order order = server.order(request.optString("Token"), false);
        JSONObject answer = PaymentServer.ok()
                .put("OrderType", order.type)
                .put("OrderId", order.id)
                .put("RequestId", order.requestId)
                .put("ReferenceNumber", order.referenceNumber)
                .put("ShopName", order.merchant.optString("Name"))
                .put("ShopImageUrl", order.merchant.optString("ImageUrl"))
                .put("MerchantNumber", order.merchant.optString("Number"))
                .put("Amount", order.amount);
        if (order.type.equals("2")) {
            answer.put("BillType", order.billType)
                    .put("BillName", PaymentServer.BILL_NAMES[Integer.parseInt(order.billType) - 1])
                    .put("BillImageUrl", "http://localhost:" + server.port() + "/image/bill" + order.billType + ".png");
        }
        if (order.type.equals("3")) {
            answer.put("Operator", order.operator);
        }
        return answer.put("Modulus", server.publicKey(true))
                .put("Exponent", server.publicKey(false))
                .put("Cards", server.cards(server.user(order.cellphone), "SavedCards"))
                .put("FastPayBins", server.data.optJSONArray("fastPayBins"));
    }

    /** payment/pay {"Token","RequestId","OrderId","ReferenceNumber","EncData","CardId","KeepCard"}. */
    JSONObject pay(JSONObject request) throws PaymentServer.Decline, JSONException {
        PaymentServer.Order order = server.order(request.optString("Token"), false);
        require(order.requestId.equals(request.optString("RequestId"))
                && order.referenceNumber.equals(request.optString("ReferenceNumber"))
                && String.valueOf(order.id).equals(request.optString("OrderId")), 5, "مشخصات سفارش مطابقت ندارد");
        JSONObject enc = server.decrypt(request.optString("EncData"));
        String cardId = enc.optString("PAN").equals("0") ? request.optString("CardId") : "";
        JSONObject card = cardId.isEmpty()
                ? server.find("cards", "Pan", enc.optString("PAN").replaceAll("\\D", ""))
                : server.listed(server.user(order.cellphone), "SavedCards", cardId);
        require(card != null, 14, "کارت نامعتبر است");
        require(order.merchant.optString("Number").equals(enc.optString("N")), 8, "شماره پذیرنده نامعتبر است");
        boolean full = !enc.optString("CV").isEmpty() || order.amount > 2000000;
        PaymentServer.checkCard(card, enc, full);
        long balance = card.getLong("Balance");
        require(balance >= order.amount, 51, "موجودی کافی نیست");
        if (!order.type.equals("4")) {
            card.put("Balance", balance - order.amount);
        }
        if (request.optBoolean("KeepCard") && cardId.isEmpty()) {
            server.keepCard(order.cellphone, card, full);
        }
        String[] extra = switch (order.type) {
            case "2" -> new String[]{"قبض", PaymentServer.BILL_NAMES[Integer.parseInt(order.billType) - 1]};
            case "3" -> new String[]{"اپراتور", PaymentServer.OPERATORS[order.operator - 1]};
            case "4" -> new String[]{"موجودی", String.format(Locale.US, "%,d", balance)};
            default -> new String[0];
        };
        return server.approve(order, order.amount, card, "تراکنش با موفقیت انجام شد", extra);
    }
}
