package com.tortarel.juhuotong.speed.ui.setting.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static com.tortarel.juhuotong.speed.ui.home.Screens.row;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.DFAddCustomPayment;
import com.tortarel.juhuotong.speed.tools.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** 销售设置 → 自定义收款方式 lists the company's payments; one added under 微信 reads back in the list. */
@RunWith(RobolectricTestRunner.class)
public class CustomPaymentActivityBackendTest {

    @Test
    public void anAddedPaymentReadsBack() throws Exception {
        SignedIn.logIn();
        SaleSettingActivity settings = Robolectric.buildActivity(SaleSettingActivity.class).setup().get();
        settings.getWindow().getDecorView().findViewWithTag("自定义收款方式").performClick();
        CustomPaymentActivity payments = next(CustomPaymentActivity.class);
        RecyclerView rows = payments.findViewById(R.id.rv);
        waitFor(() -> row(rows, "添加收款方式") != null);
        try {
            row(rows, "添加收款方式").findViewById(R.id.add_cl).performClick();
            waitFor(() -> payments.getSupportFragmentManager().findFragmentByTag("DFAddCustomPayment") != null);
            DFAddCustomPayment add = (DFAddCustomPayment) payments.getSupportFragmentManager().findFragmentByTag("DFAddCustomPayment");
            ((EditText) add.requireView().findViewById(R.id.payment_input_et)).setText("张三");
            add.requireView().findViewById(R.id.save_tv).performClick();
            waitFor(() -> row(rows, "微信-张三") != null);
        } finally {
            BackendServer.shared().records("user/payment").removeIf(p -> p.get("name").getAsString().equals("微信-张三"));
        }
    }
}
