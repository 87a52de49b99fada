/*
 * Robolectric tests of ManualDeliveryActivity against the stub backend. Before each test, the code
 * signs in, adds an order whose one line has 3 ordered and 1 already out, and opens the screen for
 * it with warehouse extras. After each test it removes that order and its outbound records, and
 * resets the edition setting to 基础版, signing in again only if the setting changed. Tests click the
 * line's add control and then the ship or pick button, and check the toast, the saleout records or
 * the next screen.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static com.tortarel.juhuotong.speed.ui.home.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.activity.pickorder.PickOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;

/** 手动安排配发货 of a sales order (3 ordered, 1 already out): what it sends, and what it refuses before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class ManualDeliveryActivityBackendTest {
    private ManualDeliveryActivity screen;

    @Before
    public void open() throws Exception {
        SignedIn.logIn();
        BackendServer.shared().records("saleorder").add(JsonParser.parseString("{\"oId\":\"9601\",\"cusName\":\"李记服装店\",\"items\":["
                + "{\"oiId\":\"96011\",\"iId\":\"A1001\",\"skuId\":\"A1001-1\",\"qty\":3,\"ioQty\":1,\"deliveringQty\":0}]}").getAsJsonObject());
        // the extras the order's 手动安排配发货 passes
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManualDeliveryActivity.class)
                .putExtra("orderId", "9601").putExtra("wmsId", "10001").putExtra("wmsName", "主仓");
        screen = Robolectric.buildActivity(ManualDeliveryActivity.class, intent).setup().get();
        // Waiting for the SKU text means the line's row view exists before the tests click child
        // 0.
        waitFor(() -> shows(screen.findViewById(R.id.recyclerView), "A1001-1"));
    }

    @Test
    public void sendsTheEnteredQuantity() throws Exception {
        ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.view_add).performClick();
        // A single add click has entered a quantity of 1 before shipping.
        screen.findViewById(R.id.btn_commit).performClick();
        // The screen finishes only after a successful ship, so the toast and records are read
        // after that.
        waitFor(screen::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        List<JsonObject> sent = BackendServer.shared().records("saleout");
        // New outbound records are appended, so the last one is the document this ship made.
        JsonObject out = sent.get(sent.size() - 1);
        assertEquals("9601", out.get("oId").getAsString());
        assertEquals("1", out.getAsJsonArray("items").get(0).getAsJsonObject().get("qty").getAsString());
    }

    @Test
    public void pickingTakesTheNewOutboundOrderToThePickScreen() throws Exception {
        // 配货验货 is locked on the free edition
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "高阶版");
        // Signs in again so the app reads the changed edition before the pick button is used.
        SignedIn.logIn();
        ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.view_add).performClick();
        // One unit is entered, then the order goes to picking instead of being shipped directly.
        screen.findViewById(R.id.btn_peihuo).performClick();
        PickOrderActivity pick = next(PickOrderActivity.class);
        // The pick screen's total is the single unit entered.
        assertEquals("1", ((TextView) pick.findViewById(R.id.tv_total_qty)).getText().toString());
        // the order loaded again, nothing entered
        waitFor(() -> ((TextView) screen.findViewById(R.id.tv_qty_sent)).getText().toString().equals("0"));
    }

    @After
    public void freeEditionAgain() throws Exception {
        // the order and its documents gone again
        BackendServer.shared().records("saleorder").removeIf(o -> new JsonPrimitive("9601").equals(o.get("oId")));
        // Removes any outbound document the tests made for this order.
        BackendServer.shared().records("saleout").removeIf(o -> new JsonPrimitive("9601").equals(o.get("oId")));
        // Only the picking test changes the edition, so the reset and the extra sign-in happen
        // only when the setting differs.
        if (!"基础版".equals(BackendServer.shared().records("setting/apploginconfig").get(0).get("jhtV").getAsString())) {
            BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "基础版");
            SignedIn.logIn();
        }
    }

    @Test
    public void eachLineShowsItsSkusStockAsWhatCanBeSent() throws Exception {
        // The SKU's stored qty is the figure the line should show as what can be sent.
        JsonObject sku = BackendServer.shared().records("sku").stream().filter(s -> "A1001-1".equals(s.get("skuId").getAsString())).findFirst().get();
        assertEquals(sku.get("qty").getAsString(), ((TextView) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.tv_stock)).getText().toString());
        // each figure with its label
        assertTrue(shows(screen.findViewById(R.id.recyclerView), "下单：") && shows(screen.findViewById(R.id.recyclerView), "可配库存：") && shows(screen.findViewById(R.id.recyclerView), "已发"));
    }

    @Test
    public void shippingWithNoQuantityEnteredIsRefused() {
        // Nothing has been entered, so shipping stops at a toast.
        screen.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入发货数量", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addingPastWhatIsLeftToShipIsRefused() {
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // Three clicks are tried, but 3 ordered minus 1 already out leaves 2, so the entered total
        // stops at 2.
        for (int i = 0; i < 3; i++) {
            rows.getChildAt(0).findViewById(R.id.view_add).performClick();
        }
        assertEquals("2", ((TextView) screen.findViewById(R.id.tv_qty_sent)).getText().toString());
    }
}
