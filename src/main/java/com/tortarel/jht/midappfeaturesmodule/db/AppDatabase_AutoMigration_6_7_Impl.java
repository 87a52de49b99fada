/*
 * Room migration from version 6 to 7 that creates the SupplierModel table keyed by supplierId. IF
 * NOT EXISTS stops it from failing when the table already exists. The table has no apAmount column
 * yet; the next migration adds it.
 */
package com.tortarel.jht.midappfeaturesmodule.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings(value = { "unchecked", "deprecation" })
final class AppDatabase_AutoMigration_6_7_Impl extends Migration {

  public AppDatabase_AutoMigration_6_7_Impl() {
    super(6, 7);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `SupplierModel` (`supplierId` TEXT NOT NULL, `name` TEXT, `flag` TEXT, `group` TEXT, `mobile` TEXT, `mnemonic` TEXT, `ap` TEXT, `created` TEXT, `enabled` TEXT, `remark` TEXT, `amount` TEXT, `lastDealDate` TEXT, `beginAr` TEXT, `paidBeginAr` TEXT, `spell` TEXT, PRIMARY KEY(`supplierId`))");
  }
}
