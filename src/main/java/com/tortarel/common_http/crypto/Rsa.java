/*
 * Turns text into Base64 of the bytes returned by a native encrypt call; decryption is not
 * supported in Java, and both native methods are implemented outside Java.
 */
package com.tortarel.common_http.crypto;

import android.util.Base64;

import com.tortarel.common_http.util.tools.Logs;

/**
 * C库加密
 */
public class Rsa {
    private static final String TAG = "RSA";

    private Rsa() {

    }

    /**
     * 加密
     *
     * @param data 字符串
     * @return base64字符串
     */
    public static String encryptN(String data) {
        // The empty string is returned for null or empty input, for a null or empty native result,
        // and for any exception, which is logged.
        String result = "";
        if (data == null || data.isEmpty()) {
            return result;
        }

        try {
            byte[] buff = nativeEncrypt(data.getBytes("UTF-8"));
            if (buff == null || buff.length <= 0) {
                return result;
            }

            return Base64.encodeToString(buff, Base64.NO_WRAP);
        } catch (Exception ex) {
            Logs.e(TAG, ex.toString());
        }
        return result;
    }

    /**
     * 解密 不支持
     *
     * @param data Base64字符串
     * @return 固定返回 "-"
     */
    public static String decryptN(String data) {
        return "-";
    }

    public static native byte[] nativeDecrypt(byte[] data);

    public static native byte[] nativeEncrypt(byte[] data);
}
