/*
 * One process-wide instance, created when the class loads, holds an operator name; the private
 * constructor keeps it the only one.
 */
package ir.normebex.mpl.pecpayment.model.entity;

public final class ConfigHolder {
    private static ConfigHolder instance = new ConfigHolder();

    private String operatorName;

    public static ConfigHolder getInstance() {
        return instance;
    }

    public final void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    private ConfigHolder() {
    }
}
