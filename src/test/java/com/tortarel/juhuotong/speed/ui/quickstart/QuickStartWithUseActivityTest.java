/*
 * Drives the quick-start wizard under Robolectric by clicking its industry step's row and confirm
 * button, letting the main looper run between clicks, and then checking which step fragment is
 * visible by its tag. The second test recreates the activity after moving to the next step. It
 * checks that restored state leaves only the industry step visible and that choosing an industry
 * again still moves the wizard forward.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The setup wizard opens on its industry step, and a chosen industry leads to the next step, whose
 * 下一步 waits for a credit limit.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickStartWithUseActivityTest {

    @Test
    public void industryStepLeadsToTheNext() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the first lookup.
        QuickStartWithUseActivity wizard = Robolectric.buildActivity(QuickStartWithUseActivity.class).setup().get();
        assertTrue(Screens.shows(wizard.findViewById(R.id.fl), "选择行业"));

        wizard.findViewById(R.id.clothes_rl).performClick();
        // Runs the main thread's queued work so the click's posted work and any fragment
        // transaction have finished before the next click.
        ShadowLooper.idleMainLooper();
        wizard.findViewById(R.id.ensure_tv).performClick();
        ShadowLooper.idleMainLooper();

        // The next step is looked up by tag, so a missing fragment fails with a
        // NullPointerException at isVisible rather than with an assertion.
        Fragment maxAr = wizard.getSupportFragmentManager().findFragmentByTag("QuickStartWithUseForMaxArFragment");
        assertTrue(maxAr.isVisible());
        // The lookup goes through the fragment's own view, because the activity's findViewById
        // returns the first matching view, which can be another step's button.
        assertFalse(maxAr.requireView().findViewById(R.id.ensure_tv).isEnabled());
    }

    /** Recreated on a later step (turned), the wizard shows its industry step alone, and a chosen industry leads on. */
    @Test
    public void aRecreatedWizardShowsOneStepAndGoesOn() {
        ActivityController<QuickStartWithUseActivity> controller = Robolectric.buildActivity(QuickStartWithUseActivity.class).setup();
        controller.get().findViewById(R.id.clothes_rl).performClick();
        ShadowLooper.idleMainLooper();
        controller.get().findViewById(R.id.ensure_tv).performClick();
        ShadowLooper.idleMainLooper();

        // recreate() returns a new activity instance, so views found on the earlier one are no
        // longer the ones on screen.
        QuickStartWithUseActivity wizard = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        Fragment industry = wizard.getSupportFragmentManager().findFragmentByTag("QuickStartWithUseForIndustryFragment");
        Fragment maxAr = wizard.getSupportFragmentManager().findFragmentByTag("QuickStartWithUseForMaxArFragment");
        assertTrue(industry.isVisible());
        assertFalse(maxAr.isVisible());

        // Clicks go through the industry fragment's view, because after recreation both steps'
        // views can be in the tree under the same ids.
        industry.requireView().findViewById(R.id.clothes_rl).performClick();
        ShadowLooper.idleMainLooper();
        industry.requireView().findViewById(R.id.ensure_tv).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(industry.isVisible());
        assertTrue(maxAr.isVisible());
    }
}
