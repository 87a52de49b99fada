/*
 * Drives the 单据 tab of the main screen, and the order detail and 不发货商品 screens, against the shared
 * BackendServer's records. A list test saves the saleorder records into orders, adds or edits
 * orders in the store, and builds MainActivity with its pager on INDEX_ORDER. It then reads the
 * order numbers from the adapter's data through listed. The 筛选 popup is driven by openFilter,
 * choose and filterBy, which reach the latest popup window or dialog through Robolectric's
 * shadows. Detail tests build OrderDetailActivity or NoSentGoodsActivity directly, with an orderId
 * extra. After each test, ordersAgain puts the saved records back.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static com.tortarel.juhuotong.speed.ui.home.Screens.row;
import static com.tortarel.juhuotong.speed.ui.home.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.google.gson.JsonParser;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.DFDelNoSendGoods;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.NoSentGoodsActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.OrderDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.OrdersAdapter;
import com.tortarel.juhuotong.speed.ui.order.activity.BookOrdersActivityBackendTest;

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

/** The 单据 tab from the main screen lists the server's sales orders (the seed's in its default dates); a row opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class OrdersSubFragmentBackendTest {

    /**
     * The store's saleorder records, saved by every test before it adds or edits orders;
     * ordersAgain restores the store from them.
     */
    private final List<JsonObject> orders = new ArrayList<>();
    /**
     * The fairorder records and their waitassign list. Only the first test fills these, and
     * ordersAgain restores both lists only when books is non-empty.
     */
    private final List<JsonObject> books = new ArrayList<>();
    private final List<JsonObject> waitingAssign = new ArrayList<>();

    @After
    public void ordersAgain() throws Exception {
        // Clearing before refilling drops every order a test added, such as the billed, placed,
        // 9101 or 9103 orders.
        BackendServer.shared().records("saleorder").clear();
        BackendServer.shared().records("saleorder").addAll(orders);
        if (!books.isEmpty()) {
            BackendServer.shared().records("fairorder").clear();
            BackendServer.shared().records("fairorder").addAll(books);
            BackendServer.shared().records("fairorder/waitassign").clear();
            BackendServer.shared().records("fairorder/waitassign").addAll(waitingAssign);
        }
    }

    /** The seed's orders, dated from the start day, one billed in the app and one placed from a book order are in the tab's default 近7天; of 类型 采购推单, none; of 订货开单, the one placed from the book order (among its labels). */
    @Test
    @Config(qualifiers = "h1200dp")
    public void theDefaultWeekListsTheSeedOrders() throws Exception {
        // Saved before sell adds the billed order, so the restore leaves it out.
        orders.addAll(BackendServer.shared().records("saleorder"));
        // billed is the order number sell returns, compared below with each listed oId.
        String billed = SignedIn.sell(null, null, "A1001-1", "1", "59.00");
        // Both book order lists are deep-copied before placeFromTheBookOrder changes them.
        BackendServer.shared().records("fairorder").forEach(b -> books.add(b.deepCopy()));
        BackendServer.shared().records("fairorder/waitassign").forEach(o -> waitingAssign.add(o.deepCopy()));
        String placed = BookOrdersActivityBackendTest.placeFromTheBookOrder();
        // its book order's 采购单 made (生成采购单), it carries 已采 too, as the app sends the book order's labels
        BackendServer.shared().records("saleorder").stream().filter(o -> placed.equals(o.get("oId").getAsString())).forEach(o -> o.addProperty("labels", "已采,订货开单"));
        JustSP.getInstance().addJustSetting("login", "login");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(MainActivity.INDEX_ORDER, false);
        // listed reads this list's adapter data, so orders below the fold count too.
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        waitFor(() -> listed(rows).containsAll(List.of("9211", "9212", billed, placed)));
        // 类型 采购推单: none of them was pushed by a buyer
        main.findViewById(R.id.layout_order_type).performClick();
        // The type menu is the latest popup window; row picks its entry showing that text.
        row(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_content), "采购推单").performClick();
        // None of the four orders may stay listed.
        waitFor(() -> java.util.Collections.disjoint(listed(rows), List.of("9211", "9212", billed, placed)));
        // 类型 订货开单: the one placed from the book order, not the one billed in 开单
        main.findViewById(R.id.layout_order_type).performClick();
        row(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_content), "订货开单").performClick();
        // placed alone of the four qualifies, through the 订货开单 set in its labels above.
        waitFor(() -> listed(rows).contains(placed) && java.util.Collections.disjoint(listed(rows), List.of("9211", "9212", billed)));
    }

    /** 筛选's 包含订单标签 加急 lists the order that carries it (chosen at its checkout) alone; 排除订单标签 加急 leaves it out. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void theFilterKeepsOrLeavesOutTheOrdersOfAnOrderLabel() throws Exception {
        orders.addAll(BackendServer.shared().records("saleorder"));
        // The label store holds 加急 alone, so the label dialog offers exactly that label.
        BackendServer.shared().records("orderlabel").clear();
        BackendServer.shared().records("orderlabel").add(JsonParser.parseString("{\"labelId\": \"1\", \"labelName\": \"加急\"}").getAsJsonObject());
        String billed = SignedIn.sell(null, null, "A1001-1", "1", "59.00");
        // The billed order gets 加急 in its customOrderLabels in the store.
        BackendServer.shared().records("saleorder").stream().filter(o -> billed.equals(o.get("oId").getAsString())).forEach(o -> o.add("customOrderLabels", JsonParser.parseString("[\"加急\"]")));
        JustSP.getInstance().addJustSetting("login", "login");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(MainActivity.INDEX_ORDER, false);
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        waitFor(() -> listed(rows).containsAll(List.of("9211", "9212", billed)));
        filterBy(main, "包含订单标签");
        // An exact list: the billed order and nothing else.
        waitFor(() -> listed(rows).equals(List.of(billed)));
        // filterBy first clears 包含订单标签's label, so only the exclusion applies here.
        filterBy(main, "排除订单标签");
        waitFor(() -> listed(rows).containsAll(List.of("9211", "9212")) && !listed(rows).contains(billed));
    }

    /** 筛选's 欠款状态 有欠款 lists the seed's order still owing (9211, 147.00 to pay), not the one paid (9212); 重置 brings it back. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void theArrearsChoiceListsOnlyTheOrdersStillOwing() throws Exception {
        orders.addAll(BackendServer.shared().records("saleorder"));
        JustSP.getInstance().addJustSetting("login", "login");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(MainActivity.INDEX_ORDER, false);
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        waitFor(() -> listed(rows).containsAll(List.of("9211", "9212")));
        // 9211 still has 147.00 to pay; 9212 is paid.
        choose(main, "有欠款");
        waitFor(() -> listed(rows).contains("9211") && !listed(rows).contains("9212"));
        main.findViewById(R.id.layout_more_filter).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Lets the reopened filter's rows lay out before 重置 is tapped.
        idle(1000);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.reset_tv).performClick();
        waitFor(() -> listed(rows).containsAll(List.of("9211", "9212")));
    }

    /** Two order numbers scanned into the tab's search field (9211,9212) list both; 筛选 opened with them in its 订单号 row and 确定 keeps both listed. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void twoScannedOrderNumbersStayListedWhenTheFilterIsConfirmed() throws Exception {
        orders.addAll(BackendServer.shared().records("saleorder"));
        JustSP.getInstance().addJustSetting("login", "login");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(MainActivity.INDEX_ORDER, false);
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        waitFor(() -> listed(rows).containsAll(List.of("9211", "9212")));
        // The search field sits in an ancestor of the list, so parents are climbed until
        // findViewById finds it.
        View page = rows;
        EditText scan = null;
        while (scan == null) {
            page = (View) page.getParent();
            scan = page.findViewById(R.id.scan_edit);
        }
        scan.setText("9211,9212");
        // The done action submits the two comma-separated numbers as the search.
        scan.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> listed(rows).size() == 2 && listed(rows).containsAll(List.of("9211", "9212")));
        // openFilter waits until the popup shows its 订单号 row, which holds the scanned numbers.
        View filter = openFilter(main, "订单号");
        filter.findViewById(R.id.ensure_tv).performClick();
        // The same pause filterBy takes after 确定, before the list is checked.
        idle(2200);
        waitFor(() -> listed(rows).size() == 2 && listed(rows).containsAll(List.of("9211", "9212")));
    }

    /** 打印销售单 (the detail's 更多) to the printer chosen for 销售单: the order's row reads 印, and 筛选's 未打印 leaves it out, the seed's others kept. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void aPrintedOrderReadsPrintedAndNotPrintedLeavesItOut() throws Exception {
        SignedIn.logIn();
        // Deep copies, so the saved seed keeps its state even if printing changes the stored
        // orders.
        BackendServer.shared().records("saleorder").forEach(o -> orders.add(o.deepCopy()));
        // A cloud printer whose types include SaleOrder, so it is the one chosen for 销售单.
        JsonObject printer = JsonParser.parseString("{\"printerId\":\"CP8801\",\"sn\":\"CP8801\",\"printerType\":\"cloud\",\"types\":[\"SaleOrder\"]}").getAsJsonObject();
        BackendServer.shared().records("print/printer").add(printer);
        try {
            AppCompatActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", "9501")).setup().get();
            waitFor(() -> shows(detail.getWindow().getDecorView(), "李记服装店"));
            detail.findViewById(R.id.layout_more).performClick();
            idle(300);
            row(ShadowDialog.getLatestDialog().findViewById(R.id.rv), "打印销售单").performClick();
            waitFor(() -> "打印数据已提交".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Removed even if printing fails, so other tests see no printer.
            BackendServer.shared().records("print/printer").remove(printer);
        }
        // Built after printing, so the list loads 9501 with its print state.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(MainActivity.INDEX_ORDER, false);
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        waitFor(() -> row(rows, "9501") != null && shows(row(rows, "9501").findViewById(R.id.flow_labels), "印"));
        choose(main, "未打印");
        // 9502 stands for the seed's other orders, which are kept.
        waitFor(() -> listed(rows).contains("9502") && !listed(rows).contains("9501"));
    }

    /** 筛选 opened, once it shows that text and its rows (sorted again on each opening) are laid out: its content. */
    private static View openFilter(Activity main, String text) {
        // Opens 筛选 and waits until the latest popup exists and shows the text.
        main.findViewById(R.id.layout_more_filter).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shows(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text));
        // Gives the re-sorted rows time to lay out before the caller looks them up.
        idle(1000);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** 筛选, the choice of that name in its own row (有欠款, 未打印), 确定. */
    private static void choose(Activity main, String choice) {
        // Two levels: the filter row showing the choice, then the entry of the same name in that
        // row's child_rv.
        View filter = openFilter(main, choice);
        row(row(filter.findViewById(R.id.rv), choice).findViewById(R.id.child_rv), choice).performClick();
        filter.findViewById(R.id.ensure_tv).performClick();
    }

    /** 筛选, the row's labels: 加急 alone (包含订单标签's taken off), 确定. */
    private static void filterBy(Activity main, String row) {
        View filter = openFilter(main, row);
        // A visible close icon means 包含订单标签 still has a label chosen; tapping it clears that
        // label, so an earlier inclusion does not narrow the 排除订单标签 pass.
        if (row(filter.findViewById(R.id.rv), "包含订单标签").findViewById(R.id.close_iv).getVisibility() == View.VISIBLE) {
            row(filter.findViewById(R.id.rv), "包含订单标签").findViewById(R.id.close_iv).performClick();
        }
        // Opens the row's label dialog, which is waited for until it shows 加急.
        row(filter.findViewById(R.id.rv), row).findViewById(R.id.click_tv).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "加急"));
        Dialog labels = ShadowDialog.getLatestDialog();
        row(labels.findViewById(R.id.rv), "加急").findViewById(R.id.iv).performClick();
        // 确定 confirms the label dialog first, and it must close before the filter's own 确定 is
        // tapped.
        labels.findViewById(R.id.ensure_tv).performClick();
        waitFor(() -> !labels.isShowing());
        filter.findViewById(R.id.ensure_tv).performClick();
        idle(2200);
    }

    /** The numbers of the orders the list holds, shown or below the fold (the newest first: the store may hold more of today than the screen shows). */
    private static List<String> listed(RecyclerView rows) {
        // Maps the adapter's data to oId values in the adapter's order.
        return ((OrdersAdapter) rows.getAdapter()).getData().stream().map(o -> o.oId).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void listsTheOrdersAndOpensOneRowsDetail() throws Exception {
        orders.addAll(BackendServer.shared().records("saleorder"));
        // The store is emptied so 9101 is the only order; its today's date puts it in the default
        // range.
        BackendServer.shared().records("saleorder").clear();
        // 3 pieces at 59.00 give the 177.00 checked below.
        BackendServer.shared().records("saleorder").add(JsonParser.parseString("{\"oId\":\"9101\",\"cusName\":\"李记服装店\","
                + "\"status\":\"Delivering\",\"statusText\":\"未发货\",\"orderDate\":\"" + java.time.LocalDate.now() + "\",\"totalQty\":\"3\",\"labelsMap\":[],\"items\":["
                + "{\"iId\":\"A1001\",\"skuId\":\"A1001-1\",\"name\":\"纯棉T恤\",\"qty\":3,\"price\":\"59.00\",\"basePrice\":\"59.00\"}]}").getAsJsonObject());
        JustSP.getInstance().addJustSetting("login", "login");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(MainActivity.INDEX_ORDER, false);
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        waitFor(() -> shows(rows, "9101"));
        // 状态's menu counts the orders in each status: 9101 not sent yet
        main.findViewById(R.id.layout_status).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shows(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "未发货(1)"));
        View statuses = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(shows(statuses, "发货中(绿色条表示)(0)") && shows(statuses, "部分发货(0)"));
        // Dismissed without choosing, so the list stays unfiltered for the row checks.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // an order without remark still shows its row, with its figures as the server works them out
        assertTrue(rows.getChildAt(0).findViewById(R.id.tv_o_id).isShown());
        // 3 × 59.00 = 177.00; nothing has been paid, so 待收 equals the total.
        assertEquals("共3件", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_qty)).getText().toString());
        assertEquals("共177.00", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("待收177.00", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_money)).getText().toString());

        waitFor(() -> rows.getChildAt(0).findViewById(R.id.layout_content) != null);
        rows.getChildAt(0).findViewById(R.id.layout_content).performClick();
        // The row starts the detail for a result; its intent is read from the shadow and used to
        // build the screen.
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("9101", detail.getStringExtra("orderId"));
        Activity screen = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        waitFor(() -> shows(screen.getWindow().getDecorView(), "李记服装店"));
        // One style, A1001, and one SKU, A1001-1, make 3件(1款,1种SKU).
        assertEquals("3件(1款,1种SKU)", ((TextView) screen.findViewById(R.id.tv_qty_total)).getText().toString());

        // a second order not sent (未发货(2)): unticking 未发货 takes off the 未发货(1) chosen before, so 确定 no longer
        // narrows to it (9101 not listed) and the menu opens with it unmarked
        JsonObject second = BackendServer.shared().records("saleorder").get(0).deepCopy();
        second.addProperty("oId", "9102");
        BackendServer.shared().records("saleorder").add(second);
        main.findViewById(R.id.layout_status).performClick();
        waitFor(() -> shows(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "未发货(2)"));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        row(menu.findViewById(R.id.rv), "未发货(2)").performClick();
        menu.findViewById(R.id.ensure_tv).performClick();
        waitFor(() -> !listed(rows).contains("9101"));
        main.findViewById(R.id.layout_status).performClick();
        // A different content view shows the menu was built again, not the one unticked above.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView() != menu
                && row(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv), "未发货(2)") != null);
        assertFalse(row(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv), "未发货(2)").isSelected());
    }
    /** 更多 › 删除不发货商品 on an order not sent: its two lines are offered, both chosen; one unticked, the other is taken off the order and shows under 不发货商品. */
    @Test
    public void aLineNotToBeSentIsTakenOffTheOrder() throws Exception {
        SignedIn.logIn();
        orders.addAll(BackendServer.shared().records("saleorder"));
        // 2 of A1001-1 and 1 of A1002-1 make 3件(2款,2种SKU).
        BackendServer.shared().records("saleorder").add(JsonParser.parseString("{\"oId\":\"9103\",\"cusName\":\"李记服装店\",\"status\":\"Delivering\",\"statusText\":\"未发货\",\"orderDate\":\""
                + java.time.LocalDate.now() + "\",\"items\":[{\"oiId\":\"9103-1\",\"iId\":\"A1001\",\"skuId\":\"A1001-1\",\"name\":\"纯棉T恤\",\"propertiesValue\":\"白色;M\",\"qty\":2,\"price\":\"59.00\"},"
                + "{\"oiId\":\"9103-2\",\"iId\":\"A1002\",\"skuId\":\"A1002-1\",\"name\":\"直筒牛仔裤\",\"propertiesValue\":\"浅蓝;29\",\"qty\":1,\"price\":\"129.00\"}]}").getAsJsonObject());
        AppCompatActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", "9103")).setup().get();
        waitFor(() -> shows(detail.findViewById(R.id.tv_qty_total), "3件(2款,2种SKU)"));
        detail.findViewById(R.id.layout_more).performClick();
        idle(300);
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rv), "删除不发货商品").performClick();
        waitFor(() -> detail.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DFDelNoSendGoods && f.getView() != null && shows(f.getView(), "白色;M")));
        DFDelNoSendGoods lines = (DFDelNoSendGoods) detail.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DFDelNoSendGoods).findFirst().get();
        // Both lines start chosen; tapping 白色;M unticks it, so only 浅蓝;29 is taken off.
        row(lines.requireView().findViewById(R.id.rv), "白色;M").findViewById(R.id.sku_ll).performClick();
        lines.requireView().findViewById(R.id.ensure_tv).performClick();
        waitFor(() -> lines.getChildFragmentManager().findFragmentByTag("DFIosStyleHint") != null);
        ((DialogFragment) lines.getChildFragmentManager().findFragmentByTag("DFIosStyleHint")).requireView().findViewById(R.id.right_button_tv).performClick();
        // What is left is the 2 pieces of 白色;M: 2件(1款,1种SKU).
        waitFor(() -> shows(detail.findViewById(R.id.tv_qty_total), "2件(1款,1种SKU)"));
        // Earlier starts are cleared, so the NoSentGoodsActivity looked up below is the one the
        // next tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        detail.findViewById(R.id.layout_more).performClick();
        idle(300);
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        // 删除不发货商品 also contains 不发货商品, so the row showing 删除 is skipped.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (shows(menu.getChildAt(i), "不发货商品") && !shows(menu.getChildAt(i), "删除")) menu.getChildAt(i).performClick();
        }
        Activity notSent = SignedIn.next(NoSentGoodsActivity.class);
        waitFor(() -> shows(notSent.getWindow().getDecorView(), "浅蓝;29"));
        // The line kept on the order must not show among the unsent goods.
        assertFalse(shows(notSent.getWindow().getDecorView(), "白色;M"));
    }

    /** 不发货商品's 去开单 on an order whose one sku is left unsent in two lines at two prices: the bill takes them as one line at the higher price. */
    @Test
    public void notSentLinesOfOneSkuAreBilledAtTheHigherPrice() throws Exception {
        SignedIn.logIn();
        orders.addAll(BackendServer.shared().records("saleorder"));
        // items is empty; the two unsent lines share skuId A1002-1 at 119.00 and 129.00, 1 each.
        BackendServer.shared().records("saleorder").add(JsonParser.parseString("{\"oId\":\"9104\",\"cusName\":\"李记服装店\",\"status\":\"Delivering\",\"statusText\":\"未发货\",\"orderDate\":\""
                + java.time.LocalDate.now() + "\",\"items\":[],\"notSentItems\":[{\"oiId\":\"9104-1\",\"iId\":\"A1002\",\"skuId\":\"A1002-1\",\"name\":\"直筒牛仔裤\",\"propertiesValue\":\"浅蓝;29\",\"qty\":1,\"price\":\"119.00\"},"
                + "{\"oiId\":\"9104-2\",\"iId\":\"A1002\",\"skuId\":\"A1002-1\",\"name\":\"直筒牛仔裤\",\"propertiesValue\":\"浅蓝;29\",\"qty\":1,\"price\":\"129.00\"}]}").getAsJsonObject());
        // Cleared so the total below comes only from this bill.
        BillingDataManager.getInstance().clear();
        OrderDetailModel model = new OrderDetailModel();
        model.oId = "9104";
        model.cusId = "3001";
        model.cusName = "李记服装店";
        Activity notSent = Robolectric.buildActivity(NoSentGoodsActivity.class, new Intent(RuntimeEnvironment.getApplication(), NoSentGoodsActivity.class)
                .putExtra("orderId", "9104").putExtra("orderModel", model)).setup().get();
        waitFor(() -> shows(notSent.getWindow().getDecorView(), "浅蓝;29"));
        notSent.findViewById(R.id.btn_order).performClick();
        // Both pieces go on one line at the higher 129.00: 2 × 129.00 = 258.00, not 119.00 +
        // 129.00 = 248.00.
        assertEquals(258.0, Double.parseDouble(BillingDataManager.getInstance().getTotalAmount()), 0.001);
    }
}
