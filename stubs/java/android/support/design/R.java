/*
 * Stand-in for the Android design support library's R: the view ids of the Snackbar stand-in.
 * Package 0x7e keeps them apart from aapt's app ids (0x7f...) and android's (0x01...).
 */
package android.support.design;

public final class R {

    private R() {
    }

    public static final class id {

        public static final int snackbar_text = 0x7e000001;
        public static final int snackbar_action = 0x7e000002;

        private id() {
        }
    }
}
