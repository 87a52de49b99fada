package com.tortarel.juhuotong.speed.ui.customer;

import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.CustomFreeDialog;
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.ui.home.activity.clearingrecords.ClearingRecordsDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.clearingrecords.ClearingRecordsListActivity;
import com.tortarel.juhuotong.speed.ui.order.activity.pay.PayContentView;
import com.tortarel.juhuotong.speed.ui.supplier.SupplierManagerBackendTest;
import com.tortarel.juhuotong.speed.tools.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.backend.BackendServer;

/**
 * Settling a customer's account against the backend stand-in: the clearing list opened as the
 * customer list opens it totals the open orders the server returns, and 收款 sends that amount
 * for those orders; the settlement then shows in the customer's clearing records.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerClearAccountBackendTest {

    /** 收款/付款 on the clearing list's fragment, the whole amount in the pay dialog's first payment. */
    public static void payInFull(FragmentActivity activity, String amount) throws InterruptedException {
        pay(activity, amount, null);
    }

    /** 收款/付款 of that amount in the pay dialog's first payment (the clearing list's, or a statement detail's own), with that much let off (抹零's 自定义) first unless null. */
    public static void pay(FragmentActivity activity, String amount, String free) throws InterruptedException {
        activity.findViewById(R.id.pay_tv).performClick();
        Fragment[] pay = {null};
        waitFor(() -> (pay[0] = dialog(activity)) != null);
        if (free != null) {
            android.widget.PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(); // an earlier pay's, if any
            pay[0].requireView().findViewById(R.id.free_price_ll).performClick();
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != shown);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_edit).performClick();
            Fragment[] custom = {null};
            waitFor(() -> (custom[0] = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CustomFreeDialog).findFirst().orElse(null)) != null);
            EditText let = custom[0].requireView().findViewById(R.id.ed_free_amount);
            let.requestFocus();
            let.setText(free);
            custom[0].requireView().findViewById(R.id.btn_commit).performClick();
            waitFor(() -> ((TextView) pay[0].requireView().findViewById(R.id.free_price_tv)).getText().toString().endsWith(free));
        }
        payIn(pay[0], amount);
    }

    /** The pay dialog shown (the clearing list's, or a statement detail's own), or null. */
    public static Fragment dialog(FragmentActivity activity) {
        Fragment list = activity.getSupportFragmentManager().getFragments().get(0);
        return java.util.Optional.ofNullable(activity.getSupportFragmentManager().findFragmentByTag("DFClearAccountPay"))
                .orElse(list.getChildFragmentManager().findFragmentByTag("DFClearAccountPay"));
    }

    /** The pay dialog's warning over a payment of more than is owed, once it names that amount over: 确认 (confirm) or 取消. */
    public static void overpaid(FragmentActivity activity, String over, boolean confirm) {
        Fragment pay = dialog(activity);
        Fragment[] hint = {null};
        waitFor(() -> (hint[0] = pay.getChildFragmentManager().findFragmentByTag("DFIosStyleHint")) != null && hint[0].getView() != null && !hint[0].isRemoving());
        assertEquals("本次收款超出待收金额" + over + "，确认后多收部分计入客户账户余额", ((TextView) hint[0].requireView().findViewById(R.id.one_context_tv)).getText().toString());
        hint[0].requireView().findViewById(confirm ? R.id.right_button_tv : R.id.left_button_tv).performClick();
    }

    /** 清账详情's 更多 → 作废 (drawn in #262A2E, as to one who may void it), confirmed, until it reads 已作废. */
    public static void voidRecord(FragmentActivity detail) {
        detail.findViewById(R.id.btn_2).performClick();
        SignedIn.idle(300);
        View voidRow = Screens.row(((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("DFModelBottom")).requireView().findViewById(R.id.rv), "作废");
        assertEquals(Color.parseColor("#262A2E"), ((TextView) voidRow).getCurrentTextColor());
        voidRow.performClick();
        SignedIn.idle(300);
        ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("DFIosStyleHint")).requireView().findViewById(R.id.right_button_tv).performClick();
        waitFor(() -> "已作废".contentEquals(((TextView) detail.findViewById(R.id.status_cancel_tv)).getText()));
    }

    /** The pay dialog's first payment (现金) takes the amount, then 确认收款. */
    public static void payIn(Fragment pay, String amount) {
        RecyclerView payments = pay.requireView().findViewById(R.id.rv);
        waitFor(() -> payments.getChildCount() > 0 && payments.getChildAt(0).findViewById(R.id.price_et) != null);
        EditText cash = payments.getChildAt(0).findViewById(R.id.price_et);
        cash.requestFocus();
        cash.setText(amount);
        pay.requireView().findViewById(R.id.ensure_tv).performClick();
    }

    /** The customer's clearing list opened as its detail's 收款 opens it, what it chooses (due) shown, then 收款 of that amount (and let off). */
    private static CustomerClearAccountListActivity collect(String cusId, String cusName, String due, String amount, String free) throws InterruptedException {
        CustomerClearAccountListActivity activity = Robolectric.buildActivity(CustomerClearAccountListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CustomerClearAccountListActivity.class).putExtra("cusId", cusId).putExtra("cusName", cusName)).setup().get();
        waitFor(() -> due.contentEquals(((TextView) activity.findViewById(R.id.select_price_tv)).getText()));
        pay(activity, amount, free);
        return activity;
    }

    /** The customer's 清账记录, its row showing that text (its 已收 reading collected), and that row's 清账详情, loaded. */
    private static Activity record(String cusId, String shown, String collected) {
        Activity list = Robolectric.buildActivity(ClearingRecordsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClearingRecordsListActivity.class)
                .putExtra("cusId", cusId).putExtra("fromType", ClearingRecordsListActivity.TYPE_BUYERS)).setup().get();
        waitFor(() -> SupplierManagerBackendTest.shows(list.findViewById(R.id.rv), shown));
        assertEquals(collected, ((TextView) Screens.row(list.findViewById(R.id.rv), shown).findViewById(R.id.tv_amount_get)).getText().toString());
        Screens.row(list.findViewById(R.id.rv), shown).performClick();
        Activity detail = SignedIn.next(ClearingRecordsDetailActivity.class);
        waitFor(() -> ((TextView) detail.findViewById(R.id.collection_amount_tv)).getText().length() > 0);
        return detail;
    }

    /** No settlement left for later classes, the records changed (rows) and the customer's debt as they were. */
    private static void restore(List<JsonObject> rows, List<JsonObject> before, JsonObject customer, String ar) throws Exception {
        BackendServer.shared().records("settlement/settle").clear();
        rows.clear();
        rows.addAll(before);
        customer.addProperty("ar", ar);
        customer.addProperty("calcAr", ar);
    }

    private static int[] at(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    /** Whether a 待收/待付 row is laid out apart: 单号 then its number on a line, the date below them, the amount at the right of both. */
    public static boolean laidOut(View row) {
        View label = row.findViewById(R.id.order_number_str_tv), number = row.findViewById(R.id.order_number_tv);
        View date = row.findViewById(R.id.time_tv), amount = row.findViewById(R.id.price_tv);
        return at(number)[0] >= at(label)[0] + label.getWidth() && at(date)[1] >= at(label)[1] + label.getHeight()
                && at(amount)[0] >= Math.max(at(number)[0] + number.getWidth(), at(date)[0] + date.getWidth());
    }

    @Test
    public void settlingSendsTheTotalOfTheOrdersChosen() throws Exception {
        SignedIn.logIn();
        List<JsonObject> rows = BackendServer.shared().records("settlement/ordersettle");
        List<JsonObject> before = rows.stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList());
        List<JsonObject> sales = BackendServer.shared().records("saleorder"), sold = sales.stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList());
        JsonObject customer = BackendServer.shared().records("customer").get(1);
        String ar = customer.get("ar").getAsString();
        List<JsonObject> settled = BackendServer.shared().records("settlement/settle");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerClearAccountListActivity.class)
                .putExtra("cusId", "3002").putExtra("cusName", "王氏批发");
        CustomerClearAccountListActivity activity = Robolectric.buildActivity(CustomerClearAccountListActivity.class, intent).setup().get();
        TextView chosen = activity.findViewById(R.id.select_price_tv);
        waitFor(() -> "179.00".contentEquals(chosen.getText()));
        RecyclerView due = activity.findViewById(R.id.rv);
        waitFor(() -> due.getChildCount() > 0);
        assertTrue(laidOut(due.getChildAt(0)));

        payInFull(activity, "179.00");

        waitFor(() -> !settled.isEmpty());
        assertEquals("179.00", settled.get(0).get("settleFund").getAsString());
        assertEquals("[\"S1001\",\"S1002\",\"9503\"]", settled.get(0).get("oIds").toString());
        // the orders owe nothing more: the refreshed list's 待收 and the customer's debt
        TextView toCollect = activity.findViewById(R.id.all_uncollected_price_tv);
        waitFor(() -> "0.00".contentEquals(toCollect.getText()));
        assertEquals("0.00", customer.get("ar").getAsString());
        // a sale to it on credit, not sent yet: the rows shown by default (已发货) leave it out, its 欠款 (the customer's debt) counts it
        String placed = SignedIn.sell("3002", PayContentView.FAHUO_ZJPH, "A1001-1", "1", "59.00");
        ((CustomerClearAccountListFragment) activity.getSupportFragmentManager().getFragments().get(0)).getList(true, false);
        TextView owed = activity.findViewById(R.id.all_ar_tv);
        waitFor(() -> "59.00".contentEquals(owed.getText()));
        BackendServer.shared().records("saleorder").removeIf(o -> placed.equals(o.get("oId").getAsString()));
        assertEquals("0.00", chosen.getText().toString());

        Intent records = new Intent(RuntimeEnvironment.getApplication(), ClearingRecordsListActivity.class)
                .putExtra("cusId", "3002").putExtra("fromType", ClearingRecordsListActivity.TYPE_BUYERS);
        Activity list = Robolectric.buildActivity(ClearingRecordsListActivity.class, records).setup().get();
        // the record as the list reads it: what was settled, today, in force
        waitFor(() -> SupplierManagerBackendTest.shows(list.getWindow().getDecorView(), "已收:179.00"));
        assertEquals("179.00", ((TextView) list.findViewById(R.id.show_price_tv)).getText().toString());
        assertEquals(java.time.LocalDate.now().toString(), ((TextView) list.findViewById(R.id.time_tv)).getText().toString().substring(0, 10));
        assertEquals(android.view.View.GONE, list.findViewById(R.id.status_cancel_tv).getVisibility());
        assertEquals("已生效", ((TextView) list.findViewById(R.id.status_tv)).getText().toString());
        // its 清账详情: what was collected, with what, and the orders it settled
        Screens.row(list.findViewById(R.id.rv), "已收:179.00").performClick();
        Activity detail = SignedIn.next(ClearingRecordsDetailActivity.class);
        TextView collected = detail.findViewById(R.id.collection_amount_tv);
        waitFor(() -> "179.00".contentEquals(collected.getText()));
        assertEquals("现金  179.00", ((TextView) detail.findViewById(R.id.payt_type_tv)).getText().toString());
        assertEquals("3笔", ((TextView) detail.findViewById(R.id.order_number_tv)).getText().toString());
        RecyclerView orders = detail.findViewById(R.id.rv);
        orders.scrollToPosition(2);
        waitFor(() -> Screens.shows(orders, "S1001") && Screens.shows(orders, "S1002"));
        restore(sales, sold, customer, ar);
        restore(rows, before, customer, ar);
    }

    /**
     * 收款 of 100.00 with 0.80 let off (抹零): its record reads 收款金额 and 已收 the 100.00 collected alone, 清账金额 the 100.80 settled.
     * Then 89.00 on the 78.20 left: the warning names the 10.80 over, and 取消 settles nothing; sent again and 确认, 欠款 is 0.00 and
     * the 10.80 its 账户余额, the record 已收:89.00.
     */
    @Test
    public void whatIsLetOffIsNotCollectedAndWhatIsOverIsKeptOnceConfirmed() throws Exception {
        SignedIn.logIn();
        List<JsonObject> rows = BackendServer.shared().records("settlement/ordersettle");
        List<JsonObject> before = rows.stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList());
        List<JsonObject> sales = BackendServer.shared().records("saleorder"), sold = sales.stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList());
        JsonObject customer = BackendServer.shared().records("customer").get(1);
        String ar = customer.get("ar").getAsString();
        List<JsonObject> settled = BackendServer.shared().records("settlement/settle");
        try {
            collect("3002", "王氏批发", "179.00", "100.00", "0.80");
            waitFor(() -> !settled.isEmpty());

            Activity detail = record("3002", "100.80", "已收:100.00");
            assertEquals("100.80 0.80 100.00", ((TextView) detail.findViewById(R.id.clearing_amount_tv)).getText() + " "
                    + ((TextView) detail.findViewById(R.id.free_amount_tv)).getText() + " " + ((TextView) detail.findViewById(R.id.collection_amount_tv)).getText());

            CustomerClearAccountListActivity activity = collect("3002", "王氏批发", "78.20", "89.00", null);
            overpaid(activity, "10.80", false);
            assertEquals("1 78.20 false", settled.size() + " " + customer.get("ar").getAsString() + " " + customer.has("amount"));
            dialog(activity).requireView().findViewById(R.id.ensure_tv).performClick();
            overpaid(activity, "10.80", true);
            waitFor(() -> settled.size() == 2);
            assertEquals("0.00 10.80", customer.get("ar").getAsString() + " " + customer.get("amount").getAsString());
            record("3002", "已收:89.00", "已收:89.00");
        } finally {
            restore(sales, sold, customer, ar);
            restore(rows, before, customer, ar);
            customer.remove("amount");
            BackendServer.shared().records("customerfund/purchaserbalance").clear();
        }
    }

    /**
     * 收款 of 189.00 with 5.00 let off on 王氏批发's 179.00: the warning names the 10.00 that 确认 keeps as 账户余额. Its record's 作废 gives back what it
     * settled: the record reads 已作废, S1001 and S1002 wait for 80.00 and 40.00 again, 欠款 179.00 and 账户余额 0.00.
     */
    @Test
    public void aVoidedSettlementGivesBackWhatItSettled() throws Exception {
        SignedIn.logIn();
        List<JsonObject> rows = BackendServer.shared().records("settlement/ordersettle");
        List<JsonObject> before = rows.stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList());
        List<JsonObject> sales = BackendServer.shared().records("saleorder"), sold = sales.stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList());
        JsonObject customer = BackendServer.shared().records("customer").get(1);
        String ar = customer.get("ar").getAsString();
        List<JsonObject> settled = BackendServer.shared().records("settlement/settle");
        try {
            overpaid(collect("3002", "王氏批发", "179.00", "189.00", "5.00"), "10.00", true);
            waitFor(() -> !settled.isEmpty());
            assertEquals("0.00 10.00", customer.get("ar").getAsString() + " " + customer.get("amount").getAsString());

            FragmentActivity detail = (FragmentActivity) record("3002", "194.00", "已收:189.00");
            voidRecord(detail);
            assertEquals("179.00 0.00 80.00 40.00", customer.get("ar").getAsString() + " " + customer.get("amount").getAsString() + " "
                    + rows.get(1).get("waitAmount").getAsString() + " " + rows.get(2).get("waitAmount").getAsString());
        } finally {
            restore(sales, sold, customer, ar);
            restore(rows, before, customer, ar);
            customer.remove("amount");
            BackendServer.shared().records("customerfund/purchaserbalance").clear();
        }
    }

    /**
     * 清账模式 进销存视角清账 (arType io): 收款 of 100.00 on 李记服装店's sent documents comes off them in turn, 7501 (118.00) first, which then
     * waits for 18.00 beside 7611's 147.00; its 欠款 265.00 becomes 165.00, and its 清账详情 lists the document with what came off it.
     */
    @Test
    public void byOutboundDocumentWhatIsCollectedComesOffTheDocuments() throws Exception {
        SignedIn.logIn();
        List<JsonObject> mode = BackendServer.shared().records("setting/settlementcalcar"), orders = BackendServer.shared().records("saleorder");
        JsonObject io = new JsonObject();
        io.addProperty("arType", "io");
        mode.add(io);
        CustomerClearModelManager.setModel(true);
        List<JsonObject> before = orders.stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList());
        JsonObject customer = BackendServer.shared().records("customer").get(0);
        String ar = customer.get("ar").getAsString();
        List<JsonObject> settled = BackendServer.shared().records("settlement/settle");
        try {
            CustomerClearAccountListActivity activity = collect("3001", "李记服装店", "265.00", "100.00", null);
            waitFor(() -> !settled.isEmpty());
            assertEquals("[\"7501\",\"7611\"]", settled.get(0).get("ioIds").toString());
            RecyclerView due = activity.findViewById(R.id.rv); // 待收 165.00: 7501's 18.00 and 7611's 147.00
            waitFor(() -> "165.00".contentEquals(((TextView) activity.findViewById(R.id.all_uncollected_price_tv)).getText()) && Screens.shows(due, "18.00"));
            assertEquals("165.00", customer.get("ar").getAsString());

            Activity detail = record("3001", "已收:100.00", "已收:100.00");
            RecyclerView documents = detail.findViewById(R.id.rv);
            documents.scrollToPosition(1);
            waitFor(() -> Screens.shows(documents, "7501"));
            assertEquals("1笔 100.00", ((TextView) detail.findViewById(R.id.order_number_tv)).getText() + " " + ((TextView) Screens.row(documents, "7501").findViewById(R.id.price_tv)).getText());
        } finally {
            restore(orders, before, customer, ar);
            mode.clear();
            CustomerClearModelManager.setModel(null);
        }
    }

    /** 设置欠款额度 (客户精细管理, opened on 高阶版): the amount set on 陈姐精品's clearing list is the 欠款额度 its detail reads. */
    @Test
    public void aMaxArSetOnTheClearingListIsTheDetailsLimit() throws Exception {
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "高阶版");
        JsonObject customer = BackendServer.shared().records("customer").get(2), before = customer.deepCopy();
        try {
            SignedIn.logIn();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerClearAccountListActivity.class).putExtra("cusId", "3003").putExtra("cusName", "陈姐精品");
            CustomerClearAccountListActivity activity = Robolectric.buildActivity(CustomerClearAccountListActivity.class, intent).setup().get();
            Fragment list = activity.getSupportFragmentManager().getFragments().get(0);
            waitFor(() -> !((TextView) activity.findViewById(R.id.all_ar_hint_price_tv)).getText().toString().isEmpty());
            activity.findViewById(R.id.all_ar_hint_ll).performClick();
            Fragment[] set = {null};
            waitFor(() -> (set[0] = list.getChildFragmentManager().findFragmentByTag("DFCustomerSetMaxAr")) != null);
            ((EditText) set[0].requireView().findViewById(R.id.max_ar_et)).setText("800");
            set[0].requireView().findViewById(R.id.right_button_tv).performClick();

            Activity detail = Robolectric.buildActivity(CustomerDetailActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class)
                    .putExtra("index", CustomerDetailActivity.INDEX_DETAIL)).setup().get();
            waitFor(() -> "800.00".contentEquals(((TextView) detail.findViewById(R.id.max_ar_tv)).getText()));
        } finally {
            BackendServer.shared().records("customer").set(2, before);
            BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "基础版");
            SignedIn.logIn();
        }
    }
}
