package com.tortarel.juhuotong.speed.ui.customer;

import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static com.tortarel.juhuotong.speed.ui.supplier.SupplierManagerBackendTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi;
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * Customer statements against the backend stand-in, the company on the store edition (statements
 * are locked on the free one): a statement generated from the customer's 待收 tab is stored and
 * opens in its detail; a statement paid from its detail reads back as paid; after a 清账 of its
 * orders it asks what they still owe; the statement list's amounts and its filters; a customer's
 * statements, and a statement's orders; a shipment statement's outbound documents, and their goods.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerAccountStatementBackendTest {

    @Before
    public void storeEdition() throws Exception {
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "聚货通档口版");
        SignedIn.logIn();
    }

    @After
    public void freeEditionAgain() throws Exception {
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "基础版");
        SignedIn.logIn();
    }

    @Test
    public void statementGeneratedForACustomerOpensInItsDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class)
                .putExtra("cusId", "3002").putExtra("cusName", "王氏批发");
        CustomerDetailActivity customer = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
        Fragment[] receive = {null};
        waitFor(() -> (receive[0] = customer.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CustomerClearAccountListFragment).findFirst().orElse(null)) != null);
        waitFor(() -> receive[0].getView() != null);
        receive[0].requireView().findViewById(R.id.noselect_account_statement_tv).performClick();
        Fragment[] dates = {null};
        waitFor(() -> (dates[0] = receive[0].getChildFragmentManager().findFragmentByTag("DFTimeSelect")) != null);
        dates[0].requireView().findViewById(R.id.right_tv).performClick();

        CustomerAccountStatementOrderDimensionActivity detail = SignedIn.next(CustomerAccountStatementOrderDimensionActivity.class);
        List<JsonObject> bills = BackendServer.shared().records("settlement/settlebill");
        JsonObject generated = bills.get(bills.size() - 1);
        assertEquals("3002 王氏批发 sale", generated.get("cusId").getAsString() + " " + generated.get("cusName").getAsString() + " " + generated.get("arType").getAsString());
        assertTrue(generated.get("created").getAsString().startsWith(java.time.LocalDate.now().toString()));
        TextView status = detail.findViewById(R.id.order_pay_status_tv);
        waitFor(() -> "未推送  已结清".contentEquals(status.getText()));
        assertEquals(generated.get("beginDate").getAsString().replace("-", ".") + " - " + generated.get("endDate").getAsString().replace("-", "."),
                ((TextView) detail.findViewById(R.id.date_tv)).getText().toString());
    }

    /** 清账模式 进销存视角清账: 生成对账单 from 采购商管理 makes a shipment statement (arType io) of the customer, which opens as one and that mode's statement list lists under its name. */
    @Test
    public void byOutboundDocumentAGeneratedStatementIsAShipmentOne() throws Exception {
        List<JsonObject> mode = CustomerManagerBackendTest.byOutboundDocument();
        List<JsonObject> bills = BackendServer.shared().records("settlement/settlebill");
        int count = bills.size();
        try {
            CustomerManagerListActivity customers = Robolectric.buildActivity(CustomerManagerListActivity.class).setup().get();
            View[] row = {null};
            waitFor(() -> (row[0] = Screens.row(customers.getMRv(), "李记服装店")) != null && CustomerClearModelManager.getClearModel(false));
            row[0].findViewById(R.id.reconciliation_tv).performClick();
            Fragment[] dates = {null};
            waitFor(() -> (dates[0] = customers.getSupportFragmentManager().findFragmentByTag("DFTimeSelect")) != null);
            dates[0].requireView().findViewById(R.id.right_tv).performClick();
            SignedIn.next(CustomerAccountStatementSendDimensionSendActivity.class);
            JsonObject generated = bills.get(count);
            assertEquals("李记服装店 io", generated.get("cusName").getAsString() + " " + generated.get("arType").getAsString());

            CustomerAccountStatementListActivity list = Robolectric.buildActivity(CustomerAccountStatementListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), CustomerAccountStatementListActivity.class).putExtra("searchCusName", "")).setup().get();
            RecyclerView rows = list.findViewById(R.id.rv);
            String period = generated.get("beginDate").getAsString().substring(0, 10).replace("-", ".") + " - " + generated.get("endDate").getAsString().substring(0, 10).replace("-", ".");
            waitFor(() -> shows(rows, period));
            assertTrue(shows(Screens.row(rows, period), "李记服装店"));
        } finally {
            mode.clear();
            CustomerClearModelManager.setModel(null);
            while (bills.size() > count) bills.remove(count);
        }
    }

    /** What a case on B1 changes (B1, 王氏批发's debt and balance, the settlements, the kept rows and sale orders), put back when closed. */
    private static AutoCloseable kept() throws Exception {
        JsonObject bill = BackendServer.shared().records("settlement/settlebill").get(0);
        JsonObject customer = BackendServer.shared().records("customer").get(1);
        JsonObject before = bill.deepCopy();
        String ar = customer.get("ar").getAsString();
        List<JsonObject> settled = BackendServer.shared().records("settlement/settle");
        int count = settled.size();
        List<JsonObject> rows = BackendServer.shared().records("settlement/ordersettle"), orders = BackendServer.shared().records("saleorder");
        List<JsonObject> rowsBefore = new ArrayList<>(), ordersBefore = new ArrayList<>();
        rows.forEach(r -> rowsBefore.add(r.deepCopy()));
        orders.forEach(o -> ordersBefore.add(o.deepCopy()));
        return () -> {
            rows.clear();
            rows.addAll(rowsBefore);
            orders.clear();
            orders.addAll(ordersBefore);
            customer.remove("amount");
            before.entrySet().forEach(e -> bill.add(e.getKey(), e.getValue()));
            bill.remove("payStatus");
            customer.addProperty("ar", ar);
            customer.addProperty("calcAr", ar);
            while (settled.size() > count) settled.remove(count);
        };
    }

    /** B1's detail (王氏批发's statement), once it reads that status. */
    private static CustomerAccountStatementOrderDimensionActivity b1(String status) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerAccountStatementOrderDimensionActivity.class)
                .putExtra("cusName", "王氏批发").putExtra("cusId", "3002").putExtra("statementId", "B1");
        CustomerAccountStatementOrderDimensionActivity detail = Robolectric.buildActivity(CustomerAccountStatementOrderDimensionActivity.class, intent).setup().get();
        waitFor(() -> status.contentEquals(((TextView) detail.findViewById(R.id.order_pay_status_tv)).getText()));
        return detail;
    }

    /** 收款 of that amount from the statement's detail, in its pay dialog's first payment, once the payments show that text (unless null). */
    private static void collect(CustomerAccountStatementOrderDimensionActivity detail, String amount, String shown) throws InterruptedException {
        detail.findViewById(R.id.pay_tv).performClick();
        Fragment[] pay = {null};
        waitFor(() -> (pay[0] = detail.getSupportFragmentManager().findFragmentByTag("DFClearAccountPay")) != null);
        RecyclerView payments = pay[0].requireView().findViewById(R.id.rv);
        waitFor(() -> payments.getChildCount() > 0 && payments.getChildAt(0).findViewById(R.id.price_et) != null);
        waitFor(() -> shown == null || Screens.shows(payments, shown));
        EditText cash = payments.getChildAt(0).findViewById(R.id.price_et);
        cash.requestFocus();
        cash.setText(amount);
        pay[0].requireView().findViewById(R.id.ensure_tv).performClick();
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void statementPaidFromItsDetailReadsBackAsPaid() throws Exception {
        JsonObject customer = BackendServer.shared().records("customer").get(1);
        List<JsonObject> settled = BackendServer.shared().records("settlement/settle");
        int count = settled.size();
        List<JsonObject> rows = BackendServer.shared().records("settlement/ordersettle");
        try (AutoCloseable restore = kept()) {
            customer.addProperty("amount", "50.00");
            CustomerAccountStatementOrderDimensionActivity detail = b1("未推送  待收 179.00");
            collect(detail, "70.00", "可用余额50"); // the customer's balance is offered

            TextView status = detail.findViewById(R.id.order_pay_status_tv);
            waitFor(() -> "未推送  待收 109.00".contentEquals(status.getText()));
            assertEquals("625.00", ((TextView) detail.findViewById(R.id.actually_receivable_tv)).getText().toString());
            // 期末欠款: 期初欠款 0.00 and the 109.00 still owing
            assertEquals("109.00", ((TextView) detail.findViewById(R.id.end_ar_tv)).getText().toString());
            assertEquals("109.00", customer.get("ar").getAsString());
            assertEquals("70.00", settled.get(count).get("settleFund").getAsString());
            // it came off the statement's rows still owing, 9503's 59.00 then 11.00 of S1001, which its record lists
            assertEquals("69.00", rows.get(1).get("waitAmount").getAsString());
            assertEquals(2, settled.get(count).get("recordCount").getAsInt());
        }
    }

    /** After a 清账 of its orders from the customer's detail (100.00 with 0.80 let off), the statement asks what they still owe (78.20), which its 收款 (69.00 with 9.20 let off) then settles. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void statementAsksWhatItsOrdersStillOweAfterTheyAreCleared() throws Exception {
        JsonObject customer = BackendServer.shared().records("customer").get(1);
        try (AutoCloseable restore = kept()) {
            CustomerClearAccountListActivity clear = Robolectric.buildActivity(CustomerClearAccountListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    CustomerClearAccountListActivity.class).putExtra("cusId", "3002").putExtra("cusName", "王氏批发")).setup().get();
            waitFor(() -> "179.00".contentEquals(((TextView) clear.findViewById(R.id.select_price_tv)).getText()));
            CustomerClearAccountBackendTest.pay(clear, "100.00", "0.80");
            waitFor(() -> "78.20".equals(customer.get("ar").getAsString()));

            CustomerAccountStatementOrderDimensionActivity detail = b1("未推送  待收 78.20");
            assertEquals("78.20", ((TextView) detail.findViewById(R.id.end_ar_tv)).getText().toString());
            // its card shared (分享) reads the same
            assertEquals("78.20", SettlementApi.getDrpShareSettleBill("3002", "B1", "", "").blockingGet().ar);
            CustomerClearAccountBackendTest.pay(detail, "69.00", "9.20");

            waitFor(() -> "未推送  已结清".contentEquals(((TextView) detail.findViewById(R.id.order_pay_status_tv)).getText()));
            assertEquals("0.00", ((TextView) detail.findViewById(R.id.end_ar_tv)).getText().toString());
            assertEquals("0.00", customer.get("ar").getAsString());
        }
    }

    /** 收款 of 209.00 on B1's 179.00: the warning names the 30.00 over, and 取消 settles nothing; sent again and 确认, B1 is 已结清, 欠款 0.00 and 账户余额 30.00. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void overpayingAStatementKeepsTheRestAsTheBalanceOnceConfirmed() throws Exception {
        JsonObject customer = BackendServer.shared().records("customer").get(1);
        try (AutoCloseable restore = kept()) {
            CustomerAccountStatementOrderDimensionActivity detail = b1("未推送  待收 179.00");
            collect(detail, "209.00", null);
            CustomerClearAccountBackendTest.overpaid(detail, "30.00", false);
            assertEquals("555.00 179.00 false", BackendServer.shared().records("settlement/settlebill").get(0).get("paidAmount").getAsString() + " "
                    + customer.get("ar").getAsString() + " " + customer.has("amount"));

            CustomerClearAccountBackendTest.dialog(detail).requireView().findViewById(R.id.ensure_tv).performClick();
            CustomerClearAccountBackendTest.overpaid(detail, "30.00", true);
            waitFor(() -> "未推送  已结清".contentEquals(((TextView) detail.findViewById(R.id.order_pay_status_tv)).getText()));
            assertEquals("0.00 30.00", customer.get("ar").getAsString() + " " + customer.get("amount").getAsString());
        } finally {
            BackendServer.shared().records("customerfund/purchaserbalance").clear();
        }
    }

    /** A customer's statements (searched by its name, as its detail sends it) are only its; one opened lists the customer's orders of its dates, which its figures add up, and (按商品) their goods. */
    @Test
    public void aCustomersStatementsAreOnlyItsAndOneListsItsOrders() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerAccountStatementListActivity.class).putExtra("searchCusName", "王氏批发");
        CustomerAccountStatementListActivity list = Robolectric.buildActivity(CustomerAccountStatementListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv);
        waitFor(() -> shows(rows, "待收 734.00（已收 555.00）"));
        assertFalse(shows(rows, "李记服装店"));

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Screens.row(rows, "待收 734.00（已收 555.00）").performClick();
        CustomerAccountStatementOrderDimensionActivity detail = SignedIn.next(CustomerAccountStatementOrderDimensionActivity.class);
        TextView count = detail.findViewById(R.id.all_number_tv);
        waitFor(() -> "4".contentEquals(count.getText()));
        assertTrue(shows(detail.findViewById(R.id.order_rv), "9212"));
        assertTrue(Screens.shows(detail.findViewById(R.id.order_rv), "435.00"));
        assertEquals("734.00", ((TextView) detail.findViewById(R.id.receivable_tv)).getText().toString());

        detail.findViewById(R.id.sku_search_tv).performClick();
        waitFor(() -> shows(detail.findViewById(R.id.sku_rv), "A1001") && shows(detail.findViewById(R.id.sku_rv), "A1002"));
        // B2 holds only a kept row (S0901): its goods too
        CustomerAccountStatementOrderDimensionActivity kept = Robolectric.buildActivity(CustomerAccountStatementOrderDimensionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CustomerAccountStatementOrderDimensionActivity.class).putExtra("cusName", "李记服装店").putExtra("cusId", "3001").putExtra("statementId", "B2")).setup().get();
        kept.findViewById(R.id.sku_search_tv).performClick();
        waitFor(() -> shows(kept.findViewById(R.id.sku_rv), "A1001"));
    }

    /** B1's lists with their views made anew while the fragments stay (detached and attached again, as a pager or the back stack does): the orders, their count and the goods load into the new views. */
    @Test
    public void aStatementsListsLoadIntoTheirViewsMadeAnew() throws Exception {
        CustomerAccountStatementOrderDimensionActivity detail = b1("未推送  待收 179.00");
        FragmentManager fragments = detail.getSupportFragmentManager();
        Fragment orders = fragments.findFragmentByTag("order");
        waitFor(() -> "4".contentEquals(((TextView) detail.findViewById(R.id.all_number_tv)).getText()));
        fragments.beginTransaction().detach(orders).commitNow();
        fragments.beginTransaction().attach(orders).commitNow();
        waitFor(() -> "4".contentEquals(((TextView) orders.requireView().findViewById(R.id.all_number_tv)).getText()));
        waitFor(() -> shows(orders.requireView().findViewById(R.id.order_rv), "9212"));

        detail.findViewById(R.id.sku_search_tv).performClick();
        Fragment[] shown = {null};
        waitFor(() -> (shown[0] = fragments.findFragmentByTag("sku")) != null && shows(shown[0].requireView().findViewById(R.id.sku_rv), "A1001"));
        Fragment goods = shown[0];
        fragments.beginTransaction().detach(goods).commitNow();
        fragments.beginTransaction().attach(goods).commitNow();
        waitFor(() -> shows(goods.requireView().findViewById(R.id.sku_rv), "A1001") && shows(goods.requireView().findViewById(R.id.sku_rv), "A1002"));
    }

    @Test
    public void statementFiltersNarrowTheList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerAccountStatementListActivity.class).putExtra("searchCusName", "");
        CustomerAccountStatementListActivity list = Robolectric.buildActivity(CustomerAccountStatementListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv);
        // sales statements: what is to be paid, and what was paid with what was let off
        waitFor(() -> shows(rows, "待收 734.00（已收 555.00）") && shows(rows, "待收 80.00（已收 80.00）"));
        assertFalse(shows(rows, "--"));

        list.findViewById(R.id.filter_ll).performClick();
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (pop != null) pop.getContentView().findViewsWithText(found, "未推送", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        found.get(0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ensure_tv).performClick();
        waitFor(() -> !shows(rows, "待收 80.00（已收 80.00）"));
        assertTrue(shows(rows, "待收 734.00（已收 555.00）"));

        // 去查看: the shipment statements instead
        list.findViewById(R.id.hint_click_tv).performClick();
        waitFor(() -> shows(rows, "--"));
        assertFalse(shows(rows, "待收 734.00（已收 555.00）"));

        // one opened lists its customer's outbound documents of its dates, which its figures add up
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Screens.row(rows, "--").performClick();
        CustomerAccountStatementSendDimensionSendActivity send = SignedIn.next(CustomerAccountStatementSendDimensionSendActivity.class);
        waitFor(() -> shows(send.findViewById(R.id.order_rv), "7612"));
        assertEquals("494.00", ((TextView) send.findViewById(R.id.receivable_tv)).getText().toString());

        // 按商品: their goods by style, with the pieces sent (7612: A1001 3, A1002 2; 7503: A1001 1)
        send.findViewById(R.id.sku_search_tv).performClick();
        RecyclerView goods = send.findViewById(R.id.sku_rv);
        waitFor(() -> shows(goods, "A1001") && shows(goods, "A1002"));
        assertTrue(shows(Screens.row(goods, "A1001"), "4"));
        assertEquals("合计：销售6件 退货0件", ((TextView) send.findViewById(R.id.all_number_start_tv)).getText().toString());
    }

    /**
     * A shipment statement reads its documents as of its dates: 李记服装店's 7611 (247.00, 100.00 paid when billed two days ago), with 47.00 more
     * paid on its order today, and 7501 (118.00, sent today, unpaid) read 实收 147.00, 本期 and 期末 218.00 to today; one ending yesterday keeps
     * 实收 100.00, 本期 and 期末 147.00; one of today alone reads 期初 147.00 (what 7611 waited for when the day began) and 期末 218.00.
     */
    @Test
    public void aShipmentStatementReadsItsDocumentsAsOfItsDates() throws Exception {
        List<JsonObject> bills = BackendServer.shared().records("settlement/settlebill");
        List<JsonObject> orders = BackendServer.shared().records("saleorder");
        JsonObject order = orders.stream().filter(o -> "9211".equals(o.get("oId").getAsString())).findFirst().get();
        JsonObject before = order.deepCopy();
        JsonObject customer = BackendServer.shared().records("customer").get(0);
        JsonObject owing = customer.deepCopy();
        java.time.LocalDate today = java.time.LocalDate.now();
        Object[][] cases = {{"B91", today.minusDays(2), today, "365.00 147.00 218.00 0.00 218.00"}, {"B92", today.minusDays(2), today.minusDays(1), "247.00 100.00 147.00 0.00 147.00"},
                {"B93", today, today, "118.00 0.00 118.00 147.00 218.00"}};
        List<JsonObject> added = new ArrayList<>();
        for (Object[] c : cases) {
            JsonObject bill = new JsonObject();
            bill.addProperty("settleBillId", (String) c[0]);
            bill.addProperty("cusId", "3001");
            bill.addProperty("cusName", "李记服装店");
            bill.addProperty("beginDate", c[1] + " 00:00:00");
            bill.addProperty("endDate", c[2] + " 23:59:59");
            bill.addProperty("status", "未推送");
            bill.addProperty("state", "WaitPush");
            bill.addProperty("arType", "io");
            bills.add(bill);
            added.add(bill);
        }
        try {
            // 收款 on 9211's detail (saleorder/addpays): its pay resent, with the new one, undated, as the app sends them
            JsonObject pay = new JsonObject();
            pay.addProperty("payment", "现金");
            pay.addProperty("amount", "47.00");
            JsonObject paid = new JsonObject();
            paid.addProperty("oId", "9211");
            paid.add("pays", order.getAsJsonArray("pays").deepCopy());
            paid.getAsJsonArray("pays").add(pay);
            JsonObject body = new JsonObject();
            body.add("data", paid);
            OkHttpUtils.postString().url(ApiUrlConstant.Companion.getWangGuanUrl("webapi/jht/api/saleorder/addpays")).params(body.toString()).build().getRxJava().blockingGet().close();
            for (Object[] c : cases) {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerAccountStatementSendDimensionSendActivity.class)
                        .putExtra("cusName", "李记服装店").putExtra("cusId", "3001").putExtra("statementId", (String) c[0]);
                CustomerAccountStatementSendDimensionSendActivity send = Robolectric.buildActivity(CustomerAccountStatementSendDimensionSendActivity.class, intent).setup().get();
                TextView end = send.findViewById(R.id.end_ar_tv);
                waitFor(() -> end.getText().length() > 0);
                String read = java.util.stream.IntStream.of(R.id.receivable_tv, R.id.actually_receivable_tv, R.id.ar_tv, R.id.begin_ar_tv, R.id.end_ar_tv)
                        .mapToObj(id -> ((TextView) send.findViewById(id)).getText().toString()).collect(java.util.stream.Collectors.joining(" "));
                assertEquals((String) c[0], c[3], read);
            }
        } finally {
            orders.replaceAll(o -> "9211".equals(o.get("oId").getAsString()) ? before : o);
            owing.entrySet().forEach(e -> customer.add(e.getKey(), e.getValue()));
            bills.removeAll(added);
        }
    }
}
