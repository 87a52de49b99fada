package com.example.purchaselibrary.ui.purchaseOrder;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.purchaselibrary.ui.PurchaseHomeActivity;
import com.example.purchaselibrary.ui.order.OrderDetailActivity;
import com.example.purchaselibrary.ui.order.OrderListActivity;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.model.SuggestRequestModel;
import com.example.purchaselibrary.ui.suggest.OrderPayActivity;
import com.example.purchaselibrary.ui.suggest.SuggestTakeGoodsActivity;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.example.purchaselibrary.R;
import com.tortarel.jht.basemodule.old.internet.okhttp.JustRequestUtil;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** The buyer side: the purchase orders listed by status, dates and supplier; goods taken from a purchase order count as taken on its detail and leave the home card's 待拿货数 and 今日可拿 and count in its 今日已拿, whose 采购建议 figures are the suggestion's, and the take is listed (按采购单, 近三天) with its figures and opens. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseOrderDetialActivityBackendTest {

    @Test
    public void goodsTakenFromAPurchaseOrderCountAsTakenOnItsDetail() throws Exception {
        SignedIn.logIn();
        String[] kinds = {"buyer/po", "buyer/takeinfo", "buyer/take"};
        List<List<JsonObject>> before = new ArrayList<>();
        for (String kind : kinds) {
            List<JsonObject> copies = new ArrayList<>();
            BackendServer.shared().records(kind).forEach(r -> copies.add(r.deepCopy()));
            before.add(copies);
        }
        try {
            // the home card (待拿货供应商, 待拿货数, 今日可拿, 今日已拿): what P1001 (the one 已确认) has left to take, 4 + 4, none taken today
            PurchaseHomeActivity home = Robolectric.buildActivity(PurchaseHomeActivity.class).setup().get();
            waitFor(() -> "1 8 8 0".equals(card(home)));
            PurchaseOrdersActivity orders = Robolectric.buildActivity(PurchaseOrdersActivity.class).setup().get();
            RecyclerView rows = orders.findViewById(R.id.recyclerView);
            waitFor(() -> Screens.row(rows, "P1001") != null);
            // 已确认 (近三天) lists no 待审核 order (P1002); 杭州织造's search lists none of 广州源头服饰厂 (P1001), under 待审核 its P1002
            assertNull(Screens.row(rows, "P1002"));
            EditText search = orders.findViewById(R.id.ed_search);
            search.setText("杭州织造");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> Screens.row(rows, "P1001") == null);
            orders.findViewById(R.id.btn_wait_confirm).performClick();
            waitFor(() -> Screens.row(rows, "P1002") != null);
            search.setText("");
            orders.findViewById(R.id.btn_confirmed).performClick();
            waitFor(() -> Screens.row(rows, "P1001") != null);
            Screens.row(rows, "P1001").performClick();
            PurchaseOrderDetialActivity detail = next(PurchaseOrderDetialActivity.class);
            RecyclerView skus = detail.findViewById(R.id.recyclerView);
            waitFor(() -> Screens.row(skus, "采购 6 已拿 2") != null);
            Screens.row(skus, "采购 6 已拿 2").findViewById(R.id.btn_add).performClick();
            detail.findViewById(R.id.btn_commit).performClick();
            OrderPayActivity pay = next(OrderPayActivity.class);
            pay.findViewById(R.id.btn_pay).performClick();
            waitFor(pay::isFinishing);

            PurchaseOrderDetialActivity again = Robolectric.buildActivity(PurchaseOrderDetialActivity.class, detail.getIntent()).setup().get();
            waitFor(() -> Screens.shows(again.getWindow().getDecorView(), "采购 6 已拿 3"));
            PurchaseHomeActivity after = Robolectric.buildActivity(PurchaseHomeActivity.class).setup().get();
            waitFor(() -> "1 7 7 1".equals(card(after)));
            // 采购建议拿货统计: the suggestion's 3 pieces, none taken by a suggestion today
            after.getWindow().getDecorView().findViewWithTag("统计类型").performClick();
            waitFor(() -> "1 3 3 0".equals(card(after)));

            // the take is listed with its figures (one piece at cost 20), and its detail lists the piece under its style, at its cost
            String ioId = BackendServer.shared().records("buyer/take").get(before.get(2).size()).get("io_id").getAsString();
            // listed under 按采购单 (the list opens 按采购建议), with takes of 近三天 only: T1001 (by suggestion, of 2024) is not
            OrderListActivity takes = Robolectric.buildActivity(OrderListActivity.class).setup().get();
            RecyclerView taken = takes.findViewById(R.id.recyclerView);
            takes.findViewById(R.id.layout_type).performClick();
            ArrayList<View> byOrder = new ArrayList<>();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(byOrder, "按采购单", View.FIND_VIEWS_WITH_TEXT);
            byOrder.get(0).performClick();
            waitFor(() -> Screens.row(taken, "拿货单号 " + ioId) != null);
            assertNull(Screens.row(taken, "拿货单号 T1001"));
            View row = Screens.row(taken, "拿货单号 " + ioId);
            assertEquals("1", ((TextView) row.findViewById(R.id.tv_qty)).getText().toString());
            assertTrue(((TextView) row.findViewById(R.id.tv_amount)).getText().toString().contains("20.00"));
            assertEquals("已拿货", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
            row.findViewById(R.id.layout_content).performClick();
            OrderDetailActivity take = next(OrderDetailActivity.class);
            RecyclerView lines = take.findViewById(R.id.recyclerView);
            waitFor(() -> Screens.row(lines, "纯棉T恤") != null);
            assertEquals("¥20.00", ((TextView) Screens.row(lines, "纯棉T恤").findViewById(R.id.tv_price)).getText().toString());
            assertTrue(Screens.shows(lines, "白色;M"));
        } finally {
            for (int i = 0; i < kinds.length; i++) {
                BackendServer.shared().records(kinds[i]).clear();
                BackendServer.shared().records(kinds[i]).addAll(before.get(i));
            }
        }
    }

    /** 已售采购建议 taken in two goes: the take screen offers what is left to take of the suggestion (3, then 1), and once it is all taken, nothing. */
    @Test
    public void suggestedGoodsTakenLeaveTheSuggestion() throws Exception {
        SignedIn.logIn();
        List<JsonObject> takes = new ArrayList<>(BackendServer.shared().records("buyer/take"));
        SupplierModel supplier = new SupplierModel();
        supplier.id = "2001";
        supplier.name = "广州源头服饰厂";
        Intent intent = new Intent().putExtra("supplierModel", supplier).putExtra("requestModel", new SuggestRequestModel());
        try {
            for (String left : new String[]{"3", "1", null}) {
                SuggestTakeGoodsActivity take = Robolectric.buildActivity(SuggestTakeGoodsActivity.class, intent).setup().get();
                RecyclerView skus = take.findViewById(R.id.recyclerView);
                waitFor(() -> Screens.shows(skus, left == null ? "暂无数据" : "浅蓝;29"));
                if (left != null) {
                    View row = Screens.row(skus, "浅蓝;29");
                    assertEquals(left, ((TextView) row.findViewById(R.id.tv_qty_input)).getText().toString());
                    row.findViewById(left.equals("3") ? R.id.btn_minus : R.id.layout_content).performClick();
                    take.findViewById(R.id.btn_commit).performClick();
                    waitFor(take::isFinishing);
                }
            }
        } finally {
            BackendServer.shared().records("buyer/take").retainAll(takes);
        }
    }

    /** A line of the order as 添加商品 sends it: the sku, its line (poi_id, none for a new one), the quantity and price at cost. */
    private static SkuModel line(String skuId, String poiId, String qty, String costPrice) {
        SkuModel sku = new SkuModel();
        sku.sku_id = skuId;
        sku.i_id = skuId.split("-")[0];
        sku.poi_id = poiId;
        sku.qty = qty;
        sku.cost_price = costPrice;
        return sku;
    }

    /** P1002 (待审核) › 更多 › 添加商品: 4 of 纯棉T恤 sent with its 3 of 直筒牛仔裤 (as the screen sends them), the detail reads 2 styles at 373.80; 到货商品's 分享 gets the order's link to share. */
    @Test
    public void goodsAddedToAPurchaseOrderShowOnItsDetailAndItIsShared() throws Exception {
        SignedIn.logIn();
        List<JsonObject> orders = new ArrayList<>();
        BackendServer.shared().records("buyer/po").forEach(r -> orders.add(r.deepCopy()));
        try {
            JSONObject param = new JSONObject();
            param.put("po_id", "P1002");
            param.put("items", List.of(line("A1002-1", "PL3", "3", "77.4"), line("A1001-1", null, "4", "35.4")));
            boolean[] done = {false};
            JustRequestUtil.post("/Jht/WebApi/PurchaseOrder.aspx", "UpdateItemsAndQtyPrice", List.<Object>of(param.toJSONString()), new RequestCallBack<Object>() {
                @Override public void onSuccess(Object data, String desc) { done[0] = true; }
                @Override public void onFailure(int resultNo, String message) { throw new AssertionError(message); }
            });
            waitFor(() -> done[0]);
            Intent order = new Intent(RuntimeEnvironment.getApplication(), PurchaseOrderDetialActivity.class).putExtra("po_id", "P1002").putExtra("supplierName", "杭州织造");
            PurchaseOrderDetialActivity detail = Robolectric.buildActivity(PurchaseOrderDetialActivity.class, order).setup().get();
            waitFor(() -> "2".equals(((TextView) detail.findViewById(R.id.tv_qty_i_id)).getText().toString()));
            assertEquals("2 ¥373.80", ((TextView) detail.findViewById(R.id.tv_qty_i_id)).getText() + " " + ((TextView) detail.findViewById(R.id.tv_amount)).getText());

            OrderCrossShowActivity arrived = Robolectric.buildActivity(OrderCrossShowActivity.class, order).setup().get();
            waitFor(() -> !SignedIn.loading());
            ShadowToast.reset();
            arrived.findViewById(R.id.btn_commit).performClick();
            waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BackendServer.shared().records("buyer/po").clear();
            BackendServer.shared().records("buyer/po").addAll(orders);
        }
    }

    private static String card(PurchaseHomeActivity home) {
        StringBuilder figures = new StringBuilder();
        for (int id : new int[]{R.id.tv_qty_company, R.id.tv_qty_goods, R.id.tv_qty_available, R.id.tv_qty_taked}) {
            figures.append(figures.length() > 0 ? " " : "").append(((TextView) home.findViewById(id)).getText());
        }
        return figures.toString();
    }
}
