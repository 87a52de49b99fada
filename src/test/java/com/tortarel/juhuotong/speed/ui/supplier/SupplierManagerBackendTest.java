/*
 * Robolectric tests that drive the supplier screens against the shared BackendServer. Each test
 * builds an activity from an Intent carrying a supplier id and name, acts through clicks and typed
 * text, then checks both the TextViews shown and the server's record lists. Those record lists are
 * shared by every test in the run, so the tests that change them take deep copies first and
 * restore them in a finally block, either field by field or through kept and putBack. Before a
 * click that starts a screen, the queue of started activities is cleared, so that SignedIn.next
 * afterwards reads the screen that click opened.
 */
package com.tortarel.juhuotong.speed.ui.supplier;

import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum;
import com.tortarel.jht.midappfeaturesmodule.ui.CommonPaySuccessActivity;
import com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal.BalanceChangeListActivity;
import com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal.RechargeWithdrawalActivity;
import com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal.RechargeWithdrawalFragment;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.customer.CustomerClearAccountBackendTest;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.ui.home.activity.AddSupplierActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.clearingrecords.ClearingRecordsDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.clearingrecords.ClearingRecordsListActivity;
import com.tortarel.juhuotong.speed.ui.purchaseOrder.StockOrderDetialActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;

/**
 * Suppliers against the backend stand-in: the list's totals from the suppliers the server holds,
 * a supplier added from the list shows in it, paying a supplier from its clearing list (its record, and
 * what is left to pay lowered; a part payment only off the receipts it paid, whose 待付 falls), a statement
 * generated there opening in its detail, its payment records, and the add screen's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class SupplierManagerBackendTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts signed in. The tests that change the edition
        // sign in again themselves.
        SignedIn.logIn();
    }

    /**
     * Depth-first search of a view tree for a TextView whose text equals the given string exactly.
     * contentEquals compares the whole text, so a partial match does not count.
     */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        // A leaf that is not a TextView, or a TextView with other text, ends this branch with
        // false. Only ViewGroups are searched further.
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Taps the list's add entry and returns the add screen built from the Intent it started.
     */
    private static Activity openAdd(Activity list) {
        list.findViewById(R.id.ll_add).performClick();
        // Idling the main looper lets the click's queued work run, so the started Intent is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the queued Intent off the queue, so each call to openAdd
        // consumes the one its own click started.
        return Robolectric.buildActivity(AddSupplierActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * Fills the add form and submits it. It checks nothing itself, so callers read the toast or
     * wait for the screen to finish.
     */
    private static void save(Activity add, String name, String mobile) {
        ((EditText) add.findViewById(R.id.ed_supplier_name)).setText(name);
        ((EditText) add.findViewById(R.id.ed_mobile)).setText(mobile);
        add.findViewById(R.id.ensure_tv).performClick();
        // Idled so that a refusal toast or the finishing save has happened before the caller looks
        // at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void supplierAddedFromTheListShowsInIt() throws Exception {
        Activity list = Robolectric.buildActivity(SupplierManagerListActivity.class).setup().get();
        TextView owed = list.findViewById(R.id.tv_all_price);
        // The list's total owed is the sum over both seeded suppliers: 300.00 for 2002 (see the
        // later test) plus 70.80 for 2001 gives 370.80.
        waitFor(() -> "370.80".contentEquals(owed.getText())); // R1001 and the seed's receipt R2001
        // Two suppliers have open balances, matching the two amounts in the 370.80 total.
        assertEquals("2", ((TextView) list.findViewById(R.id.tv_all_open_customers)).getText().toString());
        waitFor(() -> shows(list.findViewById(R.id.rv), "广州源头服饰厂"));
        assertTrue(!shows(list.findViewById(R.id.rv), "上次交易：无交易")); // both have receipts (R2001, R1001)
        // R2001 waits to be paid on its supplier's clearing list
        Activity clear = Robolectric.buildActivity(SupplierClearAccountListActivity.class, new Intent(RuntimeEnvironment.getApplication(), SupplierClearAccountListActivity.class)
                .putExtra("supplierId", "2001").putExtra("supplierName", "广州源头服饰厂")).setup().get();
        // 2001's clearing list selects its one waiting receipt, so the chosen total equals R2001's
        // 70.80.
        waitFor(() -> "70.80".contentEquals(((TextView) clear.findViewById(R.id.select_price_tv)).getText()));

        Activity add = openAdd(list);
        save(add, "佛山布行", "13722223333");
        // A finishing add screen marks a save that passed the checks. The refusal cases are
        // covered in the last test.
        waitFor(add::isFinishing);
        // A new list instance is built so that its load runs after the save and can include the
        // new supplier.
        Activity again = Robolectric.buildActivity(SupplierManagerListActivity.class).setup().get();
        waitFor(() -> shows(again.findViewById(R.id.rv), "佛山布行"));
    }

    /** 付款 of the receipts chosen: its record opens (付款金额), is listed in 清账记录 and opens there with what it cleared and its receipt, and the list's 待付 and what the supplier is owed read back lowered. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void payingASupplierLowersWhatIsLeftToPayAndOpensItsRecord() throws Exception {
        // Supplier-settle row 0 and supplier 1 are deep-copied here so the finally block can write
        // their fields back after the payment changes them.
        JsonObject row = BackendServer.shared().records("settlement/suppliersettle").get(0);
        JsonObject supplier = BackendServer.shared().records("supplier").get(1);
        JsonObject rowBefore = row.deepCopy();
        JsonObject supplierBefore = supplier.deepCopy();
        // The live list of payment records, kept by reference. paid.get(0) is later read as this
        // payment's record, and the list is emptied again at the end.
        List<JsonObject> paid = BackendServer.shared().records("settlement/suppliersettlement");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplierClearAccountListActivity.class)
                    .putExtra("supplierId", "2002").putExtra("supplierName", "杭州织造");
            SupplierClearAccountListActivity activity = Robolectric.buildActivity(SupplierClearAccountListActivity.class, intent).setup().get();
            TextView chosen = activity.findViewById(R.id.select_price_tv);
            waitFor(() -> "300.00".contentEquals(chosen.getText()));
            RecyclerView list = activity.findViewById(R.id.rv);
            waitFor(() -> list.getChildCount() > 0);
            // The h1200dp qualifier gives a tall screen, and the first receipt row must be laid
            // out before the pay flow works on it.
            assertTrue(CustomerClearAccountBackendTest.laidOut(list.getChildAt(0)));
            TextView waiting = activity.findViewById(R.id.all_uncollected_price_tv);
            TextView owed = activity.findViewById(R.id.all_ar_tv);
            // Before paying, the amount waiting and the amount owed both read 300.00, so the later
            // 0.00 readings show the full drop.
            assertEquals("300.00", waiting.getText().toString());
            assertEquals("300.00", owed.getText().toString());

            // Clears queued starts so that SignedIn.next picks up the record screen started by
            // this payment, not an earlier start.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            CustomerClearAccountBackendTest.payInFull(activity, "300.00");
            Activity record = SignedIn.next(CommonPaySuccessActivity.class);
            TextView status = record.findViewById(R.id.status_tv);
            waitFor(() -> "付款金额300.00".contentEquals(status.getText()));
            assertTrue(shows(record.findViewById(R.id.rv), "杭州织造"));
            assertTrue(shows(record.findViewById(R.id.rv), "现金  300.00"));
            // ioIds is serialised as a JSON array, so ["R1001"] means the payment cleared exactly
            // that one receipt.
            assertEquals("[\"R1001\"]", paid.get(0).get("ioIds").toString());

            // listed in the supplier's 清账记录, whose detail shows what it cleared and the receipt it paid
            Intent records = new Intent(RuntimeEnvironment.getApplication(), ClearingRecordsListActivity.class)
                    .putExtra("cusId", "2002").putExtra("fromType", ClearingRecordsListActivity.TYPE_SUPPLIER);
            // The records list is opened for supplier 2002 with the supplier type. The same cusId
            // with another type would read customer records.
            RecyclerView rows = Robolectric.buildActivity(ClearingRecordsListActivity.class, records).setup().get().findViewById(R.id.rv);
            waitFor(() -> shows(rows, "300.00"));
            assertTrue(shows(rows, "已生效"));
            // The first row is the payment just made, already checked through its 300.00 and 已生效.
            rows.getChildAt(0).performClick();
            Activity detail = SignedIn.next(ClearingRecordsDetailActivity.class);
            waitFor(() -> shows(detail.findViewById(R.id.rv), "R1001"));
            assertEquals("300.00", ((TextView) detail.findViewById(R.id.clearing_amount_tv)).getText().toString());
            assertTrue(shows(detail.findViewById(R.id.rv), "已入库"));

            // The clearing list's own TextViews are read after the other screens, to check that
            // the list itself updated to 0.00 for both figures.
            waitFor(() -> "0.00".contentEquals(waiting.getText()));
            assertEquals("0.00", owed.getText().toString());
        } finally {
            // Writes every saved field back. A key that the payment added and the copy lacks stays
            // on the row, because add only overwrites.
            rowBefore.entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
            supplierBefore.entrySet().forEach(e -> supplier.add(e.getKey(), e.getValue()));
            // Empties the payment list completely. The later tests read their new payment at index
            // 0 or as the last entry.
            paid.clear();
        }
    }

    /** 付款 of less than the receipts chosen wait for: it comes off the first (R2001), whose 进货单 reads its 待付 lowered, and its record counts that one alone. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void aPartPaymentComesOffTheFirstReceiptAlone() throws Exception {
        String[] kinds = {"settlement/suppliersettle", "purchaseorder/inout", "supplier", "settlement/suppliersettlement"};
        // The snapshot is taken before the extra receipt is added, so putBack also removes it.
        List<List<JsonObject>> before = kept(kinds);
        JsonObject second = BackendServer.shared().records(kinds[0]).get(1).deepCopy(); // another receipt of 广州源头服饰厂 waiting 70.80
        // The copy is given its own receipt id so it counts as a second waiting receipt. Two
        // receipts of 70.80 make the selected total 141.60.
        second.addProperty("ioId", "R2002");
        BackendServer.shared().records(kinds[0]).add(second);
        try {
            SupplierClearAccountListActivity activity = Robolectric.buildActivity(SupplierClearAccountListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    SupplierClearAccountListActivity.class).putExtra("supplierId", "2001").putExtra("supplierName", "广州源头服饰厂")).setup().get();
            waitFor(() -> "141.60".contentEquals(((TextView) activity.findViewById(R.id.select_price_tv)).getText()));
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            // 50.00 is less than the first receipt's 70.80, so all of it goes to R2001 and none to
            // R2002.
            CustomerClearAccountBackendTest.payInFull(activity, "50.00");
            Activity record = SignedIn.next(CommonPaySuccessActivity.class);
            // The record names one receipt (1 笔), because the part payment reached R2001 only.
            waitFor(() -> shows(record.findViewById(R.id.rv), "1 笔"));

            Activity receipt = Robolectric.buildActivity(StockOrderDetialActivity.class, new Intent(RuntimeEnvironment.getApplication(), StockOrderDetialActivity.class)
                    .putExtra("io_id", "R2001").putExtra("inOutType", InOutEnum.IN)).setup().get();
            // R2001's purchase receipt shows its amount waiting lowered by the payment: 70.80 −
            // 50.00 = 20.80.
            waitFor(() -> "待付¥20.80".contentEquals(((TextView) receipt.findViewById(R.id.ar_tv)).getText()));
        } finally {
            putBack(kinds, before);
        }
    }

    /** 付款 of 60.00 with 0.80 let off (抹零): 付款金额 the 60.00 paid alone, 清账金额 the 60.80 cleared. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void whatIsLetOffIsNotPaid() throws Exception {
        String[] kinds = {"settlement/suppliersettle", "purchaseorder/inout", "supplier", "settlement/suppliersettlement"};
        List<List<JsonObject>> before = kept(kinds);
        try {
            SupplierClearAccountListActivity activity = Robolectric.buildActivity(SupplierClearAccountListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    SupplierClearAccountListActivity.class).putExtra("supplierId", "2001").putExtra("supplierName", "广州源头服饰厂")).setup().get();
            waitFor(() -> "70.80".contentEquals(((TextView) activity.findViewById(R.id.select_price_tv)).getText()));
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            // 60.00 is paid with 0.80 let off, which together cover R2001's 70.80 only in part.
            CustomerClearAccountBackendTest.pay(activity, "60.00", "0.80");
            Activity record = SignedIn.next(CommonPaySuccessActivity.class);
            TextView status = record.findViewById(R.id.status_tv);
            // Waiting only for some text avoids a race with the exact assertion that follows. Any
            // later wrong value would fail that assertion, not time out.
            waitFor(() -> status.getText().length() > 0);
            assertEquals("付款金额60.00", status.getText().toString());
            // The settlement record's settlePrice counts the amount let off: 60.00 + 0.80 = 60.80.
            // The status line shows only the 60.00 paid.
            assertEquals("60.80", BackendServer.shared().records(kinds[3]).get(0).get("settlePrice").getAsString()); // 清账金额
        } finally {
            putBack(kinds, before);
        }
    }

    /**
     * 广州源头服饰厂 holding 50.00: 付款 of R2001's 70.80 all from 余额 is refused with the balance, nothing kept; 现金 40.80 + 余额 50.00 pays it
     * and keeps the 20.00 over as the balance, its -50.00 row in 余额变动明细 opens its 清账详情, whose 作废 takes the 20.00 off and puts the 50.00
     * back on the balance, logged as one 作废清账 line.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void aPaymentFromTheBalanceTakesNoMoreThanItHoldsAndItsVoidGivesItBack() throws Exception {
        String[] kinds = {"settlement/suppliersettle", "purchaseorder/inout", "supplier", "settlement/suppliersettlement", "supplier/payrecord"};
        // The snapshot includes the supplier records before the balance is set to 50.00, so
        // putBack also restores the original amount. It also covers the pay-record log that the
        // void writes to.
        List<List<JsonObject>> before = kept(kinds);
        JsonObject supplier = BackendServer.shared().records("supplier").get(0);
        supplier.addProperty("amount", "50.00");
        try {
            SupplierClearAccountListActivity activity = Robolectric.buildActivity(SupplierClearAccountListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    SupplierClearAccountListActivity.class).putExtra("supplierId", "2001").putExtra("supplierName", "广州源头服饰厂")).setup().get();
            waitFor(() -> "70.80".contentEquals(((TextView) activity.findViewById(R.id.select_price_tv)).getText()));
            activity.findViewById(R.id.pay_tv).performClick();
            // A one-element array lets the lambda store the dialog it finds, since a lambda may
            // only capture effectively final locals.
            Fragment[] pay = {null};
            waitFor(() -> (pay[0] = CustomerClearAccountBackendTest.dialog(activity)) != null);
            RecyclerView payments = pay[0].requireView().findViewById(R.id.rv);
            // The balance row is found by its 可用余额50.00 label, which also shows the dialog read
            // the 50.00 set above.
            waitFor(() -> Screens.row(payments, "可用余额50.00") != null);
            // Asks the balance for the whole 70.80, more than its 50.00.
            type(Screens.row(payments, "可用余额50.00"), "70.80");
            pay[0].requireView().findViewById(R.id.ensure_tv).performClick();
            waitFor(() -> "余额不足，当前余额50.00".equals(ShadowToast.getTextOfLatestToast()));
            // Joined into one string so that a single assertion checks both results of the
            // refusal: the balance still 50.00 and no settlement record written.
            assertEquals("50.00 0", supplier.get("amount").getAsString() + " " + BackendServer.shared().records(kinds[3]).size());

            // The balance row is cut to 50.00, and the first row of the payment list takes the
            // other 40.80.
            type(Screens.row(payments, "可用余额50.00"), "50.00");
            type(payments.getChildAt(0), "40.80");
            SignedIn.idle(2000); // a second later, as the button takes no second tap within one
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            pay[0].requireView().findViewById(R.id.ensure_tv).performClick();
            SignedIn.next(CommonPaySuccessActivity.class);
            // 40.80 + 50.00 = 90.80 against the 70.80 owed, so 20.00 over is kept as the new
            // balance.
            assertEquals("20.00", supplier.get("amount").getAsString());

            Activity changes = Robolectric.buildActivity(BalanceChangeListActivity.class, new Intent(RuntimeEnvironment.getApplication(), BalanceChangeListActivity.class)
                    .putExtra("cusId", "2001").putExtra("isCustomer", false)).setup().get();
            RecyclerView rows = changes.findViewById(R.id.recyclerView);
            // The balance-change row for the 50.00 taken from the balance. Its content area is the
            // part that opens the clearing detail.
            waitFor(() -> Screens.row(rows, "-50.00") != null);
            Screens.row(rows, "-50.00").findViewById(R.id.layout_content_balance).performClick();
            FragmentActivity detail = (FragmentActivity) SignedIn.next(ClearingRecordsDetailActivity.class);
            waitFor(() -> shows(detail.findViewById(R.id.rv), "R2001"));
            CustomerClearAccountBackendTest.voidRecord(detail);
            List<JsonObject> logged = BackendServer.shared().records(kinds[4]);
            // The void returns the balance to 50.00. Its log line records the difference 50.00 −
            // 20.00 = 30.00 under 作废清账.
            assertEquals("50.00 作废清账 30.00", supplier.get("amount").getAsString() + " " + logged.get(logged.size() - 1).get("payType").getAsString()
                    + " " + logged.get(logged.size() - 1).get("amount").getAsString());
        } finally {
            putBack(kinds, before);
        }
    }

    /** The records of those kinds as they are, which putBack restores after a test. */
    private static List<List<JsonObject>> kept(String[] kinds) throws Exception {
        List<List<JsonObject>> before = new java.util.ArrayList<>();
        // Each record is deep-copied, so changes the test makes to the live objects do not reach
        // the snapshot.
        for (String kind : kinds) before.add(BackendServer.shared().records(kind).stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList()));
        return before;
    }

    /**
     * Restores each kind's list in the same order as kinds, pairing before.get(i) with kinds[i].
     */
    private static void putBack(String[] kinds, List<List<JsonObject>> before) throws Exception {
        for (int i = 0; i < kinds.length; i++) {
            // The list object is cleared and refilled, not replaced, so any list reference a test
            // still holds sees the restored records.
            BackendServer.shared().records(kinds[i]).clear();
            BackendServer.shared().records(kinds[i]).addAll(before.get(i));
        }
    }

    /** The pay dialog's row takes the amount, as a user types it in its field. */
    private static void type(View row, String amount) {
        // Each payment row carries its own price_et, so the caller picks the row and this fills
        // only that row's field.
        EditText field = row.findViewById(R.id.price_et);
        // Focus is moved to the field before the text is set, as it is when a user types there.
        field.requestFocus();
        field.setText(amount);
    }

    /** 清账 on the supplier's detail opens its clearing records (供应商管理's rights held at each level; the store edition, locked on the free one). */
    @Test
    public void theDetailsClearingOpensItsRecords() throws Exception {
        // Switches the login config to the store edition and signs in again, because clearing on
        // the detail is locked on the free edition.
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "聚货通档口版");
        SignedIn.logIn();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplierDetailActivity.class)
                    .putExtra("supplierId", "2002").putExtra("supplierName", "杭州织造");
            SupplierDetailActivity detail = Robolectric.buildActivity(SupplierDetailActivity.class, intent).setup().get();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            // The detail's clearing entry is tapped. Opening the clearing records list is all this
            // test checks.
            detail.findViewById(R.id.cus_clear_account_ll).performClick();
            SignedIn.next(ClearingRecordsListActivity.class);
        } finally {
            // Restores the base edition and signs in again, so later tests run as before.
            BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "基础版");
            SignedIn.logIn();
        }
    }

    /** 初始欠款 on 杭州织造's detail (120.00), saved as it opens: the supplier keeps its 120.00. */
    @Test
    public void theInitialDebtSavedAsItOpensIsKept() throws Exception {
        JsonObject supplier = BackendServer.shared().records("supplier").get(1);
        JsonObject before = supplier.deepCopy();
        // The initial debt is set on the server before the detail opens, so the detail and its
        // edit screen start from 120.00.
        supplier.addProperty("beginAr", "120.00");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplierDetailActivity.class)
                    .putExtra("supplierId", "2002").putExtra("supplierName", "杭州织造");
            SupplierDetailActivity detail = Robolectric.buildActivity(SupplierDetailActivity.class, intent).setup().get();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            detail.findViewById(R.id.begin_ar_ll).performClick();
            Activity edit = SignedIn.next(SupplierDetailModifyActivity.class);
            // The title-bar save is tapped without changing anything. The check is that saving
            // untouched keeps the value.
            edit.findViewById(R.id.right_title_text_view).performClick();
            waitFor(edit::isFinishing);
            assertEquals("120.00", supplier.get("beginAr").getAsString());
        } finally {
            // Every key is removed and then the saved ones are written back. The record ends with
            // exactly the saved fields, including dropping beginAr if it was absent before.
            new java.util.ArrayList<>(supplier.keySet()).forEach(supplier::remove);
            before.entrySet().forEach(e -> supplier.add(e.getKey(), e.getValue()));
        }
    }

    @Test
    public void statementGeneratedForASupplierOpensInItsDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplierClearAccountListActivity.class)
                .putExtra("supplierId", "2002").putExtra("supplierName", "杭州织造");
        SupplierClearAccountListActivity activity = Robolectric.buildActivity(SupplierClearAccountListActivity.class, intent).setup().get();
        // The pay fragment is found by its tag on the activity's fragment manager. The statement
        // button lives in its view.
        Fragment pay = activity.getSupportFragmentManager().findFragmentByTag("SupplierClearAccountListFragment");
        pay.requireView().findViewById(R.id.noselect_account_statement_tv).performClick();
        Fragment[] dates = {null};
        // The date picker is a child of the pay fragment, so it is looked up in that fragment's
        // child manager, not the activity's.
        waitFor(() -> (dates[0] = pay.getChildFragmentManager().findFragmentByTag("DFTimeSelect")) != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the start's crash handler may have queued LaunchActivity
        // Confirms the dates the picker offers by default, which generates the statement.
        dates[0].requireView().findViewById(R.id.right_tv).performClick();

        SupplierAccountStatementOrderDimensionActivity detail = SignedIn.next(SupplierAccountStatementOrderDimensionActivity.class);
        List<JsonObject> bills = BackendServer.shared().records("settlement/suppliersettlebill");
        // The newest bill is the one just generated, and it belongs to 2002.
        assertEquals("2002", bills.get(bills.size() - 1).get("supplierId").getAsString());
        TextView date = detail.findViewById(R.id.date_tv);
        // substring(0, 10) keeps the yyyy-MM-dd part of the stored begin date. The detail shows it
        // with dots, followed by " - " and the end date.
        String begin = bills.get(bills.size() - 1).get("beginDate").getAsString().substring(0, 10);
        waitFor(() -> date.getText().toString().startsWith(begin.replace("-", ".") + " - "));
        // 期初欠款 and 期末欠款: what R1001, dated before it, still waits for; nothing of its own (已结清)
        assertEquals("300.00 0.00 300.00 已结清", ((TextView) detail.findViewById(R.id.begin_ar_tv)).getText() + " " + ((TextView) detail.findViewById(R.id.ar_tv)).getText()
                + " " + ((TextView) detail.findViewById(R.id.end_ar_tv)).getText() + " " + ((TextView) detail.findViewById(R.id.order_pay_status_tv)).getText());

        // 对账单记录 lists it under its supplier, made today
        SupplierAccountStatementListActivity statements = Robolectric.buildActivity(SupplierAccountStatementListActivity.class).setup().get();
        RecyclerView rows = statements.findViewById(R.id.rv);
        waitFor(() -> shows(rows, "杭州织造"));
        // The last row's date must begin with today's date written yyyy.MM.dd and a space.
        // LocalDate.toString gives ISO yyyy-MM-dd, so the dashes are replaced.
        assertTrue(((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.date_tv)).getText().toString().startsWith(java.time.LocalDate.now().toString().replace("-", ".") + " "));
    }

    /** Turned (recreated), a statement's detail still refreshes on a pull: the refresh reaches the order list shown and ends. */
    @Test
    public void aStatementTurnedStillRefreshesOnAPull() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplierAccountStatementOrderDimensionActivity.class)
                .putExtra("supplierName", "广州源头服饰厂").putExtra("supplierId", "2001").putExtra("statementId", "SB1");
        ActivityController<SupplierAccountStatementOrderDimensionActivity> controller = Robolectric.buildActivity(SupplierAccountStatementOrderDimensionActivity.class, intent).setup();
        // Waiting for the date to show means the first load has finished before the activity is
        // recreated.
        waitFor(() -> ((TextView) controller.get().findViewById(R.id.date_tv)).getText().length() > 0);
        // recreate simulates a configuration change, such as rotating the screen. It replaces the
        // activity instance, so every view afterwards is read through controller.get().
        controller.recreate();
        SmartRefreshLayout srl = controller.get().findViewById(R.id.srl);
        waitFor(() -> ((TextView) controller.get().findViewById(R.id.date_tv)).getText().length() > 0);
        srl.autoRefresh();
        // Waits first for the refresh to begin. Without this wait, the check for None below could
        // pass before the refresh had started.
        waitFor(() -> srl.getState() != RefreshState.None);
        waitFor(() -> srl.getState() == RefreshState.None);
    }

    /** A payment made today leaves last month's statement as it was: R1001 still waited for its 300.00 at that month's beginning and end. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void aPaymentAfterAStatementLeavesItsFiguresAsTheyWere() throws Exception {
        String[] kinds = {"settlement/suppliersettle", "purchaseorder/inout", "supplier", "settlement/suppliersettlement", "settlement/suppliersettlebill"};
        List<List<JsonObject>> before = kept(kinds);
        try {
            SupplierClearAccountListActivity activity = Robolectric.buildActivity(SupplierClearAccountListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    SupplierClearAccountListActivity.class).putExtra("supplierId", "2002").putExtra("supplierName", "杭州织造")).setup().get();
            waitFor(() -> "300.00".contentEquals(((TextView) activity.findViewById(R.id.select_price_tv)).getText()));
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            // A part payment of 120.00 on 2002, made today, after the period that last month's
            // statement covers.
            CustomerClearAccountBackendTest.payInFull(activity, "120.00");
            SignedIn.next(CommonPaySuccessActivity.class);

            Fragment pay = activity.getSupportFragmentManager().findFragmentByTag("SupplierClearAccountListFragment");
            pay.requireView().findViewById(R.id.noselect_account_statement_tv).performClick();
            Fragment[] dates = {null};
            waitFor(() -> (dates[0] = pay.getChildFragmentManager().findFragmentByTag("DFTimeSelect")) != null);
            dates[0].requireView().findViewById(R.id.right_tv).performClick(); // last month's
            SupplierAccountStatementOrderDimensionActivity detail = SignedIn.next(SupplierAccountStatementOrderDimensionActivity.class);
            TextView end = detail.findViewById(R.id.end_ar_tv);
            waitFor(() -> end.getText().length() > 0);
            // Begin and end both still read 300.00 and the actual payment reads 0.00, because
            // today's payment lies outside last month's statement.
            assertEquals("300.00 0.00 300.00 0.00", ((TextView) detail.findViewById(R.id.begin_ar_tv)).getText() + " " + ((TextView) detail.findViewById(R.id.ar_tv)).getText()
                    + " " + end.getText() + " " + ((TextView) detail.findViewById(R.id.actually_receivable_tv)).getText());
        } finally {
            putBack(kinds, before);
        }
    }

    @Test
    public void paymentRecordsListOnlyThatSuppliersEffectiveOnes() throws Exception {
        // as the recharge screen's 明细 opens them
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BalanceChangeListActivity.class)
                .putExtra("cusId", "2002").putExtra("isCustomer", false);
        Activity list = Robolectric.buildActivity(BalanceChangeListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Each row found by this wait is a data row, not the placeholder, so the count below
        // reflects the server's answer.
        waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.tv_payment) != null); // not the empty view shown before the answer
        // Exactly one row for supplier 2002, and the next lines read its payment type and its
        // 500.00.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("支付方式：现金", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_payment)).getText().toString());
        assertEquals("500.00", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_amount)).getText().toString());
    }

    /**
     * 充值 of 260.00 from 杭州织造's 账户余额 (500.00): its detail reads 760.00 and 待付 300.00 as before; a 提现 of 900.00, past it
     * (a balance read before), is refused with the balance left.
     */
    @Test
    public void aRechargeRaisesTheSuppliersBalanceAndAWithdrawalPastItIsRefused() throws Exception {
        JsonObject supplier = BackendServer.shared().records("supplier").get(1);
        // The live pay-record list. The finally block trims it back by keeping only its first
        // three entries.
        List<JsonObject> changes = BackendServer.shared().records("supplier/payrecord");
        try {
            // A recharge of 260 on tab 0 from a 500.00 balance. The screen finishing marks
            // success.
            RechargeWithdrawalFragment recharge = fund("500.00", 0, "260");
            waitFor(() -> recharge.requireActivity().isFinishing());
            Activity detail = Robolectric.buildActivity(SupplierDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), SupplierDetailActivity.class)
                    .putExtra("supplierId", "2002").putExtra("supplierName", "杭州织造")).setup().get();
            // The detail reads the balance again from the server: 500.00 + 260 = 760.00. The
            // amount waiting stays at 300.00, untouched by the recharge.
            waitFor(() -> "760.00".contentEquals(((TextView) detail.findViewById(R.id.account_balance_tv)).getText()));
            assertEquals("300.00", ((TextView) detail.findViewById(R.id.all_uncollected_price_tv)).getText().toString());

            // The Intent here passes 900.00 as the balance, yet the refusal names 760.00. So the
            // withdrawal is checked against the balance the server holds.
            fund("900.00", 1, "900");
            waitFor(() -> "余额不足，当前余额760.00".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Puts the balance back to its seeded 500.00, and the next line drops the pay records
            // this test added.
            supplier.addProperty("amount", "500.00");
            changes.subList(3, changes.size()).clear();
        }
    }

    /** On 杭州织造's 充值 (tab 0) or 提现 (tab 1), as its detail opens them with the balance it read: that amount, 确认, confirmed. */
    private static RechargeWithdrawalFragment fund(String balance, int tab, String amount) {
        // The Intent carries what the supplier detail passes when it opens this screen.
        // currentTableCount chooses the tab, 0 for recharge and 1 for withdrawal.
        Intent intent = new Intent().putExtra("cusIdOrSupplierId", "2002").putExtra("name", "杭州织造")
                .putExtra("from", RechargeWithdrawalActivity.FROM_SUPPLIER_DETAIL).putExtra("balance", balance)
                .putExtra("currentTableCount", tab).putExtra("type", 1);
        RechargeWithdrawalActivity activity = Robolectric.buildActivity(RechargeWithdrawalActivity.class, intent).setup().get();
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so this tag
        // finds the fragment for the chosen tab.
        RechargeWithdrawalFragment fund = (RechargeWithdrawalFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + tab);
        View view = fund.requireView();
        RecyclerView payments = view.findViewById(R.id.pay_type_rv);
        // Waits until the payment methods have loaded, then fills in the amount and submits.
        waitFor(() -> payments.getChildCount() > 0);
        ((EditText) view.findViewById(R.id.price_et)).setText(amount);
        view.findViewById(R.id.ensure_tv).performClick();
        // Submitting raises a confirmation hint as a child fragment. Its right button confirms the
        // action.
        waitFor(() -> fund.getChildFragmentManager().findFragmentByTag("DFIosStyleHint") != null);
        ((DialogFragment) fund.getChildFragmentManager().findFragmentByTag("DFIosStyleHint")).requireView().findViewById(R.id.right_button_tv).performClick();
        return fund;
    }

    @Test
    public void emptyNameAndBadPhoneAreRefusedWithTheirMessages() throws Exception {
        Activity list = Robolectric.buildActivity(SupplierManagerListActivity.class).setup().get();
        // With both fields empty, the name check fires first, giving the name message.
        save(openAdd(list), "", "");
        assertEquals("请输入供应商名称", ShadowToast.getTextOfLatestToast());
        // A 7-digit number, shorter than the 11-digit one used above, passes the name check and is
        // refused by the phone check.
        save(openAdd(list), "佛山布行", "1372222");
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
    }
}
