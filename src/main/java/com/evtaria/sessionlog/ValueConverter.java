/*
 * Encrypts and decrypts stored values with one AES key per install, which construction reads from
 * or creates in the SDK's preference file. Each typed method turns its value into decimal text and
 * goes through encodeText or decodeText. Blobs skip the text step, and every path meets in crypt.
 */
package com.evtaria.sessionlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored values with AES under a key made once per install and kept in the SDK's
 * preferences. The same value always gives the same text, so encrypted columns can be filtered on.
 * Text, numbers and server data come out as Base64 text; blobs stay binary.
 */
public final class ValueConverter {
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public ValueConverter(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PGPrefFile", Context.MODE_PRIVATE);
        String stored = prefs.getString("value_key", null);
        byte[] secret;
        // On first use 32 random bytes are made and committed synchronously, so every later
        // instance, in this or a later process, reads the same secret.
        if (stored == null) {
            secret = new byte[32];
            new SecureRandom().nextBytes(secret);
            prefs.edit().putString("value_key", Base64.encodeToString(secret, Base64.NO_WRAP)).commit();
        } else {
            secret = Base64.decode(stored, Base64.NO_WRAP);
        }
        // The secret is split in two: bytes 0 to 15 form the AES-128 key, and bytes 16 to 31 form
        // the CBC initialisation vector used for every call.
        key = new SecretKeySpec(secret, 0, 16, "AES");
        iv = new IvParameterSpec(secret, 16, 16);
    }

    private byte[] crypt(int mode, byte[] data) throws GeneralSecurityException {
        // A fresh Cipher is made per call because Cipher objects are not thread-safe and must not
        // be shared.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        return cipher.doFinal(data);
    }

    public String encodeText(String value) throws GeneralSecurityException {
        // PKCS5 padding rounds up to whole 16-byte blocks. "42" is 2 bytes and encrypts to 16, and
        // NO_WRAP Base64 turns those into 24 characters on one line.
        return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decodeText(String value) throws GeneralSecurityException {
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    public String encodeInt(Integer value) throws GeneralSecurityException {
        // A null value is encoded as the text "null", which decodeInt then cannot parse back.
        return encodeText(String.valueOf(value));
    }

    public Integer decodeInt(String value) throws GeneralSecurityException {
        return Integer.valueOf(decodeText(value));
    }

    public String encodeLong(Long value) throws GeneralSecurityException {
        return encodeText(String.valueOf(value));
    }

    public Long decodeLong(String value) throws GeneralSecurityException {
        return Long.valueOf(decodeText(value));
    }

    public String encodeDouble(Double value) throws GeneralSecurityException {
        return encodeText(String.valueOf(value));
    }

    public Double decodeDouble(String value) throws GeneralSecurityException {
        return Double.valueOf(decodeText(value));
    }

    public byte[] encodeBlob(byte[] value) throws GeneralSecurityException {
        // Blob output is padded the same way, so 20 bytes in give 32 bytes out.
        return crypt(Cipher.ENCRYPT_MODE, value);
    }

    public byte[] decodeBlob(byte[] value) throws GeneralSecurityException {
        return crypt(Cipher.DECRYPT_MODE, value);
    }

    /** Decodes data that the SDK's server sent in the encoded text form. */
    public String convert(String data) throws GeneralSecurityException {
        return decodeText(data);
    }
}
