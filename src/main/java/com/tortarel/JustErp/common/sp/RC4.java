/*
 * Implements the RC4 stream cipher over UTF-8 bytes, with lowercase hex text as the encrypted
 * form; the calls without a password use DEFAULT_PASSWORD. encrypt and decrypt share crypt, since
 * XOR with the same keystream undoes itself.
 */
package com.tortarel.JustErp.common.sp;

import java.nio.charset.StandardCharsets;

/**
 * RC4 加密：密文为十六进制文字；同一密码下同一明文总得到同一密文，可作加密后的键名
 */
class RC4 {

    /** 未指定密码时用的密码 */
    private static final String DEFAULT_PASSWORD = "JustErp.common.sp";

    static String encrypt(String data) {
        return encrypt(data, DEFAULT_PASSWORD);
    }

    static String decrypt(String data) {
        return decrypt(data, DEFAULT_PASSWORD);
    }

    static String encrypt(String data, String password) {
        if (data == null) return null;
        byte[] out = crypt(data.getBytes(StandardCharsets.UTF_8), password);
        StringBuilder sb = new StringBuilder(out.length * 2);
        for (byte b : out) {
            // Two hex digits per byte, high nibble first; masking with 0xF drops the sign bits, so
            // byte -1 becomes "ff".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    static String decrypt(String hex, String password) {
        if (hex == null) return null;
        // An odd-length input drops its last character; a pair that is not hex throws
        // NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(crypt(data, password), StandardCharsets.UTF_8);
    }

    private static byte[] crypt(byte[] data, String password) {
        byte[] key = password.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        // Key scheduling: the password's bytes, repeated, shuffle the 256-entry state.
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        // Each step advances i and j, swaps, and XORs one input byte with the state byte at s[i] +
        // s[j].
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }
}
