/*
 * Logs in and opens the return limit from the 销售设置 screen. It switches the limit on, taps 开单提醒,
 * enters a percentage of 50 and saves. Both screens are then opened afresh to see the saved state
 * read back. The test changes the server's last salesetting record, so it snapshots that record
 * first and puts it back in finally.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.loading;
import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.switchOf;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.ui.home.Screens;
import com.tortarel.juhuotong.speed.ui.setting.activity.SaleSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.backend.BackendServer;

/** 销售设置 → 退货数量不允许超过销售数量: the control switched on and saved reads back on its screen, and as the row's 开启. */
@RunWith(RobolectricTestRunner.class)
public class ReturnSaleLimitActivityBackendTest {

    @Test
    public void theControlSavedReadsBackOnBothScreens() throws Exception {
        SignedIn.logIn();
        List<JsonObject> settings = BackendServer.shared().records("setting/salesetting");
        // Taken as the record the save changes; the deep copy keeps its values from before the
        // test.
        JsonObject setting = settings.get(settings.size() - 1);
        JsonObject before = setting.deepCopy();
        try {
            SaleSettingActivity sale = Robolectric.buildActivity(SaleSettingActivity.class).setup().get();
            sale.getWindow().getDecorView().findViewWithTag("退货数量不允许超过销售数量").performClick();
            ReturnSaleLimitActivity limit = next(ReturnSaleLimitActivity.class);
            // Waits for the loading indicator to clear before the switch is tapped.
            waitFor(() -> !loading());
            switchOf(limit.findViewById(R.id.slideView)).performClick();
            limit.getWindow().getDecorView().findViewWithTag("开单提醒").performClick();
            ((EditText) limit.findViewById(R.id.ed_percent)).setText("50");
            limit.findViewById(R.id.right_title_text_view).performClick();
            waitFor(limit::isFinishing);

            ReturnSaleLimitActivity again = Robolectric.buildActivity(ReturnSaleLimitActivity.class).setup().get();
            // A new screen reading the server; its switch must come back on.
            waitFor(() -> switchOf(again.findViewById(R.id.slideView)).getState());
            SaleSettingActivity reread = Robolectric.buildActivity(SaleSettingActivity.class).setup().get();
            waitFor(() -> Screens.shows(reread.findViewById(R.id.returnBillSetView), "开启"));
        } finally {
            // retainAll drops keys the save added, and re-adding each snapshot entry overwrites
            // changed values, so the record matches its earlier state.
            setting.keySet().retainAll(before.keySet());
            before.entrySet().forEach(e -> setting.add(e.getKey(), e.getValue()));
        }
    }
}
