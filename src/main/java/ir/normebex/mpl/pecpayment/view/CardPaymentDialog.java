/*
 * Shows a dialog that collects a card and its secrets, then sends an RSA-encrypted request for one
 * of four flows: bill payment, mobile top-up, balance inquiry or plain purchase. The constructor
 * chosen fixes the flow by setting isBillMode, isTopUpMode or isBalanceInquiry, or none for
 * purchase. The pay button, the exit button and the callbacks all branch on those flags. onCreate
 * registers the dialog with all four service singletons, and the exit and result paths undo that
 * through removeFromServices. Each answer either unlocks the form for a retry or swaps it for a
 * result dialog that forwards the outcome back to its service.
 */
package ir.normebex.mpl.pecpayment.view;

import android.Manifest;
import android.app.Dialog;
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
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.network.BillPaymentService;
import ir.normebex.mpl.pecpayment.network.CardPaymentService;
import ir.normebex.mpl.pecpayment.network.PurchasePaymentService;
import ir.normebex.mpl.pecpayment.network.TopUpService;
import ir.normebex.mpl.pecpayment.network.callback.IndexCallback;
import ir.normebex.mpl.pecpayment.network.callback.ListCallback;
import ir.normebex.mpl.pecpayment.network.callback.PaymentCallback;
import ir.normebex.mpl.pecpayment.network.callback.ResultCallback;
import ir.normebex.mpl.pecpayment.network.callback.SubmitCallback;
import ir.normebex.mpl.pecpayment.network.util.RsaUtils;
import ir.normebex.mpl.pecpayment.model.entity.ConfigHolder;
import ir.normebex.mpl.pecpayment.model.entity.ConfigHolder2;
import ir.normebex.mpl.pecpayment.model.entity.CustomerHolder;
import ir.normebex.mpl.pecpayment.model.entity.EmptyModel;
import ir.normebex.mpl.pecpayment.model.entity.Envelope;
import ir.normebex.mpl.pecpayment.model.entity.ErrorReport;
import ir.normebex.mpl.pecpayment.model.entity.KeyValuePair;
import ir.normebex.mpl.pecpayment.model.entity.PaymentLine;
import ir.normebex.mpl.pecpayment.model.entity.SessionHolder;
import ir.normebex.mpl.pecpayment.view.adapter.PaymentCardListAdapter;
import ir.normebex.mpl.pecpayment.view.adapter.ResponseAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing all five callback interfaces lets one instance be registered with every service.
 * The callbacks pair with services by the service each one forwards to: onSuccess and
 * onPaymentFailed with CardPaymentService, onSubmit and onRetry with TopUpService, onInquiryResult
 * and onInquiryError with BillPaymentService, and onPurchaseAnswer and onPurchaseFailed with
 * PurchasePaymentService.
 */
public final class CardPaymentDialog extends Dialog implements ResultCallback, IndexCallback, ListCallback, PaymentCallback,SubmitCallback {

    /**
     * Static, so every dialog instance shares one value. The result dialogs built by onSuccess,
     * onPurchaseAnswer and onSubmit show their confirmWarning text only while this is false.
     */
    public static boolean showWarning = true;
    /**
     * Static and shared across instances; true while a saved card is chosen. It is set on
     * preselection and on item click. It is reset by the clear button, the dropdown click, exit,
     * onRetry, onInquiryError, and the onSuccess, onSubmit and onInquiryResult callbacks.
     */
    public static boolean cardSelected = false;


    private AutoCompleteTextView panInput;
    private KeyboardView keyboard;
    /**
     * Context the dialog is built on. It also supplies strings, toasts and font assets, and it is
     * the argument used to fetch every service singleton.
     */
    public PaymentInitiator initiator;
    /**
     * Activity passed to the storage permission request and to shareScreenshot, which starts the
     * share chooser from it.
     */
    private PaymentInitiator parentInitiator;
    private ProgressBar progressBar;
    private LinearLayout tspLayout;
    private LinearLayout ruleLayout;
    private LinearLayout billLayout;
    private TextView ruleText;
    private TextView billNameText;
    private Button exitButton;
    private CheckMarkView checkMark;
    private ErrorMarkView errorMark;
    /**
     * Looked up again from the result dialog on every share tap, just before shareScreenshot
     * renders it.
     */
    public LinearLayout sharingLayout;


    /**
     * Copied into every request envelope the pay button sends, and handed to the saved-card
     * adapter.
     */
    String requestId;
    private long startTime;
    private int operatorId;
    /**
     * referenceNumber and orderId pass unchanged to submitPayment in every flow and on both the
     * saved-card and typed-card paths.
     */
    private String referenceNumber;
    private String orderId;
    private String extraData;
    /**
     * merchantKey and signature are the two key arguments given to RsaUtils.encryptWithRsa for
     * each request payload.
     */
    private String merchantKey;
    private String signature;
    private String shopName;
    /**
     * Kept as decimal strings. onCreate parses billAmount and topUpAmount with Integer.parseInt
     * both for display and for the threshold check, so each must hold a value that fits in an int.
     */
    private String billAmount;
    /**
     * A code from "1" to "9" read by onCreate's switch. Any other value, including an empty
     * string, gives an empty label.
     */
    private String billType;
    private String topUpAmount;
    private Bitmap shopImage;

    /**
     * Static, so it always points at the scroll view of the dialog whose onCreate ran last.
     */
    public static ScrollView scrollView;


    private Button payButton;

    private CheckBox ruleCheckBox;

    private TextView priceText;

    private ImageView certificateView;

    /**
     * Stays true unless onCreate finds the amount at or below 2,000,000 while skipAmountCheck is
     * false. While it is false, the pay button's per-mode conditions no longer require CVV2 and
     * expiry lengths.
     */
    private boolean validateExpiry = true;

    private ImageView billPic;

    /**
     * Set only by the bill constructor. Together with isTopUpMode and isBalanceInquiry, it picks
     * the branch taken in onCreate and in the pay and exit listeners. With all three false, the
     * purchase flow runs.
     */
    private boolean isBillMode = false;


    /**
     * Guards against a second result dialog. Each result callback builds one only while this is 0
     * and then raises it to 1. The result dialog's close button sets it back to 0.
     */
    private int resultDialogCount = 0;

    private ResponseAdapter resultAdapter;


    /**
     * The result callbacks clear the list held here and then keep the caller's list by reference;
     * the result adapter reads from it.
     */
    private ArrayList<KeyValuePair> resultList = new ArrayList<>();
    /**
     * Saved cards behind the dropdown. Item positions and selectedCardIndex index into it, and
     * onCardDeleted removes entries from it in place.
     */
    private ArrayList<PaymentLine> cardList = new ArrayList<>();


    /**
     * Maps six-character card prefixes to bank logo drawables. Each constructor fills it through
     * initBankMaps, so it is complete before onCreate looks up a preselected card.
     */
    private HashMap<String, Integer> bankLogoMap = new HashMap<String, Integer>();
    private HashMap<String, String> bankNameMap = new HashMap<String, String>();

    private PaymentCardListAdapter cardAdapter;

    /**
     * Index of the chosen saved card in cardList, or -1 when the number is typed. The pay button
     * tests it first, so a saved card sends PAN "0" and a typed card sends its digits.
     */
    private int selectedCardIndex = -1;

    /**
     * Static id of the chosen saved card, written on preselection and item click. Nothing in this
     * class clears it.
     */
    public static String selectedPan;

    private boolean isTopUpMode = false;
    private boolean isBalanceInquiry = false;
    /**
     * Boxed Boolean; the bill, top-up and purchase amount checks unbox it, so it must not be null
     * in those flows.
     */
    private Boolean skipAmountCheck = false;
    /**
     * Card prefixes for which the CVV2 and expiry fields are shown again even when the amount
     * check hid them. The balance-inquiry constructor keeps this empty default.
     */
    private List<String> fastPayBins = new ArrayList<>();


