/*
 * End-to-end Robolectric tests of the 订货单 (book order) screens against BackendServer's in-memory
 * records. Each test switches the edition to 高阶版 by editing the setting/apploginconfig record and
 * then logging in, and @After switches it back. Tests drive the UI through MainActivity, the list,
 * the detail and the checkout. They also call SaleOrderApi directly through listed() and book() to
 * query orders or save a bill. In the "fairorder" records index 0 is 8001 and index 1 is 8002, as
 * the assertions show. Tests that change those seeds restore them, mostly in finally blocks, so
 * the other tests still see the original orders.
 */
package com.tortarel.juhuotong.speed.ui.order.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.loading;
import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static com.tortarel.juhuotong.speed.ui.home.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.model.request.BookOrderSearchRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderEntity;
import com.tortarel.jht.midappfeaturesmodule.model.request.SkuItems;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.BookOrderItemModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.BookOrderModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SaleOrderPayResultModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.netcallback.SuccessFailureCallBack;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.AssignListDialog;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.OrderDetailActivity;
import com.tortarel.juhuotong.speed.ui.order.activity.pay.NewOrderPayActivity;
import com.tortarel.juhuotong.speed.ui.purchaseOrder.PoActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.PurchaseOrderSetActivity;
import com.tortarel.juhuotong.speed.widget.SettingItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** 订货单 (Mine, 高阶版): the server's book orders are listed (as the list's filters ask), one opens its detail, a remark typed there is saved; one is paid from its detail. */
@RunWith(RobolectricTestRunner.class)
public class BookOrdersActivityBackendTest {

