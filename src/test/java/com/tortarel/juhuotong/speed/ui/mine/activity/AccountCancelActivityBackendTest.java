/*
 * Logs in, ticks the closing agreement, and taps the confirm button. It then agrees in the
 * DFIosStyleHint dialog and expects AccountCancelingActivity to be the next screen started. The
 * server's logout records are emptied afterwards, pass or fail.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;

import androidx.fragment.app.DialogFragment;

import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/** Profile: closing the account, with the agreement ticked and confirmed, is applied for and then under review. */
@RunWith(RobolectricTestRunner.class)
public class AccountCancelActivityBackendTest {

    @Test
    public void theAccountsClosingIsAppliedFor() throws Exception {
        SignedIn.logIn();
        try {
            AccountCancelActivity screen = Robolectric.buildActivity(AccountCancelActivity.class).setup().get();
            screen.findViewById(R.id.cancellation_agreement_ll).performClick();
            screen.findViewById(R.id.ensure_tv).performClick();
            // Waits for the dialog fragment to be added before reaching into its view.
            waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("DFIosStyleHint") != null);
            ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DFIosStyleHint")).requireView()
                    .findViewById(R.id.right_button_tv).performClick();
            next(AccountCancelingActivity.class);
        } finally {
            // Runs in every case, so later tests see no passport/logout records left by this one.
            BackendServer.shared().records("passport/logout").clear();
        }
    }
}
