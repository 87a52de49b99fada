/*
 * Drives the outbound document list under Robolectric against the stub backend. Setup replaces the
 * stub's saleout records with one waiting document, 7301 of a single piece. It then loads the
 * login configuration, opens the list, and waits until the list shows that document and every
 * InoutOrdersFragment has filled in its piece count. Tests open picking from a row, send a chosen
 * document and check stock and order, filter by the sent status, and share a sent document from
 * its detail. Records a test changes are copied before the change and restored in finally, and
 * documentsAgain restores the saved documents after each test.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static com.tortarel.juhuotong.speed.ui.home.Screens.row;
import static com.tortarel.juhuotong.speed.ui.home.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.ConfigApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.activity.pickorder.PickOrderActivity;
import com.tortarel.juhuotong.speed.ui.home.fragment.inout.InoutOrdersFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubs.backend.BackendServer;

/** 出库单 (Mine): the server's outbound orders are listed; a waiting one is taken to picking, a sent one shared. */
@RunWith(RobolectricTestRunner.class)
public class InoutOrdersNewActivityBackendTest {
    /**
     * Set by the login configuration call, which setup waits on.
     */
    private boolean done;
    private Activity screen;
    /**
     * The server's saleout records as they stood before setup replaced them; restored after each
     * test.
     */
    private final List<JsonObject> documents = new ArrayList<>();

    @Before
    public void open() throws Exception {
        documents.addAll(BackendServer.shared().records("saleout"));
        // Leaving only one waiting document means row 0 is 7301 in every test.
        BackendServer.shared().records("saleout").clear();
        BackendServer.shared().records("saleout").add(JsonParser.parseString("{\"ioId\":\"7301\",\"oId\":\"9301\",\"cusName\":\"陈姐精品\","
                + "\"type\":\"销售出仓\",\"status\":\"WaitConfirm\",\"qty\":\"1\",\"items\":[{\"iId\":\"A1001\",\"skuId\":\"A1001-4\","
                + "\"ioiId\":\"31\",\"name\":\"纯棉T恤\",\"qty\":1}]}").getAsJsonObject());
        // The configuration must load before the screen opens; an error is rethrown as
        // AssertionError rather than left waiting.
        ConfigApi.getLoginData().subscribe(c -> done = true, e -> { throw new AssertionError(e); });
        waitFor(() -> done);
        screen = Robolectric.buildActivity(InoutOrdersNewActivity.class).setup().get();
        waitFor(() -> shows(screen.findViewById(R.id.recyclerView), "陈姐精品"));
        // the 退货 page's list has answered too: a list counts its chosen pieces once its documents come
        waitFor(() -> ((InoutOrdersNewActivity) screen).getSupportFragmentManager().getFragments().stream()
                .allMatch(f -> !(f instanceof InoutOrdersFragment) || ((TextView) f.requireView().findViewById(R.id.tv_qty)).length() > 0));
    }

    @After
    public void documentsAgain() throws Exception {
        BackendServer.shared().records("saleout").clear();
        BackendServer.shared().records("saleout").addAll(documents);
    }

