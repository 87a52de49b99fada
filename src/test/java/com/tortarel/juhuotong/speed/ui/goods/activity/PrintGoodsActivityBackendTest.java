package com.tortarel.juhuotong.speed.ui.goods.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.loading;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortarel.juhuotong.speed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;

/** Print goods labels (商品管理 › 打印条码): a style's quantity goes to the print task as one label set a SKU. */
@RunWith(RobolectricTestRunner.class)
public class PrintGoodsActivityBackendTest {

    @Test
    public void sendsTheLabelsOfAStyleToThePrintTask() throws Exception {
        BackendServer server = BackendServer.shared();
        // a label printer chosen for goods labels (ItemSku)
        JsonObject printer = JsonParser.parseString("{\"printerId\":\"CP8802\",\"sn\":\"CP8802\",\"printerType\":\"cloud\",\"types\":[\"ItemSku\"]}").getAsJsonObject();
        server.records("print/printer").add(printer);
        try {
            Activity activity = Robolectric.buildActivity(PrintGoodsActivity.class).setup().get();
            RecyclerView rows = activity.findViewById(R.id.rv_product_list);
            waitFor(() -> rows.getChildCount() > 0);

            rows.getChildAt(0).findViewById(R.id.btn_add).performClick();
            activity.findViewById(R.id.btn_commit).performClick();
            List<JsonObject> tasks = server.records("print/printtask");
            waitFor(() -> !tasks.isEmpty() && !loading());
            JsonArray skus = tasks.get(0).getAsJsonArray("skus");
            assertEquals(6, skus.size());
            assertEquals(1, skus.get(0).getAsJsonObject().get("copies").getAsInt());
        } finally {
            server.records("print/printer").remove(printer);
        }
    }

    @Test
    public void refusesToPrintWithNothingChosen() throws Exception {
        BackendServer.shared();
        Activity activity = Robolectric.buildActivity(PrintGoodsActivity.class).setup().get();
        activity.findViewById(R.id.btn_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
    }
}
