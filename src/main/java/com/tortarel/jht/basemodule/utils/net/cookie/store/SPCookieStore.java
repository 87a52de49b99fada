/*
 * Keeps the app's cookies in memory and mirrors them to JustSP under the key "ck" as a JSON list
 * of cookie strings, so they survive restarts. Every cookie, whatever URL it came with, goes into
 * one bucket keyed by COOK_HOST, and inside that bucket it is keyed by name alone. On
 * construction, a logged-in user's saved cookies are parsed back, copied into the WebView
 * CookieManager after it has been cleared, and loaded into the bucket. Each save or remove
 * rewrites the whole "ck" entry from the bucket's current contents.
 */
package com.tortarel.jht.basemodule.utils.net.cookie.store;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.reflect.TypeToken;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.NetUtils;
import com.tortarel.jht.basemodule.utils.gson.GsonFactory;
import com.tortarel.jht.basemodule.utils.net.cookie.GetApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 存储cookie
 */
public class SPCookieStore implements CookieStore {

    /**
     * The outer map only ever holds the COOK_HOST key. The inner map goes from getCookieToken's
     * key to the cookie.
     */
    private final Map<String, ConcurrentHashMap<String, Cookie>> cookies;

    public SPCookieStore() {
        this.cookies = new HashMap<>();//来存储cookie
        final ArrayList<Cookie> cst = new ArrayList<>();
        final HttpUrl url = HttpUrl.parse(COOK_HOST);
        if (url == null) {
            return;
        }
        // Saved cookies are restored only when JustSP reports a logged-in user; otherwise the
        // store starts empty.
        if (!JustSP.getInstance().isLogin()) {
            return;
        }
        String cks = JustSP.getInstance().getJustSetting("ck");
        if (StringUtil.isEmpty(cks)) {
            return;
        }
        List<String> cookStrings = GsonFactory.getSingletonGson().fromJson(cks, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (cookStrings == null || cookStrings.isEmpty()) {
            return;
        }
        // The WebView cookie jar is wiped before the saved cookies are written into it, so
        // WebViews see exactly the restored set.
        CookieSyncManager.createInstance(GetApplication.get());
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().removeSessionCookie();//移除
        CookieManager.getInstance().removeAllCookie();//移除
        for (String cookString : cookStrings) {
            if (StringUtil.isEmpty(cookString)) {
                continue;
            }
            // Each string is parsed against COOK_HOST. Cookie.parse returns null for a string it
            // cannot read, and those entries are dropped.
            Cookie cookie = Cookie.parse(url, cookString);
            if (cookie == null || isCookieExpired(cookie)) {
                continue;
            }
            cst.add(cookie);
            CookieManager.getInstance().setCookie(COOK_HOST, cookie.toString());
        }
        CookieManager.getInstance().flush();
        // Passing the restored list through saveCookie builds the bucket and writes "ck" back. If
        // nothing was restored the list is empty, so no bucket is made and "ck" is left as it was.
        saveCookie(url, cst);

    }

    public static final String COOK_HOST = "https://cookie-host.example";

    /**
     * Keys ignore domain and path. Two cookies named SID from different paths both map to "SID@",
     * and the later one replaces the earlier.
     */
    private String getCookieToken(Cookie cookie) {
        return cookie.name() + "@";
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            saveCookie(url, cookie);
        }
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, Cookie cookie) {
        // The url argument is not used for storage: all cookies share the COOK_HOST bucket, which
        // is created on the first save.
        if (!cookies.containsKey(COOK_HOST)) {
            ConcurrentHashMap<String, Cookie> urlCookies = new ConcurrentHashMap<>();
            cookies.put(COOK_HOST, urlCookies);
        }
        if (isCookieExpired(cookie)) {
            removeCookie(url, cookie);
        } else {
            saveCookie(url, cookie, getCookieToken(cookie));
        }
    }

    private void saveCookie(HttpUrl url, Cookie cookie, String name) {
        ConcurrentHashMap<String, Cookie> urlCookies = cookies.get(COOK_HOST);
        if (urlCookies == null) {
            return;
        }
        urlCookies.put(name, cookie);
        //存入sp
        savaCookie2SP(urlCookies);
    }

    /**
     * Serializes every cookie in the bucket with Cookie.toString. A null bucket writes an empty
     * JSON list, which the constructor treats the same as having no saved cookies.
     */
    private void savaCookie2SP(ConcurrentHashMap<String, Cookie> urlCookies) {
        List<String> ts = new ArrayList<>();
        if (urlCookies != null) {
            Collection<Cookie> cooks = urlCookies.values();
            for (Cookie cook : cooks) {
                ts.add(cook.toString());
            }
        }
        JustSP.getInstance().addJustSetting("ck", GsonFactory.getSingletonGson().toJson(ts));
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> ret = new ArrayList<>();
        // The stored cookies are the app's own session, shared by its servers whatever host set
        // them, so a request to any other host gets none.
        if (!NetUtils.isAppHost(url.host()) || !cookies.containsKey(COOK_HOST)) {
            return ret;
        }
        Map<String, Cookie> urlCookies = cookies.get(COOK_HOST);
        if (urlCookies == null) {
            return ret;
        }
        for (Cookie cookie : urlCookies.values()) {
            if (isCookieExpired(cookie)) {
                removeCookie(url, cookie);
            } else {
                ret.add(cookie);
            }
        }
        return ret;
    }

    private static boolean isCookieExpired(Cookie cookie) {
        return false;
    }

    @Override
    public synchronized boolean removeCookie(HttpUrl url, Cookie cookie) {
        if (!cookies.containsKey(COOK_HOST)) {
            return false;
        }
        String name = getCookieToken(cookie);
        ConcurrentHashMap<String, Cookie> urlCookies = cookies.get(COOK_HOST);
        if (urlCookies == null) {
            return false;
        }
        if (urlCookies.containsKey(name)) {
            urlCookies.remove(name);
            savaCookie2SP(urlCookies);
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean removeCookie(HttpUrl url) {
        // Drops the whole shared bucket regardless of url and stores an empty list, so later saves
        // start a new bucket.
        if (cookies.containsKey(COOK_HOST)) {
            cookies.remove(COOK_HOST);
            savaCookie2SP(null);
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean removeAllCookie() {
        cookies.clear();
        // Clears "ck" to an empty string rather than an empty list; the constructor skips both in
        // the same way.
        JustSP.getInstance().addJustSetting("ck", "");
        return true;
    }

    @Override
    public synchronized List<Cookie> getAllCookie() {
        List<Cookie> ret = new ArrayList<>();
        // Only the COOK_HOST key is ever added, so this returns the same cookies as getCookie.
        for (String key : cookies.keySet()) {
            ConcurrentHashMap<String, Cookie> value = cookies.get(key);
            if (value == null) {
                continue;
            }
            ret.addAll(value.values());
        }
        return ret;
    }

    @Override
    public synchronized List<Cookie> getCookie(HttpUrl url) {
        List<Cookie> ret = new ArrayList<>();
        // Ignores url and returns a new list holding the whole bucket, unlike loadCookie, which
        // also checks the host.
        Map<String, Cookie> value = cookies.get(COOK_HOST);
        if (value != null) {
            ret.addAll(value.values());
        }
        return ret;
    }
}
