/*
 * Room migration from version 5 to 6 that rebuilds ProductModel with skuId NOT NULL and a
 * composite primary key of skuId and iId, since SQLite cannot change a primary key in place. It
 * copies the rows, swaps the tables and then calls the spec's onPostMigrate.
 */
package com.tortarel.jht.midappfeaturesmodule.db;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings(value = { "unchecked", "deprecation" })
final class AppDatabase_AutoMigration_5_6_Impl extends Migration {

  private final AutoMigrationSpec callback = new AppDatabase.AutoMigrationSpec_5_6();

  public AppDatabase_AutoMigration_5_6_Impl() {
    super(5, 6);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `_new_ProductModel` (`cName` TEXT, `pic` TEXT, `picsStr` TEXT, `name` TEXT, `skuId` TEXT NOT NULL, `skuCode` TEXT, `iId` TEXT NOT NULL, `price` TEXT, `propertiesValue` TEXT, `category` TEXT, `qty` TEXT, `cId` TEXT, `autoid` TEXT, `supplierId` TEXT, `supplierName` TEXT, `costPrice` TEXT, `ts` INTEGER NOT NULL, `skuType` TEXT, `created` INTEGER, PRIMARY KEY(`skuId`, `iId`))");
    // Old rows were unique by iId, so each (skuId, iId) pair is also unique and the copy cannot
    // hit a key conflict. A row whose skuId is NULL would break the new NOT NULL constraint and
    // make this INSERT fail.
    db.execSQL("INSERT INTO `_new_ProductModel` (`cName`,`pic`,`picsStr`,`name`,`skuId`,`skuCode`,`iId`,`price`,`propertiesValue`,`category`,`qty`,`cId`,`autoid`,`supplierId`,`supplierName`,`costPrice`,`ts`,`skuType`,`created`) SELECT `cName`,`pic`,`picsStr`,`name`,`skuId`,`skuCode`,`iId`,`price`,`propertiesValue`,`category`,`qty`,`cId`,`autoid`,`supplierId`,`supplierName`,`costPrice`,`ts`,`skuType`,`created` FROM `ProductModel`");
    db.execSQL("DROP TABLE `ProductModel`");
    db.execSQL("ALTER TABLE `_new_ProductModel` RENAME TO `ProductModel`");
    callback.onPostMigrate(db);
  }
}
