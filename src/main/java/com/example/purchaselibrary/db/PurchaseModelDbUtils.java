/*
 * Holds one process-wide SQLite database named "purchase-goods" for the buyer mode and hands out
 * the GoodDao bound to it. The lazily created singleton builds an open helper whose onCreate makes
 * the GoodDao table on first open; at version 1 onUpgrade has nothing to do.
 */
package com.example.purchaselibrary.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortarel.jht.smallmodule.BaseApplication;

/**
 * 采购商模式的本地数据库
 */
public class PurchaseModelDbUtils {
    private static PurchaseModelDbUtils instance;
    private final GoodDao goodDao;

    private PurchaseModelDbUtils() {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(BaseApplication.getAppContext(), "purchase-goods", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // i_id is the primary key, so a second row with the same i_id conflicts with the
                // first.
                db.execSQL("CREATE TABLE " + GoodDao.TABLE + " (i_id TEXT PRIMARY KEY, name TEXT, pic TEXT, sale_price TEXT, created TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        goodDao = new GoodDao(helper);
    }

    /**
     * synchronized stops two threads from each building a helper and DAO on the first call.
     */
    public static synchronized PurchaseModelDbUtils getInstance() {
        if (instance == null) {
            instance = new PurchaseModelDbUtils();
        }
        return instance;
    }

    public GoodDao getGoodDao() {
        return goodDao;
    }
}
