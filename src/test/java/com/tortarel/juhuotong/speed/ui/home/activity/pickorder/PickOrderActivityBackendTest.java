/*
 * Drives a sales order through picking and shipping against the shared stub backend, under
 * Robolectric. pickOnDetail writes the edition and an order 9201 into the server's records, then
 * reloads the app's cached config. It opens the order's detail, taps the pick button and returns
 * the intent that tap started; most tests build PickOrderActivity from that intent. Every test
 * shares the BackendServer record lists, so tests that change sku or item records put them back in
 * a finally block. freeEditionAgain then resets the edition, removes order 9201 and its saleout
 * documents, and reloads the config after each test.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.pickorder;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static com.tortarel.juhuotong.speed.ui.home.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.ConfigApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.activity.OrderDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.SentDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.SentSuccessActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.VersionDetail2Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;

/** 配发货 on a sales order's detail: the pick screen takes its goods and 确认发货 sends what was picked. */
@RunWith(RobolectricTestRunner.class)
public class PickOrderActivityBackendTest {
    /**
     * Set only by loadConfig's success callback and polled by its waitFor; cleared before each
     * subscribe so that an earlier load cannot end the wait.
     */
    private boolean done;

    /** The company on edition {@code edition} with an order to ship; 配发货 clicked on its detail. */
    private Intent pickOnDetail(String edition) throws Exception {
        // The edition goes into the first apploginconfig record and only reaches the app through
        // loadConfig below. The pick button routes by it: 基础版 starts VersionDetail2Activity
        // instead of the pick screen.
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", edition);
        // One line of 2 pieces of sku A1002-1, which is why shipsWhatWasPicked expects a shipped
        // quantity of 2 and a stock drop of 2.
        BackendServer.shared().records("saleorder").add(JsonParser.parseString("{\"oId\":\"9201\",\"cusName\":\"王氏批发\","
                + "\"statusText\":\"未发货\",\"totalQty\":\"2\",\"labelsMap\":[],\"items\":[{\"iId\":\"A1002\",\"skuId\":\"A1002-1\","
                + "\"oiId\":\"1\",\"ioiId\":\"11\",\"name\":\"直筒牛仔裤\",\"qty\":2,\"price\":\"129.00\"}]}").getAsJsonObject());
        loadConfig();
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", "9201")).setup().get();
        // The detail loads the order asynchronously, so the click waits until the pick button has
        // been made visible.
        waitFor(() -> detail.findViewById(R.id.btn_pick).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.btn_pick).performClick();
        // Peeking leaves the started intent in place; getNextStartedActivity below takes it, so a
        // second call in the same test would see the next one.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        return shadowOf(detail).getNextStartedActivity();
    }

    /** Where the row's view is on the screen. */
    private static Rect at(View row, int id) {
        View view = row.findViewById(id);
        // getLocationOnScreen fills x then y. For example, a view at (10, 40) that is 30×20 gives
        // Rect(10, 40, 40, 60), which the layout checks compare edge to edge.
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }

    /** The size row of the goods popup whose size reads size. */
    private static View size(RecyclerView sizes, String size) {
        // Only attached children are searched, so a size row that has not been scrolled into view
        // is not found; the null then lets callers poll with waitFor.
        for (int i = 0; i < sizes.getChildCount(); i++) {
            if (size.equals(((TextView) sizes.getChildAt(i).findViewById(R.id.tv_size)).getText().toString())) return sizes.getChildAt(i);
        }
        return null;
    }

