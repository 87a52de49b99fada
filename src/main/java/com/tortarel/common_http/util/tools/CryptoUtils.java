/*
 * Computes MD5 digests of strings and byte arrays as 32-digit lowercase hex, returning an empty
 * string when hashing fails.
 */
package com.tortarel.common_http.util.tools;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class CryptoUtils {
    private static final String TAG = "CryptoUtils";

    private CryptoUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 字符串MD5加密
     *
     * @param source 需要加密的字符串
     * @return 字符串MD5值
     */
    public static String md5Str(String source) {
        // Null or empty input gives an empty string rather than a digest of zero bytes.
        if (TextUtils.isEmpty(source)) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        try {
            // 获取MessageDigest实例,算法为MD5
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(source.getBytes("UTF-8"));
            for (byte aByte : bytes) {
                // Masking turns the signed byte into 0..255, and the leading 0 keeps every byte at
                // two digits, e.g. 0x0A becomes "0a" rather than "a".
                int temp = 0xFF & aByte;
                if (temp < 0x10) {
                    result.append("0");
                }
                result.append(Integer.toHexString(temp));
            }
        } catch (Exception ex) {
            return "";
        }

        return result.toString();
    }

    /**
     * 字符串MD5加密
     *
     * @param source 需要加密的字符串
     * @return 字符串MD5值
     */
    public static String md5(final String source) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Signum 1 reads the digest as a positive number, and %032x restores the leading zeros
            // that BigInteger drops; a null source throws inside the try, is logged, and gives an
            // empty string.
            BigInteger bi = new BigInteger(1, md.digest(source.getBytes()));
            result = String.format("%032x", bi);
        } catch (Exception e) {
            Logs.e(TAG, "md5 failed / " + e);
        }

        return result;
    }

    /**
     * 二进制数据MD5加密
     *
     * @param data 需要加密的数据
     * @return 数据MD5值
     */
    public static String md5(final byte[] data) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Same conversion as the String overload, applied to the raw bytes.
            BigInteger bi = new BigInteger(1, md.digest(data));
            result = String.format("%032x", bi);
        } catch (Exception e) {
            Logs.e(TAG, "md5 failed / " + e);
        }

        return result;
    }

}
