/*
 * Room migration from version 7 to 8 that adds a nullable apAmount TEXT column to SupplierModel,
 * which the supplier DAO's insert and read statements both use.
 */
package com.tortarel.jht.midappfeaturesmodule.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings(value = { "unchecked", "deprecation" })
final class AppDatabase_AutoMigration_7_8_Impl extends Migration {

  public AppDatabase_AutoMigration_7_8_Impl() {
    super(7, 8);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `SupplierModel` ADD COLUMN `apAmount` TEXT DEFAULT NULL");
  }
}
