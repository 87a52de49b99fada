/*
 * Robolectric tests that check the outbound report screen and its detail screen against an
 * in-process stub backend. Before each test, two fixed orders are added to the shared "saleorder"
 * record list and one outbound document to "saleout". After each test the same objects are
 * removed, so every test starts from the same store. Each UI test opens InoutReportActivity with
 * date-range extras and waits for the goods list to fill. It then drives the type tabs, the sort
 * popup and row clicks to reach InoutReportDetailActivity and its order tabs. The last test
 * instead places a sale through SignedIn and calls the order search API directly.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderTabEnum;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderSearchRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.InoutGoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderItemModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.ui.home.fragment.OrdersSubFragment;
import com.tortarel.juhuotong.speed.ui.order.activity.pay.PayContentView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubs.backend.BackendServer;

/** Reports: 报表 › 出库报表 lists the goods a day's orders sent and owe; a customer's row opens the goods that customer owes. */
@RunWith(RobolectricTestRunner.class)
public class InoutReportDetailActivityBackendTest {

    /**
     * Reads the adapter's data rather than the bound child views, so counts include rows not laid
     * out yet. The cast means the list must use a BaseQuickAdapter.
     */
    private static List<?> rows(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    /** Two orders of their own day, in the store while the test runs: 李记服装店's 5 of A1001-1 not sent, 王氏批发's 7 of A1002-1 sent and 2 of A1002-2 returned, received. */
    private final List<JsonObject> orders = List.of(JsonParser.parseString("{\"oId\": \"T9305\", \"cusId\": \"3001\", \"cusName\": \"李记服装店\", \"orderDate\": \"2023-06-03 10:00:00\", \"status\": \"Delivering\", "
            + "\"items\": [{\"iId\": \"A1001\", \"skuId\": \"A1001-1\", \"propertiesValue\": \"白色;M\", \"qty\": \"5\", \"price\": \"59.00\"}]}").getAsJsonObject(),
            JsonParser.parseString("{\"oId\": \"T9306\", \"cusId\": \"3002\", \"cusName\": \"王氏批发\", \"orderDate\": \"2023-06-03 11:00:00\", \"status\": \"Sent\", "
            + "\"items\": [{\"iId\": \"A1002\", \"skuId\": \"A1002-1\", \"propertiesValue\": \"浅蓝;29\", \"qty\": \"7\", \"price\": \"129.00\"}, "
            + "{\"iId\": \"A1002\", \"skuId\": \"A1002-2\", \"propertiesValue\": \"浅蓝;30\", \"qty\": \"-2\", \"price\": \"129.00\"}]}").getAsJsonObject());
    /**
     * The outbound document for the second order only, dated later than both orders. A single-day
     * range on its date therefore matches this shipment but neither order date. Its lines repeat
     * the order's quantities, including the negative return line.
     */
    private final JsonObject sent = JsonParser.parseString("{\"ioId\": \"T7606\", \"oId\": \"T9306\", \"status\": \"Confirmed\", \"ioDate\": \"2023-06-05 09:00:00\", \"items\": [{\"skuId\": \"A1002-1\", \"qty\": \"7\"}, {\"skuId\": \"A1002-2\", \"qty\": \"-2\"}]}").getAsJsonObject();

    @Before
    public void addOrders() throws Exception {
        // These lists are live in the shared backend, so anything added here stays visible to
        // later tests unless @After removes it.
        BackendServer.shared().records("saleorder").addAll(orders);
        BackendServer.shared().records("saleout").add(sent);
    }

    @After
    public void removeOrders() throws Exception {
        // Runs even when a test fails, undoing addOrders by removing the same objects so later
        // tests see the store as it was.
        BackendServer.shared().records("saleorder").removeAll(orders);
        BackendServer.shared().records("saleout").remove(sent);
    }

    /** 按出入库时间 (the default) and 按发货时间 date the lines by their shipment: the day T7606 was sent lists the 7 of A1002 it sent. */
    @Test
    public void byIoOrSendDateTheDayOfAShipmentListsWhatItSent() throws Exception {
        // A "Day" range whose begin and end are the shipment's day catches only that shipment. The
        // goods list should then hold one row, A1002, with 7 sent from its one positive line.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InoutReportActivity.class)
                .putExtra("date_type", "Day").putExtra("date_type_str", "Day")
                .putExtra("begin_date", "2023-06-05").putExtra("end_date", "2023-06-05");
        InoutReportActivity report = Robolectric.buildActivity(InoutReportActivity.class, intent).setup().get();
        RecyclerView goods = report.findViewById(R.id.rv_goods);
        // The child count matters as well as the data size, because the assertions read laid-out
        // views and data can be set before layout.
        waitFor(() -> rows(goods).size() == 1 && goods.getChildCount() > 0);
        assertEquals("7", ((TextView) report.findViewById(R.id.tv_qty_send)).getText().toString());
        // Opens the sort popup. The next step picks the option found by its view tag, which starts
        // a reload.
        report.findViewById(R.id.layout_sort).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("按发货时间").performClick();
        // The extra check on SignedIn.loading() makes the assertion read the reloaded totals
        // rather than the figures left over from the first load.
        waitFor(() -> !SignedIn.loading() && rows(goods).size() == 1 && goods.getChildCount() > 0);
        assertEquals("7", ((TextView) report.findViewById(R.id.tv_qty_send)).getText().toString());
    }

    @Test
    public void aCustomerRowOpensTheGoodsThatCustomerOwes() throws Exception {
        // The custom range runs from the orders' day to the shipment's day, so both orders and the
        // shipment fall inside it and two goods rows are expected.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InoutReportActivity.class)
                .putExtra("date_type", "Custom").putExtra("date_type_str", "Custom")
                .putExtra("begin_date", "2023-06-03").putExtra("end_date", "2023-06-05");
        InoutReportActivity report = Robolectric.buildActivity(InoutReportActivity.class, intent).setup().get();
        RecyclerView goods = report.findViewById(R.id.rv_goods);
        waitFor(() -> rows(goods).size() == 2 && goods.getChildCount() > 0);
        // The send total is 7 because only T9306 has shipped lines and its -2 line counts as
        // received, not sent. That return gives A1002 an in-amount of 2 × 129.00 = 258.00.
        assertEquals("7", ((TextView) report.findViewById(R.id.tv_qty_send)).getText().toString());
        // 欠货客户数: A1001 still owed to 李记服装店, A1002 all sent to 王氏批发
        assertEquals("1 0", ((TextView) Screens.row(goods, "A1001").findViewById(R.id.tv_drp_co_id_qty)).getText() + " "
                + ((TextView) Screens.row(goods, "A1002").findViewById(R.id.tv_drp_co_id_qty)).getText());
        // 入库数 and 入库金额: the 2 of A1002 received back, none of A1001
        assertEquals("0 0.00 2 258.00", ((TextView) Screens.row(goods, "A1001").findViewById(R.id.tv_in_qty)).getText() + " " + ((TextView) Screens.row(goods, "A1001").findViewById(R.id.tv_in_amount)).getText() + " "
                + ((TextView) Screens.row(goods, "A1002").findViewById(R.id.tv_in_qty)).getText() + " " + ((TextView) Screens.row(goods, "A1002").findViewById(R.id.tv_in_amount)).getText());

        // The second radio button switches the report to its customer list, read below as
        // rv_customer.
        RadioGroup tabs = report.findViewById(R.id.group_type);
        tabs.getChildAt(1).performClick();
        // by order date, so that the customer's detail lists its orders
        report.findViewById(R.id.layout_sort).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("按下单时间").performClick();
        RecyclerView customers = report.findViewById(R.id.rv_customer);
        // Two customer rows are expected, one for each order's customer.
        waitFor(() -> rows(customers).size() == 2 && customers.getChildCount() > 0);
        // Clicks the first bound customer row. The title check below expects this to be the
        // customer that still owes A1001.
        customers.getChildAt(0).findViewById(R.id.layout_drp).performClick();

        // Picks up the detail activity that the row click started.
        InoutReportDetailActivity detail = next(InoutReportDetailActivity.class);
        assertEquals("李记服装店", ((TextView) detail.findViewById(R.id.top_title)).getText().toString());
        // goods still owed: the customer's list can be shared
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_share).getVisibility());
        // The detail list wraps each good in a GroupItem whose data is an InoutGoodsModel, hence
        // the two casts below.
        RecyclerView owed = detail.findViewById(R.id.rv_customer);
        waitFor(() -> !rows(owed).isEmpty());
        assertEquals(1, rows(owed).size());
        assertEquals("A1001", ((InoutGoodsModel) ((GroupItem) rows(owed).get(0)).getData()).iId);
        // its 欠货 tab: the orders of those dates not all sent (T9305), not T9306 nor 9211, all sent
        ((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Pages are found by type in the fragment manager, and the first OrdersSubFragment is
        // taken as the page of the tab just selected.
        RecyclerView orders = detail.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OrdersSubFragment).findFirst().get().requireView().findViewById(R.id.recyclerView);
        waitFor(() -> !rows(orders).isEmpty());
        // Only the order with goods still unsent is expected; the fully sent order is left out.
        assertEquals(List.of("T9305"), rows(orders).stream().map(o -> ((OrderItemModel) o).oId).collect(Collectors.toList()));
    }

