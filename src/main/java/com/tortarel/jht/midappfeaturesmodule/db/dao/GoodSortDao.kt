/*
 * Runs sorted product searches on the ProductModel table within one category. The sortType
 * argument chooses the order, taken modulo 3: 0 is newest first by created, 1 is price ascending
 * and 2 is price descending. search also picks one of the s1 to s5 query families by how many LIKE
 * patterns it gets, and each pattern must match iId or name, so more patterns narrow the result.
 * Both dispatchers return null for cases they don't cover, and every query pages with limit and
 * offset.
 */
package com.tortarel.jht.midappfeaturesmodule.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel

/**
 * None of these queries add wildcards. id, name and every k value are used as LIKE patterns
 * exactly as passed, so a plain word without % only matches a whole value, compared without regard
 * to ASCII case as SQLite's LIKE does by default.
 */
@Dao
interface GoodSortDao {
    /**
     * Both id and name are tested against the name column only. A null id or name makes its LIKE
     * yield NULL, which leaves the other test to decide the match.
     */
    @Query("SELECT * FROM ProductModel where category= :category AND ((name like :id) or (name like :name)) ORDER BY created DESC LIMIT :limit OFFSET :offset")
    fun findByPageCategoryAndIdOrNameOrderByCreated(category: String?, id: String?, name: String?, limit: Int, offset: Int): List<ProductModel>?

    @Query("SELECT * FROM ProductModel where category= :category AND ((name like :id) or (name like :name)) ORDER BY price ASC LIMIT :limit OFFSET :offset")
    fun findByPageCategoryAndIdOrNameOrderByPriceAsc(category: String?, id: String?, name: String?, limit: Int, offset: Int): List<ProductModel>?

    @Query("SELECT * FROM ProductModel where category= :category AND ((name like :id) or (name like :name)) ORDER BY price DESC LIMIT :limit OFFSET :offset")
    fun findByPageCategoryAndIdOrNameOrderByPriceDesc(category: String?, id: String?, name: String?, limit: Int, offset: Int): List<ProductModel>?

    fun findByPageCategoryAndIdOrName(sortType: Int, category: String?, id: String, name: String, limit: Int, offset: Int): List<ProductModel>? {
        // sortType is reduced modulo 3, so 4 behaves like 1 and gives price ascending. Kotlin
        // keeps the sign of the dividend, so -1 gives -1, hits the else branch and returns null.
        return when (sortType % 3) {
            // All three orders keep the same category and name filter; only the ORDER BY differs.
            // Changing sortType with the same limit and offset can therefore put different rows in
            // that page.
            0  -> findByPageCategoryAndIdOrNameOrderByCreated(category, id, name, limit, offset)
            1 -> findByPageCategoryAndIdOrNameOrderByPriceAsc(category, id, name, limit, offset)
            2 -> findByPageCategoryAndIdOrNameOrderByPriceDesc(category, id, name, limit, offset)
            else -> null
        }
    }

    /**
     * Filters by skuType instead of category and is not reached from either dispatcher. skuType is
     * "normal" when the caller leaves it out, and the result is a non-null list.
     */
    @Query("SELECT * FROM ProductModel where skuType= :skuType AND ((name like :id) or (name like :name)) ORDER BY created DESC LIMIT :limit OFFSET :offset")
    fun findByPageSkuTypeAndIdOrNameOrderByCreated(
        skuType: String = "normal",
        id: String,
        name: String,
        limit: Int,
        offset: Int
    ): List<ProductModel>



    /**
     * 一个条件
     */
    //创建时间最新
    @Query("SELECT * FROM ProductModel where category= :category AND ((iId like :k1) or (name like :k1)) ORDER BY created DESC LIMIT :limit OFFSET :offset ")
    fun s1(category: String?, k1: String, limit: Int, offset: Int): List<ProductModel>?

    //价格由低到高
    @Query("SELECT * FROM ProductModel where category= :category AND ((iId like :k1) or (name like :k1)) ORDER BY price ASC  LIMIT :limit OFFSET :offset ")
    fun s1Asc(category: String?, k1: String, limit: Int, offset: Int): List<ProductModel>?

