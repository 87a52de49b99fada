package com.tortarel.juhuotong.speed.ui.setting.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.switchOf;
import static com.tortarel.juhuotong.speed.tools.SignedIn.idle;
import static com.tortarel.juhuotong.speed.tools.SignedIn.next;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertFalse;


import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.widget.SettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings: 打印设置 opened from the settings screen; sales orders' auto print turned on there, and the sales template's previous debt value chosen, are kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingsActivityBackendTest {

    @Test
    public void autoPrintTurnedOnIsReadBack() throws Exception {
        SignedIn.logIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.getWindow().getDecorView().findViewWithTag("打印设置").performClick();
        PrintSettingsActivity print = next(PrintSettingsActivity.class);
        idle(500);
        SettingItemView autoPrint = print.findViewById(R.id.auto_print_view);
        assertFalse(autoPrint.getCheck());

        switchOf(autoPrint).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        SettingItemView again = Robolectric.buildActivity(PrintSettingsActivity.class).setup().get().findViewById(R.id.auto_print_view);
        waitFor(again::getCheck);
    }

    @Test
    public void aChosenPreviousDebtValueIsReadBack() throws Exception {
        SignedIn.logIn();
        PrintSettingsActivity print = Robolectric.buildActivity(PrintSettingsActivity.class).setup().get();
        print.findViewById(R.id.sales_order_template_get_value_ll).performClick();
        PrintArSettingActivity choice = next(PrintArSettingActivity.class);
        idle(500);
        choice.findViewById(R.id.ar_type_1_siv).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        PrintArSettingActivity again = Robolectric.buildActivity(PrintArSettingActivity.class).setup().get();
        waitFor(() -> again.findViewById(R.id.ar_type_1_siv).isSelected());
        // back to the first, as the seed has it
        again.findViewById(R.id.ar_type_0_siv).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
