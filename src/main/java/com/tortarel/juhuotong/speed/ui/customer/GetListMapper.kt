/*
 * Turns a list response into a pair of this page's rows and the raw response, and rebuilds the
 * fragment's selection state as a side effect. On refresh, it resets the uncleared-order count. It
 * then rebuilds mSelectList and the mSelectPriceSb total, either from all uncleared rows when
 * mAllCheckLl is selected or from the previous selection matched by oId. On the first load it also
 * sets a default date range. On load-more, it adds uncleared rows to the count, and also to the
 * selection when mAllCheckLl is selected.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerClearAccountListItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerClearAccountListModel

import io.reactivex.rxjava3.functions.Function

import kotlin.Pair

class GetListMapper(isRefresh: Boolean, fragment: CustomerClearAccountListFragment) : Function<ResponseModel<CustomerClearAccountListModel>, Pair<ArrayList<CustomerClearAccountListItemModel>, ResponseModel<CustomerClearAccountListModel>>> {
    private val isRefresh: Boolean
    private val fragment: CustomerClearAccountListFragment
    override fun apply(response: ResponseModel<CustomerClearAccountListModel>): Pair<ArrayList<CustomerClearAccountListItemModel>, ResponseModel<CustomerClearAccountListModel>> {
        val list = ArrayList<CustomerClearAccountListItemModel>()
        // A null datas becomes an empty list, while a null data throws.
        list.addAll(response.data!!.datas ?: ArrayList())
        if (isRefresh) {
            fragment.mIsNoOrderClearedCount = 0
            val tempList = ArrayList<CustomerClearAccountListItemModel>()
            if (fragment.mAllCheckLl.isSelected()) {
                for (item in list) {
                    if (fragment.isOrderCleared(item)) {
                        continue
                    }
                    fragment.mIsNoOrderClearedCount++
                    tempList.add(item)
                }
            } else {
                // Keeps previously selected orders that reappear in the fresh page and are still
                // uncleared. The fresh item is kept, so its current waitAmount is summed, and
                // selections absent from this page are dropped. Example: selected oIds A and B
                // with a page holding A and C leaves only A.
                for (selectItem in fragment.mSelectList) {
                    for (item in list) {
                        if (item.oId == selectItem.oId) {
                            if (fragment.isOrderCleared(item)) {
                                continue
                            }
                            tempList.add(item)
                            break
                        }
                    }
                }
                // The count covers every uncleared row on the page, selected or not.
                for (item in list) {
                    if (fragment.isOrderCleared(item)) {
                        continue
                    }
                    fragment.mIsNoOrderClearedCount++
                }
            }
            // The total is rebuilt from nothing by summing waitAmount over the kept rows in order,
            // so amounts 30 and 20 give 50.
            fragment.mSelectList.clear()
            fragment.mSelectPriceSb.clear()
            if (!tempList.isEmpty()) {
                for (item in tempList) {
                    val add: String = NumberUtils.add(fragment.mSelectPriceSb.toString(), item.waitAmount)
                    fragment.mSelectPriceSb.clear()
                    fragment.mSelectPriceSb.append(add)
                    fragment.mSelectList.add(item)
                }
            }

            //第一次加载完成默认开始时间结束时间
            if (fragment.mStartTimeP.first.isEmpty()) {
                if (!response.data?.beginDate.isNullOrEmpty()) {
                    var upToDay: String
                    // If beginDate is shorter than ten characters, subSequence throws. The start
                    // then falls back to the date DateUtil.getNextDay returns for offset -29.
                    upToDay = try {
                        response.data?.beginDate?.subSequence(0, 10).toString()
                    } catch (e: Exception) {
                        DateUtil.getNextDay(DateUtil.YMD, -29).toString()
                    }
                    fragment.mStartTimeP = Pair("自定义", upToDay)
                    upToDay = DateUtil.getNextDay(DateUtil.YMD, 0)
                    fragment.mEndTimeP = Pair("自定义", upToDay)
                }
            }
        } else {
            // Load-more keeps the existing selection and count and only adds this page's uncleared
            // rows. When mAllCheckLl is selected, each such row is also selected and its
            // waitAmount is added to the total.
            for (item in list) {
                if (fragment.isOrderCleared(item)) {
                    continue
                }
                fragment.mIsNoOrderClearedCount++
                if (fragment.mAllCheckLl.isSelected()) {
                    fragment.mSelectList.add(item)
                    val add: String = NumberUtils.add(fragment.mSelectPriceSb.toString(), item.waitAmount)
                    fragment.mSelectPriceSb.clear()
                    fragment.mSelectPriceSb.append(add)
                }
            }
        }
        return Pair(list, response)
    }

    init {
        this.isRefresh = isRefresh
        this.fragment = fragment
    }
}
