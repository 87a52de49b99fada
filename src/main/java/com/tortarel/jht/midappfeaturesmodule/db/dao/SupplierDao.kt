/*
 * Keeps the SupplierModel table as a replaceable local copy: a list is written with
 * replace-on-conflict, then read back whole, counted or cleared.
 */
package com.tortarel.jht.midappfeaturesmodule.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel

/**
 * Rows map to SupplierModel, stored in SupplierModel.
 */
@Dao
interface SupplierDao {
    /**
     * =========
     * WITH TABLE SupplierModel
     * =========
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplaceAll(suppliers : List<SupplierModel>)

    /**
     * Returns 0 for an empty table without loading any rows.
     */
    @Query("SELECT COUNT(*) FROM SupplierModel")
    fun count(): Long

    @Query("SELECT * FROM SupplierModel")
    fun findAll(): List<SupplierModel>

    @Query("DELETE FROM SupplierModel")
    fun deleteAll()
}
