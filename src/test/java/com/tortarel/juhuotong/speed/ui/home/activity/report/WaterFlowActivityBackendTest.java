/*
 * Tests the flow report screen (WaterFlowActivity) against the shared backend records. open builds
 * the screen for a date range and waits until the income figure is filled. pay narrows the screen
 * through its own payment popup. cashIncome combines the two to read one day's cash income. The
 * tests check the seeded range's totals and pie, the payment filter, the refusal of a custom range
 * over two years, and that a cash sale paid through SaleOrderApi shows up in today's cash income.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.JsonObject;
import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderEntity;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderPayTypeModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SaleOrderPayResultModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.netcallback.SuccessFailureCallBack;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.ui.order.activity.pay.PayMoneyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.backend.BackendServer;

/** Reports: the flow report (报表 › 流水账单) shows the totals of the range (today's: a cash sale's pay) and the pie of the income by payment, narrowed by its payment filter. */
@RunWith(RobolectricTestRunner.class)
public class WaterFlowActivityBackendTest {

    /**
     * The fixed two-day range is the one whose seeded payments the totals and pie assertions below
     * expect.
     */
    private static Activity open() throws Exception {
        return open("2024-05-01", "2024-05-02");
    }

    /** Opened as ReportFragment opens it, for the dates. */
    private static Activity open(String begin, String end) throws Exception {
        // The shared server instance is obtained before the screen is built and sends its first
        // request.
        BackendServer.shared();
        // The same extras the report screen would pass: the range type and its begin and end dates
        // as yyyy-MM-dd strings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaterFlowActivity.class)
                .putExtra("date_type", "Day").putExtra("date_type_str", "Day")
                .putExtra("begin_date", begin).putExtra("end_date", end);
        Activity activity = Robolectric.buildActivity(WaterFlowActivity.class, intent).setup().get();
        TextView income = activity.findViewById(R.id.tv_income);
        // The income text is empty until the report's answer is shown, so a non-empty text marks
        // the screen as loaded.
        waitFor(() -> income.getText().length() > 0);
        return activity;
    }

