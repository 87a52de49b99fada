/*
 * Shows an error-level message through ErrorInfoUtil on a live activity and finds the dialog
 * Robolectric last saw shown. It then checks that dismissToast closes that dialog.
 */
package com.tortarel.jht.basemodule.old.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.tortarel.jht.basemodule.utils.SoundUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The error dialog: shown by level, closed by the user or by the caller. */
@RunWith(RobolectricTestRunner.class)
public class ErrorInfoUtilTest {

    @Test
    public void dismissToastClosesTheErrorDialogOnScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ErrorInfoUtil errorInfoUtil = new ErrorInfoUtil(activity, SoundUtil.getInstance());
        errorInfoUtil.showError("库存不足", ErrorInfoUtil.LEVEL_ERROR);
        // getLatestDialog returns the most recently shown dialog, here the one showError opened.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());

        errorInfoUtil.dismissToast();
        assertFalse(shown.isShowing());
    }
}
