/*
 * Drives the numeric InputWindow through its edit field and commit button and checks the amount
 * string handed to the commit listener. It covers normalising of partial input, sign forcing by a
 * minus tip, and the hint built from the title.
 */
package com.tortarel.JustErp.lib.style.view.numkeyboard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputWindowTest {

    private InputWindow window;
    private final String[] committed = new String[1];

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Title 抹零 with no default value, which the hint test relies on.
        window = InputWindow.create(activity, null).apply();
        window.init("抹零", null);
        window.setOnCommitListener(amount -> committed[0] = amount);
    }

    /**
     * Returns whatever the listener last stored, so a commit that skipped it would show the
     * previous amount.
     */
    private String commit(String typed) {
        window.getInputEdit().setText(typed);
        window.findViewById(R.id.btn_commit).performClick();
        return committed[0];
    }

    @Test
    public void aTrailingPointAndALoneMinusAreNormalised() {
        assertEquals("12", commit("12."));
        assertEquals("0", commit("-"));
    }

    @Test
    public void aMinusTipMakesTheAmountNegative() {
        // With the tip showing -, typed 5 and typed -5 both commit as -5, so the sign is never
        // doubled.
        window.setTipViewVisibleAndTipStr(true, "-");
        assertEquals("-5", commit("5"));
        assertEquals("-5", commit("-5"));
    }

    @Test
    public void theHintNamesTheTitleWithoutADefault() {
        assertEquals("请输入抹零", window.getInputEdit().getHint().toString());
        assertEquals(View.GONE, ((TextView) window.findViewById(R.id.tv_tip)).getVisibility());
    }
}
