package com.tortarel.juhuotong.speed.warehouse.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Warehouses: the list shows the server's warehouses; the company's own warehouse opens no
 * edit screen, and 新增 opens the add screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WarehouseListActivityBackendTest {

    @Test
    public void listShowsTheServersWarehouses() throws Exception {
        SignedIn.logIn();
        WarehouseListActivity list = Robolectric.buildActivity(WarehouseListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.warehouse_list_recycle);
        waitFor(() -> rows.getChildCount() > 0);
        View own = rows.getChildAt(0);
        assertEquals("主仓", ((TextView) own.findViewById(R.id.name_tv)).getText().toString());

        own.findViewById(R.id.content_group).performClick();
        idle(200);
        assertNull(shadowOf(list).getNextStartedActivity());
        list.findViewById(R.id.top_right_btn).performClick();
        assertEquals(AddOrModifyWarehouseActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