    @After
    public void freeEditionAgain() throws Exception {
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "基础版");
        // the order and its documents gone again
        BackendServer.shared().records("saleorder").removeIf(o -> new JsonPrimitive("9201").equals(o.get("oId")));
        BackendServer.shared().records("saleout").removeIf(o -> new JsonPrimitive("9201").equals(o.get("oId")));
        // Reloaded so that the next test starts with 基础版 in the app's cache as well as on the
        // server.
        loadConfig();
    }

    /** The configuration the app caches (its edition among it) loaded again from the server. */
    private void loadConfig() throws Exception {
        done = false;
        // A failed load throws from the error callback instead of setting done.
        ConfigApi.getLoginData().subscribe(c -> done = true, e -> { throw new AssertionError(e); });
        waitFor(() -> done);
    }

    @Test
    public void shipsWhatWasPicked() throws Exception {
        // sku is the live record inside the server's list, so the stock changes the backend makes
        // on shipping and voiding show through it; stock is a detached snapshot used for
        // comparison and restoring.
        JsonObject sku = BackendServer.shared().records("sku").stream().filter(s -> s.get("skuId").getAsString().equals("A1002-1")).findFirst().get();
        JsonObject stock = sku.deepCopy();
        List<JsonObject> styles = BackendServer.shared().records("item").stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList());
        try {
            PickOrderActivity pick = Robolectric.buildActivity(PickOrderActivity.class, pickOnDetail("高阶版")).setup().get();
            // the row reads from the good's name down, with − and + beside the quantity picked
            View row = ((RecyclerView) pick.findViewById(R.id.recyclerView)).getChildAt(0);
            Rect name = at(row, R.id.tv_i_id), minus = at(row, R.id.btn_del), picked = at(row, R.id.tv_check_qty), plus = at(row, R.id.btn_add);
            // The name's bottom edge sits above both the ordered quantity and the picked quantity.
            assertTrue(name.bottom <= at(row, R.id.tv_qty).top && name.bottom <= picked.top);
            // The three views run left to right as −, picked, +, and the vertical ranges of − and
            // picked overlap, so they share one line.
            assertTrue(minus.right <= picked.left && picked.right <= plus.left && minus.top < picked.bottom && picked.top < minus.bottom);
            // its stock in the warehouse beside it
            assertEquals(stock.get("qty").getAsString(), ((TextView) row.findViewById(R.id.tv_stock)).getText().toString());
            // Commit is pressed without touching − or +, yet the document carries all 2 pieces, so
            // the line starts fully picked.
            pick.findViewById(R.id.btn_commit).performClick();
            waitFor(() -> shadowOf(pick).peekNextStartedActivity() != null);
            Intent result = shadowOf(pick).getNextStartedActivity();
            assertEquals(SentSuccessActivity.class.getName(), result.getComponent().getClassName());
            List<JsonObject> sent = BackendServer.shared().records("saleout");
            // The newest saleout document is the one appended last.
            JsonObject out = sent.get(sent.size() - 1);
            assertEquals("9201", out.get("oId").getAsString());
            assertEquals("2", out.getAsJsonArray("items").get(0).getAsJsonObject().get("qty").getAsString());
            // the order sent from the stock; the result screen and the document's detail read it back
            assertEquals("Sent", BackendServer.shared().records("saleorder").stream().filter(o -> o.get("oId").getAsString().equals("9201")).reduce((a, b) -> b).get().get("status").getAsString());
            // For example, a snapshot stock of 10 must now read 8.
            assertEquals(stock.get("qty").getAsInt() - 2, sku.get("qty").getAsInt());
            Activity success = Robolectric.buildActivity(SentSuccessActivity.class, result).setup().get();
            assertEquals("共 2 件，本次发 2件", ((TextView) success.findViewById(R.id.tv_order_title)).getText().toString());
            success.findViewById(R.id.btn_detail).performClick();
            Activity detail = Robolectric.buildActivity(SentDetailActivity.class, shadowOf(success).getNextStartedActivity()).setup().get();
            waitFor(() -> shows(detail.findViewById(R.id.recyclerView), "发货2件"));
            // 作废 on the document: its goods back in the stock, the order waiting to be sent again
            detail.findViewById(R.id.btn_cancel).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
            // The detail finishes once the void has gone through, so status and stock are read
            // only after that.
            waitFor(detail::isFinishing);
            assertEquals("Delivering", BackendServer.shared().records("saleorder").stream().filter(o -> o.get("oId").getAsString().equals("9201")).reduce((a, b) -> b).get().get("status").getAsString());
            assertEquals(stock.get("qty").getAsInt(), sku.get("qty").getAsInt());
        } finally {
            // Copies the snapshot's fields back into the same live object, so the server list
            // keeps its instance; keys that are not in the snapshot are left as they are.
            stock.entrySet().forEach(e -> sku.add(e.getKey(), e.getValue()));
            BackendServer.shared().records("item").clear();
            BackendServer.shared().records("item").addAll(styles);
        }
    }

    @Test
    @Config(qualifiers = "h720dp") // the goods popup's size rows sit between its head and its keyboard
    public void aChangedCodeIsShippedInPlaceOfPartOfItsLine() throws Exception {
        // skus is the live list; stock holds a deep copy of each of its records, index for index.
        List<JsonObject> skus = BackendServer.shared().records("sku");
        List<JsonObject> stock = skus.stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList());
        List<JsonObject> styles = BackendServer.shared().records("item").stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList());
        try {
            PickOrderActivity pick = Robolectric.buildActivity(PickOrderActivity.class, pickOnDetail("高阶版")).setup().get();
            ((RecyclerView) pick.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.btn_change_sku).performClick();
            // one piece of 浅蓝;30 in place of one of the line's 浅蓝;29
            waitFor(() -> pick.getSupportFragmentManager().findFragmentByTag("tag") != null);
            // The goods popup is the DialogFragment added under the tag "tag".
            View goods = ((DialogFragment) pick.getSupportFragmentManager().findFragmentByTag("tag")).requireView();
            ViewGroup pages = goods.findViewById(R.id.pager_skus);
            // Waits until the pager has its first page and that page's size list has rows.
            waitFor(() -> pages.getChildCount() > 0 && ((RecyclerView) pages.getChildAt(0).findViewById(R.id.recyclerView)).getChildCount() > 0);
            RecyclerView sizes = pages.getChildAt(0).findViewById(R.id.recyclerView);
            idle(500); // the popup focuses its first size row 300 ms after it opens, before a user taps
            sizes.scrollToPosition(1); // the size rows scroll between the goods head and the keyboard
            waitFor(() -> size(sizes, "30") != null); // by its size: another row's stock may read 30
            // One tap on the 30 row's + picks one piece of that size.
            size(sizes, "30").findViewById(R.id.btn_add).performClick();
            goods.findViewById(R.id.btn_commit).performClick();
            // Gives the confirm dialog time to be added before it is looked up by its tag.
            idle(300);
            ((DialogFragment) pick.getSupportFragmentManager().findFragmentByTag("ChangeSkuConfirmDialog")).requireView().findViewById(R.id.btn_commit).performClick();
            waitFor(() -> "改码成功".equals(ShadowToast.getTextOfLatestToast()));
            pick.findViewById(R.id.btn_commit).performClick();
            waitFor(() -> shadowOf(pick).peekNextStartedActivity() != null);
            List<JsonObject> sent = BackendServer.shared().records("saleout");
            JsonArray lines = sent.get(sent.size() - 1).getAsJsonArray("items");
            // The line's 2 pieces split in order: 1 stays on A1002-1 and 1 ships as A1002-2.
            assertEquals("A1002-1 1 A1002-2 1", lines.get(0).getAsJsonObject().get("skuId").getAsString() + " " + lines.get(0).getAsJsonObject().get("qty").getAsString()
                    + " " + lines.get(1).getAsJsonObject().get("skuId").getAsString() + " " + lines.get(1).getAsJsonObject().get("qty").getAsString());
        } finally {
            // Each slot gets its snapshot copy back, so later reads see the pre-test stock.
            for (int i = 0; i < stock.size(); i++) skus.set(i, stock.get(i));
            BackendServer.shared().records("item").clear();
            BackendServer.shared().records("item").addAll(styles);
        }
    }

    @Test
    public void theFreeEditionIsOfferedTheUpgradeInstead() throws Exception {
        // On the free edition the pick button starts the upgrade screen, so no pick screen is
        // built.
        assertEquals(VersionDetail2Activity.class.getName(), pickOnDetail("基础版").getComponent().getClassName());
    }

    /** Types or scans code into the pick screen's field, as the keyboard's search key or the scanner's enter does. */
    private static void enter(PickOrderActivity pick, int field, String code) {
        EditText edit = pick.findViewById(field);
        edit.setText(code);
        // Fires the field's editor action listener with the search action, the same path the
        // keyboard's search key takes.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aSearchForGoodsNotInTheOrderSaysSo() throws Exception {
        PickOrderActivity pick = Robolectric.buildActivity(PickOrderActivity.class, pickOnDetail("高阶版")).setup().get();
        // B9999 is not among the order's goods.
        enter(pick, R.id.ed_search, "B9999");
        assertEquals("没有相关商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanningMoreThanWasOrderedIsRefused() throws Exception {
        // Stored before the pick screen is built so that it reads these settings on creation; with
        // them, scans go to the hidden field ed_invisible_edit.
        JustSP.getInstance().addJustSetting("pick_order_setting", "{\"yanhuoTypeEnum\":\"SKUID\",\"isZhuScan\":true}");
        PickOrderActivity pick = Robolectric.buildActivity(PickOrderActivity.class, pickOnDetail("高阶版")).setup().get();
        // The order line has 2 pieces, so the third scan of A1002-1 is the one refused.
        for (int i = 0; i < 3; i++) enter(pick, R.id.ed_invisible_edit, "A1002-1");
        assertEquals("当前商品已配完，无需再扫描", ShadowToast.getTextOfLatestToast());
    }
}