    //价格由高到低
    @Query("SELECT * FROM ProductModel where category= :category AND ((iId like :k1) or (name like :k1)) ORDER BY price DESC  LIMIT :limit OFFSET :offset ")
    fun s1Desc(category: String?, k1: String, limit: Int, offset: Int): List<ProductModel>?


    /**
     * 两个条件
     */
    //创建时间最新
    @Query("SELECT * FROM ProductModel where category= :category AND ((iId like :k1) or (name like :k1)) AND ((iId like :k2) or (name like :k2)) ORDER BY created DESC LIMIT :limit OFFSET :offset ")
    fun s2(category: String?, k1: String, k2: String, limit: Int, offset: Int): List<ProductModel>?

    //价格由低到高
    @Query("SELECT * FROM ProductModel where category= :category AND ((iId like :k1) or (name like :k1)) AND ((iId like :k2) or (name like :k2)) ORDER BY price ASC  LIMIT :limit OFFSET :offset ")
    fun s2Asc(category: String?, k1: String, k2: String, limit: Int, offset: Int): List<ProductModel>?

    //价格由高到低
    @Query("SELECT * FROM ProductModel where category= :category AND ((iId like :k1) or (name like :k1)) AND ((iId like :k2) or (name like :k2)) ORDER BY price DESC  LIMIT :limit OFFSET :offset ")
    fun s2Desc(category: String?, k1: String, k2: String, limit: Int, offset: Int): List<ProductModel>?

    /**
     * 三个条件
     */
    //创建时间最新
    @Query("SELECT * FROM ProductModel where category= :category AND ((iId like :k1) or (name like :k1)) AND ((iId like :k2) or (name like :k2)) AND ((iId like :k3) or (name like :k3)) ORDER BY created DESC LIMIT :limit OFFSET :offset ")
    fun s3(category: String?, k1: String, k2: String, k3: String, limit: Int, offset: Int): List<ProductModel>?

    //价格由低到高
    @Query("SELECT * FROM ProductModel where category= :category AND ((iId like :k1) or (name like :k1)) AND ((iId like :k2) or (name like :k2)) AND ((iId like :k3) or (name like :k3)) ORDER BY price ASC  LIMIT :limit OFFSET :offset ")
    fun s3Asc(category: String?, k1: String, k2: String, k3: String, limit: Int, offset: Int): List<ProductModel>?

    //价格由高到低
    @Query("SELECT * FROM ProductModel where category= :category AND ((iId like :k1) or (name like :k1)) AND ((iId like :k2) or (name like :k2)) AND ((iId like :k3) or (name like :k3)) ORDER BY price DESC  LIMIT :limit OFFSET :offset ")
    fun s3Desc(category: String?, k1: String, k2: String, k3: String, limit: Int, offset: Int): List<ProductModel>?

    /**
     * 四个条件
     */
    //创建时间最新
    @Query("SELECT * FROM ProductModel where category= :category AND ((iId like :k1) or (name like :k1)) AND ((iId like :k2) or (name like :k2)) AND ((iId like :k3) or (name like :k3)) AND ((iId like :k4) or (name like :k4)) ORDER BY created DESC LIMIT :limit OFFSET :offset ")
    fun s4(category: String?, k1: String, k2: String, k3: String, k4: String, limit: Int, offset: Int): List<ProductModel>?

    //价格由低到高
    @Query("SELECT * FROM ProductModel where category= :category ANd ((iId like :k1) or (name like :k1)) AND ((iId like :k2) or (name like :k2)) AND ((iId like :k3) or (name like :k3)) AND ((iId like :k4) or (name like :k4)) ORDER BY price ASC  LIMIT :limit OFFSET :offset ")
    fun s4Asc(category: String?, k1: String, k2: String, k3: String, k4: String, limit: Int, offset: Int): List<ProductModel>?

    //价格由高到低
    @Query("SELECT * FROM ProductModel where category= :category  ANd ((iId like :k1) or (name like :k1)) AND ((iId like :k2) or (name like :k2)) AND ((iId like :k3) or (name like :k3)) AND ((iId like :k4) or (name like :k4)) ORDER BY price DESC  LIMIT :limit OFFSET :offset ")
    fun s4Desc(category: String?, k1: String, k2: String, k3: String, k4: String, limit: Int, offset: Int): List<ProductModel>?

