package com.tortarel.juhuotong.speed.ui.setting.activity;

import static com.tortarel.juhuotong.speed.tools.SignedIn.switchOf;
import static com.tortarel.juhuotong.speed.tools.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.tools.SignedIn;
import com.tortarel.juhuotong.speed.widget.SettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.BackendServer;

/** Settings: 发货设置's switch for combined goods on the pick order, turned on, is read back when the screen opens again. */
@RunWith(RobolectricTestRunner.class)
public class SendSettingsActivityBackendTest {

    @Test
    public void thePickOrderCombineSwitchIsReadBack() throws Exception {
        SignedIn.logIn();
        List<JsonObject> kept = BackendServer.shared().records("setting/salesetting");
        JsonObject seed = kept.get(0).deepCopy();
        try {
            SendSettingsActivity send = Robolectric.buildActivity(SendSettingsActivity.class).setup().get();
            waitFor(() -> !SignedIn.loading());
            switchOf(send.findViewById(R.id.pickOrderByCombineView)).performClick();
            waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
            SendSettingsActivity again = Robolectric.buildActivity(SendSettingsActivity.class).setup().get();
            waitFor(() -> ((SettingItemView) again.findViewById(R.id.pickOrderByCombineView)).getCheck());
        } finally {
            kept.set(0, seed);
        }
    }
}
