/*
 * Merges a new batch of cookies into an existing list by cookie name and returns that same list.
 */
package com.tortarel.common_http.util.tools;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public final class CookieUtils {
    private CookieUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * A same-name cookie is replaced in place only when its value differs, and unknown names are
     * appended in arrival order: old [a=1, b=2] plus new [b=3, c=4] gives [a=1, b=3, c=4].
     * Matching uses the name alone, so domain and path are ignored. The oldCookies list is mutated
     * and returned, and null or empty newCookies leaves it unchanged.
     */
    public synchronized static List<Cookie> getCompareCookie(ArrayList<Cookie> oldCookies, ArrayList<Cookie> newCookies) {
        List<Cookie> addCookie = new ArrayList<>();
        if (newCookies != null && newCookies.size() > 0) {
            for (Cookie nc : newCookies) {
                boolean isExists = false;
                for (int i = 0; i < oldCookies.size(); i++) {
                    Cookie oc = oldCookies.get(i);
                    if (oc != null && nc != null && TextUtils.equals(oc.name(), nc.name())) {
                        if (!TextUtils.equals(oc.value(), nc.value())) {
                            oldCookies.set(i, nc);
                        }
                        isExists = true;
                        break;
                    }
                }
                if (!isExists) {
                    addCookie.add(nc);
                }

            }
            if (oldCookies != null) {
                oldCookies.addAll(addCookie);
            }
        }

        return oldCookies;

    }
}