    /**
     * 五个条件
     */
    //创建时间最新
    @Query("SELECT * FROM ProductModel where category= :category AND ((iId like :k1) or (name like :k1)) AND ((iId like :k2) or (name like :k2)) AND ((iId like :k3) or (name like :k3)) AND ((iId like :k4) or (name like :k4)) AND ((iId like :k5) or (name like :k5)) ORDER BY created DESC LIMIT :limit OFFSET :offset ")
    fun s5(category: String?, k1: String, k2: String, k3: String, k4: String, k5: String, limit: Int, offset: Int): List<ProductModel>?

    //价格由低到高
    @Query("SELECT * FROM ProductModel where category= :category ANd ((iId like :k1) or (name like :k1)) AND ((iId like :k2) or (name like :k2)) AND ((iId like :k3) or (name like :k3)) AND ((iId like :k4) or (name like :k4)) AND ((iId like :k5) or (name like :k5)) ORDER BY price ASC  LIMIT :limit OFFSET :offset ")
    fun s5Asc(category: String?, k1: String, k2: String, k3: String, k4: String, k5: String, limit: Int, offset: Int): List<ProductModel>?

    //价格由高到低
    @Query("SELECT * FROM ProductModel where category= :category  ANd ((iId like :k1) or (name like :k1)) AND ((iId like :k2) or (name like :k2)) AND ((iId like :k3) or (name like :k3)) AND ((iId like :k4) or (name like :k4)) AND ((iId like :k5) or (name like :k5)) ORDER BY price DESC  LIMIT :limit OFFSET :offset ")
    fun s5Desc(category: String?, k1: String, k2: String, k3: String, k4: String, k5: String, limit: Int, offset: Int): List<ProductModel>?

    fun search(sortType: Int, category: String?, array: Array<String>, limit: Int, offset: Int): List<ProductModel>? {
        // The remainder picks the sort order and the array size picks the query. For example,
        // sortType 5 with three patterns runs s3Desc, which needs all three patterns to match iId
        // or name.
        when (sortType % 3) {
            // Sorts newest first by created. Each branch passes the array elements in order to the
            // query that has the same number of k parameters.
            0 // 最新
            -> return if (array.size == 1) {
                // With one pattern such as "%milk%", any product in the category whose iId or name
                // contains milk matches.
                s1(category, array[0], limit, offset)
            } else if (array.size == 2) {
                s2(category, array[0], array[1], limit, offset)
            } else if (array.size == 3) {
                s3(category, array[0], array[1], array[2], limit, offset)
            } else if (array.size == 4) {
                s4(category, array[0], array[1], array[2], array[3], limit, offset)
            } else if (array.size == 5) {
                // Five is the largest supported count; with six or more patterns the search yields
                // null instead of using the first five.
                s5(category, array[0], array[1], array[2], array[3], array[4], limit, offset)
            } else {
                // An empty array has no query in this branch and also yields null.
                null
            }
            // Sorts cheapest first. There is no tie-breaker on price, so rows with equal prices
            // have no fixed order and may shift between pages.
            1 // 按Price升序
            -> return if (array.size == 1) {
                s1Asc(category, array[0], limit, offset)
            } else if (array.size == 2) {
                s2Asc(category, array[0], array[1], limit, offset)
            } else if (array.size == 3) {
                s3Asc(category, array[0], array[1], array[2], limit, offset)
            } else if (array.size == 4) {
                s4Asc(category, array[0], array[1], array[2], array[3], limit, offset)
            } else if (array.size == 5) {
                s5Asc(category, array[0], array[1], array[2], array[3], array[4], limit, offset)
            } else {
                null
            }

            // Sorts most expensive first, with the same size rules as the two branches above.
            2 -> return if (array.size == 1) {
                s1Desc(category, array[0], limit, offset)
            } else if (array.size == 2) {
                s2Desc(category, array[0], array[1], limit, offset)
            } else if (array.size == 3) {
                s3Desc(category, array[0], array[1], array[2], limit, offset)
            } else if (array.size == 4) {
                s4Desc(category, array[0], array[1], array[2], array[3], limit, offset)
            } else if (array.size == 5) {
                s5Desc(category, array[0], array[1], array[2], array[3], array[4], limit, offset)
            } else {
                null
            }
        }
        // Reached only when the remainder is negative, which happens for any negative sortType, so
        // such calls return null instead of a list.
        return null
    }
}
