/*
 * Fills a list with saved cards and asks before deleting one; each row shows a card's mask, the
 * owner name and a bank logo. getView binds a LinkInfo from the adapter's own copy of the list and
 * attaches a CardDeleteListener that remembers that card and its row position. Tapping the row's
 * delete button opens a warning dialog. Confirming hands the card's id, the token and the position
 * to CardRepository.removeCard, together with the CardToCardDialog callback. The logo comes from
 * looking up the first six characters of the card's getPan in a prefix table built in the
 * constructor.
 */
package ir.normebex.mpl.pecpayment.view.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.model.entity.ErrorInfo;
import ir.normebex.mpl.pecpayment.model.entity.LinkInfo;
import ir.normebex.mpl.pecpayment.network.CardRepository;
import ir.normebex.mpl.pecpayment.view.CardToCardDialog;
import ir.normebex.mpl.pecpayment.view.CardToCardInitiator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the saved card list which passes delete events to {@link ir.normebex.mpl.pecpayment.view.CardToCardDialog} through
 * {@link #callback}.
 */
public final class CardListAdapter2 extends ArrayAdapter {
    /**
     * Inflates the rows and is the context of the delete warning.
     */
    private final CardToCardInitiator activity;
    /**
     * Private copy of the list given to the constructor; getCount, getItem and getView read only
     * this copy, so changes to the caller's list do not change the rows shown.
     */
    private final ArrayList cards;
    private final int layoutResId;
    private final HashMap<String, Integer> bankLogos = new HashMap<>();
    /**
     * Sent with each removal request as the ErrorInfo token.
     */
    private String token;
    /**
     * Passed to CardRepository.removeCard for deletions started from this adapter's rows.
     */
    private CardToCardDialog callback;


    /**
     * Every element of objects must be a LinkInfo, since getItem and getView cast to it; the list
     * also goes to the superclass, but this adapter's overrides use only their own copy.
     */
    public CardListAdapter2(CardToCardInitiator activity, int layoutResource, ArrayList objects, String token, CardToCardDialog callback) {
        super(activity, layoutResource, objects);
        this.layoutResId = layoutResource;
        this.activity = activity;
        this.cards = new ArrayList<>(objects);
        this.token = token;
        this.callback = callback;
        Log.d("!!!!!!!!!", cards.size() + "");
        // Keys are the first six characters of a card's getPan value; several keys map to the same
        // logo, so one drawable may serve more than one prefix.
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
        return (LinkInfo) cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable if the list's order or contents
        // change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Any failure while binding is printed and the row is returned partly filled rather than
        // crashing the list.
        try {
            // A recycled row is reused as it is, so every field below is set again to clear
            // anything left from the row's previous card.
            if (row == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
            }
            final LinkInfo card = (LinkInfo) cards.get(position);
            final TextView cardMask = (TextView) row.findViewById(R.id.crd_no);
            ImageView logo = (ImageView) row.findViewById(R.id.bank_logo);
            TextView name = (TextView) row.findViewById(R.id.owner_name);
            ImageView btn = (ImageView) row.findViewById(R.id.delete_card_btn);
            cardMask.setText(card.getMask());
            // A getPan shorter than six characters, or an unmapped prefix, gets the default logo.
            try {
                // For an unmapped prefix bankLogos.get returns null, and unboxing that null into
                // setImageResource's int argument throws; a getPan beginning 603799 uses key
                // 603799, while one beginning 123456 falls through to the catch.
                logo.setImageResource(bankLogos.get(card.getPan().substring(0, 6)));
            } catch (Exception e) {
                logo.setImageResource(R.drawable.default_bank_pec);
            }
            name.setText(card.getOwnerName());
            // A new listener is attached on each bind and replaces the one from the row's earlier
            // use, so the delete button refers to the card and position bound here.
            btn.setOnClickListener(new CardDeleteListener(this, card, position));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return row;
    }

    /**
     * Handles both the delete button tap and the confirmation dialog's button, so one object
     * carries the card and position from the tap through to the removal request.
     */
    private final class CardDeleteListener implements DialogInterface.OnClickListener, View.OnClickListener {
        private int position;
        private LinkInfo card;
        private CardListAdapter2 adapter;

        CardDeleteListener(CardListAdapter2 adapter, LinkInfo card, int position) {
            this.adapter = adapter;
            this.card = card;
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            // The dialog's positive button only dismisses it; this listener is set on the negative
            // button, so choosing that button runs onClick(DialogInterface, int).
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity, R.style.AppCompatAlertDialogStyle);
            builder.setTitle("هشدار")
                    .setMessage("آیا مایل به حذف کارت به شماره زیر از لیست مخاطبین خود هستید؟\n\n" + card.getMask())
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
            // ErrorInfo is used here only as a carrier: the card's id, the token and the row
            // position.
            ErrorInfo errorCard = new ErrorInfo();
            errorCard.setCard(card.getId());
            errorCard.setToken(adapter.token);
            errorCard.setPosition(position);
            // The adapter's list is not changed here; the row position travels in the ErrorInfo
            // alongside the callback passed to removeCard.
            CardRepository.getInstance(adapter.activity).removeCard(errorCard, adapter.callback);
        }
    }
}
