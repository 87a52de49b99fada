/*
 * Persists the result of MergeDistributorLists, then releases the waiting requesters. Full
 * customer rows are upserted in one transaction and advance the customer ts. Fund-only rows are
 * applied only to rows already in the database and advance the fund ts. Afterwards it refreshes
 * the stored row count and the in-memory cache with every changed row, runs each pending success
 * callback on the Platform executor and clears the fetch flag.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.utils.net.utils.Platform
import com.tortarel.jht.midappfeaturesmodule.constant.CustomerManager
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import timber.log.Timber

internal object SaveMergedCustomers :
    Function<Triple<LinkedHashMap<String, DistributorModel>, LinkedHashMap<String, DistributorModel>, Pair<String, String>>, ObservableSource<CustomerModel>> {
    override fun apply(it: Triple<LinkedHashMap<String, DistributorModel>, LinkedHashMap<String, DistributorModel>, Pair<String, String>>): ObservableSource<CustomerModel> {
        val maxTsSp = it.third
        val updateList = arrayListOf<DistributorModel>()

        val updateMap = it.first
        if (updateMap.isNotEmpty()) {
            val list = updateMap.values.toList()
            // updateList gathers every row changed here for the memory update below.
            updateList.addAll(updateMap.values)
            //这里事务 显示插入
            DbUtils.getInstance().db.runInTransaction {
                try {
                    DbUtils.getInstance().customerDao.insertOrReplaceAll(list)
                } catch (ignore: Exception) {
                    // An insert failure is only logged, so the customer ts below is still
                    // advanced.
                    Timber.tag("123===").d("更新客户列表数据============批量插入失败")
                }
            }
            UserInfoManager.updateCustomerTs(maxTsSp.first)
        }

        val updateFunMap = it.second
        if (updateFunMap.isNotEmpty()) {
            DbUtils.getInstance().db.runInTransaction {
                // A customer that findById does not return is skipped without any update.
                updateFunMap.values.forEach { customer ->
                    val tError =
                        DbUtils.getInstance().customerDao.findById(customer.cusId) ?: return@forEach
                    tError.updateFunData(customer)
                    updateList.add(tError)
                    DbUtils.getInstance().customerDao.update(tError)
                    // This runs once per applied row with the same value, so the fund ts moves
                    // only when at least one stored row was found.
                    UserInfoManager.updateCustomerFunTs(maxTsSp.second)
                }
            }
        }

        //这里的type要注意
        var count = 0L
        try {
            // If the count fails, count stays 0, and that 0 is still written to CustomerManager.
            count = DbUtils.getInstance().customerDao.count()
        } catch (e: Exception) {
            Timber.e(e)
        }
        CustomerManager.updateDbCount(count.toInt())

        // Only the rows changed in this pass are passed, not the whole table.
        CustomerManager.updateMemoryCustomerData(
            updateList, false
        )

        //全部执行完成查询
        val ob = Observable.just(CustomerModel(0, 0.0, emptyList())) //这个值就无所谓了

        for (it in CustomerApi.mRequestCustomerList) {
            // Success callbacks are posted, not run inline, after both transactions have finished.
            Platform.get().execute { it.second.invoke() }
        }

        CustomerApi.isRequestCustomerNet = false
        // ob is a placeholder model with zero values and an empty list, so downstream gets one
        // item whatever was saved.
        return ob
    }
}
