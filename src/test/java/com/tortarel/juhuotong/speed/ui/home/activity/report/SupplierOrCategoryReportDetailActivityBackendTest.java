/*
 * Drives the seller report down to one supplier's goods and checks the figures it shows. The
 * @Before step adds one order of 4 pieces to the shared "saleorder" records, and the @After step
 * removes it, so the one-day range the test opens counts exactly that order. The test logs in,
 * opens SellerReport2Activity with the day's extras and checks the layout and the order count. It
 * then switches the view through the title's popup, opens the supplier's row, and checks the
 * detail screen's totals, title and row layout before unfolding the one style row.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.backend.BackendServer;

/** Reports: 报表 › 业务员分析 (its 订单数) › 供应商分析 of a day's order, a supplier's row opens its goods with their totals; a style's row unfolds its SKUs. */
@RunWith(RobolectricTestRunner.class)
public class SupplierOrCategoryReportDetailActivityBackendTest {

    /**
     * Reads the rows from the adapter's data, not from the laid-out children, so a wait can see an
     * answer before the list is drawn; it casts to BaseQuickAdapter, so it only fits lists that
     * use that adapter.
     */
    private static List<?> rows(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    /** An order of its own day (4 of A1001-1, a good of 广州源头服饰厂), in the store while the test runs. */
    private final JsonObject order = JsonParser.parseString("{\"oId\": \"T9304\", \"cusId\": \"3002\", \"cusName\": \"王氏批发\", \"orderDate\": \"2023-06-02 10:00:00\", \"status\": \"Sent\", "
            + "\"creatorName\": \"Zhang\", \"items\": [{\"iId\": \"A1001\", \"skuId\": \"A1001-1\", \"propertiesValue\": \"白色;M\", \"qty\": \"4\", \"price\": \"59.00\"}]}").getAsJsonObject();

    /**
     * Runs before each test, so the report's request finds the order already among the records.
     */
    @Before
    public void addOrder() throws Exception {
        // The same JsonObject instance is added here and removed after the test, so removal
        // matches it by identity and equality, and no other record is touched.
        BackendServer.shared().records("saleorder").add(order);
    }

    /**
     * Runs after each test, whether it passed or failed, so the shared records do not keep the
     * order into later test classes.
     */
    @After
    public void removeOrder() throws Exception {
        BackendServer.shared().records("saleorder").remove(order);
    }

    /** Where a view's top edge is in its window. */
    private static int top(View view) {
        // getLocationInWindow fills the array as [x, y]; index 1 is the y of the top edge.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void aSupplierRowOpensItsGoodsAndTheirTotals() throws Exception {
        // Logs in first, because the report's requests need a session.
        SignedIn.logIn();
        // The begin and end dates are the order's own day, so the range holds just the order added
        // in @Before.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerReport2Activity.class)
                .putExtra("date_type", "Day").putExtra("date_type_str", "Day")
                .putExtra("begin_date", "2023-06-02").putExtra("end_date", "2023-06-02");
        SellerReport2Activity sellers = Robolectric.buildActivity(SellerReport2Activity.class, intent).setup().get();
        RecyclerView list = sellers.findViewById(R.id.recyclerView);
        // The list fills once the report's answer arrives; the waits and assertions that follow
        // only make sense once it is non-empty.
        waitFor(() -> !rows(list).isEmpty());
        View title = sellers.findViewById(R.id.top_title);
        assertTrue(top(sellers.findViewById(R.id.layout_report)) >= top(title) + title.getHeight()); // slid in below its title, which stays to tap
        // 合计's 订单数 (业务员分析's fifth column): the day's one order
        assertEquals("1", ((TextView) sellers.findViewById(R.id.tv_return_rate_sum)).getText().toString());
        // Tapping the title opens the popup that lists the report's views, found below by their
        // tags.
        sellers.findViewById(R.id.top_title).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("供应商分析").performClick();
        // The list is reused for the new view, so the wait checks that it now holds exactly one
        // row for the order's supplier and that this row is laid out, since getChildAt(0) would be
        // null before layout.
        waitFor(() -> rows(list).size() == 1 && "广州源头服饰厂".equals(((ReportModel) rows(list).get(0)).supplierName) && list.getChildCount() > 0);
        list.getChildAt(0).performClick();

        // next picks up the detail screen that the row's tap started and builds it from that
        // intent.
        SupplierOrCategoryReportDetailActivity detail = next(SupplierOrCategoryReportDetailActivity.class);
        RecyclerView goods = detail.findViewById(R.id.recyclerView);
        waitFor(() -> rows(goods).size() == 1 && goods.getChildCount() > 0);
        // The total is the order's one line: 4 pieces.
        assertEquals("4", ((TextView) detail.findViewById(R.id.tv_sale_qty_sum)).getText().toString());
        // 4 pieces at 59.00 each gives 4 × 59.00 = 236.00.
        assertEquals("236.00", ((TextView) detail.findViewById(R.id.tv_sale_amount_sum)).getText().toString());
        TextView name = detail.findViewById(R.id.top_title_left);
        assertTrue(name.isShown() && "广州源头服饰厂".contentEquals(name.getText()));
        View qty = goods.getChildAt(0).findViewById(R.id.tv_sale_qty), amount = goods.getChildAt(0).findViewById(R.id.tv_sale_amount);
        assertTrue(top(qty) == top(amount) && amount.getLeft() >= qty.getRight()); // the row's figures across, as their headers

        // Tapping the style's row unfolds its SKUs into the same list.
        goods.getChildAt(0).performClick();
        // The unfolded list grows from one row to seven.
        waitFor(() -> rows(goods).size() == 7);
    }
}
