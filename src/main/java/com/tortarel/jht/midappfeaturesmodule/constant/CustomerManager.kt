/*
 * Keeps the customer list either in an in-memory LRU cache or, once the database holds more than
 * 50000 rows, reads it from the database page by page. dbCount decides the mode through isDb, and
 * isNeedCache compares dbCount with the cache size to decide whether the cache must be rebuilt.
 * The list methods refresh dbCount from the DAO count each time they query the database.
 * getCustomerDataList loads every row in 10000-row pages, moves a leading 散客 row into
 * BillingDataManager's sankeModel, refills the cache and filters by enabled; the two
 * Triple-returning methods wrap it in memory mode or query one page in database mode.
 * getKeySearchList and getFlagList then work on an already loaded list, for search and for the
 * letter index.
 */
package com.tortarel.jht.midappfeaturesmodule.constant

import android.view.View
import androidx.collection.LruCache
import androidx.sqlite.db.SupportSQLiteQuery
import com.tortarel.JustErp.lib.style.view.LetterIndexView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.midappfeaturesmodule.db.DbUtils
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import timber.log.Timber

/**
 * A single shared instance, so the cache and the sankeModel updates are process-wide; its own
 * monitor guards cache creation, clearing, bulk writes and getCustomerDataList.
 */
object CustomerManager {
    /**
     * 客户存入内存中数据的最大数量
     */
    private const val MAX_CUSTOMER_COUNT = 50000

    /**
     * 客户数据内存缓存
     */
    @Volatile
    private var lruCustomerMap: LruCache<String, DistributorModel>? = null

    /**
     * Creates the cache on first use under the object lock, so concurrent first calls share one
     * instance; after clean() sets the field to null, the next call builds a fresh, empty cache.
     */
    private fun getLruCache(): LruCache<String, DistributorModel> {
        synchronized(this) {
            if (lruCustomerMap == null) {
                // Capacity counts entries, since sizeOf is not overridden: putting the 50001st
                // distinct cusId evicts the least recently used one.
                lruCustomerMap = object : LruCache<String, DistributorModel>(MAX_CUSTOMER_COUNT) {
                    override fun entryRemoved(
                        evicted: Boolean,
                        key: String,
                        oldValue: DistributorModel,
                        newValue: DistributorModel?,
                    ) {
                        // Called for evictions, for replacement of an existing cusId and for
                        // evictAll alike; it only logs the key.
                        Timber.tag("123===").d("客户被回收lruCustomerMap: ${key}")
                    }
                }
            }
            // The non-null assertion holds because the assignment and this read happen inside the
            // same synchronized block.
            return lruCustomerMap!!
        }
    }

    /**
     * 数据库中数据数量
     */
    private var dbCount = AtomicInteger(0)
    /**
     * Both isDb and isNeedCache read this value.
     */
    fun updateDbCount(count: Int) {
        dbCount.set(count)
    }

    /**
     * 是否从数据库获取数据
     * 如果位true
     * 页面数据量分页获取
     */
    fun isDb(): Boolean {
        // The test is strictly greater: exactly 50000 rows still fit the cache and stay in memory
        // mode, while 50001 switch to database paging.
        return dbCount.get() > MAX_CUSTOMER_COUNT
    }

    /**
     * Compares entry counts only, not contents. A cache of 3 entries against 3 rows gives false.
     * An empty cache, a dbCount of 0 (including before any count was taken) or 3 entries against 4
     * rows gives true.
     */
    fun isNeedCache(): Boolean {
        //内存中数据
        val cacheCount = getLruCache().size()
        //数据库中数据
        val dCount = dbCount.get()
        //如果数量为0,或者和数据库不一样代表需要刷新
        return 0 == cacheCount || 0 == dCount || cacheCount != dCount
    }

    /**
     * 清除所有客户数据
     */
    @JvmStatic
    fun clean2Sanke(model: DistributorModel) {
        // Clears the memory cache first, then the table, then the stored 散客 model, so the next
        // load starts from nothing.
        clean()
        // A failing delete is only logged; the cache and sankeModel are cleared either way.
        try {
            DbUtils.getInstance().customerDao.deleteAll()
        } catch (e: Exception) {
            Timber.tag("123===").e("删除客户信息数据库")
        }
        BillingDataManager.getInstance().sankeModel = null
    }

