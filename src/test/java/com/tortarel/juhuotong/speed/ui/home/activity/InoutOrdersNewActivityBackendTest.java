package com.tortarel.juhuotong.speed.ui.home.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static com.tortarel.juhuotong.speed.ui.home.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.ConfigApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.activity.pickorder.PickOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** 出库单 (Mine): the server's outbound orders are listed; a waiting one is taken to picking. */
@RunWith(RobolectricTestRunner.class)
public class InoutOrdersNewActivityBackendTest {
    private boolean done;
    private Activity screen;

    @Before
    public void open() throws Exception {
        BackendServer.shared().records("saleout").clear();
        BackendServer.shared().records("saleout").add(JsonParser.parseString("{\"ioId\":\"7301\",\"oId\":\"9301\",\"cusName\":\"陈姐精品\","
                + "\"type\":\"销售出仓\",\"status\":\"WaitConfirm\",\"qty\":\"1\",\"items\":[{\"iId\":\"A1001\",\"skuId\":\"A1001-4\","
                + "\"ioiId\":\"31\",\"name\":\"纯棉T恤\",\"qty\":1}]}").getAsJsonObject());
        ConfigApi.getLoginData().subscribe(c -> done = true, e -> { throw new AssertionError(e); });
        waitFor(() -> done);
        screen = Robolectric.buildActivity(InoutOrdersNewActivity.class).setup().get();
        waitFor(() -> shows(screen.findViewById(R.id.recyclerView), "陈姐精品"));
    }

    @Test
    public void aWaitingOutboundOrderIsTakenToPicking() throws Exception {
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        rows.getChildAt(0).findViewById(R.id.layout_content).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        PickOrderActivity pick = Robolectric.buildActivity(PickOrderActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("1", ((TextView) pick.findViewById(R.id.tv_total_qty)).getText().toString());
    }

    @Test
    public void sendingWithNoOrderChosenIsHeldBack() {
        screen.findViewById(R.id.btn_send).performClick();
        assertEquals("请先选择出库单", ShadowToast.getTextOfLatestToast());
    }
}
