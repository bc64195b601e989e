package ir.normebex.mpl.pecpayment.network.util;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Encrypts card data with the server's RSA public key, given as base64 modulus and exponent.
 */
public final class RsaUtils {

    /**
     * Reads Modulus and Exponent out of an RSAKeyValue XML text; a missing element is left out of
     * the map.
     */
    public static AbstractMap<String, String> parseRsaXml(String xml) {
        HashMap<String, String> result = new HashMap<>();
        for (String name : new String[]{"Modulus", "Exponent"}) {
            // The lazy group and \s* trim surrounding whitespace: "<Modulus> ab= </Modulus>" gives
            // "ab=". Only the first match is used.
            Matcher matcher = Pattern.compile("<" + name + ">\\s*([^<]*?)\\s*</" + name + ">").matcher(xml);
            if (matcher.find()) {
                result.put(name, matcher.group(1));
            }
        }
        return result;
    }

    /**
     * Returns the base64 RSA (PKCS#1 v1.5) ciphertext of the UTF-8 text, or null when the key or
     * the text can't be used.
     */
    public final String encryptWithRsa(String text, String modulus, String exponent) {
        try {
            // Signum 1 reads the bytes as unsigned, so a leading byte of 0x80 or more doesn't make
            // the number negative.
            RSAPublicKeySpec spec = new RSAPublicKeySpec(
                    new BigInteger(1, Base64.decode(modulus, Base64.DEFAULT)),
                    new BigInteger(1, Base64.decode(exponent, Base64.DEFAULT)));
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the base64 on one line.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
