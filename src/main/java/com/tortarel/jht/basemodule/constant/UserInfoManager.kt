/*
 * Stores the signed-in user's session values, such as token, ids, names, role flags, company
 * fields and customer timestamps, in the PreferencesConstant singleton behind paired update and
 * get methods exposed as Java statics. Only token and uid are also cached in fields of this
 * object; their getters fill the cache from preferences on first read, and clean() empties both
 * after calling cleanSpCook. Several setters derive other stored values: updateUserRole sets the
 * manager and WeiHuYuan flags, updateUApps recomputes isJhtVersion, and updateCustomerTs can clear
 * customer_funts. updateOwnerCoId keeps the OkHttp cookie store and the WebView CookieManager in
 * step with the stored owner id.
 */
package com.tortarel.jht.basemodule.constant

import android.content.Context
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.utils.kotlin.isEasyPwd
import com.tortarel.jht.basemodule.utils.kotlin.isJhtVersion
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.basemodule.utils.net.cookie.CookieJarImpl
import com.tortarel.jht.basemodule.utils.net.cookie.GetApplication
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object UserInfoManager {

    /**
     * In-memory copies of the stored token and uid, read back by getToken and getUId so later
     * calls skip the preferences lookup; clean() resets both to null.
     */
    private var token: String? = null
    private var uid: String? = null

    @JvmStatic
    fun clean() {
        PreferencesConstant.cleanSpCook()
        token = null
        uid = null
    }

    @JvmStatic
    fun updateManager(isManager: Boolean) {
        PreferencesConstant.getInstance().key_manager_role = isManager
    }

    @JvmStatic
    fun getIsManager(): Boolean {
        return PreferencesConstant.getInstance().key_manager_role
    }

    @JvmStatic
    fun updateWeiHuYuan(isWeiHuYuan: Boolean) {
        PreferencesConstant.getInstance().isWeihuyuan = isWeiHuYuan
    }

    @JvmStatic
    fun getIsWeiHuYuan(): Boolean {
        return PreferencesConstant.getInstance().isWeihuyuan
    }

    @JvmStatic
    fun updateUserRole(ur: String) {
        PreferencesConstant.getInstance().u_r = ur
        if (ur.isNotEmpty()) {
            // Roles are compared as whole comma-separated entries. For example, "11,12" sets both
            // flags to true, while "112" yields the single entry "112" and sets neither.
            val urList = ur.split(",")
            updateWeiHuYuan(urList.contains("12"))
            updateManager(urList.contains("11"))
        } else {
            updateWeiHuYuan(false)
            updateManager(false)
        }
    }

    @JvmStatic
    fun updateULId(ulid: String) {
        PreferencesConstant.getInstance().ulid = ulid
    }

    @JvmStatic
    fun getULid(): String {
        return PreferencesConstant.getInstance().ulid
    }

    @JvmStatic
    fun updateUId(uid: String) {
        this.uid = uid
        PreferencesConstant.getInstance().uid = uid
    }

    @JvmStatic
    fun getUId(): String {
        // The cache is filled only while it is null, so a stored empty string is cached too. Later
        // reads stay in memory until updateUId or clean() changes the field.
        if (uid == null) {
            uid = PreferencesConstant.getInstance().uid
        }
        return uid!!
    }

    @JvmStatic
    fun updateUName(uname: String) {
        PreferencesConstant.getInstance().uname = uname
    }

    @JvmStatic
    fun getUName(): String {
        return PreferencesConstant.getInstance().uname
    }

    @JvmStatic
    fun updateUCoId(ucoid: String) {
        PreferencesConstant.getInstance().ucoid = ucoid
    }

    @JvmStatic
    fun getUCoId(): String {
        return PreferencesConstant.getInstance().ucoid
    }

    @JvmStatic
    fun updateUCoName(uconame: String) {
        PreferencesConstant.getInstance().uconame = uconame
    }

    @JvmStatic
    fun getUCoName(): String {
        return PreferencesConstant.getInstance().uconame
    }

    @JvmStatic
    fun updateOwnerCoId(owner_co_id: String) {
        // Only a value that parseInt reads as greater than zero is stored, so "0" or a non-numeric
        // id is kept as "". The cookie branch below applies the same test, so such an id is
        // removed from the cookies rather than written.
        PreferencesConstant.getInstance().owner_co_id =
            if (owner_co_id.parseInt() > 0) owner_co_id else ""
        // For example, "305" is written to both cookie stores, while "0" takes the removal branch.
        if (owner_co_id.parseInt() > 0) {
            val httpUrl = "https://shop-cloud.example".toHttpUrlOrNull() ?: return
            CookieJarImpl.getInstance().cookieStore.saveCookie(
                httpUrl,
                Cookie.parse(httpUrl, "owner_co_id=$owner_co_id")
            )
            val cookieManager = CookieManager.getInstance()
            cookieManager.setCookie("https://shop-cloud.example", "owner_co_id=$owner_co_id")
        } else {

            // The cookie is parsed only to identify which entry removeCookie drops from the app's
            // OkHttp store. On this branch its value is not a stored id.
            val httpUrl = "https://shop-cloud.example".toHttpUrlOrNull() ?: return
            CookieJarImpl.getInstance().cookieStore.removeCookie(
                httpUrl,
                Cookie.parse(httpUrl, "owner_co_id=$owner_co_id")
            )
            // The sync manager is created from the application object before the WebView cookie
            // calls below run.
            CookieSyncManager.createInstance(GetApplication.get() as Context?)
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().removeSessionCookie()
            // Every WebView cookie is wiped, not just owner_co_id. The loop then copies each
            // cookie still held in the OkHttp store back in, so the WebView ends up mirroring that
            // store.
            CookieManager.getInstance().removeAllCookie()
            val cookies = CookieJarImpl.getInstance().cookieStore.allCookie
            for (cookie in cookies) {
                CookieManager.getInstance().setCookie("https://shop-cloud.example", cookie.toString())
            }
        }
        // Runs after either branch and writes the WebView cookies to persistent storage. It is
        // skipped when the URL fails to parse, because both branches return early in that case.
        CookieManager.getInstance().flush()
    }

    @JvmStatic
    fun getOwnerCoId(): String {
        return PreferencesConstant.getInstance().owner_co_id
    }

    @JvmStatic
    fun getIsMainWarehouseAccount(): Boolean {
        //这里根据字段值的长度去判断
        return getOwnerCoId().isEmpty()
    }

     @JvmStatic
    fun getUserRole(): String {
        return PreferencesConstant.getInstance().u_r
    }

    @JvmStatic
    fun updateServerEnv(serverEnv: String) {
        PreferencesConstant.getInstance().serverEnv = serverEnv
    }

    @JvmStatic
    fun getServerEnv(): String {
        return PreferencesConstant.getInstance().serverEnv
    }

    /**
     * 更新本地存储的customer_ts，为空时同时清空customer_funts
     */
    @JvmStatic
    fun updateCustomerTs(ts: String?) {
        val isEmpty = ts.isNullOrEmpty()
        // Both null and "" are stored as "". Passing on the same value lets updateCustomerFunTs
        // store "" as well.
        PreferencesConstant.getInstance().customer_ts = if (isEmpty) "" else ts!!
        if (isEmpty)
            updateCustomerFunTs(ts)
    }

    @JvmStatic
    fun getCustomerTs(): String {
        return PreferencesConstant.getInstance().customer_ts
    }

    @JvmStatic
    fun updateCustomerFunTs(ts: String?) {
        PreferencesConstant.getInstance().customer_funts = if (ts.isNullOrEmpty()) "" else ts
    }

    @JvmStatic
    fun getCustomerFunTs(): String {
        return PreferencesConstant.getInstance().customer_funts
    }

    @JvmStatic
    fun updateToken(token: String) {
        this.token = token
        PreferencesConstant.getInstance().token = token
    }

    @JvmStatic
    fun getToken(): String {
        // Unlike getUId, an empty cached token also triggers a reread, so a token saved only to
        // preferences is picked up on the next call.
        if (token.isNullOrEmpty()) {
            token = PreferencesConstant.getInstance().token
        }
        return token!!
    }

    @JvmStatic
    fun updateUApps(u_apps: String) {
        PreferencesConstant.getInstance().u_apps = u_apps
        updateJhtVersion(u_apps)
    }

    private fun updateJhtVersion(u_apps: String = "") {
        // An empty argument makes this read the stored u_apps instead, which updateUApps has just
        // overwritten with that same value.
        PreferencesConstant.getInstance().isJhtVersion =
            if (u_apps.isEmpty()) PreferencesConstant.getInstance().u_apps.isJhtVersion()
            else u_apps.isJhtVersion()
    }

    @JvmStatic
    fun updateSafeLevel(safe_level: String) {
        PreferencesConstant.getInstance().safe_level = safe_level
    }

    @JvmStatic
    fun getIsEasyPwd(): Boolean {
        // The flag is not stored itself; it is computed from the saved safe_level on every call.
        return PreferencesConstant.getInstance().safe_level.isEasyPwd()
    }


    @JvmStatic
    fun updateMobile(mobile: String) {
        PreferencesConstant.getInstance().mobile = mobile
    }

    @JvmStatic
    fun getMobile(): String {
        return PreferencesConstant.getInstance().mobile
    }

    /**
     * 后台管理员租户类型
     */
    fun updateCoType(coType: String?) {
        // A null tenant type is stored as "", so getCoType never sees a value that was passed in
        // as null.
        PreferencesConstant.getInstance().co_type = coType ?: ""
    }

    @JvmStatic
    fun getCoType(): String {
        return PreferencesConstant.getInstance().co_type
    }
}
