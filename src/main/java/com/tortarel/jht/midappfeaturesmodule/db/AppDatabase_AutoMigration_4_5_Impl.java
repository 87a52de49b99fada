/*
 * Room migration from version 4 to 5 that adds a nullable skuCode TEXT column to ProductModel;
 * existing rows read NULL for it.
 */
package com.tortarel.jht.midappfeaturesmodule.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings(value = { "unchecked", "deprecation" })
final class AppDatabase_AutoMigration_4_5_Impl extends Migration {

  public AppDatabase_AutoMigration_4_5_Impl() {
    super(4, 5);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `ProductModel` ADD COLUMN `skuCode` TEXT DEFAULT NULL");
  }
}
