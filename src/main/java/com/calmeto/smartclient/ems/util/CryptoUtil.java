/*
 * Byte helpers built on the standard JCA classes: hex encoding, printf-style formatting into a
 * string or onto standard output, one-shot RC4 encryption and SHA-1 hashing. The cipher and digest
 * methods print any failure to the console and return null instead of throwing.
 */
package com.calmeto.smartclient.ems.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {

    private static final PrintStream console = new PrintStream(System.out);

    /**
     * Writes two upper-case hex digits per byte and treats negative bytes as unsigned, so {10, -1}
     * gives "0AFF"; an empty array gives an empty string.
     */
    public static final String toHexString(byte[] bytes) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);

        for (int i = 0; i < bytes.length; i++) {
            ps.printf("%02X", bytes[i]);
        }

        return baos.toString();
    }

    public static final void printConsole(String format, Object ... args) {
        console.printf(format, args);
    }

    public static final byte[] rc4Encrypt(byte[] key, byte[] src) {
        return rc4Encrypt(key, src, 0, src.length);
    }

    /**
     * Each call starts a fresh RC4 keystream, so the same key and input give the same output. A
     * rejected key or an out-of-range offset and size is caught and yields null.
     */
    public static final byte[] rc4Encrypt(byte[] key, byte[] src, int offset, int size) {
        try {
            SecretKeySpec skey = new SecretKeySpec(key, "RC4");
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(Cipher.ENCRYPT_MODE, skey);
            return cipher.doFinal(src, offset, size);
        } catch (Exception e) {
            printConsole("call RC4-enc function failed: %s", e.toString());
            return null;
        }
    }

    public static final String format(String fmt, Object... args) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        ps.printf(fmt, args);

        return baos.toString();
    }

    public static final byte[] sha1(byte[] src) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return digest.digest(src);
        } catch (Exception e) {
            printConsole("call SHA-1 function failed: %s", e.toString());
            return null;
        }
    }

    /**
     * Returns 40 lower-case hex characters, the 20-byte digest passed through toHexString.
     */
    public static final String sha1Hex(byte[] src) {
        return toHexString(sha1(src)).toLowerCase();
    }

}