    /** The payment filter (its own popup, not an earlier screen's) narrowed to one payment. */
    private static void pay(Activity activity, String payment) {
        // The latest popup before the tap is kept, so the wait below only accepts a new popup.
        // Otherwise a popup left from an earlier screen in the same test would be read.
        PopupWindow earlier = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        activity.findViewById(R.id.layout_payment).performClick();
        // Waits both for the new popup and for its row of that payment, since the payment list
        // fills in after the popup opens.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != earlier
                && Screens.row(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView), payment) != null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.row(popup.findViewById(R.id.recyclerView), payment).performClick();
        // The row only selects the payment; btn_commit applies the filter and reloads the figures.
        popup.findViewById(R.id.btn_commit).performClick();
    }

    /** Today's income by 现金, as the flow narrowed to it shows. */
    private static BigDecimal cashIncome(String today) throws Exception {
        // A fresh screen is opened for each reading, so a reading never depends on a filter left
        // set by an earlier screen.
        Activity flow = open(today, today);
        pay(flow, "现金");
        // Waits for the filtered reload to finish before reading, so the figure is the narrowed
        // one and not the unfiltered one shown first.
        waitFor(() -> !SignedIn.loading());
        // BigDecimal keeps the two decimals, so the difference taken by the caller is exact
        // (59.00, not 59.0).
        return new BigDecimal(((TextView) flow.findViewById(R.id.tv_income)).getText().toString());
    }

    @Test
    public void showsTheTotalsAndTheIncomePie() throws Exception {
        Activity activity = open();
        // The range's income is its two payments, 200.00 in cash and 100.00 by 微信: 200 + 100 =
        // 300.00.
        assertEquals("300.00", ((TextView) activity.findViewById(R.id.tv_income)).getText().toString());
        // Net income is below income by 50.00 (300.00 − 50.00 = 250.00). The 微信 filter below nets
        // 100.00 in to 100.00, so these 50.00 out are not 微信 payments.
        assertEquals("250.00", ((TextView) activity.findViewById(R.id.tv_net_income)).getText().toString());

        // Tapping the income figure opens the pie in a popup, read from the latest popup's
        // content.
        activity.findViewById(R.id.layout_income).performClick();
        PieChart chart = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.piechart);
        PieData data = chart.getData();
        // Two slices, one for each payment that took money in the range.
        assertEquals(2, data.getDataSet().getEntryCount());
        PieEntry cash = data.getDataSet().getEntryForIndex(0);
        assertEquals("现金", cash.getLabel());
        assertEquals(200f, cash.getValue(), 0.001f);
    }

    /** A cash sale billed today, its pay sent as 去结算 sends it (undated, 现金 as 现金支付), is in today's flow under its 现金. */
    @Test
    public void listsTodaysCashSale() throws Exception {
        SignedIn.logIn();
        // The day is formatted in the default time zone, as the screen formats its own dates.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The cash income before the sale is read first, so the check below holds whatever today's
        // records already contain.
        BigDecimal before = cashIncome(today);
        OrderEntity order = new OrderEntity();
        order.cusId = "3003";
        order.cusName = "陈姐精品";
        OrderPayTypeModel cash = new OrderPayTypeModel();
        // PAY_CRASH is the checkout's constant for cash, so the pay is sent as 现金支付.
        cash.payment = PayMoneyActivity.PAY_CRASH;
        cash.amount = "59.00";
        // The list is a mutable ArrayList, since List.of alone would be immutable.
        order.pays = new ArrayList<>(List.of(cash));
        // A one-element array lets the callback, which runs later, hand back either the result or
        // the failure message.
        Object[] billed = new Object[1];
        // false is passed to confirmcheckout as the checkout screen's 去结算 would pass it.
        SaleOrderApi.confirmcheckout(order, false, new SuccessFailureCallBack<SaleOrderPayResultModel>() {
            @Override public void onSuccess(SaleOrderPayResultModel result) { billed[0] = result; }
            @Override public void onFailure(String msg) { billed[0] = msg; }
        });
        // Both callbacks set the slot, so the wait ends on success and on failure alike. A failure
        // then shows as a wrong difference below.
        waitFor(() -> billed[0] != null);
        // The live record list is taken, so the finally block can take the sale off it again.
        List<JsonObject> orders = BackendServer.shared().records("saleorder");
        try {
            // Only the difference is checked: the income after the sale minus the income before it
            // must be the sale's 59.00.
            assertEquals("59.00", cashIncome(today).subtract(before).toPlainString());
        } finally {
            // The sale is the last record appended, so removing the last element leaves the list
            // as it was, even when the assertion fails.
            orders.remove(orders.size() - 1);
        }
    }

    @Test
    public void followsThePaymentFilter() throws Exception {
        Activity activity = open();
        // Narrows the same two-day range to 微信 through the screen's own popup.
        pay(activity, "微信");
        // of the range's payments only the one by 微信 (100.00 in, nothing out)
        waitFor(() -> "100.00".equals(((TextView) activity.findViewById(R.id.tv_income)).getText().toString()));
        assertEquals("100.00", ((TextView) activity.findViewById(R.id.tv_net_income)).getText().toString());
    }

    @Test
    public void refusesACustomRangeOverTwoYears() throws Exception {
        // Opens the two-day range first; the date text it shows is kept to check that the refused
        // range leaves it unchanged.
        Activity activity = open();
        TextView date = activity.findViewById(R.id.tv_date);
        String before = date.getText().toString();
        activity.findViewById(R.id.layout_date).performClick();
        // The range popup's 自定义 item opens the date picker dialog.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("自定义").performClick();
        DatePickerWindow picker = (DatePickerWindow) ShadowDialog.getLatestDialog();
        // Begin and end are three years apart, over the two-year limit.
        picker.initDate("2021-01-01", "2024-01-01");
        picker.findViewById(R.id.btn_commit).performClick();
        picker.findViewById(R.id.btn_commit).performClick();
        // Runs what the commits posted to the main looper, so the toast has been shown before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("时间跨度不能超过2年", ShadowToast.getTextOfLatestToast());
        // The refused range does not replace the shown one.
        assertEquals(before, date.getText().toString());
    }
}
