/*
 * Checks settings screens against the stub backend. A rule is first written through SettingApi,
 * then the screen is built and polled until it shows that rule, a user action is made, and the
 * value is read back through the API or by opening the screen again. Two local helpers poll with
 * the main looper idled between tries, because network answers arrive asynchronously and their
 * callbacks run on the main thread.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.switchOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tortarel.jht.midappfeaturesmodule.model.response.CheckoutRuleModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.activity.ClearAccountSetActivity;
import com.tortarel.juhuotong.speed.widget.SettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.observers.TestObserver;
import stubs.backend.BackendServer;

/**
 * Settings: the 收款结算 screen shows the rule the server holds, and a switch turned there is
 * saved to the server; 清账模式's mode and 自动核销, saved with its 保存, are read back.
 */
@RunWith(RobolectricTestRunner.class)
public class BillSettingNewActivityBackendTest {

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms on each try, so it waits
     * at least about 10 seconds before the final assertTrue fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits 10 ms at a time for the observer's terminal event, idling the looper between tries,
     * then fails on any error; if no value was emitted, get(0) throws IndexOutOfBoundsException.
     */
    private static <T> T await(TestObserver<T> observer) throws InterruptedException {
        for (int i = 0; i < 1000 && !observer.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return observer.assertNoErrors().values().get(0);
    }

    @Test
    public void showsTheServersRuleAndSavesASwitch() throws Exception {
        BackendServer.shared();
        CheckoutRuleModel rule = new CheckoutRuleModel();
        rule.setExpressEnable(true);
        // The server starts with express enabled, so the switch is on when the screen opens and
        // the one click later must turn it off.
        await(SettingApi.saveCheckOutRule(rule).toObservable().test());

        Activity activity = Robolectric.buildActivity(BillSettingNewActivity.class).setup().get();
        SettingItemView express = activity.findViewById(R.id.express_siv);
        // Waits until the loaded rule is shown, so the click below toggles the server's value and
        // not a default.
        waitFor(express::getCheck);

        switchOf(express).performClick();
        // A RESULT_OK result code is taken as the sign that the save request was answered.
        waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        CheckoutRuleModel saved = await(SettingApi.getCheckOutRule().toObservable().test());
        // Read back through the API, not the screen, so this checks what the server stored.
        assertEquals(false, saved.getExpressEnable());
    }

    @Test
    public void theClearAccountModeSavedIsReadBack() throws Exception {
        BackendServer.shared();
        try {
            Activity mode = Robolectric.buildActivity(ClearAccountSetActivity.class).setup().get();
            // Waits for the mode loaded from the server to be shown before anything is changed.
            waitFor(() -> mode.findViewById(R.id.sale_clear_account_siv).isSelected());
            mode.findViewById(R.id.io_clear_account_siv).performClick();
            switchOf(mode.findViewById(R.id.ar_clear_account_auto_clear_siv)).performClick();
            mode.findViewById(R.id.right_title_text_view).performClick();
            waitFor(() -> shadowOf(mode).getResultCode() == Activity.RESULT_OK);

            Activity again = Robolectric.buildActivity(ClearAccountSetActivity.class).setup().get();
            waitFor(() -> again.findViewById(R.id.io_clear_account_siv).isSelected());
            // A second instance loads afresh, so this reads the saved auto-clear switch from the
            // server.
            assertTrue(((SettingItemView) again.findViewById(R.id.ar_clear_account_auto_clear_siv)).getCheck());
        } finally {
            // Runs even on failure, clearing the saved mode so later tests start from an empty
            // record list.
            BackendServer.shared().records("setting/settlementcalcar").clear();
        }
    }
}
