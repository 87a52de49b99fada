package com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal;

import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** A customer's recharge raises the balance that the customer's balance changes then list. */
@RunWith(RobolectricTestRunner.class)
public class RechargeWithdrawalActivityBackendTest {

    /** The screen as the customer's detail opens it, on its recharge tab. */
    private static RechargeWithdrawalFragment open() {
        Intent intent = new Intent().putExtra("cusIdOrSupplierId", "3003").putExtra("name", "陈姐精品")
                .putExtra("from", RechargeWithdrawalActivity.FROM_CUS_DETAIL).putExtra("balance", "0")
                .putExtra("currentTableCount", 0).putExtra("type", 1);
        RechargeWithdrawalActivity activity = Robolectric.buildActivity(RechargeWithdrawalActivity.class, intent).setup().get();
        return (RechargeWithdrawalFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":0");
    }

    @Test
    public void aRechargeRaisesTheBalanceTheWithdrawalTabShows() throws Exception {
        SignedIn.logIn();
        JsonObject customer = BackendServer.shared().records("customer").stream().filter(c -> c.get("cusId").getAsString().equals("3003")).findFirst().get();
        try {
            RechargeWithdrawalFragment recharge = open();
            View view = recharge.requireView();
            RecyclerView payments = view.findViewById(R.id.pay_type_rv);
            waitFor(() -> payments.getChildCount() > 0);
            ((EditText) view.findViewById(R.id.price_et)).setText("200");
            view.findViewById(R.id.ensure_tv).performClick();
            waitFor(() -> recharge.getChildFragmentManager().findFragmentByTag("DFIosStyleHint") != null);
            ((DialogFragment) recharge.getChildFragmentManager().findFragmentByTag("DFIosStyleHint")).requireView().findViewById(R.id.right_button_tv).performClick();
            waitFor(() -> recharge.requireActivity().isFinishing());

            BalanceChangeListActivity changes = Robolectric.buildActivity(BalanceChangeListActivity.class,
                    new Intent().putExtra("cusId", "3003").putExtra("isCustomer", true)).setup().get();
            waitFor(() -> Screens.shows(changes.findViewById(R.id.recyclerView), "余额：200"));
        } finally {
            customer.remove("amount");
            BackendServer.shared().records("customerfund/purchaserbalance").clear();
        }
    }
}
