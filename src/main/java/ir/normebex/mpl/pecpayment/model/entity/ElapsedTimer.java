/*
 * Holds a text and an elapsed count; reset zeroes only the count and leaves the text as it was.
 */
package ir.normebex.mpl.pecpayment.model.entity;

public final class ElapsedTimer {

    private String text;

    private long elapsed;

    public final void setText(String text) {
        this.text = text;
    }


    public final String getText() {
        return this.text;
    }

    public final void reset() {
        this.elapsed = 0;
    }

}