    /**
     * Balance-inquiry constructor. It sets isBalanceInquiry and leaves fastPayBins empty, so no
     * saved card re-shows the fields through that list.
     */
    public CardPaymentDialog(PaymentInitiator initiator, String requestId, String referenceNumber, String orderId, String merchantKey, String signature, Bitmap shopImage, String shopName, ArrayList<PaymentLine> cardList, PaymentInitiator parentInitiator, Boolean skipAmountCheck) {
        // Dialog(Context) receives the initiator, so PaymentInitiator must be a Context; the same
        // object also gets strings and starts activities.
        super(initiator);

        this.initiator = initiator;
        this.parentInitiator=parentInitiator;
        this.requestId = requestId;
        this.startTime = 0;
        this.referenceNumber = referenceNumber;
        this.orderId = orderId;
        this.extraData = null;
        this.merchantKey = merchantKey;
        this.signature = signature;
        this.shopName = shopName;
        this.shopImage = shopImage;
        this.isBalanceInquiry = true;
        this.cardList = cardList;
        this.skipAmountCheck = skipAmountCheck;


        // Runs before the window setup and well before onCreate, whose first-card logo lookup
        // reads bankLogoMap.
        this.initBankMaps();
        // A transparent window background lets only the inflated layout's own shapes show around
        // the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Purchase constructor. It sets no mode flag, so every flag branch falls through to its
     * purchase case.
     */
    public CardPaymentDialog(PaymentInitiator initiator, String requestId, String referenceNumber, String orderId, String merchantKey, String signature, Bitmap shopImage, String shopName, ArrayList<PaymentLine> cardList, PaymentInitiator parentInitiator, Boolean skipAmountCheck, List fastPayBins) {
        super(initiator);

        this.initiator = initiator;
        this.parentInitiator=parentInitiator;
        this.requestId = requestId;
        this.startTime = 0;
        this.referenceNumber = referenceNumber;
        this.orderId = orderId;
        this.extraData = null;
        this.merchantKey = merchantKey;
        this.signature = signature;
        this.shopName = shopName;
        this.shopImage = shopImage;
        this.selectedCardIndex = -1;
        this.cardList = cardList;
        this.skipAmountCheck = skipAmountCheck;
        // The raw List is stored as List<String>. Its contains calls pass String prefixes, so it
        // must hold Strings to ever match.
        this.fastPayBins = fastPayBins;


        this.initBankMaps();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Top-up constructor. operatorId picks the operator label and logo in onCreate, and
     * topUpAmount is the amount shown and tested against the threshold.
     */
    public CardPaymentDialog(PaymentInitiator initiator, String requestId, String topUpAmount, String referenceNumber, String orderId, String merchantKey, String signature, Bitmap shopImage, String shopName, ArrayList<PaymentLine> cardList, int operatorId, PaymentInitiator parentInitiator, Boolean skipAmountCheck, List fastPayBins) {
        super(initiator);

        this.initiator = initiator;
        this.parentInitiator=parentInitiator;
        this.requestId = requestId;
        this.startTime = 0;
        this.referenceNumber = referenceNumber;
        this.orderId = orderId;
        this.extraData = null;
        this.merchantKey = merchantKey;
        this.signature = signature;
        this.shopName = shopName;
        this.topUpAmount = topUpAmount;
        this.operatorId = operatorId;
        this.shopImage = shopImage;
        this.isTopUpMode = true;
        this.cardList = cardList;
        this.skipAmountCheck = skipAmountCheck;
        this.fastPayBins = fastPayBins;


        this.initBankMaps();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Bill constructor. billAmount and billType drive the price text, the threshold check and the
     * bill label set in onCreate.
     */
    public CardPaymentDialog(PaymentInitiator initiator, String requestId, String billAmount, String billType, String referenceNumber, String orderId, String merchantKey, String signature, Bitmap shopImage, String shopName, ArrayList<PaymentLine> cardList, PaymentInitiator parentInitiator, Boolean skipAmountCheck, List fastPayBins) {
        super(initiator);

        this.initiator = initiator;
        this.parentInitiator=parentInitiator;

        this.requestId = requestId;
        this.startTime = 0;
        this.referenceNumber = referenceNumber;
        this.orderId = orderId;
        this.extraData = null;
        this.merchantKey = merchantKey;
        this.signature = signature;
        this.shopName = shopName;
        this.billAmount = billAmount;
        this.billType = billType;
        this.shopImage = shopImage;
        this.isBillMode = true;
        this.cardList = cardList;
        this.skipAmountCheck = skipAmountCheck;
        this.fastPayBins = fastPayBins;

        this.initBankMaps();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Resize mode lets the layout shrink when the system keyboard opens. Any exception from
        // the window call is swallowed, and setup carries on.
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception ex) {

        }

        // Android requires requestWindowFeature to run before setContentView; the reverse order
        // throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.payment_view);

        // Final because the item-click listener below also updates this logo.
        final ImageView bankPic = (ImageView) findViewById(R.id.bank_pic);


        panInput = (AutoCompleteTextView) findViewById(R.id.pan);
        tspLayout = (LinearLayout) findViewById(R.id.TSPLayout);
        keyboard = (KeyboardView) findViewById(R.id.PassKey);


        // Preselects the first saved card. Its masked number fills the field, a stored expiry is
        // copied into the keypad, the logo is resolved from its prefix, and tspLayout is hidden,
        // as it is on every saved-card choice.
        if (cardList.size() > 0) {
            selectedPan = cardList.get(0).getId();
            cardSelected = true;

            tspLayout.setVisibility(View.GONE);

            panInput.setText(cardList.get(0).getMask());
            // The expiry is copied only when a month is stored; the year is copied alongside it
            // without its own check.
            if (cardList.get(0).getExpiryMonth() != null) {
                keyboard.setMonthF(cardList.get(0).getExpiryMonth());
                keyboard.setYearF(cardList.get(0).getExpiryYear());

            }
            bankPic.setVisibility(View.VISIBLE);
            // An unknown prefix makes get return null, and unboxing that null for setImageResource
            // throws NullPointerException. A PAN shorter than six characters throws from substring
            // instead. Both cases land in the catch and show the default logo.
            try {
                // the first six digits of the card identify the issuing bank
                bankPic.setImageResource(bankLogoMap.get(cardList.get(0).getPan().substring(0, 6)));
            } catch (Exception ex) {
                bankPic.setImageResource(R.drawable.default_bank_pec);
            }
            // Set after the logo step, so the index is recorded even when the lookup threw.
            selectedCardIndex = 0;
            cardSelected = true;

            tspLayout.setVisibility(View.GONE);

        }

        ((ImageButton) findViewById(R.id.clear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {

                    panInput.setText("");
                    keyboard.setYearF("");
                    keyboard.setMonthF("");
                    cardSelected = false;
                    selectedCardIndex = -1;


                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.payment_progress);
        scrollView = (ScrollView) findViewById(R.id.totalscroll);
        ruleLayout = (LinearLayout) findViewById(R.id.RuleLayout);
        ruleCheckBox = (CheckBox) findViewById(R.id.rulesConf);


        // Only checking the box has an effect: the button takes the flow's label and the ready
        // color. Unchecking leaves both unchanged, and the pay button still tests isChecked
        // itself.
        ruleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (isBalanceInquiry) {
                        payButton.setText("ارسال");
                    } else {
                        payButton.setText(R.string.payment_btn);

                    }
                    payButton.setBackgroundColor(Color.parseColor("#43A047"));
                }
            }
        });
        ruleText = (TextView) findViewById(R.id.ruletxt);
        ruleText.setOnClickListener(new RuleClickListener(this));

        certificateView = (ImageView) findViewById(R.id.Certificate);
        certificateView.setOnClickListener(new CertificateClickListener(this));

        // The custom keypad starts hidden and its password animation stopped. The card-field
        // listeners repeat this same pair of calls whenever the field takes over.
        keyboard.hideKeypad();
        keyboard.cancelPasswordAnimation();

        exitButton = (Button) findViewById(R.id.exitBtn);
        payButton = (Button) findViewById(R.id.Paybutton);

        // shopPic shows the wait drawable before the task receives its URL. In bill mode, both the
        // shop and bill image URLs come from CardPaymentService. Every other mode, top-up and
        // balance inquiry included, reads the shop URL from PurchasePaymentService.
        ImageView shopPic = (ImageView) findViewById(R.id.ShopImage);
        shopPic.setImageResource(R.drawable.wait);
        if (isBillMode) {
            new ImageLoadTask(shopPic).execute(CardPaymentService.getInstance(initiator).getShopImageUrl());
            billPic = (ImageView) findViewById(R.id.bill_pic);
            billNameText = (TextView) findViewById(R.id.bill_name);
            new ImageLoadTask(billPic).execute(CardPaymentService.getInstance(initiator).getBillImageUrl());
            billNameText.setText(CardPaymentService.getInstance(initiator).getBillName());
        } else {
            new ImageLoadTask(shopPic).execute(PurchasePaymentService.getInstance(initiator).getShopImageUrl());

        }


        TextView shopNameText = (TextView) findViewById(R.id.ShopName);
        shopNameText.setText(shopName);

        // Not cancelable, so the back key does not close the form. Only the exit button and the
        // result callbacks dismiss it.
        setCancelable(false);
        // The adapter receives this dialog as its listener. onCardDeleted later replaces the
        // adapter with a new one over the same cardList.
        cardAdapter = new PaymentCardListAdapter(initiator, R.layout.dropdown_item, cardList,
                requestId, this);
        panInput.setAdapter(cardAdapter);


        // Each mode fills the shared bill_layout header differently, so every branch looks up the
        // header views it needs for itself.
        if (isBillMode) {
            priceText = (TextView) findViewById(R.id.bill_price);
            billLayout = (LinearLayout) findViewById(R.id.bill_layout);
            billLayout.setVisibility(View.VISIBLE);
            SessionHolder sessionHolder = SessionHolder.getInstance();


            String BillAmountTxt;
            String BillTypeTxt;

            BillAmountTxt = billAmount;
            // Maps the bill code to a label resource. Codes 7 to 9 share one label, and any other
            // code leaves the label empty. The chosen label is stored in SessionHolder.
            switch (billType) {
                case "1":
                    BillTypeTxt = initiator.getString(R.string.water_bill);
                    break;
                case "2":
                    BillTypeTxt = initiator.getString(R.string.elec_bill);
                    break;
                case "3":
                    BillTypeTxt = initiator.getString(R.string.gaz_bill);
                    break;
                case "4":
                    BillTypeTxt = initiator.getString(R.string.tel_bill);
                    break;
                case "5":
                    BillTypeTxt = initiator.getString(R.string.mobile_bill);
                    break;
                case "6":
                    BillTypeTxt = initiator.getString(R.string.shahrdari_bil);
                    break;
                case "7":
                    BillTypeTxt = initiator.getString(R.string.unknown_bill);
                    break;
                case "8":
                    BillTypeTxt = initiator.getString(R.string.unknown_bill);
                    break;
                case "9":
                    BillTypeTxt = initiator.getString(R.string.unknown_bill);
                    break;
                default:
                    BillTypeTxt = "";
            }

           // Written even when the label is empty, so SessionHolder always holds the label for the
           // current bill.
           sessionHolder.setBillType(BillTypeTxt);

            // Groups digits by thousands; for example, 1500000 is shown as 1,500,000 where the
            // locale groups with commas.
            DecimalFormat formatter = new DecimalFormat("###,###,###,###");
            priceText.setText(formatter.format(Integer.parseInt(BillAmountTxt)));


            // below this amount the CVV2 and expiry fields are not required
            if (!skipAmountCheck && Integer.parseInt(BillAmountTxt) < 2000001) {
                // Reached for amounts up to 2,000,000. For example, 1500000 < 2000001 hides the
                // fields and turns validateExpiry off, while 2500000 keeps both. A true
                // skipAmountCheck bypasses this test entirely.
                keyboard.hideFields();
                validateExpiry = false;
            }

        } else if (isTopUpMode) {

            billNameText = (TextView) findViewById(R.id.bill_name);
            priceText = (TextView) findViewById(R.id.bill_price);
            billPic = (ImageView) findViewById(R.id.bill_pic);
            billLayout = (LinearLayout) findViewById(R.id.bill_layout);
            billLayout.setVisibility(View.VISIBLE);

            billNameText.setText("شارژ");

            ConfigHolder configHolder = ConfigHolder.getInstance();


            // operatorId 1 to 3 store an operator label in ConfigHolder; any other id stores a
            // fallback label.
            switch (operatorId) {
                case 1:
                    configHolder.setOperatorName("همراه اول");
                    break;
                case 2:
                    configHolder.setOperatorName("ایرانسل");
                    break;
                case 3:
                    configHolder.setOperatorName("رایتل");
                    break;
                default:
                    configHolder.setOperatorName("ناشناخته");


            }


            DecimalFormat formatter = new DecimalFormat("###,###,###,###");
            priceText.setText(formatter.format(Integer.parseInt(topUpAmount)));

            // Uses the same 2,000,000 threshold as bill mode, here applied to the top-up amount.
            if (!skipAmountCheck && Integer.parseInt(topUpAmount) < 2000001) {
                keyboard.hideFields();
                validateExpiry = false;
            }

            // Picks a logo per operator. The default passes resource 0, which leaves the ImageView
            // with no image.
            switch (operatorId) {
                case 1:
                    billPic.setImageResource(R.drawable.mci_logo);
                    break;
                case 2:
                    billPic.setImageResource(R.drawable.mtn_logo);
                    break;
                case 3:
                    billPic.setImageResource(R.drawable.rightel_logo);
                    break;
                default:
                    billPic.setImageResource(0);
                    break;
            }
        } else {
            // Balance inquiry shows no amount and skips the threshold check. validateExpiry
            // therefore stays true, and the per-mode conditions always require CVV2 and expiry.
            if (isBalanceInquiry) {
                billNameText = (TextView) findViewById(R.id.bill_name);
                priceText = (TextView) findViewById(R.id.bill_price);
                TextView rialText = (TextView) findViewById(R.id.rial_text);
                TextView priceTitle = (TextView) findViewById(R.id.price_text);

                billPic = (ImageView) findViewById(R.id.bill_pic);
                billLayout = (LinearLayout) findViewById(R.id.bill_layout);
                billLayout.setVisibility(View.VISIBLE);
                billNameText.setText("اعلام موجودی");
                priceText.setVisibility(View.GONE);
                rialText.setVisibility(View.GONE);
                priceTitle.setVisibility(View.GONE);
                payButton.setText("ارسال");
            } else {
                billNameText = (TextView) findViewById(R.id.bill_name);
                priceText = (TextView) findViewById(R.id.bill_price);
                billPic = (ImageView) findViewById(R.id.bill_pic);
                billLayout = (LinearLayout) findViewById(R.id.bill_layout);
                billLayout.setVisibility(View.VISIBLE);
                billNameText.setText(initiator.getString(R.string.payment_tag));
                DecimalFormat formatter = new DecimalFormat("###,###,###,###");
                // Reads the purchase amount from PurchasePaymentService twice: once to format it
                // and once for the same 2,000,000 threshold.
                priceText.setText(formatter.format(PurchasePaymentService.getInstance(initiator).getAmount()));
                if (!skipAmountCheck && PurchasePaymentService.getInstance(initiator).getAmount() < 2000001) {
                    keyboard.hideFields();
                    validateExpiry = false;
                }
            }
            // The balance-inquiry and purchase headers share one tag icon.
            billPic.setImageResource(R.drawable.buy_tag_pec);
        }

        // Built after the mode branches, so the watcher receives the final validateExpiry. The
        // boolean is passed by value, so later changes to the field never reach it.
        panInput.addTextChangedListener(new CardNumberWatcher(panInput, bankPic, validateExpiry, fastPayBins, keyboard, tspLayout));
        // A preselected card whose prefix is in fastPayBins shows the fields again even if the
        // amount check hid them. validateExpiry stays false, but the pay button's first check
        // still validates any visible fields.
        if (cardList.size() > 0 && fastPayBins.contains(cardList.get(0).getPan().substring(0, 6))) {

            keyboard.showFields();
        }


        // Registers with all four services whatever the mode; removeFromServices drops all four
        // registrations again.
        CardPaymentService.getInstance(initiator).addCallback(this);
        PurchasePaymentService.getInstance(initiator).addCallback(this);
        TopUpService.getInstance(initiator).addCallback(this);
        BillPaymentService.getInstance(initiator).addCallback(this);


        // Tapping the card field returns it to typed-card mode. It hides the custom keypad and the
        // system keyboard, resets the button to its ready label and color, and clears any
        // saved-card choice before the dropdown opens.
        final class DropdownClickListener implements View.OnClickListener, Runnable {
            private CardPaymentDialog dialog;

            DropdownClickListener(CardPaymentDialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public final void onClick(View view) {
                dialog.keyboard.hideKeypad();
                dialog.keyboard.cancelPasswordAnimation();
                cardSelected = false;
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                if (dialog.isBalanceInquiry) {
                    dialog.payButton.setText("ارسال");
                } else {
                    dialog.payButton.setText(R.string.payment_btn);
                }
                dialog.payButton.setBackgroundColor(Color.parseColor("#43A047"));
                // Number and expiry are wiped only when a saved card was chosen, so a partly typed
                // number survives the tap.
                if (dialog.selectedCardIndex != -1) {
                    dialog.panInput.setText("");
                    dialog.keyboard.setYearF("");
                    dialog.keyboard.setMonthF("");
                    dialog.selectedCardIndex = -1;
                }
                // open the saved cards list a moment later
                new Handler().postDelayed(this, 100L);
            }

            @Override
            public final void run() {
                dialog.panInput.showDropDown();
            }
        }
        panInput.setOnClickListener(new DropdownClickListener(this));

        // Applies the same reset as the click listener when the field gains focus. Unlike the
        // click, it leaves cardSelected alone and does nothing when focus is lost.
        final class PanFocusListener implements View.OnFocusChangeListener, Runnable {
            private CardPaymentDialog dialog;

            PanFocusListener(CardPaymentDialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    dialog.keyboard.hideKeypad();
                    dialog.keyboard.cancelPasswordAnimation();
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    if (dialog.isBalanceInquiry) {
                        dialog.payButton.setText("ارسال");
                    } else {
                        dialog.payButton.setText(R.string.payment_btn);
                    }
                    dialog.payButton.setBackgroundColor(Color.parseColor("#43A047"));
                    if (dialog.selectedCardIndex != -1) {
                        dialog.panInput.setText("");
                        dialog.keyboard.setYearF("");
                        dialog.keyboard.setMonthF("");
                        dialog.selectedCardIndex = -1;
                    }
                    // Posts to a new Handler on the calling thread, so the dropdown opens 100 ms
                    // after the reset above.
                    new Handler().postDelayed(this, 100L);
                }
            }

            @Override
            public final void run() {
                dialog.panInput.showDropDown();
            }
        }
        panInput.setOnFocusChangeListener(new PanFocusListener(this));

        // Handles picking a saved card. position indexes cardList: the card's id goes to
        // selectedPan and its mask replaces the typed text. A stored expiry fills the keypad;
        // otherwise both expiry fields are cleared.
        panInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                selectedPan = cardList.get(position).getId();
                cardSelected = true;

                tspLayout.setVisibility(View.GONE);

                panInput.setText(cardList.get(position).getMask());
                if (cardList.get(position).getExpiryMonth() != null) {
                    keyboard.setMonthF(cardList.get(position).getExpiryMonth());
                    keyboard.setYearF(cardList.get(position).getExpiryYear());
                } else {
                    keyboard.setMonthF("");
                    keyboard.setYearF("");
                }
                bankPic.setVisibility(View.VISIBLE);
                // setImageResource throws first for an unknown prefix. Such a card gets the
                // default logo and skips the fastPayBins check, so its fields are not re-shown.
                try {


                    bankPic.setImageResource(bankLogoMap.get
                            (cardList.get(position).getPan().substring(0, 6)));
                    if (fastPayBins.contains(cardList.get(position).getPan().substring(0, 6))) {

                        keyboard.showFields();
                    }

                } catch (Exception ex) {
                    bankPic.setImageResource(R.drawable.default_bank_pec);

                }
                // Recorded after the try, so the choice stands whether or not the logo lookup
                // failed.
                selectedCardIndex = position;
                cardSelected = true;

                tspLayout.setVisibility(View.GONE);
                // Moves focus to the keypad view, away from the card field whose focus listener
                // would reset the choice.
                keyboard.requestFocus();

            }
        });
        // Validates the input, then submits. It branches first on the mode and then on a saved
        // versus a typed card. Each accepted branch locks the form, builds and encrypts the
        // payload, and submits through the mode's service.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs only while the fields are visible. CVV2 needs 3 characters, year and month
                // 2 each, and the month must be 1 to 12. For example, "13" parses to 13 and fails,
                // and "00" fails the <= 0 test. The length checks come first, so parseInt never
                // sees a one-character month.
                if ((keyboard.isFieldsVisible()) && ((keyboard.getCvv2().length() < 3) || (keyboard.getYear().length() < 2) || (keyboard.getMonth().length() < 2) || (Integer.parseInt(keyboard.getMonth()) > 12) || (Integer.parseInt(keyboard.getMonth()) <= 0))) {
                    keyboard.startAnimation(AnimationUtils.loadAnimation(initiator, R.anim.wrong_field));
                    Toast.makeText(initiator, R.string.invalid_card, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isBillMode) {
                    // Saved-card path. It needs a selection, a PIN of at least 5 characters and,
                    // when validateExpiry holds, CVV2 longer than 2 and year and month longer than
                    // 1.
                    if (selectedCardIndex != -1 && keyboard.getPassword().length() >= 5 && (!validateExpiry || ((keyboard.getCvv2().length() > 2) && (keyboard.getYear().length() > 1) && (keyboard.getMonth().length() > 1)))) {
                        // The terms must be accepted before anything is locked or sent; otherwise
                        // only a shake and a toast follow.
                        if (ruleCheckBox.isChecked()) {
                            // Locks the form while the request is out: progress shown, waiting
                            // label and color, exit hidden, inputs disabled, button unclickable.
                            // The failure callbacks later reverse each of these steps.
                            progressBar.setVisibility(View.VISIBLE);
                            payButton.setText(R.string.waiting_btn);
                            ruleCheckBox.setEnabled(false);
                            exitButton.setVisibility(View.INVISIBLE);
                            keyboard.hideKeypad();
                            keyboard.cancelPasswordAnimation();
                            payButton.setBackgroundColor(Color.parseColor("#FB8C00"));
                            panInput.setEnabled(false);
                            keyboard.setEnabled(false);
                            payButton.setClickable(false);

                            // The request envelope carries the request id, a zero timestamp and
                            // code, a null reference, an empty detail, and the encrypted card data
                            // added below.
                            final ErrorReport errorReport = new ErrorReport();

                            errorReport.setRequestId(requestId);
                            errorReport.setTimestamp(0);
                            errorReport.setCode(0);
                            errorReport.setReference(null);
                            errorReport.setDetail(new EmptyModel());

                            JSONObject json = new JSONObject();
                            try {



                                // A saved card sends PAN "0" in the payload; its full number goes
                                // to SessionHolder instead.
                                json.put("PAN", "0");

                                SessionHolder sessionHolder = SessionHolder.getInstance();
                                sessionHolder.setCardNumber(cardList.get(selectedCardIndex).getPan());

                                // The payload also carries the PIN, the merchant number from
                                // CardPaymentService, CVV2 and the expiry. A JSONException is only
                                // printed, and the request still goes out.
                                json.put("PIN2", keyboard.getPassword());
                                json.put("N", CardPaymentService.getInstance(initiator).getMerchantNumber());
                                json.put("CV",  keyboard.getCvv2());
                                json.put("ExpY", keyboard.getYear());
                                json.put("ExpM", keyboard.getMonth());

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                            // The payload's JSON text is encrypted with signature and merchantKey
                            // and stored as the envelope's EncData.
                            RsaUtils u = new RsaUtils();


                            String panStatusEncrypted = u.encryptWithRsa(json.toString(), signature, merchantKey);
                            errorReport.setEncData(panStatusEncrypted);

                            // The TSP checkbox state goes to submitPayment along with the order
                            // and reference numbers.
                            CheckBox t = (CheckBox) findViewById(R.id.user_tsp);
                            boolean TSP = t.isChecked();

                              // Bill payments are submitted through CardPaymentService on both the
                              // saved-card and typed-card paths.
                              CardPaymentService.getInstance(initiator).submitPayment(errorReport, orderId, referenceNumber, TSP);


                        } else {
                            // Terms not accepted: the exit button is shown again and the rule row
                            // shakes; the form stays editable.
                            exitButton.setVisibility(View.VISIBLE);
                            ruleLayout.startAnimation(AnimationUtils.loadAnimation(initiator, R.anim.wrong_field));
                            Toast.makeText(initiator, R.string.rule_not_confirmed, Toast.LENGTH_SHORT).show();
                        }
                    } else if (panInput.getText().toString().replace("-", "").length() == 16 && keyboard.getPassword().length() >= 5 && (!validateExpiry || ((keyboard.getCvv2().length() > 2) && (keyboard.getYear().length() > 1) && (keyboard.getMonth().length() > 1)))) {
                        // Typed-card path, reached when no saved card qualifies. Dashes are
                        // stripped and exactly 16 digits are required; for example,
                        // "1234-5678-9012-3456" has 19 characters, becomes 16 and passes.
                        if (ruleCheckBox.isChecked()) {
                            progressBar.setVisibility(View.VISIBLE);
                            payButton.setText(R.string.waiting_btn);
                            ruleCheckBox.setEnabled(false);
                            exitButton.setVisibility(View.INVISIBLE);
                            payButton.setBackgroundColor(Color.parseColor("#FB8C00"));
                            panInput.setEnabled(false);
                            keyboard.setEnabled(false);
                            keyboard.hideKeypad();
                            keyboard.cancelPasswordAnimation();
                            payButton.setClickable(false);

                            // Unlike the saved-card envelope, this one leaves code and reference
                            // unset.
                            final ErrorReport errorReport = new ErrorReport();

                            errorReport.setRequestId(requestId);
                            errorReport.setTimestamp(0);
                            errorReport.setDetail(new EmptyModel());

                            JSONObject json = new JSONObject();
                            try {


                                // The typed digits, without dashes, go both into the payload and
                                // into SessionHolder.
                                json.put("PAN", panInput.getText().toString().replace("-", ""));

                                SessionHolder sessionHolder = SessionHolder.getInstance();

                                sessionHolder.setCardNumber(panInput.getText().toString().replace("-", ""));


                                json.put("PIN2", keyboard.getPassword());
                                json.put("N", CardPaymentService.getInstance(initiator).getMerchantNumber());
                                json.put("CV", keyboard.getCvv2());
                                json.put("ExpY", keyboard.getYear());
                                json.put("ExpM", keyboard.getMonth());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            RsaUtils u = new RsaUtils();
                            String panStatusEncrypted = u.encryptWithRsa(json.toString(), signature, merchantKey);
                            errorReport.setEncData(panStatusEncrypted);


                            CheckBox t = (CheckBox) findViewById(R.id.user_tsp);
                            boolean TSP = t.isChecked();


                             // Bill submission for a typed card, with the same arguments as the
                             // saved-card path.
                             CardPaymentService.getInstance(initiator).submitPayment(errorReport, orderId, referenceNumber, TSP);

                        } else {
                            exitButton.setVisibility(View.VISIBLE);
                            ruleLayout.startAnimation(AnimationUtils.loadAnimation(initiator, R.anim.wrong_field));
                            Toast.makeText(initiator, R.string.rule_not_confirmed, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Invalid input. A 19-character field (16 digits plus 3 dashes) means the
                        // number looks complete, so the keypad shakes; otherwise the number field
                        // shakes. The digit appended to the toast tells the branch: 2 or 3 for
                        // bills, 4 or 5 for top-up, 6 or 7 for balance, 8 or 9 for purchase.
                        exitButton.setVisibility(View.VISIBLE);
                        if (panInput.getText().toString().length() == 19) {
                            keyboard.startAnimation(AnimationUtils.loadAnimation(initiator, R.anim.wrong_field));
                            Toast.makeText(initiator, initiator.getString(R.string.invalid_card) + "3", Toast.LENGTH_SHORT).show();
                        } else {

                            panInput.startAnimation(AnimationUtils.loadAnimation(initiator, R.anim.wrong_field));
                            Toast.makeText(initiator, initiator.getString(R.string.invalid_card) + "2", Toast.LENGTH_SHORT).show();

                        }
                    }


                } else if (isTopUpMode) {
                    // Top-up mirrors the bill branch. It differs in taking the merchant number
                    // from TopUpService and submitting through it.
                    if (selectedCardIndex != -1 && keyboard.getPassword().length() >= 5 && (!validateExpiry || ((keyboard.getCvv2().length() > 2) && (keyboard.getYear().length() > 1) && (keyboard.getMonth().length() > 1)))) {
                        if (ruleCheckBox.isChecked()) {
                            progressBar.setVisibility(View.VISIBLE);
                            payButton.setText(R.string.waiting_btn);
                            ruleCheckBox.setEnabled(false);
                            exitButton.setVisibility(View.INVISIBLE);
                            keyboard.hideKeypad();
                            keyboard.cancelPasswordAnimation();
                            payButton.setBackgroundColor(Color.parseColor("#FB8C00"));
                            panInput.setEnabled(false);
                            keyboard.setEnabled(false);
                            payButton.setClickable(false);

                            final ErrorReport errorReport = new ErrorReport();

                            errorReport.setRequestId(requestId);
                            errorReport.setTimestamp(0);
                            errorReport.setCode(0);
                            errorReport.setReference(null);
                            errorReport.setDetail(new EmptyModel());

                            JSONObject json = new JSONObject();
                            try {


                                json.put("PAN", "0");

                                SessionHolder sessionHolder = SessionHolder.getInstance();
                                sessionHolder.setCardNumber(cardList.get(selectedCardIndex).getPan());

                                json.put("PIN2", keyboard.getPassword());
                                // The merchant number here comes from TopUpService rather than
                                // CardPaymentService.
                                json.put("N", TopUpService.getInstance(initiator).getMerchantNumber());
                                json.put("CV", keyboard.getCvv2());
                                json.put("ExpY", keyboard.getYear());
                                json.put("ExpM", keyboard.getMonth());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            RsaUtils u = new RsaUtils();
                            String panStatusEncrypted = u.encryptWithRsa(json.toString(), signature, merchantKey);
                            errorReport.setEncData(panStatusEncrypted);

                            CheckBox t = (CheckBox) findViewById(R.id.user_tsp);
                            boolean TSP = t.isChecked();

                               // Saved-card top-up goes to TopUpService.submitPayment.
                               TopUpService.getInstance(initiator).submitPayment(errorReport, orderId, referenceNumber, TSP);


                        } else {
                            exitButton.setVisibility(View.VISIBLE);
                            ruleLayout.startAnimation(AnimationUtils.loadAnimation(initiator, R.anim.wrong_field));
                            Toast.makeText(initiator, R.string.rule_not_confirmed, Toast.LENGTH_SHORT).show();
                        }

                    } else if (panInput.getText().toString().replace("-", "").length() == 16 && keyboard.getPassword().length() >= 5 && (!validateExpiry || ((keyboard.getCvv2().length() > 2) && (keyboard.getYear().length() > 1) && (keyboard.getMonth().length() > 1)))) {


                        // Typed-card top-up; the same 16-digit and PIN conditions as the bill
                        // branch gate it.
                        if (ruleCheckBox.isChecked()) {
                            progressBar.setVisibility(View.VISIBLE);
                            payButton.setText(R.string.waiting_btn);
                            ruleCheckBox.setEnabled(false);
                            exitButton.setVisibility(View.INVISIBLE);
                            payButton.setBackgroundColor(Color.parseColor("#FB8C00"));
                            panInput.setEnabled(false);
                            keyboard.setEnabled(false);
                            keyboard.hideKeypad();
                            keyboard.cancelPasswordAnimation();
                            payButton.setClickable(false);

                            final ErrorReport errorReport = new ErrorReport();

                            errorReport.setRequestId(requestId);
                            errorReport.setTimestamp(0);
                             errorReport.setDetail(new EmptyModel());

                            JSONObject json = new JSONObject();
                            try {


                                // The typed digits go into the payload and into SessionHolder, as
                                // in the bill branch.
                                json.put("PAN", panInput.getText().toString().replace("-", ""));
                                SessionHolder sessionHolder = SessionHolder.getInstance();
                                sessionHolder.setCardNumber(panInput.getText().toString().replace("-", ""));
                                json.put("PIN2", keyboard.getPassword());
                                json.put("N", TopUpService.getInstance(initiator).getMerchantNumber());
                                json.put("CV", keyboard.getCvv2());
                                json.put("ExpY", keyboard.getYear());
                                json.put("ExpM", keyboard.getMonth());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            RsaUtils u = new RsaUtils();

                            String panStatusEncrypted = u.encryptWithRsa(json.toString(), signature, merchantKey);
                            errorReport.setEncData(panStatusEncrypted);

                            CheckBox t = (CheckBox) findViewById(R.id.user_tsp);
                            boolean TSP = t.isChecked();

                              // Typed-card top-up goes to TopUpService.submitPayment.
                              TopUpService.getInstance(initiator).submitPayment(errorReport, orderId, referenceNumber, TSP);


                        } else {
                            exitButton.setVisibility(View.VISIBLE);
                            ruleLayout.startAnimation(AnimationUtils.loadAnimation(initiator, R.anim.wrong_field));
                            Toast.makeText(initiator, R.string.rule_not_confirmed, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Same invalid-input handling as the bill branch, marked with 4 or 5 in
                        // the toast.
                        exitButton.setVisibility(View.VISIBLE);
                        if (panInput.getText().toString().length() == 19) {
                            keyboard.startAnimation(AnimationUtils.loadAnimation(initiator, R.anim.wrong_field));
                            Toast.makeText(initiator, initiator.getString(R.string.invalid_card) + "5", Toast.LENGTH_SHORT).show();
                        } else {

                            panInput.startAnimation(AnimationUtils.loadAnimation(initiator, R.anim.wrong_field));
                            Toast.makeText(initiator, initiator.getString(R.string.invalid_card) + "4", Toast.LENGTH_SHORT).show();

                        }
                    }


                } else if (isBalanceInquiry) {
                    // Balance inquiry uses the same checks. The card number goes to
                    // CustomerHolder, the merchant number is read from TopUpService, and the
                    // request is submitted through BillPaymentService.
                    if (selectedCardIndex != -1 && keyboard.getPassword().length() >= 5 && (!validateExpiry || ((keyboard.getCvv2().length() > 2) && (keyboard.getYear().length() > 1) && (keyboard.getMonth().length() > 1)))) {
                        if (ruleCheckBox.isChecked()) {
                            progressBar.setVisibility(View.VISIBLE);
                            payButton.setText(R.string.waiting_btn);
                            ruleCheckBox.setEnabled(false);
                            exitButton.setVisibility(View.INVISIBLE);
                            keyboard.hideKeypad();
                            keyboard.cancelPasswordAnimation();
                            payButton.setBackgroundColor(Color.parseColor("#FB8C00"));
                            panInput.setEnabled(false);
                            keyboard.setEnabled(false);
                            payButton.setClickable(false);

                            final ErrorReport errorReport = new ErrorReport();

                            errorReport.setRequestId(requestId);
                            errorReport.setTimestamp(0);
                            errorReport.setCode(0);
                            errorReport.setReference(null);
                            errorReport.setDetail(new EmptyModel());

                            JSONObject json = new JSONObject();
                            try {

                                // A saved card again sends PAN "0", with its full number stored in
                                // CustomerHolder.
                                json.put("PAN", "0");
                                CustomerHolder customerHolder = CustomerHolder.getInstance();
                                String num = cardList.get(selectedCardIndex).getPan();
                                customerHolder.setCardNumber(num);
                                json.put("PIN2", keyboard.getPassword());
                                json.put("N", TopUpService.getInstance(initiator).getMerchantNumber());
                                json.put("CV", keyboard.getCvv2());
                                json.put("ExpY", keyboard.getYear());
                                json.put("ExpM", keyboard.getMonth());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            RsaUtils u = new RsaUtils();
                            String panStatusEncrypted = u.encryptWithRsa(json.toString(), signature, merchantKey);
                            errorReport.setEncData(panStatusEncrypted);

                            CheckBox t = (CheckBox) findViewById(R.id.user_tsp);
                            boolean TSP = t.isChecked();

                              // Saved-card inquiry goes to BillPaymentService.submitPayment.
                              BillPaymentService.getInstance(initiator).submitPayment(errorReport, orderId, referenceNumber, TSP);


                        } else {
                            exitButton.setVisibility(View.VISIBLE);
                            ruleLayout.startAnimation(AnimationUtils.loadAnimation(initiator, R.anim.wrong_field));
                            Toast.makeText(initiator, R.string.rule_not_confirmed, Toast.LENGTH_SHORT).show();
                        }

                    } else if (panInput.getText().toString().replace("-", "").length() == 16 && keyboard.getPassword().length() >= 5 && (!validateExpiry || ((keyboard.getCvv2().length() > 2) && (keyboard.getYear().length() > 1) && (keyboard.getMonth().length() > 1)))) {


                        // Typed-card inquiry; the typed digits go into the payload and into
                        // CustomerHolder.
                        if (ruleCheckBox.isChecked()) {
                            progressBar.setVisibility(View.VISIBLE);
                            payButton.setText(R.string.waiting_btn);
                            ruleCheckBox.setEnabled(false);
                            exitButton.setVisibility(View.INVISIBLE);
                            payButton.setBackgroundColor(Color.parseColor("#FB8C00"));
                            panInput.setEnabled(false);
                            keyboard.setEnabled(false);
                            keyboard.hideKeypad();
                            keyboard.cancelPasswordAnimation();
                            payButton.setClickable(false);

                            final ErrorReport errorReport = new ErrorReport();

                            errorReport.setRequestId(requestId);
                            errorReport.setTimestamp(0);
                            errorReport.setDetail(new EmptyModel());

                            JSONObject json = new JSONObject();
                            try {

                                json.put("PAN", panInput.getText().toString().replace("-", ""));
                                CustomerHolder customerHolder = CustomerHolder.getInstance();
                                customerHolder.setCardNumber(panInput.getText().toString().replace("-", ""));
                                json.put("PIN2", keyboard.getPassword());
                                json.put("N", TopUpService.getInstance(initiator).getMerchantNumber());
                                json.put("CV", keyboard.getCvv2());
                                json.put("ExpY", keyboard.getYear());
                                json.put("ExpM", keyboard.getMonth());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            RsaUtils u = new RsaUtils();

                            String panStatusEncrypted = u.encryptWithRsa(json.toString(), signature, merchantKey);
                            errorReport.setEncData(panStatusEncrypted);

                            CheckBox t = (CheckBox) findViewById(R.id.user_tsp);
                            boolean TSP = t.isChecked();

                            // Typed-card inquiry goes to BillPaymentService.submitPayment.
                            BillPaymentService.getInstance(initiator).submitPayment(errorReport, orderId, referenceNumber, TSP);


                        } else {
                            exitButton.setVisibility(View.VISIBLE);
                            ruleLayout.startAnimation(AnimationUtils.loadAnimation(initiator, R.anim.wrong_field));
                            Toast.makeText(initiator, R.string.rule_not_confirmed, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Same invalid-input handling, marked with 6 or 7 in the toast.
                        exitButton.setVisibility(View.VISIBLE);
                        if (panInput.getText().toString().length() == 19) {
                            keyboard.startAnimation(AnimationUtils.loadAnimation(initiator, R.anim.wrong_field));
                            Toast.makeText(initiator, initiator.getString(R.string.invalid_card) + "7", Toast.LENGTH_SHORT).show();
                        } else {

                            panInput.startAnimation(AnimationUtils.loadAnimation(initiator, R.anim.wrong_field));
                            Toast.makeText(initiator, initiator.getString(R.string.invalid_card) + "6", Toast.LENGTH_SHORT).show();

                        }
                    }


                } else {
                    // Purchase flow, taken when no mode flag is set. The card number goes to
                    // ConfigHolder2, and both the merchant number and the submission use
                    // PurchasePaymentService.
                    if (selectedCardIndex != -1 && keyboard.getPassword().length() >= 5 && (!validateExpiry || ((keyboard.getCvv2().length() > 2) && (keyboard.getYear().length() > 1) && (keyboard.getMonth().length() > 1)))) {
                        if (ruleCheckBox.isChecked()) {
                            progressBar.setVisibility(View.VISIBLE);
                            ruleCheckBox.setEnabled(false);
                            payButton.setText(R.string.waiting_btn);
                            exitButton.setVisibility(View.INVISIBLE);
                            payButton.setBackgroundColor(Color.parseColor("#FB8C00"));
                            panInput.setEnabled(false);
                            keyboard.setEnabled(false);
                            keyboard.hideKeypad();
                            keyboard.cancelPasswordAnimation();
                            payButton.setClickable(false);
                            final ErrorReport errorReport = new ErrorReport();

                            errorReport.setRequestId(requestId);
                            errorReport.setTimestamp(0);
                            errorReport.setCode(0);
                            errorReport.setReference(null);
                            errorReport.setDetail(new EmptyModel());

                            JSONObject json = new JSONObject();
                            try {

                                // A saved card sends PAN "0" here too; its full number is stored
                                // in ConfigHolder2.
                                json.put("PAN", "0");
                                ConfigHolder2 configHolder = ConfigHolder2.getInstance();
                                configHolder.setCardNumber(cardList.get(selectedCardIndex).getPan());

                                json.put("PIN2", keyboard.getPassword());
                                json.put("N", PurchasePaymentService.getInstance(initiator).getMerchantNumber());
                                json.put("CV", keyboard.getCvv2());
                                json.put("ExpY", keyboard.getYear());
                                json.put("ExpM", keyboard.getMonth());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            RsaUtils u = new RsaUtils();
                            String panStatusEncrypted = u.encryptWithRsa(json.toString(), signature, merchantKey);
                            errorReport.setEncData(panStatusEncrypted);

                            CheckBox t = (CheckBox) findViewById(R.id.user_tsp);
                            boolean TSP = t.isChecked();

                              // Saved-card purchase goes to PurchasePaymentService.submitPayment.
                              PurchasePaymentService.getInstance(initiator).submitPayment(errorReport, orderId, referenceNumber, TSP);
                        } else {
                            exitButton.setVisibility(View.VISIBLE);
                            ruleLayout.startAnimation(AnimationUtils.loadAnimation(initiator, R.anim.wrong_field));
                            Toast.makeText(initiator, R.string.rule_not_confirmed, Toast.LENGTH_SHORT).show();
                        }

                    } else if (panInput.getText().toString().replace("-", "").length() == 16 && keyboard.getPassword().length() >= 5 && (!validateExpiry || ((keyboard.getCvv2().length() > 2) && (keyboard.getYear().length() > 1) && (keyboard.getMonth().length() > 1)))) {
                        // Typed-card purchase. Unlike the other typed branches, its envelope also
                        // sets code 0 and a null reference.
                        if (ruleCheckBox.isChecked()) {
                            ruleCheckBox.setEnabled(false);
                            progressBar.setVisibility(View.VISIBLE);
                            payButton.setText(R.string.waiting_btn);
                            exitButton.setVisibility(View.INVISIBLE);
                            payButton.setBackgroundColor(Color.parseColor("#FB8C00"));
                            panInput.setEnabled(false);
                            keyboard.setEnabled(false);
                            keyboard.hideKeypad();
                            keyboard.cancelPasswordAnimation();
                            payButton.setClickable(false);

                            final ErrorReport errorReport = new ErrorReport();

                            errorReport.setRequestId(requestId);
                            errorReport.setTimestamp(0);
                            errorReport.setCode(0);
                            errorReport.setReference(null);
                            errorReport.setDetail(new EmptyModel());

                            JSONObject json = new JSONObject();
                            try {
                                json.put("PAN", panInput.getText().toString().replace("-", ""));
                                ConfigHolder2 configHolder = ConfigHolder2.getInstance();
                                configHolder.setCardNumber(panInput.getText().toString().replace("-", ""));

                                json.put("PIN2", keyboard.getPassword());
                                json.put("N", PurchasePaymentService.getInstance(initiator).getMerchantNumber());

                                json.put("CV", keyboard.getCvv2());
                                json.put("ExpY", keyboard.getYear());
                                json.put("ExpM", keyboard.getMonth());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            RsaUtils u = new RsaUtils();

                            String panStatusEncrypted = u
                                    .encryptWithRsa(json.toString(), signature, merchantKey);
                            errorReport.setEncData(panStatusEncrypted);
                            CheckBox t = (CheckBox) findViewById(R.id.user_tsp);
                            boolean TSP = t.isChecked();

                             // Typed-card purchase goes to PurchasePaymentService.submitPayment.
                             PurchasePaymentService.getInstance(initiator).submitPayment(errorReport, orderId, referenceNumber, TSP);


                        } else {
                            exitButton.setVisibility(View.VISIBLE);
                            ruleLayout.startAnimation(AnimationUtils.loadAnimation(initiator, R.anim.wrong_field));
                            Toast.makeText(initiator, R.string.rule_not_confirmed, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Same invalid-input handling, marked with 8 or 9 in the toast.
                        exitButton.setVisibility(View.VISIBLE);
                        if (panInput.getText().toString().length() == 19) {
                            keyboard.startAnimation(AnimationUtils.loadAnimation(initiator, R.anim.wrong_field));
                            Toast.makeText(initiator, initiator.getString(R.string.invalid_card) + "9", Toast.LENGTH_SHORT).show();
                        } else {

                            panInput.startAnimation(AnimationUtils.loadAnimation(initiator, R.anim.wrong_field));
                            Toast.makeText(initiator, initiator.getString(R.string.invalid_card) + "8", Toast.LENGTH_SHORT).show();

                        }
                    }


                }
            }
        });
        // Exit cancels the pending request on the current mode's service with fixed arguments (-1,
        // true, 201). It then resets the mode flags and cardSelected, unregisters the dialog and
        // dismisses it.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shared processing flag is cleared before any cancel call runs.
                PaymentInitiator.isProcessing = false;

                // The flag order matches the pay button's order: bill first, then top-up, then
                // balance inquiry, then purchase.
                if (isBillMode) {
                    CardPaymentService.getInstance(initiator).cancelRequest(null, null, -1, true, 201, null);
                    isBillMode = false;
                    isTopUpMode = false;
                    cardSelected = false;
                } else if (isTopUpMode) {
                    TopUpService.getInstance(initiator).cancelRequest(null, null, -1, true, 201, null);
                    isTopUpMode = false;
                    isBillMode = false;
                    cardSelected = false;
                } else if (isBalanceInquiry) {
                    BillPaymentService.getInstance(initiator).cancelRequest(null, null, -1, true, 201, null);
                    isTopUpMode = false;
                    isBalanceInquiry = false;
                    isBillMode = false;
                    cardSelected = false;

                } else {
                    PurchasePaymentService.getInstance(initiator).cancelRequest(null, null, -1, true, 201, null);
                    isBillMode = false;
                    isTopUpMode = false;
                    cardSelected = false;

                }


                // Unregistering before dismiss keeps later service answers from reaching this
                // closed dialog.
                removeFromServices();
                dismiss();

            }
        });
        // The action-mode callbacks only show numbered toasts and return false. A false from
        // onCreateActionMode aborts the action mode, so the selection menu with copy and paste
        // never opens on the card field.
        try {
            panInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    Toast.makeText(initiator, "5", Toast.LENGTH_SHORT).show();
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    Toast.makeText(initiator, "4", Toast.LENGTH_SHORT).show();
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    Toast.makeText(initiator, "3", Toast.LENGTH_SHORT).show();
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    Toast.makeText(initiator, "2", Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        } catch (Exception ex) {
            // Reached only if installing the callback throws. Setup is already complete, so only
            // the toast follows.
            Toast.makeText(initiator, "1", Toast.LENGTH_SHORT).show();
        }
    }


    /** Stops the four services from handing answers to this dialog. */
    private void removeFromServices() {
        TopUpService.getInstance(initiator).removeCallback(this);
        BillPaymentService.getInstance(initiator).removeCallback(this);
        PurchasePaymentService.getInstance(initiator).removeCallback(this);
        CardPaymentService.getInstance(initiator).removeCallback(this);
    }

    /**
     * Top-up failure. For any code other than 1000, the failure is reported through
     * TopUpService.sendResult and the bill and top-up flags are cleared. In every case the form is
     * then unlocked with the retry label and error color.
     */
    @Override
    public void onRetry(int code) {
        if(code!=1000)
        {
            TopUpService.getInstance(initiator).sendResult(null, null, -1, true, code);
            isBillMode = false;
            isTopUpMode = false;
        }

        // Reverses what the pay button locked, so the user can correct the input and send again.
        payButton.setText("خطا (تلاش مجدد)");
        ruleCheckBox.setEnabled(true);
        exitButton.setVisibility(View.VISIBLE);
        payButton.setBackgroundColor(Color.parseColor("#F4511E"));
        panInput.setEnabled(true);
        keyboard.setEnabled(true);
        keyboard.showKeypad();
        payButton.setClickable(true);
        progressBar.setVisibility(View.INVISIBLE);
        // cardSelected resets, but selectedCardIndex is kept, so the next tap still takes the
        // saved-card path.
        cardSelected = false;
        PaymentInitiator.isProcessing = false;
    }

    /**
     * Balance-inquiry failure. A non-1000 code is reported through BillPaymentService.sendResult
     * and all three mode flags are cleared. The form is unlocked as in onRetry.
     */
    @Override
    public void onInquiryError(int code) {
        if(code!=1000)
        {
            BillPaymentService.getInstance(initiator).sendResult(null, null, -1, true, code);
            isBillMode = false;
            isTopUpMode = false;
            // With every flag false, the pay and exit listeners take their purchase branch from
            // now on.
            isBalanceInquiry = false;
        }

        payButton.setText("خطا (تلاش مجدد)");
        ruleCheckBox.setEnabled(true);
        exitButton.setVisibility(View.VISIBLE);
        payButton.setBackgroundColor(Color.parseColor("#F4511E"));
        panInput.setEnabled(true);
        keyboard.setEnabled(true);
        keyboard.showKeypad();
        payButton.setClickable(true);
        progressBar.setVisibility(View.INVISIBLE);
        cardSelected = false;
        PaymentInitiator.isProcessing = false;
    }

    /**
     * Handles a deleted saved card at the adapter's index. It removes the card from cardList,
     * builds and sets a new adapter over the same list, and clears the typed PIN.
     */
    @Override
    public void onCardDeleted(int index) {
        Log.d("QQQQQQQ", Integer.toString(index));
        // cardList is the constructor's list itself, so this removal is visible to whoever passed
        // that list in.
        cardList.remove(index);
        cardAdapter=new PaymentCardListAdapter(initiator, R.layout.dropdown_item, cardList,
                requestId, this);
        panInput.setAdapter(cardAdapter);
        cardAdapter.notifyDataSetChanged();
        keyboard.clearPassword();
    }

    /**
     * Purchase failure. The label is set first, a non-1000 code is reported through
     * PurchasePaymentService, and the form is unlocked. Unlike onRetry, the mode flags,
     * cardSelected and isProcessing keep their values.
     */
    @Override
    public void onPurchaseFailed(int code) {

        payButton.setText("خطا (تلاش مجدد)");
        if(code!=1000)
        {
            PurchasePaymentService.getInstance(initiator).sendResult(null, null, -1, true, code);

        }
        ruleCheckBox.setEnabled(true);
        exitButton.setVisibility(View.VISIBLE);
        payButton.setBackgroundColor(Color.parseColor("#F4511E"));
        panInput.setEnabled(true);
        keyboard.setEnabled(true);
        keyboard.showKeypad();
        payButton.setClickable(true);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Bill payment result. It closes the form and unregisters, then builds a result dialog if none
     * is open. That dialog's close button forwards the envelope data and status to
     * CardPaymentService.
     */
    @Override
    public void onSuccess(Envelope envelope, String message, int step, ArrayList<KeyValuePair> resultList, boolean successful, int messageType) {


        // clearState runs both before and after the result dialog is built.
        PaymentInitiator.clearState();

        // dismiss is called again further down. Dialog.dismiss on a dialog that is no longer
        // showing does nothing more.
        dismiss();
        progressBar.setVisibility(View.INVISIBLE);
        removeFromServices();

        if (resultDialogCount == 0) {

            final Dialog dialog = new Dialog(initiator);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.payment_final_result_test);

            // Clears the list held so far, then keeps a reference to the caller's list without
            // copying it.
            this.resultList.clear();

            this.resultList = resultList;

            final ListView FinalResponceLists = (ListView) dialog.findViewById(R.id.FinalResponceLists);
            TextView resultMessage = (TextView) dialog.findViewById(R.id.resultMessage);
            resultMessage.setText(message);
            // The font is loaded from the app assets each time a result dialog is built.
            Typeface font = Typeface.createFromAsset(initiator.getAssets(), "IRANSansMobile.ttf");
            resultMessage.setTypeface(font);

            final Button detail = (Button) dialog.findViewById(R.id.detail);
            final Button shareBtn = (Button) dialog.findViewById(R.id.share_btn);

            final TextView WarningBut = (TextView) dialog.findViewById(R.id.confirmWarning);

            // The warning text appears only when the static showWarning is false.
            if (!showWarning) {
                WarningBut.setVisibility(View.VISIBLE);
            }

            detail.setTypeface(font);
            shareBtn.setTypeface(font);

            resultAdapter = new ResponseAdapter(getOwnerActivity(), initiator, this.resultList);
            FinalResponceLists.setAdapter(resultAdapter);

            // step 0 selects the success look: the check mark, with details hidden until the
            // detail button is tapped. Any other step shows the error mark and hides the details.
            if (step == 0) {
                detail.setVisibility(View.VISIBLE);
                FinalResponceLists.setVisibility(View.GONE);
                detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FinalResponceLists.setVisibility(View.VISIBLE);
                        shareBtn.setVisibility(View.VISIBLE);
                        detail.setVisibility(View.GONE);

                    }
                });

                // A balance inquiry shows its details and the share button at once, skipping the
                // detail tap.
                if (isBalanceInquiry) {
                    FinalResponceLists.setVisibility(View.VISIBLE);
                    shareBtn.setVisibility(View.VISIBLE);
                    detail.setVisibility(View.GONE);
                }


// -------------screen shot ---------------------------
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // From VERSION_CODES.M on, if write permission is not granted, read and
                        // write access are requested through parentInitiator with request code 1,
                        // and nothing is shared on this tap. Once granted, a later tap shares.
                        // Earlier versions share at once.
                        sharingLayout = (LinearLayout) dialog.findViewById(R.id.sharing_layout);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            if (initiator.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                                ActivityCompat.requestPermissions(parentInitiator, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

                            }
                            else {
                                shareScreenshot(parentInitiator,sharingLayout);
                            }
                        }
                        else{
                            shareScreenshot(parentInitiator,sharingLayout);

                        }
                    }
                });
// -------------  end screen shot ---------------------------

                checkMark = (CheckMarkView) dialog.findViewById(R.id.checkmarks);
                errorMark = (ErrorMarkView) dialog.findViewById(R.id.errormarks);
                errorMark.setVisibility(View.GONE);
                checkMark.setVisibility(View.VISIBLE);
                checkMark.playCheckAnimation(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            } else {
                // Failure look: the error mark plays, and both the list and the detail button stay
                // hidden.
                FinalResponceLists.setVisibility(View.GONE);
                detail.setVisibility(View.GONE);
                errorMark = (ErrorMarkView) dialog.findViewById(R.id.errormarks);
                checkMark = (CheckMarkView) dialog.findViewById(R.id.checkmarks);
                checkMark.setVisibility(View.GONE);
                errorMark.setVisibility(View.VISIBLE);
                errorMark.playErrorAnimation(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            // Close button of the result dialog. It dismisses the result dialog, forwards the
            // outcome, resets the counter so a later result can build a dialog again, and
            // dismisses the form.
            Button extraBtn = (Button) dialog.findViewById(R.id.extbtt);

            extraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    // Envelope data and status, the message, the success flag and the message type
                    // go to CardPaymentService.sendResult.
                    CardPaymentService.getInstance(initiator).sendResult(envelope.getEnData(), message, envelope.getStatus(), successful, messageType);
                    resultDialogCount = 0;
                    dismiss();

                }
            });
            // Counted before show, so a second result callback arriving while this dialog is open
            // builds nothing.
            resultDialogCount++;
            // Full-width, wrap-height parameters are copied from the result window and applied
            // after show().
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());

            lp.width = WindowManager.LayoutParams.MATCH_PARENT;

            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();

            dialog.getWindow().setAttributes(lp);

            dismiss();
            PaymentInitiator.clearState();
        }

        // Runs even when no dialog was built. Processing ends, notifyFinished is called, and
        // cardSelected and isBillMode reset.
        PaymentInitiator.isProcessing = false;
        PaymentInitiator.notifyFinished();
        cardSelected = false;
        isBillMode = false;

    }



    /**
     * Purchase result. It works like onSuccess, but code 0 marks success, cancel() is called
     * besides dismiss(), and the close button sends title, message, code, appCallBack and
     * confirmcode to PurchasePaymentService. notifyFinished is not called here, and the mode flags
     * keep their values.
     */
    @Override
    public void onPurchaseAnswer(String title, String message, int code, ArrayList<KeyValuePair> resultList, boolean appCallBack, int confirmcode) {
        dismiss();
        // cancel() sends the dialog's cancel message before dismissing, so a registered cancel
        // listener runs as well.
        cancel();


        PaymentInitiator.clearState();

        progressBar.setVisibility(View.INVISIBLE);
        removeFromServices();

        if (resultDialogCount == 0) {


            final Dialog dialog = new Dialog(initiator);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.payment_final_result_test);

            this.resultList.clear();

            this.resultList = resultList;

            final ListView FinalResponceLists = (ListView) dialog.findViewById(R.id.FinalResponceLists);
            TextView resultMessage = (TextView) dialog.findViewById(R.id.resultMessage);
            resultMessage.setText(message);
            Typeface font = Typeface.createFromAsset(initiator.getAssets(), "IRANSansMobile.ttf");
            resultMessage.setTypeface(font);

            final Button detail = (Button) dialog.findViewById(R.id.detail);
            final Button shareBtn = (Button) dialog.findViewById(R.id.share_btn);

            final TextView WarningBut = (TextView) dialog.findViewById(R.id.confirmWarning);

            if (!showWarning) {
                WarningBut.setVisibility(View.VISIBLE);
            }

            detail.setTypeface(font);
            shareBtn.setTypeface(font);


            resultAdapter = new ResponseAdapter(getOwnerActivity(), initiator, this.resultList);
            FinalResponceLists.setAdapter(resultAdapter);


            // code 0 selects the success look; any other code shows the error mark with no
            // details.
            if (code == 0) {
                detail.setVisibility(View.VISIBLE);
                FinalResponceLists.setVisibility(View.GONE);
                detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FinalResponceLists.setVisibility(View.VISIBLE);
                        shareBtn.setVisibility(View.VISIBLE);
                        detail.setVisibility(View.GONE);

                    }
                });

                // For a balance inquiry, details and the share button show at once.
                if (isBalanceInquiry) {
                    FinalResponceLists.setVisibility(View.VISIBLE);
                    shareBtn.setVisibility(View.VISIBLE);
                    detail.setVisibility(View.GONE);
                }


// -------------screen shot ---------------------------
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Same permission handling as the other result dialogs: request code 1
                        // through parentInitiator, with no share until a later tap.
                        sharingLayout = (LinearLayout) dialog.findViewById(R.id.sharing_layout);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            if (initiator.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                                ActivityCompat.requestPermissions(parentInitiator, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

                            }


                            else {
                                shareScreenshot(parentInitiator,sharingLayout);
                            }
                        }


                        else{
                            shareScreenshot(parentInitiator,sharingLayout);

                        }


                   }
                });
