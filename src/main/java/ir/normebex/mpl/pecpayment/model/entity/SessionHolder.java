package ir.normebex.mpl.pecpayment.model.entity;

public final class SessionHolder {
    private static SessionHolder instance = new SessionHolder();

    private String token;

    private String userId;

    public static SessionHolder getInstance() {
        return instance;
    }

    public final void setToken(String paramString) {
        this.token = paramString;
    }

    public final void setUserId(String paramString) {
        this.userId = paramString;
    }

    private SessionHolder() {
    }
}
