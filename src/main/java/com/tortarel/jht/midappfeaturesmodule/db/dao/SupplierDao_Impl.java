/*
 * Stores and reads SupplierModel rows in the SupplierModel table through four operations: a batch
 * upsert, a full delete, a full read and a row count. Each operation first asserts it is not
 * inside a suspending transaction, then runs inside its own database transaction and commits only
 * when the work finishes without an exception. Writes bind fields to positional parameters in the
 * same order as the column list. Reads look up each column index by name, so both sides depend on
 * the column names matching the schema.
 */
package com.tortarel.jht.midappfeaturesmodule.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SupplierDao_Impl implements SupplierDao {
  // Database handle that every method uses for its transaction and queries.
  private final RoomDatabase __db;

  // Builds the INSERT OR REPLACE statement and binds one SupplierModel for each execution.
  private final EntityInsertionAdapter<SupplierModel> __insertionAdapterOfSupplierModel;

  // Pooled DELETE statement; each acquire must be paired with a release, as deleteAll does in its
  // outer finally.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SupplierDao_Impl(final RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfSupplierModel = new EntityInsertionAdapter<SupplierModel>(db) {
      @Override
      protected String createQuery() {
        // OR REPLACE means a row with an existing supplierId replaces the stored row; within one
        // batch, a later duplicate overwrites an earlier one.
        return "INSERT OR REPLACE INTO `SupplierModel` (`supplierId`,`name`,`flag`,`group`,`mobile`,`mnemonic`,`ap`,`apAmount`,`created`,`enabled`,`remark`,`amount`,`lastDealDate`,`beginAr`,`paidBeginAr`,`spell`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final SupplierModel value) {
        // Parameter indexes follow the column list above, from 1 for supplierId to 16 for spell.
        // Adding a column means changing both the list and every later index.
        stmt.bindString(1, value.supplierId);
        // supplierId, name, mnemonic, enabled and spell are bound without a null check, and
        // bindString rejects null, so these fields must be non-null when inserted.
        stmt.bindString(2, value.name);
        // Nullable columns bind SQL NULL explicitly instead of passing null to bindString.
        if (value.flag == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.flag);
        }
        if (value.group == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.group);
        }
        if (value.mobile == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.mobile);
        }
        stmt.bindString(6, value.mnemonic);
        if (value.ap == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.ap);
        }
        if (value.apAmount == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.apAmount);
        }
        if (value.created == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.created);
        }
        stmt.bindString(10, value.enabled);
        if (value.remark == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.remark);
        }
        if (value.amount == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.amount);
        }
        if (value.lastDealDate == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.lastDealDate);
        }
        if (value.beginAr == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.beginAr);
        }
        if (value.paidBeginAr == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.paidBeginAr);
        }
        stmt.bindString(16, value.spell);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SupplierModel";
        return _query;
      }
    };
  }

  @Override
  public void insertOrReplaceAll(final List<? extends SupplierModel> entities) {
    // Throws if called while a suspending transaction is active; every method starts with the same
    // check.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction. If any row fails, the exception skips
      // setTransactionSuccessful and endTransaction rolls back every row. An empty list commits
      // with no change.
      __insertionAdapterOfSupplierModel.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The pooled statement is acquired before the transaction and released in the outer finally,
    // so it returns to the pool even when the delete or the commit throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<SupplierModel> findAll() {
    final String _sql = "SELECT * FROM SupplierModel";
    // The query has no bind arguments, so it is acquired with a count of 0; it is released in the
    // inner finally together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Wraps the read in a transaction so all rows are read under one transaction.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Each index is resolved by column name, and each lookup throws if the column is missing.
        // A table lacking any of these columns, such as apAmount, therefore throws before any row
        // is read.
        final int _cursorIndexOfSupplierId = CursorUtil.getColumnIndexOrThrow(_cursor, "supplierId");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
        final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "group");
        final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
        final int _cursorIndexOfMnemonic = CursorUtil.getColumnIndexOrThrow(_cursor, "mnemonic");
        final int _cursorIndexOfAp = CursorUtil.getColumnIndexOrThrow(_cursor, "ap");
        final int _cursorIndexOfApAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "apAmount");
        final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
        final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
        final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
        final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
        final int _cursorIndexOfLastDealDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDealDate");
        final int _cursorIndexOfBeginAr = CursorUtil.getColumnIndexOrThrow(_cursor, "beginAr");
        final int _cursorIndexOfPaidBeginAr = CursorUtil.getColumnIndexOrThrow(_cursor, "paidBeginAr");
        final int _cursorIndexOfSpell = CursorUtil.getColumnIndexOrThrow(_cursor, "spell");
        // The list is presized to the cursor's row count; an empty table returns an empty list,
        // never null.
        final List<SupplierModel> _result = new ArrayList<SupplierModel>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final SupplierModel _item;
          _item = new SupplierModel();
          // These five columns are read without an isNull check, while the nullable columns below
          // map SQL NULL to a null field.
          _item.supplierId = _cursor.getString(_cursorIndexOfSupplierId);
          _item.name = _cursor.getString(_cursorIndexOfName);
          if (_cursor.isNull(_cursorIndexOfFlag)) {
            _item.flag = null;
          } else {
            _item.flag = _cursor.getString(_cursorIndexOfFlag);
          }
          if (_cursor.isNull(_cursorIndexOfGroup)) {
            _item.group = null;
          } else {
            _item.group = _cursor.getString(_cursorIndexOfGroup);
          }
          if (_cursor.isNull(_cursorIndexOfMobile)) {
            _item.mobile = null;
          } else {
            _item.mobile = _cursor.getString(_cursorIndexOfMobile);
          }
          _item.mnemonic = _cursor.getString(_cursorIndexOfMnemonic);
          if (_cursor.isNull(_cursorIndexOfAp)) {
            _item.ap = null;
          } else {
            _item.ap = _cursor.getString(_cursorIndexOfAp);
          }
          if (_cursor.isNull(_cursorIndexOfApAmount)) {
            _item.apAmount = null;
          } else {
            _item.apAmount = _cursor.getString(_cursorIndexOfApAmount);
          }
          if (_cursor.isNull(_cursorIndexOfCreated)) {
            _item.created = null;
          } else {
            _item.created = _cursor.getString(_cursorIndexOfCreated);
          }
          _item.enabled = _cursor.getString(_cursorIndexOfEnabled);
          if (_cursor.isNull(_cursorIndexOfRemark)) {
            _item.remark = null;
          } else {
            _item.remark = _cursor.getString(_cursorIndexOfRemark);
          }
          if (_cursor.isNull(_cursorIndexOfAmount)) {
            _item.amount = null;
          } else {
            _item.amount = _cursor.getString(_cursorIndexOfAmount);
          }
          if (_cursor.isNull(_cursorIndexOfLastDealDate)) {
            _item.lastDealDate = null;
          } else {
            _item.lastDealDate = _cursor.getString(_cursorIndexOfLastDealDate);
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
          _item.spell = _cursor.getString(_cursorIndexOfSpell);
          _result.add(_item);
        }
        // Marked successful only after every row is mapped, so an exception during mapping ends
        // the transaction without success.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor is closed and the query released before the outer endTransaction runs.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long count() {
    final String _sql = "SELECT COUNT(*) FROM SupplierModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final long _result;
        // COUNT(*) yields one row; the fallback to 0 covers a cursor that has no row.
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

  // No type converters are needed because every column maps directly to a String field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
