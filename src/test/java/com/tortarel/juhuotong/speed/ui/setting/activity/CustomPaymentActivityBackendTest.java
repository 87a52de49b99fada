/*
 * Walks from 销售设置 to 自定义收款方式 and works its RecyclerView by row labels found with Screens.row,
 * using SignedIn helpers to log in, take the screen a click started and poll. Dialogs are reached
 * by fragment tag after short idles that let them show. Each test that adds a payment removes it
 * by name in finally, so the shared stub records look the same to the next test. The helper open
 * returns only after both the 银行卡 row is drawn and loading has ended.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static com.tortarel.juhuotong.speed.ui.home.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.DFAddCustomPayment;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** 销售设置 → 自定义收款方式 lists the company's payments; one added under 微信 reads back in the 微信 block, and is deleted by 更多's 删除. */
@RunWith(RobolectricTestRunner.class)
public class CustomPaymentActivityBackendTest {

    @Test
    public void anAddedPaymentReadsBack() throws Exception {
        SignedIn.logIn();
        SaleSettingActivity settings = Robolectric.buildActivity(SaleSettingActivity.class).setup().get();
        // The row is found by view tag on the decor view, not by id.
        settings.getWindow().getDecorView().findViewWithTag("自定义收款方式").performClick();
        // next is used to get the screen this click opened, typed as CustomPaymentActivity.
        CustomPaymentActivity payments = next(CustomPaymentActivity.class);
        RecyclerView rows = payments.findViewById(R.id.rv);
        // The add row being drawn is the sign that the first load of the list has finished.
        waitFor(() -> row(rows, "添加收款方式") != null);
        try {
            row(rows, "添加收款方式").findViewById(R.id.add_cl).performClick();
            waitFor(() -> payments.getSupportFragmentManager().findFragmentByTag("DFAddCustomPayment") != null);
            DFAddCustomPayment add = (DFAddCustomPayment) payments.getSupportFragmentManager().findFragmentByTag("DFAddCustomPayment");
            ((EditText) add.requireView().findViewById(R.id.payment_input_et)).setText("张三");
            add.requireView().findViewById(R.id.save_tv).performClick();
            // The row label is the payment kind, a hyphen and the entered text.
            waitFor(() -> row(rows, "微信-张三") != null);
            // in the 微信 block, under 微信 (not a second 微信 block under 银行卡)
            assertEquals(rows.indexOfChild(row(rows, "微信")) + 1, rows.indexOfChild(row(rows, "微信-张三")));

            // 更多's 删除, confirmed: the payment is gone
            row(rows, "微信-张三").findViewById(R.id.show_more_iv).performClick();
            // Gives the bottom sheet time to show before its fragment is looked up by tag.
            SignedIn.idle(300);
            // The 删除 row is looked up in the sheet's own list, not in the page's list, which
            // shares the id rv.
            row(((DialogFragment) payments.getSupportFragmentManager().findFragmentByTag("DFModelBottom")).requireView().findViewById(R.id.rv), "删除").performClick();
            SignedIn.idle(300);
            ((DialogFragment) payments.getSupportFragmentManager().findFragmentByTag("DFIosStyleHint")).requireView().findViewById(R.id.right_button_tv).performClick();
            // Both conditions are required, so the wait ends only once the list has been redrawn
            // without the row, not merely when the toast appears.
            waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && row(rows, "微信-张三") == null);
        } finally {
            // Matching by name leaves no added record behind even if the test fails midway; every
            // record is assumed to have a name, or get returns null and the lambda throws.
            BackendServer.shared().records("user/payment").removeIf(p -> p.get("name").getAsString().equals("微信-张三"));
        }
    }

    /** 自定义收款方式 opened from 销售设置, with its list loaded. */
    private static CustomPaymentActivity open() throws Exception {
        SignedIn.logIn();
        SaleSettingActivity settings = Robolectric.buildActivity(SaleSettingActivity.class).setup().get();
        settings.getWindow().getDecorView().findViewWithTag("自定义收款方式").performClick();
        CustomPaymentActivity payments = next(CustomPaymentActivity.class);
        RecyclerView rows = payments.findViewById(R.id.rv);
        // Waiting for loading to end as well keeps later row lookups from running against a list
        // that is still being replaced.
        waitFor(() -> row(rows, "银行卡") != null && !SignedIn.loading());
        return payments;
    }

    /** The last block of the list (the seed's 银行卡) has its 添加收款方式 row under it, as the 微信 block has. */
    @Test
    public void theLastBlockHasItsAddRow() throws Exception {
        RecyclerView rows = open().findViewById(R.id.rv);
        // The position is taken among the RecyclerView's laid-out children; getChildAt returns
        // null past the end, and the assertion checks for that.
        View next = rows.getChildAt(rows.indexOfChild(row(rows, "银行卡")) + 1);
        assertTrue(next != null && Screens.shows(next, "添加收款方式"));
    }

    /** A payment ticked in 批量删除, which is then cancelled, and deleted alone by 更多's 删除 is no longer counted as selected. */
    @Test
    public void aPaymentDeletedAloneLeavesTheSelection() throws Exception {
        // The non-system payment is put straight into the store before the screen opens, so it
        // appears in the first load.
        BackendServer.shared().records("user/payment").add(JsonParser.parseString("{\"key\":\"微信-甲\",\"name\":\"微信-甲\",\"payment\":\"微信\",\"sys\":false}").getAsJsonObject());
        try {
            CustomPaymentActivity payments = open();
            RecyclerView rows = payments.findViewById(R.id.rv);
            waitFor(() -> row(rows, "微信-甲") != null);
            // The title bar's right text switches the list into 批量删除 mode.
            payments.findViewById(R.id.right_title_text_view).performClick();
            row(rows, "微信-甲").findViewById(R.id.edit_show_fl).performClick();
            // With one row ticked, the selected count reads "1".
            assertEquals("1", ((TextView) payments.findViewById(R.id.tv_qty_check)).getText().toString());
            // Cancelling leaves batch mode; the count is checked again only after the single
            // delete.
            payments.findViewById(R.id.btn_cancel).performClick();
            SignedIn.idle(300);

            row(rows, "微信-甲").findViewById(R.id.show_more_iv).performClick();
            SignedIn.idle(300);
            row(((DialogFragment) payments.getSupportFragmentManager().findFragmentByTag("DFModelBottom")).requireView().findViewById(R.id.rv), "删除").performClick();
            SignedIn.idle(300);
            ((DialogFragment) payments.getSupportFragmentManager().findFragmentByTag("DFIosStyleHint")).requireView().findViewById(R.id.right_button_tv).performClick();
            waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && row(rows, "微信-甲") == null);
            // "0" shows that the payment deleted alone was also dropped from the selection count.
            assertEquals("0", ((TextView) payments.findViewById(R.id.tv_qty_check)).getText().toString());
        } finally {
            // Removed by name in finally so a failed delete still leaves the seed list as it was.
            BackendServer.shared().records("user/payment").removeIf(p -> p.get("name").getAsString().equals("微信-甲"));
        }
    }
}
