/*
 * Sorts supplier and customer lists in place according to the sort option picked from a dropdown,
 * building one comparator per option. Each comparator first compares the chosen key, an amount or
 * a date string, in the requested direction. Only when that key ties does it fall back to
 * handleSupplierPy or handleCustomerPy, which compare flag, mnemonic, spell and finally the name,
 * all uppercased. In customerSort, clearModel switches every amount comparison between calcIoAr
 * and calcAr. No state is kept between calls, and the caller's list is the one reordered.
 */
package com.tortarel.jht.midappfeaturesmodule.utils

import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.midappfeaturesmodule.constant.CustomerSortEnum
import com.tortarel.jht.midappfeaturesmodule.constant.SupplierSortEnum
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel

/**
 * 排序工具类
 * 1.ps:根据下拉选中的条件进行排序操作
 */
object SortUtils {

    /**
     * 供应商排序
     * 1.根据下拉框选择的类型进行排序
     */
    @JvmStatic
    fun supplierSort(mSortEnum: SupplierSortEnum, keyList: ArrayList<SupplierModel>) {
        //根据选中的下拉条件，对进行首字母的排序
        when (mSortEnum) {
            // DEFAULT uses only the name chain, so suppliers that tie on every level keep their
            // existing relative order, because sortWith is a stable sort.
            SupplierSortEnum.DEFAULT -> {

                //默认排
                keyList.sortWith { d1, d2 -> handleSupplierPy(d1, d2) }
            }

            SupplierSortEnum.AMOUNT_DOWN, SupplierSortEnum.AMOUNT_UP -> {

                //金额升/降序
                keyList.sortWith { d1, d2 ->

                    val flag = when (mSortEnum) {
                        // Both directions share one comparator, and descending order comes from
                        // swapping the arguments to NumberUtils.compareTo rather than from
                        // negating its result.
                        SupplierSortEnum.AMOUNT_UP -> {

                            //升序
                            NumberUtils.compareTo(d1.ap, d2.ap)
                        }

                        else -> {

                            //降序
                            NumberUtils.compareTo(d2.ap, d1.ap)
                        }
                    }

                    // A nonzero amount result decides the order. Equal amounts fall through to the
                    // name chain, so ties still get a repeatable order.
                    if (flag != 0)
                        flag
                    else
                        handleSupplierPy(d1, d2)
                }
            }

            // Dates are compared as plain strings, so the order is lexicographic and no parsing
            // happens. A null lastDealDate is replaced by safeDayString's fixed fallback, so every
            // element has a value and all null dates tie with one another.
            SupplierSortEnum.DATE_TRADE_DOWN, SupplierSortEnum.DATE_TRADE_UP -> {

                //最后交易时间降/升序
                keyList.sortWith { d1, d2 ->

                    //最后交易日期可能为空,这里处理一下
                    val d1Time = safeDayString(d1.lastDealDate)

                    //最后交易日期可能为空,这里处理一下
                    val d2Time = safeDayString(d2.lastDealDate)

                    // If d1Time sorts after d2Time, DATE_TRADE_DOWN computes
                    // d2Time.compareTo(d1Time), which is negative, so d1 is placed first and later
                    // dates lead.
                    val flag = when (mSortEnum) {

                        SupplierSortEnum.DATE_TRADE_DOWN -> {

                            //降序
                            d2Time.compareTo(d1Time)
                        }

                        else -> {

                            //升序
                            d1Time.compareTo(d2Time)
                        }
                    }

                    if (flag != 0)
                        flag
                    else
                        handleSupplierPy(d1, d2)
                }
            }
        }

    }

