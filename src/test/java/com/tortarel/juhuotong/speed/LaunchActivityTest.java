/*
 * Tests the paths LaunchActivity takes at start. startedActivity runs the main looper 200 ms and
 * returns the class of the next activity started, or null if none. On a fresh install the tip
 * shows first, its button opens a four-page Gallery guide, and the last page's start button opens
 * LoginActivity. With both JustSP flags set to "true" the activity goes straight to login and
 * finishes. A launcher intent on an activity that is not its task's root finishes it without
 * starting anything.
 */
package com.tortarel.juhuotong.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.juhuotong.speed.ui.loginNew.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The app's start: permission tip, the four-page guide, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private static String startedActivity(LaunchActivity activity) {
        // 200 ms lets delayed posts run; getNextStartedActivity consumes what it returns, so each
        // call sees only activities started since the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void freshInstallShowsTipThenGuideThenLogin() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permission_tip_view).getVisibility());
        assertNull(startedActivity(activity));

        activity.findViewById(R.id.btn_permission_tip_ok).performClick();
        Gallery guide = activity.findViewById(R.id.view_pager);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(4, guide.getAdapter().getCount());
        assertNull(startedActivity(activity));

        // Index 3 is the last of the four guide pages, the only one checked to show the start
        // button.
        guide.setSelection(3);
        ShadowLooper.idleMainLooper();
        View start = activity.findViewById(R.id.start_to_home);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(LoginActivity.class.getName(), startedActivity(activity));
    }

    @Test
    public void tipAndGuideSeenGoesStraightToLogin() {
        // These two settings mark the tip and the guide as already seen.
        JustSP.getInstance().addJustSetting("isLoadedPermissionTip", "true");
        JustSP.getInstance().addJustSetting("isLoadedStartAnimation", "true");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.permission_tip_view).getVisibility());
        assertEquals(LoginActivity.class.getName(), startedActivity(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launcherStartOverAnExistingTaskFinishes() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, intent);
        // Set before create so that onCreate already sees the activity is not the task root.
        shadowOf(controller.get()).setIsTaskRoot(false);
        LaunchActivity activity = controller.create().get();
        assertTrue(activity.isFinishing());
        assertNull(startedActivity(activity));
    }
}
