/*
 * Encrypts text once with a public key and gives Base64 text back; key parsing and cipher errors
 * reach the caller as exceptions.
 */
package com.belmeno.mgpa.toolkit.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {
    /**
     * RSA/ECB/PKCS1Padding with a Base64 X.509 public key, Base64 out.
     */
    public static String encrypt(String data, String base64PublicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding takes 11 bytes, so with a 2048-bit key the UTF-8 data can be at most 256
        // - 11 = 245 bytes, else doFinal throws.
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
