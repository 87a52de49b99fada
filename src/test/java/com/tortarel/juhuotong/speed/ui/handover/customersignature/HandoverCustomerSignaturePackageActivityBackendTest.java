/*
 * Drives the customer sign-off flow under Robolectric against the stub backend. Setup signs in and
 * opens the sign-off search from the main activity. It answers the search's customer chooser with
 * a DrpModel for customer 3001, then waits for the package screen to list 9401. Tests then select
 * rows, switch the date chips, or open a waybill's sign-off dialog through signFor and read its
 * customer record through bill. Many tests change records the stub server shares across tests,
 * such as items, orders, customer debt, sign-off records and the settlement mode, and put them
 * back in finally blocks; any new test that changes such a record needs the same restore.
 */
package com.tortarel.juhuotong.speed.ui.handover.customersignature;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static com.tortarel.juhuotong.speed.ui.home.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tortarel.jht.midappfeaturesmodule.constant.HandoverTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.model.request.ClearAccountRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.handover.HandoverApi;
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.customer.CustomerClearAccountBackendTest;
import com.tortarel.juhuotong.speed.ui.handover.HandoverSearchActivity;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;

/** 客户签收 (开单 tab): a customer chosen, the packages not yet signed for are listed (in the dates chosen) and a chosen one is signed off. */
@RunWith(RobolectricTestRunner.class)
public class HandoverCustomerSignaturePackageActivityBackendTest {
    /**
     * Package screen reached in setup; every test starts with it listing 9401.
     */
    private HandoverCustomerSignaturePackageActivity packages;

