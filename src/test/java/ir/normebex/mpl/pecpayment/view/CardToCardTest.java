/*
 * Drives a card-to-card payment under Robolectric, from the CardToCardInitiator activity through
 * the four ViewPager pages of its CardToCardDialog: card entry and inquiry (0), confirmation (1),
 * PIN keyboard (2) and result (3). Each test starts a PaymentServer through ServerHarness and
 * stops it afterwards. open() creates an order on that server, starts the activity with the
 * order's token and waits for the dialog. The helpers find, choose, fill, submit and delete then
 * act on the page the pager shows. submit waits for the progress view to hide, so the server's
 * reply is in before anything is asserted. The shared fields activity and dialog are replaced on
 * every open, and Build.TAGS is saved and restored around each test because one test fakes a
 * rooted device.
 */
package ir.normebex.mpl.pecpayment.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.ServerHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import pecserver.PaymentServer;

/**
 * A card-to-card transfer run as a host app runs it, against the payment server stand-in.
 * User 09120000001 has saved source cards c1 (6037-99**-****-0004, expiry on file) and c3, and saved
 * destination cards c5 (حسین موسوی) and c2 (مریم احمدی).
 */
@RunWith(RobolectricTestRunner.class)
public class CardToCardTest {
    /**
     * The user whose saved source and destination cards the list assertions below expect.
     */
    private static final String USER = "09120000001";
    /**
     * The full number of saved source card c1, typed in by tests that do not pick it from the
     * drop-down.
     */
    private static final String C1 = "6037991000000004";
    private static final String C2 = "6104331000000001";
    /**
     * The toast text the dialog shows for an incomplete form, compared verbatim on both the
     * inquiry page and the keyboard page.
     */
    private static final String INCOMPLETE = "لطفا اطلاعات را کامل وارد کنید";
    /**
     * Some tests replace this with a server on another port or set it to null once stopped, and
     * tearDown only stops it when it is non-null.
     */
    private PaymentServer server;
    /**
     * The value of Build.TAGS before the test, put back in tearDown.
     */
    private String tags;
    /**
     * The activity of the latest start(); awaitDialog only accepts a dialog whose initiator is
     * this instance.
     */
    private CardToCardInitiator activity;
    private CardToCardDialog dialog;

    @Before
    public void setUp() {
        // Every test gets a server of its own here, stopped again in tearDown.
        server = ServerHarness.start();
        tags = Build.TAGS;
        // A phone the user touches is in touch mode; out of it the keyboard's fields pass focus
        // around without end.
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        // Build.TAGS is a static final field, so it is reset by reflection. Without this, the
        // rooted value set by rootedDeviceWarnsFirstAndRemembersContinue would carry into later
        // tests and make them meet the root warning.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startShowsBankStripAndSavedCards() throws Exception {
        open();

        // Page 0 is the card-entry page with the bank strip and the two card fields.
        assertEquals(0, page());
        ViewGroup strip = dialog.findViewById(R.id.recycler_view_ctc_banks);
        assertTrue(strip.getChildCount() > 0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            ImageView logo = strip.getChildAt(i).findViewById(R.id.bankImg);
            // Robolectric records the resource a drawable was built from, so a positive id shows
            // each logo came from a resource.
            int logoId = shadowOf(logo.getDrawable()).getCreatedFromResId();
            assertTrue(logoId > 0);
            // اقتصاد نوین is not allowed as a source bank, so it has no place in the strip
            assertNotEquals(R.drawable.bank_eghtesad_novin_pec, logoId);
        }
        AutoCompleteTextView source = find(R.id.c1_pan);
        AutoCompleteTextView dest = find(R.id.c2_pan);
        // Each drop-down lists the user's two saved cards, masked, with the destination rows also
        // carrying the owner's name.
        assertEquals(2, source.getAdapter().getCount());
        assertEquals("6037-99**-****-0004", row(source, 0));
        assertEquals("6219-86**-****-0009", row(source, 1));
        assertEquals(2, dest.getAdapter().getCount());
        assertEquals("6273-53**-****-0001", row(dest, 0));
        assertEquals("حسین موسوی", text(dest.getAdapter().getView(0, null, null), R.id.owner_name));
    }

