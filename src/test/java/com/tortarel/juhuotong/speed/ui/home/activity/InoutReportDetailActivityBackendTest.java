package com.tortarel.juhuotong.speed.ui.home.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.response.InoutGoodsModel;
import com.tortarel.juhuotong.speed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.backend.BackendServer;

/** Reports: 报表 › 出库报表 lists the goods sent and owed; a customer's row opens the goods that customer owes. */
@RunWith(RobolectricTestRunner.class)
public class InoutReportDetailActivityBackendTest {

    private static List<?> rows(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    @Test
    public void aCustomerRowOpensTheGoodsThatCustomerOwes() throws Exception {
        BackendServer.shared();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InoutReportActivity.class)
                .putExtra("date_type", "Day").putExtra("date_type_str", "Day")
                .putExtra("begin_date", "2024-05-01").putExtra("end_date", "2024-05-01");
        InoutReportActivity report = Robolectric.buildActivity(InoutReportActivity.class, intent).setup().get();
        RecyclerView goods = report.findViewById(R.id.rv_goods);
        waitFor(() -> rows(goods).size() == 2 && goods.getChildCount() > 0);
        assertEquals("12", ((TextView) report.findViewById(R.id.tv_qty_send)).getText().toString());

        RadioGroup tabs = report.findViewById(R.id.group_type);
        tabs.getChildAt(1).performClick();
        RecyclerView customers = report.findViewById(R.id.rv_customer);
        waitFor(() -> rows(customers).size() == 2 && customers.getChildCount() > 0);
        customers.getChildAt(0).findViewById(R.id.layout_drp).performClick();

        InoutReportDetailActivity detail = next(InoutReportDetailActivity.class);
        assertEquals("李记服装店", ((TextView) detail.findViewById(R.id.top_title)).getText().toString());
        // goods still owed: the customer's list can be shared
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_share).getVisibility());
        RecyclerView owed = detail.findViewById(R.id.rv_customer);
        waitFor(() -> !rows(owed).isEmpty());
        assertEquals(1, rows(owed).size());
        assertEquals("A1001", ((InoutGoodsModel) ((GroupItem) rows(owed).get(0)).getData()).iId);
    }
}