    /**
     * 客户排序
     * 1.根据下拉框选择的类型进行排序
     */
    @JvmStatic
    fun customerSort(
        mSortEnum: CustomerSortEnum,
        clearModel: Boolean,
        keyList: ArrayList<DistributorModel>
    ) {
        //根据选中的下拉条件，对进行首字母的排序
        when (mSortEnum) {
            // Uses the same approach as the supplier DEFAULT branch, but with the customer name
            // chain, whose last level compares showNameStr().
            CustomerSortEnum.DEFAULT -> {

                //默认排
                keyList.sortWith { d1, d2 -> handleCustomerPy(d1, d2) }
            }

            // clearModel is read on every comparison, and both operands always take the same
            // field, so calcIoAr and calcAr are never compared against each other within one sort.
            CustomerSortEnum.AMOUNT_DOWN, CustomerSortEnum.AMOUNT_UP -> {

                //金额升/降序
                keyList.sortWith { d1, d2 ->

                    val flag = when (mSortEnum) {
                        CustomerSortEnum.AMOUNT_UP -> {

                            //升序
                            NumberUtils.compareTo(
                                if (clearModel)
                                    d1.calcIoAr
                                else
                                    d1.calcAr,
                                if (clearModel)
                                    d2.calcIoAr
                                else
                                    d2.calcAr
                            )
                        }

                        else -> {

                            //降序
                            NumberUtils.compareTo(
                                if (clearModel)
                                    d2.calcIoAr
                                else
                                    d2.calcAr,
                                if (clearModel)
                                    d1.calcIoAr
                                else
                                    d1.calcAr
                            )
                        }
                    }

                    if (flag != 0)
                        flag
                    else
                        handleCustomerPy(d1, d2)
                }
            }

            //建档时间排序（新增金额进行排序）
            CustomerSortEnum.DATE_UP, CustomerSortEnum.DATE_DOWN -> {
                // Orders by created, then by amount, then by the name chain. The amount tie-break
                // passes d2 before d1 in both directions, the same order the AMOUNT_DOWN branch
                // uses, so it does not follow DATE_UP or DATE_DOWN.
                keyList.sortWith { d1, d2 ->

                    val flag = when (mSortEnum) {

                        //升序
                        CustomerSortEnum.DATE_UP -> {

                            d1.created.compareTo(d2.created)
                        }

                        //降序
                        else -> {
                            d2.created.compareTo(d1.created)
                        }
                    }

                    if (flag != 0)
                        flag
                    else {

                        // Chooses the field from clearModel in the same way as the amount
                        // branches.
                        val flag = NumberUtils.compareTo(
                            if (clearModel)
                                d2.calcIoAr
                            else
                                d2.calcAr,
                            if (clearModel)
                                d1.calcIoAr
                            else
                                d1.calcAr
                        )

                        if (flag != 0)
                            flag
                        else
                            handleCustomerPy(d1, d2)
                    }
                }
            }

            // Uses the same string comparison and null fallback as the supplier trade-date branch,
            // applied here to lastTradeDate.
            CustomerSortEnum.DATE_TRADE_DOWN, CustomerSortEnum.DATE_TRADE_UP -> {

                keyList.sortWith { d1, d2 ->

                    val d1Time = safeDayString(d1.lastTradeDate)

                    val d2Time = safeDayString(d2.lastTradeDate)

                    val flag = when (mSortEnum) {

                        CustomerSortEnum.DATE_TRADE_DOWN -> {

                            //降序
                            d2Time.compareTo(d1Time)
                        }

                        else -> {

                            //升序
                            d1Time.compareTo(d2Time)
                        }
                    }

                    if (flag != 0)
                        flag
                    else
                        handleCustomerPy(d1, d2)
                }
            }
        }

    }

    /**
     * 处理为空的时间
     */
    fun safeDayString(dateStr: String?): String {
        // Only null is replaced. Any non-null value, even an empty one, is returned unchanged and
        // compared as it is.
        return dateStr ?: "0001-01-01 00:00:00"
    }

    /**
     * 排序拼音转为大写
     */
    private fun handleSupplierPy(d1: SupplierModel, d2: SupplierModel): Int {
        // flag stays 0 until one level differs, and each deeper level runs only while flag is
        // still 0. A level where both values are null is skipped and leaves flag at 0.
        var flag = 0

        //先比较标志
        if (d1.flag != null || d2.flag != null) {
            // A missing key compares as an empty string, so entries without it sort before
            // entries that have it.
            flag = (d1.flag ?: "").uppercase().compareTo((d2.flag ?: "").uppercase())
        }

        // Because both sides are uppercased, a flag of "a" against "A" gives 0, so the comparison
        // moves on to mnemonic.
        if (flag == 0) {

            //比较助记码
            if (d1.mnemonic != null || d2.mnemonic != null) {
                flag = (d1.mnemonic ?: "").uppercase().compareTo((d2.mnemonic ?: "").uppercase())
            }

            if (flag == 0) {

                //比较汉语拼音
                if (d1.spell != null || d2.spell != null) {
                    flag = (d1.spell ?: "").uppercase().compareTo((d2.spell ?: "").uppercase())
                }

                // This is the final level. A 0 here is returned as a full tie, and sortWith then
                // keeps the original order of the two suppliers.
                if (flag == 0) {

                    //比较名称
                    flag = d1.name.uppercase().compareTo(d2.name.uppercase())
                }
            }
        }

        return flag
    }

    /**
     * 排序拼音转为大写
     */
    private fun handleCustomerPy(d1: DistributorModel, d2: DistributorModel): Int {

        // Runs the same chain as handleSupplierPy but returns as soon as a level differs. The last
        // level compares showNameStr() rather than name.
        var flag = 0

        //先比较标志
        if (d1.flag != null || d2.flag != null) {
            flag = (d1.flag ?: "").uppercase().compareTo((d2.flag ?: "").uppercase())
        }

        if (flag != 0) {

            return flag
        }

        // Any nonzero flag has already returned above, so this block runs exactly when the flag
        // level tied or was skipped.
        if (flag == 0) {

            //比较助记码
            if (d1.mnemonic != null || d2.mnemonic != null) {
                flag = (d1.mnemonic ?: "").uppercase().compareTo((d2.mnemonic ?: "").uppercase())
            }

            if (flag != 0) {

                return flag
            }

            if (flag == 0) {

                //比较汉语拼音
                if (d1.spell != null || d2.spell != null) {
                    // Comparing spell "zhang" with null gives "ZHANG" against "", which is
                    // positive, so the customer with no spell comes first.
                    flag = (d1.spell ?: "").uppercase().compareTo((d2.spell ?: "").uppercase())
                }

                if (flag != 0) {

                    return flag
                }

                // Reached only when flag, mnemonic and spell all tie. The comparison of uppercased
                // display names gives the final result.
                if (flag == 0) {

                    //比较名称
                    flag = d1.showNameStr().uppercase()
                        .compareTo(d2.showNameStr().uppercase())
                }
            }
        }

        return flag

    }
}
