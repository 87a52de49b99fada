/*
 * Drives the customer screens end to end with Robolectric: each test builds or follows activities,
 * clicks and types into their views, polls with SignedIn.waitFor until the app has handled the
 * backend's answers, then checks the views, toasts or the BackendServer record lists.
 * BackendServer.shared() holds one set of records for every test, and the app reads any change a
 * test makes to them. So a test that adds customers, labels, settings, sku bindings or changes the
 * edition (jhtV) or the customer limit puts them back in a finally block. Tests that change the
 * edition log in again before opening screens, so the login reads it, and again afterwards to
 * restore it.
 */
package com.tortarel.juhuotong.speed.ui.customer;

import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi;
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager;
import com.tortarel.jht.midappfeaturesmodule.widget.address.AddressSelectorBottomDialog;
import com.tortarel.jht.midappfeaturesmodule.ui.CaptureActivity;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.address.activity.ModifyAddressActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.PurchaseSkuChangeBindActivity;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.setting.activity.CustomerAccountDateSettingActivity;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.ui.home.activity.LogActionActivity;
import com.tortarel.juhuotong.speed.ui.order.activity.pay.ChooseExpressCompanyActivity;
import com.tortarel.juhuotong.speed.ui.supplier.SupplierManagerBackendTest;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;

