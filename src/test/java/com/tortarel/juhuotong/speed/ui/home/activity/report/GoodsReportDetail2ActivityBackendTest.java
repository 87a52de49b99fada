package com.tortarel.juhuotong.speed.ui.home.activity.report;

import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow;
import com.tortarel.juhuotong.speed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.backend.BackendServer;

/** Reports: 报表 › 商品分析, a style's row opens its detail, whose sum row totals the stock of its SKU rows. */
@RunWith(RobolectricTestRunner.class)
public class GoodsReportDetail2ActivityBackendTest {

    /** The goods report opened as ReportFragment opens it, then its first style's detail as the row's tap opens it. */
    private static Activity openDetail() throws Exception {
        BackendServer.shared();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsReport2Activity.class)
                .putExtra("date_type", "Day").putExtra("date_type_str", "Day")
                .putExtra("begin_date", "2024-05-01").putExtra("end_date", "2024-05-01");
        Activity report = Robolectric.buildActivity(GoodsReport2Activity.class, intent).setup().get();
        RecyclerView rows = report.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        Intent detail = shadowOf(report).getNextStartedActivity();
        assertEquals("A1001", detail.getStringExtra("i_id"));
        Activity activity = Robolectric.buildActivity(GoodsReportDetail2Activity.class, detail).setup().get();
        TextView saleQty = activity.findViewById(R.id.tv_sale_qty_sum);
        waitFor(() -> saleQty.getText().length() > 0);
        return activity;
    }

    @Test
    public void sumsTheStockOfTheSkuRows() throws Exception {
        Activity activity = openDetail();
        assertEquals("10", ((TextView) activity.findViewById(R.id.tv_sale_qty_sum)).getText().toString());
        // the ninth column of the SKU tab is 库存: the six SKUs' stock, not the colour subtotal rows'
        assertEquals("210", ((TextView) activity.findViewById(R.id.layout_bottom).findViewById(R.id.tv_profit_amount_rate)).getText().toString());
    }

    @Test
    public void refusesACustomRangeOverTwoYears() throws Exception {
        Activity activity = openDetail();
        activity.findViewById(R.id.btn_date).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("自定义").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        DatePickerWindow picker = (DatePickerWindow) ShadowDialog.getLatestDialog();
        picker.initDate("2021-01-01", "2024-01-01");
        picker.findViewById(R.id.btn_commit).performClick();
        picker.findViewById(R.id.btn_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("时间跨度不能超过2年", ShadowToast.getTextOfLatestToast());
        assertEquals("按天", ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());
    }
}
