/*
 * Holds the single cookie store used both by the jar's OkHttp callbacks and by the response
 * converter, so cookies from headers and from envelopes are loaded back from one place.
 */
package com.tortarel.jht.basemodule.utils.net.cookie;

import com.tortarel.jht.basemodule.utils.net.cookie.store.CookieStore;
import com.tortarel.jht.basemodule.utils.net.cookie.store.SPCookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 新旧两套网络层共用的 cookie 管理，cookie 存于 SPCookieStore
 */
public class CookieJarImpl implements CookieJar {
    private static volatile CookieJarImpl mInstance;
    private final CookieStore cookieStore;

    private CookieJarImpl(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public static CookieJarImpl getInstance() {
        // Double-checked creation; volatile makes the fully built instance visible to threads that
        // skip the lock.
        if (mInstance == null) {
            synchronized (CookieJarImpl.class) {
                if (mInstance == null) {
                    mInstance = new CookieJarImpl(new SPCookieStore());
                }
            }
        }
        return mInstance;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.saveCookie(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // Whatever the store returns for the URL is sent unchanged; any filtering is the store's
        // job.
        return cookieStore.loadCookie(url);
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }
}
