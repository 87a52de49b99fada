/*
 * Robolectric tests that run the purchase screens through their real network layer against the
 * shared AppHostsServer MockWebServer. The dispatcher decodes each call's method and args from the
 * __CALLBACKPARAM form field. It records the args under the method name and replies with the
 * canned ReturnValue for that method, or with a failure naming the method when no answer is set.
 * Each test fills answers, starts a screen and clicks through it. Helpers pump the main looper
 * until views or calls appear, and the tests then check both what the screens show and the JSON
 * that was sent.
 */
package com.example.purchaselibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.OrdersAdapter;
import com.example.purchaselibrary.model.SuggestRequestModel;
import com.example.purchaselibrary.ui.order.OrderDetailActivity;
import com.example.purchaselibrary.ui.order.OrderListActivity;
import com.example.purchaselibrary.ui.purchaseOrder.AddGoodsActivity;
import com.example.purchaselibrary.ui.purchaseOrder.OrderCrossShowActivity;
import com.example.purchaselibrary.ui.purchaseOrder.PurchaseBaseMsgActivity;
import com.example.purchaselibrary.ui.purchaseOrder.PurchaseOrderDetialActivity;
import com.example.purchaselibrary.ui.purchaseOrder.PurchaseOrdersActivity;
import com.example.purchaselibrary.ui.suggest.OrderPayActivity;
import com.example.purchaselibrary.ui.suggest.SuggestListActivity;
import com.example.purchaselibrary.ui.suggest.SuggestTakeGoodsActivity;
import com.tortarel.jht.basemodule.utils.net.AppHostsServer;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The buyer's jobs through its screens against a local server of the old .aspx layer: the home
 * counts, taking goods of a purchase order, the take list and its detail, taking suggested goods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class BuyerJobsNetTest {
    /**
     * Obtained from AppHostsServer.get() rather than created per test, so tearDown only swaps the
     * dispatcher back and leaves the server running.
     */
    private MockWebServer server;
    /** What each method answers (its ReturnValue), and the arguments of its last call. */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Concurrent maps because MockWebServer dispatches on its own threads while the test thread
     * reads and clears them.
     */
    private final Map<String, JSONArray> calls = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        server = AppHostsServer.get();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                JSONObject call = null;
                // The body is split into form fields at '&'; the __CALLBACKPARAM value is
                // URL-decoded and parsed as JSON with Method and Args.
                for (String field : request.getBody().readUtf8().split("&")) {
                    if (field.startsWith("__CALLBACKPARAM=")) {
                        call = JSON.parseObject(URLDecoder.decode(field.substring("__CALLBACKPARAM=".length()), StandardCharsets.UTF_8));
                    }
                }
                String method = call.getString("Method");
                // put replaces earlier args, which is why tests clear calls before an action whose
                // request must be told apart from an earlier one.
                calls.put(method, call.getJSONArray("Args"));
                String answer = answers.get(method);
                // The answer is spliced in as raw JSON, so answers hold JSON text such as true, an
                // object or an array. A missing answer gives IsSuccess false, which
                // aFailedNextPageOfTakesKeepsTheFirstPage uses as the server's error.
                return new MockResponse().setBody(answer == null
                        ? "{\"IsSuccess\":false,\"GotoLogin\":false,\"ExceptionMessage\":\"no answer for " + method + "\"}"
                        : "{\"IsSuccess\":true,\"GotoLogin\":false,\"Message\":\"\",\"ReturnValue\":" + answer + "}");
            }
        });
    }

    @After
    public void tearDown() {
        // Puts back a plain QueueDispatcher so that this test's answers and records cannot serve
        // requests from later tests.
        server.setDispatcher(new QueueDispatcher());
    }

    /**
     * Polls for up to 5 s. Each round advances the paused main looper by 20 ms so posted UI work
     * and callbacks run, then sleeps 10 ms for network threads. The final assert fails the test on
     * timeout.
     */
    private static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view of that id in the list's index-th row that has one, once the rows are shown. */
    private static View inRow(RecyclerView list, int id, int index) {
        // Waits until some row holds the id. index counts only the attached rows that have it, so
        // index 1 is the second such row, not child 1.
        waitFor(() -> list.findViewById(id) != null);
        int found = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && found++ == index) {
                return view;
            }
        }
        throw new AssertionError("no row " + index);
    }

    /** Starts the activity that the given one started last, as the app does. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity hands over the recorded intent, and the target is built from that
        // same intent so the extras arrive as the app set them.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Parses Args[0] as JSON, which suits methods that send one JSON string. If the method was
     * already recorded it returns at once, so callers clear calls first when they need a fresh
     * request.
     */
    private JSONObject lastArg(String method) {
        waitFor(() -> calls.containsKey(method));
        return JSON.parseObject(calls.get(method).getString(0));
    }

    @Test
    public void homeShowsTheTakeCountsOfTheReportTypeChosen() {
        answers.put("SearchTotalTakeInfo", "{\"wait_supplier_count\":\"3\",\"wait_take_qty\":\"120\",\"now_wait_take_qty\":\"80\",\"now_taken_qty\":\"40\"}");
        PurchaseHomeActivity home = Robolectric.buildActivity(PurchaseHomeActivity.class).setup().get();
        waitFor(() -> text(home, R.id.tv_qty_company).equals("3"));
        assertEquals("120", text(home, R.id.tv_qty_goods));
        assertEquals("80", text(home, R.id.tv_qty_available));
        assertEquals("40", text(home, R.id.tv_qty_taked));
        // The first load sends an empty type.
        assertEquals("", lastArg("SearchTotalTakeInfo").getString("type"));

        // Cleared so lastArg waits for the request the click sends, not the one from the first
        // load.
        calls.clear();
        home.getWindow().getDecorView().findViewWithTag("统计类型").performClick();
        assertEquals("采购建议", lastArg("SearchTotalTakeInfo").getString("type"));
        assertEquals("采购建议拿货统计", text(home, R.id.tv_type_report));
    }

    @Test
    public void goodsTakenFromAPurchaseOrderAreSentWithTheirQuantitiesAndTotal() {
        answers.put("SearchPurchaseList", "{\"list\":[{\"po_id\":\"P1\",\"supplier_name\":\"广州源头服饰厂\",\"status\":\"已确认\"}]}");
        answers.put("SearchPurchaseItemList", "{\"po_id\":\"P1\",\"status\":\"已确认\",\"supplier_id\":\"2001\",\"list\":[{\"i_id\":\"A1001\",\"name\":\"纯棉T恤\","
                + "\"items\":[{\"sku_id\":\"A1001-1\",\"i_id\":\"A1001\",\"cost_price\":\"10.5\",\"qty\":\"5\"},{\"sku_id\":\"A1001-2\",\"i_id\":\"A1001\",\"cost_price\":\"3\",\"qty\":\"5\"}]}]}");
        answers.put("TakeSkus", "true");
        PurchaseOrdersActivity orders = Robolectric.buildActivity(PurchaseOrdersActivity.class).setup().get();
        inRow(orders.findViewById(R.id.recyclerView), R.id.layout_content, 0).performClick();

        PurchaseOrderDetialActivity detail = next(orders, PurchaseOrderDetialActivity.class);
        assertEquals("P1", lastArg("SearchPurchaseItemList").getString("po_id"));
        RecyclerView skus = detail.findViewById(R.id.recyclerView);
        // Two adds on the first SKU and one on the second give 3 in tv_qty_taking.
        inRow(skus, R.id.btn_add, 0).performClick();
        inRow(skus, R.id.btn_add, 0).performClick();
        inRow(skus, R.id.btn_add, 1).performClick();
        assertEquals("3", text(detail, R.id.tv_qty_taking));
        detail.findViewById(R.id.btn_commit).performClick();

        OrderPayActivity pay = next(detail, OrderPayActivity.class);
        assertEquals("3", text(pay, R.id.tv_qty_sku));
        // 2 × 10.5 + 1 × 3 = 24.0.
        assertEquals("24.0", text(pay, R.id.tv_amount));
        pay.findViewById(R.id.btn_pay).performClick();
        JSONObject take = lastArg("TakeSkus");
        assertEquals("P1", take.getString("po_id"));
        assertEquals("2001", take.getString("supplier_id"));
        JSONArray items = take.getJSONArray("items");
        // Items follow SKU order: A1001-1 with 2, then A1001-2 with 1.
        assertEquals("A1001-1", items.getJSONObject(0).getString("sku_id"));
        assertEquals("2", items.getJSONObject(0).getString("qty"));
        assertEquals("1", items.getJSONObject(1).getString("qty"));
        // The pay screen finishes once TakeSkus answers true.
        waitFor(pay::isFinishing);
    }

    @Test
    public void aTakeOfTheListOpensWithItsFiguresAndGoods() {
        answers.put("TakeList", "{\"list\":[{\"io_id\":\"IO1\",\"status\":\"已拿货\",\"supplier_name\":\"杭州织造\"}]}");
        answers.put("SearchTakeDetail", "{\"io_id\":\"IO1\",\"qty\":\"6\",\"amount\":\"60\",\"freight\":\"5\",\"items\":[{\"i_id\":\"A1002\",\"name\":\"直筒牛仔裤\","
                + "\"items\":[{\"sku_id\":\"A1002-1\",\"ioi_id\":\"L1\",\"qty\":\"6\",\"cost_price\":\"10\"}]}]}");
        OrderListActivity takes = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        inRow(takes.findViewById(R.id.recyclerView), R.id.layout_content, 0).performClick();

        OrderDetailActivity detail = next(takes, OrderDetailActivity.class);
        // This call's argument is the bare io_id, not JSON, so it is read with getString(0)
        // instead of lastArg.
        waitFor(() -> calls.containsKey("SearchTakeDetail"));
        assertEquals("IO1", calls.get("SearchTakeDetail").getString(0));
        RecyclerView goods = detail.findViewById(R.id.recyclerView);
        waitFor(() -> goods.findViewById(R.id.tv_sku_id) != null);
        assertEquals("6", ((TextView) goods.findViewById(R.id.tv_qty)).getText().toString());
        assertEquals("A1002-1", ((TextView) goods.findViewById(R.id.tv_sku_id)).getText().toString());
    }

    @Test
    public void aFailedNextPageOfTakesKeepsTheFirstPage() {
        // Ten rows are given so that scrolling to the end asks for page 2, as the assert below
        // checks.
        answers.put("TakeList", "{\"list\":[" + IntStream.rangeClosed(1, 10).mapToObj(i -> "{\"io_id\":\"IO" + i + "\"}").collect(Collectors.joining(",")) + "]}");
        OrderListActivity takes = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        RecyclerView list = takes.findViewById(R.id.recyclerView);
        OrdersAdapter rows = (OrdersAdapter) list.getAdapter();
        inRow(list, R.id.layout_content, 0);
        answers.remove("TakeList"); // page 2 is answered with the server's error
        calls.clear();
        // Scrolling to the last row makes the list ask for the next page.
        list.scrollToPosition(rows.getItemCount() - 1);
        assertEquals(2, lastArg("TakeList").getIntValue("page_index"));
        // Waits for loading to end before counting, so the count is taken after page 2's failure
        // has been handled.
        waitFor(() -> !rows.isLoading());
        assertEquals("the first page's rows after page 2 failed", 10, rows.getData().size());
    }

    @Test
    public void suggestedGoodsOfASupplierAreTakenWithTheirQuantities() {
        answers.put("PurchaseSaleList", "[{\"sku_id\":\"A1001-1\",\"i_id\":\"A1001\",\"name\":\"纯棉T恤\",\"cost_price\":\"20\"},"
                + "{\"sku_id\":\"A1001-2\",\"i_id\":\"A1001\",\"name\":\"纯棉T恤\",\"cost_price\":\"20\"}]");
        answers.put("TakeSkus", "true");
        SupplierModel supplier = new SupplierModel();
        supplier.id = "2001";
        supplier.name = "广州源头服饰厂";
        Intent intent = new Intent().putExtra("supplierModel", supplier).putExtra("requestModel", new SuggestRequestModel());
        SuggestTakeGoodsActivity take = Robolectric.buildActivity(SuggestTakeGoodsActivity.class, intent).setup().get();
        // The supplier's id is sent as supplier_name_id.
        assertEquals("2001", lastArg("PurchaseSaleList").getString("supplier_name_id"));
        RecyclerView skus = take.findViewById(R.id.recyclerView);
        // Two adds on the second row only; the first row stays at zero.
        inRow(skus, R.id.btn_add, 1).performClick();
        inRow(skus, R.id.btn_add, 1).performClick();
        // the row taken is marked chosen, the other not; the search icon lies right of 返回
        assertNotSame(((ImageView) inRow(skus, R.id.iv_statu, 0)).getDrawable().getCurrent().getConstantState(),
                ((ImageView) inRow(skus, R.id.iv_statu, 1)).getDrawable().getCurrent().getConstantState());
        // The search button's left edge must not lie left of the back button's right edge.
        assertTrue(take.findViewById(R.id.btn_1).getLeft() >= take.findViewById(R.id.top_back_btn).getRight());
        assertEquals("2", text(take, R.id.tv_qty_sku));
        // 2 × 20 = 40.
        assertEquals("40", text(take, R.id.tv_amount_total));
        take.findViewById(R.id.btn_commit).performClick();

        JSONObject sent = lastArg("TakeSkus");
        assertEquals("2001", sent.getString("supplier_id"));
        JSONArray items = sent.getJSONArray("items");
        // Only the row with a quantity is sent, so one item.
        assertEquals(1, items.size());
        assertEquals("A1001-2", items.getJSONObject(0).getString("sku_id"));
        assertEquals("2", items.getJSONObject(0).getString("qty"));
    }

    /** Clicks the item of that text in the last popup shown. */
    private static void popupItem(String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given text, ignoring case, and
        // the first match is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The view of that id in the popup last shown, once one that holds it is shown. */
    private static <T extends View> T inPopup(int id) {
        // Waits both for a popup and for the id inside it, since an earlier popup may still be the
        // latest one when this is called.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id) != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The row of the list that shows that text, once shown. */
    private static View rowWith(RecyclerView list, String text) {
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    // The matched text view is replaced by its row, so the click lands on the row
                    // itself.
                    found.set(0, list.getChildAt(i));
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    /** A purchase order's screen as its list starts it, once its goods are shown. */
    private PurchaseOrderDetialActivity order(String status, String goods) {
        // The detail answer is built from the status and goods given; tv_status showing that
        // status tells the helper that loading finished.
        answers.put("SearchPurchaseItemList", "{\"po_id\":\"P1\",\"status\":\"" + status + "\",\"supplier_id\":\"2001\",\"list\":" + goods + "}");
        Intent intent = new Intent().putExtra("supplierName", "广州源头服饰厂").putExtra("po_id", "P1");
        PurchaseOrderDetialActivity detail = Robolectric.buildActivity(PurchaseOrderDetialActivity.class, intent).setup().get();
        waitFor(() -> text(detail, R.id.tv_status).equals(status));
        return detail;
    }

    @Test
    public void aTakeWithNoQuantitiesGoesNoFurther() {
        PurchaseOrderDetialActivity detail = order("已确认", "[{\"i_id\":\"A1001\",\"items\":[{\"sku_id\":\"A1001-1\",\"i_id\":\"A1001\",\"qty\":\"5\"}]}]");
        detail.findViewById(R.id.btn_commit).performClick();
        // No quantities were taken, so commit starts no screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void theOrderMenuOpensItsBaseInfo() {
        answers.put("SearchPurchaseDetail", "{\"po_id\":\"P1\",\"seller\":\"广州源头服饰厂\",\"total_qty\":\"10\",\"wms_co_name\":\"主仓\",\"more_rate\":\"5\"}");
        PurchaseOrderDetialActivity detail = order("已确认", "[]");
        // btn_2 opens the order menu popup, and its item is then picked by text.
        detail.findViewById(R.id.btn_2).performClick();
        popupItem("基本信息");

        PurchaseBaseMsgActivity info = next(detail, PurchaseBaseMsgActivity.class);
        waitFor(() -> text(info, R.id.tv_supplier_name).equals("广州源头服饰厂"));
        // This method also takes the bare po_id as its argument.
        assertEquals("P1", calls.get("SearchPurchaseDetail").getString(0));
        assertEquals("10", text(info, R.id.tv_qty));
        assertEquals("主仓", text(info, R.id.tv_wms));
        // more_rate 5 shows as 5%; with no tax rate in the answer, only "%" shows.
        assertEquals("5%", text(info, R.id.tv_over_ratio));
        assertEquals("%", text(info, R.id.tv_tax_ratio));
    }

    @Test
    public void receivedGoodsShowOnlyTheSkusTakenWithTheirTotals() {
        PurchaseOrderDetialActivity detail = order("已确认", "[{\"i_id\":\"A1001\",\"name\":\"纯棉T恤\",\"items\":["
                + "{\"sku_id\":\"A1001-1\",\"i_id\":\"A1001\",\"properties_value\":\"白色;M\",\"cost_price\":\"10.5\",\"take_qty\":\"2\"},"
                + "{\"sku_id\":\"A1001-2\",\"i_id\":\"A1001\",\"properties_value\":\"白色;L\",\"cost_price\":\"10.5\",\"take_qty\":\"0\"}]},"
                + "{\"i_id\":\"A1002\",\"items\":[{\"sku_id\":\"A1002-1\",\"i_id\":\"A1002\",\"cost_price\":\"3\",\"take_qty\":\"0\"}]}]");
        detail.findViewById(R.id.btn_2).performClick();
        popupItem("到货商品");

        OrderCrossShowActivity received = next(detail, OrderCrossShowActivity.class);
        // Only A1001-1 has take_qty above 0: one style, its take_qty 2, and 2 × 10.5 = 21.00.
        waitFor(() -> text(received, R.id.tv_qty_sku).equals("2"));
        assertEquals("1", text(received, R.id.tv_qty_i_id));
        assertEquals("21.00", text(received, R.id.tv_amount));
        RecyclerView goods = received.findViewById(R.id.recyclerView);
        assertEquals("A1001", ((TextView) inRow(goods, R.id.tv_i_id, 0)).getText().toString());
    }

    @Test
    public void goodsAddedToAnOrderUnderReviewAreSentWithTheirQuantities() {
        answers.put("GetPageItem", "{\"datas\":[{\"i_id\":\"A1002\",\"name\":\"直筒牛仔裤\",\"sale_price\":\"129\"}]}");
        answers.put("GetItem", "{\"i_id\":\"A1002\",\"skus\":[{\"sku_id\":\"A1002-1\",\"i_id\":\"A1002\",\"properties_value\":\"浅蓝;29\",\"cost_price\":\"7.5\",\"qty\":\"10\"},"
                + "{\"sku_id\":\"A1002-2\",\"i_id\":\"A1002\",\"properties_value\":\"浅蓝;30\",\"cost_price\":\"7.5\",\"qty\":\"20\"}]}");
        answers.put("UpdateItemsAndQtyPrice", "true");
        PurchaseOrderDetialActivity detail = order("待审核", "[{\"i_id\":\"A1001\",\"items\":[{\"sku_id\":\"A1001-1\",\"i_id\":\"A1001\",\"poi_id\":\"9\",\"cost_price\":\"10\",\"qty\":\"3\"}]}]");
        detail.findViewById(R.id.btn_2).performClick();
        popupItem("添加商品");

        AddGoodsActivity add = next(detail, AddGoodsActivity.class);
        ((SmartRefreshLayout) add.findViewById(R.id.refreshlayout)).autoRefresh();
        // The product list loads after the autoRefresh above; rowWith waits for the A1002 row from
        // GetPageItem.
        rowWith(add.findViewById(R.id.recyclerView), "A1002").performClick();
        assertEquals("A1002", lastArg("GetItem").getString("i_id"));
        // Each click adds one to every SKU of the style, so two clicks on two SKUs make 4.
        inPopup(R.id.btn_add_all).performClick();
        inPopup(R.id.btn_add_all).performClick();
        assertEquals("4", ((TextView) inPopup(R.id.tv_qty_total)).getText().toString());
        inPopup(R.id.btn_commit).performClick();
        // The existing line's 3 plus the new 4 gives 7 pieces over 2 styles, and 3 × 10 + 4 × 7.5
        // = 60.0.
        assertEquals("2", text(add, R.id.tv_qty_kuan));
        assertEquals("7", text(add, R.id.tv_qty_sku));
        assertEquals("60.0", text(add, R.id.tv_amount_total));
        add.findViewById(R.id.btn_commit).performClick();

        JSONObject sent = lastArg("UpdateItemsAndQtyPrice");
        assertEquals("P1", sent.getString("po_id"));
        JSONArray items = sent.getJSONArray("items");
        // The existing line comes first with its poi_id 9, then the two new SKUs; A1002-2 was
        // added twice, so qty 2.
        assertEquals(3, items.size());
        assertEquals("9", items.getJSONObject(0).getString("poi_id"));
        assertEquals("A1002-2", items.getJSONObject(2).getString("sku_id"));
        assertEquals("2", items.getJSONObject(2).getString("qty"));
        waitFor(add::isFinishing);
    }

    @Test
    public void anOrderLineSetToNoneIsSentOnlyOnceConfirmed() {
        answers.put("GetPageItem", "{\"datas\":[{\"i_id\":\"A1001\",\"name\":\"纯棉T恤\"}]}");
        answers.put("GetItem", "{\"i_id\":\"A1001\",\"skus\":[{\"sku_id\":\"A1001-1\",\"i_id\":\"A1001\",\"properties_value\":\"白色;M\",\"cost_price\":\"10\"}]}");
        answers.put("UpdateItemsAndQtyPrice", "true");
        PurchaseOrderDetialActivity detail = order("待审核", "[{\"i_id\":\"A1001\",\"items\":[{\"sku_id\":\"A1001-1\",\"i_id\":\"A1001\",\"poi_id\":\"9\",\"cost_price\":\"10\",\"qty\":\"1\"}]}]");
        detail.findViewById(R.id.btn_2).performClick();
        popupItem("添加商品");
        AddGoodsActivity add = next(detail, AddGoodsActivity.class);
        ((SmartRefreshLayout) add.findViewById(R.id.refreshlayout)).autoRefresh();
        rowWith(add.findViewById(R.id.recyclerView), "A1001").performClick();
        // Minus on the only SKU lowers the order line from 1 to 0.
        inRow(inPopup(R.id.recyclerView_skus), R.id.btn_minus, 0).performClick();
        inPopup(R.id.btn_commit).performClick();
        add.findViewById(R.id.btn_commit).performClick();

        ArrayList<View> warning = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(warning, "修改后将删除该商品", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, warning.size());
        // The commit only raised the warning dialog; nothing is sent until it is confirmed.
        assertTrue(!calls.containsKey("UpdateItemsAndQtyPrice"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // After confirming, the line goes out with qty 0.
        assertEquals("0", lastArg("UpdateItemsAndQtyPrice").getJSONArray("items").getJSONObject(0).getString("qty"));
    }

    @Test
    public void aSupplierChosenFromTheSuggestionsOpensItsTake() {
        answers.put("PurchaseSaleList", "[{\"sku_id\":\"A1001-1\",\"i_id\":\"A1001\",\"name\":\"纯棉T恤\",\"cost_price\":\"20\",\"qty\":\"3\"}]");
        answers.put("PurchaseSaleSupplier", "[{\"id\":\"2001\",\"name\":\"广州源头服饰厂\"}]");
        SuggestListActivity suggestions = Robolectric.buildActivity(SuggestListActivity.class).setup().get();
        // Waits for the suggestion rows before committing.
        inRow(suggestions.findViewById(R.id.recyclerView), R.id.tv_mark_date, 0);
        suggestions.findViewById(R.id.btn_commit).performClick();
        rowWith(inPopup(R.id.rv_right), "广州源头服饰厂").performClick();
        // Cleared after the supplier is picked, so lastArg below waits for the take screen's own
        // PurchaseSaleList request.
        calls.clear();
        inPopup(R.id.btn_commit).performClick();

        SuggestTakeGoodsActivity take = next(suggestions, SuggestTakeGoodsActivity.class);
        assertEquals("2001", lastArg("PurchaseSaleList").getString("supplier_name_id"));
    }

    @Test
    public void aTakeLineIsChangedAndTheTakeVoided() {
        answers.put("SearchTakeDetail", "{\"io_id\":\"IO1\",\"qty\":\"6\",\"items\":[{\"i_id\":\"A1002\",\"items\":[{\"sku_id\":\"A1002-1\",\"ioi_id\":\"L1\",\"qty\":\"6\"}]}]}");
        answers.put("UpdateTakeSkuQty", "true");
        answers.put("CancelTake", "true");
        Intent intent = new Intent().putExtra("io_id", "IO1").putExtra("status", "已拿货");
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // btn_menu on the first line opens the dialog whose input takes the new quantity.
        inRow(detail.findViewById(R.id.recyclerView), R.id.btn_menu, 0).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_input)).setText("4");
        calls.clear();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        JSONObject sent = lastArg("UpdateTakeSkuQty");
        assertEquals("IO1", sent.getString("io_id"));
        assertEquals("L1", sent.getString("ioi_id"));
        assertEquals("4", sent.getString("qty"));
        // After the update succeeds, the detail is requested again.
        waitFor(() -> calls.containsKey("SearchTakeDetail"));

        detail.findViewById(R.id.btn_2).performClick();
        popupItem("作废");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        waitFor(() -> calls.containsKey("CancelTake"));
        // Voiding sends CancelTake with the bare io_id.
        assertEquals("IO1", calls.get("CancelTake").getString(0));
    }
}
