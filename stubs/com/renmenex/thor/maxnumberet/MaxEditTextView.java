/*
 * Stand-in for MaxEditTextView (com.renmenex.thor.maxnumberet; not served by any registry, the
 * tree holds only its R): a number field that, once setModule is called, keeps its text to at most
 * {@code dot} decimals and at most {@code max} (a larger number becomes max), allows a leading
 * minus only when asked to, and reports each change made while it has focus to its ICall.
 */
package com.renmenex.thor.maxnumberet;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MaxEditTextView extends EditText {

    /** Told the field's text after each change made while the field has focus. */
    public interface ICall {
        void onCall(String value);
    }

    /** A focus listener written as a lambda, for setOnFocusChangeListener. */
    public interface FocusChangeListenerCallback extends View.OnFocusChangeListener {
        void focusChangeListener(View v, boolean hasFocus);

        @Override
        default void onFocusChange(View v, boolean hasFocus) {
            focusChangeListener(v, hasFocus);
        }
    }

    private int dot = -1;
    private double max;
    private boolean negative;
    private ICall call;
    private boolean capping;

    public MaxEditTextView(Context context) {
        super(context);
        init();
    }

    public MaxEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaxEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (capping || dot < 0) {
                    return;
                }
                String text = s.toString();
                String capped = cap(text);
                if (!capped.equals(text)) {
                    capping = true;
                    s.replace(0, s.length(), capped);
                    capping = false;
                }
                if (call != null && hasFocus()) {
                    call.onCall(s.toString());
                }
            }
        });
    }

    /** Up to {@code dot} decimals, up to {@code max}, no minus sign. */
    public void setModule(int dot, double max, ICall call) {
        setModule(dot, max, false, call);
    }

    /** As setModule(dot, max, call); {@code negative} allows a leading minus (max caps the size). */
    public void setModule(int dot, double max, boolean negative, ICall call) {
        this.dot = Math.max(0, dot);
        this.max = max;
        this.negative = negative;
        this.call = call;
        Editable text = getText();
        if (text != null) {
            String capped = cap(text.toString());
            if (!capped.equals(text.toString())) {
                capping = true;
                text.replace(0, text.length(), capped);
                capping = false;
            }
        }
    }

    private String cap(String text) {
        String sign = "";
        String number = text;
        if (number.startsWith("-")) {
            number = number.substring(1);
            if (negative) {
                sign = "-";
            }
        }
        if (number.startsWith(".")) {
            number = "0" + number;
        }
        int point = number.indexOf('.');
        if (point >= 0) {
            if (dot == 0) {
                number = number.substring(0, point);
            } else if (number.length() - point - 1 > dot) {
                number = number.substring(0, point + 1 + dot);
            }
        }
        if (!number.isEmpty()) {
            try {
                if (new BigDecimal(number).compareTo(BigDecimal.valueOf(max)) > 0) {
                    number = BigDecimal.valueOf(max).setScale(dot, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
                }
            } catch (NumberFormatException ignored) {
                // not a number yet (e.g. "0."): left as typed
            }
        }
        return sign + number;
    }
}
