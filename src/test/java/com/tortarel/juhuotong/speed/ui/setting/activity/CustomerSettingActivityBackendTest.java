/*
 * Exercises 客户设置 and the screens its rows open against the stub backend. The helpers
 * openAccountPeriod and openList each build a fresh CustomerSettingActivity, wait for it to
 * settle, tap a row and return the next screen or its list, so every read-back comes from a new
 * load. Tests that change shared records take deep copies first and put them back in finally. The
 * defaults test instead sets its values back by hand, through the screens and at its end.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.switchOf;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static com.tortarel.juhuotong.speed.ui.home.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.customer.CustomerDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.widget.SettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;

/**
 * Settings: 客户设置's 账期管理 row opens the account-period rule the server holds; a rule saved there is read back, and a customer's
 * detail then shows its 结账日; 客户消息通知设置 and 必填项设置 list their entries, and one changed and saved reads back.
 * 销售单默认客户's 散客 is saved and read back; 新增客户默认等级设置 saves the level tapped with its title bar's 保存, and it is marked when reopened.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerSettingActivityBackendTest {

    /**
     * Waits until the row shows the given state text and loading has ended, so the tap acts on
     * loaded settings: "未开启" before the save and "开启" after it.
     */
    private static CustomerAccountSetActivity openAccountPeriod(String state) {
        CustomerSettingActivity settings = Robolectric.buildActivity(CustomerSettingActivity.class).setup().get();
        View row = settings.findViewById(R.id.customer_account_date_settings_siv);
        waitFor(() -> Screens.shows(row, state) && !SignedIn.loading());
        row.performClick();
        return next(CustomerAccountSetActivity.class);
    }

    @Test
    public void anAccountPeriodRuleSavedIsReadBack() throws Exception {
        SignedIn.logIn();
        List<JsonObject> kept = BackendServer.shared().records("setting/customersetting");
        // A deep copy stays independent of later changes to the stored object; the finally block
        // sets it back as the first record.
        JsonObject seed = kept.get(0).deepCopy();
        try {
            CustomerAccountSetActivity period = openAccountPeriod("未开启");
            SettingItemView count = period.findViewById(R.id.customer_account_bill);
            // The click on the item's switch turns the account-period count on.
            switchOf(count).performClick();
            period.findViewById(R.id.btn_forbid).performClick();
            period.findViewById(R.id.right_title_text_view).performClick();
            // The "设置成功" toast is taken as the sign that the save was answered.
            waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));

            CustomerAccountSetActivity again = openAccountPeriod("开启");
            // The fresh screen's switch and radio button reflect what the server returned, not the
            // earlier screen's state.
            assertTrue(((SettingItemView) again.findViewById(R.id.customer_account_bill)).getCheck());
            assertTrue(((RadioButton) again.findViewById(R.id.btn_forbid)).isChecked());

            // The customer detail screen is opened with id, name and index extras; the wait passes
            // only once its billing-date layout becomes visible after loading.
            Intent detail = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("cusId", "3001")
                    .putExtra("cusName", "李记服装店").putExtra("index", CustomerDetailActivity.INDEX_DETAIL);
            View billingDate = Robolectric.buildActivity(CustomerDetailActivity.class, detail).setup().get().findViewById(R.id.layout_billing_date_set);
            waitFor(() -> billingDate.getVisibility() == View.VISIBLE && !SignedIn.loading());
        } finally {
            kept.set(0, seed);
        }
    }

    @Test
    public void aDefaultCustomerAndADefaultLevelAreSaved() throws Exception {
        SignedIn.logIn();
        CustomerSettingActivity settings = Robolectric.buildActivity(CustomerSettingActivity.class).setup().get();
        // Waits for the settings screen's loads before tapping, so the row opens with loaded data.
        waitFor(() -> !SignedIn.loading());
        View customer = settings.findViewById(R.id.defaultBillingCustomerView);
        customer.performClick();
        DefaultBillingDrpSet2Activity drp = next(DefaultBillingDrpSet2Activity.class);
        waitFor(() -> !SignedIn.loading() && ((RadioButton) drp.findViewById(R.id.btn_null)).isChecked()); // the seed user's none
        // Clears the latest toast so the next wait sees only the toast from this click, not an
        // earlier "设置成功".
        ShadowToast.reset();
        drp.findViewById(R.id.btn_drp).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        customer.performClick();
        DefaultBillingDrpSet2Activity again = next(DefaultBillingDrpSet2Activity.class);
        waitFor(() -> ((RadioButton) again.findViewById(R.id.btn_drp)).isChecked());
        ShadowToast.reset();
        again.findViewById(R.id.btn_null).performClick(); // no default customer again, as the seed
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));

        // The level row is found by its view tag.
        settings.getWindow().getDecorView().findViewWithTag("新增客户默认等级设置").performClick();
        DefaultCustomerLevelSetActivity level = next(DefaultCustomerLevelSetActivity.class);
        ViewGroup rows = level.findViewById(R.id.rv);
        waitFor(() -> !SignedIn.loading() && Screens.row(rows, "2级") != null);
        Screens.row(rows, "2级").performClick();
        level.findViewById(R.id.right_title_text_view).performClick();
        // The level screen finishing is the sign that its save was answered; its result code is
        // checked next.
        waitFor(level::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(level).getResultCode());
        // The result is handed to the settings screen by hand, matched by the level screen's
        // intent, as a return to it would be; the wait after lets any reload it starts finish.
        shadowOf(settings).receiveResult(level.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> !SignedIn.loading());
        settings.getWindow().getDecorView().findViewWithTag("新增客户默认等级设置").performClick();
        // The reopened level screen gets the stored level through its "defaultLevel" extra: "2"
        // after "2级" was saved.
        assertEquals("2", next(DefaultCustomerLevelSetActivity.class).getIntent().getStringExtra("defaultLevel"));
        // Sets the stored default level back to "1" for later tests.
        BackendServer.shared().records("setting/customersetting").get(0).addProperty("defaultLevel", "1");
    }

    /** A row of 客户设置 tapped and the list of the screen it opens, loaded. */
    private static RecyclerView openList(String tag, Class<? extends android.app.Activity> screen, String first) {
        // A fresh settings screen on each call, so a second call reads the saved state again.
        CustomerSettingActivity settings = Robolectric.buildActivity(CustomerSettingActivity.class).setup().get();
        waitFor(() -> !SignedIn.loading());
        settings.getWindow().getDecorView().findViewWithTag(tag).performClick();
        RecyclerView rows = next(screen).findViewById(R.id.rv);
        // The named first row being present is the sign that the list has loaded.
        waitFor(() -> row(rows, first) != null);
        return rows;
    }

    @Test
    public void theMessageAndRequiredFieldListsReadBack() throws Exception {
        SignedIn.logIn();
        List<JsonObject> kept = BackendServer.shared().records("setting/customersetting"), messages = BackendServer.shared().records("setting/purchasewxmsgsetting");
        JsonObject seed = kept.get(0).deepCopy();
        // The message records are copied one by one, because the list itself is restored in place
        // by clear and addAll.
        List<JsonObject> seedMessages = messages.stream().map(JsonObject::deepCopy).collect(java.util.stream.Collectors.toList());
        try {
            RecyclerView notices = openList("客户消息通知设置", CustomerMsgNotificationSettingActivity.class, "发货自动通知");
            row(notices, "发货自动通知").performClick();
            // The title bar's button is found through the list's root view, in the same window.
            notices.getRootView().findViewById(R.id.right_title_text_view).performClick();
            // The RecyclerView's context is its activity, so finishing can be polled through it.
            waitFor(((android.app.Activity) notices.getContext())::isFinishing);
            // After the tap and save, the reopened row's gou_iv mark is not selected.
            assertFalse(row(openList("客户消息通知设置", CustomerMsgNotificationSettingActivity.class, "发货自动通知"), "发货自动通知").findViewById(R.id.gou_iv).isSelected());

            RecyclerView fields = openList("必填项设置", CustomerRequiredFieldsActivity.class, "手机号");
            row(fields, "手机号").performClick();
            fields.getRootView().findViewById(R.id.right_title_text_view).performClick();
            waitFor(((android.app.Activity) fields.getContext())::isFinishing);
            // For 手机号 the selection state is on the row view itself, not on a child mark.
            assertTrue(row(openList("必填项设置", CustomerRequiredFieldsActivity.class, "手机号"), "手机号").isSelected());
        } finally {
            // The deep copies taken before the try are put back whether the test passed or not.
            kept.set(0, seed);
            messages.clear();
            messages.addAll(seedMessages);
        }
    }
}
