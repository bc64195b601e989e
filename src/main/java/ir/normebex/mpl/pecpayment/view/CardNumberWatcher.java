/*
 * Formats a card number as it is typed into groups of four digits joined by dashes, limits it to
 * nineteen characters, and shows a bank logo once the first six digits are in. onTextChanged
 * decides what to do and records it in one of three pending flags, along with the text to apply.
 * afterTextChanged then applies it with setText, setting selfChanging first so that the callbacks
 * caused by its own setText are not taken as typing. beforeTextChanged only saves the text before
 * an edit at or past position 19, which afterTextChanged can put back. The same callbacks also
 * show or hide the logo row and the extra KeyboardView fields.
 */
package ir.normebex.mpl.pecpayment.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.normebex.mpl.pecpayment.R;

import java.util.HashMap;
import java.util.List;

public final class CardNumberWatcher implements TextWatcher {
    private AutoCompleteTextView  cardNumber;
    private ImageView                   bankLogo;
    private List<String>                specialCards;
    private boolean                     keepKeyboard;
    /**
     * True from the moment afterTextChanged calls setText until the nested afterTextChanged from
     * that setText reaches the final else and clears it; while true, onTextChanged ignores
     * insertions.
     */
    private boolean                     selfChanging;
    private boolean                     pendingDash;
    private boolean                     pendingRestore;
    private boolean                     pendingDelete;
    /**
     * Text captured in onTextChanged that afterTextChanged writes back, either with a dash
     * appended or with its last character dropped.
     */
    private String                      formattedText;
    private String                      previousFullText;
    /**
     * Keys are the first six characters of the number with dashes removed; values are drawable
     * ids. A prefix that is not in the map falls back to the default logo in onTextChanged.
     */
    private HashMap<String, Integer>    bankLogos = new HashMap<>();
    private KeyboardView                keyboard;
    private LinearLayout                bankLayout;

