/*
 * A single shared settings object whose properties each keep one app setting or login-session
 * value through the preferencesE delegate, each with the default shown. Two functions handle keys
 * known only at run time: they build a PreferencesBy store on the JUST_SYSTEM_CONFIG file for a
 * computed key, read when v is null and write otherwise. getInstance creates the one instance
 * lazily. cleanSpCook resets the session fields and clears cookies held both by CookieJarImpl and
 * by the WebView CookieManager.
 */
package com.tortarel.jht.basemodule.constant

import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP
import com.tortarel.jht.basemodule.utils.net.cookie.CookieJarImpl
import com.tortarel.jht.basemodule.utils.preference.PreferencesBy
import com.tortarel.jht.basemodule.utils.preference.preferencesE
import com.tortarel.jht.smallmodule.BaseApplication
import kotlin.jvm.internal.PropertyReference1Impl

/**
 * The private constructor leaves getInstance as the only way to get an object, so every caller
 * shares the same delegated properties.
 */
class PreferencesConstant private constructor() {

    var key_warehouse_list: String by preferencesE("")
    var key_select_warehouse: String by preferencesE("")
    var key_globalconfig_list: String by preferencesE("")
    var isAccountLoginMode: String by preferencesE("")
    var menus: String by preferencesE("")

    var customerClearAccountListFragmentFilter: String by preferencesE(
        ""
    )

    var customerClearAccountSendListFragmentFilter: String by preferencesE(
        ""
    )

    var customerClearAccountSendOrderListFragmentFilter: String by preferencesE(
        ""
    )
    var localAddress: String by preferencesE("")
    var customerManagerListFilterSort: Int by preferencesE(1)

    //是否提示过我的订单过滤提示
    var orderFilterSortHint: Boolean by preferencesE(true)

    var purchaseOrderListHint: Boolean by preferencesE(true)

    var orderFilterSortEnumList: String by preferencesE("")

    //请求我的订单的下拉日期列表版本
    var orderFilterSortEnumListVersion: Int by preferencesE(0)

    //客户界面邀请合作是否提示过
    var customerListShowInviteCooperationBubblePopu: Boolean by preferencesE(
        true
    )

    var noShowAppVersionCode: Long by preferencesE(1L)

    var isChooseShowNetSearchHintPopUp: Boolean by preferencesE(
        true
    )
    var isRemindShowDFPartnership: Boolean by preferencesE(
        true
    )

    // 读取（v 为 null）或写入按客户保存的默认支付方式，写入时返回空串
    @JvmOverloads
    fun default_pay(
        cusId: String?,
        v: String? = null
    ): String {
        var result = ""
        // A null or empty cusId skips both reading and writing, and the call returns "". A cusId
        // of "42" uses the key "42_default_pay".
        if (!cusId.isNullOrEmpty()) {
            val key = "${cusId}_default_pay"
            // A new store is built on each call for the computed key. The PropertyReference1Impl
            // below makes a property reference named after that key, so getValue and setValue can
            // be called outside a delegated property.
            val preferences = PreferencesBy(BaseApplication.getAppContext(), "", { key }, AbstractSP.JUST_SYSTEM_CONFIG)
            if (v == null) {
                result = preferences.getValue(key, PropertyReference1Impl(String::class, key, "get$key()Ljava/lang/String;"))
            } else {
                preferences.setValue(key, PropertyReference1Impl(String::class, key, "get$key()Ljava/lang/String;"), v)
            }
        }
        // A write returns "" as well, so callers cannot tell a write from a read of an empty
        // value.
        return result
    }