    @Test
    public void aWaitingOutboundOrderIsTakenToPicking() throws Exception {
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        rows.getChildAt(0).findViewById(R.id.layout_content).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The intent the row click started is built into a real picking activity, since
        // Robolectric does not launch it.
        PickOrderActivity pick = Robolectric.buildActivity(PickOrderActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // Picking shows a total of 1, the document's qty.
        assertEquals("1", ((TextView) pick.findViewById(R.id.tv_total_qty)).getText().toString());
    }

    /** 发货 of a chosen waiting document: its goods leave the stock (the sku's and its style's), its order (2 ordered) is partly sent, its 发货详情 names the sender. */
    @Test
    public void aChosenDocumentSentLeavesTheStock() throws Exception {
        List<JsonObject> skus = BackendServer.shared().records("sku");
        List<JsonObject> items = BackendServer.shared().records("item");
        // Deep copies, so finally can put back the stock the send reduces.
        List<JsonObject> stock = skus.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
        List<JsonObject> goods = items.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
        // Order 9301 with 2 of A1001-4 ordered; sending the document's 1 piece leaves the order
        // partly sent.
        JsonObject order = JsonParser.parseString("{\"oId\":\"9301\",\"status\":\"Delivering\",\"items\":[{\"skuId\":\"A1001-4\",\"qty\":2}]}").getAsJsonObject();
        BackendServer.shared().records("saleorder").add(order);
        try {
            ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.box).performClick();
            screen.findViewById(R.id.btn_send).performClick();
            waitFor(() -> "发货成功".equals(ShadowToast.getTextOfLatestToast()));
            // Reads the fourth sku record (index 3) and the first item record after the send.
            assertEquals("39", skus.get(3).get("qty").getAsString());
            assertEquals("209", items.get(0).get("qty").getAsString());
            assertEquals("部分发货", order.get("statusText").getAsString());
            // Opened as the sent list opens a row, with the screen cast to the base activity type
            // the method takes.
            SentDetailActivity.startActivityForResult((com.tortarel.jht.basemodule.old.base.BaseActivity) screen, "7301");
            Activity detail = Robolectric.buildActivity(SentDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            waitFor(() -> shows(detail.findViewById(R.id.recyclerView), "7301"));
            assertEquals("Zhang", ((TextView) detail.findViewById(R.id.tv_user)).getText().toString());
        } finally {
            // Removes the added order and restores both stock lists in place, so the server's own
            // lists get their contents back.
            BackendServer.shared().records("saleorder").remove(order);
            skus.clear();
            skus.addAll(stock);
            items.clear();
            items.addAll(goods);
        }
    }

    @Test
    public void sendingWithNoOrderChosenIsHeldBack() {
        screen.findViewById(R.id.btn_send).performClick();
        // With no document chosen, sending is refused with a toast.
        assertEquals("请先选择出库单", ShadowToast.getTextOfLatestToast());
    }

    /** 已出库 lists the documents sent, not the one waiting to go out, nor one dated before the list's dates (近7天). */
    @Test
    public void theSentStatusListsOnlySentDocuments() throws Exception {
        // 7303 is sent and has no ioDate.
        BackendServer.shared().records("saleout").add(JsonParser.parseString("{\"ioId\":\"7303\",\"oId\":\"9303\",\"cusName\":\"王氏批发\","
                + "\"type\":\"销售出仓\",\"status\":\"Confirmed\",\"qty\":\"1\",\"items\":[]}").getAsJsonObject());
        // 7304 is sent but carries an old ioDate, before the list's default range.
        BackendServer.shared().records("saleout").add(JsonParser.parseString("{\"ioId\":\"7304\",\"oId\":\"9304\",\"cusName\":\"周氏童装\","
                + "\"type\":\"销售出仓\",\"status\":\"Confirmed\",\"qty\":\"1\",\"ioDate\":\"2024-05-09 11:00:00\",\"items\":[]}").getAsJsonObject());
        screen.findViewById(R.id.status_ll).performClick();
        // The status choices appear in a popup window, so their list is found through the latest
        // popup.
        ViewGroup statuses = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv);
        waitFor(() -> row(statuses, "已出库") != null);
        row(statuses, "已出库").performClick();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // (the list is newest first: one of 2024 would come before the undated one)
        waitFor(() -> shows(rows, "王氏批发") || shows(rows, "周氏童装"));
        // Neither the waiting 7301 nor the old-dated 7304 may be listed.
        assertFalse(shows(rows, "陈姐精品") || shows(rows, "周氏童装"));
    }

    /** A sent document's 分享发货单: shared, through the server's link to the document, up to WeChat. */
    @Test
    public void aSentDocumentIsSharedUpToWeChat() throws Exception {
        // A sent document, 7302, for the detail screen to load.
        BackendServer.shared().records("saleout").add(JsonParser.parseString("{\"ioId\":\"7302\",\"oId\":\"9302\",\"cusName\":\"陈姐精品\","
                + "\"type\":\"销售出仓\",\"status\":\"Confirmed\",\"qty\":\"1\",\"items\":[{\"iId\":\"A1001\",\"skuId\":\"A1001-4\",\"name\":\"纯棉T恤\",\"qty\":1}]}").getAsJsonObject());
        // opened as the 已出库 list opens a row
        SentDetailActivity.startActivityForResult((com.tortarel.jht.basemodule.old.base.BaseActivity) screen, "7302");
        Activity detail = Robolectric.buildActivity(SentDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        waitFor(() -> shows(detail.findViewById(R.id.recyclerView), "7302"));
        detail.findViewById(R.id.btn_add).performClick();
        // The menu's rows sit two levels below the popup's content view; row then finds the share
        // entry by its text.
        ViewGroup menu = (ViewGroup) ((ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0)).getChildAt(0);
        row(menu, "分享发货单").performClick();
        // The share app is not installed under Robolectric, so sharing ends in the not-installed
        // toast.
        waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }
}
