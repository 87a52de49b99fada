/*
 * Keeps a local copy of styles in one SQLite table. insert writes a batch inside one transaction,
 * deleteAll empties the table, and findByPageIdOrName pages through substring matches on i_id or
 * name. Only i_id, name, pic, sale_price and created are stored, so models read back carry just
 * those five fields.
 */
package com.example.purchaselibrary.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.purchaselibrary.model.PurchaseProductModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Styles stored one row per i_id; a style saved again replaces the earlier row.
 */
public class GoodDao {
    static final String TABLE = "purchase_goods";
    private final SQLiteOpenHelper helper;

    GoodDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public void insert(List<PurchaseProductModel> goods) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The whole list is written in one transaction. If an insert throws, endTransaction runs
        // without the success mark, and none of the batch is kept.
        db.beginTransaction();
        try {
            for (PurchaseProductModel model : goods) {
                ContentValues values = new ContentValues();
                values.put("i_id", model.i_id);
                values.put("name", model.name);
                values.put("pic", model.pic);
                values.put("sale_price", model.sale_price);
                values.put("created", model.created);
                // CONFLICT_REPLACE removes a row that clashes on a key before inserting. A style
                // saved twice therefore leaves one row holding the newer values.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAll() {
        // A null where clause deletes every row.
        helper.getWritableDatabase().delete(TABLE, null, null);
    }

    /**
     * Styles whose i_id contains id or whose name contains name, newest first.
     */
    public List<PurchaseProductModel> findByPageIdOrName(String id, String name, int limit, int offset) {
        List<PurchaseProductModel> list = new ArrayList<>();
        // Both patterns and the paging values are bound as arguments. Newest rows come first by
        // the created text. For example, limit 20 with offset 40 returns the third page of 20.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT i_id, name, pic, sale_price, created FROM " + TABLE
                        + " WHERE i_id LIKE ? OR name LIKE ? ORDER BY created DESC LIMIT ? OFFSET ?",
                new String[]{"%" + id + "%", "%" + name + "%", String.valueOf(limit), String.valueOf(offset)});
        try {
            while (cursor.moveToNext()) {
                PurchaseProductModel model = new PurchaseProductModel();
                model.i_id = cursor.getString(0);
                model.name = cursor.getString(1);
                model.pic = cursor.getString(2);
                model.sale_price = cursor.getString(3);
                model.created = cursor.getString(4);
                list.add(model);
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        return list;
    }
}
