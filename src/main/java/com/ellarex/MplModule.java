/*
 * Bridges a payment activity and a device location check to React Native JavaScript under the
 * module name PecManager. pay() starts the PaymentInitiator activity with request code
 * PAYMENT_REQUEST. The listener registered in the constructor later receives that activity's
 * result, filters on the same code, and turns the result code and intent extras into a
 * pecPaymentSuccess or pecPaymentError event through sendEvent. location() answers through a
 * promise by reading the system location settings. The listener has to be registered before any
 * payment result arrives, and the constructor does this.
 */
package com.ellarex;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import ir.normebex.mpl.pecpayment.view.PaymentInitiator;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes MPL to user
 */
public class MplModule extends ReactContextBaseJavaModule {
    /**
     * Result codes returned by the payment activity, matched in the switch of onActivityResult.
     */
    private static final int PAYMENT_INITIALIZE_ERROR = 0;
    private static final int PAYMENT_SUCCESSFUL = 1;
    private static final int PAYMENT_ERROR = 2;
    /**
     * Request code passed to startActivityForResult and compared with requestCode, not resultCode,
     * so sharing the value 1 with PAYMENT_SUCCESSFUL causes no clash.
     */
    private static final int PAYMENT_REQUEST = 1;

    /**
     * Logs every extra of the intent at error level as [key=value], between start and end markers;
     * an intent without extras logs nothing.
     */
    private static void dumpIntent(Intent i){
        Bundle bundle = i.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            Log.e("iKish-Log-Item","Dumping Intent start");
            while (it.hasNext()) {
                String key = it.next();
                Log.e("iKish-Log-Item","[" + key + "=" + bundle.get(key)+"]");
            }
            Log.e("iKish-Log-Item","Dumping Intent end");
        }
    }

    /**
     * Emits a named event on the device event emitter, where JavaScript listeners pick it up by
     * name; params may be null, and the event then carries no payload.
     */
    private void sendEvent(String eventName,
                           @Nullable WritableMap params) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Receives the result of the activity started by pay() and forwards it to JavaScript as a
     * pecPaymentSuccess or pecPaymentError event. Results of other requests, and result codes
     * other than 0, 1 and 2, emit no event.
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Every result of the host activity arrives here; only the one of pay() is handled.
            Log.d("iKish-Log-Item", String.format("request code: %d, result code: %d", requestCode, resultCode));
            if (requestCode != PAYMENT_REQUEST) {
                return;
            }

            // A fresh map is built for each result delivery and filled by whichever case matches.
            WritableMap params = Arguments.createMap();

            switch (resultCode){
                // With a null intent code 0 still emits an error event, with error set to "1".
                case PAYMENT_INITIALIZE_ERROR:
                    if (data != null) {
                        params.putString("errorType", data.getStringExtra("errorType"));
                        params.putString("state", data.getStringExtra("state"));
                    }
                    params.putString("error", "1");
                    sendEvent("pecPaymentError", params);
                    break;
                case PAYMENT_SUCCESSFUL:
                    // A null intent or a missing enData extra leaves enData null, and the parsing
                    // below is skipped.
                    String enData = data != null ? data.getStringExtra("enData") : null;
                    try {
                        if (enData != null) {
                            // enData is parsed as a JSON object; PayData and PayInfo become empty
                            // strings when absent, and a malformed string goes to the catch below.
                            JSONObject sData = new JSONObject(enData);
                            String payData = sData.optString("PayData", "");
                            String payInfo = sData.optString("PayInfo", "");
                            String message = data.getStringExtra("message");
                            // Seconds since the epoch as a decimal string, taken from the device
                            // clock; for example 12345678 ms becomes "12345".
                            String date = System.currentTimeMillis() / 1000L + "";


                            params.putString("payData", payData);
                            params.putString("payInfo", payInfo);
                            params.putString("message", message);
                            params.putString("date", date);

                            String errorType = data.getStringExtra("errorType");
                            String state = data.getStringExtra("state");
                            params.putString("errorType", errorType);
                            params.putString("state", state);
                            // Success is flagged with the string "1", in the same way result code
                            // 0 sets error to "1".
                            params.putString("success", "1");
                            sendEvent("pecPaymentSuccess", params);
                        }
                    } catch (JSONException e) {
                        // A parse failure turns the success into a pecPaymentError event with no
                        // payload.
                        sendEvent("pecPaymentError", null);
                        e.printStackTrace();
                    }
                    break;
                case PAYMENT_ERROR:
                    // Same extraction as the success case, but without the success flag, and
                    // emitted as pecPaymentError.
                    String enData2 = data != null ? data.getStringExtra("enData") : null;
                    if(enData2 != null) {
                        try {
                            JSONObject sData2 = new JSONObject(enData2);
                            String payData2 = sData2.optString("PayData", "");
                            String payInfo2 = sData2.optString("PayInfo", "");
                            String message2 = data.getStringExtra("message");
                            String date2 = System.currentTimeMillis() / 1000L + "";

                            params.putString("payData", payData2);
                            params.putString("payInfo", payInfo2);
                            params.putString("message", message2);
                            params.putString("date", date2);

                            String errorType = data.getStringExtra("errorType");
                            String state = data.getStringExtra("state");
                            params.putString("errorType", errorType);
                            params.putString("state", state);
                            sendEvent("pecPaymentError", params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // Without enData the event is still sent, with errorType and state when an
                        // intent exists, or as an empty map when it is null.
                        if (data != null) {
                            String errorType = data.getStringExtra("errorType");
                            String state = data.getStringExtra("state");
                            params.putString("errorType", errorType);
                            params.putString("state", state);
                        }
                        sendEvent("pecPaymentError", params);
                    }
                    break;
            }
            Log.d("iKish-Log-Item","Welcome to Activity");
        }
    };

    /**
     * Registering the listener here is what lets payment results reach JavaScript at all; without
     * it onActivityResult would never be called for this module.
     */
    public MplModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    /**
     * Resolves with true when location services are on and false otherwise; every path resolves
     * and none rejects.
     */
    @ReactMethod
    public void location(Promise promise){
        ReactContext context=getReactApplicationContext();
        boolean locationServiceEnable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;

            try {
                // If the setting is missing the exception is swallowed and locationMode stays 0,
                // which equals LOCATION_MODE_OFF, so false is resolved.
                locationMode = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            locationServiceEnable = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Before KitKat the list of allowed providers is read instead; a null or empty list
            // counts as location off.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            locationServiceEnable = !TextUtils.isEmpty(locationProviders);
        }
        promise.resolve(locationServiceEnable);
    }

    /**
     * Starts the payment activity; the outcome is delivered later through the event listener, not
     * through a return value. When it can't start, a pecPaymentError event with error "1" is sent.
     */
    @ReactMethod
    public void pay(String token,
                    int orderId){
        try {
            // Extras the payment activity reads: Type as the string "1", the token and integer
            // order id from JavaScript, and TSPEnabled as the integer 1.
            Intent intent = new Intent(getCurrentActivity(), PaymentInitiator.class);
            intent.putExtra("Type", "1");
            intent.putExtra("Token", token);
            intent.putExtra("OrderId", orderId);
            intent.putExtra("TSPEnabled", 1);
            // Throws a NullPointerException when there is no current activity.
            getCurrentActivity().startActivityForResult(intent, PAYMENT_REQUEST);
        } catch (Exception ex) {
            // Any failure here, including the missing activity, reaches JavaScript as
            // pecPaymentError with error "1", the same shape as result code 0.
            Log.d("iKish-Log-Item", ex.getMessage());
            WritableMap params = Arguments.createMap();
            params.putString("error", "1");
            sendEvent("pecPaymentError", params);
        }
    }


    /**
     * JavaScript reaches this module as NativeModules.PecManager.
     */
    @Override
    public String getName() {
        return "PecManager";
    }
}
