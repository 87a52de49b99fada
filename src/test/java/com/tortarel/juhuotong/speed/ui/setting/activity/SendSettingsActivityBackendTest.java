/*
 * Tests for the 发货设置 and 销售设置 screens against the stub backend. Each test follows the same
 * pattern: change a switch or a rule, wait for the save to be answered, then open a fresh activity
 * and expect the value read back. @Before logs in and keeps a deep copy of the first salesetting
 * record. @After puts that copy back and empties the caneditfullsentorder and checkoutrule lists,
 * so each test starts from the same server state. The edition test changes the login config, logs
 * in again to make the gated rows appear, and restores both in its finally block.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.switchOf;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.tortarel.jht.midappfeaturesmodule.model.response.CheckoutRuleModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.ui.setting.SentChangeSkuSettingActivity;
import com.tortarel.juhuotong.speed.widget.SettingItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/**
 * Settings: 发货设置's switch for combined goods on the pick order, turned on, is read back when the screen opens again;
 * its 已发货单据允许修改 row, a status, opens its edit screen (the users with their roles, one row each), whose saving reads back on the row;
 * 销售设置's 箱规设置 opens, and 配发货改码 reads its rule (未启用), which, switched on and saved, reads back (启用).
 */
@RunWith(RobolectricTestRunner.class)
public class SendSettingsActivityBackendTest {
    private JsonObject seed;

    /** Logged in, the sale settings kept to be put back. */
    @Before
    public void logIn() throws Exception {
        SignedIn.logIn();
        // deepCopy keeps the stored value apart from the server's JsonObject, which the tests'
        // saves may change in place.
        seed = BackendServer.shared().records("setting/salesetting").get(0).deepCopy();
    }

    @After
    public void settingsBack() throws Exception {
        // set(0, seed) replaces the record itself, so changes made anywhere inside it during the
        // test are undone.
        BackendServer.shared().records("setting/salesetting").set(0, seed);
        BackendServer.shared().records("setting/caneditfullsentorder").clear();
        BackendServer.shared().records("setting/checkoutrule").clear();
    }

    /** 发货设置 opened, its settings loaded. */
    private static SendSettingsActivity open() {
        SendSettingsActivity send = Robolectric.buildActivity(SendSettingsActivity.class).setup().get();
        // Loading is over once SignedIn.loading() is false, so callers can read the rows' state as
        // soon as open returns.
        waitFor(() -> !SignedIn.loading());
        return send;
    }

    @Test
    public void thePickOrderCombineSwitchIsReadBack() {
        // switchOf targets the switch inside the row; the test clicks the switch and not the row.
        switchOf(open().findViewById(R.id.pickOrderByCombineView)).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // This activity is built without open(), and the check is waited for, because the value
        // reaches it only after loading.
        SendSettingsActivity again = Robolectric.buildActivity(SendSettingsActivity.class).setup().get();
        waitFor(() -> ((SettingItemView) again.findViewById(R.id.pickOrderByCombineView)).getCheck());
    }