    fun clean() {
        synchronized(this) {
            // evictAll fires entryRemoved for each entry before the reference is dropped; nulling
            // the field makes getLruCache build a new cache.
            lruCustomerMap?.evictAll()
            lruCustomerMap = null
        }
    }

    /**
     * 更新内存中数据
     */
    @JvmStatic
    fun updateMemoryCustomerData(list: List<DistributorModel>, isUpdateAll: Boolean = true) {
        Timber.tag("123===").d("更新内存缓存数据============")
        //数据库模式不更新内存
        if (isDb()) {
            // In database mode the passed list is ignored and the cache is left as it was.
            Timber.tag("123===").d("更新内存缓存数据============数据库模式")
            return
        }
        val cache = getLruCache()
        // Full replacement: the old entries are cleared and the list is inserted under the object
        // lock, so nothing else holding that lock can interleave with the refill; a later
        // duplicate cusId overwrites an earlier one.
        if (isUpdateAll) {
            Timber.tag("123===").d("更新内存缓存数据============更新所有")
            synchronized(this) {
                cache.evictAll()
                list.forEach {
                    cache.put(it.cusId, it)
                }
            }
            return
        }
        //单个更新，判断缓存数量是否需要更新
        //需要刷新,使用数据库中所有数据
        if (isNeedCache()) {
            Timber.tag("123===").d("更新内存缓存数据============从数据库中获取")
            // findAll runs on the thread that called this method; a null result becomes an empty
            // list, which just empties the cache.
            val dbList = DbUtils.getInstance().customerDao.findAll()?.toList() ?: listOf()
            updateMemoryCustomerData(dbList, true)
            return
        }
        synchronized(this) {
            Timber.tag("123===").d("更新内存缓存数据============直接更新到缓存")
            // The counts already match, so the given models are put by cusId, replacing any cached
            // entry with the same key.
            list.forEach {
                cache.put(it.cusId, it)
            }
        }
    }