    @Before
    public void chooseCustomer() throws Exception {
        SignedIn.logIn();
        // what the 开单 tab's 客户签收 does
        HandoverSearchActivity.startActivity4CustomerSignature(Robolectric.buildActivity(MainActivity.class).setup().get());
        HandoverCustomerSignatureSearchActivity search = next(HandoverCustomerSignatureSearchActivity.class);
        search.findViewById(R.id.customer_search_tv).performClick();
        idle(100);
        // The search starts its chooser for a result; the test answers it with RESULT_OK and a
        // drpModel extra instead of running the chooser.
        Intent choose = shadowOf(search).getNextStartedActivityForResult().intent;
        shadowOf(search).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("drpModel", new DrpModel("3001", "李记服装店")));
        packages = next(HandoverCustomerSignaturePackageActivity.class);
        waitFor(() -> shows(packages.findViewById(R.id.rv), "9401"));
    }

    @Test
    public void aChosenPackageIsSignedOff() throws Exception {
        RecyclerView rows = packages.findViewById(R.id.rv);
        // Selects the first row, taken to be 9401's, before confirming.
        rows.getChildAt(0).findViewById(R.id.select_item_iv).performClick();
        packages.findViewById(R.id.bottom_ensure_tv).performClick();
        idle(300);
        List<Fragment> shown = packages.getSupportFragmentManager().getFragments();
        // The sign-off record with ioId 7401 is fetched before confirming, so finally can strip
        // the customerStatus it ends up with; findFirst().get() throws if the stub holds no such
        // record.
        JsonObject pack = BackendServer.shared().records("goodshand/customersign").stream().filter(p -> "7401".equals(p.get("ioId").getAsString())).findFirst().get();
        try {
            // right_button_tv of the newest fragment confirms the sign-off dialog.
            shown.get(shown.size() - 1).requireView().findViewById(R.id.right_button_tv).performClick();
            // signed off: the list, loaded again, no longer shows the package
            waitFor(() -> "结算签收完成".equals(ShadowToast.getTextOfLatestToast()));
            // The idle gives the list time to reload after the toast, before the row is checked
            // gone.
            idle(1000);
            assertFalse(shows(rows, "9401"));
        } finally {
            pack.remove("customerStatus");
        }
    }

    /** 未签收包裹 of 昨天: 7401 (of 9401), sent today, is not among them. */
    @Test
    public void aPackageIsListedInItsDatesOnly() {
        RecyclerView dates = packages.findViewById(R.id.time_rv);
        // Scrolling to the second chip lays it out, so the spacing check below has two children to
        // compare.
        dates.scrollToPosition(1);
        idle(300);
        // Chip 1's left edge past chip 0's right edge means the two neither overlap nor touch.
        assertTrue(dates.getChildAt(1).getLeft() > dates.getChildAt(0).getRight()); // the chips stand apart
        Screens.row(dates, "昨天").performClick();
        waitFor(() -> !shows(packages.findViewById(R.id.rv), "9401"));
    }

    /** A package received at the stall (档口收货 of 李记服装店's YT2001) waits for the customer's sign-off too. */
    @Test
    public void aPackageReceivedAtTheStallIsListed() throws Exception {
        // First item record; the stall receipt below changes its stallStatus, which finally
        // resets.
        JsonObject item = BackendServer.shared().records("goodshand/item").get(0);
        boolean[] received = {false};
        try {
            // Calls the API directly with an empty first argument; received flips only on success,
            // so a failed call leaves waitFor waiting.
            HandoverApi.scanGoodsHand("", "YT2001", "PC1001", "1", "GH1001").subscribe(r -> received[0] = true);
            waitFor(() -> received[0]);
            Screens.row(packages.findViewById(R.id.time_rv), "今天").performClick();
            waitFor(() -> shows(packages.findViewById(R.id.rv), "YT2001"));
            // with its document's order, amounts (118.00, none paid) and date (today)
            View row = Screens.row(packages.findViewById(R.id.rv), "YT2001");
            // Order number and status are joined with a space so that one assert checks both.
            assertEquals("9501 未结清", ((TextView) row.findViewById(R.id.order_number_tv)).getText() + " " + ((TextView) row.findViewById(R.id.order_status_tv)).getText());
            // Switching to the yesterday chip must drop YT2001, which was received today.
            Screens.row(packages.findViewById(R.id.time_rv), "昨天").performClick();
            waitFor(() -> !shows(packages.findViewById(R.id.rv), "YT2001"));
        } finally {
            // Puts the item back to waiting and removes the 7501 sign-off record, so later tests
            // start without a YT2001 package.
            item.addProperty("stallStatus", "WaitConfirm");
            BackendServer.shared().records("goodshand/customersign").removeIf(p -> "7501".equals(p.get("ioId").getAsString()));
        }
    }

    /**
     * YT2001 typed in (取件码), its sign-off showing its pieces and amount, and its 客户往来记录: 李记服装店's bills still to pay, the package's 9501 (118.00, none paid)
     * and order 9211 (147.00 of 247.00); 只看未签收 leaves out the package once signed for 欠款签收.
     */
    @Test
    public void aWaybillsCustomerRecordListsItsUnpaidBills() throws Exception {
        View sign = signFor("YT2001");
        // number_tv and price_tv are joined with a space so that one assert checks pieces, amount
        // waiting and price.
        assertEquals("共2件 (待收118.00)118.00", ((TextView) sign.findViewById(R.id.number_tv)).getText() + " " + ((TextView) sign.findViewById(R.id.price_tv)).getText());
        // 余额 and 欠款: 李记服装店's balance and debt, as its customer detail reads them
        JsonObject customer = BackendServer.shared().records("customer").get(0);
        // The expected balance falls back to 0.00 when the stub customer has no amount field; the
        // debt is read from ar.
        assertEquals((customer.has("amount") ? customer.get("amount").getAsString() : "0.00") + " " + customer.get("ar").getAsString(),
                ((TextView) sign.findViewById(R.id.balance_tv)).getText() + " " + ((TextView) sign.findViewById(R.id.ar_tv)).getText());
        sign.findViewById(R.id.cus_record_ll).performClick();
        HandoverCustomerSignatureClearAccountListActivity bills = next(HandoverCustomerSignatureClearAccountListActivity.class);
        RecyclerView rows = bills.findViewById(R.id.rv);
        waitFor(() -> shows(rows, "YT2001"));
        // bill gives order, price, amount waiting and the list's count: here order 9501, price
        // 118.00, 118.00 waiting, and 2 bills listed.
        assertEquals("9501 118.00(待收118.00) 2", bill(bills, "YT2001"));
        JsonObject item = BackendServer.shared().records("goodshand/item").get(0);
        // Marking the item signed makes the unsigned-only switch leave YT2001 out; finally sets it
        // back to WaitConfirm.
        item.addProperty("customerStatus", "3");
        try {
            bills.findViewById(R.id.only_see_no_signed_sw).performClick();
            waitFor(() -> !shows(rows, "YT2001") && shows(rows, "YT9001"));
            // 247.00 ordered with 100.00 already paid leaves 147.00 waiting, and this is the only
            // bill left, so the count is 1.
            assertEquals("9211 247.00(待收147.00) 1", bill(bills, "YT9001"));
        } finally {
            item.addProperty("customerStatus", "WaitConfirm");
        }
    }

    /**
     * An account that settles by outbound document (清账模式 进销存视角, arType io): 客户往来记录 lists 李记服装店's unpaid documents, YT2001's 7501 (and YT9001's 7611);
     * its 结清签收 of 7501 with 100.00 collected leaves it waiting for 18.00, and 李记服装店 owes as much less (265.00: 165.00).
     */
    @Test
    public void byOutboundDocumentTheCustomerRecordListsItsUnpaidDocuments() throws Exception {
        // Adding a settlement-mode record with arType io makes the account settle by outbound
        // document. The orders are deep-copied first so finally can put them back after the
        // payment changes them.
        List<JsonObject> mode = BackendServer.shared().records("setting/settlementcalcar"), orders = BackendServer.shared().records("saleorder");
        List<JsonObject> before = orders.stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList());
        JsonObject customer = BackendServer.shared().records("customer").get(0);
        JsonObject io = new JsonObject();
        io.addProperty("arType", "io");
        mode.add(io);
        try {
            View sign = signFor("YT2001");
            sign.findViewById(R.id.cus_record_ll).performClick();
            HandoverCustomerSignatureClearAccountListActivity bills = next(HandoverCustomerSignatureClearAccountListActivity.class);
            // Also waits for the count, because bill reads all_number_tv and an empty count would
            // fail the comparison.
            waitFor(() -> shows(bills.findViewById(R.id.rv), "YT2001") && ((TextView) bills.findViewById(R.id.all_number_tv)).length() > 0);
            // Settling by document, the row shows document 7501 where the order-based record shows
            // order 9501.
            assertEquals("7501 118.00(待收118.00) 2", bill(bills, "YT2001"));
            Screens.row(bills.findViewById(R.id.rv), "YT2001").findViewById(R.id.select_item_iv).performClick();
            bills.findViewById(R.id.qsk_tv).performClick();
            Fragment[] pay = {null};
            waitFor(() -> (pay[0] = bills.getSupportFragmentManager().findFragmentByTag("DFClearAccountPay")) != null);
            // Pays 100.00 through the payment helper shared with the clear-account test.
            CustomerClearAccountBackendTest.payIn(pay[0], "100.00");
            // 118.00 - 100.00 = 18.00 still waiting on 7501.
            waitFor(() -> "7501 118.00(待收18.00) 2".equals(bill(bills, "YT2001")));
            // The customer's debt falls by the same 100.00: 265.00 - 100.00 = 165.00.
            assertEquals("165.00", customer.get("ar").getAsString());
        } finally {
            // Restore: settlements cleared, orders replaced in place, debt back to 265.00 in both
            // ar and calcAr, mode records emptied, and the model held by CustomerClearModelManager
            // set back to null.
            BackendServer.shared().records("settlement/settle").clear();
            orders.clear();
            orders.addAll(before);
            customer.addProperty("ar", "265.00");
            customer.addProperty("calcAr", "265.00");
            mode.clear();
            CustomerClearModelManager.setModel(null);
        }
    }

    /** YT2001's 欠款签收 by 取件码 is kept: its sign-off, opened again, reads it signed, with no choices left. */
    @Test
    public void aSignOffByWaybillIsKept() throws Exception {
        JsonObject item = BackendServer.shared().records("goodshand/item").get(0);
        try {
            View sign = signFor("YT2001");
            // Signs off through the left button of the not-yet-signed bottom bar.
            sign.findViewById(R.id.bottom_no_success_style_left_tv).performClick();
            // Waiting for the signed bar and for loading to end keeps the second signFor from
            // starting while the sign-off is still being sent.
            waitFor(() -> sign.findViewById(R.id.bottom_success_style_ll).getVisibility() == View.VISIBLE && !SignedIn.loading());
            // A fresh search screen loads the waybill again, so this reads the state the server
            // kept rather than the first dialog's.
            View again = signFor("YT2001");
            // Compares both visibilities as one string: signed bar VISIBLE, unsigned bar GONE.
            assertEquals(View.VISIBLE + " " + View.GONE, again.findViewById(R.id.bottom_success_style_ll).getVisibility() + " " + again.findViewById(R.id.bottom_no_success_style_ll).getVisibility());
        } finally {
            item.addProperty("customerStatus", "WaitConfirm");
        }
    }

    /** YT2001 received at the stall, then 18.00 collected of its 9501 (118.00, a 清账 of it): its 结清签收 in 未签收包裹 asks the 100.00 left. */
    @Test
    public void afterAPartPaymentTheSignOffAsksWhatIsLeft() throws Exception {
        List<JsonObject> orders = BackendServer.shared().records("saleorder");
        List<JsonObject> before = orders.stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList());
        JsonObject item = BackendServer.shared().records("goodshand/item").get(0), customer = BackendServer.shared().records("customer").get(0);
        // A settlement of 18.00 for customer 3001 against order 9501 alone.
        ClearAccountRequestModel part = new ClearAccountRequestModel();
        part.setCusId("3001");
        part.setSettleFund("18.00");
        part.getOIds().add("9501");
        // One flag for each asynchronous call; the settlement's flag flips on error as well, so
        // the test carries on either way.
        boolean[] done = {false, false};
        try {
            HandoverApi.scanGoodsHand("", "YT2001", "PC1001", "1", "GH1001").subscribe(r -> done[0] = true);
            waitFor(() -> done[0]);
            SettlementApi.clearDrpAccount(true, part).subscribe(r -> done[1] = true, e -> done[1] = true);
            waitFor(() -> done[1]);
            Screens.row(packages.findViewById(R.id.time_rv), "今天").performClick();
            waitFor(() -> shows(packages.findViewById(R.id.rv), "YT2001"));
            Screens.row(packages.findViewById(R.id.rv), "YT2001").findViewById(R.id.select_item_iv).performClick();
            packages.findViewById(R.id.bottom_ensure_tv).performClick();
            idle(300);
            List<Fragment> shown = packages.getSupportFragmentManager().getFragments();
            // 118.00 - 18.00 already paid = 100.00, the amount the sign-off dialog should ask for.
            assertEquals("100.00", ((TextView) shown.get(shown.size() - 1).requireView().findViewById(R.id.price_tv)).getText().toString());
        } finally {
            // Undoes both the settlement and the stall receipt, as the two tests above do.
            BackendServer.shared().records("settlement/settle").clear();
            orders.clear();
            orders.addAll(before);
            customer.addProperty("ar", "265.00");
            customer.addProperty("calcAr", "265.00");
            item.addProperty("stallStatus", "WaitConfirm");
            BackendServer.shared().records("goodshand/customersign").removeIf(p -> "7501".equals(p.get("ioId").getAsString()));
        }
    }

    /** 客户签收 with a waybill typed in (取件码): its sign-off dialog, loaded. */
    private static View signFor(String waybill) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the customer chooser that chooseCustomer opened
        // Builds a fresh search screen on each call, passing the sign-off type under the from
        // extra.
        HandoverCustomerSignatureSearchActivity search = Robolectric.buildActivity(HandoverCustomerSignatureSearchActivity.class,
                new Intent().putExtra("from", HandoverTypeEnum.CUSTOMER_SIGNATURE)).setup().get();
        search.findViewById(R.id.input_lid_tv).performClick();
        idle(300);
        // The input dialog is found by its tag; requireView throws if it has not been created yet,
        // hence the idle before.
        View input = search.getSupportFragmentManager().findFragmentByTag("DFOnlyInputText").requireView();
        ((EditText) input.findViewById(R.id.et)).setText(waybill);
        input.findViewById(R.id.ensure_tv).performClick();
        Fragment[] sign = {null};
        // Captures the dialog inside the condition and treats it as loaded once it names the
        // customer and loading has ended.
        waitFor(() -> (sign[0] = search.getSupportFragmentManager().findFragmentByTag("DFCustomerSignatureOrderDetail")) != null && shows(sign[0].requireView(), "李记服装店") && !SignedIn.loading());
        return sign[0].requireView();
    }

    /** A bill's row (order, amount, what it waits for) and how many bills are listed. */
    private static String bill(Activity bills, String waybill) {
        // row returns null when no row shows the waybill, so callers wait for that row before
        // calling this.
        View row = Screens.row(bills.findViewById(R.id.rv), waybill);
        // Order, then a space, then price and waiting amount with no space between them, then a
        // space and the list's total count.
        return ((TextView) row.findViewById(R.id.order_number_tv)).getText() + " " + ((TextView) row.findViewById(R.id.order_price_tv)).getText()
                + ((TextView) row.findViewById(R.id.ar_price_tv)).getText() + " " + ((TextView) bills.findViewById(R.id.all_number_tv)).getText();
    }

    @Test
    public void signingOffWithNoPackageChosenIsHeldBack() {
        packages.findViewById(R.id.bottom_ensure_tv).performClick();
        idle(300);
        // With no package selected, confirming is refused with a toast.
        assertEquals("请先选择包裹！", ShadowToast.getTextOfLatestToast());
    }
}
