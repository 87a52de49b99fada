package com.tortarel.juhuotong.speed.ui.order.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static com.tortarel.juhuotong.speed.ui.home.Screens.shows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/** 订货单 (Mine, 高阶版): the server's book orders are listed, one opens its detail, a remark typed there is saved. */
@RunWith(RobolectricTestRunner.class)
public class BookOrdersActivityBackendTest {

    @After
    public void freeEditionAgain() throws Exception {
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "基础版");
        SignedIn.logIn();
    }

    @Test
    public void aBookOrderIsOpenedAndItsRemarkSaved() throws Exception {
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "高阶版");
        SignedIn.logIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitFor(() -> main.getWindow().getDecorView().findViewWithTag("订货单") != null);
        main.getWindow().getDecorView().findViewWithTag("订货单").performClick();

        BookOrdersActivity list = next(BookOrdersActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> shows(rows, "王氏批发"));
        rows.getChildAt(0).findViewById(R.id.layout_content).performClick();

        BookOrderDetailActivity detail = next(BookOrderDetailActivity.class);
        waitFor(() -> shows(detail.findViewById(R.id.tv_cus_name), "王氏批发"));
        detail.findViewById(R.id.tv_remark).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.ed_input)).setText("周五前发货");
        input.findViewById(R.id.btn_sure).performClick();
        idle(300);
        waitFor(() -> shows(detail.findViewById(R.id.tv_remark), "周五前发货"));
        JsonObject order = BackendServer.shared().records("fairorder").get(0);
        assertEquals("周五前发货", order.get("remark").getAsString());
    }
}
