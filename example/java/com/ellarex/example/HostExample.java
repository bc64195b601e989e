package com.ellarex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ellarex.MplModule;
import com.ellarex.MplPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.ServerHarness;
import ir.normebex.mpl.pecpayment.view.CardPaymentDialog;
import ir.normebex.mpl.pecpayment.view.CardToCardDialog;
import ir.normebex.mpl.pecpayment.view.CardToCardInitiator;
import ir.normebex.mpl.pecpayment.view.PaymentInitiator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pecserver.PaymentServer;

/**
 * The React Native host's part, with Robolectric standing for Android: run it with
 * {@code mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false}.
 * It opens the payment screen through PecManager.pay and the card-to-card screen, and prints both.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // The server is started before the host so the first request can reach it, and the finally
        // block stops it even when a step throws.
        PaymentServer server = ServerHarness.start();
        try {
            // The host: a plain activity in front, a React context, and the package registered.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ReactApplicationContext reactContext = new ReactApplicationContext(host);
            // pay() asks the current activity to start PaymentInitiator, so the host has to be
            // resumed in the context first.
            reactContext.onHostResume(host);
            // MplPackage puts MplModule first in its list, which is why index 0 is cast to it.
            MplModule pecManager = (MplModule) new MplPackage().createNativeModules(reactContext).get(0);

            // JavaScript: PecManager.pay(token, orderId) with a purchase token from the server.
            JSONObject purchase = ServerHarness.order("09120000001", "1500000");
            pecManager.pay(purchase.getString("Token"), purchase.getInt("OrderId"));
            // Android starts the activity that pay() asked the host activity for.
            Robolectric.buildActivity(PaymentInitiator.class, shadowOf(host).getNextStartedActivity()).setup();
            // The dialog only shows once Android has run further, so the code waits for it here
            // rather than reading the latest dialog right away.
            Dialog payment = shown(CardPaymentDialog.class);
            System.out.println("Payment screen (" + pecManager.getName() + ".pay)");
            System.out.println("  shop:   " + text(payment.findViewById(R.id.ShopName)));
            System.out.println("  amount: " + text(payment.findViewById(R.id.bill_price)) + " rials");
            printCards("  saved card:", payment.findViewById(R.id.pan), R.id.crd_no);

            // The host app starts the card-to-card screen itself, with a card-to-card token.
            JSONObject transfer = ServerHarness.order("09120000001", "0", "orderType", "5");
            host.startActivityForResult(new Intent(host, CardToCardInitiator.class)
                    .putExtra("Token", transfer.getString("Token"))
                    .putExtra("OrderID", transfer.getInt("OrderId")), 2);
            Robolectric.buildActivity(CardToCardInitiator.class, shadowOf(host).getNextStartedActivity()).setup();
            Dialog cardToCard = shown(CardToCardDialog.class);
            System.out.println("Card-to-card screen");
            ViewGroup banks = cardToCard.findViewById(R.id.recycler_view_ctc_banks);
            StringBuilder logos = new StringBuilder();
            // Only rows the list has laid out are children, so this counts the logos in view, not
            // every source bank.
            for (int i = 0; i < banks.getChildCount(); i++) {
                ImageView logo = banks.getChildAt(i).findViewById(R.id.bankImg);
                // This is the drawable's resource id, printed by its entry name so the logo can be
                // recognised.
                int id = shadowOf(logo.getDrawable()).getCreatedFromResId();
                logos.append(' ').append(host.getResources().getResourceEntryName(id));
            }
            System.out.println("  source bank logos in view (" + banks.getChildCount() + "):" + logos);
            printCards("  saved source card:", cardToCard.findViewById(R.id.c1_pan), R.id.crd_no);
            printCards("  saved destination card:", cardToCard.findViewById(R.id.c2_pan), R.id.crd_no, R.id.owner_name);
        } finally {
            server.stop();
        }
    }

    /** Lets Android run until a dialog of the type is the latest one shown; returns it. */
    private static Dialog shown(Class<? extends Dialog> type) {
        ServerHarness.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }

    /** Prints each row of the field's drop-down list as its views show it. */
    private static void printCards(String label, AutoCompleteTextView field, int... textIds) {
        ListAdapter adapter = field.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // With no view to recycle and no parent, the adapter builds a fresh row for each
            // position.
            View row = adapter.getView(i, null, null);
            StringBuilder line = new StringBuilder(label);
            for (int id : textIds) {
                line.append(' ').append(text(row.findViewById(id)));
            }
            System.out.println(line);
        }
    }

    private static CharSequence text(View view) {
        // This throws ClassCastException when the id names a view that is not a TextView.
        return ((TextView) view).getText();
    }
}
