package com.tortarel.juhuotong.speed.ui.supplier;

import static com.tortarel.juhuotong.speed.ui.customer.CustomerManagerBackendTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.customer.CustomerManagerBackendTest;
import com.tortarel.juhuotong.speed.ui.home.activity.AddSupplierActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Suppliers against the backend stand-in: the list's totals from the suppliers the server holds,
 * a supplier added from the list shows in it, and the add screen's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class SupplierManagerBackendTest {

    @Before
    public void setUp() throws Exception {
        CustomerManagerBackendTest.logIn();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static Activity openAdd(Activity list) {
        list.findViewById(R.id.ll_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(AddSupplierActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static void save(Activity add, String name, String mobile) {
        ((EditText) add.findViewById(R.id.ed_supplier_name)).setText(name);
        ((EditText) add.findViewById(R.id.ed_mobile)).setText(mobile);
        add.findViewById(R.id.ensure_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void supplierAddedFromTheListShowsInIt() throws Exception {
        Activity list = Robolectric.buildActivity(SupplierManagerListActivity.class).setup().get();
        TextView owed = list.findViewById(R.id.tv_all_price);
        waitFor(() -> "300.00".contentEquals(owed.getText()));
        assertEquals("1", ((TextView) list.findViewById(R.id.tv_all_open_customers)).getText().toString());

        Activity add = openAdd(list);
        save(add, "佛山布行", "13722223333");
        waitFor(add::isFinishing);
        Activity again = Robolectric.buildActivity(SupplierManagerListActivity.class).setup().get();
        waitFor(() -> shows(again.findViewById(R.id.rv), "佛山布行"));
    }

    @Test
    public void emptyNameAndBadPhoneAreRefusedWithTheirMessages() throws Exception {
        Activity list = Robolectric.buildActivity(SupplierManagerListActivity.class).setup().get();
        save(openAdd(list), "", "");
        assertEquals("请输入供应商名称", ShadowToast.getTextOfLatestToast());
        save(openAdd(list), "佛山布行", "1372222");
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
    }
}
