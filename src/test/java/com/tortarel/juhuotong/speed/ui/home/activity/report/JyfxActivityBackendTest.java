package com.tortarel.juhuotong.speed.ui.home.activity.report;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stubs.backend.BackendServer;

/** Reports (报表): 经营分析, opened from the tab, sums today's sale orders (one of 2 × 59.00 and 1 × 129.00). */
@RunWith(RobolectricTestRunner.class)
public class JyfxActivityBackendTest {

    @Test
    public void todaysSalesAreSummed() throws Exception {
        SignedIn.logIn();
        List<JsonObject> orders = BackendServer.shared().records("saleorder");
        JsonObject today = orders.get(0).deepCopy();
        today.addProperty("oId", "9299");
        today.addProperty("orderDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        orders.add(today);
        try {
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
            idle(300);
            main.findViewById(R.id.layout_report_sale).performClick();
            JyfxActivity report = next(JyfxActivity.class);
            TextView amount = report.findViewById(R.id.tv_sale_amount);
            waitFor(() -> "247.00".equals(amount.getText().toString()));
            assertEquals("3", ((TextView) report.findViewById(R.id.tv_sale_qty)).getText().toString());
            assertEquals("1", ((TextView) report.findViewById(R.id.tv_order_qty)).getText().toString());
        } finally {
            orders.remove(today);
        }
    }
}
