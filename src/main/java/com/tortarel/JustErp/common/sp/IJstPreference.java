/*
 * Declares a key-value store with plain puts and gets for strings, ints, booleans, floats, longs
 * and doubles, each getter with and without a default, plus removal of one or many keys, clearing
 * and lookup. Strings can also be stored encrypted through a parallel set of calls; encrypted
 * entries have their own remove and contains methods rather than sharing the plain ones.
 */
package com.tortarel.JustErp.common.sp;

/**
 * 键值存储：普通值、加密保存的字符串(可指定密码)、删除和查询
 */
public interface IJstPreference {
    void putString(String key, String value);
    String getString(String key);
    String getString(String key, String defValue);
    void putEncryptString(String key, String value);
    String getDecryptString(String key);
    String getDecryptString(String key, String defValue);
    /**
     * Only the encrypted calls have overloads taking an explicit password: put, get, remove and
     * contains.
     */
    void putEncryptString(String key, String value, String password);
    String getDecryptString(String key, String defValue, String password);
    void putInt(String key, int value);
    int getInt(String key);
    int getInt(String key, int defValue);
    void putBoolean(String key, boolean isTure);
    boolean getBoolean(String key);
    boolean getBoolean(String key, boolean defValue);
    void putFloat(String key, float value);
    float getFloat(String key);
    float getFloat(String key, float defValue);
    void putLong(String key, long value);
    long getLong(String key);
    long getLong(String key, long defValue);
    void putDouble(String key, double value);
    double getDouble(String key);
    double getDouble(String key, double defValue);
    void remove(String key);
    void remove(String[] keys);
    void removeEncrypt(String key);
    void removeEncrypt(String[] keys);
    void removeEncrypt(String key, String password);
    void removeEncrypt(String[] keys, String password);
    void clear();
    boolean contains(String key);
    boolean containsEncrypt(String key);
    boolean containsEncrypt(String key, String password);
}
