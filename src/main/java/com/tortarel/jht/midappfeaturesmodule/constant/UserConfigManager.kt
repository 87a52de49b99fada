/*
 * Keeps one UserConfigModel in memory for the signed-in company and mirrors it as JSON in the
 * key_globalconfig_list preference, so settings survive restarts. Reads go through
 * getUserConfigModel, which loads the model lazily from that preference or falls back to a default
 * instance. The get methods then derive booleans, strings and versions from its fields, several
 * with fallbacks for null or empty values. Most update methods follow one pattern: fetch the
 * shared instance, change one field, and hand it back to updateUserConfigModel, which stores it,
 * rewrites the JSON and tells UserInfoManager when the owner company id changes. A few property
 * setters change the instance without writing the preference.
 */
package com.tortarel.jht.midappfeaturesmodule.constant

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.jht.basemodule.constant.PreferencesConstant
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.utils.gson.GsonFactory
import com.tortarel.jht.midappfeaturesmodule.model.response.CompanyConfigModel
import com.tortarel.jht.midappfeaturesmodule.model.response.SaleSettingModel
import com.tortarel.jht.midappfeaturesmodule.model.response.config.UserConfigModel
import com.tortarel.jht.midappfeaturesmodule.model.response.config.VersionOverTip

object UserConfigManager {

    /**
     * Null until the first read or after clear. Read it through getUserConfigModel, which fills it
     * from preferences.
     */
    private var userConfigModel: UserConfigModel? = null

    @JvmStatic
    fun clear() {
        // Passing null resets the owner company id to an empty string and stores an empty
        // preference value. The next getUserConfigModel call then builds a fresh default model.
        updateUserConfigModel(null)
    }

    @JvmStatic
    fun updateUserConfigModel(model: UserConfigModel?) {
        // The owner id is pushed only when the model is null or its id differs from the cached
        // one. Update methods pass back the same cached instance, so the ids compare equal and the
        // call is skipped. A new model with ownerCoId "B" replacing one with "A" does trigger it.
        if (model == null || userConfigModel?.ownerCoId != model.ownerCoId) {
            UserInfoManager.updateOwnerCoId(model?.ownerCoId ?: "")
        }
        userConfigModel = model
        // Every update rewrites the whole model as JSON. A null model writes an empty string
        // rather than removing the key.
        PreferencesConstant.getInstance().key_globalconfig_list = model?.let { GsonFactory.getSingletonGson().toJson(it) } ?: ""
    }

    @JvmStatic
    fun getUserConfigModel(): UserConfigModel {
        // Runs only when nothing is cached. Later calls return the same instance, so every caller
        // shares and can mutate one object.
        if (userConfigModel == null) {
            val key_globalconfig_list: String = PreferencesConstant.getInstance().key_globalconfig_list
            userConfigModel = if (key_globalconfig_list.isEmpty()) {
                // 无缓存时使用默认配置
                UserConfigModel()
            } else {
                // Parses whatever JSON updateUserConfigModel last wrote with the same Gson
                // instance.
                GsonFactory.getSingletonGson().fromJson(key_globalconfig_list, UserConfigModel::class.java)
            }
        }
        return userConfigModel!!
    }

    /**
     * An empty jhtV counts as VERSION_NORMAL, so every version check below treats a blank value as
     * that version.
     */
    @JvmStatic
    fun getVersion(): String = getUserConfigModel().let { if (it.jhtV.isEmpty()) VERSION_NORMAL else it.jhtV }

    @JvmStatic
    fun getVersionIsFree(): Boolean = VERSION_FREE == getVersion()

    @Deprecated("1.2.7版本开始没有专业版 AJHT-6915")
    @JvmStatic
    fun getVersionIsNormal(): Boolean = VERSION_NORMAL == getVersion()

    /**
     * Also true for VERSION_NORMAL. An empty jhtV is mapped to VERSION_NORMAL by getVersion, so it
     * counts as the stall version too.
     */
    @JvmStatic
    fun getVersionIsStall(): Boolean = VERSION_STALL == getVersion() || getVersionIsNormal()

    @JvmStatic
    fun getVersionIsStallLive(): Boolean = VERSION_STALL_LIVE == getVersion()

