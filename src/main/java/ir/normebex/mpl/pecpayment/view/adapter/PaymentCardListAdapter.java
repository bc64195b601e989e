/*
 * Lists the cards saved for payment and lets the user delete one after a warning; each row shows a
 * card's mask and a bank logo chosen by the first six characters of its getPan. getView binds a
 * PaymentLine from the adapter's private copy of the list and attaches a CardDeleteListener
 * holding that card and its row position. Confirming the warning builds an ErrorInfo from the
 * card's pan, the request id and the position. It then registers the CardPaymentDialog with
 * RequestManager and sends the card request through it.
 */
package ir.normebex.mpl.pecpayment.view.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.model.entity.ErrorInfo;
import ir.normebex.mpl.pecpayment.model.entity.PaymentLine;
import ir.normebex.mpl.pecpayment.network.RequestManager;
import ir.normebex.mpl.pecpayment.view.CardPaymentDialog;
import ir.normebex.mpl.pecpayment.view.PaymentInitiator;

import java.util.ArrayList;
import java.util.HashMap;

public final class PaymentCardListAdapter extends ArrayAdapter {
    /**
     * Inflates the rows in getView and is the context of the delete warning.
     */
    private final PaymentInitiator initiator;
    private final int layoutResId;
    /**
     * Copy of the constructor's list; only this copy is read by getCount, getItem and getView, and
     * every element must be a PaymentLine for their casts to succeed.
     */
    private final ArrayList cards;
    private final HashMap<String, Integer> bankLogos = new HashMap<>();
    /**
     * Sent as the ErrorInfo token when a card is deleted.
     */
    private String requestId;
    /**
     * Registered with RequestManager just before each delete request is sent.
     */
    private CardPaymentDialog pageCallback;

    public PaymentCardListAdapter(PaymentInitiator initiator, int layoutResId, ArrayList objects, String requestId, CardPaymentDialog callback) {
        super(initiator, layoutResId, objects);
        this.layoutResId = layoutResId;
        this.initiator = initiator;
        this.cards = new ArrayList<>(objects);
        this.requestId = requestId;
        this.pageCallback = callback;
        // Keys are the first six characters of getPan; several keys map to the same logo.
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
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws ClassCastException when the element at position is not a PaymentLine.
        return (PaymentLine) cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and so change when the list's order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            // Recycled rows are reused as they are, so the mask, logo and listener are all set
            // again below and none of the previous card's data stays.
            if (row == null) {
                LayoutInflater inflater = initiator.getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
            }
            final PaymentLine card = (PaymentLine) cards.get(position);
            final TextView cardMask = (TextView) row.findViewById(R.id.crd_no);
            final ImageView logo = (ImageView) row.findViewById(R.id.bank_logo);
            final ImageView btn = (ImageView) row.findViewById(R.id.delete_card_btn);
            // The card text shown comes from getMask.
            cardMask.setText(card.getMask());
            // A getPan shorter than six characters, or an unmapped prefix, gets the default
            // logo.
            try {
                // An unmapped prefix throws because bankLogos.get yields null and unboxing it for
                // setImageResource fails, so the catch sets default_bank_pec; a getPan beginning
                // 622106 uses key 622106.
                logo.setImageResource(bankLogos.get(card.getPan().substring(0, 6)));
            } catch (Exception e) {
                logo.setImageResource(R.drawable.default_bank_pec);
            }
            // Replacing the listener on every bind keeps the delete button tied to the card and
            // position shown in this row.
            btn.setOnClickListener(new CardDeleteListener(this, card, position));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return row;
    }

    /**
     * One object serves as both the row button's click listener and the dialog button listener, so
     * the card and position captured at bind time reach the request.
     */
    private final class CardDeleteListener implements DialogInterface.OnClickListener, View.OnClickListener {
        private int position;
        private PaymentLine card;
        private PaymentCardListAdapter adapter;

        CardDeleteListener(PaymentCardListAdapter adapter, PaymentLine card, int position) {
            this.adapter = adapter;
            this.card = card;
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            // The positive button's listener does nothing; this listener is on the negative
            // button, and clicking that button triggers the request below.
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.initiator, R.style.AppCompatAlertDialogStyle);
            builder.setTitle("هشدار")
                    .setMessage("آیا مایل به حذف کارت به شماره زیر از تمامی درگاه های نمونه هستید؟\n\n" + card.getMask())
                    .setPositiveButton("انصراف", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    }).setNegativeButton("ادامه", this)
                    .show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // ErrorInfo carries the card's pan, the request id as token and the row position.
            ErrorInfo errorCard = new ErrorInfo();
            // Unlike the saved card list, the card is identified here by its pan rather than by an
            // id.
            errorCard.setCard(card.getPan());
            errorCard.setToken(adapter.requestId);
            errorCard.setPosition(position);
            // initialize runs before any getInstance call here, and the callback is registered
            // before sendCardRequest so it is in place when the request goes out; the adapter's
            // list itself is left unchanged.
            RequestManager.initialize(adapter.initiator);
            RequestManager.getInstance(adapter.initiator).register(adapter.pageCallback);
            RequestManager.getInstance(adapter.initiator).sendCardRequest(errorCard);
        }
    }
}
