/*
 * Room migration from schema version 1 to 2. It adds a nullable created TEXT column to
 * ProductModel, which stays NULL on existing rows, then runs the spec's onPostMigrate on the same
 * database.
 */
package com.tortarel.jht.midappfeaturesmodule.db;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings(value = { "unchecked", "deprecation" })
final class AppDatabase_AutoMigration_1_2_Impl extends Migration {

  private final AutoMigrationSpec callback = new AppDatabase.AutoMigrationSpec_1_3();

  public AppDatabase_AutoMigration_1_2_Impl() {
    super(1, 2);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `ProductModel` ADD COLUMN `created` TEXT DEFAULT NULL");
    callback.onPostMigrate(db);
  }
}
