/*
 * Stores and loads DistributorModel rows in a local SQLite table through the Room library. On the
 * write side, two binder objects copy the model's 44 fields into positional SQL parameters. On the
 * read side, columns are copied back by name into new model objects. Both directions share one
 * label converter instance for the labels column. Each DAO method first checks that it is not
 * called from inside a suspending transaction, and every write, plus findAll and count, runs
 * inside a transaction that commits only when setTransactionSuccessful is reached. Each statement
 * acquired from a pool is released in a finally block, so it goes back even when reading or
 * mapping throws.
 */
package com.tortarel.jht.midappfeaturesmodule.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tortarel.jht.midappfeaturesmodule.db.typeconverter.DistributorListCustomerLabelModelTypeConverter;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements CustomerDao against a single RoomDatabase. Apart from the adapters, the shared delete
 * statement and the converter built once at construction, it keeps no state between calls. Every
 * query string, parameter index and column name below must stay in line with the DistributorModel
 * table. A column added to or removed from that table has to change in the insert SQL, both
 * binders and every reader together.
 */
@SuppressWarnings({"unchecked", "deprecation", "ALL"})
public final class CustomerDao_Impl implements CustomerDao {
  // Database handle used by every method for queries and for each begin and end transaction pair.
  // The two adapters and the shared delete statement built in the constructor are created against
  // this same instance, so all statements run on one database.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement and its binder. insert uses it for one row and
  // insertOrReplaceAll for a list, so single and batch writes store columns in exactly the same
  // order and with the same null handling.
  private final EntityInsertionAdapter<DistributorModel> __insertionAdapterOfDistributorModel;

  // Holds the UPDATE statement and its binder, which binds every column and then the cusId key
  // once more for the WHERE clause. Only update uses it.
  private final EntityDeletionOrUpdateAdapter<DistributorModel> __updateAdapterOfDistributorModel;

  // Reusable DELETE statement. deleteAll pairs every acquire with a release in a finally block, so
  // the next call can take the same statement again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // One converter instance is shared by both binders and every read path, turning the labels value
  // to and from the text stored in the labels column. Because the same object serves writes and
  // reads, the text that objectToString produces is exactly what stringToObject later receives
  // back.
  private final DistributorListCustomerLabelModelTypeConverter __distributorListCustomerLabelModelTypeConverter = new DistributorListCustomerLabelModelTypeConverter();

