/*
 * Text view that shows a stored hint only while its text is null or empty and clears the hint once
 * text is set; setHintString stores the hint and shows it at once.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment.billing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class BillTopTextView extends androidx.appcompat.widget.AppCompatTextView {
  public String hintString = "";
  public BillTopTextView(Context context) {
    super(context);
  }

  public BillTopTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BillTopTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setText(CharSequence text, TextView.BufferType type) {
    // Every setText path goes through here, so the hint follows the text content rather than being
    // set by callers.
    if (text == null || text.equals("")) {
      setHint(hintString);
    } else {
      setHint("");
    }
    super.setText(text, type);
  }

  /**
   * The hint is applied right away as well as stored, without waiting for the next setText.
   */
  public void setHintString(String hintString) {
    this.hintString = hintString;
    setHint(hintString);
  }
}
