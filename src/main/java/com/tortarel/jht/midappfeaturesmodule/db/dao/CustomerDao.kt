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
 * Rows map to DistributorModel, stored in DISTRIBUTOR_TABLE.
 */
@Dao
interface CustomerDao {
    /**
     * =========
     * WITH TABLE DISTRIBUTOR_TABLE
     * =========
     */
    /**
     * 通过 @RawQuery 进行复杂查询
     */
    @RawQuery
    fun getFilteredCustomers(query: SupportSQLiteQuery?) : List<DistributorModel>

    /**
     * REPLACE deletes a row whose key clashes and inserts the new one, so a full list refresh
     * never fails on duplicates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplaceAll(customers : List<DistributorModel>)

    @Query("DELETE FROM DISTRIBUTOR_TABLE")
    fun deleteAll()

    @Insert
    fun insert(users: DistributorModel): Long

    /**
     * LIMIT 1 makes a missing id return null instead of throwing.
     */
    @Query("SELECT * FROM DISTRIBUTOR_TABLE WHERE id = :id LIMIT 1")
    fun findById(id: String?): DistributorModel?

    @Query("SELECT * FROM DISTRIBUTOR_TABLE LIMIT :limit OFFSET :offset")
    fun findByPage(limit: Int, offset: Int): List<DistributorModel>

    /**
     * Only rows whose isactive equals the flag are returned, so true and false give disjoint sets.
     * Percent or underscore in key act as wildcards.
     */
    @Query("SELECT * FROM DISTRIBUTOR_TABLE where value LIKE '%' || :key || '%' AND isactive = :showAllStatus ORDER BY label DESC LIMIT :limit OFFSET :offset")
    fun selectCustomerByPage(key: String, showAllStatus: Boolean, limit: Int, offset: Int) : List<DistributorModel>

    @Query("SELECT * FROM DISTRIBUTOR_TABLE")
    fun findAll(): List<DistributorModel>

    @Query("SELECT * FROM DISTRIBUTOR_TABLE LIMIT 1")
    fun findFirst(): DistributorModel?

    @Update
    fun update(users: DistributorModel)

    /**
     * Counts every row with no filter, for example 0 on an empty table.
     */
    @Query("SELECT count(*) FROM DISTRIBUTOR_TABLE")
    fun count(): Long

}
