/*
 * Resets per-user state on logout, on a login reset, or when another account logs in. It clears
 * in-memory managers, shared-preference settings and the local database tables for customers,
 * goods and suppliers. clearLogoutInfo and resetLoginInfo both go through
 * clearUserConfigAndWarehouse, and clearLogoutInfo reaches clearGoodsAndDrp only when its flag is
 * true. clearLastUserCache works only on the billing cache and stored settings, and ends by
 * resetting the print templates.
 */
package com.tortarel.jht.midappfeaturesmodule.constant

import com.tortarel.JustErp.lib.logic.config.AppConfig
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.jht.basemodule.constant.PreferencesConstant
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.utils.StatUtils
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager
import com.tencent.bugly.crashreport.CrashReport
import kotlin.jvm.JvmStatic
import timber.log.Timber

object CacheCleanManager {

    /**
     * 用户重置(重置当前用户UserInfoManager/当前用户所有数据)
     */
    @JvmStatic
    @JvmOverloads
    fun clearLogoutInfo(isClearLoginTag: Boolean = true) {
        // With @JvmOverloads, Java callers get both a no-argument form, which behaves as true, and
        // a one-argument form. The steps up to the flag check run in either case.
        CustomerClearModelManager.setModel(null)
        AppConfig.map.clear()
        //清除用户的配置信息和仓库信息
        clearUserConfigAndWarehouse()
        /*计费页重置*/
        BillingDataManager.getInstance().destory()
        BillingDataManager.getInstance().resetOrderPropertieModels()
        // Passing false stops here: billing data and user config are cleared, but the login tag,
        // cookies, stats session and the locally stored customers, goods and suppliers are kept.
        if (!isClearLoginTag) return

        clearGoodsAndDrp()

        /*重置登录状态*/
        LocalTagManager.removeLoginTag()
        LocalTagManager.updateIsTestLogin(false)
        PreferencesConstant.cleanSpCook()
        // 统计服务退出登录
        StatUtils.instance.logout()
    }

    //重置登录状态
    @JvmStatic
    fun resetLoginInfo() {
        LocalTagManager.removeLoginTag()
        LocalTagManager.updateIsTestLogin(false)
        // The current and the last order type both go back to SALE_ORDER, so no order type from
        // the previous session carries over.
        BillingDataManager.getInstance().orderType = OrderType.SALE_ORDER
        BillingDataManager.getInstance().lastOrderType = OrderType.SALE_ORDER
        // Both UserInfoManager flags updated here are set to false; unlike clearLogoutInfo, this
        // path leaves the local database and cookies untouched.
        UserInfoManager.updateManager(false)
        UserInfoManager.updateWeiHuYuan(false)
        //清除用户的配置信息和仓库信息
        clearUserConfigAndWarehouse()
    }

    //清除用户的配置信息和仓库信息
    private fun clearUserConfigAndWarehouse() {
        UserConfigManager.clear()
        WarehouseManager.clearWarehouse()
    }

    /**
     * 切换账号/登陆时,清除缓存的上个用户登录时的最新信息
     */
    @JvmStatic
    fun clearLastUserCache() {
        Timber.tag("123===").e("登陆清除最新缓存信息clearLastUserCache")
        /*计费模块缓存信息重置*/
        BillingDataManager.getInstance().clearLocalCache()
        JustSP.getInstance().addJustSettingBoolean("hasClearSkuToast", false)
        JustSP.getInstance().addJustSettingBoolean("diaobo_over_stock_tip", false)
        // Keys are overwritten with empty strings or false rather than removed, so the previous
        // account's values are replaced in place.
        JustSP.getInstance().addJustSetting("categoryModels", "")
        JustSP.getInstance().addJustSetting("min_modified", "")
        JustSP.getInstance().addJustSetting("printer_name", "")
        JustSP.getInstance().addJustSetting("key_company_type", "")
        JustSP.getInstance().addJustSetting("hang_cache_user", "")
        JustSP.getInstance().addJustSetting("billing_return_wms", "")
        JustSP.getInstance().addJustSetting("purchase_supplier", "")
        JustSP.getInstance().addJustSetting("purchase_date", "")
        //打印模板跟纸张
        clearPrintModel()
    }

    //重置商品缓存信息
    @JvmStatic
    fun clearGoodsAndDrp() {
        /*客户存储更新时间重置*/
        UserInfoManager.updateCustomerTs("")
        /*商品更新时间重置*/
        JustSP.getInstance().addJustSetting("goods_begin_date", "")
        // Blanking both goods timestamps, together with the customer timestamp above, leaves no
        // stored update time for goods or customers.
        JustSP.getInstance().addJustSetting("goods_last_update_date", "")

        // Each deletion has its own try, so a failure in one table still lets the later ones run.
        // The error is logged and sent to crash reporting rather than thrown.
        try {
            DbUtils.getInstance().customerDao.deleteAll()
        } catch (e: Exception) {
            Timber.tag("123===").e(e)
            CrashReport.postCatchedException(Throwable("CacheCleanManager room数据库删除所有采购商异常：", e))
        }
        try {
            DbUtils.getInstance().goodDao.deleteAll()
        } catch (e: Exception) {
            Timber.tag("123===").e(e)
            CrashReport.postCatchedException(Throwable("room数据库 删除商品数据：", e))
        }
        try {
            SupplierManager.clean()
        } catch (e: Exception) {
            Timber.tag("123===").e(e)
            CrashReport.postCatchedException(Throwable("room数据库 删除供应商数据：", e))
        }
    }

    private fun clearPrintModel() {
        JustSP.getInstance().addJustSetting("printSaleModel", "")
        JustSP.getInstance().addJustSetting("printSalePeidanModel", "")
        JustSP.getInstance().addJustSetting("printReturnModel", "")
        JustSP.getInstance().addJustSetting("printJianmaModel", "")
        JustSP.getInstance().addJustSetting("printPurchaseInModel", "")
        JustSP.getInstance().addJustSetting("printPurchaseOutModel", "")
        JustSP.getInstance().addJustSetting("printPurchaseTrasaction", "")
        JustSP.getInstance().addJustSetting("printSaleTrasaction", "")
        JustSP.getInstance().addJustSetting("printPick", "")
        JustSP.getInstance().addJustSetting("printTags", "")
        JustSP.getInstance().addJustSetting("getMoney", "")
        // Template names are blanked, while every print count key is set back to "1".
        JustSP.getInstance().addJustSetting("ssyncPrintCount", "1")
        JustSP.getInstance().addJustSetting("printSaleModel_count", "1")
        JustSP.getInstance().addJustSetting("printSalePeidanModel_count", "1")
        JustSP.getInstance().addJustSetting("printReturnModel_count", "1")
        JustSP.getInstance().addJustSetting("printJianmaModel_count", "1")
        JustSP.getInstance().addJustSetting("printPurchaseInModel_count", "1")
        JustSP.getInstance().addJustSetting("printPurchaseOutModel_count", "1")
        JustSP.getInstance().addJustSetting("printPurchaseTrasaction_count", "1")
        JustSP.getInstance().addJustSetting("printSaleTrasaction_count", "1")
        JustSP.getInstance().addJustSetting("printPick_count", "1")
        JustSP.getInstance().addJustSetting("printTags_count", "1")
        JustSP.getInstance().addJustSetting("getMoney_count", "1")
    }
}