    @Test
    public void typedCardsInquiryShowsConfirmation() throws Exception {
        open();
        // Raw digits go in; the asserts show the source field regrouping them in fours with dashes
        // and the amount field adding thousands separators.
        fill(C1, C2, "1500000");
        assertEquals("6037-9910-0000-0004", text(R.id.c1_pan));
        assertEquals("1,500,000", text(R.id.amount_ctc));

        // submit blocks until the inquiry reply is in, so the confirmation page is already filled
        // below.
        submit(R.id.InquiryBtn);

        assertEquals(1, page());
        assertEquals("6104-3310-0000-0001", text(R.id.destPanCTC_2));
        assertEquals("ملت", text(R.id.destBankCTC));
        assertEquals("مریم احمدی", text(R.id.destNameCTC));
        assertEquals("1,500,000", text(R.id.amountCTC));
        // The back button shows off the first page; on page 0 it is INVISIBLE, as
        // backReturnsToTheFirstPage checks.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ctc_backBtn).getVisibility());
    }

    @Test
    public void payingShowsReceiptAndExitReturnsResult1() throws Exception {
        open();
        inquireTyped();
        // No wait is needed here: moving to the keyboard page sends no request, so the page is 2
        // right after the click.
        find(R.id.CTCPayBtn).performClick();
        assertEquals(2, page());
        // A typed source card is offered for keeping, in contrast with a saved one in
        // savedSourceAndDestinationCardsNeedNoTyping.
        assertEquals(View.VISIBLE, find(R.id.TSPLayout_ctc).getVisibility());

        // PIN 12345 succeeds; wrongPin2ShowsErrorMark uses 54321 with the same other fields to get
        // the failure page.
        pay("12345", "123", "09", "05");

        assertEquals(3, page());
        assertEquals(View.VISIBLE, find(R.id.checkmarks).getVisibility());
        assertEquals(View.GONE, find(R.id.errormarks).getVisibility());
        assertEquals("انتقال وجه با موفقیت انجام شد", text(R.id.resultMessage));
        Map<String, String> receipt = receipt();
        assertEquals("1,500,000", receipt.get("مبلغ"));
        // The receipt masks the source card even though it was typed in full.
        assertEquals("6037-99**-****-0004", receipt.get("شماره کارت"));
        assertEquals("مریم احمدی", receipt.get("نام دارنده کارت مقصد"));

        find(R.id.extbtt).performClick();
        // Exit after a successful payment returns result code 1, with enData as a JSON string
        // holding non-empty PayData and PayInfo plus the result message.
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        JSONObject enData = new JSONObject(result.getStringExtra("enData"));
        assertFalse(enData.getString("PayData").isEmpty());
        assertFalse(enData.getString("PayInfo").isEmpty());
        assertEquals("انتقال وجه با موفقیت انجام شد", result.getStringExtra("message"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedSourceAndDestinationCardsNeedNoTyping() throws Exception {
        open();
        // Index 0 in each drop-down is saved card c1 as source and c5 as destination.
        choose(R.id.c1_pan, 0);
        choose(R.id.c2_pan, 0);
        ((TextView) find(R.id.amount_ctc)).setText("2000000");
        // A chosen saved card is shown masked in the field, not in full.
        assertEquals("6037-99**-****-0004", text(R.id.c1_pan));

        submit(R.id.InquiryBtn);
        assertEquals(1, page());
        assertEquals("حسین موسوی", text(R.id.destNameCTC));
        assertEquals("2,000,000", text(R.id.amountCTC));

        find(R.id.CTCPayBtn).performClick();
        // A saved card is not offered for keeping, and its expiry on file is filled in
        assertEquals(View.GONE, find(R.id.TSPLayout_ctc).getVisibility());
        // The month and year come from the card's expiry on file, so only PIN and CVV2 are typed.
        assertEquals("09", text(find(R.id.PassKey), R.id.month_field));
        assertEquals("05", text(find(R.id.PassKey), R.id.year_field));
        type(R.id.password_field, "12345");
        type(R.id.cvv2_field, "123");
        submit(R.id.Paybutton);

        assertEquals(View.VISIBLE, find(R.id.checkmarks).getVisibility());
        assertEquals("2,000,000", receipt().get("مبلغ"));
    }

    @Test
    public void amountOutsideTheSourceBankLimitsIsRefusedWithoutInquiry() throws Exception {
        open();
        // پارسیان allows at most 10,000,000
        fill("6221061000000002", C2, "20000000");
        submit(R.id.InquiryBtn);
        assertEquals("مبلغ وارد شده بیش از حد مجاز است", ShadowToast.getTextOfLatestToast());
        // The limit check runs before any request, so the page stays at 0.
        assertEquals(0, page());

        // A saved ملی card: at least 10,000
        choose(R.id.c1_pan, 0);
        ((TextView) find(R.id.amount_ctc)).setText("9999");
        submit(R.id.InquiryBtn);
        assertEquals("مبلغ وارد شده کمتر از حد مجاز است", ShadowToast.getTextOfLatestToast());
        assertEquals(0, page());
        // A refused form leaves the inquiry button enabled, so the corrected form can be sent
        // again.
        assertTrue(find(R.id.InquiryBtn).isEnabled());
    }

    @Test
    public void incompleteInquiryFormIsRefused() throws Exception {
        open();
        // The source card here is 15 digits, one short, which counts as incomplete.
        fill("603799100000000", C2, "1500000");
        submit(R.id.InquiryBtn);
        assertEquals(INCOMPLETE, ShadowToast.getTextOfLatestToast());

        // Clearing the toast record keeps the next assertion from passing on the previous toast.
        ShadowToast.reset();
        // An empty amount is refused with the same incomplete message.
        fill(C1, C2, "");
        submit(R.id.InquiryBtn);
        assertEquals(INCOMPLETE, ShadowToast.getTextOfLatestToast());
        assertEquals(0, page());
    }

    @Test
    public void keyboardPageRefusesIncompleteFormAndMonthOver12() throws Exception {
        open();
        inquireTyped();
        find(R.id.CTCPayBtn).performClick();

        // With CVV2 empty the incomplete message comes first, before the month of 13 is looked at.
        pay("12345", "", "13", "05");
        assertEquals(INCOMPLETE, ShadowToast.getTextOfLatestToast());

        // The other keyboard fields keep their values, so now only the month is wrong and the
        // expiry message is shown.
        type(R.id.cvv2_field, "123");
        submit(R.id.Paybutton);
        assertEquals("لطفا تاریخ انقضا کارت را صحیح وارد کنید", ShadowToast.getTextOfLatestToast());
        assertEquals(2, page());
    }

    @Test
    public void wrongPin2ShowsErrorMark() throws Exception {
        open();
        inquireTyped();
        find(R.id.CTCPayBtn).performClick();

        pay("54321", "123", "09", "05");

        assertEquals(3, page());
        assertEquals(View.VISIBLE, find(R.id.errormarks).getVisibility());
        assertEquals(View.GONE, find(R.id.checkmarks).getVisibility());
        // On failure the receipt list is hidden as well as the check mark.
        assertEquals(View.GONE, find(R.id.FinalResponceLists).getVisibility());
        assertEquals("رمز کارت اشتباه است", text(R.id.resultMessage));
    }

    @Test
    public void savedCardsCanBeDeleted() throws Exception {
        open();
        // Deleting index 0 of each list removes c1 and c5, leaving c3 and c2.
        delete(R.id.c1_pan, 0);
        delete(R.id.c2_pan, 0);
        assertOnlyCard(R.id.c1_pan, "6219-86**-****-0009");
        assertOnlyCard(R.id.c2_pan, "6104-33**-****-0001");

        // The server forgot them too: a later session lists only the remaining cards
        open();
        assertOnlyCard(R.id.c1_pan, "6219-86**-****-0009");
        assertOnlyCard(R.id.c2_pan, "6104-33**-****-0001");
    }

    @Test
    public void savedCardsOfAnUnlistedBankCanBeChosenAndDeletedThroughRecycledRows() throws Exception {
        // 09120000002 saved c4 (سپه) and c9, whose bank has no logo and no amount limits, as
        // source cards, and c1, c6 and c9 as destination cards.
        open("09120000002");
        AutoCompleteTextView dest = find(R.id.c2_pan);
        // Row 0 is built fresh and then handed back as convertView for position 2, so the
        // owner-name check proves the adapter rebinds a recycled row instead of keeping position
        // 0's text.
        View row = dest.getAdapter().getView(0, null, null);
        dest.getAdapter().getView(2, row, null);
        assertEquals("امیر صادقی", text(row, R.id.owner_name));

        // Chosen, c9 is held to the limits a typed card of such a bank gets: at least 10,000
        choose(R.id.c1_pan, 1);
        choose(R.id.c2_pan, 0);
        ((TextView) find(R.id.amount_ctc)).setText("9999");
        submit(R.id.InquiryBtn);
        assertEquals("مبلغ وارد شده کمتر از حد مجاز است", ShadowToast.getTextOfLatestToast());

        delete(R.id.c1_pan, 1);
        // Index 2 of the destination list is c9; delete() again goes through a row recycled from
        // position 0.
        delete(R.id.c2_pan, 2);
        assertOnlyCard(R.id.c1_pan, "5892-10**-****-0006");
        assertEquals("6221-06**-****-0002", row(find(R.id.c2_pan), 1));
    }

    @Test
    public void cancelWhileConnectingLeavesNoDialogBehind() throws Exception {
        // The stand-in answers behind a relay that holds the session's answer until the user has cancelled.
        server.stop();
        // The server moves to PORT + 1 so the relay from ServerHarness.relay can stand in front of
        // it. permits starts at one and is raised by ten once the cancel is done; how the relay
        // spends them is up to ServerHarness.
        server = PaymentServer.start(ServerHarness.PORT + 1);
        Semaphore permits = new Semaphore(1);
        HttpServer relay = ServerHarness.relay(permits);
        try {
            start(newOrder(USER).getString("Token"), 1);
            // The negative button of the connecting progress dialog is the cancel; the activity
            // must then finish on its own.
            activity.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ServerHarness.waitFor(activity::isFinishing);
            permits.release(10);

            // The relay answers in turn: the next payment's dialog comes after the cancelled answer.
            open(USER);
            // Among all dialogs shown so far, exactly one CardToCardDialog may exist: the new
            // session's. A dialog from the cancelled session's late answer would make the count
            // two.
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CardToCardDialog).count());
        } finally {
            // Released again in finally so a failed assertion cannot leave the relay waiting, then
            // the relay is stopped at once.
            permits.release(10);
            relay.stop(0);
        }
    }

    @Test
    public void backReturnsToTheFirstPageWhereANewInquiryCanStart() throws Exception {
        open();
        choose(R.id.c1_pan, 0);
        choose(R.id.c2_pan, 0);
        ((TextView) find(R.id.amount_ctc)).setText("2000000");
        submit(R.id.InquiryBtn);
        find(R.id.CTCPayBtn).performClick();

        dialog.findViewById(R.id.ctc_backBtn).performClick();
        assertEquals(0, page());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.ctc_backBtn).getVisibility());

