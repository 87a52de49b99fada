/*
 * Robolectric tests of ScanPackSentActivity against the stub backend. The scan helper opens
 * MainActivity, asks ScanPackSentActivity to start itself, builds the started intent, and hands a
 * code to onScanResultCallback as a scan would. The shipping test snapshots the sku and item
 * records first, because shipping changes them in place. It then follows the box through the sent
 * list, the outbound orders and the sent detail. In finally it restores those records and clears
 * the box's ioDate.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import stubs.backend.BackendServer;

/** 扫箱码发货 (Mine): a scanned box code ships that box and shows its order, leaves the good's stock and makes its 出库单; a box sent or an unknown code is refused. */
@RunWith(RobolectricTestRunner.class)
public class ScanPackSentActivityBackendTest {

    /**
     * Reads a TextView's current text on the given screen.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private ScanPackSentActivity scan(String code) throws Exception {
        BackendServer.shared();
        // Camera permission is granted first because the scan screen uses the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        JustSP.getInstance().addJustSetting("login", "login");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // startActivity takes no context, so the test waits for the intent recorded on
        // MainActivity and builds the scan screen from it.
        ScanPackSentActivity.startActivity();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ScanPackSentActivity screen = Robolectric.buildActivity(ScanPackSentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Feeds the code straight to the result callback instead of going through the camera.
        screen.onScanResultCallback(code);
        return screen;
    }

    @Test
    public void aScannedBoxIsShippedAndShown() throws Exception {
        List<JsonObject> skus = BackendServer.shared().records("sku");
        // Deep copies are kept because the live lists are changed when the box ships; finally
        // swaps the copies back in.
        List<JsonObject> stock = skus.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
        List<JsonObject> items = BackendServer.shared().records("item");
        List<JsonObject> goods = items.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
        try {
            // BX1001 is a known box that has not been sent yet.
            ScanPackSentActivity screen = scan("BX1001");
            waitFor(() -> screen.findViewById(R.id.layout_sku_msg).getVisibility() == View.VISIBLE);
            assertEquals("9001", text(screen, R.id.tv_o_id));
            assertEquals("李记服装店", text(screen, R.id.tv_drp));
            assertEquals("已发货 1 箱", text(screen, R.id.tv_qty_sent_pack));
            // the box went out of the stock; scanned again, it is refused with the time it was sent
            assertEquals("27", skus.get(2).get("qty").getAsString());
            // the good's detail (its 库存) reads the same
            assertEquals("27", ItemApi.getGoodsDetail("A1001").blockingGet().skus.get(2).qty);
            // Scanning the same box again is expected to be refused with the earlier scan time.
            screen.onScanResultCallback("BX1001");
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
            assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString().startsWith("该箱已发货\n上次扫描时间:"));
            // 发货记录 lists the box sent today, with the time it was sent
            screen.findViewById(R.id.right_title_text_view).performClick();
            PackSentListActivity sent = SignedIn.next(PackSentListActivity.class);
            // A one-slot array lets the wait lambda store the row it finds.
            View[] row = {null};
            waitFor(() -> (row[0] = Screens.row(sent.findViewById(R.id.recyclerView), "BX1001")) != null);
            // The row's date should start with today's date in ISO form, since the box was sent
            // during this test.
            assertTrue(((TextView) row[0].findViewById(R.id.tv_date)).getText().toString().startsWith(java.time.LocalDate.now().toString()));
            // its 出库单 (已出库) at the box's amount (6 at 59.00), from 主仓, sent by the user
            InoutOrdersNewActivity outs = Robolectric.buildActivity(InoutOrdersNewActivity.class).setup().get();
            // Filters the outbound list to the 已出库 status through the status popup.
            outs.findViewById(R.id.status_ll).performClick();
            ViewGroup statuses = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv);
            waitFor(() -> Screens.row(statuses, "已出库") != null);
            Screens.row(statuses, "已出库").performClick();
            // The box's document is found by its amount, 6 × 59.00 = 354.00.
            waitFor(() -> (row[0] = Screens.row(outs.findViewById(R.id.recyclerView), "354.00")) != null);
            assertTrue(Screens.shows(row[0], "仓库：主仓") && Screens.shows(row[0], "发货人：Zhang"));
            // its 发货详情: the sender, the box's good by name, its colour and sizes
            row[0].findViewById(R.id.layout_content).performClick();
            // Builds the detail screen from the intent that the row click started.
            SentDetailActivity detail = Robolectric.buildActivity(SentDetailActivity.class, shadowOf(outs).getNextStartedActivity()).setup().get();
            waitFor(() -> Screens.shows(detail.findViewById(R.id.recyclerView), "发货6件"));
            assertEquals("Zhang", text(detail, R.id.tv_user));
            ((RecyclerView) detail.findViewById(R.id.recyclerView)).scrollToPosition(1);
            waitFor(() -> Screens.shows(detail.findViewById(R.id.recyclerView), "纯棉T恤"));
            assertTrue(Screens.shows(detail.findViewById(R.id.recyclerView), "白色") && Screens.shows(detail.findViewById(R.id.recyclerView), "XL"));
        } finally {
            // Puts back the stock and item records as they were before the box shipped.
            skus.clear();
            skus.addAll(stock);
            items.clear();
            items.addAll(goods);
            // Clearing ioDate removes the box's sent mark, so later runs can ship it again.
            BackendServer.shared().records("orderratio/pack").get(0).addProperty("ioDate", "");
        }
    }

    @Test
    public void anUnknownBoxCodeIsRefused() throws Exception {
        // BX0000 matches no box in the store.
        ScanPackSentActivity screen = scan("BX0000");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
        assertEquals("没有找到记录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        // The box info panel stays hidden when the code is refused.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_sku_msg).getVisibility());
    }
}
