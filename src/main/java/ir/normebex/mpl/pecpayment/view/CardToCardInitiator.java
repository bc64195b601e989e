/*
 * Activity that starts a card-to-card payment and hands its outcome back to the caller. onCreate
 * reads the Token and OrderID extras, gathers device details, shows a progress dialog and submits
 * them through CardRepository. The repository answers through onSessionAnswer, which either ends
 * with result code 3 or, after a root check, parses the order's RSA key and opens
 * CardToCardDialog. That dialog reports through onTransferFinished, which sets result 2 or 1 and
 * finishes. Static fields carry the activity, token, order id and dialog to the callbacks.
 */
package ir.normebex.mpl.pecpayment.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.network.callback.ValueCallback;
import ir.normebex.mpl.pecpayment.network.callback.TextCallback;
import ir.normebex.mpl.pecpayment.network.util.AmountTextWatcher;
import ir.normebex.mpl.pecpayment.network.util.RsaUtils;
import ir.normebex.mpl.pecpayment.network.CardRepository;
import ir.normebex.mpl.pecpayment.model.entity.AddressInfo;
import ir.normebex.mpl.pecpayment.model.entity.OrderRecord;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class CardToCardInitiator extends Activity implements ValueCallback, TextCallback {
    /**
     * Static, so the values from the latest onCreate are shared by every instance and by the
     * dialog callbacks.
     */
    public static String token;
    public static Integer orderId;
    public ProgressDialog progressDialog;
    private static CardToCardDialog verificationDialog;
    /**
     * Set in onCreate before anything else runs; the listeners and repository calls below go
     * through this reference.
     */
    static CardToCardInitiator activeInstance;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting starts first so that the token recorded below is attached to later crash
        // reports.
        Fabric.with(this, new Crashlytics());

        activeInstance = this;

        CardRepository.init(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        } else {
            progressDialog = new ProgressDialog(this);
        }

        final Intent intent = getIntent();

        try {
            // getStringExtra yields null if the extra is absent, and getIntExtra falls back to 0
            // for a missing OrderID.
            token = intent.getStringExtra("Token");

            Crashlytics.setString("token", token);

            orderId = intent.getIntExtra("OrderID", 0);

            // Device details sent with the request: token, Android ID, OS release, manufacturer
            // and model joined with no separator, and the local IPv4 address or an empty string.
            AddressInfo addressInfo = new AddressInfo();
            addressInfo.setToken(token);
            addressInfo.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            addressInfo.setOs("Android-" + Build.VERSION.RELEASE);
            addressInfo.setDevice(Build.MANUFACTURER + Build.MODEL);
            addressInfo.setIp(getLocalIpAddress());


            progressDialog.setMessage("در حال اتصال به درگاه ، لطفا منتظر بمانید ...");
            // Back presses and outside touches do not close it, so the negative button below is
            // the only way out while waiting.
            progressDialog.setCancelable(false);

            // The cancel button drops the pending request and closes the activity without setting
            // a result.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "بی خیال", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CardRepository.from(activeInstance).cancelRequests();
                    dialog.dismiss();
                    activeInstance.finish();
                }
            });
            progressDialog.show();

            CardRepository repository = CardRepository.getInstance(activeInstance);
            // The answer arrives through onSessionAnswer, which also dismisses the progress dialog.
            repository.submit(addressInfo);
        } catch (Exception e) {
            // Any exception in the steps above, including one from submit, only shows a short
            // toast.
            Toast.makeText(activeInstance, "خطایی رخ داده", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the payment dialog, stores it in the static field that onRequestPermissionsResult
     * reads, then sizes its window.
     */
    public final void showVerificationDialog(String token, final int orderId, final OrderRecord order) {
        verificationDialog = new CardToCardDialog(activeInstance, this, order, token, orderId, this);
        verificationDialog.show();
        verificationDialog.setCancelable(false);

        WindowManager.LayoutParams lp1 = new WindowManager.LayoutParams();
        lp1.copyFrom(verificationDialog.getWindow().getAttributes());
        Display display = ((WindowManager) activeInstance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // getSize is available only from Honeycomb MR2 on; on older releases size stays 0 by 0, so
        // the dialog width becomes 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        }

        // For example, a 1080 px wide display gives a dialog width of 1080 * 4 / 5 = 864 px.
        int width = size.x;
        // Dialog takes four fifths of the screen width
        lp1.width = (width * 4) / 5;
        lp1.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Log.d("HHHHHHHHHHHHHHHeight", "" + lp1.height);
        Window w = verificationDialog.getWindow();
        w.setAttributes(lp1);

    }

    @Override
    public final void onTransferFinished(String enData, String message, int status) {
        Log.d("DDDDDWWWW", "    " + status);
        Intent intent = new Intent();
        intent.putExtra("enData", enData);
        intent.putExtra("message", message);
        intent.putExtra("status", status);
        // Status 201 maps to result code 2 and any other status, such as 200, maps to 1; the raw
        // status also travels in the extras.
        setResult(status == 201 ? 2 : 1, intent);
        finish();

    }

    @Override
    public final void onSessionAnswer(final OrderRecord order, final int errorType) {
        Log.d("DDDDDWWWW", "1");
        progressDialog.dismiss();
        Log.d("DDDDDWWWW", "2");
        // Any nonzero errorType ends the activity at once with result code 3, returning errorType
        // and the order id.
        if (errorType != 0) {
            Intent intent = new Intent();
            intent.putExtra("errorType", errorType);
            intent.putExtra("OrderID", orderId);
            setResult(3, intent);
            finish();
        } else {
            if (AmountTextWatcher.isRooted()) {
                // The user already chose to continue on a rooted device
                if (getSharedPreferences("pec.root.satate", Context.MODE_PRIVATE).getString("rooted", "no").equals("yes")) {
                    RsaUtils.parseRsaXml(order.getRsaKey());
                    showVerificationDialog(token, orderId, order);
                } else {
                    // On Honeycomb and later the user is asked whether to go on with a rooted
                    // device; older releases get a toast and result code 3.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new AlertDialog.Builder(activeInstance, R.style.AppCompatAlertDialogStyle)
                                .setTitle("هشدار")
                                .setMessage(R.string.rooted)
                                .setCancelable(false)
                                .setPositiveButton("انصراف", new DialogInterface.OnClickListener() {
                                    // Positive-button path: this branch runs only when errorType
                                    // was 0, so the caller gets result code 3 with errorType 0.
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.putExtra("errorType", errorType);
                                        intent.putExtra("OrderID", orderId);
                                        setResult(3, intent);
                                        finish();
                                    }
                                })
                                .setNegativeButton("ادامه", new DialogInterface.OnClickListener() {
                                    // Negative-button path: storing yes under the rooted key makes
                                    // later sessions skip this warning and go straight to the
                                    // dialog.
                                    public void onClick(DialogInterface dialog, int which) {
                                        RsaUtils.parseRsaXml(order.getRsaKey());
                                        showVerificationDialog(token, orderId, order);
                                        SharedPreferences prefs = getSharedPreferences("pec.root.satate", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("rooted", "yes");
                                        editor.apply();
                                    }
                                })
                                .show();
                    } else {
                        Toast.makeText(activeInstance, R.string.root_string, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("errorType", errorType);
                        intent.putExtra("OrderID", orderId);
                        setResult(3, intent);
                        finish();
                    }
                }
            } else {
                // An unrooted device goes straight to the same two steps as the accepted rooted
                // path: key parsing, then the dialog.
                RsaUtils.parseRsaXml(order.getRsaKey());
                showVerificationDialog(token, orderId, order);
            }
        }
    }


    @Override
    public void onDestroy() {
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; it shares a screenshot of the layout held by the dialog
        // that showVerificationDialog stored.
        if (requestCode != 1) {
            return;
        }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CardToCardDialog.shareScreenshot(this, verificationDialog.sharingLayout);
        }
    }


    // Returns the first non-loopback IPv4 address, or an empty string
    private static String getLocalIpAddress() {
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        // An IPv6 address in text form always contains a colon, so its absence
                        // marks IPv4; the first match in interface order is returned.
                        boolean isIPv4 = ip.indexOf(':') < 0;

                        if (isIPv4)
                            return ip;
                    }
                }
            }
        } catch (Exception ex) { }
        // Reached when no interface has a non-loopback IPv4 address or when the enumeration
        // throws.
        return "";
    }
}
