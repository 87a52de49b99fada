/*
 * Room migration from version 2 to 3 that rebuilds ProductModel so the created column is declared
 * INTEGER instead of TEXT. It creates a new table, copies the rows, drops the old table and
 * renames the new one, because SQLite's ALTER TABLE cannot change a column's type.
 */
package com.tortarel.jht.midappfeaturesmodule.db;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings(value = { "unchecked", "deprecation" })
final class AppDatabase_AutoMigration_2_3_Impl extends Migration {

  private final AutoMigrationSpec callback = new AppDatabase.AutoMigrationSpec_1_3();

  public AppDatabase_AutoMigration_2_3_Impl() {
    super(2, 3);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `_new_ProductModel` (`cName` TEXT, `pic` TEXT, `picsStr` TEXT, `name` TEXT, `skuId` TEXT, `iId` TEXT NOT NULL, `price` TEXT, `propertiesValue` TEXT, `category` TEXT, `qty` TEXT, `cId` TEXT, `autoid` TEXT, `supplierId` TEXT, `supplierName` TEXT, `costPrice` TEXT, `ts` INTEGER NOT NULL, `skuType` TEXT, `created` INTEGER, PRIMARY KEY(`iId`))");
    // Columns are copied by name, so every existing row keeps its values. This copy must run
    // before the DROP below, or the data is lost.
    db.execSQL("INSERT INTO `_new_ProductModel` (`cName`,`pic`,`picsStr`,`name`,`skuId`,`iId`,`price`,`propertiesValue`,`category`,`qty`,`cId`,`autoid`,`supplierId`,`supplierName`,`costPrice`,`ts`,`skuType`,`created`) SELECT `cName`,`pic`,`picsStr`,`name`,`skuId`,`iId`,`price`,`propertiesValue`,`category`,`qty`,`cId`,`autoid`,`supplierId`,`supplierName`,`costPrice`,`ts`,`skuType`,`created` FROM `ProductModel`");
    db.execSQL("DROP TABLE `ProductModel`");
    db.execSQL("ALTER TABLE `_new_ProductModel` RENAME TO `ProductModel`");
    // Runs only after the rename, so the callback sees the final ProductModel table.
    callback.onPostMigrate(db);
  }
}
