/*
 * Binds a KeyBordView to a plain EditText and presses its key views by id, checking the text that
 * each key sequence leaves: zero replacement, digit limits and delete behaviour.
 */
package com.tortarel.JustErp.lib.style.view.numkeyboard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.tortarel.JustErp.lib.style.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyBordViewTest {

    private KeyBordView keyboard;
    private EditText edit;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        keyboard = new KeyBordView(activity, null);
        edit = new EditText(activity);
        keyboard.bindEdit(edit);
    }

    private void press(int... keyIds) {
        for (int id : keyIds) {
            keyboard.findViewById(id).performClick();
        }
    }

    @Test
    public void aDigitAfterALoneZeroReplacesIt() {
        press(R.id.view_0, R.id.view_5);
        assertEquals("5", edit.getText().toString());
    }

    @Test
    public void digitsPastTheLimitsAreDropped() {
        // Limits of 2 integer and 1 decimal digit: 1 and 2 are kept, 3 is dropped, view_10 adds
        // the point, 4 is kept and 5 dropped, giving 12.4; view_11 then deletes one character.
        keyboard.setMaxNum(2, 1);
        press(R.id.view_1, R.id.view_2, R.id.view_3, R.id.view_10, R.id.view_4, R.id.view_5);
        assertEquals("12.4", edit.getText().toString());
        press(R.id.view_11);
        assertEquals("12.", edit.getText().toString());
    }

    @Test
    public void deleteWithASelectionRemovesOnlyTheSelection() {
        edit.setText("123");
        // The selection covers just the 2, so delete removes that rather than the character before
        // the cursor.
        edit.setSelection(1, 2);
        press(R.id.view_11);
        assertEquals("13", edit.getText().toString());
    }
}