    public CardNumberWatcher (AutoCompleteTextView cardNumber, ImageView bankLogo, boolean keepKeyboard,
                              List<String> specialCards, KeyboardView keyboard, LinearLayout bankLayout){
        this.cardNumber             = cardNumber;
        this.selfChanging           = false;
        this.pendingDash            = false;
        this.pendingRestore         = false;
        this.pendingDelete          = false;
        this.bankLogo               = bankLogo;
        this.keepKeyboard           = keepKeyboard;
        this.specialCards           = specialCards;
        this.keyboard               = keyboard;

        bankLogos.put ("603799", R.drawable.bank_meli_iran_pec);
        bankLogos.put ("589210", R.drawable.bank_sepah_pec);
        bankLogos.put ("627648", R.drawable.bank_tosee_saderat_pec);
        bankLogos.put ("207177", R.drawable.bank_tosee_saderat_pec);
        bankLogos.put ("627961", R.drawable.bank_sanaat_o_maadan_pec);
        bankLogos.put ("603770", R.drawable.bank_keshavarzi_pec);
        bankLogos.put ("639217", R.drawable.bank_keshavarzi_pec);
        bankLogos.put ("628023", R.drawable.bank_maskan_pec);
        bankLogos.put ("627760", R.drawable.bank_post_nabk_pec);
        bankLogos.put ("502908", R.drawable.bank_toose_taavon_pec);
        bankLogos.put ("627412", R.drawable.bank_eghtesad_novin_pec);
        bankLogos.put ("622106", R.drawable.bank_parsian_pec);
        bankLogos.put ("627884", R.drawable.bank_parsian_pec);
        bankLogos.put ("639194", R.drawable.bank_parsian_pec);
        bankLogos.put ("639347", R.drawable.bank_pasargad_pec);
        bankLogos.put ("502229", R.drawable.bank_pasargad_pec);
        bankLogos.put ("627488", R.drawable.bank_karafarin_pec);
        bankLogos.put ("502910", R.drawable.bank_karafarin_pec);
        bankLogos.put ("621986", R.drawable.bank_saman_pec);
        bankLogos.put ("639346", R.drawable.bank_sina_pec);
        bankLogos.put ("639607", R.drawable.bank_sarmaye_pec);
        bankLogos.put ("636214", R.drawable.bank_ayande_pec);
        bankLogos.put ("502806", R.drawable.bank_shahr_pec);
        bankLogos.put ("504706", R.drawable.bank_shahr_pec);
        bankLogos.put ("502938", R.drawable.bank_dey_pec);
        bankLogos.put ("603769", R.drawable.bank_saderat_pec);
        bankLogos.put ("610433", R.drawable.bank_mellat_pec);
        bankLogos.put ("991975", R.drawable.bank_mellat_pec);
        bankLogos.put ("627353", R.drawable.bank_tejarat_pec);
        bankLogos.put ("589463", R.drawable.bank_refah_pec);
        bankLogos.put ("627381", R.drawable.bank_ansar_pec);
        bankLogos.put ("505785", R.drawable.bank_iran_zamin_pec);
        bankLogos.put ("585983", R.drawable.bank_tejarat_pec);
        bankLogos.put ("636949", R.drawable.bank_hekmat_pec);
        bankLogos.put ("505416", R.drawable.bank_gardeshgari_pec);
        bankLogos.put ("606373", R.drawable.bank_gh_mehr);
        bankLogos.put ("628157", R.drawable.bank_etebarie_tosee_pec);
        bankLogos.put ("505801", R.drawable.bank_kosar_pec);
        bankLogos.put ("639370", R.drawable.bank_mehr_pec);
        bankLogos.put ("639599", R.drawable.bank_ghavamin_pec);
        bankLogos.put ("170019", R.drawable.bank_meli_iran_pec);
        bankLogos.put ("502937", R.drawable.bank_dey_pec);
        bankLogos.put ("504172", R.drawable.bank_resalat_pec);
        bankLogos.put ("505809", R.drawable.bank_khavar_pec);
        bankLogos.put ("606256", R.drawable.bank_melal_pec);
        bankLogos.put ("672041", R.drawable.bank_saman_pec);
        this.bankLayout = bankLayout;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Position 19 is just past a full "dddd-dddd-dddd-dddd" number, so this saves the text
        // before an edit that would lengthen it, for pendingRestore to put back.
        if(start >= 19) this.previousFullText   = s.toString ();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // getText already holds the new text here, so length 1 means the first character was just
        // typed and the logo row appears.
        if (cardNumber.getText ().toString ().length() == 1){
            bankLayout.setVisibility (View.VISIBLE);
        }

        // Because a dash follows four digits, length 7 looks like "1234-56", and removing the
        // dashes gives "123456", the six-character prefix used for both the special-card check and
        // the logo lookup.
        if (cardNumber.getText ().toString ().length() == 7){
            bankLogo.setVisibility (View.VISIBLE);
            if (specialCards.contains (cardNumber.getText ().toString ().replace ("-", "")))
                keyboard.showFields ();
            try {
                // For a prefix missing from the map, get returns null and unboxing it to the int
                // parameter throws, so the catch shows the default logo.
                bankLogo.setImageResource (bankLogos.get (cardNumber.getText ().toString ().replace ("-", "")));
                Log.d ("BOOOOOOO", "here");
            } catch (Exception e) {
                Log.d ("BOOOOOOO", "here2");
                bankLogo.setImageResource ( R.drawable.default_bank_pec);
            }
        }
        else if (cardNumber.getText ().toString ().length() < 7) {
            bankLogo.setVisibility (View.INVISIBLE);
            if(!this.keepKeyboard)
                keyboard.hideFields();
        }

        // Inserting at index 3, 8 or 13 fills the last digit of a group: typing after "123" gives
        // "1234", and afterTextChanged makes it "1234-". An insertion at 19 or beyond is undone.
        if(before < count && !this.selfChanging) { // Key Insertion
            if (start == 3 || start == 8 || start == 13) {
                this.formattedText = s.toString();
                this.pendingDash = true;
            } else if (start >= 19) {
                this.formattedText = s.toString();
                this.pendingRestore = true;
            }
        } else { // Key Deletion
            // Indexes 4, 9 and 14 hold the dashes, so deleting one there leaves s without it, and
            // afterTextChanged also drops the digit before it: "1234-" becomes "1234" and then
            // "123".
            if (start == 4 || start == 9 || start == 14) {
                this.formattedText = s.toString();
                this.pendingDelete = true;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each branch clears its flag before setText, because setText calls this watcher again and
        // a flag still set would be applied a second time.
        if(this.pendingDash) {
            this.selfChanging = true;
            this.pendingDash = false;
            this.cardNumber.setText(this.formattedText + "-");
        } else if(this.pendingRestore) {
            this.pendingRestore = false;
            this.selfChanging = true;
            this.cardNumber.setText(this.previousFullText);
        } else if(this.pendingDelete) {
            this.pendingDelete = false;
            this.selfChanging = true;
            this.formattedText = this.formattedText.substring(0, this.formattedText.length() - 1);
            this.cardNumber.setText(this.formattedText);
        } else {
            this.selfChanging = false;
            this.cardNumber.setSelection (this.cardNumber.getText ().length ());
        }

        // Nineteen characters is a complete "dddd-dddd-dddd-dddd" number, so focus moves to the
        // keyboard view.
        if (cardNumber.getText ().length () == 19)
            keyboard.requestFocus ();
    }
}
