/*
 * Gives Room access to the ProductModel table for product search and upkeep. The text searches
 * wrap the key in '%', so any substring matches. The s2 to s5 queries take LIKE patterns exactly
 * as given and need every pattern to match either iId or name within one category. search picks
 * among s2 to s5 by the number of patterns and returns null for any other count. Paged queries
 * take a limit and an offset, and most of them sort newest first by created.
 */
package com.tortarel.jht.midappfeaturesmodule.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel

/**
 * Rows map to ProductModel, stored in its own table.
 */
@Dao
interface GoodDao {
    /**
     * =========
     * WITH TABLE ProductModel
     * =========
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(vararg good: ProductModel): List<Long>?

    @Query("SELECT * FROM ProductModel LIMIT :limit OFFSET :offset")
    fun findByPage(limit: Int, offset: Int): List<ProductModel>

    /**
     * 查询全部，并且name id 包含指定 Key
     * @param key
     * @param limit
     * @param offset
     * @return
     */
    @Query("SELECT * FROM ProductModel where (name LIKE '%' || :key || '%') or (iId LIKE '%' || :key || '%') or (skuId LIKE '%' || :key || '%') or  (skuCode LIKE '%' || :key || '%') ORDER BY created DESC LIMIT :limit OFFSET :offset")
    fun findByIdOrNameOrSkuIdOrSkuCodeOrderByCreated(key: String?, limit: Int, offset: Int): List<ProductModel>

    /**
     * A row must have the given category and a name that contains either id or name; both
     * arguments are matched against the name column. A null category never equals any row, so it
     * yields an empty list.
     */
    @Query("SELECT * FROM ProductModel where category= :category AND ((name LIKE '%' || :id || '%') or (name LIKE '%' || :name || '%')) ORDER BY created DESC LIMIT :limit OFFSET :offset")
    fun findByPageCategoryAndIdOrNameOrderByCreated(category: String?, id: String?, name: String?, limit: Int, offset: Int): List<ProductModel>

    /**
     * 查询全部, ID 包含指定 Key
     * @param id
     * @param limit
     * @param offset
     * @return
     */
    @Query("SELECT * FROM ProductModel where iId LIKE '%' || :id || '%'  LIMIT :limit OFFSET :offset")
    fun findByPageId(id: String, limit: Int, offset: Int): List<ProductModel>

    /**
     * Uses the same substring match on name for either argument, but with no category filter and
     * no ORDER BY, so row order across pages is left to SQLite.
     */
    @Query("SELECT * FROM ProductModel where (name LIKE '%' || :id || '%') or (name LIKE '%' || :name || '%') LIMIT :limit OFFSET :offset")
    fun findByPageIdOrName(id: String, name: String, limit: Int, offset: Int): List<ProductModel>

    /**
     * When a Kotlin caller omits skuType it is "normal". The name match follows
     * findByPageIdOrName, and results come newest first.
     */
    @Query("SELECT * FROM ProductModel where skuType= :skuType AND ((name LIKE '%' || :id || '%') or (name LIKE '%' || :name || '%')) ORDER BY created DESC LIMIT :limit OFFSET :offset")
    fun findByPageSkuTypeAndIdOrName(skuType: String = "normal", id: String, name: String, limit: Int, offset: Int): List<ProductModel>?


    @Query("DELETE FROM ProductModel")
    fun deleteAll()

    /**
     * 删除指定id
     * @param id
     */
    @Query("DELETE FROM ProductModel WHERE iId = :id")
    fun deleteAllById(id: String)

    /**
     * Removes every row with this skuId, whether there are none, one or several.
     */
    @Query("DELETE FROM ProductModel WHERE skuId = :skuId")
    fun deleteAllBySkuId(skuId: String)

    /**
     * Looks up an exact iId; if several rows share it, Room returns the first row the cursor
     * yields, and null when none does.
     */
    @Query("SELECT * FROM ProductModel WHERE iId = :id")
    fun findFirstById(id: String?): ProductModel?

    @Query("SELECT * FROM ProductModel LIMIT 1")
    fun findFirst(): ProductModel?


    @Query("SELECT * FROM ProductModel where category= :category AND ((iId like :k1) or (name like :k1)) AND ((iId like :k2) or (name like :k2)) ORDER BY created DESC LIMIT :limit OFFSET :offset ")
    fun s2(category: String?, k1: String, k2: String, limit: Int, offset: Int): List<ProductModel>?

    @Query("SELECT * FROM ProductModel where category= :category AND ((iId like :k1) or (name like :k1)) AND ((iId like :k2) or (name like :k2)) AND ((iId like :k3) or (name like :k3)) ORDER BY created DESC LIMIT :limit OFFSET :offset ")
    fun s3(category: String?, k1: String, k2: String, k3: String, limit: Int, offset: Int): List<ProductModel>?

    @Query("SELECT * FROM ProductModel where category= :category AND ((iId like :k1) or (name like :k1)) AND ((iId like :k2) or (name like :k2)) AND ((iId like :k3) or (name like :k3)) AND ((iId like :k4) or (name like :k4)) ORDER BY created DESC LIMIT :limit OFFSET :offset ")
    fun s4(category: String?, k1: String, k2: String, k3: String, k4: String, limit: Int, offset: Int): List<ProductModel>?

    @Query("SELECT * FROM ProductModel where category= :category AND ((iId like :k1) or (name like :k1)) AND ((iId like :k2) or (name like :k2)) AND ((iId like :k3) or (name like :k3)) AND ((iId like :k4) or (name like :k4)) AND ((iId like :k5) or (name like :k5)) ORDER BY created DESC LIMIT :limit OFFSET :offset ")
    fun s5(category: String?, k1: String, k2: String, k3: String, k4: String, k5: String, limit: Int, offset: Int): List<ProductModel>?

    fun search(category: String?, array: Array<String>, limit: Int, offset: Int): List<ProductModel>? {
        // Dispatches on the number of patterns. For example ["%tea%", "%500%"] runs s2 and keeps
        // products of the category whose iId or name contains tea and whose iId or name contains
        // 500.
        return when (array.size) {
            2 -> s2(category, array[0], array[1], limit, offset)
            3 -> s3(category, array[0], array[1], array[2], limit, offset)
            4 -> s4(category, array[0], array[1], array[2], array[3], limit, offset)
            // One pattern, none, or more than five fall through to null rather than an empty list,
            // so null and no matches must be told apart.
            5 -> s5(category, array[0], array[1], array[2], array[3], array[4], limit, offset)
            else -> null
        }
    }
}