    @JvmStatic
    fun getVersionIsSupper(): Boolean = VERSION_SUPPER == getVersion()

    /**
     * 高阶版 or 档口版
     */
    fun getVersionIsSupperOrStall() = VERSION_SUPPER == getVersion() || VERSION_STALL == getVersion()


    /**
     * An empty contract end date is returned as "--".
     */
    @JvmStatic
    fun getVersionEndDate(): String = getUserConfigModel().contractEDate.let { if (it.isEmpty()) "--" else it }

    @JvmStatic
    fun updateCusType(cusType: String) {
        // Same read-change-write pattern as the other update methods: the field is set on the
        // shared instance first, then the whole model is persisted.
        val cache = getUserConfigModel()
        cache.chooseCusType = cusType
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun updateCompanyPaymentCode(companyPaymentCode: String) {
        val cache = getUserConfigModel()
        cache.companyPaymentCode = companyPaymentCode
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getCompanyPaymentCode(): String = getUserConfigModel().companyPaymentCode

    @JvmStatic
    fun updateRememberSpecialPriceTip(rememberSpecialPriceTip: Boolean) {
        val cache = getUserConfigModel()
        cache.rememberSpecialPriceTip = rememberSpecialPriceTip
        updateUserConfigModel(cache)
    }

    /**
     * A null stored value reads as false.
     */
    @JvmStatic
    fun getRememberSpecialPriceTip(): Boolean =
        getUserConfigModel().rememberSpecialPriceTip ?: false

    @JvmStatic
    fun updateOpenOrderSameSkuNotMerge(openOrderSameSkuNotMerge: Boolean) {
        val cache = getUserConfigModel()
        cache.openOrderSameSkuNotMerge = openOrderSameSkuNotMerge
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getOpenOrderSameSkuNotMerge(): Boolean = getUserConfigModel().openOrderSameSkuNotMerge

    /**
     * Only an exact, case-sensitive match of chooseCusType with "anoner" returns true.
     */
    @JvmStatic
    fun getIsSanKe(): Boolean = "anoner" == getUserConfigModel().chooseCusType

    /**
     * Both an empty chooseCusType and the literal text "null" count as having no choice.
     */
    @JvmStatic
    fun getIsHasNotDefaultDrp() =
        getUserConfigModel().let { "null" == it.chooseCusType || it.chooseCusType.isEmpty() }

    /**
     * A null argument is stored as "", so this setter never leaves null in the field.
     */
    @JvmStatic
    fun updateCompanyMinStock(companyMinStock: String?) {
        val cache = getUserConfigModel()
        cache.companyMinStock = companyMinStock ?: ""
        updateUserConfigModel(cache)
    }

    /**
     * When order quantities may be decimal, this returns "" whatever minimum is stored. Otherwise
     * it returns companyMinStock, with null read as "".
     */
    @JvmStatic
    fun getCompanyMinStockJudgeDecimal(): String = if (getIsUseOrderQtyDecimal()) "" else getUserConfigModel().companyMinStock ?: ""

    @JvmStatic
    fun getCompanyMinStock(): String = getUserConfigModel().companyMinStock ?: ""

    @JvmStatic
    fun updateEnableMobileMessage(enableMobileMessage: Boolean) {
        val cache = getUserConfigModel()
        cache.enableMobileMessage = enableMobileMessage
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getEnableMobileMessage(): Boolean = getUserConfigModel().enableMobileMessage

    @JvmStatic
    fun getIsNoRestrictMinStock(): Boolean = getUserConfigModel().isNoRestrictMinStock

    @JvmStatic
    fun updateNoRestrictMinStock(isNoRestrictMinStock: Boolean) {
        val cache = getUserConfigModel()
        cache.isNoRestrictMinStock = isNoRestrictMinStock
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun updateEnableOrderDate(enableOrderDate: Boolean) {
        val cache = getUserConfigModel()
        cache.enableOrderDate = enableOrderDate
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getEnableOrderDate(): Boolean = getUserConfigModel().enableOrderDate

    @JvmStatic
    fun updateAiImgSearchOpen(open: Boolean) {
        val cache = getUserConfigModel()
        cache.isAiImageRecognition = open
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getAiImgSearchOpen(): Boolean = getUserConfigModel().isAiImageRecognition

    @JvmStatic
    fun updateEnablePickChangeSku(enablePickChangeSku: Boolean) {
        val cache = getUserConfigModel()
        cache.enablePickChangesku = enablePickChangeSku
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getEnablePickChangeSku(): Boolean = getUserConfigModel().enablePickChangesku

    @JvmStatic
    fun updateIsCustomPayDate(isCustomPayDate: Boolean) {
        val cache = getUserConfigModel()
        cache.isCustomPayDate = isCustomPayDate
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getIsCustomPayDate(): Boolean = getUserConfigModel().isCustomPayDate

    @JvmStatic
    fun updateIsExpressEnable(expressEnable: Boolean) {
        val cache = getUserConfigModel()
        cache.expressEnable = expressEnable
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getIsExpressEnable(): Boolean = getUserConfigModel().expressEnable

    /**
     * Compares ignoring case, so "sku" or "Sku" also return true. A null type returns false.
     */
    @JvmStatic
    fun getIsOrderSelectSkuType(): Boolean =
        "SKU".equals(getUserConfigModel().openOrderSelectSkuType, true)

    @JvmStatic
    fun updateOrderSelectSkuType(type: String) {
        val cache = getUserConfigModel()
        cache.openOrderSelectSkuType = type
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun updateJumpPage(jumpPage: String) {
        val cache = getUserConfigModel()
        cache.jumpPage = jumpPage
        updateUserConfigModel(cache)
    }

    /**
     * A null jumpPage falls back to "SuccessPage".
     */
    @JvmStatic
    fun getJumpPage(): String = getUserConfigModel().jumpPage ?: "SuccessPage"

    @JvmStatic
    fun updateIsOnlyUseArrears(isOnlyUseArrears: Boolean) {
        val cache = getUserConfigModel()
        cache.isOnlyUseArrears = isOnlyUseArrears
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getIsOnlyUseArrears(): Boolean = getUserConfigModel().isOnlyUseArrears

    @JvmStatic
    fun updateIsPurchasePushCalcAr(isPurchasePushCalcAr: Boolean) {
        val cache = getUserConfigModel()
        cache.isPurchasePushCalcAr = isPurchasePushCalcAr
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getIsPurchasePushCalcAr(): Boolean = getUserConfigModel().isPurchasePushCalcAr

    @JvmStatic
    fun updateIsSaveHisCostPrice(isSaveHisCostPrice: Boolean) {
        val cache = getUserConfigModel()
        // This flag is kept as an Int in the model: true becomes 1 and false becomes 0.
        // getIsSaveHisCostPrice treats only 1 as true.
        cache.isSaveHisCostPrice = if (isSaveHisCostPrice) 1 else 0
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getIsSaveHisCostPrice(): Boolean = getUserConfigModel().isSaveHisCostPrice == 1

    @JvmStatic
    fun updateIsShowShop(isShowShop: Boolean) {
        val cache = getUserConfigModel()
        cache.isShowShop = isShowShop
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getIsShowShop(): Boolean = getUserConfigModel().isShowShop

    @JvmStatic
    fun updateIsShowCostPrice(showCostPrice: Boolean) {
        val cache = getUserConfigModel()
        cache.showCostPrice = showCostPrice
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getIsShowCostPrice(): Boolean = getUserConfigModel().showCostPrice

    @JvmStatic
    fun updateIsShowSalePrice(showSalePrice: Boolean) {
        val cache = getUserConfigModel()
        cache.showSalePrice = showSalePrice
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getIsShowSalePrice(): Boolean = getUserConfigModel().showSalePrice

    @JvmStatic
    fun updateIsShowCusMobile(showCusMobile: Boolean) {
        val cache = getUserConfigModel()
        cache.showCusMobile = showCusMobile
        updateUserConfigModel(cache)
    }

    /**
     * The result comes from MenuConfigManager's check of the named menu permission, not from the
     * showCusMobile field that updateIsShowCusMobile writes.
     */
    @JvmStatic
    fun getIsShowCusMobile() =
        MenuConfigManager.isMenuPermissions(null, "@更多-客户管理-查看客户手机号")

    @JvmStatic
    fun updateIsUseOrderQtyDecimal(isUseOrderQtyDecimal: Boolean) {
        val cache = getUserConfigModel()
        cache.isUseOrderQtyDecimal = isUseOrderQtyDecimal
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getIsUseOrderQtyDecimal() = getUserConfigModel().isUseOrderQtyDecimal

    @JvmStatic
    fun updateIsShowOwner(isShowOwner: Boolean) {
        val cache = getUserConfigModel()
        cache.showOwner = isShowOwner
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getIsShowOwner(): Boolean = getUserConfigModel().showOwner

    @JvmStatic
    fun updateIsTakeAll(takeAll: Boolean) {
        val cache = getUserConfigModel()
        cache.takeAll = takeAll
        updateUserConfigModel(cache)
    }

    /**
     * Returns the takeAll field alone. getIsTakeAll adds the local switch.
     */
    @JvmStatic
    fun getCanTakeAll() = getUserConfigModel().takeAll

    /**
     * True only when the takeAll field is on and the local JustSP setting "take_all" is also true.
     * The local setting defaults to false when absent.
     */
    @JvmStatic
    fun getIsTakeAll(): Boolean = getCanTakeAll() && JustSP.getInstance().getJustSettingBoolean("take_all", false)

    @JvmStatic
    fun getIsPackActivated(): Boolean = getUserConfigModel().packActivated

    /**
     * Returns null when the model holds no tip, so callers must check for it.
     */
    @JvmStatic
    fun getVersionOver(): VersionOverTip? = getUserConfigModel().versionOverTip

    @JvmStatic
    fun updateEnableUpCollectionFiles(enableUpCollectionFiles: Boolean) {
        val cache = getUserConfigModel()
        cache.enableUpCollectionFiles = enableUpCollectionFiles
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getEnableUpCollectionFiles(): Boolean = getUserConfigModel().enableUpCollectionFiles

    /**
     * 创建采购方式
     */
    @JvmStatic
    var createPurchaseType: String?
        get() = getUserConfigModel().createPurchaseType
        set(value) {
            // Sets the field on the cached instance only and does not rewrite the preference JSON.
            // The value survives a restart only if a later update method persists the model.
            getUserConfigModel().createPurchaseType = value
        }

    /**
     * Both purchase checks compare against the enum's type value, so a null createPurchaseType
     * makes both false.
     */
    @JvmStatic
    val isOrderMergePurchase: Boolean
        get() = getUserConfigModel().createPurchaseType == CreatePurchaseTypeEnum.MERGE.type

    @JvmStatic
    val isOrderSplitPurchase: Boolean
        get() = getUserConfigModel().createPurchaseType == CreatePurchaseTypeEnum.SPLIT.type

    @JvmStatic
    fun updateShowWindowSkuName(showWindowSkuName: Boolean) {
        val cache = getUserConfigModel()
        cache.showWindowSkuName = showWindowSkuName
        updateUserConfigModel(cache)
    }

    /**
     * A null field reads as false here and in the other "== true" getters below.
     */
    @JvmStatic
    fun getShowWindowSkuName(): Boolean = getUserConfigModel().showWindowSkuName == true

    @JvmStatic
    fun updateShowGiftBtn(isShowGiftBtn: Boolean) {
        val cache = getUserConfigModel()
        cache.isShowGiftBtn = isShowGiftBtn
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getShowShowGiftBtn(): Boolean = getUserConfigModel().isShowGiftBtn == true

    @JvmStatic
    fun getReceiveMiniShop(): Boolean = getUserConfigModel().receiveMiniShop == true

    @JvmStatic
    fun updateIsSearchInputIsEmpty(searchInputIsEmpty: Boolean) {
        val cache = getUserConfigModel()
        cache.searchInputIsEmpty = searchInputIsEmpty
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getIsSplitDeliveries(): Boolean = getUserConfigModel().isSplitDeliveries

    @JvmStatic
    fun updateIsSplitDeliveries(isSplitDeliveries: Boolean){
        val cache = getUserConfigModel()
        cache.isSplitDeliveries = isSplitDeliveries
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getIsSearchInputIsEmpty(): Boolean = getUserConfigModel().searchInputIsEmpty

    @JvmStatic
    fun getIsInviteCompany(): Boolean = getUserConfigModel().isInviteCompany

    @JvmStatic
    fun getIsInviteFirstLogin(): Boolean = getUserConfigModel().isInviteFirstLogin

    @JvmStatic
    fun getIsShowPromotionBanner(): Boolean = getUserConfigModel().isShowPromotionBanner

    @JvmStatic
    fun getGiftDays(): Int = getUserConfigModel().giftDays

    /**
     * A null creation value reads as "".
     */
    @JvmStatic
    fun getCompanyCreated(): String = getUserConfigModel().companyCreated.orEmpty()

    /**
     * Only the exact lowercase string "true" enables four decimals. Null or "TRUE" gives false.
     */
    @JvmStatic
    fun getSkuPriceFourDecimal(): Boolean = getUserConfigModel().skuPriceFourDecimal == "true"

    @JvmStatic
    fun getSkuPriceDot(): Int{
        // Gives the number of decimal places for SKU prices: 4 when four-decimal pricing is on,
        // otherwise 2.
        return if (getSkuPriceFourDecimal()) 4 else 2
    }

    @JvmStatic
    fun getIsMainWareHouse(): Boolean = getUserConfigModel().isMainWareHouse == true

    @JvmStatic
    fun updateIsOpenWs(isOpenWs: Boolean) {
        val cache = getUserConfigModel()
        cache.isOpenWs = isOpenWs
        updateUserConfigModel(cache)
    }

    @JvmStatic
    fun getIsOpenWs(): Boolean {
        return getUserConfigModel().isOpenWs == true
    }

    /**
     * 台账结算
     */
    @JvmStatic
    var isStandingBookSettlement: Boolean
        get() = getUserConfigModel().isStandingBookSettlement == true
        set(value) {
            // Like createPurchaseType, this changes only the in-memory model and is not written to
            // the preference here.
            getUserConfigModel().isStandingBookSettlement = value
        }

    /**
     * 是否强制质检
     */
    @JvmStatic
    var isCompulsionInspection: Boolean
        get() = getUserConfigModel().isCompulsionInspection == true
        set(value) {
            // Changes only the in-memory model. It is persisted only by a later update call such
            // as updateSaleConfig.
            getUserConfigModel().isCompulsionInspection = value
        }

    /**
     * 开单策略详情 isStandingBookSettlement isCompulsionInspection
     */
    @JvmStatic
    var openOrderCompanyConfig: CompanyConfigModel?
        get() = getUserConfigModel().openOrderCompanyConfig
        set(value) {
            // Changes only the in-memory model, with no preference write.
            getUserConfigModel().openOrderCompanyConfig = value
        }

    /**
     * 销售开单设置
     */
    @JvmStatic
    fun updateSaleConfig(config: SaleSettingModel) {
        val cache = getUserConfigModel()
        // A null in any of these checkout rules defaults to true, so a missing rule turns the
        // matching option on.
        cache.enableOrderDate = config.checkoutRuleModel.enableOrderDate ?: true
        cache.isCustomPayDate = config.checkoutRuleModel.isCustomPaydate ?: true
        cache.expressEnable = config.checkoutRuleModel.expressEnable ?: true
        cache.enableUpCollectionFiles = config.checkoutRuleModel.enableUpCollectionFiles ?: true
        cache.showOwner = config.checkoutRuleModel.showOwner ?: true

        /**
         * 台账结算+质检设置
         */
        cache.isCompulsionInspection = config.isCompulsionInspection
        // The inspection flag and the company config are copied as given, with no fallback.
        cache.openOrderCompanyConfig = config.openOrderCompanyConfig

        // All fields change on the shared instance first and are then persisted in one write.
        updateUserConfigModel(cache)
    }

    /**
     * The version checks compare jhtV with these strings by exact equality. A non-empty value
     * outside this set makes every check false.
     */
    const val VERSION_FREE = "基础版"
    const val VERSION_NORMAL = "专业版"
    const val VERSION_STALL = "聚货通档口版"
    const val VERSION_STALL_LIVE = "聚货通档口直播版"
    const val VERSION_SUPPER = "高阶版"
}