    /**
     * 获取Triple
     *
     * 如果数据在数据库中
     * 第一个数据代表是否成功
     * 第二个数据代表是否需要下一页
     * 三个数据代表数据内容
     * 否则
     * 第一个和第二个数据均为false
     * 第三个数据代表内容
     */
    @JvmStatic
    fun getCustomerDataList4Select(
        isAddGuest: Boolean = false,
        showAllStatus: Boolean = true,
        cusId: String? = null,
        currentPage: Int = 1,
    ): Observable<Triple<Boolean, Boolean, List<DistributorModel>>> {
        //数据库模式获取数据
        if (isDb()) {
            Timber.tag("123===").d("获取到客户数据========数据库模式")
            // Nothing runs until subscription. observeOn moves the single empty-string emission to
            // the io scheduler, so the count, the page query and the emitted Triple all happen
            // there.
            val observable: Observable<Triple<Boolean, Boolean, List<DistributorModel>>> =
                Observable.just("").observeOn(Schedulers.io()).flatMap {
                    var count = 0L
                    // A failing count is logged and treated as 0, which sets dbCount to 0 and
                    // returns a successful empty result.
                    try {
                        count = DbUtils.getInstance().customerDao.count()
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                    // Refreshing dbCount here lets the next isDb call fall back to memory mode if
                    // the row count has dropped to 50000 or fewer.
                    updateDbCount(count.toInt())
                    Timber.tag("123===").d("获取到客户数据==数据库模式==从数据库中获取====数量${count}")
                    if (0L == count) {
                        return@flatMap Observable.just(Triple(true, false, listOf()))
                    }
                    val MAX = 50
                    // Ceiling division: 120 rows give 120/50 = 2, plus 1 for the remainder of 20,
                    // so 3 pages. The query offset (currentPage - 1) * 50 makes page 3 start at
                    // row 100.
                    val maxPage = count / MAX + if (0 < count % MAX) 1L else 0L
                    //默认最多50条
                    val list = ArrayList(
                        DbUtils.getInstance().customerDao.selectCustomerByPage(
                            cusId ?: "",
                            showAllStatus,
                            MAX,
                            (currentPage - 1) * MAX
                        ) ?: arrayListOf()
                    )
                    // The 散客 handling runs only when the whole table fits in one 50-row page; with
                    // more pages the DAO's list is returned unchanged.
                    if (1 == maxPage.toInt()) {
                        //如果第一条数据就是散客，就直接更新散客信息
                        val firstModel = list.firstOrNull()
                        // Only a leading row whose display name is 散客 is detected. It seeds
                        // sankeModel when none is stored and is removed from the page either way.
                        if (firstModel?.showNameStr() == "散客") {
                            if (null == BillingDataManager.getInstance().sankeModel) {
                                BillingDataManager.getInstance().sankeModel =
                                    DrpModel(firstModel.cusId, "散客", "散客", "", "sanke", "sk")
                            }
                            list.removeAt(0)
                        }
                        //需要散客
                        if (isAddGuest && null != BillingDataManager.getInstance().sankeModel) {
                            // When a guest entry is wanted, a new enabled model carrying the
                            // stored sankeModel value as cusId is put at index 0.
                            val sanke = DistributorModel().apply {
                                this.cusId = BillingDataManager.getInstance().sankeModel.value
                                cusName = "散客"
                                alias = "散客"
                                flag = "散客"
                                spell = "SANKE"
                                mnemonic = "SK"
                                enabled = "true"
                            }
                            list.add(0, sanke)
                        }
                    }
                    // The second element is true when the list holds exactly 50 items after the 散客
                    // edits, signalling that another page may be requested.
                    return@flatMap Observable.just(Triple(true, list.size == MAX, list))
                }
            return observable
        }
        //内存模式
        Timber.tag("123===").d("获取到客户数据========内存模式")
        // Memory mode marks the result as not from the database and as having no next page,
        // because the whole filtered list arrives at once.
        return getCustomerDataList(isAddGuest, showAllStatus).map {
            Triple(false, false, it)
        }
    }


    /**
     * Works like getCustomerDataList4Select, but in database mode the rows come only from the
     * caller's query, so any limit and offset must already be in it; pageCount only sets the
     * next-page flag.
     */
    @JvmStatic
    fun getCustomerDataList4CustomerManager(
        query: SupportSQLiteQuery?,
        currentPage: Int,
        pageCount: Int,
    ): Observable<Triple<Boolean, Boolean, List<DistributorModel>>> {
        //数据库模式获取数据
        if (isDb()) {
            Timber.tag("123===").d("获取到客户数据========数据库模式")
            val observable: Observable<Triple<Boolean, Boolean, List<DistributorModel>>> =
                Observable.just("").observeOn(Schedulers.io()).flatMap {
                    var count = 0L
                    try {
                        count = DbUtils.getInstance().customerDao.count()
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                    updateDbCount(count.toInt())
                    Timber.tag("123===").d("获取到客户数据==数据库模式==从数据库中获取====数量${count}")
                    if (0L == count) {
                        return@flatMap Observable.just(Triple(true, false, listOf()))
                    }
                    //按查询条件获取
                    val list = ArrayList(
                        DbUtils.getInstance().customerDao.getFilteredCustomers(query!!) ?: arrayListOf()
                    )
                    //分页获取
                    return@flatMap Observable.just(Triple(true, list.size == pageCount, list))
                }
            return observable
        }
        //内存模式
        Timber.tag("123===").d("获取到客户数据========内存模式")
        // Memory mode ignores the query and returns the full cached list with default options: no
        // guest entry and all statuses.
        return getCustomerDataList().map {
            Triple(false, false, it)
        }
    }

    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun getCustomerDataList(
        isAddGuest: Boolean = false,
        showAllStatus: Boolean = true,
    ): Observable<List<DistributorModel>> {
        Timber.tag("123===").d("获取到客户数据========开始")
        // Wrapping the work in just("").flatMap defers the cache-or-database choice to
        // subscription time, so each subscriber sees the current state.
        val observable = Observable.just("").flatMap {
            //如果需要刷新，重新从数据库中获取组装
            val listObservable =
                if (isNeedCache()) {
                    Timber.tag("123===").d("获取到客户数据====从数据库中获取====开始")
                    // Records that a leading 散客 row has already been stripped, so at most one is
                    // removed per load; a new flag is created for each subscription.
                    val ab = AtomicBoolean(false)
                    Observable.just("").observeOn(Schedulers.io()).flatMap {
                        var count = 0L
                        try {
                            count = DbUtils.getInstance().customerDao.count()
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                        updateDbCount(count.toInt())
                        Timber.tag("123===").d("获取到客户数据====从数据库中获取====数量${count}")
                        if (0L == count) {
                            return@flatMap Observable.just(listOf<DistributorModel>())
                        }
                        val MAX = 10000

                        // Ceiling division again: 25000 rows give 2 + 1 = 3 pages of 10000, at
                        // offsets 0, 10000 and 20000. Up to 10000 rows take the single findAll
                        // branch.
                        val maxPage = count / MAX + if (0 < count % MAX) 1L else 0L
                        if (maxPage <= 1) {
                            return@flatMap Observable.just(DbUtils.getInstance().customerDao.findAll()
                                ?.toList() ?: listOf())
                        }
                        // Building the array runs each page query at once, one transaction per
                        // page, on the io thread. Observable.just only wraps lists that are
                        // already loaded, and concatArray emits them in page order.
                        val observables = Array(maxPage.toInt()) {
                            DbUtils.getInstance().db.runInTransaction(Callable {
                                val list = DbUtils.getInstance().customerDao.findByPage(
                                    MAX, it * MAX
                                )
                                Observable.just(list ?: listOf())
                            })
                        }
                        return@flatMap Observable.concatArray(*observables)
                    }.collectInto(
                        ArrayList<DistributorModel>(),
                        { cList, item ->
                            Timber.tag("123===").d("获取到客户数据====合并数据${cList.size}==${item.size}")
                            // Empty pages add nothing and do not use up the one-time 散客 check.
                            if (item.isEmpty()) {
                                return@collectInto
                            }
                            val model = item.first()
                            //如果第一条目就是散客，清除后单独处理
                            if (ab.get() || model.showNameStr() != "散客") {
                                cList.addAll(item)
                            } else {
                                ab.compareAndSet(false, true)
                                val newItem = arrayListOf<DistributorModel>()
                                //更新散客
                                if (null == BillingDataManager.getInstance().sankeModel) {
                                    // An existing sankeModel is kept; only a missing one is built
                                    // from this row's cusId.
                                    BillingDataManager.getInstance().sankeModel =
                                        DrpModel(
                                            model.cusId,
                                            "散客",
                                            "散客",
                                            "",
                                            "sanke",
                                            "sk"
                                        )
                                }
                                newItem.addAll(item)
                                newItem.removeAt(0)
                                cList.addAll(newItem)
                            }
                        }).map {
                        //更新到缓存中
                        Timber.tag("123===").d("获取到客户数据====更新到缓存中")
                        // The cache is refilled with every loaded row, disabled ones included,
                        // before the status filter, so later memory reads can serve either
                        // showAllStatus value. In database mode this call does nothing, because of
                        // the updateDbCount above.
                        updateMemoryCustomerData(it, true)
                        val list = arrayListOf<DistributorModel>()
                        for (i in 0..it.lastIndex) {
                            val model = it[i]
                            // With showAllStatus false, only models whose enabled is exactly the
                            // string "true" are kept; null and other spellings are dropped.
                            if (showAllStatus) {
                                list.add(model)
                            } else {
                                if ("true" == model.enabled) {
                                    list.add(model)
                                }
                            }
                        }
                        return@map list
                    }.toObservable()
                } else {
                    Timber.tag("123===").d("获取到客户数据====从缓存中获取====开始")
                    // snapshot() copies the current entries, from least to most recently used, so
                    // later cache writes do not change this list.
                    val cacheList = getLruCache().snapshot().values.toList()
                    var cache = Observable.just(cacheList)
                    // Lists of more than 10000 entries are filtered on the computation scheduler;
                    // smaller ones are filtered on the subscribing thread.
                    if (cacheList.size > 10000) {
                        cache = cache.observeOn(Schedulers.computation())
                    }

                    cache.map {
                        val list = arrayListOf<DistributorModel>()
                        for (i in 0..it.lastIndex) {
                            val model = it[i]
                            if (showAllStatus) {
                                list.add(model)
                            } else {
                                if ("true" == model.enabled) {
                                    list.add(model)
                                }
                            }
                        }
                        return@map list.toList()
                    }
                }
            listObservable
        }.map {
            var list = it
            Timber.tag("123===").d("获取到客户数据========end")
            // The guest row is prepended after the status filter, and only when a sankeModel
            // exists. It is built fresh on each call and is never stored in the cache.
            if (isAddGuest) {
                val dataList = arrayListOf<DistributorModel>()
                //如果有散客信息，添加到首位
                if (null != BillingDataManager.getInstance().sankeModel) {
                    dataList.add(DistributorModel().apply {
                        cusId = BillingDataManager.getInstance().sankeModel.value
                        cusName = "散客"
                        alias = "散客"
                        flag = "散客"
                        spell = "SANKE"
                        mnemonic = "SK"
                        enabled = "true"
                    })
                }
                dataList.addAll(it)
                list = dataList
            }
            Timber.tag("123===").d("获取到客户数据========%s", list.size)
            return@map list
        }
        return observable
    }

    /**
     * 根据关键字过滤客户数据
     */
    @JvmStatic
    fun getKeySearchList(
        key: String,
        afterFilterList: ArrayList<DistributorModel>?,
    ): ArrayList<DistributorModel> {
        //搜索模式
        val list = arrayListOf<DistributorModel>()
        // A null input gives a new empty list, but an empty key returns the caller's own list, not
        // a copy.
        if (afterFilterList == null) {
            return list
        }
        if (key.isEmpty()) {
            return afterFilterList
        }
        // A model matches when cusName, alias, spell or mnemonic contains the key, ignoring case;
        // for example, the key "sk" matches the mnemonic "SK".
        for (i in 0..afterFilterList.lastIndex) {
            val model = afterFilterList[i]
            if (contains(model.cusName, key) || contains(model.alias, key)
                || contains(model.spell, key) || contains(model.mnemonic, key)
            ) {
                list.add(model)
            }
        }
        return list
    }

    @JvmStatic
    fun contains(content: String?, key: String?): Boolean {
        // A null on either side never matches. lowercase() is locale-independent, and an empty key
        // matches any non-null content.
        if (null == content || key == null) return false
        return (content.lowercase()).contains(key.lowercase())
    }

    /**
     * 获取所有flag标签
     */
    @JvmStatic
    @JvmOverloads
    fun getFlagList(
        list: List<DistributorModel>,
        letterIndexView: LetterIndexView? = null,
        showAllStatus: Boolean = true,
    ): Observable<ArrayList<String>> {
        // The tag list is computed on the subscribing thread, then the view update is moved to the
        // main thread.
        val flagObservable =
            Observable.just(list).map {
                val flags = arrayListOf<String>()
                for (index in 0..list.lastIndex) {
                    val model = list[index]
                    // Models are skipped only when enabled reads "false" in any letter case; null
                    // and other values are kept.
                    if (!showAllStatus && model.enabled.equals("false", ignoreCase = true)) {
                        continue
                    }
                    val s = model.flag
                    // Null or empty flags collapse into one "" tag; other flags are uppercased and
                    // deduplicated, and the 散客 flag is left out. Flags b, null, A, b give ["",
                    // "A", "B"] after the sort, since "" sorts first.
                    if (s.isNullOrEmpty()) {
                        if (!flags.contains("")) {
                            flags.add("")
                        }
                    } else if (!flags.contains(model.flag.uppercase())
                        && model.flag != "散客"
                    ) {
                        flags.add(model.flag.uppercase())
                    }
                }
                flags.sortWith { a: String, b: String -> a.compareTo(b) }
                return@map flags
            }.observeOn(AndroidSchedulers.mainThread()).map {
                letterIndexView?.let { view ->
                    //数据库中数据量太大，不显示标签
                    if (isDb()) {
                        return@let
                    }
                    // The view changes only while its activity context is neither finishing nor
                    // destroyed; the computed tags are emitted regardless.
                    val activity = view.context as BaseActivity?
                    if (null != activity && !activity.isFinishing && !activity.isDestroyed) {
                        val flagArray = it.toTypedArray()
                        view.setNewVisibility(View.VISIBLE)
                        view.setLetters(flagArray)
                    }
                }
                return@map it
            }
        return flagObservable
    }

}
