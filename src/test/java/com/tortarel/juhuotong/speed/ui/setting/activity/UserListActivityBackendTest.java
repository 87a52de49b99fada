/*
 * Tests what 新增 on the staff list does for different editions against the stub backend. On the
 * free edition it opens the edition page. On 专业版 it walks a hint dialog, a seat-purchase offer and
 * the pay-type dialog until payment fails. The paid-edition test changes the login config, logs in
 * again, and restores the config, the payment records and the session in its finally block.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.ui.home.activity.VersionIntroductionActivity;
import com.tortarel.juhuotong.speed.widget.DFBuyAddUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.backend.BackendServer;

/** Staff: on the free edition, adding a member opens the edition page instead of the add screen. */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityBackendTest {

    @Test
    public void addingStaffOnTheFreeEditionOpensTheEditionPage() throws Exception {
        SignedIn.logIn();
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class).setup().get();
        // The right title button is the add button. On this edition it leads to
        // VersionIntroductionActivity rather than the add screen.
        list.findViewById(R.id.right_title_text_view).performClick();
        VersionIntroductionActivity page = next(VersionIntroductionActivity.class);
        // The page counts as loaded once its tab layout has two tabs.
        waitFor(() -> ((TabLayout) page.findViewById(R.id.tabLayout)).getTabCount() == 2);
    }

    /** 专业版 with every bought seat taken: 新增 offers more seats (去购买), whose Alipay payment ends unpaid here (支付失败) and leaves the offer open. */
    @Test
    public void seatsPaidForWithoutAPayerEndUnpaid() throws Exception {
        // The edition is changed before logging in, so the session sees 专业版.
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "专业版");
        try {
            SignedIn.logIn();
            UserListActivity list = Robolectric.buildActivity(UserListActivity.class).setup().get();
            // Waiting for a known member's name makes sure the list has loaded before 新增 is
            // clicked.
            waitFor(() -> Screens.shows(list.getWindow().getDecorView(), "Zhang"));
            list.findViewById(R.id.right_title_text_view).performClick();
            // A one-element array lets the lambda inside waitFor store the fragment it finds,
            // since a lambda cannot assign a local variable.
            Fragment[] shown = {null};
            waitFor(() -> (shown[0] = list.getSupportFragmentManager().findFragmentByTag("DFIosStyleHint")) != null);
            // The hint's right button opens the purchase offer, which is then looked up by its
            // tag, DFBuyAddUser.
            shown[0].requireView().findViewById(R.id.right_button_tv).performClick();
            DFBuyAddUser buy = (DFBuyAddUser) list.getSupportFragmentManager().findFragmentByTag("DFBuyAddUser");
            // The offer's price line is 1 user × 30 days × 1 yuan = 30 yuan.
            waitFor(() -> Screens.shows(buy.requireView(), "1用户 x 30天 x 1元 = 30元"));
            buy.requireView().findViewById(R.id.pay_tv).performClick();
            // The pay-type dialog is created after pay_tv is clicked, so the test waits for it
            // before using it.
            waitFor(() -> buy.getMPayTypeChooseDialog() != null);
            Dialog payType = buy.getMPayTypeChooseDialog();
            payType.findViewById(R.id.btn_alipay).performClick();
            payType.findViewById(R.id.btn_pay).performClick();
            // Orders created by the payment land in this list, which the wait below reads live.
            List<JsonObject> orders = BackendServer.shared().records("payment/apppay");
            // The failure dialog has to name the outTradeNo of the first order created, which ties
            // the failure shown to this test's payment.
            waitFor(() -> !orders.isEmpty() && ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                    && Screens.shows(d.getWindow().getDecorView(), "支付失败：" + orders.get(0).get("outTradeNo").getAsString())));
            // The offer fragment is still attached after the failure, so the user can try to pay
            // again.
            assertNotNull(list.getSupportFragmentManager().findFragmentByTag("DFBuyAddUser"));
        } finally {
            // The orders are removed, the edition is put back to 基础版 and the test logs in again,
            // even if an assertion failed.
            BackendServer.shared().records("payment/apppay").clear();
            BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "基础版");
            SignedIn.logIn();
        }
    }
}
