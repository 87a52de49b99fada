package com.tortarel.juhuotong.speed.ui.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** What the screen tests share: whether a screen shows a text, and the row of a list that does. */
public final class Screens {

    private Screens() {
    }

    /** Whether a text view in v's tree holds text. */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The row of a list that shows text, once it is laid out. */
    public static View row(ViewGroup rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shows(rows.getChildAt(i), text)) return rows.getChildAt(i);
        }
        return null;
    }
}
