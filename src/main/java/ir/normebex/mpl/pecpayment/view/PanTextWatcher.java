/*
 * Formats the card-number field as it is typed and reacts to the card's bank prefix.
 * afterTextChanged first rewrites text made only of digits and dashes as at most sixteen digits in
 * blocks of four, then returns. The setText call runs the watcher again, finds the text already
 * grouped and moves on to the prefix checks. Once six digits are present, they choose a logo from
 * bankLogos and switch the warning against allowedBanks. At nineteen characters, focus moves to
 * next. The logo table is filled once, in the constructor.
 */
package ir.normebex.mpl.pecpayment.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.normebex.mpl.pecpayment.R;

import java.util.HashMap;

/**
 * Card number field of the card-to-card page: groups the digits in fours with dashes, shows the
 * logo of the bank of the first six digits, shows the warning when that bank is not among the
 * allowed ones, and moves the focus on once the number is complete.
 */
public final class PanTextWatcher implements TextWatcher {
    private AutoCompleteTextView cardNumber;
    private ImageView bankLogo;
    /**
     * Prefixes of the banks allowed here; null allows every bank.
     */
    private HashMap allowedBanks;
    /**
     * Optional: when null, every warning update is skipped.
     */
    private LinearLayout warning;
    /**
     * Gets the focus once the field holds nineteen characters.
     */
    private View next;
    /**
     * Maps a six-digit prefix to a logo drawable. Several prefixes share one logo, and a prefix
     * not listed here falls back to default_bank_pec.
     */
    private HashMap<String, Integer> bankLogos = new HashMap<>();

    public PanTextWatcher(AutoCompleteTextView cardNumber, ImageView bankLogo, HashMap allowedBanks, LinearLayout warning, View next) {
        this.cardNumber = cardNumber;
        this.bankLogo = bankLogo;
        this.allowedBanks = allowedBanks;
        this.warning = warning;
        this.next = next;
        bankLogos.put("603799", R.drawable.bank_meli_iran_pec);
        bankLogos.put("589210", R.drawable.bank_sepah_pec);
        bankLogos.put("627648", R.drawable.bank_tosee_saderat_pec);
        bankLogos.put("207177", R.drawable.bank_tosee_saderat_pec);
        bankLogos.put("627961", R.drawable.bank_sanaat_o_maadan_pec);
        bankLogos.put("603770", R.drawable.bank_keshavarzi_pec);
        bankLogos.put("639217", R.drawable.bank_keshavarzi_pec);
        bankLogos.put("628023", R.drawable.bank_maskan_pec);
        bankLogos.put("627760", R.drawable.bank_post_nabk_pec);
        bankLogos.put("502908", R.drawable.bank_toose_taavon_pec);
        bankLogos.put("627412", R.drawable.bank_eghtesad_novin_pec);
        bankLogos.put("622106", R.drawable.bank_parsian_pec);
        bankLogos.put("627884", R.drawable.bank_parsian_pec);
        bankLogos.put("639194", R.drawable.bank_parsian_pec);
        bankLogos.put("639347", R.drawable.bank_pasargad_pec);
        bankLogos.put("502229", R.drawable.bank_pasargad_pec);
        bankLogos.put("627488", R.drawable.bank_karafarin_pec);
        bankLogos.put("502910", R.drawable.bank_karafarin_pec);
        bankLogos.put("621986", R.drawable.bank_saman_pec);
        bankLogos.put("639346", R.drawable.bank_sina_pec);
        bankLogos.put("639607", R.drawable.bank_sarmaye_pec);
        bankLogos.put("636214", R.drawable.bank_ayande_pec);
        bankLogos.put("502806", R.drawable.bank_shahr_pec);
        bankLogos.put("504706", R.drawable.bank_shahr_pec);
        bankLogos.put("502938", R.drawable.bank_dey_pec);
        bankLogos.put("603769", R.drawable.bank_saderat_pec);
        bankLogos.put("610433", R.drawable.bank_mellat_pec);
        bankLogos.put("991975", R.drawable.bank_mellat_pec);
        bankLogos.put("627353", R.drawable.bank_tejarat_pec);
        bankLogos.put("589463", R.drawable.bank_refah_pec);
        bankLogos.put("627381", R.drawable.bank_ansar_pec);
        bankLogos.put("505785", R.drawable.bank_iran_zamin_pec);
        bankLogos.put("585983", R.drawable.bank_tejarat_pec);
        bankLogos.put("636949", R.drawable.bank_hekmat_pec);
        bankLogos.put("505416", R.drawable.bank_gardeshgari_pec);
        bankLogos.put("606373", R.drawable.bank_gh_mehr);
        bankLogos.put("628157", R.drawable.bank_etebarie_tosee_pec);
        bankLogos.put("505801", R.drawable.bank_kosar_pec);
        bankLogos.put("639370", R.drawable.bank_mehr_pec);
        bankLogos.put("639599", R.drawable.bank_ghavamin_pec);
        bankLogos.put("170019", R.drawable.bank_meli_iran_pec);
        bankLogos.put("502937", R.drawable.bank_dey_pec);
        bankLogos.put("504172", R.drawable.bank_resalat_pec);
        bankLogos.put("505809", R.drawable.bank_khavar_pec);
        bankLogos.put("606256", R.drawable.bank_melal_pec);
        bankLogos.put("672041", R.drawable.bank_saman_pec);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // A masked saved card ("6037-99**-****-0001") is shown as it is; typed digits are regrouped.
        if (text.matches("[0-9-]*")) {
            String digits = text.replace("-", "");
            // Digits past the sixteenth are dropped, so a longer pasted number is cut short.
            if (digits.length() > 16) {
                digits = digits.substring(0, 16);
            }
            StringBuilder grouped = new StringBuilder(digits);
            // Dashes are inserted from the highest position down so that earlier offsets stay
            // valid. For example, 1234567890 gets a dash at 8 and then at 4, giving 1234-5678-90.
            for (int i = 12; i > 0; i -= 4) {
                if (digits.length() > i) {
                    grouped.insert(i, '-');
                }
            }
            if (!grouped.toString().equals(text)) {
                // setText runs this watcher again with the grouped text, which is then kept.
                cardNumber.setText(grouped);
                cardNumber.setSelection(grouped.length());
                // Returning here leaves the logo work to the re-entrant call, so it is not done
                // twice.
                return;
            }
        }
        // Masked text keeps its asterisks, so its prefix is simply the first six characters once
        // the dashes are gone, e.g. 603799 from 6037-99**-****-0001.
        String prefix = text.replace("-", "");
        // With fewer than six digits, the logo is hidden but keeps its space (INVISIBLE), while
        // the warning is removed entirely.
        if (prefix.length() < 6) {
            bankLogo.setVisibility(View.INVISIBLE);
            if (warning != null) {
                warning.setVisibility(View.GONE);
            }
            return;
        }
        prefix = prefix.substring(0, 6);
        bankLogo.setVisibility(View.VISIBLE);
        Integer logo = bankLogos.get(prefix);
        bankLogo.setImageResource(logo != null ? logo : R.drawable.default_bank_pec);
        if (warning != null) {
            // The warning shows only when a list of allowed prefixes exists and does not contain
            // this one.
            warning.setVisibility(allowedBanks != null && !allowedBanks.containsKey(prefix) ? View.VISIBLE : View.GONE);
        }
        // Nineteen characters means sixteen digits plus three dashes. A masked saved card is also
        // nineteen characters long, so it moves the focus too.
        if (text.length() == 19) {
            next.requestFocus();
        }
    }
}
