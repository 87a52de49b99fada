/*
 * Drives the 开单 tab end to end against BackendServer's shared records, reading results both from
 * the screens and from the record lists. Each test logs in afresh in @Before. bill() builds a new
 * MainActivity, answers its customer picker and scans codes. checkout() and payInCash() step
 * through NewOrderPayActivity and PayMoneyActivity, and next() builds each screen the app starts
 * from the intent it queued. The record lists and the singletons (BillingDataManager,
 * UserConfigManager, JustSP) outlive a test, so a test that changes them puts them back in
 * finally. It does this by clearing what it appended, copying deep-copied entries back onto the
 * same live objects, or resetting properties.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.tortarel.juhuotong.speed.tools.SignedIn.forgetEarlierReceivers;
import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.switchOf;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static com.tortarel.juhuotong.speed.ui.home.Screens.shows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.jht.basemodule.model.LoginModel;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MoneyPopu;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.ConfigApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.login.LoginApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.netcallback.SuccessFailureCallBack;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.HangOrderApi;
import com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal.BalanceChangeListActivity;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.ActivityLauncher;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.goods.activity.GoodsListActivity;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseDrpActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.HangListActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.HangListLogActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.InoutOrdersNewActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ManualDeliveryActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.OrderDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.SkuBillingActivity;
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.BillingDataHelper;
import com.tortarel.juhuotong.speed.ui.order.activity.CustomerOrderLabelActivity;
import com.tortarel.juhuotong.speed.ui.order.activity.SaleOrderPaySuccessActivity;
import com.tortarel.juhuotong.speed.ui.order.activity.pay.NewOrderPayActivity;
import com.tortarel.juhuotong.speed.ui.order.activity.pay.PayMoneyActivity;
import com.tortarel.juhuotong.speed.ui.order.activity.pay.PayRequestHelper;
import com.tortarel.juhuotong.speed.ui.setting.activity.BillingPriceSettingActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.ChooseGoodsTypeSetActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.GoodsPriceLevelSetActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.SaleSettingActivity;
import com.tortarel.juhuotong.speed.warehouse.widget.ShopDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * The 开单 tab against the backend stand-in, from the main screen: a customer and goods scanned by
 * code make a bill whose totals the page works out; checked out, it is saved on credit or paid in
 * cash, or shipped at once (a return: as a return document); a held bill comes back from the held
 * list and, billed, leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class BillingPageFragmentBackendTest {
    /**
     * Set by asynchronous callbacks and polled by waitFor. It is reset to false before each wait,
     * so a wait never ends on an earlier call's answer.
     */
    private boolean done;
    /**
     * The MainActivity that bill() last built. Each bill() call replaces it, so later lookups read
     * the newest bill.
     */
    private Activity main;

    /**
     * Searches depth first and taps the first TextView whose text equals the given one. It returns
     * performClick's result, which is false when that view has no click listener, and false when
     * no view matches.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Casts the view to TextView, so the id must name a TextView on that screen.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next screen the app starts of that class, set up from the intent the app gave. */
    private static <T extends Activity> T next(Class<T> type) {
        Intent intent = null;
        // Up to 200 polls, with idle(20) after each empty one. Intents for other classes are taken
        // off the queue and dropped, so the screen returned is the first one of the wanted class.
        for (int i = 0; i < 200 && (intent == null || !intent.getComponent().getClassName().equals(type.getName())); i++) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) idle(20);
        }
        assertNotNull(type.getSimpleName() + " not started", intent);
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // 提交成功 asks for the user's printers as it opens: their answer comes before the test goes on
        if (screen instanceof SaleOrderPaySuccessActivity) {
            // Waits until OkHttp has no running call, so the printers' request has answered.
            waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
            // Then runs the main looper, so the callbacks that the answer posted have taken effect
            // before the test reads the screen.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    private static void clickPopup(String item) {
        // The click's result is not checked; a missing item shows only later, as a failed wait or
        // assertion.
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
        // Gives the tap's work time to run before the caller goes on.
        idle(300);
    }

    @Before
    public void logIn() throws Exception {
        // Called before logging in, so receivers left by earlier tests do not act on this test's
        // broadcasts.
        forgetEarlierReceivers();
        // login() yields the account and the password as the first two elements.
        String[] user = BackendServer.shared().login();
        done = false; // a second login in a test waits for its own answer, not the first's
        LoginApi.loginWithAccountPwd(user[0], user[1], new OkHttpCallback<LoginModel>() {
            @Override public void onResponse(int code, LoginModel response, int id) { done = true; }
            // A failed login throws inside the callback, so the test fails instead of waiting on
            // done.
            @Override public void onError(int code, String errorMessage, int id, OkHttpRequest r) { throw new AssertionError(errorMessage); }
        });
        waitFor(() -> done);
        done = false;
        // The login's configuration is loaded after the login itself, and the test waits for it,
        // so screens built later read it.
        ConfigApi.getLoginData().subscribe(c -> done = true, e -> { throw new AssertionError(e); });
        waitFor(() -> done);
        // The bill is a singleton; clearing it keeps lines or a customer from an earlier test off
        // this test's bill.
        BillingDataManager.getInstance().clear();
    }

    /**
     * The main screen's 开单 tab with a customer chosen (as the customer list answers it) and the
     * codes scanned.
     */
    private void bill(String cusId, String cusName, String... codes) {
        // A new MainActivity on every call, so a second bill() in one test starts from an empty
        // screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the main screen's startup requests answer before the customer is chosen.
        idle(1000);
        main.findViewById(R.id.tv_customer).performClick();
        idle(300);
        // The customer tap starts ChooseDrpActivity for a result. That screen is not built: the
        // test checks the request and answers it directly.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ChooseDrpActivity.class.getName(), request.getComponent().getClassName());
        // Answers as the customer list would, with RESULT_OK and the chosen customer under the
        // "drpModel" extra.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("drpModel", new DrpModel(cusId, cusName)));
        idle(500);
        // The codes are scanned in the order given, so a code repeated n times puts n pieces of
        // that SKU on the bill.
        for (String code : codes) scan(code);
    }

    private void scan(String code) {
        EditText scan = main.findViewById(R.id.ed_input);
        // Setting the text alone adds nothing; the editor action below submits it.
        scan.setText(code);
        // IME_ACTION_DONE submits the code as the keyboard's done key does.
        scan.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Lets the code's lookup answer and the line be added before the next scan.
        idle(600);
    }

    /** 去结算 on the bill, then the checkout screen with 仅开单 (or the way given) chosen. */
    private NewOrderPayActivity checkout(String... way) {
        main.findViewById(R.id.tv_goto_pay).performClick();
        // The checkout screen is built from the intent that 去结算 queued.
        NewOrderPayActivity pay = next(NewOrderPayActivity.class);
        idle(500);
        // btn_status_type opens the popup of ways to place the order; the chosen item is tapped by
        // its text.
        pay.findViewById(R.id.btn_status_type).performClick();
        // Without an argument the order is placed as 仅开单; "开单并发货" ships it at once.
        clickPopup(way.length > 0 ? way[0] : "仅开单");
        return pay;
    }

    private List<JsonObject> orders() throws Exception {
        // The live list, not a copy: what the app saves shows up in it, and what a test removes
        // from it is gone for later requests.
        return BackendServer.shared().records("saleorder");
    }

    @Test
    public void billsTwoGoodsAndSavesTheOrderOnCredit() throws Exception {
        // Five scans make two lines: A1001-1 twice and A1002-1 three times.
        bill("3001", "李记服装店", "A1001-1", "A1001-1", "A1002-1", "A1002-1", "A1002-1");
        RecyclerView lines = main.findViewById(R.id.rv_billing);
        // The first line is A1002's, the style scanned last: 3 × 129.00 = 387.00.
        assertEquals("387.00", ((TextView) lines.getChildAt(0).findViewById(R.id.tv_amount_kuan)).getText().toString());
        assertEquals("5", text(main, R.id.tv_qty_billing));
        // 2 × 59.00 + 3 × 129.00 = 118.00 + 387.00 = 505.00.
        assertEquals("505.00", text(main, R.id.tv_amount_billing));
        // The count before checkout is the index at which the saved order will be appended.
        int before = orders().size();

        NewOrderPayActivity pay = checkout();
        assertEquals("505.00", text(pay, R.id.tv_amount_wait_pay));
        // the customer's debt and balance before the order, as the checkout answers them
        assertEquals("已欠款 265.00(不允许欠款)", text(pay, R.id.tv_owe_money));
        assertEquals("余额 0.00", text(pay, R.id.tv_balance));
        pay.findViewById(R.id.btn_order_without_money).performClick();
        next(SaleOrderPaySuccessActivity.class);
        // Exactly one order was added by placing the bill on credit.
        assertEquals(before + 1, orders().size());
        JsonObject saved = orders().get(before);
        // One item per SKU line, not one per scan.
        assertEquals(2, saved.getAsJsonArray("items").size());
        // what the sale leaves to pay is the customer's debt now
        JsonObject customer = BackendServer.shared().records("customer").stream().filter(c -> "3001".equals(c.get("cusId").getAsString())).findFirst().get();
        // The customer's debt of 265.00 plus the unpaid 505.00 gives 770.00. The record is live,
        // so it already holds the server's update.
        assertEquals("770.00", customer.get("ar").getAsString());

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(MainActivity.INDEX_ORDER, false);
        // The order tab's list is a different RecyclerView from the billing page's lines.
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // the newest order is listed first
        waitFor(() -> shows(list, saved.get("oId").getAsString()));
        // 作废 from its detail: it is owed no more (the debt is as before the sale for the later tests)
        Screens.row(list, saved.get("oId").getAsString()).findViewById(R.id.layout_content).performClick();
        // The row tap starts the detail for a result; the detail is built from that intent.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> "李记服装店".equals(text(detail, R.id.tv_cus_name)));
        assertEquals("未发货 ￥505.00", text(detail, R.id.tv_status) + " " + text(detail, R.id.tv_ar));
        // the company's default shop and warehouse, and the user as its seller
        assertEquals("演示商贸档口 主仓 Zhang", text(detail, R.id.tv_shop) + " " + text(detail, R.id.tv_warehouse) + " " + text(detail, R.id.tv_seller));
        detail.findViewById(R.id.layout_more).performClick();
        idle(300);
        // The more sheet lists actions as rows; 作废 then asks for confirmation in a popup, answered
        // by clickPopup.
        Screens.row(ShadowDialog.getLatestDialog().findViewById(R.id.rv), "作废").performClick();
        clickPopup("作废");
        waitFor(() -> "已作废".equals(text(detail, R.id.tv_status)));
        // The same live customer record: after the void, its debt is back to 265.00.
        assertEquals("265.00", customer.get("ar").getAsString());
        // nor does its detail read anything to pay (欠款, 未付)
        assertEquals("￥0.00 0.00", text(detail, R.id.tv_ar) + " " + text(detail, R.id.tv_un_paid));
        // its 订单日志 holds the two steps: 开单 and 作废
        detail.findViewById(R.id.layout_more).performClick();
        idle(300);
        Screens.row(ShadowDialog.getLatestDialog().findViewById(R.id.rv), "订单日志").performClick();
        // The log screen gets its entries as a serializable "list" extra, so they are counted from
        // the intent without building the screen.
        assertEquals(2, ((List<?>) shadowOf(detail).getNextStartedActivity().getSerializableExtra("list")).size());
    }

    /** 立即收款 on the checkout screen, then the payment screen with cash tapped (it takes what is left to pay). */
    private PayMoneyActivity payInCash(NewOrderPayActivity pay) {
        pay.findViewById(R.id.btn_get_pay).performClick();
        // 立即收款 starts PayMoneyActivity, built here from its intent.
        PayMoneyActivity money = next(PayMoneyActivity.class);
        RecyclerView rows = money.findViewById(R.id.layout_content_payment);
        // The payment rows come from the server, so the wait is for the cash row to appear.
        waitFor(() -> Screens.row(rows, "现金") != null);
        Screens.row(rows, "现金").findViewById(R.id.ed_amount).performClick();
        // Gives the tap time to fill the amount before the caller reads or pays it.
        idle(300);
        return money;
    }

    /** The lines' list takes the height left (and scrolls), so the bill's count and amount stay in sight below it. */
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void theCountAndAmountStayInSightWithTwoLines() {
        // Two scans, one piece of each style.
        bill("3001", "李记服装店", "A1001-1", "A1002-1");
        View amount = main.findViewById(R.id.tv_amount_billing);
        Rect shown = new Rect();
        // A visible rect whose height equals the view's height means the view is fully in sight,
        // not clipped at the bottom.
        assertTrue(amount.getGlobalVisibleRect(shown) && shown.height() == amount.getHeight());
        // One piece of each: 59.00 + 129.00 = 188.00.
        assertEquals("188.00", text(main, R.id.tv_amount_billing));
    }

    /** Checkout's content scrolls, so 欠款开单 and 立即收款 with the customer's debt and balance stay in sight below it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void checkoutsButtonsStayInSight() {
        // The screen height is 640dp here, smaller than the class's 1200dp, so the checkout's
        // content must scroll to keep the buttons in view.
        bill("3001", "李记服装店", "A1001-1", "A1002-1");
        NewOrderPayActivity pay = checkout();
        for (int id : new int[] {R.id.btn_order_without_money, R.id.btn_get_pay, R.id.tv_owe_money, R.id.tv_balance}) {
            View view = pay.findViewById(id);
            Rect shown = new Rect();
            // The resource entry name is the assertion's message, so a failure names the view that
            // is cut off.
            assertTrue(pay.getResources().getResourceEntryName(id), view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
        }
    }

    /** 装箱开单: boxes typed on a line whose goods have no per-box size stored count one piece a box. */
    @Test
    public void boxesTypedWithNoPerBoxSizeCountOnePieceABox() {
        // Box mode is a flag on the singleton, so it is switched off again in finally for the
        // tests that follow.
        BillingDataManager.getInstance().enabledBoxMode = true;
        try {
            bill("3001", "李记服装店", "A1001-1");
            // In box mode the lines are in rv_billing_box, not rv_billing.
            RecyclerView lines = main.findViewById(R.id.rv_billing_box);
            View line = null;
            // Takes the first laid-out row that has a box-count field.
            for (int i = 0; line == null && i < lines.getChildCount(); i++) {
                if (lines.getChildAt(i).findViewById(R.id.ed_qty) != null) line = lines.getChildAt(i);
            }
            EditText boxes = line.findViewById(R.id.ed_qty);
            // Focused first, as a typed entry would be, before the text changes.
            boxes.requestFocus();
            boxes.setText("3");
            idle(300);
            // 3 boxes at one piece a box gives 3 pieces on the line.
            assertEquals("3", ((TextView) line.findViewById(R.id.ed_sku_qty)).getText().toString());
            // The bill's count follows the line: 3 pieces.
            assertEquals("3", text(main, R.id.tv_qty_billing));
        } finally {
            BillingDataManager.getInstance().enabledBoxMode = false;
        }
    }

    @Test
    public void aBillLinesStyleNumberOpensTheStyleWithAllItsColours() throws Exception {
        bill("3001", "李记服装店", "A1001-1");
        ((RecyclerView) main.findViewById(R.id.rv_billing)).getChildAt(0).findViewById(R.id.tv_i_id).performClick();
        // The scanned SKU is 白色;M, so a dialog that shows 黑色 lists colours beyond the one on the
        // bill.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "黑色"));
    }

    @Test
    public void theSearchDialogFindsADownloadedGoodByItsNameAndPutsItOnTheBill() {
        // logged in as the login screen leaves it: the main screen then downloads the goods to the phone, all of them
        // (no cursor of an earlier download: the settings store outlives a test)
        boolean loggedIn = LocalTagManager.isLoginTag();
        // The login tag is set here, and its earlier state is kept to restore in finally.
        LocalTagManager.updateLoginTag();
        // The empty download cursor makes the download start from the beginning.
        JustSP.getInstance().addJustSetting("goods_begin_date", "");
        try {
            bill("3001", "李记服装店");
            // The cursor is written once the download ends, so a non-empty value means the goods
            // are on the phone.
            waitFor(() -> !JustSP.getInstance().getJustSetting("goods_begin_date", "").isEmpty());
            main.findViewById(R.id.btn_goto_search).performClick();
            idle(500);
            Dialog search = ShadowDialog.getLatestDialog();
            ((EditText) search.findViewById(R.id.ed_search)).setText("纯棉");
            RecyclerView rows = search.findViewById(R.id.rv_search);
            // The row for A1001 appears once the local search has run.
            waitFor(() -> Screens.row(rows, "A1001") != null);
            Screens.row(rows, "A1001").findViewById(R.id.layout_content).performClick();
            // The sheet is a new dialog; the wait requires it to differ from the search dialog and
            // to carry btn_add_all.
            waitFor(() -> ShadowDialog.getLatestDialog() != search && ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_all) != null);
            Dialog skus = ShadowDialog.getLatestDialog();
            // the colour's sizes are rows on the sheet (each one's quantity field in sight), 去结算 under them
            RecyclerView sizes = skus.findViewById(R.id.rv_skus_normal);
            // Three size rows, one per size of the colour.
            waitFor(() -> sizes.getChildCount() == 3);
            // The last size row's quantity field is in sight.
            assertTrue(sizes.getChildAt(2).findViewById(R.id.ed_checked_qty).getGlobalVisibleRect(new Rect()));
            assertTrue(skus.findViewById(R.id.btn_goto_pay).getGlobalVisibleRect(new Rect()));
            // 确定 is for a line already on the bill: adding, it is not offered
            assertEquals(View.GONE, skus.findViewById(R.id.btn_commit).getVisibility());
            // one more of each size of the colour shown (白色: M, L, XL), then 继续选款 puts them on the bill
            skus.findViewById(R.id.btn_add_all).performClick();
            skus.findViewById(R.id.btn_goon_choose).performClick();
            idle(500);
            // 3 pieces, one of each size.
            assertEquals("3", text(main, R.id.tv_qty_billing));
            // 3 × 59.00 = 177.00.
            assertEquals("177.00", text(main, R.id.tv_amount_billing));
            // SKU billing (选款模式 按SKU: its goods are downloaded by SKU) lists them for an empty search
            UserConfigManager.updateOrderSelectSkuType("SKU");
            // The SKU billing screen is built directly, as opened without a search text.
            Activity skuBilling = Robolectric.buildActivity(SkuBillingActivity.class).setup().get();
            // (the newest first: A1002's sizes)
            waitFor(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()) && shows(skuBilling.findViewById(R.id.recyclerView), "A1002"));
            // the search above the rows, 立即结算 and the number pad under them, in sight
            for (int id : new int[] {R.id.ed_search, R.id.btn_cal, R.id.keyboard_view}) assertTrue(skuBilling.findViewById(id).getGlobalVisibleRect(new Rect()));
            // the pad's 确定 folds it, its room going to the rows
            View skuRows = skuBilling.findViewById(R.id.recyclerView);
            // The rows' height is taken before the pad is folded, to compare after.
            int rowsHeight = skuRows.getHeight();
            clickText(skuBilling.findViewById(R.id.keyboard_view), "确定");
            idle(500);
            // The folded pad is no longer visible anywhere on screen.
            assertFalse(skuBilling.findViewById(R.id.keyboard_view).getGlobalVisibleRect(new Rect()));
            // The rows take the room the pad gave up.
            assertTrue(skuRows.getHeight() > rowsHeight);
        } finally {
            // Resets the shared settings even when an assertion fails: the select type, and the
            // login tag when it was not set before the test.
            UserConfigManager.updateOrderSelectSkuType("");
            if (!loggedIn) LocalTagManager.removeLoginTag();
        }
    }

    @Test
    public void paysTheBillInCash() throws Exception {
        // One piece of each style: 59.00 + 129.00 = 188.00.
        bill("3001", "李记服装店", "A1001-2", "A1002-2");
        PayMoneyActivity money = payInCash(checkout());
        // The cash row is the first payment row, and its amount was filled by payInCash's tap.
        EditText cash = ((RecyclerView) money.findViewById(R.id.layout_content_payment)).getChildAt(0).findViewById(R.id.ed_amount);
        // The tap filled in all that is left to pay.
        assertEquals("188.00", cash.getText().toString());
        int before = orders().size();

        money.findViewById(R.id.btn_pay).performClick();
        SaleOrderPaySuccessActivity success = next(SaleOrderPaySuccessActivity.class);
        // The new order is the one appended at the index counted before.
        JsonObject saved = orders().get(before);
        // The pay saved is cash in the full amount.
        assertEquals("188.00", saved.getAsJsonArray("pays").get(0).getAsJsonObject().get("amount").getAsString());
        // The success screen shows the saved order's id.
        assertEquals(saved.get("oId").getAsString(), text(success, R.id.tv_orderid));
    }

    /** 余额支付: what the sale pays from the customer's balance comes off it, and the customer's 余额变动明细 lists it. */
    @Test
    public void aBillPaidFromTheBalanceLowersItAndIsListed() throws Exception {
        // The first customer record gets a balance of 100.00 for this test; finally removes the
        // property again.
        JsonObject customer = BackendServer.shared().records("customer").get(0);
        customer.addProperty("amount", "100.00");
        try {
            bill("3001", "李记服装店", "A1001-2");
            checkout().findViewById(R.id.btn_get_pay).performClick();
            PayMoneyActivity money = next(PayMoneyActivity.class);
            RecyclerView rows = money.findViewById(R.id.layout_content_payment);
            // The balance row's label starts with "余额（" and continues with the amount available.
            waitFor(() -> Screens.row(rows, "余额（") != null);
            // Tapping its amount field takes the amount to pay from the balance.
            Screens.row(rows, "余额（").findViewById(R.id.ed_amount).performClick();
            idle(300);
            money.findViewById(R.id.btn_pay).performClick();
            next(SaleOrderPaySuccessActivity.class);
            // 100.00 − 59.00 = 41.00. The live record already holds the server's change.
            assertEquals("41.00", customer.get("amount").getAsString());
            Activity changes = Robolectric.buildActivity(BalanceChangeListActivity.class,
                    new Intent().putExtra("cusId", "3001").putExtra("isCustomer", true)).setup().get();
            // The change list shows the balance after the pay.
            waitFor(() -> shows(changes.findViewById(R.id.recyclerView), "余额：41.00"));
        } finally {
            customer.remove("amount");
            // Clears the balance history the pay created, so later tests see none.
            BackendServer.shared().records("customerfund/purchaserbalance").clear();
        }
    }

    /** 收款 on a saved order offers the balance left, takes only its new 余额支付 off it (the earlier pays are sent again), and 作废转余额 puts what was paid back: each a line of 余额变动明细. */
    @Test
    public void anOrdersPayFromTheBalanceAndItsVoidToTheBalanceAreLines() throws Exception {
        JsonObject customer = BackendServer.shared().records("customer").get(0);
        // The customer starts with a balance of 100.00; finally removes it again.
        customer.addProperty("amount", "100.00");
        try {
            bill("3001", "李记服装店", "A1001-2");
            int before = orders().size();
            checkout().findViewById(R.id.btn_get_pay).performClick();
            PayMoneyActivity money = next(PayMoneyActivity.class);
            RecyclerView rows = money.findViewById(R.id.layout_content_payment);
            waitFor(() -> Screens.row(rows, "余额（") != null);
            EditText balance = Screens.row(rows, "余额（").findViewById(R.id.ed_amount);
            balance.performClick();
            // Only 20 of the 59.00 come from the balance at checkout.
            balance.setText("20");
            money.findViewById(R.id.btn_pay).performClick();
            next(SaleOrderPaySuccessActivity.class);
            String oId = orders().get(before).get("oId").getAsString();
            // Reopens 收款 for the saved order, as its screen does, from main.
            PayMoneyActivity.startActivity(main, oId, null);
            PayMoneyActivity again = next(PayMoneyActivity.class);
            RecyclerView pays = again.findViewById(R.id.layout_content_payment);
            // The balance offered is what is left: 100.00 − 20.00 = 80.00.
            waitFor(() -> Screens.row(pays, "余额（¥80.00") != null);
            // Tapping the field takes the remaining 39.00 (59.00 − 20.00) from the balance.
            Screens.row(pays, "余额（").findViewById(R.id.ed_amount).performClick();
            idle(300);
            again.findViewById(R.id.btn_pay).performClick();
            next(SaleOrderPaySuccessActivity.class);
            // 80.00 − 39.00 = 41.00. The earlier 20.00 is sent again but is not taken off a second
            // time.
            assertEquals("41.00", customer.get("amount").getAsString());

            // The detail is opened by order id, not through a list.
            OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("orderId", oId)).setup().get();
            waitFor(() -> "李记服装店".equals(text(detail, R.id.tv_cus_name)));
            detail.findViewById(R.id.layout_more).performClick();
            idle(300);
            Screens.row(ShadowDialog.getLatestDialog().findViewById(R.id.rv), "作废").performClick();
            // 作废转余额 voids the order and puts what was paid back onto the balance.
            clickPopup("作废转余额");
            waitFor(() -> "已作废".equals(text(detail, R.id.tv_status)));
            // 41.00 + 59.00 = 100.00, the balance before the sale.
            assertEquals("100.00", customer.get("amount").getAsString());
            Activity changes = Robolectric.buildActivity(BalanceChangeListActivity.class,
                    new Intent().putExtra("cusId", "3001").putExtra("isCustomer", true)).setup().get();
            // The list holds both the pay's line and the refund's line.
            waitFor(() -> shows(changes.findViewById(R.id.recyclerView), "余额：41.00") && shows(changes.findViewById(R.id.recyclerView), "订单退款"));
        } finally {
            customer.remove("amount");
            BackendServer.shared().records("customerfund/purchaserbalance").clear();
        }
    }

    /** A price changed on the bill and kept (记住) at payment: the customer's next bill of that good comes at it. */
    @Test
    public void aChangedPriceRememberedIsTheCustomersNextPrice() throws Exception {
        // The count before the test, so finally can drop every order this test appended.
        int before = orders().size();
        try {
            bill("3002", "王氏批发", "A1001-2");
            ((RecyclerView) main.findViewById(R.id.rv_billing)).getChildAt(0).findViewById(R.id.layout_price_kuan).performClick();
            // The dialog fragment is added asynchronously, so the test waits for it in the
            // fragment manager.
            waitFor(() -> ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("DFModifyPrice") != null);
            View price = ((DialogFragment) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("DFModifyPrice")).requireView();
            ((EditText) price.findViewById(R.id.new_price_et)).setText("55");
            price.findViewById(R.id.ensure_tv).performClick();
            idle(300);
            // Paying in cash with a changed price brings up a dialog before the order is placed.
            payInCash(checkout()).findViewById(R.id.btn_pay).performClick();
            idle(300);
            // 记住 keeps the changed price for the customer; the test fails if the dialog has no
            // such button.
            assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "记住"));
            next(SaleOrderPaySuccessActivity.class);
            // A new bill for the same customer and SKU.
            bill("3002", "王氏批发", "A1001-2");
            // One piece at the remembered 55.00.
            assertEquals("55.00", text(main, R.id.tv_amount_billing));
        } finally {
            // Removes every order appended here, including when an assertion fails.
            orders().subList(before, orders().size()).clear();
        }
    }

    /**
     * 销售设置 reads the flags saved on their own screens: 开单销售价格管控 switched on reads 开启, and with 选款模式 按SKU and
     * 显示客户商品编码 on, SKU billing offers each line's 绑定客户货号, and reads a code bound for the customer as the line's 客户货号.
     */
    @Test
    public void theSaleSettingsReadTheFlagsSavedOnTheirOwnScreens() throws Exception {
        // The price-control setting's records are live; the first is copied so finally can put the
        // original back.
        List<JsonObject> ctrl = BackendServer.shared().records("setting/salepricectrl");
        JsonObject seed = ctrl.get(0).deepCopy();
        boolean loggedIn = LocalTagManager.isLoginTag();
        try {
            // The settings row is found by its tag; the tap starts the price-control screen.
            Robolectric.buildActivity(SaleSettingActivity.class).setup().get().getWindow().getDecorView().findViewWithTag("开单销售价格管控").performClick();
            BillingPriceSettingActivity price = next(BillingPriceSettingActivity.class);
            waitFor(() -> !SignedIn.loading());
            // switchOf gives the switch inside the slide view, tapped to turn control on.
            switchOf(price.findViewById(R.id.slideView)).performClick();
            // Saving closes the screen, which the wait below relies on.
            price.findViewById(R.id.right_text_view).performClick();
            waitFor(price::isFinishing);
            // A new settings screen reads the saved flag again.
            SaleSettingActivity sale = Robolectric.buildActivity(SaleSettingActivity.class).setup().get();
            waitFor(() -> shows(sale.findViewById(R.id.billingPriceSetting), "开启"));

            // 选款模式 is behind the edition's gate: opened as its row opens it
            ChooseGoodsTypeSetActivity choose = Robolectric.buildActivity(ChooseGoodsTypeSetActivity.class).setup().get();
            waitFor(() -> !SignedIn.loading());
            // Chooses 按SKU as the select mode.
            choose.findViewById(R.id.btn_sku).performClick();
            waitFor(() -> !SignedIn.loading());
            // Turns on 显示客户商品编码.
            switchOf(choose.findViewById(R.id.item_show_customer_sku_id)).performClick();
            // Waits until both settings have been saved before moving on.
            waitFor(() -> !SignedIn.loading() && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
            // logged in as the login screen leaves it: the main screen then downloads the goods (by SKU) to the phone
            LocalTagManager.updateLoginTag();
            // Clears the download cursor so the download starts from the beginning.
            JustSP.getInstance().addJustSetting("goods_begin_date", "");
            bill("3001", "李记服装店");
            // A non-empty cursor means the download has finished.
            waitFor(() -> !JustSP.getInstance().getJustSetting("goods_begin_date", "").isEmpty());
            main.findViewById(R.id.btn_goto_search).performClick();
            // With 按SKU set, the search button starts SkuBillingActivity, built from its intent.
            RecyclerView rows = next(SkuBillingActivity.class).findViewById(R.id.recyclerView);
            // Before a code is bound, the row offers the binding button.
            waitFor(() -> Screens.row(rows, "浅蓝;29") != null && Screens.row(rows, "浅蓝;29").findViewById(R.id.btn_bind_cus_sku_id).getVisibility() == View.VISIBLE);
            waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
            // the customer's code for it bound (客户商品编码): the row reads 客户货号 LJ-QL29, 绑定客户货号 no longer offered
            ItemApi.INSTANCE.saveSkuMap("", "A1002-1", "LJ-QL29", "3001").blockingGet();
            // A new screen, so the rows are loaded again with the binding.
            RecyclerView again = Robolectric.buildActivity(SkuBillingActivity.class).setup().get().findViewById(R.id.recyclerView);
            waitFor(() -> Screens.row(again, "浅蓝;29") != null && shows(Screens.row(again, "浅蓝;29").findViewById(R.id.tv_cus_sku_id), "LJ-QL29"));
            assertEquals(View.GONE, Screens.row(again, "浅蓝;29").findViewById(R.id.btn_bind_cus_sku_id).getVisibility());
            waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        } finally {
            // Clears every record this test created and resets the flags and the login tag, so
            // later tests bill without SKU mode.
            BackendServer.shared().records("item/skumap").clear();
            ctrl.set(0, seed);
            BackendServer.shared().records("setting/openorderselectskuconfig").clear();
            BillingDataManager.getInstance().showCusSkuCode = false;
            UserConfigManager.updateOrderSelectSkuType("");
            if (!loggedIn) LocalTagManager.removeLoginTag();
        }
    }

    /** 商品等级价格规则设置: A1001 白色;M at 90折 for 1级 (53.10) is the price a level-1 customer's bill takes it at; a level-2 customer keeps 59.00. */
    @Test
    public void aLevelsPriceRuleIsTheBillsPriceForTheLevelsCustomers() throws Exception {
        try {
            GoodsPriceLevelSetActivity levels = Robolectric.buildActivity(GoodsPriceLevelSetActivity.class).setup().get();
            // The SKU rows of the level-price screen.
            RecyclerView skus = levels.findViewById(R.id.recyclerView);
            waitFor(() -> !SignedIn.loading() && Screens.row(skus, "白色;M") != null);
            Screens.row(skus, "白色;M").findViewById(R.id.tv_set_price).performClick();
            // Tapping a row's price opens a dialog whose recycler lists the levels.
            RecyclerView set = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
            waitFor(() -> Screens.row(set, "1级") != null);
            EditText rate = Screens.row(set, "1级").findViewById(R.id.et_value);
            // Focused before typing, as a tap on the field would leave it.
            rate.requestFocus();
            rate.setText("90");
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
            // Waits both for the save's toast and for loading to end.
            waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()) && !SignedIn.loading());
            bill("3001", "李记服装店", "A1001-1");
            // One piece at 90% of 59.00: 59.00 × 0.9 = 53.10.
            assertEquals("53.10", text(main, R.id.tv_amount_billing));
            // the same bill for 陈姐精品 (2级): both pieces at 59.00
            bill("3003", "陈姐精品", "A1001-1");
            // A level-2 customer's bill keeps the list price: 2 × 59.00 = 118.00.
            assertEquals("118.00", text(main, R.id.tv_amount_billing));
        } finally {
            // Clears the level rules so later bills take list prices.
            BackendServer.shared().records("cuspricerule/cuspricerule").clear();
        }
    }

    @Test
    public void aBillPlacedWithShippingIsSentFromTheStock() throws Exception {
        // The live SKU record whose stock the shipment lowers.
        JsonObject sku = BackendServer.shared().records("sku").stream().filter(s -> s.get("skuId").getAsString().equals("A1002-3")).findFirst().get();
        JsonObject returned = BackendServer.shared().records("sku").stream().filter(s -> s.get("skuId").getAsString().equals("A1001-1")).findFirst().get();
        // Deep copies of both SKUs, to copy their fields back in finally.
        JsonObject stock = sku.deepCopy(), returnedStock = returned.deepCopy();
        // Copies of all styles, since the shipment changes their stock too.
        List<JsonObject> styles = BackendServer.shared().records("item").stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList());
        int before = orders().size();
        // The count of outbound documents, to remove those the test adds.
        int sent = BackendServer.shared().records("saleout").size();
        try {
            bill("3002", "王氏批发", "A1002-3", "A1002-3");
            // 开单并发货 ships the order as it is placed.
            PayMoneyActivity money = payInCash(checkout("开单并发货"));
            money.findViewById(R.id.btn_pay).performClick();
            SaleOrderPaySuccessActivity success = next(SaleOrderPaySuccessActivity.class);
            // The success screen's status reads 已发货 once the order has shipped.
            waitFor(() -> "已发货".equals(text(success, R.id.tv_statu)));
            assertEquals("Sent", orders().get(before).get("status").getAsString());
            // The 2 pieces sold come off the SKU's stock: 30 − 2 = 28.
            assertEquals("28", sku.get("qty").getAsString());
            // 商品管理 lists the style with what is left of it
            Activity goods = Robolectric.buildActivity(GoodsListActivity.class).setup().get();
            waitFor(() -> Screens.row(goods.findViewById(R.id.recyclerView), "A1002") != null);
            // 商品管理 shows the style's remaining stock.
            assertEquals("208", ((TextView) Screens.row(goods.findViewById(R.id.recyclerView), "A1002").findViewById(R.id.tv_stock)).getText().toString());
            // an exchange, one piece sold and one taken back, nets to no pieces and is sent as one order all the same
            bill("3002", "王氏批发", "A1002-3");
            // check_return makes the next scan a returned line.
            main.findViewById(R.id.check_return).performClick();
            scan("A1001-1");
            payInCash(checkout("开单并发货")).findViewById(R.id.btn_pay).performClick();
            SaleOrderPaySuccessActivity exchange = next(SaleOrderPaySuccessActivity.class);
            waitFor(() -> "已发货".equals(text(exchange, R.id.tv_statu)));
            // The exchange is a second order.
            assertEquals(before + 2, orders().size());
            assertEquals("Sent", orders().get(before + 1).get("status").getAsString());
            // One more sold: 28 − 1 = 27. One taken back onto A1001-1: 10 + 1 = 11.
            assertEquals("27 11", sku.get("qty").getAsString() + " " + returned.get("qty").getAsString());
        } finally {
            // The saved fields are copied back onto the same live objects, so the records stay
            // where they are in the list.
            stock.entrySet().forEach(e -> sku.add(e.getKey(), e.getValue()));
            returnedStock.entrySet().forEach(e -> returned.add(e.getKey(), e.getValue()));
            // The styles are replaced by their saved copies.
            BackendServer.shared().records("item").clear();
            BackendServer.shared().records("item").addAll(styles);
            orders().subList(before, orders().size()).clear();
            // Removes the outbound documents created by this test.
            BackendServer.shared().records("saleout").subList(sent, BackendServer.shared().records("saleout").size()).clear();
        }
    }

    @Test
    public void aReturnBilledWithShippingIsListedUnderTheReturnDocuments() throws Exception {
        JsonObject sku = BackendServer.shared().records("sku").stream().filter(s -> s.get("skuId").getAsString().equals("A1001-1")).findFirst().get();
        // The customer's live record, whose debt the return changes.
        JsonObject customer = BackendServer.shared().records("customer").stream().filter(c -> "3001".equals(c.get("cusId").getAsString())).findFirst().get();
        JsonObject stock = sku.deepCopy();
        List<JsonObject> styles = BackendServer.shared().records("item").stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList());
        // A copy of the debt, to copy its fields back in finally.
        JsonObject debt = customer.deepCopy();
        int before = orders().size();
        int sent = BackendServer.shared().records("saleout").size();
        try {
            bill("3001", "李记服装店");
            // check_return before the scan makes the line a return.
            main.findViewById(R.id.check_return).performClick();
            scan("A1001-1");
            // Placed on credit and shipped at once.
            checkout("开单并发货").findViewById(R.id.btn_order_without_money).performClick();
            next(SaleOrderPaySuccessActivity.class);
            // 出库单's 退仓单 tab lists the document the return was sent back on, at the return's amount
            AppCompatActivity documents = Robolectric.buildActivity(InoutOrdersNewActivity.class).setup().get();
            View returns = documents.getSupportFragmentManager().getFragments().get(1).requireView();
            waitFor(() -> shows(returns.findViewById(R.id.recyclerView), "李记服装店"));
            // the 出库 tab beside it has had its answer too: a list counts its chosen pieces then
            waitFor(() -> ((TextView) documents.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.tv_qty)).length() > 0);
            // One piece of 59.00 returned, so the document's amount is negative: −59.00.
            assertEquals("-59.00", ((TextView) Screens.row(returns.findViewById(R.id.recyclerView), "李记服装店").findViewById(R.id.tv_amount)).getText().toString());
        } finally {
            // Restores the stock, the styles and the debt, and removes the orders and documents
            // this test created.
            stock.entrySet().forEach(e -> sku.add(e.getKey(), e.getValue()));
            BackendServer.shared().records("item").clear();
            BackendServer.shared().records("item").addAll(styles);
            debt.entrySet().forEach(e -> customer.add(e.getKey(), e.getValue()));
            orders().subList(before, orders().size()).clear();
            BackendServer.shared().records("saleout").subList(sent, BackendServer.shared().records("saleout").size()).clear();
        }
    }

    /** 手动安排配发货 of a billed order of three goods, two of them then the third: each outbound document holds its own lines at their amount. */
    @Test
    public void aBillArrangedToShipInTwoPartsSendsEachPartAtItsOwnAmount() throws Exception {
        JsonObject customer = BackendServer.shared().records("customer").stream().filter(c -> "3001".equals(c.get("cusId").getAsString())).findFirst().get();
        // A copy of the customer's debt, restored in finally.
        JsonObject debt = customer.deepCopy();
        int before = orders().size();
        List<JsonObject> sent = BackendServer.shared().records("saleout");
        int documents = sent.size();
        // The live SKU and style lists, copied below so finally can put their stock back.
        List<JsonObject> skus = BackendServer.shared().records("sku"), items = BackendServer.shared().records("item");
        List<JsonObject> stock = skus.stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList());
        List<JsonObject> styles = items.stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList());
        try {
            bill("3001", "李记服装店", "A1001-1", "A1002-1", "A1002-2");
            // The order is placed on credit and not shipped, so its lines are all left to arrange.
            checkout().findViewById(R.id.btn_order_without_money).performClick();
            next(SaleOrderPaySuccessActivity.class);
            // First round taps A1001-1 and A1002-1 once each. Second round taps A1001-1 and
            // A1002-2, but A1001-1 has nothing left to send, so only A1002-2 is arranged.
            for (String[] rows : new String[][]{{"A1001-1", "A1002-1"}, {"A1001-1", "A1002-2"}}) {
                // as the order's 手动安排配发货 opens it; a row starts at 0 and takes no more than is left to send of its line
                Activity arrange = Robolectric.buildActivity(ManualDeliveryActivity.class, new Intent(main, ManualDeliveryActivity.class)
                        .putExtra("orderId", orders().get(before).get("oId").getAsString()).putExtra("wmsId", "10001").putExtra("wmsName", "主仓")).setup().get();
                RecyclerView lines = arrange.findViewById(R.id.recyclerView);
                // One row per line of the three.
                waitFor(() -> lines.getChildCount() == 3);
                // Each tap on view_add adds one piece to the row.
                for (String row : rows) Screens.row(lines, row).findViewById(R.id.view_add).performClick();
                arrange.findViewById(R.id.btn_commit).performClick();
                // Saving closes the screen.
                waitFor(arrange::isFinishing);
            }
            StringBuilder shipped = new StringBuilder();
            // Only the documents created by this test.
            for (JsonObject d : sent.subList(documents, sent.size())) {
                d.getAsJsonArray("items").forEach(l -> shipped.append(l.getAsJsonObject().get("skuId").getAsString()).append(" ").append(l.getAsJsonObject().get("qty").getAsString()).append(" "));
                // wiatAmount is appended as a JsonElement, so it is quoted in the string while
                // payAmount is not.
                shipped.append(d.get("payAmount").getAsString()).append(" ").append(d.get("wiatAmount")).append(" | ");
            }
            // First document: 129.00 + 59.00 = 188.00. Second: one piece of A1002-2 at 129.00.
            assertEquals("A1002-1 1 A1001-1 1 188.00 \"188.00\" | A1002-2 1 129.00 \"129.00\" | ", shipped.toString());
            // 出库单 lists them with their warehouse; 配发货 sends them, and 已出库 lists them with their sender
            AppCompatActivity list = Robolectric.buildActivity(InoutOrdersNewActivity.class).setup().get();
            // Tab 0 is the outbound tab.
            View tab = list.getSupportFragmentManager().getFragments().get(0).requireView();
            RecyclerView rows = tab.findViewById(R.id.recyclerView);
            // Both documents are listed, each found by its amount.
            waitFor(() -> Screens.row(rows, "129.00") != null && Screens.row(rows, "188.00") != null);
            assertTrue(shows(Screens.row(rows, "129.00"), "仓库：主仓"));
            // box selects the row for sending.
            Screens.row(rows, "129.00").findViewById(R.id.box).performClick();
            tab.findViewById(R.id.btn_send).performClick();
            waitFor(() -> "发货成功".equals(ShadowToast.getTextOfLatestToast()));
            // status_ll opens the status filter popup.
            tab.findViewById(R.id.status_ll).performClick();
            ViewGroup statuses = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv);
            waitFor(() -> Screens.row(statuses, "已出库") != null);
            Screens.row(statuses, "已出库").performClick();
            // After the filter, the list reloads with the sent documents.
            waitFor(() -> Screens.row(rows, "129.00") != null);
            assertTrue(shows(Screens.row(rows, "129.00"), "发货人：Zhang"));
        } finally {
            // Restores the customer's debt, removes the orders and documents, and copies back the
            // stock.
            debt.entrySet().forEach(e -> customer.add(e.getKey(), e.getValue()));
            orders().subList(before, orders().size()).clear();
            sent.subList(documents, sent.size()).clear();
            // the document sent by 配发货 took its goods from the stock
            skus.clear();
            skus.addAll(stock);
            items.clear();
            items.addAll(styles);
        }
    }

    @Test
    public void aPayCancelledOnAnOrderIsOwedAgain() throws Exception {
        bill("3001", "李记服装店", "A1001-2");
        // The index of the order this test places.
        int before = orders().size();
        payInCash(checkout()).findViewById(R.id.btn_pay).performClick();
        next(SaleOrderPaySuccessActivity.class);
        PayMoneyActivity.startActivity(main, orders().get(before).get("oId").getAsString(), null);
        PayMoneyActivity money = next(PayMoneyActivity.class);
        waitFor(() -> !text(money, R.id.tv_wait_pay_amount).isEmpty());
        // What is left to pay is read before the cancellation.
        BigDecimal owed = new BigDecimal(text(money, R.id.tv_wait_pay_amount));
        money.findViewById(R.id.btn_pay_cancel).performClick();
        idle(300);
        Dialog pays = ShadowDialog.getLatestDialog();
        // The first pay in the dialog is the cash pay from checkout.
        View cash = ((RecyclerView) pays.findViewById(R.id.recyclerView)).getChildAt(0);
        // The amount is shown with a leading "+", stripped so BigDecimal can parse it.
        BigDecimal paid = new BigDecimal(((TextView) cash.findViewById(R.id.tv_amount)).getText().toString().replace("+", ""));
        cash.performClick();
        pays.findViewById(R.id.btn_commit).performClick();
        idle(300);
        // Confirms the cancellation; the test fails if no 确定 is offered.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // the cancelled pay is owed again
        waitFor(() -> owed.add(paid).toPlainString().equals(text(money, R.id.tv_wait_pay_amount)));
    }

    @Test
    public void aPayTakenOnAnOrderIsKeptOnIt() throws Exception {
        bill("3001", "李记服装店", "A1001-2");
        int before = orders().size();
        // Placed on credit, so the order has the full amount left to pay.
        checkout().findViewById(R.id.btn_order_without_money).performClick();
        next(SaleOrderPaySuccessActivity.class);
        PayMoneyActivity.startActivity(main, orders().get(before).get("oId").getAsString(), null);
        PayMoneyActivity money = next(PayMoneyActivity.class);
        RecyclerView rows = money.findViewById(R.id.layout_content_payment);
        // An array slot lets the lambda keep the view it found.
        View[] cash = {null};
        // The wait requires both a laid-out row and its amount field.
        waitFor(() -> rows.getChildCount() > 0 && (cash[0] = rows.getChildAt(0).findViewById(R.id.ed_amount)) != null);
        // Tapping the field fills it with what is left, as at checkout.
        cash[0].performClick();
        idle(300);
        money.findViewById(R.id.btn_pay).performClick();
        // the order keeps the pay: nothing is left to collect
        assertEquals("提交成功，待收 0.00", text(next(SaleOrderPaySuccessActivity.class), R.id.tv_wait_pay_amount));
    }

    /** 订单标签 on the checkout: names added (a blank one passed over, one listed refused), one taken off; opened again it lists what is left, and the one chosen is the placed order's, its detail's 标签. */
    @Test
    public void anOrderLabelChosenAtCheckoutIsKeptOnTheOrder() throws Exception {
        // Starts from no labels, so the counts below are exact.
        BackendServer.shared().records("orderlabel").clear();
        bill("3001", "李记服装店", "A1001-1");
        NewOrderPayActivity pay = checkout();
        pay.findViewById(R.id.btn_choose_order_label).performClick();
        // The label button starts the label screen for a result, built from that intent.
        Intent request = shadowOf(pay).getNextStartedActivityForResult().intent;
        CustomerOrderLabelActivity labels = Robolectric.buildActivity(CustomerOrderLabelActivity.class, request).setup().get();
        RecyclerView rows = labels.findViewById(R.id.rv);
        // none yet: the add dialog is up at once
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.input_et) != null);
        // Four entries: one added, a blank one skipped, one added, and a duplicate refused.
        for (String name : new String[]{"周五送", " ", "加急", "加急"}) {
            // The add dialog closes after a successful add, so it is reopened with btn_add before
            // the next name.
            if (!ShadowDialog.getLatestDialog().isShowing()) labels.findViewById(R.id.btn_add).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.input_et) != null);
            Dialog add = ShadowDialog.getLatestDialog();
            ((EditText) add.findViewById(R.id.input_et)).setText(name);
            idle(2200);
            add.findViewById(R.id.right_button_tv).performClick();
            // Each name ends its wait differently: a blank at once, a new name once listed and the
            // dialog closed, a duplicate on the refusal toast.
            waitFor(() -> name.isBlank() || shows(rows, name) && !add.isShowing() || "标签已存在".equals(ShadowToast.getTextOfLatestToast()));
        }
        // After the refused duplicate the dialog is still open, so it is closed with its left
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.left_button_tv).performClick();
        // Two labels, the blank and the duplicate being refused.
        assertEquals(2, rows.getAdapter().getItemCount());
        labels.findViewById(R.id.right_text_view2).performClick();
        // the row's own marks, tapped as a finger does, once the rows are laid out again
        idle(300);
        // The tap lands in the centre of the row's remove mark.
        ActivityLauncher.tap(Screens.row(rows, "周五送").findViewById(R.id.remove_iv), 0.5f);
        idle(300);
        // Confirms the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button_tv).performClick();
        waitFor(() -> !shows(rows, "周五送"));
        labels.findViewById(R.id.right_text_view2).performClick();
        idle(300);
        // Selects the remaining label.
        ActivityLauncher.tap(Screens.row(rows, "加急").findViewById(R.id.select_iv), 0.5f);
        labels.findViewById(R.id.ensure_tv).performClick();
        waitFor(labels::isFinishing);
        // The label screen's result is passed to the checkout as its request's answer.
        shadowOf(pay).receiveResult(request, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        assertEquals("加急", text(pay, R.id.tv_order_label));
        // opened again: 周五送 stays gone
        pay.findViewById(R.id.btn_choose_order_label).performClick();
        // The label screen is opened again, and the removed label stays gone.
        CustomerOrderLabelActivity again = Robolectric.buildActivity(CustomerOrderLabelActivity.class, shadowOf(pay).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> shows(again.findViewById(R.id.rv), "加急"));
        assertFalse(shows(again.findViewById(R.id.rv), "周五送"));
        // The index of the order about to be placed.
        int before = orders().size();
        pay.findViewById(R.id.btn_order_without_money).performClick();
        next(SaleOrderPaySuccessActivity.class);
        // The order's labels are saved as a JSON array of names.
        assertEquals("[\"加急\"]", orders().get(before).get("customOrderLabels").toString());
        // its detail's 标签 reads it
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("orderId", orders().get(before).get("oId").getAsString())).setup().get();
        waitFor(() -> "李记服装店".equals(text(detail, R.id.tv_cus_name)));
        assertEquals("加急", text(detail, R.id.order_label_tv));
    }

    /** 选择店铺 on the checkout (多店铺: 高阶版), 设置, then a second shop: it is the only default the login's shops read. */
    @Test
    public void theShopSetAsDefaultAtCheckoutIsTheOnlyDefaultAtTheNextLogin() throws Exception {
        // A second shop, not the default.
        JsonObject second = JsonParser.parseString("{\"shopId\":\"502\",\"shopName\":\"二号档口\",\"isDefault\":false}").getAsJsonObject();
        BackendServer.shared().records("shop").add(second);
        // The edition in the login configuration is set for this test and reset in finally.
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "高阶版");
        try {
            // Logs in again, so the edition is read from the changed configuration.
            logIn();
            bill("3001", "李记服装店", "A1001-1");
            NewOrderPayActivity pay = checkout();
            pay.findViewById(R.id.btn_choose_shop).performClick();
            idle(300);
            // The shop sheet is a ShopDialog fragment, found among the fragments.
            View shops = pay.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ShopDialog).findFirst().get().requireView();
            // tv_setting turns the sheet's rows into setting the default.
            shops.findViewById(R.id.tv_setting).performClick();
            idle(300);
            Screens.row(shops.findViewById(R.id.recyclerView), "二号档口").performClick();
            waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
            // The second login reloads the shops.
            logIn(); // a new login: the shops it loads (user/loadbindjhtshops)
            StringBuilder defaults = new StringBuilder();
            ShopGroupManager.getInstance().getShopList().forEach(s -> defaults.append(s.shopName).append(s.isDefault ? " 默认;" : ";"));
            // The second shop is the only default now.
            assertEquals("演示商贸档口;二号档口 默认;", defaults.toString());
        } finally {
            BackendServer.shared().records("shop").remove(second);
            // The first shop is made default again, and the second is removed.
            BackendServer.shared().records("shop").get(0).addProperty("isDefault", true);
            BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "基础版");
        }
    }

    /** 选择店铺 on the checkout, 设置, a second shop, and the sheet closed (取消 twice) before the server answers: the answer is taken (设置成功). */
    @Test
    public void theShopSheetClosedBeforeItsDefaultIsSavedTakesTheAnswer() throws Exception {
        JsonObject second = JsonParser.parseString("{\"shopId\":\"502\",\"shopName\":\"二号档口\",\"isDefault\":false}").getAsJsonObject();
        // The same setup as the test above: a second shop and the edition.
        BackendServer.shared().records("shop").add(second);
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "高阶版");
        try {
            logIn();
            bill("3001", "李记服装店", "A1001-1");
            NewOrderPayActivity pay = checkout();
            pay.findViewById(R.id.btn_choose_shop).performClick();
            idle(300);
            View shops = pay.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ShopDialog).findFirst().get().requireView();
            shops.findViewById(R.id.tv_setting).performClick();
            idle(300);
            Screens.row(shops.findViewById(R.id.recyclerView), "二号档口").performClick();
            // The sheet is closed by two cancels right after the row tap, before the answer
            // arrives.
            shops.findViewById(R.id.btn_cancel).performClick();
            shops.findViewById(R.id.btn_cancel).performClick();
            // The answer still shows as 设置成功.
            waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BackendServer.shared().records("shop").remove(second);
            BackendServer.shared().records("shop").get(0).addProperty("isDefault", true);
            BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "基础版");
        }
    }

    @Test
    public void aPaymentOverTheAmountIsConfirmedFirst() throws Exception {
        bill("3001", "李记服装店", "A1001-4");
        PayMoneyActivity money = payInCash(checkout());
        EditText cash = ((RecyclerView) money.findViewById(R.id.layout_content_payment)).getChildAt(0).findViewById(R.id.ed_amount);
        // 100 is over what is left to pay, so the pay asks for confirmation.
        cash.setText("100");
        int before = orders().size();

        money.findViewById(R.id.btn_pay).performClick();
        idle(500);
        // The test fails if the dialog has no 继续支付.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续支付"));
        next(SaleOrderPaySuccessActivity.class);
        // The pay is saved at the amount typed, over the amount.
        assertEquals("100", orders().get(before).getAsJsonArray("pays").get(0).getAsJsonObject().get("amount").getAsString());
    }

    @Test
    public void aSuppliersDeliveryCodeTurnsTheBillIntoAGoodsReceipt() throws Exception {
        // An outbound document with 2 + 1 pieces, added to the saleout records.
        JsonObject document = JsonParser.parseString("{\"ioId\":\"7621\",\"items\":[{\"skuId\":\"A1001-1\",\"iId\":\"A1001\",\"qty\":\"2\",\"price\":\"59.00\"},"
                + "{\"skuId\":\"A1002-1\",\"iId\":\"A1002\",\"qty\":\"1\",\"price\":\"129.00\"}]}").getAsJsonObject();
        BackendServer.shared().records("saleout").add(document);
        try {
            // supplier 2001's code for its outbound document 7621 (2 + 1 pieces)
            bill("3001", "李记服装店", "2001※7621");
            // The scan turns the bill's customer into the document's supplier.
            waitFor(() -> "广州源头服饰厂".equals(text(main, R.id.tv_customer)));
            // the document's lines follow the supplier onto the bill
            waitFor(() -> "3".equals(text(main, R.id.tv_qty_billing)));
        } finally {
            BackendServer.shared().records("saleout").remove(document);
            // The scan changed the bill's type, so it is set back to a sale order and cleared.
            BillingDataManager.getInstance().orderType = OrderType.SALE_ORDER;
            BillingDataManager.getInstance().clear();
        }
    }

    @Test
    public void aWholeBillDiscountRepricesTheLines() {
        bill("3001", "李记服装店", "A1001-5", "A1002-5");
        // Opens the whole-bill discount dialog, a fragment tagged DFPriceDiscount.
        main.findViewById(R.id.all_price_discount_tv).performClick();
        idle(300);
        DialogFragment discount = (DialogFragment) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("DFPriceDiscount");
        ((EditText) discount.requireView().findViewById(R.id.et)).setText("8");
        discount.requireView().findViewById(R.id.save_tv).performClick();
        idle(300);
        // The two lines of 59.00 and 129.00 at 8 (80%): 188.00 × 0.8 = 150.40.
        assertEquals("150.40", text(main, R.id.tv_amount_billing));
    }

    @Test
    public void noMoreIsAddedThanTheStockOverTheMinimum() {
        bill("3001", "李记服装店");
        // The minimum stock is set after bill(), so it applies to both scans.
        UserConfigManager.updateCompanyMinStock("9");
        scan("A1001-1");
        scan("A1001-1");
        assertEquals("库存低于最小下单库存【9】，无法加货", ShadowToast.getTextOfLatestToast());
        // The first scan added one piece; the second was refused.
        assertEquals("1", text(main, R.id.tv_qty_billing));
        // Reset to empty for later tests; the reset runs only when the assertions pass.
        UserConfigManager.updateCompanyMinStock("");
    }

    @Test
    public void aBillWithNoGoodsIsNotCheckedOut() {
        bill("3001", "李记服装店");
        // a fresh bill counts 共0件 0.00; 创建并入库 is a 采购单's
        assertEquals("0 0.00", text(main, R.id.tv_qty_billing) + " " + text(main, R.id.tv_amount_billing));
        assertFalse(main.findViewById(R.id.tv_purchaser_order_type).isShown());
        // Clears the queue, so peek only sees a screen started by the tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.tv_goto_pay).performClick();
        idle(300);
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        // No screen was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aHeldBillComesBackFromTheHeldList() {
        // 2 × 59.00 = 118.00.
        bill("3003", "陈姐精品", "A1001-3", "A1001-3");
        main.findViewById(R.id.iv_more).performClick();
        clickPopup("挂单");
        waitFor(() -> "挂起成功".equals(ShadowToast.getTextOfLatestToast()));
        // Holding clears the bill.
        assertEquals("0.00", text(main, R.id.tv_amount_billing));

        main.findViewById(R.id.iv_more).performClick();
        clickPopup("加载挂单");
        // 加载挂单 starts HangListActivity for a result.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        HangListActivity held = Robolectric.buildActivity(HangListActivity.class, request).setup().get();
        RecyclerView rows = held.findViewById(R.id.activity_erp_savedata_list);
        // The row's log button appears once the held list has loaded.
        waitFor(() -> rows.findViewById(R.id.wholesale_savedata_log) != null);
        // the held bill's row: its customer and total as saved
        assertTrue(shows(rows, "陈姐精品") && shows(rows, "118.00"));
        // its log: the pieces it holds
        rows.findViewById(R.id.wholesale_savedata_log).performClick();
        // The log screen is built from the intent the log button queued.
        Activity log = Robolectric.buildActivity(HangListLogActivity.class, shadowOf(held).getNextStartedActivity()).setup().get();
        waitFor(() -> log.findViewById(R.id.tv_qty) != null && "2".equals(text(log, R.id.tv_qty)));
        // Tapping the row returns it as the list's result.
        rows.getChildAt(0).performClick();
        waitFor(held::isFinishing);
        // The result is fed back to main as the list's answer.
        shadowOf(main).receiveResult(request, shadowOf(held).getResultCode(), shadowOf(held).getResultIntent());
        idle(1000);
        // The held bill is back at 118.00.
        assertEquals("118.00", text(main, R.id.tv_amount_billing));

        // held again with one more: its log has a row for each hold, the newest (3 pieces) first
        scan("A1001-3");
        // Resets the toast, so the wait sees the new 挂起成功 and not the earlier one.
        ShadowToast.reset();
        main.findViewById(R.id.iv_more).performClick();
        clickPopup("挂单");
        waitFor(() -> "挂起成功".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.iv_more).performClick();
        clickPopup("加载挂单");
        Intent requestAgain = shadowOf(main).getNextStartedActivityForResult().intent;
        HangListActivity heldAgain = Robolectric.buildActivity(HangListActivity.class, requestAgain).setup().get();
        RecyclerView rowsAgain = heldAgain.findViewById(R.id.activity_erp_savedata_list);
        waitFor(() -> rowsAgain.findViewById(R.id.wholesale_savedata_log) != null);
        rowsAgain.findViewById(R.id.wholesale_savedata_log).performClick();
        Activity logs = Robolectric.buildActivity(HangListLogActivity.class, shadowOf(heldAgain).getNextStartedActivity()).setup().get();
        RecyclerView logRows = logs.findViewById(R.id.rv);
        // Two log rows, one per hold.
        waitFor(() -> logRows.getChildCount() == 2);
        // The newest hold first: 3 pieces, then 2.
        assertEquals("3 2", ((TextView) logRows.getChildAt(0).findViewById(R.id.tv_qty)).getText() + " " + ((TextView) logRows.getChildAt(1).findViewById(R.id.tv_qty)).getText());
        rowsAgain.getChildAt(0).performClick();
        waitFor(heldAgain::isFinishing);
        shadowOf(main).receiveResult(requestAgain, shadowOf(heldAgain).getResultCode(), shadowOf(heldAgain).getResultIntent());
        idle(1000);
        // The bill is back with 3 pieces: 177.00.
        assertEquals("177.00", text(main, R.id.tv_amount_billing));

        // billed: its lines keep the customer's price (paying asks nothing about changed prices), and it leaves the held list
        payInCash(checkout()).findViewById(R.id.btn_pay).performClick();
        next(SaleOrderPaySuccessActivity.class);
        HangListActivity again = Robolectric.buildActivity(HangListActivity.class).setup().get();
        // Lets the held list load before checking.
        idle(1000);
        // The billed order has left the held list.
        assertFalse(shows(again.findViewById(R.id.activity_erp_savedata_list), "陈姐精品"));
    }

    /** 抹零 on the seed order 9211's 收款 screen: the popup's rule row opens the rules, and the one chosen is the popup's rule. */
    @Test
    public void theTrimPopupsRuleIsChosenFromItsRow() throws Exception {
        // The seeded order 9211, 147.00 left to pay.
        PayMoneyActivity money = Robolectric.buildActivity(PayMoneyActivity.class, new Intent().putExtra("order_id", "9211")).setup().get();
        // The trim row shows once the order has loaded.
        waitFor(() -> money.findViewById(R.id.free_ll).isShown() && "147.00".contentEquals(((TextView) money.findViewById(R.id.tv_wait_pay_amount)).getText()));
        money.findViewById(R.id.free_ll).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("抹零", ((TextView) popup.findViewById(R.id.tv_title)).getText().toString());
        // ll_money_type opens the rules as an alert dialog.
        popup.findViewById(R.id.ll_money_type).performClick();
        idle(300);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // The second item of the rules list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(300);
        // The popup's title names the chosen rule.
        assertEquals("向上取整", ((TextView) popup.findViewById(R.id.tv_title)).getText().toString());
        // the 147.00 left to pay rounded up: to the cent, and to the yuan (the five yuan digits kept), it stays 147.00
        assertEquals("147.00", ((TextView) popup.findViewById(R.id.tv_money)).getText().toString());
        ((CompoundButton) popup.findViewById(R.id.cb_num5)).performClick();
        idle(300);
        assertEquals("147.00", ((TextView) popup.findViewById(R.id.tv_money)).getText().toString());
    }

    /** The saved 自动抹零 (抹零 to the yuan) applied to a refund of -123.45: -123.00, the sign kept; to 123456.78: 123456.00, its sixth digit kept. */
    @Test
    public void theSavedAutoTrimKeepsARefundsSign() {
        // The settings the popup's automatic trim reads.
        JustSP settings = new JustSP(RuntimeEnvironment.getApplication());
        settings.addJustSettingBoolean(MoneyPopu.AUTO_CUT, true);
        settings.addJustSetting(MoneyPopu.CUT_INDEX, "5");
        settings.addJustSetting(MoneyPopu.CUT_TYPE, "0");
        try {
            // −123.45 trimmed to the yuan: −123.00.
            assertEquals(-123.0, MoneyPopu.CacalMoney(RuntimeEnvironment.getApplication(), -123.45), 0.001);
            // 123456.78 trimmed to the yuan: 123456.00.
            assertEquals(123456.0, MoneyPopu.CacalMoney(RuntimeEnvironment.getApplication(), 123456.78), 0.001);
        } finally {
            // Only the automatic trim is switched off again.
            settings.addJustSettingBoolean(MoneyPopu.AUTO_CUT, false);
        }
    }

    /** 收款 on an order awaiting the finance check (WaitFConfirm): the pay screen closes (支付失败) instead of taking a pay. */
    @Test
    public void anOrderAwaitingTheFinanceCheckIsNotPaid() throws Exception {
        // The seeded order's live record, its status changed for this test.
        JsonObject order = orders().stream().filter(o -> "9211".equals(o.get("oId").getAsString())).findFirst().get();
        order.addProperty("status", "WaitFConfirm");
        try {
            PayMoneyActivity money = Robolectric.buildActivity(PayMoneyActivity.class, new Intent().putExtra("order_id", "9211")).setup().get();
            // The pay screen closes on its own.
            waitFor(money::isFinishing);
            assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the status, so later tests can pay the order.
            order.addProperty("status", "Sent");
        }
    }

    /** The checkout's reload of an order awaiting the finance check (WaitFConfirm) closes its screen and hands no order on to pay. */
    @Test
    public void theCheckoutsReloadOfAnOrderAwaitingTheFinanceCheckClosesIt() throws Exception {
        JsonObject order = orders().stream().filter(o -> "9211".equals(o.get("oId").getAsString())).findFirst().get();
        order.addProperty("status", "WaitFConfirm");
        try {
            // A bare BaseActivity hosts the helper.
            BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
            List<String> handed = new ArrayList<>();
            // The callback records each tag it gets, so an empty list means nothing was handed on.
            new PayRequestHelper(screen, (data, tag) -> handed.add(tag)).getOrderDetail("9211");
            waitFor(screen::isFinishing);
            // Lets any late callback run before the check.
            idle(300);
            assertEquals("[]", handed.toString());
        } finally {
            order.addProperty("status", "Sent");
        }
    }

    /** A bill held twice (a second try, say) sends the line's changed price both times, and the line keeps it. */
    @Test
    public void aBillHeldTwiceSendsItsChangedPriceBothTimes() throws Exception {
        // The bill is built directly on the singleton, without screens.
        BillingDataManager data = BillingDataManager.getInstance();
        data.orderType = OrderType.SALE_ORDER;
        data.clear();
        data.setDrpModel(new DrpModel("3003", "陈姐精品"));
        SkuCheckModel line = new SkuCheckModel();
        line.iId = "A1001";
        line.skuId = "A1001-3";
        line.color = "白色";
        line.size = "XL";
        line.propertiesValue = "白色;XL";
        line.checkedQty = 1;
        line.cusPrice = "59";
        // The line's price is 55 against the customer's 59.
        line.price = "55"; // changed on the bill
        ColorSkusModel colour = new ColorSkusModel();
        colour.color = "白色";
        colour.skus = new ArrayList<>(List.of(line));
        GoodsModel goods = new GoodsModel();
        goods.iId = "A1001";
        goods.colorSkus = new ArrayList<>(List.of(colour));
        data.goodsArray.add(goods);
        // The held records before the two holds are copied, to put back in finally.
        List<JsonObject> held = BackendServer.shared().records("hangorder");
        List<JsonObject> before = new ArrayList<>(held);
        try {
            for (int i = 0; i < 2; i++) {
                // Reset before each hold, so each wait is for its own answer.
                done = false;
                HangOrderApi.saveHangOrder(null, new SuccessFailureCallBack<String>() {
                    @Override public void onSuccess(String id) { done = true; }
                    @Override public void onFailure(String msg) { throw new AssertionError(msg); }
                });
                waitFor(() -> done);
            }
            // Two holds, two records.
            assertEquals(before.size() + 2, held.size());
            for (JsonObject hold : held.subList(before.size(), held.size())) {
                // Each record sends the changed price as checkedPrice.
                assertEquals("55", hold.getAsJsonArray("items").get(0).getAsJsonObject().get("checkedPrice").getAsString());
            }
            // The line keeps the changed price after both holds.
            assertEquals("55", line.price);
        } finally {
            // Restores the held records and clears the bill.
            held.clear();
            held.addAll(before);
            data.clear();
        }
    }

    /** Two lines of one sku in a colour (2 and 3) keep their 5 when the bill's goods are rebuilt from the server's skus. */
    @Test
    public void rebuildingTheBillKeepsTheQuantityOfBothLinesOfOneSku() {
        BillingDataManager data = BillingDataManager.getInstance();
        data.orderType = OrderType.SALE_ORDER;
        data.clear();
        ColorSkusModel colour = new ColorSkusModel();
        colour.color = "黑色";
        colour.skus = new ArrayList<>();
        // Two lines of the same SKU: 2 and 3 pieces.
        for (int qty : new int[] {2, 3}) {
            SkuCheckModel line = new SkuCheckModel();
            line.iId = "A1001";
            line.skuId = "A1001-1";
            line.color = "黑色";
            line.size = "M";
            line.propertiesValue = "黑色;M";
            line.checkedQty = qty;
            colour.skus.add(line);
        }
        GoodsModel goods = new GoodsModel();
        goods.iId = "A1001";
        goods.colorSkus = new ArrayList<>(List.of(colour));
        data.goodsArray.add(goods);
        SkuCheckModel server = new SkuCheckModel();
        server.iId = "A1001";
        server.skuId = "A1001-1";
        server.color = "黑色";
        server.size = "M";
        server.propertiesValue = "黑色;M";
        // The server's answer, keyed by the style id: its sizes and its skus as JSON strings.
        com.alibaba.fastjson.JSONObject skus = new com.alibaba.fastjson.JSONObject();
        skus.put("sizeList", new ArrayList<>(List.of("M")));
        skus.put("skus", new com.alibaba.fastjson.JSONArray(List.of(com.alibaba.fastjson.JSON.toJSONString(server))));
        com.alibaba.fastjson.JSONObject response = new com.alibaba.fastjson.JSONObject();
        response.put("A1001", skus);
        // formGoods rebuilds the bill's goods from the answer.
        new BillingDataHelper().formGoods(response);
        int qty = 0;
        for (SkuCheckModel line : data.getSelectedSkus()) qty += line.checkedQty;
        // 2 + 3 = 5: both lines kept their quantity.
        assertEquals(5, qty);
    }
}
