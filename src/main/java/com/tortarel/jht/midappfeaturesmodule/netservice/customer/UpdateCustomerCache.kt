/*
 * Handles a full customer download delivered as a list of pages. It finds the newest ts and fundTs
 * across all rows and stores them on the user, then replaces the in-memory customer data with
 * every row. After that it runs each pending success callback on the Platform executor, clears the
 * fetch flag and passes on the first page.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.utils.net.utils.Platform
import com.tortarel.jht.midappfeaturesmodule.constant.CustomerManager
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import timber.log.Timber

internal object UpdateCustomerCache :
    Function<ArrayList<CustomerModel>, ObservableSource<CustomerModel>> {
    override fun apply(t: ArrayList<CustomerModel>): ObservableSource<CustomerModel> {
        Timber.tag("123===").d("更新客户列表数据============更新缓存")
        // Timestamps are recorded only when the last page has rows; otherwise the stored ts values
        // stay unchanged.
        if (t.isNotEmpty() && t.last().datas.isNotEmpty()) {
            //给登陆用户设置最新的同步时间
            val tsSb = StringBuilder()
            val fundTsSb = StringBuilder() //区间[ > fund/ts ]
            t.forEach { customerModel ->
                customerModel.datas.forEach {
                    // These are string maxima as in MergeDistributorLists, with a null ts or
                    // fundTs counting as empty.
                    if (tsSb.toString() < (it.ts ?: "")) {
                        tsSb.clear()
                        tsSb.append(it.ts)
                    }
                    if (fundTsSb.toString() < (it.fundTs ?: "")) {
                        fundTsSb.clear()
                        fundTsSb.append(it.fundTs)
                    }
                }
            }
            UserInfoManager.updateCustomerTs(tsSb.toString())
            UserInfoManager.updateCustomerFunTs(fundTsSb.toString())
        }

        //存到内存
        val datas = arrayListOf<DistributorModel>()
        t.forEach {
            datas.addAll(it.datas)
        }
        // The count is the number of downloaded rows, not the result of a database query.
        CustomerManager.updateDbCount(datas.size)
        CustomerManager.updateMemoryCustomerData(datas, true)

        // Callbacks are posted only after the memory cache has been replaced.
        for (it in CustomerApi.mRequestCustomerList) {
            Platform.get().execute { it.second.invoke() }
        }
        CustomerApi.isRequestCustomerNet = false
        //只返回第一页
        return Observable.just(t[0])
    }
}