    @JvmOverloads
    fun default_show_pay(
        shopId: String?,
        v: String? = null
    ): String {
        var result = ""
        // Unlike default_pay, a null shopId is not skipped and becomes an empty segment. With
        // shopId null and a user id of "7", the key is "show_pay__7_default_pay". Because the key
        // includes the current user id, each user keeps a separate value per shop.
        val key = "show_pay_${shopId ?: ""}_${UserInfoManager.getUId()}_default_pay"
        val preferences = PreferencesBy(BaseApplication.getAppContext(), "", { key }, AbstractSP.JUST_SYSTEM_CONFIG)
        if (v == null) {
            result = preferences.getValue(key, PropertyReference1Impl(String::class, key, "get$key()Ljava/lang/String;"))
        } else {
            preferences.setValue(key, PropertyReference1Impl(String::class, key, "get$key()Ljava/lang/String;"), v)
        }
        // A write returns "", just as in default_pay.
        return result
    }

    var isTestFirstLogin: Boolean by preferencesE(true)

    var isTestLogin: Boolean by preferencesE(false)
    var proName: String by preferencesE("")
    var proPwd: String by preferencesE("")

    var isTest: Boolean by preferencesE(false)
    var login: String by preferencesE("")

    var customer_ts: String by preferencesE("")
    var customer_funts: String by preferencesE("")

    var key_biometric_switch_enable: Boolean by preferencesE(
        false
    )

    /**
     * The default comes from ApiUrlConstant.instance.OLD_API_RELEASE, so that object is read when
     * this instance is created.
     */
    var test_ip: String by preferencesE(ApiUrlConstant.instance.OLD_API_RELEASE)

    var co_type: String by preferencesE("")
    var isJhtVersion: Boolean by preferencesE(false)
    //是否是维护员
    var isWeihuyuan: Boolean by preferencesE(false)
    //是否是管理员
    var key_manager_role: Boolean by preferencesE(false)

    var u_r: String by preferencesE("")
    var token: String by preferencesE("")
    var serverEnv: String by preferencesE("")
    var uconame: String by preferencesE("")
    var ulid: String by preferencesE("")
    var uid: String by preferencesE("")
    var ucoid: String by preferencesE("")
    var owner_co_id: String by preferencesE("")
    var uname: String by preferencesE("")
    var u_apps: String by preferencesE("")
    var safe_level: String by preferencesE("")
    var mobile: String by preferencesE("")


    companion object {
        private var INSTANCE: PreferencesConstant? = null

        //synchronized 修饰的方法为进入临界区操作，synchronized对应的锁就是某个类的对象，
        @JvmStatic
        fun getInstance(): PreferencesConstant {
            // The outer check skips the lock once the instance exists. The inner check, done under
            // the class lock, stops two threads that both saw null from each building an instance.
            if (INSTANCE == null) {
                synchronized(PreferencesConstant::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = PreferencesConstant()
                    }
                }
            }
            // The !! cannot throw here, because the block above has set INSTANCE.
            return INSTANCE!!
        }

        // Only the fields listed here are reset. ulid, login, the test credentials and the stored
        // filters and hints keep their values.
        fun cleanSpCook() {
            getInstance().co_type = ""
            getInstance().isJhtVersion = false
            getInstance().isWeihuyuan = false
            getInstance().key_manager_role = false
            getInstance().u_r = ""
            getInstance().token = ""
            getInstance().serverEnv = ""
            getInstance().uconame = ""
            getInstance().uid = ""
            getInstance().ucoid = ""
            getInstance().owner_co_id = ""
            getInstance().uname = ""
            getInstance().u_apps = ""
            getInstance().safe_level = ""
            getInstance().mobile = ""
            // Cookies are cleared from the network cookie jar first, then from the WebView cookie
            // store below.
            CookieJarImpl.getInstance().cookieStore.removeAllCookie()
            // Creates the legacy sync manager for the app context before the WebView CookieManager
            // is used.
            CookieSyncManager.createInstance(BaseApplication.getAppContext())
            //这里的true表示启用Cookie功能
            CookieManager.getInstance().setAcceptCookie(true)
            // Session cookies are removed, then all cookies, and flush writes the now empty cookie
            // store to persistent storage.
            CookieManager.getInstance().removeSessionCookie()
            CookieManager.getInstance().removeAllCookie()
            CookieManager.getInstance().flush()
        }
    }
}