/**
 * Customers against the backend stand-in, logged in as the app is before its main screen: a
 * customer added through the list's 新增 shows in that list and in its detail; a purchaser's request
 * agreed to from the list becomes a customer; a label added in 客户标签 is listed; 所在地区 lists the
 * provinces and their cities; the edition's customer limit and the add screen's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerManagerBackendTest {

    /**
     * Runs before each test, so every test starts logged in with the records as the earlier tests
     * left them.
     */
    @Before
    public void setUp() throws Exception {
        SignedIn.logIn();
    }

    /** The add screen as the list's 新增 starts it. */
    private static AddCustomerActivity openAdd() {
        // TYPE_ADD is the mode extra the list's 新增 passes, so the add screen opens straight away
        // without going through the list first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCustomerActivity.class).putExtra("type", AddCustomerActivity.TYPE_ADD);
        // Opening the add screen goes through settled, so a caller never types into it before its
        // settings have loaded.
        return settled(Robolectric.buildActivity(AddCustomerActivity.class, intent).setup().get());
    }

    /** The add screen once its customer settings are back (they decide which fields are required), as a user fills it in. */
    private static AddCustomerActivity settled(AddCustomerActivity add) {
        // Polls until SignedIn.loading() reads false; without this, a click on ensure_tv could be
        // checked before the settings that decide the required fields have arrived.
        waitFor(() -> !SignedIn.loading());
        return add;
    }

    /**
     * Fills the name and phone and taps ensure_tv, and does nothing more. A caller that expects
     * the save to succeed waits on isFinishing itself; a caller that expects a refusal reads the
     * toast right after.
     */
    private static void save(Activity add, String name, String phone) {
        ((EditText) add.findViewById(R.id.billing_name_et)).setText(name);
        ((EditText) add.findViewById(R.id.phone_number_et)).setText(phone);
        add.findViewById(R.id.ensure_tv).performClick();
        // Runs the main-thread work queued so far, so a validation toast raised by the click is
        // already showing when save returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A customer added through the list's 新增 is read back by a newly built list and by that
     * customer's detail.
     */
    @Test
    public void customerAddedFromTheListShowsInIt() throws Exception {
        CustomerManagerListActivity list = Robolectric.buildActivity(CustomerManagerListActivity.class).setup().get();
        // The seeded records hold three customers; the filter test waits for the same count before
        // it starts.
        waitFor(() -> list.getMList().size() == 3);
        // 上次交易: the seeded customer's newest sale order
        assertTrue(list.getMList().stream().anyMatch(c -> "王氏批发".equals(c.showNameStr()) && c.lastTradeDate != null));
        // ll_add starts AddCustomerActivity, and SignedIn.next takes the activity that was
        // started.
        list.findViewById(R.id.ll_add).performClick();
        AddCustomerActivity add = settled(SignedIn.next(AddCustomerActivity.class));
        save(add, "赵家小店", "13911112222");
        // The wait ends only once the add screen closes itself after the save has gone through.
        waitFor(add::isFinishing);

        // A new list activity rather than the old one, so the customers are loaded again from the
        // records that now hold the added one.
        CustomerManagerListActivity again = Robolectric.buildActivity(CustomerManagerListActivity.class).setup().get();
        // A one-element array lets the lambda below keep the model it finds; waitFor repeats the
        // search until the reloaded list holds it.
        DistributorModel[] added = {null};
        waitFor(() -> (added[0] = again.getMList().stream().filter(c -> "赵家小店".equals(c.showNameStr())).findFirst().orElse(null)) != null);
        // enabled is a String on DistributorModel, so it is compared with "true" rather than a
        // boolean.
        assertEquals("true", added[0].enabled);

        // Opened with the same three extras the list passes, with cusId taken from the added
        // model.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("cusId", added[0].cusId)
                .putExtra("cusName", added[0].showNameStr()).putExtra("index", CustomerDetailActivity.INDEX_DETAIL);
        Activity detail = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
        TextView phone = detail.findViewById(R.id.phone_number_tv);
        waitFor(() -> "13911112222".contentEquals(phone.getText()));
        assertEquals("赵家小店", ((TextView) detail.findViewById(R.id.billing_name_tv)).getText().toString());
    }

    /** 扫一扫 with a purchaser's QR code: what the scan screen hands back opens the add step with the purchaser, saved as a customer in use. */
    @Test
    public void aScannedPurchasersCodeReachesItsAddStep() throws Exception {
        // The customer count is kept so the finally block can remove whatever the scan step added.
        List<JsonObject> customers = BackendServer.shared().records("customer");
        int count = customers.size();
        // The camera permission is granted on the application before the scanner is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CustomerManagerListActivity list = Robolectric.buildActivity(CustomerManagerListActivity.class).setup().get();
        // more_iv shows a popup whose 扫一扫 entry is found by its text rather than by id.
        list.findViewById(R.id.more_iv).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        java.util.ArrayList<View> item = new java.util.ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(item, "扫一扫", View.FIND_VIEWS_WITH_TEXT);
        item.get(0).performClick();
        CaptureActivity scan = SignedIn.next(CaptureActivity.class);
        // The decoded text is the JSON a purchaser's code carries, purchaserCoName and code; the
        // scan screen sets its result intent from it.
        scan.handleDecode("{\"purchaserCoName\":\"远山采购\",\"code\":\"PC1001\"}");
        // Robolectric does not pass results between activities by itself. The scan screen's result
        // intent is handed to the list with receiveResult, which is what makes the list open the
        // add step.
        shadowOf(list).receiveResult(scan.getIntent(), Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        AddCustomerActivity add = settled(SignedIn.next(AddCustomerActivity.class));
        // The add step arrives with the purchaser's name already in the billing name field.
        assertEquals("远山采购", ((TextView) add.findViewById(R.id.billing_name_et)).getText().toString());
        try {
            add.findViewById(R.id.ensure_tv).performClick();
            waitFor(add::isFinishing);
            CustomerManagerListActivity again = Robolectric.buildActivity(CustomerManagerListActivity.class).setup().get();
            waitFor(() -> again.getMList().stream().anyMatch(c -> "远山采购".equals(c.showNameStr())));
            assertTrue(again.getMList().stream().anyMatch(c -> "远山采购".equals(c.showNameStr()) && "true".equals(c.enabled)));
        } finally {
            while (customers.size() > count) customers.remove(count);
        }
    }

    /** 客户标签 opened for a customer (its detail's 客户标签, gated): the two labels chosen show on its row and in its detail. */
    @Test
    public void aCustomersTwoLabelsListAndOpenWithIt() throws Exception {
        // The two labels are given ids equal to their text, so the label screen lists them with
        // those names.
        List<JsonObject> labels = BackendServer.shared().records("customer/customerlabel");
        // Customer 0 (3001, 李记服装店) is copied so the labels attached to it can be removed by
        // putting the copy back.
        JsonObject before = BackendServer.shared().records("customer").get(0).deepCopy();
        for (String name : new String[]{"老客户", "月结"}) {
            labels.add(com.google.gson.JsonParser.parseString("{\"id\":\"" + name + "\",\"label\":\"" + name + "\"}").getAsJsonObject());
        }
        try {
            DistributorModel model = new DistributorModel();
            model.cusId = "3001";
            model.cusName = "李记服装店";
            // from DETAIL_CUSTOMER and a cusModel carrying cusId and cusName are what the label
            // screen needs to save labels to that customer.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerLabelActivity.class).putExtra("from", "DETAIL_CUSTOMER").putExtra("cusModel", model);
            CustomerLabelActivity screen = Robolectric.buildActivity(CustomerLabelActivity.class, intent).setup().get();
            waitFor(() -> SupplierManagerBackendTest.shows(screen.findViewById(R.id.rv), "月结"));
            // select_all_ll chooses both labels, so the row shows them in the order they were
            // seeded.
            screen.findViewById(R.id.select_all_ll).performClick();
            screen.findViewById(R.id.ensure_tv).performClick();
            waitFor(screen::isFinishing);

            CustomerManagerListActivity list = Robolectric.buildActivity(CustomerManagerListActivity.class).setup().get();
            View[] row = {null};
            // Screens.row gives null until a row with that text is laid out, so the wait also
            // covers the list loading.
            waitFor(() -> (row[0] = Screens.row(list.getMRv(), "李记服装店")) != null);
            // The row joins labels with "  |  ", and the detail below joins them with a full-width
            // comma.
            assertTrue(Screens.shows(row[0], "老客户  |  月结"));
            Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("cusId", "3001")
                    .putExtra("cusName", "李记服装店").putExtra("index", CustomerDetailActivity.INDEX_DETAIL);
            Activity detail = Robolectric.buildActivity(CustomerDetailActivity.class, open).setup().get();
            waitFor(() -> "老客户，月结".contentEquals(((TextView) detail.findViewById(R.id.customer_label_tv)).getText()));
        } finally {
            BackendServer.shared().records("customer").set(0, before);
            labels.clear();
        }
    }

    @Test
    public void purchasersRequestAgreedFromTheListBecomesACustomer() throws Exception {
        // One seeded purchaser request (周氏童装) is kept so it can be put back if agreeing removes
        // it.
        List<JsonObject> applies = BackendServer.shared().records("miniprogram/apply");
        List<JsonObject> customers = BackendServer.shared().records("customer");
        JsonObject apply = applies.get(0);
        int count = customers.size();
        try {
            CustomerManagerListActivity list = Robolectric.buildActivity(CustomerManagerListActivity.class).setup().get();
            TextView message = list.findViewById(R.id.tv_apply_msg);
            // The banner counts the pending requests, one with the seeded records.
            waitFor(() -> "1位商家希望和你合作，请及时处理".contentEquals(message.getText()));
            list.findViewById(R.id.btn_check_msg).performClick();
            PurchaserApplyActivity requests = SignedIn.next(PurchaserApplyActivity.class);
            View[] row = {null};
            waitFor(() -> (row[0] = Screens.row(requests.findViewById(R.id.recyclerView), "周氏童装")) != null);
            // Agreeing opens the add step with the purchaser's name filled in, and saving it both
            // creates the customer and accepts the request.
            row[0].findViewById(R.id.agree_tv).performClick();
            AddCustomerActivity add = settled(SignedIn.next(AddCustomerActivity.class));
            assertEquals("周氏童装", ((TextView) add.findViewById(R.id.billing_name_et)).getText().toString());
            add.findViewById(R.id.ensure_tv).performClick();
            waitFor(add::isFinishing);
            assertEquals("已同意申请", ShadowToast.getTextOfLatestToast());
            // Agreeing removes the request from miniprogram/apply, which is why the finally block
            // adds it back only when the list is empty.
            assertTrue(applies.isEmpty());

            CustomerManagerListActivity again = Robolectric.buildActivity(CustomerManagerListActivity.class).setup().get();
            waitFor(() -> again.getMList().stream().anyMatch(c -> "周氏童装".equals(c.showNameStr())));
            // With no request left, the reloaded list hides its request banner.
            waitFor(() -> again.findViewById(R.id.layout_apply_msg).getVisibility() == View.GONE);
        } finally {
            while (customers.size() > count) customers.remove(count);
            if (applies.isEmpty()) applies.add(apply);
        }
    }

    /** 采购商管理's row of a customer: a tap opens its detail, its 对账 a statement of last month (locked on the free edition). */
    @Test
    public void aCustomersRowOpensItsDetailAndItsStatement() throws Exception {
        // The edition is set to 聚货通档口版 before logging in again, because 对账 is locked on the free
        // edition.
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "聚货通档口版");
        try {
            SignedIn.logIn();
            CustomerManagerListActivity list = Robolectric.buildActivity(CustomerManagerListActivity.class).setup().get();
            View[] row = {null};
            waitFor(() -> (row[0] = Screens.row(list.getMRv(), "王氏批发")) != null);
            row[0].performClick();
            // Only the started intent's cusId is checked, so the detail activity is taken but
            // never driven.
            assertEquals("3002", SignedIn.next(CustomerDetailActivity.class).getIntent().getStringExtra("cusId"));

            // 对账 first asks for a date range in DFTimeSelect; right_tv confirms the range it
            // offers and starts the statement screen.
            row[0].findViewById(R.id.reconciliation_tv).performClick();
            Fragment[] dates = {null};
            waitFor(() -> (dates[0] = list.getSupportFragmentManager().findFragmentByTag("DFTimeSelect")) != null);
            dates[0].requireView().findViewById(R.id.right_tv).performClick();
            assertEquals("3002", SignedIn.next(CustomerAccountStatementOrderDimensionActivity.class).getIntent().getStringExtra("cusId"));
        } finally {
            // The edition goes back to 基础版 and the login is repeated, so later tests see the free
            // edition again.
            BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "基础版");
            SignedIn.logIn();
        }
    }

    /** 清账模式 saved as 进销存视角清账 (arType io), as 清账模式设置 saves it: the settings kept, which the test clears after. */
    public static List<JsonObject> byOutboundDocument() throws Exception {
        // Adds a settings record with arType io, as 清账模式设置 saves it. The caller owns the returned
        // list and must clear it, and also reset CustomerClearModelManager, once done.
        List<JsonObject> mode = BackendServer.shared().records("setting/settlementcalcar");
        JsonObject io = new JsonObject();
        io.addProperty("arType", "io");
        mode.add(io);
        return mode;
    }

    /** 清账模式 进销存视角清账 (arType io): 采购商管理 reads each customer's 欠款 by its sent outbound documents, with the totals; 李记服装店's 待收 lists its sent outbound documents (7501 first, then 7611) with what each still waits for, under its 待收, 欠款 and 账户余额. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void byOutboundDocumentTheDetailsDueListsItsSentDocuments() throws Exception {
        // The io mode stays in the records only for this test; the finally block clears it.
        List<JsonObject> mode = byOutboundDocument();
        try {
            CustomerManagerListActivity list = Robolectric.buildActivity(CustomerManagerListActivity.class).setup().get();
            View[] row = {null};
            // The wait also covers CustomerClearModelManager.getClearModel(false) turning true,
            // that is, the app having read the io mode before the amounts are compared.
            waitFor(() -> (row[0] = Screens.row(list.getMRv(), "李记服装店")) != null && CustomerClearModelManager.getClearModel(false));
            // the list reads what each customer's sent documents still wait for: 李记服装店 7501's 118.00 and 7611's 147.00, 王氏批发's 7503's 59.00 (7612, 7502 paid); 欠款客户 2, 总待收 324.00
            assertEquals("265.00 59.00", ((TextView) row[0].findViewById(R.id.tv_price)).getText() + " " + ((TextView) Screens.row(list.getMRv(), "王氏批发").findViewById(R.id.tv_price)).getText());
            // Worked totals: 李记服装店 owes 118.00 + 147.00 = 265.00 and 王氏批发 59.00, so two customers
            // owe and 265.00 + 59.00 = 324.00 is to collect.
            assertEquals("2 324.00", list.getMTvArrearsCustomerCount().getText() + " " + list.getMTvTotalUncollectedAmount().getText());
            // the same totals where a salesman is chosen, which the answer's summary gives
            CustomerModel summary = CustomerApi.getAllPageCustomersBySalesMan(new CustomerRequestModel()).blockingFirst().getFirst();
            // The API is called directly and read with blockingFirst. Its summary holds numbers,
            // so the total reads 324.0 rather than the list's formatted 324.00.
            assertEquals("2 324.0", summary.getOweMeCount() + " " + summary.getArAmount());
            row[0].performClick();
            CustomerDetailActivity detail = SignedIn.next(CustomerDetailActivity.class);
            TextView due = detail.findViewById(R.id.all_uncollected_price_tv);
            // The total can show before the document rows arrive, so the wait also needs
            // order_number_tv to exist.
            waitFor(() -> "265.00".contentEquals(due.getText()) && detail.findViewById(R.id.order_number_tv) != null);
            // findViewById returns the first matching view, so this reads the first document row:
            // 7501 waiting for 118.00.
            assertEquals("7501 118.00", ((TextView) detail.findViewById(R.id.order_number_tv)).getText() + " " + ((TextView) detail.findViewById(R.id.price_tv)).getText());
            // The detail's 欠款 is compared with the customer record's ar rather than a fixed
            // figure; its 账户余额 is 0.00.
            assertEquals(BackendServer.shared().records("customer").get(0).get("ar").getAsString() + " 0.00",
                    ((TextView) detail.findViewById(R.id.all_ar_tv)).getText() + " " + ((TextView) detail.findViewById(R.id.account_balance_tv)).getText());
        } finally {
            // Clearing the mode and resetting CustomerClearModelManager keeps the io mode from
            // reaching later tests.
            mode.clear();
            CustomerClearModelManager.setModel(null);
        }
    }

    /** 详情's 结账日 (高阶版, 账期管理 on): 账期设置 saves a fixed day, which the customer's detail reads back. */
    @Test
    public void anAccountPeriodSetFromTheDetailReadsBack() throws Exception {
        // Customer 2 (3003, 陈姐精品) is copied so the account period saved on it can be undone.
        List<JsonObject> customers = BackendServer.shared().records("customer");
        JsonObject before = customers.get(2).deepCopy();
        JsonObject on = new JsonObject();
        // The 结账日 row needs both isCalcCustomerBill on and the 高阶版 edition, which is why both are
        // set before logging in.
        on.addProperty("isCalcCustomerBill", true);
        BackendServer.shared().records("setting/customerbill").add(on);
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "高阶版");
        try {
            SignedIn.logIn();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("cusId", "3003")
                    .putExtra("cusName", "陈姐精品").putExtra("index", CustomerDetailActivity.INDEX_DETAIL);
            Activity detail = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
            // With no period saved, the detail reads 无账期.
            waitFor(() -> "无账期".contentEquals(((TextView) detail.findViewById(R.id.tv_billing_date_set)).getText()));
            detail.findViewById(R.id.layout_billing_date_set).performClick();
            Activity period = SignedIn.next(CustomerAccountDateSettingActivity.class);
            // btn_date picks the fixed-day mode; the day is then written straight into tv_date,
            // and the title's right button saves it.
            period.findViewById(R.id.btn_date).performClick();
            ((TextView) period.findViewById(R.id.tv_date)).setText("5");
            period.findViewById(R.id.right_title_text_view).performClick();
            waitFor(period::isFinishing);

            // A new detail activity loads the customer again, so 固定账期 shows what was saved, not
            // what the first screen held.
            Activity again = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
            waitFor(() -> "固定账期".contentEquals(((TextView) again.findViewById(R.id.tv_billing_date_set)).getText()));
        } finally {
            // The customer, the setting record, the edition and the login are all put back in
            // turn.
            customers.set(2, before);
            BackendServer.shared().records("setting/customerbill").remove(on);
            BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "基础版");
            SignedIn.logIn();
        }
    }

    /** 详情's 商品换绑 (as the detail starts it): the customer's code bound to a sku from its row reads back when the screen opens again. */
    @Test
    public void aCustomersCodeBoundToASkuReadsBack() throws Exception {
        try {
            // drpId names the customer whose codes are bound, 3001 here.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseSkuChangeBindActivity.class).putExtra("drpId", "3001");
            Activity bind = Robolectric.buildActivity(PurchaseSkuChangeBindActivity.class, intent).setup().get();
            RecyclerView rows = bind.findViewById(R.id.recyclerView);
            // Rows appear only after loading, so both conditions are polled together.
            waitFor(() -> !SignedIn.loading() && Screens.row(rows, "A1001-1") != null);
            EditText code = Screens.row(rows, "A1001-1").findViewById(R.id.ed_cus_sku_id);
            code.requestFocus();
            code.setText("LJ-T01");
            Screens.row(rows, "A1001-1").findViewById(R.id.btn_bind).performClick();
            // The toast alone could show before the request has finished, so the wait also needs
            // loading to end.
            waitFor(() -> ShadowToast.showedToast("绑定成功") && !SignedIn.loading());

            // A second screen on the same intent shows the bound code in tv_cus_sku_id, read back
            // from item/skumap.
            Activity again = Robolectric.buildActivity(PurchaseSkuChangeBindActivity.class, intent).setup().get();
            RecyclerView kept = again.findViewById(R.id.recyclerView);
            waitFor(() -> !SignedIn.loading() && Screens.row(kept, "A1001-1") != null);
            assertEquals("LJ-T01", ((TextView) Screens.row(kept, "A1001-1").findViewById(R.id.tv_cus_sku_id)).getText().toString());
        } finally {
            // Clearing item/skumap removes the binding whatever the test reached.
            BackendServer.shared().records("item/skumap").clear();
        }
    }

    /** 客户标签 (客户精细管理, opened as the gated screen itself): a label added is listed among the custom labels. */
    @Test
    public void aLabelAddedInCustomerLabelsIsListed() throws Exception {
        List<JsonObject> labels = BackendServer.shared().records("customer/customerlabel");
        try {
            // Built with no extras, the screen is the gated label screen opened on its own.
            CustomerLabelActivity screen = Robolectric.buildActivity(CustomerLabelActivity.class).setup().get();
            screen.findViewById(R.id.btn_add).performClick();
            Fragment[] input = {null};
            // btn_add opens the DfInputNumber input dialog; its right button saves the text typed.
            waitFor(() -> (input[0] = screen.getSupportFragmentManager().findFragmentByTag("DfInputNumber")) != null);
            ((EditText) input[0].requireView().findViewById(R.id.input_et)).setText("老客户");
            input[0].requireView().findViewById(R.id.right_button_tv).performClick();
            waitFor(() -> SupplierManagerBackendTest.shows(screen.findViewById(R.id.rv), "老客户"));
            // The added label is listed under the custom labels heading, 自定义标签.
            assertTrue(SupplierManagerBackendTest.shows(screen.findViewById(R.id.rv), "自定义标签"));
        } finally {
            labels.clear();
        }
    }

    /** 新增's 添加地址 opens the address form, whose 所在地区 lists the provinces, then a province's cities and districts. */
    @Test
    public void theAreaPickerListsProvincesAndTheirCities() throws Exception {
        // The add screen's 添加地址 opens ModifyAddressActivity, whose 所在地区 opens the area dialog.
        AddCustomerActivity add = openAdd();
        add.findViewById(R.id.address_tv).performClick();
        Activity form = SignedIn.next(ModifyAddressActivity.class);
        form.findViewById(R.id.address_area).performClick();
        ListView[] list = {null};
        // The dialog's list is the second child of the first child of its content view, found
        // among the shown dialogs.
        waitFor(() -> (list[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AddressSelectorBottomDialog)
                .map(d -> (ListView) ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).findFirst().orElse(null)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0);
        // Worked path: province 0 is 广东省; after tapping it, city 1 reads 深圳市; city 0 tapped is
        // 广州市; district 0 is 越秀区, which gives 广东省 广州市 越秀区.
        assertEquals("广东省", list[0].getAdapter().getItem(0));
        shadowOf(list[0]).performItemClick(0);
        waitFor(() -> "深圳市".equals(list[0].getAdapter().getItem(1)));
        shadowOf(list[0]).performItemClick(0);
        waitFor(() -> "越秀区".equals(list[0].getAdapter().getItem(0)));
        shadowOf(list[0]).performItemClick(0);
        assertEquals("广东省 广州市 越秀区", ((TextView) form.findViewById(R.id.address_area)).getText().toString());
    }

    /** 默认物流's chooser, opened from the row, its company tapped and handed back to the screen that opened it. */
    private static void chooseLogistics(Activity from, String company) {
        // Tapping lc_tv starts the chooser; tapping a row sets its result, which receiveResult
        // hands back, because Robolectric does not deliver it by itself.
        from.findViewById(R.id.lc_tv).performClick();
        ChooseExpressCompanyActivity choose = SignedIn.next(ChooseExpressCompanyActivity.class);
        View[] row = {null};
        waitFor(() -> (row[0] = Screens.row(choose.findViewById(R.id.recyclerView), company)) != null);
        row[0].performClick();
        shadowOf(from).receiveResult(choose.getIntent(), Activity.RESULT_OK, shadowOf(choose).getResultIntent());
    }

    /** 默认物流 chosen on 新增 (中通快递) and changed on the detail (顺丰速运) reads back on the reopened detail; 客户日志 lists both steps. */
    @Test
    public void theDefaultLogisticsReadsBackAndTheLogListsItsChanges() throws Exception {
        AddCustomerActivity add = openAdd();
        chooseLogistics(add, "中通快递");
        save(add, "物流客户", "13911113333");
        waitFor(add::isFinishing);
        List<JsonObject> customers = BackendServer.shared().records("customer");
        // The added customer is the last record, so its cusId is read there for the detail and for
        // the cleanup.
        String cusId = customers.get(customers.size() - 1).get("cusId").getAsString();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("cusId", cusId)
                    .putExtra("cusName", "物流客户").putExtra("index", CustomerDetailActivity.INDEX_DETAIL);
            Activity detail = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
            waitFor(() -> "中通快递".contentEquals(((TextView) detail.findViewById(R.id.lc_tv)).getText()));
            chooseLogistics(detail, "顺丰速运");
            // On the detail, choosing a company saves it at once, and 修改成功 marks that it was
            // saved.
            waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
            Activity again = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
            waitFor(() -> "顺丰速运".contentEquals(((TextView) again.findViewById(R.id.lc_tv)).getText()));

            // The log screen is started directly with its title and the customer's cusId, as the
            // detail would start it.
            LogActionActivity.startActivity(again, "客户日志", cusId);
            LogActionActivity log = SignedIn.next(LogActionActivity.class);
            // The log lists both steps, the add with the customer's name and the change with the
            // new company.
            waitFor(() -> Screens.shows(log.findViewById(R.id.recyclerView), "修改默认物流  顺丰速运"));
            assertTrue(Screens.shows(log.findViewById(R.id.recyclerView), "新增客户  物流客户"));
        } finally {
            // Removing the added customer by cusId keeps the seeded count at three for later
            // tests.
            customers.removeIf(c -> cusId.equals(c.get("cusId").getAsString()));
        }
    }

    /** 筛选 opened again: its rows go into the popup's list with the list's notice, on the main thread, not while they are made on another thread, with the popup's list laid out meanwhile. */
    @Test
    public void theFilterPopupsRowsReachItsListWithItsNotice() throws Exception {
        // The popup is opened and dismissed once first, so the test looks at the popup opened a
        // second time.
        CustomerManagerListActivity list = Robolectric.buildActivity(CustomerManagerListActivity.class).setup().get();
        waitFor(() -> list.getMList().size() == 3);
        list.findViewById(R.id.ll_filter).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        first.dismiss();
        TestScheduler computation = new TestScheduler();
        // Until the handler is reset, every computation scheduler is this TestScheduler, so work
        // sent there runs only when triggerActions is called.
        RxJavaPlugins.setComputationSchedulerHandler(s -> computation);
        RecyclerView rows;
        try {
            list.findViewById(R.id.ll_filter).performClick();
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != first);
            // The new popup is told apart from the first by identity, and its list is read before
            // any computation work has run.
            rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv);
            int laidOut = rows.getAdapter().getItemCount();
            // Runs the pending computation work on the test thread.
            computation.triggerActions();
            // The adapter count is unchanged after that work, so the rows were not put into the
            // adapter from the computation thread.
            assertEquals(laidOut, rows.getAdapter().getItemCount());
        } finally {
            // The handler is reset in finally, so no later test runs on the test scheduler.
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
        // Once the normal schedulers are back, the rows reach the list, 客户等级 among them.
        waitFor(() -> SupplierManagerBackendTest.shows(rows, "客户等级"));
    }

    @Test
    public void addingBeyondTheEditionsCustomerLimitIsRefused() throws Exception {
        // A limit of 3 equals the seeded customers, so 新增 is refused; the finally block sets it
        // back to 50.
        BackendServer.shared().records("company").get(0).addProperty("limitCusCount", 3);
        try {
            CustomerManagerListActivity list = Robolectric.buildActivity(CustomerManagerListActivity.class).setup().get();
            list.findViewById(R.id.ll_add).performClick();
            Fragment[] hint = {null};
            waitFor(() -> (hint[0] = list.getSupportFragmentManager().findFragmentByTag("DFIosStyleHint")) != null);
            assertTrue(SupplierManagerBackendTest.shows(hint[0].requireView(), "您当前客户数已经达到3，如需添加客户可点击【领取档口版(客户数无限制)】可试用3天。"));
            // No activity was started, so the refusal stops the add screen from opening.
            assertNull(shadowOf(list).getNextStartedActivity());
        } finally {
            BackendServer.shared().records("company").get(0).addProperty("limitCusCount", 50);
        }
    }

    @Test
    public void blankNameAndBadPhoneAreRefusedWithTheirMessages() throws Exception {
        AddCustomerActivity add = openAdd();
        // ensure_tv starts disabled on an empty form.
        assertFalse(add.findViewById(R.id.ensure_tv).isEnabled());
        // A name of two spaces gets the same message as an empty one, so it counts as blank.
        save(add, "  ", "");
        assertEquals("请输入开单名称", ShadowToast.getTextOfLatestToast());
        // Each case uses a fresh add screen from openAdd; a seven-digit phone is refused with its
        // own message.
        save(openAdd(), "赵家小店", "1391111");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
    }
}
