package com.tortarel.juhuotong.speed.ui.home.activity.report;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Reports: 报表 › 业务员分析 › 供应商分析, a supplier's row opens its goods with their totals; a style's row unfolds its SKUs. */
@RunWith(RobolectricTestRunner.class)
public class SupplierOrCategoryReportDetailActivityBackendTest {

    private static List<?> rows(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    @Test
    public void aSupplierRowOpensItsGoodsAndTheirTotals() throws Exception {
        SignedIn.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerReport2Activity.class)
                .putExtra("date_type", "Day").putExtra("date_type_str", "Day")
                .putExtra("begin_date", "2024-05-01").putExtra("end_date", "2024-05-01");
        SellerReport2Activity sellers = Robolectric.buildActivity(SellerReport2Activity.class, intent).setup().get();
        RecyclerView list = sellers.findViewById(R.id.recyclerView);
        waitFor(() -> !rows(list).isEmpty());
        sellers.findViewById(R.id.top_title).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("供应商分析").performClick();
        waitFor(() -> rows(list).size() == 2 && list.getChildCount() > 0);
        list.getChildAt(0).performClick();

        SupplierOrCategoryReportDetailActivity detail = next(SupplierOrCategoryReportDetailActivity.class);
        RecyclerView goods = detail.findViewById(R.id.recyclerView);
        waitFor(() -> rows(goods).size() == 1 && goods.getChildCount() > 0);
        assertEquals("10", ((TextView) detail.findViewById(R.id.tv_sale_qty_sum)).getText().toString());
        assertEquals("590.00", ((TextView) detail.findViewById(R.id.tv_sale_amount_sum)).getText().toString());

        goods.getChildAt(0).performClick();
        waitFor(() -> rows(goods).size() == 7);
    }
}
