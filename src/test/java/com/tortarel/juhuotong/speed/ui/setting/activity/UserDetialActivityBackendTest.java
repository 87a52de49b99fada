/*
 * Tests the screen for adding a staff member against the stub backend. The fill helper types a
 * name, mobile and password into a fresh UserDetialActivity and clicks save, and each test then
 * checks either the refusal toast or the saved member. For a saved member, the test reads the
 * member back through the staff list's adapter data, the row laid out for it, the user API and the
 * member's own screen.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/**
 * Staff: a member added on the add screen is saved to the server and shows in the staff list with its role; a
 * member with no name is refused with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDetialActivityBackendTest {

    /**
     * Returns as soon as save is clicked without waiting for anything, so each caller waits for
     * the outcome it expects.
     */
    private static UserDetialActivity fill(String name, String mobile, String password) {
        UserDetialActivity activity = Robolectric.buildActivity(UserDetialActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed_name)).setText(name);
        ((EditText) activity.findViewById(R.id.ed_mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.ed_password)).setText(password);
        activity.findViewById(R.id.right_title_text_view).performClick();
        return activity;
    }

    @Test
    public void staffWithNoNameIsRefused() {
        UserDetialActivity activity = fill("", "13900000011", "123456");
        // With an empty name the refusal toast is already there right after the click, so no wait
        // is needed.
        assertEquals("请输入员工姓名", ShadowToast.getTextOfLatestToast());
        // The screen staying open shows that nothing was saved for the refused member.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void addedStaffShowsInTheList() throws Exception {
        BackendServer.shared();
        UserDetialActivity activity = fill("王小明", "13900000012", "123456");
        // The add screen finishes only after the server accepted the member.
        waitFor(activity::isFinishing);

        UserListActivity list = Robolectric.buildActivity(UserListActivity.class).setup().get();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter();
        // Data and laid-out rows arrive separately, so the test waits first for the adapter's data
        // to hold the name and then for a row to show it.
        waitFor(() -> adapter.getData().stream().anyMatch(u -> "王小明".equals(((UserModel) u).name)));
        waitFor(() -> Screens.row(list.findViewById(R.id.recyclerView), "王小明") != null);
        assertEquals("开单员", ((TextView) Screens.row(list.findViewById(R.id.recyclerView), "王小明").findViewById(R.id.tv_roles)).getText().toString()); // no roles sent
        // a new member is enabled: 停用 lists none that is, and her screen opens 启用
        assertTrue(UserApi.getUsers(false).blockingGet().stream().noneMatch(u -> u.enabled));
        // The row's layout_content opens the member's own screen, which next hands back as
        // UserSetActivity.
        Screens.row(list.findViewById(R.id.recyclerView), "王小明").findViewById(R.id.layout_content).performClick();
        assertTrue(((SlideSwitch) next(UserSetActivity.class).findViewById(R.id.switch_enble)).getState());
    }
}
