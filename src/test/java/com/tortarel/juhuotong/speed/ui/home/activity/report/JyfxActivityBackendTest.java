/*
 * Measures report figures before and after adding an order dated now to the stub backend, and
 * asserts only the differences, so whatever data earlier tests leave does not matter. figures
 * opens 经营分析 from the main screen's report tab and parses its sales amount, quantity and order
 * count. soldToday asks the five report types directly through ReportApi and collects each one's
 * sale quantity. The added order is removed in finally. bookFigures and the book test do the same
 * for 订货商品分析 with a book order of their own.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportResultModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stubs.backend.BackendServer;

/** Reports (报表): 经营分析, opened from the tab, and the goods, customer, staff, supplier and category reports sum today's sale orders (one of 2 × 59.00 and 1 × 129.00); 订货商品分析 today's book orders. */
@RunWith(RobolectricTestRunner.class)
public class JyfxActivityBackendTest {

    /** 经营分析 as the 报表 tab opens it, once it shows the server's figures: its sales, quantity and orders. */
    private static BigDecimal[] figures(Activity main) {
        main.findViewById(R.id.layout_report_sale).performClick();
        JyfxActivity report = next(JyfxActivity.class);
        // Waits until loading has stopped and the order count has text, so the figures are the
        // server's rather than blanks.
        waitFor(() -> !SignedIn.loading() && ((TextView) report.findViewById(R.id.tv_order_qty)).length() > 0);
        BigDecimal[] figures = new BigDecimal[3];
        int[] ids = {R.id.tv_sale_amount, R.id.tv_sale_qty, R.id.tv_order_qty};
        // Each text must parse as a plain number; any other text throws NumberFormatException.
        for (int i = 0; i < 3; i++) figures[i] = new BigDecimal(((TextView) report.findViewById(ids[i])).getText().toString());
        return figures;
    }

    /** The pieces sold today in the goods, customer, staff, supplier and category reports, as their screens ask them. */
    private static BigDecimal[] soldToday() {
        ReportTypeEnum[] types = {ReportTypeEnum.GOODS, ReportTypeEnum.DRP, ReportTypeEnum.SELLER, ReportTypeEnum.SUPPLIER, ReportTypeEnum.CATEGORY};
        BigDecimal[] sold = new BigDecimal[types.length];
        for (int i = 0; i < types.length; i++) {
            // Copied to an effectively final local so that the callback stores into its own slot.
            int at = i;
            ReportApi.getReport(types[i], new ReportRequestModel(), new OkHttpCallback<ReportResultModel>() {
                // A slot is filled only in onResponse, and the wait below needs all five filled.
                @Override public void onResponse(int code, ReportResultModel report, int id) { sold[at] = new BigDecimal(report.saleQty); }
            });
        }
        waitFor(() -> java.util.Arrays.stream(sold).allMatch(java.util.Objects::nonNull));
        return sold;
    }

    @Test
    public void todaysSalesAreSummed() throws Exception {
        SignedIn.logIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        idle(300);
        BigDecimal[] before = figures(main);
        BigDecimal[] sold = soldToday();
        List<JsonObject> orders = BackendServer.shared().records("saleorder");
        // A copy of the first seed order keeps that order's items (2 × 59.00 and 1 × 129.00),
        // while a new oId and today's time make it a separate order inside today's range.
        JsonObject today = orders.get(0).deepCopy();
        today.addProperty("oId", "9299");
        today.addProperty("orderDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        orders.add(today);
        try {
            BigDecimal[] after = figures(main);
            // 118.00 + 129.00 = 247.00; BigDecimal subtraction keeps two decimals, so the string
            // compares exactly.
            assertEquals("247.00", after[0].subtract(before[0]).toPlainString());
            assertEquals("3", after[1].subtract(before[1]).toPlainString());
            assertEquals("1", after[2].subtract(before[2]).toPlainString());
            BigDecimal[] soldAfter = soldToday();
            // Each of the five reports must count the 3 added pieces.
            for (int i = 0; i < sold.length; i++) assertEquals("3", soldAfter[i].subtract(sold[i]).toPlainString());
        } finally {
            orders.remove(today);
        }
    }

    /** 订货商品分析 as the 报表 tab opens it, once it shows the server's totals: booked and not sent. */
    private static BigDecimal[] bookFigures(Activity main) {
        main.findViewById(R.id.layout_book_goods_analyse).performClick();
        GoodsReportOfBookOrderActivity report = next(GoodsReportOfBookOrderActivity.class);
        waitFor(() -> !SignedIn.loading() && ((TextView) report.findViewById(R.id.tv_total_qty_un_sent)).length() > 0);
        return new BigDecimal[]{new BigDecimal(((TextView) report.findViewById(R.id.tv_total_qty_book_order)).getText().toString()),
                new BigDecimal(((TextView) report.findViewById(R.id.tv_total_qty_un_sent)).getText().toString())};
    }

    @Test
    public void todaysBookOrdersAreSummedByGood() throws Exception {
        SignedIn.logIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        idle(300);
        BigDecimal[] before = bookFigures(main);
        List<JsonObject> orders = BackendServer.shared().records("fairorder");
        // a book order of its own: an earlier test may have edited the seed's through the app
        JsonObject today = JsonParser.parseString("{\"oId\": \"8099\", \"cusId\": \"3002\", \"status\": \"NotSend\", \"items\": [{\"iId\": \"A1001\", "
                + "\"skuId\": \"A1001-1\", \"qty\": 3, \"diffQty\": \"3\", \"price\": \"59.00\"}]}").getAsJsonObject();
        today.addProperty("orderDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        orders.add(today);
        try {
            BigDecimal[] after = bookFigures(main);
            assertEquals("3", after[0].subtract(before[0]).toPlainString());
            assertEquals("3", after[1].subtract(before[1]).toPlainString());
        } finally {
            orders.remove(today);
        }
    }
}