    /** 高阶版 (the test's edition): 发货设置's 严格发货, 快递发货, 强制配货验货 and 库存不足允许发货, 销售设置's 整手拿货 and AI识图, switched on, read back after a new login. */
    @Test
    public void theGatedSwitchesAreReadBack() throws Exception {
        // The edition is set on the login config before logging in again, because the rows this
        // test uses show only for that edition.
        BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "高阶版");
        // These four row ids are kept so they can be looked up again on the screen opened after
        // the second login.
        int[] rows = {R.id.split_send_set, R.id.expressDeliverView, R.id.forcePickOrderView, R.id.forceLessStockSentView};
        try {
            SignedIn.logIn();
            SendSettingsActivity send = open();
            SaleSettingActivity sale = Robolectric.buildActivity(SaleSettingActivity.class).setup().get();
            waitFor(() -> !SignedIn.loading());
            for (SettingItemView row : new SettingItemView[]{send.findViewById(rows[0]), send.findViewById(rows[1]), send.findViewById(rows[2]), send.findViewById(rows[3]), sale.findViewById(R.id.wholeBilling)}) {
                // Without a reset for each row, the first row's "设置成功" would satisfy the waits of
                // every later row, and their saves would not be awaited.
                ShadowToast.reset();
                switchOf(row).performClick();
                waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
            }
            sale.findViewById(R.id.ai_set).performClick();
            AiSearchImgSetActivity ai = next(AiSearchImgSetActivity.class);
            // The AI setting is saved from its own screen through the right title button, and the
            // wait on isFinishing confirms that screen closed after saving.
            switchOf(ai.findViewById(R.id.ai_set)).performClick();
            ai.findViewById(R.id.right_title_text_view).performClick();
            waitFor(ai::isFinishing);

            // Logging in again means every value checked below comes from a new session's load
            // rather than from the state left by the clicks.
            SignedIn.logIn();
            SendSettingsActivity again = open();
            for (int row : rows) {
                assertTrue(((SettingItemView) again.findViewById(row)).getCheck());
            }
            SaleSettingActivity saleAgain = Robolectric.buildActivity(SaleSettingActivity.class).setup().get();
            // The AI row is checked by the text it shows (开启) rather than by a switch, together
            // with wholeBilling's check.
            waitFor(() -> Screens.shows(saleAgain.findViewById(R.id.ai_set), "开启") && ((SettingItemView) saleAgain.findViewById(R.id.wholeBilling)).getCheck());
        } finally {
            // The edition is put back to 基础版 and the test logs in again, so later tests run on the
            // default edition even if this one failed.
            BackendServer.shared().records("setting/apploginconfig").get(0).addProperty("jhtV", "基础版");
            SignedIn.logIn();
        }
    }

    @Test
    public void theSentOrderEditRowReadsWhatItsScreenSaved() {
        SettingItemView row = open().findViewById(R.id.sentOrderUpdate);
        // This row has its switch hidden and shows its status as text, which starts as 关闭.
        assertEquals(View.GONE, switchOf(row).getVisibility());
        assertTrue(Screens.shows(row, "关闭"));
        row.performClick();
        CancelOrderLimitActivity edit = next(CancelOrderLimitActivity.class);
        waitFor(() -> !SignedIn.loading());
        // Switching slideView on makes the user list appear, and the wait ends once a row shows
        // "(管理员)".
        switchOf(edit.findViewById(R.id.slideView)).performClick();
        waitFor(() -> Screens.shows(edit.findViewById(R.id.recyclerView), "(管理员)"));
        View name = edit.findViewById(R.id.tv_name), check = edit.findViewById(R.id.iv_check);
        assertTrue(check.getTop() < name.getBottom() && check.getLeft() > name.getRight()); // a user's check beside the name, one row
        // right_text_view saves the edit, and the screen finishes once the save is done.
        edit.findViewById(R.id.right_text_view).performClick();
        waitFor(edit::isFinishing);
        SendSettingsActivity again = Robolectric.buildActivity(SendSettingsActivity.class).setup().get();
        waitFor(() -> Screens.shows(again.findViewById(R.id.sentOrderUpdate), "开启"));
    }

    @Test
    public void boxRulesOpenAndTheChangeSkuRuleReadsBack() {
        SaleSettingActivity sale = Robolectric.buildActivity(SaleSettingActivity.class).setup().get();
        waitFor(() -> !SignedIn.loading());
        // 箱规设置 is found by its tag in the decor view, and the test only requires that
        // BoxSetActivity started.
        sale.getWindow().getDecorView().findViewWithTag("箱规设置").performClick();
        next(BoxSetActivity.class);

        // Before any rule is saved, the row reads 未启用, because @After empties checkoutrule for
        // each test.
        assertTrue(Screens.shows(open().findViewById(R.id.send_change_sku_set), "未启用"));
        // 配发货改码 is behind the edition's gate (改码发货): opened as 发货设置 opens it, with the rule it read
        Intent rule = new Intent(RuntimeEnvironment.getApplication(), SentChangeSkuSettingActivity.class).putExtra("checkOutRule", new CheckoutRuleModel());
        // A default CheckoutRuleModel stands for the rule 发货设置 reads while none is saved.
        SentChangeSkuSettingActivity change = Robolectric.buildActivity(SentChangeSkuSettingActivity.class, rule).setup().get();
        switchOf(change.findViewById(R.id.changeSkuView)).performClick();
        change.findViewById(R.id.right_title_text_view).performClick();
        waitFor(change::isFinishing);
        View row = open().findViewById(R.id.send_change_sku_set);
        // Both checks are needed because "未启用" contains "启用", so a check for "启用" alone would also
        // pass on a row still showing 未启用.
        assertTrue(Screens.shows(row, "启用") && !Screens.shows(row, "未启用"));
    }
}
