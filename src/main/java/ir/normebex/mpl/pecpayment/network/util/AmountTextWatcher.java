package ir.normebex.mpl.pecpayment.network.util;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.io.File;

/**
 * Groups the digits of an amount in threes with commas while it is typed, e.g. "1500000" shows
 * "1,500,000".
 */
public final class AmountTextWatcher implements TextWatcher {

    private EditText amount;

    public AmountTextWatcher(EditText amount) {
        this.amount = amount;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Commas are stripped first, so grouping always starts from bare digits.
        String digits = s.toString().replace(",", "");
        StringBuilder grouped = new StringBuilder(digits);
        // Commas go in from the right so earlier positions don't shift. "1500000" gets a comma at
        // 4, then at 1, giving "1,500,000". The i > 0 test keeps a leading comma off 6 digits.
        for (int i = digits.length() - 3; i > 0; i -= 3) {
            grouped.insert(i, ',');
        }
        if (!grouped.toString().equals(s.toString())) {
            // setText runs this watcher again; the text is then already grouped and left alone.
            amount.setText(grouped);
            // setText moves the caret to the start; this puts it back after the last digit.
            amount.setSelection(grouped.length());
        }
    }

    /**
     * True on a build signed with test keys or where an su binary is found.
     */
    public static boolean isRooted() {
        // Either sign is enough on its own. Build.TAGS can be null, hence the check.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
