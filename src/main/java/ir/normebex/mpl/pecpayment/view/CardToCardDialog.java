/*
 * Runs a card-to-card money transfer as a four-page dialog: an inquiry page where the user types
 * or picks a source card, a destination card and an amount, a confirmation page that shows the
 * inquiry answer, a card-details page with a custom keyboard, and a result page. Each of the
 * inquiry and payment steps builds a JSON object, encrypts it with the RSA public key from the
 * order record, and sends it through CardRepository; onConfirm and onPaymentAnswer then fill the
 * next page and advance the ViewPager. The dialog keeps the user's choices in fields shared by
 * every page: whether a saved card was picked, its id, its expiry and its amount limits. Every
 * exit path reports back through TextCallback.onTransferFinished. While the inquiry page is shown,
 * a Handler re-posts run() every two seconds to scroll the bank logo strip.
 */
package ir.normebex.mpl.pecpayment.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.network.CardRepository;
import ir.normebex.mpl.pecpayment.network.callback.ConfirmCallback;
import ir.normebex.mpl.pecpayment.network.callback.ItemCallback;
import ir.normebex.mpl.pecpayment.network.callback.ProgressCallback;
import ir.normebex.mpl.pecpayment.network.callback.RangeCallback;
import ir.normebex.mpl.pecpayment.network.callback.TextCallback;
import ir.normebex.mpl.pecpayment.network.util.AmountTextWatcher;
import ir.normebex.mpl.pecpayment.network.util.RsaUtils;
import ir.normebex.mpl.pecpayment.model.entity.BatchResponse;
import ir.normebex.mpl.pecpayment.model.entity.CardDetails;
import ir.normebex.mpl.pecpayment.model.entity.ConfigHolder2;
import ir.normebex.mpl.pecpayment.model.entity.OrderRecord;
import ir.normebex.mpl.pecpayment.model.entity.PaymentReceipt;
import ir.normebex.mpl.pecpayment.model.entity.PersonName;
import ir.normebex.mpl.pecpayment.view.adapter.BankLogoAdapter;
import ir.normebex.mpl.pecpayment.view.adapter.BankLogoAdapter2;
import ir.normebex.mpl.pecpayment.view.adapter.CardListAdapter;
import ir.normebex.mpl.pecpayment.view.adapter.CardListAdapter2;
import ir.normebex.mpl.pecpayment.view.adapter.PaymentPagerAdapter;
import ir.normebex.mpl.pecpayment.view.adapter.ResponseAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own listener for page changes, the inquiry button, source-card dropdown picks
 * and repository answers, and its own Runnable for the logo auto-scroll. So autoScroller and
 * pageListener both point at this same object.
 */
public final class CardToCardDialog extends Dialog implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, ConfirmCallback, RangeCallback, ProgressCallback, ItemCallback, Runnable {
    /** Amount limits of a source card whose prefix has none configured. */
    private static final int DEFAULT_MIN_AMOUNT = 10000;
    /**
     * Used together with DEFAULT_MIN_AMOUNT whenever a card's six-digit prefix has no entry in the
     * model's limit maps.
     */
    private static final int DEFAULT_MAX_AMOUNT = 30000000;
    /**
     * Maps the first six digits of a card number to the drawable of its bank. Lookups take
     * pan.substring(0, 6), and a missing key falls back to default_bank_pec in the catch blocks.
     */
    private HashMap<String, Integer> bankImageMap;
    /**
     * Maps the same six-digit prefixes to bank display names. When a key is put twice, the later
     * value replaces the earlier one.
     */
    private HashMap<String, String> bankNameMap;
    /**
     * Limits for a saved source card. onItemClick sets them, and onClick reads them only while
     * sourcePanSelected is true.
     */
    private int minAmount;
    private int maxAmount;
    private BankLogoAdapter bankGridAdapter;
    /**
     * Image resource ids of the banks shown in the logo strip. updateBankList refills this same
     * list instance, which was handed to whichever logo adapter was built, and then notifies that
     * adapter.
     */
    private ArrayList<Integer> bankCodes = new ArrayList();
    private BankLogoAdapter2 bankListAdapterSimple;
    /**
     * True once a saved card is picked from the dropdown. The field then shows a masked number, so
     * the 16-digit length check is skipped and the card is sent by id instead.
     */
    private boolean sourcePanSelected = false;
    /**
     * Same as sourcePanSelected but for the destination field. Set in its item-click listener and
     * cleared by a tap on the field or by its clear button.
     */
    private boolean destPanSelected = false;
    /**
     * Id of the picked saved source card, sent as sourceId in both requests only while
     * sourcePanSelected is true.
     */
    private String sourcePanValue = "";
    private String destPanValue = "";
    /**
     * Expiry of the picked saved card, or empty. The pay button on the confirmation page copies a
     * non-empty month and year into the keyboard.
     */
    private String expiryYearValue = "";
    private String expiryMonthValue = "";
    private ProgressBar progressBar;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    private int[] slideLayouts;
    /**
     * Created on the thread that builds the dialog. It carries the auto-scroll posts, which are
     * removed by the exit button, onConfirm and onPaymentAnswer.
     */
    private Handler handler = new Handler();
    /**
     * The Runnable posted for auto-scroll. Because it is this dialog,
     * removeCallbacks(autoScroller) cancels the chain started by run().
     */
    private CardToCardDialog autoScroller = this;
    /**
     * Starts a few items past the 1000 position the layout manager is given in initInquiryViews.
     * Each run() adds one, so the first scroll goes to 1006.
     */
    private int scrollPosition = 1005;
    /**
     * Registered with the ViewPager so that onPageSelected redraws the page dots.
     */
    private CardToCardDialog pageListener = this;
    /**
     * Serves as the Context for views, toasts and resources. It is cast to TextCallback to report
     * the end of the transfer.
     */
    public CardToCardInitiator initiator;
    private OrderRecord model;
    private CardListAdapter2 destCardAdapter;
    private CardListAdapter sourceCardAdapter;
    /**
     * Session token copied into every request and card adapter.
     */
    private String token;
    /**
     * The last successful inquiry result, stored by onConfirm.
     */
    private CardDetails inquiryAnswer;
    private PaymentPagerAdapter viewPagerAdapter;
    private int mode;
    private RecyclerView bankRecyclerView;
    private AutoCompleteTextView sourcePanAutoComplete;
    private AutoCompleteTextView destPanInput;
    private Button inquiryButton;
    private ImageView sourceBankImage;
    private ImageView destBankPic;
    private EditText amountInput;
    private TextView destPanText;
    private TextView destBankText;
    private TextView destNameText;
    private TextView amountText;
    private Button exitButton;
    private Button payButton;
    /**
     * Created on the card-details page. It supplies the year, month, CVV2 and password for the
     * payment request.
     */
    private KeyboardView keyboard;
    /**
     * Card number field on the card-details page. The confirmation page's pay button fills it from
     * the source field.
     */
    private EditText panInput;
    /**
     * Holds tspCheckBox. It is shown only when the source card was typed rather than picked, so
     * only a new card can be offered for keeping.
     */
    private LinearLayout tspLayout;
    private CheckBox tspCheckBox;
    private ImageButton clearSourceButton;
    private ImageButton clearDestButton;
    private CTCViewPager viewPager;
    private ErrorMarkView errorMarks;
    private CheckMarkView checkMarks;
    private TextView resultMessageText;
    private LinearLayout bankWarningLayout;
    private ListView resultList;
    private Button shareButton;
    /**
     * Public so that the static shareScreenshot can be given the layout whose drawing cache
     * becomes the shared receipt image.
     */
    public LinearLayout sharingLayout;
    private ImageView sourceBankPic;

