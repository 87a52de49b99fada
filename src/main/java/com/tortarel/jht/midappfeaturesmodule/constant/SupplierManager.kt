/*
 * Returns the supplier list, either from the local database or, on request, by downloading every
 * page from the customer API and replacing the stored rows with the result. If the network load
 * fails in any way, it falls back to the database copy, so callers still get a list. Database
 * reads and the collecting of network pages run on the IO scheduler.
 */
package com.tortarel.jht.midappfeaturesmodule.constant

import com.tortarel.jht.midappfeaturesmodule.db.DbUtils
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

object SupplierManager {

    /**
     * 获取供应商列表
     */
    @JvmStatic
    @JvmOverloads
    fun getSupplierList(isFromNet: Boolean = false): Maybe<ArrayList<SupplierModel>> {
        return if (isFromNet) {
            // An error from any page ends up here once the other pages finish, and the database is
            // not rewritten in that case because the write comes later in the chain.
            syncFromNet().onErrorResumeNext { t: Throwable ->
                Timber.tag("123===").e(t, "网络获取供应商失败，降级从数据库读取")
                getFromDb()
            }
        } else {
            getFromDb()
        }
    }

    private fun syncFromNet(): Maybe<ArrayList<SupplierModel>> {
        return CustomerApi.getPageSuppliers()
            .flatMap { firstPageResponse ->
                val totalPages = firstPageResponse.page?.pages ?: 1
                if (totalPages <= 1) {
                    Observable.just(firstPageResponse)
                } else {
                    // Index 0 reuses the response already fetched; for 3 pages, indexes 1 and 2
                    // request pages 2 and 3.
                    val requests = Array(totalPages) { index ->
                        if (index == 0) {
                            Observable.just(firstPageResponse)
                        } else {
                            CustomerApi.getPageSuppliers(index + 1)
                        }
                    }
                    // Pages arrive in whatever order they finish, so the combined list need not
                    // follow page order.
                    Observable.mergeArrayDelayError(*requests)
                }
            }
            .observeOn(Schedulers.io())
            .collectInto(ArrayList<SupplierModel>()) { allList, response ->
                val list = response.data?.data
                if (!list.isNullOrEmpty()) {
                    allList.addAll(list)
                }
            }
            .map { allList ->
                Timber.tag("123===").d("网络获取供应商完成，总数量：${allList.size}")
                updateSupplierData(allList)
                allList
            }
            .toMaybe()
    }

    private fun getFromDb(): Maybe<ArrayList<SupplierModel>> {
        return Maybe.fromCallable {
            Timber.tag("123===").d("获取供应商数据========从数据库中获取")
            val list = DbUtils.getInstance().supplierDao.findAll()
            // A null result from the DAO becomes an empty list rather than an error.
            ArrayList(list ?: ArrayList())
        }.subscribeOn(Schedulers.io())
    }

    /**
     * 更新供应商数据到数据库
     */
    @JvmStatic
    fun updateSupplierData(list: List<SupplierModel>) {
        Timber.tag("123===").d("更新供应商数据到数据库============数量${list.size}")
        try {
            val dao = DbUtils.getInstance().supplierDao
            // Clearing first means suppliers missing from the new list do not stay stored;
            // failures are only logged, so syncFromNet still returns the downloaded list.
            dao.deleteAll()
            dao.insertOrReplaceAll(list)
        } catch (e: Exception) {
            Timber.tag("123===").e(e, "更新供应商数据到数据库失败")
        }
    }

    /**
     * 清除数据库数据
     */
    @JvmStatic
    fun clean() {
        Timber.tag("123===").d("清除供应商数据库数据============")
        try {
            DbUtils.getInstance().supplierDao.deleteAll()
        } catch (e: Exception) {
            Timber.tag("123===").e(e, "清除供应商数据库失败")
        }
    }
}
