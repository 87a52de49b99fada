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

    /**
     * t1 is the login config and is the object returned; t2 only supplies business flags. Shops,
     * warehouses and menus are ignored here.
     */
    override fun apply(
        t1: UserConfigModel,
        t2: UserConfigModel,
        t3: List<ShopModel>,
        t4: List<WareHouseEntity>,
        t5: List<AppMenuModel>
    ): UserConfigModel {
        Timber.tag("123===").e("结束请求")
        // Every business-config field below overwrites t1, including null values from t2. A new
        // business field needs a line here, or it is lost.
        t1.setEnablePickChangesku(t2.getEnablePickChangesku())
        t1.setPurchasePushCalcAr(t2.isPurchasePushCalcAr())
        t1.setContractEDate(t2.getContractEDate())
        t1.setEnableMobileMessage(t2.getEnableMobileMessage())
        t1.setShowShop(t2.isShowShop())
        t1.setCompanyPaymentCode(t2.getCompanyPaymentCode())
        t1.setItemDisplayRule(t2.getItemDisplayRule())
        t1.setGiftDays(t2.getGiftDays())
        t1.setCompanyCreated(t2.getCompanyCreated())
        t1.setCreatePurchaseType(t2.getCreatePurchaseType())
        t1.setSplitDeliveries(t2.isSplitDeliveries())
        t1.setReceiveMiniShop(t2.getReceiveMiniShop())
        t1.setStandingBookSettlement(t2.isStandingBookSettlement())
        t1.setOnlyUseArrears(t2.isOnlyUseArrears())
        t1.setOpenWs(t2.isOpenWs())
        t1.setCustomerSetting(t2.getCustomerSetting())
        t1.setShowGiftBtn(t2.isShowGiftBtn())
        t1.setJumpPage(t2.getJumpPage())
        t1.setAiImageRecognition(t2.isAiImageRecognition())
        t1.setShowCusMobile(t2.getShowCusMobile())
        t1.setShowPromotionBanner(t2.isShowPromotionBanner())
        t1.setOpenTaxRate(t2.isOpenTaxRate)
        t1.setTaxRate(t2.getTaxRate())
        t1.setTaxRates(t2.getTaxRates())
        // Stored only when all five requests have succeeded, so a failed login never persists
        // partial config.
        UserConfigManager.updateUserConfigModel(t1)
        return t1
    }
}
