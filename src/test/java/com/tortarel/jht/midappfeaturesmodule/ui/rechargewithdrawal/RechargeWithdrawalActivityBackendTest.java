/*
 * Tests that recharge a customer on RechargeWithdrawalActivity and then check, against the records
 * kept by BackendServer.shared(), what the balance change list and detail screens show. Both tests
 * go through recharge, which drives the recharge tab through its confirm dialog and waits for the
 * activity to finish. The tests then read or change the customer record with cusId 3003 and the
 * "customerfund/purchaserbalance" list. Each test's finally block removes the record's amount and
 * clears that list, so the shared backend holds neither for the next test.
 */
package com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal;

import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** A customer's recharge raises the balance that the customer's balance changes then list. */
@RunWith(RobolectricTestRunner.class)
public class RechargeWithdrawalActivityBackendTest {

    /** The screen as the customer's detail opens it, on its recharge tab. */
    private static RechargeWithdrawalFragment open() {
        // currentTableCount 0 is the tab position that the fragment tag below looks up.
        Intent intent = new Intent().putExtra("cusIdOrSupplierId", "3003").putExtra("name", "陈姐精品")
                .putExtra("from", RechargeWithdrawalActivity.FROM_CUS_DETAIL).putExtra("balance", "0")
                .putExtra("currentTableCount", 0).putExtra("type", 1);
        RechargeWithdrawalActivity activity = Robolectric.buildActivity(RechargeWithdrawalActivity.class, intent).setup().get();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // position 0 finds the first tab's fragment.
        return (RechargeWithdrawalFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":0");
    }

    /** 确认充值 of that amount on the recharge tab, confirmed. */
    private static void recharge(String amount) {
        RechargeWithdrawalFragment recharge = open();
        View view = recharge.requireView();
        RecyclerView payments = view.findViewById(R.id.pay_type_rv);
        // Waits until at least one payment type has loaded into the list before the amount is
        // typed and confirmed.
        waitFor(() -> payments.getChildCount() > 0);
        ((EditText) view.findViewById(R.id.price_et)).setText(amount);
        view.findViewById(R.id.ensure_tv).performClick();
        // The confirm tap shows the hint dialog in the fragment's child fragment manager, not the
        // activity's, so the test waits for it there.
        waitFor(() -> recharge.getChildFragmentManager().findFragmentByTag("DFIosStyleHint") != null);
        ((DialogFragment) recharge.getChildFragmentManager().findFragmentByTag("DFIosStyleHint")).requireView().findViewById(R.id.right_button_tv).performClick();
        // The screen finishes once the recharge is handled, so callers can read the backend
        // records after this returns.
        waitFor(() -> recharge.requireActivity().isFinishing());
    }

    @Test
    public void aRechargeRaisesTheBalanceTheWithdrawalTabShows() throws Exception {
        SignedIn.logIn();
        // The shared customer record for 3003; get() throws if the backend holds none, and the
        // test changes this same object through the backend.
        JsonObject customer = BackendServer.shared().records("customer").stream().filter(c -> c.get("cusId").getAsString().equals("3003")).findFirst().get();
        try {
            recharge("200");

            // Opens the change list for the same customer, 3003, so it lists the recharge just
            // made.
            BalanceChangeListActivity changes = Robolectric.buildActivity(BalanceChangeListActivity.class,
                    new Intent().putExtra("cusId", "3003").putExtra("isCustomer", true)).setup().get();
            // With no amount on the record beforehand, a recharge of 200 shows the balance as 200.
            waitFor(() -> Screens.shows(changes.findViewById(R.id.recyclerView), "余额：200"));
        } finally {
            // Removes the amount the recharge set and clears the balance records, so the next test
            // starts without them.
            customer.remove("amount");
            BackendServer.shared().records("customerfund/purchaserbalance").clear();
        }
    }

    /**
     * 作废 of an 80.00 recharge: refused while the balance (50.00, 30.00 of it spent) no longer holds it; then the record is 已作废 and its
     * 账户余额 what the customer is left with, the 80.00 taken off again (0.00).
     */
    @Test
    public void aVoidedRechargeComesOffTheBalanceAgain() throws Exception {
        SignedIn.logIn();
        JsonObject customer = BackendServer.shared().records("customer").stream().filter(c -> c.get("cusId").getAsString().equals("3003")).findFirst().get();
        try {
            recharge("80");
            // get(0) is this recharge only while the list held no earlier record, which the
            // finally blocks keep true.
            String payId = BackendServer.shared().records("customerfund/purchaserbalance").get(0).get("payId").getAsString();
            BalanceChangeDetailActivity detail = Robolectric.buildActivity(BalanceChangeDetailActivity.class,
                    new Intent().putExtra("payId", payId).putExtra("type", "充值").putExtra("isCustomer", true)).setup().get();
            TextView status = detail.findViewById(R.id.status_tv);
            // Waits for the loaded record's status before acting on it.
            waitFor(() -> "已生效".contentEquals(status.getText()));
            // 50.00 is less than the 80.00 being voided, so the first void is refused.
            customer.addProperty("amount", "50.00");
            cancel(detail);
            // The refusal toast names the balance the backend holds, 50.00.
            waitFor(() -> "余额不足，当前余额50.00".equals(ShadowToast.getTextOfLatestToast()));
            // 80.00 covers the recharge, so the second void goes through.
            customer.addProperty("amount", "80.00");
            cancel(detail);
            waitFor(() -> "已作废".contentEquals(status.getText()));
            // Both the screen and the record read 0.00, that is 80.00 minus the voided 80.00.
            assertEquals("0.00 0.00", ((TextView) detail.findViewById(R.id.balance_tv)).getText() + " " + customer.get("amount").getAsString());
        } finally {
            customer.remove("amount");
            BackendServer.shared().records("customerfund/purchaserbalance").clear();
        }
    }

    /** 更多's 作废, confirmed (the button takes one tap a second). */
    private static void cancel(BalanceChangeDetailActivity detail) {
        // The 2.5 s wait puts a second call past the one-tap-a-second limit that follows the first
        // call.
        SignedIn.idle(2500);
        detail.findViewById(R.id.top_right_btn).performClick();
        SignedIn.idle(300);
        // The 作废 row sits in the DFModelBottom sheet's list and is confirmed by the hint dialog
        // that follows.
        Screens.row(((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("DFModelBottom")).requireView().findViewById(R.id.rv), "作废").performClick();
        SignedIn.idle(300);
        ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("DFIosStyleHint")).requireView().findViewById(R.id.right_button_tv).performClick();
    }
}