    private ImageView backButton;
    /**
     * Its progressDialog is dismissed as soon as this dialog is created.
     */
    private CardToCardInitiator host;
    /**
     * Activity used for the storage permission request and for starting the share chooser.
     */
    private CardToCardInitiator initiatorActivity;

    /**
     * The super call needs a Context, so CardToCardInitiator must be one. Only the prefix maps and
     * the window background are set up here; views are bound later, in onCreate and the init
     * methods.
     */
    public CardToCardDialog(CardToCardInitiator context, CardToCardInitiator initiatorActivity, OrderRecord model, final String token, final int mode, CardToCardInitiator host) {
        super(context);
        this.bankImageMap = new HashMap();
        this.bankNameMap = new HashMap();
        this.initiator = context;
        this.initiatorActivity = initiatorActivity;
        this.model = model;
        this.token = token;
        this.mode = mode;
        this.host = host;
        // Keys are the first six digits of a card number. Several prefixes can share one drawable.
        this.bankImageMap.put("603799", R.drawable.bank_meli_iran_pec);
        this.bankImageMap.put("589210", R.drawable.bank_sepah_pec);
        this.bankImageMap.put("627648", R.drawable.bank_tosee_saderat_pec);
        this.bankImageMap.put("207177", R.drawable.bank_tosee_saderat_pec);
        this.bankImageMap.put("627961", R.drawable.bank_sanaat_o_maadan_pec);
        this.bankImageMap.put("603770", R.drawable.bank_keshavarzi_pec);
        this.bankImageMap.put("639217", R.drawable.bank_keshavarzi_pec);
        this.bankImageMap.put("628023", R.drawable.bank_maskan_pec);
        this.bankImageMap.put("627760", R.drawable.bank_post_nabk_pec);
        this.bankImageMap.put("502908", R.drawable.bank_toose_taavon_pec);
        this.bankImageMap.put("627412", R.drawable.bank_eghtesad_novin_pec);
        this.bankImageMap.put("622106", R.drawable.bank_parsian_pec);
        this.bankImageMap.put("627884", R.drawable.bank_parsian_pec);
        this.bankImageMap.put("639194", R.drawable.bank_parsian_pec);
        this.bankImageMap.put("639347", R.drawable.bank_pasargad_pec);
        this.bankImageMap.put("502229", R.drawable.bank_pasargad_pec);
        this.bankImageMap.put("627488", R.drawable.bank_karafarin_pec);
        this.bankImageMap.put("502910", R.drawable.bank_karafarin_pec);
        this.bankImageMap.put("621986", R.drawable.bank_saman_pec);
        this.bankImageMap.put("639346", R.drawable.bank_sina_pec);
        this.bankImageMap.put("639607", R.drawable.bank_sarmaye_pec);
        this.bankImageMap.put("636214", R.drawable.bank_ayande_pec);
        this.bankImageMap.put("502806", R.drawable.bank_shahr_pec);
        this.bankImageMap.put("504706", R.drawable.bank_shahr_pec);
        this.bankImageMap.put("502938", R.drawable.bank_dey_pec);
        this.bankImageMap.put("603769", R.drawable.bank_saderat_pec);
        this.bankImageMap.put("610433", R.drawable.bank_mellat_pec);
        this.bankImageMap.put("991975", R.drawable.bank_mellat_pec);
        this.bankImageMap.put("627353", R.drawable.bank_tejarat_pec);
        this.bankImageMap.put("589463", R.drawable.bank_refah_pec);
        this.bankImageMap.put("627381", R.drawable.bank_ansar_pec);
        this.bankImageMap.put("505785", R.drawable.bank_iran_zamin_pec);
        this.bankImageMap.put("585983", R.drawable.bank_tejarat_pec);
        this.bankImageMap.put("636949", R.drawable.bank_hekmat_pec);
        this.bankImageMap.put("505416", R.drawable.bank_gardeshgari_pec);
        this.bankImageMap.put("606373", R.drawable.bank_gh_mehr);
        this.bankImageMap.put("628157", R.drawable.bank_etebarie_tosee_pec);
        this.bankImageMap.put("505801", R.drawable.bank_kosar_pec);
        this.bankImageMap.put("639370", R.drawable.bank_mehr_pec);
        this.bankImageMap.put("639599", R.drawable.bank_ghavamin_pec);
        this.bankImageMap.put("170019", R.drawable.bank_meli_iran_pec);
        this.bankImageMap.put("502937", R.drawable.bank_dey_pec);
        this.bankImageMap.put("504172", R.drawable.bank_resalat_pec);
        this.bankImageMap.put("505809", R.drawable.bank_khavar_pec);
        this.bankImageMap.put("606256", R.drawable.bank_melal_pec);
        this.bankImageMap.put("672041", R.drawable.bank_saman_pec);
        // Display names keyed by the same six-digit prefixes as the image map.
        this.bankNameMap.put("603799", "ملی");
        this.bankNameMap.put("589210", "سپه");
        this.bankNameMap.put("585983", "تجارت");
        this.bankNameMap.put("627648", "توسعه صادرات");
        this.bankNameMap.put("207177", "توسعه صادرات");
        this.bankNameMap.put("627961", "صنعت و معدن");
        this.bankNameMap.put("603770", "کشاورزی");
        this.bankNameMap.put("639217", "کشاورزی");
        this.bankNameMap.put("628023", "مسکن");
        this.bankNameMap.put("627760", "پست بانک");
        this.bankNameMap.put("502908", "توسعه تعاون");
        this.bankNameMap.put("627412", "اقتصاد نوین");
        this.bankNameMap.put("622106", "پارسیان");
        this.bankNameMap.put("627884", "پارسیان");
        this.bankNameMap.put("639194", "پارسیان");
        this.bankNameMap.put("639347", "پاسارگاد");
        this.bankNameMap.put("502229", "پاسارگاد");
        this.bankNameMap.put("627488", "کارآفرین");
        this.bankNameMap.put("502910", "کارآفرین");
        this.bankNameMap.put("621986", "سامان");
        this.bankNameMap.put("639346", "سینا");
        this.bankNameMap.put("639607", "سرمایه");
        this.bankNameMap.put("636214", "آینده");
        this.bankNameMap.put("502806", "بانک شهر");
        this.bankNameMap.put("504706", "بانک شهر");
        this.bankNameMap.put("502938", "دی");
        this.bankNameMap.put("603769", "صادرات");
        this.bankNameMap.put("610433", "ملت");
        this.bankNameMap.put("991975", "ملت");
        this.bankNameMap.put("627353", "تجارت");
        this.bankNameMap.put("589463", "رفاه");
        this.bankNameMap.put("627381", "انصار");
        this.bankNameMap.put("505785", "ایران زمین");
        this.bankNameMap.put("636949", "حکمت ایرانیان");
        this.bankNameMap.put("505416", "گردشگری");
        this.bankNameMap.put("606373", "قرض الحسنه مهر");
        this.bankNameMap.put("628157", "اعتباری توسعه");
        this.bankNameMap.put("505801", "کوثر");
        this.bankNameMap.put("639370", "اعتباری مهر");
        this.bankNameMap.put("639599", "قوامین");
        this.bankNameMap.put("170019", "ملی");
        this.bankNameMap.put("502937", "دی");

        this.bankNameMap.put("504172", "رسالت");
        this.bankNameMap.put("505801", "اعتباری کوثر");
        this.bankNameMap.put("505809", "خاورمیانه");
        this.bankNameMap.put("606256", "ملل");
        this.bankNameMap.put("672041", "سامان");
        // A transparent window background lets only the dialog's own layout show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Binds the pager, the dots and the back button, then hands the four slide layouts to
     * PaymentPagerAdapter together with this dialog. It also dismisses the host's progress dialog
     * that was shown while this one was being built.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.host.progressDialog.dismiss();
        // Any exception from changing the soft input mode is swallowed, so setup goes on with the
        // default mode.
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } catch (Exception e) {
        }

