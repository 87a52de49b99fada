/*
 * Declares the Room database for products, distributors, suppliers and messages, and exposes five
 * DAOs from it. Both migration specs and the creation callback write an empty goods_begin_date
 * setting. That ties the local cache to the stored sync markers: whenever the schema is migrated
 * through those steps or a fresh file is created, the stored goods start date is blanked. The
 * callback also clears the customer timestamp. DbUtils builds the instance with RoomCallBack
 * attached, so onCreate runs only through that builder.
 */
package com.tortarel.jht.midappfeaturesmodule.db

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.AutoMigrationSpec
import androidx.sqlite.db.SupportSQLiteDatabase
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.midappfeaturesmodule.db.dao.CustomerDao
import com.tortarel.jht.midappfeaturesmodule.db.dao.GoodDao
import com.tortarel.jht.midappfeaturesmodule.db.dao.GoodSortDao
import com.tortarel.jht.midappfeaturesmodule.db.dao.MsgDao
import com.tortarel.jht.midappfeaturesmodule.db.dao.SupplierDao
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.jht.midappfeaturesmodule.model.response.msg.Msg
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import timber.log.Timber

/**
 * Each step from 1 to 9 is an auto migration (the older schemas are in schemas/); databases below
 * 6 are deleted in DbUtils before Room opens them.
 */
@Database(
    entities = [ProductModel::class, DistributorModel::class, SupplierModel::class, Msg::class],
    version = 9, exportSchema = true,
    autoMigrations = [AutoMigration(from = 1, to = 2, spec = AppDatabase.AutoMigrationSpec_1_3::class),
        AutoMigration(from = 2, to = 3, spec = AppDatabase.AutoMigrationSpec_1_3::class),
        AutoMigration(from = 3, to = 4), AutoMigration(from = 4, to = 5),
        AutoMigration(from = 5, to = 6, spec = AppDatabase.AutoMigrationSpec_5_6::class)
        , AutoMigration(from = 6, to = 7), AutoMigration(from = 7, to = 8), AutoMigration(from = 8, to = 9)]
)
/**
 * Room generates the implementation of this class and each abstract DAO getter. Those getters
 * return DAOs bound to this same database.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun goodDao(): GoodDao
    abstract fun customerDao(): CustomerDao
    abstract fun supplierDao(): SupplierDao
    abstract fun msgDao(): MsgDao
    abstract fun goodSortDao(): GoodSortDao

    /**
     * Runs after Room finishes the 5-to-6 auto migration and blanks goods_begin_date.
     */
    class AutoMigrationSpec_5_6 : AutoMigrationSpec {
        override fun onPostMigrate(db: SupportSQLiteDatabase) {
            super.onPostMigrate(db)
            Timber.tag("123===").e("AutoMigrationSpec_1_3======" + db.version)
            JustSP.getInstance().addJustSetting("goods_begin_date", "")
        }
    }

    /**
     * This spec is attached to both the 1-to-2 and 2-to-3 steps, so an upgrade from version 1 runs
     * it twice. Writing the same empty value twice leaves the same result.
     */
    class AutoMigrationSpec_1_3 : AutoMigrationSpec {
        override fun onPostMigrate(db: SupportSQLiteDatabase) {
            super.onPostMigrate(db)
            Timber.tag("123===").e("AutoMigrationSpec_1_3======" + db.version)
            JustSP.getInstance().addJustSetting("goods_begin_date", "")
        }
    }

    /**
     * 创建 Room 数据库回调
     */
    class RoomCallBack : Callback() {
        /**
         * Called only when the database file is first created, not on migrations. This includes
         * the case where DbUtils has just deleted an old file.
         */
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            Timber.tag("123===").e("数据库创建 RoomCallBack onCreate")
            // Clears the customer timestamp alongside the goods date so both caches start empty
            // with the new file.
            UserInfoManager.updateCustomerTs("")
            JustSP.getInstance().addJustSetting("goods_begin_date", "")
        }
    }
}
