/*
 * Turns a supplier settle-list response into a pair of its items and the response itself, while
 * rebuilding the fragment's selection state that GetListConsumer then reads. It writes
 * mIsNoOrderClearedCount, mSelectList, mSelectPriceSb and the start and end date buffers directly
 * on the fragment. On refresh the selection is rebuilt from the new page. On load-more, uncleared
 * items add to the count and, under select-all, to the selection and its sum.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SupplierSettleListItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SupplierSettleListModel

import io.reactivex.rxjava3.functions.Function

class GetListMapper(private val isRefresh: Boolean, private val fragment: SupplierClearAccountListFragment)
    : Function<ResponseModel<SupplierSettleListModel>, Pair<java.util.ArrayList<SupplierSettleListItemModel>, ResponseModel<SupplierSettleListModel>>> {
    override fun apply(it: ResponseModel<SupplierSettleListModel>): Pair<java.util.ArrayList<SupplierSettleListItemModel>, ResponseModel<SupplierSettleListModel>> {
        val list = arrayListOf<SupplierSettleListItemModel>()
        val data = it.data
        // A missing data or item list gives an empty list, so the pair is still returned.
        val itemList = data?.itemList ?: arrayListOf()
        list.addAll(itemList)
        if (isRefresh) {
            // Refresh resets the uncleared-order count; it is then rebuilt from this page only.
            fragment.mIsNoOrderClearedCount = 0
            val tempList = arrayListOf<SupplierSettleListItemModel>()
            //如果是全选
            if (fragment.mAllCheckIv.isSelected) {
                list.forEach {
                    if (!fragment.isOrderCleared(it)) {
                        fragment.mIsNoOrderClearedCount++
                        tempList.add(it)
                    }
                }
            } else {
                //是按单选择的
                fragment.mSelectList.forEach { selectModel ->
                    for (extraModel in list) {
                        // A previous selection survives only if an item with the same ioId is on
                        // the new page and is not cleared; the new instance is kept, and break
                        // stops at the first match.
                        if (extraModel.ioId == selectModel.ioId && !fragment.isOrderCleared(extraModel)) {
                            tempList.add(extraModel)
                            break
                        }
                    }
                }
                list.forEach {
                    if (!fragment.isOrderCleared(it)) {
                        fragment.mIsNoOrderClearedCount++
                    }
                }
            }
            // The selection and its sum are cleared and rebuilt from tempList, so the sum covers
            // exactly the kept items.
            fragment.mSelectList.clear()
            fragment.mSelectPriceSb.clear()
            if (tempList.isNotEmpty()) {
                tempList.forEach {
                    val sum = NumberUtils.add(fragment.mSelectPriceSb.toString(), it.waitAmount)
                    fragment.mSelectPriceSb.clear()
                    fragment.mSelectPriceSb.append(sum)
                    fragment.mSelectList.add(it)
                }
            }
            val start = fragment.mStartTimeSb.toString()
            // A default date range is set only when no start date exists yet and the response has
            // a beginDate.
            if (start.isEmpty()) {
                if (!(it.data?.beginDate.isNullOrEmpty())) {
                    var resultTime = try {
                        // Takes the first 10 characters of beginDate; a shorter value throws, and
                        // the start falls back to DateUtil.getNextDay with offset -29. The end is
                        // always set with offset 0.
                        it.data?.beginDate?.subSequence(0, 10)
                    } catch (e: Exception) {
                        DateUtil.getNextDay(DateUtil.YMD, -29)
                    }
                    fragment.mStartTimeSb.clear()
                    fragment.mStartTimeSb.append(resultTime)
                    fragment.mEndTimeSb.clear()
                    fragment.mEndTimeSb.append(DateUtil.getNextDay(DateUtil.YMD, 0))
                }
            }
        } else {
            // Load-more never clears anything, so the count, selection and sum add up across
            // pages.
            list.forEach {
                if (!fragment.isOrderCleared(it)) {
                    fragment.mIsNoOrderClearedCount++
                    if (fragment.mAllCheckIv.isSelected) {
                        fragment.mSelectList.add(it)
                        val sum = NumberUtils.add(fragment.mSelectPriceSb.toString(), it.waitAmount)
                        fragment.mSelectPriceSb.clear()
                        fragment.mSelectPriceSb.append(sum)
                    }
                }
            }
        }
        return Pair(list, it)
    }


}
