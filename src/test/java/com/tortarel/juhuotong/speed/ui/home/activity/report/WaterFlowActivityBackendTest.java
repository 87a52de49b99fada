package com.tortarel.juhuotong.speed.ui.home.activity.report;

import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** Reports: the flow report (报表 › 流水账单) shows the totals of the range and the pie of the income by payment, narrowed by its payment filter. */
@RunWith(RobolectricTestRunner.class)
public class WaterFlowActivityBackendTest {

    /** Opened as ReportFragment opens it, for today. */
    private static Activity open() throws Exception {
        BackendServer.shared();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaterFlowActivity.class)
                .putExtra("date_type", "Day").putExtra("date_type_str", "Day")
                .putExtra("begin_date", "2024-05-01").putExtra("end_date", "2024-05-02");
        Activity activity = Robolectric.buildActivity(WaterFlowActivity.class, intent).setup().get();
        TextView income = activity.findViewById(R.id.tv_income);
        waitFor(() -> income.getText().length() > 0);
        return activity;
    }

    @Test
    public void showsTheTotalsAndTheIncomePie() throws Exception {
        Activity activity = open();
        assertEquals("300.00", ((TextView) activity.findViewById(R.id.tv_income)).getText().toString());
        assertEquals("250.00", ((TextView) activity.findViewById(R.id.tv_net_income)).getText().toString());

        activity.findViewById(R.id.layout_income).performClick();
        PieChart chart = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.piechart);
        PieData data = chart.getData();
        assertEquals(2, data.getDataSet().getEntryCount());
        PieEntry cash = data.getDataSet().getEntryForIndex(0);
        assertEquals("现金", cash.getLabel());
        assertEquals(200f, cash.getValue(), 0.001f);
    }

    @Test
    public void followsThePaymentFilter() throws Exception {
        Activity activity = open();
        activity.findViewById(R.id.layout_payment).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && Screens.row(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView), "微信") != null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.row(popup.findViewById(R.id.recyclerView), "微信").performClick();
        popup.findViewById(R.id.btn_commit).performClick();
        // of the range's payments only the one by 微信 (100.00 in, nothing out)
        waitFor(() -> "100.00".equals(((TextView) activity.findViewById(R.id.tv_income)).getText().toString()));
        assertEquals("100.00", ((TextView) activity.findViewById(R.id.tv_net_income)).getText().toString());
    }

    @Test
    public void refusesACustomRangeOverTwoYears() throws Exception {
        Activity activity = open();
        TextView date = activity.findViewById(R.id.tv_date);
        String before = date.getText().toString();
        activity.findViewById(R.id.layout_date).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("自定义").performClick();
        DatePickerWindow picker = (DatePickerWindow) ShadowDialog.getLatestDialog();
        picker.initDate("2021-01-01", "2024-01-01");
        picker.findViewById(R.id.btn_commit).performClick();
        picker.findViewById(R.id.btn_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("时间跨度不能超过2年", ShadowToast.getTextOfLatestToast());
        assertEquals(before, date.getText().toString());
    }
}
