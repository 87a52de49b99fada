/*
 * Holds eighteen nullable string values and converts them into OkHttp Cookie objects tied to
 * ApiUrlConstant.apiUrl. getList builds one name=value cookie per property, in constructor order,
 * and returns the collected list.
 */
package com.tortarel.jht.basemodule.model

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Every property defaults to empty text. A null value is also allowed, and getList treats it the
 * same as empty.
 */
data class CookieModel(
    val j_d_3: String? = "",
    val p_50: String? = "",
    val u_cid: String? = "",
    val u_co_id: String? = "",
    val u_co_name: String? = "",
    val u_drp: String? = "",
    val u_env: String? = "",
    val u_id: String? = "",
    val u_json: String? = "",
    val u_lid: String? = "",
    val u_name: String? = "",
    val u_r: String? = "",
    val u_shop: String? = "",
    val u_ssi: String? = "",
    val u_sso_token: String? = "",
    val v_d_144: String? = "",
    val u_app: String? = "",
    val u_apps: String? = ""
) {
    /**
     * Cookies come out in constructor order. For example, u_id = null yields the cookie text u_id=
     * with an empty value, parsed against apiUrl so its domain is that URL's host.
     */
    fun getList(): List<Cookie> {
        val cookieList = mutableListOf<Cookie>()
        // An apiUrl that is not a valid http or https URL stops here and returns an empty list
        // rather than throwing.
        val url = ApiUrlConstant.apiUrl.toHttpUrlOrNull() ?: return cookieList
        var cookie = Cookie.parse(url,"j_d_3=${j_d_3?:""}")
        // If Cookie.parse rejects the text, it returns null and !! throws a NullPointerException,
        // abandoning the whole list.
        cookieList.add(cookie!!)
        cookie = Cookie.parse(url,"p_50=${p_50?:""}")
        cookieList.add(cookie!!)
        cookie = Cookie.parse(url,"u_cid=${u_cid?:""}")
        cookieList.add(cookie!!)
        cookie = Cookie.parse(url,"u_co_id=${u_co_id?:""}")
        cookieList.add(cookie!!)
        cookie = Cookie.parse(url,"u_co_name=${u_co_name?:""}")
        cookieList.add(cookie!!)
        cookie = Cookie.parse(url,"u_drp=${u_drp?:""}")
        cookieList.add(cookie!!)
        cookie = Cookie.parse(url,"u_env=${u_env?:""}")
        cookieList.add(cookie!!)
        cookie = Cookie.parse(url,"u_id=${u_id?:""}")
        cookieList.add(cookie!!)
        cookie = Cookie.parse(url,"u_json=${u_json?:""}")
        cookieList.add(cookie!!)
        cookie = Cookie.parse(url,"u_lid=${u_lid?:""}")
        cookieList.add(cookie!!)
        cookie = Cookie.parse(url,"u_name=${u_name?:""}")
        cookieList.add(cookie!!)
        cookie = Cookie.parse(url,"u_r=${u_r?:""}")
        cookieList.add(cookie!!)
        cookie = Cookie.parse(url,"u_shop=${u_shop?:""}")
        cookieList.add(cookie!!)
        cookie = Cookie.parse(url,"u_ssi=${u_ssi?:""}")
        cookieList.add(cookie!!)
        cookie = Cookie.parse(url,"u_sso_token=${u_sso_token?:""}")
        cookieList.add(cookie!!)
        cookie = Cookie.parse(url,"v_d_144=${v_d_144?:""}")
        cookieList.add(cookie!!)
        cookie = Cookie.parse(url,"u_app=${u_app?:""}")
        cookieList.add(cookie!!)
        cookie = Cookie.parse(url,"u_apps=${u_apps?:""}")
        cookieList.add(cookie!!)
        return cookieList
    }
}