  // Only builds the two adapters and the shared delete statement, each tied to the given database.
  // No SQL runs during construction. The anonymous classes below supply the SQL text and the
  // binding logic that the adapters execute later.
  public CustomerDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Positional binder for inserts. createQuery names 44 columns, and bind fills parameters 1
    // through 44 in exactly that order. Adding, removing or reordering a column means changing the
    // SQL and bind together; otherwise values land in the wrong columns without any error, since
    // every value is bound as text or integer.
    this.__insertionAdapterOfDistributorModel = new EntityInsertionAdapter<DistributorModel>(__db) {
      @Override
      protected String createQuery() {
        // INSERT OR REPLACE means that when the new row breaks a primary key or uniqueness
        // constraint, SQLite deletes the existing row and inserts this one. Re-inserting a
        // customer therefore overwrites the whole row, including columns the new object leaves
        // null, instead of merging with the stored values.
        return "INSERT OR REPLACE INTO `DistributorModel` (`cusId`,`cusName`,`alias`,`state`,`city`,`district`,`address`,`mnemonic`,`flag`,`contact`,`mobile`,`receiverMobile`,`level`,`remark`,`maxAr`,`beginAr`,`paidBeginAr`,`ar`,`calcAr`,`ap`,`ioAr`,`calcIoAr`,`ioAp`,`amount`,`enabled`,`arStatus`,`levelText`,`lastTradeDateText`,`lastTradeDate`,`created`,`isAnon`,`ownerId`,`ownerName`,`modified`,`fundType`,`ts`,`fundTs`,`isBind`,`spell`,`bindDrpCoid`,`bindDrpCoName`,`labels`,`cooperationStatus`,`mpUserNum`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final DistributorModel value) {
        // cusId and cusName are bound with no null branch, unlike alias just below. Fields that
        // may be absent go through bindNull instead, so a null alias is stored as SQL NULL rather
        // than as text, and readers can later tell the two apart with isNull.
        stmt.bindString(1, value.cusId);
        stmt.bindString(2, value.cusName);
        if (value.alias == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.alias);
        }
        if (value.state == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.state);
        }
        if (value.city == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.city);
        }
        if (value.district == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.district);
        }
        if (value.address == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.address);
        }
        // mnemonic and flag, like enabled, created and spell further down, also skip the null
        // branch. These fields always take the bindString path, so the model is expected to carry
        // values for them whenever it reaches this binder.
        stmt.bindString(8, value.mnemonic);
        stmt.bindString(9, value.flag);
        if (value.contact == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.contact);
        }
        if (value.mobile == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.mobile);
        }
        if (value.receiverMobile == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.receiverMobile);
        }
        if (value.level == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.level);
        }
        if (value.remark == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.remark);
        }
        if (value.maxAr == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.maxAr);
        }
        if (value.beginAr == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.beginAr);
        }
        if (value.paidBeginAr == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.paidBeginAr);
        }
        if (value.ar == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.ar);
        }
        if (value.calcAr == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.calcAr);
        }
        if (value.ap == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.ap);
        }
        if (value.ioAr == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.ioAr);
        }
        if (value.calcIoAr == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.calcIoAr);
        }
        if (value.ioAp == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.ioAp);
        }
        if (value.amount == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.amount);
        }
        // enabled is stored as plain text, not as an integer flag. selectCustomerByPage compares
        // it with the literal 'true', so in that filter only a value spelled exactly true counts
        // as enabled.
        stmt.bindString(25, value.enabled);
        if (value.arStatus == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.arStatus);
        }
        if (value.levelText == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.levelText);
        }
        if (value.lastTradeDateText == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.lastTradeDateText);
        }
        if (value.lastTradeDate == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.lastTradeDate);
        }
        stmt.bindString(30, value.created);
        // isAnon is a nullable Boolean mapped to three states. null becomes SQL NULL, true becomes
        // 1 and false becomes 0. The readers reverse this mapping, so a stored NULL comes back as
        // null rather than false, and the unknown state survives a round trip.
        final Integer _tmp;
        if (value.isAnon == null) {
          _tmp = null;
        } else {
          _tmp = value.isAnon ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, _tmp);
        }
        if (value.ownerId == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.ownerId);
        }
        if (value.ownerName == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.ownerName);
        }
        if (value.modified == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.modified);
        }
        if (value.fundType == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.fundType);
        }
        if (value.ts == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.ts);
        }
        if (value.fundTs == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.fundTs);
        }
        // isBind is a primitive boolean, so it is always bound as 1 or 0 and never as NULL.
        // Readers accordingly skip the NULL check for this column.
        final int _tmp_1;
        _tmp_1 = value.isBind ? 1 : 0;
        stmt.bindLong(38, _tmp_1);
        stmt.bindString(39, value.spell);
        // bindDrpCoid is bound through bindLong, like mpUserNum at parameter 44. Both are read
        // back later with getInt.
        stmt.bindLong(40, value.bindDrpCoid);
        if (value.bindDrpCoName == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.bindDrpCoName);
        }
        // labels pass through the shared converter. If the converter returns null, the column gets
        // SQL NULL; otherwise the returned text is stored as is, and the readers hand that same
        // text back to stringToObject.
        final String _tmp_2 = __distributorListCustomerLabelModelTypeConverter.objectToString(value.labels);
        if (_tmp_2 == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, _tmp_2);
        }
        if (value.cooperationStatus == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.cooperationStatus);
        }
        // Last insert parameter, number 44. The count of placeholders in createQuery must equal
        // this index, or the statement fails to bind.
        stmt.bindLong(44, value.mpUserNum);
      }
    };
    // Binder for updates by key. It sets every column, including cusId itself, and then binds the
    // key for the WHERE clause as parameter 45.
    this.__updateAdapterOfDistributorModel = new EntityDeletionOrUpdateAdapter<DistributorModel>(__db) {
      @Override
      protected String createQuery() {
        // UPDATE OR ABORT: if the change breaks a constraint, SQLite aborts this statement, undoes
        // its changes and reports an error. The error reaches update, which then leaves its
        // transaction without marking it successful, so nothing from that call is kept.
        return "UPDATE OR ABORT `DistributorModel` SET `cusId` = ?,`cusName` = ?,`alias` = ?,`state` = ?,`city` = ?,`district` = ?,`address` = ?,`mnemonic` = ?,`flag` = ?,`contact` = ?,`mobile` = ?,`receiverMobile` = ?,`level` = ?,`remark` = ?,`maxAr` = ?,`beginAr` = ?,`paidBeginAr` = ?,`ar` = ?,`calcAr` = ?,`ap` = ?,`ioAr` = ?,`calcIoAr` = ?,`ioAp` = ?,`amount` = ?,`enabled` = ?,`arStatus` = ?,`levelText` = ?,`lastTradeDateText` = ?,`lastTradeDate` = ?,`created` = ?,`isAnon` = ?,`ownerId` = ?,`ownerName` = ?,`modified` = ?,`fundType` = ?,`ts` = ?,`fundTs` = ?,`isBind` = ?,`spell` = ?,`bindDrpCoid` = ?,`bindDrpCoName` = ?,`labels` = ?,`cooperationStatus` = ?,`mpUserNum` = ? WHERE `cusId` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final DistributorModel value) {
        // Parameters 1 to 44 follow the same order and the same null handling as the insert
        // binder. The two binders must be kept in step whenever columns change.
        stmt.bindString(1, value.cusId);
        stmt.bindString(2, value.cusName);
        if (value.alias == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.alias);
        }
        if (value.state == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.state);
        }
        if (value.city == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.city);
        }
        if (value.district == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.district);
        }
        if (value.address == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.address);
        }
        stmt.bindString(8, value.mnemonic);
        stmt.bindString(9, value.flag);
        if (value.contact == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.contact);
        }
        if (value.mobile == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.mobile);
        }
        if (value.receiverMobile == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.receiverMobile);
        }
        if (value.level == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.level);
        }
        if (value.remark == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.remark);
        }
        if (value.maxAr == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.maxAr);
        }
        if (value.beginAr == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.beginAr);
        }
        if (value.paidBeginAr == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.paidBeginAr);
        }
        if (value.ar == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.ar);
        }
        if (value.calcAr == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.calcAr);
        }
        if (value.ap == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.ap);
        }
        if (value.ioAr == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.ioAr);
        }
        if (value.calcIoAr == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.calcIoAr);
        }
        if (value.ioAp == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.ioAp);
        }
        if (value.amount == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.amount);
        }
        stmt.bindString(25, value.enabled);
        if (value.arStatus == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.arStatus);
        }
        if (value.levelText == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.levelText);
        }
        if (value.lastTradeDateText == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.lastTradeDateText);
        }
        if (value.lastTradeDate == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.lastTradeDate);
        }
        stmt.bindString(30, value.created);
        final Integer _tmp;
        if (value.isAnon == null) {
          _tmp = null;
        } else {
          _tmp = value.isAnon ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, _tmp);
        }
        if (value.ownerId == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.ownerId);
        }
        if (value.ownerName == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.ownerName);
        }
        if (value.modified == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.modified);
        }
        if (value.fundType == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.fundType);
        }
        if (value.ts == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.ts);
        }
        if (value.fundTs == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.fundTs);
        }
        // Same as the insert binder: isBind is always 1 or 0, never NULL.
        final int _tmp_1;
        _tmp_1 = value.isBind ? 1 : 0;
        stmt.bindLong(38, _tmp_1);
        stmt.bindString(39, value.spell);
        stmt.bindLong(40, value.bindDrpCoid);
        if (value.bindDrpCoName == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.bindDrpCoName);
        }
        // Same converter call as on insert, so an updated row stores labels in the same text form
        // that the readers expect.
        final String _tmp_2 = __distributorListCustomerLabelModelTypeConverter.objectToString(value.labels);
        if (_tmp_2 == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, _tmp_2);
        }
        if (value.cooperationStatus == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.cooperationStatus);
        }
        stmt.bindLong(44, value.mpUserNum);
        // Parameter 45 is the WHERE key, taken from the same cusId as parameter 1. An update
        // therefore never moves a row to a new cusId: for a model with cusId c7, the statement
        // sets cusId to c7 where cusId is c7. A model whose cusId matches no row changes nothing.
        stmt.bindString(45, value.cusId);
      }
    };
    // DELETE with no WHERE clause, so it removes every row of the table in one statement.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DistributorModel";
        return _query;
      }
    };
  }

  // Inserts or replaces one row and returns the id that insertAndReturnId reports for it. The
  // transaction commits only if binding and execution both finish. An exception skips
  // setTransactionSuccessful, so endTransaction rolls the write back.
  @Override
  public long insert(final DistributorModel users) {
    // Fails fast when called from inside a suspending coroutine transaction, because the rest of
    // this method uses blocking transaction calls on the current thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The id is captured here but returned only after the finally block has ended the
      // transaction. A caller therefore never receives an id for a row whose commit did not
      // complete.
      final long _result = __insertionAdapterOfDistributorModel.insertAndReturnId(users);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Writes the whole list in one transaction: if any element fails, none of the list is kept. An
  // empty list runs no inserts and commits an empty transaction. Every element gets the OR REPLACE
  // treatment, so when two entries in the list conflict, the one later in iteration order is the
  // one left in the table.
  @Override
  public void insertOrReplaceAll(final List<? extends DistributorModel> customers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The cast selects the adapter's Iterable overload, which binds and executes the same
      // prepared statement once per element instead of preparing it again for each row.
      __insertionAdapterOfDistributorModel.insert((Iterable<? extends DistributorModel>)customers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates the row whose cusId equals users.cusId with every field of users. A missing row is not
  // an error, and nothing is inserted in that case. The affected-row count from handle is dropped,
  // so a caller cannot tell a real update from a no-op through this method.
  @Override
  public void update(final DistributorModel users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the model through the update adapter and executes it inside the transaction
      // opened just above.
      __updateAdapterOfDistributorModel.handle(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Clears the table inside a transaction. The shared statement is acquired before the transaction
  // and released in the outer finally, so it goes back for reuse even when the delete or the
  // commit throws.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns how many rows were removed, and that count is discarded
        // here. On an empty table it deletes nothing and still commits.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns one row of the table, or null when the table is empty. With LIMIT 1 and no ORDER BY,
  // SQL does not fix which row comes first. Callers should therefore treat the result as an
  // arbitrary customer, not as the oldest or the newest.
  @Override
  public DistributorModel findFirst() {
    final String _sql = "SELECT * FROM DistributorModel LIMIT 1";
    // The RoomSQLiteQuery comes from a shared pool, and the 0 means the SQL carries no parameters.
    // The finally block releases it after the cursor is closed, a pattern every fixed query in
    // this class repeats.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs without a transaction of its own, unlike findAll and count. The false argument asks
    // DBUtil not to copy the cursor into memory first, and null supplies no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. getColumnIndexOrThrow
      // fails at once if the result lacks any of the 44 columns. A schema that drops a column
      // therefore breaks this method outright instead of silently leaving a field unset.
      final int _cursorIndexOfCusId = CursorUtil.getColumnIndexOrThrow(_cursor, "cusId");
      final int _cursorIndexOfCusName = CursorUtil.getColumnIndexOrThrow(_cursor, "cusName");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfDistrict = CursorUtil.getColumnIndexOrThrow(_cursor, "district");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfMnemonic = CursorUtil.getColumnIndexOrThrow(_cursor, "mnemonic");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfContact = CursorUtil.getColumnIndexOrThrow(_cursor, "contact");
      final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      final int _cursorIndexOfReceiverMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverMobile");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfMaxAr = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAr");
      final int _cursorIndexOfBeginAr = CursorUtil.getColumnIndexOrThrow(_cursor, "beginAr");
      final int _cursorIndexOfPaidBeginAr = CursorUtil.getColumnIndexOrThrow(_cursor, "paidBeginAr");
      final int _cursorIndexOfAr = CursorUtil.getColumnIndexOrThrow(_cursor, "ar");
      final int _cursorIndexOfCalcAr = CursorUtil.getColumnIndexOrThrow(_cursor, "calcAr");
      final int _cursorIndexOfAp = CursorUtil.getColumnIndexOrThrow(_cursor, "ap");
      final int _cursorIndexOfIoAr = CursorUtil.getColumnIndexOrThrow(_cursor, "ioAr");
      final int _cursorIndexOfCalcIoAr = CursorUtil.getColumnIndexOrThrow(_cursor, "calcIoAr");
      final int _cursorIndexOfIoAp = CursorUtil.getColumnIndexOrThrow(_cursor, "ioAp");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
      final int _cursorIndexOfArStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "arStatus");
      final int _cursorIndexOfLevelText = CursorUtil.getColumnIndexOrThrow(_cursor, "levelText");
      final int _cursorIndexOfLastTradeDateText = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTradeDateText");
      final int _cursorIndexOfLastTradeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTradeDate");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfIsAnon = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnon");
      final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerId");
      final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerName");
      final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
      final int _cursorIndexOfFundType = CursorUtil.getColumnIndexOrThrow(_cursor, "fundType");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final int _cursorIndexOfFundTs = CursorUtil.getColumnIndexOrThrow(_cursor, "fundTs");
      final int _cursorIndexOfIsBind = CursorUtil.getColumnIndexOrThrow(_cursor, "isBind");
      final int _cursorIndexOfSpell = CursorUtil.getColumnIndexOrThrow(_cursor, "spell");
      final int _cursorIndexOfBindDrpCoid = CursorUtil.getColumnIndexOrThrow(_cursor, "bindDrpCoid");
      final int _cursorIndexOfBindDrpCoName = CursorUtil.getColumnIndexOrThrow(_cursor, "bindDrpCoName");
      final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
      final int _cursorIndexOfCooperationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "cooperationStatus");
      final int _cursorIndexOfMpUserNum = CursorUtil.getColumnIndexOrThrow(_cursor, "mpUserNum");
      final DistributorModel _result;
      // moveToFirst is false only when the result is empty, and that case maps to a null return
      // rather than an exception.
      if (_cursor.moveToFirst()) {
        _result = new DistributorModel();
        // Required text columns are read with a plain getString, while the optional ones below
        // check isNull first and assign null explicitly. This mirrors the null branches in the
        // binders.
        _result.cusId = _cursor.getString(_cursorIndexOfCusId);
        _result.cusName = _cursor.getString(_cursorIndexOfCusName);
        if (_cursor.isNull(_cursorIndexOfAlias)) {
          _result.alias = null;
        } else {
          _result.alias = _cursor.getString(_cursorIndexOfAlias);
        }
        if (_cursor.isNull(_cursorIndexOfState)) {
          _result.state = null;
        } else {
          _result.state = _cursor.getString(_cursorIndexOfState);
        }
        if (_cursor.isNull(_cursorIndexOfCity)) {
          _result.city = null;
        } else {
          _result.city = _cursor.getString(_cursorIndexOfCity);
        }
        if (_cursor.isNull(_cursorIndexOfDistrict)) {
          _result.district = null;
        } else {
          _result.district = _cursor.getString(_cursorIndexOfDistrict);
        }
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _result.address = null;
        } else {
          _result.address = _cursor.getString(_cursorIndexOfAddress);
        }
        _result.mnemonic = _cursor.getString(_cursorIndexOfMnemonic);
        _result.flag = _cursor.getString(_cursorIndexOfFlag);
        if (_cursor.isNull(_cursorIndexOfContact)) {
          _result.contact = null;
        } else {
          _result.contact = _cursor.getString(_cursorIndexOfContact);
        }
        if (_cursor.isNull(_cursorIndexOfMobile)) {
          _result.mobile = null;
        } else {
          _result.mobile = _cursor.getString(_cursorIndexOfMobile);
        }
        if (_cursor.isNull(_cursorIndexOfReceiverMobile)) {
          _result.receiverMobile = null;
        } else {
          _result.receiverMobile = _cursor.getString(_cursorIndexOfReceiverMobile);
        }
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _result.level = null;
        } else {
          _result.level = _cursor.getString(_cursorIndexOfLevel);
        }
        if (_cursor.isNull(_cursorIndexOfRemark)) {
          _result.remark = null;
        } else {
          _result.remark = _cursor.getString(_cursorIndexOfRemark);
        }
        if (_cursor.isNull(_cursorIndexOfMaxAr)) {
          _result.maxAr = null;
        } else {
          _result.maxAr = _cursor.getString(_cursorIndexOfMaxAr);
        }
        if (_cursor.isNull(_cursorIndexOfBeginAr)) {
          _result.beginAr = null;
        } else {
          _result.beginAr = _cursor.getString(_cursorIndexOfBeginAr);
        }
        if (_cursor.isNull(_cursorIndexOfPaidBeginAr)) {
          _result.paidBeginAr = null;
        } else {
          _result.paidBeginAr = _cursor.getString(_cursorIndexOfPaidBeginAr);
        }
        if (_cursor.isNull(_cursorIndexOfAr)) {
          _result.ar = null;
        } else {
          _result.ar = _cursor.getString(_cursorIndexOfAr);
        }
        if (_cursor.isNull(_cursorIndexOfCalcAr)) {
          _result.calcAr = null;
        } else {
          _result.calcAr = _cursor.getString(_cursorIndexOfCalcAr);
        }
        if (_cursor.isNull(_cursorIndexOfAp)) {
          _result.ap = null;
        } else {
          _result.ap = _cursor.getString(_cursorIndexOfAp);
        }
        if (_cursor.isNull(_cursorIndexOfIoAr)) {
          _result.ioAr = null;
        } else {
          _result.ioAr = _cursor.getString(_cursorIndexOfIoAr);
        }
        if (_cursor.isNull(_cursorIndexOfCalcIoAr)) {
          _result.calcIoAr = null;
        } else {
          _result.calcIoAr = _cursor.getString(_cursorIndexOfCalcIoAr);
        }
        if (_cursor.isNull(_cursorIndexOfIoAp)) {
          _result.ioAp = null;
        } else {
          _result.ioAp = _cursor.getString(_cursorIndexOfIoAp);
        }
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _result.amount = null;
        } else {
          _result.amount = _cursor.getString(_cursorIndexOfAmount);
        }
        _result.enabled = _cursor.getString(_cursorIndexOfEnabled);
        if (_cursor.isNull(_cursorIndexOfArStatus)) {
          _result.arStatus = null;
        } else {
          _result.arStatus = _cursor.getString(_cursorIndexOfArStatus);
        }
        if (_cursor.isNull(_cursorIndexOfLevelText)) {
          _result.levelText = null;
        } else {
          _result.levelText = _cursor.getString(_cursorIndexOfLevelText);
        }
        if (_cursor.isNull(_cursorIndexOfLastTradeDateText)) {
          _result.lastTradeDateText = null;
        } else {
          _result.lastTradeDateText = _cursor.getString(_cursorIndexOfLastTradeDateText);
        }
        if (_cursor.isNull(_cursorIndexOfLastTradeDate)) {
          _result.lastTradeDate = null;
        } else {
          _result.lastTradeDate = _cursor.getString(_cursorIndexOfLastTradeDate);
        }
        _result.created = _cursor.getString(_cursorIndexOfCreated);
        // isAnon is read as a nullable Integer. A NULL column gives null, 0 gives false and any
        // other value gives true; for example, a stored 1 comes back as Boolean.TRUE.
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsAnon)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsAnon);
        }
        _result.isAnon = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfOwnerId)) {
          _result.ownerId = null;
        } else {
          _result.ownerId = _cursor.getString(_cursorIndexOfOwnerId);
        }
        if (_cursor.isNull(_cursorIndexOfOwnerName)) {
          _result.ownerName = null;
        } else {
          _result.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
        }
        if (_cursor.isNull(_cursorIndexOfModified)) {
          _result.modified = null;
        } else {
          _result.modified = _cursor.getString(_cursorIndexOfModified);
        }
        if (_cursor.isNull(_cursorIndexOfFundType)) {
          _result.fundType = null;
        } else {
          _result.fundType = _cursor.getString(_cursorIndexOfFundType);
        }
        if (_cursor.isNull(_cursorIndexOfTs)) {
          _result.ts = null;
        } else {
          _result.ts = _cursor.getString(_cursorIndexOfTs);
        }
        if (_cursor.isNull(_cursorIndexOfFundTs)) {
          _result.fundTs = null;
        } else {
          _result.fundTs = _cursor.getString(_cursorIndexOfFundTs);
        }
        // isBind has no NULL branch: the stored integer is compared with zero, so 1 gives true and
        // 0 gives false.
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsBind);
        _result.isBind = _tmp_1 != 0;
        _result.spell = _cursor.getString(_cursorIndexOfSpell);
        _result.bindDrpCoid = _cursor.getInt(_cursorIndexOfBindDrpCoid);
        if (_cursor.isNull(_cursorIndexOfBindDrpCoName)) {
          _result.bindDrpCoName = null;
        } else {
          _result.bindDrpCoName = _cursor.getString(_cursorIndexOfBindDrpCoName);
        }
        // The labels text, or null for a NULL column, is handed to the shared converter, which
        // builds the object the model keeps in labels.
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLabels)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfLabels);
        }
        _result.labels = __distributorListCustomerLabelModelTypeConverter.stringToObject(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfCooperationStatus)) {
          _result.cooperationStatus = null;
        } else {
          _result.cooperationStatus = _cursor.getString(_cursorIndexOfCooperationStatus);
        }
        _result.mpUserNum = _cursor.getInt(_cursorIndexOfMpUserNum);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, and both run in finally, so both
      // resources are returned even when mapping throws partway through a row.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns up to limit rows after skipping offset rows, in whatever order SQLite scans the table,
  // since there is no ORDER BY. For limit 20 and offset 40 it returns the 41st to 60th rows of
  // that scan, and an empty list once offset passes the end. Successive pages line up only while
  // the table does not change between calls.
  @Override
  public List<DistributorModel> findByPage(final int limit, final int offset) {
    final String _sql = "SELECT * FROM DistributorModel LIMIT ? OFFSET ?";
    // The 2 tells the pool how many parameters the statement carries. Indexes 1 and 2 below must
    // match the two question marks in order: limit first, then offset.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Index lookups run once per query, not once per row, and throw if a column is missing,
      // exactly as in findFirst.
      final int _cursorIndexOfCusId = CursorUtil.getColumnIndexOrThrow(_cursor, "cusId");
      final int _cursorIndexOfCusName = CursorUtil.getColumnIndexOrThrow(_cursor, "cusName");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfDistrict = CursorUtil.getColumnIndexOrThrow(_cursor, "district");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfMnemonic = CursorUtil.getColumnIndexOrThrow(_cursor, "mnemonic");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfContact = CursorUtil.getColumnIndexOrThrow(_cursor, "contact");
      final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      final int _cursorIndexOfReceiverMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverMobile");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfMaxAr = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAr");
      final int _cursorIndexOfBeginAr = CursorUtil.getColumnIndexOrThrow(_cursor, "beginAr");
      final int _cursorIndexOfPaidBeginAr = CursorUtil.getColumnIndexOrThrow(_cursor, "paidBeginAr");
      final int _cursorIndexOfAr = CursorUtil.getColumnIndexOrThrow(_cursor, "ar");
      final int _cursorIndexOfCalcAr = CursorUtil.getColumnIndexOrThrow(_cursor, "calcAr");
      final int _cursorIndexOfAp = CursorUtil.getColumnIndexOrThrow(_cursor, "ap");
      final int _cursorIndexOfIoAr = CursorUtil.getColumnIndexOrThrow(_cursor, "ioAr");
      final int _cursorIndexOfCalcIoAr = CursorUtil.getColumnIndexOrThrow(_cursor, "calcIoAr");
      final int _cursorIndexOfIoAp = CursorUtil.getColumnIndexOrThrow(_cursor, "ioAp");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
      final int _cursorIndexOfArStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "arStatus");
      final int _cursorIndexOfLevelText = CursorUtil.getColumnIndexOrThrow(_cursor, "levelText");
      final int _cursorIndexOfLastTradeDateText = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTradeDateText");
      final int _cursorIndexOfLastTradeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTradeDate");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfIsAnon = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnon");
      final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerId");
      final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerName");
      final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
      final int _cursorIndexOfFundType = CursorUtil.getColumnIndexOrThrow(_cursor, "fundType");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final int _cursorIndexOfFundTs = CursorUtil.getColumnIndexOrThrow(_cursor, "fundTs");
      final int _cursorIndexOfIsBind = CursorUtil.getColumnIndexOrThrow(_cursor, "isBind");
      final int _cursorIndexOfSpell = CursorUtil.getColumnIndexOrThrow(_cursor, "spell");
      final int _cursorIndexOfBindDrpCoid = CursorUtil.getColumnIndexOrThrow(_cursor, "bindDrpCoid");
      final int _cursorIndexOfBindDrpCoName = CursorUtil.getColumnIndexOrThrow(_cursor, "bindDrpCoName");
      final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
      final int _cursorIndexOfCooperationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "cooperationStatus");
      final int _cursorIndexOfMpUserNum = CursorUtil.getColumnIndexOrThrow(_cursor, "mpUserNum");
      // The list is presized to the cursor's row count, so appending every row never has to grow
      // the backing array.
      final List<DistributorModel> _result = new ArrayList<DistributorModel>(_cursor.getCount());
      // A fresh cursor sits before the first row, so moveToNext visits each row once. An empty
      // result skips the loop and returns an empty list, never null.
      while (_cursor.moveToNext()) {
        final DistributorModel _item;
        _item = new DistributorModel();
        _item.cusId = _cursor.getString(_cursorIndexOfCusId);
        _item.cusName = _cursor.getString(_cursorIndexOfCusName);
        if (_cursor.isNull(_cursorIndexOfAlias)) {
          _item.alias = null;
        } else {
          _item.alias = _cursor.getString(_cursorIndexOfAlias);
        }
        if (_cursor.isNull(_cursorIndexOfState)) {
          _item.state = null;
        } else {
          _item.state = _cursor.getString(_cursorIndexOfState);
        }
        if (_cursor.isNull(_cursorIndexOfCity)) {
          _item.city = null;
        } else {
          _item.city = _cursor.getString(_cursorIndexOfCity);
        }
        if (_cursor.isNull(_cursorIndexOfDistrict)) {
          _item.district = null;
        } else {
          _item.district = _cursor.getString(_cursorIndexOfDistrict);
        }
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _item.address = null;
        } else {
          _item.address = _cursor.getString(_cursorIndexOfAddress);
        }
        _item.mnemonic = _cursor.getString(_cursorIndexOfMnemonic);
        _item.flag = _cursor.getString(_cursorIndexOfFlag);
        if (_cursor.isNull(_cursorIndexOfContact)) {
          _item.contact = null;
        } else {
          _item.contact = _cursor.getString(_cursorIndexOfContact);
        }
        if (_cursor.isNull(_cursorIndexOfMobile)) {
          _item.mobile = null;
        } else {
          _item.mobile = _cursor.getString(_cursorIndexOfMobile);
        }
        if (_cursor.isNull(_cursorIndexOfReceiverMobile)) {
          _item.receiverMobile = null;
        } else {
          _item.receiverMobile = _cursor.getString(_cursorIndexOfReceiverMobile);
        }
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _item.level = null;
        } else {
          _item.level = _cursor.getString(_cursorIndexOfLevel);
        }
        if (_cursor.isNull(_cursorIndexOfRemark)) {
          _item.remark = null;
        } else {
          _item.remark = _cursor.getString(_cursorIndexOfRemark);
        }
        if (_cursor.isNull(_cursorIndexOfMaxAr)) {
          _item.maxAr = null;
        } else {
          _item.maxAr = _cursor.getString(_cursorIndexOfMaxAr);
        }
        if (_cursor.isNull(_cursorIndexOfBeginAr)) {
          _item.beginAr = null;
        } else {
          _item.beginAr = _cursor.getString(_cursorIndexOfBeginAr);
        }
        if (_cursor.isNull(_cursorIndexOfPaidBeginAr)) {
          _item.paidBeginAr = null;
        } else {
          _item.paidBeginAr = _cursor.getString(_cursorIndexOfPaidBeginAr);
        }
        if (_cursor.isNull(_cursorIndexOfAr)) {
          _item.ar = null;
        } else {
          _item.ar = _cursor.getString(_cursorIndexOfAr);
        }
        if (_cursor.isNull(_cursorIndexOfCalcAr)) {
          _item.calcAr = null;
        } else {
          _item.calcAr = _cursor.getString(_cursorIndexOfCalcAr);
        }
        if (_cursor.isNull(_cursorIndexOfAp)) {
          _item.ap = null;
        } else {
          _item.ap = _cursor.getString(_cursorIndexOfAp);
        }
        if (_cursor.isNull(_cursorIndexOfIoAr)) {
          _item.ioAr = null;
        } else {
          _item.ioAr = _cursor.getString(_cursorIndexOfIoAr);
        }
        if (_cursor.isNull(_cursorIndexOfCalcIoAr)) {
          _item.calcIoAr = null;
        } else {
          _item.calcIoAr = _cursor.getString(_cursorIndexOfCalcIoAr);
        }
        if (_cursor.isNull(_cursorIndexOfIoAp)) {
          _item.ioAp = null;
        } else {
          _item.ioAp = _cursor.getString(_cursorIndexOfIoAp);
        }
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _item.amount = null;
        } else {
          _item.amount = _cursor.getString(_cursorIndexOfAmount);
        }
        _item.enabled = _cursor.getString(_cursorIndexOfEnabled);
        if (_cursor.isNull(_cursorIndexOfArStatus)) {
          _item.arStatus = null;
        } else {
          _item.arStatus = _cursor.getString(_cursorIndexOfArStatus);
        }
        if (_cursor.isNull(_cursorIndexOfLevelText)) {
          _item.levelText = null;
        } else {
          _item.levelText = _cursor.getString(_cursorIndexOfLevelText);
        }
        if (_cursor.isNull(_cursorIndexOfLastTradeDateText)) {
          _item.lastTradeDateText = null;
        } else {
          _item.lastTradeDateText = _cursor.getString(_cursorIndexOfLastTradeDateText);
        }
        if (_cursor.isNull(_cursorIndexOfLastTradeDate)) {
          _item.lastTradeDate = null;
        } else {
          _item.lastTradeDate = _cursor.getString(_cursorIndexOfLastTradeDate);
        }
        _item.created = _cursor.getString(_cursorIndexOfCreated);
        // Same three-state isAnon mapping as in findFirst: NULL gives null, 0 gives false,
        // anything else gives true.
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsAnon)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsAnon);
        }
        _item.isAnon = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfOwnerId)) {
          _item.ownerId = null;
        } else {
          _item.ownerId = _cursor.getString(_cursorIndexOfOwnerId);
        }
        if (_cursor.isNull(_cursorIndexOfOwnerName)) {
          _item.ownerName = null;
        } else {
          _item.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
        }
        if (_cursor.isNull(_cursorIndexOfModified)) {
          _item.modified = null;
        } else {
          _item.modified = _cursor.getString(_cursorIndexOfModified);
        }
        if (_cursor.isNull(_cursorIndexOfFundType)) {
          _item.fundType = null;
        } else {
          _item.fundType = _cursor.getString(_cursorIndexOfFundType);
        }
        if (_cursor.isNull(_cursorIndexOfTs)) {
          _item.ts = null;
        } else {
          _item.ts = _cursor.getString(_cursorIndexOfTs);
        }
        if (_cursor.isNull(_cursorIndexOfFundTs)) {
          _item.fundTs = null;
        } else {
          _item.fundTs = _cursor.getString(_cursorIndexOfFundTs);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsBind);
        _item.isBind = _tmp_1 != 0;
        _item.spell = _cursor.getString(_cursorIndexOfSpell);
        _item.bindDrpCoid = _cursor.getInt(_cursorIndexOfBindDrpCoid);
        if (_cursor.isNull(_cursorIndexOfBindDrpCoName)) {
          _item.bindDrpCoName = null;
        } else {
          _item.bindDrpCoName = _cursor.getString(_cursorIndexOfBindDrpCoName);
        }
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLabels)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfLabels);
        }
        _item.labels = __distributorListCustomerLabelModelTypeConverter.stringToObject(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfCooperationStatus)) {
          _item.cooperationStatus = null;
        } else {
          _item.cooperationStatus = _cursor.getString(_cursorIndexOfCooperationStatus);
        }
        _item.mpUserNum = _cursor.getInt(_cursorIndexOfMpUserNum);
        // Items are appended in cursor order, so the list keeps the order of the query result.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Searches by a text key across four name-like columns, optionally keeps only enabled rows,
  // sorts by spell and returns one page of results. The SQL uses key six times, the status flag
  // once and the page bounds twice, nine parameters in all.
  @Override
  public List<DistributorModel> selectCustomerByPage(final String key, final boolean showAllStatus,
      final int limit, final int offset) {
    // A null or empty key makes the first group true, so every row passes that filter. Otherwise a
    // row matches when cusName, alias, spell or mnemonic contains key anywhere; for example, key
    // ab matches a cusName of Cabot. A row whose alias is NULL cannot match on alias, but it can
    // still match on the other three columns.
    final String _sql = "\n"
            + "    SELECT * FROM DistributorModel \n"
            + "    WHERE \n"
            + "      (? IS NULL OR ? = '' \n"
            + "       OR cusName LIKE '%' || ? || '%'\n"
            + "       OR alias LIKE '%' || ? || '%'\n"
            + "       OR spell LIKE '%' || ? || '%'\n"
            + "       OR mnemonic LIKE '%' || ? || '%')\n"
            + "      AND (? OR enabled = 'true')\n"
            + "    ORDER BY spell ASC\n"
            + "    LIMIT ? OFFSET ?\n"
            + "    ";
    // Nine parameters in all. Each question mark in the SQL is numbered in reading order, so the
    // bindings below follow the text from top to bottom.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 9);
    int _argIndex = 1;
    // The same key fills parameters 1 to 6: two for the null and empty tests, and four for the
    // LIKE patterns on cusName, alias, spell and mnemonic, in that order.
    _statement.bindString(_argIndex, key);
    _argIndex = 2;
    _statement.bindString(_argIndex, key);
    _argIndex = 3;
    // SQLite's LIKE ignores case for ASCII letters by default, so key AB also matches Cabot.
    // Characters % and _ inside key keep their wildcard meaning, because key is placed into the
    // pattern as is.
    _statement.bindString(_argIndex, key);
    _argIndex = 4;
    _statement.bindString(_argIndex, key);
    _argIndex = 5;
    _statement.bindString(_argIndex, key);
    _argIndex = 6;
    _statement.bindString(_argIndex, key);
    _argIndex = 7;
    // SQLite has no boolean type, so the flag becomes 1 or 0. With 1, the clause reads 1 OR
    // enabled = 'true', which is true for every row. With 0, only the enabled comparison decides,
    // keeping rows whose enabled text is exactly true.
    final int _tmp = showAllStatus ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 8;
    // Paging applies after sorting by spell in ascending order. Limit 20 with offset 20 gives the
    // second block of 20 matches in spell order. Rows with equal spell have no further sort key,
    // so their relative order is not fixed.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 9;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same name-based index lookups as in the other fixed queries; any missing column throws
      // before a single row is read.
      final int _cursorIndexOfCusId = CursorUtil.getColumnIndexOrThrow(_cursor, "cusId");
      final int _cursorIndexOfCusName = CursorUtil.getColumnIndexOrThrow(_cursor, "cusName");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfDistrict = CursorUtil.getColumnIndexOrThrow(_cursor, "district");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfMnemonic = CursorUtil.getColumnIndexOrThrow(_cursor, "mnemonic");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfContact = CursorUtil.getColumnIndexOrThrow(_cursor, "contact");
      final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      final int _cursorIndexOfReceiverMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverMobile");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfMaxAr = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAr");
      final int _cursorIndexOfBeginAr = CursorUtil.getColumnIndexOrThrow(_cursor, "beginAr");
      final int _cursorIndexOfPaidBeginAr = CursorUtil.getColumnIndexOrThrow(_cursor, "paidBeginAr");
      final int _cursorIndexOfAr = CursorUtil.getColumnIndexOrThrow(_cursor, "ar");
      final int _cursorIndexOfCalcAr = CursorUtil.getColumnIndexOrThrow(_cursor, "calcAr");
      final int _cursorIndexOfAp = CursorUtil.getColumnIndexOrThrow(_cursor, "ap");
      final int _cursorIndexOfIoAr = CursorUtil.getColumnIndexOrThrow(_cursor, "ioAr");
      final int _cursorIndexOfCalcIoAr = CursorUtil.getColumnIndexOrThrow(_cursor, "calcIoAr");
      final int _cursorIndexOfIoAp = CursorUtil.getColumnIndexOrThrow(_cursor, "ioAp");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
      final int _cursorIndexOfArStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "arStatus");
      final int _cursorIndexOfLevelText = CursorUtil.getColumnIndexOrThrow(_cursor, "levelText");
      final int _cursorIndexOfLastTradeDateText = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTradeDateText");
      final int _cursorIndexOfLastTradeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTradeDate");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfIsAnon = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnon");
      final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerId");
      final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerName");
      final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
      final int _cursorIndexOfFundType = CursorUtil.getColumnIndexOrThrow(_cursor, "fundType");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final int _cursorIndexOfFundTs = CursorUtil.getColumnIndexOrThrow(_cursor, "fundTs");
      final int _cursorIndexOfIsBind = CursorUtil.getColumnIndexOrThrow(_cursor, "isBind");
      final int _cursorIndexOfSpell = CursorUtil.getColumnIndexOrThrow(_cursor, "spell");
      final int _cursorIndexOfBindDrpCoid = CursorUtil.getColumnIndexOrThrow(_cursor, "bindDrpCoid");
      final int _cursorIndexOfBindDrpCoName = CursorUtil.getColumnIndexOrThrow(_cursor, "bindDrpCoName");
      final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
      final int _cursorIndexOfCooperationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "cooperationStatus");
      final int _cursorIndexOfMpUserNum = CursorUtil.getColumnIndexOrThrow(_cursor, "mpUserNum");
      // Presized to the number of matches on this page, which is at most limit.
      final List<DistributorModel> _result = new ArrayList<DistributorModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DistributorModel _item;
        _item = new DistributorModel();
        _item.cusId = _cursor.getString(_cursorIndexOfCusId);
        _item.cusName = _cursor.getString(_cursorIndexOfCusName);
        if (_cursor.isNull(_cursorIndexOfAlias)) {
          _item.alias = null;
        } else {
          _item.alias = _cursor.getString(_cursorIndexOfAlias);
        }
        if (_cursor.isNull(_cursorIndexOfState)) {
          _item.state = null;
        } else {
          _item.state = _cursor.getString(_cursorIndexOfState);
        }
        if (_cursor.isNull(_cursorIndexOfCity)) {
          _item.city = null;
        } else {
          _item.city = _cursor.getString(_cursorIndexOfCity);
        }
        if (_cursor.isNull(_cursorIndexOfDistrict)) {
          _item.district = null;
        } else {
          _item.district = _cursor.getString(_cursorIndexOfDistrict);
        }
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _item.address = null;
        } else {
          _item.address = _cursor.getString(_cursorIndexOfAddress);
        }
        _item.mnemonic = _cursor.getString(_cursorIndexOfMnemonic);
        _item.flag = _cursor.getString(_cursorIndexOfFlag);
        if (_cursor.isNull(_cursorIndexOfContact)) {
          _item.contact = null;
        } else {
          _item.contact = _cursor.getString(_cursorIndexOfContact);
        }
        if (_cursor.isNull(_cursorIndexOfMobile)) {
          _item.mobile = null;
        } else {
          _item.mobile = _cursor.getString(_cursorIndexOfMobile);
        }
        if (_cursor.isNull(_cursorIndexOfReceiverMobile)) {
          _item.receiverMobile = null;
        } else {
          _item.receiverMobile = _cursor.getString(_cursorIndexOfReceiverMobile);
        }
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _item.level = null;
        } else {
          _item.level = _cursor.getString(_cursorIndexOfLevel);
        }
        if (_cursor.isNull(_cursorIndexOfRemark)) {
          _item.remark = null;
        } else {
          _item.remark = _cursor.getString(_cursorIndexOfRemark);
        }
        if (_cursor.isNull(_cursorIndexOfMaxAr)) {
          _item.maxAr = null;
        } else {
          _item.maxAr = _cursor.getString(_cursorIndexOfMaxAr);
        }
        if (_cursor.isNull(_cursorIndexOfBeginAr)) {
          _item.beginAr = null;
        } else {
          _item.beginAr = _cursor.getString(_cursorIndexOfBeginAr);
        }
        if (_cursor.isNull(_cursorIndexOfPaidBeginAr)) {
          _item.paidBeginAr = null;
        } else {
          _item.paidBeginAr = _cursor.getString(_cursorIndexOfPaidBeginAr);
        }
        if (_cursor.isNull(_cursorIndexOfAr)) {
          _item.ar = null;
        } else {
          _item.ar = _cursor.getString(_cursorIndexOfAr);
        }
        if (_cursor.isNull(_cursorIndexOfCalcAr)) {
          _item.calcAr = null;
        } else {
          _item.calcAr = _cursor.getString(_cursorIndexOfCalcAr);
        }
        if (_cursor.isNull(_cursorIndexOfAp)) {
          _item.ap = null;
        } else {
          _item.ap = _cursor.getString(_cursorIndexOfAp);
        }
        if (_cursor.isNull(_cursorIndexOfIoAr)) {
          _item.ioAr = null;
        } else {
          _item.ioAr = _cursor.getString(_cursorIndexOfIoAr);
        }
        if (_cursor.isNull(_cursorIndexOfCalcIoAr)) {
          _item.calcIoAr = null;
        } else {
          _item.calcIoAr = _cursor.getString(_cursorIndexOfCalcIoAr);
        }
        if (_cursor.isNull(_cursorIndexOfIoAp)) {
          _item.ioAp = null;
        } else {
          _item.ioAp = _cursor.getString(_cursorIndexOfIoAp);
        }
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _item.amount = null;
        } else {
          _item.amount = _cursor.getString(_cursorIndexOfAmount);
        }
        _item.enabled = _cursor.getString(_cursorIndexOfEnabled);
        if (_cursor.isNull(_cursorIndexOfArStatus)) {
          _item.arStatus = null;
        } else {
          _item.arStatus = _cursor.getString(_cursorIndexOfArStatus);
        }
        if (_cursor.isNull(_cursorIndexOfLevelText)) {
          _item.levelText = null;
        } else {
          _item.levelText = _cursor.getString(_cursorIndexOfLevelText);
        }
        if (_cursor.isNull(_cursorIndexOfLastTradeDateText)) {
          _item.lastTradeDateText = null;
        } else {
          _item.lastTradeDateText = _cursor.getString(_cursorIndexOfLastTradeDateText);
        }
        if (_cursor.isNull(_cursorIndexOfLastTradeDate)) {
          _item.lastTradeDate = null;
        } else {
          _item.lastTradeDate = _cursor.getString(_cursorIndexOfLastTradeDate);
        }
        _item.created = _cursor.getString(_cursorIndexOfCreated);
        // Temporaries are numbered from _tmp_1 here because _tmp already holds the status flag.
        // The isAnon mapping itself is the same as in the other readers.
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsAnon)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsAnon);
        }
        _item.isAnon = _tmp_1 == null ? null : _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfOwnerId)) {
          _item.ownerId = null;
        } else {
          _item.ownerId = _cursor.getString(_cursorIndexOfOwnerId);
        }
        if (_cursor.isNull(_cursorIndexOfOwnerName)) {
          _item.ownerName = null;
        } else {
          _item.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
        }
        if (_cursor.isNull(_cursorIndexOfModified)) {
          _item.modified = null;
        } else {
          _item.modified = _cursor.getString(_cursorIndexOfModified);
        }
        if (_cursor.isNull(_cursorIndexOfFundType)) {
          _item.fundType = null;
        } else {
          _item.fundType = _cursor.getString(_cursorIndexOfFundType);
        }
        if (_cursor.isNull(_cursorIndexOfTs)) {
          _item.ts = null;
        } else {
          _item.ts = _cursor.getString(_cursorIndexOfTs);
        }
        if (_cursor.isNull(_cursorIndexOfFundTs)) {
          _item.fundTs = null;
        } else {
          _item.fundTs = _cursor.getString(_cursorIndexOfFundTs);
        }
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsBind);
        _item.isBind = _tmp_2 != 0;
        _item.spell = _cursor.getString(_cursorIndexOfSpell);
        _item.bindDrpCoid = _cursor.getInt(_cursorIndexOfBindDrpCoid);
        if (_cursor.isNull(_cursorIndexOfBindDrpCoName)) {
          _item.bindDrpCoName = null;
        } else {
          _item.bindDrpCoName = _cursor.getString(_cursorIndexOfBindDrpCoName);
        }
        // Labels are decoded through the same converter instance that wrote them.
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLabels)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfLabels);
        }
        _item.labels = __distributorListCustomerLabelModelTypeConverter.stringToObject(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfCooperationStatus)) {
          _item.cooperationStatus = null;
        } else {
          _item.cooperationStatus = _cursor.getString(_cursorIndexOfCooperationStatus);
        }
        _item.mpUserNum = _cursor.getInt(_cursorIndexOfMpUserNum);
        _result.add(_item);
      }
      // An empty list, never null, comes back when nothing matches or the offset passes the last
      // match.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Loads every row into memory inside one transaction. Reading inside a transaction keeps all
  // rows from one state of the table, even if the cursor fetches them in several windows. On a
  // large table the whole list is held at once, so findByPage or selectCustomerByPage suit paged
  // display better.
  @Override
  public List<DistributorModel> findAll() {
    final String _sql = "SELECT * FROM DistributorModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The transaction opens before the query, so the cursor lives entirely inside it.
    // endTransaction in the outer finally runs only after the inner finally has closed the cursor
    // and released the statement.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // The lookups happen inside the transaction, so a missing column throws there, and the
        // transaction ends without being marked successful.
        final int _cursorIndexOfCusId = CursorUtil.getColumnIndexOrThrow(_cursor, "cusId");
        final int _cursorIndexOfCusName = CursorUtil.getColumnIndexOrThrow(_cursor, "cusName");
        final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
        final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
        final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
        final int _cursorIndexOfDistrict = CursorUtil.getColumnIndexOrThrow(_cursor, "district");
        final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
        final int _cursorIndexOfMnemonic = CursorUtil.getColumnIndexOrThrow(_cursor, "mnemonic");
        final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
        final int _cursorIndexOfContact = CursorUtil.getColumnIndexOrThrow(_cursor, "contact");
        final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
        final int _cursorIndexOfReceiverMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverMobile");
        final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
        final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
        final int _cursorIndexOfMaxAr = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAr");
        final int _cursorIndexOfBeginAr = CursorUtil.getColumnIndexOrThrow(_cursor, "beginAr");
        final int _cursorIndexOfPaidBeginAr = CursorUtil.getColumnIndexOrThrow(_cursor, "paidBeginAr");
        final int _cursorIndexOfAr = CursorUtil.getColumnIndexOrThrow(_cursor, "ar");
        final int _cursorIndexOfCalcAr = CursorUtil.getColumnIndexOrThrow(_cursor, "calcAr");
        final int _cursorIndexOfAp = CursorUtil.getColumnIndexOrThrow(_cursor, "ap");
        final int _cursorIndexOfIoAr = CursorUtil.getColumnIndexOrThrow(_cursor, "ioAr");
        final int _cursorIndexOfCalcIoAr = CursorUtil.getColumnIndexOrThrow(_cursor, "calcIoAr");
        final int _cursorIndexOfIoAp = CursorUtil.getColumnIndexOrThrow(_cursor, "ioAp");
        final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
        final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
        final int _cursorIndexOfArStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "arStatus");
        final int _cursorIndexOfLevelText = CursorUtil.getColumnIndexOrThrow(_cursor, "levelText");
        final int _cursorIndexOfLastTradeDateText = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTradeDateText");
        final int _cursorIndexOfLastTradeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTradeDate");
        final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
        final int _cursorIndexOfIsAnon = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnon");
        final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerId");
        final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerName");
        final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
        final int _cursorIndexOfFundType = CursorUtil.getColumnIndexOrThrow(_cursor, "fundType");
        final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
        final int _cursorIndexOfFundTs = CursorUtil.getColumnIndexOrThrow(_cursor, "fundTs");
        final int _cursorIndexOfIsBind = CursorUtil.getColumnIndexOrThrow(_cursor, "isBind");
        final int _cursorIndexOfSpell = CursorUtil.getColumnIndexOrThrow(_cursor, "spell");
        final int _cursorIndexOfBindDrpCoid = CursorUtil.getColumnIndexOrThrow(_cursor, "bindDrpCoid");
        final int _cursorIndexOfBindDrpCoName = CursorUtil.getColumnIndexOrThrow(_cursor, "bindDrpCoName");
        final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
        final int _cursorIndexOfCooperationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "cooperationStatus");
        final int _cursorIndexOfMpUserNum = CursorUtil.getColumnIndexOrThrow(_cursor, "mpUserNum");
        // Presized to the row count. For an empty table the loop never runs, and an empty list is
        // committed and returned.
        final List<DistributorModel> _result = new ArrayList<DistributorModel>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final DistributorModel _item;
          _item = new DistributorModel();
          _item.cusId = _cursor.getString(_cursorIndexOfCusId);
          _item.cusName = _cursor.getString(_cursorIndexOfCusName);
          if (_cursor.isNull(_cursorIndexOfAlias)) {
            _item.alias = null;
          } else {
            _item.alias = _cursor.getString(_cursorIndexOfAlias);
          }
          if (_cursor.isNull(_cursorIndexOfState)) {
            _item.state = null;
          } else {
            _item.state = _cursor.getString(_cursorIndexOfState);
          }
          if (_cursor.isNull(_cursorIndexOfCity)) {
            _item.city = null;
          } else {
            _item.city = _cursor.getString(_cursorIndexOfCity);
          }
          if (_cursor.isNull(_cursorIndexOfDistrict)) {
            _item.district = null;
          } else {
            _item.district = _cursor.getString(_cursorIndexOfDistrict);
          }
          if (_cursor.isNull(_cursorIndexOfAddress)) {
            _item.address = null;
          } else {
            _item.address = _cursor.getString(_cursorIndexOfAddress);
          }
          _item.mnemonic = _cursor.getString(_cursorIndexOfMnemonic);
          _item.flag = _cursor.getString(_cursorIndexOfFlag);
          if (_cursor.isNull(_cursorIndexOfContact)) {
            _item.contact = null;
          } else {
            _item.contact = _cursor.getString(_cursorIndexOfContact);
          }
          if (_cursor.isNull(_cursorIndexOfMobile)) {
            _item.mobile = null;
          } else {
            _item.mobile = _cursor.getString(_cursorIndexOfMobile);
          }
          if (_cursor.isNull(_cursorIndexOfReceiverMobile)) {
            _item.receiverMobile = null;
          } else {
            _item.receiverMobile = _cursor.getString(_cursorIndexOfReceiverMobile);
          }
          if (_cursor.isNull(_cursorIndexOfLevel)) {
            _item.level = null;
          } else {
            _item.level = _cursor.getString(_cursorIndexOfLevel);
          }
          if (_cursor.isNull(_cursorIndexOfRemark)) {
            _item.remark = null;
          } else {
            _item.remark = _cursor.getString(_cursorIndexOfRemark);
          }
          if (_cursor.isNull(_cursorIndexOfMaxAr)) {
            _item.maxAr = null;
          } else {
            _item.maxAr = _cursor.getString(_cursorIndexOfMaxAr);
          }
          if (_cursor.isNull(_cursorIndexOfBeginAr)) {
            _item.beginAr = null;
          } else {
            _item.beginAr = _cursor.getString(_cursorIndexOfBeginAr);
          }
          if (_cursor.isNull(_cursorIndexOfPaidBeginAr)) {
            _item.paidBeginAr = null;
          } else {
            _item.paidBeginAr = _cursor.getString(_cursorIndexOfPaidBeginAr);
          }
          if (_cursor.isNull(_cursorIndexOfAr)) {
            _item.ar = null;
          } else {
            _item.ar = _cursor.getString(_cursorIndexOfAr);
          }
          if (_cursor.isNull(_cursorIndexOfCalcAr)) {
            _item.calcAr = null;
          } else {
            _item.calcAr = _cursor.getString(_cursorIndexOfCalcAr);
          }
          if (_cursor.isNull(_cursorIndexOfAp)) {
            _item.ap = null;
          } else {
            _item.ap = _cursor.getString(_cursorIndexOfAp);
          }
          if (_cursor.isNull(_cursorIndexOfIoAr)) {
            _item.ioAr = null;
          } else {
            _item.ioAr = _cursor.getString(_cursorIndexOfIoAr);
          }
          if (_cursor.isNull(_cursorIndexOfCalcIoAr)) {
            _item.calcIoAr = null;
          } else {
            _item.calcIoAr = _cursor.getString(_cursorIndexOfCalcIoAr);
          }
          if (_cursor.isNull(_cursorIndexOfIoAp)) {
            _item.ioAp = null;
          } else {
            _item.ioAp = _cursor.getString(_cursorIndexOfIoAp);
          }
          if (_cursor.isNull(_cursorIndexOfAmount)) {
            _item.amount = null;
          } else {
            _item.amount = _cursor.getString(_cursorIndexOfAmount);
          }
          _item.enabled = _cursor.getString(_cursorIndexOfEnabled);
          if (_cursor.isNull(_cursorIndexOfArStatus)) {
            _item.arStatus = null;
          } else {
            _item.arStatus = _cursor.getString(_cursorIndexOfArStatus);
          }
          if (_cursor.isNull(_cursorIndexOfLevelText)) {
            _item.levelText = null;
          } else {
            _item.levelText = _cursor.getString(_cursorIndexOfLevelText);
          }
          if (_cursor.isNull(_cursorIndexOfLastTradeDateText)) {
            _item.lastTradeDateText = null;
          } else {
            _item.lastTradeDateText = _cursor.getString(_cursorIndexOfLastTradeDateText);
          }
          if (_cursor.isNull(_cursorIndexOfLastTradeDate)) {
            _item.lastTradeDate = null;
          } else {
            _item.lastTradeDate = _cursor.getString(_cursorIndexOfLastTradeDate);
          }
          _item.created = _cursor.getString(_cursorIndexOfCreated);
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfIsAnon)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfIsAnon);
          }
          _item.isAnon = _tmp == null ? null : _tmp != 0;
          if (_cursor.isNull(_cursorIndexOfOwnerId)) {
            _item.ownerId = null;
          } else {
            _item.ownerId = _cursor.getString(_cursorIndexOfOwnerId);
          }
          if (_cursor.isNull(_cursorIndexOfOwnerName)) {
            _item.ownerName = null;
          } else {
            _item.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
          }
          if (_cursor.isNull(_cursorIndexOfModified)) {
            _item.modified = null;
          } else {
            _item.modified = _cursor.getString(_cursorIndexOfModified);
          }
          if (_cursor.isNull(_cursorIndexOfFundType)) {
            _item.fundType = null;
          } else {
            _item.fundType = _cursor.getString(_cursorIndexOfFundType);
          }
          if (_cursor.isNull(_cursorIndexOfTs)) {
            _item.ts = null;
          } else {
            _item.ts = _cursor.getString(_cursorIndexOfTs);
          }
          if (_cursor.isNull(_cursorIndexOfFundTs)) {
            _item.fundTs = null;
          } else {
            _item.fundTs = _cursor.getString(_cursorIndexOfFundTs);
          }
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsBind);
          _item.isBind = _tmp_1 != 0;
          _item.spell = _cursor.getString(_cursorIndexOfSpell);
          _item.bindDrpCoid = _cursor.getInt(_cursorIndexOfBindDrpCoid);
          if (_cursor.isNull(_cursorIndexOfBindDrpCoName)) {
            _item.bindDrpCoName = null;
          } else {
            _item.bindDrpCoName = _cursor.getString(_cursorIndexOfBindDrpCoName);
          }
          final String _tmp_2;
          if (_cursor.isNull(_cursorIndexOfLabels)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getString(_cursorIndexOfLabels);
          }
          _item.labels = __distributorListCustomerLabelModelTypeConverter.stringToObject(_tmp_2);
          if (_cursor.isNull(_cursorIndexOfCooperationStatus)) {
            _item.cooperationStatus = null;
          } else {
            _item.cooperationStatus = _cursor.getString(_cursorIndexOfCooperationStatus);
          }
          _item.mpUserNum = _cursor.getInt(_cursorIndexOfMpUserNum);
          _result.add(_item);
        }
        // Marked successful only after every row is mapped. If mapping throws, the transaction
        // ends without this mark; since the method writes nothing, no stored data changes either
        // way.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the row whose cusId equals id, or null when none does. If more than one row matched,
  // only the first that the cursor yields would be used, since the code reads just one row.
  @Override
  public DistributorModel findById(final String id) {
    final String _sql = "SELECT * FROM DistributorModel WHERE cusId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // id is bound as a parameter, never spliced into the SQL text, so quotes or percent signs in
    // it are compared literally.
    _statement.bindString(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCusId = CursorUtil.getColumnIndexOrThrow(_cursor, "cusId");
      final int _cursorIndexOfCusName = CursorUtil.getColumnIndexOrThrow(_cursor, "cusName");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfDistrict = CursorUtil.getColumnIndexOrThrow(_cursor, "district");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfMnemonic = CursorUtil.getColumnIndexOrThrow(_cursor, "mnemonic");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfContact = CursorUtil.getColumnIndexOrThrow(_cursor, "contact");
      final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      final int _cursorIndexOfReceiverMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverMobile");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfMaxAr = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAr");
      final int _cursorIndexOfBeginAr = CursorUtil.getColumnIndexOrThrow(_cursor, "beginAr");
      final int _cursorIndexOfPaidBeginAr = CursorUtil.getColumnIndexOrThrow(_cursor, "paidBeginAr");
      final int _cursorIndexOfAr = CursorUtil.getColumnIndexOrThrow(_cursor, "ar");
      final int _cursorIndexOfCalcAr = CursorUtil.getColumnIndexOrThrow(_cursor, "calcAr");
      final int _cursorIndexOfAp = CursorUtil.getColumnIndexOrThrow(_cursor, "ap");
      final int _cursorIndexOfIoAr = CursorUtil.getColumnIndexOrThrow(_cursor, "ioAr");
      final int _cursorIndexOfCalcIoAr = CursorUtil.getColumnIndexOrThrow(_cursor, "calcIoAr");
      final int _cursorIndexOfIoAp = CursorUtil.getColumnIndexOrThrow(_cursor, "ioAp");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
      final int _cursorIndexOfArStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "arStatus");
      final int _cursorIndexOfLevelText = CursorUtil.getColumnIndexOrThrow(_cursor, "levelText");
      final int _cursorIndexOfLastTradeDateText = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTradeDateText");
      final int _cursorIndexOfLastTradeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTradeDate");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfIsAnon = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnon");
      final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerId");
      final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerName");
      final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
      final int _cursorIndexOfFundType = CursorUtil.getColumnIndexOrThrow(_cursor, "fundType");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final int _cursorIndexOfFundTs = CursorUtil.getColumnIndexOrThrow(_cursor, "fundTs");
      final int _cursorIndexOfIsBind = CursorUtil.getColumnIndexOrThrow(_cursor, "isBind");
      final int _cursorIndexOfSpell = CursorUtil.getColumnIndexOrThrow(_cursor, "spell");
      final int _cursorIndexOfBindDrpCoid = CursorUtil.getColumnIndexOrThrow(_cursor, "bindDrpCoid");
      final int _cursorIndexOfBindDrpCoName = CursorUtil.getColumnIndexOrThrow(_cursor, "bindDrpCoName");
      final int _cursorIndexOfLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "labels");
      final int _cursorIndexOfCooperationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "cooperationStatus");
      final int _cursorIndexOfMpUserNum = CursorUtil.getColumnIndexOrThrow(_cursor, "mpUserNum");
      final DistributorModel _result;
      // No match leaves the cursor empty; moveToFirst is then false, and the method returns null.
      if (_cursor.moveToFirst()) {
        _result = new DistributorModel();
        _result.cusId = _cursor.getString(_cursorIndexOfCusId);
        _result.cusName = _cursor.getString(_cursorIndexOfCusName);
        if (_cursor.isNull(_cursorIndexOfAlias)) {
          _result.alias = null;
        } else {
          _result.alias = _cursor.getString(_cursorIndexOfAlias);
        }
        if (_cursor.isNull(_cursorIndexOfState)) {
          _result.state = null;
        } else {
          _result.state = _cursor.getString(_cursorIndexOfState);
        }
        if (_cursor.isNull(_cursorIndexOfCity)) {
          _result.city = null;
        } else {
          _result.city = _cursor.getString(_cursorIndexOfCity);
        }
        if (_cursor.isNull(_cursorIndexOfDistrict)) {
          _result.district = null;
        } else {
          _result.district = _cursor.getString(_cursorIndexOfDistrict);
        }
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _result.address = null;
        } else {
          _result.address = _cursor.getString(_cursorIndexOfAddress);
        }
        _result.mnemonic = _cursor.getString(_cursorIndexOfMnemonic);
        _result.flag = _cursor.getString(_cursorIndexOfFlag);
        if (_cursor.isNull(_cursorIndexOfContact)) {
          _result.contact = null;
        } else {
          _result.contact = _cursor.getString(_cursorIndexOfContact);
        }
        if (_cursor.isNull(_cursorIndexOfMobile)) {
          _result.mobile = null;
        } else {
          _result.mobile = _cursor.getString(_cursorIndexOfMobile);
        }
        if (_cursor.isNull(_cursorIndexOfReceiverMobile)) {
          _result.receiverMobile = null;
        } else {
          _result.receiverMobile = _cursor.getString(_cursorIndexOfReceiverMobile);
        }
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _result.level = null;
        } else {
          _result.level = _cursor.getString(_cursorIndexOfLevel);
        }
        if (_cursor.isNull(_cursorIndexOfRemark)) {
          _result.remark = null;
        } else {
          _result.remark = _cursor.getString(_cursorIndexOfRemark);
        }
        if (_cursor.isNull(_cursorIndexOfMaxAr)) {
          _result.maxAr = null;
        } else {
          _result.maxAr = _cursor.getString(_cursorIndexOfMaxAr);
        }
        if (_cursor.isNull(_cursorIndexOfBeginAr)) {
          _result.beginAr = null;
        } else {
          _result.beginAr = _cursor.getString(_cursorIndexOfBeginAr);
        }
        if (_cursor.isNull(_cursorIndexOfPaidBeginAr)) {
          _result.paidBeginAr = null;
        } else {
          _result.paidBeginAr = _cursor.getString(_cursorIndexOfPaidBeginAr);
        }
        if (_cursor.isNull(_cursorIndexOfAr)) {
          _result.ar = null;
        } else {
          _result.ar = _cursor.getString(_cursorIndexOfAr);
        }
        if (_cursor.isNull(_cursorIndexOfCalcAr)) {
          _result.calcAr = null;
        } else {
          _result.calcAr = _cursor.getString(_cursorIndexOfCalcAr);
        }
        if (_cursor.isNull(_cursorIndexOfAp)) {
          _result.ap = null;
        } else {
          _result.ap = _cursor.getString(_cursorIndexOfAp);
        }
        if (_cursor.isNull(_cursorIndexOfIoAr)) {
          _result.ioAr = null;
        } else {
          _result.ioAr = _cursor.getString(_cursorIndexOfIoAr);
        }
        if (_cursor.isNull(_cursorIndexOfCalcIoAr)) {
          _result.calcIoAr = null;
        } else {
          _result.calcIoAr = _cursor.getString(_cursorIndexOfCalcIoAr);
        }
        if (_cursor.isNull(_cursorIndexOfIoAp)) {
          _result.ioAp = null;
        } else {
          _result.ioAp = _cursor.getString(_cursorIndexOfIoAp);
        }
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _result.amount = null;
        } else {
          _result.amount = _cursor.getString(_cursorIndexOfAmount);
        }
        _result.enabled = _cursor.getString(_cursorIndexOfEnabled);
        if (_cursor.isNull(_cursorIndexOfArStatus)) {
          _result.arStatus = null;
        } else {
          _result.arStatus = _cursor.getString(_cursorIndexOfArStatus);
        }
        if (_cursor.isNull(_cursorIndexOfLevelText)) {
          _result.levelText = null;
        } else {
          _result.levelText = _cursor.getString(_cursorIndexOfLevelText);
        }
        if (_cursor.isNull(_cursorIndexOfLastTradeDateText)) {
          _result.lastTradeDateText = null;
        } else {
          _result.lastTradeDateText = _cursor.getString(_cursorIndexOfLastTradeDateText);
        }
        if (_cursor.isNull(_cursorIndexOfLastTradeDate)) {
          _result.lastTradeDate = null;
        } else {
          _result.lastTradeDate = _cursor.getString(_cursorIndexOfLastTradeDate);
        }
        _result.created = _cursor.getString(_cursorIndexOfCreated);
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsAnon)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsAnon);
        }
        // Same three-state isAnon decoding as the other readers.
        _result.isAnon = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfOwnerId)) {
          _result.ownerId = null;
        } else {
          _result.ownerId = _cursor.getString(_cursorIndexOfOwnerId);
        }
        if (_cursor.isNull(_cursorIndexOfOwnerName)) {
          _result.ownerName = null;
        } else {
          _result.ownerName = _cursor.getString(_cursorIndexOfOwnerName);
        }
        if (_cursor.isNull(_cursorIndexOfModified)) {
          _result.modified = null;
        } else {
          _result.modified = _cursor.getString(_cursorIndexOfModified);
        }
        if (_cursor.isNull(_cursorIndexOfFundType)) {
          _result.fundType = null;
        } else {
          _result.fundType = _cursor.getString(_cursorIndexOfFundType);
        }
        if (_cursor.isNull(_cursorIndexOfTs)) {
          _result.ts = null;
        } else {
          _result.ts = _cursor.getString(_cursorIndexOfTs);
        }
        if (_cursor.isNull(_cursorIndexOfFundTs)) {
          _result.fundTs = null;
        } else {
          _result.fundTs = _cursor.getString(_cursorIndexOfFundTs);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsBind);
        _result.isBind = _tmp_1 != 0;
        _result.spell = _cursor.getString(_cursorIndexOfSpell);
        _result.bindDrpCoid = _cursor.getInt(_cursorIndexOfBindDrpCoid);
        if (_cursor.isNull(_cursorIndexOfBindDrpCoName)) {
          _result.bindDrpCoName = null;
        } else {
          _result.bindDrpCoName = _cursor.getString(_cursorIndexOfBindDrpCoName);
        }
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLabels)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfLabels);
        }
        _result.labels = __distributorListCustomerLabelModelTypeConverter.stringToObject(_tmp_2);
        if (_cursor.isNull(_cursorIndexOfCooperationStatus)) {
          _result.cooperationStatus = null;
        } else {
          _result.cooperationStatus = _cursor.getString(_cursorIndexOfCooperationStatus);
        }
        _result.mpUserNum = _cursor.getInt(_cursorIndexOfMpUserNum);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the number of rows as a long, read from the first column of the COUNT(*) row; for
  // example, 0 for an empty table. If the cursor yielded no row at all, 0 would be returned as
  // well.
  @Override
  public long count() {
    final String _sql = "SELECT COUNT(*) FROM DistributorModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Same transaction pattern as findAll: the count is read inside the transaction, and
    // setTransactionSuccessful runs before the value is returned.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final long _result;
        if (_cursor.moveToFirst()) {
          _result = _cursor.getLong(0);
        } else {
          _result = 0L;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Runs a query built by the caller, so the SQL, its parameters and its column list all come from
  // outside this class. Rows are mapped by the lenient converter below, which tolerates missing
  // columns. Unlike the fixed queries, this method opens no transaction of its own.
  @Override
  public List<DistributorModel> getFilteredCustomers(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // Presized to the number of rows the caller's query returned.
      final List<DistributorModel> _result = new ArrayList<DistributorModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DistributorModel _item;
        // A new model is built for each row, and the converter looks up column positions again on
        // every call.
        _item = __entityCursorConverter_comTortarelJhtMidappfeaturesmoduleModelResponseCustomerDistributorModel(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Only the cursor is closed here. The query object is not released, unlike the pooled
      // statements of the fixed queries.
      _cursor.close();
    }
  }

  // Returns an empty list, so the database supplies no converter instances to this DAO. The label
  // converter is instead created in a field initializer of this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Builds one model from the cursor's current row for queries whose column list is not known in
  // advance. getColumnIndex yields -1 for a column the result lacks, and each field is set only
  // when its column is present. Absent fields keep whatever new DistributorModel() gives them: for
  // SELECT cusId, cusName FROM DistributorModel, only those two fields are set. A missing column
  // does not throw here.
  private DistributorModel __entityCursorConverter_comTortarelJhtMidappfeaturesmoduleModelResponseCustomerDistributorModel(
      final Cursor cursor) {
    // Indexes are looked up by name on every call, which means once per row when
    // getFilteredCustomers drives the loop.
    final int _cursorIndexOfCusId = CursorUtil.getColumnIndex(cursor, "cusId");
    final int _cursorIndexOfCusName = CursorUtil.getColumnIndex(cursor, "cusName");
    final int _cursorIndexOfAlias = CursorUtil.getColumnIndex(cursor, "alias");
    final int _cursorIndexOfState = CursorUtil.getColumnIndex(cursor, "state");
    final int _cursorIndexOfCity = CursorUtil.getColumnIndex(cursor, "city");
    final int _cursorIndexOfDistrict = CursorUtil.getColumnIndex(cursor, "district");
    final int _cursorIndexOfAddress = CursorUtil.getColumnIndex(cursor, "address");
    final int _cursorIndexOfMnemonic = CursorUtil.getColumnIndex(cursor, "mnemonic");
    final int _cursorIndexOfFlag = CursorUtil.getColumnIndex(cursor, "flag");
    final int _cursorIndexOfContact = CursorUtil.getColumnIndex(cursor, "contact");
    final int _cursorIndexOfMobile = CursorUtil.getColumnIndex(cursor, "mobile");
    final int _cursorIndexOfReceiverMobile = CursorUtil.getColumnIndex(cursor, "receiverMobile");
    final int _cursorIndexOfLevel = CursorUtil.getColumnIndex(cursor, "level");
    final int _cursorIndexOfRemark = CursorUtil.getColumnIndex(cursor, "remark");
    final int _cursorIndexOfMaxAr = CursorUtil.getColumnIndex(cursor, "maxAr");
    final int _cursorIndexOfBeginAr = CursorUtil.getColumnIndex(cursor, "beginAr");
    final int _cursorIndexOfPaidBeginAr = CursorUtil.getColumnIndex(cursor, "paidBeginAr");
    final int _cursorIndexOfAr = CursorUtil.getColumnIndex(cursor, "ar");
    final int _cursorIndexOfCalcAr = CursorUtil.getColumnIndex(cursor, "calcAr");
    final int _cursorIndexOfAp = CursorUtil.getColumnIndex(cursor, "ap");
    final int _cursorIndexOfIoAr = CursorUtil.getColumnIndex(cursor, "ioAr");
    final int _cursorIndexOfCalcIoAr = CursorUtil.getColumnIndex(cursor, "calcIoAr");
    final int _cursorIndexOfIoAp = CursorUtil.getColumnIndex(cursor, "ioAp");
    final int _cursorIndexOfAmount = CursorUtil.getColumnIndex(cursor, "amount");
    final int _cursorIndexOfEnabled = CursorUtil.getColumnIndex(cursor, "enabled");
    final int _cursorIndexOfArStatus = CursorUtil.getColumnIndex(cursor, "arStatus");
    final int _cursorIndexOfLevelText = CursorUtil.getColumnIndex(cursor, "levelText");
    final int _cursorIndexOfLastTradeDateText = CursorUtil.getColumnIndex(cursor, "lastTradeDateText");
    final int _cursorIndexOfLastTradeDate = CursorUtil.getColumnIndex(cursor, "lastTradeDate");
    final int _cursorIndexOfCreated = CursorUtil.getColumnIndex(cursor, "created");
    final int _cursorIndexOfIsAnon = CursorUtil.getColumnIndex(cursor, "isAnon");
    final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndex(cursor, "ownerId");
    final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndex(cursor, "ownerName");
    final int _cursorIndexOfModified = CursorUtil.getColumnIndex(cursor, "modified");
    final int _cursorIndexOfFundType = CursorUtil.getColumnIndex(cursor, "fundType");
    final int _cursorIndexOfTs = CursorUtil.getColumnIndex(cursor, "ts");
    final int _cursorIndexOfFundTs = CursorUtil.getColumnIndex(cursor, "fundTs");
    final int _cursorIndexOfIsBind = CursorUtil.getColumnIndex(cursor, "isBind");
    final int _cursorIndexOfSpell = CursorUtil.getColumnIndex(cursor, "spell");
    final int _cursorIndexOfBindDrpCoid = CursorUtil.getColumnIndex(cursor, "bindDrpCoid");
    final int _cursorIndexOfBindDrpCoName = CursorUtil.getColumnIndex(cursor, "bindDrpCoName");
    final int _cursorIndexOfLabels = CursorUtil.getColumnIndex(cursor, "labels");
    final int _cursorIndexOfCooperationStatus = CursorUtil.getColumnIndex(cursor, "cooperationStatus");
    final int _cursorIndexOfMpUserNum = CursorUtil.getColumnIndex(cursor, "mpUserNum");
    final DistributorModel _item;
    _item = new DistributorModel();
    // -1 marks a column absent from this cursor. The check comes before any read, because -1 is
    // not a valid column index.
    if (_cursorIndexOfCusId != -1) {
      _item.cusId = cursor.getString(_cursorIndexOfCusId);
    }
    if (_cursorIndexOfCusName != -1) {
      _item.cusName = cursor.getString(_cursorIndexOfCusName);
    }
    // Optional columns nest the isNull check inside the presence check, so a present NULL column
    // still sets null explicitly.
    if (_cursorIndexOfAlias != -1) {
      if (cursor.isNull(_cursorIndexOfAlias)) {
        _item.alias = null;
      } else {
        _item.alias = cursor.getString(_cursorIndexOfAlias);
      }
    }
    if (_cursorIndexOfState != -1) {
      if (cursor.isNull(_cursorIndexOfState)) {
        _item.state = null;
      } else {
        _item.state = cursor.getString(_cursorIndexOfState);
      }
    }
    if (_cursorIndexOfCity != -1) {
      if (cursor.isNull(_cursorIndexOfCity)) {
        _item.city = null;
      } else {
        _item.city = cursor.getString(_cursorIndexOfCity);
      }
    }
    if (_cursorIndexOfDistrict != -1) {
      if (cursor.isNull(_cursorIndexOfDistrict)) {
        _item.district = null;
      } else {
        _item.district = cursor.getString(_cursorIndexOfDistrict);
      }
    }
    if (_cursorIndexOfAddress != -1) {
      if (cursor.isNull(_cursorIndexOfAddress)) {
        _item.address = null;
      } else {
        _item.address = cursor.getString(_cursorIndexOfAddress);
      }
    }
    if (_cursorIndexOfMnemonic != -1) {
      _item.mnemonic = cursor.getString(_cursorIndexOfMnemonic);
    }
    if (_cursorIndexOfFlag != -1) {
      _item.flag = cursor.getString(_cursorIndexOfFlag);
    }
    if (_cursorIndexOfContact != -1) {
      if (cursor.isNull(_cursorIndexOfContact)) {
        _item.contact = null;
      } else {
        _item.contact = cursor.getString(_cursorIndexOfContact);
      }
    }
    if (_cursorIndexOfMobile != -1) {
      if (cursor.isNull(_cursorIndexOfMobile)) {
        _item.mobile = null;
      } else {
        _item.mobile = cursor.getString(_cursorIndexOfMobile);
      }
    }
    if (_cursorIndexOfReceiverMobile != -1) {
      if (cursor.isNull(_cursorIndexOfReceiverMobile)) {
        _item.receiverMobile = null;
      } else {
        _item.receiverMobile = cursor.getString(_cursorIndexOfReceiverMobile);
      }
    }
    if (_cursorIndexOfLevel != -1) {
      if (cursor.isNull(_cursorIndexOfLevel)) {
        _item.level = null;
      } else {
        _item.level = cursor.getString(_cursorIndexOfLevel);
      }
    }
    if (_cursorIndexOfRemark != -1) {
      if (cursor.isNull(_cursorIndexOfRemark)) {
        _item.remark = null;
      } else {
        _item.remark = cursor.getString(_cursorIndexOfRemark);
      }
    }
    if (_cursorIndexOfMaxAr != -1) {
      if (cursor.isNull(_cursorIndexOfMaxAr)) {
        _item.maxAr = null;
      } else {
        _item.maxAr = cursor.getString(_cursorIndexOfMaxAr);
      }
    }
    if (_cursorIndexOfBeginAr != -1) {
      if (cursor.isNull(_cursorIndexOfBeginAr)) {
        _item.beginAr = null;
      } else {
        _item.beginAr = cursor.getString(_cursorIndexOfBeginAr);
      }
    }
    if (_cursorIndexOfPaidBeginAr != -1) {
      if (cursor.isNull(_cursorIndexOfPaidBeginAr)) {
        _item.paidBeginAr = null;
      } else {
        _item.paidBeginAr = cursor.getString(_cursorIndexOfPaidBeginAr);
      }
    }
    if (_cursorIndexOfAr != -1) {
      if (cursor.isNull(_cursorIndexOfAr)) {
        _item.ar = null;
      } else {
        _item.ar = cursor.getString(_cursorIndexOfAr);
      }
    }
    if (_cursorIndexOfCalcAr != -1) {
      if (cursor.isNull(_cursorIndexOfCalcAr)) {
        _item.calcAr = null;
      } else {
        _item.calcAr = cursor.getString(_cursorIndexOfCalcAr);
      }
    }
    if (_cursorIndexOfAp != -1) {
      if (cursor.isNull(_cursorIndexOfAp)) {
        _item.ap = null;
      } else {
        _item.ap = cursor.getString(_cursorIndexOfAp);
      }
    }
    if (_cursorIndexOfIoAr != -1) {
      if (cursor.isNull(_cursorIndexOfIoAr)) {
        _item.ioAr = null;
      } else {
        _item.ioAr = cursor.getString(_cursorIndexOfIoAr);
      }
    }
    if (_cursorIndexOfCalcIoAr != -1) {
      if (cursor.isNull(_cursorIndexOfCalcIoAr)) {
        _item.calcIoAr = null;
      } else {
        _item.calcIoAr = cursor.getString(_cursorIndexOfCalcIoAr);
      }
    }
    if (_cursorIndexOfIoAp != -1) {
      if (cursor.isNull(_cursorIndexOfIoAp)) {
        _item.ioAp = null;
      } else {
        _item.ioAp = cursor.getString(_cursorIndexOfIoAp);
      }
    }
    if (_cursorIndexOfAmount != -1) {
      if (cursor.isNull(_cursorIndexOfAmount)) {
        _item.amount = null;
      } else {
        _item.amount = cursor.getString(_cursorIndexOfAmount);
      }
    }
    // enabled is read as raw text, the same form that selectCustomerByPage compares with 'true'.
    if (_cursorIndexOfEnabled != -1) {
      _item.enabled = cursor.getString(_cursorIndexOfEnabled);
    }
    if (_cursorIndexOfArStatus != -1) {
      if (cursor.isNull(_cursorIndexOfArStatus)) {
        _item.arStatus = null;
      } else {
        _item.arStatus = cursor.getString(_cursorIndexOfArStatus);
      }
    }
    if (_cursorIndexOfLevelText != -1) {
      if (cursor.isNull(_cursorIndexOfLevelText)) {
        _item.levelText = null;
      } else {
        _item.levelText = cursor.getString(_cursorIndexOfLevelText);
      }
    }
    if (_cursorIndexOfLastTradeDateText != -1) {
      if (cursor.isNull(_cursorIndexOfLastTradeDateText)) {
        _item.lastTradeDateText = null;
      } else {
        _item.lastTradeDateText = cursor.getString(_cursorIndexOfLastTradeDateText);
      }
    }
    if (_cursorIndexOfLastTradeDate != -1) {
      if (cursor.isNull(_cursorIndexOfLastTradeDate)) {
        _item.lastTradeDate = null;
      } else {
        _item.lastTradeDate = cursor.getString(_cursorIndexOfLastTradeDate);
      }
    }
    if (_cursorIndexOfCreated != -1) {
      _item.created = cursor.getString(_cursorIndexOfCreated);
    }
    // isAnon keeps the same three-state mapping inside the presence check. An absent column leaves
    // the field as constructed, which differs from a present NULL column, which sets it to null.
    if (_cursorIndexOfIsAnon != -1) {
      final Integer _tmp;
      if (cursor.isNull(_cursorIndexOfIsAnon)) {
        _tmp = null;
      } else {
        _tmp = cursor.getInt(_cursorIndexOfIsAnon);
      }
      _item.isAnon = _tmp == null ? null : _tmp != 0;
    }
    if (_cursorIndexOfOwnerId != -1) {
      if (cursor.isNull(_cursorIndexOfOwnerId)) {
        _item.ownerId = null;
      } else {
        _item.ownerId = cursor.getString(_cursorIndexOfOwnerId);
      }
    }
    if (_cursorIndexOfOwnerName != -1) {
      if (cursor.isNull(_cursorIndexOfOwnerName)) {
        _item.ownerName = null;
      } else {
        _item.ownerName = cursor.getString(_cursorIndexOfOwnerName);
      }
    }
    if (_cursorIndexOfModified != -1) {
      if (cursor.isNull(_cursorIndexOfModified)) {
        _item.modified = null;
      } else {
        _item.modified = cursor.getString(_cursorIndexOfModified);
      }
    }
    if (_cursorIndexOfFundType != -1) {
      if (cursor.isNull(_cursorIndexOfFundType)) {
        _item.fundType = null;
      } else {
        _item.fundType = cursor.getString(_cursorIndexOfFundType);
      }
    }
    if (_cursorIndexOfTs != -1) {
      if (cursor.isNull(_cursorIndexOfTs)) {
        _item.ts = null;
      } else {
        _item.ts = cursor.getString(_cursorIndexOfTs);
      }
    }
    if (_cursorIndexOfFundTs != -1) {
      if (cursor.isNull(_cursorIndexOfFundTs)) {
        _item.fundTs = null;
      } else {
        _item.fundTs = cursor.getString(_cursorIndexOfFundTs);
      }
    }
    // isBind is set only when its column exists; in that case, any non-zero integer means true.
    if (_cursorIndexOfIsBind != -1) {
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfIsBind);
      _item.isBind = _tmp_1 != 0;
    }
    if (_cursorIndexOfSpell != -1) {
      _item.spell = cursor.getString(_cursorIndexOfSpell);
    }
    if (_cursorIndexOfBindDrpCoid != -1) {
      _item.bindDrpCoid = cursor.getInt(_cursorIndexOfBindDrpCoid);
    }
    if (_cursorIndexOfBindDrpCoName != -1) {
      if (cursor.isNull(_cursorIndexOfBindDrpCoName)) {
        _item.bindDrpCoName = null;
      } else {
        _item.bindDrpCoName = cursor.getString(_cursorIndexOfBindDrpCoName);
      }
    }
    // labels are converted only when the column is present, so the converter is not called at all
    // for projections that leave labels out.
    if (_cursorIndexOfLabels != -1) {
      final String _tmp_2;
      if (cursor.isNull(_cursorIndexOfLabels)) {
        _tmp_2 = null;
      } else {
        _tmp_2 = cursor.getString(_cursorIndexOfLabels);
      }
      _item.labels = __distributorListCustomerLabelModelTypeConverter.stringToObject(_tmp_2);
    }
    if (_cursorIndexOfCooperationStatus != -1) {
      if (cursor.isNull(_cursorIndexOfCooperationStatus)) {
        _item.cooperationStatus = null;
      } else {
        _item.cooperationStatus = cursor.getString(_cursorIndexOfCooperationStatus);
      }
    }
    // mpUserNum is read with getInt, as in the fixed queries.
    if (_cursorIndexOfMpUserNum != -1) {
      _item.mpUserNum = cursor.getInt(_cursorIndexOfMpUserNum);
    }
    // The model is returned even when no known column was found. In that case every field keeps
    // its constructed value.
    return _item;
  }
}
