/*
 * Lazily filters customers against the filter state held on CustomerManagerListActivity, checking
 * selected labels, then last-trade time, then the grouped option filters, then the search text. A
 * customer is dropped at the first check it fails and yielded otherwise. Because the result is a
 * sequence, the activity's fields are read during iteration, not when filterCustomers is called.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.utils.kotlin.parseDouble
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel

// ---------- Filter operator ----------
internal fun filterCustomers(list: List<DistributorModel>, activity: CustomerManagerListActivity): Sequence<DistributorModel> = sequence {
    for (it in list) {
        // 筛选标签
        if (activity.mSelectLabelList.isNotEmpty()) {
            // With no labels, a customer passes only if "无标签" is selected; otherwise one selected
            // label text must equal one of its label names.
            if (it.labels.isNullOrEmpty()) {
                if (activity.mSelectLabelList.any { label -> label.text == "无标签" }) {
                    // pass
                } else continue
            } else if (activity.mSelectLabelList.none { label -> it.labels!!.any { l -> label.text == l.label } }) {
                continue
            }
        }
        // 筛选时间
        if (activity.mSelectTime != activity.mTimeAll) {
            val day = it.lastTradeDateSubDay
            val time = activity.mSelectTime.id.parseInt()
            // mTime1 keeps only customers with lastTradeDateSubDay 0; other options keep customers
            // with at least the id's day count, e.g. id "30" keeps 45 days and skips 10.
            if ((activity.mSelectTime == activity.mTime1 && day != 0) || (activity.mSelectTime != activity.mTime1 && day < time)) {
                continue
            }
        }

        // 筛选 业务员 状态 协同状态 客户等级 欠款状态 小程序合作状态
        var whereNum = 0
        // Each selected filter adds at most one: with no child options it counts outright,
        // otherwise the first matching child counts and break ends the child loop; unhandled ids
        // never count.
        activity.mSelectFilterList.forEach { filter ->
            if (filter.nextNode.isNullOrEmpty()) {
                whereNum++
            } else {
                for (child in filter.nextNode!!) {
                    when (filter.id) {
                        "业务员" -> {
                            whereNum++
                            break
                        }

                        "状态" -> {
                            if (child.id == it.enabled.lowercase() && it.isAnon != true) {
                                whereNum++
                                break
                            }
                        }

                        "协同状态" -> {
                            if (it.isSupplyAndPurchaseCooperation && child.id == "深度协同中") {
                                whereNum++
                                break
                            } else if (!it.isSupplyAndPurchaseCooperation && child.id == "未深度协同") {
                                whereNum++
                                break
                            }
                        }

                        "客户等级" -> {
                            if (child.id == it.level) {
                                whereNum++
                                break
                            }
                        }

                        "欠款状态" -> {
                            // getClearModel() chooses which receivable field is read; its sign
                            // picks the matching option, e.g. 12.5 matches "待收", -3 matches "待退"
                            // and 0 matches "已结清".
                            val money =
                                if (activity.getClearModel()) it.calcIoAr.parseDouble() else it.calcAr.parseDouble()
                            if (money == 0.0 && child.id == "已结清") {
                                whereNum++
                                break
                            } else if (money > 0 && child.id == "待收") {
                                whereNum++
                                break
                            } else if (money < 0 && child.id == "待退") {
                                whereNum++
                                break
                            }
                        }

                        "小程序合作状态" -> {
                            if (it.isAppletsCooperated && child.id == "已合作") {
                                whereNum++
                                break
                            } else if (!it.isAppletsCooperated && child.id == "未合作") {
                                whereNum++
                                break
                            }
                        }

                    }

                }
            }
        }
        // A customer must match every selected filter, e.g. two filters with only one matching
        // give 1 < 2, and it is skipped.
        if (whereNum < activity.mSelectFilterList.size) {
            continue
        }

        // 筛选搜索
        val keyWord = activity.mEtSearch.text.toString().lowercase()
        // An empty keyword keeps everyone; otherwise the lowercased keyword must occur in name,
        // alias, spell, mnemonic or mobile, and null fields never match.
        if (keyWord.isEmpty() || (it.cusName?.lowercase()
                ?.contains(keyWord) == true || it.alias?.lowercase()
                ?.contains(keyWord) == true || it.spell?.lowercase()
                ?.contains(keyWord) == true || it.mnemonic?.lowercase()
                ?.contains(keyWord) == true || it.mobile?.lowercase()
                ?.contains(keyWord) == true)
        ) {
            yield(it)
        }
    }
}
