package com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.midappfeaturesmodule.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A supplier's payment records against the backend stand-in, opened as the recharge screen's 明细 opens them. */
@RunWith(RobolectricTestRunner.class)
public class BalanceChangeListActivityBackendTest {

    @Test
    public void supplierRecordsListOnlyThatSuppliersEffectiveOnes() throws Exception {
        SignedIn.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BalanceChangeListActivity.class)
                .putExtra("cusId", "2002").putExtra("isCustomer", false);
        BalanceChangeListActivity list = Robolectric.buildActivity(BalanceChangeListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        SignedIn.waitFor(() -> rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("支付方式：现金", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_payment)).getText().toString());
        assertEquals("500.00", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_amount)).getText().toString());
    }
}
