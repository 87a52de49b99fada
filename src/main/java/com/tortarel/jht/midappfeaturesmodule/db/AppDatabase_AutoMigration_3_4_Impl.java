/*
 * Room migration from version 3 to 4 that adds mpUserNum to DistributorModel. SQLite requires a
 * non-null default when adding a NOT NULL column, so existing rows get 0.
 */
package com.tortarel.jht.midappfeaturesmodule.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings(value = { "unchecked", "deprecation" })
final class AppDatabase_AutoMigration_3_4_Impl extends Migration {

  public AppDatabase_AutoMigration_3_4_Impl() {
    super(3, 4);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `DistributorModel` ADD COLUMN `mpUserNum` INTEGER NOT NULL DEFAULT 0");
  }
}
