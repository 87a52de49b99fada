/*
 * Checks the Room database in two ways. The first test uses the database DbUtils already opened
 * for the process: it checks the file, then inserts and queries customers and goods through their
 * DAOs. The second writes a version 5 database file with one product row, built from the exported
 * schema JSON. It then opens the file with Room so the migrations run, and checks that the row
 * survived, that the goods_begin_date setting was emptied and that the supplier table takes a row.
 */
package com.tortarel.jht.midappfeaturesmodule.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.jht.midappfeaturesmodule.db.dao.CustomerDao;
import com.tortarel.jht.midappfeaturesmodule.db.dao.GoodDao;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    @Test
    public void createRoomOpensTheDatabaseWhereCustomersAndGoodsAreStoredAndFound() throws Exception {
        // the app's start (SmallApp -> InitUtil) has called DbUtils.createRoom(); the database is opened once per process
        File file = new File(DbUtils.getInstance().getDb().getOpenHelper().getWritableDatabase().getPath());
        assertEquals("room-jht", file.getName());
        assertTrue(file.exists());

        CustomerDao customers = DbUtils.getInstance().getCustomerDao();
        customers.insertOrReplaceAll(Arrays.asList(customer("c1", "张三", "zhangsan", "true"), customer("c2", "李四", "lisi", "false")));
        assertEquals(2, customers.count());
        assertEquals("李四", customers.findById("c2").cusName);
        // The spelling lisi matches only c2, whose enabled is false; with the boolean false the
        // page is empty, and with true it holds c2.
        assertTrue(customers.selectCustomerByPage("lisi", false, 10, 0).isEmpty());
        assertEquals("c2", customers.selectCustomerByPage("lisi", true, 10, 0).get(0).cusId);

        GoodDao goods = DbUtils.getInstance().getGoodDao();
        goods.insert(product("A100", "A100-red", "红色T恤", "2024/01/02 08:00:00"), product("B200", "B200-L", "牛仔裤", "2024/03/04 08:00:00"));
        // The keyword A100 matches the first product and not B200.
        List<ProductModel> found = goods.findByIdOrNameOrSkuIdOrSkuCodeOrderByCreated("A100", 10, 0);
        assertEquals(1, found.size());
        assertEquals("红色T恤", found.get(0).name);
        // created reads back in the same slash-separated form it was written in.
        assertEquals("2024/01/02 08:00:00", found.get(0).created);
        // newest first: created is stored as its time
        assertEquals("B200", goods.findByIdOrNameOrSkuIdOrSkuCodeOrderByCreated("", 10, 0).get(0).iId);
        // Deletes by iId, so afterwards findFirstById finds nothing for A100.
        goods.deleteAllById("A100");
        assertNull(goods.findFirstById("A100"));
    }

    @Test
    public void aVersion5DatabaseIsMigratedWithTheAutoMigrations() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Set to a non-empty value first so that clearing it during the migration is visible.
        JustSP.getInstance().addJustSetting("goods_begin_date", "2024-01-01");
        File file = context.getDatabasePath("v5.db");
        // openOrCreateDatabase needs the databases directory, which may not exist yet.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Tables are created exactly as the version 5 schema file describes them.
        for (String sql : createSql(5)) old.execSQL(sql);
        old.execSQL("INSERT INTO ProductModel (iId, skuId, name, ts, created) VALUES ('A100', 'A100-red', '红色T恤', 1, 1704153600000)");
        // setVersion writes the file's user version, which Room compares with its current version
        // to choose the migrations.
        old.setVersion(5);
        old.close();

        // allowMainThreadQueries lets the DAOs run on the test's thread; Room opens and migrates
        // the file at the first query below.
        AppDatabase db = Room.databaseBuilder(context, AppDatabase.class, "v5.db").allowMainThreadQueries().build();
        assertEquals("A100-red", db.goodDao().findFirstById("A100").skuId);
        // the 5 -> 6 step's spec clears the goods sync date
        assertEquals("", JustSP.getInstance().getJustSetting("goods_begin_date", null));
        SupplierModel supplier = new SupplierModel();
        supplier.supplierId = "s1";
        supplier.name = "供应商";
        supplier.mnemonic = "gys";
        supplier.apAmount = "12.5";
        // The supplier table comes from the migrated schema, so this round trip checks that it
        // holds apAmount.
        db.supplierDao().insertOrReplaceAll(Collections.singletonList(supplier));
        assertEquals("12.5", db.supplierDao().findAll().get(0).apAmount);
        db.close();
    }

    /**
     * Reads the exported schema JSON for a version from the schemas directory, relative to the
     * working directory. It returns each entity's createSql with the ${TABLE_NAME} placeholder
     * replaced by its tableName, so only entity tables are created this way.
     */
    private static List<String> createSql(int version) throws Exception {
        File json = new File("schemas/com.tortarel.jht.midappfeaturesmodule.db.AppDatabase/" + version + ".json");
        JsonObject schema = JsonParser.parseReader(new FileReader(json)).getAsJsonObject();
        List<String> sql = new java.util.ArrayList<>();
        for (JsonElement entity : schema.getAsJsonObject("database").getAsJsonArray("entities")) {
            JsonObject e = entity.getAsJsonObject();
            sql.add(e.get("createSql").getAsString().replace("${TABLE_NAME}", e.get("tableName").getAsString()));
        }
        return sql;
    }

    /**
     * Fills only the fields the customer queries above use, with a fixed created date.
     */
    private static DistributorModel customer(String id, String name, String spell, String enabled) {
        DistributorModel model = new DistributorModel();
        model.cusId = id;
        model.cusName = name;
        model.spell = spell;
        model.enabled = enabled;
        model.created = "2024-01-01";
        return model;
    }

    private static ProductModel product(String iId, String skuId, String name, String created) {
        ProductModel model = new ProductModel();
        model.iId = iId;
        model.skuId = skuId;
        model.name = name;
        model.created = created;
        return model;
    }
}
