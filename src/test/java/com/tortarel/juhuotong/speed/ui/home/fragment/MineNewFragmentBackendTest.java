/*
 * Opens the 我的 tab on a fresh main screen before each test by logging in, building MainActivity
 * and turning its pager to the last page. Each test then taps menu cells, found by a view tag
 * equal to the item's text, and checks which activity starts next. The rename, unbind and shop
 * tests change records in the shared BackendServer and put them back in finally blocks, so later
 * tests see the seed data again. The rename test calls openMineTab a second time to log in anew on
 * a fresh main screen.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.VersionDetail2Activity;
import com.tortarel.juhuotong.speed.ui.mine.activity.PersonInfoActivity;
import com.tortarel.juhuotong.speed.ui.mine.activity.UpdateCompanyNameActivity;
import com.tortarel.juhuotong.speed.ui.msg.activity.MsgActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.SettingActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.UserListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

import stubs.backend.BackendServer;

/**
 * The 我的 tab of the main screen shows the menu the server gives and opens its items; on the free
 * edition a paid item (仓库管理) opens the edition page instead. A company renamed in 个人中心 shows under
 * its new name after the next login.
 */
@RunWith(RobolectricTestRunner.class)
public class MineNewFragmentBackendTest {
    /**
     * The main screen built by openMineTab; click searches its window, and a second openMineTab
     * call replaces it.
     */
    private Activity main;

    @Before
    public void openMineTab() throws Exception {
        SignedIn.logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The 我的 tab is taken to be the pager's last page: a count of 4 gives index 3.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        idle(300);
    }

    /**
     * Waits for a view tagged with the item's text to appear in the main window, checks its name
     * when it is a layout_item cell, and taps it; tagged views with another id are tapped without
     * the check.
     */
    private void click(String item) {
        waitFor(() -> main.getWindow().getDecorView().findViewWithTag(item) != null);
        View cell = main.getWindow().getDecorView().findViewWithTag(item);
        // a menu cell holds its item's name, where a finger lands
        if (cell.getId() == R.id.layout_item) assertEquals(item, ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
        cell.performClick();
        // Gives the tap's work time to run before the caller looks for the started screen.
        idle(300);
    }

    @Test
    public void itemsOpenTheirScreens() throws Exception {
        click("系统设置");
        next(SettingActivity.class);
        Thread.sleep(500);
        // Every tap goes to the main screen's cells, so each opened screen is checked with next
        // before the following tap.
        click("员工管理");
        next(UserListActivity.class);
        Thread.sleep(500);
        click("消息");
        next(MsgActivity.class);
        Thread.sleep(500);
        click("个人中心");
        Activity info = next(PersonInfoActivity.class);
        // the bound accounts have answered (the seed user's WeChat): no request is left in flight
        waitFor(() -> ((RecyclerView) info.findViewById(R.id.unbind_rv)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void unbindingWeChatDropsItsRow() throws Exception {
        click("个人中心");
        FragmentActivity info = next(PersonInfoActivity.class);
        RecyclerView bound = info.findViewById(R.id.unbind_rv);
        waitFor(() -> bound.getAdapter().getItemCount() == 1);
        // Deep-copied before unbinding, so the finally block can restore the record even if the
        // stored object changes.
        JsonObject binding = BackendServer.shared().records("passport/bindinfo").get(0).deepCopy();
        try {
            // The first row is the seed user's only binding; tapping it raises the DFIosStyleHint
            // confirm dialog, whose right button confirms.
            bound.getChildAt(0).performClick();
            waitFor(() -> info.getSupportFragmentManager().findFragmentByTag("DFIosStyleHint") != null);
            ((DialogFragment) info.getSupportFragmentManager().findFragmentByTag("DFIosStyleHint")).requireView().findViewById(R.id.right_button_tv).performClick();
            // The row must be gone and the whole list hidden.
            waitFor(() -> bound.getAdapter().getItemCount() == 0 && bound.getVisibility() == View.GONE);
        } finally {
            // Re-added only when the list is empty, so a failed unbind does not leave the binding
            // twice.
            if (BackendServer.shared().records("passport/bindinfo").isEmpty()) BackendServer.shared().records("passport/bindinfo").add(binding);
        }
    }

    @Test
    public void aCompanyRenamedInChineseShowsInTheHeaderAfterTheNextLogin() throws Exception {
        click("个人中心");
        Activity info = next(PersonInfoActivity.class);
        // The same wait as in the first test, so the binding request has answered before the
        // company row is tapped.
        waitFor(() -> ((RecyclerView) info.findViewById(R.id.unbind_rv)).getAdapter().getItemCount() == 1);
        info.findViewById(R.id.layout_company).performClick();
        UpdateCompanyNameActivity rename = next(UpdateCompanyNameActivity.class);
        ((EditText) rename.findViewById(R.id.ed_company)).setText("华丽服饰");
        // The title's right text submits the name; the rename screen finishing shows the save went
        // through.
        rename.findViewById(R.id.right_title_text_view).performClick();
        waitFor(rename::isFinishing);
        try {
            // Logs in again and rebuilds the main screen, so the header is read from the new
            // login.
            openMineTab();
            waitFor(() -> "华丽服饰".equals(((TextView) main.findViewById(R.id.tv_co_name)).getText().toString()));
        } finally {
            // Puts back the seed company name for the other tests.
            BackendServer.shared().records("company").get(0).addProperty("coName", "DemoTrading");
        }
    }

    @Test
    public void warehousesOnTheFreeEditionOpenTheEditionPage() {
        click("仓库管理");
        next(VersionDetail2Activity.class);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void theShopClaimedSharesItsCodeAsAPoster() throws Exception {
        click("我的小程序店铺");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.share_tv) != null);
        TextView share = ShadowDialog.getLatestDialog().findViewById(R.id.share_tv);
        assertEquals("领取店铺", share.getText().toString());
        try {
            // The first tap claims the shop, and its label turns to 分享店铺码; the second tap opens
            // the poster fragment in the main screen.
            share.performClick();
            waitFor(() -> "分享店铺码".equals(share.getText().toString()));
            Thread.sleep(1100); // the button takes one tap a second
            share.performClick();
            waitFor(() -> ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("DFAppletMyShopPosters") != null);
        } finally {
            // Drops the claim so the shop reads 领取店铺 again in later tests.
            BackendServer.shared().records("setting/receiveminishop").clear();
        }
    }
}
