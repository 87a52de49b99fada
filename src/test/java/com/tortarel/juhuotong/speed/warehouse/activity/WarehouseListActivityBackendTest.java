/*
 * Robolectric tests of the warehouse list. Each test first signs in with SignedIn.logIn, and
 * server answers are awaited with SignedIn.waitFor rather than faked in this file. The first test
 * reads the first row, checks that tapping it starts no screen, and checks that the top right
 * button starts AddOrModifyWarehouseActivity. The second test requests a code, fills in and
 * submits the add form, then builds a fresh list and waits for the new warehouse in its adapter
 * data.
 */
package com.tortarel.juhuotong.speed.warehouse.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.warehouse.adapter.WarehouseAddListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Warehouses: the list shows the server's warehouses; the company's own warehouse opens no
 * edit screen, and 新增 opens the add screen; a warehouse added there shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class WarehouseListActivityBackendTest {

    @Test
    public void listShowsTheServersWarehouses() throws Exception {
        SignedIn.logIn();
        WarehouseListActivity list = Robolectric.buildActivity(WarehouseListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.warehouse_list_recycle);
        // Rows come from a server answer, so this waits until at least one is laid out. Row 0 is
        // expected to be 主仓.
        waitFor(() -> rows.getChildCount() > 0);
        View own = rows.getChildAt(0);
        assertEquals("主仓", ((TextView) own.findViewById(R.id.name_tv)).getText().toString());

        own.findViewById(R.id.content_group).performClick();
        // Gives the click 200 ms to start an activity before the test checks that none was
        // started.
        idle(200);
        // Robolectric's getNextStartedActivity removes the intent it returns, so the next call
        // sees only what the button starts.
        assertNull(shadowOf(list).getNextStartedActivity());
        list.findViewById(R.id.top_right_btn).performClick();
        assertEquals(AddOrModifyWarehouseActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addedWarehouseShowsInTheList() throws Exception {
        SignedIn.logIn();
        WarehouseListActivity list = Robolectric.buildActivity(WarehouseListActivity.class).setup().get();
        list.findViewById(R.id.top_right_btn).performClick();
        AddOrModifyWarehouseActivity add = next(AddOrModifyWarehouseActivity.class);
        ((EditText) add.findViewById(R.id.ed_warehouse_name)).setText("二号仓");
        ((EditText) add.findViewById(R.id.ed_warehouse_mobile)).setText("13900000021");
        add.findViewById(R.id.tv_send_code).performClick();
        // The code must be requested, and its 验证码已发送 toast seen, before the form is filled further
        // and saved.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) add.findViewById(R.id.ed_warehouse_password)).setText("123456");
        ((EditText) add.findViewById(R.id.ed_verification_code)).setText("1234");
        add.findViewById(R.id.right_title_text_view).performClick();
        // The add screen finishing is taken as the save having gone through.
        waitFor(add::isFinishing);

        // A new list activity loads its data afresh. The adapter's data is checked rather than the
        // laid-out rows, so the new warehouse need not be on screen.
        RecyclerView rows = Robolectric.buildActivity(WarehouseListActivity.class).setup().get().findViewById(R.id.warehouse_list_recycle);
        WarehouseAddListAdapter adapter = (WarehouseAddListAdapter) rows.getAdapter();
        waitFor(() -> adapter.getData().stream().anyMatch(w -> "二号仓".equals(w.wmsCoName)));
    }
}
