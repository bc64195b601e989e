/*
 * Lists saved cards as rows, each showing the masked number, a logo chosen from the first six
 * characters of the card's pan, and a delete button. Pressing delete opens a confirmation dialog.
 * Confirming builds a request holding the pan, the token and the row position, and hands it with
 * the CardToCardDialog to CardRepository.deleteCard. Rows come from a copy of the constructor's
 * list, which getCount, getItem and getView read.
 */
package ir.normebex.mpl.pecpayment.view.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.model.entity.ErrorInfo;
import ir.normebex.mpl.pecpayment.model.entity.PaymentLine;
import ir.normebex.mpl.pecpayment.network.CardRepository;
import ir.normebex.mpl.pecpayment.view.CardToCardDialog;
import ir.normebex.mpl.pecpayment.view.CardToCardInitiator;

import java.util.ArrayList;
import java.util.HashMap;

public final class CardListAdapter extends ArrayAdapter {
    private final int layoutResId;
    /**
     * Copy made in the constructor. ArrayAdapter's own add or remove act on the list passed to
     * super, not on this copy, so such changes do not reach getCount or getView.
     */
    private final ArrayList cards;
    private final CardToCardInitiator activity;
    private CardToCardDialog dialog;
    private String token;
    /**
     * Maps six-character pan prefixes to logo drawables; getView falls back to the default logo
     * for any prefix not listed.
     */
    private final HashMap<String, Integer> bankLogos =new HashMap<>();

    public CardListAdapter(CardToCardInitiator activity, int layoutResId, ArrayList cardList, String token, CardToCardDialog dialog) {
        super(activity, layoutResId, cardList);
        this.activity = activity;
        this.layoutResId = layoutResId;
        cards = new ArrayList<>(cardList);
        this.token = token;
        this.dialog = dialog;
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
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {

            // A recycled row is reused when given; otherwise the layout is inflated without
            // attaching, because the list view adds the row itself.
            if (vi == null)
                vi = activity.getLayoutInflater().inflate(layoutResId, parent, false);

            // Serves both as the row button's click listener, which opens the confirmation, and as
            // the dialog button listener, which sends the delete. Card and position are fixed when
            // the row is bound.
            final class DeleteCardListener implements View.OnClickListener, DialogInterface.OnClickListener {
                private CardListAdapter adapter;
                private PaymentLine card;
                private int position;

                DeleteCardListener(CardListAdapter adapter, PaymentLine card, int position) {
                    this.adapter = adapter;
                    this.card = card;
                    this.position = position;
                }

                @Override
                public void onClick(View v) {
                    // The positive button's listener does nothing beyond closing the dialog. The
                    // negative button is this listener, so only its dialog onClick below performs
                    // the delete.
                    new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                            .setTitle("هشدار")
                            .setMessage("آیا مایل به حذف کارت به شماره زیر از تمامی درگاه های نمونه هستید؟\n\n" +
                                    card.getMask())
                            .setPositiveButton("انصراف", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setNegativeButton("ادامه", this)
                            .show();
                }

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // ErrorInfo is used here only to carry the delete request: the card's pan,
                    // the token and the row position.
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setCard(card.getPan());
                    errorInfo.setToken(adapter.token);
                    errorInfo.setPosition(position);
                    CardRepository.getInstance(activity).deleteCard(errorInfo, adapter.dialog);
                }
            }
            // Items are cast to PaymentLine, so the list must hold only PaymentLine objects; any
            // other type throws here, and the outer catch leaves the row unfilled.
            PaymentLine currentCard = (PaymentLine) cards.get(position);
            TextView cardNo = vi.findViewById(R.id.crd_no);
            ImageView bankLogo = vi.findViewById(R.id.bank_logo);
            ImageView deleteCard = vi.findViewById(R.id.delete_card_btn);
            cardNo.setText(currentCard.getMask());

            // The first six characters of getPan are looked up in the logo map. A code
            // shorter than six characters, or one missing from the map, gets the default logo.
            try {
                bankLogo.setImageResource (bankLogos.get (currentCard.getPan ().substring (0,6)));
            } catch (Exception e) {
                bankLogo.setImageResource(R.drawable.default_bank_pec);
            }
            // A new listener is attached each time the row is bound, replacing the one from the
            // view's earlier use, so a recycled view deletes the card it currently shows.
            deleteCard.setOnClickListener(new DeleteCardListener(this, currentCard, position));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vi;

    }
}