        // The saved cards chosen before are gone with the page: the typed ones are asked for
        fill(C1, "6037691000000000", "20000");
        submit(R.id.InquiryBtn);
        assertEquals(1, page());
        assertEquals("6037-6910-0000-0000", text(R.id.destPanCTC_2));
        assertEquals("محمد جعفری", text(R.id.destNameCTC));
    }

    @Test
    public void exitOnEveryPageReturnsResult2() throws Exception {
        // Each pass opens a fresh order and activity and walks forward to pages 0, 1 and 2 in turn
        // before pressing exit.
        for (int exitPage = 0; exitPage <= 2; exitPage++) {
            open();
            if (exitPage > 0) {
                inquireTyped();
            }
            if (exitPage > 1) {
                find(R.id.CTCPayBtn).performClick();
            }
            assertEquals(exitPage, page());
            find(R.id.exitBtn).performClick();
            // The message names the page so a failure shows which pass broke.
            assertEquals("page " + exitPage, 2, shadowOf(activity).getResultCode());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void refusedOrUnreachableSessionReturnsResult3() throws Exception {
        // The server refuses an unknown token; the activity finishes with result 3, errorType 4
        // and the OrderID it was started with, here 77.
        start("unknown-token", 77);
        ServerHarness.waitFor(activity::isFinishing);
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals(4, shadowOf(activity).getResultIntent().getIntExtra("errorType", 0));
        assertEquals(77, shadowOf(activity).getResultIntent().getIntExtra("OrderID", 0));

        // With no server listening the session cannot be reached, giving errorType 1000. Setting
        // the field to null keeps tearDown from stopping it twice.
        server.stop();
        server = null;
        start("unknown-token", 78);
        ServerHarness.waitFor(activity::isFinishing);
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals(1000, shadowOf(activity).getResultIntent().getIntExtra("errorType", 0));
    }

    @Test
    public void rootedDeviceWarnsFirstAndRemembersContinue() throws Exception {
        // With TAGS set to test-keys the activity shows the root warning before the payment
        // dialog.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        start(newOrder(USER).getString("Token"), 1);
        // The positive button ends the payment with result 3.
        rootWarning().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ServerHarness.waitFor(activity::isFinishing);
        assertEquals(3, shadowOf(activity).getResultCode());

        start(newOrder(USER).getString("Token"), 2);
        // The negative button continues to the payment dialog and stores "yes" under "rooted" in
        // the pec.root.satate preferences.
        rootWarning().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitDialog();
        assertEquals("yes", activity.getSharedPreferences("pec.root.satate", 0).getString("rooted", "no"));

        // Remembered: the next payment goes straight to the dialog
        open();
        // TAGS is still test-keys here, but since the latest alert dialog is the progress dialog,
        // no warning was shown this time.
        assertSame(activity.progressDialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    private void start(String token, int orderId) {
        // Token and OrderID are the extras the activity is started with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardToCardInitiator.class)
                .putExtra("Token", token).putExtra("OrderID", orderId);
        // setup() takes the activity through create, start and resume, so its session request is
        // already under way.
        activity = Robolectric.buildActivity(CardToCardInitiator.class, intent).setup().get();
    }

    private static JSONObject newOrder(String user) throws Exception {
        // The reply carries Token and OrderId, with OrderId spelled differently from the intent's
        // OrderID extra.
        return ServerHarness.order(user, "10000", "orderType", "5");
    }

    private void open() throws Exception {
        open(USER);
    }

    /** Starts a card-to-card order of the user and waits for the dialog. */
    private void open(String user) throws Exception {
        JSONObject order = newOrder(user);
        start(order.getString("Token"), order.getInt("OrderId"));
        awaitDialog();
    }

    private void awaitDialog() {
        // The initiator check keeps a dialog left over from an earlier activity in the same test
        // from being taken for the new one.
        ServerHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CardToCardDialog
                && ((CardToCardDialog) ShadowDialog.getLatestDialog()).initiator == activity);
        dialog = (CardToCardDialog) ShadowDialog.getLatestDialog();
    }

    private AlertDialog rootWarning() {
        // The root warning is the first alert dialog shown after the progress dialog.
        ServerHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != activity.progressDialog);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // The warning is also checked to carry the app's rooted message, so another alert cannot
        // pass for it.
        assertEquals(activity.getString(R.string.rooted), shadowOf(warning).getMessage().toString());
        return warning;
    }

    private int page() {
        // The index of the current page, 0 to 3.
        return ((ViewPager) dialog.findViewById(R.id.view_pager)).getCurrentItem();
    }

    /** The view of the id on the page shown (the pager keeps its neighbours too, hidden). */
    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        // The pager keeps the neighbouring pages as children too, and ids repeat across pages, so
        // only the visible child is searched.
        ViewGroup pager = dialog.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (T) assertFound(pager.getChildAt(i).findViewById(id));
            }
        }
        throw new AssertionError("no page shown");
    }

    private static View assertFound(View view) {
        assertNotNull(view);
        return view;
    }

    private String text(int id) {
        // Searches the whole dialog window, for ids that appear on only one page.
        return text(dialog.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String row(AutoCompleteTextView field, int position) {
        // Each call inflates a fresh row, so no recycled view can sway the text read.
        return text(field.getAdapter().getView(position, null, null), R.id.crd_no);
    }

    private void fill(String source, String dest, String amount) {
        ((TextView) find(R.id.c1_pan)).setText(source);
        ((TextView) find(R.id.c2_pan)).setText(dest);
        ((TextView) find(R.id.amount_ctc)).setText(amount);
    }

    /** Picks a saved card from the field's drop-down. */
    private void choose(int field, int position) {
        AutoCompleteTextView view = find(field);
        // The listener is called directly with the position as both position and id, and with a
        // null parent and view, so it must work from the position alone.
        view.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    /** Clicks a button of the shown page and waits until an answer, if a request went out, is in. */
    private void submit(int button) {
        // The progress view is looked up before waiting; if no request went out it never shows and
        // the wait ends at once.
        find(button).performClick();
        View progress = dialog.findViewById(R.id.payment_progress);
        ServerHarness.waitFor(() -> progress.getVisibility() != View.VISIBLE);
    }

    private void inquireTyped() {
        fill(C1, C2, "1500000");
        submit(R.id.InquiryBtn);
        assertEquals(1, page());
    }

    private void type(int field, String digits) {
        // Digits go in through the dialog's own PassKey keyboard, via ServerHarness.type.
        ServerHarness.type(find(R.id.PassKey), field, digits);
    }

    /**
     * Fields are typed in the keyboard page's order, and submit then waits for the payment reply.
     */
    private void pay(String pin2, String cvv2, String month, String year) {
        type(R.id.password_field, pin2);
        type(R.id.cvv2_field, cvv2);
        type(R.id.month_field, month);
        type(R.id.year_field, year);
        submit(R.id.Paybutton);
    }

    private Map<String, String> receipt() {
        // Each receipt row maps its key text to its value text; a repeated key keeps the last
        // row's value.
        ListAdapter rows = ((ListView) find(R.id.FinalResponceLists)).getAdapter();
        Map<String, String> receipt = new HashMap<>();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, null);
            receipt.put(text(row, R.id.ResponseKey), text(row, R.id.ResponseValue));
        }
        return receipt;
    }

    private void assertOnlyCard(int field, String mask) {
        assertEquals(1, ((AutoCompleteTextView) find(field)).getAdapter().getCount());
        assertEquals(mask, row(find(field), 0));
    }

    /**
     * Deletes a saved card through the delete button of its row, recycled from the first card's,
     * and the warning's "ادامه".
     */
    private void delete(int field, int position) {
        AutoCompleteTextView view = find(field);
        int count = view.getAdapter().getCount();
        // Row 0 is inflated and then reused for the wanted position, as a ListView recycles rows,
        // so the delete button must act on the rebound position.
        View row = view.getAdapter().getView(position, view.getAdapter().getView(0, null, null), null);
        row.findViewById(R.id.delete_card_btn).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // The confirming button of the delete warning is the negative one.
        assertEquals("ادامه", warning.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The wait ends when the list has one card fewer, that is, once the server's answer has
        // refreshed the adapter.
        ServerHarness.waitFor(() -> ((AutoCompleteTextView) find(field)).getAdapter().getCount() == count - 1);
    }
}
