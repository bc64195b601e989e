package ir.normebex.mpl.pecpayment.model.entity;

/**
 * Title, message and code of a request or error.
 */
public final class ErrorInfo {

    private String title;

    private String message;

    private int errorCode;

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

}