// -------------  end screen shot ---------------------------

                checkMark = (CheckMarkView) dialog.findViewById(R.id.checkmarks);
                errorMark = (ErrorMarkView) dialog.findViewById(R.id.errormarks);
                errorMark.setVisibility(View.GONE);
                checkMark.setVisibility(View.VISIBLE);
                checkMark.playCheckAnimation(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            } else {
                FinalResponceLists.setVisibility(View.GONE);
                detail.setVisibility(View.GONE);
                errorMark = (ErrorMarkView) dialog.findViewById(R.id.errormarks);
                checkMark = (CheckMarkView) dialog.findViewById(R.id.checkmarks);
                checkMark.setVisibility(View.GONE);
                errorMark.setVisibility(View.VISIBLE);
                errorMark.playErrorAnimation(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            // Unlike the other result dialogs, this close button also gets the asset font.
            Button extraBtn = (Button) dialog.findViewById(R.id.extbtt);
            extraBtn.setTypeface(font);

            extraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    dismiss();
                    dialog.dismiss();

                     // Forwards the purchase outcome after both dialogs are dismissed; the counter
                     // resets after the call.
                     PurchasePaymentService.getInstance(initiator).sendResult(title, message, code, appCallBack, confirmcode);

                    resultDialogCount = 0;


                }


            });
            resultDialogCount++;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            dialog.getWindow().setAttributes(lp);

            dismiss();
            PaymentInitiator.clearState();
        }

        // Only the processing flag is cleared at the end here.
        PaymentInitiator.isProcessing = false;
    }

    /**
     * Bill payment failure. A non-1000 code is reported through CardPaymentService and bill mode
     * is cleared. The form is unlocked for another attempt, but isProcessing and cardSelected are
     * not reset.
     */
    @Override
    public void onPaymentFailed(int code) {

        // With code 1000, nothing is sent and bill mode stays set, so the next tap retries the
        // bill flow.
        if(code!=1000)
        {
            CardPaymentService.getInstance(initiator).sendResult(null, null, -1, true, code);
            isBillMode = false;
        }
        payButton.setText("خطا (تلاش مجدد)");
        ruleCheckBox.setEnabled(true);
        exitButton.setVisibility(View.VISIBLE);
        payButton.setBackgroundColor(Color.parseColor("#F4511E"));
        panInput.setEnabled(true);
        keyboard.setEnabled(true);
        keyboard.showKeypad();
        payButton.setClickable(true);
        progressBar.setVisibility(View.INVISIBLE);


     }


    /**
     * Fills both lookup maps keyed by six-character card prefix. Several prefixes share one logo
     * or label.
     */
    private void initBankMaps() {

        // onCreate and the item-click listener read only this logo map. A prefix absent here
        // produces the default logo through the caught exception.
        bankLogoMap.put("603799", R.drawable.bank_meli_iran_pec);
        bankLogoMap.put("589210", R.drawable.bank_sepah_pec);
        bankLogoMap.put("627648", R.drawable.bank_tosee_saderat_pec);
        bankLogoMap.put("207177", R.drawable.bank_tosee_saderat_pec);
        bankLogoMap.put("627961", R.drawable.bank_sanaat_o_maadan_pec);
        bankLogoMap.put("603770", R.drawable.bank_keshavarzi_pec);
        bankLogoMap.put("639217", R.drawable.bank_keshavarzi_pec);
        bankLogoMap.put("628023", R.drawable.bank_maskan_pec);
        bankLogoMap.put("627760", R.drawable.bank_post_nabk_pec);
        bankLogoMap.put("502908", R.drawable.bank_toose_taavon_pec);
        bankLogoMap.put("627412", R.drawable.bank_eghtesad_novin_pec);
        bankLogoMap.put("622106", R.drawable.bank_parsian_pec);
        bankLogoMap.put("627884", R.drawable.bank_parsian_pec);
        bankLogoMap.put("639194", R.drawable.bank_parsian_pec);
        bankLogoMap.put("639347", R.drawable.bank_pasargad_pec);
        bankLogoMap.put("502229", R.drawable.bank_pasargad_pec);
        bankLogoMap.put("627488", R.drawable.bank_karafarin_pec);
        bankLogoMap.put("502910", R.drawable.bank_karafarin_pec);
        bankLogoMap.put("621986", R.drawable.bank_saman_pec);
        bankLogoMap.put("639346", R.drawable.bank_sina_pec);
        bankLogoMap.put("639607", R.drawable.bank_sarmaye_pec);
        bankLogoMap.put("636214", R.drawable.bank_ayande_pec);
        bankLogoMap.put("502806", R.drawable.bank_shahr_pec);
        bankLogoMap.put("504706", R.drawable.bank_shahr_pec);
        bankLogoMap.put("502938", R.drawable.bank_dey_pec);
        bankLogoMap.put("603769", R.drawable.bank_saderat_pec);
        bankLogoMap.put("610433", R.drawable.bank_mellat_pec);
        bankLogoMap.put("991975", R.drawable.bank_mellat_pec);
        bankLogoMap.put("627353", R.drawable.bank_tejarat_pec);
        bankLogoMap.put("589463", R.drawable.bank_refah_pec);
        bankLogoMap.put("627381", R.drawable.bank_ansar_pec);
        bankLogoMap.put("505785", R.drawable.bank_iran_zamin_pec);
        bankLogoMap.put("585983", R.drawable.bank_tejarat_pec);
        bankLogoMap.put("636949", R.drawable.bank_hekmat_pec);
        bankLogoMap.put("505416", R.drawable.bank_gardeshgari_pec);
        bankLogoMap.put("606373", R.drawable.bank_gh_mehr);
        bankLogoMap.put("628157", R.drawable.bank_etebarie_tosee_pec);
        bankLogoMap.put("505801", R.drawable.bank_kosar_pec);
        bankLogoMap.put("639370", R.drawable.bank_mehr_pec);
        bankLogoMap.put("639599", R.drawable.bank_ghavamin_pec);
        bankLogoMap.put("170019", R.drawable.bank_meli_iran_pec);
        bankLogoMap.put("502937", R.drawable.bank_dey_pec);
        bankLogoMap.put("504172", R.drawable.bank_resalat_pec);
        bankLogoMap.put("505809", R.drawable.bank_khavar_pec);
        bankLogoMap.put("606256", R.drawable.bank_melal_pec);
        bankLogoMap.put("672041", R.drawable.bank_saman_pec);


        // Name labels keyed by the same prefixes as the logo map.
        bankNameMap.put("603799", "ملی");
        bankNameMap.put("589210", "سپه");
        bankNameMap.put("585983", "تجارت");
        bankNameMap.put("627648", "توسعه صادرات");
        bankNameMap.put("207177", "توسعه صادرات");
        bankNameMap.put("627961", "صنعت و معدن");
        bankNameMap.put("603770", "کشاورزی");
        bankNameMap.put("639217", "کشاورزی");
        bankNameMap.put("628023", "مسکن");
        bankNameMap.put("627760", "پست بانک");
        bankNameMap.put("502908", "توسعه تعاون");
        bankNameMap.put("627412", "اقتصاد نوین");
        bankNameMap.put("622106", "پارسیان");
        bankNameMap.put("627884", "پارسیان");
        bankNameMap.put("639194", "پارسیان");
        bankNameMap.put("639347", "پاسارگاد");
        bankNameMap.put("502229", "پاسارگاد");
        bankNameMap.put("627488", "کارآفرین");
        bankNameMap.put("502910", "کارآفرین");
        bankNameMap.put("621986", "سامان");
        bankNameMap.put("639346", "سینا");
        bankNameMap.put("639607", "سرمایه");
        bankNameMap.put("636214", "آینده");
        bankNameMap.put("502806", "بانک شهر");
        bankNameMap.put("504706", "بانک شهر");
        bankNameMap.put("502938", "دی");
        bankNameMap.put("603769", "صادرات");
        bankNameMap.put("610433", "ملت");
        bankNameMap.put("991975", "ملت");
        bankNameMap.put("627353", "تجارت");
        bankNameMap.put("589463", "رفاه");
        bankNameMap.put("627381", "انصار");
        bankNameMap.put("505785", "ایران زمین");
        bankNameMap.put("636949", "حکمت ایرانیان");
        bankNameMap.put("505416", "گردشگری");
        bankNameMap.put("606373", "قرض الحسنه مهر");
        bankNameMap.put("628157", "اعتباری توسعه");
        bankNameMap.put("505801", "کوثر");
        bankNameMap.put("639370", "اعتباری مهر");
        bankNameMap.put("639599", "قوامین");
        bankNameMap.put("170019", "ملی");


        // One prefix here was already put above. HashMap keeps the later value, so this put's
        // label replaces the earlier one.
        bankNameMap.put("502937", "دی");
        bankNameMap.put("504172", "رسالت");
        bankNameMap.put("505801", "اعتباری کوثر");
        bankNameMap.put("505809", "خاورمیانه");
        bankNameMap.put("606256", "ملل");
        bankNameMap.put("672041", "سامان");


    }

    /**
     * Top-up result. It builds the same result dialog as onSuccess, but the close button forwards
     * to TopUpService, and isTopUpMode is cleared along with the other flags.
     */
    @Override
    public void onSubmit(Envelope envelope, String message, int step, ArrayList<KeyValuePair> resultList, boolean successful, int messageType) {


        PaymentInitiator.clearState();

        dismiss();
        progressBar.setVisibility(View.INVISIBLE);
        removeFromServices();

        if (resultDialogCount == 0) {

            final Dialog dialog = new Dialog(initiator);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.payment_final_result_test);

            this.resultList.clear();

            this.resultList = resultList;

            final ListView FinalResponceLists = (ListView) dialog.findViewById(R.id.FinalResponceLists);
            TextView resultMessage = (TextView) dialog.findViewById(R.id.resultMessage);
            resultMessage.setText(message);
            Typeface font = Typeface.createFromAsset(initiator.getAssets(), "IRANSansMobile.ttf");
            resultMessage.setTypeface(font);

            final Button detail = (Button) dialog.findViewById(R.id.detail);
            final Button shareBtn = (Button) dialog.findViewById(R.id.share_btn);

            final TextView WarningBut = (TextView) dialog.findViewById(R.id.confirmWarning);

            if (!showWarning) {
                WarningBut.setVisibility(View.VISIBLE);
            }

            detail.setTypeface(font);
            shareBtn.setTypeface(font);

            resultAdapter = new ResponseAdapter(getOwnerActivity(), initiator, this.resultList);
            FinalResponceLists.setAdapter(resultAdapter);

            // step 0 selects the success look, as in onSuccess.
            if (step == 0) {
                detail.setVisibility(View.VISIBLE);
                FinalResponceLists.setVisibility(View.GONE);
                detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FinalResponceLists.setVisibility(View.VISIBLE);
                        shareBtn.setVisibility(View.VISIBLE);
                        detail.setVisibility(View.GONE);

                    }
                });

                // isBalanceInquiry is checked here too, so a balance flow routed through this
                // callback still shows its details at once.
                if (isBalanceInquiry) {
                    FinalResponceLists.setVisibility(View.VISIBLE);
                    shareBtn.setVisibility(View.VISIBLE);
                    detail.setVisibility(View.GONE);
                }