    /**
     * Runs after every test: the edition goes back to 基础版, the user logs in again, and billing
     * state is cleared with the order type set back to SALE_ORDER, because book() and
     * placeFromTheBookOrder() change it.
     */
    @After
    public void freeEditionAgain() throws Exception {
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "基础版");
        SignedIn.logIn();
        BillingDataManager.getInstance().clear();
        BillingDataManager.getInstance().orderType = OrderType.SALE_ORDER;
    }

    /** The seed's book orders (8001, 8002) and those made in the test (1NNNNN) the list's request answers. */
    private static List<String> listed(BookOrderSearchRequestModel request) {
        // Holds the matching numbers in the order the server returns them; the assertions compare
        // them as a list string such as "[8001]".
        List<String> ids = new ArrayList<>();
        boolean[] done = {false};
        // Only page 1 is requested, so matches on later pages would not be counted.
        SaleOrderApi.getBookOrders(request, 1, new OkHttpCallback<ArrayList<BookOrderModel>>() {
            @Override
            public void onResponse(int code, ArrayList<BookOrderModel> orders, int id) {
                // The pattern keeps 8001, 8002 and numbers made of a 1 followed by five or more
                // digits (for example "100234"); any other order the server returns is ignored.
                orders.stream().filter(o -> o.getOId().matches("800[12]|1\\d{5,}")).forEach(o -> ids.add(o.getOId()));
                // The flag is set only after the ids are added, so the waitFor below returns a
                // complete list.
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return ids;
    }

    @Test
    public void aBookOrderIsOpenedAndItsRemarkSaved() throws Exception {
        // The config record must say 高阶版 before logIn, because the 订货单 entry is looked up once
        // logged in.
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "高阶版");
        SignedIn.logIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Moves to the last ViewPager page, where the entry tagged "订货单" is then awaited.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitFor(() -> main.getWindow().getDecorView().findViewWithTag("订货单") != null);
        main.getWindow().getDecorView().findViewWithTag("订货单").performClick();

        BookOrdersActivity list = next(BookOrdersActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> shows(rows, "王氏批发"));
        View bar = list.findViewById(R.id.top_filter);
        // The filter bar must fill its parent's width.
        assertEquals(((View) bar.getParent()).getWidth(), bar.getWidth()); // 发货状态, 近7天 and 更多筛选 share the width
        assertTrue(shows(rows.getChildAt(0), "订货数："));
        // the list as its filters ask: 更多筛选's customer alone (the number left empty), 发货状态 全部发货, 今天
        BookOrderSearchRequestModel byCustomer = new BookOrderSearchRequestModel();
        // One empty number stands for the number field left blank, and it must not filter 8001
        // out.
        byCustomer.oIds.add("");
        byCustomer.cusId = "3002";
        BookOrderSearchRequestModel sent = new BookOrderSearchRequestModel();
        sent.statuss.clear();
        sent.statuss.add("Send");
        BookOrderSearchRequestModel today = new BookOrderSearchRequestModel();
        // Setting beginDate equal to the request's endDate narrows the range to that one day.
        today.beginDate = today.endDate;
        // Customer 3002 gives 8001 alone, status "Send" gives nothing, and the one-day range gives
        // 8001.
        assertEquals("[8001] [] [8001]", listed(byCustomer) + " " + listed(sent) + " " + listed(today));
        // 终结 ends 8002: it stays listed under 发货状态 已结束 (put back after)
        boolean[] done = {false};
        // Ends 8002 on the server; the record's status fields are written back below.
        SaleOrderApi.completeBookOrder("8002", new OkHttpCallback<Object>() {
            @Override
            public void onResponse(int code, Object answer, int id) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        BookOrderSearchRequestModel ended = new BookOrderSearchRequestModel();
        ended.statuss.clear();
        // getStatusValue turns the label 已结束 into the status value the request sends.
        ended.statuss.add(ended.getStatusValue("已结束"));
        List<String> listedEnded = listed(ended);
        // The list is captured first and asserted only after 8002 is put back, so a failing
        // assertion cannot leave it ended for other tests.
        BackendServer.shared().records("fairorder").get(1).addProperty("status", "NotSend");
        BackendServer.shared().records("fairorder").get(1).addProperty("statusText", "未发货");
        assertEquals("[8002]", listedEnded.toString());
        // Row 0 is 王氏批发's order 8001, as awaited above.
        rows.getChildAt(0).findViewById(R.id.layout_content).performClick();

        BookOrderDetailActivity detail = next(BookOrderDetailActivity.class);
        waitFor(() -> shows(detail.findViewById(R.id.tv_cus_name), "王氏批发"));
        detail.findViewById(R.id.tv_remark).performClick();
        // The remark input is the latest dialog, opened by the click.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.ed_input)).setText("周五前发货");
        input.findViewById(R.id.btn_sure).performClick();
        // Lets the save run, then waits until the detail shows the new remark.
        idle(300);
        waitFor(() -> shows(detail.findViewById(R.id.tv_remark), "周五前发货"));
        // The remark must also be stored on the server's 8001 record, not just shown in the view.
        JsonObject order = BackendServer.shared().records("fairorder").get(0);
        assertEquals("周五前发货", order.get("remark").getAsString());
        // 更多筛选's 备注: the orders whose remark holds the text (none for one no order holds)
        BookOrderSearchRequestModel byRemark = new BookOrderSearchRequestModel();
        byRemark.remark = "周五前发货";
        BookOrderSearchRequestModel byPartOfRemark = new BookOrderSearchRequestModel();
        byPartOfRemark.remark = "周五前";
        BookOrderSearchRequestModel byOtherRemark = new BookOrderSearchRequestModel();
        byOtherRemark.remark = "加急";
        // The whole remark and part of it both find 8001, so the filter matches contained text; an
        // unrelated remark finds nothing.
        assertEquals("[8001] [8001] []", listed(byRemark) + " " + listed(byPartOfRemark) + " " + listed(byOtherRemark));
    }

    /** 编辑 on the detail, 确认订货 on the bill, 收款 in cash on the checkout (more than is due is queried first): the order is kept paid, its 欠款 (totalAr) 0.00. */
    @Test
    public void aBookOrderIsPaidFromItsDetail() throws Exception {
        SignedIn.closeEarlierScreens();
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "高阶版");
        SignedIn.logIn();
        // Opens 8001's bill through 编辑 and waits until it shows 177.00.
        Activity main = editedOnTheBill("8001", "王氏批发", "177.00");
        main.findViewById(R.id.tv_goto_pay).performClick();
        NewOrderPayActivity pay = next(NewOrderPayActivity.class);
        waitFor(() -> ((TextView) pay.findViewById(R.id.tv_amount_wait_pay)).length() > 0);
        // 订货单标签: none yet, 加急 added and chosen
        BackendServer.shared().records("fairorderlabel").clear();
        pay.findViewById(R.id.btn_choose_order_label).performClick();
        CustomerOrderLabelActivity labels = next(CustomerOrderLabelActivity.class);
        assertTrue(shows(labels.getWindow().getDecorView(), "订货单标签"));
        // Waits until the latest dialog is the one with the label input field.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.input_et) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_et)).setText("加急");
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button_tv).performClick();
        RecyclerView names = labels.findViewById(R.id.rv);
        waitFor(() -> shows(names, "加急"));
        Screens.row(names, "加急").findViewById(R.id.select_iv).performClick();
        labels.findViewById(R.id.ensure_tv).performClick();
        waitFor(labels::isFinishing);
        // Robolectric does not deliver activity results by itself, so the label screen's result
        // code and intent are handed to the pay screen together with the intent it started.
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        pay.findViewById(R.id.btn_get_pay).performClick();
        PayMoneyDialog dialog = (PayMoneyDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> ((RecyclerView) dialog.findViewById(R.id.layout_content_payment)).getChildCount() > 0);
        // The first payment row is the cash row.
        EditText cash = ((RecyclerView) dialog.findViewById(R.id.layout_content_payment)).getChildAt(0).findViewById(R.id.ed_amount);
        cash.performClick();
        // Clicking an empty amount field fills it with the amount due, 177.00.
        assertEquals("177.00", cash.getText().toString());
        // Entering 500 exceeds the 177.00 due, so paying must first bring up the over-payment
        // query.
        cash.setText("500");
        dialog.findViewById(R.id.btn_pay).performClick();
        idle(300);
        Dialog query = ShadowDialog.getLatestDialog();
        assertTrue(shows(query.getWindow().getDecorView(), "实收金额大于应收金额，确认实收金额是否正确？"));
        query.dismiss();
        // Dismissing the query must leave the order unpaid, with paidAmount still "0".
        assertEquals("0", BackendServer.shared().records("fairorder").get(0).get("paidAmount").getAsString());
        cash.performClick();
        cash.setText("177.00");
        // Paying exactly the amount due goes through to the success screen.
        dialog.findViewById(R.id.btn_pay).performClick();

        BookOrderPaySuccessActivity success = next(BookOrderPaySuccessActivity.class);
        assertEquals("177.00", ((TextView) success.findViewById(R.id.tv_paid_amount)).getText().toString());
        success.findViewById(R.id.btn_order).performClick();
        // btn_order reopens the order's detail, so the paid state is read back from the server.
        BookOrderDetailActivity readBack = next(BookOrderDetailActivity.class);
        waitFor(() -> shows(readBack.findViewById(R.id.tv_paid), "177.00"));
        // Both 未付 and 欠款 must read zero once the full amount is paid.
        assertEquals("0.00 ￥0.00", ((TextView) readBack.findViewById(R.id.tv_un_paid)).getText() + " " + ((TextView) readBack.findViewById(R.id.tv_ar)).getText());
        // 更多筛选's 包含标签 加急: 8001 alone, not a copy of it (复制) with no label; 排除标签 加急: not 8001
        String copy = book("").split(" ")[0];
        BookOrderSearchRequestModel urgent = new BookOrderSearchRequestModel();
        urgent.includeLabels.add("加急");
        BookOrderSearchRequestModel notUrgent = new BookOrderSearchRequestModel();
        notUrgent.excludeLabels.add("加急");
        // The results are read before the copy is removed, and the assertion comes after, so the
        // copy never stays behind; 加急 must give 8001 alone, and excluding it gives 8002 and the
        // copy.
        String found = listed(urgent) + " " + listed(notUrgent);
        BackendServer.shared().records("fairorder").removeIf(b -> b.get("oId").getAsString().equals(copy));
        assertEquals("[8001] [8002, " + copy + "]", found);
    }

    /** 采购报单's 销售单生成采购单 and 备注 switches, kept; then 更多 › 生成采购单 on a book order makes a 采购单 of its goods from their supplier. */
    @Test
    public void aPurchaseOrderIsMadeFromTheBookOrder() throws Exception {
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "高阶版");
        SignedIn.logIn();
        PurchaseOrderSetActivity set = Robolectric.buildActivity(PurchaseOrderSetActivity.class).setup().get();
        // Each switch saves to the server behind a loading dialog, so every click waits for it to
        // close.
        waitFor(() -> !loading());
        SignedIn.switchOf(set.findViewById(R.id.purchase_order_siv)).performClick();
        waitFor(() -> !loading());
        SignedIn.switchOf(set.findViewById(R.id.order_purchase_with_remark)).performClick();
        waitFor(() -> !loading());
        // read back when the screen opens again
        PurchaseOrderSetActivity again = Robolectric.buildActivity(PurchaseOrderSetActivity.class).setup().get();
        waitFor(() -> ((SettingItemView) again.findViewById(R.id.purchase_order_siv)).getCheck() && ((SettingItemView) again.findViewById(R.id.order_purchase_with_remark)).getCheck());

        BookOrderDetailActivity.startActivity("8002");
        BookOrderDetailActivity detail = next(BookOrderDetailActivity.class);
        waitFor(() -> shows(detail.findViewById(R.id.tv_cus_name), "陈姐精品"));
        detail.findViewById(R.id.layout_more).performClick();
        idle(300);
        // Picks the 生成采购单 row in the 更多 dialog's list.
        Screens.row(ShadowDialog.getLatestDialog().findViewById(R.id.rv), "生成采购单").performClick();
        next(PoActivity.class);
        List<JsonObject> orders = BackendServer.shared().records("purchaseorder");
        // The newest purchase order is the one just made; it is removed so other tests do not see
        // it. It must come from supplier 2001, with its first line being 2 of A1002-1.
        JsonObject made = orders.remove(orders.size() - 1);
        assertEquals("2001 A1002-1 2", made.get("supplierId").getAsString() + " " + made.getAsJsonArray("items").get(0).getAsJsonObject().get("skuId").getAsString()
                + " " + made.getAsJsonArray("items").get(0).getAsJsonObject().get("qty").getAsString());
    }

    /** The main screen's bill once 编辑 is tapped on the book order's detail: it shows the order's goods at their amount. */
    private static AppCompatActivity editedOnTheBill(String oId, String cusName, String amount) {
        // The main screen is built first, so 编辑 on the detail has a bill to fill.
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BookOrderDetailActivity.startActivity(oId);
        BookOrderDetailActivity detail = next(BookOrderDetailActivity.class);
        waitFor(() -> shows(detail.findViewById(R.id.tv_cus_name), cusName));
        detail.findViewById(R.id.layout_edit).performClick();
        // Forgets the screens started so far, so later lookups of started screens begin after this
        // point.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // the bill reloads the order's goods behind its loading dialog (emptied and refilled off the main thread)
        waitFor(() -> shows(main.findViewById(R.id.tv_amount_billing), amount) && !loading());
        return main;
    }

    /** The book order's bill submitted as the billing page sends it: 8001 changed (修改, its number) or copied (复制, none) to 4 of A1001-1 and 1 of A1002-2; the number kept. */
    private static String book(String oId) {
        // Sets the order type and number as the billing page does; an empty number makes a copy
        // instead of a change.
        BillingDataManager.getInstance().orderType = OrderType.BOOK_ORDER;
        BillingDataManager.getInstance().orderId = oId;
        // Worked total: 4 × 59.00 = 236.00 plus 1 × 129.00 gives 365.00 for 5 pieces.
        OrderEntity order = new OrderEntity();
        order.oId = oId;
        order.cusId = "3002";
        order.cusName = "王氏批发";
        SkuItems more = new SkuItems();
        more.iId = "A1001";
        more.skuId = "A1001-1";
        more.qty = "4";
        more.price = "59.00";
        SkuItems added = new SkuItems();
        added.iId = "A1002";
        added.skuId = "A1002-2";
        added.qty = "1";
        // a size new to the order comes priced as the app sends it: its price empty, the price in checkedPrice
        added.price = "";
        added.checkedPrice = "129.00";
        order.items = List.of(more, added);
        String[] kept = new String[1];
        SaleOrderApi.confirmcheckout(order, false, new SuccessFailureCallBack<SaleOrderPayResultModel>() {
            // The result reads "oId totalQty", for example "8001 5".
            @Override public void onSuccess(SaleOrderPayResultModel r) { kept[0] = r.getOId() + " " + r.getTotalQty(); }
            // A failure is turned into an AssertionError, so the test cannot wait on an answer
            // that never comes.
            @Override public void onFailure(String msg) { throw new AssertionError(msg); }
        });
        waitFor(() -> kept[0] != null);
        // Clears billing state so it does not carry over into the next bill.
        BillingDataManager.getInstance().clear();
        return kept[0];
    }

    /** 修改 and 复制 of a book order: each reads the pieces, what is left to bill and the total of the lines saved (提交成功, the detail, the list); the copy is 未发货, its 欠款 (totalAr) that total. */
    @Test
    public void aBookOrderChangedOrCopiedCountsTheLinesSaved() throws Exception {
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "高阶版");
        SignedIn.logIn();
        List<JsonObject> books = BackendServer.shared().records("fairorder");
        // A deep copy of 8001 is kept so the finally block can put the seed back.
        JsonObject seed = books.get(0).deepCopy();
        try {
            assertEquals("8001 5", book("8001"));
            // Each line's diffQty equals its whole quantity (4 and 1), since none of it has been
            // billed yet.
            assertEquals("4 1", books.get(0).getAsJsonArray("items").get(0).getAsJsonObject().get("diffQty").getAsString() + " "
                    + books.get(0).getAsJsonArray("items").get(1).getAsJsonObject().get("diffQty").getAsString());
            String copy = book("").split(" ")[0];
            BookOrderDetailActivity detail = Robolectric.buildActivity(BookOrderDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), BookOrderDetailActivity.class).putExtra("oId", copy)).setup().get();
            waitFor(() -> shows(detail.findViewById(R.id.tv_cus_name), "王氏批发"));
            // 5 pieces in total, 0 billed and 5 left; the copy is 未发货 and owes ￥365.00 (4 × 59.00
            // + 129.00).
            assertEquals("5 0 5 未发货 ￥365.00", ((TextView) detail.findViewById(R.id.tv_qty_total_top)).getText() + " " + ((TextView) detail.findViewById(R.id.tv_qty_billing)).getText()
                    + " " + ((TextView) detail.findViewById(R.id.tv_diff_qty)).getText() + " " + ((TextView) detail.findViewById(R.id.tv_status)).getText() + " " + ((TextView) detail.findViewById(R.id.tv_ar)).getText());
            List<String> listed = new ArrayList<>();
            SaleOrderApi.getBookOrders(new BookOrderSearchRequestModel(), 1, new OkHttpCallback<ArrayList<BookOrderModel>>() {
                @Override
                public void onResponse(int code, ArrayList<BookOrderModel> orders, int id) {
                    orders.stream().filter(o -> o.getOId().matches("8001|" + copy)).forEach(o -> listed.add(o.getTotalQty() + " " + o.getPayAmount()));
                    // An empty entry marks that the callback ran, even when nothing matched, which
                    // is why the expected list ends in ", ]".
                    listed.add("");
                }
            });
            waitFor(() -> !listed.isEmpty());
            // 8001 and its copy must both list 5 pieces at 365.00.
            assertEquals("[5 365.00, 5 365.00, ]", listed.toString());
            List<String> lines = new ArrayList<>(); // 查看明细 on 8001's row
            SaleOrderApi.getFairOrderItems("8001", new OkHttpCallback<ArrayList<BookOrderItemModel>>() {
                @Override
                public void onResponse(int code, ArrayList<BookOrderItemModel> styles, int id) {
                    styles.forEach(i -> lines.add(i.getIId() + " " + i.getQty() + " " + i.getAmount()));
                    // Sorting makes the comparison independent of the order in which the server
                    // returns the styles.
                    lines.sort(null);
                }
            });
            waitFor(() -> !lines.isEmpty());
            // A1001 comes to 4 × 59.00 = 236.00.
            assertEquals("[A1001 4 236.00, A1002 1 129.00]", lines.toString());
        } finally {
            // Puts the changed 8001 back and drops every order other than 8001 and 8002, which
            // removes the copy.
            books.set(0, seed);
            books.removeIf(b -> !b.get("oId").getAsString().matches("800[12]"));
        }
    }

    /** 修改 of the prepaid book order 8002 (100.00 paid) to 3 pieces, 387.00: its checkout reads 已收 100.00, 待收 287.00, and 欠款订货 (after 现金 500 refused at the query, the sheet closed) keeps them on the order. */
    @Test
    public void aPrepaidBookOrderChangedKeepsWhatWasPaid() throws Exception {
        SignedIn.closeEarlierScreens();
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "高阶版");
        SignedIn.logIn();
        List<JsonObject> books = BackendServer.shared().records("fairorder");
        JsonObject seed = books.get(1).deepCopy();
        try {
            // Opens 8002's bill, which totals 258.00.
            Activity main = editedOnTheBill("8002", "陈姐精品", "258.00");
            EditText scan = main.findViewById(R.id.ed_input);
            scan.setText("A1002-1");
            // Scanning A1002-1 adds one piece at 129.00, bringing the bill to 258.00 + 129.00 =
            // 387.00.
            scan.onEditorAction(EditorInfo.IME_ACTION_DONE);
            waitFor(() -> shows(main.findViewById(R.id.tv_amount_billing), "387.00"));
            main.findViewById(R.id.tv_goto_pay).performClick();
            NewOrderPayActivity pay = next(NewOrderPayActivity.class);
            waitFor(() -> ((TextView) pay.findViewById(R.id.tv_amount_wait_pay)).length() > 0);
            // 100.00 is already paid, so 387.00 − 100.00 = 287.00 is left to collect.
            assertEquals("100.00 287.00", ((TextView) pay.findViewById(R.id.tv_amount_paid)).getText() + " " + ((TextView) pay.findViewById(R.id.tv_amount_wait_pay)).getText());
            pay.findViewById(R.id.btn_get_pay).performClick();
            PayMoneyDialog sheet = (PayMoneyDialog) ShadowDialog.getLatestDialog();
            RecyclerView payments = sheet.findViewById(R.id.layout_content_payment);
            waitFor(() -> payments.getChildCount() > 0);
            EditText cash = payments.getChildAt(0).findViewById(R.id.ed_amount);
            cash.performClick();
            cash.setText("500");
            // Cash of 500 is more than the 287.00 due, so the query appears and is dismissed
            // without paying.
            sheet.findViewById(R.id.btn_pay).performClick();
            idle(300);
            assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "实收金额大于应收金额，确认实收金额是否正确？"));
            ShadowDialog.getLatestDialog().dismiss();
            sheet.findViewById(R.id.iv_close).performClick();
            idle(300);
            // 欠款订货 places the order without taking any money.
            pay.findViewById(R.id.btn_order_without_money).performClick();
            next(BookOrderPaySuccessActivity.class);
            // The server must keep 100.00 paid and 287.00 waiting to be paid.
            assertEquals("100.00 287.00", books.get(1).get("paidAmount").getAsString() + " " + books.get(1).get("waitPayAmount").getAsString());
        } finally {
            // Restores 8002 to its seed.
            books.set(1, seed);
        }
    }

    /** 修改 of the prepaid 8002 (100.00 paid) down to 77.40 (整单 3折): its checkout sheet reads 待收 -22.60, 立即退款, and its keyboard has the minus key. */
    @Test
    public void aPrepaidBookOrderChangedBelowWhatWasPaidIsRefunded() throws Exception {
        SignedIn.closeEarlierScreens();
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "高阶版");
        SignedIn.logIn();
        AppCompatActivity main = editedOnTheBill("8002", "陈姐精品", "258.00");
        main.findViewById(R.id.all_price_discount_tv).performClick();
        idle(300);
        // The whole-order discount dialog is the fragment tagged "DFPriceDiscount".
        View discount = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DFPriceDiscount")).requireView();
        ((EditText) discount.findViewById(R.id.et)).setText("3");
        discount.findViewById(R.id.save_tv).performClick();
        waitFor(() -> shows(main.findViewById(R.id.tv_amount_billing), "77.40"));
        main.findViewById(R.id.tv_goto_pay).performClick();
        NewOrderPayActivity pay = next(NewOrderPayActivity.class);
        waitFor(() -> ((TextView) pay.findViewById(R.id.tv_amount_wait_pay)).length() > 0);
        pay.findViewById(R.id.btn_get_pay).performClick();
        PayMoneyDialog sheet = (PayMoneyDialog) ShadowDialog.getLatestDialog();
        // 77.40 − 100.00 = −22.60, so the button reads 立即退款 and the keypad's view_10 key reads
        // "-/.".
        assertEquals("-22.60 立即退款 -/.", ((TextView) sheet.findViewById(R.id.tv_wait_pay_amount)).getText() + " "
                + ((TextView) sheet.findViewById(R.id.btn_pay)).getText() + " " + ((TextView) sheet.findViewById(R.id.view_10)).getText());
        sheet.dismiss();
    }

    /** 更多 › 作废 on the prepaid 8002 (258.00, 100.00 paid): it stays, 已作废, its prepayment voided with it, listed under 发货状态 已作废 and no more by default. */
    @Test
    public void aBookOrderVoidedStaysAsVoided() throws Exception {
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "高阶版");
        SignedIn.logIn();
        List<JsonObject> books = BackendServer.shared().records("fairorder");
        JsonObject seed = books.get(1).deepCopy();
        try {
            // Opens 8002's detail directly through its oId extra.
            BookOrderDetailActivity detail = Robolectric.buildActivity(BookOrderDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), BookOrderDetailActivity.class).putExtra("oId", "8002")).setup().get();
            waitFor(() -> shows(detail.findViewById(R.id.tv_cus_name), "陈姐精品"));
            detail.findViewById(R.id.layout_more).performClick();
            idle(300);
            Screens.row(ShadowDialog.getLatestDialog().findViewById(R.id.rv), "作废").performClick();
            idle(300);
            // Confirms the void in the follow-up dialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
            waitFor(() -> shows(detail.findViewById(R.id.tv_status), "已作废"));
            // Once voided, 未付 and 欠款 both read the full 258.00, because the 100.00 prepayment is
            // voided with the order.
            assertEquals("258.00 ￥258.00", ((TextView) detail.findViewById(R.id.tv_un_paid)).getText() + " " + ((TextView) detail.findViewById(R.id.tv_ar)).getText());
            BookOrderSearchRequestModel voided = new BookOrderSearchRequestModel();
            voided.statuss.clear();
            voided.statuss.add(voided.getStatusValue("已作废"));
            // The 已作废 filter lists 8002, and the default request lists only 8001.
            assertEquals("[8002] [8001]", listed(voided) + " " + listed(new BookOrderSearchRequestModel()));
        } finally {
            // Removes the voided record and puts the seed back at index 1, where the other tests
            // expect 8002.
            books.removeIf(b -> b.get("oId").getAsString().equals("8002"));
            books.add(1, seed);
        }
    }

    /** A sale order of 1 A1002-1 at 129.00 for 陈姐精品, placed from the book order 8002 as its bill places it; its number. */
    public static String placeFromTheBookOrder() throws Exception {
        OrderDetailModel book = new OrderDetailModel();
        book.oId = "8002";
        BillingDataManager.getInstance().orderType = OrderType.SALE_ORDER;
        // isBookOrder and an OrderDetailModel holding 8002 mark the sale as placed from that book
        // order.
        BillingDataManager.getInstance().isBookOrder = true;
        BillingDataManager.getInstance().setOrderDetailModel(book);
        String placed = SignedIn.sell("3003", null, "A1002-1", "1", "129.00");
        // Clears billing state once the sale is placed.
        BillingDataManager.getInstance().clear();
        return placed;
    }

    /** 分摊 (Mine > 订货单, the detail): a sale order placed from a prepaid book order waits; chosen and confirmed, it is assigned. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void aSaleOrderPlacedFromTheBookOrderIsAssignedItsPrepayment() throws Exception {
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "高阶版");
        SignedIn.logIn();
        String placed = placeFromTheBookOrder();
        Activity placedOrder = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", placed)).setup().get();
        // The placed sale must show 129.00.
        waitFor(() -> shows(placedOrder.findViewById(R.id.tv_amount), "129.00"));

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitFor(() -> main.getWindow().getDecorView().findViewWithTag("订货单") != null);
        main.getWindow().getDecorView().findViewWithTag("订货单").performClick();
        RecyclerView rows = next(BookOrdersActivity.class).findViewById(R.id.recyclerView);
        waitFor(() -> shows(rows, "陈姐精品"));
        // getChildAt only reaches rows that are laid out; the 2000dp-tall screen set by @Config
        // lets the list lay out more rows at once.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shows(rows.getChildAt(i), "陈姐精品")) rows.getChildAt(i).findViewById(R.id.layout_content).performClick();
        }
        BookOrderDetailActivity detail = next(BookOrderDetailActivity.class);
        waitFor(() -> shows(detail.findViewById(R.id.tv_paid), "100.00"));
        // the sale billed 1 of its 2 pieces: 开单数 1, 未开单 1
        assertEquals("1 1", ((TextView) detail.findViewById(R.id.tv_qty_billing)).getText() + " " + ((TextView) detail.findViewById(R.id.tv_diff_qty)).getText());

        detail.findViewById(R.id.btn_fentan).performClick();
        // Waits for the assign dialog to list the placed sale.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AssignListDialog && shows(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), placed));
        Dialog waiting = ShadowDialog.getLatestDialog();
        waiting.findViewById(R.id.btn_confirm).performClick();
        // Confirming with nothing chosen only shows the toast 请先选择单据.
        assertEquals("请先选择单据", ShadowToast.getTextOfLatestToast());
        ((RecyclerView) waiting.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.iv_check_item).performClick();
        waiting.findViewById(R.id.btn_confirm).performClick();
        // The 100.00 prepayment is shown as assigned.
        waitFor(() -> shows(detail.findViewById(R.id.tv_fentan), "100.00"));

        // Opening 分摊 again brings back the same dialog listing the sale, now with its bottom bar
        // hidden.
        detail.findViewById(R.id.layout_fentan).performClick();
        waitFor(() -> waiting.isShowing() && shows(waiting.findViewById(R.id.recyclerView), placed));
        assertEquals(View.GONE, waiting.findViewById(R.id.layout_bottom).getVisibility());
    }
}
