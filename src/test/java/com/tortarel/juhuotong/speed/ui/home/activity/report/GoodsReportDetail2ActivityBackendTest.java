/*
 * Checks the goods report, its per-style detail and a customer's goods detail against the stub
 * backend, using orders on dates of their own so that the seed data does not change the totals.
 * @Before appends the fixed order T9303 on 2023-06-01 and @After removes that same object.
 * openReport opens GoodsReport2Activity for that single day through its intent extras. openDetail
 * taps a row of it and builds the detail from the intent it started, returning once the
 * sale-quantity sum has text. Tests that need other data add their own orders and remove them in
 * finally.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow;
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.ui.home.popu.DFGoodsDetailReportChooseColorDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import stubs.backend.BackendServer;

/** Reports: 报表 › 商品分析 of a day's order (its 合计 with the margin), a style's row opens its detail, whose sum row totals the stock of its SKU rows (at their cost, with what is on order); a customer's goods report lists its goods only. */
@RunWith(RobolectricTestRunner.class)
public class GoodsReportDetail2ActivityBackendTest {

    /**
     * Row 1 is the second row under the default sort, which is A1001.
     */
    private static Activity openDetail() throws Exception {
        return openDetail(1, "A1001");
    }

    /** An order of its own day (4 of A1001-1, 2 of A1002-1), in the store while a test runs. */
    private final JsonObject order = JsonParser.parseString("{\"oId\": \"T9303\", \"cusId\": \"3002\", \"cusName\": \"王氏批发\", \"orderDate\": \"2023-06-01 10:00:00\", \"status\": \"Sent\", \"items\": ["
            + "{\"iId\": \"A1001\", \"skuId\": \"A1001-1\", \"propertiesValue\": \"白色;M\", \"qty\": \"4\", \"price\": \"59.00\"}, {\"iId\": \"A1002\", \"skuId\": \"A1002-1\", \"propertiesValue\": \"浅蓝;29\", \"qty\": \"2\", \"price\": \"129.00\"}]}").getAsJsonObject();

    @Before
    public void addOrder() throws Exception {
        BackendServer.shared().records("saleorder").add(order);
    }

    @After
    public void removeOrder() throws Exception {
        // Removal matches this exact object, so the seed orders are left alone.
        BackendServer.shared().records("saleorder").remove(order);
    }

    /** The goods report of that day, opened as ReportFragment opens it. */
    private static Activity openReport() {
        // begin_date and end_date are the same day, so only orders dated 2023-06-01 count.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsReport2Activity.class)
                .putExtra("date_type", "Day").putExtra("date_type_str", "Day")
                .putExtra("begin_date", "2023-06-01").putExtra("end_date", "2023-06-01");
        return Robolectric.buildActivity(GoodsReport2Activity.class, intent).setup().get();
    }

    /** The goods report of that day (its 合计 with the margin over all its styles), then a style's detail as the row's tap opens it (by 销售金额: A1002's 258.00, then A1001's 236.00). */
    private static Activity openDetail(int row, String iId) throws Exception {
        Activity report = openReport();
        RecyclerView rows = report.findViewById(R.id.recyclerView);
        // Waits until the row index exists among the attached rows.
        waitFor(() -> rows.getChildCount() > row);
        // The report's bottom bar must show the 40% margin before the row is tapped.
        assertTrue(Screens.shows(report.findViewById(R.id.layout_bottom), "40%"));
        rows.getChildAt(row).performClick();
        // The intent is read without waiting, so the row tap starts the detail synchronously.
        Intent detail = shadowOf(report).getNextStartedActivity();
        assertEquals(iId, detail.getStringExtra("i_id"));
        Activity activity = Robolectric.buildActivity(GoodsReportDetail2Activity.class, detail).setup().get();
        TextView saleQty = activity.findViewById(R.id.tv_sale_qty_sum);
        // Empty text means the detail's data has not arrived yet.
        waitFor(() -> saleQty.getText().length() > 0);
        return activity;
    }

