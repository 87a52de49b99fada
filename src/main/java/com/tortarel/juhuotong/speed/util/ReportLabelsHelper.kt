/*
 * Builds the list of column titles a report shows, chosen by a storage key from the constants
 * below. getItemShowList reads a saved JSON array of MulCheckModel entries through JustSP and
 * keeps the checked titles in saved order. For some reports it then adds titles the saved list
 * lacks. If nothing is stored, parsing fails or the parsed list is empty, it falls back to
 * getInitItemShowList, whose private getters build a fresh default list on every call. An unknown
 * key ends as an empty list.
 */
package com.tortarel.juhuotong.speed.util

import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel

/**
 * 公共类，用于处理报表标题所用
 */
class ReportLabelsHelper {
    /**
     * Each constant is both the JustSP setting key and the switch that picks the default list and
     * the insert rules.
     */
    companion object {
        const val SP_GOODS_REPORT = "商品itemShowList"
        const val SP_DRP_REPORT = "客户分析itemShowList"
        const val SP_SUPPLIER_REPORT = "供应商分析itemShowList"
        const val SP_CATEGORY_REPORT = "分类分析itemShowList"
        const val SP_SELLER_REPORT = "业务员分析itemShowList"
        const val SP_DRP_DETAIL_REPORT = "客户分析详情itemShowList"
        const val SP_SPEC_OF_GOODS_REPORT = "规格itemShowList"
        const val SP_DRP_OF_GOODS_REPORT = "客户itemShowList"
        const val SP_SHOP_OF_GOODS_REPORT = "店铺itemShowList"
        const val SP_PURCHASE_OF_GOODS_REPORT = "入库itemShowList"
    }

