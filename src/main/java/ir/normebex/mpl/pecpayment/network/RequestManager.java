/*
 * Sends card requests over one shared Volley queue and passes their results to registered
 * callbacks. A single instance comes from getInstance or initialize, and register adds dialogs to
 * its callback set. sendCardRequest posts a JSON body; ResponseListener or ErrorListener then
 * calls notifyListeners, which forwards the status to callbacks only for non-error results. Every
 * method also advances two static counters modulo 128, and their parity picks which of two
 * branches runs.
 */
package ir.normebex.mpl.pecpayment.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import ir.normebex.mpl.pecpayment.model.entity.ErrorInfo;
import ir.normebex.mpl.pecpayment.network.callback.IndexCallback;
import ir.normebex.mpl.pecpayment.view.CardPaymentDialog;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestManager {

    private static boolean decodeFromBytes = true;
    /**
     * counter and counter2 stay in 0..127 after any update, because each step adds a constant to
     * one of them and stores the remainder mod 128 in the other.
     */
    private static int counter;
    private static boolean decodeFromChars = true;
    private static RequestManager instance;
    private static int counter2 = 1;
    private static int decodeShift = 151;
    private static char[] decodeTable = {};

    /**
     * The HashSet keeps each callback once, and iteration order is unspecified; the callbacks
     * belong to the instance, so replacing the instance drops them.
     */
    private HashSet<IndexCallback> listeners = new HashSet<>();

    private Context context;
    private RequestQueue requestQueue;
    private StringTable strings;

    /**
     * Reached only through getInstance or initialize. It creates a Volley queue for the given
     * context and a StringTable, whose field initialisers run its decoder nine times.
     */
    private RequestManager(Context context) {
        this.context = context;
        this.requestQueue = Volley.newRequestQueue(context);
        this.strings = new StringTable();
    }

    /**
     * Adds the dialog unless it is already present. For example, with counter 0, step is 49 (odd),
     * so the else branch adds it and sets counter2 to 49; step2 is then 162, counter becomes 34,
     * and since 162 is even the method returns normally.
     */
    public final void register(CardPaymentDialog listener) {
        int step = counter + 49;
        counter2 = step % 128;
        int parity = step % 2;
        int one = 1;
        if (parity == 0) {
            boolean contains = listeners.contains(listener);
            int trap = 94 / 0;
            if ((!contains ? 0 : one) == 0) {
                listeners.add(listener);
            }
        } else if ((listeners.contains(listener) ? 0 : one) != 0) {
            listeners.add(listener);
        }
        int step2 = counter2 + 113;
        counter = step2 % 128;
        if (step2 % 2 != 0) {
            int trap = 54 / 0;
            return;
        }
    }

    /**
     * Calls onCardDeleted(status) on each non-null callback when isError is false; when isError is
     * true the loop still walks the set but skips every entry.
     */
    public final void notifyListeners(int status, boolean isError) {
        if (this.listeners != null) {
            int step = counter2 + 117;
            counter = step % 128;
            Iterator<IndexCallback> iterator;
            if ((step % 2 != 0 ? 0 : 1) != 0) {
                iterator = listeners.iterator();
            } else {
                iterator = listeners.iterator();
                ((Object) null).hashCode();
            }
            while (iterator.hasNext()) {
                int step2 = counter2 + 121;
                counter = step2 % 128;
                int parity = step2 % 2;
                IndexCallback listener = iterator.next();
                // Listeners are only notified for non-error results
                if ((!isError ? 35 : 20) != 35 || (listener != null ? 73 : 91) == 91) {
                    continue;
                }
                int step3 = counter + 111;
                counter2 = step3 % 128;
                if (step3 % 2 == 0) {
                    listener.onCardDeleted(status);
                    int trap = 38 / 0;
                    continue;
                }
                listener.onCardDeleted(status);
            }
        }
    }

    /**
     * Lazy creation: only the first call uses its context to build the instance, and later calls
     * ignore the argument and return the same object.
     */
    public static RequestManager getInstance(Context context) {
        int step = counter2 + 45;
        counter = step % 128;
        int parity = step % 2;
        if (instance == null) {
            instance = new RequestManager(context);
            int step2 = counter + 113;
            counter2 = step2 % 128;
            if ((step2 % 2 == 0 ? 86 : 94) != 94) {
                int trap = 63 / 0;
            }
        }
        return instance;
    }

    /**
     * Unlike getInstance, this always builds a fresh instance, replacing the queue reference and
     * the callback set of any earlier one.
     */
    public static void initialize(Context context) {
        instance = new RequestManager(context);
        int step = counter2 + 75;
        counter = step % 128;
        if ((step % 2 != 0 ? 0 : 1) != 0) {
            return;
        }
        ((Object) null).hashCode();
    }

    /**
     * Puts the payment's token and card number into the body. If put throws, the labelled break
     * skips the counter step, and the request still goes out with whatever fields were added.
     */
    public final void sendCardRequest(ErrorInfo payment) {
        JSONObject body = new JSONObject();
        buildBody: {
            try {
                body.put("Token", payment.getToken());
                body.put("CardNumber", payment.getCard());
            } catch (JSONException e) {
                e.printStackTrace();
                break buildBody;
            }
            int step = counter + 103;
            counter2 = step % 128;
            if ((step % 2 == 0 ? 14 : 57) != 57) {
                int trap = ((Object[]) null).length;
            }
        }
        // The URL comes from stringDecode and is interned. The Volley listeners hold this manager
        // and the payment, so a reply can report the payment's position.
        JsonObjectRequest request = new JsonPostRequest(this,
                stringDecode("",
                null, null, 127).intern(), body, new ResponseListener(this, payment), new ErrorListener(this));
        // Sets a 35000 ms timeout, zero retries and backoff multiplier 1, so a slow or failed call
        // reaches ErrorListener once and is not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(35000, 0, 1.0f));
        // Queuing starts the request asynchronously, and the result arrives later through one of
        // the two listeners.
        requestQueue.add(request);
    }

    // Rebuilds a string by reading the source backwards through the lookup table
    private static String stringDecode(String byteSource, String charSource, int[] codes, int offset) {
        // The byte source is used while decodeFromBytes is set, then the char source while
        // decodeFromChars is set. The int codes are used only when both flags are false.
        try {
            Object charsOrSource = charSource;
            Object bytesOrSource = byteSource;
            int index = 0;
            if ((charSource != null ? 0 : 1) != 1) {
                int step = counter2 + 7;
                counter = step % 128;
                if (step % 2 != 0) {
                    charsOrSource = charSource.toCharArray();
                    int trap = 15 / 0;
                } else {
                    charsOrSource = charSource.toCharArray();
                }
            }
            char[] chars = (char[]) charsOrSource;
            // ISO-8859-1 encodes each char as one byte, so the array is as long as the string.
            byte[] bytes = (byte[]) (byteSource != null ? byteSource.getBytes("ISO-8859-1") : bytesOrSource);
            char[] table = decodeTable;
            int shift = decodeShift;
            if (decodeFromBytes) {
                int length = bytes.length;
                char[] result = new char[length];
                while (index < length) {
                    int step = counter + 47;
                    counter2 = step % 128;
                    if ((step % 2 == 0 ? 36 : 21) != 21) {
                        result[index] = (char) (table[bytes[(length + 1) % index] % offset] + shift);
                        index += 106;
                        continue;
                    }
                    // Each output char is the table entry at the mirrored byte plus offset, minus
                    // shift. With length 3, result[0] reads bytes[2] and result[2] reads bytes[0].
                    result[index] = (char) (table[bytes[length - 1 - index] + offset] - shift);
                    index++;
                }
                return new String(result);
            }
            if (decodeFromChars) {
                int length = chars.length;
                char[] result = new char[length];
                while (index < length) {
                    int step = counter + 89;
                    counter2 = step % 128;
                    if ((step % 2 == 0 ? 58 : 73) != 73) {
                        result[index] = (char) (table[chars[(length >>> 1) / index] << offset] / shift);
                        index += 9;
                        continue;
                    }
                    result[index] = (char) (table[chars[length - 1 - index] - offset] - shift);
                    index++;
                }
                return new String(result);
            }
            int length = codes.length;
            char[] result = new char[length];
            for (; index < length; index++) {
                result[index] = (char) (table[codes[length - 1 - index] - offset] - shift);
            }
            return new String(result);
        } catch (Throwable thrown) {
            // Any failure, such as an unknown charset or an index outside the table, escapes
            // unchanged. The throw keyword only satisfies the compiler, since sneakyThrow never
            // returns.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable, checked or unchecked,
        // propagates as is.
        throw (T) thrown;
    }
}