    @Test
    public void sumsTheStockOfTheSkuRows() throws Exception {
        Activity activity = openDetail();
        // 4 pieces of A1001 were sold in T9303.
        assertEquals("4", ((TextView) activity.findViewById(R.id.tv_sale_qty_sum)).getText().toString());
        // the ninth column of the SKU tab is 库存: the six SKUs' stock, not the colour subtotal rows'
        int stock = BackendServer.shared().records("sku").stream().filter(s -> "A1001".equals(s.get("iId").getAsString())).mapToInt(s -> s.get("qty").getAsInt()).sum();
        // That column's bottom cell reuses the tv_profit_amount_rate id.
        assertEquals(String.valueOf(stock), ((TextView) activity.findViewById(R.id.layout_bottom).findViewById(R.id.tv_profit_amount_rate)).getText().toString());
        // the colour and SKU rows at A1001's cost (成本价); 采购在途 what 采购单 5001 still waits for of it
        waitFor(() -> Screens.shows(activity.findViewById(R.id.recyclerView), "35.40"));
        // Checks only that the on-order figure is not zero.
        assertNotEquals("0", ((TextView) activity.findViewById(R.id.layout_bottom).findViewById(R.id.tv_un_io_qty)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void theSecondStylesDetailOpens() throws Exception {
        Activity activity = openDetail(0, "A1002");
        // A1002 sold 2 pieces in T9303.
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_sale_qty_sum)).getText().toString());
    }

    /** The rows follow the sort: by default 销售金额 descending, A1002's 258.00 first; 销量 puts A1001's 4 pieces first, 销售金额 again A1002. */
    @Test
    public void theRowsFollowTheSortTapped() throws Exception {
        Activity report = openReport();
        // Reads the adapter's data rather than views, so the order is checked regardless of which
        // rows are laid out.
        Supplier<List<?>> rows = () -> ((BaseQuickAdapter<?, ?>) ((RecyclerView) report.findViewById(R.id.recyclerView)).getAdapter()).getData();
        Supplier<String> first = () -> ((ReportModel) rows.get().get(0)).iId;
        // More than one row means both styles have loaded before the first one is read.
        waitFor(() -> rows.get().size() > 1);
        assertEquals("A1002", first.get());
        Screens.row(report.findViewById(R.id.sort_view), "销量").performClick();
        waitFor(() -> "A1001".equals(first.get()));
        Screens.row(report.findViewById(R.id.sort_view), "销售金额").performClick();
        waitFor(() -> "A1002".equals(first.get()));
    }

