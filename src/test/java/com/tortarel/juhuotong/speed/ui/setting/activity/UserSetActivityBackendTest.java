/*
 * Tests a staff member's screens against the stub backend. The open helper logs in, adds a member
 * record to the server, finds the member in a freshly loaded staff list and opens it. Each test
 * then changes one thing through its sub-screen, saves, reopens that sub-screen, and checks what
 * the server returned. Every test that adds records removes them, and the bindings made for them,
 * in a finally block keyed by the member's id, except the rename test. The label test builds its
 * screen from an intent for member "101" instead of going through the list.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static com.tortarel.juhuotong.speed.ui.home.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import stubs.backend.BackendServer;

/**
 * Staff: a member renamed from its screen in the staff list shows there once, under the new name;
 * a member opened and left as it is is not saved, and its 权限分配 saves a group switched off, which reads back off;
 * a member's bill type and payment methods, chosen and saved, read back when their screens open again, and so do a customer label and a brand bound to the member.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSetActivityBackendTest {

    /** A member added to the staff, opened from the staff list as a user does. */
    private static UserSetActivity open(String id, String name) throws Exception {
        SignedIn.logIn();
        // The record is built from the id: for id "1201", loginId and mobile are "13900001201". It
        // is enabled and has roles ["12"].
        BackendServer.shared().records("user/user").add(JsonParser.parseString("{\"id\":\"" + id + "\",\"loginId\":\"1390000" + id + "\","
                + "\"name\":\"" + name + "\",\"mobile\":\"1390000" + id + "\",\"enabled\":true,\"roles\":[\"12\"]}").getAsJsonObject());
        // The list is built after the record is added, so its load includes the new member.
        RecyclerView rows = Robolectric.buildActivity(UserListActivity.class).setup().get().findViewById(R.id.recyclerView);
        waitFor(() -> row(rows, name) != null);
        // A click on the row's layout_content opens the member's screen, which next returns.
        row(rows, name).findViewById(R.id.layout_content).performClick();
        return next(UserSetActivity.class);
    }

    @Test
    public void renamedMemberShowsOnceUnderTheNewName() throws Exception {
        UserSetActivity member = open("1201", "赵六");
        // layout_update opens the same add screen used for new staff, filled in for this member.
        member.findViewById(R.id.layout_update).performClick();
        UserDetialActivity edit = next(UserDetialActivity.class);
        ((EditText) edit.findViewById(R.id.ed_name)).setText("赵小六");
        edit.findViewById(R.id.right_title_text_view).performClick();
        // Finishing signals that the rename was saved.
        waitFor(edit::isFinishing);

        BaseQuickAdapter<?, ?> again = (BaseQuickAdapter<?, ?>) ((RecyclerView) Robolectric.buildActivity(UserListActivity.class)
                .setup().get().findViewById(R.id.recyclerView)).getAdapter();
        // The list is read once its adapter has data, since the data arrives after setup.
        waitFor(() -> !again.getData().isEmpty());
        // Both the old name 赵六 and the new name 赵小六 start with 赵. Expecting exactly ["赵小六"]
        // therefore fails on a duplicate entry and on a leftover old name.
        List<String> named = again.getData().stream().map(u -> ((UserModel) u).name).filter(n -> n.startsWith("赵")).collect(Collectors.toList());
        assertEquals(List.of("赵小六"), named);
    }

    @Test
    public void anUnchangedMemberIsNotSavedAndItsPermissionsAre() throws Exception {
        UserSetActivity member = open("1202", "钱七");
        try {
            member.findViewById(R.id.ll_account).performClick();
            PermissionAllocationActivity permissions = next(PermissionAllocationActivity.class);
            RecyclerView menus = permissions.findViewById(R.id.recyclerView);
            waitFor(() -> row(menus, "选款") != null);
            ((SlideSwitch) row(menus, "选款").findViewById(R.id.swich)).performClick();
            permissions.findViewById(R.id.right_title_text_view).performClick();
            waitFor(permissions::isFinishing);
            // This toast is the permission screen's own answer to saving.
            assertEquals("保存成功,请让该员工重新登录", ShadowToast.getTextOfLatestToast());
            // a member's save answers 修改成功
            assertFalse(ShadowToast.showedToast("修改成功"));
            // opened again, the group reads back switched off
            member.findViewById(R.id.ll_account).performClick();
            // Reopening loads the saved permissions from the server.
            RecyclerView again = next(PermissionAllocationActivity.class).findViewById(R.id.recyclerView);
            waitFor(() -> row(again, "选款") != null);
            assertFalse(((SlideSwitch) row(again, "选款").findViewById(R.id.swich)).getState());
        } finally {
            // the staff list of later tests lays out as many rows as before
            BackendServer.shared().records("user/user").removeIf(u -> "1202".equals(u.get("id").getAsString()));
            // The member's saved menu permissions are removed by uId as well.
            BackendServer.shared().records("menu/usermenupower").removeIf(p -> "1202".equals(p.get("uId").getAsString()));
        }
    }

    @Test
    public void aMembersBillTypeAndPaymentsReadBackWhenReopened() throws Exception {
        UserSetActivity member = open("1203", "孙八");
        try {
            member.findViewById(R.id.layout_bind_bill_type).performClick();
            BindUserBillTypeActivity billTypes = next(BindUserBillTypeActivity.class);
            RecyclerView types = billTypes.findViewById(R.id.recyclerView);
            waitFor(() -> row(types, "开单并审核") != null);
            // Ticking 开单并审核 binds that bill type to the member.
            row(types, "开单并审核").findViewById(R.id.box_bill_type).performClick();
            billTypes.findViewById(R.id.right_title_text_view).performClick();
            waitFor(billTypes::isFinishing);
            member.findViewById(R.id.layout_bind_bill_type).performClick();
            RecyclerView again = next(BindUserBillTypeActivity.class).findViewById(R.id.recyclerView);
            waitFor(() -> row(again, "开单并审核") != null);
            assertTrue(((CheckBox) row(again, "开单并审核").findViewById(R.id.box_bill_type)).isChecked());
            // 仅开单 reading unticked shows the saved choice is the one ticked above and not both.
            assertFalse(((CheckBox) row(again, "仅开单").findViewById(R.id.box_bill_type)).isChecked());

            member.findViewById(R.id.layout_bind_pay).performClick();
            PaymentTypeActivity paymentTypes = next(PaymentTypeActivity.class);
            RecyclerView payments = paymentTypes.findViewById(R.id.recyclerView);
            waitFor(() -> row(payments, "微信") != null);
            // The asserts after reopening expect this click to leave 微信 unticked and 现金 ticked.
            row(payments, "微信").findViewById(R.id.box).performClick();
            // This screen saves through btn_commit rather than the right title button.
            paymentTypes.findViewById(R.id.btn_commit).performClick();
            waitFor(paymentTypes::isFinishing);
            member.findViewById(R.id.layout_bind_pay).performClick();
            RecyclerView bound = next(PaymentTypeActivity.class).findViewById(R.id.recyclerView);
            waitFor(() -> row(bound, "微信") != null);
            // Reopening reads the member's bound payments from the server.
            assertFalse(((CheckBox) row(bound, "微信").findViewById(R.id.box)).isChecked());
            assertTrue(((CheckBox) row(bound, "现金").findViewById(R.id.box)).isChecked());
        } finally {
            BackendServer.shared().records("user/user").removeIf(u -> "1203".equals(u.get("id").getAsString()));
            // The bill-type and payment bindings are keyed by uId, so they are removed by the
            // member's id.
            BackendServer.shared().records("user/usercheckouttype").removeIf(c -> "1203".equals(c.get("uId").getAsString()));
            BackendServer.shared().records("user/boundpayment").removeIf(b -> "1203".equals(b.get("uId").getAsString()));
        }
    }

    @Test
    public void aCustomerLabelBoundToAMemberReopensTicked() throws Exception {
        // The test logs in directly rather than through open(), because it starts the label screen
        // from an intent.
        SignedIn.logIn();
        // A non-system label is added, so the label screen has a row to tick.
        BackendServer.shared().records("customer/customerlabel").add(JsonParser.parseString("{\"id\":\"1271\",\"label\":\"常客\",\"isSys\":false}").getAsJsonObject());
        // 绑定客户标签 is behind the edition's gate (客户精细管理): opened as 员工's row opens it, with the member's id
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindCustomerLabelsActivity.class).putExtra("userId", "101");
        try {
            BindCustomerLabelsActivity labels = Robolectric.buildActivity(BindCustomerLabelsActivity.class, intent).setup().get();
            RecyclerView rows = labels.findViewById(R.id.recyclerView);
            waitFor(() -> row(rows, "常客") != null);
            // The whole row is clicked here. The tick is read back from select_iv's selected
            // state.
            row(rows, "常客").performClick();
            labels.findViewById(R.id.btn_commit).performClick();
            waitFor(labels::isFinishing);
            // The same intent carries "userId" "101" again, so the reopened screen loads the same
            // member's labels.
            RecyclerView again = Robolectric.buildActivity(BindCustomerLabelsActivity.class, intent).setup().get().findViewById(R.id.recyclerView);
            waitFor(() -> row(again, "常客") != null);
            assertTrue(row(again, "常客").findViewById(R.id.select_iv).isSelected());
        } finally {
            BackendServer.shared().records("customer/customerlabel").removeIf(l -> "1271".equals(l.get("id").getAsString()));
            // The label bindings made for member "101" are removed, so later tests see none.
            BackendServer.shared().records("customer/usercustomerlabel").removeIf(b -> "101".equals(b.get("uId").getAsString()));
        }
    }

    @Test
    public void aMembersBoundBrandReadsBackWhenReopened() throws Exception {
        UserSetActivity member = open("1204", "周九");
        for (String brand : new String[]{"森马", "海澜"}) {
            // The brands are added after the member is opened but before the brand screen opens,
            // so its load includes them.
            BackendServer.shared().records("item/brand").add(JsonParser.parseString("{\"brand\":\"" + brand + "\"}").getAsJsonObject());
        }
        try {
            member.findViewById(R.id.layout_bind_brands).performClick();
            BindBrandsActivity brands = next(BindBrandsActivity.class);
            RecyclerView rows = brands.findViewById(R.id.recyclerView);
            waitFor(() -> row(rows, "海澜") != null);
            // The brand rows reuse the box_bill_type id for their check box.
            row(rows, "海澜").findViewById(R.id.box_bill_type).performClick();
            brands.findViewById(R.id.right_title_text_view).performClick();
            waitFor(brands::isFinishing);
            member.findViewById(R.id.layout_bind_brands).performClick();
            RecyclerView again = next(BindBrandsActivity.class).findViewById(R.id.recyclerView);
            waitFor(() -> row(again, "海澜") != null);
            assertTrue(((CheckBox) row(again, "海澜").findViewById(R.id.box_bill_type)).isChecked());
            // 森马 reading unticked shows only the brand ticked was saved.
            assertFalse(((CheckBox) row(again, "森马").findViewById(R.id.box_bill_type)).isChecked());
        } finally {
            BackendServer.shared().records("user/user").removeIf(u -> "1204".equals(u.get("id").getAsString()));
            // String.matches tests the whole string, so only brands named exactly 森马 or 海澜 are
            // removed.
            BackendServer.shared().records("item/brand").removeIf(b -> b.get("brand").getAsString().matches("森马|海澜"));
            // Brand bindings are keyed by userId rather than uId.
            BackendServer.shared().records("user/bindbrand").removeIf(b -> "1204".equals(b.get("userId").getAsString()));
        }
    }
}
