package com.tortarel.jht.basemodule.utils.net.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * cookie存储解析器
 */
public interface CookieStore {

    /**
     * 存储url的cookie
     *
     * @param url
     * @param cookies
     */
    void saveCookie(HttpUrl url, List<Cookie> cookies);

    /**
     * 保存单个cookie
     *
     * @param url
     * @param cookie
     */
    void saveCookie(HttpUrl url, Cookie cookie);

    /**
     * 读取url的cookie
     *
     * @param url
     * @return
     */
    List<Cookie> loadCookie(HttpUrl url);

    /**
     * 移除cookie实体
     *
     * @param url
     * @param cookie
     * @return
     */
    boolean removeCookie(HttpUrl url, Cookie cookie);

    /**
     * 移除cookie
     *
     * @param url url
     */
    boolean removeCookie(HttpUrl url);

    /**
     * 移除所有的cookie
     *
     * @return
     */
    boolean removeAllCookie();

    /**
     * 返回所有的cookie
     *
     * @return
     */
    List<Cookie> getAllCookie();

    /**
     * 根据url获取所有的cookie
     *
     * @param url
     * @return
     */
    List<Cookie> getCookie(HttpUrl url);
}
