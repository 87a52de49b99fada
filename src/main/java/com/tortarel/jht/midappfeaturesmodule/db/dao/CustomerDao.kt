/*
 * Gives Room blocking access to the DistributorModel table. A caller can refresh the stored
 * customers in bulk, insert or update one row, look a row up by cusId, or read pages raw, filtered
 * by a search key, or through a query built at runtime.
 */
package com.tortarel.jht.midappfeaturesmodule.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery

import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel

/**
 * Rows map to DistributorModel, stored in its own table.
 */
@Dao
interface CustomerDao {
    /**
     * =========
     * WITH TABLE DistributorModel
     * =========
     */
    /**
     * 通过 @RawQuery 进行复杂查询
     */
    @RawQuery
    fun getFilteredCustomers(query: SupportSQLiteQuery) : List<DistributorModel>

    /**
     * Rows whose primary key already exists are replaced rather than rejected, so the same list
     * can be written again to refresh the table.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplaceAll(customers : List<DistributorModel>)

    @Query("DELETE FROM DistributorModel")
    fun deleteAll()

    @Insert
    fun insert(users: DistributorModel): Long

    /**
     * A null id binds as NULL, and cusId = NULL is never true, so the result is then null.
     */
    @Query("SELECT * FROM DistributorModel WHERE cusId = :id")
    fun findById(id: String?): DistributorModel?

    @Query("SELECT * FROM DistributorModel LIMIT :limit OFFSET :offset")
    fun findByPage(limit: Int, offset: Int): List<DistributorModel>

    /**
     * An empty key matches every row; with showAllStatus false only enabled customers are returned.
     * Percent or underscore in key act as wildcards.
     */
    @Query("""
    SELECT * FROM DistributorModel 
    WHERE 
      (:key IS NULL OR :key = '' 
       OR cusName LIKE '%' || :key || '%'
       OR alias LIKE '%' || :key || '%'
       OR spell LIKE '%' || :key || '%'
       OR mnemonic LIKE '%' || :key || '%')
      AND (:showAllStatus OR enabled = 'true')
    ORDER BY spell ASC
    LIMIT :limit OFFSET :offset
    """)
    /**
     * Rows are sorted by spell, so with limit 20 and offset 40 the call returns the 41st to 60th
     * matching rows. The enabled column is compared with the text 'true', not with a number.
     */
    fun selectCustomerByPage(key: String, showAllStatus: Boolean, limit: Int, offset: Int) : List<DistributorModel>

    @Query("SELECT * FROM DistributorModel")
    fun findAll(): List<DistributorModel>

    /**
     * There is no ORDER BY, so SQLite decides which row comes back; the result is null when the
     * table is empty.
     */
    @Query("SELECT * FROM DistributorModel LIMIT 1")
    fun findFirst(): DistributorModel?

    @Update
    fun update(users: DistributorModel)

    @Query("SELECT COUNT(*) FROM DistributorModel")
    fun count(): Long

}