    /** 客户报表's detail of a customer lists the goods its orders sold, and only those. */
    @Test
    public void aCustomersGoodsReportListsItsGoodsOnly() throws Exception {
        // A separate order for customer 3003 in May 2024: 6 pieces of A1001-2. It is kept outside
        // the fixed order's day so that only it matches the range below.
        JsonObject order = JsonParser.parseString("{\"oId\": \"T9302\", \"cusId\": \"3003\", \"cusName\": \"陈姐精品\", \"orderDate\": \"2024-05-10 10:00:00\", \"status\": \"Sent\", "
                + "\"items\": [{\"iId\": \"A1001\", \"skuId\": \"A1001-2\", \"name\": \"纯棉T恤\", \"propertiesValue\": \"白色;L\", \"qty\": \"6\", \"price\": \"59.00\"}]}").getAsJsonObject();
        BackendServer.shared().records("saleorder").add(order);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrpReportDetail2Activity.class)
                    .putExtra("drp_co_id", "3003").putExtra("drp_co_name", "陈姐精品")
                    .putExtra("date_type", "Custom").putExtra("date_type_str", "自定义")
                    .putExtra("begin_date", "2024-05-01").putExtra("end_date", "2024-05-31");
            Activity report = Robolectric.buildActivity(DrpReportDetail2Activity.class, intent).setup().get();
            TextView saleQty = report.findViewById(R.id.tv_sale_qty_sum);
            waitFor(() -> saleQty.getText().length() > 0);
            assertEquals("6", saleQty.getText().toString());
            // A single row means only the goods that this customer bought are listed.
            assertEquals(1, ((RecyclerView) report.findViewById(R.id.recyclerView)).getChildCount());
        } finally {
            BackendServer.shared().records("saleorder").remove(order);
        }
    }

    /** 客户 of a style sold to 41 customers in a day: page one's 40 rows, then the 41st, each customer once. */
    @Test
    public void theCustomersPageLoadsEachCustomerOnce() throws Exception {
        List<JsonObject> orders = new java.util.ArrayList<>();
        for (int i = 0; i < 41; i++) {
            // i runs from 0 to 40. For example, i = 0 gives oId T9410 and cusId 9410, and i = 40
            // gives T9450 and 9450, so all 41 customers differ.
            orders.add(JsonParser.parseString("{\"oId\": \"T94" + (10 + i) + "\", \"cusId\": \"94" + (10 + i) + "\", \"cusName\": \"客户" + i + "\", \"orderDate\": \"2023-07-01 10:00:00\", \"status\": \"Sent\", "
                    + "\"items\": [{\"iId\": \"A1001\", \"skuId\": \"A1001-1\", \"propertiesValue\": \"白色;M\", \"qty\": \"1\", \"price\": \"59.00\"}]}").getAsJsonObject());
        }
        BackendServer.shared().records("saleorder").addAll(orders);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsReportDetail2Activity.class).putExtra("i_id", "A1001")
                    .putExtra("date_type", "Day").putExtra("date_type_str", "Day")
                    .putExtra("begin_date", "2023-07-01").putExtra("end_date", "2023-07-01");
            Activity activity = Robolectric.buildActivity(GoodsReportDetail2Activity.class, intent).setup().get();
            TextView saleQty = activity.findViewById(R.id.tv_sale_qty_sum);
            waitFor(() -> saleQty.getText().length() > 0);
            // Switches the detail to its customers list.
            activity.findViewById(R.id.btn_drp).performClick();
            RecyclerView rows = activity.findViewById(R.id.recyclerView);
            Supplier<List<?>> data = () -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData();
            // The first page holds 40 rows; scrolling to the end asks for the 41st.
            waitFor(() -> data.get().size() >= 40);
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            waitFor(() -> data.get().size() > 40);
            // Leaves time for any further page to arrive, so a repeated load would show up in the
            // counts.
            idle(500);
            // 41 distinct cusIds and 41 rows together mean no customer appears twice.
            assertEquals(41, data.get().stream().map(r -> ((ReportModel) r).cusId).distinct().count());
            assertEquals(41, data.get().size());
        } finally {
            BackendServer.shared().records("saleorder").removeAll(orders);
        }
    }

    /** A colour ticked in the title's colour chooser, closed without 确定, leaves the colours the chooser was handed unticked. */
    @Test
    @SuppressWarnings("unchecked")
    public void theColourChooserClosedLeavesItsColoursUnticked() throws Exception {
        Activity activity = openDetail();
        activity.findViewById(R.id.tv_title_name).performClick();
        idle(100);
        Fragment chooser = ((AppCompatActivity) activity).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DFGoodsDetailReportChooseColorDialog).findFirst().get();
        // The list handed in through the arguments under "models", which the check below reads
        // after the close.
        List<MulCheckModel> handed = (List<MulCheckModel>) chooser.requireArguments().getSerializable("models");
        RecyclerView colours = chooser.requireView().findViewById(R.id.recyclerView);
        waitFor(() -> colours.getChildCount() > 0);
        // Ticks the first colour, then the chooser is closed without confirming.
        colours.getChildAt(0).performClick();
        chooser.requireView().findViewById(R.id.iv_close).performClick();
        assertFalse(handed.get(0).isChecked);
    }

    @Test
    public void refusesACustomRangeOverTwoYears() throws Exception {
        Activity activity = openDetail();
        activity.findViewById(R.id.btn_date).performClick();
        // The date popup's custom entry is found by its tag 自定义.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("自定义").performClick();
        // Lets the date picker dialog appear before it is fetched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        DatePickerWindow picker = (DatePickerWindow) ShadowDialog.getLatestDialog();
        // 2021-01-01 to 2024-01-01 spans three years, over the two-year limit.
        picker.initDate("2021-01-01", "2024-01-01");
        picker.findViewById(R.id.btn_commit).performClick();
        picker.findViewById(R.id.btn_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("时间跨度不能超过2年", ShadowToast.getTextOfLatestToast());
        // The refused range leaves the date label on 按天.
        assertEquals("按天", ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());
    }
}