// -------------screen shot ---------------------------
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        sharingLayout = (LinearLayout) dialog.findViewById(R.id.sharing_layout);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            if (initiator.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                                ActivityCompat.requestPermissions(parentInitiator, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

                            }
                            else {
                                shareScreenshot(parentInitiator,sharingLayout);
                            }
                        }
                        else{
                            shareScreenshot(parentInitiator,sharingLayout);

                        }
                    }
                });
// -------------  end screen shot ---------------------------

                checkMark = (CheckMarkView) dialog.findViewById(R.id.checkmarks);
                errorMark = (ErrorMarkView) dialog.findViewById(R.id.errormarks);
                errorMark.setVisibility(View.GONE);
                checkMark.setVisibility(View.VISIBLE);
                checkMark.playCheckAnimation(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            } else {
                FinalResponceLists.setVisibility(View.GONE);
                detail.setVisibility(View.GONE);
                errorMark = (ErrorMarkView) dialog.findViewById(R.id.errormarks);
                checkMark = (CheckMarkView) dialog.findViewById(R.id.checkmarks);
                checkMark.setVisibility(View.GONE);
                errorMark.setVisibility(View.VISIBLE);
                errorMark.playErrorAnimation(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            Button extraBtn = (Button) dialog.findViewById(R.id.extbtt);

            extraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    // Envelope data and status, the message, the success flag and the message type
                    // go to TopUpService.sendResult.
                    TopUpService.getInstance(initiator).sendResult(envelope.getEnData(), message, envelope.getStatus(), successful, messageType);
                    resultDialogCount = 0;
                    dismiss();

                }
            });
            // Counted before show, blocking a second dialog until the close button resets it.
            resultDialogCount++;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());

            lp.width = WindowManager.LayoutParams.MATCH_PARENT;

            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();

            dialog.getWindow().setAttributes(lp);

            dismiss();
            PaymentInitiator.clearState();
        }

        // Processing ends and notifyFinished runs whether or not a dialog was built.
        PaymentInitiator.isProcessing = false;
        PaymentInitiator.notifyFinished();
        cardSelected = false;
        isBillMode = false;
        isTopUpMode = false;

    }

    /**
     * Balance inquiry result. It builds the same result dialog without the warning text, and the
     * close button forwards to BillPaymentService.
     */
    @Override
    public void onInquiryResult(Envelope envelope, String message, int step, ArrayList<KeyValuePair> resultList, boolean successful, int messageType) {


        PaymentInitiator.clearState();

        dismiss();
        progressBar.setVisibility(View.INVISIBLE);
        removeFromServices();

        if (resultDialogCount == 0) {

            final Dialog dialog = new Dialog(initiator);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.payment_final_result_test);

            this.resultList.clear();

            this.resultList = resultList;

            final ListView FinalResponceLists = (ListView) dialog.findViewById(R.id.FinalResponceLists);
            TextView resultMessage = (TextView) dialog.findViewById(R.id.resultMessage);
            resultMessage.setText(message);
            Typeface font = Typeface.createFromAsset(initiator.getAssets(), "IRANSansMobile.ttf");
            resultMessage.setTypeface(font);

            final Button detail = (Button) dialog.findViewById(R.id.detail);
            final Button shareBtn = (Button) dialog.findViewById(R.id.share_btn);

            // This variant never reads confirmWarning, so showWarning has no effect on it.
            detail.setTypeface(font);
            shareBtn.setTypeface(font);

            resultAdapter = new ResponseAdapter(getOwnerActivity(), initiator, this.resultList);
            FinalResponceLists.setAdapter(resultAdapter);

            // step 0 selects the success look with the check mark.
            if (step == 0) {
                detail.setVisibility(View.VISIBLE);
                FinalResponceLists.setVisibility(View.GONE);
                detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FinalResponceLists.setVisibility(View.VISIBLE);
                        shareBtn.setVisibility(View.VISIBLE);
                        detail.setVisibility(View.GONE);

                    }
                });

                // isBalanceInquiry is read while the dialog is built, before the flags are cleared
                // at the end, so the details still open at once.
                if (isBalanceInquiry) {
                    FinalResponceLists.setVisibility(View.VISIBLE);
                    shareBtn.setVisibility(View.VISIBLE);
                    detail.setVisibility(View.GONE);
                }


