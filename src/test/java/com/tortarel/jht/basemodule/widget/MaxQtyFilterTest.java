/*
 * Attaches a focused EditText to an activity with a MaxQtyFilter capped at 10. The filter's
 * listener counts rejected inputs and records the last isMax value, and the tests type through the
 * field's Editable.
 */
package com.tortarel.jht.basemodule.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A quantity field capped at 10 while it has focus. */
@RunWith(RobolectricTestRunner.class)
public class MaxQtyFilterTest {

    private EditText editText;
    private int overCount;
    private Boolean lastIsMax;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editText = new EditText(activity);
        activity.setContentView(editText);
        // Focus is requested because the cap applies while the field has focus.
        editText.requestFocus();
        editText.setFilters(new InputFilter[]{new MaxQtyFilter(editText, 10, "row", new MaxQtyFilter.OnOverQtyLister() {
            @Override
            public void onOver(Object object, EditText et) {
                overCount++;
            }

            @Override
            public void onSuccess(Object object, boolean isMax) {
                lastIsMax = isMax;
            }
        })});
    }

    @Test
    public void inputPastTheMaximumIsDroppedAndReported() {
        editText.getText().append("1");
        // Typing 1 then 0 gives 10, equal to the cap, so onSuccess reports isMax true.
        editText.getText().append("0");
        assertEquals("10", editText.getText().toString());
        assertTrue(lastIsMax);
        // Appending 5 would make 105, which is over 10, so the edit is dropped and onOver fires
        // once.
        editText.getText().append("5");
        assertEquals("10", editText.getText().toString());
        assertEquals(1, overCount);
    }

    @Test
    public void typingOverASelectionComparesTheResultingText() {
        editText.getText().append("5");
        // Replacing the 5 with 9 yields 9, not 59, so the filter judges the text after the
        // replacement; 9 is under the cap.
        editText.getText().replace(0, 1, "9");
        assertEquals("9", editText.getText().toString());
        assertEquals(0, overCount);
        assertFalse(lastIsMax);
    }
}