    /** A size's row (A1002 浅蓝;29) opens the orders that hold it: its 已发 tab lists T9306, not 陈姐精品's order of A1001 sent the same day. */
    @Test
    public void aSizeRowOpensTheOrdersThatHoldIt() throws Exception {
        // A third order of the same day, of A1001 in another size, marked Sent. It is added only
        // here and removed in finally, so a failed assertion cannot leave it behind for other
        // tests.
        JsonObject other = JsonParser.parseString("{\"oId\": \"T9307\", \"cusId\": \"3003\", \"cusName\": \"陈姐精品\", \"orderDate\": \"2023-06-03 12:00:00\", \"status\": \"Sent\", "
                + "\"items\": [{\"iId\": \"A1001\", \"skuId\": \"A1001-2\", \"propertiesValue\": \"白色;L\", \"qty\": \"1\", \"price\": \"59.00\"}]}").getAsJsonObject();
        BackendServer.shared().records("saleorder").add(other);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), InoutReportActivity.class)
                    .putExtra("date_type", "Custom").putExtra("date_type_str", "Custom")
                    .putExtra("begin_date", "2023-06-03").putExtra("end_date", "2023-06-05");
            InoutReportActivity report = Robolectric.buildActivity(InoutReportActivity.class, intent).setup().get();
            RecyclerView goods = report.findViewById(R.id.rv_goods);
            waitFor(() -> rows(goods).size() == 2 && goods.getChildCount() > 0);
            report.findViewById(R.id.layout_sort).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("按下单时间").performClick();
            // Sorting by order date reloads the list, so the test waits for loading to end and the
            // A1002 row to be found by its text before clicking it.
            waitFor(() -> !SignedIn.loading() && rows(goods).size() == 2 && Screens.row(goods, "A1002") != null);
            // Clicking the good's row shows its size rows; the wait below finds the wanted size by
            // its property text.
            Screens.row(goods, "A1002").findViewById(R.id.layout_item).performClick();
            waitFor(() -> Screens.row(goods, "浅蓝;29") != null);
            Screens.row(goods, "浅蓝;29").findViewById(R.id.layout_sku).performClick();

            InoutReportDetailActivity detail = next(InoutReportDetailActivity.class);
            waitFor(() -> !rows(detail.findViewById(R.id.rv_customer)).isEmpty());
            ((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(2);
            // Several OrdersSubFragment pages can exist at once, so the SENT page is chosen by its
            // request model's orderTab rather than by position.
            RecyclerView sent = detail.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof OrdersSubFragment && ((OrdersSubFragment) f).getmRequestModel().orderTab == OrderTabEnum.SENT).findFirst().get().requireView().findViewById(R.id.recyclerView);
            waitFor(() -> !rows(sent).isEmpty());
            // Only T9306 holds this SKU. The extra order holds A1001 and is left out even though
            // it is marked Sent.
            assertEquals(List.of("T9306"), rows(sent).stream().map(o -> ((OrderItemModel) o).oId).collect(Collectors.toList()));
        } finally {
            BackendServer.shared().records("saleorder").remove(other);
        }
    }

    /** A sale placed 仅开单 waits to be sent: its customer's orders list it under 待发货, not under 已发. */
    @Test
    public void aSalePlacedOnlyBilledIsNotListedAsSent() throws Exception {
        // Signs in first because sell places a real sale through the app's network calls against
        // the backend.
        SignedIn.logIn();
        // The customer's ar is saved before the sale changes it and is written back after the
        // searches.
        JsonObject customer = BackendServer.shared().records("customer").stream().filter(c -> "3001".equals(c.get("cusId").getAsString())).findFirst().get();
        String ar = customer.get("ar").getAsString();
        // Places 3 of A1001-1 at 59.00 for customer 3001 with the PayContentView.FAHUO_ZJPH option
        // and keeps the new order id.
        String placed = SignedIn.sell("3001", PayContentView.FAHUO_ZJPH, "A1001-1", "3", "59.00");
        // A null slot means that search has not answered yet. Slot 0 is UNSENT and slot 1 is SENT,
        // and the array lets the anonymous callbacks store their results.
        Boolean[] listed = new Boolean[2];
        for (OrderTabEnum tab : List.of(OrderTabEnum.UNSENT, OrderTabEnum.SENT)) {
            OrderSearchRequestModel request = new OrderSearchRequestModel(tab);
            request.cusId = "3001";
            // Both searches run at once; each callback writes only the slot for its own tab, so
            // the order in which they answer does not matter.
            SaleOrderApi.searchOrders(request, 1, new OkHttpCallback<ArrayList<OrderItemModel>>() {
                @Override
                public void onResponse(int code, ArrayList<OrderItemModel> found, int id) {
                    listed[tab == OrderTabEnum.SENT ? 1 : 0] = found.stream().anyMatch(o -> placed.equals(o.oId));
                }
            });
        }
        waitFor(() -> listed[0] != null && listed[1] != null);
        // The cleanup runs before the assertion, so the sale and the changed balance are undone
        // even when the assertion then fails.
        BackendServer.shared().records("saleorder").removeIf(o -> placed.equals(o.get("oId").getAsString()));
        customer.addProperty("ar", ar); // what it owed before the sale
        customer.addProperty("calcAr", ar);
        // Expects the sale under the unsent tab and not under the sent tab.
        assertEquals(List.of(true, false), List.of(listed));
    }
}
