/*
 * Holds nine strings built at construction by a private decoder that works like RequestManager's,
 * with its own table, shift and counters. Each field initialiser passes only a byte source and
 * offset 127, and the result is interned. The decoder's static counters advance with every call,
 * so their parity changes from one field to the next.
 */
package ir.normebex.mpl.pecpayment.network;

public final class StringTable {

    /**
     * These are separate from RequestManager's fields of the same names, so the two decoders keep
     * independent counters and tables.
     */
    private static boolean decodeFromBytes = true;
    private static int counter;
    private static int counter2 = 1;
    private static int decodeShift = 71;
    private static boolean decodeFromChars = true;
    private static char[] decodeTable = {};

    /**
     * Field initialisers run in declaration order on every construction, so one StringTable calls
     * decode nine times in sequence.
     */
    private String encodedText1 = decode(null, null,
            "",
            127).intern();
    private String encodedText2 = decode(null, null,
            "",
            127).intern();
    private String encodedText3 = decode(null, null,
            "",
            127).intern();
    private String encodedText4 = decode(null, null,
            "",
            127).intern();
    private String encodedText5 = decode(null, null,
            "",
            127).intern();
    private String encodedText6 = decode(null, null,
            "",
            127).intern();
    private String encodedText7 = decode(null, null,
            "",
            127).intern();
    private String encodedText8 = decode(null, null,
            "",
            127).intern();
    private String encodedText9 = decode(null, null,
            "",
            127).intern();

    // Rebuilds a string by reading the source backwards through the lookup table
    private static String decode(String charSource, int[] codes, String byteSource, int offset) {
        // The parameter order differs from RequestManager.stringDecode: the char source comes
        // first, then the int codes, then the byte source.
        try {
            Object bytesOrSource = byteSource;
            Object charsOrSource = charSource;
            int step = counter2 + 101;
            counter = step % 128;
            int parity = step % 2;
            int index = 0;
            if ((parity != 0 ? 0 : 1) != 1) {
                int trap = 91 / 0;
                if ((byteSource != null ? 54 : 51) == 54) {
                    bytesOrSource = byteSource.getBytes("");
                }
            } else if ((byteSource != null ? 6 : 67) != 67) {
                bytesOrSource = byteSource.getBytes("");
            }
            byte[] bytes = (byte[]) bytesOrSource;
            char[] chars = (char[]) (charSource != null ? charSource.toCharArray() : charsOrSource);
            char[] table = decodeTable;
            int shift = decodeShift;
            // (decodeFromBytes ? 1 : 0) != 1 holds only when the flag is cleared. With the flag
            // set, control goes to the byte loop below; otherwise chars are used if
            // decodeFromChars is set, and the int codes if not.
            if ((decodeFromBytes ? 1 : 0) != 1) {
                if (decodeFromChars) {
                    int length = chars.length;
                    char[] result = new char[length];
                    int step2 = counter + 17;
                    counter2 = step2 % 128;
                    int parity2 = step2 % 2;
                    for (; (index < length ? 91 : 9) == 91; index++) {
                        // Same mirrored lookup as the byte loop, except that offset is subtracted
                        // from the char code instead of added.
                        result[index] = (char) (table[chars[length - 1 - index] - offset] - shift);
                    }
                    return new String(result);
                }
                int length = codes.length;
                char[] result = new char[length];
                for (; index < length; index++) {
                    result[index] = (char) (table[codes[length - 1 - index] - offset] - shift);
                }
                String decoded = new String(result);
                int step2 = counter + 93;
                counter2 = step2 % 128;
                if (step2 % 2 == 0) {
                    int trap = ((Object[]) null).length;
                    return decoded;
                }
                return decoded;
            }
            int step2 = counter + 33;
            counter2 = step2 % 128;
            int length;
            char[] result;
            // When counter + 33 is even, the loop starts at 1 and result[0] stays the zero char;
            // when it is odd, the loop starts at 0. For example, counter 68 gives 101, so the loop
            // starts at 0.
            if (step2 % 2 == 0) {
                length = bytes.length;
                result = new char[length];
                index = 1;
            } else {
                length = bytes.length;
                result = new char[length];
            }
            for (; index < length; index++) {
                int step3 = counter + 41;
                counter2 = step3 % 128;
                int parity3 = step3 % 2;
                // Mirrored read: for length 4, index 0 reads bytes[3] and index 3 reads bytes[0].
                // Offset is added to each byte before indexing the table, and shift is subtracted
                // from the entry.
                result[index] = (char) (table[bytes[length - 1 - index] + offset] - shift);
            }
            return new String(result);
        } catch (Throwable thrown) {
            // A checked exception such as UnsupportedEncodingException leaves decode unwrapped,
            // and because decode runs in field initialisers, it surfaces from the StringTable
            // constructor.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure leaves the cast unchecked at run time, so the caught throwable is rethrown
        // unchanged.
        throw (T) thrown;
    }
}
