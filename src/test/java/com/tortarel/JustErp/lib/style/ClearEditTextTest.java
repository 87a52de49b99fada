/*
 * Exercises the end icon of ClearEditText and ClearTextView: when the clear icon appears, that
 * tapping it empties the text and passes the tapped view to the listener, and that an always-shown
 * icon only notifies. It also checks that MEditText notifies a replacing text listener once per
 * edit. Each widget is placed in a plain activity and tapped through tapEndIcon.
 */
package com.tortarel.JustErp.lib.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.view.MEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClearEditTextTest {

    private Activity activity;
    /**
     * One-slot array so the listener lambdas can record the view they were given; assertSame then
     * checks that the widget passed itself.
     */
    private final View[] cleared = new View[1];

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Gives the view a fixed 300 by 60 layout, since without it getWidth() would be 0 and the tap
     * would fall outside the view. It then sends a lone ACTION_UP at x = 300 − right padding − 2
     * and y = 30, just inside the end drawable's area at mid height.
     */
    private static void tapEndIcon(TextView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 60);
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() - view.getPaddingRight() - 2;
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 30, 0));
    }

    @Test
    public void theClearButtonShowsWhileFocusedWithTextAndClearsIt() {
        ClearEditText edit = new ClearEditText(activity);
        activity.setContentView(edit);
        edit.setOnClearClickListener(v -> cleared[0] = v);
        edit.setText("abc");
        // Text alone does not show the icon, which sits at index 2 (the end side); it appears only
        // once the field also has focus.
        assertNull(edit.getCompoundDrawables()[2]);
        edit.requestFocus();
        assertNotNull(edit.getCompoundDrawables()[2]);

        tapEndIcon(edit);

        assertEquals("", edit.getText().toString());
        assertSame(edit, cleared[0]);
        // Once the text is emptied, the icon is hidden again.
        assertNull(edit.getCompoundDrawables()[2]);
    }

    @Test
    public void aLockIconKeepsTheTextAndOnlyNotifies() {
        ClearTextView text = new ClearTextView(activity);
        activity.setContentView(text);
        text.setOnClearClickListener(v -> cleared[0] = v);
        text.setText("仓库A");
        // With the icon forced visible, the tap is expected to reach the listener but leave the
        // text as it was.
        text.setIsAlwaysShowEndIcon(true, activity.getResources().getDrawable(R.drawable.justerp_ic_clear));

        tapEndIcon(text);

        assertEquals("仓库A", text.getText().toString());
        assertSame(text, cleared[0]);
    }

    @Test
    public void clearingAFilterTextEmptiesIt() {
        ClearTextView text = new ClearTextView(activity);
        activity.setContentView(text);
        text.setText("张三");
        // No listener is set here, so clearing must work without one; the icon also goes once the
        // text is empty.
        tapEndIcon(text);
        assertEquals("", text.getText().toString());
        assertNull(text.getCompoundDrawables()[2]);
    }

    /** MEditText: a text-changed listener set after another is told of each edit once. */
    @Test
    public void aSecondTextChangedListenerIsToldOfAnEditOnce() {
        MEditText edit = new MEditText(activity);
        int[] calls = new int[1];
        edit.setOnTextChangedListener((e, before, now) -> { });
        edit.setOnTextChangedListener((e, before, now) -> calls[0]++);
        edit.setText("1");
        assertEquals(1, calls[0]);
    }
}