    /**
     * 根据缓存因子获取缓存中的数据
     */
    fun getItemShowList(spString: String): ArrayList<String> {
        // Stays null unless a non-empty saved list was parsed; null sends the method to the
        // defaults at the end.
        var goodsList: ArrayList<String>? = null
        val listString: String? = JustSP.getInstance().getJustSetting(spString)
        if (StringUtil.isNotEmpty(listString)) {
            try {
                // Saved text is rewritten so entries titled "利润" are read as "毛利"; a parse failure
                // is swallowed by the catch below, leaving goodsList null.
                val list: List<MulCheckModel> = JSON.parseArray(listString!!.replace("利润", "毛利"), MulCheckModel::class.java)
                if (list != null && list.size > 0) {
                    // Once created, this list is returned instead of the defaults, even if no
                    // saved item was checked and only appended titles end up in it.
                    goodsList = ArrayList()
                    //原有数组有，那么将其取出更新依赖的数据
                    var hasMarginRate = false
                    var hasMarketPrice = false
                    var hasNotNumber = false
                    var hasPurchasingNumber = false
                    var hasCostPrice = false
                    var hasCurrentStock = false
                    var hasUsableNumber = false
                    var hasNetSaleNumber = false
                    //是否所有标题都已勾选
                    var currentSelectNumber = true
                    // Both indexes are positions in the full saved list, found by the first
                    // matching title, and stay 0 when the title is absent.
                    var saleCountIndex = 0
                    var currentStockNumber = 0
                    // Every has-flag records that a title exists in the saved list, checked or
                    // not, so an unchecked title is never added back.
                    for (model in list) {
                        //销量
                        if (model.text == "销量") {
                            saleCountIndex = list.indexOf(model)
                        }
                        if (model.text == "库存") {
                            currentStockNumber = list.indexOf(model)
                        }
                        //是否已经有选择的标题
                        if (model.isChecked) {
                            // Only checked titles reach the result, in saved order.
                            goodsList.add(model.text)
                        }
                        //可用数
                        if (model.text == "可用数") {
                            hasUsableNumber = true
                        }
                        //查看是否已经有库存
                        if (model.text == "库存") {
                            hasCurrentStock = true
                        }
                        //查看是否有销售均价
                        if (model.text == "销售均价") {
                            hasMarketPrice = true
                        }
                        //查看是否有毛利率
                        if (model.text == "毛利率") {
                            hasMarginRate = true
                        }
                        //查看是否有净销量
                        if (model.text == "净销量") {
                            hasNetSaleNumber = true
                        }
                        //查看是否有未发数
                        if (model.text == "未发数") {
                            hasNotNumber = true
                        }
                        if (model.text == "采购在途") {
                            hasPurchasingNumber = true
                        }
                        if (model.text == "成本价") {
                            hasCostPrice = true
                        }
                        if (!model.isChecked) {
                            // One unchecked item clears the flag, which blocks the two positional
                            // inserts below.
                            currentSelectNumber = false
                        }
                    }
                    if (spString == SP_GOODS_REPORT
                        || spString == SP_SPEC_OF_GOODS_REPORT
                        || spString == SP_DRP_OF_GOODS_REPORT) {
                        // These inserts run only when every item is checked, so goodsList then
                        // matches the saved list and its indexes line up. Example: saved [销量, 库存,
                        // 毛利] with nothing unchecked gives saleCountIndex 0 and currentStockNumber
                        // 1, so "未发数" goes in at 1 to make [销量, 未发数, 库存, 毛利].
                        if (!hasNotNumber && currentSelectNumber) {
                            goodsList.add(saleCountIndex + 1, "未发数")
                            // The insert landed before "库存", shifting it right; in the example its
                            // index goes from 1 to 2.
                            if (currentStockNumber > saleCountIndex) {
                                currentStockNumber++
                            }
                        }
                    }
                    if (spString == SP_GOODS_REPORT || spString == SP_SPEC_OF_GOODS_REPORT) {
                        if (!hasPurchasingNumber && currentSelectNumber) {
                            // Continuing the example, "采购在途" goes in at 3, right after "库存": [销量,
                            // 未发数, 库存, 采购在途, 毛利].
                            goodsList.add(currentStockNumber + 1, "采购在途")
                        }
                    }
                    if (spString == SP_GOODS_REPORT) {
                        if (!hasNetSaleNumber) {
                            // Appended to the goods report whenever missing, even when some items
                            // are unchecked.
                            goodsList.add("净销量")
                        }
                    }
                    // The block runs only when "库存" is missing; if "库存" was saved, a missing "可用数"
                    // is not added.
                    if ((spString == SP_GOODS_REPORT || spString == SP_SPEC_OF_GOODS_REPORT) && !hasCurrentStock) {
                        if (!hasCurrentStock) {
                            goodsList.add("库存")
                        }
                        if (!hasUsableNumber) {
                            goodsList.add("可用数")
                        }
                    }
                    if ((spString == SP_GOODS_REPORT || spString == SP_DRP_OF_GOODS_REPORT)) {
                        if (!hasMarketPrice) {
                            if (!hasMarketPrice) {
                                // With more than two titles, "销售均价" is placed third, so [销量, 未发数,
                                // 销售金额] becomes [销量, 未发数, 销售均价, 销售金额]; shorter lists get it
                                // appended.
                                if (goodsList.size > 2) {
                                    goodsList.add(2, "销售均价")
                                } else {
                                    goodsList.add("销售均价")
                                }
                            }
                        }
                    }
                    if ((spString == SP_GOODS_REPORT || spString == SP_DRP_REPORT)) {
                        if (!hasMarginRate) {
                            // Added at the end for the goods and customer-analysis reports.
                            goodsList.add("毛利率")
                        }
                    }
                    if (spString == SP_GOODS_REPORT || spString == SP_SPEC_OF_GOODS_REPORT) {
                        if (!hasCostPrice) {
                            // Added at the end for the goods and spec reports.
                            goodsList.add("成本价")
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        if (goodsList == null) {
            goodsList = getInitItemShowList(spString)
        }
        // Covers keys with no default list, for which getInitItemShowList returns null.
        return goodsList ?: ArrayList()
    }

    /**
     * 默认显示列表
     */
    fun getInitItemShowList(spString: String): ArrayList<String>? {
        // Each branch returns a new list from its getter, so callers can change the result without
        // affecting later calls; unknown keys reach the null return.
        when (spString) {
            //商品
            SP_GOODS_REPORT -> {
                return goodsShowArrayList
            }
            //客户单品
            SP_DRP_OF_GOODS_REPORT -> {
                return drpOfGoodsShowArrayList
            }
            //客户详情
            SP_DRP_DETAIL_REPORT -> {
                return drpDetailShowArrayList
            }
            //入库明细
            SP_PURCHASE_OF_GOODS_REPORT -> {
                return purchaseOfGoodsShowArrayList
            }
            //店铺单品
            SP_SHOP_OF_GOODS_REPORT -> {
                return shopOfGoodsShowArrayList
            }
            //规格
            SP_SPEC_OF_GOODS_REPORT -> {
                return specOfGoodsShowArrayList
            }
            //客户分析
            SP_DRP_REPORT -> {
                return drpShowArrayList
            }
            //业务员报表
            SP_SELLER_REPORT -> {
                return sellerShowArrayList
            }
            //分类分析
            SP_CATEGORY_REPORT -> {
                return categoryShowArrayList
            }
            //供应商分析
            SP_SUPPLIER_REPORT -> {
                return supplierShowArrayList
            }
        }
        return null
    }

    /**
     * Holds every title getItemShowList may add for the goods report, so an upgraded saved list
     * and the default use the same set.
     */
    private val goodsShowArrayList: ArrayList<String>
        get() {
            val arrayList = arrayListOf(
                "销量",
                "未发数",
                "销售金额",
                "销售均价",
                "成本价",
                "退货数",
                "退货金额",
                "退货率",
                "净销量",
                "毛利",
                "毛利率",
                "库存",
                "采购在途",
                "可用数")
            return arrayList
        }
    private val supplierShowArrayList: ArrayList<String>
        //供应商分析报表
        get() {
            val arrayList = arrayListOf(
                "销量",
                "销售金额",
                "退货数",
                "退货金额",
                "退货率",
                "毛利",
                "毛利率",
                "库存",
                "采购在途",
                "可用数",
                "未发数")
            return arrayList
        }

    /**
     * Same titles as the supplier list; only the order of "可用数" and "采购在途" differs.
     */
    private val categoryShowArrayList: ArrayList<String>
        get() {
            val arrayList = arrayListOf(
                "销量",
                "销售金额",
                "退货数",
                "退货金额",
                "退货率",
                "毛利",
                "毛利率",
                "库存",
                "可用数",
                "采购在途",
                "未发数")
            return arrayList
        }

    /**
     * 规格报表显示列表
     */
    private val specOfGoodsShowArrayList: ArrayList<String>
        get() {
            // Includes the titles added for the spec report ("未发数", "采购在途", "库存", "可用数", "成本价")
            // but not "销售均价" or "毛利率", which are never added for it.
            val arrayList = arrayListOf(
                "销量",
                "未发数",
                "销售金额",
                "成本价",
                "退货数",
                "退货金额",
                "退货率",
                "毛利",
                "库存",
                "采购在途",
                "可用数")
            return arrayList
        }

    /**
     * 客户商品流水显示列表
     */
    private val drpOfGoodsShowArrayList: ArrayList<String>
        get() {
            // Includes "未发数" and "销售均价", the two titles getItemShowList adds for this key.
            val arrayList = arrayListOf(
                "销量",
                "未发数",
                "销售金额",
                "销售均价",
                "退货数",
                "退货金额",
                "退货率",
                "毛利"
            )
            return arrayList
        }

    /**
     * 店铺单品显示列表
     */
    private val shopOfGoodsShowArrayList: ArrayList<String>
        get() {
            return arrayListOf("销量", "销售金额", "退货数", "退货金额", "退货率", "毛利")
        }

    /**
     * 入库单品显示列表
     */
    private val purchaseOfGoodsShowArrayList: ArrayList<String>
        get() {
            // Uses purchase-side titles that appear in no other default list.
            return arrayListOf("采购入库", "采购退货")
        }
    private val drpShowArrayList: ArrayList<String>
        get() {
            // Includes "毛利率", the only title getItemShowList adds for customer analysis.
            val arrayList = arrayListOf(
                "销量",
                "销售金额",
                "退货数",
                "退货金额",
                "退货率",
                "毛利",
                "毛利率",
                "净销量"
            )
            return arrayList
        }

    private val drpDetailShowArrayList: ArrayList<String>
        get() {
            return arrayListOf("销量", "销售金额", "退货数", "退货金额", "退货率", "毛利", "净销量")
        }

    private val sellerShowArrayList: ArrayList<String>
        //业务员报表显示列表
        get() {
            // The only default list with "订单数", and it has no "退货率".
            return arrayListOf("销量", "销售金额", "退货数", "退货金额", "订单数", "毛利")
        }

}