// -------------screen shot ---------------------------
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        sharingLayout = (LinearLayout) dialog.findViewById(R.id.sharing_layout);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            if (initiator.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                                ActivityCompat.requestPermissions(parentInitiator, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

                            }
                            else {
                                shareScreenshot(parentInitiator,sharingLayout);
                            }
                        }
                        else{
                            shareScreenshot(parentInitiator,sharingLayout);

                        }
                    }
                });
// -------------  end screen shot ---------------------------

                checkMark = (CheckMarkView) dialog.findViewById(R.id.checkmarks);
                errorMark = (ErrorMarkView) dialog.findViewById(R.id.errormarks);
                errorMark.setVisibility(View.GONE);
                checkMark.setVisibility(View.VISIBLE);
                checkMark.playCheckAnimation(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            } else {
                FinalResponceLists.setVisibility(View.GONE);
                detail.setVisibility(View.GONE);
                errorMark = (ErrorMarkView) dialog.findViewById(R.id.errormarks);
                checkMark = (CheckMarkView) dialog.findViewById(R.id.checkmarks);
                checkMark.setVisibility(View.GONE);
                errorMark.setVisibility(View.VISIBLE);
                errorMark.playErrorAnimation(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            Button extraBtn = (Button) dialog.findViewById(R.id.extbtt);

            extraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    // Envelope data and status, the message, the success flag and the message type
                    // go to BillPaymentService.sendResult.
                    BillPaymentService.getInstance(initiator).sendResult(envelope.getEnData(), message, envelope.getStatus(), successful, messageType);
                    resultDialogCount = 0;
                    dismiss();

                }
            });
            resultDialogCount++;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());

            lp.width = WindowManager.LayoutParams.MATCH_PARENT;

            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();

            dialog.getWindow().setAttributes(lp);

            dismiss();
            PaymentInitiator.clearState();
        }

        // Processing ends and notifyFinished runs whether or not a dialog was built.
        PaymentInitiator.isProcessing = false;
        PaymentInitiator.notifyFinished();
        cardSelected = false;
        isBillMode = false;
        // Clears all three mode flags, leaving only the purchase branches reachable on this
        // instance.
        isBalanceInquiry = false;
        isTopUpMode = false;

    }


    /**
     * Renders sharingLayout into a PNG file on external storage and opens a share chooser for it.
     * It is static, so the caller passes the activity and the layout.
     */
    public static void shareScreenshot(PaymentInitiator initiator, LinearLayout sharingLayout)

    {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

        StrictMode.setVmPolicy(builder.build());


        // With the drawing cache enabled, getDrawingCache returns the layout's rendering as the
        // bitmap that gets written.
        sharingLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = sharingLayout.getDrawingCache();


        // The file name is fixed at the external storage root, so each share overwrites the
        // previous image.
        String filePath = Environment.getExternalStorageDirectory() + "/screenshot.png";


        File imageFile = new File(filePath);

        // try-with-resources closes the stream on both paths. PNG is lossless, so the quality 100
        // is ignored. On IOException the user sees a toast and nothing is shared.
        try (OutputStream fout = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(initiator, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
            return;
        }

        Uri photoURI = Uri.fromFile(imageFile);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "رسید");
        share.putExtra(Intent.EXTRA_TEXT,"رسید تراکنش مالی ");
        share.putExtra(Intent.EXTRA_STREAM,photoURI);
        // A chooser started from the initiator lets the user pick the receiving app.
        initiator.startActivity(Intent.createChooser(share, "Share via"));

    }
}