        // Window features must be requested before setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing these flags lets the dialog window take focus and show the soft keyboard for
        // its text fields.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // On API 21 and up, the layout is drawn under the status bar area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        this.setContentView(R.layout.card_to_card_view);
        this.progressBar = (ProgressBar) findViewById(R.id.payment_progress);
        backButton = (ImageView) this.findViewById(R.id.ctc_backBtn);
        viewPager = (CTCViewPager) this.findViewById(R.id.view_pager);
        this.dotsLayout = (LinearLayout) this.findViewById(R.id.layoutDots);
        final CardToCardDialog dialog = this;
        // Going back always lands on the first page and hides the button. It also cancels pending
        // repository calls, so an answer that arrives later does not advance the pager.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.viewPager.setCurrentItem(0);
                dialog.backButton.setVisibility(View.INVISIBLE);
                CardRepository repository = CardRepository.from(dialog.initiator);
                repository.cancelRequests();
            }
        });
        // Page order matters: inquiry, confirmation, card details, result. onConfirm and
        // onPaymentAnswer each advance the pager by one from the current item.
        this.slideLayouts = new int[]{R.layout.ctc_slide1, R.layout.ctc_slide2, R.layout.ctc_slide3, R.layout.ctc_slide4};
        // Draws the dots for page 0 before the adapter exists. Later pages are redrawn by
        // onPageSelected.
        this.updatePageDots(0);
        this.viewPagerAdapter = new PaymentPagerAdapter(this.initiator, slideLayouts, this);
        this.viewPager.setAdapter(this.viewPagerAdapter);
        this.viewPager.addOnPageChangeListener(this.pageListener);

    }

    /**
     * Binds the inquiry page and wires its listeners. Several views are found through the dialog's
     * findViewById rather than through view, so the page must already be attached to the dialog
     * window when this runs. It resets the saved-card flags and expiry each time it runs.
     */
    public final void initInquiryViews(View view) {
        // The page is built with empty fields, so no earlier card choice stays
        this.sourcePanSelected = false;
        this.destPanSelected = false;
        this.expiryMonthValue = "";
        this.expiryYearValue = "";
        this.bankRecyclerView = (RecyclerView) this.findViewById(R.id.recycler_view_ctc_banks);
        this.sourcePanAutoComplete = (AutoCompleteTextView) this.findViewById(R.id.c1_pan);
        this.destPanInput = (AutoCompleteTextView) this.findViewById(R.id.c2_pan);
        this.inquiryButton = (Button) view.findViewById(R.id.InquiryBtn);
        this.sourceBankImage = (ImageView) view.findViewById(R.id.bank_pic_source);
        this.destBankPic = (ImageView) view.findViewById(R.id.bank_pic_dest);
        this.amountInput = (EditText) view.findViewById(R.id.amount_ctc);
        this.bankWarningLayout = (LinearLayout) view.findViewById(R.id.bad_bank_warning);
        this.clearSourceButton = (ImageButton) this.findViewById(R.id.clear);
        this.clearDestButton = (ImageButton) this.findViewById(R.id.clear_dest);

        // With more than five source banks, the scrolling logo adapter is used and auto-scroll
        // starts. Otherwise a plain list adapter is used and nothing scrolls.
        if (this.model.getSourceBanks().keySet().size() > 5) {
            this.bankGridAdapter = new BankLogoAdapter(this.bankCodes);
            SpeedyLinearLayoutManager layoutManager = new SpeedyLinearLayoutManager(this.initiator, LinearLayoutManager.HORIZONTAL, false);
            // Starts far into the list so that run() can keep stepping forward. scrollPosition
            // begins at 1005 to match.
            layoutManager.scrollToPosition(1000);
            this.bankRecyclerView.setLayoutManager(layoutManager);
            this.bankRecyclerView.setItemAnimator(new DefaultItemAnimator());
            this.bankRecyclerView.setAdapter(this.bankGridAdapter);
            this.updateBankList(this.model.getSourceBanks().keySet());
            // Removing first keeps a repeated call from starting a second two-second chain.
            this.handler.removeCallbacks(this.autoScroller);
            this.handler.postDelayed(this.autoScroller, 2000L);
        } else {
            // No auto-scroll is posted in this branch, and updateBankList notifies this adapter
            // instead.
            this.bankListAdapterSimple = new BankLogoAdapter2(this.bankCodes);
            SpeedyLinearLayoutManager layoutManager = new SpeedyLinearLayoutManager(this.initiator, LinearLayoutManager.HORIZONTAL, false);


            this.bankRecyclerView.setLayoutManager(layoutManager);
            this.bankRecyclerView.setItemAnimator(new DefaultItemAnimator());
            this.bankRecyclerView.setAdapter(this.bankListAdapterSimple);
            this.updateBankList(this.model.getSourceBanks().keySet());

        }

        // Both card adapters get the token and this dialog. Their delete answers come back in
        // onSourceCardDeleted and onDestCardDeleted, which rebuild them.
        this.sourceCardAdapter = new CardListAdapter(this.initiator, R.layout.dropdown_item, this.model.getSourceCards(), this.token, this);
        this.sourcePanAutoComplete.setAdapter(this.sourceCardAdapter);
        final CardToCardDialog dialog = this;
        this.destCardAdapter = new CardListAdapter2(this.initiator, R.layout.destcard_dropdown_item, this.model.getDestCards(), this.token, this);
        this.destPanInput.setAdapter(this.destCardAdapter);
        // Clears the field and shows the saved cards shortly afterwards
        final class SourcePanClickHandler implements View.OnClickListener, Runnable {
            @Override
            public final void onClick(View v) {
                dialog.sourcePanAutoComplete.setText("");
                dialog.sourcePanSelected = false;
                dialog.expiryMonthValue = "";
                dialog.expiryYearValue = "";
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog.inquiryButton.setText(R.string.inq_btn);
                dialog.inquiryButton.setBackgroundColor(Color.parseColor("#43A047"));
                (new Handler()).postDelayed(this, 100L);
            }

            @Override
            public final void run() {
                dialog.sourcePanAutoComplete.showDropDown();
            }
        }
        this.sourcePanAutoComplete.setOnClickListener(new SourcePanClickHandler());
        // Picks from the source dropdown go to this dialog's onItemClick, which loads the card's
        // id, limits and expiry.
        this.sourcePanAutoComplete.setOnItemClickListener(this);
        final class DestPanClickHandler implements View.OnClickListener, Runnable {
            @Override
            public final void onClick(View v) {
                dialog.destPanInput.setText("");
                dialog.destPanSelected = false;
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog.inquiryButton.setText(R.string.inq_btn);
                dialog.inquiryButton.setBackgroundColor(Color.parseColor("#43A047"));
                (new Handler()).postDelayed(this, 100L);
            }

            @Override
            public final void run() {
                dialog.destPanInput.showDropDown();
            }
        }
        this.destPanInput.setOnClickListener(new DestPanClickHandler());
        // position is used as an index into the model's destination card list. The field shows the
        // card's mask, while its id goes into destPanValue.
        this.destPanInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.destPanValue = dialog.model.getDestCards().get(position).getId();
                dialog.destPanSelected = true;
                dialog.destPanInput.setText(dialog.model.getDestCards().get(position).getMask());
                dialog.destBankPic.setVisibility(View.VISIBLE);


                try {
                    // Card numbers shorter than six digits, and prefixes missing from the map
                    // (null unboxed by intValue), both throw and fall back to the default bank
                    // image.
                    dialog.destBankPic.setImageResource(dialog.bankImageMap.get(dialog.model.getDestCards().get(position).getPan().substring(0, 6)).intValue());
                } catch (Exception e) {
                    dialog.destBankPic.setImageResource(R.drawable.default_bank_pec);
                }

                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        });

        // The source watcher gets the source bank map and the warning layout. The destination
        // watcher gets neither, only the amount field.
        this.sourcePanAutoComplete.addTextChangedListener(new PanTextWatcher(this.sourcePanAutoComplete, this.sourceBankImage, this.model.getSourceBanks(), this.bankWarningLayout, this.destPanInput));
        this.destPanInput.addTextChangedListener(new PanTextWatcher(this.destPanInput, this.destBankPic, null, null, amountInput));
        // Keeps the amount text formatted. onClick strips its commas before parsing.
        this.amountInput.addTextChangedListener(new AmountTextWatcher(this.amountInput));
        // Unlike a tap on the field, this only empties it and drops the saved-card choice. The
        // inquiry button and the dropdown are left alone.
        this.clearSourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.sourcePanAutoComplete.setText("");
                dialog.sourcePanSelected = false;
                dialog.expiryMonthValue = "";
                dialog.expiryYearValue = "";
            }
        });

        this.clearDestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.destPanInput.setText("");
                dialog.destPanSelected = false;
            }
        });
        ((Button) view.findViewById(R.id.exitBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.handler.removeCallbacks(dialog.autoScroller);
                Log.d("WWWWWWW", "HRREE");

                ((TextCallback) dialog.initiator).onTransferFinished(null, null, 201);
            }
        });
        // The inquiry request itself is built in this dialog's onClick(View).
        this.inquiryButton.setOnClickListener(this);
    }

    /**
     * Binds the confirmation page. Its pay button uses panInput, tspLayout, keyboard and
     * sourceBankPic, which initCardPaymentViews sets, so that method must have run before the
     * button is tapped.
     */
    public final void initPaymentViews(View view) {
        this.destPanText = (TextView) this.findViewById(R.id.destPanCTC_2);
        this.destBankText = (TextView) this.findViewById(R.id.destBankCTC);
        this.destNameText = (TextView) this.findViewById(R.id.destNameCTC);
        this.amountText = (TextView) this.findViewById(R.id.amountCTC);
        Button exitBtn = (Button) view.findViewById(R.id.exitBtn);
        Button payBtn = (Button) view.findViewById(R.id.CTCPayBtn);
        final CardToCardDialog dialog = this;
        // Same cancel report as on the inquiry page: null data and status 201.
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((TextCallback) dialog.initiator).onTransferFinished(null, null, 201);
            }
        });
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Carries the source text, or the mask of a saved card, over to the card-details
                // page.
                dialog.panInput.setText(dialog.sourcePanAutoComplete.getText());

                // A saved card needs no keep-card option.
                if (!dialog.sourcePanSelected) {
                    dialog.tspLayout.setVisibility(View.VISIBLE);
                } else {
                    dialog.tspLayout.setVisibility(View.GONE);

                }
                // Expiry is prefilled only when the picked saved card had one.
                if (!dialog.expiryMonthValue.equals("")) {
                    dialog.keyboard.setMonthF(dialog.expiryMonthValue);
                    dialog.keyboard.setYearF(dialog.expiryYearValue);
                }
                // Reuses whatever bank image the inquiry page showed for the source card.
                dialog.sourceBankPic.setImageDrawable(dialog.sourceBankImage.getDrawable());
                int i = dialog.viewPager.getCurrentItem() + 1;
                dialog.viewPager.setCurrentItem(i);

            }
        });


    }

    /**
     * Binds the card-details page. Its pay button checks the keyboard input, encrypts the card
     * data and calls submitPayment, and the answer comes back in onPaymentAnswer.
     */
    public final void initCardPaymentViews(View view) {
        Log.d("AAAAA", "eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
        Button exitButton = (Button) view.findViewById(R.id.exitBtn);
        this.keyboard = (KeyboardView) view.findViewById(R.id.PassKey);
        this.keyboard.setKeyboardForCTC();
        this.panInput = (EditText) view.findViewById(R.id.pan);
        this.payButton = (Button) view.findViewById(R.id.Paybutton);
        this.sourceBankPic = (ImageView) view.findViewById(R.id.bank_pic);
        this.tspCheckBox = (CheckBox) view.findViewById(R.id.user_tsp_ctc);
        this.tspLayout = (LinearLayout) view.findViewById(R.id.TSPLayout_ctc);
        final CardToCardDialog dialog = this;
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((TextCallback) dialog.initiator).onTransferFinished(null, null, 201);
            }
        });
        this.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // All four keyboard values must be non-empty before anything else is checked.
                if (dialog.keyboard.getYear().equals("") || dialog.keyboard.getMonth().equals("") || dialog.keyboard.getCvv2().equals("") || dialog.keyboard.getPassword().equals("")) {
                    Toast.makeText(dialog.initiator, "لطفا اطلاعات را کامل وارد کنید", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The month must parse to 1 through 12; "13" or "00" only shows a toast and sends
                // nothing.
                if (Integer.parseInt(dialog.keyboard.getMonth()) > 12 || Integer.parseInt(dialog.keyboard.getMonth()) <= 0) {
                    Toast.makeText(dialog.initiator, "لطفا تاریخ انقضا کارت را صحیح وارد کنید", Toast.LENGTH_SHORT).show();
                } else {
                    // The payment request: the token, the keep-card choice, the saved card id when
                    // one was picked, and the encrypted card data.
                    PersonName payment = new PersonName();
                    if (dialog.sourcePanSelected) {
                        payment.setSourceId(dialog.sourcePanValue);
                    }
                    payment.setToken(dialog.token);
                    payment.setKeepCard(dialog.tspCheckBox.isChecked());

                    // Dashes are stripped from the card number. A JSONException is only printed,
                    // and encryption then proceeds with whatever keys were added.
                    JSONObject ctcjson = new JSONObject();
                    try {
                        ctcjson.put("PAN", dialog.sourcePanAutoComplete.getText().toString().replace("-", ""));
                        // The stripped card number is also stored in the ConfigHolder2 singleton.
                        ConfigHolder2.getInstance().setCardNumber(dialog.sourcePanAutoComplete.getText().toString().replace("-", ""));
                        ctcjson.put("PIN2", dialog.keyboard.getPassword());
                        ctcjson.put("N", dialog.model.getMerchantName());
                        ctcjson.put("CV", dialog.keyboard.getCvv2());
                        ctcjson.put("ExpY", dialog.keyboard.getYear());
                        ctcjson.put("ExpM", dialog.keyboard.getMonth());
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    // The order's RSA key is parsed into a map, and its Modulus and Exponent
                    // entries feed the encryption.
                    AbstractMap<String, String> map = RsaUtils.parseRsaXml(dialog.model.getRsaKey());
                    RsaUtils rsaUtils = new RsaUtils();

                    payment.setEncData(rsaUtils.encryptWithRsa(ctcjson.toString(), map.get("Modulus"), map.get("Exponent")));

                    // Disables the keyboard and turns the button orange while the request runs.
                    // onPaymentAnswer turns them back.
                    dialog.keyboard.setEnabled(false);
                    dialog.payButton.setBackgroundColor(Color.parseColor("#FB8C00"));
                    dialog.progressBar.setVisibility(View.VISIBLE);
                    CardRepository repository = CardRepository.from(dialog.initiator);
                    repository.submitPayment(payment, dialog);
                }

            }
        });
    }

    /**
     * Binds the result page and gives its text and buttons the font loaded from assets. Its
     * listeners are set later, in onPaymentAnswer.
     */
    public final void initResultViews(View view) {
        this.resultList = (ListView) view.findViewById(R.id.FinalResponceLists);
        this.shareButton = (Button) view.findViewById(R.id.share_btn);
        this.exitButton = (Button) view.findViewById(R.id.extbtt);
        this.resultMessageText = (TextView) view.findViewById(R.id.resultMessage);
        this.checkMarks = (CheckMarkView) view.findViewById(R.id.checkmarks);
        this.errorMarks = (ErrorMarkView) view.findViewById(R.id.errormarks);
        this.sharingLayout = (LinearLayout) view.findViewById(R.id.sharing_layout);
        Typeface font = Typeface.createFromAsset(this.initiator.getAssets(), "IRANSansMobile.ttf");
        this.resultMessageText.setTypeface(font);
        this.exitButton.setTypeface(font);
        this.shareButton.setTypeface(font);
    }

    /**
     * Rebuilds bankCodes from the given prefixes, in the set's iteration order. One of the two
     * logo adapters must already exist, because the else branch assumes bankListAdapterSimple.
     */
    private void updateBankList(Set<String> flags) {
        this.bankCodes.clear();
        Iterator<String> it = flags.iterator();
        while (it.hasNext()) {
            String code = it.next();
            Log.d("ddddddd",code+"    "+bankImageMap.get(code));

            // Prefixes with no image in bankImageMap are skipped, so the strip can hold fewer
            // logos than the set has keys.
            if (this.bankImageMap.get(code) != null) {


                this.bankCodes.add(this.bankImageMap.get(code));

            }
        }
        // Only the adapter chosen in initInquiryViews is non-null, so it is the one notified.
        if (this.bankGridAdapter != null) {
            this.bankGridAdapter.notifyDataSetChanged();


        } else {
            this.bankListAdapterSimple.notifyDataSetChanged();


        }
    }

    /**
     * Recreates every dot on each call, one per slide layout. The color arrays are indexed by the
     * page number, so each must have more entries than the highest page index.
     */
    private void updatePageDots(int currentPage) {
        this.dots = new TextView[this.slideLayouts.length];
        int[] colorsActive = this.initiator.getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = this.initiator.getResources().getIntArray(R.array.array_dot_inactive);
        this.dotsLayout.removeAllViews();
        for (int i = 0; i < this.dots.length; ++i) {
            this.dots[i] = new TextView(this.initiator);
            this.dots[i].setText(Html.fromHtml("&#8226;"));
            this.dots[i].setTextSize(35.0F);
            // Every dot first takes the inactive color for this page, and then the current one is
            // overwritten with the active color.
            this.dots[i].setTextColor(colorsInactive[currentPage]);
            this.dotsLayout.addView(this.dots[i]);
        }
        // Guards the indexing when there are no slides.
        if (this.dots.length > 0) {
            this.dots[currentPage].setTextColor(colorsActive[currentPage]);
        }
    }

    /**
     * Saves the given layout's drawing cache as a PNG in external storage and offers it through a
     * SEND chooser. On an IOException it only shows a toast and returns.
     */
    public static void shareScreenshot(final CardToCardInitiator initiator, LinearLayout sharingLayout) {
        StrictMode.VmPolicy policy = (new StrictMode.VmPolicy.Builder()).build();
        StrictMode.setVmPolicy(policy);
        sharingLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = sharingLayout.getDrawingCache();
        // Uses one fixed file name, so each share overwrites the previous image.
        File file = new File(Environment.getExternalStorageDirectory() + "/screenshot.png");
        // The stream is closed by try-with-resources even when compress or flush throws.
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(initiator, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
            return;
        }

        // A plain file Uri goes into EXTRA_STREAM, which is why the VM policy is reset above.
        Uri uri = Uri.fromFile(file);
        Intent sharingIntent = new Intent("android.intent.action.SEND");
        sharingIntent.setType("image/*");
        String shareBody = "\u0631\u0633\u06cc\u062f";
        sharingIntent.putExtra("android.intent.extra.SUBJECT", shareBody);
        sharingIntent.putExtra("android.intent.extra.TEXT", "رسید تراکنش مالی ");
        sharingIntent.putExtra("android.intent.extra.STREAM", uri);
        initiator.startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    @Override
    public final void onConfirm(CardDetails info, int errCode, String errMessage) {
        this.inquiryButton.setEnabled(true);
        this.amountInput.setEnabled(true);
        this.sourcePanAutoComplete.setEnabled(true);
        this.destPanInput.setEnabled(true);
        this.progressBar.setVisibility(View.INVISIBLE);
        this.inquiryButton.setBackgroundColor(Color.parseColor("#43A047"));
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (errCode == 0) {
            this.inquiryAnswer = info;
            this.destPanText.setText(info.getDestPan());
            this.destBankText.setText(info.getBankName());
            this.destNameText.setText(info.getOwnerName());
            // Existing commas are removed before they are re-inserted.
            String amount = info.getAmount().replaceAll(",", "");

            // Insert a thousands separator every three digits
            for (int i = amount.length() - 3; i > 0; i -= 3) {
                // Example: "1500000" (length 7) gets a comma at i = 4, giving "1500,000", then at
                // i = 1, giving "1,500,000". The loop stops at i = -2, and "100000" becomes
                // "100,000".
                amount = amount.substring(0, i) + "," + amount.substring(i, amount.length());
            }
            this.amountText.setText(amount);
            // Back is offered only from the confirmation page onward, and the logo strip stops
            // scrolling once the inquiry page is left.
            this.backButton.setVisibility(View.VISIBLE);
            int i = this.viewPager.getCurrentItem() + 1;
            this.viewPager.setCurrentItem(i);
            this.handler.removeCallbacks(this.autoScroller);
        } else {
            Toast.makeText(this.initiator, errMessage, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public final void onPaymentAnswer(final BatchResponse response, int errCode) {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (errCode == 0) {
            this.keyboard.setEnabled(true);
            this.payButton.setBackgroundColor(Color.parseColor("#43A047"));
            this.progressBar.setVisibility(View.INVISIBLE);
            this.resultMessageText.setText(response.getMessage());
            ResponseAdapter adapter = new ResponseAdapter(this.getOwnerActivity(), this.initiator, response.getItems());
            this.resultList.setAdapter(adapter);
            final CardToCardDialog dialog = this;
            // A status of 0 shows the check animation and a share button; any other status hides
            // the list and share and shows the error animation.
            if (response.getStatus() == 0) {
                this.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // On API 23 and up without the write permission, this only requests it
                        // with code 1 and does not share, so the user must tap again after
                        // granting.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && dialog.initiator.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(dialog.initiatorActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1);
                        } else {
                            shareScreenshot(dialog.initiatorActivity, dialog.sharingLayout);
                        }

                    }
                });
                this.errorMarks.setVisibility(View.GONE);
                this.checkMarks.setVisibility(View.VISIBLE);
                // The animation callbacks do nothing.
                this.checkMarks.playCheckAnimation(new Runnable() {
                    @Override
                    public final void run() {
                    }
                });
            } else {
                this.resultList.setVisibility(View.GONE);
                this.shareButton.setVisibility(View.GONE);
                this.checkMarks.setVisibility(View.GONE);
                this.errorMarks.setVisibility(View.VISIBLE);
                this.errorMarks.playErrorAnimation(new Runnable() {
                    @Override
                    public final void run() {
                    }
                });
            }
            // Exit from the result page passes the response's data, message and status on to the
            // host, instead of the nulls and 201 sent from earlier pages.
            this.exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ((TextCallback) dialog.initiator).onTransferFinished(response.getEnData(), response.getMessage(), response.getStatus());
                }
            });
            // Back is hidden so the finished transfer's pages cannot be revisited.
            this.backButton.setVisibility(View.INVISIBLE);
            int i = this.viewPager.getCurrentItem() + 1;
            this.viewPager.setCurrentItem(i);
            this.handler.removeCallbacks(this.autoScroller);
        } else {
            Toast.makeText(this.initiator, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
            this.progressBar.setVisibility(View.INVISIBLE);
            this.payButton.setEnabled(true);
            this.keyboard.setEnabled(true);
            this.payButton.setBackgroundColor(Color.parseColor("#43A047"));
        }
    }

    @Override
    public final void onDestCardDeleted(int errCode, int index) {
        if (errCode == 0) {
            Log.d("QQQQQQQ", Integer.toString(index));
            this.model.removeDestCard(index);
            this.destCardAdapter = new CardListAdapter2(this.initiator, R.layout.destcard_dropdown_item, this.model.getDestCards(), this.token, this);
            this.destPanInput.setAdapter(this.destCardAdapter);
            this.destCardAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this.initiator, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public final void onSourceCardDeleted(int errCode, int index) {
        if (errCode == 0) {
            Log.d("QQQQQQQ", Integer.toString(index));
            this.model.removeSourceCard(index);
            this.sourceCardAdapter = new CardListAdapter(this.initiator, R.layout.dropdown_item, this.model.getSourceCards(), this.token, this);
            this.sourcePanAutoComplete.setAdapter(this.sourceCardAdapter);
            this.sourceCardAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this.initiator, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
        }

    }

    // Scrolls the bank logo list one step further every two seconds
    @Override
    public final void run() {
        // Each call moves one item further and re-posts itself, so the chain runs until a
        // removeCallbacks(autoScroller) call.
        ++this.scrollPosition;
        Log.d("AAAAA", scrollPosition + "");
        this.bankRecyclerView.smoothScrollToPosition(this.scrollPosition);
        this.handler.postDelayed(this.autoScroller, 2000L);
    }

    @Override
    public final void onClick(View v) {
        // Dashes and commas come from the display format and are removed before validation and
        // sending.
        String source = this.sourcePanAutoComplete.getText().toString().replace("-", "");
        String dest = this.destPanInput.getText().toString().replace("-", "");
        String amount = this.amountInput.getText().toString().replace(",", "");
        // A typed card must be exactly 16 digits once dashes are removed. A picked card shows only
        // its mask, so its length is not checked.
        if ((source.length() != 16 && !this.sourcePanSelected) || (dest.length() != 16 && !this.destPanSelected) || this.amountInput.getText().length() <= 0) {
            Toast.makeText(this.initiator, "لطفا اطلاعات را کامل وارد کنید", Toast.LENGTH_SHORT).show();
        } else if (amount.length() > 8) {
            Toast.makeText(this.initiator, "لطفا مبلغ وارد شده را تصحیح کنید", Toast.LENGTH_SHORT).show();
        } else {
            int min=0;
            int max;
            // A picked card uses the limits stored by onItemClick. A typed card looks them up by
            // its six-digit prefix.
            if (this.sourcePanSelected) {
                min=minAmount;
                max = maxAmount;
            } else {

                // Default limits when the card prefix has none configured
                max = DEFAULT_MAX_AMOUNT;
                // A prefix with no entry unboxes null and throws, so min becomes 10000 and max
                // stays 30000000. A 16-digit source always has six digits to take.
                try {
                    min = model.getMinAmounts().get(source.substring(0, 6));
                    max = model.getMaxAmounts().get(source.substring(0, 6));
                } catch (Exception e){

                    min=DEFAULT_MIN_AMOUNT;
                }


            }
            // Example: with min 10000 and max 30000000, an amount of 5000 gets the "below" toast,
            // 40000000 gets the "above" toast, and 200000 goes on to be sent.
            if (Integer.parseInt(amount) < min) {
                Toast.makeText(this.initiator, "مبلغ وارد شده کمتر از حد مجاز است", Toast.LENGTH_SHORT).show();
            } else if (Integer.parseInt(amount) > max) {
                Toast.makeText(this.initiator, "مبلغ وارد شده بیش از حد مجاز است", Toast.LENGTH_SHORT).show();
            } else {
                final String encData;
                // Exceptions while building the JSON are only printed.
                JSONObject ctcjson = new JSONObject();
                try {
                    ctcjson.put("P", source);
                    ctcjson.put("D", dest);
                    ctcjson.put("A", Integer.parseInt(amount));
                    // The PIN, CVV2 and expiry keys are sent empty at the inquiry step; the real
                    // values go with the payment on the card-details page.
                    ctcjson.put("P2", "");
                    ctcjson.put("C", "");
                    ctcjson.put("Y", "");
                    ctcjson.put("M", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same RSA encryption as the payment request: the order's key, split into Modulus
                // and Exponent.
                AbstractMap<String, String> map = RsaUtils.parseRsaXml(model.getRsaKey());
                RsaUtils rsaUtils = new RsaUtils();
                encData = rsaUtils.encryptWithRsa(ctcjson.toString(), map.get("Modulus"), map.get("Exponent"));

                // The token and encrypted data are always sent; the saved card ids only when a
                // card was picked from a list.
                final PaymentReceipt inquiry = new PaymentReceipt();
                inquiry.setToken(token);
                inquiry.setEncData(encData);
                if (this.sourcePanSelected) {
                    inquiry.setSourceId(this.sourcePanValue);
                }
                if (this.destPanSelected) {
                    inquiry.setDestId(this.destPanValue);
                }

                // Inputs stay disabled and the button stays orange until onConfirm re-enables
                // them.
                this.inquiryButton.setEnabled(false);
                this.amountInput.setEnabled(false);
                this.sourcePanAutoComplete.setEnabled(false);
                this.destPanInput.setEnabled(false);
                this.inquiryButton.setBackgroundColor(Color.parseColor("#FB8C00"));
                this.progressBar.setVisibility(View.VISIBLE);
                CardRepository repository = CardRepository.from(this.initiator);
                // The answer arrives in onConfirm.
                repository.submitInquiry(inquiry, this);
            }
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.sourcePanValue = this.model.getSourceCards().get(position).getId();
        try {
            // A prefix missing from either limit map unboxes null and throws, and then both limits
            // take the defaults.
            minAmount = model.getMinAmounts().get(this.model.getSourceCards().get(position).getPan().substring(0, 6));
            maxAmount = model.getMaxAmounts().get(this.model.getSourceCards().get(position).getPan().substring(0, 6));
        } catch (Exception e) {
            // The default limits of a typed card whose prefix has none configured
            minAmount = DEFAULT_MIN_AMOUNT;
            maxAmount = DEFAULT_MAX_AMOUNT;
        }
        // Expiry is copied only when the saved card has a month; otherwise the previous values
        // stay.
        if (this.model.getSourceCards().get(position).getExpiryMonth() != null) {
            this.expiryMonthValue = this.model.getSourceCards().get(position).getExpiryMonth();
            this.expiryYearValue = this.model.getSourceCards().get(position).getExpiryYear();
        }
        this.sourcePanSelected = true;
        // The field shows the mask, so later code must rely on sourcePanSelected and
        // sourcePanValue, not on the text.
        this.sourcePanAutoComplete.setText(this.model.getSourceCards().get(position).getMask());
        this.sourceBankImage.setVisibility(View.VISIBLE);
        try {
            // A missing prefix unboxes null and throws, and the default bank image is shown
            // instead.
            this.sourceBankImage.setImageResource(this.bankImageMap.get(this.model.getSourceCards().get(position).getPan().substring(0, 6)));

        } catch (Exception e) {
            this.sourceBankImage.setImageResource(R.drawable.default_bank_pec);
        }

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Scroll progress is not used; only onPageSelected matters.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        this.updatePageDots(position);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
