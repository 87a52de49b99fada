package com.tortarel.juhuotong.speed.ui.quickstart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The setup wizard opens on its industry step, and a chosen industry leads to the next step, whose
 * 下一步 waits for a credit limit.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickStartWithUseActivityTest {

    @Test
    public void industryStepLeadsToTheNext() {
        QuickStartWithUseActivity wizard = Robolectric.buildActivity(QuickStartWithUseActivity.class).setup().get();
        assertTrue(Screens.shows(wizard.findViewById(R.id.fl), "选择行业"));

        wizard.findViewById(R.id.clothes_rl).performClick();
        ShadowLooper.idleMainLooper();
        wizard.findViewById(R.id.ensure_tv).performClick();
        ShadowLooper.idleMainLooper();

        Fragment maxAr = wizard.getSupportFragmentManager().findFragmentByTag("QuickStartWithUseForMaxArFragment");
        assertTrue(maxAr.isVisible());
        assertFalse(maxAr.requireView().findViewById(R.id.ensure_tv).isEnabled());
    }
}
