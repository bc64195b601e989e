/*
 * Runs card payments end to end through PaymentInitiator, started with the extras MplModule uses,
 * against a payment server on ServerHarness.PORT. open issues an order and waits for the
 * CardPaymentDialog. typeCard, keys and cardExtras fill the dialog. pay ticks the rules, taps pay
 * and waits for the result dialog. exit taps the result button and returns the activity's result
 * intent after checking its code. The fields order, activity and dialog hold the current payment
 * and are overwritten by each open. Result code 1 marks approval, 2 a decline or exit, and 0 a
 * payment that never got its dialog.
 */
package ir.normebex.mpl.pecpayment.view;

import static ir.normebex.mpl.pecpayment.ServerHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellarex.helper.RequestMaker;
import com.sun.net.httpserver.HttpServer;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.ServerHarness;
import ir.normebex.mpl.pecpayment.model.entity.KeyValuePair;

import java.io.File;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import pecserver.PaymentServer;

/**
 * Card payments (purchase, bill, top-up, balance inquiry) through PaymentInitiator as
 * MplModule starts it, with the server stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

    /** Has no saved cards, so the card number is typed. */
    private static final String NEW_USER = "09125550000";
    /** Has the saved cards c1 (6037-99**-****-0004, PIN2 12345) and c3. */
    private static final String SAVED_USER = "09120000001";
    /**
     * Card number of the saved card c1; SAVED_USER sees it only in masked form.
     */
    private static final String C1 = "6037991000000004";
    private PaymentServer server;
    /**
     * Set only by the outage test; stopped in stopServer when present.
     */
    private HttpServer relay;
    /**
     * The last order opened, kept so the purchase test can register its payment and the CVV2 test
     * can pay the same order again.
     */
    private JSONObject order;
    private PaymentInitiator activity;
    private Dialog dialog;

    @Before
    public void startServer() {
        // A user taps the screen: the windows are in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // A fresh server for every test; stopServer stops it afterwards.
        server = ServerHarness.start();
    }

    @After
    public void stopServer() {
        // The relay is stopped before the server it forwards to. stop(0) closes it without waiting
        // for open exchanges.
        if (relay != null) {
            relay.stop(0);
        }
        server.stop();
    }

    @Test
    public void purchaseWithTypedCardShowsCheckMarkAndReceiptAndReturnsPayData() throws Exception {
        open("1", NEW_USER, "150000");
        typeCard(C1);
        // Typed digits are grouped by four with dashes: 6037991000000004 is shown as
        // 6037-9910-0000-0004.
        assertEquals("6037-9910-0000-0004", text(dialog, R.id.pan));
        keys(R.id.password_field, "12345");
        Dialog result = pay();

        assertEquals(View.VISIBLE, result.findViewById(R.id.checkmarks).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.errormarks).getVisibility());
        assertEquals("تراکنش با موفقیت انجام شد", text(result, R.id.resultMessage));
        result.findViewById(R.id.detail).performClick();
        // The amount string "150000" is shown with thousands separators. Row 0 is always the
        // amount and row 1 the card number.
        assertRow(result, 0, "مبلغ", "150,000");
        // The masked number keeps the first six and last four digits: 603799…0004 becomes
        // 6037-99**-****-0004.
        assertRow(result, 1, "شماره کارت", "6037-99**-****-0004");

        Intent data = exit(result, 1);
        JSONObject enData = new JSONObject(data.getStringExtra("enData"));
        // The server registers only the PayData and PayInfo of an approved payment of the order.
        String register = new RequestMaker().registerPaymentRequest(enData.getString("PayInfo"),
                enData.getString("PayData"), order.getString("OrderId"), "1700000000");
        assertEquals(0, ServerHarness.post("register", register).getInt("Status"));
    }

    @Test
    public void purchaseOverTwoMillionAsksForCvv2AndExpiryAndTheServerChecksThem() throws Exception {
        // 2,500,000 is above the two-million threshold, so the dialog shows the CVV2 field, and
        // expiry is needed too.
        open("1", NEW_USER, "2500000");
        typeCard(C1);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cvv2_field).getVisibility());
        keys(R.id.password_field, "12345");
        tickRules();
        dialog.findViewById(R.id.Paybutton).performClick();
        // Without CVV2 and expiry the tap is refused in the dialog with a toast, before any
        // request is sent.
        assertEquals("اطلاعات کارت نامعتبر است", ShadowToast.getTextOfLatestToast());

        // CVV2 124 is wrong for this card, so the server declines it and the result code is 2.
        cardExtras("124", "09", "05");
        Dialog declined = pay();
        assertEquals("کد CVV2 یا تاریخ انقضای کارت اشتباه است", text(declined, R.id.resultMessage));
        exit(declined, 2);

        // The declined order is still unpaid: paying it again with the right CVV2 goes through.
        open("1", order);
        typeCard(C1);
        keys(R.id.password_field, "12345");
        // CVV2 123 is the right one for c1; the expiry is the same as before.
        cardExtras("123", "09", "05");
        Dialog result = pay();
        result.findViewById(R.id.detail).performClick();
        assertRow(result, 0, "مبلغ", "2,500,000");
        exit(result, 1);
    }

    @Test
    public void savedCardPaysWithoutItsNumberTyped() throws Exception {
        open("1", SAVED_USER, "150000");
        // The saved user's first card is already filled in, masked, so the test types only the
        // PIN2.
        assertEquals("6037-99**-****-0004", text(dialog, R.id.pan));
        keys(R.id.password_field, "12345");
        Dialog result = pay();
        result.findViewById(R.id.detail).performClick();
        assertRow(result, 1, "شماره کارت", "6037-99**-****-0004");
        exit(result, 1);
    }

    @Test
    public void billShowsItsTypeNameAndAmountAndPays() throws Exception {
        // The bill type is passed in CommandData, and the dialog shows the matching name. The
        // amount is formatted as for purchases.
        open("2", NEW_USER, "350000", "billType", "2");
        assertEquals("قبض برق", text(dialog, R.id.bill_name));
        assertEquals("350,000", text(dialog, R.id.bill_price));
        // This second card takes a six-digit PIN2.
        typeCard("6104331000000001");
        keys(R.id.password_field, "654321");
        Dialog result = pay();
        result.findViewById(R.id.detail).performClick();
        // Row 4 is the type-specific row; here it names the bill.
        assertRow(result, 4, "قبض", "قبض برق");
        exit(result, 1);
    }

    @Test
    public void topUpShowsOperatorAndPays() throws Exception {
        // The operator code selects the logo on the dialog and the operator row on the receipt.
        open("3", NEW_USER, "50000", "operator", "2");
        assertEquals("شارژ", text(dialog, R.id.bill_name));
        assertEquals("50,000", text(dialog, R.id.bill_price));
        ImageView logo = (ImageView) dialog.findViewById(R.id.bill_pic);
        // getCreatedFromResId identifies which drawable resource the image view was given.
        assertEquals(R.drawable.mtn_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        typeCard(C1);
        keys(R.id.password_field, "12345");
        Dialog result = pay();
        result.findViewById(R.id.detail).performClick();
        assertRow(result, 4, "اپراتور", "ایرانسل");
        exit(result, 1);
    }

    @Test
    public void balanceInquiryShowsTheCardsBalance() throws Exception {
        // A balance inquiry: amount 0, the pay button shows a different label, and the saved card
        // needs both PIN2 and CVV2.
        open("4", SAVED_USER, "0");
        assertEquals("اعلام موجودی", text(dialog, R.id.bill_name));
        assertEquals("ارسال", text(dialog, R.id.Paybutton));
        keys(R.id.password_field, "12345");
        keys(R.id.cvv2_field, "123");
        Dialog result = pay();
        // The receipt is shown at once, without tapping the details button.
        assertEquals(View.VISIBLE, result.findViewById(R.id.FinalResponceLists).getVisibility());
        // Row 4 carries the card's balance, formatted like an amount.
        assertRow(result, 4, "موجودی", "50,000,000");
        exit(result, 1);
    }

    @Test
    public void wrongPin2IsDeclinedWithTheServersMessage() throws Exception {
        open("1", NEW_USER, "150000");
        typeCard(C1);
        // 54321 is not c1's PIN2 (12345), so the server declines the payment.
        keys(R.id.password_field, "54321");
        Dialog result = pay();

        assertEquals(View.VISIBLE, result.findViewById(R.id.errormarks).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.checkmarks).getVisibility());
        // The details button is hidden on a decline, so no receipt rows can be opened.
        assertEquals(View.GONE, result.findViewById(R.id.detail).getVisibility());
        assertEquals("رمز کارت اشتباه است", text(result, R.id.resultMessage));
        Intent data = exit(result, 2);
        // A declined result carries the server's message and errorType 55 instead of enData.
        assertNull(data.getStringExtra("enData"));
        assertEquals("رمز کارت اشتباه است", data.getStringExtra("message"));
        assertEquals("55", data.getStringExtra("errorType"));
    }

    @Test
    public void withTheServerStoppedTheDialogStaysAndInquiresTheSavedCardOnceItIsBack() throws Exception {
        // The stand-in answers on another port behind a relay on the usual one, so the server
        // can go away and come back with the order it issued.
        server.stop();
        server = PaymentServer.start(ServerHarness.PORT + 1);
        // Integer.MAX_VALUE permits let every request through; the relay takes one permit per
        // request and never returns it.
        relay = ServerHarness.relay(new Semaphore(Integer.MAX_VALUE));
        open("4", SAVED_USER, "0");
        keys(R.id.password_field, "12345");
        keys(R.id.cvv2_field, "123");
        // With the relay down nothing listens on the usual port, so the pay tap ends in a
        // connection failure.
        relay.stop(0);
        tickRules();
        TextView payButton = (TextView) dialog.findViewById(R.id.Paybutton);
        payButton.performClick();
        // The pay button switches to a retry label while the dialog stays open and the activity
        // keeps running.
        waitFor(() -> payButton.getText().toString().equals("خطا (تلاش مجدد)"));
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A new relay on the same port reaches the server, which still holds the order the dialog
        // was opened with.
        relay = ServerHarness.relay(new Semaphore(Integer.MAX_VALUE));
        // The same button resends the inquiry; the order is not reopened.
        payButton.performClick();
        Dialog result = result();
        assertEquals(View.VISIBLE, result.findViewById(R.id.checkmarks).getVisibility());
        // Still a balance inquiry: the receipt is shown at once.
        assertRow(result, 1, "شماره کارت", "6037-99**-****-0004");
        assertRow(result, 4, "موجودی", "50,000,000");
        exit(result, 1);
    }

    @Test
    public void aRecycledSavedCardRowOfAnUnknownBankDeletesItsOwnCard() throws Exception {
        // 09120000002 saved c4 (سپه) and c9, whose bank has no logo.
        open("1", "09120000002", "150000");
        // The saved-card list is the adapter of the card number field.
        ListAdapter cards = ((AutoCompleteTextView) dialog.findViewById(R.id.pan)).getAdapter();
        // Passing row 0's view as convertView makes the adapter reuse it for row 1, as a ListView
        // does when it recycles rows.
        View row = cards.getView(1, cards.getView(0, null, null), null);
        ImageView logo = (ImageView) row.findViewById(R.id.bank_logo);
        // The reused row must be reset to the default logo, not keep the logo from row 0's bank.
        assertEquals(R.drawable.default_bank_pec, shadowOf(logo.getDrawable()).getCreatedFromResId());
        row.findViewById(R.id.delete_card_btn).performClick();
        // The delete confirmation names row 1's masked card, so the delete button was rebound when
        // the row was reused.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("6367-95**-****-0005"));
    }

    @Test
    public void withTheRulesUntickedNothingIsSent() throws Exception {
        open("1", NEW_USER, "150000");
        typeCard(C1);
        keys(R.id.password_field, "12345");
        TextView payButton = (TextView) dialog.findViewById(R.id.Paybutton);
        // The rules are unticked here, so the tap only shows a toast and leaves the button label
        // unchanged.
        payButton.performClick();
        assertEquals("لطفا قوانین و مقررات را بپذیرید", ShadowToast.getTextOfLatestToast());
        assertEquals("پرداخت", payButton.getText().toString());

        // Had the first tap been sent, the order would be paid and this one declined.
        Dialog result = pay();
        assertEquals(View.VISIBLE, result.findViewById(R.id.checkmarks).getVisibility());
    }

    @Test
    public void exitReturnsResult2WithErrorType201() throws Exception {
        open("1", NEW_USER, "150000");
        // Exit ends the dialog and the activity together, with result code 2 and errorType "201".
        dialog.findViewById(R.id.exitBtn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("201", shadowOf(activity).getResultIntent().getStringExtra("errorType"));
    }

    @Test
    public void aPaymentThatCannotStartReturnsResult0() throws Exception {
        // This token is given directly, without issuing an order, so no dialog opens and the
        // initiator finishes on its own.
        start("1", "00000000000000000000000000000000", 1000);
        waitFor(activity::isFinishing);
        assertEquals(0, shadowOf(activity).getResultCode());
        // While the server is up, the reason comes from its answer. The second start below shows
        // the errorType for a failed connection.
        assertEquals("4", shadowOf(activity).getResultIntent().getStringExtra("errorType"));

        // With no server at all the caller hears 1000, a connection error.
        server.stop();
        start("1", "00000000000000000000000000000000", 1000);
        waitFor(activity::isFinishing);
        assertEquals(0, shadowOf(activity).getResultCode());
        assertEquals("1000", shadowOf(activity).getResultIntent().getStringExtra("errorType"));
    }

    @Test
    public void aSecondPaymentShowsOnlyItsOwnResult() throws Exception {
        open("1", SAVED_USER, "150000");
        keys(R.id.password_field, "12345");
        exit(pay(), 1);

        open("2", NEW_USER, "350000", "billType", "2");
        typeCard("6104331000000001");
        keys(R.id.password_field, "654321");
        Dialog result = pay();
        // Counts showing dialogs that contain a result message. Only the second payment's result
        // dialog should still be showing.
        long shown = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.resultMessage) != null).count();
        assertEquals(1, shown);
        exit(result, 1);
    }

    @Test
    public void shareWritesTheReceiptPictureAndOpensAChooserOncePermitted() throws Exception {
        open("1", SAVED_USER, "150000");
        keys(R.id.password_field, "12345");
        Dialog result = pay();
        result.findViewById(R.id.detail).performClick();
        // The receipt picture is written to a fixed file name in external storage, so its presence
        // shows the share step ran.
        File picture = new File(Environment.getExternalStorageDirectory(), "screenshot.png");

        // Without the storage permission share asks for it, and shares once it is granted.
        result.findViewById(R.id.share_btn).performClick();
        // Without the permission, share requests it with request code 1 and does nothing else yet.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // No chooser is started and no picture is written until the permission result arrives.
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(picture.exists());
        // Granting through the activity's permission callback makes share write the picture and
        // start the chooser.
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(picture.length() > 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // With the permission held, share shares at once.
        assertTrue(picture.delete());
        // Once the application holds the permission, the share tap skips the request and shares at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        result.findViewById(R.id.share_btn).performClick();
        assertTrue(picture.length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent, the share itself.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    /** Issues an order of the type and opens its payment dialog. */
    private void open(String type, String cellphone, String amount, String... extra) throws Exception {
        // Puts orderType first and the extra pairs after it: open("2", NEW_USER, "350000",
        // "billType", "2") gives {"orderType", "2", "billType", "2"}.
        String[] fields = new String[extra.length + 2];
        fields[0] = "orderType";
        fields[1] = type;
        System.arraycopy(extra, 0, fields, 2, extra.length);
        open(type, ServerHarness.order(cellphone, amount, fields));
    }

    private void open(String type, JSONObject order) throws Exception {
        this.order = order;
        start(type, order.getString("Token"), order.getInt("OrderId"));
        // The dialog appears only after the initiator's request completes, so the looper is idled
        // until it shows.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CardPaymentDialog);
        dialog = ShadowDialog.getLatestDialog();
    }

    /** Starts PaymentInitiator with the intent MplModule sends. */
    private void start(String type, String token, int orderId) {
        // Type, Token, OrderId as an int, and TSPEnabled 1, in the form MplModule sends them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentInitiator.class)
                .putExtra("Type", type).putExtra("Token", token).putExtra("OrderId", orderId).putExtra("TSPEnabled", 1);
        activity = Robolectric.buildActivity(PaymentInitiator.class, intent).setup().get();
    }

    /** Types the card number one digit at a time. */
    private void typeCard(String pan) {
        TextView field = (TextView) dialog.findViewById(R.id.pan);
        // Appending one digit at a time lets the field react to each keystroke, as it does when a
        // user types; that is how the dashes appear.
        for (char digit : pan.toCharArray()) {
            field.append(String.valueOf(digit));
        }
    }

    /** Selects the keyboard field and taps the keys of the digits. */
    private void keys(int field, String digits) {
        ServerHarness.type(dialog.findViewById(R.id.PassKey), field, digits);
    }

    private void cardExtras(String cvv2, String month, String year) {
        // The fields are filled in the order CVV2, month, year, each selected on the keyboard
        // before its digits are tapped.
        keys(R.id.cvv2_field, cvv2);
        keys(R.id.month_field, month);
        keys(R.id.year_field, year);
    }

    private void tickRules() {
        // performClick toggles the box, so it is clicked only when unticked. A second call, as in
        // pay after tickRules, keeps it ticked.
        if (!((CheckBox) dialog.findViewById(R.id.rulesConf)).isChecked()) {
            dialog.findViewById(R.id.rulesConf).performClick();
        }
    }

    /** Ticks the rules, taps pay and waits for the result dialog. */
    private Dialog pay() {
        tickRules();
        // A single tap is sent; pay relies on the dialog submitting once the rules are ticked.
        dialog.findViewById(R.id.Paybutton).performClick();
        return result();
    }

    private static Dialog result() {
        // The result dialog is found by its resultMessage view, so the payment dialog showing
        // earlier does not satisfy the wait.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.resultMessage) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the result dialog's button; the activity ends with the result code. */
    private Intent exit(Dialog result, int resultCode) {
        result.findViewById(R.id.extbtt).performClick();
        // The result button must finish the activity, after setting a result code that the caller
        // checks.
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private static void assertRow(Dialog result, int index, String key, String value) {
        ListView rows = (ListView) result.findViewById(R.id.FinalResponceLists);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // The rows are read from the adapter by index, so the receipt's row order is fixed: 0
        // amount, 1 card number, 4 type-specific.
        KeyValuePair row = (KeyValuePair) rows.getAdapter().getItem(index);
        assertEquals(key, row.getKey());
        assertEquals(value, row.getValue());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
