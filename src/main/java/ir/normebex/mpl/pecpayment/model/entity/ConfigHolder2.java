/*
 * Eager singleton holding a card number and an API key; the one instance is built when the class
 * loads and the private constructor stops any other from being made.
 */
package ir.normebex.mpl.pecpayment.model.entity;

public final class ConfigHolder2 {
    private static ConfigHolder2 instance = new ConfigHolder2();

    private String cardNumber;

    private String apiKey;

    public static ConfigHolder2 getInstance() {
        return instance;
    }

    public final void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public final void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    private ConfigHolder2() {
    }
}
