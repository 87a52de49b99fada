/*
 * Builds analytics events for ordering, sharing, registration, printing, error and feature-usage
 * actions, and reports them. Each method fills a fresh HashMap with labels, many of them prefixed
 * by the company name and user name from UserInfoManager. It then passes the map with an event id
 * to StatUtils.instance.sendEvent against ApiUrlConstant.WANG_GUAN_JHT_URL, and many methods first
 * hand the same map to MobclickAgent.onEventObject. The print methods translate type codes through
 * getPrintTypeStr before labelling, while sendEvent at the end reports only to MobclickAgent. The
 * object keeps no state of its own, so calls may come in any order.
 */
package com.tortarel.jht.midappfeaturesmodule.utils

import android.content.Context

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.StatUtils
import com.tortarel.jht.midappfeaturesmodule.umengeventenum.UOderPayModeEnum
import com.tortarel.jht.midappfeaturesmodule.umengeventenum.USelectGoodModeEnum
import com.tortarel.jht.smallmodule.BaseApplication
import com.umeng.analytics.MobclickAgent

object UMengEvent {
    /**
     * 进入下单页面默认的付款方式
     */
    @JvmStatic
    fun oderPayMode() {
        val map = HashMap<String, Any>()
        // The pay mode is fixed to the description of WANG_SHANG, because this method takes no
        // parameter to choose another mode.
        map["payMode"] = UOderPayModeEnum.WANG_SHANG.des
        StatUtils.instance.sendEvent("oderPayMode", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }

    /**
     * 商品选择模式切换
     */
    @JvmStatic
    fun selectGoodMode(mode: USelectGoodModeEnum) {
        val map = HashMap<String, Any>()
        map["mode"] = mode.des
        StatUtils.instance.sendEvent("selectGoodMode", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }

    /**
     * 创建或者变更订单
     */
    fun valetOrder(isCreateOrder: Boolean) {
        val map = HashMap<String, Any>()
        // The flag picks the event id: true reports "posorder" and false reports "modify_order".
        // In both cases the map is sent empty.
        StatUtils.instance.sendEvent(
            if (isCreateOrder) {
                "posorder"
            } else {
                "modify_order"
            }, map, ApiUrlConstant.WANG_GUAN_JHT_URL
        )
    }

    /**
     * 订单首个界面分享
     */
    fun showDFOrderMianShare(type: String) {
        val map = HashMap<String, Any>()
        map["type"] = type
        StatUtils.instance.sendEvent("showDFOrderMianShare", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }

    /**
     * 合作伙伴分享
     */
    fun showDFPartnership(type: String) {
        val map = HashMap<String, Any>()
        map["type"] = type
        StatUtils.instance.sendEvent("showDFPartnership", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }

    /**
     * 小程序注册的分享
     */
    fun showDFAppletMyShop(type: String) {
        val map = HashMap<String, Any>()
        map["type"] = type
        StatUtils.instance.sendEvent("showDFAppletMyShop", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }

    /**
     * 注册输入邀请码时进行奖励
     */
    fun recordRegisterInvite() {
        val map = HashMap<String, Any>()
        StatUtils.instance.sendEvent("recordRegisterInvite", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }

    /**
     * 注册成功及类型
     * 用于区别个人注册奖励
     */
    @JvmStatic
    fun registerSuccess() {
        val map = HashMap<String, Any>()
        StatUtils.instance.sendEvent("registerSuccess", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }

    /**
     * 点击 banner
     */
    @JvmStatic
    fun clickBanner(url: String?) {
        val map = HashMap<String, Any>()
        // A null url is stored as an empty string, because the map's value type Any does not
        // accept null.
        map["type"] = url ?: ""
        StatUtils.instance.sendEvent("clickBanner", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }

    /**
     * 打印埋点
     */
    @JvmStatic
    fun addPrintEvent(context: Context?, printType: String, errorMsg: String) {
        val printTypeStr = getPrintTypeStr(printType)
        val map = HashMap<String, Any>()
        // tag stays empty when there is no error, so the keys below are plain. A non-empty
        // errorMsg sets it to "-error", which suffixes every key, so "print" becomes "print-error"
        // and failed prints are counted under separate keys.
        var tag = ""
        if (!StringUtil.isEmpty(errorMsg)) {
            tag = "-error"
            map["errorMsg"] = errorMsg
        }
        // Example: company A, user B and printType "SaleOrder" give company-print = "A-销售单" and
        // user-print = "A-B-销售单".
        map["company-print${tag}"] = UserInfoManager.getUCoName() + "-" + printTypeStr
        map["user-print${tag}"] = UserInfoManager.getUCoName() + "-" + UserInfoManager.getUName() + "-" + printTypeStr
        map["print${tag}"] = printTypeStr
        // The same map goes to both MobclickAgent and StatUtils under the one event id
        // "print-release".
        MobclickAgent.onEventObject(context, "print-release", map)
        StatUtils.instance.sendEvent("print-release", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }

    /**
     * Maps a known print type code to its display label. Any code not listed is returned
     * unchanged, so "Foo" yields "Foo".
     */
    fun getPrintTypeStr(tag: String): String {
        var tag = tag
        tag = when (tag) {
            "PaymentVoucher" -> "供应商付款凭证单"
            "ReceiptVoucher" -> "收款凭证单"
            "Handover" -> "交接单"
            "HandoverManifest" -> "快递交接单"
            "SaleOrder" -> "销售单"
            "SaleOrdersSummary" -> "合并打印"
            "SaleReturnOrder" -> "销售退货"
            "InoutOrder" -> "分批发货"
            "Settlement" -> "采购商清账打印"
            "PurchaseOutOrder" -> "采购退货"
            "Statements" -> "多账单"
            "PurchaseInOrder" -> "采购入库"
            "AllocationOrder" -> "调拨单"
            "ItemSku" -> "条码"
            "PurchaserItemSku" -> "采购商条码"
            else -> tag
        }
        return tag
    }

    /**
     * 打印标签埋点
     */
    @JvmStatic
    fun addPrintTagsEvent(context: Context?, printType: String) {
        val printTypeStr = getPrintTypeStr(printType)
        val map = HashMap<String, Any>()
        // Both keys carry the translated label, and only "company" adds the company-name prefix.
        map["narmal"] = printTypeStr
        map["company"] = UserInfoManager.getUCoName() + "-" + printTypeStr
        MobclickAgent.onEventObject(context, "printTags-release", map)
        StatUtils.instance.sendEvent("printTags-release", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }


    /**
     * 订单重复添加
     */
    @JvmStatic
    fun addOrderRepeatShowEvent(context: Context?, isAppBug: Boolean, debugMsg: String) {
        val map = HashMap<String, Any>()
        // s records who and when: the company name, the user name and the current time from
        // DateUtil, joined by dashes.
        val s = UserInfoManager.getUCoName() + "-" + UserInfoManager.getUName() + "-" + DateUtil.getNowTimeStr()
        // The flag picks the key, so app-side and web-side duplicates are counted apart. true
        // stores under "appBug" and false stores under "webBug", and the value is debugMsg, a
        // space, then s.
        map[if (isAppBug) "appBug" else "webBug"] = debugMsg + " " + s
        MobclickAgent.onEventObject(context, "orderRepeatShow", map)
        StatUtils.instance.sendEvent("orderRepeatShow", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }

    /**
     * 销售重复下单
     */
    @JvmStatic
    fun addSalePriceErrorEvent(context: Context?, tag: String) {
        val map = HashMap<String, Any>()
        // The value is company-user-tag, so the same tag from different users stays
        // distinguishable in the report.
        map["price"] = UserInfoManager.getUCoName() + "-" + UserInfoManager.getUName() + "-" + tag
        MobclickAgent.onEventObject(context, "salePriceError", map)
        StatUtils.instance.sendEvent("salePriceError", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }


    /**
     * 分销下单失败
     */
    @JvmStatic
    fun addDrpPriceErrorEvent(context: Context?, tag: String) {
        val map = HashMap<String, Any>()
        map["price"] = UserInfoManager.getUCoName() + "-" + UserInfoManager.getUName() + "-" + tag
        MobclickAgent.onEventObject(context, "drpPriceError", map)
        StatUtils.instance.sendEvent("drpPriceError", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }

    /**
     * 统计使用 商品铺货 次数
     */
    @JvmStatic
    fun addProductShowcase(context: Context?) {
        val map = HashMap<String, Any>()
        // The company value pairs the name with the id, so name A and id 7 give "A-7". companyId
        // also carries the id on its own.
        map["company"] = UserInfoManager.getUCoName() + "-" + UserInfoManager.getUCoId()
        map["companyId"] = UserInfoManager.getUCoId()
        MobclickAgent.onEventObject(context, "productShowcase", map)
        StatUtils.instance.sendEvent("productShowcase", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }


    /**
     * 统计使用 商品转化 次数
     */
    @JvmStatic
    fun addDriveProductConversions(context: Context?) {
        val map = HashMap<String, Any>()
        map["company"] = UserInfoManager.getUCoName() + "-" + UserInfoManager.getUCoId()
        map["companyId"] = UserInfoManager.getUCoId()
        MobclickAgent.onEventObject(context, "driveProductConversions", map)
        StatUtils.instance.sendEvent("driveProductConversions", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }

    /**
     * 设置查看价格权限
     */
    @JvmStatic
    fun addUpdatePriceEvent(context: Context?, tag: String) {
        val map = HashMap<String, Any>()
        // Three spaces and the current time follow the tag, so each report carries when the price
        // permission was changed.
        map["price"] = UserInfoManager.getUCoName() + "-" + UserInfoManager.getUName() + "-" + tag + "   " + DateUtil.getNowTimeStr()
        MobclickAgent.onEventObject(context, "updatePrice", map)
        StatUtils.instance
            .sendEvent("updatePrice", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }

    //APP 自动升级计数
    fun addAppSelfUpdateEvent() {
        val map = HashMap<String, Any>()
        // The time string is appended directly after the user name, with no dash between them.
        map["tag"] =
            UserInfoManager.getUCoName() + "-" + UserInfoManager.getUName() + DateUtil.getNowTimeStr()
        // This event is reported only through StatUtils, and MobclickAgent is not called.
        StatUtils.instance.sendEvent("appSelfUpdate", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }

    /**
     * 异常捕获
     */
    @JvmStatic
    fun addCatchErrorEvent(context: Context?, page: String?, msg: String) {
        val map = HashMap<String, Any>()
        // The login name is read from the JustSP setting "login_name_text", not from
        // UserInfoManager, and is joined to msg with a dash.
        map["error"] = JustSP.getInstance().getJustSetting("login_name_text") + "-" + msg
        MobclickAgent.onEventObject(context, "catchError", map)
        StatUtils.instance.sendEvent("catchError", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }

    /**
     * 更多扫描
     */
    @JvmStatic
    fun addMoreScanEvent(context: Context?) {
        val map = HashMap<String, Any>()
        map["moreScan"] = UserInfoManager.getUCoName()
        MobclickAgent.onEventObject(context, "moreScan", map)
        StatUtils.instance.sendEvent("moreScan", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }

    /**
     * 客户度导致出错
     */
    @JvmStatic
    fun addErrorEvent(context: Context?, msg: String) {
        val map = HashMap<String, Any>()
        map["moreScan"] = msg
        MobclickAgent.onEventObject(context, "errorEvent", map)
        StatUtils.instance.sendEvent("errorEvent", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }

    /**
     * 基础 状态统计
     */
    @JvmStatic
    fun sendEvent(eventId: String, eventHm: HashMap<String, Any>? = null) {
        // A null map is replaced by a new one, so callers may omit it. A map passed in is changed
        // in place, so the caller's map gains the uid and ucoid entries.
        var eventHm = eventHm
        if (eventHm == null) {
            eventHm = HashMap<String, Any>()
        }
        // The map is turned into text before uid and ucoid are added, so those values embed only
        // the caller's original entries. For example, {a=1} with company A and user B yields uid
        // "A-B-{a=1}".
        val tag = eventHm.toString()
        eventHm["uid"] = UserInfoManager.getUCoName() + "-" + UserInfoManager.getUName() + "-" + tag
        eventHm["ucoid"] = UserInfoManager.getUCoName() + "-" + tag
        // This uses the application context rather than a caller's, and unlike most methods here
        // it does not report to StatUtils.
        MobclickAgent.onEventObject(
            BaseApplication.getAppContext(),
            eventId, eventHm
        )
    }

    //横屏切换 埋点
    fun showOrientationSwitch(context: Context?, orientationStr: String, reportEnum: String) {
        val map = HashMap<String, Any>()
        // Only the exact string "横屏" takes the landscape branch. Any other value is labelled
        // portrait and stored under "ver" instead of "hor".
        if (orientationStr == "横屏") {
            map["type"] = "横屏"
            map["hor"] = "横屏 - " + UserInfoManager.getUCoName() + " - " + reportEnum
        } else {
            map["type"] = "竖屏"
            map["ver"] = "竖屏 - " + UserInfoManager.getUCoName() + " - " + reportEnum
        }
        MobclickAgent.onEventObject(context, "orientationSwitch", map)
        StatUtils.instance
            .sendEvent("orientationSwitch", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }

    /**
     * 增量埋点智能识别
     */
    @JvmStatic
    fun addZnsbEvent() {
        val map = HashMap<String, Any>()
        map["company"] = UserInfoManager.getUCoName()
        map["user"] = UserInfoManager.getUCoName() + "-" + UserInfoManager.getUName()
        // This event is reported only to StatUtils, with the company alone and company-user kept
        // as separate keys.
        StatUtils.instance.sendEvent("zhinengshibie", map, ApiUrlConstant.WANG_GUAN_JHT_URL)
    }
}
