/*
 * Merges the five login results into one UserConfigModel and publishes it to UserConfigManager.
 * The basic config t1 is the object returned, and the listed fields of the business config t2 are
 * copied onto it. The shop, warehouse and menu lists t3 to t5 are needed only to complete the zip
 * and are not read here.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.config.UserConfigModel
import com.tortarel.jht.midappfeaturesmodule.model.response.menu.AppMenuModel
import io.reactivex.rxjava3.functions.Function5
import timber.log.Timber

/**
 * 查询到的配置信息
 */
object LoginDataCombiner :
    Function5<UserConfigModel, UserConfigModel, List<ShopModel>, List<WareHouseEntity>, List<AppMenuModel>, UserConfigModel> {

    override fun apply(
        t1: UserConfigModel,
        t2: UserConfigModel,
        t3: List<ShopModel>,
        t4: List<WareHouseEntity>,
        t5: List<AppMenuModel>
    ): UserConfigModel {
        Timber.tag("123===").e("结束请求")
        // For each listed field, t2's value replaces whatever t1 held. Fields not listed keep t1's
        // value, so a new business-config field must be added here before it reaches the stored
        // model.
        t1.enablePickChangesku = t2.enablePickChangesku
        t1.isPurchasePushCalcAr = t2.isPurchasePushCalcAr
        t1.contractEDate = t2.contractEDate
        t1.enableMobileMessage = t2.enableMobileMessage
        t1.isShowShop = t2.isShowShop
        t1.companyPaymentCode = t2.companyPaymentCode
        t1.itemDisplayRule = t2.itemDisplayRule
        t1.giftDays = t2.giftDays
        t1.companyCreated = t2.companyCreated
        t1.createPurchaseType = t2.createPurchaseType
        t1.isSplitDeliveries = t2.isSplitDeliveries
        t1.receiveMiniShop = t2.receiveMiniShop
        t1.isStandingBookSettlement = t2.isStandingBookSettlement
        t1.isOnlyUseArrears = t2.isOnlyUseArrears
        t1.isOpenWs = t2.isOpenWs
        t1.customerSetting = t2.customerSetting
        t1.isShowGiftBtn = t2.isShowGiftBtn
        t1.jumpPage = t2.jumpPage
        t1.isAiImageRecognition = t2.isAiImageRecognition
        t1.showCusMobile = t2.showCusMobile
        t1.isShowPromotionBanner = t2.isShowPromotionBanner
        t1.isOpenTaxRate = t2.isOpenTaxRate
        t1.taxRate = t2.taxRate
        t1.taxRates = t2.taxRates
        // The merged model is stored before it is returned, so the stored config is already
        // updated when the main-thread subscriber receives it.
        UserConfigManager.updateUserConfigModel(t1)
        return t1
    }
}
